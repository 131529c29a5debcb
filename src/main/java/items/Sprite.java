/*
 * Draws one frame of an image laid out as a grid of equal frames; a frame size of 0 takes the
 * whole image dimension. Both draw methods take the frame row before the column, clip to the frame
 * box, shift the image so the chosen frame lands at x, y, and then restore the caller's clip.
 */
package items;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	public Image image;
	public int frameWidth, frameHeight;

	public Sprite(String path, int frameSizeX, int frameSizeY)
			throws IOException {
		this.image = Image.createImage(path);
		this.frameWidth = frameSizeX == 0 ? this.image.getWidth() : frameSizeX;
		this.frameHeight = frameSizeY == 0 ? this.image.getHeight()
				: frameSizeY;
	}

	/* отрисовка кадра спрайта */
	public final void drawFrame(Graphics g, int frameY, int frameX, int x, int y) {
		int xCl = g.getClipX(), yCl = g.getClipY();
		int winW = g.getClipWidth(), winH = g.getClipHeight();
		g.setClip(x, y, this.frameWidth, this.frameHeight);
		// Worked: with 16 px frames, frameX 2 and frameY 1 draw the image at x - 32, y - 16.
		x -= frameX * this.frameWidth;
		y -= frameY * this.frameHeight;
		g.drawImage(this.image, x, y, 0);
		g.setClip(xCl, yCl, winW, winH);
	}

	// отрисовка спрайта с окном отсечения по границам экрана
	public final void drawFrameClipped(Graphics g, int frameY, int frameX,
			int x, int y) {

		int winW, winH, xCl, yCl;
		int xC, yC, lW, lH;

		xCl = g.getClipX();
		yCl = g.getClipY();
		winW = g.getClipWidth();
		winH = g.getClipHeight();
		// The box's left and top edges are raised to the clip's and its bottom is lowered to the
		// clip bottom; the width is only capped at the clip width.
		xC = x > xCl ? x : xCl;
		yC = y > yCl ? y : yCl;
		lW = this.frameWidth < winW ? this.frameWidth : winW;
		lH = (y + this.frameHeight < yCl + winH ? y + this.frameHeight : yCl + winH) - yC;
		g.setClip(xC, yC, lW, lH);
		x -= frameX * this.frameWidth;
		y -= frameY * this.frameHeight;
		g.drawImage(this.image, x, y, 0);
		g.setClip(xCl, yCl, winW, winH);
	}
}
