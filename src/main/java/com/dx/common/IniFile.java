/*
 * Parses an INI-style file into one Properties per [section], keyed by the trimmed, upper-cased
 * section name; getSection upper-cases its argument, so lookups ignore case. The constructor reads
 * lines until it meets a header. readSection then takes the key=value lines up to the next header
 * and leaves that header in nextSection for the loop to handle. Lines before the first header are
 * ignored, and a repeated section name replaces the earlier section.
 */
package com.dx.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class IniFile {

  private HashMap<String, Properties> sectionMap;

  private String nextSection;

  public IniFile(File file) throws IOException {

    sectionMap = new HashMap<String, Properties>();

    FileInputStream fileInputStream = new FileInputStream(file);
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
    String line = bufferedReader.readLine();
    while (line != null) {
      if (isSection(line)) {
        Properties readSection = readSection(bufferedReader);
        sectionMap.put(getSectionName(line), readSection);
        line = nextSection;
        continue;
      }
      line = bufferedReader.readLine();
    }
  }

  public IniFile(String filename) throws IOException {
    this(new File(filename));
  }

  /**
   * [dette er en seksjon]
   * 
   * @param line
   */
  private boolean isSection(String line) {
    String trim = line.trim();
    // Both ends are checked on the trimmed text, so surrounding spaces do not matter.
    return trim.startsWith("[") && trim.endsWith("]");
  }

  private String getSectionName(String line) {
    String trim = line.trim();
    // For example, " [ Main ] " becomes MAIN.
    return trim.substring(1, trim.length() - 1).trim().toUpperCase();
  }

  private Collection<String> getSections() {
    return sectionMap.keySet();
  }

  private Properties readSection(BufferedReader bufferedReader) throws IOException {
    Properties properties = new Properties();
    // The section header that ends this section is kept in nextSection so the constructor's loop
    // handles it next; it stays null when the file ends.
    nextSection = null;
    bufferedReader.mark(0);
    String line = bufferedReader.readLine();
    while (line != null) {
      if (isSection(line)) {
        nextSection = line;
        return properties;
      } else {
        bufferedReader.mark(0);
        String trim = line.trim();
        // Blank lines and lines starting with # are skipped. A line without =, or one starting
        // with =, is dropped. Only the first = splits the line, so "url = a=b" gives key url and
        // value a=b.
        if (trim.length() > 0 && !trim.startsWith("#")) {
          int index = trim.indexOf("=");
          if (index > 0) {
            String key = trim.substring(0, index).trim();
            String value = trim.substring(index + 1).trim();
            properties.setProperty(key, value);
          }
        }
      }
      line = bufferedReader.readLine();
    }

    return properties;
  }

  public Properties getSection(String section) {
    // Returns null when the section is absent; a null argument throws NullPointerException.
    return sectionMap.get(section.toUpperCase());
  }

  public static void main(String[] args) throws IOException {
    IniFile iniFile = new IniFile(new File("dxbill.ini"));
    Collection<String> sections = iniFile.getSections();
    Iterator<String> iter = sections.iterator();
    while (iter.hasNext()) {
      String section = iter.next();
      System.out.println(section);
      Properties properties = iniFile.getSection(section);
      properties.list(System.out);
    }

  }
}
