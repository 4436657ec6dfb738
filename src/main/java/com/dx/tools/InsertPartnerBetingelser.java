/*
 * Loads per-partner fee settings from a semicolon-separated file into the konfigurasjon table.
 * After setting up the application values and connection, main reads the fixed file line by line,
 * skips the first four lines, and takes the partner ID and eight fee columns from each remaining
 * line. Each non-empty fee becomes one insert whose parameter key combines customer or audience,
 * handling or transaction fee, and cinema or culture. Transaction fees are scaled through
 * formatTransactionFee before they are stored.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class InsertPartnerBetingelser {
    private static final String INSERT_SQL = "insert into konfigurasjon (parameter_id, partner_id, verdi) values (?, ?, ?)";

	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("InsertPartnerBetingelser"));
		EBConnect.initialize();

        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\partnere-betingelser-ny-lagring.csv")));

        int lineNum = 1;
        String line = in.readLine();
        while (line != null) {
            // the first four lines are headers
            if (lineNum++ > 4) {
                CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, ";");
                // Columns 1 and 2 are read only to move past them; column 3 must parse as an
                // integer, or Integer.valueOf throws and main ends.
                tokenizer.nextToken();
                tokenizer.nextToken();
                int partnerID = Integer.valueOf(tokenizer.nextToken());
                // Columns 4 to 8 are skipped, so the fee columns always start at column 9 of each
                // line.
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                String cinemaCustomerHandlingFee = tokenizer.nextToken();
                String cinemaCustomerTransFee = tokenizer.nextToken();
                String cinemaPurchaseHandlingFee = tokenizer.nextToken();
                String cinemaPurchaseTransFee = tokenizer.nextToken();
                String cultureCustomerHandlingFee = tokenizer.nextToken();
                String cultureCustomerTransFee = tokenizer.nextToken();
                String culturePurchaseHandlingFee = tokenizer.nextToken();
                String culturePurchaseTransFee = tokenizer.nextToken();

                // An empty fee column writes no row, so a partner gets only the parameters that
                // have a value in the file.
                if (cinemaCustomerHandlingFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:kunde:formgebyr:kino", partnerID, cinemaCustomerHandlingFee);

                if (cultureCustomerHandlingFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:kunde:formgebyr:kultur", partnerID, cultureCustomerHandlingFee);

                if (cinemaCustomerTransFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:kunde:transkost:kino", partnerID, formatTransactionFee(cinemaCustomerTransFee));

                if (cultureCustomerTransFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:kunde:transkost:kultur", partnerID, formatTransactionFee(cultureCustomerTransFee));

                if (cinemaPurchaseHandlingFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:publikum:formgebyr:kino", partnerID, cinemaPurchaseHandlingFee);

                if (culturePurchaseHandlingFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:publikum:formgebyr:kultur", partnerID, culturePurchaseHandlingFee);

                if (cinemaPurchaseTransFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:publikum:transkost:kino", partnerID, formatTransactionFee(cinemaPurchaseTransFee));

                if (culturePurchaseTransFee.length() > 0)
                    Database.execute(INSERT_SQL, "betingelse:publikum:transkost:kultur", partnerID, formatTransactionFee(culturePurchaseTransFee));
            }

            line = in.readLine();
        }

        // System.exit ends the program once the last line has been handled.
        System.exit(0);
    }

    /**
     * Divides the value by 100 and formats it with at most three decimals, using a dot as the
     * decimal separator. For example, "250" becomes "2.5" and "1234" becomes "12.34". Every call
     * in main passes a non-empty string, so the empty-string branch is not reached from there.
     */
    private static String formatTransactionFee(String transactionFee) {
		return transactionFee.length() > 0 ? new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.ENGLISH)).format(Double.parseDouble(transactionFee) / 100.0) : "";
	}
}
