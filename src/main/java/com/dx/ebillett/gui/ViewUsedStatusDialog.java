/*
 * Shows a non-modal table of sold, used, reserved and total ticket counts for a given list of
 * shows. The Model loads one ShowStatus row per show on a background thread. It then moves the
 * rows into its list on the Swing event thread, adding a placeholder row for any show the query
 * returned nothing for. Later objectsAdded and objectsChanged calls update matching rows in place.
 * dispose releases the model from the DatabaseWatcher before closing the dialog.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowStatus;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ViewUsedStatusDialog extends JDialog {
	private Model model;

	public ViewUsedStatusDialog(final List<Show> shows) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Status innslipp", false);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		model = new Model(shows);
		DXTable table = new DXTable(model);
		table.setRenderer(new Renderer());
		table.configureColumn(0, "Tittel", 230);
		table.configureColumn(1, "Solgt", 40);
		table.configureColumn(2, "Brukt", 40);
		table.configureColumn(3, "Res", 40);
		table.configureColumn(4, "Totalt", 40);
		contentPane.add(new StripedScrollPane(table));
	}

	public void dispose() {
		model.disconnect();
		super.dispose();
	}

	private class Renderer extends DefaultTableCellRenderer {

		/**
		 * Column 0 holds the title and stays left-aligned, while the four count columns are
		 * right-aligned so their digits line up.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setHorizontalAlignment(column > 0 ? JLabel.RIGHT : JLabel.LEFT);
			return this;
		}
	}

	private class Model extends AbstractTableModel implements DataObjectContainer {
		/**
		 * The %s is filled with one ? placeholder per show. Only tickets whose used flag is true
		 * are summed into brukt, and there is one result row per show id.
		 */
		private static final String showSQL = "select ixshow.frs_id, ixshow_sale.fsa_id, ixshow.tittel, ixshow_sale.totalt_antall_for_salg, ixshow_sale.solgt_antall, ixshow_sale.reservert_antall, ixshow.ant_solgt, ixshow.ant_reservert, ledig, sum(ixshow_tickets.antall) as brukt\n" +
				"from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_tickets \n" +
				"where ixshow_tickets.show_id in (%s)\n" +
				"and ixshow.frs_id = ixshow_tickets.show_id\n" +
				"and ixshow_tickets.used\n" +
				"group by ixshow_tickets.show_id";
		/**
		 * Changed only on the event thread, both at load and on update, so getRowCount and
		 * getValueAt never see it half-filled.
		 */
		private ArrayList<ShowStatus> data = new ArrayList<ShowStatus>();

		public void disconnect() {
			DatabaseWatcher.getInstance().release(this);
		}

		public Model(final List<Show> shows) {
			new Thread(new Runnable() {
				public void run() {
					// Builds the placeholder list alongside the id array in the same order: three
					// shows give "?,?,?" and an ids array of length 3.
					StringBuffer appends = new StringBuffer();
					Long[] ids = new Long[shows.size()];
					for (int i = 0; i < shows.size(); i++) {
						Show show = shows.get(i);
						ids[i] = show.getShowID();
						appends.append("?");
						if (i < shows.size() - 1) {
							appends.append(",");
						}
					}
					try {
						// Runs off the event thread. A DatabaseException is shown to the user and
						// leaves the table empty.
						final List<ShowStatus> loaded = DataObject.load(ShowStatus.class, Model.this, String.format(showSQL, appends.toString()), ids);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								data.addAll(loaded);
								// A show absent from the result still gets a row built from the
								// Show itself. For instance, a show with no used tickets returns
								// nothing, because the where clause requires a used ticket row.
								for (int i = 0; i < shows.size(); i++) {
									Show show = shows.get(i);
									ShowStatus status = null;
									for (int j = 0; j < data.size(); j++) {
										ShowStatus showStatus = data.get(j);
										if (show.getShowID() == showStatus.getShowID()){
											status = showStatus;
											break;
										}
									}
									if(status == null) {
										data.add(new ShowStatus(show));
									}
								}
								// Rows are announced in one event, and only once the list is
								// complete.
								fireTableRowsInserted(0, data.size() - 1);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 5;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			ShowStatus showStatus = data.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return showStatus.getTitle();
				case 1:
					return showStatus.getSold();
				case 2:
					return showStatus.getUsed();
				case 3:
					return showStatus.getReserved();
				default:
					return showStatus.getTotal();
			}
		}

		public void objectsRemoved(List<DataObject> objects) {
		}

		public void objectsAdded(List<DataObject> objects) {
			update(objects);
		}

		private void update(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						ShowStatus showStatus = (ShowStatus) objects.get(i);
						// indexOf relies on ShowStatus.equals. Objects with no matching row are
						// ignored rather than appended.
						int index = data.indexOf(showStatus);
						if(index >= 0) {
							data.get(index).update(showStatus);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}

		public void objectsChanged(List<DataObject> objects) {
			update(objects);
		}
	}


	/**
	 * Opens at 400 by 300, centered. The constructor made the dialog non-modal, so this call
	 * returns immediately.
	 */
	public void display() {
		setSize(400, 300);
		GuiUtil.center(this);
		setVisible(true);
	}
}
