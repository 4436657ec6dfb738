package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class ComplexTransactionDialog extends JDialog implements ActionListener
{
	private enum PayWay {CASH, CARD, RESERVE, NONE}

	private NumberFormat format;

	private Model model;

	private JTextField  txtAmount;

	private JButton btnCash;
	private JButton btnCard;
	private JLabel  lblTotal;

	private JButton btnCancel;
	private JButton btnPay;

	private JTable table;
	private JPanel mainPanel;
	private JScrollPane scrollPane;

	private class Entry
	{
		Show show;
		Category category;
		PayWay payWay;

		public Entry(Show show, Category category){
			this.show = show;
			this.category = category;
			this.payWay = PayWay.NONE;
		}
	}

	private class Renderer extends DefaultTableCellRenderer
	{
		private JCheckBox checkBox = new JCheckBox();

		public Renderer()
		{
			checkBox.setOpaque(true);
			checkBox.setBackground(Color.white);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Skjul tittel/kategori som gjentas fra raden over
		public boolean isSupressed(int row, int column){
			if(row == 0)
				return false;
			if(column > 1)
				return false;
			Entry thisRow = model.data.get(row);
			Entry previousRow = model.data.get(row - 1);

			if(column == 1 && !thisRow.category.equals(previousRow.category))
				return false;
			return thisRow.show.equals(previousRow.show);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			setHorizontalAlignment(SwingConstants.LEFT);

			switch (column){
			case 0: setText(isSupressed(row, column)?"":value.toString()); return this;
			case 1: setText(isSupressed(row, column)?"":value.toString()); return this;
			case 2: {setHorizontalAlignment(SwingConstants.RIGHT);
			setText(format.format(value)); return this;}
			case 3: setHorizontalAlignment(SwingConstants.CENTER);checkBox.setSelected((Boolean)value); return checkBox;
			case 4: setHorizontalAlignment(SwingConstants.CENTER);checkBox.setSelected((Boolean)value); return checkBox;
			case 5: setHorizontalAlignment(SwingConstants.CENTER);checkBox.setSelected((Boolean)value); return checkBox;
			case 6: setHorizontalAlignment(SwingConstants.CENTER);checkBox.setSelected((Boolean)value); return checkBox;
			default: setText("What the fuck??"); return this;
			}
		}
	}

	private class Model extends AbstractTableModel
	{
		private ArrayList<Entry> data = new ArrayList<Entry>();

		public Model(){
			ShoppingBasket shoppingBasket = ShoppingBasket.getInstance();
			int rows = shoppingBasket.getRowCount();

			for(int i = 0; i < rows; ++i){
				Show show = shoppingBasket.getShow(i);
				int antall = shoppingBasket.getAntall(i);
				Category category = shoppingBasket.getCategory(i);

				for(int j = 0; j < antall; ++j)
					data.add(new Entry(show, category));
			}
		}

		public float getTotalAmount(){
			float amount = 0;
			for(int i = 0; i < data.size(); ++i){
				Entry entry = data.get(i);
				if(entry.payWay == PayWay.CARD || entry.payWay == PayWay.CASH)
					amount += entry.category.getPrice();
			}
			return amount;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex){
			Entry entry = data.get(rowIndex);

			boolean selected = (Boolean)aValue;
			if(!selected)
				entry.payWay = PayWay.NONE;
			else {
				switch(columnIndex){
				case 3: entry.payWay = PayWay.CARD; break;
				case 4: entry.payWay = PayWay.CASH; break;
				case 5: entry.payWay = PayWay.RESERVE; break;
				default: entry.payWay = PayWay.NONE; break;
				}
			}

			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		public void updateStatusToAmount(@SuppressWarnings("hiding") int amount, PayWay payWay){
			int newAmount = 0;

			for(int i = 0; i < data.size(); ++i){
				Entry entry = data.get(i);

				if(newAmount + entry.category.getPrice() <= amount){
					entry.payWay = payWay;
					newAmount += entry.category.getPrice();
				} else
					entry.payWay = PayWay.NONE;
			}

			fireTableRowsUpdated(0, data.size() - 1);
		}

		public int calculateAmount(@SuppressWarnings("hiding") int amount){
			int newAmount = 0;

			for(int i = 0; i < data.size(); ++i){
				Entry entry = data.get(i);
				if(newAmount + entry.category.getPrice() <= amount)
					newAmount += entry.category.getPrice();
				else

					return newAmount;
			}

			return 0;
		}

		@Override
		public int getRowCount(){
			return data.size();
		}

		@Override
		public int getColumnCount(){
			return 7;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex){
			switch(columnIndex){
			case 0: case 1: case 2:
				return false;
			default:
				return true;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex){
			Entry entry = data.get(rowIndex);
			switch(columnIndex){
			case 0: return entry.show.getTittel();
			case 1: return entry.category.getTekst();
			case 2: return entry.category.getPrice();
			case 3: return entry.payWay == PayWay.CARD;
			case 4: return entry.payWay == PayWay.CASH;
			case 5: return entry.payWay == PayWay.RESERVE;
			case 6: return entry.payWay == PayWay.NONE;
			default: return null;
			}
		}
	}

	private class Editor implements TableCellEditor, ActionListener
	{
		private JCheckBox checkBox = new JCheckBox();
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

		public Editor(){
			checkBox.setOpaque(true);
			checkBox.setBackground(Color.white);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.addActionListener(this);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
			checkBox.setSelected((Boolean)value);
			return checkBox;
		}

		@Override
		public Object getCellEditorValue(){
			return checkBox.isSelected();
		}

		@Override
		public boolean isCellEditable(EventObject anEvent){
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent){
			return false;
		}

		@Override
		public boolean stopCellEditing(){
			fireEditingStopped();
			return true;
		}

		@Override
		public void cancelCellEditing(){
			fireEditingCancelled();
		}

		private void fireEditingStopped(){
			ChangeEvent event = new ChangeEvent(this);
			for(int i = 0; i < listeners.size(); ++i)
				listeners.get(i).editingStopped(event);
		}

		private void fireEditingCancelled(){
			ChangeEvent event = new ChangeEvent(this);
			for(int i = 0; i < listeners.size(); ++i)
				listeners.get(i).editingCanceled(event);
		}

		@Override
		public void addCellEditorListener(CellEditorListener l){
			listeners.add(l);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l){
			listeners.remove(l);
		}

		@Override
		public void actionPerformed(ActionEvent e){
			stopCellEditing();
		}
	}

	public ComplexTransactionDialog() throws HeadlessException{
		super(GuiUtil.getMainFrame(), "Gjennomf\u00f8r transaksjon", true);

		$$$setupUI$$$();
		format = NumberFormat.getNumberInstance();

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(mainPanel, BorderLayout.CENTER);

		model = new Model();
		table.setModel(model);
		table.setAutoCreateColumnsFromModel(false);
		table.setDefaultRenderer(Object.class, new Renderer());

		TableColumnModel columnModel = table.getColumnModel();

		columnModel.getColumn(0).setHeaderValue("");
		columnModel.getColumn(0).setPreferredWidth(150);
		columnModel.getColumn(1).setHeaderValue("");
		columnModel.getColumn(1).setPreferredWidth(100);
		columnModel.getColumn(2).setHeaderValue("");
		columnModel.getColumn(2).setPreferredWidth(60);
		columnModel.getColumn(3).setHeaderValue("Kort");
		columnModel.getColumn(3).setPreferredWidth(20);
		columnModel.getColumn(4).setHeaderValue("Kontant");
		columnModel.getColumn(4).setPreferredWidth(20);
		columnModel.getColumn(5).setHeaderValue("Reserver");
		columnModel.getColumn(5).setPreferredWidth(20);
		columnModel.getColumn(6).setHeaderValue("Ingen");
		columnModel.getColumn(6).setPreferredWidth(20);

		scrollPane.getViewport().setOpaque(true);
		scrollPane.getViewport().setBackground(Color.white);

		table.setDefaultEditor(Object.class, new Editor());
		table.addKeyListener(new KeyAdapter(){
			@Override
			public void keyTyped(KeyEvent e){

				int row = table.getSelectedRow();
				if(row >= 0){
					int columnIndex = -1;

					switch (e.getKeyChar()){
					case 'k': case 'K': columnIndex = 4; break;
					case 'c': case 'C': columnIndex = 3; break;
					case 'r': case 'R': columnIndex = 5; break;
					case 'v': case 'V': columnIndex = 6; break;
					case 'p': case 'P': if(row > 0) table.getSelectionModel().setSelectionInterval(row-1, row-1); break;
					case 'n': case 'N': if(row < model.getRowCount()-1) table.getSelectionModel().setSelectionInterval(row+1, row+1); break;
					}

					if(columnIndex > 0)
						table.getModel().setValueAt(true, row, columnIndex);
				}
			}
		});
		table.getSelectionModel().setSelectionInterval(0, 0);
		table.setShowHorizontalLines(false);
		scrollPane.setOpaque(true);
		scrollPane.setBackground(Color.white);

		btnPay.setEnabled(false);

		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setText(String.valueOf(model.getTotalAmount()) + ",-");

		model.addTableModelListener(new TableModelListener(){
			@Override
			public void tableChanged(TableModelEvent e){
				float amount = model.getTotalAmount();
				lblTotal.setText(String.valueOf(amount) + ",-");
				btnPay.setEnabled(amount > 0);
			}
		});

		btnCancel.addActionListener(this);
		btnCard.addActionListener(this);
		btnCash.addActionListener(this);
	}

	public void displayDialog(){
		pack();
		GuiUtil.center(this);
		if(!table.requestFocusInWindow()) Logger.log(Logger.LogType.DEBUG, "uhuhu... kunne ikke f\u00e5 fokus");
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		String amountTxt = this.txtAmount.getText();

		if(source == btnCancel)
			dispose();
		else if(source == btnCard && amountTxt.length() > 0)
			model.updateStatusToAmount(Integer.parseInt(amountTxt), PayWay.CARD);
		else if(source == btnCash && amountTxt.length() > 0)
			model.updateStatusToAmount(Integer.parseInt(amountTxt), PayWay.CASH);
		else if(source != btnCard && source != btnCash)
			dispose();
	}

	/** Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 * @noinspection ALL */
	private void $$$setupUI$$$(){
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
		final Container amountContainer = new JPanel();
		amountContainer.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel.add(amountContainer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JLabel lblAmount = new JLabel();
		lblAmount.setText("Bel\u00f8p");
		amountContainer.add(lblAmount, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer amountSpacer = new Spacer();
		amountContainer.add(amountSpacer, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		txtAmount = new JTextField();
		amountContainer.add(txtAmount, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		btnCash = new JButton();
		btnCash.setText("Kontant");
		amountContainer.add(btnCash, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		btnCard = new JButton();
		btnCard.setText("Kredittkort");
		amountContainer.add(btnCard, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel lblToPay = new JLabel();
		lblToPay.setText("\u00c5 betale");
		amountContainer.add(lblToPay, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		lblTotal = new JLabel();
		lblTotal.setText("");
		amountContainer.add(lblTotal, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(60, -1), null));
		final Container buttonContainer = new JPanel();
		buttonContainer.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel.add(buttonContainer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		buttonContainer.add(btnCancel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer buttonSpacer = new Spacer();
		buttonContainer.add(buttonSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		btnPay = new JButton();
		btnPay.setText("Betal");
		buttonContainer.add(btnPay, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		scrollPane = new JScrollPane();
		scrollPane.setBackground(new Color(-1));
		mainPanel.add(scrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		table = new JTable();
		scrollPane.setViewportView(table);
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$(){
		return mainPanel;
	}
}
