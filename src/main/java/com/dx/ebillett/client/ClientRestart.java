/*
 * Relaunches the application by writing a Windows batch file named restart.bat into the working
 * directory and running it while the JVM shuts down. restart() registers a new instance as a
 * shutdown hook and then calls System.exit, so run() executes during shutdown. The script pauses
 * with a ping loop and then starts the configured executable from the working directory.
 */
package com.dx.ebillett.client;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ClientRestart implements Runnable {
	
	public void run() {
		try {
			File scriptFile = new File(Util.getWorkingDirectory(), "restart.bat");
			PrintStream out = new PrintStream(new FileOutputStream(scriptFile));
			out.println("@echo off");
			// Three pings to localhost act as a short pause, so the exiting process can end before
			// the executable starts again.
			out.println("ping localhost -n 3");
			out.println("\"" + Util.getWorkingDirectory() + "\\" + Connection.getInstance().getApplicationValues().getExecutable() + "\"");
			out.flush();
			out.close();
			
			Runtime.getRuntime().exec("\"" + Util.getWorkingDirectory() + "\\" + "restart.bat" + "\"");
			
		} catch (FileNotFoundException e) {
			ExceptionHandler.handle(e);
		} catch (IOException e) {
			ExceptionHandler.handle(e);
		}
		
		
	}

	public static void restart() {
		ClientRestart restarter = new ClientRestart();
		Runtime.getRuntime().addShutdownHook(new Thread(restarter));
		System.exit(0);
	}
	
	public static void main(String[] args) {


		try {
			 BufferedReader br = new BufferedReader(new InputStreamReader(
		              new FileInputStream("test")));
		} catch (FileNotFoundException e) {
			GuiUtil.showError(e);
		}

	}
}
