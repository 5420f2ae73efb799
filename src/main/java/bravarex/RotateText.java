package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * RotateText Class
 * Makes an image of a text turned by 90 degrees, for the peak labels and integral values
 * that stand upright on a spectrum (PrintUtil.print_peaks and print_integ).
 */
public class RotateText {

	/**
	 * Method which draws a text into a new image turned by 90 degrees.
	 * The image is as wide as the text is high and as high as the text is long
	 * (the textExtent of the same font, transposed), so callers can place it from
	 * their own textExtent. It holds the foreground colour with the letters as its
	 * alpha, so it is clear outside the letters: the label shows on the white page
	 * and on the dark screen alike, whatever the background colour given.
	 *
	 * @param text the text to be drawn
	 * @param font the font of the text
	 * @param foreground the colour of the text
	 * @param background the colour behind the text (not painted: the image is clear there)
	 * @param style SWT.DOWN reads top to bottom; anything else (e.g. 0) reads bottom to top
	 * @return a new Image, which the caller disposes
	 */
	public static Image createRotatedText(String text, Font font, Color foreground,
			Color background, int style) {
		// getCurrent is null off the UI thread, so the default display is used instead.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		if (text == null) {
			text = "";
		}

		// measure the text with the caller's font
		GC gc = new GC(display);
		gc.setFont(font);
		Point size = gc.textExtent(text);
		gc.dispose();
		// The size is clamped to at least 1 pixel, because an empty text measures 0 wide and an
		// image needs a positive size.
		int w = Math.max(size.x, 1);
		int h = Math.max(size.y, 1);

		// draw it horizontally, white on black: the brightness is the letters' coverage
		Image flat = new Image(display, w, h);
		gc = new GC(flat);
		gc.setFont(font);
		// On black, the white text's red channel is the letters' coverage, from 0 to 255.
		gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, w, h);
		gc.drawText(text, 0, 0, true);
		gc.dispose();
		ImageData src = flat.getImageData();
		flat.dispose();

		// turn it: counter-clockwise (bottom to top) unless SWT.DOWN is asked for
		ImageData dst = new ImageData(h, w, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		dst.alphaData = new byte[h * w];
		// Every pixel gets the same colour. Only the alpha varies.
		int pixel = dst.palette.getPixel(foreground.getRGB());
		for (int sx = 0; sx < w; sx++) {
			for (int sy = 0; sy < h; sy++) {
				// Counter-clockwise maps (sx, sy) to (sy, w-1-sx). With w 10 and h 4, source (0,0)
				// lands at (0,9); with SWT.DOWN it lands at (3,0).
				int dx = sy, dy = w - 1 - sx;
				if ((style & SWT.DOWN) != 0) {
					dx = h - 1 - sy;
					dy = sx;
				}
				dst.setPixel(dx, dy, pixel);
				// Coverage becomes alpha, so the image is clear wherever no letter was drawn.
				dst.setAlpha(dx, dy, src.palette.getRGB(src.getPixel(sx, sy)).red);
			}
		}
		return new Image(display, dst);
	}
}
