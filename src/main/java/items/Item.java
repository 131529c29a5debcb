/*
 * Base for list entries: each takes its x, font and spacing from the owning ItemList, with spacing
 * set to the list width. Subclasses report their height and paint at an offset, returning the next
 * one.
 */
package items;

import javax.microedition.lcdui.Graphics;

public abstract class Item {
	public int x;
	public int spacing;
	public BitmapFont font;
	public boolean hidden;
	protected ItemList owner;

	public Item(ItemList owner) {
		this.owner = owner;
		this.x = 0;
		this.spacing = owner.width;
		this.font = owner.font;
	}

	/* размер контента */
	abstract int contentHeight();

	/* отрисовка пункта списка */
	abstract int paint(Graphics g, int offset);

	public final int getHeight() {
		return (!this.hidden ? this.contentHeight() : 0);
	}

	public final void drawText(Graphics g, String text, int xC, int yC) {
		this.font.drawString(g, xC, yC, text);
	}
}
