/*
 * Builds the accreditation screen: a filterable person table on the left and, on the right, a
 * detail panel above front and back card previews. Selecting a row pushes the chosen person to the
 * card printer singleton, both previews and the detail panel, in that order. Rows are filtered by
 * accreditation state through the radio buttons and by group through the combo box, and both paths
 * end in the table's filter methods. As a connection listener it loads the previews and the table
 * on connect and empties the table on disconnect.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.DXToolbar;
import com.dx.gui.LineBorder;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AccreditationPanel extends JPanel implements ListSelectionListener, ConnectionListener {

	private AccreditationPersonTable personTable;
	private AccreditPersonDetailPanel accreditPersonDetailPanel;
	private JComboBox cmbFilter = new JComboBox();
	
	private BatchAccreditationAction batchAccreditAction;
	
	/**
	 * Each preview renders its own template file and stays blank until load() has read that
	 * template after connecting.
	 */
	private AccreditationPreview frontSide = new AccreditationPreview("accredit.vlc");
	private AccreditationPreview backSide = new AccreditationPreview("accredit-backside.vlc");
	
	public AccreditationPanel() throws DatabaseException {
		super(new BorderLayout());

		DXToolbar toolbar = new DXToolbar();
		toolbar.add(new SelectPrinterCombo());
		
		// Each radio button runs a FilterAction that hands its view constant to the table; the
		// not-accredited one is preselected because the table starts in SHOW_NOT_ACCREDITED.
		JRadioButton rdNotAccredited = new JRadioButton(new FilterAction("Ikke akkreditert", AccreditationPersonTable.SHOW_NOT_ACCREDITED));
		JRadioButton rdAccredited = new JRadioButton(new FilterAction("Akkreditert", AccreditationPersonTable.SHOW_ACCREDITED));
		JRadioButton rdAll = new JRadioButton(new FilterAction("Alle", AccreditationPersonTable.SHOW_ALL));
		rdNotAccredited.setSelected(true);
		ButtonGroup group= new ButtonGroup();
		group.add(rdNotAccredited);
		group.add(rdAccredited);
		group.add(rdAll);
		
		add(toolbar, BorderLayout.NORTH);
		
		personTable = new AccreditationPersonTable();
		personTable.getSelectionModel().addListSelectionListener(this);
		// Registered here so the table reloads on project changes; dispose() undoes this.
		ProjectSelectionManager.getInstance().addProjectListener(personTable);
		JPanel content = new JPanel( new SplitLayout( false, 400 ) );

		JPanel pnlTable = new JPanel(new BorderLayout());
		pnlTable.setBorder(new LineBorder(false, false, true, false, new Insets(1,1,1,1)));
		pnlTable.add(new StripedScrollPane(personTable) );
		
		// The model fills itself from the database in the background, so the combo starts empty
		// and gains its entries later.
		cmbFilter.setModel(new ComboModel());
		cmbFilter.setRenderer(new ComboRenderer());
		cmbFilter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {				
				// The selected item is the "Alle grupper" string, an AcreditationGroup, or null
				// before any choice; the table's GroupFilter treats the first and the last as no
				// group filter.
				personTable.filter(cmbFilter.getSelectedItem());
			}
		});
		
		
		JPanel pnlFilter = new JPanel(new FlowLayout(FlowLayout.LEFT,1,2));
		pnlFilter.add(rdNotAccredited);
		pnlFilter.add(rdAll);
		pnlFilter.add(rdAccredited);
		pnlFilter.add(cmbFilter);
		
		batchAccreditAction = new BatchAccreditationAction(personTable);
		pnlFilter.add(new JButton(batchAccreditAction));
		pnlTable.add(pnlFilter, BorderLayout.NORTH);
		
	    content.add(pnlTable,"LEFT");		
		
		add(content, BorderLayout.CENTER);

		accreditPersonDetailPanel = new AccreditPersonDetailPanel(personTable);		
		accreditPersonDetailPanel.getMainPanel().setBorder(new LineBorder(false, true, false,false, new Insets( 3, 3, 3, 3)));
		// The split position is taken from the detail panel's preferred height.
		JPanel pnlMain = new JPanel(new SplitLayout( true, accreditPersonDetailPanel.getMainPanel().getPreferredSize().height));
		pnlMain.add(accreditPersonDetailPanel.getMainPanel(), "LEFT");

		JPanel pnlPreview = new JPanel( new SplitLayout(false, 0.5f) );
		pnlPreview.add( frontSide, "LEFT" );
		pnlPreview.add( backSide, "RIGHT" );
		
		pnlMain.add(pnlPreview, "RIGHT");

		content.add( pnlMain, "RIGHT" );
		
	}
	
	/**
	 * Must be called when the panel is dropped, otherwise the project manager keeps a reference to
	 * the table and goes on reloading it.
	 */
	public void dispose() {
		ProjectSelectionManager.getInstance().removeProjectListener( personTable );
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		// Events flagged as still adjusting are skipped, so a mouse drag over rows renders the
		// cards only once the selection settles.
		if(!e.getValueIsAdjusting()) {
			// PrintAccreditCard goes first because both previews render with that singleton as
			// their template context, so it must already hold the new person; a null person, when
			// no row is selected, clears the previews.
			PrintAccreditCard.getInstance().select(personTable.getSelectedPerson());
			frontSide.select(personTable.getSelectedPerson());
			backSide.select(personTable.getSelectedPerson());
			accreditPersonDetailPanel.select(personTable.getSelectedPerson());
		}
	}
	
	private class ComboModel extends DefaultListModel implements ComboBoxModel, ConnectionListener {

		/**
		 * Holds whatever the combo last selected; the combo reads it back through getSelectedItem.
		 */
		private Object selectedIten;
		
		public ComboModel() {
			// When already connected the query runs on a new thread to keep it off the caller;
			// otherwise loading waits for the connect callback.
			if(Connection.getInstance().isConnected()) {
				new Thread(new Runnable() {
				
					@Override
					public void run() {
						loadComboBox();
					}
				}).start();	
			} else {
				Connection.getInstance().addConnectionListener(ComboModel.this);
			}
		}
		
		private void loadComboBox() {
			try {
				// Only the partner's groups that are not flagged inactive, with a null flag
				// counting as active.
				final List<AcreditationGroup> groups = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)",  Connection.getInstance().getPartner().getPartnerID());
				
				// Elements are appended on the event thread, where list listeners expect changes;
				// "Alle grupper" always comes first, so it is the entry that turns group filtering
				// off.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						addElement("Alle grupper");
						
						for(int i=0;i<groups.size();i++) {
							AcreditationGroup group = groups.get(i);
							addElement(group);
						}
					}
				});
			} catch (DatabaseException e) {
				// On a database error the list stays empty and the error is shown.
				GuiUtil.showError(e);
			}
		}
		@Override
		public void setSelectedItem(Object anItem) {
			selectedIten = anItem;
		}

		@Override
		public Object getSelectedItem() {
			return selectedIten;
		}
		
		@Override
		public void connect() throws Exception {
			loadComboBox();			
		}

		@Override
		public void disconnect() {
			// Clearing is queued on the event thread for the same reason elements are added there.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					clear();
				}
			});
		}

		@Override
		public String getDescription() {
			return null;
		}
		
	}
	private class ComboRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
			// A null value, the state before any selection, shows the placeholder text instead of
			// an empty cell.
			if(value == null) {
				setText("Velg gruppe");
			}
			return this;
		}
		
	}
	private class FilterAction extends GenericAction {
		private int view;
		public FilterAction(String name, int view) {
			super(name, name);
			this.view = view;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The view constant replaces the table's current one and the filters are rerun.
			personTable.filter(view);
		}
		
	}
	
	@Override
	public void connect() throws Exception {
		// The templates are read first, each on its own thread; the table then loads the order
		// currently chosen in ProjectSelectionManager.
		frontSide.load();
		backSide.load();
		personTable.load(ProjectSelectionManager.getInstance().getOrdre());
	}

	@Override
	public void disconnect() {
		// Loading a null order only queues the clear, emptying the table.
		personTable.load(null);
	}

	@Override
	public String getDescription() {
		return "Henter akkrediteringer";
	}
}
