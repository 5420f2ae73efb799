/*
 * Reads binary JDF NMR files and turns their header, parameter block and data section into the
 * program's acquisition settings and arrays. get_jdf_pars must run first: it fills the static
 * header hd (data start and length, point counts, 2D section count) and the data_par and
 * global_par fields that the readers rely on, such as TD, SI and BYTORDA. get_jdf_fid_1D,
 * get_jdf_fid_2D and get_jdf_spect_1D each reread the whole file and then use those stored values
 * to locate and unpack the data. For 2D data, get_jdf_fid_2D uses hd.n_sections to choose between
 * a two-block (real, imaginary) unpacker and a four-block (rr, ri, ir, ii) unpacker. Both
 * unpackers reorder 32 by 32 tiles into rows.
 */
package bravarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class JDF_Util {

	
	/**
	 * Upper limit on the number of 64-byte parameter records scanned, and the size of the param
	 * array that holds them.
	 */
	final static int MAX_PAR_SIZE=8192;
	/**
	 * Axis type codes, compared against hd.data_axis_type[1] to pick the indirect-dimension
	 * layout.
	 */
	final static byte REAL=1; //data types
	final static byte TPPI=2; //data types
	final static byte COMPLEX=3; //data types
	final static byte REAL_COMPLEX=4; //data types
	final static byte ENVELOPE=5; //data types
	final static int ONE_D=1;
	final static int TWO_D=2;
	final static int THREE_D=3;
	final static int SMALL_TWO_D=12; //data types
	/**
	 * Byte offsets of fields within the file header; every header read in get_jdf_pars indexes the
	 * whole-file byte array with them.
	 */
	final static int ENDIAN=8; //header offsets
	final static int DATA_DIMENSION_NUMBER=12; //header offsets
	final static int DATA_DIMENSION_EXISTS=13; //header offsets
	final static int DATA_TYPE=14; //header offsets
	final static int TRANSLATE=16; //header offsets
	final static int DATA_AXIS_TYPE=24; //header offsets
	final static int DATA_UNITS=32; //header offsets
	final static int TITLE=48; //header offsets
	final static int DATA_POINTS=176; //header offsets
	final static int DATA_OFFSET_START=208; //header offsets
	final static int DATA_OFFSET_STOP=240; //header offsets
	final static int DATA_AXIS_START=272; //header offsets
	final static int DATA_AXIS_STOP=336; //header offsets
	final static int COMMENT=680; //header offsets
	final static int BASE_FREQ=1064; //header offsets
	final static int REVERSED=1192; //header offsets
	final static int PARAM_START=1212; //header offsets
	final static int PARAM_LENGTH=1216; //header offsets
	final static int ZERO_POINT=1128; //header offsets
	final static int DATA_START=1284; //header offsets
	final static int DATA_LENGTH=1288; //header offsets
	
	/**
	 * Header state shared by all methods; each get_jdf_pars call overwrites it, and the data
	 * readers use whatever the last call stored.
	 */
	private static JDF_Header hd = new JDF_Header();
	
	/**
	 * Returns -1 if the file cannot be opened or its dimension count is neither 1 nor 2, -3 on a
	 * read error or a file shorter than the header, 1 when the units code marks the file as
	 * holding a spectrum, and 2 for time-domain data. Fields of q and p are set for the direct
	 * dimension, fields of q_f1 and p_f1 for the indirect one, and gp gets the plot limits and
	 * title.
	 */
	public static int get_jdf_pars(String fileName, global_par gp, data_par p, data_par p_f1, data_par q, data_par q_f1) {
		
	//	get relevant parameters from JDF file
	int i, j, k, ii;
	double x_freq, x_sweep, x_offset, y_freq;
	double y_sweep, y_offset;
	int x_points, y_points;
	double [] orders = new double [8];
	double [] factors = new double [8];
	boolean digital_filter=false;
	int n_stages;
	byte [] byte_array;
	JDF_Parameter [] param = new JDF_Parameter [MAX_PAR_SIZE];
	final String delim = "[ =,\t]+";
	String temp;
	String [] token;
	boolean [] axis_exists = new boolean[8];
	
    	
	    x_freq=x_sweep=x_offset=y_freq=y_sweep=y_offset=0.0d;
    	x_points=y_points=0;
    	for (i=0;i<8;i++) {
    		orders[i] = 0.0;
    		factors[i] = 0.0;
    		axis_exists[i] = false;
    	}
    	digital_filter=false;
    	n_stages=0;
		
		File file = new File(fileName);
		FileInputStream fs = null;
		
		try {
			fs=new FileInputStream(file);
		} catch (IOException ex) {
			Util.show_and_log("ge_jdf_pars(): cannot open: "+fileName, ex.getMessage());
			return -1;
		}	
					
		// The buffer is sized from the file length and filled by one read call, so the whole file
		// is in memory before any offset is used.
		byte_array =  new byte[(int)file.length()];					
		try {
			fs.read(byte_array);
		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -3;
		}
			
		
		// The last header field is an 8-byte long at DATA_LENGTH, so at least DATA_LENGTH+8 bytes
		// must exist before any header offset is read.
		if (byte_array.length < DATA_LENGTH+8) {
			Util.show_and_log("ge_jdf_pars(): file too short: "+fileName);
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -3;
		}
		
		// No byte order is set, so every multi-byte header value below is read big-endian whatever
		// hd.endian says; hd.endian only chooses the order of the data section later.
		ByteBuffer bb = ByteBuffer.wrap(byte_array);
	    
		// read and save the JEOL header values
		hd.file_identifier=get_string_from_jdf(byte_array,0,8);
		
		// The endian flag is stored here, and the code near the end maps it to BYTORDA (0 means
		// big-endian, anything else little-endian).
		i=ENDIAN; //header offset
		hd.endian=byte_array[i];
		i=DATA_DIMENSION_NUMBER; //header offset
		hd.data_dimension_number=byte_array[i];
		i=DATA_DIMENSION_EXISTS; //header offset
		hd.data_dimension_exist=byte_array[i];
		// Bit 0x80 flags axis 0 and bit 0x40 flags axis 1.
		if ((hd.data_dimension_exist&0x80)!=0) 
			axis_exists[0]=true;
		if ((hd.data_dimension_exist&0x40)!=0)
			axis_exists[1]=true;
		i=DATA_TYPE; //header offset
		hd.data_type=byte_array[i];
		i=TRANSLATE; //header offset
		for (k=0;k<8;k++) {
			hd.translate[k]=byte_array[i+k];
		}
		// Only the low six bits give the dimension count; for example, a byte of 0x42 masks to 2
		// and selects 2D mode.
		if ((hd.data_type & 0x3f)==1)
			q.data_mode=SW_main.modes.MODE_1D;
		else if ((hd.data_type & 0x3f)==2)
			q.data_mode=SW_main.modes.MODE_2D;
		else {
			Util.show_and_log(String.format("get jdf file(): unsupported dimension #: %d", hd.data_type & 0x3f));
			try {
				fs.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return -1;
		}
		
		// Eight one-byte axis types, one per possible dimension; only entry 1 is used later, to
		// pick the 2D data layout.
		i=DATA_AXIS_TYPE; //header offset
		for (k=0;k<8;k++) {
			
			hd.data_axis_type[k]=byte_array[i+k];
			if(gp.log_on)
		    	Util.log_error(String.format("   hd.data_axis_type[%d] = {%d}", k, hd.data_axis_type[k]));
		}
		// The title occupies 124 bytes starting at TITLE and is kept untrimmed.
		hd.title=get_string_from_jdf(byte_array,TITLE,124);
		if (gp.log_on)
			 	    Util.log_error("   title = "+hd.title);
		i=DATA_UNITS; //header offset
    	// Both units entries are read from the same two bytes at DATA_UNITS; entry 0 is later
    	// compared with 282 to detect spectral data.
    	hd.data_units[0]=bb.getShort(i);
    	hd.data_units[1]=bb.getShort(i);
    	if (gp.log_on) {
    		Util.log_error(String.format("   header units[0] = %d", hd.data_units[0]));
    		Util.log_error(String.format("   header units[1] = %d", hd.data_units[1]));
    	}
    	// Eight 4-byte point counts; entries 0 and 1 give the stored matrix size that the 2D
    	// unpackers use to reorder tiles.
    	i=DATA_POINTS; //header offset
    	for (k=0; k<8; k++) {			
    		hd.data_points[k]=bb.getInt(i);
    		i+=4; //advance 4 bytes			
    		if (gp.log_on)
    			Util.log_error(String.format("   hd.data_points[%d] = %d  ", k, hd.data_points[k]));
    	}
    	// Eight 4-byte start and stop offsets per dimension are stored in hd; nothing below reads
    	// them again.
    	i=DATA_OFFSET_START; //header offset
    	for (k=0; k<8; k++) {			
    		hd.data_offset_start[k]=bb.getInt(i);
    		i+=4; //advance 4 bytes			
    		if (gp.log_on)
    			Util.log_error(String.format("   hd.data_offset_start[%d] = %d  ", k, hd.data_offset_start[k]));
    	}
    	i=DATA_OFFSET_STOP; //header offset
    	for (k=0; k<8; k++) {			
    		hd.data_offset_stop[k]=bb.getInt(i);
    		i+=4; //advance 4 bytes			
    		if (gp.log_on)
    			Util.log_error(String.format("   hd.data_offset_stop[%d] = %d  ", k, hd.data_offset_stop[k]));
    	}
    	i=DATA_AXIS_START; //header offset
		for (k=0; k<8; k++) {			
			hd.data_axis_stop[k]=bb.getDouble(i);
			i+=8; //advance 8 bytes			
			if (gp.log_on)
				Util.log_error(String.format("   hd.data_axis_stop[%d] = %f  ", k, hd.data_axis_stop[k]));
		}
		i=DATA_AXIS_STOP; //header offset
		for (k=0; k<8; k++) {			
			hd.data_axis_stop[k]=bb.getDouble(i);
			i+=8; //advance 8 bytes			
			if (gp.log_on)
				Util.log_error(String.format("   hd.data_axis_stop[%d] = %f  ", k, hd.data_axis_stop[k]));
		}
    	// The 128-byte comment later becomes the plot title after trimming.
    	hd.comment = get_string_from_jdf(byte_array,COMMENT,128);
		if(gp.log_on)
	 	    Util.log_error("   comment = "+hd.comment);
		// Eight 8-byte base frequencies, one per dimension.
		i=BASE_FREQ; //header offset
		for (k=0; k<8; k++) {						
			hd.base_freq[k]=bb.getDouble(i);
			i+=8; //advance 8 bytes			
			if (gp.log_on)
				Util.log_error(String.format("   hd.base_freq[%d] = %f  ", k, hd.base_freq[k]));
		}
		// Only a byte value of exactly 1 counts as reversed; for 2D complex data, hd.reversed[1]
		// sets p_f1.REVERSE.
		i=REVERSED; //header offset
		for (k=0; k<8; k++) {						
			if(byte_array[i]==1) 
				hd.reversed[k]=true;
			else
				hd.reversed[k]=false;
			i+=1; //advance 1 byte			
			if (gp.log_on)
				Util.log_error(String.format("   hd.reversed[%d] = %b  ", k, hd.reversed[k]));
		}
		// The parameter block location and size bound the record loop below.
		i=PARAM_START; //header offset
		hd.param_start=bb.getInt(i);			
		if (gp.log_on)
			Util.log_error(String.format("   Parameter start = %d", hd.param_start));
		i=PARAM_LENGTH; //header offset
		hd.param_length=bb.getInt(i);			
		if (gp.log_on)
			Util.log_error(String.format("   Parameter length = %d", hd.param_length));
		// Eight 8-byte zero-point values.
		i=ZERO_POINT; //header offset
		for (k=0; k<8; k++) {						
			hd.zero_point[k]=bb.getDouble(i);
			i+=8; //advance 8 bytes			
			if (gp.log_on)
				Util.log_error(String.format("   hd.zero_point[%d] = %f  ", k, hd.zero_point[k]));
		}
		
		// save data start and length in hd
		i=DATA_START; //header offset
		// The byte offset of the data section; every data reader starts there.
		hd.data_start=bb.getInt(i);			
		if (gp.log_on)
			Util.log_error(String.format("   data start = %d   ", hd.data_start));
		i=DATA_LENGTH; //header offset
		// Data length is a byte count; the 2D readers divide it by 8 to get the number of doubles.
		hd.data_length=bb.getLong(i);			
		if (gp.log_on)
			Util.log_error(String.format("   hd.data length = %d   ",hd.data_length));
		
		// read and save the JEOL NMR parameters
		j=0;
		
		if (gp.log_on)
	    	Util.log_error("***  JEOL parameter block read starting ***");
	    // Records start 16 bytes past param_start and are 64 bytes apart; the loop stops at the
	    // block length, after MAX_PAR_SIZE records, or when a full record would run past the end
	    // of the buffer, and i>=0 stops it if the start offset is negative.
	    for (i=hd.param_start+16;i<hd.param_start+16+hd.param_length && j<MAX_PAR_SIZE && i>=0 && i<=byte_array.length-64;i+=64,j++ ) {
	    	
	    	param[j]=get_parameter_from_jdf(bb,i);			
			
		    // Each record's 16-byte value field is read little-endian as an int, a double or
		    // characters, according to its value_type.
		    ByteBuffer par_buffer = ByteBuffer.wrap(param[j].unit_value);
		    par_buffer.order(ByteOrder.LITTLE_ENDIAN);
		    if (gp.log_on) {
		    	
			    	Util.log_error("");
			    	Util.log_error("new parameter >>");
			 	    Util.log_error(String.format("  name = %s", param[j].name));
			    	Util.log_error(String.format("  unit scaler = %d", param[j].unit_scaler));
			    	temp="";
			    	for (k=0; k<10;k++) {
			    		temp+=String.format("   units = %d   ", param[j].units[k]);
			    	}
			    	Util.log_error(temp);
			    	temp="";
			    	for (k=0; k<16;k++) {
			    		temp+=String.format("   value = %d   ", param[j].unit_value[k]);
			    	}
			    	Util.log_error(temp);
			    	Util.log_error(String.format("value type = %d", param[j].value_type));
			    	if (param[j].value_type==0) //string
			    		Util.log_error(String.format("string value = %s",get_string_from_jdf(param[j].unit_value,0,16)));
			    	if (param[j].value_type==1) //long
			    		Util.log_error(String.format("integer value = %d",par_buffer.getInt(0))); 	
			    	if (param[j].value_type==2) //double
			    		Util.log_error(String.format("float value = %f",par_buffer.getDouble(0)));
		    }	
		    // Names are matched after trimming and ignoring case, so padding in the 28-byte name
		    // field does not matter; a name seen twice leaves the later record's value.
		    if (param[j].name.trim().equalsIgnoreCase("SCANS"))
		    	q.NS=par_buffer.getInt(0);
		    if (param[j].name.trim().equalsIgnoreCase("X_FREQ")) {
		    	// Numeric values are scaled by 10 to the power of unit_scaler; a value of 400.0
		    	// with a scaler of 3 becomes 400000.0, and if the second unit byte is 13 it is
		    	// then divided by 1e6, giving 0.4.
		    	x_freq=par_buffer.getDouble(0)*Math.pow(10d, param[j].unit_scaler);
		    	if (param[j].units[1]==13)
		    		x_freq/=1000000.0;
		    }
		    if (param[j].name.trim().equalsIgnoreCase("Y_FREQ")) {
		    	y_freq=par_buffer.getDouble(0)*Math.pow(10d, param[j].unit_scaler);		    	
		    	if (param[j].units[1]==13)
		    		y_freq/=1000000.0;
		    }
		    if (param[j].name.trim().equalsIgnoreCase("X_SWEEP")) 
		    	x_sweep=par_buffer.getDouble(0)*Math.pow(10d, param[j].unit_scaler);
		    if (param[j].name.trim().equalsIgnoreCase("Y_SWEEP")) 
		    	y_sweep=par_buffer.getDouble(0)*Math.pow(10d, param[j].unit_scaler);
		    if (param[j].name.trim().equalsIgnoreCase("X_OFFSET")) 
		    	x_offset=par_buffer.getDouble(0)*Math.pow(10d, param[j].unit_scaler);
		    if (param[j].name.trim().equalsIgnoreCase("Y_OFFSET")) 
		    	y_offset=par_buffer.getDouble(0)*Math.pow(10d, param[j].unit_scaler);
		    if (param[j].name.trim().equalsIgnoreCase("X_POINTS")) 
		    	x_points=par_buffer.getInt(0);
		    if (param[j].name.trim().equalsIgnoreCase("Y_POINTS")) 
		    	y_points=par_buffer.getInt(0);
		    // The experiment name is taken only when the record holds a string, and it keeps the
		    // trailing padding of the 16-byte field.
		    if (param[j].name.trim().equalsIgnoreCase("EXPERIMENT") && param[j].value_type==0) 
		    	q.pulse_sequence=get_string_from_jdf(param[j].unit_value,0,16);
		    // The group delay and the CUSTOM_DSP acquisition mode below are used only if this
		    // string contains TRUE in upper case.
		    if (param[j].name.trim().equalsIgnoreCase("DIGITAL_FILTER")) {
		    	temp=get_string_from_jdf(param[j].unit_value,0,16);
		    	temp=temp.trim();
		    	if (temp.contains("TRUE"))
		    		digital_filter=true;
		    }
		    // The first token is the stage count and the rest are per-stage orders; "3 2 4 8"
		    // gives n_stages=3 and orders {2,4,8}. At most 7 orders are kept, and a token that
		    // does not parse leaves its slot at 0.
		    if (param[j].name.trim().equalsIgnoreCase("ORDERS"))
		    {
				temp=get_string_from_jdf(param[j].unit_value,0,16);
				temp=temp.trim();
		    	token = temp.split(delim);
		    	if (token.length!=0) {
		    		try {
						n_stages=Integer.parseInt(token[0]);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
		    	}
		    	for (k=1;k<token.length && k< orders.length;k++) {
		    		try {
						orders[k-1]=Double.parseDouble(token[k]);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
		    	}
		    }
		    
		    // Every token is a factor, in the same stage order as ORDERS, with at most 8 kept.
		    if (param[j].name.trim().equalsIgnoreCase("FACTORS"))
		    {
				temp=get_string_from_jdf(param[j].unit_value,0,16);
				temp=temp.trim();
		    	token = temp.split(delim);
		    	for (k=0;k<token.length && k< orders.length;k++) {
		    		try {
						factors[k]=Double.parseDouble(token[k]);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
		    	}
		    }
		    
		    // This status is only logged; it changes no setting.
		    if (param[j].name.trim().equalsIgnoreCase("digital_filter_status")) {
		    	temp=get_string_from_jdf(param[j].unit_value,0,16);
		    	if (gp.log_on)
					Util.log_error("digital filter status = "+temp);
		    	temp=temp.trim();
		    }
	    }
	    // set the acquisition parameters in q and p
	    q.SFO1=x_freq; 
	    p.SFO1=q.SFO1; 
	    // Sweep width is divided by the spectrometer frequency, so 8000 Hz at 400 MHz gives SW=20.
	    q.SW=x_sweep/q.SFO1; 
	    p.SW=q.SW;
	    
	    
	    // TD counts real and imaginary values together, so TD is twice the complex point count; SI
	    // starts at TD and is rounded up below.
	    q.TD=2*x_points;
	    p.TD=q.TD;
	    p.SI=q.TD;
	    
	    // For 2D data, the layout is chosen from axis 1's type, and hd.n_sections records it for
	    // get_jdf_fid_2D: 2 for real-complex (magnitude, sine window), 4 for complex (States,
	    // shifted sine), and 0 for any other type, in which case no 2D data is unpacked.
	    if (q.data_mode==SW_main.modes.MODE_2D) {
	    	q_f1.SFO1=y_freq; 
	    	p_f1.SFO1=q_f1.SFO1; 
	    	q_f1.SW=y_sweep/q_f1.SFO1; 
	    	p_f1.SW=q_f1.SW;
	    	hd.n_sections=0;
	    	if (hd.data_axis_type[1]==REAL_COMPLEX||hd.data_axis_type[1]==REAL)
	    		q_f1.TD=y_points;
	    	if (hd.data_axis_type[1]==REAL_COMPLEX && hd.data_axis_type[1]==REAL_COMPLEX){
	    		p_f1.MC2=SW_main.det_modes_IND.QF;
	    		p.WDW=SW_main.windows.SINE;
	    		p_f1.WDW=SW_main.windows.SINE;
	    		p_f1.PH_mod=SW_main.phasing.MAGNITUDE;
	    		hd.n_sections=2;
	    	}	    		
	    	if (hd.data_axis_type[1]==COMPLEX && hd.data_axis_type[1]==COMPLEX) {
	    		q_f1.TD=2*y_points;
	    		p_f1.MC2=SW_main.det_modes_IND.STATES;
	    		p.WDW=SW_main.windows.QSINE;
	    		p_f1.WDW=SW_main.windows.QSINE;
	    		p.ssb=90.0;
	    		p_f1.ssb=90.0;
	    		hd.n_sections=4;
	    		if (hd.reversed[1])
	    			p_f1.REVERSE=true;
	    	}
	    	// The indirect SI starts at twice TD and is rounded up to a power of two of at least
	    	// 32 further down.
	    	p_f1.SI=q_f1.TD*2;	    	
	    }

	    	    
	    //  set SI - next power of 2 up from TD
	    for (ii=64; (p.SI-1)/ii > 0; ii=ii*2);
    	// The loop above doubles ii from 64 until it reaches SI or more, so SI=1000 gives 1024,
    	// SI=16384 stays 16384, and SI of 64 or less (including 0) gives 64.
    	p.SI=ii;
    	q.SI=p.SI;
    	
    	
    	// The offset in ppm is converted to MHz and subtracted; with x_freq=400 and x_offset=5,
    	// SF=400-0.002=399.998.
    	q.SF=q.SFO1 - (x_offset*x_freq/1000000);
    	p.SF=q.SF; 	
    	
    	// The Hz per point uses the rounded SI, not TD.
    	q.hzperpt=x_sweep/q.SI; 
    	p.hzperpt=q.hzperpt;
    	
    	// The result is the frequency of the left spectrum edge in Hz: with the numbers above and
    	// an 8000 Hz sweep, offset=2000+4000=6000, and gp.freq1 and freq2 below become 6000 and
    	// -2000.
    	q.offset=(q.SFO1 - q.SF)*1000000 + x_sweep/2;
    	p.offset=q.offset;
    	
    	if (q.data_mode==SW_main.modes.MODE_2D) {
    		//  set SI - next power of 2 up from TD
    	    for (ii=32; (p_f1.SI-1)/ii > 0; ii=ii*2);
        	// The same power-of-two rounding is applied to the indirect dimension, but starting at
        	// 32.
        	p_f1.SI=ii;
        	q_f1.SI=p_f1.SI;
        	
        	
        	q_f1.SF=q_f1.SFO1 - (y_offset*y_freq/1000000);
        	p_f1.SF=q_f1.SF; 	
        	
        	q_f1.hzperpt=y_sweep/q_f1.SI; 
        	p_f1.hzperpt=q_f1.hzperpt;
        	
        	q_f1.offset=(q_f1.SFO1 - q_f1.SF)*1000000 + y_sweep/2;
        	p_f1.offset=q_f1.offset;
        	
        	// lp_pred is set to the indirect TD.
        	p_f1.lp_pred=q_f1.TD;

    	}
    	
    	// calc_JEOL_group_delay uses the ORDERS and FACTORS values parsed in the record loop;
    	// without TRUE in the filter flag GRPDLY is left as it was.
    	if (digital_filter) {
    		q.GRPDLY = calc_JEOL_group_delay(orders, factors, n_stages);
    		p.GRPDLY =q.GRPDLY; 		
    	}
    	
    	// Line broadening is two Hz per complex point; an 8000 Hz sweep over TD=16384 gives about
    	// 0.98.
    	p.LB=2.0*x_sweep/q.TD; 	
    	    	
    	gp.freq1=q.offset;
    	gp.freq2=q.offset-x_sweep;
    	if (q.data_mode==SW_main.modes.MODE_2D) {
    		gp.freq1_indirect=q_f1.offset;
    		gp.freq2_indirect=q_f1.offset-y_sweep;
    	}
    	
    	gp.plot_title=hd.comment;
    	gp.plot_title=gp.plot_title.trim();
    	
    	// BYTORDA set here is what the data readers use to choose the data-section byte order.
    	if (hd.endian==0)
    		q.BYTORDA=SW_main.byte_orders.BIG;
    	else
    		q.BYTORDA=SW_main.byte_orders.LITTLE;
    	p.BYTORDA=q.BYTORDA;
    	
    	if (digital_filter)
    		q.aq_mode=SW_main.det_modes.CUSTOM_DSP;
    	else
    		q.aq_mode=SW_main.det_modes.SIM;
    	// This runs for 1D files too, so q_f1 must be a valid object even when no indirect
    	// dimension exists.
    	if (hd.data_axis_type[1]==REAL_COMPLEX)
    		q_f1.MC2=SW_main.det_modes_IND.QF;
    	p.aq_mode=q.aq_mode;
    	
    	// SW times SFO1 is the sweep in Hz, so the dwell is its reciprocal in seconds: 8000 Hz
    	// gives 125 microseconds.
    	q.dwell = 1.0/(q.SW*q.SFO1);

    	
    	if(gp.log_on) {
    	    	Util.log_error(String.format("***  NS =   %d", q.NS));
    	    	Util.log_error(String.format("***  SFO1 = %f", q.SFO1));    	    	
    	    	Util.log_error(String.format("***  SW =   %f", q.SW));    
    	    	Util.log_error(String.format("***  TD =   %d", q.TD));
    	    	if (q.data_mode==SW_main.modes.MODE_2D) {
    	    		Util.log_error(String.format("***  SFO1 (F1) = %f", q_f1.SFO1));    	    	
    		    	Util.log_error(String.format("***  SW (F1) =   %f", q_f1.SW));    
    		    	Util.log_error(String.format("***  TD (F1)   = %d", q_f1.TD));
    	    	}
    	}
    	
    	// For spectral files, SI becomes the stored point count instead of the rounded value,
    	// hzperpt is recomputed from it, and the return value 1 tells the caller to use
    	// get_jdf_spect_1D.
    	if (hd.data_units[0]==282) {
    	// this may be a JDF file with spectral data only
    		q.SI=x_points;
    		p.SI=q.SI;
    		q.hzperpt=x_sweep/q.SI; 
        	p.hzperpt=q.hzperpt;
    		try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		return 1;
    	}
    		
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
					
		// The return value 2 tells the caller the data is a time-domain FID.
		return 2;
	}
	
	/**
	 * Needs hd.data_start from get_jdf_pars and q.TD and q.BYTORDA set by it; returns the number
	 * of bytes read (8*TD for even TD), -1 if the file cannot be opened, -3 on a read error or a
	 * size mismatch, and -2 if allocation fails.
	 */
	public static int get_jdf_fid_1D(String fileName, global_par gp, data_par q) {
		
	//	read the 1D fid from JDF file
	//
		int i, j, starting_index;
	
		int num_read = 0;
		
		File file = new File(fileName);
		FileInputStream fs = null;
		
		try {
			fs=new FileInputStream(file);
		} catch (IOException ex) {
			Util.show_and_log("get_jdf_fid_1D(): cannot open: "+fileName, ex.getMessage());
			return -1;
		}	
					
		// The file is read again in full; only the data offsets held in hd carry over from
		// get_jdf_pars.
		byte [] b =  new byte[(int)file.length()];				
		try {
			fs.read(b);
		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -3;
		}
			
		ByteBuffer bb = ByteBuffer.wrap(b);
	    // The data section follows the header's endian flag, while the header itself was read
	    // big-endian.
	    if (q.BYTORDA==SW_main.byte_orders.LITTLE) 
	    	bb.order(ByteOrder.LITTLE_ENDIAN);
	    
	    starting_index=hd.data_start;
	    // TD doubles of 8 bytes each must fit after data_start, so TD=16384 needs 131072 bytes
	    // past that offset.
	    if (q.TD<0 || hd.data_start<0 || hd.data_start+8L*q.TD>b.length) {
			Util.show_and_log("get_jdf_fid_1D(): fid size does not match file "+fileName);
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -3;
	    }
	    // allocate space for the fid
	    try {
	    	// Any earlier gp.fid array is replaced.
	    	gp.fid=new double [q.TD];	    			
	    } catch (Exception ex) {
			Util.show_and_log("get_jdf_file(): cannot allocate space for fid "+fileName+" "+ex.getMessage());
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -2;
	    }   
	    
	    // real points are stored first, then imaginary points; interleave them in the fid
		for (j=0,i=starting_index;i<starting_index+8*q.TD/2;i+=8,j+=2) { 
		   	// Real values go to even slots and imaginary values to odd slots; with TD=4 the
		   	// doubles at data_start and data_start+8 land in fid[0] and fid[2].
		   	gp.fid[j]=bb.getDouble(i); 			
		   	num_read+=8;
		}
		// The imaginary half starts TD/2 doubles later; with TD=4 it is at data_start+16 and fills
		// fid[1] and fid[3].
		starting_index=hd.data_start+8*q.TD/2;
		for (j=1,i=starting_index;i<starting_index+8*q.TD/2;i+=8,j+=2) { 
		   	gp.fid[j]=bb.getDouble(i);
		   	num_read+=8;
		}		   
	    
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return num_read;
	}
	
	/**
	 * Needs hd.data_start, data_length, data_points and n_sections and the TD values from
	 * get_jdf_pars; returns -1 if the file cannot be opened, -3 on a read error or a size
	 * mismatch, -2 if allocation fails, and otherwise four times the unpacker's count.
	 */
	public static int get_jdf_fid_2D(String fileName, global_par gp, data_par q, data_par q_f1) {
			
		//	read the 2D data from JEOL file
		//
			int ser_posi=0;
			
			
			File file = new File(fileName);
			FileInputStream fs = null;
			
			try {
				fs=new FileInputStream(file);
			} catch (IOException ex) {
				Util.show_and_log("get_ser(): cannot open: "+fileName, ex.getMessage());
				return -1;
			}	
						
			byte [] b =  new byte[(int)file.length()];				
			try {
				fs.read(b);
			} catch (IOException ex) {
				ex.printStackTrace();
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -3;
			}
				
		    // allocate space for the 2D data matrix as used by this program  		    
			if (hd.data_length<0 || hd.data_start<0 || hd.data_start+hd.data_length>b.length
					|| q.TD<0 || q_f1.TD<0 || (long)q.TD*q_f1.TD>hd.data_length/8) {
				Util.show_and_log("get_jdf_fid_2D(): data size does not match file "+fileName);
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -3;
			}
			// The check above ensures the data section lies inside the file and holds at least
			// q.TD*q_f1.TD doubles, which the unpackers rely on when they fill every row of
			// gp.ser.
			try {
				gp.ser=new double [q_f1.TD][q.TD];
				
			} catch (Exception ex) {			
				Util.show_and_log("get_jdf_fid_2D(): cannot allocate space for fid "+fileName+" "+ex.getMessage());
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -2;
			}
			
			// When n_sections is 0, neither unpacker runs and gp.ser stays all zeros, so the
			// method returns 0.
			if (hd.n_sections==2)
				ser_posi=convert_jeol_data_mag(b, gp, q, q_f1);
			else if (hd.n_sections==4)
				ser_posi=convert_jeol_data_hypercomplex(b, gp, q, q_f1);
			
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
				
			// The result is four times the unpacker's count, so an unpacker failure of -1 comes
			// back as -4.
			return 4*ser_posi;
		}
	
	/**
	 * Unpacks data stored as a real block followed by an imaginary block, each tiled in 32 by 32
	 * submatrices, into rows of interleaved real and imaginary values in gp.ser. Returns
	 * q_f1.TD*q.TD, or -1 if allocation fails or the point counts exceed the data.
	 */
	private static int convert_jeol_data_mag(byte[] b, global_par gp, data_par q, data_par q_f1) {
		
	   	double [] bruker_fid;
	   	double [] jeol_fid_real, jeol_fid_imag;
	   	double [] jeol_sort_real, jeol_sort_imag;
	   	
    	int sub_order;
    	int sub_n;
    	int sub_posi0;
    	int jeol_posi;
    	int row_no;
    	// The cast applies before the division, so this is the byte count (as an int) divided by
    	// 8, giving the number of doubles in both blocks together.
    	int data_length=(int) hd.data_length/8;
    	int i, j, k;
    	int index=0;
    	int points_converted=0;
    	
    	// Tile edge length; both stored dimensions are assumed to be whole multiples of it, so
    	// points past the last full tile are not copied.
    	int SUBMATRIX_DIM_2D = 32;
	 	
		// allocate space for the data arrays. 
		try {		
		   	bruker_fid = new double [data_length];
		   	jeol_fid_real = new double [data_length/2];
		   	jeol_fid_imag = new double [data_length/2]; 
		   	jeol_sort_real = new double [data_length/2];
		   	jeol_sort_imag = new double [data_length/2];
		} catch (Exception ex) {
			Util.show_and_log("convert_jeol_data_mag(): cannot allocate space", ex.getMessage());
			return (-1);
		}
		// The highest index the reordering reaches is (data_points[1]/32)*32*data_points[0]-1,
		// which must fit in one half-length array.
		if (hd.data_points[0]<0 || hd.data_points[1]<0 ||
				(long)(hd.data_points[1]/SUBMATRIX_DIM_2D)*SUBMATRIX_DIM_2D*hd.data_points[0] > jeol_sort_real.length) {
			Util.show_and_log("convert_jeol_data_mag(): data points exceed data length");
			return (-1);
		}
		
		ByteBuffer bb = ByteBuffer.wrap(b);
		if (q.BYTORDA==SW_main.byte_orders.LITTLE) 
	    	bb.order(ByteOrder.LITTLE_ENDIAN);
	    
	    // The first half of the data bytes is the real block and the second half the imaginary
	    // block.
	    for (j=0,i=hd.data_start;i<hd.data_start+(int)hd.data_length/2 && j<jeol_fid_real.length;i+=8,j++) { 
	    	  	jeol_fid_real[j]=bb.getDouble(i);
			}
	    for (j=0,i=hd.data_start+(int)hd.data_length/2;i<hd.data_start+(int)hd.data_length && j<jeol_fid_imag.length;i+=8,j++) { 
	    	  	jeol_fid_imag[j]=bb.getDouble(i);
			}
		    			  		    			      
    	// sub-matrix is stored order [0][0] then [0][1] etc. this code cuts up to make rows
    	for (row_no=0; row_no<hd.data_points[1]/SUBMATRIX_DIM_2D; row_no++) {
    		// For each band of 32 rows, the output walks one row at a time, copying 32 points from
    		// each tile across the band, so the sorted arrays come out in plain row order.
    		for (sub_order=0;sub_order<SUBMATRIX_DIM_2D;sub_order++) {
    			for (sub_n=0;sub_n<hd.data_points[0]/SUBMATRIX_DIM_2D;sub_n++) {
    				for (sub_posi0=0;sub_posi0<SUBMATRIX_DIM_2D;sub_posi0++) {
    					// Each band holds data_points[0]*32 values and each tile holds 1024; with
    					// data_points[0]=64, band 0, row 1 of tile 1, point 0 maps to
    					// 0+32+1024+0=1056.
    					jeol_posi=row_no*hd.data_points[0]*SUBMATRIX_DIM_2D+sub_order*SUBMATRIX_DIM_2D+
    					          sub_n*SUBMATRIX_DIM_2D*SUBMATRIX_DIM_2D+sub_posi0;    					
    					jeol_sort_real[index]=jeol_fid_real[jeol_posi];
    					jeol_sort_imag[index]=jeol_fid_imag[jeol_posi];
    					index++;
    				}
    			}
    		}
    	}
    	
    	
    	
    	// Real and imaginary values are interleaved pairwise, so each complex point takes two
    	// slots.
    	for (i=0; i<data_length/2; i++) {
    		bruker_fid[i*2]=jeol_sort_real[i];
    		bruker_fid[i*2+1]=jeol_sort_imag[i];
    		 }
    	

    	k=0;		
		// The interleaved array is cut into q_f1.TD rows of q.TD values.
		for (i=0; i<q_f1.TD; i++) {		
			for (j=0;j<q.TD;j++) {				
				gp.ser[i][j] = bruker_fid[k];	
				k++;
				points_converted++;
			}
		}
    	return points_converted;
		}
	
	/**
	 * Unpacks hypercomplex data stored as four equal blocks (rr, ri, ir, ii), each tiled like the
	 * magnitude case, into 2 by 2 cells of gp.ser. Returns 4 values per complex point pair, or -1
	 * if allocation fails or the point counts exceed the data.
	 */
	private static int convert_jeol_data_hypercomplex(byte[] b, global_par gp, data_par q, data_par q_f1){

		
		
		int points_converted=0;
		
		int jeol_posi;
		
    	int i, j;
    	int sub_order;
    	int sub_n;
    	int sub_posi0;
    	int row_no;
    	int data_length=(int) hd.data_length/8;
    	int index=0;
    	
    	int SUBMATRIX_DIM_2D = 32;
	 	
		// allocate space for the data arrays. 
		double [] jeol_fid_rr, jeol_fid_ri, jeol_fid_ir, jeol_fid_ii;
		try {		
		   	// Each block is one quarter of the data section.
		   	jeol_fid_rr= new double [data_length/4];
		   	jeol_fid_ri = new double [data_length/4];
		   	jeol_fid_ir = new double [data_length/4];
		   	jeol_fid_ii = new double [data_length/4];
		} catch (Exception ex) {
			Util.show_and_log("convert_jeol_data_hypercomplex(): cannot create space for JEOL fid", ex.getMessage());
			return (-1);
		}
		
		// data is stored as rr, ri, ir, ii blocks
		
		ByteBuffer bb = ByteBuffer.wrap(b);
		if (q.BYTORDA==SW_main.byte_orders.LITTLE) 
	    	bb.order(ByteOrder.LITTLE_ENDIAN);
	    
	    // Block boundaries are at one quarter, one half and three quarters of the data bytes; each
	    // loop also stops at its array length.
	    for (j=0,i=hd.data_start;i<hd.data_start+(int)hd.data_length/4 && j<jeol_fid_rr.length;i+=8,j++) { 
	    	jeol_fid_rr[j]=bb.getDouble(i);
			}
	    for (j=0,i=hd.data_start+(int)hd.data_length/4;i<hd.data_start+(int)hd.data_length/2 && j<jeol_fid_ri.length;i+=8,j++) { 
	    	jeol_fid_ri[j]=bb.getDouble(i);
			}
	    for (j=0,i=hd.data_start+(int)hd.data_length/2;i<hd.data_start+3*(int)hd.data_length/4 && j<jeol_fid_ir.length;i+=8,j++) { 
	    	jeol_fid_ir[j]=bb.getDouble(i);
			}
	    for (j=0,i=hd.data_start+3*(int)hd.data_length/4;i<hd.data_start+(int)hd.data_length && j<jeol_fid_ii.length;i+=8,j++) { 
	    	jeol_fid_ii[j]=bb.getDouble(i);
			}
		    			  		    			      
	    double[] jeol_sort_rr, jeol_sort_ri, jeol_sort_ir, jeol_sort_ii; 
	    try {		
		   	jeol_sort_rr= new double [data_length/4];
		   	jeol_sort_ri = new double [data_length/4];
		   	jeol_sort_ir = new double [data_length/4];
		   	jeol_sort_ii = new double [data_length/4];
		} catch (Exception ex) {
			Util.show_and_log("convert_jeol_data_hypercomplex(): cannot create space for sorted JEOL fid", ex.getMessage());
			return (-1);
		}
		// Each block is checked against the same tile bound as in the magnitude case, but using
		// quarter-length arrays.
		if (hd.data_points[0]<0 || hd.data_points[1]<0 ||
				(long)(hd.data_points[1]/SUBMATRIX_DIM_2D)*SUBMATRIX_DIM_2D*hd.data_points[0] > jeol_sort_rr.length) {
			Util.show_and_log("convert_jeol_data_hypercomplex(): data points exceed data length");
			return (-1);
		}
    	// sub-matrix is stored order [0][0] then [0][1] etc. this code cuts up to make rows
    	for (row_no=0; row_no<hd.data_points[1]/SUBMATRIX_DIM_2D; row_no++) {
    		for (sub_order=0;sub_order<SUBMATRIX_DIM_2D;sub_order++) {
    			for (sub_n=0;sub_n<hd.data_points[0]/SUBMATRIX_DIM_2D;sub_n++) {
    				for (sub_posi0=0;sub_posi0<SUBMATRIX_DIM_2D;sub_posi0++) {
    					// The index follows the same tile-to-row mapping as convert_jeol_data_mag.
    					jeol_posi=row_no*hd.data_points[0]*SUBMATRIX_DIM_2D+sub_order*SUBMATRIX_DIM_2D+
    					          sub_n*SUBMATRIX_DIM_2D*SUBMATRIX_DIM_2D+sub_posi0;
    					jeol_sort_rr[index]=jeol_fid_rr[jeol_posi];
    					jeol_sort_ri[index]=jeol_fid_ri[jeol_posi];
    					jeol_sort_ir[index]=jeol_fid_ir[jeol_posi];
    					jeol_sort_ii[index]=jeol_fid_ii[jeol_posi];
    					index++;
    				}
    			}
    		}
    	}
    	
		// Each sorted point fills one 2 by 2 cell, with rr and ri on the even row and ir and ii on
		// the odd row below. For example, i=0 and j=1 set ser[0][2]=rr[1], ser[0][3]=ri[1],
		// ser[1][2]=ir[1] and ser[1][3]=ii[1].
		for (i=0; i<q_f1.TD/2; i++) {		
			for (j=0;j<q.TD/2;j++) {				
				gp.ser[2*i][2*j] = jeol_sort_rr[j+i*(q.TD/2)];	
				gp.ser[2*i][2*j+1] = jeol_sort_ri[j+i*(q.TD/2)];
				gp.ser[2*i+1][2*j] = jeol_sort_ir[j+i*(q.TD/2)];
				gp.ser[2*i+1][2*j+1] = jeol_sort_ii[j+i*(q.TD/2)];
				points_converted+=4;
			}
		}
    	return points_converted;
		}
	
	/**
	 * Reads a stored spectrum of q.SI points, where SI is set to the stored point count by
	 * get_jdf_pars when it returns 1. Returns 16*SI bytes read, -1 if the file cannot be opened,
	 * -3 on a read error or a size mismatch, and -2 if allocation fails.
	 */
	public static int get_jdf_spect_1D(String fileName, global_par gp, data_par q) {
		
		//	get spectral data from JDF file
		//
			int i, j, starting_index;
		
			int num_read = 0;
			
			File file = new File(fileName);
			FileInputStream fs = null;
			
			
			
			try {
				fs=new FileInputStream(file);
			} catch (IOException ex) {
				Util.show_and_log("get_jdf_fid_1D(): cannot open: "+fileName, ex.getMessage());
				return -1;
			}	
						
			// As in the FID readers, the whole file is reread, and the data is located using
			// hd.data_start and BYTORDA.
			byte [] b =  new byte[(int)file.length()];				
			try {
				fs.read(b);
			} catch (IOException ex) {
				ex.printStackTrace();
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -3;
			}
				
			ByteBuffer bb = ByteBuffer.wrap(b);
		    if (q.BYTORDA==SW_main.byte_orders.LITTLE) 
		    	bb.order(ByteOrder.LITTLE_ENDIAN);
		   		    					
		    starting_index=hd.data_start;
		    // Two blocks of SI doubles must fit after data_start, so 16 bytes per point.
		    if (q.SI<0 || hd.data_start<0 || hd.data_start+16L*q.SI>b.length) {
				Util.show_and_log("get_jdf_spect(): spectrum size does not match file "+fileName);
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -3;
		    }
		    // allocate space for the spectrum
		    try {
		    	// The loops below write SI values into gp.data_array and gp.i_data_array.
		    	Util.alloc_proc(gp, q.SI);
		    } catch (Exception ex) {
				Util.show_and_log("get_jdf_spect(): cannot allocate space for spectrum "+fileName,ex.getMessage());
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -2;
		    }   
		    
		    // real part is stored first, then the imaginary part
			for (j=0,i=starting_index;i<starting_index+8*q.SI;i+=8,j++) { 
			   	// The spectrum is not interleaved: the real block fills data_array and the
			   	// following block fills i_data_array, each indexed from 0.
			   	gp.data_array[j]=bb.getDouble(i); 			
			   	num_read+=8;
			}
			starting_index=hd.data_start+8*q.SI;
			for (j=0,i=starting_index;i<starting_index+8*q.SI;i+=8,j++) { 
			   	gp.i_data_array[j]=bb.getDouble(i);
			   	num_read+=8;
			}		   
		    
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
				
			// A full read returns 16*SI; for example, SI=8192 gives 131072.
			return num_read;
		}
	
	/* 
	 	
	 	*******************************************************************
		* get_string_from_jdf - return a string for the char 
		* value stored in the byte buffer
		********************************************************************
	*/
		
		private static String get_string_from_jdf(byte[] buffer, int index, int length)
		{
			// The caller must make sure index+length is within the buffer, or an
			// ArrayIndexOutOfBoundsException is thrown.
			int i;
			char[] ch = new char[length];
									
			for (i=0;i<length;i++){
				// Each byte is cast straight to a char with no charset decoding, so bytes above
				// 0x7F become chars from U+FF80 to U+FFFF, and padding stays in the string for
				// callers to trim.
				ch[i]=(char)buffer[index+i];
			}	
			return (new String(ch, 0, length));
			    
		}
	
	/* 
	 	
	 	*******************************************************************
		* get_string_from_jdf - return a string for the char 
		* value stored in the byte buffer
		********************************************************************
	*/
		
		private static String get_string_from_jdf(ByteBuffer buffer, int index, int length)
		{
			// Same conversion as the byte-array version, but it reads through the ByteBuffer's
			// absolute get, which ignores the buffer's position and byte order.
			int i;
			char[] ch = new char[length];
									
			for (i=0;i<length;i++){
				ch[i]=(char)buffer.get(index+i);
			}	
			return (new String(ch, 0, length));
			    
		}
	
	/* 
	 	
	 	*******************************************************************
		* get_parameter_from_jdf - read the Jeol parameter stored at 
		* index and return it as a JDF_Parameter object.
		********************************************************************
	*/	
			
		private static JDF_Parameter get_parameter_from_jdf(ByteBuffer buffer, int index)
		{
			// A record is laid out as bytes 4-5 scaler, 6-15 units, 16-31 value, 32-35 value type
			// and 36-63 name; bytes 0-3 are skipped.
			JDF_Parameter par = new JDF_Parameter();
	    	// The buffer passed in reads big-endian, so reversing the short gives the
	    	// little-endian value; a stored 0x0300 reads as 0x0003.
	    	par.unit_scaler=buffer.getShort(index+4); // offset by 4
	    	// the scaler is stored in the opposite byte order, so swap the bytes
	    	par.unit_scaler=Short.reverseBytes(par.unit_scaler);			
		
	    	// The ten unit bytes are copied as they are; get_jdf_pars looks only at units[1].
	    	for (int i=0;i<10;i++)
	    		par.units[i]=buffer.get(index+6+i);
	    	
	    	// The raw 16 value bytes are kept so the caller can read them as a string, an int or a
	    	// double once it knows value_type.
	    	for (int i=0;i<16; i++) 
	    		par.unit_value[i]=buffer.get(index+16+i);
	    	byte[] b = new byte[8];
	    for (int i=0;i<8;i++){
	    	b[i]=buffer.get(index+32+i);
	    }
	    ByteBuffer bbb = ByteBuffer.wrap(b);
	    bbb.order(ByteOrder.LITTLE_ENDIAN);
	    // value_type is read little-endian from the first four of the eight copied bytes; 0, 1 and
	    // 2 are the string, integer and double cases handled by the caller.
	    par.value_type=bbb.getInt(0);
	    // The 28-byte name keeps its padding; callers trim it before comparing.
	    par.name=get_string_from_jdf(buffer, index+36, 28);
	    return (par);
		}
		
	/**
	 * Computes half the sum, over stages i, of (orders[i]-1) divided by the product of factors[i]
	 * through factors[n_stages-1]; n_stages of 0 gives 0.
	 */
	private static double calc_JEOL_group_delay(double[] orders, double[] factors, int n_stages) {
		// calculate group delay from the JEOL ORDERS and FACTORS parameters
		double sum=0.0, denom;
		int i, j;
		
		try {			
			for (i=0;i<n_stages;i++) {
				denom=factors[i];
				for (j=i+1;j<n_stages;j++)
					denom*=factors[j];
				// With orders {3,5} and factors {2,4}, stage 0 adds 2/(2*4)=0.25 and stage 1 adds
				// 4/4=1, so the sum is 1.25 and the result is 0.625.
				sum+=(orders[i]-1.0)/denom;
			}
			
			return(0.5*sum);
		} catch (Exception ex) {
			// An n_stages above 8 runs past the 8-element arrays; the exception is caught here and
			// the delay becomes 0. A zero factor does not throw, since double division gives
			// infinity.
			Util.log_error("Exception during calculation JEOL group delay"+ex.getMessage());
			return (0.0);
	}
	}

}
