/*
 * Action bound to F10 that asks for a number and stores it as both the move priority and the
 * priority of the group holding the first selected seat. It listens to the selection model given
 * to setSelectionModel and is enabled only while that selection is non-empty. The save runs on a
 * new thread behind a loading page, and an ungrouped seat produces an error message instead.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;

import java.awt.event.ActionEvent;
import java.util.List;

public class SetGroupPriorityAction extends GenericAction implements SeatSelectionListener
{
    private SeatSelectionModel selectionModel;
    
    public SetGroupPriorityAction()
    {
        super("Set prioritet", "Set prioritet", null, "F10");
        setEnabled(false);
    }

    public void setSelectionModel(SeatSelectionModel selectionModel) 
    {
        this.selectionModel = selectionModel;
        selectionModel.addSeatSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) 
    {
        SimpleInputDialog dialog = new SimpleInputDialog(
                MainFrame.getMainFrame(), "Prioritet", "Sett inn prioritet");
        String input = dialog.getInput();
        // A cancelled or empty input does nothing, and only the first selected seat decides which
        // group is changed.
        if(input!=null && input.length()>0)
        {
            final int priority = Integer.parseInt(input);
            Seat leadSeat = selectionModel.getSelectedSeats().get(0);
            SeatGroup ses = SectionInternalModel.getInstance().getGroup(leadSeat);
            if(ses != null)
            {
                final SeatGroup group = ses;
                // The database save runs off the Swing event thread; the finally block removes the
                // loading page whether or not the save succeeds.
                new Thread(new Runnable()
                {
                    public void run() 
                    {
                        try {
                            LoadingPage.getInstance().showLoading("Lagrer");
                            group.setMovePriority(priority);
                            group.setPriority(priority);
                            group.save();
                        } catch (DatabaseException exception) {
                            MainFrame.showError(exception);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
            else
                MainFrame.showError("Setene er ikke gruppert", "Ikke gruppert");
        }
    }

    public void valueChanged(List<Seat> newSelection) 
    {
        // A null selection is treated like an empty one.
        setEnabled(newSelection!=null && newSelection.size()>0);
    }
}
