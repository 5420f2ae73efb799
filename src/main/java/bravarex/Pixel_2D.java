package bravarex;

/**
 * One screen point, its FID indices and colour components.
 */
public class Pixel_2D {
	public int x, y; // coordinates on the screen
	public int l, k; // associated indices into FID
	public int red, green, blue;
}
