/*
 * Reads spectrometer data from two kinds of file: a text parameter file, where a line naming a
 * parameter is followed by a line holding its values, and a binary data file made of a 32-byte
 * file header followed by blocks. Each block is a 28-byte block header followed by its points.
 * checkModeVarian scans the parameter file to guess whether the data are 1D, 2D or 3D.
 * getVarianPars fills the direct, F1 and F2 data_par objects from that file and derives
 * frequencies, offsets, widths and processing presets. getVarianFid reads one block into gp.fid,
 * and getVarianSer reads all increments into gp.ser; both take their array sizes from q.TD and
 * q_f1.TD, which getVarianPars sets, so it has to run first.
 */
package bravarex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds only static methods and one public static flag, so the flag is shared by every caller and
 * the class keeps no other state between calls.
 */
public class FileUtilVarian {
    
//**************************************************************************
public static boolean f2_as_2D_indirect = false;
//**************************************************************************
public static int checkModeVarian(String filename) {
    // The pattern splits on runs of spaces and equals signs. A value line such as 1 2000 splits
    // into 1 and 2000, so token[1] is the second field. A line that begins with a space yields an
    // empty first token, so a parameter name is only recognised at the start of a line.
    String delim = "[ =]+";
    String instring;
    String token[];
    BufferedReader inputStream;
    // These stay at zero unless found, and the classification below treats zero as absent.
    double sw1 = 0.0;
    double sw2 = 0.0;
    int ni = 0;
    int ni2 = 0;
    //**********************************************************************
    // open the input File
    try {
        // If the file cannot be opened, the caller gets -1, the same code as a read failure, and
        // no classification is made.
        inputStream = new BufferedReader(new FileReader(filename));
    }
    catch(Exception ex) {
        Util.show_and_log("checkModeVarian(), cannot open: " + filename, ex.getMessage());
        return (-1);
    }
    //**********************************************************************
    // parse the input file
    while(true) {
        try {
            // Reads one line per pass. When a name line matches below, that check reads its value
            // line, so both lines are consumed in the same pass.
            instring = inputStream.readLine();
        }
        catch(IOException ex) {
            ex.printStackTrace();
            Util.show_and_log("checkModeVarian(), read error: " + filename, ex.getMessage());
            try {
                inputStream.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return (-1);
        }
        // readLine returns null only at end of file, which ends the scan and leads to the
        // classification.
        if(instring == null) {
            break;
        }
        // An empty line splits to a single empty token, so it matches no name and is skipped.
        token = instring.split(delim);
        
        //******************************************************************
        // get the indirect sweep widths, if both are set we probably have 3D data
        try {
            // On a match, token is replaced by the value line's fields, so the checks after this
            // one in the same pass compare against the value line's first field rather than the
            // name. If the name is the last line of the file, readLine returns null and split
            // throws; the catch logs it and the next readLine ends the loop.
            if(token[0].equals("sw1")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                sw1 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            // A missing second field or a bad number is only logged, and sw1 keeps its earlier
            // value, which is 0.0 if it was never parsed. Scanning then continues.
            Util.show_and_log("checkModeVarian():  " + instring, ex.getMessage());
        }
        
        try {
            if(token[0].equals("sw2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                sw2 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("checkModeVarian():  " + instring + ex.getMessage());
        }
        //******************************************************************
        // get the number of points in the f1 and f2 dimensions. If there
        // is  f2 dimension then we probably have 3D data.
        try {
            // ni and ni2 are counts of increments; ni2 is the one that separates 3D from 2D below.
            if(token[0].equals("ni")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                ni = Integer.parseInt(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("checkModeVarian():  " + instring + ex.getMessage());
        }
        
        try {
            if(token[0].equals("ni2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                ni2 = Integer.parseInt(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("checkModeVarian():  " + instring + ex.getMessage());
        }
        
        
    }
    //**********************************************************************
    // close the file and return
    try {
        inputStream.close();
    }
    catch(IOException e) {
        e.printStackTrace();
    }
    // 3D is tested first. For example sw1=2000, sw2=1500, ni2=32 gives 3 whatever ni is.
    if(sw1 > 0. && sw2 > 0. && ni2 > 0) {
        return(3);
    }
    // 2D needs ni2 to be exactly zero. For example sw1=2000, ni=128, ni2=0 gives 2, while the same
    // values with ni2=32 and sw2=0 fall through to 1.
    if(sw1 > 0. && ni > 0 && ni2 == 0) {
        return(2);
    }
    
    // Anything else is treated as 1D, including sw1 set but ni still zero.
    return(1);
    
}

//**************************************************************************
// this method goes through a Varian/Agilent file on round one to get
// various system parameters.
//**************************************************************************

public static boolean getVarianPars(String filename, data_par p, 
                                    data_par p_f1, data_par p_f2,
                                    data_par q, data_par q_f1, data_par q_f2) {
    
    // Parses the file in a single pass, keeping most raw values in locals and storing a few
    // straight into p, q and the per-dimension objects. All derived values are computed only when
    // readLine returns null. The method returns true only from that end-of-file branch and false
    // when the open or a read fails. q.data_mode must already be set by the caller, because every
    // preset below branches on it.
    final String delim = "[ =]+";
    // If no seqfil line appears, this stays undefined and none of the sequence-specific presets
    // can match.
    String pulse_sequence = "undefined";
    // Set by whichever preset first chooses an F1 detection mode. If it is still false for 2D
    // data, the user is told to set the mode by hand.
    boolean f1_procmode_set = false;
    // f1coef starts empty and grows by appending. If no f1coef line is found, its length is 0,
    // which selects the magnitude preset for 2D data.
    String instring, f1coef = "";
    String token[];
    BufferedReader inputStream;
    double rfl = 0.0;
    double rfp = 0.0;
    // These 500.0 defaults are used whenever the matching frequency line is missing.
    double sfrq = 500.0;
    double dfrq = 500.0;
    double dfrq2 = 500.0;
    int ni = 0;
    int ni2 = 0;
    double rfl1 = 0.0;
    double rfp1 = 0.0;
    double swidth1 = 0.0;
    double rfl2 = 0.0;
    double rfp2 = 0.0;
    double swidth2 = 0.0;
    // With no axis line this default is kept. After trimming, its characters at positions 1 and 2
    // are n and d, so F1 keeps its incoming frequency while F2 is assigned dfrq.
    String axis = "undefined";
    double rp = 0.0;
    double lp = 0.0;
    // Used for q.hzperpt, q.offset, q.SF, p.SW and q.SW when no sw line is found.
    double swidth = 500.0;
    
    
    //**********************************************************************
    // open the input File
    try {
        // An open failure returns false, leaving every data_par object untouched.
        inputStream = new BufferedReader(new FileReader(filename));
    }
    catch(Exception ex) {
        Util.show_and_log("getVarianPars(), cannot open: " + filename, ex.getMessage());
        return (false);
    }
    
    //**********************************************************************
    // parse the input file
    while(true) {
        try {
            // A read error closes the stream and returns false; anything parsed before the error
            // has already been stored in p, q and the other objects.
            instring = inputStream.readLine();
        }
        catch(IOException ex) {
            ex.printStackTrace();
            Util.show_and_log("getVarianPars(), read error: " + filename, ex.getMessage());
            try {
                inputStream.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return (false);
        }
        //******************************************************************
        // reached end of file, set some defaults and return
        if(instring == null) {
            // At end of file the 3D presets are tried first, matched by substring of the sequence
            // name and only in MODE_3D. The first match wins. In this one F2 uses echo-antiecho
            // with a zero-order phase of -90, F1 uses States and is reversed, and every dimension
            // gets a QSINE window shifted by 90.
            if(pulse_sequence.contains("ghn_co") && q.data_mode == SW_main.modes.MODE_3D) {
                p_f2.WDW = SW_main.windows.QSINE;
                p_f1.WDW = SW_main.windows.QSINE;
                p.WDW    = SW_main.windows.QSINE;
                p.WDW = SW_main.windows.QSINE;
                p.PH_mod = SW_main.phasing.CONSTANTS;
                p_f2.ssb = 90.;
                p_f1.ssb = 90.;
                p.ssb = 90.;
                p_f2.PHC0 = -90.0;
                p_f2.PH_mod = SW_main.phasing.CONSTANTS;
                p_f2.MC2 = SW_main.det_modes_IND.ECHO_ANTIECHO;
                p_f1.MC2 = SW_main.det_modes_IND.STATES;
                p.filter_type = SW_main.filters.FILT_GAUSS;
                p_f1.REVERSE = true;
                f1_procmode_set = true;
            }
            else if(pulse_sequence.contains("gnoesyChsqc") && q.data_mode == SW_main.modes.MODE_3D) {
                p_f2.WDW = SW_main.windows.QSINE;
                p_f1.WDW = SW_main.windows.QSINE;
                p.WDW    = SW_main.windows.QSINE;
                p.WDW = SW_main.windows.QSINE;
                p.PH_mod = SW_main.phasing.CONSTANTS;
                p_f2.ssb = 90.;
                p_f1.ssb = 90.;
                p.ssb = 90.;                
                p_f2.MC2 = SW_main.det_modes_IND.STATES;
                p_f1.MC2 = SW_main.det_modes_IND.STATES;
                p_f2.REVERSE = true;
                p_f1.REVERSE = true;
                p.filter_type = SW_main.filters.FILT_GAUSS;
                f1_procmode_set = true;
            }
            else if(pulse_sequence.contains("gnoesyNhsqc") && q.data_mode == SW_main.modes.MODE_3D) {
                p_f2.WDW = SW_main.windows.QSINE;
                p_f1.WDW = SW_main.windows.QSINE;
                p.WDW    = SW_main.windows.QSINE;
                p.WDW = SW_main.windows.QSINE;
                p.PH_mod = SW_main.phasing.CONSTANTS;
                p_f2.PHC0 = -90.0;
                p_f2.PH_mod = SW_main.phasing.CONSTANTS;
                p_f2.ssb = 90.;
                p_f1.ssb = 90.;
                p.ssb = 90.;                
                p_f2.MC2 = SW_main.det_modes_IND.STATES;
                p_f1.MC2 = SW_main.det_modes_IND.STATES;
                p_f1.REVERSE = true;
                p.filter_type = SW_main.filters.FILT_GAUSS;
                f1_procmode_set = true;
            }
            if(!f1_procmode_set) {
                // A 2D States preset: F1 is reversed, both dimensions get QSINE with a 90 shift,
                // F1 phases are zeroed, and constant phasing is used.
                if(f1coef.equals("100000-10") && q.data_mode == SW_main.modes.MODE_2D) {
                    p_f1.MC2 = SW_main.det_modes_IND.STATES;
                    p_f1.REVERSE = true;
                    p_f1.WDW = SW_main.windows.QSINE;
                    p.WDW = SW_main.windows.QSINE;
                    p_f1.ssb = 90.;
                    p.ssb = 90.;
                    p_f1.PHC0 = 0.0;
                    p_f1.PHC1 = 0.0;
                    p_f1.PH_mod = SW_main.phasing.CONSTANTS;
                    p.PH_mod = SW_main.phasing.CONSTANTS;
                    f1_procmode_set = true;
                }
                else if (f1coef.equals("1001") || (f1coef.length() < 4 && q.data_mode == SW_main.modes.MODE_2D)) {
                    p_f1.MC2 = SW_main.det_modes_IND.QF;
                    p_f1.WDW = SW_main.windows.SINE;
                    p.WDW = SW_main.windows.SINE;
                    if (pulse_sequence.contains("HMBC") || (pulse_sequence.contains("hmbc"))) {
                        p_f1.ssb = 45.;
                        p.ssb = 45.;
                    }
                    else {
                        p_f1.ssb = 0.;
                        p.ssb = 0.;
                    }                    
                    p_f1.PH_mod = SW_main.phasing.MAGNITUDE;
                    p.PH_mod = SW_main.phasing.NONE;
                    p_f1.REVERSE = false;
                    f1_procmode_set = true;
                }
                else if (f1coef.equals("1010010-1")&& q.data_mode == SW_main.modes.MODE_2D) {
                    p_f1.WDW = SW_main.windows.QSINE;
                    p.WDW = SW_main.windows.QSINE;
                    p_f1.ssb = 90.;
                    p.ssb = 90.;
                    p_f1.REVERSE = true;
                    p_f1.PHC0 = 0.0;
                    p_f1.PHC1 = 0.0;
                    p_f1.PH_mod = SW_main.phasing.CONSTANTS;
                    p.PH_mod = SW_main.phasing.CONSTANTS;
                    p_f1.MC2 = SW_main.det_modes_IND.ECHO_ANTIECHO;
                    f1_procmode_set = true;
                }
                else if (f1coef.equals("10-100101") && q.data_mode == SW_main.modes.MODE_2D) {
                    p_f1.WDW = SW_main.windows.QSINE;
                    p.WDW = SW_main.windows.QSINE;
                    p_f1.ssb = 90.;
                    p.ssb = 90.;
                    p_f1.REVERSE = true;
                    p_f1.PHC0 = 90.0;
                    p_f1.PHC1 = 0.0;
                    p_f1.MC2 = SW_main.det_modes_IND.ECHO_ANTIECHO;
                    p_f1.PH_mod = SW_main.phasing.CONSTANTS;
                    p.PH_mod = SW_main.phasing.CONSTANTS;
                    f1_procmode_set = true;
                }
                else if (f1coef.equals("10-100-10-1") && q.data_mode == SW_main.modes.MODE_2D) {
                    p_f1.WDW = SW_main.windows.QSINE;
                    p.WDW = SW_main.windows.QSINE;
                    p_f1.ssb = 90.;
                    p.ssb = 90.;
                    p_f1.PH_mod = SW_main.phasing.NONE;
                    p.PH_mod = SW_main.phasing.NONE;
                    p_f1.PHC0 = -90.0;
                    p_f1.PHC1 = 0.0;
                    p_f1.MC2 = SW_main.det_modes_IND.ECHO_ANTIECHO;
                    p_f1.PH_mod = SW_main.phasing.CONSTANTS;
                    p.PH_mod = SW_main.phasing.CONSTANTS;
                    f1_procmode_set = true;
                }
            }
            
            // The warning is only raised for 2D; 3D data without a matching sequence preset get no
            // message.
            if(q.data_mode == SW_main.modes.MODE_2D) {
                if(!f1_procmode_set) {
                    Util.show_and_log("Cannot determine F1 detection mode, must be set manually");
                }
            }
            //**************************************************************
            q.SFO1 = sfrq;
            q.SFO2 = dfrq;
            q.SFO3 = dfrq2;
            // Quotes become spaces, the result is trimmed, and it is padded to three characters so
            // that charAt(1) and charAt(2) exist for one- or two-character values. For example,
            // "hd" becomes hd followed by a space: F1 takes dfrq, and the blank third character
            // leaves F2's frequency as passed in.
            axis = axis.replace('"',' ');
            axis = axis.trim();
            if(axis.length() == 1) {
                axis = axis + "  ";
            }
            if(axis.length() == 2) {
                axis = axis + " ";
            }
            // The second axis character picks the F1 frequency: p selects sfrq, d or 1 selects
            // dfrq, and 2 selects dfrq2. Any other character leaves q_f1.SFO1 unchanged.
            if(axis.charAt(1) == 'p') {
                q_f1.SFO1 = sfrq;
            }
            else if(axis.charAt(1) == 'd' || axis.charAt(1) == '1') {
                q_f1.SFO1 = dfrq;
            }
            else if(axis.charAt(1) == '2') {
                q_f1.SFO1 = dfrq2;
            }
            
            // The third axis character picks the F2 frequency by the same mapping.
            if(axis.charAt(2) == 'p') {
                q_f2.SFO1 = sfrq;
            }
            else if(axis.charAt(2) == 'd' || axis.charAt(2) == '1') {
                q_f2.SFO1 = dfrq;
            }
            else if(axis.charAt(2) == '2') {
                q_f2.SFO1 = dfrq2;
            }
            // Hertz per point is the sweep width divided by the processed size. Because swidth is
            // a double, a q.SI of zero gives Infinity rather than an exception. The indirect sizes
            // are guarded so that a missing fn1 or fn2 leaves their hzperpt untouched.
            q.hzperpt = swidth/q.SI;
            if(q_f1.SI != 0) {
                q_f1.hzperpt = swidth1/q_f1.SI;
            }
            if(q_f2.SI != 0) {
                q_f2.hzperpt = swidth2/q_f2.SI;
            }
            
            
            // The offset in hertz is the full width shifted by the reference. For example sw=8000,
            // rfl=4000, rfp=0 gives 4000.
            q.offset = -rfl + rfp + swidth;
            q_f1.offset = -rfl1 + rfp1 + swidth1;
            q_f2.offset = -rfl2 + rfp2 + swidth2;

            // The Hz correction is divided by 1.0E6 to turn it into MHz before it is subtracted.
            // For example sfrq=500.13, sw=8000, rfl=3000, rfp=0 gives 500.13 - 1000/1.0E6 =
            // 500.129.
            q.SF = sfrq - ((swidth/2.0 - rfl + rfp)/1.0E6);
            p.SF = q.SF;
            // F1's SF uses the same axis character as its SFO1. When no character matched, it
            // falls back to the direct SF.
            if(axis.charAt(1) == 'p') {
                q_f1.SF = sfrq - ((swidth1/2.0 - rfl1 + rfp1)/1.0E6);
            }
            else if(axis.charAt(1) == 'd' || axis.charAt(1) == '1') {
                q_f1.SF = dfrq - ((swidth1/2.0 - rfl1 + rfp1)/1.0E6);
            }
            else if(axis.charAt(1) == '2') {
                q_f1.SF = dfrq2 - ((swidth1/2.0 - rfl1 + rfp1)/1.0E6);
            }
            else {
                q_f1.SF = q.SF;
            }
            p_f1.SF = q_f1.SF;

            // F2 follows the same rule, using the third axis character, F2's own width and F2's
            // references.
            if(axis.charAt(2) == 'p') {
                q_f2.SF = sfrq - ((swidth2/2.0 - rfl2 + rfp2)/1.0E6);
            }
            else if(axis.charAt(2) == 'd' || axis.charAt(2) == '1') {
                q_f2.SF = dfrq - ((swidth2/2.0 - rfl2 + rfp2)/1.0E6);
            }
            else if(axis.charAt(2) == '2') {
                q_f2.SF = dfrq2 - ((swidth2/2.0 - rfl2 + rfp2)/1.0E6);
            }
            else {
                q_f2.SF = q.SF;
            }
            p_f2.SF = q_f2.SF;

            // The ppm offset divides by p.SFO1, which this method does not assign, so it relies on
            // whatever the caller stored there.
            q.OFFSET = (float)(q.offset/p.SFO1);
            p.OFFSET = q.OFFSET;
            // The 0.1 threshold skips dimensions whose frequency was never assigned, which avoids
            // dividing by zero or a near-zero value.
            if(q_f1.SFO1 > 0.1) {
                q_f1.OFFSET = (float)(q_f1.offset/q_f1.SFO1);
                p_f1.OFFSET = q_f1.OFFSET;
            }
            if(q_f2.SFO1 > 0.1) {
                q_f2.OFFSET = (float)(q_f2.offset/q_f2.SFO1);
                p_f2.OFFSET = q_f2.OFFSET;
            }
            
            // The width in ppm is hertz over MHz. For example 8000 / 500.13 gives about 15.996.
            p.SW = swidth/p.SFO1;
            q.SW = swidth/q.SFO1;
            
            if(q_f1.SFO1 > 0.1) {
                q_f1.SW = swidth1/q_f1.SFO1;
            }
            if(q_f2.SFO1 > 0.1) {
                q_f2.SW = swidth2/q_f2.SFO1;
            }

            
            // The parameter file's phases are stored with their signs flipped.
            p.PHC0 = -rp;
            p.PHC1 = -lp;
            // This tests q_f1.MC2, which this method does not assign; the presets above set
            // p_f1.MC2. For QF, TD is ni, and for other modes it is doubled. For example ni=128
            // gives 256.
            if(q.data_mode == SW_main.modes.MODE_2D) {
                if(q_f1.MC2 == SW_main.det_modes_IND.QF) {
                    q_f1.TD = ni;
                }
                else {
                    q_f1.TD = 2*ni;
                }
            }
            else if (q.data_mode == SW_main.modes.MODE_3D) {
                q_f1.TD = 2*ni;
                q_f2.TD = 2*ni2;
            }
            // Runs last, so it overrides the F1 size chosen above.
            if(f2_as_2D_indirect) {
                q_f1.TD = 2*ni2;
                q_f2.SW = swidth2/q_f1.SFO1;
            }

            // The data are marked as big-endian, which matches ByteBuffer's default order used by
            // the binary readers below.
            q.aq_mode = SW_main.det_modes.SIM;
            q.BYTORDP = SW_main.byte_orders.BIG;
            if(SW_main.gp.log_on) {
                Util.log_error(String.format("get_varian_pars(%s): SFO1 = %.7f", 
                filename, q.SFO1));
                Util.log_error(String.format("get_varian_pars({%s}): SFO2 = %.7f", 
                filename, q.SFO2));
                Util.log_error(String.format("get_varian_pars(%s}): SFO3 = %.7f", 
                filename, q.SFO3));
                Util.log_error(String.format("get_varian_pars({%s}): SF in direct, F1,   " +
                "F2 = %.7f  %.7f  %.7f", 
                filename, q.SF, q_f1.SF, q_f2.SF));
                Util.log_error(String.format("get_varian_pars({%s}): SW in direct, F1,   " +
                "F2 = %.7f  %.7f  %.7f", 
                filename, q.SW, q_f1.SW, q_f2.SW));
                
                Util.log_error("getVarianPars(): " + pulse_sequence);
            }
            // Because q.SW was computed as swidth / q.SFO1, this product equals swidth. The dwell
            // is therefore 1/swidth seconds, for example 125 microseconds at 8000 Hz.
            q.dwell = 1.0 / (q.SW * q.SFO1);
            
            
            // Closing happens only on this end-of-file path, just before the true return.
            try {
                inputStream.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return (true);
            
        }
        // Each check below compares token[0] exactly, so sw does not match sw1 or sw2, and rfp
        // does not match rfp1.
        token = instring.split(delim);
        //******************************************************************
        // spectrometer frequencies
        try {
            // Like every block below, a match reads the following value line and takes its second
            // field. A bad value is logged and the variable keeps its default.
            if(token[0].equals("sfrq")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                sfrq = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        try {
            if(token[0].equals("dfrq")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                dfrq = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        
        try {
            if(token[0].equals("dfrq2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                dfrq2 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        try {
            // The raw second field is stored as the nucleus name, with any quotes left in place.
            if(token[0].equals("tn")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                q.NUC1 = token[1];
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // number of real points
        try {
            // The np value becomes q.TD, which later sets the length of gp.fid and the row length
            // of gp.ser.
            if(token[0].equals("np")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                q.TD = Integer.parseInt(token[1]);
                p.TD = q.TD;
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        
        //******************************************************************
        // get the number of points in the f1 and f2 dimensions. If there
        // is  f2 dimension then we probably have 3D data.
        try {
            // ni and ni2 are only kept here; they turn into q_f1.TD and q_f2.TD at end of file,
            // depending on the mode and the flag.
            if(token[0].equals("ni")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                ni = Integer.parseInt(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        try {
            if(token[0].equals("ni2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                ni2 = Integer.parseInt(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        

        //******************************************************************
        // number of scans
        try {
            // The scan count is stored straight into q.NS.
            if(token[0].equals("ct")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                q.NS = Integer.parseInt(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // size of zero filled data in direct dimension
        try {
            // fn becomes the processed size in both p and q, and q.SI is the divisor for hzperpt.
            if(token[0].equals("fn")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                p.SI = Integer.parseInt(token[1]);
                q.SI = p.SI;
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // size of zero filled data in the indirect dimension
        try {
            // If fn1 is absent, q_f1.SI keeps its incoming value; if that is zero, the guard at
            // end of file skips F1's hzperpt.
            if(token[0].equals("fn1")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                q_f1.SI = Integer.parseInt(token[1]);
                p_f1.SI = q_f1.SI;
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        try {
            if(token[0].equals("fn2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                q_f2.SI = Integer.parseInt(token[1]);
                p_f2.SI = q_f2.SI;
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // spectral width in direct dimension 
        try {
            // This width feeds the direct offset, SF, SW and dwell at end of file.
            if(token[0].equals("sw")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                swidth = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        
        //******************************************************************
        // spectral width in indirect dimension 
        try {
            // F1's width is used for its offset, SF and SW only when the F1 frequency check
            // passes.
            if(token[0].equals("sw1")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                swidth1 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        //******************************************************************
        // spectral width in indirect dimension 
        try {
            // F2's width is also used for q_f2.SW in the flag override, where it is divided by the
            // F1 frequency instead.
            if(token[0].equals("sw2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                swidth2 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // reference position in direct dimension
        try {
            // The reference position and reference line enter the offset as -rfl + rfp, and enter
            // SF through the same sum.
            if(token[0].equals("rfp")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                rfp = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // reference position in F1 dimension
        try {
            if(token[0].equals("rfp1")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                rfp1 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // reference position in F2 dimension
        try {
            if(token[0].equals("rfp2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                rfp2 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // reference line in direct dimension
        try {
            // With rfl and rfp both zero, the offset equals the full width and SF lies half a
            // width below the frequency.
            if(token[0].equals("rfl")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                rfl = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // reference line in F1 dimension
        try {
            if(token[0].equals("rfl1")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                rfl1 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // reference line in F2 dimension
        try {
            if(token[0].equals("rfl2")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                rfl2 = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // axis
        try {
            // Only the second field is kept, so an axis value split across several fields keeps
            // just its first part.
            if(token[0].equals("axis")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                axis = token[1];
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        //******************************************************************
        // pulse sequence
        try {
            // The sequence name is kept locally for the presets and also stored in q.
            if(token[0].equals("seqfil")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                pulse_sequence = token[1];
                q.pulse_sequence = pulse_sequence;
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // zero order phase
        try {
            // Kept raw and negated into p.PHC0 at end of file.
            if(token[0].equals("rp")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                rp = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        //******************************************************************
        // first order phase
        try {
            // Kept raw and negated into p.PHC1 at end of file.
            if(token[0].equals("lp")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                lp = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        //******************************************************************
        // LB
        try {
            // Line broadening goes straight into p.LB with no conversion.
            if(token[0].equals("lb")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                p.LB = Double.parseDouble(token[1]);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        //******************************************************************
        // phase
        try {
            if(token[0].equals("phase")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        //******************************************************************
        // f1coef
        try {
            // Every field after the first is appended to f1coef, so a second f1coef line in the
            // file would extend the string rather than replace it.
            if(token[0].equals("f1coef")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                for(int i = 1; i < token.length; i++) {
                    f1coef += token[i];
                }
                f1coef = f1coef.replace('"',' ');
                f1coef = f1coef.trim();
                if(SW_main.gp.log_on) {
                    Util.show_and_log("Varian/Agilent f1coef = " + f1coef);
                }
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        //******************************************************************
        // array
        try {
            // Uses substring tests on the second field: one order of the two names gives 1, the
            // reverse gives 2, and any other value leaves q.varian_array unchanged.
            if(token[0].equals("array")) {
                instring = inputStream.readLine();
                token = instring.split(delim);
                if(token[1].contains("phase,phase2")) {
                    q.varian_array = 1;
                }
                else if (token[1].contains("phase2,phase")) {
                    q.varian_array = 2;
                }
            }
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianPars():  " + instring, ex.getMessage());
        }
        
        
        
    } //end of while() loop
    
}
//**************************************************************************
//**************************************************************************
// this method gets the fid of the selected block from a Varian/Agilent file
//**************************************************************************
public static int getVarianFid(String filename, global_par gp, data_par q) {
        // Reads the whole file into memory, decodes its header, and walks blocks 1 to gp.vblock.
        // gp.fid is reallocated and filled for every block walked, so only block gp.vblock remains
        // at the end. The return is a count of data bytes across all walked blocks, for example
        // 3*4096 for vblock=3 with 1024 floats each. It returns -1 on an open or allocation
        // failure and -3 on a read failure.
        DataFileHeader fh = new DataFileHeader();
        DataBlockHeader bh = new DataBlockHeader();
        int i;
        File file;
        FileInputStream fs;
        byte b[];
        int bytes_read;
        byte fh_byte[];
        byte bh_byte[];
        byte fid_buffer[];
        //****************************************************************************
        file = new File(filename);
        try {
            fs = new FileInputStream(file);
        }
        catch(java.io.IOException ex) {
            Util.show_and_log("getVarianFid(): cannot open: " + filename, ex.getMessage());
            return(-1);
        }
        
        // These sizes are the fixed lengths of the file header and of each block header.
        fh_byte = new byte[32];
        bh_byte = new byte[28];
        
        //***************************************************************************
        // read the file header
        bytes_read = 0;
        // The whole file goes into one array sized from the file length, and every offset below
        // indexes into it.
        b = new byte[(int)file.length()];
        try {
            fs.read(b);
        }
        catch(IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return (-3);
        }
        for(i = 0; i < 32; i++) {
            fh_byte[i] = b[i];
        }

        // ByteBuffer.wrap reads big-endian by default, matching q.BYTORDP. The header fields are
        // read from byte offsets 0, 8, 12, 26 and 28.
        ByteBuffer bb_fh = ByteBuffer.wrap(fh_byte);
        fh.nblocks = bb_fh.getInt(0);
        fh.np = bb_fh.getInt(8);
        fh.ebytes = bb_fh.getInt(12);
        fh.status = bb_fh.getShort(26);
        fh.nbheaders = bb_fh.getInt(28);
        q.nblocks = fh.nblocks;
        // A block number past the end is reset to 1 with a message. A vblock below 1 skips the
        // loop entirely, leaving gp.fid as it was and returning 0.
        if(gp.vblock > fh.nblocks) {
            Util.show_and_log("requested block number greater than \n blocks acquired \n reset to 1");
            gp.vblock = 1;
        }
        //**************************************************************************
        // loop over all the blocks but stop at the one of interest !!!!!!!!!!!!!!!!!
        for(int j = 1; j <= gp.vblock; j++) {
            if(j > fh.nblocks) {
                break;
            }
            for(int ii = 0; ii < 28; ii++) {
                // Block j starts 32 bytes in, past the file header, and each block is a 28-byte
                // block header plus np values of ebytes each. Example: np=1024 of 4 bytes puts
                // block 2 at 32 + 4124 = 4156.
                bh_byte[ii] = b[ii + 32 + (j - 1)*(fh.ebytes*fh.np + 28)];
            }

            // Bytes 2 and 3 of the block header hold its status. Bit 8 selects floats, then bit 4
            // selects 32-bit integers, and otherwise the block is read as 16-bit integers.
            ByteBuffer bb_bh = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh.getShort(2);

            //*********************************************************************
            // determine the data type and read one FID
            
            // size 32-bit float
            if((bh.status & 8) != 0) {
                if(gp.log_on) {
                    Util.log_error("getVarianFid(): 32 bit float");
                }
                try {
                    // The array length comes from q.TD, not from the header's np, so the two are
                    // assumed to agree.
                    gp.fid = new double[q.TD];
                }
                catch(Exception ex) {
                    Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                    try {
                        fs.close();
                    }
                    catch(IOException ex1) {
                        ex1.printStackTrace();
                    }
                    return(-1);
                }


                // Points start 60 bytes in, which is the file header plus the first block header,
                // and each later block adds 28 + 4*np. For example np=1024 puts block 2's points
                // at 60 + 4124 = 4184.
                fid_buffer = new byte[fh.np*4];
                for(int jj = 0; jj < fh.np*4; jj++) {
                    fid_buffer[jj] = b[jj + 60 + (j - 1)*(28 + 4*fh.np)];
                }
                ByteBuffer bb_fid = ByteBuffer.wrap(fid_buffer);
                // If q.TD exceeds the points in the buffer, getFloat throws once past the end.
                // That is logged, the loop stops, and the rest of gp.fid stays zero.
                for(int jj = 0; jj < q.TD; jj++) {
                    try {
                        bytes_read += 4;

                        gp.fid[jj] = bb_fid.getFloat(jj*4);
                    }
                    catch(Exception ex) {
                        Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                        break;
                    }
                }

            }
            // size 32-bit integers
            else if((bh.status & 4) != 0) {
                if(gp.log_on) {
                    Util.log_error("getVarianFid(): 32 bit integer");
                }
                try {
                    gp.fid = new double[q.TD];
                }
                catch(Exception ex) {
                    Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                    try {
                        fs.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                    return(-1);
                }


                fid_buffer = new byte[fh.np*4];
                for(int jj = 0; jj < fh.np*4; jj++) {
                    fid_buffer[jj] = b[jj + 60 + (j - 1)*(28 + 4*fh.np)];
                }
                ByteBuffer bb_fid = ByteBuffer.wrap(fid_buffer);
                for(int jj = 0; jj < q.TD; jj++) {
                    try {
                        bytes_read += 4;

                        gp.fid[jj] = bb_fid.getInt(jj*4);
                    }
                    catch(Exception ex) {
                        Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                        break;
                    }
                }
            }
            else if((bh.status & 4) == 0){
                // size 16-bit integer
                if(gp.log_on) {
                    Util.log_error("getVarianFid(): 16 bit integer");
                }
                try {
                    gp.fid = new double[q.TD];
                }
                catch(Exception ex) {
                    Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                    try {
                        fs.close();
                    }
                    catch(IOException e1) {
                        e1.printStackTrace();
                    }
                    return(-1);
                }


                fid_buffer = new byte[fh.np*2];
                for(int jj = 0; jj < fh.np*2; jj++) {
                    fid_buffer[jj] = b[jj + 60 + (j - 1)*(28 + 2*fh.np)];
                }
                ByteBuffer bb_fid = ByteBuffer.wrap(fid_buffer);
                for(int jj = 0; jj < q.TD; jj++) {
                    try {
                        bytes_read += 2;

                        // Shorts are sign-extended when stored into the double array.
                        gp.fid[jj] = bb_fid.getShort(jj*2);
                    }
                    catch(Exception ex) {
                        Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                        break;
                    }
                }
            }

        } //end of loop over fids
        try {
            fs.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

        if(gp.log_on) {
            Util.log_error(String.format("getVarianFid(): bytes read = %d", bytes_read));
        }
        // The count covers 4 or 2 bytes per point read, and excludes header bytes.
        return(bytes_read);
    }
//**************************************************************************
//**************************************************************************
// get Varian indirect fids 
public static int getVarianSer(String filename, global_par gp, data_par q, data_par q_f1) {
        // Reads increments 0 to q_f1.TD-1, stopping early at the header's block count, with each
        // block filling one row of gp.ser. Header bytes are added to the returned count as well.
        // For example 256 float blocks of 1024 points give 256 * (28 + 4096) = 1055744. Failures
        // return -1 for open or allocation and -3 for the read.
        DataFileHeader fh = new DataFileHeader();
        DataBlockHeader bh = new DataBlockHeader();
        int i;
        File file;
        FileInputStream fs;
        byte b[];
        int bytes_read;
        byte fh_byte[];
        byte bh_byte[];
        byte fid_buffer[];
        boolean error = false;
        //****************************************************************************
        file = new File(filename);
        try {
            fs = new FileInputStream(file);
        }
        catch(java.io.IOException ex) {
            Util.show_and_log("getVarianFid(): cannot open: " + filename, ex.getMessage());
            return(-1);
        }
        
        fh_byte = new byte[32];
        bh_byte = new byte[28];
        
        //***************************************************************************
        // read the file header
        bytes_read = 0;
        // As in getVarianFid, the whole file is buffered and indexed directly.
        b = new byte[(int)file.length()];
        try {
            fs.read(b);
        }
        catch(IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return (-3);
        }
        for(i = 0; i < 32; i++) {
            fh_byte[i] = b[i];
        }

        ByteBuffer bb_fh = ByteBuffer.wrap(fh_byte);
        fh.nblocks = bb_fh.getInt(0);
        fh.np = bb_fh.getInt(8);
        fh.ebytes = bb_fh.getInt(12);
        fh.status = bb_fh.getShort(26);
        fh.nbheaders = bb_fh.getInt(28);
        q.nblocks = fh.nblocks;

        //**************************************************************************
        // allocate the ser array and read all indirect increments
        try {
            // Rows are q_f1.TD long and columns q.TD, both set by getVarianPars. A negative size
            // throws NegativeArraySizeException, which is caught here and gives -1.
            gp.ser = new double[q_f1.TD][q.TD];
        }
        catch(Exception ex) {
            Util.show_and_log("getVarianSer():  " + filename + ex.getMessage());
            try {
                fs.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return(-1);
        }

        // j counts from 0 here, so block j's points start at 60 + j times the block stride.
        for(int j = 0; j < q_f1.TD; j++) {
            // Rows beyond the acquired block count are left as zero in gp.ser.
            if(j >= fh.nblocks) {
                break;
            }


            for(int ii = 0; ii < 28; ii++) {
                // Here j counts from 0 rather than 1, so the first block header sits right after
                // the 32-byte file header.
                bh_byte[ii] = b[ii + 32 + j*(fh.ebytes*fh.np + 28)];
            }

            ByteBuffer bb_bh = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh.getShort(2);
            // The 28 header bytes of each block are counted here, unlike in getVarianFid.
            bytes_read += 28;

            //*********************************************************************
            // determine the data type and read one FID
            
            // size 32-bit float
            if((bh.status & 8) != 0) {
                if(gp.log_on) {
                    Util.log_error(String.format("getVarianSer(): 32 bit float, i = %d ", j));
                }
                fid_buffer = new byte[fh.np*4];
                for(int k2 = 0; k2 < fh.np*4; k2++) {
                    // For example, with np=1024 floats row 1 starts at 60 + 4124 = 4184.
                    fid_buffer[k2] = b[k2 + 60 + j*(28 + 4*fh.np)];
                }
                ByteBuffer bb_fid = ByteBuffer.wrap(fid_buffer);
                // A read past the buffer is logged and ends only this row. The outer loop still
                // moves on to the next block.
                for(int jj = 0; jj < q.TD; jj++) {
                    try {
                        bytes_read += 4;
                            
                        gp.ser[j][jj] = bb_fid.getFloat(jj*4);
                    }
                    catch(Exception ex) {
                        Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                        break;
                    }
                }

            }
            // size 32-bit integers
            else if((bh.status & 4) != 0) {
                if(gp.log_on) {
                    Util.log_error(String.format("get_varian_ser(): 32 bit integer, i = %d ", j));
                }
                fid_buffer = new byte[fh.np*4];
                for(int k2 = 0; k2 < fh.np*4; k2++) {
                    fid_buffer[k2] = b[k2 + 60 + j*(28 + 4*fh.np)];
                }
                ByteBuffer bb_fid = ByteBuffer.wrap(fid_buffer);
                for(int jj = 0; jj < q.TD; jj++) {
                    try {
                        bytes_read += 4;

                        gp.ser[j][jj] = bb_fid.getInt(jj*4);
                    }
                    catch(Exception ex) {
                        Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                        break;
                    }
                }
            }
            else if((bh.status & 4) == 0){
                // size 16-bit integer
                if(gp.log_on) {
                    Util.log_error("get_varian_ser(): 16 bit integer");
                }
                // Same 16-bit decoding as in getVarianFid, with a stride of 28 + 2*np.
                fid_buffer = new byte[fh.np*2];
                for(int k2 = 0; k2 < fh.np*2; k2++) {
                    fid_buffer[k2] = b[k2 + 60 + j*(28 + 2*fh.np)];
                }
                ByteBuffer bb_fid = ByteBuffer.wrap(fid_buffer);
                for(int jj = 0; jj < q.TD; jj++) {
                    try {
                        bytes_read += 2;

                        gp.ser[j][jj] = bb_fid.getShort(jj*2);
                    }
                    catch(Exception ex) {
                        Util.show_and_log("getVarianFid():  " + filename + ex.getMessage());
                        break;
                    }
                }
            }

            if(error) {
                break;
            }
        } //end of loop over fids
        try {
            fs.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

        if(gp.log_on) {
            Util.log_error(String.format("getVarianSer(): bytes read = %d", bytes_read));
        }
        // The count includes all header and data bytes of every block read.
        return(bytes_read);
    }
    
}
//**************************************************************************
//**************************************************************************
