// Stand-in for the NFC reader library com.dx.nfc (a device): see Reader.
package com.dx.nfc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain stand-in for the NFC reader (no device is driven here). Reader n takes its cards from the
 * folder nfc/reader&lt;n&gt; under the system property "nfc.dir" (default: the working directory):
 * each file put there is one card presented to the reader, holding ticket ids (ixshow_tickets.id)
 * separated by commas, spaces or line breaks. A card file is removed once it has been read, as a
 * card is taken away from a real reader.
 */
public class Reader {
	private static final long POLL_MILLIS = 200;

	private final File folder;
	private Card lastCard;

	public Reader(int number) throws NfcException {
		if (number < 0) {
			throw new NfcException("Ugyldig NFC-leser " + number);
		}
		folder = new File(new File(System.getProperty("nfc.dir", System.getProperty("user.dir")), "nfc"), "reader" + number);
	}

	/**
	 * Blocks until a card is presented and returns it.
	 */
	public Card waitForCard() throws NfcException {
		while (true) {
			File[] files = folder.listFiles();
			if (files != null && files.length > 0) {
				Arrays.sort(files);
				for (File file : files) {
					if (file.isFile()) {
						lastCard = readCard(file);
						return lastCard;
					}
				}
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				throw new NfcException("Avbrutt mens leseren ventet på kort", e);
			}
		}
	}

	/**
	 * The ticket ids of the card last read; empty before any card.
	 */
	public long[] getTicketIDs() {
		return lastCard == null ? new long[0] : lastCard.getTicketIDs();
	}

	private Card readCard(File file) throws NfcException {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Files.delete(file.toPath());
			return new Card(parseTicketIDs(text));
		} catch (IOException e) {
			throw new NfcException("Kunne ikke lese kortet " + file.getName(), e);
		} catch (NumberFormatException e) {
			throw new NfcException("Ugyldig billett-id på kortet " + file.getName(), e);
		}
	}

	static long[] parseTicketIDs(String text) {
		List<Long> ids = new ArrayList<Long>();
		for (String part : text.trim().split("[,\\s]+")) {
			if (part.length() > 0) {
				ids.add(Long.parseLong(part));
			}
		}
		long[] result = new long[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}
}
