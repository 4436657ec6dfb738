/*
 * Prints one SQL update per show pair without running it. Each update sets kategori_id on the
 * persons who hold tickets with status null and antall above zero for that show, within one
 * partner.
 */
package com.dx.tools;

public class FixNarvikKategoriID {

	private final static int INDEX_FRSID = 0;
	private final static int INDEX_KATID = 1;

	public static void main(String[] args) throws Exception {
		// Each row holds a show ID at INDEX_FRSID and a category ID at INDEX_KATID.
		int[][] shows = {
				{4096237, 821},
				{4096256, 820},
				{4099341, 819},
				{4099342, 818},
				{4099343, 817},
				{4099344, 816}
		};
		for(int i=0;i<shows.length;i++){
			System.out.println(String.format("update person set kategori_id = %d where partner_id = 1175 and id in (select person_id from ixshow_tickets where show_id = %d and status is null and antall > 0)", shows[i][INDEX_KATID], shows[i][INDEX_FRSID]));
		}
	}
}
