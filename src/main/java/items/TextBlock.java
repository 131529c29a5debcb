/*
 * Wraps text into lines no wider than spacing, which Item sets to the list width, and paints the
 * lines that fall inside the list. wrapLines must run after text is set and before painting or
 * measuring, since lines holds the start index of each line followed by the text length.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Item {

	public String text;
	public int align = 0;
	private Vector lines;

	public TextBlock(ItemList owner) {
		super(owner);
	}

	/**
	 * Разбиение текста на строки
	 */
	public final void wrapLines() {
		int o = 0, w = 0, s = 0, pos = 0;
		boolean add = false;

		char c;
		int length = text.length();
		this.lines = new Vector();
		this.lines.addElement(new Integer(0));
		while (pos < length) {
			add = false;
			w = 0;
			s = 0;
			o = 0;
			// Adds character widths until spacing is reached. A line breaks after its last space,
			// or at a newline, where a following '\r' is skipped; with no space, the character
			// that crossed the limit starts the next line.
			while (w < this.spacing) {
				if (pos + o >= length) {
					this.lines.addElement(new Integer(this.text.length()));
					return;
				}
				c = this.text.charAt(pos + o);
				if (c == '\n') {
					add = true;
					s = pos + o + 1;
					if (s < length) {
						c = this.text.charAt(s);
					}
					if (c == '\r') {
						s++;
					}

					break;
				}
				if (c == ' ') {
					s = pos + o + 1;
					add = true;
				}
				w += this.font.charWidth(c);
				o++;
			}
			if (!add) {
				s = pos + o - 1;
			}
			this.lines.addElement(new Integer(s));
			pos = s;
		}
	}

	/* рендеринг строк */
	protected final int paint(Graphics g, int offset) {
		int y = offset, xC = 0, vLimitT, vLimitB, h;
		String str = null;
		h = this.font.glyphHeight;
		vLimitT = this.owner.y + h;
		vLimitB = this.owner.y + this.owner.height;
		int c = this.lines.size();
		for (int i = 1; i < c; i++) {
			// y is the bottom of line i. Lines starting above the list top are skipped, and
			// painting stops at the first line ending below the list bottom, which ItemList also
			// treats as the end.
			y += h;
			if (y < vLimitT) {
				continue;
			}
			if (y > vLimitB) {
				break;
			}
			str = this.text.substring(((Integer)this.lines
					.elementAt(i - 1)).intValue(), ((Integer)this.lines
							.elementAt(i)).intValue());
			int x = str.length() - 1;
			while (x > 0
					&& (str.charAt(x) == '\n' || str.charAt(x) == '\r')) {
				x--;
			}
			xC = this.x + this.owner.x;
			str = str.substring(0, x + 1);
			switch (this.align) {
			case Graphics.HCENTER: {
				x = this.font.stringWidth(str);
				// The shift applies after the subtraction: spacing 100 and a 40 px string give 30.
				xC += this.spacing - x >> 1;
				break;
			}
			default:
				break;
			}
			x = y - h;
			this.drawText(g, str, xC, x);
		}
		return y;
	}

	/* возвращаемый размер по высоте */
	public final int contentHeight() {
		return (this.lines.size() - 1) * this.font.glyphHeight;
	}
}
