/*
 * Reads Bruker datasets from disk. Parameter files are text that get_par and get_SF parse line by
 * line into two data_par objects. The fid and ser files are binary, and the get_*fid and get_ser
 * methods decode them with a ByteBuffer into the arrays of global_par. get_par has to run before
 * the binary readers, because the TD and BYTORDA values it stores in q decide how many values are
 * read and in which byte order. load_new_exno builds the path of a sibling experiment folder,
 * chooses 1D or 2D by whether a fid or a ser file is there, and clears old data before passing the
 * load to FileOpen. It then resets the display scaling held in the static SW_main state. Failures
 * are reported through Util.show_and_log and returned to the caller as false or as a negative
 * count.
 */
package bravarex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

import bravarex.SW_main.FnMODEs;
import bravarex.SW_main.byte_orders;
import bravarex.SW_main.det_modes;
import bravarex.SW_main.det_modes_IND;
import bravarex.SW_main.modes;
import bravarex.SW_main.phasing;
import bravarex.SW_main.windows;

/**
 * Bruker dataset (fid) loader.
 */
public class FileUtilBruker {

    /** Read Bruker parameter file
     * @param fileName is a Bruker parameter file
     * @param p is the object for the loaded parameters
     * @param q current parameters from the main window
     * @param gp global parameters object for the application
     * @return true if success
     */
    public static boolean get_par(String fileName, data_par p, data_par q, global_par gp) {

        // The regex splits on runs of spaces and equals signs, so a line such as "##$SF= 400.13"
        // gives the tokens "##$SF" and "400.13", and token[1] is the first value after the key.
        String delim = "[ =]+";
        String[] token;
        String instring;
        int temp;
        
        if (gp.log_on) {
            Util.log_error("Opening parameter file:  " + fileName);
        }
        
        BufferedReader br;
        try {
            // This reader is closed on a read error and again after the loop, so neither path
            // leaves the file open.
            br = new BufferedReader(new FileReader(fileName));
        } catch (Exception ex) {
            Util.show_and_log("get_par(), cannot open: " + fileName, ex.getMessage());
            return false;
        }

        // Reading goes on until end of file or the ##END line, whichever comes first.
        while(true) {
            try {
                instring = br.readLine();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                Util.show_and_log("get_par(), read error: " + fileName, ex.getMessage());
                try {
                    br.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                return false;
            }
            
            if(instring == null)
                break;      // eof

           
            // Lines of three characters or fewer are skipped before splitting and never reach the
            // key tests.
            if(instring.length() <= 3)
                continue;      // offset line ?

            token = instring.split(delim);

            // Any lines after ##END are ignored.
            if(token[0].equals("##END"))
                break;      // done !

            // Each key has its own try block, so a missing value (token[1] out of range) or a
            // value that cannot be parsed is reported and parsing goes on. The keys are compared
            // as exact strings, so at most one block matches any line.
            try {
                // SFO1 goes to both q and p, so the raw and processed parameter sets agree on the
                // carrier frequency.
                if(token[0].equals("##$SFO1")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("SFO1 = %s", token[1]));
                    q.SFO1 = Double.parseDouble(token[1]);
                    p.SFO1 = q.SFO1;
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$SFO2")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("SFO2 = %s", token[1]));
                    q.SFO2 = Double.parseDouble(token[1]);
                    p.SFO2 = q.SFO2;
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }            
            try {
                if(token[0].equals("##$SFO3")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " +String.format("SFO3 = %s", token[1]));
                    q.SFO3 = Double.parseDouble(token[1]);
                    p.SFO3 = q.SFO3;
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }            

            try {
                // Because the match is exact, a key such as "##$SW_h" is not taken for "##$SW".
                if(token[0].equals("##$SW")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("SW = %s", token[1]));
                    q.SW =  Double.parseDouble(token[1]) ;     // scale in SFO1 MHz
                    p.SW = q.SW;
                }
                
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$SF")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("SF = %s", token[1]));
                    q.SF =  Double.parseDouble(token[1]) ;     // spectrometer frequency
                    p.SF = q.SF;
                }
                
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
           
            try {
                // Processing keys (GB, LB, WDW, PH_mod, PHC0, PHC1, SSB, MC2) follow one pattern:
                // the file value goes into p and q is reset to zero or NONE.
                if(token[0].equals("##$GB")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("GB = %s", token[1]));
                    p.GB = Double.parseDouble(token[1]) ;
                    q.GB = 0.0 ;   
                }
                
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
           
            try {
                if(token[0].equals("##$LB")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("LB = %s", token[1]));
                    p.LB = Double.parseDouble(token[1]) ;
                    q.LB = 0.0 ;   
                }
                
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            
            try {
                // TD is stored only in q, and the binary readers below use it as the number of
                // values to decode.
                if(token[0].equals("##$TD")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("TD = %s", token[1]));
                    q.TD =  Integer.parseInt(token[1]) ;   
                }
                
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // DECIM is parsed as an integer and stored in a field that also takes the double
                // 2. in the catch below.
                if(token[0].equals("##$DECIM")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("DECIM = %s", token[1]));
                    q.DECIM =  Integer.parseInt(token[1]) ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
                // If the DECIM value cannot be parsed it falls back to 2., which is greater than 1
                // and so selects DSP mode after the loop.
                q.DECIM = 2.;
            }
            try {
                if(token[0].equals("##$DSPFVS")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("DSPFVS = %s", token[1]));
                    q.DSPFVS =  Integer.parseInt(token[1]) ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$GRPDLY")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("GRPDLY = %s", token[1]));
                    q.GRPDLY =  Double.parseDouble(token[1]) ;   
                    p.GRPDLY = q.GRPDLY;
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$SI")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("SI = %s", token[1]));
                    p.SI =  Integer.parseInt(token[1]) ;   
                    q.SI =  p.SI;
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // A BYTORDA of 0 means little endian and any other integer means big endian; the
                // fid and ser readers consult this choice.
                if(token[0].equals("##$BYTORDA")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("BYTORDA = %s", token[1]));
                    temp =  Integer.parseInt(token[1]) ;
                    if(temp == 0)
                        q.BYTORDA = byte_orders.LITTLE;
                    else
                        q.BYTORDA = byte_orders.BIG;
                } 
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // AQ_mod is kept in both sets and drives the choice of acquisition mode after the
                // loop.
                if(token[0].equals("##$AQ_mod")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("AQ_mod = %s", token[1]));
                    q.AQ_mod =  Integer.parseInt(token[1]) ;   
                    p.AQ_mod =  q.AQ_mod;
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // The AQSEQ value is stored under the field name AQORDER.
                if(token[0].equals("##$AQSEQ")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("  file = %s   AQSEQ = %s", fileName, token[1]));
                    q.AQORDER =  Integer.parseInt(token[1]) ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$DIGMOD")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("DIGMOD = %s", token[1]));
                    q.DIGMOD =  Integer.parseInt(token[1]) ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            
            try {
                if(token[0].equals("##$NS")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("NS = %s", token[1]));
                    q.NS =  Integer.parseInt(token[1]) ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }     
                  
            try {
                // Only the text up to the next space or equals sign is kept as the pulse sequence
                // name.
                if(token[0].equals("##$PULPROG")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("PULPROG = %s", token[1]));
                    q.pulse_sequence = token[1] ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }     
                        
            try {
                if(token[0].equals("##$NUC1")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("NUC1 = %s", token[1]));
                    q.NUC1 = token[1] ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            
            try {
                if(token[0].equals("##$INSTRUM")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("INSTRUM = %s", token[1]));
                    q.INSTRUM = token[1] ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }

            try {
                // Integer codes map to window enums. A code with no branch, such as 5, leaves
                // p.WDW as it was, while q.WDW is always set to NONE.
                if(token[0].equals("##$WDW")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("WDW = %s", token[1]));
                    temp =  Integer.parseInt(token[1]);
                    if(temp == 0)
                        p.WDW = windows.NONE;
                    else if(temp == 0)
                        p.WDW = windows.NONE;
                    else if(temp == 1)
                        p.WDW = windows.EM;
                    else if(temp == 2)
                        p.WDW = windows.GM;
                    else if(temp == 3)
                        p.WDW = windows.SINE;
                    else if(temp == 4)
                        p.WDW = windows.QSINE;
                    else if(temp == 6)
                        p.WDW = windows.TRAF;
                    else if(temp == 7)
                        p.WDW = windows.TRAFS;
                    else if(temp == 8)
                        p.WDW = windows.GAUSSIAN;
                    q.WDW = windows.NONE;
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // Codes 0 to 4 map to phasing enums; any other code leaves p.PH_mod as it was.
                if(token[0].equals("##$PH_mod")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("PH_mod = %s", token[1]));
                    temp =  Integer.parseInt(token[1]);
                    if(temp == 0)
                        p.PH_mod = phasing.NONE;
                    else if(temp == 1)
                        p.PH_mod = phasing.CONSTANTS;
                    else if(temp == 2)
                        p.PH_mod = phasing.MAGNITUDE;
                    else if(temp == 3)
                        p.PH_mod = phasing.POWER;
                    else if(temp == 4)
                        p.PH_mod = phasing.AUTO;
                    q.PH_mod = phasing.NONE;
                }
            }
            catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$PHC0")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("PHC0 = %s", token[1]));
                    p.PHC0 = Double.parseDouble(token[1]) ;
                    q.PHC0 = 0.0 ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$PHC1")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("PHC1 = %s", token[1]));
                    p.PHC1 = Double.parseDouble(token[1]) ;
                    q.PHC1 = 0.0 ;   
                }
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // The derived offset is 180 divided by SSB, so SSB 2 gives ssb 90.0 and SSB 4
                // gives 45.0, while 0 or a negative value gives 0.
                if(token[0].equals("##$SSB")) {
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("SSB = %s", token[1]));
                    p.SSB = Integer.parseInt(token[1]);
                    q.SSB = 0;
                    if(p.SSB >= 1)
                        p.ssb = (1. / p.SSB) * 180.0;    // offset value
                    else 
                        p.ssb = 0.;  
                }
            }
            catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // Codes 0 to 5 map to detection modes for the indirect dimension. The log call
                // comes after the mapping, so it shows the enum and not the raw number.
                if(token[0].equals("##$MC2")) {
                    temp =  Integer.parseInt(token[1]);
                    if(temp == 0)
                        p.MC2 = det_modes_IND.QF;
                    else if(temp == 1)
                        p.MC2 = det_modes_IND.SEQUENTIAL;
                    else if(temp == 2)
                        p.MC2 = det_modes_IND.TPPI;
                    else if(temp == 3)
                        p.MC2 = det_modes_IND.STATES;
                    else if(temp == 4)
                        p.MC2 = det_modes_IND.STATES_TPPI;
                    else if(temp == 5)
                        p.MC2 = det_modes_IND.ECHO_ANTIECHO;
                    q.MC2 = det_modes_IND.QF;
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format(" MC2 = %s ", p.MC2));
                }
            }
            catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                // The integer is used as an index into the FnMODEs values. An index out of range
                // throws, is reported, and leaves FnMODE as it was.
                if(token[0].equals("##$FnMODE")) {
                    q.FnMODE = FnMODEs.values()[Integer.parseInt(token[1])]; 
                    p.FnMODE = q.FnMODE;
                    if(gp.log_on)
                        Util.log_error("getpar()  " + String.format("FnMODE = %s ", token[1]));
                }
            }
            catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try {
                if(token[0].equals("##$DTYPA")) {
                    q.DTYPA = Integer.parseInt(token[1]);
                    if(gp.log_on)
                       Util.log_error("getpar()  " + String.format("DTYPA = %s ", token[1]));
                 
                }
            }
            catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
            try { 
                // REVERSE is only ever set to true here, so without a "yes" line the object keeps
                // whatever value it had before.
                if(token[0].equals("##$REVERSE") && token[1].equals("yes"))
                    p.REVERSE = true;
            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
   
        }


        // get the acquisition mode
        if(q.AQ_mod == 2)
            q.aq_mode = det_modes.SEQ;
        else if(q.AQ_mod == 1 || q.AQ_mod ==  3)
            q.aq_mode = det_modes.SIM;

        // This test runs after the AQ_mod mapping, so a DECIM above 1 overrides SEQ or SIM with
        // DSP. An AQ_mod of 0 with DECIM of 1 or less leaves aq_mode unchanged.
        if(q.DECIM > 1.)
            q.aq_mode =  det_modes.DSP;
       
        if (gp.log_on) {
            Util.log_error(String.format("get_par(%s): aq_mode = %s", fileName, q.aq_mode));
        }
        
        // get the dwell time
        q.dwell = 1. / (q.SW * q.SFO1);
           
        try {
            br.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // SW times SFO1 is the spectral width in Hz that dwell was just computed from; for example
        // SW 20 and SFO1 500 give 10000 Hz and a dwell of 0.0001 s.
        if (gp.log_on) {
            Util.log_error(String.format("get_par(%s): SW in Hz = %.4f", fileName, (q.SW * q.SFO1)));
        }
        // Returns true even when some keys failed to parse, because those failures were only
        // reported.
        return true;
    }

     /** Load Bruker format FID
     *  @param fileName
     *  @param q current data parameters
     *  @param gp global parameter object
     *  @return total bytes read, negative if problem
     */
    public static int get_fid(String fileName, data_par q, global_par gp) {
        // bytes_read counts 4 for each integer decoded, not the size of the file.
        int bytes_read;
        int i;
        bytes_read = 0;

        File file = new File(fileName);
        FileInputStream fs;

        try {
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("get_fid(): cannot open: " + fileName, ex.getMessage());
            // -1 means the file could not be opened.
            return -1;
        }

        try {
          // TD comes from get_par. A negative TD throws NegativeArraySizeException, which is
          // caught here and gives -2.
          gp.fid = new double[q.TD];
        } catch (Exception ex) {            
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            Util.show_and_log("get_fid(): cannot allocate space for fid " + fileName, ex.getMessage());
            return -2;
        }

        // The whole file is read into memory in a single read call, into a buffer sized from the
        // file length.
        byte[] b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            // -3 means the file was opened but could not be read.
            return -3;
        }

        ByteBuffer bb = ByteBuffer.wrap(b);    // big endian by default
     
        // Every BYTORDA other than LITTLE keeps the buffer's default big-endian order.
        if (q.BYTORDA == byte_orders.LITTLE)    // intel standard
            bb.order(ByteOrder.LITTLE_ENDIAN);

        try {
            // Each of the TD 32-bit integers becomes one double sample, so TD 8192 needs 32768
            // bytes. A shorter file makes getInt throw, the loop stops, and the remaining entries
            // stay 0.0.
            for (i = 0; i < q.TD; i++) {
                gp.fid[i] = bb.getInt();
                bytes_read = bytes_read + 4;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            fs.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // On a short file the count shows how far decoding got; for example 4000 bytes of a TD
        // 8192 file gives 4000.
        return bytes_read;
    }

    
    /** Load Bruker double word format FID
     *  @param fileName of fid
     *  @param q data parameter object
     *  @param gp global parameter object
     *  @return total bytes read, negative if problem
     */
    public static int get_double_fid(String fileName,  data_par q, global_par gp) {
        // Same flow as get_fid, but each sample is an 8-byte double, so bytes_read grows by 8 for
        // each value.
        int bytes_read;
        int i; 
        bytes_read = 0;

        File file = new File(fileName);
        FileInputStream  fs;
       
        try {
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("get_fid(): cannot open: " + fileName, ex.getMessage());
            return -1;
        }
        
        try {
          // A negative TD is caught here and gives -2.
          gp.fid = new double[q.TD];
        } catch (Exception ex) {          
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            Util.show_and_log("get_fid(): cannot allocate space for fid " + fileName, ex.getMessage());
            return -2;
        }
        
        // The whole file goes into one buffer, which is then decoded in the byte order taken from
        // BYTORDA.
        byte[] b = new byte[(int)file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            return -3;
        }

        ByteBuffer bb = ByteBuffer.wrap(b);    // big endian by default
        if(q.BYTORDA == byte_orders.LITTLE)
            bb.order(ByteOrder.LITTLE_ENDIAN);
         
        try {
            // TD 1024 needs 8192 bytes. If the file runs out first, getDouble throws and the
            // entries left over stay 0.0.
            for(i = 0; i < q.TD; i++) {
                gp.fid[i] = bb.getDouble();
                bytes_read = bytes_read + 8;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
                
        try {
            fs.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The return is the number of bytes actually decoded, in steps of 8.
        return bytes_read;
    }


    /** Load Bruker 32 bit floating point FID
     *  @param fileName of fid
     *  @param q data parameter object
     *  @param gp global parameter object
     *  @return total bytes read, negative if problem
     */
    public static int get_float_fid(String fileName, data_par q, global_par gp) {
        // Same flow as get_fid, but each 4-byte value is read as a 32-bit float and widened to
        // double.
        int bytes_read;
        int i; 
        bytes_read = 0;

        File file = new File(fileName);
        FileInputStream  fs;
       
        try {
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("get_fid(): cannot open: " + fileName, ex.getMessage());
            return -1;
        }
        
        try {
          // A negative TD is caught here and gives -2.
          gp.fid = new double[q.TD];
        } catch (Exception ex) {          
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            Util.show_and_log("get_fid(): cannot allocate space for fid " + fileName, ex.getMessage());
            return -2;
        }
        
        byte[] b = new byte[(int)file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            return -3;
        }

        ByteBuffer bb = ByteBuffer.wrap(b);    // big endian by default
        if(q.BYTORDA == byte_orders.LITTLE)
            bb.order(ByteOrder.LITTLE_ENDIAN);
         
        try {
            // TD 4096 needs 16384 bytes. Underflow stops the loop and leaves the remaining samples
            // at 0.0.
            for(i = 0; i < q.TD; i++) {
                gp.fid[i] = bb.getFloat();
                bytes_read = bytes_read + 4;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }   
        try {
            fs.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The return is the number of bytes decoded, in steps of 4.
        return bytes_read;
    }
    

    /** Load Bruker 2D experiment consisting of an array of FIDs
     *  @param fileName of fid
     *  @param gp global parameter object
     *  @param q current data parameters
     *  @param q_f1 current data parameters in f1 (second FT)
     *  @return total bytes read, negative if problem
     */
    public static int get_ser(String fileName, global_par gp, data_par q, data_par q_f1) {
        // Once set, error stops the outer loop after the current FID.
        boolean error = false;
        int bytes_read;
        int block_size;
        int[] buffer;
        int n_k;
        int i;
        int j;

        bytes_read = 0;

        File file = new File(fileName);
        FileInputStream  fs;
       
        try {
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("get_ser(): cannot open: " + fileName, ex.getMessage());
            return -1;
        }
        
        try {
          // gp.fid is reset to a zero-filled array of length TD here; this method fills only
          // gp.ser.
          gp.fid = new double[q.TD];
        } catch (Exception ex) {           
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            Util.show_and_log("get_ser(): cannot allocate space for fid " + fileName, ex.getMessage());
            return -2;
        }
        
        byte[] b = new byte[(int)file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            return -3;
        }

        // Every BYTORDA other than LITTLE keeps the big-endian default.
        ByteBuffer bb = ByteBuffer.wrap(b);    // big endian by default
        if (q.BYTORDA == byte_orders.LITTLE) {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        
        try {
            // There is one row for each FID, counted by q_f1.TD, and each row holds q.TD samples.
            // An allocation failure returns -1, the same code as a failed open.
            gp.ser = new double[q_f1.TD][q.TD];
        } catch (Exception ex) {          
            try {
                fs.close();
            } catch (IOException ei) {
                ei.printStackTrace();
            }
            Util.show_and_log("get_ser(): allocation error " + fileName, ex.getMessage());
            return -1;
        }   
        bytes_read = 0;
        // each FID is stored in a block rounded up to a multiple of 1024 bytes
        n_k = (4 * q.TD) / 1024;
        block_size = n_k * 1024;
        // Rounds 4*TD up to the next multiple of 1024. For example TD 1000 needs 4000 bytes, n_k
        // is 3, 3072 is less than 4000, so the block is 4096. TD 256 fits exactly into 1024.
        if ((n_k * 1024) < (4 * q.TD)){
            block_size = (n_k + 1) * 1024;
        }
        
        // The buffer holds one whole block, padding included, as 32-bit integers.
        buffer = new int[block_size / 4];
        // Each outer pass consumes exactly one block, so the next FID always starts on a block
        // boundary and the padding ints are skipped.
        for (i = 0; i < q_f1.TD; i++) {
            for (j = 0; j < block_size / 4; j++) {
                // Underflow in the middle of a block sets error. The row is still copied from the
                // buffer before the check below ends the outer loop.
                try {
                    buffer[j] = bb.getInt();
                    bytes_read = bytes_read + 4;
                } catch (Exception ex) {
                    error = true;
                    Util.show_and_log("get_ser(): size error " + fileName, ex.getMessage());
                    break;
                }
            }

            try {
                // Only the first TD integers of the block are copied; the padding that follows is
                // discarded.
                for (j = 0; j < q.TD; j++) {
                    gp.ser[i][j] = buffer[j];
                }
            } catch (Exception ex) {
                error = true;
                Util.show_and_log("get_ser(): file corrupt?? " + fileName, ex.getMessage());
                break;
            }
            if (error) {
                break;
            }
        }

        try {
            fs.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The count includes padding bytes; for example two FIDs of TD 1000 give 8192.
        return bytes_read;
    }


    /** Read the spectrometer frequency SF from a Bruker parameter file
     *  @param fileName
     *  @param p
     *  @param q
     *  @param gp
     *  @return true if success
     */
    public static boolean get_SF(String fileName, data_par p, data_par q, global_par gp) {
        // Uses the same line loop as get_par but keeps only the SF key.
        String delim = "[ =]+";
        String[] token;
        String instring;

        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(fileName));
        } catch (Exception ex) {
            Util.show_and_log("get_par(), cannot open: " + fileName, ex.getMessage());
            return false;
        }

        // Stops at end of file or at ##END.
        while (true) {

            try {
                instring = br.readLine();
            } catch (IOException ex) {
                ex.printStackTrace();
                Util.show_and_log("get_par(), read error: " + fileName, ex.getMessage());
                try {
                    br.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                return false;
            }

            if (instring == null) {
                break;      // eof
            }

            // Lines of three characters or fewer are skipped, as in get_par.
            if (instring.length() <= 3) {
                continue;      // offset line ?
            }

            token = instring.split(delim);

            if (token[0].equals("##END")) {
                break;      // done !
            }
            

            try {
                // Exact match, so keys such as "##$SFO1" are not taken for "##$SF".
                if (token[0].equals("##$SF")) {
                    if (gp.log_on) {
                        Util.log_error("getpar()  " + String.format("SF = %s", token[1]));
                    }
                    q.SF = Double.parseDouble(token[1]);     // spectrometer frequency
                    p.SF = q.SF;
                }

            } catch (Exception ex) {
                Util.show_and_log("get_par(): " + instring, ex.getMessage());
            }
        }

        try {
            br.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Returns true unless the file could not be opened or read, even if the SF value failed to
        // parse.
        return true;

    }

    
    /** Get the experiment number from a Bruker file name 
     *  @param path to the current dataset
     *  @return experimental number in Bruker format
     */
    public static int get_ex_no(String path) {
        // Builds the number from the trailing digits, right to left, with i as the place value of
        // the current digit.
        int i, j;
        int n;
        String temp;
        i = 1;
        n = 0;
        try {
            // The last character is dropped whatever it is, so the path is expected to end with a
            // separator.
            temp = path.substring(0, path.length() - 1);    // remove the last "/"
            j = (temp.length() - 1);
            // For "/data/exp/12/" the trimmed text is "/data/exp/12"; '2' adds 2, then '1' adds
            // 10, and the '/' stops the loop with 12. Index 0 is never read.
            while ((j > 0) && ((temp.charAt(j) != '/') && (temp.charAt(j) != '\\'))) {
                // A character that is not a digit makes parseInt throw, and the method returns -1.
                n = n + (Integer.parseInt(String.format("%c", temp.charAt(j))) * i);
                i = i * 10;
                j--;
            }
            return n;
        } catch (Exception ex) {
            Util.show_and_log("get_ex_no():  " + path, ex.getMessage());
            return -1;
        }
    }

    
    /** Load another Bruker experiment in the currently loaded Bruker data folder
     *
     * @param expno experiment number to load in the current Bruker data folder
     * @return true if success
     */
    public static boolean load_new_exno(int expno) {
        // Shows a wait cursor; each return path below sets the arrow cursor back.
        SW_main.shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
        boolean switch_ok = false;
        int j = 0;
        int k = 0;
        String new_path = "";
        String new_folder = "";
        String temp = "";
       
        // data_folder is expected to end with a separator, which is removed here before the last
        // folder name is located.
        temp = SW_main.q.data_folder.substring(0, SW_main.q.data_folder.length() - 1);
        // get the index of the data folder
        for (j = (temp.length() - 1); ((j > 0) && ((temp.charAt(j) != '/') && (temp.charAt(j) != '\\'))); j--);
        // k is the length of the last path component. For "/data/exp/10/" the trimmed text ends
        // "10", so k is 2 and the prefix becomes "/data/exp/", which with expno 5 gives
        // "/data/exp/5/".
        k = temp.length() - j - 1;
        // remove the index of the data folder
        temp = temp.substring(0, temp.length() - k); 
        // add the new expno to the data folder        
        new_folder = String.format("%s%d/", temp, expno);     
        // The fid file is checked first, and the 1D path wins if both fid and ser exist.
        new_path = String.format("%s%d/fid", temp, expno);

        File di = new File(new_folder);
        // Without an existing folder nothing is changed and false is returned.
        if (di.exists() && di.isDirectory()) {
            try {
                File fi = new File(new_path);     // check for 1D
                // Finding a fid means 1D data. The paths are updated before loading, and the
                // interface switches only if it is currently in 2D mode.
                if (fi.exists()) {
                    switch_ok = true;
                    SW_main.q.data_path = new_path;
                    SW_main.q.data_folder = new_folder;
                    if (SW_main.q.data_mode == modes.MODE_2D) {
                        InterfaceUtil.set1D();
                    }
                }

                if (!switch_ok) {
                    // If there is no fid, a ser file means 2D data, and the interface switches
                    // only if it is currently in 1D mode.
                    new_path = String.format("%s%d/ser", temp, expno);      // check for 2D
                    fi = new File(new_path);
                    if (fi.exists()) {
                        switch_ok = true;
                        SW_main.q.data_path = new_path;
                        SW_main.q.data_folder = new_folder;
                        if (SW_main.q.data_mode == modes.MODE_1D) {
                            InterfaceUtil.set2D();
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception leaves switch_ok as it was when the exception occurred.
                Util.show_and_log(String.format("Trying to switch to data set %s\n caused the following exception: ", SW_main.q.data_path), ex.getMessage());
            }

            // Without a data file the current paths are kept and false is returned.
            if (!switch_ok) {
                SW_main.shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
                return false;
            }
            
            // This clearing must come before the new load, or old arrays would be mixed with the
            // new experiment.
            SW_main.gp.new_data();      // clean out old fid etc..

            // load the new data
            if (SW_main.q.data_mode == modes.MODE_1D) {
                // The loader is picked from the current data_mode, after any interface switch
                // above.
                FileOpen.fileOpenBruker1D(new_path);
            } else if (SW_main.q.data_mode == modes.MODE_2D) {
                FileOpen.fileOpenBruker2D(new_path);
            }
            
            // Resets fcor to 0.5 and asks for a vertical rescale for the new data.
            SW_main.p.fcor = 0.5;
            SW_main.gp.v_rescale = true;
            if (SW_main.q.data_mode == modes.MODE_2D) {
                // raw_max comes from the whole ser matrix for 2D, or for 1D from Util.dscan over
                // the fid with the arguments 4 and TD-1.
                SW_main.gp.raw_max = Util_2D.max_ser(SW_main.gp, SW_main.q, SW_main.q_f1);
            } else {
                SW_main.gp.raw_max = Util.dscan(SW_main.gp.fid, SW_main.q.TD, 4, (SW_main.q.TD - 1));
            }
            // Records the loaded path, pulse sequence and plot title in the file list.
            SW_main.file_obj.add_file(SW_main.q.data_path, SW_main.q.pulse_sequence, SW_main.gp.plot_title);

            if (SW_main.gp.display_mode == modes.MODE_FID) {
                // Scaling raw_max to 80% of dysize means dysize 500 and raw_max 1e6 give 4e-4. t2
                // is half of TD times dwell, so TD 8192 and dwell 1e-4 give 0.4096.
                SW_main.gp.fid_scale = (SW_main.gp.dysize * 0.8) / SW_main.gp.raw_max;
                SW_main.gp.t1 = 0.;
                SW_main.gp.t2 = (SW_main.q.TD / 2) * SW_main.q.dwell;
            } else if (SW_main.gp.display_mode != modes.MODE_1D) {
                SW_main.gp.expt_scale = (SW_main.gp.dysize * 0.8) / (SW_main.gp.data_max);
            }
            
            SW_main.shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));      
            SW_main.statusStripLabel1.setText("Ready");
            // The status line shows the pulse sequence and the scan count NS parsed by get_par.
            SW_main.statusStripLabel2.setText(String.format("%s  %d scans", SW_main.q.pulse_sequence, SW_main.q.NS));
            SW_main.shell.setText(SW_main.version + "  " + SW_main.q.data_folder);            
            
            if (SW_main.gp.log_on) {
                Util.log_error(String.format("Bruker experiment #%d loaded", expno));
            }

            // Runs the full-view button action so the display redraws with the new data.
            DisplayButtons.fullButtonClick();
            
            return true;
        }
        else {                 
            // Reached when the target folder does not exist; nothing was changed.
            SW_main.shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
            return false;
        }    
    }   
}
