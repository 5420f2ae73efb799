/*
 * Reads one 2D plane of an NMRPipe-format file into the shared spectrum state, and lets the user
 * step through the planes of a 3D set by file name. readPipeData reads the 2048-byte header as 512
 * four-byte floats, located by the FD* word constants. It picks the byte order from the FDFLTORDER
 * word and derives frequency, sweep-width and point-spacing values for F2 (q, the X axis) and F1
 * (q_f1, the Y axis). It then reopens the file and copies the float matrix into gp.rows_real,
 * which Util_2D.alloc_rows sizes first. load_new_slice and getSliceNumber take the plane number
 * from the three characters before a four-character extension, and load_new_slice reruns
 * readPipeData against the static state held in SW_main.
 */
package bravarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NMRpipe {
    /**
     * The header holds this many float words; at 4 bytes each that is the 2048 bytes that
     * readPipeData skips before the data points.
     */
    static final int FDATASIZE =    512;        // length of header object 2048 bytes
    /**
     * This is the value expected in the FDFLTORDER word; readPipeData tests against the same 2.345
     * literal to decide whether to swap the byte order.
     */
    static final float FDORDERCONS = (float) 2.345;
 	/**
 	 * Each FD* constant is a word index into the header, so its byte offset is the index times 4.
 	 * For example, FDSIZE 99 gives byte 396 and FDTITLE 297 gives byte 1188.
 	 */
 	static final int FDMAGIC =      0;          //   Must be zero  => OFFSET 0
    static final int FDFLTFORMAT =  1;
    static final int FDFLTORDER =   2;          // => OFFSET 8 bytes
    static final int FDSIZE =       99;         //   Fourier Size   OFFSET 396
    static final int FDREALSIZE =   97;         //   Actual Size
    static final int FDSPECNUM =    219;        //   Number of Planes in Data File
    static final int FDQUADFLAG =   106;        //   Quadrature Flag
    static final int FD2DPHASE =    256;        //   Phase Type
    static final int FDTRANSPOSED = 221;        //   Transposed Flag
    static final int FDDIMCOUNT =   9;          //   Number of Dimensions
    static final int FDDIMORDER =   24;         //   *** Dimension Permutation ***
    static final int FDDIMORDER1 =  24;         //   *** Dimension Permutation ***
    static final int FDDIMORDER2 =  25;         //   *** Dimension Permutation ***
    static final int FDDIMORDER3 =  26;         //   *** Dimension Permutation ***
    static final int FDDIMORDER4 =  27;         //   *** Dimension Permutation ***
    static final int FDPIPEFLAG =   57;         //   0 == Array, 1 == Pipe         OFFSET 228
    static final int FDPIPECOUNT =  75;         //   Plane Count in a Stream       OFFSET 300
    static final int FDSLICECOUNT = 443;        //   Planes contained in a file
    static final int FDFILECOUNT =  442;        //   Size of Complete Data Set
    static final int FDFIRSTPLANE = 77;         //   First Plane in file offset 308
    static final int FDLASTPLANE =  78;         //   Last Plane in file   offset 312
    static final int FDPARTITION =  65;
    static final int FDPLANELOC =   14;         //   =>offset 56
    static final int FDMAX =        247;        //   Max Value in Current Slice
    static final int FDMIN =        248;        //   Min Value in Current Slice
    static final int FDSCALEFLAG =  250;
    static final int FDDISPMAX =    251;        //   Display Max ?
    static final int FDDISPMIN =    252;        //   Display Min ?
    static final int FDUSER1 =      70;
    static final int FDUSER2 =      71;
    static final int FDUSER3 =      72;
    static final int FDUSER4 =      73;
    static final int FDUSER5 =      74;
    static final int FDLASTBLOCK =  359;
    static final int FDCONTBLOCK =  360;
    static final int FDBASEBLOCK =  361;
    static final int FDPEAKBLOCK =  362;
    static final int FDBMAPBLOCK =  363;
    static final int FDHISTBLOCK =  364;
    static final int FD1DBLOCK =    365;
    static final int FDMONTH =      294;        //   Month
    static final int FDDAY =        295;        //   Day
    static final int FDYEAR =       296;        //   Year
    static final int FDHOURS =      283;        //   Hours
    static final int FDMINS =       284;        //   Minutes
    static final int FDSECS =       285;        //   Seconds
    static final int FDMCFLAG =     135;
    static final int FDNOISE =      153;
    static final int FDRANK =       180;        //   Rank of File
    static final int FDTEMPERATURE = 157;
    static final int FD2DVIRGIN =   399;
    static final int FDTAU =      	199;   		//   Relaxation Delay

    /* Char Strings */

    static final int FDSRCNAME =   	286;        //   Sample Name
    static final int FDUSERNAME =   290;        //   Operator name offset 4*290 = 1160
    static final int FDOPERNAME =   464;        //   Spectroscopist   
    static final int FDTITLE =      297;        //   Title of Data offset 4*297 = 1188
    static final int FDCOMMENT =    312;        //   Free Format comment  offset 4*312 = 1248

    /* Dimension Parameters */

	static final int FDF2LABEL =    16;         //   offset 64
    /**
     * The F2 words below are read into q, which readPipeData treats as the X axis of the plot.
     */
    static final int FDF2APOD =     95;
    static final int FDF2SW	 =      100;
    static final int FDF2OBS =      119;
    static final int FDF2ORIG =     101;
    static final int FDF2UNITS =    152;
    static final int FDF2QUADFLAG = 56;
    static final int FDF2FTFLAG =   220;
    static final int FDF2AQSIGN =   64;
    static final int FDF2LB =       111;
    static final int FDF2CAR =      66;         // offset 264
    static final int FDF2CENTER =   79;         //   Zero Point  offset 316
    static final int FDF2OFFPPM = 	480;
    static final int FDF2P0 =       109;
    static final int FDF2P1 =       110;
    static final int FDF2APODCODE = 413;
    static final int FDF2APODQ1 =   415;
    static final int FDF2APODQ2 =   416;
    static final int FDF2APODQ3 =   417;
    static final int FDF2C1 =       418;
    static final int FDF2ZF =   	108; 		// zero fill
    static final int FDF2X1 =       257;        //   First Pt Scale
    static final int FDF2XN =       258;        //   Last Pt Scale
    static final int FDF2FTSIZE =   96; 	    // fft size
    static final int FDF2TDSIZE =   386;  		// acquisition size

    /**
     * The F1 words below are read into q_f1, the Y axis of the plot.
     */
    static final int FDF1LABEL =    18;
    static final int FDF1APOD =     428;
    static final int FDF1SW =       229;
    static final int FDF1OBS =      218;
    static final int FDF1ORIG =     249;
    static final int FDF1UNITS =    234;
    static final int FDF1FTFLAG =   222;
    static final int FDF1AQSIGN =   475;
    static final int FDF1LB =       243;
    static final int FDF1QUADFLAG = 55;
    static final int FDF1CAR =      67; 	
    static final int FDF1CENTER =   80;
    static final int FDF1OFFPPM = 	481;
    static final int FDF1P0 =       245;
    static final int FDF1P1 =       246;
    static final int FDF1APODCODE = 414;
    static final int FDF1APODQ1 =   420;
    static final int FDF1APODQ2 =   421;
    static final int FDF1APODQ3 =   422;
    static final int FDF1C1 =       423;
    static final int FDF1ZF =   	437;
    static final int FDF1X1 =       259;
    static final int FDF1XN =       260;
    static final int FDF1FTSIZE =   98;
    static final int FDF1TDSIZE =   387;

    /**
     * Of the F3 words below, readPipeData uses obs, car, sw, orig and ftsize only to place the
     * current plane in a 3D title; x1 and xn are only logged.
     */
    static final int FDF3LABEL =    20;
    static final int FDF3APOD =     50;
    static final int FDF3OBS =      10;
    static final int FDF3SW =       11;
    static final int FDF3ORIG =     12;
    static final int FDF3FTFLAG =   13;
    static final int FDF3AQSIGN =   476;
    static final int FDF3SIZE =     15;
    static final int FDF3QUADFLAG = 51;
  	static final int FDF3UNITS =    58;
    static final int FDF3P0 =       60;
    static final int FDF3P1 =       61;
    static final int FDF3CAR =      68;
    static final int FDF3CENTER =   81;
    static final int FDF3OFFPPM = 	482;
    static final int FDF3APODCODE = 400;
    static final int FDF3APODQ1 =   401;
    static final int FDF3APODQ2 =   402;
    static final int FDF3APODQ3 =   403;
    static final int FDF3C1 =       404;
    static final int FDF3ZF =       438;
    static final int FDF3X1 =       261;
    static final int FDF3XN =       262;
    static final int FDF3FTSIZE =   200;
    static final int FDF3TDSIZE =   388;

    static final int FDF4LABEL =    22;
    static final int FDF4APOD =     53;
    static final int FDF4OBS =      28;
    static final int FDF4SW =       29;
    static final int FDF4ORIG =     30;
    static final int FDF4FTFLAG =   31;
    static final int FDF4AQSIGN =   477;
    static final int FDF4SIZE =     32;
    static final int FDF4QUADFLAG = 54;
	static final int FDF4UNITS =    59;
    static final int FDF4P0 =       62;
    static final int FDF4P1 =       63;
    static final int FDF4CAR =      69;
    static final int FDF4CENTER =   82;
    static final int FDF4OFFPPM = 	483;
    static final int FDF4APODCODE = 405;
    static final int FDF4APODQ1 =   406;
    static final int FDF4APODQ2 =   407;
    static final int FDF4APODQ3 =   408;
    static final int FDF4C1 =       409;
    static final int FDF4ZF   =     439;
    static final int FDF4X1 =       263;
    static final int FDF4XN =       264;
    static final int FDF4FTSIZE =   201;
    static final int FDF4TDSIZE =   389;

    /**
     * These are byte lengths of the text fields. readPipeData copies exactly this many bytes,
     * starting at the field's word index times 4. For example, the title spans 60 bytes from byte
     * 1188 and the comment spans 160 bytes from byte 1248.
     */
    static final int SIZE_NDLABEL =     8;
    static final int SIZE_F2LABEL =     SIZE_NDLABEL;
    static final int SIZE_F1LABEL =     SIZE_NDLABEL;
    static final int SIZE_F3LABEL =     SIZE_NDLABEL;
    static final int SIZE_F4LABEL =     SIZE_NDLABEL;
    static final int SIZE_SRCNAME =     16;
    static final int SIZE_USERNAME =    16;
    static final int SIZE_OPERNAME =    32;
    static final int SIZE_COMMENT =     160;
    static final int SIZE_TITLE =       60;

    /**
     * The ND* codes run from 1001 to 1026, just above NDPARM and outside the 0 to 511 range of the
     * header word indices.
     */
    static final int NDPARM     = 1000;  	// = 1000 DIM starts
    static final int BAD_DIM    = -666;
    static final int NULL_DIM   = 0;
    static final int CUR_XDIM   = 1;
    static final int CUR_YDIM   = 2;
    static final int CUR_ZDIM   = 3;
    static final int CUR_ADIM   = 4;
    static final int ABS_XDIM   = -1;
    static final int ABS_YDIM   = -2;
    static final int ABS_ZDIM   = -3;
    static final int ABS_ADIM   = -4;
    static final int CUR_HDIM   = 9;
    static final int CUR_VDIM   = 10;
    static final int NDSIZE      =	1001;
    static final int NDAPOD      =	1002;
    static final int NDSW        =	1003;
    static final int NDORIG      =	1004;
    static final int NDOBS       =	1005;
    static final int NDFTFLAG    =	1006;
    static final int NDQUADFLAG  =	1007;
    static final int NDUNITS     =	1008;
    static final int NDLABEL     =	1009;
    static final int NDLABEL1    =	1009;
    static final int NDLABEL2    =	1010;
    static final int NDP0        =	1011;
    static final int NDP1        =	1012;
    static final int NDCAR       =	1013;
    static final int NDCENTER    =	1014;
    static final int NDAQSIGN    =	1015;
    static final int NDAPODCODE   =	1016;
    static final int NDAPODQ1    =	1017;
    static final int NDAPODQ2    =	1018;
    static final int NDAPODQ3    =	1019;
    static final int NDC1        =	1020;
    static final int NDZF        =	1021;
    static final int NDX1        =	1022;
    static final int NDXN        =	1023;
    static final int NDOFFPPM    =  1024;
    static final int NDFTSIZE    =  1025;
    static final int NDTDSIZE    =  1026;
    static final int MAX_NDPARM  =	27;
   
    /*	fdflag types:	*/
    static final int FD_SEC	=   1;
    static final int FD_HZ =    2;
    static final int FD_PPM   = 3;
    static final int FD_PTS	  = 4;

    static final int FD_MAGNITUDE =	0;
    static final int FD_TPPI =  1;
    static final int FD_STATES	= 2;
    static final int FD_IMAGE	= 3;

    /**
     * FD_QUAD and FD_COMPLEX share the value 0, and FD_SINGLATURE and FD_REAL share 1, so these
     * names cannot be told apart by value.
     */
    static final int FD_QUAD =	0;
    static final int FD_COMPLEX	= 0;
    static final int FD_SINGLATURE =	1;
    static final int FD_REAL =	1;
    static final int FD_PSEUDOQUAD = 2;

    static final int ALT_NONE =	0;
    static final int ALT_SEQUENTIAL	= 1;
    static final int ALT_STATES =	2;
    /**
     * Each _NEG variant is its base value plus 16; for example, ALT_STATES 2 becomes 18.
     */
    static final int ALT_NONE_NEG = 16;
    static final int ALT_SEQUENTIAL_NEG	= 17;
    static final int ALT_STATES_NEG	= 18;

    static final int FOLD_INVERT =	-1;  //      //   Invert Spectrum about zero Hz
    static final int FOLD_BAD   =	0;
    static final int FOLD_ORDINARY = 1;  //      //   do not invert spectrum
   
    // data read routine:
 
   public static int readPipeData(String  s, global_par gp, data_par q, data_par q_f1){
    	// typical file name : t0_test.s/test%03d.ft 
 
        double SFO1_f3;         // should be scaled by SFO1 to give ppm
        // The method returns the bytes consumed on success: 2048 for the header plus 4 per data
        // point. It returns -1 when the plane ID cannot be cut from the path or the file will not
        // open. It returns -2 when the header cannot be read or parsed, -3 when the data read
        // fails, and -4 when the sizes are not positive or need more bytes than the file holds.
        double SW_f3;           // should be scaled by SFO1 to give ppm
        double SF_f3;           // should not be scaled here
        double hzperpt_f3;
        double offset_f3;
        double plane_shift;
        String plane_ID;
        // The buffer is newly allocated, so any bytes that the single read below does not fill
        // stay zero.
        byte [] header = new byte[2*1024];  // header length 2048 bytes
        int bytes_read = 0;
        boolean rev_bytes = false;
        float  fltorder, magic,size, dimcount, f1ftsize, f2ftsize,
               f3ftsize, planeloc,f2obs,f1obs,f3obs,f2car, f1car, f3car,
               f2sw,f1sw,f3sw,f2orig,f1orig,f3orig, f2x1,f2xn, transposed,
               f1center,f2center,f3center;
        char [] ch;
        String title ="", comment="",f3label="", f2label="", f1label ="";
        String dataPath;
        dataPath = s;
        // The path is stored before any check, so q.data_path names this file even if the read
        // fails later. load_new_slice builds the paths of other planes from this value.
        q.data_path = dataPath;
        int plane = 1;
        if(gp.log_on) Util.log_error("opening NMRPipe file: " + s);
        try{
        	// This takes the three characters just before a four-character extension; for example,
        	// test012.ft3 gives 012. A path shorter than 7 characters throws here, and the method
        	// returns -1.
        	plane_ID = s.substring(s.length() - 7 , s.length() - 4);
        	if(gp.log_on)  Util.log_error("plane_id = " + plane_ID);
        }
        catch (Exception ex) {
              ex.printStackTrace();
              return(-1);
             }
        try {
            // parseInt reads decimal, so 012 gives 12. Text that is not numeric, such as a path
            // with a three-character extension, falls back to plane 1.
            plane = Integer.parseInt(plane_ID);      // usually leading zeros, so not octal
        }
        catch(Exception ex){
         	Util.show_and_log(plane_ID, ex.getMessage());
         	plane = 1;
        }
        if(gp.log_on) Util.log_error(String.format("readPipeData(): plane ID = %s; converted to %d",plane_ID, plane));
  	    FileInputStream fs;
  	    try{
	             fs = new FileInputStream(new File(s));            
  	    }
        catch(IOException ex){
        	Util.show_and_log("readPipeData(): cannot open: " + s, ex.getMessage());
        	return(-1);
        }
        
  	    // get header and data from file
   	    // get header
  	    ByteBuffer bb;
  	    try {
  	    	// A single read call fills the header buffer with up to 2048 bytes.
  	    	fs.read(header);
  	    }
  	    catch(Exception ex){
  	    	Util.show_and_log("readPipeData(): can't read data" + ex.getMessage());
  	    	try {fs.close();}
  	        catch (IOException e) {e.printStackTrace();}

  	    	return(-2);
  	    }
  	    // The count adds the full header length no matter how many bytes the read returned.
  	    bytes_read = bytes_read + 2*1024;    // increment bytes read
  	        // A wrapped ByteBuffer starts big-endian. Every read below is an absolute getFloat, so
  	        // the buffer's position never moves.
  	        bb = ByteBuffer.wrap(header);

        try{
        	// The order word is read with the default big-endian order, before any switch is made.
        	fltorder = bb.getFloat(FDFLTORDER*4);  
        }
        catch(Exception ex){
        	Util.show_and_log("getPipeData(): can't get byte order ", ex.getMessage());
	    	try{fs.close();}
	        catch (IOException e) {e.printStackTrace();}
	    	return(-2);
        }
		if(gp.log_on) Util.log_error(String.format("readPipeData(): fdfltformat= %f", fltorder));
       	// A file written in the other byte order reads 2.345 back as some other float. Any
       	// difference over 0.001 therefore switches to little-endian, and the same flag is applied
       	// again when the data buffer is wrapped.
       	if (Math.abs(fltorder-(float)2.345) > 0.001) rev_bytes = true;
       	if (rev_bytes)  bb.order(ByteOrder.LITTLE_ENDIAN);
 		
       	try {
 		magic      = bb.getFloat(FDMAGIC*4);                                      // MA must be zero (byte offset 0)
 		if(gp.log_on) Util.log_error(String.format("readPipeData(): fdmagic = %f", magic));
		dimcount   = bb.getFloat(FDDIMCOUNT*4);                                    // NDIM (byte offset 36)
		if(gp.log_on) Util.log_error(String.format("readPipeData(): fddimcount = %f", dimcount));
		// The dimension-order words are only logged. The code always maps F2 to X and F1 to Y
		// whatever they contain.
		float dimorder_x = bb.getFloat(FDDIMORDER1*4);                        // dimension order X (byte offset 96) 
		if(gp.log_on) Util.log_error(String.format("readPipeData(): fddimorder1 (X) = %f" , dimorder_x ));
		float dimorder_y = bb.getFloat(FDDIMORDER2*4);                        // dimension order Y (byte offset 100) 
		if(gp.log_on) Util.log_error(String.format("readPipeData(): fddimorder2 (Y) = %f",  dimorder_y ));
		float dimorder_z = bb.getFloat(FDDIMORDER3*4);                        // dimension order Z (byte offset 104) 
		if(gp.log_on) Util.log_error(String.format("readPipeData(): fddimorder3 (Z) = %f",  dimorder_z ));
		size       = bb.getFloat(FDSIZE*4);                                        // number of rows (pts) in direct dim
		if(gp.log_on) Util.log_error(String.format("readPipeData(): fdsize= %f", size));

		// planeloc is only logged. The plane number used in the title comes from the file name
		// instead.
		planeloc   = bb.getFloat(FDPLANELOC*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): fdplaneloc= %f", planeloc));

		// dimension parameters:
		f3obs      = bb.getFloat(FDF3OBS*4);

		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3obs = %f", f3obs));
		f2obs      = bb.getFloat(FDF2OBS*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2obs = %f", f2obs));
		f1obs      = bb.getFloat(FDF1OBS*4);                                      //  off set 872
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f1obs = %f", f1obs));

		f3car      = bb.getFloat(FDF3CAR*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3car = %f", f3car));
		f2car      = bb.getFloat(FDF2CAR*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2car = %f", f2car));
		f1car      = bb.getFloat(FDF1CAR*4);                                      // offset 268
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f1car = %f", f1car));

		f3center   = bb.getFloat(FDF3CENTER*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3center = %f", f3center));
		f2center   = bb.getFloat(FDF2CENTER*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2center = %f", f2center));
		f1center   = bb.getFloat(FDF1CENTER*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f1center = %f", f1center));

		f3sw       = bb.getFloat(FDF3SW*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3sw = %f", f3sw));
		f2sw       = bb.getFloat(FDF2SW*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2sw = %f", f2sw));
		f1sw       = bb.getFloat(FDF1SW*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f1sw = %f", f1sw));

		f3orig     = bb.getFloat(FDF3ORIG*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3orig = %f", f3orig));
		f2orig     = bb.getFloat(FDF2ORIG*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2orig = %f", f2orig));
		f1orig     = bb.getFloat(FDF1ORIG*4);
		if(gp.log_on) Util.log_error(String.format(" f1orig = %f", f1orig));

		f3ftsize     = bb.getFloat(FDF3FTSIZE*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3ftsize = %f", f3ftsize));
		f2ftsize     = bb.getFloat(FDF2FTSIZE*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2ftsize = %f", f2ftsize));
		f1ftsize     = bb.getFloat(FDF1FTSIZE*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f1ftsize = %f", f1ftsize));

		// The x1 and xn values of F3 and F1 are only logged; only the F2 pair later overrides a
		// size.
		float f3x1 = bb.getFloat(FDF3X1*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3x1= %f   ", f3x1));
		float f3xn = bb.getFloat(FDF3XN*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f3xn = %f", f3xn));
		f2x1 = bb.getFloat(FDF2X1*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2x1= %f   ", f2x1));
		f2xn = bb.getFloat(FDF2XN*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f2xn = %f", f2xn));
		float f1x1 = bb.getFloat(FDF1X1*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f1x1= %f    ", f1x1));
		float f1xn = bb.getFloat(FDF1XN*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): f1xn = %f", f1xn));
		// The temperature is only logged and is not stored in q or gp.
		float temperature = bb.getFloat(FDTEMPERATURE*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): temperature= %f", temperature));

		// This is kept as a float and compared with 0.01 before the data copy to choose between
		// the two storage layouts.
		transposed =  bb.getFloat(FDTRANSPOSED*4);
		if(gp.log_on) Util.log_error(String.format("readPipeData(): transposed = %f", transposed));
// read  title (string)
        try {
            // Title bytes are widened to chars one for one, so any NUL padding stays in the
            // string. An exception here is logged and leaves title empty without stopping the
            // header parse.
            ch = new char[SIZE_TITLE];
            for(int i=0; i < SIZE_TITLE; i++) ch[i] = (char) header[FDTITLE*4 + i];
            title = new String(ch);
        }
        catch( Exception e)  {
       	 Util.show_and_log("readPipeData(): "+ e.getMessage());
       	 e.printStackTrace();
        }
        if(gp.log_on) Util.log_error(" title = " + title);
 // read comment
        try {
            ch = new char[SIZE_COMMENT];
            // The comment is copied the same way as the title, NULs included; it is read but not
            // used after this point.
            for(int i=0; i < SIZE_COMMENT; i++) ch[i] = (char) header[FDCOMMENT*4 + i];
            comment = new String(ch);
        }
        catch( Exception e)  {
       	 Util.show_and_log("readPipeData(): "+ e.getMessage());
       	 e.printStackTrace();
        }
        try {
             ch = new char[SIZE_F1LABEL];
             for(int i=0; i < SIZE_F1LABEL; i++) {
            	   // Labels replace NUL bytes with blanks. The F1 label keeps its full 8-character
            	   // width, while the F2 and F3 labels are trimmed below.
            	   if(header[FDF1LABEL*4 + i] == 0) ch[i]=' ';  //don't want null characters in a string
            	   else {
            		    ch[i] = (char) header[FDF1LABEL*4 + i];
            	   }
             }
             f1label = new String(ch);
        }
        catch( Exception e) {
        	Util.log_error("readPipeData(): "+ e.getMessage());
        	e.printStackTrace();
        }
        if(gp.log_on) Util.log_error(" f1label = " + f1label );
  	    try {
           ch = new char[SIZE_F2LABEL];
           for(int i=0; i < SIZE_F2LABEL; i++){
           	// NUL bytes become blanks first, so that the trim() that follows can strip the padding
           	// from both ends.
           	if(header[FDF2LABEL*4 + i] ==0) ch[i]=' '; else ch[i] = (char) header[FDF2LABEL*4 + i];   //no NUL in string
           }
           f2label = new String(ch);
           f2label = f2label.trim(); } // trim() at this stage will get rid of all blanks
	    catch( Exception e) {
	      	Util.log_error("readPipeData(): "+ e.getMessage());
	      	e.printStackTrace();
	    }
	    if(gp.log_on) Util.log_error(" f2label = " + f2label);
 	    try {
           ch = new char[SIZE_F3LABEL];
           for(int i=0; i < SIZE_F3LABEL; i++)   {
           if(header[FDF3LABEL*4 + i]==0) ch[i]=' '; else ch[i] = (char) header[FDF3LABEL*4 + i];  // no  NULL in string
           }
           f3label = new String(ch);
           f3label = f3label.trim();  //cleans up unwanted blanks
        }
	    catch( Exception e) {
	      	Util.show_and_log("readPipeData(): "+ e.getMessage());
	      	e.printStackTrace();
	    }
	    if(gp.log_on) Util.log_error(" f3label = "	+ f3label);
       	}
       	catch(Exception ex){
       		// Each string block catches its own exceptions. This handler therefore receives
       		// failures from the float reads above and returns -2.
       		Util.show_and_log("Error reading NMR Pipe parameters: ", ex.getMessage());
       		ex.printStackTrace();
       		return(-2);
       	}
	    // test for 2D or 3D data
	    if(((int)f2ftsize) > 0 && ((int)f1ftsize) > 0){ q.data_mode = SW_main.modes.MODE_2D;}
        q.SI     = (int)f2ftsize;     // 1. 2D mode size set here; could have zeros if 3D
        q_f1.SI  = (int)f1ftsize;
        // The observe frequencies are in MHz and are used both for the SF derivation and for the
        // Hz-to-ppm conversion below.
        q.SFO1   = f2obs;
        q_f1.SFO1 = f1obs;
        SFO1_f3   = f3obs;
        
        // override FT param size (zero fill size) using file x1 and xn parameters:
        if(f2x1 != 0 && f2xn != 0) q.SI = 1 + (int)(f2xn - f2x1);
        
        // The carrier words are treated as ppm, so car*obs/1e6 is the carrier shift in MHz, which
        // is subtracted from obs. For example, obs 600 and car 4.7 give SF 599.99718.
        q.SF     = q.SFO1   - (f2car * q.SFO1)/1.0e6;     // SF for f2 (in MHz)
        q_f1.SF  = f1obs - (f1car *f1obs)/1.0e6;
        SF_f3    = f3obs - (f3car *f3obs)/1.0e6;

        // Dividing Hz by MHz gives ppm; for example, 8000 / 600 = 13.33. The division is in
        // floating point, so a zero obs yields infinity or NaN, not an exception.
        q.SW       =  f2sw/q.SFO1;   // SW for f2, in ppm
        q_f1.SW    =  f1sw/q_f1.SFO1;
        SW_f3      =  f3sw/SFO1_f3;   // auto scaled in ppm
        
        // This uses SI after the x1/xn override, which sets SI to xn - x1 + 1 when both are
        // nonzero. For example, sw 8000 Hz over 1024 points gives 7.8125 Hz per point. With orig
        // -1000, offset becomes -1000 + 8000 - 7.8125 = 6992.1875 Hz.
        q.hzperpt = (double) f2sw/q.SI;
        q.offset  = f2orig + f2sw - q.hzperpt;

        // F1 has no x1/xn override, so its spacing always comes from the FT size.
        q_f1.hzperpt  = (double) f1sw/q_f1.SI;
        q_f1.offset   = f1orig + f1sw - q_f1.hzperpt;

        // F3 spacing uses the raw FT size. When F3 is absent and its size is zero, this becomes
        // infinity or NaN; that value is only used in the 3D title.
        hzperpt_f3  = (double) f3sw/f3ftsize;
        offset_f3   = (double) f3orig + f3sw - hzperpt_f3; 

        if(gp.log_on) {
        	Util.log_error(String.format("readPipeData():  SF(F2) = %.7f   SF(F1) = %.7f", q.SF, q_f1.SF));
        	Util.log_error("readPipeData(): F3:");
        	Util.log_error(String.format("   size = %f    sw = %f    hzperpt = %f   offset = %f",
        			f3ftsize, SW_f3, hzperpt_f3, offset_f3));
        	Util.log_error("readPipeData(): F2:");
	        Util.log_error(String.format("   size = %d    sw = %f    hzperpt %f   offset = %f",
			     q.SI, q.SW, q.hzperpt, q.offset));
        	Util.log_error("readPipeData(): F1:");
	        Util.log_error(String.format("   size = %d    sw = %f    hzperpt = %f   offset = %f",
	        		q_f1.SI, q_f1.SW, q_f1.hzperpt, q_f1.offset));
        }
	        
	    // This rejects sizes that are not positive and any matrix whose 4-byte points need more
	    // bytes than follow the header. The long cast keeps the product from overflowing int; for
	    // example, 1024 x 512 x 4 = 2097152 bytes are needed after the first 2048.
	    if(q.SI <= 0  || q_f1.SI <= 0 || (long) q.SI * q_f1.SI * 4 > new File(s).length() - 2048) {
	    	Util.show_and_log(String.format("NMRPIPE: read error F1 size = %d  F2 size = %d bad file format?",
	    			q_f1.SI, q.SI));
	    	try{ fs.close();}
	    	catch(IOException ex){ ex.printStackTrace();}
	    	return(-4);
	    	}
        // allocate real space for 2D data:
        // *****************************************************************************   	   
        Util_2D.alloc_rows(q_f1.SI, q.SI, gp, q, q_f1);
       
        // *****************************************************************************
        // read file:
        try{ fs.close();}
		 catch(IOException ex) {ex.printStackTrace();}
        // The header stream is closed and the file reopened, so the whole file, header included,
        // lands in one buffer. That is why every data offset below adds 2048.
        File file = new File(s);
	    try{
            fs = new FileInputStream(file);
        }
        catch(IOException ex){
        	Util.show_and_log("readPipeData(): cannot open: " + s, ex.getMessage());
        	return(-1);
        }
    	 byte [] data_bytes= new byte [(int)file.length()];  
 	 
    	try{
    		// A single read call fills the buffer, and the loops below index it by absolute
    		// position.
    		fs.read(data_bytes);
    	}
    	catch(IOException ex){ 
    		ex.printStackTrace();
    		try{ fs.close();}
    		catch(IOException e) {e.printStackTrace();}
    		return(-3);
    	}
     	bb = ByteBuffer.wrap(data_bytes);
	    // The new buffer starts big-endian again, so the order found from the header must be
	    // reapplied.
	    if(rev_bytes) bb.order(ByteOrder.LITTLE_ENDIAN);

	    // real data starts right after the 2048-byte header
	    try {
	    	// Values below 0.01 count as not transposed. Here points run along F2 within each F1
	    	// row, so row i, column j sits at 2048 + 4*(i*SI + j); for example, i=1, j=0 with SI
	    	// 1024 is byte 6144.
	    	if(transposed < 0.01){
	    		if(gp.log_on) Util.log_error("not transposed");
	    		for(int i=0; i < q_f1.SI; i++){      // assume 2D for now
	    			for(int j=0; j < q.SI; j++){
	    		    				    							   gp.rows_real[i][j] = bb.getFloat(2048 + 4*j + 4* i*q.SI);
	    				// Each point adds 4, so the success return is 2048 plus 4 times the number
	    				// of points copied.
	    				bytes_read = bytes_read + 4;

	    			}
	    		}
	    	}
	    	else{
	    		if(gp.log_on) Util.log_error("transposed");
	    	    // Transposed files use F2 as the outer index, with each record holding q_f1.SI
	    	    // points. Each value is stored at rows_real[j][i] so that rows stay indexed by F1,
	    	    // as in the other branch.
	    	    for(int i=0; i < q.SI; i++){          // assume 2D for now
	    	   	    for(int j=0; j < q_f1.SI; j++){
    					   gp.rows_real[j][i] = bb.getFloat(2048 +  4*j + 4*i*q_f1.SI);
	    				bytes_read = bytes_read + 4;
	    			}
	    		}
	    	}
	    }
	    catch(Exception ex){
	    	Util.show_and_log("readPipeData(): data read failed ", ex.getMessage());
	    	try {fs.close();}
	    	catch(IOException e) {e.printStackTrace();}
	    	return(-3);
	    }
    	// The header float is compared exactly with 2.0 and 3.0; any other value, including 1,
    	// gets the fallback title.
    	if(dimcount == (float) 2.0)  // 2D general plot title
    		gp.plot_title = String.format("X = %s  Y = %s",f2label,f1label);
    	else if(dimcount == (float) 3.0) {   // 3D
    		// Plane n lies n-1 points below the F3 offset and is converted from Hz to ppm with the
    		// F3 observe frequency. For example, offset 3000 Hz, 50 Hz per point, plane 3 and obs
    		// 60 MHz give (3000 - 100) / 60 = 48.333 ppm.
    		plane_shift = (offset_f3 - (plane - 1.0)*hzperpt_f3)/SFO1_f3 ; // ppm
     		gp.plot_title = String.format("X = %s  Y = %s  Z = %s at  %.3f ppm  plane = %d ",
     				f2label,f1label,f3label, plane_shift, plane);
     		}
    	else
    		gp.plot_title = "unknown dimension count";
	    if(gp.log_on) Util.log_error(String.format("readPipeData(): bytes read = %d",bytes_read));
        try{ fs.close();}
        catch(IOException e) {e.printStackTrace();}

	    // A non-negative count signals success; every failure path returns -1 to -4.
	    return(bytes_read);       	
     }// end readPipeData

 	 /**
 	  * Loads another plane of the current 3D set into SW_main's shared state and redraws it. If
 	  * the target file does not exist, the method returns without changing anything.
 	  */
 	 public static void load_new_slice(int slice){
 		String new_path = "";
 		String temp = SW_main.q.data_path;
 		
 		// This drops the last 7 characters, which are the three-digit plane and the four-character
 		// extension, then appends the slice zero-padded to three digits. For example,
 		// .../test012.ft3 with slice 5 becomes .../test005.ft3. The new extension is always .ft3.
 		temp = temp.substring(0, SW_main.q.data_path.length() - 7);// strip plane number and extension
 		new_path = String.format("%s%03d.ft3",temp, slice);
 		if(SW_main.gp.log_on) Util.log_error("new_path = " + new_path);
    	
		File file = new File(new_path);
  	    if(!file.exists())return;
   	    // new_data runs only after the existence check, so a missing plane leaves the current data
   	    // untouched.
   	    SW_main.gp.new_data();
   	    // SF and offset for both dimensions are saved before readPipeData recomputes them and
   	    // restored afterwards, so the axes keep the referencing they had before the slice change.
   	    double old_sf = SW_main.q.SF;
   	    double old_sf_f1 = SW_main.q_f1.SF;  // save
  	    double old_offset  = SW_main.q.offset;
  	    double old_offset_f1 = SW_main.q_f1.offset;
  	    // The return code is not checked; the restore and the buffer reallocation below run even
  	    // if the read failed.
  	    readPipeData(new_path, SW_main.gp, SW_main.q, SW_main.q_f1); 
  	    SW_main.q.SF = old_sf;
  	    SW_main.q_f1.SF = old_sf_f1;
  	    // p and p_f1 get the restored SF values, so they match q and q_f1.
  	    SW_main.p.SF    = SW_main.q.SF;
  	    SW_main.p_f1.SF = SW_main.q_f1.SF;
  	    SW_main.q.offset    = old_offset;
  	    SW_main.q_f1.offset = old_offset_f1;
   	    // The processing buffers are freed and allocated again only after the new rows and
   	    // parameters are in place.
   	    Util.free_proc(SW_main.gp);
   	    Util.alloc_proc(SW_main.gp, SW_main.p, SW_main.q);
  	    SW_main.gp.cursor_flag = 0;                            // reset cursor
  	    InterfaceUtil.updateToolbar();
  	    SW_main.statusStripLabel1.setText("Ready");
  	    if(SW_main.gp.log_on) Util.log_error(String.format("NMRPipe slice #%d loaded", slice));
  	    // update_spect is set before the redraw is requested, so the flag is already set when the
  	    // canvas repaints.
  	    SW_main.update_spect = true;
  	    SW_main.canvas.redraw();
 	 }
 	 /**
 	  * Uses the same plane-ID rule as readPipeData: test012.ft3 gives 12, three characters that
 	  * are not a number give 1, and a path shorter than 7 characters gives -1.
 	  */
 	 public static int getSliceNumber(String dataPath){
      	try {
    		String plane_ID = dataPath.substring(dataPath.length() - 7 , dataPath.length() - 4);
    		if(SW_main.gp.log_on) Util.log_error("plane_ID = " + plane_ID);
    		int plane;
    		try{
    			plane = Integer.parseInt(plane_ID);
    		}
    		catch(Exception ex){
    			Util.log_error("getSliceNumber(): ", ex.getMessage());
    			plane = 1;
    		}
    		return(plane);
    	 }
         catch(Exception ex){
         	// A null path also reaches this handler through length() and returns -1.
         	Util.show_and_log("getSliceNumber():  "+ dataPath, ex.getMessage());
         	return(-1);
         }
 	 
 	 }
}// end class NMRpipe
