/*
 * A PDF report panel that offers search widgets and turns the current show, activity, project and
 * widget values into named report parameters. A checkbox picks one of two report templates.
 * Callers set the show through init and the activity and project through setters. getParameters
 * reads all of these when it runs, so they must be set before the report is generated.
 */
package com.dx.efestival.gui;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Function;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VaktlistReport extends PdfReport
{
  private JCheckBox chk = new JCheckBox("Vis ikke oppfylte funksjoner"); 
  /**
   * Both combo models query with the current partner's id when the field is initialised, so
   * Connection must already hold a partner before construction.
   */
  private DXComboBox cmbCategories = new DXComboBox(new DXDataObjectComboModel(AcreditationGroup.class, 
                                         "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", 
                                          Connection.getInstance().getPartner().getPartnerID()));
  private DXComboBox cmbFunctions = new DXComboBox(new DXDataObjectComboModel(Function.class, 
                                         "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", 
                                          Connection.getInstance().getPartner().getPartnerID()));
  private DateField dateField = new DateField();
  private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
  private Show show;
  private Activity activity;
  private Ordre project;
  private JTextField txtDescription = new JTextField(20);
  private Dimension size = new Dimension();

  public VaktlistReport()
  {
    dateField.setAllowNull(true);
    dateField.setDate(null);
    cmbCategories.setPreferredSize(new Dimension(120, cmbCategories.getPreferredSize().height));
    // The functions combo takes the categories combo's preferred height, so both share one height
    // at a width of 120.
    cmbFunctions.setPreferredSize(new Dimension(120, cmbCategories.getPreferredSize().height));
  }

  @Override
  public List<JComponent> getSearchComponents()
  {
    return Arrays.asList((JComponent) chk, new JLabel(" Kategori"), cmbCategories, cmbFunctions, 
      new JLabel(" dato"), dateField, new JLabel("Beskrivelse"), txtDescription);
  }

  @Override
  protected Map<String, String> getParameters()
  {
    HashMap<String, String> map = new HashMap<String, String>();
    // The partner id is the only parameter that is always present; every other key below is added
    // only when its source is set.
    map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));

    if (show != null)
    {
      map.put("frs_id", String.valueOf(show.getShowID()));
    }

    // This runs after the show branch, so an activity's frs id replaces the show's under the same
    // key. For example, show 5 with activity frs id 9 sends "9".
    if (activity != null)
    {
      if (activity.getFrsId() != null)
      {
        map.put("frs_id", String.valueOf(activity.getFrsId()));
      }
      map.put("aktivitet_id", String.valueOf(activity.getId()));
    }

    if (project != null)
    {
      map.put("prosjekt_id", String.valueOf(project.getOrdreID()));
    }

    // When nothing is selected, no category parameter is sent.
    AcreditationGroup category = (AcreditationGroup) cmbCategories.getSelectedItem();
    if (category != null)
    {
      map.put("kategori_id", String.valueOf(category.getId()));
    }

    // A date left empty sends no "dato" key; otherwise it is formatted as yyyy.MM.dd.
    if (dateField.getDate() != null)
    {
      map.put("dato", dateFormat.format(dateField.getDate()));
    }
    
    Function function = (Function) cmbFunctions.getSelectedItem();
    if (function != null)
    {
      map.put("funksjon_id", String.valueOf(function.getId()));
    }

    try
    {
      String description = txtDescription.getText();
      // The text is trimmed, and a non-blank value gets a " - " prefix before URL-encoding. For
      // example, "  Scene A " becomes " - Scene A" and is sent as "+-+Scene+A". Blank input sends
      // an empty string. If the encoding exception is thrown, the key is left out.
      map.put("beskrivelse", 
        URLEncoder.encode(description.trim().length() > 0 ? String.format(" - %s", description.trim()) : "", "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      
    }

    return map;
  }

  @Override
  protected Dimension getSize()
  {
    // A fixed 2000×600 size, independent of the size field.
    return new Dimension(2000, 600);
  }

  @Override
  protected String getReportPath()
  {
    // When the checkbox is ticked, the functions variant of the template is used.
    if (chk.isSelected()) return String.format("/reports/efestival/vaktliste-funksjoner.xml");
    return String.format("/reports/efestival/vaktliste.xml");
  }

  /**
   * Stores the show used for frs_id, and null clears it. It always returns true.
   */
  public boolean init(Show selectedShow)
  {
    this.show = selectedShow;
    return true;
  }

  public void setActivity(Activity act)
  {
    this.activity = act;
  }

  public void setProject(Ordre project)
  {
    this.project = project;
  }

  public String getName()
  {
    return "Vaktlist";
  }

  public boolean needsSelectShow()
  {
    return false;
  }

  public int getAuthorizationLevel()
  {
    return 0;
  }

  public String getDescription()
  {
    return "Viser vaktliste";
  }

}
