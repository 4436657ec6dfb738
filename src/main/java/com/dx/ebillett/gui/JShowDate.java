package com.dx.ebillett.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JShowDate extends JSpinner
    implements ConnectionListener, ActionListener, ChangeListener {
    
    /**
     * Field initialisers run after the super constructor, so this already holds the model's start
     * value.
     */
    private Date origDate = (Date)getValue();
    private Timer timer;
    
    public JShowDate() {
        // The spinner starts on today's date and steps one day at a time, with no lower or upper
        // bound.
        super(new SpinnerDateModel(today(), null, null, Calendar.DAY_OF_MONTH));
        setEditor(new JSpinner.DateEditor(this, "dd.MM.yyyy"));
        addChangeListener(this);
        
        Connection.getInstance().addConnectionListener(this);
    }
    
    private static Date today() {
        long rawTimeNow = System.currentTimeMillis();                  // get the current time
        
        // round off so we are always sure to have the same date
        return new Date(clearOut(rawTimeNow));
    }
    
    /**
     * Clears out the time of day and adjusts for the default timezone offset
     */
    private static long clearOut(long rawTimeNow) {
        // 86400000 is the number of milliseconds in a day, so after adding the default zone's offset
        // this drops the local time of day and gives the local date's midnight on the UTC scale.
        rawTimeNow = (rawTimeNow + TimeZone.getDefault().getOffset(rawTimeNow)) / 86400000 * 86400000;              // divide with time interval   
        
        // Subtracting the default zone's offset shifts the value to local midnight. For example,
        // with an offset of +1h (3600000 ms), the result is 23:00 UTC on the previous day.
        return rawTimeNow - TimeZone.getDefault().getOffset(rawTimeNow);
    }
    
    
    public static void main(String[] args) {
        System.out.println(JShowDate.today().toString());
    }

    public void connect() throws Exception {
        // Resets to today on every connect, discarding any date picked before.
        origDate = today();
        setValue(origDate);
        
        // check every five seconds whether the date has changed
        timer = new Timer(5 * 1000, this);
        timer.start();
    }

    public void disconnect() {
        // This assumes connect() ran first, since timer is only created there.
        timer.stop();
        timer = null;
    }

    public String getDescription() {
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        Date today = today();

        // is today a new date?
        if (!today.equals(origDate)) {
            
            // is the value displayed still the original value
            if (getValue().equals(origDate)) {
                origDate = today;
                setValue(origDate);
            }
        }
    }

    public void stateChanged(ChangeEvent e) {
        // Every value change, including the automatic day rollover, is pushed to InternalModel.
        InternalModel.getInstance().setDate((Date)getValue());
    }

}
