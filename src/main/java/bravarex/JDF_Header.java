/*
 * Holds the header values of one JDF data file as public fields. Per-dimension values are kept in
 * arrays of eight slots, one per axis. The constructor only allocates storage and sets no values.
 */
package bravarex;

// --------------------------------------------------------------------------
public class JDF_Header extends JDF_Util
{
	public String file_identifier;
	public byte[] translate;
	public byte endian;
	public byte major_version;
	public int minor_version;
	public byte data_dimension_number;
	public byte data_dimension_exist;
	public byte data_type;
	public byte instrument;
	public String title;
	/**
	 * Eight slots, matching the per-axis arrays allocated in the constructor.
	 */
	public int[] data_points = new int[8];
	public int[] data_offset_start, data_offset_stop;
	public double[] data_axis_start, data_axis_stop;
	public short creation_date;
	public short creation_time;
	public short revision_date;
	public short revision_time;
	public String node_name;
	public String site;
	public String author;
	public String comment;
	public String data_axis_title1, data_axis_title2, data_axis_title3, data_axis_title4;
	public String data_axis_title5, data_axis_title6, data_axis_title7, data_axis_title8;
	public double[] base_freq;
	public double[] zero_point;
	public boolean[] reversed;
	public byte reserved;
	public boolean annotation_ok;
	public int history_used;
	public int history_length;
	public int param_start;
	public int param_length;
	public int[] list_start, list_length;
	public int data_start;
	public long data_length;
	public int context_start;
	public int context_length;
	public int annote_start;
	public int annote_length;
	public int total_size;
	public byte[] unit_location;
	public byte[] extended_units1;
	public byte[] extended_units2;
	public short[] data_units;
	public byte[] data_axis_type;
	public byte[] data_axis_ranged;
	
	public int n_sections;
	
	/**
	 * Allocates the eight-slot per-axis arrays. unit_location, extended_units1, extended_units2,
	 * data_axis_ranged, list_start and list_length are not allocated and stay null until assigned.
	 */
	public JDF_Header(){
		data_offset_start = new int[8];
		data_offset_stop = new int[8];
		data_axis_start = new double[8];
		data_axis_stop = new double[8];
		data_axis_type = new byte[8];
		base_freq = new double[8];
		zero_point = new double[8];
		reversed = new boolean[8];
		translate = new byte[8];
		data_units = new short[8];
	}
	
}
