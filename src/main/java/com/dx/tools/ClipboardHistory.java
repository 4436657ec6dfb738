/*
 * Desktop window that keeps a list of clipboard texts and previews the selected one in full. A
 * ClipboardWatcher started in the constructor reports each change to the inner Model. Model swaps
 * in the event's whole list on the event dispatch thread and then selects an entry, and
 * valueChanged fills the preview from that selection. A tray icon offers items to show the window
 * and to exit, and a shutdown hook releases the tray. main builds the frame and registers it as
 * GuiUtil's main frame, which the show item reopens.
 */
package com.dx.tools;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.gui.SplitLayout;
import com.jeans.trayicon.TrayIconCallback;
import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClipboardHistory extends JPanel implements ListSelectionListener {
    private JList list;
    private JTextArea textArea;

    public ClipboardHistory() throws TrayIconException, InterruptedException {
        Model model = new Model();
        list = new JList(model);
        // The watcher starts before the tray icon exists, so changes can arrive while the
        // constructor still runs; Model defers handling them to the event thread.
        ClipboardWatcher watcher = new ClipboardWatcher();
        watcher.addClipboardListener(model);
        watcher.start();
        list.setModel(model);
        list.setCellRenderer(new Renderer());
        // Each cell is 40 pixels high whatever its content, so only the first lines of the up to
        // 100 characters the renderer keeps are visible.
        list.setFixedCellHeight(40);

        setLayout(new SplitLayout(true, 200, true));
        this.add(new JScrollPane(list), "LEFT");

        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        list.addListSelectionListener(this);
        this.add(new JScrollPane(textArea), "RIGHT");

        WindowsTrayIcon.initTrayIcon("ClipboardHistory");

        WindowsTrayIcon.setWindowsMessageCallback(new TrayIconCallback() {
            public int callback(int msgId) {
                return msgId;
            }
        });

        // Make sure systray cleanup takes place
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                WindowsTrayIcon.cleanUp();
            }
        }));
        WindowsTrayIcon item = new WindowsTrayIcon(GuiUtil.resize(ImageLoader.loadImage("icons", "cb.gif"), 18, 18), 18, 18);

        TrayIconPopup popup = new TrayIconPopup();
        TrayIconPopupSimpleItem miExit = new TrayIconPopupSimpleItem("Avslutt");
        miExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Exiting runs the shutdown hook above, which cleans up the tray icon.
                System.exit(0);
            }
        });
        TrayIconPopupSimpleItem miShow = new TrayIconPopupSimpleItem("Vis");
        miShow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only a window that is not showing is made visible, and setState then restores it
                // if it was minimised.
                if (!GuiUtil.getMainFrame().isShowing()) {
                    GuiUtil.getMainFrame().setVisible(true);
                    GuiUtil.getMainFrame().setState(JFrame.NORMAL);
                }
            }
        });
        miShow.setDefault(true);
        popup.addMenuItem(miExit);
        popup.addMenuItem(miShow);
        item.setPopup(popup);

        item.setVisible(true);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Only react when selection has finished picking
        if (!e.getValueIsAdjusting()) {
            Object value = list.getSelectedValue();
            if (value == null) {
                textArea.setText("");
            } else {
                // The caret goes back to 0 so that long text is shown from its start.
                textArea.setText((String) value);
                textArea.setCaretPosition(0);
            }
        }
    }

    private class Renderer extends DefaultListCellRenderer {
        private Renderer() {
            setFont(getFont().deriveFont(Font.PLAIN, 11f));
            setVerticalAlignment(TOP);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Longer entries are cut to their first 100 characters and wrapped in an HTML pre
            // block, so their line breaks and spacing show in the cell.
            String s = (String) value;
            if (s.length() > 100) {
                s = s.substring(0, 100);
            }
            s = String.format("<html><body><pre>%s</pre></body></html>", s);
            super.getListCellRendererComponent(list, s, index, isSelected, cellHasFocus);
            // The font is set again because the superclass call replaces it with the list's font.
            setFont(getFont().deriveFont(Font.PLAIN, 11f));
            return this;
        }

        // Paint the cell with antialiasing switched on
        @Override
        public void paint(Graphics g) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Antialiasing is turned back off afterwards so that the hint does not stay on the
            // Graphics for whatever paints with it next.
            super.paint(g);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }
    
    private class Model extends AbstractListModel implements ClipboardListener {
        /**
         * Null until the first clipboard event, which getSize treats as an empty list.
         */
        private List<String> data;

        public int getSize() {
            return data == null ? 0 : data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }

        public void contentsAdded(final ClipboardEvent newContents) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Each event replaces the whole list rather than adding to it, and both the
                    // write and the notification happen on the event thread where the list reads
                    // data.
                    data = newContents.getData();
                    fireContentsChanged(Model.this, 0, data.size() - 1);
                    // With three entries, for example, index 1, the second entry, is selected;
                    // with only one entry, index 0 is selected.
                    if (data.size() > 1) {
                        list.setSelectedIndex(1);
                    } else {
                        list.setSelectedIndex(0);
                    }
                }
            });
        }
    }

    public static void main(String[] args) throws Exception {
        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");

        JFrame frame = GuiUtil.createFrame(new ClipboardHistory(), 640, 480, false);
        GuiUtil.removeCloseAdapter(frame);
        // Registered so that the tray's show item can find and reopen this frame.
        GuiUtil.setMainFrame(frame);
        frame.setTitle("Utklippstavle");
        frame.setIconImage(ImageLoader.loadImage("icons/16x16/4", "18.png"));
    }
}
