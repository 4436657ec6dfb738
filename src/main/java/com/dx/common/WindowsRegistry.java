/*
 * Wraps the Windows reg command-line tool: readValue runs "reg query" through IOUtil.exec and
 * picks a value out of the output lines, while setValue and addKey run "reg add". findOpenCommand
 * and findDefaultIcon chain two readValue calls, first turning a file extension into its class
 * name and then reading a subkey of that class. check and fix read and write three lanmanserver
 * parameters, with fix writing exactly the values check expects.
 */
package com.dx.common;

import java.io.IOException;
import java.util.List;

public class WindowsRegistry {
    /**
     * Type names passed verbatim after "/t" in setValue.
     */
    public static final String REG_DWORD = "REG_DWORD";
	public static final String REG_SZ = "REG_SZ";
	public static final String REG_BINARY = "REG_BINARY";

	/**
	 * A null key queries the key's default value with "/ve" and then matches the type name REG_SZ
	 * in place of a value name.
	 */
	public static String readValue(String path, String key)
            throws IOException {
        List<String> lines = IOUtil.exec("reg query \""+ path +"\""+(key == null ? " /ve" : ""));
        // With a name, the match is " name\t" so that a value whose name merely ends with key is
        // not taken; the default value is matched as "\tREG_SZ\t".
        char frontDelimiter = (key == null ? '\t' : ' ');
        if (key == null) {
        	key = REG_SZ;
        }

        for (int i = 0; i < lines.size(); i++) {
        	String line = lines.get(i);

            int index = line.indexOf(frontDelimiter + key +'\t');
            if (index >= 0) {
            	// Returns everything after the last tab, e.g. "    EnableOpLocks\tREG_DWORD\t0x0"
            	// gives "0x0"; null is returned when no line matches.
            	return line.substring((line.lastIndexOf("\t")+1));
            }
        }

        return null;
    }

    public static void setValue(String path, String name, String value, String type)
            throws IOException {
    	// A null name writes the default value (/ve), a null type omits /t, and /f overwrites
    	// without prompting; path and value are not quoted.
    	String cmd = "reg add "+ path + (name != null ? " /v "+ name : " /ve")+
			(type != null ? " /t "+ type : "")+ " /d "+ value +" /f";
        System.out.println(cmd);
        IOUtil.exec(cmd);
    }

    public static void addKey(String key) throws IOException {
    	// Only prints the command output; nothing is checked or returned.
    	List<String> strings = IOUtil.exec("reg add "+ key);
        for (int i = 0; i < strings.size(); i++) {
			System.out.println(strings.get(i));
        }
    }
    
    private static boolean check() throws IOException {
    	String cachedOpenLimit = WindowsRegistry.readValue(
    			"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\parameters",
    			"CachedOpenLimit");
    	boolean result = true;

    	// DWORDs come back as hex text, so the two-character prefix is dropped before parsing:
    	// "0x1" gives 1; text without hex digits after the prefix throws NumberFormatException.
    	if (cachedOpenLimit == null ||
    			Integer.parseInt(cachedOpenLimit.substring(2), 16) != 0) {
    		System.out.println("CachedOpenLimit is "+ cachedOpenLimit +", should be 0x00");
    		result = false;
    	} else {
    		System.out.println("CachedOpenLimit is OK");
    	}

    	cachedOpenLimit = WindowsRegistry.readValue(
    			"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\parameters",
    			"EnableOpLocks");
    	if (cachedOpenLimit == null ||
    			Integer.parseInt(cachedOpenLimit.substring(2), 16) != 0) {
    		System.out.println("EnableOpLocs is "+ cachedOpenLimit +", should be 0x00");
    		result = false;
    	} else {
    		System.out.println("EnableOpLocs is OK");
    	}

    	cachedOpenLimit = WindowsRegistry.readValue(
    			"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\parameters",
    			"EnableOpLockForceClose");
    	// Unlike the two checks above, this one expects 1.
    	if (cachedOpenLimit == null ||
    			Integer.parseInt(cachedOpenLimit.substring(2), 16) != 1) {
    		System.out.println("EnableOpLockForceClose is "+ cachedOpenLimit +", should be 0x01");
    		result = false;
    	} else {
    		System.out.println("EnableOpLockForceClose is OK");
    	}
    	return result;
    }

	private static void fix() throws IOException {
		WindowsRegistry.setValue(
			"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\parameters",
			"CachedOpenLimit", "0", REG_DWORD);
		WindowsRegistry.setValue(
			"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\parameters",
			"EnableOpLocks", "0", REG_DWORD);
		WindowsRegistry.setValue(
			"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\lanmanserver\\parameters",
			"EnableOpLockForceClose", "1",
			REG_DWORD);
	}

	public static void main(String[] args) throws IOException {
		// Find default program for these types of file
		System.out.println(findOpenCommand(".pdf"));
		System.out.println(findOpenCommand(".doc"));
		System.out.println(findOpenCommand(".jpg"));
		System.out.println(findOpenCommand(".png"));
	}

	public static String findOpenCommand(String extension) throws IOException {
		if (!extension.startsWith(".")) {
			extension = "."+ extension;
		}

		// The default value of the extension key names its file class, e.g. ".pdf" maps to some
		// class name, and that class's Shell\Open\Command default holds the command line.
		String assoc = readValue("HKEY_CLASSES_ROOT\\"+ extension, null);
		if (assoc != null) {
			String openCommand = readValue("HKEY_CLASSES_ROOT\\"+ assoc +"\\Shell\\Open\\Command", null);
			if (openCommand != null) {
				// Quotes are removed and the text is cut at the first '%', so "\"C:\\A\\a.exe\"
				// \"%1\"" becomes "C:\A\a.exe " with its trailing space kept.
				openCommand = openCommand.replace("\"", "");
				int index = openCommand.indexOf("%");
				if (index > 0) {
					openCommand = openCommand.substring(0, index);
				}
				
				return openCommand;
			}
		}
		return null;
	}

	public static void findDefaultIcon(String extension) throws IOException {
		if (!extension.startsWith(".")) {
			extension = "."+ extension;
		}

		String assoc = readValue("HKEY_CLASSES_ROOT\\"+ extension, null);
		if (assoc != null) {
			String defaultIcon = readValue("HKEY_CLASSES_ROOT\\"+ assoc +"\\DefaultIcon", null);
			if (defaultIcon != null) {
				int index = defaultIcon.indexOf(",");
				// The text after the first comma is the icon index; the part before it is handed
				// to TextUtil.strip with '"'.
				int icon = Integer.parseInt(defaultIcon.substring(index+1).trim());
				defaultIcon = TextUtil.strip(defaultIcon.substring(0, index), '"');
				System.out.println(defaultIcon+", "+ icon);
			}
		}
	}
}
