/*
 * Loads images from classpath resources or local files and caches them in two static maps keyed by
 * the path it builds, so repeated requests return the same object. When a cached loader gets null,
 * it reports the failure to ExceptionHandler and returns null. Nothing is cached on failure, so a
 * later call tries again.
 */
package com.dx.common;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageLoader {

  private static HashMap<String, ImageIcon> imageIconMap = new HashMap<String, ImageIcon>();

  private static HashMap<String, Image> imageMap = new HashMap<String, Image>();

  /**
   * Load icon from resource.
   * 
   * @param pack
   * @param name
   */
  public static ImageIcon loadImageIcon(String pack, String name) {

    // The path is always /pack/name, so pack icons and name ok.png give /icons/ok.png.
    String file = "/" + pack + "/" + name;
    ImageIcon deliver = imageIconMap.get(file);
    if (deliver != null) {
      return deliver;
    }
    try {
      // getResource returns null for a missing resource, and the ImageIcon constructor then
      // throws; the catch swallows this, so the null check below reports it.
      deliver = new ImageIcon(ImageLoader.class.getResource(file));
      imageIconMap.put(file, deliver);
    } catch (Exception ex) {
    }

    if (deliver == null) {
      ExceptionHandler.handle(new Throwable("Unable to load graphic resource " + file));
    }
    return deliver;
  }

  public static Image loadImage(Component component, String pack, String name) throws InterruptedException {
    // Same as loadImage(pack, name), but also waits on a MediaTracker for the image;
    // InterruptedException goes to the caller.
    MediaTracker mediaTracker = new MediaTracker(component);
    Image image = ImageLoader.loadImage(pack, name);
    mediaTracker.addImage(image, 0);
    mediaTracker.waitForAll();
    return image;
  }

  /**
   * Load image from resource.
   * 
   * @param pack
   * @param name
   */
  public static Image loadImage(String pack, String name) {

    // A separator is added only when pack lacks a trailing slash, so icons/ and icons both give
    // /icons/ok.png.
    String file = "/" + pack + (pack.endsWith("/") ? "" : "/") + name;
    Image deliver = imageMap.get(file);
    if (deliver != null) {
      return deliver;
    }
    try {
      // ImageIO.read returns a decoded image, or null for a format it cannot read; a missing
      // resource makes it throw.
      deliver = ImageIO.read(ImageLoader.class.getResourceAsStream(file));
      imageMap.put(file, deliver);
    } catch (Exception ex) {
    }

    if (deliver == null) {
      ExceptionHandler.handle(new Throwable("Unable to load graphic resource " + file));
    }
    return deliver;
  }

  /**
   * Open a resource image as a stream.
   * 
   * @param pack
   * @param name
   */
  public static InputStream getImageInputStream(String pack, String name) {

    String file = "/" + pack + "/" + name;

    return ImageLoader.class.getResourceAsStream(file);
  }

  /**
   * Load image from local file
   * 
   * @param file
   */
  public static Image loadImage(String file) {
    Image deliver = imageMap.get(file);
    if (deliver != null) {
      return deliver;
    }
    try {

      // Toolkit.getImage returns at once and loads the pixels later, so a missing file is not
      // detected here and the image is still cached.
      deliver = Toolkit.getDefaultToolkit().getImage(file);
      imageMap.put(file, deliver);
    } catch (Exception ex) {
    }

    if (deliver == null) {
      ExceptionHandler.handle(new Throwable("Unable to load graphic resource " + file));
    }
    return deliver;
  }

}
