package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Show;
import com.dx.efestival.artist.Artist;
import com.dx.gui.TimeField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Puts an artist on a show: asks for the on-stage and off-stage times (default the show's times)
 * and stores them in artist_show.
 */
public class AddArtistShowDialog extends JDialog implements ActionListener {
	private Artist artist;
	private Show show;
	private TimeField tfOnstage;
	private TimeField tfOffstage;
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");

	/**
	 * Modal dialog over the main frame. Both time fields start at the show's start and end times.
	 */
	public AddArtistShowDialog(Artist artist, Show show) {
		super(GuiUtil.getMainFrame(), String.format("%s på %s", artist.getName(), show.getTittel()), true);
		this.artist = artist;
		this.show = show;
		tfOnstage = new TimeField(show.getTidspunkt());
		tfOffstage = new TimeField(show.getSlutt());

		JPanel main = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:100px:grow",
				"center:d:noGrow,top:3dlu:noGrow,center:d:noGrow"));
		main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		CellConstraints cc = new CellConstraints();
		main.add(new JLabel("På scenen"), cc.xy(1, 1));
		main.add(tfOnstage, cc.xy(3, 1));
		main.add(new JLabel("Av scenen"), cc.xy(1, 3));
		main.add(tfOffstage, cc.xy(3, 3));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			final Date onstage = Util.merge(show.getDato(), tfOnstage.getDate());
			Date end = Util.merge(show.getDato(), tfOffstage.getDate());
			// Example: on stage 22:30 and off stage 01:00 give an end before the start, so one day
			// is added to the end. Equal times are not shifted, because before is strict.
			if (end.before(onstage)) {
				// the slot runs past midnight, so it ends on the next day
				Calendar cal = Calendar.getInstance();
				cal.setTime(end);
				cal.add(Calendar.DATE, 1);
				end = cal.getTime();
			}
			// A final copy is needed because end is reassigned, and the anonymous Runnable can
			// capture only final locals.
			final Date offstage = end;
			// The dialog closes before the insert runs, so a database error is shown after the
			// dialog is gone.
			dispose();
			new Thread(new Runnable() {
				public void run() {
					try {
						Database.execute("insert into artist_show (artist_id, frs_id, onstage, offstage) values (?,?,?,?)",
								artist.getId(), show.getShowID(), new java.sql.Timestamp(onstage.getTime()), new java.sql.Timestamp(offstage.getTime()));
						// Reloading Show lets watchers of shows pick up the new slot.
						DatabaseWatcher.getInstance().reload(Show.class);
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}
			}).start();
		} else {
			dispose();
		}
	}
}
