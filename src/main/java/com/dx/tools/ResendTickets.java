/*
 * Works with one fixed set of ebreceipt rows, selected by partner, dates, status and an unsent
 * mail status, with a few addresses excluded. smain prints those rows' mail addresses joined by
 * semicolons. main asks a remote HTTP service to send the mail for each receipt and prints each
 * address with the service's reply.
 */
package com.dx.tools;

import com.dx.common.IOUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ResendTickets
{


	/**
	 * Not the entry point; it only prints the addresses on one line, each followed by a semicolon.
	 */
	public static void smain(String[] args)
	{
		try
		{
			Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ResendTickets"));
			EBConnect.initialize();

			List<DefaultDataObject> loaded = DataObject.load(DefaultDataObject.class,
					"select mailadr from ebreceipt where partner_id = 1003 and fdato = 20130816 and dato = 20130805 and t_status = 23 and mail_send_status is null and mailadr not in ('recipient1@mail.example','recipient2@mail.example', 'recipient3@mail.example','recipient4@mail.example','recipient5@mail.example')");

			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < loaded.size(); i++)
			{
				DefaultDataObject object = loaded.get(i);
			    buf.append(String.format("%s;", object.getValue("mailadr").toString()));
			}
			System.out.println(buf.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		System.exit(0);
	}

	/**
	 * Any failure, including one receipt's request, stops the loop, prints the stack trace and
	 * exits, so receipts after it are not attempted.
	 */
	public static void main(String[] args)
	{
		try
		{
			Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ResendTickets"));
			EBConnect.initialize();

			List<DefaultDataObject> loaded = DataObject.load(DefaultDataObject.class,
					"select partner_id, id, sess_id, mailadr from ebreceipt where partner_id = 1003 and fdato = 20130816 and dato = 20130805 and t_status = 23 and mail_send_status is null and mailadr not in ('recipient1@mail.example','recipient2@mail.example', 'recipient3@mail.example','recipient4@mail.example','recipient5@mail.example')");

			for (int i = 0; i < loaded.size(); i++)
			{
				DefaultDataObject object = loaded.get(i);
				// The request path carries the partner id, the receipt id and the session id, in
				// that order.
				String url = String.format("https://pay.ticketing.example/index.php/communications/sendmail/%d/%d/%s", ((Number) object.getValue("partner_id")).intValue(),
				                                                                                       ((Number) object.getValue("id")).intValue(),
				                                                                                       object.getValue("sess_id").toString());
				URLConnection urlConnection = new URL(url).openConnection();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				IOUtil.copy(urlConnection.getInputStream(), output);
				// The response body is decoded with the platform's default charset.
				String result = new String(output.toByteArray());
				System.out.println(String.format("%s: %s", object.getValue("mailadr").toString(), result));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		System.exit(0);
	}

}
