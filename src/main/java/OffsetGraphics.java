/*
 * Wraps an LCDUI Graphics so callers can draw in local coordinates: most drawing calls and setClip
 * add offsetX and offsetY before reaching g, while helpers with a useOffset flag can use raw
 * coordinates instead. Colour, stroke and font share one save slot and the clip has another; each
 * save overwrites the last, so saves do not nest. Aligned text, gradient lines, bevelled frames
 * and striped bars are built on these primitives.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OffsetGraphics {
	public Graphics g;
	private int savedColor = 0;
	private int savedStroke;
	private int clipX = 0;
	private int clipY = 0;
	private int clipW = 0;
	private int clipH = 0;
	private Font savedFont = Font.getDefaultFont();
	/**
	 * Added to every coordinate passed through the translating methods.
	 */
	public int offsetY;
	public int offsetX;

	public OffsetGraphics(Graphics graphics) {
		offsetY = 0;
		offsetX = 0;
		g = graphics;
	}

	/**
	 * Retargets to a new Graphics and clears the offset, so drawing starts untranslated.
	 */
	public final void setGraphics(Graphics graphics) {
		g = graphics;
		offsetY = 0;
		offsetX = 0;
	}

	public final void saveState() {
		savedColor = g.getColor();
		savedStroke = g.getStrokeStyle();
		savedFont = g.getFont();
	}

	public final void restoreState() {
		g.setColor(savedColor);
		g.setStrokeStyle(savedStroke);
		g.setFont(savedFont);
	}

	public final void saveClip() {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
	}

	public final void restoreClip() {
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void setOffset(int xoff, int yoff) {
		offsetX = xoff;
		offsetY = yoff;
	}

	public final void setColor(int c) {
		g.setColor(c);
	}

	public final void setStrokeStyle(int style) {
		g.setStrokeStyle(style);
	}

	public final void setFont(Font font) {
		g.setFont(font);
	}

	public final void setClip(int x, int y, int w, int h) {
		// Only the position is translated; width and height pass through unchanged.
		g.setClip(x + offsetX, y + offsetY, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
	}

	public final void fillRect(int x, int y, int w, int h) {
		g.fillRect(x + offsetX, y + offsetY, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		g.drawRect(x + offsetX, y + offsetY, w, h);
	}

	public final void drawChars(char[] data, int offset, int length,
			int x, int y, int anchor) {
		// The anchor argument is ignored here and in drawString: text is always anchored TOP |
		// LEFT.
		g.drawChars(data, offset, length, x + offsetX, y + offsetY,
				Graphics.TOP | Graphics.LEFT);
	}

	public final void drawString(String s, int x, int y, int anchor) {
		g.drawString(s, x + offsetX, y + offsetY,
				Graphics.TOP | Graphics.LEFT);
	}

	public final void drawAlignedString(String s, int x, int y, int w,
			int h, int hAlign, int vAlign) {
		drawAlignedString(s, x, y, w, h, hAlign, vAlign, true);
	}

	public final void drawAlignedString(String s, int x, int y, int w,
			int h, int hAlign, int vAlign, boolean useOffset) {
		drawAlignedStringClipped(s, x, y, w, h, hAlign, vAlign, useOffset, 0);
	}

	/**
	 * When keepClip is non-zero the caller owns the clip: nothing is saved, set or restored here.
	 */
	public final void drawAlignedStringClipped(
			String string,
			int x,
			int y,
			int w,
			int h,
			int hAlign,
			int vAlign,
			boolean useOffset,
			int keepClip) {
		// hAlign 2 centres and 3 right-aligns, and any other value left-aligns; vAlign 2 centres,
		// at least 1 px down, and 3 bottom-aligns.
		Font font = g.getFont();
		if (keepClip == 0) {
			this.saveClip();
			if (useOffset) {
				// The clip reaches 2 px above y, with height h+2, so the 1 px drop and the upward
				// shift of tall text are not cut off.
				this.setClip(x, y - 2, w, h + 2);
			} else {
				g.setClip(x, y - 2, w, h + 2);
			}
		}
		int stringWidth = font.stringWidth(string);
		int fontHeight = font.getHeight();
		// text that does not fit falls back to left / bottom alignment
		if (stringWidth >= w) {
			hAlign = 1;
		}
		if (fontHeight >= h) {
			vAlign = 3;
		}
		int startX = x;
		int hOffset = 0;
		if (hAlign == 2) {
			// With w=100 and a 40 px string, centring gives (100-40)>>1 = 30 and right alignment
			// gives 60.
			hOffset = w - stringWidth >> 1;
		}
		if (hAlign == 3) {
			hOffset = w - stringWidth;
		}
		startX += hOffset > 0 ? hOffset : 0;
		int vOffset = 0;
		int diff = h - fontHeight;
		if (diff >= 0) {
			if (vAlign == 2) {
				vOffset = diff >> 1;
				if (vOffset == 0) {
					vOffset = 1;
				}
			}
			if (vAlign == 3) {
				vOffset = diff;
			}
		} else {
			// Text taller than the box is shifted up by half the overflow, at least 1 px: h=10
			// with a 14 px font gives -2.
			vOffset = -diff >> 1;
			if (vOffset == 0) {
				vOffset = 1;
			}
			vOffset = -vOffset;
		}
		// The extra 1 px means h=10 with a 14 px font draws at y-1.
		int drawY = y + vOffset + 1;
		if (useOffset) {
			this.drawString(string, startX, drawY, Graphics.TOP
					| Graphics.LEFT);
		} else {
			g.drawString(string, startX, drawY, Graphics.TOP | Graphics.LEFT);
		}
		if (keepClip == 0) {
			this.restoreClip();
		}
	}

	public final void drawImage(Image image, int x, int y, int anchor) {
		// Unlike the text methods, the caller's anchor is kept.
		g.drawImage(image, x + offsetX, y + offsetY, anchor);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3,
			int y3) {
		g.fillTriangle(x1 + offsetX, y1 + offsetY, x2 + offsetX,
				y2 + offsetY, x3 + offsetX, y3 + offsetY);
	}

	// Interpolates from (r1, g1, b1) towards (r2, g2, b2) by step/steps, rounded.
	private static int blendColor(int r1, int g1, int b1, int r2, int g2, int b2,
			int step, int steps) {
		int dr = r2 - r1;
		int dg = g2 - g1;
		int db = b2 - b1;
		// Each channel is interpolated and rounded to nearest (half of steps is added before the
		// division), then packed as 0xRRGGBB.
		int half = steps >> 1;
		// Example: 0x000000 towards 0xFFFFFF at step 5 of 10 gives (0 + 1275 + 5) / 10 = 128 per
		// channel, so 0x808080.
		return (r1 * steps + dr * step + half) / steps << 16
				| (g1 * steps + dg * step + half) / steps << 8
				| (b1 * steps + db * step + half) / steps;
	}

	public final void drawGradientLines(int startColor, int endColor,
			int x, int y, int w, int count, int v, boolean flag) {
		// Draws count one-pixel horizontal lines down from y, each spanning x to x+w, in raw
		// coordinates. Line i uses step i+1 of count+1, so neither end colour appears: count 3
		// uses 1/4, 2/4 and 3/4. The save and restore overwrite any state a caller saved.
		this.saveState();
		int endR = endColor >> 16 & 0xFF;
		int endG = endColor >> 8 & 0xFF;
		int endB = endColor & 0xFF;
		int startR = startColor >> 16 & 0xFF;
		int startG = startColor >> 8 & 0xFF;
		int startB = startColor & 0xFF;
		for (int i = 0; i < count; ++i) {
			this.setColor(OffsetGraphics.blendColor(startR, startG, startB, endR, endG, endB,
					i + 1, count + 1));
			g.drawLine(x, y, x + w, y);
			++y;
		}
		this.restoreState();
	}

	public final void drawBevelFrame(int x, int y, int w,
			int h, int[] tl, int[] br, boolean c) {
		// Draws tl.length nested one-pixel rings, ring i inset by i px; br needs at least as many
		// entries. Top and left edges take tl[i], bottom and right take br[i], and the bottom edge
		// starts at x+1+i so the left edge keeps its corner pixel.
		int len = tl.length;
		int gColor = g.getColor();
		int right = x + w - 1;
		int bottom = y + h - 1;
		for (int i = 0; i < len; ++i) {
			this.setColor(tl[i]);
			this.drawLine(x + i, y + i, right - i, y + i);
			this.drawLine(x + i, y + i, x + i, bottom - i);
			this.setColor(br[i]);
			this.drawLine(x + 1 + i, bottom - i, right - i, bottom - i);
			this.drawLine(right - i, y + 1 + i, right - i, bottom - i);
			// the two corners where the edges meet get a half-way colour
			this.setColor(blendColor(br[i] >> 16 & 0xFF, br[i] >> 8 & 0xFF, br[i] & 0xFF,
					tl[i] >> 16 & 0xFF, tl[i] >> 8 & 0xFF, tl[i] & 0xFF, 5, 10));
			this.drawLine(right - i, y + i, right - i, y + i);
			this.drawLine(x + i, bottom - i, x + i, bottom - i);
		}
		// Restores the colour read on entry, leaving the save slot untouched.
		this.setColor(gColor);
	}

	public final void drawStripedBar(
			int[] colors,
			int x,
			int y,
			int w,
			int h,
			boolean useOffset) {
		int gColor = g.getColor();
		// The height is split evenly across the colours, with the remainder added to the first
		// stripe: h=10 and 3 colours give 4, 3 and 3. An empty array makes this division throw
		// ArithmeticException.
		int stripeH = h / colors.length;
		int extra = h % colors.length;
		int i = 0;
		int rowY = y;
		while (i < colors.length) {
			int curH = stripeH + (i == 0 ? extra : 0);
			this.setColor(colors[i]);
			if (useOffset) {
				this.fillRect(x, rowY, w, curH);
			} else {
				g.fillRect(x, rowY, w, curH);
			}
			rowY += curH;
			++i;
		}
		// Restores the colour read on entry.
		this.setColor(gColor);
	}
}
