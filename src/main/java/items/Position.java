/*
 * Plain x and y pair; ItemList derives the scroll bar y from x.
 */
package items;

public final class Position {
	public int x;
	public int y;
}
