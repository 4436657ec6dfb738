/*
 * Card element that draws a bitmap: either a fixed image kept as bytes or, in person mode, the
 * painted person's own picture with a generic fallback. getImage decodes the bytes and scales them
 * to the element's box at the current resolution, either stretching them (FILL) or keeping the
 * aspect ratio (FIT), and caches the result per resolution. Changes to size or bytes clear that
 * cache. paint then places the scaled image inside the box using the Swing alignment constants.
 * Fixed images are written as a zip entry on save, and on load they are taken from the image data
 * list by index.
 */
package com.dx.efestival.accreditation;

import com.dx.common.ExceptionHandler;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.efestival.model.Person;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

import org.dom4j.Element;

public class CardImageElement extends CardElement implements ImageObserver {
    public static enum Fill {
        FILL, FIT
    }

    /**
     * Pixel size of the last scaled image, written by getImage; paint measures the image itself
     * instead.
     */
    private double imageWidth;
         private double imageHeight;
         private float maxScale = 100;
         /**
          * Person from the last person-mode paint; null after a person-mode paint without a
          * person.
          */
         private Person currentPainting;
         private boolean personImage = false;
         private int horizontalAlignment = SwingConstants.CENTER;
         private int verticalAlignment = SwingConstants.CENTER;
         private Fill fill = Fill.FIT;
         /**
          * Image bytes; setImage stores PNG, and load takes the bytes from the list as given.
          */
         private byte[] imageData;
         /**
          * Scaled images keyed by resolution; this must be cleared whenever the size or bytes
          * change, or an image scaled for the old box is drawn.
          */
         private HashMap<Double, Image> imageMap = new HashMap<Double, Image>();

         /**
          * A null image is ignored. The image must be a BufferedImage, since it is cast before
          * being encoded.
          */
         public void setImage(Image image) {
             if (image != null) {
                 try {
                     ByteArrayOutputStream bout = new ByteArrayOutputStream();
                     ImageIO.write((BufferedImage) image, "PNG", bout);
                     imageData = bout.toByteArray();
                     imageMap.clear();
                 } catch (IOException e) {
                     ExceptionHandler.handle(e);
                 }
             }
         }

         /**
          * True for a fixed image, false in person mode.
          */
         public boolean loadedImage() {
             return !personImage;
         }

         /**
          * On a cache miss the bytes are decoded and scaled; with no bytes and nothing cached it
          * returns null.
          */
         public Image getImage(double resolution) {
             Image image = imageMap.get(resolution);
             if (image == null && imageData != null) {
                 InputStream in = new ByteArrayInputStream(imageData);
                 try {
                     image = ImageIO.read(in);
                     if (fill == Fill.FILL) {
                         // FILL stretches the image to the box and ignores its aspect ratio.
                         imageWidth = (int) translate(width);
                         imageHeight = (int) translate(height);
                         image = image.getScaledInstance((int) translate(width), (int) translate(height), Image.SCALE_SMOOTH);
                     }
                     else {
                         imageWidth = image.getWidth(this);
                         imageHeight = image.getHeight(this);
                         double widthFactor = translate(width) / imageWidth;
                         double heightFactor = translate(height) / imageHeight;
                         double factor;
                         // FIT takes the smaller factor so both sides fit: a 200x100 image in a
                         // 100x100 box gives factors 0.5 and 1.0, uses 0.5, and yields 100x50.
                         if (widthFactor > heightFactor)
                             factor = heightFactor;
                         else
                             factor = widthFactor;

                         imageWidth *= factor;
                         imageHeight *= factor;
                         image = image.getScaledInstance((int) (imageWidth), (int) (imageHeight), Image.SCALE_SMOOTH);
                     }
                     // Cached under the resolution passed in, which paint takes from
                     // getResolution.
                     imageMap.put(resolution, image);
                     in.close();
                 } catch (IOException e) {
                     ExceptionHandler.handle(e);
                 }
             }
             return image;
         }

         public boolean isPersonImage() {
             return personImage;
         }

         public void setPersonImage(boolean personImage) {
             this.personImage = personImage;
         }

         public int getMaxScale() {
             return (int) maxScale;
         }

         public void setMaxScale(int maxScale) {
             this.maxScale = maxScale;
         }

         public int getHorizontalAlignment() {
             return horizontalAlignment;
         }

         public void setHorizontalAlignment(int horizontalAlignment) {
             this.horizontalAlignment = horizontalAlignment;
         }

         public int getVerticalAlignment() {
             return verticalAlignment;
         }

         public void setVerticalAlignment(int verticalAlignment) {
             this.verticalAlignment = verticalAlignment;
         }

         public Fill getFill() {
             return fill;
         }

         public void setFill(Fill fill) {
             this.fill = fill;
         }

