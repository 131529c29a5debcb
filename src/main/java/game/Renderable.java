/*
 * Declares the update, paint and lifecycle calls a screen object answers.
 */
package game;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
	public void update();

	public void paint(Graphics g);

	public void start();

	public void stop();

	public void dispose();
}
