/*
 * Internal frame for editing which seats of a hall version are removed. The removedSeats set is
 * seeded from the caller's seats and is the one piece of state shared by the overview, the section
 * editor and the toolbar actions. getSeatStatus reports removed seats as LOCKED so the overview
 * paints them that way. selectionChanged enables delete only when every selected seat is still
 * available, and add only when every selected seat is already removed. Delete and add change the
 * set, repaint the overview and then tell the editor. Only the OK button passes the set back to
 * the edit panel.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SeatStatusFeeder;
import com.dx.ebillett.seats.gui.SectionSelectionListener;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.seattool.SectionOverview;
import com.dx.gui.DXToolbar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SalEditorDialog extends DXInternalFrame implements SectionSelectionListener, SeatStatusFeeder, ActionListener {
    private CardLayout cardLayout;
    private JPanel mainPanel;
    private DXToolbar toolbar = new DXToolbar();
    private static final String OVERVIEW = "OVERVIEW";
    private SectionOverview sectionOverview;
    private SalEditorDeleteAction deleteAction;
    private SalEditorAddAction addAction;
    private Section currentSection;
    /**
     * Membership in this set alone decides whether getSeatStatus reports LOCKED or AVAILABLE, and
     * whether delete or add may be enabled.
     */
    private HashSet<Seat> removedSeats = new HashSet<Seat>();
    private SalEditor sectionEditor = new SalEditor(this);
    private static final String SECTION = "SECTION";
    private SalVersjon salVersjon;
    private EditShowPanel editShowPanel;
    private JButton btnCancel = new JButton("Avbryt");
    private JButton btnOK = new JButton("OK");
    private JLabel lblDescription = new JLabel();
    
    public SalEditorDialog (EditShowPanel editShowPanel, SalVersjon salVersjon, List<Seat> seats) {
        super("Endre Sal", true, true, true, false);
        this.editShowPanel = editShowPanel;
        // Seats the caller already removed start in the set, so they show as locked from the first
        // paint.
        removedSeats.addAll(seats);
        this.salVersjon = salVersjon;
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        cardLayout = new CardLayout();
        mainPanel = new JPanel(cardLayout);
        sectionOverview = new SectionOverview(this, false);
        sectionOverview.setFeeder(this);
        sectionOverview.select(salVersjon);
        mainPanel.add(sectionOverview, OVERVIEW);
        mainPanel.add(sectionEditor, SECTION);
        List<Section> sections = SectionInternalModel.getInstance().getSections(salVersjon);
        // With more than one section the user first picks one in the overview. Otherwise the
        // editor opens on the first section directly, which needs at least one section because
        // get(0) on an empty list throws.
        if (sections.size() > 1)
            cardLayout.show(mainPanel, OVERVIEW);
        else {
            currentSection = sections.get(0);
            sectionEditor.select(currentSection, removedSeats);
            cardLayout.show(mainPanel, SECTION);
        }
        // Frame size comes from the largest seat coordinate plus a 15 pixel margin. For example,
        // seats at x 100 and 340 give a width of 355, and display then adds 30 to it. With no
        // seats both values stay -1, giving a frame of 29 by 199.
        int width = -1;
        int height = -1;
        List<Seat> allSeats = SectionInternalModel.getInstance().getSeats(salVersjon);
        for (int i = 0; i < allSeats.size(); i++) {
            Seat seat = allSeats.get(i);
            if ((seat.getX() + 15) > width)
                width = seat.getX() + 15;
            if ((seat.getY() + 15) > height)
                height = seat.getY() + 15;
        }
        
        // The delete action holds this dialog and calls removeSelected when clicked.
        deleteAction = new SalEditorDeleteAction(this);
        toolbar.add(deleteAction);
        addAction = new SalEditorAddAction(this);
        toolbar.add(addAction);
        toolbar.add(lblDescription);
        
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        
        content.add(toolbar, BorderLayout.NORTH);
        content.add(mainPanel, BorderLayout.CENTER);
        content.add(pnlButtons, BorderLayout.SOUTH);
        
        super.display(width + 30, height + 200);
    }
    
    public Collection<Seat> getRemovedSeats () {
        return removedSeats;
    }
    
    /**
     * Called when a section is picked in the overview. It loads that section into the editor with
     * the current removed set and switches to the editor card.
     */
    public void sectionSelected(SalVersjon currentSal, Section section) {
        sectionEditor.select(section, removedSeats);
        cardLayout.show(mainPanel, SECTION);
        deleteAction.setEnabled(sectionEditor.getSelectedSeats().size() > 0);
    }

    /**
     * Going back to the overview disables both actions, since no editor selection is shown there.
     */
    public void sectionEditorBailingOut() {
        deleteAction.setEnabled(false);
        addAction.setEnabled(false);
        cardLayout.show(mainPanel, OVERVIEW);
    }

    /**
     * currentSection is set only here and in the single-section path of the constructor.
     * removeSelected and addSelected use it to repaint that section in the overview.
     */
    public void sectionFocused(SalVersjon currentSal, Section section) {
        currentSection = section;
    }
    
    /**
     * The set is updated and the overview repainted from getSelectedSeats before the editor's
     * doRemove runs.
     */
    public void removeSelected () {
        removedSeats.addAll(sectionEditor.getSelectedSeats());
        sectionOverview.repaint(salVersjon, currentSection, sectionEditor.getSelectedSeats());
        sectionEditor.doRemove();   
    }

    /**
     * A mixed selection of removed and available seats enables neither action. The label joins one
     * text per entry from buildDescriptions with ", ", so two entries A and B read "A, B".
     */
    public void selectionChanged(ArrayList<Seat> selectedSeats) {
        deleteAction.setEnabled(selectedSeats.size() > 0 && isAllAvailable(selectedSeats));
        addAction.setEnabled(selectedSeats.size() > 0 && isAllRemoved(selectedSeats));
        if (selectedSeats.size() > 0) {
            List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(selectedSeats);
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < descriptions.size(); i++) {
                String description = descriptions.get(i);
                buf.append(description);
                if (i < descriptions.size() - 1) 
                    buf.append(", ");
            }
            lblDescription.setText(buf.toString());
        } else {
            lblDescription.setText("");
        }
    }
    
    /**
     * Returns true for an empty list, so callers check the size first.
     */
    private boolean isAllRemoved (List<Seat> seats) {
        for (int i = 0; i < seats.size(); i++) 
            if (!removedSeats.contains(seats.get(i)))
                return false;
        return true;
    }
    
    /**
     * Also true for an empty list, which is why selectionChanged requires a non-empty selection as
     * well.
     */
    private boolean isAllAvailable (List<Seat> seats) {
        for (int i = 0; i < seats.size(); i++) 
            if (removedSeats.contains(seats.get(i)))
                return false;
        return true;
    }

    public SeatStatus getSeatStatus(Seat seat) {
        return removedSeats.contains(seat) ? SeatStatus.LOCKED : SeatStatus.AVAILABLE;
    }

    /**
     * Mirror of removeSelected: the seats leave the set before the repaint, so they paint as
     * available again.
     */
    public void addSelected() {
        removedSeats.removeAll(sectionEditor.getSelectedSeats());
        sectionOverview.repaint(salVersjon, currentSection, sectionEditor.getSelectedSeats());
        sectionEditor.doAdd();
    }

    public void actionPerformed(ActionEvent e) {
        // OK and Cancel both end here and close the frame. Only OK passes the dialog's own set
        // object to the edit panel.
        if (e.getSource() == btnOK) 
            editShowPanel.updateRemovedSeats(removedSeats);
        dispose();
    }
    

}
