/*
 * A menu action that stays disabled until a selection arrives. When triggered, it builds a fresh
 * report from the stored show, activity and project and shows it in a viewer inside an internal
 * frame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReportViewer;
import com.dx.efestival.model.Activity;

import java.awt.event.ActionEvent;

public class VaktlisteAction extends GenericAction
{
  private Show show;
  private Activity activity;
  private Ordre project;

  public VaktlisteAction()
  {
    super("Personellplan", "Vis personellplan", ImageLoader.loadImageIcon("icons", "group_edit.png"));
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e)
  {
    VaktlistReport report = new VaktlistReport();
    PdfReportViewer viewer = new PdfReportViewer(report);
    // The activity and show are cleared first, then the stored selections are applied. Null fields
    // leave those parameters out.
    report.setActivity(null);
    report.init(null);
    report.setActivity(activity);
    report.setProject(project);
    report.init(show);

    DXInternalFrame frame = new DXInternalFrame("Vaktliste", viewer);
    frame.display(1060, 600, true);
  }
  
  /**
   * Each setter enables the action from its own argument alone. For example, calling
   * setSelectedShow(s) and then setSelectedActivity(null) leaves the action disabled.
   */
  public void setSelectedShow(Show show)
  {
    this.show = show;
    setEnabled(show != null);
  }

  public void setSelectedActivity(Activity act)
  {
    this.activity = act;
    setEnabled(act != null);
  }

  public void setSelectedProject(Ordre project)
  {
    this.project = project;
    setEnabled(project != null);
  }
}
