/*
 * Displays the resource selection model as an editable Swing table for one order. It sets nine
 * column headings and widths and installs a single renderer and a single editor that both switch
 * on the column. The editor hands out a component per column and commits at once on each tick or
 * combo choice. The renderer draws group rows as bold headers and colours overbooked resource rows
 * red. save() passes straight to the model.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateField;
import com.dx.gui.GroupTableRenderer;
import com.dx.gui.LineBorder;
import com.dx.gui.NumberTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ResourceSelecterTable extends DXTable {
    private Ordre ordre;
    private ResourceSelecterModel model;
    private ResourceGroupRenderer groupRenderer = new ResourceGroupRenderer();

    public ResourceSelecterTable(final Ordre ordre) {
        this.ordre = ordre;
        model = new ResourceSelecterModel(ordre);
        setModel(model);
        configureColumn(0, "", 20);
        configureColumn(1, "Beskrivelse", 200);
        configureColumn(2, "Tilgjengelighet", 40, JLabel.RIGHT);
        configureColumn(3, "Antall", 40);
        configureColumn(4, "Fra", 80);
        configureColumn(5, "Til", 80);
        configureColumn(6, "Pris", 80);
        configureColumn(7, "Type", 80);
        // Both columns are headed "Pris": column 6 picks the price element, and column 8 holds the
        // fixed price.
        configureColumn(8, "Pris", 80);
        setRenderer(new Renderer());
        setEditor(new Editor());
    }

    public void save() throws DatabaseException {
        model.save();
    }

    private class Editor extends AbstractTableCellEditor implements ActionListener {
        /**
         * Remembered so that getCellEditorValue reads the component that was handed out for this
         * edit.
         */
        private int editingColumn;
        private JCheckBox checkBox = new JCheckBox();
        /**
         * Shared by the quantity and fixed price columns, since only one cell is edited at a time.
         */
        private NumberTextField nbrTextField = new NumberTextField();
        private DateField dateField = new DateField();
        private PriceModel priceModel = new PriceModel();
        private JComboBox comboBox = new JComboBox(priceModel);
        private PriceTypeModel priceTypeModel = new PriceTypeModel();
        private JComboBox priceTypeCombo = new JComboBox(priceTypeModel);

        /**
         * Any action on the tick box or a combo ends editing straight away, so the value reaches
         * setValueAt without pressing Enter.
         */
        private Editor() {
            checkBox.addActionListener(this);
            comboBox.addActionListener(this);
            priceTypeCombo.addActionListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            editingColumn = column;
            switch (column) {
                case 8: {
                    nbrTextField.setValue((Number)value);
                    GuiUtil.selectAll(nbrTextField);
                    return nbrTextField;
                }
                case 6: {
                    // The price combo is refilled with the elements of this row's resource every
                    // time editing starts, and it opens with the row's current element selected.
                    ResourceSelecterModel.Entry entry = (ResourceSelecterModel.Entry)model.get(row);
                    priceModel.load(entry.resource);
                    comboBox.setSelectedIndex(-1);
                    comboBox.setSelectedItem(entry.priceElement);
                    return comboBox;
                }
                case 7: {
                    // The type combo is refilled with the price types of this row's price element
                    // every time editing starts, and it opens with the row's current type selected.
                    ResourceSelecterModel.Entry entry = (ResourceSelecterModel.Entry)model.get(row);
                    priceTypeModel.load(entry.priceElement);
                    priceTypeCombo.setSelectedIndex(-1);
                    priceTypeCombo.setSelectedItem(entry.priceType);
                    return priceTypeCombo;
                }
                case 5:
                case 4: {
                    dateField.setDate((Date) value);
                    GuiUtil.selectAll(dateField.getTextField());
                    return dateField;
                }
                case 3: {
                    nbrTextField.setValue((Number) value);
                    GuiUtil.selectAll(nbrTextField);
                    return nbrTextField;
                }
                case 0: {
                    checkBox.setSelected((Boolean) value);
                    return checkBox;
                }
            }
            // Columns 1 and 2 have no editor component.
            return null;
        }

        public Object getCellEditorValue() {
            switch (editingColumn) {
                case 0: {
                    return checkBox.isSelected();
                }
                case 3: {
                    return nbrTextField.getValue();
                }
                case 4:
                case 5: {
                    return dateField.getDate();
                }
                case 6: {
                    PriceElement priceElement = (PriceElement) comboBox.getSelectedItem();
                    // The type list is refilled from the chosen element as well.
                    priceTypeModel.load(priceElement);
                    return priceElement;
                }
                case 7: {
                    return priceTypeCombo.getSelectedItem();
                }
                case 8: {
                    return nbrTextField.getValue();
                }
            }
            return null;
        }

        /**
         * Any event starts editing, including a single click, as long as the model allows the
         * cell.
         */
        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        /**
         * Editing a cell does not move the table's row selection.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return false;
        }

        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }
    }


    private class Renderer extends DefaultTableCellRenderer {
        private JCheckBox chkBox = new JCheckBox();

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Group rows are drawn by the group renderer whatever the column.
            if (model.get(row) instanceof ResourceGroup) {
                return groupRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            if (column == 0) {
                chkBox.setOpaque(false);
                chkBox.setSelected(((Boolean) value));
                return chkBox;
            }
            if (value instanceof Date) {
                value = TextUtil.formatDate((Date) value);
            }
            if (value instanceof Number) {
                // Numbers are shown as whole values, so a fixed price of 149.9 is displayed as
                // 149.
                value = ((Number) value).intValue();
            }
            this.setHorizontalAlignment(column == 2 || column == 3 || column == 8 ? RIGHT : LEFT);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);


            // The foreground is reset on every call because this same component is reused for each
            // cell, so a red colour left over from an earlier cell would otherwise stick.
            super.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            Object o = model.get(row);
            if (o instanceof ResourceSelecterModel.Entry) {
                ResourceSelecterModel.Entry entry = (ResourceSelecterModel.Entry) o;
                // The whole row of an overbooked resource is drawn in red.
                if (entry.isOverBooked()) {
                    super.setForeground(Color.red);
                }

            }
            return(this);
        }

    }

    private class ResourceGroupRenderer extends GroupTableRenderer {
        private ResourceGroupRenderer() {
            setFont(getFont().deriveFont(Font.BOLD));
            setBorder(new LineBorder(Color.lightGray, true, true, true, true, new Insets(0, 0, 2, 0)));
        }

        /**
         * Fills the header with a lightened grey and the group's name, with antialiasing on only
         * while it is painted.
         */
        public void paintRenderer(Graphics g, JTable table, int row, int width, int height) {
            setOpaque(true);
            setBackground(GuiUtil.brighter(Color.lightGray, 40));
            ResourceGroup group = (ResourceGroup) model.get(row);
            setText(group.getName());
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            this.paint(g);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        /**
         * The height it reports for group header rows is a fixed 30 pixels.
         */
        public int getRowHeight(JTable table, int row) {
            return 30;
        }
    }

    private class PriceModel extends DXDefaultComboModel {

        /**
         * Clears the list, then adds this resource's price elements, leaving it empty when the
         * resource has none.
         */
        public void load(Resource resource) {
            this.clear();
            if (resource != null) {
                List<PriceElementResource> priceElements = model.getPriceElements(resource);
                if (priceElements != null) {
                    this.addAll(priceElements);
                }
            }
        }
    }

    private class PriceTypeModel extends DXDefaultComboModel {
        /**
         * Offers time only when there is an hour price and dag only when there is a day price,
         * always followed by fast. A null element leaves the list empty.
         */
        public void load(PriceElement priceElement) {
            this.clear();
            if (priceElement != null) {
                if (priceElement.getHourPrice() != null) {
                    this.add(PriceElement.PriceType.time);
                }
                if (priceElement.getDayPrice() != null) {
                    this.add(PriceElement.PriceType.dag);
                }
                this.add(PriceElement.PriceType.fast);
            }

        }
    }

}
