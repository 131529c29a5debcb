/*
 * Loads a text resource kept in a single-byte Cyrillic encoding, each byte stored 8 below its
 * value, into a StringBuffer. A read error stops loading and returns what was read so far.
 */
package items;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TextLoader {

	/* преобразование к юникоду */
	private static char toChar(byte src) {
		char result;
		
		if (src < 0) {
			if (src == -88) {
				result = '\u0401';
			} else if (src == -72) {
				result = '\u0451';
			} else {
				// Worked: byte 192, read as -64, gives 64 - 48 = 16, so U+0410, А; -88 and -72
				// give Ё and ё.
				result = (char) ('\u0400' | (src & 0x7F) - 48);
			}
		} else {
			result = (char) src;
		}
		return result;
	}

	/* чтение всего потока; байты хранятся со смещением -8 */
	private static StringBuffer readAll(InputStream iS) {
		DataInputStream dIS;
		int read;
		StringBuffer sB;
		dIS = new DataInputStream(iS);
		sB = new StringBuffer();
		try {
			while ((read = dIS.read()) != -1) {
				sB.append(toChar((byte) (read + 8)));
			}
		} catch (IOException e) {
		}
		try {
			dIS.close();
		} catch (IOException e) {
		}
		return sB;
	}

	// прочитанный текст
	public static StringBuffer loadText(String name) {
		return (readAll(new Object().getClass().getResourceAsStream(name)));
	}
}
