/*
 * Builds fee and transaction-cost conditions for active partners that have no betingelse
 * configuration yet and writes them as replace statements to a SQL file. The query returns partner
 * rows ordered by partner_id, and the loop makes one Betingelser per distinct partner. Each
 * Betingelser derives its customer and public amounts from the partner's web fee settings, and
 * printSql then writes eight konfigurasjon rows for it.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ReadNewBetingelser
{
	public static void main(String[] args) throws Exception
	{
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ReadNewBetingelser"));
		EBConnect.initialize();

		ArrayList<Betingelser> betingelsers = new ArrayList<Betingelser>();
		Betingelser currentBetingelser = null;
		// The left join with parameter_id is null keeps only partners above 99 with ebillett 2
		// that are not inactive and have no betingelse: parameters; the if() columns turn zero,
		// null or, for the web fee, the default 5 into empty strings and set flags to 'ja'.
		List<DefaultDataObject> betingelser = DataObject.load(DefaultDataObject.class,
				"select  ixpartner.partner_id, ixpartner.navn, if(belast_kred_k_avg != 0, 'ja', '') belast_kred_k_avg, if(belast_kred_k_avg_kultur = 0 or belast_kred_k_avg_kultur is null, '', 'ja') as belast_kred_k_avg_kultur, " +
						"\nif(ixpartner.web_avgift_pr_billett = 0 or ixpartner.web_avgift_pr_billett = 5, '', cast(ixpartner.web_avgift_pr_billett as char)) as web_avgift_pr_billett, " +
						"\nif(ixpartner.partners_andel_av_web_avgift_pr_billett = 0 or ixpartner.partners_andel_av_web_avgift_pr_billett is null, '', cast(ixpartner.partners_andel_av_web_avgift_pr_billett as char)) as partners_andel_av_web_avgift_pr_billett, " +
						"\nif(ixpartner.webavgift_inkludert_i_pris = false or ixpartner.webavgift_inkludert_i_pris is null, '', 'ja') as webavgift_inkludert_i_pris, ixpartner.navn, konfigurasjon.parameter_id, konfigurasjon.verdi from ixpartner left join konfigurasjon on " +
								  "ixpartner.partner_id = konfigurasjon.partner_id and konfigurasjon.parameter_id like 'betingelse:%' where ixpartner.partner_id > 99 and ixpartner.ebillett = 2 and ixpartner.ikke_aktiv = false and konfigurasjon.parameter_id is null order by ixpartner.partner_id");

		for (int i = 0; i < betingelser.size(); i++)
		{
			DefaultDataObject betingelse = betingelser.get(i);
			int partner_id = ((Number) betingelse.getValue("partner_id")).intValue();
			// Rows arrive sorted by partner_id, so comparing with the previous partner is enough
			// to create one entry per partner.
			if (currentBetingelser == null || currentBetingelser.partnerID != partner_id)
			{
				currentBetingelser = new Betingelser(partner_id, betingelse.getValue("navn").toString(),
					betingelse.getValue("belast_kred_k_avg").toString(),
					betingelse.getValue("belast_kred_k_avg_kultur").toString(),
				betingelse.getValue("web_avgift_pr_billett").toString(),
				betingelse.getValue("partners_andel_av_web_avgift_pr_billett").toString(),
				betingelse.getValue("webavgift_inkludert_i_pris").toString());
				betingelsers.add(currentBetingelser);
			}
		}
		
		// All statements go to one output file, partner by partner in query order.
		PrintStream out = new PrintStream(new FileOutputStream("c:\\tmp\\betingelser.sql"));
		for (int i = 0; i < betingelsers.size(); i++)
		{
			Betingelser partnerBetingelser = betingelsers.get(i);
		     partnerBetingelser.printSql(out);
		}
		System.exit(0);


	}
	
	/**
	 * One partner's derived values; fees are whole numbers and transaction costs are fractions,
	 * with defaults of a fee of 5, a customer cost of 0.028 and a public cost of 0.
	 */
	private static class Betingelser
	{
		int partnerID;
		private String navn;

		int avgKundeKultur = 5;
		int avgKundeKino = 5;

		int avgPublikumKultur = 5;
		int avgPublikumKino = 5;

		float trKundeKultur = 0.028f;
		float trKundeKino = 0.028f;
		float trPublikumKultur = 0.0f;
		float trPublikumKino = 0.0f;

		boolean belastKredKAvg = false;
		boolean belastKredKAvgKultur = false;
		int webAvgift = 5;
		int partnersAndel = 0;
		boolean webAvgiftInkludert = false;


		private Betingelser(int partnerID, String navn, String belastKredKAvg, String belastKredKAvgKultur, String webAvgift, String partnersAndel, String webAvgiftInkludert)
		{
			// An empty web fee, which the query produces for 0 or 5, means 5; other text must
			// parse as an integer or the constructor throws NumberFormatException.
			if (webAvgift.equals(""))
			{
				this.webAvgift = 5;
			}
			else
			{
				this.webAvgift = Integer.parseInt(webAvgift);
			}

			if (partnersAndel.equals(""))
			{
				this.partnersAndel = 0;
			}
			else
			{
				this.partnersAndel = Integer.parseInt(partnersAndel);
			}

			if (belastKredKAvg.equals("ja"))
			{
				this.belastKredKAvg = true;
			}
			if (belastKredKAvgKultur.equals("ja"))
			{
				this.belastKredKAvgKultur = true;
			}

			this.partnerID = partnerID;
			this.navn = navn;
			this.webAvgiftInkludert = webAvgiftInkludert.equals("ja");
			// Either flag puts 0.028 on the public's kultur cost; only belastKredKAvg also sets
			// the kino cost.
			if (this.belastKredKAvg)
			{
				trPublikumKultur = 0.028f;
				trPublikumKino = 0.028f;
			}
			if (this.belastKredKAvgKultur)
			{
				trPublikumKultur = 0.028f;
			}

			// Prints the partner id when its web fee is above 5 and it takes no share.
			if (this.webAvgift > 5  && this.partnersAndel == 0)
			{
				System.out.println(String.format("%d is paying more", partnerID));
			}

			// When the web fee is included in the price the public pays no separate fee; otherwise
			// it pays the full web fee.
			if (this.webAvgiftInkludert)
			{
				avgPublikumKultur = 0;
				avgPublikumKino = 0;
			}
			else
			{
				avgPublikumKultur = this.webAvgift;
				avgPublikumKino = this.webAvgift;
			}

			// The customer fee is the web fee less the partner's share, so fee 10 and share 3 give
			// 7 for both kino and kultur.
			avgKundeKultur = this.webAvgift - this.partnersAndel;
			avgKundeKino = this.webAvgift - this.partnersAndel;
		}

		/**
		 * Writes one replace statement for each combination of kunde or publikum, formgebyr or
		 * transkost, and kino or kultur; each value is formatted with %s, so 0.028f appears as
		 * 0.028 and 7 as 7.
		 */
		public void printSql(PrintStream out)
		{
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:formgebyr:kino", partnerID, avgKundeKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:formgebyr:kultur", partnerID, avgKundeKultur));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:transkost:kino", partnerID, trKundeKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:transkost:kultur", partnerID, trKundeKultur));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:formgebyr:kino", partnerID, avgPublikumKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:formgebyr:kultur", partnerID, avgPublikumKultur));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:transkost:kino", partnerID, trPublikumKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:transkost:kultur", partnerID, trPublikumKultur));

		}

		/**
		 * Semicolon-separated line of inputs and derived values; a zero share and zero public
		 * costs print as empty fields.
		 */
		@Override
		public String toString()
		{
			return String.format("%d;%s;%s;%s;%d;%s;%s;%s;%d;%s;%d;%s;%d;%s;%d",
					partnerID,
					navn,
					(belastKredKAvg ? "ja" : ""),
					(belastKredKAvgKultur ? "ja" : ""),
					webAvgift,
					(partnersAndel == 0 ? "" : partnersAndel),
					(webAvgiftInkludert ? "ja" : ""),
					trKundeKultur, avgKundeKultur,
					trKundeKino, avgKundeKino,
					trPublikumKultur == 0 ?  "" : trPublikumKultur, avgPublikumKultur,
					trPublikumKino == 0 ?  "" : trPublikumKino, avgPublikumKino);
		}

		/**
		 * Two entries are equal exactly when their partner ids match, consistent with hashCode
		 * returning the id.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			Betingelser that = (Betingelser) o;

			if (partnerID != that.partnerID)
			{
				return false;
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			return partnerID;
		}
	}
}
