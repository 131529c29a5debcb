/*
 * Draws text from one atlas image using a 256-entry glyph table read from a resource; atlas must
 * be assigned before drawString is called. Each entry packs the glyph width in bits 8 to 12, its
 * atlas row from bit 13 up and a horizontal atlas offset in the low byte.
 */
package items;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Класс шрифта */
public final class BitmapFont {

	private int[] glyphs;
	public int glyphHeight;
	public Image atlas;

	public BitmapFont(String fileName) {
		try {
			InputStream iS = getClass().getResourceAsStream(fileName);
			// Resource layout: one byte of glyph height, then two bytes per code 0 to 255, the
			// first stored one higher and the second one lower than the packed value.
			this.glyphHeight = iS.read();
			this.glyphs = new int[256];
			for (int i = 0; i < 256; i++) {
				this.glyphs[i] = ((iS.read() - 1) << 8);
				this.glyphs[i] += iS.read() + 1;
			}
			iS.close();
		} catch (IOException e) {
		}
	}

	/* возвращаемая ширина символа */
	public final int charWidth(char c) {
		int i = c;
		if (c == ' ') {
			return glyphHeight >> 2;
		}
		// Cyrillic letters 1040 to 1103 map to codes 192 to 255; ё and Ё reuse the glyphs of е
		// (229) and Е (197). A space is a quarter of the glyph height wide.
		if (i > 1039 && i < 1104) {
			i -= 848;
		} else if (i == 1105) {
			i = 229;
		} else if (i == 1025) {
			i = 197;
		} else if (i < 32 || i >= 256) {
			return 0;
		}
		return ((this.glyphs[i]) & 0x1F00) >> 8;
	}

	
	/* возвращаемая длина символов */
	public final int stringWidth(String s) {
		int l = s == null ? 0 : s.length(), w = 0;
		for (int i = 0; i < l; i++) {
			w += this.charWidth(s.charAt(i));
		}
		return w;
	}

	/* рендеринг. символов */
	public final void drawString(Graphics g, int x, int y, String s) {

		int xCl = g.getClipX(), yCl = g.getClipY(), winW = g.getClipWidth(), winH = g
				.getClipHeight();
		int pos = x, txtL = s.length();
		for (int i = 0; i < txtL; i++) {

			int c = s.charAt(i), xC = 0, yC = 0, w = 0;

			if (c == ' ') {
				pos += this.glyphHeight >> 2;
				continue;
			}

			if (c > 1039 && c < 1104) {
				c -= 848;
			} else if (c == 1105) {
				c = 229;
			} else if (c == 1025) {
				c = 197;
			} else if (c < 32 || c >= 256) {
				continue;
			}

			w = ((this.glyphs[c]) & 0x1F00) >> 8;
			xC = pos - ((this.glyphs[c]) & 0xFF);
			// A glyph partly left of the clip is narrowed and moved to the clip edge while xC
			// keeps the atlas aligned; a glyph wholly past the right edge ends the loop.
			if (pos < xCl) {
				if (pos + w <= xCl) {
					pos += w;
					continue;
				}
				w -= xCl - pos;
				pos = xCl;
			}

			if (pos + w > xCl + winW) {
				if (pos >= xCl + winW) {
					break;
				} else {
					w = xCl + winW - pos;
				}
			}

			yC = this.glyphs[c] >> 13;
			g.setClip(pos, y, w, this.glyphHeight);
			g.drawImage(this.atlas, xC, y - yC * this.glyphHeight, Graphics.TOP | Graphics.LEFT);
			pos += w;
			if (c == '1') {
				pos++;
			}
		}
		g.setClip(xCl, yCl, winW, winH);
	}
}
