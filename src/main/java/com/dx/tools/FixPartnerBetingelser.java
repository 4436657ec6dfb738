/*
 * Reads partner_id;value lines from a CSV file until readLine returns null. For each line it sets
 * the partner's web fee per ticket to that value and the partner's share of it to the value minus
 * 5.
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

public class FixPartnerBetingelser {

	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("InsertPartnerBetingelser"));
		EBConnect.initialize();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\partner-update.csv")));
		String line = reader.readLine();
		CSVStringTokenizer tokenizer = null;
		while(line != null){
			tokenizer = new CSVStringTokenizer(line, ";");
			// Only the first two tokens are used; a non-numeric token throws NumberFormatException
			// and stops the run before later lines.
			int partnerID = Integer.valueOf(tokenizer.nextToken());
			int verdi = Integer.valueOf(tokenizer.nextToken());
			Database.execute("update ixpartner set web_avgift_pr_billett = ?, partners_andel_av_web_avgift_pr_billett = ? where partner_id = ?"
					,verdi,verdi-5,partnerID);
			line = reader.readLine();
		}
		System.exit(0);
	}
}
