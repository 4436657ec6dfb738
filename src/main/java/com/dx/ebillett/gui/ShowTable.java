/*
 * Displays shows in a Swing table with nine fixed columns, backed by a ShowModel built from the
 * given PartnerCombo, and hands selected rows to callers as Show objects through the ShowContainer
 * methods. One inner renderer draws every cell from the Show value the model supplies, choosing
 * text, icon and alignment by column. Exact sold and free counts appear only when the show belongs
 * to the connected partner and the user's authorization level is not 9. The table listens to its
 * own focus: it selects the first row when nothing is selected and repaints the selected row so
 * its background darkens while the table is focused.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowModel;
import com.dx.help.HelpContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ShowTable extends JTable implements FocusListener, HelpContainer, ShowContainer {
    /**
     * Locale-default medium date style and short time style, used by columns 1 and 2.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * The same model is set on the table, and every Show lookup by row goes through it.
     */
    private ShowModel model;

    public ShowTable(PartnerCombo partnerCombo) {
        model = new ShowModel(partnerCombo);
        addFocusListener(this);
        setModel(model);
        getTableHeader().setOpaque(false);
        setShowGrid(false);

        // Object.class is the fallback class, so this renderer serves any column without a more
        // specific renderer, and it casts every cell value to Show.
        setDefaultRenderer(Object.class, new ShowRenderer());
        // This is turned off after setModel, so the nine columns already built keep the headers
        // and widths below even if the model later fires a structure change.
        setAutoCreateColumnsFromModel(false);
        
        TableColumnModel columnModel = getColumnModel();
        columnModel.getColumn(0).setHeaderValue("");
        columnModel.getColumn(0).setPreferredWidth(20);
        
        columnModel.getColumn(1).setHeaderValue("Dato");
        columnModel.getColumn(1).setPreferredWidth(80);
        
        columnModel.getColumn(2).setHeaderValue("Klokke");
        columnModel.getColumn(2).setPreferredWidth(50);
        
        columnModel.getColumn(3).setHeaderValue("Forestilling");
        columnModel.getColumn(3).setPreferredWidth(370);
        
        columnModel.getColumn(4).setHeaderValue("Sal");
        columnModel.getColumn(4).setPreferredWidth(100);
        
        columnModel.getColumn(5).setHeaderValue("Totalt");
        columnModel.getColumn(5).setPreferredWidth(50);
        
        columnModel.getColumn(6).setHeaderValue("Solgt");
        columnModel.getColumn(6).setPreferredWidth(50);
        
        columnModel.getColumn(7).setHeaderValue("Ledig");
        columnModel.getColumn(7).setPreferredWidth(50);
        
        columnModel.getColumn(8).setHeaderValue("Alder");
        columnModel.getColumn(8).setPreferredWidth(50);
        
        // With auto-resize off, the preferred widths are the real widths, 820 pixels in total, and
        // a narrower viewport inside a scroll pane scrolls sideways instead of squeezing columns.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        setOpaque(true);
        setBackground(Color.white);
    }
    
    /**
     * Uses the lowest selected row, or -1 when nothing is selected, as the model row;
     * SlippInnAction treats a null result as no selection.
     */
    public Show getSelectedShow() {
        return model.getShow(getSelectedRow());
    }
    
    /**
     * Returns the selected row indices themselves, not a number.
     */
    public int[] getSelectedShowCount() {
        return getSelectedRows();
    }
    
    public Show getShowAt(int row) {
        return model.getShow(row);   
    }
    
    public void addListSelectionListener(ListSelectionListener listener) {
        getSelectionModel().addListSelectionListener(listener);
    }
    
    /**
     * Collects one Show per selected row in ascending row order, and returns an empty list when
     * nothing is selected.
     */
    public List<Show> getSelectedShows() {
        ArrayList<Show> shows = new ArrayList<Show>();
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            shows.add(getShow(rows[i]));
        return shows;
    }

    public Show getShow(int row) {
        return model.getShow(row);
    }
    
    /**
     * Selecting row 0 gives keyboard focus a row to land on, and the repaint that follows redraws
     * that row with the darker focused background.
     */
    public void focusGained(FocusEvent e) {
        if (getSelectedRow() < 0 && model.getRowCount() > 0)
            getSelectionModel().setSelectionInterval(0,0);
        
        int row = getSelectedRow();
        if (row >= 0)
            model.fireTableRowsUpdated(row, row);
    }

    /**
     * Repaints the selected row so its darkened focused background goes back to the normal
     * selection color.
     */
    public void focusLost(FocusEvent e) {
        int row = getSelectedRow();
        if (row >= 0)
            model.fireTableRowsUpdated(row, row);
    }
    
    /**
     * A single component is reused for every cell, so each call must reset what it set for the
     * previous cell. That is why alignment, text, icon and border are assigned on every call.
     */
    private class ShowRenderer extends DefaultTableCellRenderer {
    	/**
    	 * The default of 20 is replaced in the constructor by Setup's percentage: a free-seat
    	 * share, in percent, at or below which column 7 shows "Få igjen".
    	 */
    	private int percentage = 20;
        public ShowRenderer() {
            setOpaque(false);
            percentage = Setup.getInstance().getPercentage();            
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Only selected cells paint their background; the others stay transparent over the
            // table's white background.
            setOpaque(isSelected);

            // This applies to every cell while the table has focus, but only selected, opaque
            // cells show the darker color.
            if (table.hasFocus())
                setBackground(getBackground().darker());
                

            Show show = (Show)value;
            Icon icon = null;
            String text = null;
            // Right alignment is the reset default for columns that set no alignment of their own,
            // such as 5, 6 and 8.
            setHorizontalAlignment(SwingConstants.RIGHT);

            
            switch (column) {
                case 0:
                    // Draft shows get an icon two pixels smaller than the row height on each side;
                    // other shows get none.
                    icon = show.isKladd() ? GuiUtil.resize(ImageLoader.loadImageIcon("dx", "editSource.png"), getRowHeight() - 2, getRowHeight() - 2) : null;
                    break;
                case 1:
                    text = dateFormat.format(show.getDato());
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
                case 2:
                    text = timeFormat.format(show.getTidspunkt());
                    setHorizontalAlignment(SwingConstants.CENTER);
                    break;
                case 3:
                    text = show.getTittel();
                    setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                case 4:
                    text = show.getSal();
                    setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                case 5:
                    text = String.valueOf(show.getTotalt());
                    break;
                case 6:
                    // The exact sold count shows only for the connected partner's own shows and
                    // only when the user is not at level 9; otherwise the cell is blank.
                    if (isMyPartner(show) && !isSalePoint())
                        text = String.valueOf(show.getSolgt());
                    else
                        text = "";
                    break;
                case 7:
                    if (isMyPartner(show) && !isSalePoint()) 
                        text = String.valueOf(show.getLedig());
                    else {
                        // Other partners' shows, and level-9 users, see a label instead of the
                        // count. For example, 30 free of 200 with percentage 20 gives 0.15 ≤ 0.20,
                        // so "Få igjen"; 50 free gives 0.25, so "Ledig"; 0 free gives "Fullt".
                        int totalt = show.getTotalt();
                        int ledig = show.getLedig();
                        if (ledig == 0)
                        	text = "Fullt";
                        else {
	                        float f = (ledig / (float) totalt);
	                        if (f <= (percentage/100f))
	                        	text = "Få igjen";
	                        else
	                        	text = "Ledig";	
                        }                        	
                    }
                    break;
                case 8:
                    text = show.getAlder();
                    break;    
            }

            // Setting text and a possibly null icon on every call clears whatever the previous
            // cell left on the shared component.
            setText(text);
            setIcon(icon);
            setBorder(null);
            return this;
        }
        
        private boolean isSalePoint() {
            // Read from the live Connection on each cell paint, so a change of login shows up on
            // the next repaint.
            return Connection.getInstance().getAccessToken().getAuthorizationLevel() == 9;
        }
        
        private boolean isMyPartner(Show show) {
            // Compares the show's partner ID with the currently connected partner's ID, read again
            // on every paint.
            return show.getPartnerID() == Connection.getInstance().getPartner().getPartnerID();
        }
        
    }

	/**
	 * Help identifier this table reports as a HelpContainer.
	 */
	public String getID() {
		return "oversikt.forestillinger";
	}

}
