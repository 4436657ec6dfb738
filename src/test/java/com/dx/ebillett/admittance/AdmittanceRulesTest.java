package com.dx.ebillett.admittance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

public class AdmittanceRulesTest {

    @Test
    public void noChosenShowsAllowsEveryShow() {
        // No chosen shows give an empty constraint, so no clause is added to the lookup.
        assertEquals("", SelectAllowShowsDialog.createShowConstraint(Collections.<Long>emptyList()));
    }

    @Test
    public void chosenShowsLimitTheLookups() {
        // Ids are joined by commas without spaces, behind "and" so the text can be appended to a
        // where clause.
        assertEquals("and ixshow.frs_id in (12,15)", SelectAllowShowsDialog.createShowConstraint(Arrays.asList(12L, 15L)));
    }

    @Test
    public void keyPadHandsOverTypedValueOnOk() {
        KeyPad keyPad = new KeyPad();
        Recorder recorder = new Recorder();
        keyPad.addKeyPadListener(recorder);
        keyPad.press("1");
        keyPad.press("2");
        keyPad.press("3");
        keyPad.press("<");
        keyPad.press("4");
        keyPad.press("OK");
        // Every digit and every "<" reports the new value; "<" drops the last digit. "OK" hands
        // the value to scan rather than changed.
        assertEquals(Arrays.asList("1", "12", "123", "12", "124"), recorder.changes);
        assertEquals(Arrays.asList("124"), recorder.scans);
        // The pad is emptied once the value has been handed over.
        assertEquals("", keyPad.getValue());
    }

    @Test
    public void keyPadClearCancelsButATypedCIsAdded() {
        KeyPad keyPad = new KeyPad();
        Recorder recorder = new Recorder();
        keyPad.addKeyPadListener(recorder);
        keyPad.press("E");
        // "C" on the pad cancels and clears, so the following "OK" hands over nothing.
        keyPad.press("C");
        keyPad.press("OK");
        assertEquals(1, recorder.cancels);
        assertTrue(recorder.scans.isEmpty());
        // Keyboard input goes through the pad's first key listener.
        KeyListener keys = keyPad.getKeyListeners()[0];
        keys.keyPressed(new KeyEvent(keyPad, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_4, '4'));
        // A typed 'c' is added to the value as "C" and does not cancel, unlike the pad's "C"
        // button.
        keys.keyPressed(new KeyEvent(keyPad, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c'));
        keys.keyPressed(new KeyEvent(keyPad, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals(Arrays.asList("4C"), recorder.scans);
        assertEquals(1, recorder.cancels);
    }

    @Test
    public void scannedBarcodeReachesKeyPadListeners() {
        KeyPad keyPad = new KeyPad();
        Recorder recorder = new Recorder();
        keyPad.addKeyPadListener(recorder);
        // The newline ends the barcode and is not part of the value.
        keyPad.scan("987654321\n");
        assertEquals(Arrays.asList("987654321"), recorder.scans);
    }

    @Test
    public void listModelReportsChangedRow() {
        AdmittanceListModel model = new AdmittanceListModel();
        final List<String> events = new ArrayList<String>();
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { events.add("add" + e.getIndex0()); }
            public void intervalRemoved(ListDataEvent e) { events.add("remove" + e.getIndex0() + "-" + e.getIndex1()); }
            public void contentsChanged(ListDataEvent e) { events.add("change" + e.getIndex0()); }
        });
        AdmittanceListEntry first = new AdmittanceListEntry("a", "", null);
        AdmittanceListEntry second = new AdmittanceListEntry("b", "", null);
        model.addElement(first);
        model.addElement(second);
        // Only the changed row's index is reported.
        model.fireChanged(second);
        model.removeElement(first);
        // A row no longer in the model reports nothing.
        model.fireChanged(first);
        model.clear();
        // Removing the first row reports 0-0, and so does clearing the one row left.
        assertEquals(Arrays.asList("add0", "add1", "change1", "remove0-0", "remove0-0"), events);
        assertEquals(0, model.getSize());
    }

    /**
     * Records every listener call in order.
     */
    private static class Recorder implements KeyPadListener {
        List<String> changes = new ArrayList<String>();
        List<String> scans = new ArrayList<String>();
        int cancels;

        public void changed(String value) { changes.add(value); }
        public void scan(String value) { scans.add(value); }
        public void cancel() { cancels++; }
    }
}
