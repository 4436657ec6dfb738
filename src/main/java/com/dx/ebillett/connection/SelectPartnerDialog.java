/*
 * Modal partner picker: the constructor turns a list of maps into DXWebContext rows, skipping any
 * partner ID of 1 or less, and preselects the row whose partner ID matches the one passed in. The
 * OK button is enabled only while a row is selected, and pressing it just disposes the dialog.
 * After that, display() reads the list's selection and returns it, or null if nothing is selected.
 * Each row is drawn as two lines, with the partner name in bold above the renter name.
 */
package com.dx.ebillett.connection;

import com.dx.common.GuiUtil;
import com.dx.gui.DXDefaultListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectPartnerDialog extends JDialog implements ActionListener, ListSelectionListener
{
  private final JButton btnOK;
  private final JList   list;

  @SuppressWarnings("unchecked")
  public SelectPartnerDialog(List dataList, int lastSelectedPartnerID)
  {
    super(GuiUtil.getMainFrame(), "Velg partner", true);
    getContentPane().setLayout(new BorderLayout());
    list = new JList();

    list.setFixedCellHeight(30);
    @SuppressWarnings("unchecked") DXDefaultListModel<DXWebContext> model = new DXDefaultListModel<DXWebContext>();
    // currentIndex counts only the rows actually added, so it matches list indices even when maps
    // are skipped; e.g. IDs 1, 5, 7 with lastSelectedPartnerID 7 give selectedIndex 1, not 2.
    int currentIndex = -1;
    int selectedIndex = -1;
    for (int i = 0; i < dataList.size(); i++)
    {
      Map map = (Map) dataList.get(i);

      int partnerID = ((Number) map.get("partnerID")).intValue();
      if (partnerID > 1)
      {
        currentIndex++;
        // A missing renterID becomes 0 in the context, while a missing renterName is left null and
        // handled by the renderer.
        Number renterID = (Number) map.get("renterID");
        model.add(new DXWebContext(((Number) map.get("partnerID")).intValue(), renterID != null ? renterID.intValue() : 0, (String) map.get("partnerName"), (String) map.get("renterName")));
        if (partnerID == lastSelectedPartnerID)
          selectedIndex = currentIndex;
      }
    }
    list.setModel(model);
    getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    // The window's close button does nothing, so OK is the only way out of the dialog.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    btnOK = new JButton("OK");
    btnOK.addActionListener(this);
    // Starts disabled and is enabled by valueChanged once a row is selected.
    btnOK.setEnabled(false);

    JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pnlButtons.add(btnOK);
    getContentPane().add(pnlButtons, BorderLayout.SOUTH);

    list.addListSelectionListener(this);
    list.setCellRenderer(new Renderer());

    // The listener is registered before this call, so preselecting fires valueChanged and OK
    // starts enabled when the last partner is found.
    if (selectedIndex >= 0)
      list.setSelectedIndex(selectedIndex);

    // Deferred to the event queue, so the default button and focus are applied after the
    // constructor has finished building the dialog.
    SwingUtilities.invokeLater(
        new Runnable()
        {
          public void run()
          {
            getRootPane().setDefaultButton(btnOK);
            btnOK.requestFocusInWindow();
          }
        }
    );
  }

  public DXWebContext display()
  {
    GuiUtil.display(this, 640, 480);
    // Returns null when control comes back with no row selected.
    if (list.getSelectedIndex() < 0)
      return null;
    return (DXWebContext) list.getSelectedValue();
  }

  public void actionPerformed(ActionEvent e)
  {
    dispose();
  }

  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate events during a mouse drag are ignored; only the settled selection toggles OK.
    if (!e.getValueIsAdjusting())
      btnOK.setEnabled(list.getSelectedIndex() >= 0);
  }

  private class Renderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      DXWebContext entry = (DXWebContext) value;
      if (entry != null)
      {
        String renterName = entry.getRenterName();
        // A null renter name gives an empty second line, so the 30 pixel fixed cell height keeps
        // rows uniform.
        setText(String.format("<html><body><b>%s</b><br>%s</body></html>", entry.getPartnerName(), renterName != null ? renterName : ""));
      }
      else
        setText("");
      return this;
    }
  }
}
