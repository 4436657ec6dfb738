/*
 * Keyboard navigation actions that move focus to a Swing component. loadActions fetches each
 * action through GenericAction.loadAction, then binds ShowAction to the show list and
 * ShoppingBasketAction to the basket view.
 */
package com.dx.ebillett.models;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seats.gui.ShowList;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class NavigationActions
{
    public static void loadActions(ShoppingBasketGUI shoppingBasketGUI, ShowList showList)
    {
        GenericAction.loadAction(ShowAction.class).setComponent(showList);
        GenericAction.loadAction(ShoppingBasketAction.class).setComponent(shoppingBasketGUI);
    }

    public static abstract class NavigationAction extends GenericAction
    {
        protected JComponent component;

        protected NavigationAction(String navn, String description, String keyBinding)
        {
            super(navn, description, null, keyBinding);
        }

        /**
         * Must be called before the action fires, because actionPerformed dereferences component
         * and throws NullPointerException while it is null.
         */
        public void setComponent(JComponent component)
        {
            this.component = component;
        }

        public void actionPerformed(ActionEvent e)
        {
            component.requestFocusInWindow();
        }
    }

    public static class ShowAction extends NavigationAction
    {
        public ShowAction()
        {
            // Key binding "F"; the basket action uses "H".
            super("Forestillinger", "Velg forestillinger", "F");
        }
    }

    public static class ShoppingBasketAction extends NavigationAction
    {
        public ShoppingBasketAction()
        {
            super("Handlekurv", "Gå til handlekurv", "H");
        }
    }
}
