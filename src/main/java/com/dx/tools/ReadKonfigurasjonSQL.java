/*
 * Reads a text file, prints it whole, then prints each piece between semicolons on its own, one
 * SQL statement at a time.
 */
package com.dx.tools;

import com.dx.common.IOUtil;

import java.util.StringTokenizer;

public class ReadKonfigurasjonSQL
{
	public static void main(String[] args) throws Exception
	{
		String s = new String(IOUtil.readFile("c:\\tmp\\konfigurasjon.txt"));
		System.out.println(s);
		StringTokenizer tokenizer = new StringTokenizer(s, ";");
		while (tokenizer.hasMoreTokens())
		{
			String sql = tokenizer.nextToken();
			System.out.println(sql);
		}
	}
}