         /**
          * In person mode, each paint with a person encodes that person's picture into imageData
          * again, which also clears the cache.
          */
         public void paint(Person person, Object o, Graphics g) {
        if (personImage) {
            if (person != null) {
                Image personImage = person.getImage();
                if (personImage == null)
                    personImage = ImageLoader.loadImage("images", "genericperson.gif");
                setImage(personImage);
            }
            else {
                // Without a person, the generic picture is loaded only when there are no bytes yet
                // or the last paint showed a person, so the design view keeps reusing it.
                if (imageData == null || currentPainting != null)
                    setImage(ImageLoader.loadImage("images", "genericperson.gif"));
            }
            currentPainting = person;
        }
        Image theImage = getImage(getResolution());
        // Stays 1.0 because getImage has already scaled the image.
        double factor = 1.0; 
        double imageWidth = theImage.getWidth(this);
        int theX = (int) translate(x);
        int theY = (int) translate(y);
        // LEFT and TOP leave the image at the box's corner; for CENTER, a 100 px box and a 60 px
        // image give an offset of 20.
        switch (horizontalAlignment) {
            case SwingConstants.CENTER:
                theX += translate(width) / 2 - (imageWidth) / 2;
                break;
            case SwingConstants.RIGHT:
                theX += translate(width) - imageWidth;
                break;
        }
        double imageHeight = theImage.getHeight(this);
        switch (verticalAlignment) {
            case SwingConstants.CENTER:
                theY += translate(height) / 2 - (imageHeight) / 2;
                break;
            case SwingConstants.BOTTOM:
                theY += translate(height) - imageHeight;
                break;
        }
        ((Graphics2D) g).translate(theX, theY);
        ((Graphics2D) g).drawImage(theImage, AffineTransform.getScaleInstance(factor, factor), this);
        ((Graphics2D) g).translate(-theX, -theY);
    }

    /**
     * Clears the cache, like setWidth and setHeight, so the next paint scales again for the new
     * box.
     */
    public void updateSize(double xDiff, double yDiff) {
        super.updateSize(xDiff, yDiff);
        imageMap.clear();
    }

    public void setWidth(double width) {
        super.setWidth(width);
        imageMap.clear();
    }

    public void setHeight(double height) {
        super.setHeight(height);
        imageMap.clear();
    }

    /**
     * Only a fixed image writes its bytes, as an entry named after hashCode; load finds bytes by
     * their place in the list, not by this name.
     */
    public void save(Element element, ZipOutputStream out) throws IOException {
        element.addAttribute("personImage", String.valueOf(personImage));
        element.addAttribute("maxScale", String.valueOf(maxScale));
        element.addAttribute("horizontalAlignment", String.valueOf(horizontalAlignment));
        element.addAttribute("verticalAlignment", String.valueOf(verticalAlignment));
        if (!personImage) {
            ZipEntry zipEntry = new ZipEntry(hashCode() + ".jpg");
            out.putNextEntry(zipEntry);
            InputStream in = new ByteArrayInputStream(imageData);
            IOUtil.copy(in, out);
        }
    }

    public void load(Element element, List<byte[]> imageDataList, int index) throws IOException {
        personImage = Boolean.valueOf(element.attributeValue("personImage"));
        maxScale = Float.valueOf(element.attributeValue("maxScale"));
        String horizontalAlignmentElement = element.attributeValue("horizontalAlignment");
        // Alignment attributes are optional; when the horizontal one is missing, both keep their
        // defaults.
        if (horizontalAlignmentElement != null) {
            horizontalAlignment = Integer.valueOf(horizontalAlignmentElement);
            verticalAlignment = Integer.valueOf(element.attributeValue("verticalAlignment"));
        }
        // Person-mode elements have no stored bytes, so the list is read only for fixed images.
        if (!personImage)
            imageData = imageDataList.get(index);
    }

    /**
     * Returns true, asking for more updates, until ALLBITS reports that the image is complete.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        return (infoflags & ImageObserver.ALLBITS) != ImageObserver.ALLBITS;
    }

    public void reset() {
        imageMap.clear();
    }

    /**
     * The copy refers to the same byte array rather than a new one, and its cache starts empty.
     */
    protected CardElement createCopy() {
        CardImageElement newElement = new CardImageElement();
        newElement.imageWidth = imageWidth;
        newElement.imageHeight = imageHeight;
        newElement.maxScale = maxScale;
        newElement.personImage = personImage;
        newElement.horizontalAlignment = horizontalAlignment;
        newElement.verticalAlignment = verticalAlignment;
        newElement.fill = fill;
        if (!personImage)
            newElement.imageData = imageData;
        return newElement;
    }

    /**
     * Adds the image settings to the base comparison of geometry, rotation and rules.
     */
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardImageElement element = (CardImageElement) o;

        if (horizontalAlignment != element.horizontalAlignment) return false;
        if (Float.compare(element.maxScale, maxScale) != 0) return false;
        if (personImage != element.personImage) return false;
        if (verticalAlignment != element.verticalAlignment) return false;
        if (fill != element.fill) return false;
        if (imageData != null ? !Util.equals(imageData, element.imageData) : element.imageData != null) return false;

        return true;
    }

    /**
     * fill must not be null here, since its hashCode is called.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (maxScale != +0.0f ? Float.floatToIntBits(maxScale) : 0);
        result = 31 * result + (imageData != null ? imageData.hashCode() : 0);
        result = 31 * result + (personImage ? 1 : 0);
        result = 31 * result + horizontalAlignment;
        result = 31 * result + verticalAlignment;
        result = 31 * result + fill.hashCode();
        return result;
    }
}
