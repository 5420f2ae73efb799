package bravarex;

/**
 * Public fields for a data file header; trailing comments give each field's byte size, 32 in all.
 */
public class DataFileHeader extends FileUtilVarian {

	/**
	 * nblocks, ntraces and nbheaders start at 1, and every other field starts at 0.
	 */
	public int nblocks = 1; // 4
	public int ntraces = 1; // 4
	public int np = 0; // 4
	public int ebytes = 0; // 4
	public int tbytes = 0; // 4
	public int bbytes = 0; // 4
	public short vers_id = 0; // 2
	public short status = 0; // 2
	public int nbheaders = 1; // 4

}
