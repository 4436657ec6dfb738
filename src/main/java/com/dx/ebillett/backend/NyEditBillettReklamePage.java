/*
 * Lets the user pick a JPG ticket advertisement, preview it fitted to the page, and either upload
 * it to the partner's customer files or delete the stored one. select loads any stored image on a
 * background thread and OpenImageAction loads a local file; both put the full image in origImage
 * and pass it to resizeAndSetImage, which gives a fitted copy to imagePanel. The panel reports
 * back through imageLoaded, which checks the original size against 504x142 and sets saveLogo, and
 * LogoChange reports a change only while saveLogo is true. save then uploads the chosen file, or
 * deletes the stored image when file is null after a removal.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.gui.ImagePanel;
import com.dx.gui.ObjectChange;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Page for editing the standard ticket advertisement image.
 */
public class NyEditBillettReklamePage extends BasicInfoPage implements ImagePanel.Listener
{
  /**
   * Set by imageLoaded and RemoveImageAction and false until then, so LogoChange reports no change
   * before an image passes the size check or is removed.
   */
  private boolean saveLogo;
  private LogoChange change;
  /**
   * Path of the image relative to the partner's customer file area, used for the existence check,
   * upload, delete and the address stored on the partner.
   */
  private static final String IMAGES_BILLETTREKLAME_JPG = "images/billettreklame.jpg";
  /**
   * Full-size image as read from disk or the server; the size check and every rescale start from
   * this, not from the scaled copy shown in the panel.
   */
  private BufferedImage origImage;
  /**
   * Local file chosen in OpenImageAction; non-null makes save upload it, null (after
   * RemoveImageAction) makes save delete the stored image.
   */
  private File file;

  // Used to force the correct way of setting enable/disable of the remove action
  private RemoveImageAction removeAction = new RemoveImageAction();
  private ImagePanel imagePanel = new ImagePanel()
  {
    @Override
    public void setImage(Image image)
    {
      // Every image change, including clearing it, also toggles the remove action, so it is
      // enabled only while an image is shown.
      removeAction.setEnabled(image!= null);
      super.setImage(image);
    }
  };
  private ArrayList<Action> actions = new ArrayList<Action>(Arrays.asList(new OpenImageAction(), removeAction));

  public NyEditBillettReklamePage(BasicInfoBrowser browser) throws HeadlessException
  {
    super(browser);
    // Setting null through the overridden setImage starts the remove action disabled.
    imagePanel.setImage((Image)null);
    setLayout(new BorderLayout());
    add(imagePanel, BorderLayout.CENTER);
    // Attach listener to image panel for validating image size
    change = new LogoChange(null);
    addChange(change);
    // Registered last, after the initial null image; imageLoaded ignores null images in any case.
    imagePanel.addListener(this);
  }

  @Override
  public void cleanup()
  {
  }

  public List<Action> getActions()
  {
    return actions;
  }

  public String getName()
  {
    return "Billettreklame";
  }

  public String getDescription()
  {
    return "Rediger standard billettreklame";
  }

