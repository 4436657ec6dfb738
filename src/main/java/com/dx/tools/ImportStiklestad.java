/*
 * Imports volunteers from a semicolon-separated file into the person tables of partner 1238. main
 * first loads that partner's projects, functions, accreditation groups and suppliers into lookup
 * maps. It then reads the file line by line and resolves each row's names through those maps.
 * Depending on whether a person with the same first and last name exists, it inserts a new person
 * with function and project links or updates the existing one. Lookup failures are only reported
 * on standard error, and the row is still written, with null or no link for whatever was not
 * found.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Supplier;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportStiklestad {
    /**
     * Removes spaces and keeps the number only if the whole remainder parses as a long. Anything
     * else, including an empty string, becomes "". For example, "12 34 56" yields "123456" and
     * "12-34" yields "".
     */
    private static String washPhoneNumber(String number) {
        number = TextUtil.removeSpaces(number);
        try {
            Long.parseLong(number);
            return number;
        } catch (NumberFormatException ignore) {
            return "";
        }
    }

    private static boolean exists(String firstName, String lastName) throws DatabaseException {
        return Database.count("select count(*) from person where partner_id = 1238 and fornavn = ? and etternavn = ?", firstName, lastName) == 0;
    }

    /**
     * Returns the id of the first person of the partner with exactly this first and last name, or
     * 0 when there is none. main uses 0 to choose insert over update.
     */
    private static long getExistingPerson(String firstName, String lastName) throws DatabaseException {
        List<DefaultDataObject> person = DataObject.load(DefaultDataObject.class, "select id from person where partner_id = 1238 and fornavn = ? and etternavn = ?", firstName, lastName);
        if(person != null && person.size() > 0) {
            return ((Number) person.get(0).getValue("id")).longValue();
        }
        return 0;
    }

    public static void main(String[] args) throws Exception {

        try {
            Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ImportStiklestad"));
            EBConnect.initialize();

            HashMap<Integer, List<DefaultDataObject>> projectMap = new HashMap<Integer, List<DefaultDataObject>>();
            HashMap<String, Function> functionMap = new HashMap<String, Function>();
            HashMap<String, AcreditationGroup> categoryMap = new HashMap<String, AcreditationGroup>();
            HashMap<String, Supplier> supplierMap = new HashMap<String, Supplier>();

            List<DefaultDataObject> lastList = new ArrayList<DefaultDataObject>();
            // antall is the number of years before 2015 in which the project started, so a 2014
            // project gets 1. Newest projects come first.
            List<DefaultDataObject> projects = DataObject.load(DefaultDataObject.class, "select 2015 - date_format(fra, \"%Y\") as antall, ordre.id from ordre where p_id = 1238 and fra < 20150101 order by fra desc");
            for (int i = 0; i < projects.size(); i++) {
                DefaultDataObject project = projects.get(i);
                lastList.add(project);
                // Each key maps to a list holding this project and every newer one. For example,
                // projects from 2014 and 2013 give 1 -> [2014] and 2 -> [2014, 2013]. A second
                // project in the same year overwrites that key with the longer list.
                projectMap.put(((Number)project.getValue("antall")).intValue(), lastList);
                // Copying the list keeps the lists already stored in the map from growing as later
                // projects are added.
                lastList = new ArrayList<DefaultDataObject>(lastList);
            }

            List<Function> functions = DataObject.load(Function.class, "select * from funksjon where partner_id = 1238");
            for (int i = 0; i < functions.size(); i++) {
                Function function = functions.get(i);
                // Keys are lower-cased, and the lookup lower-cases too, so function names match
                // regardless of case. Categories and suppliers below must match exactly.
                functionMap.put(function.getName().toLowerCase(), function);
            }

            List<AcreditationGroup> categories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = 1238");
            for (int i = 0; i < categories.size(); i++) {
                AcreditationGroup category = categories.get(i);
                categoryMap.put(category.getName(), category);
            }

            List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where partner_id = 1238");
            for (int i = 0; i < suppliers.size(); i++) {
                Supplier supplier = suppliers.get(i);
                supplierMap.put(supplier.getName(), supplier);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\spelet-frivillige.csv")));
            // Counts data rows from 1 for the log messages. Skipped header and blank lines do not
            // advance it.
            int processedPersons = 1;
            String line = reader.readLine();
            while (line != null) {
                // Skips the header row, recognised by its first column name, and blank lines.
                if(!line.startsWith("Fornavn;") && line.length() > 0) {
                    CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, ";");
                    String firstName = tokenizer.nextToken();
                    String lastName = tokenizer.nextToken();
                    String address1 = tokenizer.nextToken();
                    String address2 = tokenizer.nextToken();
                    String postalCode = tokenizer.nextToken();
                    String post = tokenizer.nextToken();
                    // The phone column is read only to advance the tokenizer; only the mobile
                    // value is kept.
                    washPhoneNumber(tokenizer.nextToken());
                    String mobile = washPhoneNumber(tokenizer.nextToken());
                    String email = tokenizer.nextToken();
                    // Skips one column that the import does not use.
                    tokenizer.nextToken();
                    String title = tokenizer.nextToken();
                    String strCategory = tokenizer.nextToken();
                    String strSupplier = tokenizer.nextToken();
                    String notat = tokenizer.nextToken();
                    String strFunction = tokenizer.nextToken();

                    // A blank or non-numeric years column leaves 0. The map has no key 0, since
                    // every project started before 2015, so no projects are linked for such a row.
                    int years = 0;
                    try {
                        years = Integer.parseInt(tokenizer.nextToken());
                    } catch (NumberFormatException ignore) {
                    }

                    List<DefaultDataObject> projectList = projectMap.get(years);
                    // A list whose size differs from the years count means the project years do
                    // not run one per year. The mismatch is reported, but the list is still used.
                    if(projectList != null && projectList.size() != years) {
                        System.err.println(String.format("Error in project/years (%d,%d)", projectList.size(), years));
                    }

                    Supplier supplier = supplierMap.get(strSupplier);
                    if(supplier == null && strSupplier != null && !strSupplier.equals("")) {
                        System.err.println(String.format("No supplier for %s (%d) (%s)", strSupplier, processedPersons, line));
                    }

                    Function function = null;
                    if(strFunction != null) {
                        function = functionMap.get(strFunction.toLowerCase());
                    }
                    if(function == null && strFunction != null && !strFunction.equals("")) {
                        System.err.println(String.format("No function for %s (%d) (%s)", strFunction, processedPersons, line));
                    }

                    AcreditationGroup category = categoryMap.get(strCategory);

                    long existingPersonId = getExistingPerson(firstName, lastName);
                    if(existingPersonId == 0) {
                        System.out.println(String.format("Inserting %s %s (%d)", firstName, lastName, processedPersons));

                        // The value returned by execute is used as the new person's id for the
                        // link rows below.
                        long personID = Database.execute("insert into person (partner_id, fornavn, etternavn, adresse1, adresse2, postnr, poststed, mobil, epost, note, tittel, kategori_id, organisasjon_id) values (1238, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                firstName, lastName, address1, address2, postalCode, post, mobile, email, notat, title, category != null ? category.getId() : null, supplier != null ? supplier.getId() : null);
                        if(function != null) {
                            // Function links are stored with order id 0.
                            Database.execute("insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,?)", personID, function.getId(), 0);
                        }
                        if(projectList != null) {
                            for (int i = 0; i < projectList.size(); i++) {
                                DefaultDataObject project = projectList.get(i);
                                Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?,?)", personID, project.getValue("id"));
                            }
                        }

                    } else {
                        System.out.println(String.format("%s %s is duplicate (%d)", firstName, lastName, processedPersons));
                        // An existing person only gets the address and category refreshed. Mobile,
                        // email, note, title, supplier and project links are left as they are.
                        Database.execute("update person set adresse1 = ?, adresse2 = ?, postnr = ?, poststed = ?, kategori_id = ? where id = ?",
                                address1, address2, postalCode, post, category != null ? category.getId() : null, existingPersonId);

                        if(function != null) {
                            // Uses replace instead of insert, since this person may already have
                            // function rows.
                            Database.execute("replace into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,?)", existingPersonId, function.getId(), 0);
                        }
                    }

                    processedPersons++;
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after success or after a caught exception, so the process ends with status 0
        // either way.
        System.exit(0);
    }

}
