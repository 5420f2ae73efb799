/*
 * Holds one contour level value with its red, green and blue colour; clone copies all four fields.
 */
package bravarex;

// ---------------------------------------------------------------------------
public class Level implements Cloneable {
     public double value;
     public int red, green, blue;
     
 	@Override
 	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
