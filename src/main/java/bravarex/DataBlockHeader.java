/*
 * Public fields for one data block header: four shorts, one int and four floats, all starting at
 * zero.
 */
package bravarex;

public class DataBlockHeader extends FileUtilVarian {

	public short scale = 0;
	public short status = 0;
	public short index = 0;
	public short mode = 0;
	public int ctcount = 0;
	public float lpval = 0;
	public float rpval = 0;
	public float lvl = 0;
	public float tlt = 0;

}
