import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font handling
 *  - Using a fixed bitmap font image.
 *
 */
public final class BitmapFont {

	/**
	 * Both sheets stay null if loading fails, because the exception is swallowed. drawText draws
	 * from whichever sheet the caller passes in.
	 */
	public static Image normalFont, selectedFont;
	
	/**
	 * Left edge of each lowercase glyph in its sheet row, indexed by c - 'a'. Each entry is the
	 * previous offset plus the previous width, so the glyphs are packed with no gap: 'f' at 25 =
	 * 'e' at 20 + width 5. Changing a width means shifting every later offset.
	 */
	static final int[] glyphOffsets = {0, 5, 10, 15, 20, 25, 29, 34, 38, 39, 42, 46, 48, 53, 57, 62, 67, 72, 77, 82, 86, 90, 95, 100, 104, 108};
	/**
	 * Pixel width of each lowercase glyph, used both for the clip and for the advance.
	 */
	static final int[] glyphWidths = {5, 5, 5, 5, 5, 4, 5, 4, 1, 3, 4, 2, 5, 4, 5, 5, 5, 5, 5, 4, 4, 5, 5, 4, 4, 4};
	
	/**
	 * Stays zero until loadImages runs.
	 */
	static int charSpacing;
	
	/**
	 * Loads the font sheet images
	 */
	static void loadImages() {
		charSpacing = 1;
		try {
			normalFont = Image.createImage("/text/gametext1.png");
			selectedFont = Image.createImage("/text/gametext2.png");
		} catch (Exception e) {
			// missing font sheets are ignored
		}
	}
	
	/**
	 * Estimate the width of the text, in pixels
	 * @param text string to be rendered
	 * @return width of the string, in pixels
	 */
	private static int measureWidth(final String text) {
		// Lowercase letters use the width table, a space counts 3 and anything else 5, plus one
		// charSpacing between each pair: "ab" gives 5 + 5 + 1 = 11. An empty string gives -1.
		int width = 0;
		
		for (int cr = 0; cr < text.length(); cr++) {
			char c;
			if ((c = text.charAt(cr)) >= 97 && c <= 122) { // 'a'..'z'
				int i = text.charAt(cr) - 97;
				width += glyphWidths[i];
			} else if (c == 32) { // space
				width += 3;
			} else {
				width += 5; // whatever's missing
			}
		}
		width += (text.length()-1)*charSpacing;
		return width;
	}
	
	/**
	 * Render the string of text to the screen
	 * @param g graphics object for paint
	 * @param text text to render
	 * @param x x co-ordinate of the top-left of the first character
	 * @param y y co-ordinate of the top-left of the text block
	 * @param anchor how the text is to be aligned about the supplied x and y
	 */
	static void drawText(Graphics g, final String text, int x, final int y, final int anchor, Image currentFontSheet) {
		
		// Only a TOP|LEFT anchor moves the text: x is shifted left by half the measured width, so
		// x acts as the centre. Any other anchor draws from x unchanged.
		if (anchor == (Graphics.TOP | Graphics.LEFT)) x -= measureWidth(text)/2;
		for (int cr = 0; cr < text.length(); cr++) {
			char c;
	    	// check the fixed bitmap font
			if ((c = text.charAt(cr)) < 58 && c > 47) { // 0..9
				// draw the portion of the image
				g.setClip(x, y, 5, 8);
				// The clip exposes one 5x8 cell, and the sheet is shifted so that cell lands at
				// x,y. Digits sit in the second 8-pixel row at a 6-pixel pitch: '3' draws the
				// sheet at x - 18, y - 8.
				g.drawImage(currentFontSheet, x - ((c - 48)*6), y - 8, 0);
		    	x += 6; // sets for next character
			} else if (c > 64 && c < 91) { // A..Z
				// draw the portion of the image
				g.setClip(x, y, 5, 8);
				// Capitals use the top row at the same 6-pixel pitch.
				g.drawImage(currentFontSheet, x - ((c -65)*6), y, 0);
		    	x += 6; // sets for next character
			} else if (c > 96 && c < 123) { // a..z
				int i = c - 97;
				// draw the portion of the image
				g.setClip(x, y, glyphWidths[i], 8);
				// Lowercase glyphs use the fourth row. The clip is the glyph's own width, and the
				// advance adds charSpacing, unlike the fixed advance of the other glyphs.
				g.drawImage(currentFontSheet, x - glyphOffsets[i], y - 24, 0);
		    	x += glyphWidths[i]+charSpacing; // sets for next character
			} else {
				switch (c) {
				case 33: // !
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					// Punctuation sits in the third row (y - 16), each mark at its own horizontal
					// offset.
					g.drawImage(currentFontSheet, x - 18, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 39: // '
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 36, y - 16, 0);
			    	// The apostrophe and the full stop advance only 2 pixels.
			    	x += 2; // sets for next character
					break;
				case 40: // (
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 53, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 41: // )
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 58, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 42: // *
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 90, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 43: // +
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 102, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 35: // #
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 96, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 36: // $
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 132, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 37: // %
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 84, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 38: // &
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 138, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 44: // ,
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 6, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 45: // -
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 42, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 46: // .
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x, y - 16, 0);
			    	x += 2; // sets for next character
					break;
				case 47: // /
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 78, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 63: // ?
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 12, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 64: // @
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 24, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 58: // :
					// draw the portion of the image
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 66, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 59: // ;
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 72, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 60: // <
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 108, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 61: // =
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 114, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 62: // >
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 120, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 95: // _
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 42, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 124: // |
					g.setClip(x, y, 5, 8);
					g.drawImage(currentFontSheet, x - 144, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 123: // {
					// Braces clip 8 pixels wide while advancing 6. '}' sits in the row above '{'
					// at the same offset.
					g.setClip(x, y, 8, 8);
					g.drawImage(currentFontSheet, x - 149, y - 16, 0);
			    	x += 6; // sets for next character
					break;
				case 125: // }
					g.setClip(x, y, 8, 8);
					g.drawImage(currentFontSheet, x - 149, y - 8, 0);
			    	x += 6; // sets for next character
					break;
				// These fall through to the default, which draws nothing and advances 3 pixels.
				case 91:
				case 92:
				case 93:
				case 94:
				case 96:
					// unsupported
				default:
					// if it's not found then increase
			    	x += 3; // sets for next character
				}
			}
	    
		}
		// Restores a full 240x320 clip so later painting is not confined to the last glyph's cell.
		g.setClip(0, 0, 240, 320);
	}

}
