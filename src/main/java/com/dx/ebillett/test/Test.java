/*
 * A Swing panel draws two fixed polygons and fills in red whichever one the mouse pointer is over.
 * A mouse-motion listener passes each pointer position to every Entry, and each Entry updates its
 * own hot flag. The panel repaints only when at least one flag changed. paint then clears the area
 * and draws each entry in list order with antialiasing. A static price lookup and a main that
 * prints a fixed text sit beside the panel and share no state with it.
 */
package com.dx.ebillett.test;

import com.dx.ebillett.models.Category;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class Test extends JPanel{
	
	/**
	 * Pairs a polygon with whether the pointer was inside it at the last motion event; hot is the
	 * only field that changes after construction.
	 */
	private class Entry{
		private Polygon p;
		private boolean hot;
		public Entry(Polygon p){this.p=p;}
		public boolean isHot() {return hot;}
		/**
		 * Returns true only when the inside/outside state flips. For example, moving from outside
		 * to inside gives insidePolygon true while hot is false, so it returns true; the next move
		 * that stays inside returns false, and the panel skips that repaint.
		 */
		public boolean mouseMoved(Point p){
			boolean insidePolygon = this.p.contains(p);
			boolean repaint = insidePolygon != hot;
			hot = insidePolygon;
			return repaint;
		}
		/**
		 * The fill is drawn before the outline so the black border lies on top of the red area and
		 * stays visible. The colour is left black afterwards.
		 */
		public void paint(Graphics2D gfx){
			if (hot){
				gfx.setColor(Color.red);
				gfx.fill(p);
			}
				
			gfx.setColor(Color.black);
			gfx.draw(p);
			gfx.setColor(Color.black);
		}
	}
	
	/**
	 * Entries are in paint order, so a later one is drawn over an earlier one where they overlap.
	 * Each is hit-tested on its own, so a point inside both would make both hot.
	 */
	private ArrayList<Entry> polygons = new ArrayList<>();
	private boolean isOnPolygon = false;
	
	public Test() {
		// Six vertices: (10,10), (10,290), (390,290), (390,165), (300,100), (300,10), which leaves
		// a notch at the top right.
		polygons.add(new Entry(new Polygon(new int[] { 10,10,390,390,300, 300 }, new int[] { 10,290,290,165, 100,10 }, 6)));
		// Four vertices, (305,10), (305,100), (390,160), (390,10), filling that notch with a
		// 5-pixel gap from x=300 to x=305 along the left side.
		polygons.add(new Entry(new Polygon(new int[] { 305,305,390, 390 }, new int[] { 10,100,160,10 }, 4)));
		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				boolean repaint=false;
				// The loop never stops early, so an entry the pointer just left is cleared even
				// when another entry becomes hot in the same event.
				for (int i=0; i<polygons.size(); i++){
					Entry entry = polygons.get(i);
					if (entry.mouseMoved(e.getPoint()))
						repaint = true;
				}
				// At most one repaint request per event, however many entries changed.
				if (repaint)
					repaint();
			}
			
		});
	}
	
	/**
	 * Because paint itself is overridden, the background is cleared here: a rectangle from the
	 * origin, sized like the clip bounds, is filled before the polygons are drawn.
	 */
	@Override
	public void paint(Graphics g) {
		Color orig=g.getColor();
		g.setColor(getBackground());
		g.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);
		
		Graphics2D gfx = (Graphics2D)g;
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i=0; i<polygons.size(); i++){
			Entry entry=polygons.get(i);
			entry.paint(gfx);
		}
		// Antialiasing is switched off and the colour restored, so later drawing on the same
		// Graphics doesn't inherit them.
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(orig);
	}
	
	/**
	 * A linear search that returns the first category whose price equals the argument exactly, by
	 * float ==. For example, 2.5f matches a category priced 2.5f but 2.49f does not. It returns
	 * null for an empty list or when nothing matches.
	 */
	private static Category getCategory(List<Category> categories, float price) {
		for (int i = 0; i < categories.size(); i++) {
			Category category = categories.get(i);
			if (category.getPrice() == price)
				return category;
		}
		return null;
	}
	
	public static void main(String[] args) throws Exception{
        String s="\n=====================================\n130123 11:45:07 INNODB MONITOR OUTPUT\n=====================================\nPer second averages calculated from the last 25 seconds\n-----------------\nBACKGROUND THREAD\n-----------------\nsrv_master_thread loops: 2009826 1_second, 2009823 sleeps, 194446 10_second, 66682 background, 66681 flush\nsrv_master_thread log flush and writes: 2010081\n----------\nSEMAPHORES\n----------\nOS WAIT ARRAY INFO: reservation count 112551, signal count 113400\nMutex spin waits 76011, rounds 368766, OS waits 1116\nRW-shared spins 112777, rounds 3322331, OS waits 108410\nRW-excl spins 2014, rounds 95501, OS waits 2861\nSpin rounds per wait: 4.85 mutex, 29.46 RW-shared, 47.42 RW-excl\n------------\nTRANSACTIONS\n------------\nTrx id counter 73CCC6\nPurge done for trx's n:o < 73CC8B undo n:o < 0\nHistory list length 1581\nLIST OF TRANSACTIONS FOR EACH SESSION:\n---TRANSACTION 0, not started\nMySQL thread id 1120, OS thread handle 0x1b64, query id 8565763 localhost ::1 dbuser\nSHOW ENGINE INNODB STATUS\n---TRANSACTION 73CCC4, not started\nMySQL thread id 1119, OS thread handle 0x1b44, query id 8565761 ws-one.example 203.0.113.30 dbuser\n---TRANSACTION 73CCC5, not started\nMySQL thread id 1118, OS thread handle 0x1558, query id 8565762 ws-two.example 203.0.113.40 dbuser\n---TRANSACTION 73B82A, not started\nMySQL thread id 1114, OS thread handle 0x1168, query id 8559568 ws-three.example 203.0.113.35 dbuser\n---TRANSACTION 73BAD0, not started\nMySQL thread id 1113, OS thread handle 0x1230, query id 8560330 ws-three.example 203.0.113.35 dbuser\n---TRANSACTION 734248, not started\nMySQL thread id 1097, OS thread handle 0x1bc4, query id 8529309 ws-four.example 203.0.113.45 dbuser\n---TRANSACTION 73CC77, not started\nMySQL thread id 1096, OS thread handle 0x1518, query id 8565670 server-one.example 203.0.113.12 dbuser\n---TRANSACTION 73CCA2, not started\nMySQL thread id 1095, OS thread handle 0x1c4c, query id 8565715 server-one.example 203.0.113.12 dbuser\n--------\nFILE I/O\n--------\nI/O thread 0 state: wait Windows aio (insert buffer thread)\nI/O thread 1 state: wait Windows aio (log thread)\nI/O thread 2 state: wait Windows aio (read thread)\nI/O thread 3 state: wait Windows aio (read thread)\nI/O thread 4 state: wait Windows aio (read thread)\nI/O thread 5 state: wait Windows aio (read thread)\nI/O thread 6 state: wait Windows aio (write thread)\nI/O thread 7 state: wait Windows aio (write thread)\nI/O thread 8 state: wait Windows aio (write thread)\nI/O thread 9 state: wait Windows aio (write thread)\nPending normal aio reads: 0 [0, 0, 0, 0] , aio writes: 0 [0, 0, 0, 0] ,\n ibuf aio reads: 0, log i/o's: 0, sync i/o's: 0\nPending flushes (fsync) log: 0; buffer pool: 0\n2421312 OS file reads, 4587788 OS file writes, 1187320 OS fsyncs\n117.72 reads/s, 16384 avg bytes/read, 4.52 writes/s, 0.68 fsyncs/s\n-------------------------------------\nINSERT BUFFER AND ADAPTIVE HASH INDEX\n-------------------------------------\nIbuf: size 1, free list len 0, seg size 2, 32229 merges\nmerged operations:\n insert 44822, delete mark 2994, delete 38\ndiscarded operations:\n insert 0, delete mark 0, delete 0\nHash table size 444209, node heap has 127 buffer(s)\n12.84 hash searches/s, 3.40 non-hash searches/s\n---\nLOG\n---\nLog sequence number 2424313578\nLog flushed up to   2424313578\nLast checkpoint at  2424313578\n0 pending log writes, 0 pending chkp writes\n866729 log i/o's done, 0.52 log i/o's/second\n----------------------\nBUFFER POOL AND MEMORY\n----------------------\nTotal memory allocated 113688576; in additional pool allocated 0\nDictionary memory allocated 958578\nBuffer pool size   6848\nFree buffers       0\nDatabase pages     6721\nOld database pages 2460\nModified db pages  0\nPending reads 0\nPending writes: LRU 0, flush list 0, single page 0\nPages made young 2525541, not young 0\n120.16 youngs/s, 0.00 non-youngs/s\nPages read 2421312, created 84513, written 3570490\n117.72 reads/s, 0.00 creates/s, 3.88 writes/s\nBuffer pool hit rate 897 / 1000, young-making rate 105 / 1000 not 0 / 1000\nPages read ahead 0.00/s, evicted without access 2.44/s, Random read ahead 0.00/s\nLRU len: 6721, unzip_LRU len: 0\nI/O sum[3056]:cur[0], unzip sum[0]:cur[0]\n--------------\nROW OPERATIONS\n--------------\n0 queries inside InnoDB, 0 queries in queue\n1 read views open inside InnoDB\nMain thread id 6008, state: sleeping\nNumber of rows inserted 3734059, updated 350620, deleted 19670, read 180723022\n0.24 inserts/s, 0.12 updates/s, 0.00 deletes/s, 1085.16 reads/s\n----------------------------\nEND OF INNODB MONITOR OUTPUT\n============================";
        // The literal already uses \n escapes; replace also turns any two-character "/n" sequence
        // into a newline before printing.
        System.out.println(s.replace("/n", "\n"));
	}
}
