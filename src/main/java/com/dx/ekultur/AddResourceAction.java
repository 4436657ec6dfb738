/*
 * Action that adds a resource to the order selected in an OrdreManager, enabled only while an
 * order is selected. A plain click opens ResourceSelecterDialog for that order. With Ctrl held, it
 * opens a ResourceDialogPane instead. Once that dialog is confirmed, the action counts how many
 * units of the chosen resource are already booked in an overlapping period and asks before
 * overbooking. It then creates a ResourceBooking and has DatabaseWatcher reload bookings.
 */
package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.model.Resource;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddResourceAction extends GenericAction implements
    ListSelectionListener
{
    private OrdreManager manager;

    public AddResourceAction(OrdreManager manager)
    {
        super("Ressurs", "Legg til ressurs", ImageLoader.loadImageIcon("icons",
                                                                        "cut_red.png"));
        this.manager = manager;
        // Starts disabled and registers for selection changes, which valueChanged uses to switch
        // it on and off.
        setEnabled(false);
        manager.addSelectionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A Ctrl-click takes the direct booking path; any other click opens the selector dialog.
        if((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK)
        {
            // The order is captured now, so the booking made later in the task belongs to the
            // order that was selected at click time.
            final Ordre ordre = manager.getSelectedObject();
            final ResourceDialogPane resourceDialog =
                new ResourceDialogPane(ordre);

            // Nothing is booked unless display returns true.
            if(resourceDialog.display())
            {
                new RunnableDialog(GuiUtil.getMainFrame(),
                                   "Ressurs",
                                   "Legger til ressurs",
                                   new RunnableTask()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           try
                                           {
                                               Resource resource =
                                                   resourceDialog.getResource();
                                               int number =
                                                   resourceDialog.getNumber();
                                               Date from = resourceDialog.getFrom();
                                               Date to = resourceDialog.getTo();

                                               // Sums antall over this resource's bookings that
                                               // contain from, contain to, or lie wholly inside
                                               // from..to. With inclusive bounds, together these
                                               // cover every booking that overlaps the requested
                                               // period. The arguments follow the placeholders in
                                               // order: from, from, to, to, from, to.
                                               int booked =
                                                   Database.count("select sum(antall) from ressurs_booking where ressurs_id = ? and ((fra <= ? and til >= ?) or (fra <= ? and til >= ?) or (fra >= ? and til <= ?))",
                                                                  resource.getId(),
                                                                  from, from,
                                                                  to, to, from,
                                                                  to);

                                               boolean doBooking = true;

                                               // For a resource of 10 units with 7 already booked
                                               // in the period, asking for 4 gives 11 > 10 and the
                                               // overbooking question appears. Asking for 3 gives
                                               // exactly 10 and books without asking.
                                               if(booked + number >
                                                  resource.getNumber())
                                               {
                                                   // Only a Yes answer keeps doBooking true; No, or
                                                   // closing the dialog, cancels the booking.
                                                   doBooking =
                                                           JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                                                                                         "Denne ressursen vil bli overbooket om du fortsetter. Vil du fortsette?",
                                                                                         "Overbooking",
                                                                                         JOptionPane.YES_NO_OPTION,
                                                                                         JOptionPane.WARNING_MESSAGE) ==
                                                           JOptionPane.YES_OPTION;
                                               }

                                               if(doBooking)
                                               {
                                                   new ResourceBooking(ordre,
                                                                       resource,
                                                                       from,
                                                                       to,
                                                                       number,
                                                                       resourceDialog.getPriceElement(),
                                                                       resourceDialog.getPriceType(),
                                                                       resourceDialog.getPrice()).create();

                                                   DatabaseWatcher.getInstance()
                                                                  .reload(ResourceBooking.class);
                                               }
                                           }
                                           catch(DatabaseException e1)
                                           {
                                               // A database error in either the count or the create
                                               // is shown to the user; if the create fails, the
                                               // reload is skipped.
                                               GuiUtil.showError(e1);
                                           }
                                       }
                                   }, true);
            }
        }
        else
        {
            new ResourceSelecterDialog(manager.getSelectedObject()).display();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if(!e.getValueIsAdjusting())
        {
            // Enabled exactly when the manager has a selected order, checked once the selection
            // stops adjusting.
            setEnabled(manager.getSelectedObject() != null);
        }
    }
}
