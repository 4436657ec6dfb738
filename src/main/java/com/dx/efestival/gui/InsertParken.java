/*
 * Command-line import that reads a pipe-separated personnel file line by line. For each line it
 * inserts a person row, then links that person to the functions named in the fifth field. Function
 * ids come from the static keyword map, and getFunctions matches each keyword as a
 * case-insensitive substring of that field. Every field passes through strip first, which drops
 * its first and last character.
 */
package com.dx.efestival.gui;

import com.dx.common.DXStringTokenizer;
import com.dx.db.Database;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class InsertParken {
    /**
     * Maps each keyword to a function id; several keywords share the same id.
     */
    private static HashMap<String,Integer> map = new HashMap<String,Integer>();
    static {
        map.put("rigg", 162);
        map.put("billett", 155);
        map.put("sjåfør", 169);
        map.put("transport", 169);
        map.put("catering", 161);
        map.put("servering", 161);
        map.put("renovasjon", 161);
        map.put("bong", 171);
        map.put("artistvert", 158);
    }

    public static void main(String[] args) throws Exception {
        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";
        EBConnect.initialize();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\2008_personell.csv")));
        String line = reader.readLine();

        while(line != null) {
            System.out.println("inserting " + line);
            // Field order: first name, last name, mobile, email, then a free-text list of
            // functions.
            DXStringTokenizer tokenizer = new DXStringTokenizer(line, "|");
            String firstName = strip(tokenizer.nextToken());
            String lastName = strip(tokenizer.nextToken());
            String mobile = strip(tokenizer.nextToken());
            String email = strip(tokenizer.nextToken());
            String sql = "insert into person (partner_id, fornavn, etternavn, mobil, epost) values (1003, ?, ?, ?, ?)";
            // The value returned by this insert is used as person_id in the link rows below.
            long id = Database.execute(sql, firstName, lastName, mobile, email);

            ArrayList<Integer> functions = getFunctions(strip(tokenizer.nextToken()));
            if (functions != null && functions.size() > 0) {
                for(int i=0 ; i<functions.size() ; i++) {
                    Integer fID = functions.get(i);
                    Database.execute("insert into person_funksjon (person_id, funksjon_id) values (?, ?)", id, fID);
                }
            }

            line = reader.readLine();
        }
    }

    private static ArrayList<Integer> getFunctions(String f) {
        if (f == null) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            // Example: "Catering og servering" matches two keywords that both map to one id, and
            // the contains check adds that id only once.
            if (f.toLowerCase().contains(key) && !list.contains(map.get(key))) {
                list.add(map.get(key));
            }
        }
        return list;
    }

    private static String strip(String s) {
        if (s == null) {
            return null;
        }
        // Example: "Ola" with its surrounding quotes becomes Ola. Strings shorter than two
        // characters come back unchanged.
        return s.length() >= 2 ? s.substring(1,s.length()-1) : s;
    }
}
