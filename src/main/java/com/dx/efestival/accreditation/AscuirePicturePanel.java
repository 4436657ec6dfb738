/*
 * Takes a picture through a TWAIN source and shows it in a ClipableImagePanel. The constructor
 * fills the source list from JTwain when TWAIN is available. The picture button acquires from the
 * chosen source, which hands back an image file path, and that file is loaded as an Image into the
 * image panel. getImage returns whatever the image panel holds.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.scavino.twain.JTwain;

public class AscuirePicturePanel extends JPanel implements ActionListener {
	private JTwain twain; 
	private ClipableImagePanel imagePanel;
	private JButton btnPicture;
	private JComboBox cmbSources;
	
	public AscuirePicturePanel() {
		ArrayList<String> sources = new ArrayList<String>(); 
		
		twain = JTwain.getInstance();
		// Without TWAIN the list stays empty, so the picture button starts disabled.
		if (twain.isTwainAvailble()) {
			sources.addAll(Arrays.asList(twain.getAvailableSources()));
		}
		 
		cmbSources = new JComboBox(sources.toArray(new String[sources.size()]));
		
		this.setLayout(new BorderLayout());
		
		JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlTop.add(cmbSources);
		btnPicture = new JButton("Ta bilde");
		pnlTop.add(btnPicture);
		btnPicture.addActionListener(this);
		
		btnPicture.setEnabled(cmbSources.getSelectedItem() != null);
		cmbSources.addActionListener(this);
		
		add(pnlTop, BorderLayout.NORTH);
		
		imagePanel = new ClipableImagePanel();
		add(imagePanel, BorderLayout.CENTER);
	}
	
	public BufferedImage getImage() {
		return imagePanel.getImage();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A source change only toggles the button; any other event comes from the picture button.
		if (e.getSource() == cmbSources) {
			btnPicture.setEnabled(cmbSources.getSelectedItem() != null);
			return;
		}
		try {
			String picture = twain.acquire((String)cmbSources.getSelectedItem());
			// A null or empty path means nothing was acquired, and the image already shown is
			// kept.
			if (picture != null && picture.length() > 0) {
				FileInputStream inputStream = new FileInputStream(picture);
				byte buf[] = new byte[1024];
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				
				for (int i = inputStream.read(buf); i >= 0; i = inputStream.read(buf)) {
					output.write(buf);
				}
				
				Image image = Toolkit.getDefaultToolkit().createImage(new File(picture).toURL());
				
				imagePanel.setImage(image);
			}
		} catch (Exception e1) {
			// A failure during acquisition or file reading is reported in an error dialog.
			GuiUtil.showError(e1);
		}		
	}
	
	/**
	 * Opens the panel on its own in a 400 by 300 frame.
	 */
	public static void main(String[] args) {
		GuiUtil.createFrame(new AscuirePicturePanel(), 400, 300);	
	}


}
