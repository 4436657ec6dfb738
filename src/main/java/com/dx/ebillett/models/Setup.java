/*
 * Holds the program's settings, read once from setup.xml in the working directory: the database
 * host, port and schema, and a percentage for the "nesten fullt" threshold. initialize() creates
 * the single instance and parses the file. getInstance() returns that instance, but if
 * initialize() has not run it creates a bare one that never reads the file, so initialize() must
 * be called first. disconnect() drops the instance so a later initialize() reads the file again,
 * and flush() writes the database settings back as XML.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.printer.LPPrinter;
import com.dx.ebillett.printer.Printer;

import java.io.File;
import java.io.FileOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class Setup {

	/**
	 * Singleton
	 */
	private static Setup instance = null;

	private String dbHost;
	private int dbPort;
	private String dbSchema;

	private static final String DEFAULT_HOST = "dbserver.example";
	private static final int DEFAULT_PORT = 3306;
	private static final String DEFAULT_SCHEMA = "ebillett";

	/**
	 * Starts at 20 and is replaced only by an integer verdi attribute; a missing element or a
	 * value like "abc" leaves 20.
	 */
	private int percentage = 20;

	private Setup() {
	}

	/**
	 * Only the first call builds and loads the instance; later calls do nothing until disconnect()
	 * sets it back to null.
	 */
	public static void initialize() {
		if (instance == null) {
			instance = new Setup();
			instance.doInit();
		}
	}

	private void doInit() {
		File setupFile = new File(Util.getWorkingDirectory(), "setup.xml");
		if (setupFile.exists()) {
			SAXReader reader = new SAXReader();
			Document document;
			Element rootElement = null;
			try {
				// Turning this feature on makes any file with a DOCTYPE declaration fail to parse,
				// which leads to the catch below.
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				document = reader.read(setupFile);
				rootElement = document.getRootElement();
			} catch (Exception e) {
				// An unreadable or malformed file gives the default database settings and leaves
				// percentage at 20.
				setupDefaultDatabase();
				return;
			}

			// Prosentgrense for nesten fullt
			Element elem = rootElement.element("nesten-fullt-prosent");
			if (elem != null) {
				String s = elem.attributeValue("verdi");
				if (s != null) {
					try {
						percentage = Integer.parseInt(s);
					} catch (NumberFormatException e) {
					}
				}
			}

			elem = rootElement.element("database");
			if (elem != null) {
				dbHost = elem.attributeValue("host");
				// Each attribute falls back on its own, so a database element with only
				// port="3307" keeps 3307 and gets fallback host and schema.
				if (dbHost == null) dbHost = "dbhost.example";

				String strPort = elem.attributeValue("port");
				if (strPort != null) {
					try {
						// For port="abc" an error dialog is shown and DEFAULT_PORT is used
						// instead.
						dbPort = Integer.valueOf(strPort);
					} catch (NumberFormatException e) {
						MainFrame.showError(strPort + " er en ugyldig verdi for database port. Bruker " + DEFAULT_PORT,
								"Ugyldig port", e);
						dbPort = DEFAULT_PORT;
					}
				} else {
					dbPort = DEFAULT_PORT;
				}

				dbSchema = elem.attributeValue("skjema");
				if (dbSchema == null) dbSchema = "ebillett";
			} else {
				// A file without a database element still supplies the percentage, but all three
				// database values take their defaults.
				setupDefaultDatabase();
			}
		} else {
			setupDefaultDatabase();
		}
	}

	private void setupDefaultDatabase() {
		dbHost = DEFAULT_HOST;
		dbPort = DEFAULT_PORT;
		dbSchema = DEFAULT_SCHEMA;
	}

	public Printer getPrinter() {
		return new LPPrinter();
	}

	/**
	 * Singleton accessor
	 * @return the single instance of this class in its working environment
	 */
	public static Setup getInstance() {
		// Unlike initialize() this skips doInit(), so host and schema stay null and port stays 0
		// on an instance created here.
		if (instance == null) {
			instance = new Setup();
		}
		return instance;
	}

	/**
	 * Accessors
	 */

	public String getDbHost() {
		return dbHost;
	}

	public void setDbHost(String dbHost) {
		this.dbHost = dbHost;
	}

	public int getDbPort() {
		return dbPort;
	}

	public void setDbPort(int dbPort) {
		this.dbPort = dbPort;
	}

	public String getDbSchema() {
		return dbSchema;
	}

	public void setDbSchema(String dbSchema) {
		this.dbSchema = dbSchema;
	}

	/**
	 * Writes only the database element, so a file saved here has no nesten-fullt-prosent and
	 * percentage reads back as 20; the relative path resolves against the JVM's current directory.
	 */
	public void flush() throws Exception {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("setup");

		Element database = root.addElement("database");
		database.addAttribute("host", dbHost);
		database.addAttribute("port", String.valueOf(dbPort));
		database.addAttribute("skjema", dbSchema);

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setIndentSize(4);
		// The encoding set here goes into the XML declaration and is used by the writer.
		format.setEncoding("ISO-8859-1");

		FileOutputStream fos = new FileOutputStream("setup.xml");
		XMLWriter writer = new XMLWriter(fos, format);
		writer.write(document);
		fos.flush();
		fos.close();
	}

	/**
	 * Lets the next initialize() create a new instance and read setup.xml again.
	 */
	public static void disconnect() {
		instance = null;
	}

	public int getPercentage() {
		return percentage;
	}
}
