package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DateField;
import com.dx.gui.DateTimeListener;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.TimeField;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class ResourceDialogPane extends JDialog implements ActionListener, DateTimeListener
{
   private JPanel main;
   private JComboBox cmbPrice;
   private JRadioButton rdHour;
   private JRadioButton rdDay;
   private JRadioButton rdAgreed;
   private DateField dfFrom;
   private DateField dfTo;
   private JComboBox cmbGroup;
   private JComboBox cmbResource;
   private TimeField tfFrom;
   private TimeField tfTo;
   private VerifyNumberTextField txtPrice;
   private VerifyNumberTextField nfNumber;
   private ResourceModel resourceModel;
   private PriceModel priceModel;
   private GroupModel groupModel;
   private JButton btnOK;
   private JButton btnCancel;
   private boolean cancelled;

   public ResourceDialogPane(Ordre ordre) throws HeadlessException
   {
      super(GuiUtil.getMainFrame(), "Legg til ressurs", true);
      $$$setupUI$$$();
      resourceModel = new ResourceModel();
      priceModel = new PriceModel();
      groupModel = new GroupModel();
      btnOK = new JButton("OK");
      btnCancel = new JButton("Avbryt");
      cancelled = true;


      Container content = getContentPane();
      content.setLayout(new BorderLayout());
      content.add(main, BorderLayout.CENTER);

      JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
      pnlButtons.add(btnOK);
      pnlButtons.add(btnCancel);
      content.add(pnlButtons, BorderLayout.SOUTH);
      btnOK.addActionListener(this);
      btnCancel.addActionListener(this);

      nfNumber.setValue(1);

      cmbGroup.setModel(groupModel);
      cmbResource.setModel(resourceModel);
      cmbPrice.setModel(priceModel);

      cmbGroup.addActionListener(this);
      cmbResource.addActionListener(this);
      cmbPrice.addActionListener(this);

      GuiUtil.groupButtons(rdHour, rdDay, rdAgreed);
      rdHour.setSelected(true);

      tfFrom.setAllowNull(true);
      tfTo.setAllowNull(true);

      tfFrom.setDate(null);
      tfTo.setDate(null);

      dfFrom.setDate(ordre.getFrom());
      dfTo.setDate(ordre.getTo());

      rdHour.addActionListener(this);
      rdDay.addActionListener(this);
      rdAgreed.addActionListener(this);

      dfFrom.addDateTimeListener(this);
      dfTo.addDateTimeListener(this);

      tfFrom.getDocument().addDocumentListener(new DocumentChangeAdapter()
      {
         public void documentChanged(DocumentEvent e)
         {
            dateTimeChanged(null);
         }
      });
      tfTo.getDocument().addDocumentListener(new DocumentChangeAdapter()
      {
         public void documentChanged(DocumentEvent e)
         {
            dateTimeChanged(null);
         }
      });
      nfNumber.getDocument().addDocumentListener(new DocumentChangeAdapter()
      {
         public void documentChanged(DocumentEvent e)
         {
            recalculatePrice();
         }
      });
   }

   public Resource getResource()
   {
      return (Resource) cmbResource.getSelectedItem();
   }

   public PriceElement getPriceElement()
   {
      return (PriceElement) cmbPrice.getSelectedItem();
   }

   public PriceElement.PriceType getPriceType()
   {
      if (cmbPrice.getSelectedItem() == null)
      {
         return PriceElement.PriceType.fast;
      }
      if (rdHour.isSelected())
      {
         return PriceElement.PriceType.time;
      }
      if (rdDay.isSelected())
      {
         return PriceElement.PriceType.dag;
      }
      return PriceElement.PriceType.fast;
   }

   public Date getFrom()
   {
      return dfFrom.getDate();
   }

   public Date getTo()
   {
      return dfTo.getDate();
   }

   public int getNumber()
   {
      return nfNumber.getValue().intValue();
   }

   public float getPrice()
   {
      return txtPrice.getValue().floatValue();
   }

   public int getHours()
   {
      if (tfFrom.getDate() != null && tfTo.getDate() != null)
      {
         return (int) ((tfTo.getDate().getTime() - tfFrom.getDate().getTime()) / 3600000);
      }
      return (Util.getDays(dfFrom.getDate(), dfTo.getDate()) + 1) * 24;
   }

   public int getDays()
   {
      return Util.getDays(dfFrom.getDate(), dfTo.getDate()) + 1;
   }

   public boolean display()
   {
      pack();
      GuiUtil.center(this);
      setVisible(true);
      return !cancelled;
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == cmbGroup)
      {
         resourceModel.load((ResourceGroup) cmbGroup.getSelectedItem());
      }
      else if (e.getSource() == cmbResource)
      {
         priceModel.load((Resource) cmbResource.getSelectedItem());
      }
      else if (e.getSource() == cmbPrice)
      {
         PriceElementResource priceElement = (PriceElementResource) cmbPrice.getSelectedItem();

         if (priceElement != null)
         {
            Float hourPrice = priceElement.getHourPrice();
            Float dayPrice = priceElement.getDayPrice();
            rdHour.setEnabled(hourPrice != null && hourPrice > 0);
            rdDay.setEnabled(dayPrice != null && dayPrice > 0);
            if (rdHour.isEnabled())
            {
               rdHour.setSelected(true);
            }
            else if (rdDay.isEnabled())
            {
               rdDay.setSelected(true);
            }
            else if (rdAgreed.isEnabled())
            {
               rdAgreed.setSelected(true);
            }
            else
            {
               rdHour.setSelected(true);
            }
            recalculatePrice();
         }
      }
      else if (e.getSource() == rdAgreed || e.getSource() == rdHour || e.getSource() == rdDay)
      {
         recalculatePrice();
      }
      else if (e.getSource() == btnOK)
      {
         cancelled = false;
         dispose();
      }
      else if (e.getSource() == btnCancel)
      {
         dispose();
      }
   }

   private void recalculatePrice()
   {
      if (rdAgreed.isSelected())
      {
         PriceElementResource priceElement = (PriceElementResource) cmbPrice.getSelectedItem();
         if (priceElement != null)
         {
            txtPrice.setValue(priceElement.getFixedPrice());
         }
      }
      else
      {
         Number nbrValue = nfNumber.getValue();
         int number = nbrValue != null ? nbrValue.intValue() : 0;
         if (rdHour.isSelected())
         {
            PriceElementResource priceElement = (PriceElementResource) cmbPrice.getSelectedItem();
            if (priceElement != null)
            {
               int hours = getHours();
               txtPrice.setValue(
                  (hours > 0 ? priceElement.getHourPrice() * hours : 0)
                  * number);
            }
         }
         else if (rdDay.isSelected())
         {
            PriceElementResource priceElement = (PriceElementResource) cmbPrice.getSelectedItem();
            if (priceElement != null)
            {
               txtPrice.setValue(priceElement.getDayPrice() * getDays() * number);
            }
         }
      }
   }

   public void dateTimeChanged(Object source)
   {
      recalculatePrice();
   }

   private class ResourceModel extends DXDefaultComboModel
   {
      private ResourceGroup group;

      public void load(final ResourceGroup group)
      {
         if (!Util.equals(this.group, group))
         {
            this.group = group;
            cmbResource.setSelectedItem(null);
            cmbResource.setSelectedIndex(-1);
            clear();
            if (group != null)
            {
               new Thread(new Runnable()
               {
                  public void run()
                  {
                     try
                     {
                        final List<Resource> resources = DataObject.load(Resource.class,
                           Resource.sql + " and ressurs_gruppe_id = ? order by navn",
                           Connection.getInstance().getPartner().getPartnerID(), group.getId());
                        SwingUtilities.invokeLater(new Runnable()
                        {
                           public void run()
                           {
                              // Rows of a group that is no longer selected are dropped.
                              if (ResourceModel.this.group == group)
                              {
                                 ResourceModel.this.addAll(resources);
                              }
                           }
                        });
                     }
                     catch (DatabaseException e)
                     {
                        GuiUtil.showError(e);
                     }
                  }
               }).start();
            }
         }
      }
   }

   private class GroupModel extends DXDefaultComboModel
   {
      private GroupModel()
      {
         new Thread(new Runnable()
         {
            public void run()
            {
               try
               {
                  final List<ResourceGroup> groups = DataObject.load(ResourceGroup.class,
                     "select * from ressurs_gruppe where partner_id = ? order by navn",
                     Connection.getInstance().getPartner().getPartnerID());
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        GroupModel.this.addAll(groups);
                     }
                  });
               }
               catch (DatabaseException e)
               {
                  GuiUtil.showError(e);
               }
            }
         }).start();
      }
   }

   private class PriceModel extends DXDefaultComboModel
   {
      private Resource resource;

      public void load(final Resource resource)
      {
         if (!Util.equals(this.resource, resource))
         {
            this.resource = resource;
            cmbPrice.setSelectedItem(null);
            cmbPrice.setSelectedIndex(-1);
            clear();
            if (resource != null)
            {
               new Thread(new Runnable()
               {
                  public void run()
                  {
                     try
                     {
                        final List<PriceElementResource> prices =
                           DataObject.load(PriceElementResource.class,
                              "select * from priselement, priselement_ressurs where ressurs_id = ? and priselement_id = priselement.id order by navn",
                              resource.getId());
                        SwingUtilities.invokeLater(new Runnable()
                        {
                           public void run()
                           {
                              // Prices of a resource that is no longer selected are dropped.
                              if (PriceModel.this.resource == resource)
                              {
                                 PriceModel.this.addAll(prices);
                              }
                           }
                        });
                     }
                     catch (DatabaseException e)
                     {
                        GuiUtil.showError(e);
                     }
                  }
               }).start();
            }
         }
      }
   }

   /**
    * Method generated by IntelliJ IDEA GUI Designer
    * >>> IMPORTANT!! <<<
    * DO NOT edit this method OR call it in your code!
    *
    * @noinspection ALL
    */
   private void $$$setupUI$$$()
   {
      main = new JPanel();
      main.setLayout(
            new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
                  "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:6dlu:noGrow,center:max(d;4px):noGrow"));
      main.setBorder(BorderFactory
            .createTitledBorder(BorderFactory.createEtchedBorder(), "Ressurs", TitledBorder.DEFAULT_JUSTIFICATION,
                  TitledBorder.DEFAULT_POSITION, null, null));
      final JLabel lblGroup = new JLabel();
      lblGroup.setText("Ressursgruppe");
      main.add(lblGroup, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblResource = new JLabel();
      lblResource.setText("Ressurs");
      main.add(lblResource, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblPrice = new JLabel();
      lblPrice.setText("Pris");
      main.add(lblPrice, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      cmbPrice = new JComboBox();
      main.add(cmbPrice, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      rdHour = new JRadioButton();
      rdHour.setText("Timespris");
      main.add(rdHour, new CellConstraints(5, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      rdDay = new JRadioButton();
      rdDay.setText("Dagspris");
      main.add(rdDay, new CellConstraints(5, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      rdAgreed = new JRadioButton();
      rdAgreed.setText("Avtalt pris");
      main.add(rdAgreed, new CellConstraints(5, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblFrom = new JLabel();
      lblFrom.setText("Fra");
      main.add(lblFrom, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblTo = new JLabel();
      lblTo.setText("Til");
      main.add(lblTo, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      dfFrom = new DateField();
      main.add(dfFrom, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      dfTo = new DateField();
      main.add(dfTo, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      tfFrom = new TimeField();
      main.add(tfFrom, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      tfTo = new TimeField();
      main.add(tfTo, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      txtPrice = new VerifyNumberTextField();
      main.add(txtPrice, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      cmbGroup = new JComboBox();
      main.add(cmbGroup, new CellConstraints(3, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      cmbResource = new JComboBox();
      main.add(cmbResource, new CellConstraints(3, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblNumber = new JLabel();
      lblNumber.setText("Antall");
      main.add(lblNumber, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      nfNumber = new VerifyNumberTextField();
      main.add(nfNumber, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
   }

   /**
    * @noinspection ALL
    */
   public JComponent $$$getRootComponent$$$()
   {
      return main;
   }
}
