package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The seat tool: halls, versions and sections in a tree, the sections of the chosen version in an
 * overview and the seats of the open section in the editor.
 */
public class Seattool extends JPanel implements TreeSelectionListener {
	private SectionTree tree;
	private SectionOverview overview;
	private SectionEditor editor;

	public static void main(String[] args) throws Exception {
		if (Connection.getInstance().getApplicationValues() == null) {
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Seattool", "seattool.exe"));
		}
		if (Util.isWindows()) {
			UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		} else {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());

		Setup.initialize();
		Setup.getInstance();
		EBConnect.initialize();
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());
		// Registered before the tree, so halls are loaded when the tree fills on connect.
		SectionInternalModel.initialize();

		new MainFrame("seattool", new Seattool());
	}

	public Seattool() {
		super(new BorderLayout());

		tree = new SectionTree();
		editor = new SectionEditor();
		overview = new SectionOverview(editor);

		DeleteAction deleteAction = GenericAction.loadAction(DeleteAction.class);
		deleteAction.setTree(tree);
		NewSalAction newSalAction = GenericAction.loadAction(NewSalAction.class);
		newSalAction.setTree(tree);
		NewSectionAction newSectionAction = GenericAction.loadAction(NewSectionAction.class);
		newSectionAction.setTree(tree);
		RenameAction renameAction = GenericAction.loadAction(RenameAction.class);
		renameAction.setTree(tree);
		CopySalVersjonAction copySalVersjonAction = GenericAction.loadAction(CopySalVersjonAction.class);
		AutoPrioritizeGroupAction autoPrioritizeAction = GenericAction.loadAction(AutoPrioritizeGroupAction.class);
		autoPrioritizeAction.setSectionEditor(editor);

		tree.addTreeSelectionListener(deleteAction);
		tree.addTreeSelectionListener(newSectionAction);
		tree.addTreeSelectionListener(renameAction);
		tree.addTreeSelectionListener(copySalVersjonAction);
		tree.addTreeSelectionListener(autoPrioritizeAction);
		tree.addTreeSelectionListener(editor);
		tree.addTreeSelectionListener(this);

		AddRowAction addRowAction = GenericAction.loadAction(AddRowAction.class);
		addRowAction.setSectionEditor(editor);
		DeleteSeatsAction deleteSeatsAction = GenericAction.loadAction(DeleteSeatsAction.class);
		deleteSeatsAction.setEditor(editor);
		editor.getSelectionModel().addSeatSelectionListener(deleteSeatsAction);
		CopyGroupAction copyGroupAction = GenericAction.loadAction(CopyGroupAction.class);
		copyGroupAction.setSelectionModel(editor.getSelectionModel());
		editor.getSelectionModel().addSeatSelectionListener(copyGroupAction);
		editor.addSectionHolder(copyGroupAction);
		SetGroupPriorityAction priorityAction = GenericAction.loadAction(SetGroupPriorityAction.class);
		priorityAction.setSelectionModel(editor.getSelectionModel());
		GenericAction saveAction = new GenericAction("Lagre", "Lagre flyttede seter", ImageLoader.loadImageIcon("dx", "save.png"), "control S") {
			public void actionPerformed(ActionEvent e) {
				editor.getModel().save();
			}
		};
		GenericAction.registerAction(saveAction);

		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		toolbar.add(new JButton(newSalAction));
		toolbar.add(new JButton(newSectionAction));
		toolbar.add(new JButton(renameAction));
		toolbar.add(new JButton(deleteAction));
		toolbar.add(new JButton(copySalVersjonAction));
		// Seat tools on a second row, grid and graphics tools on a third, so every row fits 1280 px.
		JPanel seatbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		seatbar.add(new JToggleButton(addRowAction));
		seatbar.add(new JToggleButton(GenericAction.loadAction(AutoNumberAction.class)));
		seatbar.add(new JToggleButton(GenericAction.loadAction(AutoGroupAction.class)));
		seatbar.add(new JButton(copyGroupAction));
		seatbar.add(new JButton(deleteSeatsAction));
		seatbar.add(new JButton(priorityAction));
		seatbar.add(new JButton(autoPrioritizeAction));
		seatbar.add(new JButton(saveAction));
		JPanel drawbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		drawbar.add(editor.getGridPanel());
		drawbar.add(new GraphicsPanel(editor));

		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), new JScrollPane(overview));
		left.setResizeWeight(0.5);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, new JScrollPane(editor));
		split.setResizeWeight(0.25);

		JPanel bars = new JPanel(new GridLayout(3, 1));
		bars.add(toolbar);
		bars.add(seatbar);
		bars.add(drawbar);
		add(bars, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		add(StatusPanel.getInstance(), BorderLayout.SOUTH);
		StatusPanel.getInstance().show(null);
	}

	/**
	 * The overview follows the hall version chosen in the tree.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path == null) {
			return;
		}
		Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		SalVersjon versjon = null;
		if (object instanceof SalVersjon) {
			versjon = (SalVersjon) object;
		} else if (object instanceof Section) {
			versjon = SectionInternalModel.getInstance().getSalVersjon(((Section) object).getSalVersionID());
		}
		if (versjon != null) {
			overview.select(versjon);
			overview.repaint();
		}
	}
}
