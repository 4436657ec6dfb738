/*
 * Demo panel whose run loop waits forever for a card on reader 1, shows an image for half a
 * second, then clears it. main opens it in a 300x520 frame and runs the loop on its own thread. An
 * NfcException ends the loop after printing its stack trace.
 */
package com.dx.ebillett.nfc;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.gui.ImagePanel;
import com.dx.nfc.NfcException;
import com.dx.nfc.Reader;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.JPanel;

public class NfcShowOff extends JPanel implements Runnable {
  private ImagePanel imagePanel = new ImagePanel();

  public NfcShowOff() {
    super(new BorderLayout());
    add(imagePanel, BorderLayout.CENTER);
  }

  public void run() {
    try {
      Reader reader = new Reader(1);
      while (true) {
        reader.waitForCard();
        System.out.println("Card present");
        imagePanel.setImage(ImageLoader.loadImage("dx", "android-phone.jpg"));
        try {
          // An interrupt is swallowed here, and the image is still cleared.
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        imagePanel.setImage((Image) null);
      }
    } catch (NfcException e) {
      e.printStackTrace();
    }
  }

  public void ticketsRead(long[] tickets) {

  }

  public static void main(String[] args) {
    NfcShowOff showOff = new NfcShowOff();
    GuiUtil.createFrame(showOff, 300, 520);
    new Thread(showOff).start();
  }
}
