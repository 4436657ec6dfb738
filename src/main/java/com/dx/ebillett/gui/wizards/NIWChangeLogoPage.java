/*
 * Wizard page for choosing a .jpg logo and uploading it for the connected partner. The constructor
 * builds the preview and help text, then a background thread asks the server whether a logo exists
 * and shows it or clears the wait image. Choosing a file through the button stores it and previews
 * it, which makes isChanged true; save then sends the file's bytes to the server.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.gui.ImagePanel;
import com.dx.gui.LineBorder;
import com.dx.gui.ListLayout;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class NIWChangeLogoPage extends NIWAbstractPage implements ActionListener
{
	/**
	 * Assigned by getComponent during the superclass constructor, so it has no initializer that
	 * would reset it afterwards.
	 */
	private JPanel panel;
	private ImagePanel imagePanel;
	/**
	 * Null until the user approves a file; isChanged and save both depend on it.
	 */
	private File imageFile = null;
	/**
	 * Created on the first button press and reused afterwards, so the chooser keeps the directory
	 * it was last in.
	 */
	private JFileChooser fileChooser;
	/**
	 * Preferred size of the preview, size of the wait image and the limit quoted in the help text.
	 */
	private static final int IMAGE_WIDTH = 100;
	private static final int IMAGE_HEIGHT = 200;
	
	@Override
	public boolean canContinue() {
		return true;
	}

	@Override
	protected List<Action> getActions() {
		// Null means the superclass adds no toolbar to this page.
		return null;
	}

	@Override
	protected JComponent getComponent() {
		panel = new JPanel();
		return panel;
	}
	
	public NIWChangeLogoPage()
	{
		super("Logo", "Her kan du laste opp egen logo for bruk på eBillettene.");
		// panel has already been created by getComponent() in the superclass constructor
		panel.setLayout(new BorderLayout());
		
		// The wait image stays visible until the background lookup below replaces it.
		imagePanel = new ImagePanel(new WaitImage());
		JPanel dummyPanel = new JPanel(new FlowLayout());
		imagePanel.setPreferredSize(new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT));
		imagePanel.setBorder(new LineBorder(true,true,true,true));
		dummyPanel.add(imagePanel);
		panel.add(dummyPanel, BorderLayout.WEST);

		JPanel pnlCenter = new JPanel(new ListLayout());
		
		JButton button = new JButton("Finn logo...");
		button.addActionListener(this);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlButtons.add(button);
		pnlCenter.add(pnlButtons);
		
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setContentType("text/html");
		editorPane.setText("<html><body>Trykk på \"Finn logo...\" for å finne en logo å bruke på ebilletter. " +
				"<p>Størrelsen på logoen bør ikke være mer enn " + IMAGE_WIDTH + "x" + IMAGE_HEIGHT + " piksler</body></html>");
		editorPane.setOpaque(false);
		pnlCenter.add(editorPane);
		
		panel.add(pnlCenter, BorderLayout.CENTER);
		
		// The server lookup runs off the constructing thread so building the page does not wait on
		// it; an existing logo is loaded from its hosted address for the partner ID, otherwise the
		// preview is cleared.
		new Thread(new Runnable() {
			public void run() {
				try {
					long pid = Connection.getInstance().getPartner().getPartnerID();
					RemoteCustomerFiles customerFiles = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
					if (customerFiles.hasLogo(pid)) {
						imagePanel.setImage(String.format("https://pay.tickets.example/images/showimg/LOGO%d.jpg", pid));
					} else {
						imagePanel.setImage((Image)null);
					}
				} catch (IOException e) {
					// On failure the error is shown and the preview keeps the wait image.
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	/**
	 * Reads the whole chosen file into memory in 1024-byte chunks and sends it to the server as
	 * the partner's logo; it needs imageFile set, which holds when the wizard only saves pages
	 * whose isChanged is true.
	 */
	public void save() throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		FileInputStream input = new FileInputStream(imageFile);
		byte[] buf = new byte[1024];
		int read = input.read(buf);
		// read returns -1 at end of file, which ends the loop.
		while (read >= 0) {
			output.write(buf, 0, read);
			read = input.read(buf);
		}
		RemoteCustomerFiles customerFiles = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
		customerFiles.changeLogo(Connection.getInstance().getPartner().getPartnerID(), output.toByteArray());
	}

	public boolean isChanged() 
	{
		return imageFile != null;
	}

	/**
	 * Transparent image of the preview size, since TYPE_INT_ARGB pixels start fully transparent,
	 * with an hourglass drawn at (42, 92), 8 pixels up and left of the centre (50, 100).
	 */
	private class WaitImage extends BufferedImage implements ImageObserver
	{
		public WaitImage() {
			super(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
			final Graphics graphics = getGraphics();
			final Image image = ImageLoader.loadImage("hourglass", "hg1.gif");
			graphics.drawImage(image, IMAGE_WIDTH/2 - 8, IMAGE_HEIGHT/2 - 8, this);
		}

		/**
		 * Returning false tells the loader that no further updates are wanted, so the icon is only
		 * drawn as far as it had loaded when drawImage ran.
		 */
		public boolean imageUpdate(Image img, final int infoflags, final int x, final int y, final int width, final int height) {
			return false;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (fileChooser == null) { 
			fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileFilter() {
				
				@Override
				public String getDescription() {
					return ".jpg";
				}
				
				@Override
				public boolean accept(File f) {
					// Directories are accepted so the user can browse into them; the name test
					// ignores case, so .JPG passes but .jpeg does not.
					return f.isDirectory() || f.getName().toLowerCase().endsWith(".jpg");
				}
			});
		}
		// A cancelled dialog leaves any earlier choice, and the image shown, as they were.
		if (fileChooser.showOpenDialog(GuiUtil.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		imageFile = fileChooser.getSelectedFile();
		// A null selection is stored as no choice, so isChanged becomes false while the preview
		// keeps its current image.
		if (imageFile != null) {
			imagePanel.setImage(imageFile);
		}
	}

}
