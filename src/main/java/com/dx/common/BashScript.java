package com.dx.common;

/**
 * A bash shell script (.sh).
 */
public class BashScript extends Script
{
	public BashScript(String path)
	{
		super(path);
		// The shebang must be the first line, so it is written before any command can be added.
		output.println("#!/bin/bash");
	}

	public String getSuffix()
	{
		return "sh";
	}

	public void addDeleteFile(String file)
	{
		// With -f, rm also succeeds silently when the file is already missing.
		output.println(String.format("rm -f \"%s\"", file));
	}

	public void addMoveFile(String source, String destination)
	{
		output.println(String.format("mv -f \"%s\" \"%s\"", source, destination));
	}

	public void addCopyFile(String source, String destination)
	{
		output.println(String.format("cp -f \"%s\" \"%s\"", source, destination));
	}

	public void addSleep(int seconds)
	{
		output.println(String.format("sleep %d", seconds));
	}
}
