/*
 * Caches the glyph height of resource font 0 once, when the class is initialized.
 */
package game;

public final class Metrics {

    public final static int fontHeight = items.Resources.getFont(0).glyphHeight;

}
