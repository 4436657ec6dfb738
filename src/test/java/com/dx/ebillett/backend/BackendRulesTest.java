package com.dx.ebillett.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import com.dx.ebillett.reports.MonthSelector;

public class BackendRulesTest {

    @Test
    public void pageIsChangedWhileAnyChangeIsAndForwardsToItsListener() {
        final List<Change> seen = new ArrayList<Change>();
        Page page = new Page(new ChangeListener() {
            public void change(Change change) {
                seen.add(change);
            }
        });
        Flag a = new Flag();
        Flag b = new Flag();
        page.add(a);
        page.add(b);
        // Nothing has fired yet, so neither change reports a change.
        assertFalse(page.isChanged());
        b.set(true);
        assertTrue(page.isChanged());
        // Only the change that fired is forwarded, and only once.
        assertEquals(Arrays.<Change>asList(b), seen);
        // Clearing the page clears every change added to it.
        page.clearChanges();
        assertFalse(page.isChanged());
    }

    @Test
    public void monthSelectorCoversTheWholeMonth() {
        // The selector needs a display; a headless run returns here and passes without checking.
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        MonthSelector selector = new MonthSelector();
        GregorianCalendar from = new GregorianCalendar();
        from.setTime(selector.getFrom());
        GregorianCalendar to = new GregorianCalendar();
        to.setTime(selector.getTo());
        assertEquals(1, from.get(Calendar.DAY_OF_MONTH));
        assertEquals(from.get(Calendar.MONTH), to.get(Calendar.MONTH));
        // The range ends on the month's last day, e.g. 31 in January, 28 or 29 in February.
        assertEquals(to.getActualMaximum(Calendar.DAY_OF_MONTH), to.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Opens addChange to the test; the rest are empty stubs.
     */
    private static class Page extends BasicInfoPage {
        Page(ChangeListener listener) {
            super(listener);
        }

        void add(Change change) {
            addChange(change);
        }

        public String getName() { return "Test"; }
        public String getDescription() { return "Test"; }
        public void save() {}
        public void select() {}
    }

    /**
     * Fires on every set, even when the value is unchanged.
     */
    private static class Flag extends AbstractChange {
        private boolean changed;

        void set(boolean changed) {
            this.changed = changed;
            fireChange();
        }

        public boolean isChanged() { return changed; }
        public void clearChanges() { changed = false; }
    }
}
