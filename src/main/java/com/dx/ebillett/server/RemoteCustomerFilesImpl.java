/*
 * Stores partner files on the local filesystem under root, with one directory per partner id. Each
 * path-taking method builds the file with getFile and then passes it through checkInside, which
 * rejects any path whose canonical form lies outside that partner's directory. Partner logos are
 * kept in a separate directory as LOGO plus the id plus .jpg, and show logo URLs are built from
 * HTTP_PREFIX only when the image file exists. All byte copying goes through write.
 */
package com.dx.ebillett.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RemoteCustomerFilesImpl implements RemoteCustomerFiles {
	private static final String root = "/mnt/pay-ebillett-customerfiles";
		
	@Override
	public void writeFile(long pid, String path, byte[] content) throws IOException {
		File file = checkInside(pid, getFile(pid, path));
		// Creates missing parent directories so nested paths can be written; the result of mkdirs
		// is not checked.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		InputStream input = new ByteArrayInputStream(content);
		OutputStream out = new FileOutputStream(file);
		write(input, out);
		out.close();
	}

    @Override
    public void changeLogo(long partnerID, byte[] content) throws IOException {
        // The path is built only from the numeric id, so it skips checkInside; FileOutputStream
        // truncates any existing logo.
        OutputStream fileOutputStream = new FileOutputStream("/mnt/pay-ebillett-showimg/LOGO" + partnerID + ".jpg");
        InputStream inputStream = new ByteArrayInputStream(content);
        write(inputStream, fileOutputStream);
        fileOutputStream.close();
    }

    @Override
	public String getShowLogoURL(long pid, long showID) throws IOException {
		// For example, pid 7 and showID 12 check root/7/images/showlogo12.jpg and return
		// HTTP_PREFIX/7/images/showlogo12.jpg. If the file is absent the result is null.
		if (new File(String.format("%s/%d/images/showlogo%d.jpg",root,pid,showID)).exists())
			return HTTP_PREFIX+ "/"+pid+"/images/showlogo"+showID+".jpg";
		return null;
	}

    @Override
    public boolean hasLogo(long pid) throws IOException {
        return new File("/mnt/pay-ebillett-showimg/LOGO" + pid + ".jpg").exists();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves both streams open for the caller
     * to close.
     */
    private void write(InputStream input, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int read = input.read(buf);
		while (read >= 0) {
			out.write(buf, 0, read);
			read = input.read(buf);
		}
	}

	private File getFile(long pid, String path) {
		// The path is appended as given and may contain segments such as "..", so callers pass the
		// result to checkInside.
		return new File(root+"/"+pid+"/"+path);
	}

	private File checkInside(long pid, File file) throws IOException {
		// Canonical paths resolve ".." segments, and Path.startsWith compares whole name elements,
		// so partner 1's directory does not match root/12. For example, "../8/x" for pid 7
		// resolves to root/8/x and is rejected.
		File base = new File(root+"/"+pid).getCanonicalFile();
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath()))
			throw new IOException(file.getName()+": Ugyldig sti");
		return file;
	}

	@Override
	public byte[] readFile(long pid, String path) throws IOException {
		File file = checkInside(pid, getFile(pid, path));
		if (file.exists()) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			FileInputStream input = new FileInputStream(file.getAbsolutePath());
			write(input, output);
			input.close();
			return output.toByteArray();
		}
		// A missing file is reported as an IOException rather than a null or empty result.
		throw new IOException(path+": No such file");
	}

	@Override
	public boolean exists(long pid, String path) throws IOException {
		return checkInside(pid, getFile(pid, path)).exists();
	}

	@Override
	public void deleteFile(long pid, String path) throws IOException {
		File file = checkInside(pid, getFile(pid, path));
		if (file != null && file.exists()) {
			// The boolean returned by delete is ignored.
			file.delete();
		} else throw new IOException("Fant ikke fil");
	}
	
	@Override
	public void copyFile(long pid, String path, String filename) throws IOException {
		File file = checkInside(pid, getFile(pid, path));
		// The copy lands in the source's own directory and is checked as well, so the filename
		// cannot leave the partner directory.
		File newFile = checkInside(pid, new File(file.getParent(), filename));
		
		// A missing source throws FileNotFoundException before the target is created.
		FileInputStream inputStream = new FileInputStream(file);
		FileOutputStream outputStream = new FileOutputStream(newFile);
		write(inputStream, outputStream);
		inputStream.close();
		outputStream.close();
	}


}
