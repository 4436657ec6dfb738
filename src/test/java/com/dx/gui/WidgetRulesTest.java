package com.dx.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dx.common.GuiUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Assume;
import org.junit.Test;

/**
 * Rules carried by the number field, text change tracking, the table model, sorting, the
 * keyboard manager and the PDF viewer.
 */
public class WidgetRulesTest {

	@Test
	public void numberFieldRefusesLetters() {
		VerifyNumberTextField field = new VerifyNumberTextField();
		field.setText("12");
		field.replaceSelection("a");
		assertEquals("12", field.getText());
		assertEquals(12L, field.getValue().longValue());
		field.setText("1,5");
		assertEquals("12", field.getText());

		field.setAllowFloating(true);
		field.setText("1,5");
		assertEquals(1.5, field.getValue().doubleValue(), 0.0001);
		field.setText("");
		assertNull(field.getValue());

		field.setAllowFloating(false);
		field.setValue(2.5f);
		assertEquals("2.5", field.getText());
		field.setValue(40.0);
		assertEquals("40", field.getText());
	}

	@Test
	public void txtChangeComparesWithOriginalText() {
		JTextField field = new JTextField("Ola");
		TxtChange change = new TxtChange(field);
		assertFalse(change.isChanged());
		field.setText("Kari");
		assertTrue(change.isChanged());
		assertEquals("Ola", change.getOrigValue());
		change.clearChanges();
		assertFalse(change.isChanged());
	}

	@Test
	public void tableModelAddsAndRemovesRows() {
		DXAbstractTableModel<String> model = new DXAbstractTableModel<String>() {
			public int getColumnCount() {
				return 1;
			}

			public Object getValueAt(int row, int column) {
				return data.get(row);
			}
		};
		assertEquals(0, model.add("a"));
		assertEquals(1, model.add("b"));
		model.addAll(Arrays.asList("c", "d"));
		model.insert(0, "z");
		assertEquals(5, model.getRowCount());
		assertEquals("z", model.get(0));
		model.remove("b");
		model.remove(0);
		assertEquals(Arrays.asList("a", "c", "d"), model.copy());
		assertEquals(2, model.indexOf("d"));
		model.clear();
		assertEquals(0, model.getRowCount());
	}

	@Test
	public void sortParametersCycleAndPutLastClickFirst() {
		TableSortParameters p = new TableSortParameters();
		assertEquals(2, p.getSortMode(1));
		p.updateSorting(1);
		assertEquals(0, p.getSortMode(1));
		assertEquals("", p.getSortDescription(1));
		p.updateSorting(3);
		assertEquals(" (2)", p.getSortDescription(1));
		assertEquals(" (1)", p.getSortDescription(3));
		p.updateSorting(1);
		assertEquals(1, p.getSortMode(1));
		Iterator<Integer> it = p.iterator();
		assertEquals(Integer.valueOf(1), it.next());
		assertEquals(Integer.valueOf(3), it.next());
		p.updateSorting(1);
		assertEquals(2, p.getSortMode(1));
	}

	@Test
	public void aSortedTableKeepsItsRowsThroughADeleteAndAnInsert() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DefaultTableModel rows = new DefaultTableModel(new Object[][] { { "a" }, { "b" }, { "c" }, { "d" }, { "e" } }, new Object[] { "x" });
		SearchAndSortTable table = new SearchAndSortTable(rows);
		TableSortParameters descending = new TableSortParameters();
		descending.updateSorting(0);
		descending.updateSorting(0);
		SearchAndSortTableModel view = (SearchAndSortTableModel) table.getModel();
		view.updateSorting(descending);
		rows.removeRow(1);
		rows.insertRow(1, new Object[] { "z" });
		String shown = "";
		for (int i = 0; i < view.getRowCount(); i++)
			shown += view.getValueAt(i, 0);
		assertEquals("zedca", shown);
	}

	@Test
	public void keyboardManagerRunsRegisteredKeystroke() {
		KeyboardManager manager = new KeyboardManager();
		final int[] runs = new int[1];
		AbstractAction action = new AbstractAction("Lagre") {
			public void actionPerformed(ActionEvent e) {
				runs[0]++;
			}
		};
		manager.registerKeystroke(KeyStroke.getKeyStroke("ctrl S"), action);
		JPanel source = new JPanel();

		KeyEvent ctrlS = new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 's');
		assertTrue(manager.postProcessKeyEvent(ctrlS));
		assertEquals(1, runs[0]);
		assertTrue(ctrlS.isConsumed());

		KeyEvent plainS = new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_S, 's');
		manager.postProcessKeyEvent(plainS);
		assertEquals(1, runs[0]);

		action.setEnabled(false);
		manager.postProcessKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 's'));
		assertEquals(1, runs[0]);
	}

	@Test
	public void pdfViewerLaysOutAndPrintsEachLoadedPageAtItsSize() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfViewer viewer = new PdfViewer();
		JFrame frame = GuiUtil.createFrame(viewer, 1000, 900);
		GuiUtil.setMainFrame(frame);
		Field field = PdfViewer.class.getDeclaredField("previewPanel");
		field.setAccessible(true);
		viewer.load("Rapport", pdf(0));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		Component page = (Component) field.get(viewer);
		assertEquals(new Dimension(595, 841), page.getSize());
		// a second report, turned to landscape, replaces the first
		viewer.load("Rapport", pdf(90));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		assertEquals(new Dimension(841, 595), page.getSize());
		Field document = PdfViewer.class.getDeclaredField("document");
		document.setAccessible(true);
		Constructor<?> pageable = Class.forName("com.dx.gui.PdfViewer$MyPageable").getDeclaredConstructor(PdfViewer.class, Pageable.class);
		pageable.setAccessible(true);
		// Skriv ut: the format the printer job is given for the turned page
		PageFormat format = ((Pageable) pageable.newInstance(viewer, document.get(viewer))).getPageFormat(0);
		assertEquals(PageFormat.LANDSCAPE, format.getOrientation());
		assertEquals(841.9, format.getPaper().getWidth(), 0.1);
		frame.dispose();
	}

	@Test
	public void aModalRunnableDialogClosesWhenItsTaskEndsBeforeItIsShown() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final JFrame frame = GuiUtil.createFrame(new JPanel(), 300, 200);
		// built off the event thread, as a save task does; the task is done before the dialog shows
		Thread caller = new Thread() {
			public void run() {
				new RunnableDialog(frame, "Lagrer", "Lagrer", new RunnableTask() {
					public void run() {
					}
				}, true) {
					public void setVisible(boolean visible) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						super.setVisible(visible);
					}
				};
			}
		};
		caller.setDaemon(true);
		caller.start();
		caller.join(5000);
		assertFalse("the dialog is still open", caller.isAlive());
		frame.dispose();
	}

	private static String pdf(int rotation) throws Exception {
		PDDocument document = new PDDocument();
		PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
		page.setRotation(rotation);
		document.addPage(page);
		File file = File.createTempFile("rapport", ".pdf");
		file.deleteOnExit();
		document.save(file.getPath());
		document.close();
		return file.toURI().toString();
	}
}
