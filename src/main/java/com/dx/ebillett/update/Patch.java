package com.dx.ebillett.update;

import com.dx.common.ApplicationValues;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Script;
import com.dx.common.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *
 * A Patch is used to collect and apply updates to the system. It does not apply a full reinstall 
 * of the system, it will only patch the files that needs updating.
 *
 * Clients download the patch.zip file from the server, unpack it and move the files in place 
 * with a script run after the program exits.
 */
public class Patch {
	
	/**
	 * Holds the patchFile that the patch is based on
	 */
	private File patchFile;
	
	/**
	 * Creates a Patch from the file specified in patFile
	 * 
	 * @param patFile - The file storing the actual patch
	 */
	public Patch(File patFile) {
		
		this.patchFile = patFile;
	}
	
	/**
	 * Downloads the patch.zip file from the server to the patch directory in the working directory.
	 * 
	 * @throws IOException - if reading from the server fails
	 */
	public void download() throws IOException {

		// With application directory "foo", this fetches baseURL + "/foo/patch.zip".
		URL url = new URL(String.format("%s/%s/patch.zip", PatchManager.baseURL,
		        ApplicationValues.getInstance().getApplicationDirectory()));
		InputStream in = IOUtil.openConnection(url).getInputStream();
		File patchDirectory = new File(Util.getWorkingDirectory(), "patch");
		// Only plain files directly in patch/ are removed. File.delete fails on non-empty
		// directories, so nested folders from earlier patches stay.
		if (patchDirectory.exists()) {
		    File[] files = patchDirectory.listFiles();
		    File file;
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                file.delete();
            }
		} else {
		    patchDirectory.mkdir();
		}
		// This always writes patch/patch.zip, whatever this.patchFile is. unzip reads
		// this.patchFile, so both must name the same file.
		File patchFile = new File(patchDirectory, "patch.zip");
		FileOutputStream out = new FileOutputStream(patchFile);
		
		// Copies in 1 KB chunks until read returns -1 at end of stream.
		byte[] buf = new byte[1024];
		int read = in.read(buf);
		while(read >= 0) {
			out.write(buf, 0, read);
			read = in.read(buf);
		}
		
		out.flush();
		out.close();
	}

	/**
	 * Unzips the this.patchFile to the patch/ directory.
	 * 
	 * This method extracts all content in the patch file to the patch/ directory.
	 * It will actually create directories and place all files needed in their directories.
	 * 
	 * @throws IOException  - if the file to unzip could not be found or the unzip would fail
	 */
	public void unzip() throws IOException {

		// Entries are extracted into the same patch/ directory that holds patch.zip itself.
		ZipFile zipFile = new ZipFile(this.patchFile);
		String patchDirectory = Util.getWorkingDirectory() + "/patch/";
        ZipEntry zipEntry;
		
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while(entries.hasMoreElements()) {
			zipEntry = (ZipEntry)entries.nextElement();
			InputStream is;
			OutputStream os;
			if (zipEntry.isDirectory()) {
				// Create the directory
				Logger.log(Logger.LogType.INFO, String.format("Creating %s...\n", zipEntry.getName()));
				// Every entry name goes through resolveEntry, so a name like "../x" raises
				// IOException instead of being written outside patch/.
				File dir = resolveEntry(patchDirectory, zipEntry.getName());
				dir.mkdirs();
			} else {
				
				Logger.log(Logger.LogType.INFO, String.format("Extracting %s...\n", zipEntry.getName()));
				is = zipFile.getInputStream(zipEntry);
				os = new FileOutputStream(resolveEntry(patchDirectory, zipEntry.getName()));
				IOUtil.copy(is, os);
				
			}
		}
	}

	/**
	 * Resolves the name of a zip entry against the directory it is extracted to,
	 * making sure the result stays inside that directory.
	 */
	private static File resolveEntry(String directory, String name) throws IOException {

		// Both paths are canonicalised so ".." segments are resolved before the comparison.
		File base = new File(directory).getCanonicalFile();
		File target = new File(directory + name).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as "patch2" from passing the prefix check
		// for "patch".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The directory itself is accepted. Anything else must lie beneath it.
		if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the patch directory: " + name);
		}
		return target;
	}

    /**
     * Creates the script file that should be used to move files after the patch is finished
     * and restart the application.
     * 
     * @return the path of the created script
     * 
     * @throws IOException - if the path could not be found and the creation of the script fails
     */
    public String createPatchScript() throws IOException {
        
        Script script = Script.createScript(Util.getWorkingDirectory() + "/patch");
        // The script waits first so this application has exited before files are moved.
        script.addSleep(4);
        String directory = Util.getWorkingDirectory();
        File file = new File(directory, "patch");
        File[] files = file.listFiles();
        File file1;
        boolean deletefiles = false;
        // Each top-level item in patch/ except patch.zip and deletefiles.ctl is moved into the
        // working directory. deletefiles.ctl lists one path per line for the script to delete.
        for (int i = 0; i < files.length; i++) {
            file1 = files[i];
            if (file1.getName().equals("deletefiles.ctl")) {
               deletefiles = true;
               FileInputStream fis = new FileInputStream(file1);
               BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
               String line = reader.readLine();
               while(line != null) {
                   
                   script.addDeleteFile(line);
                   line = reader.readLine();
               }
               
               fis.close();
            } else if(!file1.getName().equals("patch.zip")) {
                script.addMoveFile(file1.getAbsolutePath(), directory);
            }
        }
        script.addDeleteFile(this.patchFile.getAbsolutePath());
        if (deletefiles) {
            script.addDeleteFile("deletefiles.ctl");
        }
        
        // The stub is started by a path relative to the working directory. That directory must
        // therefore sit two levels below the folder containing MacOS/.
        script.addExecute(String.format("cd %s", directory));
        script.addExecute("../../MacOS/JavaApplicationStub");
        script.close();
        System.out.println(script.getPath());
        return script.getPath();   
    }

}
