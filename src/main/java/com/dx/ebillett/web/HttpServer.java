/*
 * Starts an embedded Jetty server on the "port" setting, or 8080 if it is unset. Four servlet
 * contexts are mounted: /ebs for pages, /rmi for remote objects, /reports and /whoami. Before the
 * contexts are built, it initialises Setup, the settings, the application values, the remote
 * object repository, EBConnect and Velocity. A background thread ends the JVM once a file named
 * "stopp" appears in the working directory.
 */
package com.dx.ebillett.web;

import com.dx.common.Settings;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.net.EBConnect;
import com.dx.net.RemoteObjectRepository;
import com.dx.net.RemoteObjectServlet;
import com.dx.reporting.ReportServlet;

import java.io.File;
import java.util.Properties;

import org.apache.velocity.app.Velocity;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.NCSARequestLog;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.RequestLogHandler;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class HttpServer {

	public static void main(String[] args) throws Exception {

		// These properties are set first, so they are in place before any setup code runs.
		System.setProperty("sun.jnu.encoding", "ISO-8859-1");
		System.setProperty("mail.mime.charset", "ISO-8859-1");

		Setup.initialize();
		Setup.getInstance();
		Settings.getInstance().setValue("cached", false);
		
		Server server = new Server(Settings.getInstance().getValueAsInteger("port", 8080));
		configureLogging(server);

		EbillettApplicationValues appValues = new EbillettApplicationValues("http_server", "");
		appValues.setInstance(appValues);
		LoadingPage.setSilent(true);
		
		// Stopp-prosess, lag en fil som heter stopp, så stopper server-siden innen 5 sek.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File stopFile = new File("stopp");
				while (true) {
					if (stopFile.exists()) {
						// The file is deleted before exiting, so the next start does not stop
						// again at once.
						stopFile.delete();
						System.exit(0);
					}
					try {
						// The check repeats every 5 seconds. An interruption is ignored and the
						// loop goes on.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();

		RemoteObjectRepository.getInstance();

		EBConnect.initialize();

		Properties props = new Properties();
		props.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.AvalonLogChute");
		// Velocity is initialised before the servlets are created and the server starts.
		Velocity.init(props);

		Context ctx = new Context(server, "/ebs", Context.SESSIONS);
		ctx.addServlet(new ServletHolder(new PageHandler()), "/*");
		
		Context rmiContext = new Context(server, "/rmi", Context.SESSIONS);
		rmiContext.addServlet(new ServletHolder( new RemoteObjectServlet()), "/*");

		Context reportContext = new Context(server, "/reports", Context.SESSIONS);
		reportContext.addServlet(new ServletHolder(new ReportServlet()), "/*");
		
		Context whoamiContext = new Context(server, "/whoami", Context.SESSIONS);
		whoamiContext.addServlet(new ServletHolder(new ServerWhoAmI()), "/*");

		server.start();
	}
	
	/**
	 * Adds a request log handler to the server. It writes NCSA-format logs under ./log, with the
	 * date filled into the yyyy_mm_dd part of the file name. Logs are appended, timestamped in GMT
	 * and kept for 90 days.
	 */
	private static void configureLogging(Server server) {
		HandlerCollection handlers = new HandlerCollection();
		ContextHandlerCollection contexts = new ContextHandlerCollection();

		RequestLogHandler requestLogHandler = new RequestLogHandler();
		server.addHandler(requestLogHandler);

		handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
		NCSARequestLog requestLog = new NCSARequestLog("./log/jetty-yyyy_mm_dd.request.log");

		requestLog.setRetainDays(90);
		requestLog.setAppend(true);
		requestLog.setExtended(false);
		requestLog.setLogTimeZone("GMT");
		requestLogHandler.setRequestLog(requestLog);
	}

}
