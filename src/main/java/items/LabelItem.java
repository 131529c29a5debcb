/*
 * Paints one line of text with an optional icon on its left, both centred vertically in a row as
 * tall as the taller of the two. setIcon moves the text right by the icon width plus 4 px, and the
 * icon is drawn 1 px below centre.
 */
package items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelItem extends Item {

	public int width;
	public String label;
	private Image icon;

	public LabelItem(ItemList owner, String label) {
		super(owner);
		this.label = label;
	}

	public final void setIcon(Image im) {
		this.icon = im;
		this.width = im.getWidth() + 4;
	}

	/* рендеринг */
	protected final int paint(Graphics g, int offset) {
		int y = (this.contentHeight() - this.font.glyphHeight) / 2;
		if (this.icon != null) {
			int k = (this.contentHeight() - this.icon.getHeight()) / 2;
			g.drawImage(this.icon, this.owner.x + this.x, offset + k + 1, 0);
		}
		this.drawText(g, this.label, this.owner.x + this.x + this.width, offset
				+ y);
		return offset + this.getHeight();
	}

	// получить высота
	public final int contentHeight() {
		int y0 = this.font.glyphHeight;

		y0 = Math.max(y0, this.icon != null ? this.icon.getHeight() : 0);
		return y0;
	}
}
