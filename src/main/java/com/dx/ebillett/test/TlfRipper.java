package com.dx.ebillett.test;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * TlfRipper is a small program that can be used to find telephone numbers for a specific 
 * postal number.
 * 
 * Basically it does this by searching the postal number on gulesider.no and then goes 
 * through each page and lists the telephone numbers.
 * 
 * The program stops when a page contains no more numbers or when the user cancels.
 *
 */
public class TlfRipper extends JPanel implements Runnable, ActionListener {

    /**
     * Tells if we are running or not
     */
    private boolean running;

    /**
     * Holds the postnummer we are looking for 
     */
    private String postNummer;

    /**
     * The model changes its data only inside invokeLater, so the list is touched only on the event
     * thread.
     */
    private MyListModel model = new MyListModel();
    private JButton btnGo = new JButton("GO");
    private JButton btnCancel = new JButton("Cancel");
    private JTextField txtPostNumber = new JTextField(4);
    private JLabel lblStatus = new JLabel();

    public TlfRipper() {
        btnGo.setEnabled(true);
        btnGo.addActionListener(this);

        btnCancel.setEnabled(false);
        btnCancel.addActionListener(this);

        this.setLayout(new BorderLayout());
        
        JList list = new JList(model);
        this.add(new JScrollPane(list), BorderLayout.CENTER);

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(txtPostNumber);
        panel.add(btnGo);
        panel.add(btnCancel);
        this.add(panel, BorderLayout.NORTH);

        this.add(lblStatus, BorderLayout.SOUTH);
    }
    public static void main(String[] args) throws IOException {

        GuiUtil.createFrame(new TlfRipper(), 400, 300);
    }

    /**
     * Read the strUrl and parse it to find all numbers
     * 
     * @param strUrl - The URL to read the data from
     * @param fill - The list to fill found numbers to
     * 
     * @return if there are more pages or not
     * 
     * @throws IOException
     */
    private boolean listNumbers(String strUrl, List<String> fill) throws IOException {

        // Scans the page line by line. A marker line arms the flag, and the next line the number
        // pattern accepts is taken as a number.
        URL url = new URL(strUrl);
        boolean hasNextPage = false;
        boolean nextIsNumber = false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
        String line = reader.readLine();
        while (line != null) {

            // matches() must cover the whole line, so the marker counts only when the line itself
            // starts with the title attribute.
            if (line.matches("title=\"Send SMS til nummer.*")) {
                nextIsNumber = true;
            } else if (nextIsNumber && line.matches("[4|9].*")) {
                fill.add(TextUtil.strip(line, ' '));
                // Any number found means another page may follow. A page without numbers ends the
                // search.
                hasNextPage = true;
                nextIsNumber = false;
            }

            line = reader.readLine();
        }
        reader.close();
        return hasNextPage;
    }

    /**
     * Start the search
     * 
     * @param postNummer - The postnummer to search for
     */
    public void search(String postNummer) {

        this.postNummer = postNummer;
        // running is set before the thread starts, so run fetches at least one page.
        this.running = true;
        new Thread(this, "TlfRipper").start();
    }

    public void cancel() {

        // Only clears the flag. A page already being fetched still finishes, and its numbers are
        // still added.
        this.running = false;
    }

    public void run() {

        try {

            // The first request has no offset. Later requests use 10, 20, 30 and so on, ten
            // numbers per page.
            int offset = 10;
            String strUrl = "http://www.gulesider.no/tk/search.c?q=Postnr%3A" + postNummer;

            List<String> list = new ArrayList<String>();
            lblStatus.setText("Søker etter nummer på postnummer " + postNummer);

            while (running) {

                lblStatus.setText("Henter neste 10 nummer, offset er " + offset);
                boolean hasMore = this.listNumbers(strUrl, list);
                // A cancel during the fetch overrides hasMore, so the loop stops after this page
                // is added.
                running = (running ? hasMore : false);
                // Later pages add the offset, and the colon is written plainly here where the
                // first URL has it as %3A.
                strUrl = "http://www.gulesider.no/tk/search.c?q=Postnr:" + postNummer + "&offset=" + offset;
                offset += 10;

                // add copies the list before queuing, so clearing it right after does not empty
                // the queued update.
                model.add(list);
                list.clear();

            }
            btnGo.setEnabled(true);
            btnCancel.setEnabled(false);
            lblStatus.setText("Ferdig, fant " + model.getSize() + " nummer");
        } catch (IOException e) {
            e.printStackTrace();
            running = false;
            btnGo.setEnabled(true);
            btnCancel.setEnabled(false);
            lblStatus.setText("Feil: " + e.getMessage());
        }

    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == btnGo) {
            // The clear is queued on the event thread before the new search can queue any
            // additions, so old results never mix with new ones.
            model.clear();
            btnGo.setEnabled(false);
            btnCancel.setEnabled(true);
            this.search(txtPostNumber.getText());
        } else {
            this.cancel();
        }
    }

    private class MyListModel extends AbstractListModel {

        private ArrayList<String> data = new ArrayList<String>();
        public int getSize() {

            return data.size();
        }

        public Object getElementAt(int index) {

            return data.get(index);
        }

        public void add(List<String> toAdd) {

            final ArrayList<String> tmp = new ArrayList<String>(toAdd);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    data.addAll(tmp);
                    // The whole list is sorted after every page, so it stays in string order
                    // across pages.
                    Collections.sort(data);
                    fireContentsChanged(this, 0, data.size());
                }
            });

        }

        /**
         * Returns a copy, so callers cannot change the model's data through it.
         */
        public List<String> getCopy() {

            return new ArrayList<String>(data);
        }

        public void clear() {

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    // The size is read inside the runnable, so the removal event matches what was
                    // actually cleared.
                    int size = data.size();
                    data.clear();
                    fireIntervalRemoved(this, 0, size);
                }
            });

        }

    }
}
