/*
 * Opens a search dialog for resource groups and then reports the chosen group's name, or that none
 * was chosen, in a message box.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.model.ResourceGroup;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class TestSearchAction extends GenericAction {

    public void actionPerformed(ActionEvent e) {
        try {
            // A null result is treated as no selection.
            ResourceGroup resourceGroup = new ReferenceDataSearchDialog<ResourceGroup>("Finn ressursgruppe", new SearchResourceGroup()).display(620, 350);
            String text = resourceGroup == null ? "Ingen ble valgt" : resourceGroup.getName() + " ble valgt";
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), text, "yo", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e1) {
            MainFrame.showError(e1);
        }

    }
}
