/*
 * Animates a change of image: the new image slides in from the left toward the horizontal centre,
 * while the previous one slides right from the centre, both 10 pixels from the top. setImage keeps
 * the old image, resets the frame counter and calls start. Each paintFrame call clears to the
 * background colour, draws one step and advances the counter. The call after the last step calls
 * stop.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ReflectionImage;
import com.dx.common.ScrollableList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ImageScroller extends AnimatedComponent {
    /**
     * Steps per transition: frames-2 steps slide the new image in, followed by one overshoot step
     * and one settle step.
     */
    private int frames = 10;
    private int currentFrame = 0;
    private Image image;
    private Image previousImage;
    /**
     * Off by default; while it is set, paintFrame only clears and counts frames.
     */
    private boolean reverse = false;

    /**
     *
     * gammeltBilde->nyttBilde
     *
     */
    public ImageScroller() {

    }

    /**
     * Set a new image. This will make the old image disappear and slide in the new
     * one left to right.
     */
    public void setImage(Image image) {
        previousImage = this.image;
        this.image = image;
        currentFrame = 0;
        start();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    protected void paintFrame(Graphics2D g2) {
        // Reaching the count ends the animation without drawing.
        if (currentFrame == frames) {
            stop();
        } else {
            int w = getWidth();
            int h = getHeight();
            g2.setColor(getBackground());
            g2.fillRect(0, 0, w, h);

            if (!reverse) {
                if (image != null) {
                    int iw = image.getWidth(this);
                    int ih = image.getHeight(this);
    
                    // With w=800, iw=200 and frames=10: finalLocation is 300 and incr is 500/8 =
                    // 62.5. Frames 0 to 7 put x at -200 up to 237, frame 8 at 310 (10 past the
                    // target) and frame 9 at 300.
                    int finalLocation = (w / 2 + -iw / 2);
                    double incr = (iw + finalLocation) / ((double) (frames - 2));
                    int x;
                    if (currentFrame < frames - 2) {
                        x = (int) (incr * currentFrame) - iw;
                    } else if (currentFrame == frames - 2) {
                        x = finalLocation+10;
                    } else {
                        x = finalLocation;
                    }
                    // Incremented before the old image is drawn, so the old image uses counter
                    // values 1 to frames.
                    currentFrame++;

                    g2.drawImage(image, x, 10, this);
                }
                if (previousImage != null) {
                    int iw = previousImage.getWidth(this);
                    int ih = previousImage.getHeight(this);
    
                    int finalLocation = (w / 2 + -iw / 2);
                    // With the same numbers incr is 50, so the old image moves from x=350 to
                    // x=800, ending just past an 800-wide component.
                    double incr = (iw + finalLocation) / ((double) (frames));
                    int x = (int)((incr * currentFrame) + finalLocation);                    
                    g2.drawImage(previousImage, x, 10, this);
                }
            } else {
                currentFrame++;
            }
        }
    }

    /**
     * Demo: each button press slides in the next reflection image from the list.
     */
    public static void main(String args[]) throws Exception {
        JPanel pnl = new JPanel(new BorderLayout());

        final ImageScroller title = new ImageScroller();
        pnl.add(title, BorderLayout.CENTER);

        JButton btnDoIt = new JButton("Do it");
        pnl.add(btnDoIt, BorderLayout.SOUTH);

        title.setOpaque(true);
        pnl.setOpaque(true);
        pnl.setBackground(Color.white);
        title.setBackground(Color.white);

        GuiUtil.createFrame(pnl, 800, 500);

        final ScrollableList<ReflectionImage> images = new ScrollableList<ReflectionImage>();
        images.add(new ReflectionImage(ImageIO.read(new File("c:\\tmp\\sample.jpg")), Color.white));
        images.add(new ReflectionImage(ImageIO.read(new File("c:\\tmp\\sample-bursdag.jpg")), Color.white));
        btnDoIt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                title.setImage(images.next().getReflectionImage());
            }
        });
    }
}
