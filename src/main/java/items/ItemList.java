/*
 * Scrolls a vertical list of Items inside the rectangle x, y, width, height. The view is kept as
 * topIndex, the first item drawn, and topOffset, the pixels of that item above the top edge.
 * scrollTo turns rows into a pixel distance, and applyScroll walks item heights to find the new
 * pair. refresh recomputes lastIndex and maxOffset, the furthest scroll position that applyScroll
 * clamps to, so it is called after items change.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** список */
public final class ItemList {
	public int x, y, width, height, spacing, rowStep, fastStep, topIndex,
			topOffset, maxOffset, lastIndex;

	private Vector items;
	public Position scrollBar;
	public BitmapFont font;
	private int pendingScroll;

	public ItemList() {
		this.items = new Vector();
		this.scrollBar = new Position();
		this.spacing = 0;
		this.rowStep = 12;
		this.fastStep = 200;
	}

	public final void refresh() {
		this.updateScrollBar();
		this.applyScroll();
	}

	public final void clear() {
		this.items.removeAllElements();
		this.topIndex = 0;
		this.topOffset = 0;
	}

	private int itemCount() {
		return this.items.size();
	}

	private Item itemAt(int index) {
		return ((Item) this.items.elementAt(index));
	}

	/* добавить элемент */
	public final void add(Item item) {
		this.items.addElement(item);
	}

	private int heightBefore(int index) {
		int h = 0;
		for (int i = 0; i < index; i++) {
			Item item = this.itemAt(i);
			h += (item.hidden ? 0 : item.getHeight() + this.spacing);
		}
		return h;
	}

	// позиция скролл бара
	private void updateScrollBar() {
		int top, pos, h2;
		Item item;

		// h2 is the total height and the divisor below, so at least one visible item is needed.
		h2 = this.heightBefore(this.items.size());
		pos = this.scrollBar.x;

		top = this.y + this.height;
		this.lastIndex = this.items.size() - 1;
		// Walks up from the last item until the viewport is filled. Worked: height 100 and five 40
		// px items with no spacing stop with top at -20, so lastIndex is 2 and maxOffset is 20.
		while (top > this.y && this.lastIndex >= 0) {
			item = this.itemAt(this.lastIndex);
			top -= (item.hidden ? 0 : item.contentHeight() + this.spacing);
			this.lastIndex--;
		}
		this.lastIndex++;
		while (this.lastIndex > 0
				&& this.itemAt(this.lastIndex - 1).hidden) {
			this.lastIndex--;
		}
		this.scrollBar.y = this.height * pos / h2;
		this.maxOffset = this.y - top;
	}

	private int paintItem(Graphics g, Item item, int top) {
		int y = item.hidden ? top : item.paint(g, top);
		return (item.hidden ? y : y + this.spacing);
	}

	private int paintItems(Graphics g, int top) {
		int c, i, top2;
		top2 = top;
		c = this.itemCount();
		top2 -= this.topOffset;
		for (i = this.topIndex; i < c; i++) {
			top2 = this.paintItem(g, this.itemAt(i), top2);
			if (top2 < this.y + this.height) {
				continue;
			}
			break;
		}
		return top2;
	}

	/* скролл относительно текущей позиции */
	public final void scrollTo(int rows, boolean fast) {
		// Worked: three rows move 36 px with fast false and 600 px with fast true.
		this.pendingScroll = rows * (fast ? this.fastStep : this.rowStep);
		this.applyScroll();
	}

	private void applyScroll() {

		Item item;
		int y, c, i, reached;

		i = this.topIndex;
		if (this.pendingScroll < 0) {
            // Moving up: y is the offset of each earlier item's top from the current top edge,
            // walked back until it passes the target. Worked: topIndex 2, topOffset 5, 40 px items
            // and target -12 reach y -45 at item 1, giving topOffset 33.
            y = -this.topOffset;
            i--;
            while (y > this.pendingScroll && i >= 0) {
					item = this.itemAt(i);
					y -= item.getHeight()
							+ (item.hidden ? 0 : this.spacing);
					i--;
			}
			i++;
			while (i > 0 && this.itemAt(i - 1).hidden) {
				i--;
			}
			this.topIndex = i;
			this.topOffset = this.pendingScroll - y;
			if (this.topIndex == 0 && this.topOffset < 0) {
				this.topOffset = 0;
			}
			if (this.topIndex < 0) {
				this.topIndex = 0;
				this.topOffset = 0;
			}

		} else {
			c = this.itemCount();
			// Moving down: y is how much of the current item lies below the top edge, extended
			// item by item until it exceeds the target; the list must not be empty here. Worked:
			// topIndex 0, offset 0, 40 px items and target 50 give item 1 with topOffset 10.
			y = -(this.topOffset + this.spacing);
			y += this.itemAt(i).getHeight()
					+ (this.itemAt(i).hidden ? 0 : this.spacing);
			while (y <= this.pendingScroll && i < c - 1) {
				i++;
				y += this.itemAt(i).getHeight()
						+ (this.itemAt(i).hidden ? 0 : this.spacing);
			}
			// The offset is taken within the item reached; hidden items before it add nothing.
			reached = i;
			while (i > 0 && this.itemAt(i - 1).hidden) {
				i--;
			}
			this.topIndex = i;
			this.topOffset = this.itemAt(reached).contentHeight() - y
					+ this.pendingScroll;
			// Clamped so that the last screenful never scrolls past maxOffset.
			if (this.topIndex == this.lastIndex
					&& this.topOffset > this.maxOffset) {
				this.topOffset = this.maxOffset;
			}
			if (this.topIndex > this.lastIndex) {
				this.topIndex = this.lastIndex;
				this.topOffset = this.maxOffset;
			}
		}
		this.pendingScroll = 0;
	}

	public final void paint(Graphics g) {
		g.setClip(this.x, this.y, this.width, this.height);
		g.setColor(0xFFFFFF);
		this.paintItems(g, this.y);
	}
}
