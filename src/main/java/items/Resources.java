package items;

import java.util.Vector;

/**
 * Texts and fonts, each picked by the order it was loaded in. A texts file holds one text a line.
 */
public final class Resources {

	private static Vector texts = new Vector();
	private static Vector fonts = new Vector();

	/* загрузка текстов, по одному на строку */
	public static void loadTexts(String path) {
		String all = TextLoader.loadText(path).toString();
		Vector lines = new Vector();
		int start = 0, end;
		while ((end = all.indexOf('\n', start)) != -1) {
			lines.addElement(all.substring(start, end));
			start = end + 1;
		}
		lines.addElement(all.substring(start));
		texts.addElement(lines);
	}

	public static void loadFont(String path) {
		fonts.addElement(new BitmapFont(path));
	}

	public static BitmapFont getFont(int index) {
		return (BitmapFont) fonts.elementAt(index);
	}

	public static String getText(int file, int line) {
		return (String) ((Vector) texts.elementAt(file)).elementAt(line);
	}
}
