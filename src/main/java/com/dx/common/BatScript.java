package com.dx.common;

/**
 * A Windows batch script (.bat).
 */
public class BatScript extends Script
{
	public BatScript(String path)
	{
		super(path);
		// Written first so that the commands after it are not echoed.
		output.println("@echo off");
	}

	public String getSuffix()
	{
		return "bat";
	}

	public void addDeleteFile(String file)
	{
		output.println(String.format("del /F /Q \"%s\"", file));
	}

	public void addMoveFile(String source, String destination)
	{
		output.println(String.format("move /Y \"%s\" \"%s\"", source, destination));
	}

	public void addCopyFile(String source, String destination)
	{
		output.println(String.format("copy /Y \"%s\" \"%s\"", source, destination));
	}

	/**
	 * For example, 3 seconds gives ping -n 4: the first echo is immediate and three one-second
	 * gaps follow.
	 */
	public void addSleep(int seconds)
	{
		// ping waits about a second between its echoes
		output.println(String.format("ping -n %d 127.0.0.1 > nul", seconds + 1));
	}
}
