/*
 * Collects platform-specific commands in memory and writes them to a script file on close.
 * createScript returns a BatScript when Util.isWindows is true and a BashScript otherwise.
 * Subclasses supply the file suffix and the delete, move, copy and sleep commands, while
 * addExecute writes a raw line to output. Nothing reaches the disk until close is called.
 */
package com.dx.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class Script
{
	private ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	
	protected PrintStream output;
	
	private String path;
	
	public abstract String getSuffix();
	
	protected Script(String path)
	{
		output = new PrintStream(byteArrayOutputStream);
		
		this.path = path;
	}
	
	public abstract void addDeleteFile(String file);

	public abstract void addMoveFile(String source, String destination);

	public abstract void addCopyFile(String source, String destination);
	
	public abstract void addSleep(int seconds);

	
	public void close() throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		
		// The file name is path plus "." plus the suffix. For example, a suffix of "sh" turns path
		// "test" into test.sh. Any existing file of that name is overwritten.
		File file = new File(String.format("%s.%s", path, getSuffix()));
		
		FileOutputStream fout = new FileOutputStream(file);
		
		IOUtil.copy(in, fout);
		
		fout.close();
		output.close();
		
		if(!Util.isWindows())
		{
			// Runtime.exec does not wait for chmod to finish, so the executable bit may not yet be
			// set when close returns.
			Runtime.getRuntime().exec(new String[] { "chmod", "a+x", file.getAbsolutePath() });
		}
	}
	
	
	public static Script createScript(String path)
	{
		if(Util.isWindows())
		{
			return new BatScript(path);
		}
		else
		{
			return new BashScript(path);
		}
	}
	
	public void addExecute(String execute)
	{
		output.println(execute);
	}
	
	public static void main(String [] args) throws IOException
	{
		Script script = Script.createScript("test");
		
		script.addCopyFile("c:\\program files\\test.a", "c:\\test.b");
		script.addMoveFile("c:\\program files\\test.a", "c:\\test.b");
		script.addDeleteFile("c:\\test.q");
		script.addSleep(4);
		
		script.close();
	}

	public String getPath()
	{
		return String.format("%s.%s", path, getSuffix());
	}
}
