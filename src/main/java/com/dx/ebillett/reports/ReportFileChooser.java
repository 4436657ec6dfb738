/*
 * Offers a save dialog for report files. A single JFileChooser is created on first use and reused,
 * and its filter is switched to the requested suffix on each call. The last used directory is
 * stored in Settings under "report-directory" and reopened the next time.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ReportFileChooser {
	private static JFileChooser fileChooser;
	private static ReportFileFilter filter;
	
	public static File getFile(String suffix) {
		// Accepts suffixes with or without a dot, so "pdf" and ".pdf" both become ".pdf".
		if (!suffix.startsWith(".")) {
			suffix = "." + suffix;
		}
		
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			filter = new ReportFileFilter();
			fileChooser.setFileFilter(filter);		
			fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
			fileChooser.setControlButtonsAreShown(true);
			fileChooser.setAcceptAllFileFilterUsed(false);
		}
		
		// Clears the file picked in an earlier call so it is not offered again.
		fileChooser.setSelectedFile(null);
		fileChooser.setCurrentDirectory(new File(getDirectory()));
		filter.setSuffix(suffix);
	
		int returnValue = fileChooser.showSaveDialog(GuiUtil.getMainFrame());
		// Cancelling or closing the dialog returns null.
		if (returnValue != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		
		File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile != null) {
			setDirectory(selectedFile.getParent());
			// The suffix is appended when missing, so "rapport" becomes "rapport.pdf". The parent
			// directory is remembered before that.
			if (!selectedFile.getName().endsWith(suffix)) {
				return new File(selectedFile.getAbsolutePath() + suffix);
			}
			else {
				return selectedFile;
			}
		}
		return null;
	}
	
	private static String getDirectory() {
		// Falls back to the working directory "." when no directory has been stored.
		return Settings.getInstance().getValue("report-directory", ".");
	}
	
	private static void setDirectory(String directory) {
		 Settings.getInstance().setValue("report-directory", directory);
	}
	
	private static class ReportFileFilter extends FileFilter {
		private String suffix = "";
		
		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}
		
		public boolean accept(File f) {
			// Directories always pass the filter so the user can move between folders.
			return f.isDirectory() || f.getName().endsWith(suffix);
		}

		public String getDescription() {
			return suffix + " files";
		}
		
	}

}
