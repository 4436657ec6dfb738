/*
 * Swing action that lets the user pick a JPEG file and uploads its bytes as the logo of the show
 * selected in a show table. Calling setShowTable registers the action as that table's selection
 * listener, and valueChanged then tracks the selected show and enables the action only while one
 * is selected. actionPerformed opens the file chooser on the calling thread, then reads and
 * uploads the file on a new thread while a loading page is shown.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class UploadLogoAction extends GenericAction implements ListSelectionListener
{	
	private ShowContainer showTable;
	private Show 		  show;

	public UploadLogoAction()
	{
		// The action starts disabled; it becomes usable only after valueChanged sees a selected
		// show.
		super("Logo","Last opp egen logo for forestilling",GuiUtil.ensureSize(ImageLoader.loadImageIcon("dx","picture.png"), 16, 16));
		this.setEnabled(false);
	}

	public void setShowTable(ShowContainer showTable) 
	{
		this.showTable = showTable;
		// Without this registration valueChanged never runs, so the action would stay disabled.
		showTable.addListSelectionListener(this);
	}

	public void actionPerformed(final ActionEvent e) 
	{
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileFilter() 
		{
			public boolean accept(File f)
			{
				// Directories are accepted so the user can navigate. The suffix test is
				// case-insensitive and has no dot, so both "a.JPG" and "ajpg" pass.
				return f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith("jpg");
			}
			public String getDescription()
			{
				return ".jpg";
			}
		});
		 
	
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
	
		fc.setControlButtonsAreShown(true);
		// Turning off the accept-all filter leaves the .jpg filter as the only choice.
		fc.setAcceptAllFileFilterUsed(false);
		int result = fc.showSaveDialog(GuiUtil.getMainFrame());
		
		// Cancelling yields null, and isFile skips a typed name that does not exist yet, which a
		// save dialog allows.
		final File file = result == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;  
		if (file != null && file.isFile())
		{
			new Thread(new Runnable(){

				@Override
				public void run() {
					try 
					{
						LoadingPage.getInstance().showLoading("Laster opp fil");
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						try (FileInputStream fis = new FileInputStream(file))
						{
							byte[] buf = new byte[1024];
							
							// Copies in chunks of up to 1024 bytes until read returns -1 at end of
							// file.
							for(int i=fis.read(buf); i>=0; i=fis.read(buf))
								baos.write(buf, 0 , i);
						}
						// The file is stored under the partner ID at a path built from the show
						// ID; for show 42 that is "/images/showlogo42.jpg".
						RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).writeFile(Connection.getInstance().getPartner().getPartnerID(), "/images/showlogo"+show.getShowID()+".jpg", baos.toByteArray());
						
					} 
					catch (IOException e1) 
					{ 
						GuiUtil.showError (e1);
					} 
					finally
					{
						// Runs after success or failure, so the loading page is always closed.
						LoadingPage.getInstance().dispose();
					}
					
				}}).start();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The selected show is only replaced once the selection stops adjusting, but the enabled
		// state is recomputed on every event.
		if(!e.getValueIsAdjusting())
			this.show = showTable.getSelectedShow();
		this.setEnabled(show != null);
	}
	
	

}
