/*
 * A Swing table lists the connected partner's shows from a ShowModel and turns key presses into
 * seat locking. A digit key on its own locks that many seats at once. After startMultipleEdit,
 * digits build a count in an AntallEditor instead, and Enter or a category mnemonic commits it.
 * Each commit runs ShoppingBasket.update on a new thread behind the loading page. The editor field
 * is the shared state: while it is non-null the inner Renderer draws the selected title cell as an
 * input box, and each change to it is followed by fireTableRowsUpdated on that row so the cell is
 * redrawn. Selection changes go to ShowSelectionFunnel, and the selected row is restored after
 * model refreshes and focus changes.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.AntallEditor;
import com.dx.ebillett.seats.SeatUtil;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.actions.SortByDateAction;
import com.dx.ebillett.seats.actions.SortBySoldAction;
import com.dx.ebillett.seats.actions.SortByTitleAction;
import com.dx.gui.KeyEventAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class ShowList extends SeatsTable implements FocusListener, ShowContainer, ConnectionListener
{
////////////// Private Fields \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    private ShowModel model;
    /**
     * Row remembered by tableChanged and focusLost so the selection can be restored later; -1
     * means no row was selected.
     */
    private int lastSelectedRow = -1;
    /**
     * Non-null only while a multi-digit count is being typed. Set by startMultipleEdit; cleared by
     * Escape, Enter, a category commit, deleting down to zero, cancelEditing or focus loss.
     */
    private AntallEditor editor;
    /**
     * Overwritten by every constructor call, so getInstance returns the most recently created
     * list.
     */
    private static ShowList instance;

    ////////////// Constructor \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    public ShowList()
    {
        this(false);
    }

    /**
     * With simple set to true, neither global key handler is registered, so the list only displays
     * and selects shows.
     */
    public ShowList(boolean simple)
    {
        instance= this;

        model = new ShowModel();
        // The table listens to the connection only to clear its selection on disconnect; the model
        // registers itself separately to load and drop rows.
        Connection.getInstance().addConnectionListener(this);

        setModel(model);

        // setModel already built the columns while this was on; turning it off now keeps those
        // columns and the widths below from being rebuilt by a later structure change.
        setAutoCreateColumnsFromModel(false);
        // Relative widths for the six model columns: draft icon, title, weekday, date, time and
        // free seats.
        getColumnModel().getColumn(0).setPreferredWidth(20);
        getColumnModel().getColumn(1).setPreferredWidth(150);
        getColumnModel().getColumn(2).setPreferredWidth(30);
        getColumnModel().getColumn(3).setPreferredWidth(60);
        getColumnModel().getColumn(4).setPreferredWidth(40);
        getColumnModel().getColumn(5).setPreferredWidth(30);

        configure("Forestillinger");

        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Each right-click builds a new popup with the three sort actions, each loaded
                // with the model as its argument.
                if(SwingUtilities.isRightMouseButton(e))
                {
                    JPopupMenu menu= new JPopupMenu();
                    menu.add(GenericAction.loadAction(SortByDateAction.class, model));
                    menu.add(GenericAction.loadAction(SortBySoldAction.class, model));
                    menu.add(GenericAction.loadAction(SortByTitleAction.class, model));

                    menu.show(ShowList.this, e.getX(), e.getY());
                }
            }
        });

        // Registered globally on EbillettSeats rather than on the table. It acts only when a row
        // is selected and that show is not a draft, and returns true when it has handled the key.
        if(!simple)
            EbillettSeats.getInstance().addKeyEventHandler(new KeyEventAdapter()
            {
                @Override
                public boolean keyPressed(KeyEvent e)
                {
                    int row= getSelectedRow();
                    if(row >= 0 && !getSelectedShow().isKladd())
                    {
                        if(editor != null)
                        {
                            switch(e.getKeyCode())
                            {
                                case KeyEvent.VK_ESCAPE:
                                {
                                    // Escape drops the typed count without locking anything.
                                    editor= null;
                                    model.fireTableRowsUpdated(row, row);
                                    return true;
                                }
                                case KeyEvent.VK_BACK_SPACE:
                                case KeyEvent.VK_DELETE:
                                {
                                    // Backspace and Delete remove from the typed count, and the
                                    // edit ends once the count reaches zero.
                                    editor.delete();
                                    if(editor.getAntall() == 0)
                                        editor= null;

                                    model.fireTableRowsUpdated(row, row);
                                    return true;
                                }
                                case KeyEvent.VK_0:
                                case KeyEvent.VK_1:
                                case KeyEvent.VK_2:
                                case KeyEvent.VK_3:
                                case KeyEvent.VK_4:
                                case KeyEvent.VK_5:
                                case KeyEvent.VK_6:
                                case KeyEvent.VK_7:
                                case KeyEvent.VK_8:
                                case KeyEvent.VK_9:
                                case KeyEvent.VK_NUMPAD0:
                                case KeyEvent.VK_NUMPAD1:
                                case KeyEvent.VK_NUMPAD2:
                                case KeyEvent.VK_NUMPAD3:
                                case KeyEvent.VK_NUMPAD4:
                                case KeyEvent.VK_NUMPAD5:
                                case KeyEvent.VK_NUMPAD6:
                                case KeyEvent.VK_NUMPAD7:
                                case KeyEvent.VK_NUMPAD8:
                                case KeyEvent.VK_NUMPAD9:
                                {
                                    // The typed character goes to the editor, and the row is
                                    // redrawn so the renderer shows the new count.
                                    editor.update(e.getKeyChar());
                                    model.fireTableRowsUpdated(row, row);
                                    return true;
                                }
                                case KeyEvent.VK_ENTER:
                                {
                                    // The count is read now because the editor is cleared below,
                                    // before the thread runs.
                                    final int antall= editor.getAntall();
                                    // Locking seats goes over the connection, so it runs off the
                                    // event thread while a loading page is shown. The selected
                                    // show is read here, on the event thread, before the thread
                                    // starts.
                                    final Show selected= getSelectedShow();
                                    new Thread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            // A count of zero still starts the thread, but it
                                            // locks nothing and shows no loading page.
                                            if(antall > 0)
                                            {
                                                try
                                                {
                                                    LoadingPage.getInstance().showLoading("Låser seter");
                                                    long start= System.currentTimeMillis();
                                                    ShoppingBasket.getInstance().update(selected, antall);
                                                }
                                                catch(Exception e)
                                                {
                                                    MainFrame.showError(e);
                                                }
                                                finally
                                                {
                                                    // Runs whether update succeeded or threw, so the
                                                    // loading page is always closed after an error has
                                                    // been reported.
                                                    LoadingPage.getInstance().dispose();
                                                }
                                            }
                                        }
                                    }).start();
                                    // The edit ends at once on the event thread, without waiting
                                    // for the lock to finish.
                                    editor= null;
                                    model.fireTableRowsUpdated(row, row);
                                    return true;
                                }
                                default:
                                {
                                    // Any other key while editing is tried as a category mnemonic
                                    // of the selected show; a match locks the typed count in that
                                    // category instead of in the show as a whole.
                                    final Category category=
                                            SeatUtil.getCategoryByMnemonic(getSelectedShow(), e.getKeyChar());
                                    if(category != null)
                                    {
                                        final int ant= editor.getAntall();
                                        new Thread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                if(ant > 0)
                                                {
                                                    try
                                                    {
                                                        LoadingPage.getInstance().showLoading("Låser seter");
                                                        ShoppingBasket.getInstance().update(category, ant);
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        MainFrame.showError(e);
                                                    }
                                                    finally
                                                    {
                                                        LoadingPage.getInstance().dispose();
                                                    }
                                                }
                                            }
                                        }).start();
                                        editor= null;
                                        model.fireTableRowsUpdated(row, row);
                                        return true;
                                    }

                                    if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
                                        e.consume();

                                    // A key that matches nothing ends the edit without locking,
                                    // and the handler then returns false so other handlers still
                                    // see the key.
                                    cancelEditing();
                                }
                            }
                        }
                        else
                        {
                            // Without an editor, a single digit key locks that many seats
                            // directly.
                            switch(e.getKeyCode())
                            {
                                case KeyEvent.VK_0:
                                case KeyEvent.VK_1:
                                case KeyEvent.VK_2:
                                case KeyEvent.VK_3:
                                case KeyEvent.VK_4:
                                case KeyEvent.VK_5:
                                case KeyEvent.VK_6:
                                case KeyEvent.VK_7:
                                case KeyEvent.VK_8:
                                case KeyEvent.VK_9:
                                case KeyEvent.VK_NUMPAD0:
                                case KeyEvent.VK_NUMPAD1:
                                case KeyEvent.VK_NUMPAD2:
                                case KeyEvent.VK_NUMPAD3:
                                case KeyEvent.VK_NUMPAD4:
                                case KeyEvent.VK_NUMPAD5:
                                case KeyEvent.VK_NUMPAD6:
                                case KeyEvent.VK_NUMPAD7:
                                case KeyEvent.VK_NUMPAD8:
                                case KeyEvent.VK_NUMPAD9:
                                {
                                    // The key character gives the count, e.g. key 3 or numpad 3
                                    // gives 3. Unlike the editor path, a 0 here is still passed to
                                    // update.
                                    final int antall= Integer.parseInt(String.valueOf(e.getKeyChar()));
                                    final Show selected= getSelectedShow();

                                    new Thread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            try
                                            {
                                                LoadingPage.getInstance().showLoading("Låser seter");
                                                ShoppingBasket.getInstance().update(selected, antall);
                                            }
                                            catch(Exception e)
                                            {
                                                GuiUtil.showError(e);
                                            }
                                            finally
                                            {
                                                LoadingPage.getInstance().dispose();
                                            }
                                        }
                                    }).start();
                                    return true;
                                }
                                // Ctrl+C copies the selected show's ID as text, with an owner
                                // callback that does nothing. Without Ctrl, this case falls out of
                                // the switch into the mnemonic check below.
                                case KeyEvent.VK_C:
                                {
                                    if(e.isControlDown())
                                    {
                                        Show show= getSelectedShow();
                                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(String.valueOf(show.getShowID())), new ClipboardOwner()
                                        {
                                            public void lostOwnership(Clipboard clipboard, Transferable contents)
                                            {
                                            }
                                        });

                                        return true;
                                    }
                                }
                            }

                            // Only while the table itself has focus is the key tried as a category
                            // mnemonic. A match passes the show and category to
                            // ShoppingBasket.changeCategory instead of locking seats.
                            if(hasFocus())
                            {
                                Category category= SeatUtil.getCategoryByMnemonic(getSelectedShow(), e.getKeyChar());
                                if(category != null)
                                {
                                    ShoppingBasket.getInstance().changeCategory(getSelectedShow(), category);
                                    return true;
                                }
                            }
                        }
                    }

                    return false;
                }
            });
        if(!simple)
            EbillettSeats.getInstance().addKeyEventHandler(new SeatsMoveProxy(this));

        // AbstractTableModel reports Object as every column's class, so this one renderer draws
        // all six columns.
        setDefaultRenderer(Object.class, new Renderer());

        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Only the final event of a selection gesture is forwarded, so dragging across
                // rows gives one notification.
                if(!e.getValueIsAdjusting())
                    ShowSelectionFunnel.getInstance().showSelected(ShowList.this, getSelectedShow());

            }
        });

        addFocusListener(this);

        // Left transparent so the parent's background shows through; focusGained and focusLost
        // change that background to mark focus.
        setOpaque(false);


    }

    public boolean isEditing()
    {
        return editor != null;
    }

    /**
     * A model rebuild can clear the selection, so the row index is saved before super handles the
     * event and reselected afterwards if it is still in range. The index is kept, not the show, so
     * after a re-sort the same row may hold a different show.
     */
    public void tableChanged(TableModelEvent e)
    {
        lastSelectedRow= getSelectedRow();
        super.tableChanged(e);
        if(lastSelectedRow >= 0 && lastSelectedRow < getRowCount())
            getSelectionModel().setSelectionInterval(lastSelectedRow, lastSelectedRow);
    }

    /**
     * With no selection getSelectedRow returns -1, which getShowAt turns into null. An index past
     * the end of the model also gives null.
     */
    public Show getSelectedShow()
    {
        int index= getSelectedRow();
        if(index >= model.getRowCount())
        {
            return null;
        }
        return model.getShowAt(index);
    }

    /**
     * Converts the selected rows to shows in the order JTable reports them; the result is empty
     * when nothing is selected.
     */
    public List<Show> getSelectedShows()
    {
        ArrayList<Show> shows= new ArrayList<>();
        int[] rows= getSelectedRows();
        for(int i= 0; i < rows.length; i++)
            shows.add(getShowAt(rows[i]));

        return shows;
    }

    /**
     * The row is found by equality in the model. The show is then selected and scrolled into view.
     */
    public void selectShow(Show show)
    {
        int row= model.getRow(show);
        getSelectionModel().setSelectionInterval(row, row);
        Rectangle rect= getCellRect(row, 0, true);
        scrollRectToVisible(rect);
    }

    /**
     * Returns the selected row indices themselves, not a number.
     */
    public int[] getSelectedShowCount()
    {
        return getSelectedRows();
    }

    public Show getShowAt(int index)
    {
        return model.getShowAt(index);
    }

    public void addListSelectionListener(ListSelectionListener listener)
    {
        getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Focus always leaves a row selected when the list has rows: the current row, else the
     * remembered one, else row 0. For example, with no selection and lastSelectedRow 4, row 4 is
     * selected. If the row does not change, the funnel is told directly, so each focus gain
     * announces the selected show again.
     */
    public void focusGained(FocusEvent e)
    {
        if(getRowCount() > 0)
        {
            int selectedRow= getSelectedRow();
            if(selectedRow < 0)
                selectedRow= lastSelectedRow >= 0 ? lastSelectedRow : 0;

            if(selectedRow != getSelectedRow())
                getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            else
                ShowSelectionFunnel.getInstance().showSelected(this, getSelectedShow());
        }

        // The basket hides its selected rows, and the parent is darkened to show that this list
        // has focus.
        ShoppingBasketGUI.getInstance().hideSelectedRows();
        getParent().setBackground(GuiUtil.darker(Theme.getInstance().getColor("TABLE_BACKGROUND")));
    }

    public static ShowList getInstance()
    {
        return instance;
    }

    /**
     * Remembers the row for focusGained, abandons any count being typed and restores the parent's
     * normal background.
     */
    public void focusLost(FocusEvent e)
    {
        lastSelectedRow= getSelectedRow();
        if(editor != null)
        {
            int row= getSelectedRow();
            editor= null;
            model.fireTableRowsUpdated(row, row);
        }

        getParent().setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
    }

    /**
     * Nothing to do here, because the model loads its rows in its own connect.
     */
    public void connect() throws Exception
    {
    }

    public void disconnect()
    {
        getSelectionModel().clearSelection();
    }

    public String getDescription()
    {
        return null;
    }

    /**
     * Unlike selectShow, this ignores a show that is not in the model and does not scroll.
     */
    public void doSelect(Show show)
    {
        int index= model.getIndexFor(show);
        if(index >= 0)
            getSelectionModel().setSelectionInterval(index, index);

    }

    public void cancelEditing()
    {
        if(editor != null)
        {
            int row= getSelectedRow();
            editor= null;
            model.fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Starts an edit only when none is running and a row is selected. The redraw turns that row's
     * title cell into the input box.
     */
    public void startMultipleEdit()
    {
        int row= getSelectedRow();
        if(editor == null && row >= 0)
        {
            editor= new AntallEditor(getSelectedRow());
            model.fireTableRowsUpdated(row, row);
        }
    }

    ////////////// Inner Classes \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    private class Renderer extends DefaultTableCellRenderer
    {
        /**
         * Border drawn around the title cell while a count is being typed, with 2 pixels of left
         * padding.
         */
        private Border lineBorder= new LineBorder(true, true, true, true, new Insets(0, 2, 0, 0));

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            // Selected rows are painted opaque except in the icon column, which stays transparent.
            setOpaque(isSelected && column > 0);
            // Column 0 shows only an edit icon for drafts, scaled to two pixels less than the row
            // height; for example, a row height of 20 gives an 18 by 18 icon.
            if(column == 0)
            {
                setText(null);
                setIcon(model.getShowAt(row).isKladd() ? GuiUtil.resize(ImageLoader.loadImageIcon("dx", "editSource.png"), getRowHeight() - 2, getRowHeight() - 2) : null);
                return this;
            }
            // One component is reused for every cell, so the icon set for column 0 must be cleared
            // before any other column is drawn.
            setIcon(null);                                                   

            // A title equal to the one in the row above is blanked, so runs of the same show,
            // which adjoin under title or date sorting, show their title once.
            if(column == 1 && model.isSupressed(row, (String)value))
            {
                value= "";
            }
            // While editing, only the selected row's title cell is drawn as an input box.
            if(column == 1 && editor != null && row == table.getSelectedRow())
            {
                setOpaque(true);
                setBackground(Color.white);
                setForeground(Color.black);

                setBorder(lineBorder);
                // A zero count shows an empty box, while a count of 12 shows "12".
                int antall= editor.getAntall();
                String txtAntall= antall > 0 ? String.valueOf(antall) : "";

                setText(txtAntall);

                setHorizontalAlignment(SwingConstants.LEFT);
                return this;
            }


            if(column == 2)
            {
                // hasFocus is passed as false throughout this renderer, so no cell gets a focus
                // border.
                super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
                setHorizontalAlignment(SwingConstants.LEFT);
                return this;
            }

            // The model supplies raw Date values for date and time, and they are turned into text
            // here.
            if(column == 3)
                value= TextUtil.formatDate((Date)value);
            else if(column == 4)
                value= TextUtil.formatTime((Date)value);

            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            // Alignment is set on every path because the reused component would otherwise keep the
            // previous cell's alignment.
            if(column == 5)
                setHorizontalAlignment(SwingConstants.RIGHT);
            else if(column == 1)
                setHorizontalAlignment(SwingConstants.LEFT);
            else
                setHorizontalAlignment(SwingConstants.CENTER);

            return this;
        }
    }
}





//////////////////// EOF \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