  /**
   * Returns as soon as the worker thread starts; the upload or delete and the partner update
   * happen later, and a failure shows only as an error dialog.
   */
  public void save() throws Exception
  {
    // Uploads the chosen image, or removes the stored one, and updates the partner's ticket ad url.
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {

          Partner partner = Connection.getInstance().getPartner();
          RemoteCustomerFiles remoteCustomerFiles = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
          if (file != null)
          {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads the whole file into memory so writeFile receives the bytes in one call.
            IOUtil.copy(new FileInputStream(file), output);
            remoteCustomerFiles.writeFile(partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG, output.toByteArray());
            // The stored address is built from the partner ID and the fixed relative path, so
            // every upload overwrites the same remote file and the address stays the same.
            partner.setBillettReklame(String.format("%s/%d/%s", "https://files.shop.example/customerfiles", partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG));
            partner.save();
          } 
          else
          {
            // Checked first so removing when nothing is stored makes no deleteFile call; the
            // partner's ad field is cleared in either case.
            if (remoteCustomerFiles.exists(partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG)) remoteCustomerFiles.deleteFile(partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG);
            partner.setBillettReklame("");
            partner.save();
          }
        } catch (Exception ex)
        {
          GuiUtil.showError(ex);
        }
      }
    }).start();
  }

  /**
   * Runs on a background thread each time the page is selected; if no stored image exists, the
   * panel keeps whatever it shows.
   */
  public void select()
  {
    // Load existing logo
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          RemoteCustomerFiles remoteFiles = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
          long pid = Connection.getInstance().getPartner().getPartnerID();
          if (remoteFiles.exists(pid, IMAGES_BILLETTREKLAME_JPG))
          {
            // Downloads the image from the same address that save writes into the partner record.
            origImage = ImageIO.read(IOUtil.openConnection(new URL(String.format("%s/%d/%s", "https://files.shop.example/customerfiles", pid, IMAGES_BILLETTREKLAME_JPG))).getInputStream());
            resizeAndSetImage();
            // Setting the value and then clearing changes makes the stored image the baseline, so
            // loading it alone is not reported as an edit.
            change.setValue(origImage);
            change.clearChanges();
          }
        } catch (IOException e)
        {
          GuiUtil.showError(e);
        }
      }
    }).start();
  }

  /**
   * Resize async the current origImage and update imagePanel with result. Does nothing if origImage is null.
   */
  private void resizeAndSetImage()
  {
    if (origImage != null) new Thread(new Runnable()
    {
      public void run()
      {
        // The page's current size is the box the image must fit; an image that already fits on
        // both sides is shown unscaled.
        Dimension size = NyEditBillettReklamePage.this.getSize();
        int imageWidth = origImage.getWidth(NyEditBillettReklamePage.this);
        int imageHeight = origImage.getHeight(NyEditBillettReklamePage.this);
        Image image = origImage;
        if ((imageWidth > size.width) || (imageHeight > size.height))
        {
          double scaleX = (double)size.width / (double)imageWidth;
          double scaleY = (double)size.height / (double)imageHeight;
          // The smaller ratio is applied to both axes, keeping the aspect ratio while fitting both
          // sides. Example: page 400x300 and image 800x200 give scaleX 0.5 and scaleY 1.5, so
          // scaleX is used and the result is 400x100.
          if (scaleX > scaleY)
          {
            image = origImage.getScaledInstance((int)(imageWidth * scaleY), (int)(imageHeight * scaleY), Image.SCALE_SMOOTH);
          } 
          else
          {
            image = origImage.getScaledInstance((int)(imageWidth * scaleX), (int)(imageHeight * scaleX), Image.SCALE_SMOOTH);
          }
        }

        // Goes through the overridden setImage, so the remove action becomes enabled.
        imagePanel.setImage(image);
      }
    }).start();
  }

  // ********************************************************************
  //
  //                     InnerClass
  //
  // ********************************************************************
  private class LogoChange extends ObjectChange
  {
    public LogoChange(Object value)
    {
      super(value);
    }

    /**
     * Both conditions must hold: an image that failed the size check keeps the page unsaved even
     * though the value differs.
     */
    public boolean isChanged()
    {
      return super.isChanged() && saveLogo;
    }

    /**
     * Exposes fireChange so imageLoaded can make listeners re-read isChanged after saveLogo flips.
     */
    public void doFireChange()
    {
      fireChange();
    }
  }

  /**
   * Action for having the user to pic a logo file
   */
  private class OpenImageAction extends GenericAction
  {
    /**
     * Created on first use and kept, so later dialogs reuse the same chooser and its current
     * directory.
     */
    private JFileChooser fileChooser;

    public OpenImageAction()
    {
      super("Åpne fil", "Åpne ny billedfil for billettreklame", ImageLoader.loadImageIcon("dx", "picture.png"));
    }

    public void actionPerformed(ActionEvent e)
    {
      if (fileChooser == null)
      {
        fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileFilter()
        {
          public boolean accept(File f)
          {
            // Upper-casing makes the extension check case-insensitive, so photo.jpg and PHOTO.JPG
            // are both listed; directories pass so the user can browse.
            String fileName = f.getName().toUpperCase();
            return f.isDirectory() || fileName.endsWith(".JPG");
          }

          public String getDescription()
          {
            return ".jpg";
          }
        });
      }
      int result = fileChooser.showOpenDialog(GuiUtil.getMainFrame());
      // A cancelled dialog yields no file, so nothing changes.
      File file = result == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
      if (file != null)
      {
        try
        {
          // The file is kept only after it was read without an IOException; on failure the
          // previous image and file stay.
          origImage = ImageIO.read(file);
          NyEditBillettReklamePage.this.file = file;
          // The value is set before rescaling; whether it may be saved is decided afterwards in
          // imageLoaded.
          change.setValue(origImage);
          resizeAndSetImage();
        } catch (IOException e1)
        {
          GuiUtil.showError(e1);
        }
      }
    }
  }

  /**
   * Action for removing the ticket ad image.
   */
  private class RemoveImageAction extends GenericAction
  {
    public RemoveImageAction()
    {
      super("Fjern reklame", "Fjern billettreklame", ImageLoader.loadImageIcon("dx", "delete.png"));
    }

    public void actionPerformed(ActionEvent e)
    {
      // Clearing file makes the next save delete the stored image and empty the partner's ad
      // field.
      file= null;
      // There is no size to check, so saveLogo is set to true and LogoChange reports the removal
      // as a change.
      saveLogo = true;
      // The overridden setImage also disables this action.
      imagePanel.setImage((Image)null);
      change.setValue(null);
    }
  }

  /**
   * The size check uses the full size of the original image, not the scaled display size reported
   * by the panel.
   */
  public void imageLoaded(ImagePanel source, Image image, int width, int height)
  {
    // A null image, as from a cleared panel, changes neither saveLogo nor the change state.
    if (image != null)
    {
      if (origImage != null)
      {
        width = origImage.getWidth();
        height = origImage.getHeight();
      }
      // Limits are inclusive: 504x142 passes, while 505x142 or 504x143 sets saveLogo to false and
      // warns that the ad will not be saved.
      if ((width > 504) || (height > 142))
      {
        saveLogo = false;
        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("Billettreklamen er for stor (%dx%d). Skal ikke være mer enn 504x142. Reklame vil ikke bli lagret",width, height));
      }
      else
      {
        saveLogo = true;
      }
      // Fired in both branches so listeners re-read isChanged with the new saveLogo.
      change.doFireChange();
    }
  }
}
