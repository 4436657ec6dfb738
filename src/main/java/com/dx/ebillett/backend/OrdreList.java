/*
 * Internal frame that lists orders in an OrdreTable under a toolbar of order actions. Delete,
 * edit, copy-link and filter are each given the same table before they are added, while
 * NyOrdreAction gets no table.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.backend.actions.CopyOrdreLinkAction;
import com.dx.ebillett.backend.actions.EditOrdreAction;
import com.dx.ebillett.backend.actions.FilterOrdreAction;
import com.dx.ebillett.backend.actions.NyOrdreAction;
import com.dx.ebillett.backend.actions.SlettOrdreAction;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.ToolbarPanel;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * Displays a list of Ordre with toolbar actions.
 */
public class OrdreList extends DXInternalFrame
{
  public OrdreList()
  {
    super("Ordrer", true, true, true, false);

    OrdreTable ordreTable = new OrdreTable(false);
    ToolbarPanel toolbarPanel = new ToolbarPanel(ordreTable);
    toolbarPanel.add(new NyOrdreAction());
    SlettOrdreAction slettOrdreAction = new SlettOrdreAction();
    slettOrdreAction.setTable(ordreTable);
    toolbarPanel.add(slettOrdreAction);
    EditOrdreAction ordreAction = new EditOrdreAction();
    ordreAction.setTable(ordreTable);
    toolbarPanel.add(ordreAction);
    CopyOrdreLinkAction copyOrdreLinkAction = new CopyOrdreLinkAction();
    copyOrdreLinkAction.setOrdreTable(ordreTable);
    toolbarPanel.add(copyOrdreLinkAction);
    FilterOrdreAction filterAction = new FilterOrdreAction();
    filterAction.setTable(ordreTable);
    toolbarPanel.add(filterAction);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(toolbarPanel, BorderLayout.CENTER);

    // Called from the constructor, so creating an OrdreList is enough to open it.
    display(640, 480);
  }

}
