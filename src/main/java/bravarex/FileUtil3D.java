/*
 * Saves and restores the state of a 3D processing session. A key=value text file holds sizes,
 * frequencies, widths, phases, window settings and plot options for the three dimensions. Raw
 * 32-bit float planes and cubes go under an SW_3D folder inside the data folder. save_par_3D
 * writes the text file that getPar3D parses back into the data_par objects. savePlane3D writes the
 * shared global_par row buffers, and the two plane loaders refill those same buffers from the
 * matching files. saveCube and readCube move the static Proc_3D.XYZ array as one file per f1
 * index, with no header.
 */
package bravarex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only static methods, and each reports its outcome through its return value rather than by
 * throwing. Most failures are also shown or logged through Util before returning.
 */
public class FileUtil3D {

    /**
     * Writes the parameter file 3D_par straight into q.data_folder, so data_folder must already
     * end with a path separator. q describes the direct dimension and q_f1 and q_f2 the two
     * others; keys without a suffix come from q. Returns -1 when the data type is neither BRUKER
     * nor VNMR, -4 when the file cannot be opened, -3 when producing a line throws, and 1
     * otherwise.
     */
    public static int save_par_3D(global_par gp, data_par q, data_par q_f2, data_par q_f1) {
        // The scale factor stays 1 unless the largest 2D data value exceeds 2e9, when it becomes
        // the ratio to that limit; for data_max_2D = 5e9 it is 2.5. It is only written to the
        // file, and getPar3D does not read it back.
        double scale_factor = 1.0f;

        if (gp.data_max_2D > (2e9)) {
            scale_factor = gp.data_max_2D / 2e9;
        }

        // Only BRUKER and VNMR data sets get a parameter file; any other type returns -1 before
        // any file is created.
        if (q.data_type != SW_main.data_types.BRUKER && q.data_type != SW_main.data_types.VNMR) {
            return -1;
        }
        String fileNamePar = q.data_folder + "3D_par";
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date dateobj = new Date();

        PrintWriter pw;
        // PrintWriter(String) creates or truncates the file; if that fails nothing has been
        // written and -4 is returned, with security failures reported under their own label.
        try {
            pw = new PrintWriter(fileNamePar);
        } catch (SecurityException ex) {
            Util.show_and_log("SecurityException: save_proc_3D(): " + fileNamePar, ex.getMessage());
            return -4;
        } catch (Exception ex) {
            Util.show_and_log("save_proc_3D(): " + fileNamePar, ex.getMessage());
            return -4;
        }
        // PrintWriter never throws IOException from println, so this catch handles runtime errors
        // while formatting, such as a null field in gp or a data_par. Failures of the underlying
        // stream are recorded inside the writer instead.
        try {
            pw.println("## BravaRexJ 0.0 3D parameters for: " + q.data_folder);
            pw.println("## saved: " + df.format(dateobj) + SW_main.sep);
            // A null title is replaced in gp itself with a single space. The title line therefore
            // always has text after the seven characters "title= " that getPar3D cuts off with
            // substring(7).
            if (gp.plot_title == null) {
                gp.plot_title = " ";
            }
            // Line breaks are flattened so the title fits on one line. Each CR and LF becomes ';',
            // so a CRLF pair becomes ";;", which getPar3D turns back into CRLF, while a lone LF is
            // left as ';' after loading.
            String temp = gp.plot_title.replace('\n', ';');
            temp = temp.replace('\r', ';');
            pw.println("title= " + temp);
            // Sizes are written as integers and frequencies with eight decimals, so the values
            // parsed back by getPar3D keep that precision.
            pw.println(String.format("size= %d", q.SI));
            pw.println(String.format("size_f1= %d", q_f1.SI));
            pw.println(String.format("size_f2= %d", q_f2.SI));
            pw.println(String.format("sf= %.8f", q.SF));
            pw.println(String.format("sf_f1= %.8f", q_f1.SF));
            pw.println(String.format("sf_f2= %.8f", q_f2.SF));
            pw.println(String.format("sf_trans= %.8f", q.SFO1));
            pw.println(String.format("sf_trans_f1= %.8f", q_f1.SFO1));
            pw.println(String.format("sf_trans_f2= %.8f", q_f2.SFO1));
            // Spectral widths are stored as the product SW * SFO1, and getPar3D divides by the
            // transmitter frequency to recover SW. With SFO1 = 500 and SW = 10 the file holds "sw=
            // 5000.000", and loading gives SW 10 again.
            pw.println(String.format("sw= %.3f", (q.SFO1 * q.SW)));
            pw.println(String.format("sw_f1= %.3f", (q_f1.SFO1 * q_f1.SW)));
            pw.println(String.format("sw_f2= %.3f", (q_f2.SFO1 * q_f2.SW)));
            pw.println(String.format("scale_factor= %.8f", scale_factor));
            // Three regions of interest follow. The plain keys carry gp's f2 limits and the
            // _indirect keys the f1 limits; getPar3D matches none of these keys.
            pw.println(String.format("roi1_freq1= %.4f", gp.roi_1_f2_left));
            pw.println(String.format("roi1_freq2= %.4f", gp.roi_1_f2_right));
            pw.println(String.format("roi1_freq1_indirect= %.4f", gp.roi_1_f1_left));
            pw.println(String.format("roi1_freq2_indirect= %.4f", gp.roi_1_f1_right));
            pw.println(String.format("roi2_freq1= %.4f", gp.roi_2_f2_left));
            pw.println(String.format("roi2_freq2= %.4f", gp.roi_2_f2_right));
            pw.println(String.format("roi2_freq1_indirect= %.4f", gp.roi_2_f1_left));
            pw.println(String.format("roi2_freq2_indirect= %.4f", gp.roi_2_f1_right));
            pw.println(String.format("roi3_freq1= %.4f", gp.roi_3_f2_left));
            pw.println(String.format("roi3_freq2= %.4f", gp.roi_3_f2_right));
            pw.println(String.format("roi3_freq1_indirect= %.4f", gp.roi_3_f1_left));
            pw.println(String.format("roi3_freq2_indirect= %.4f", gp.roi_3_f1_right));
            pw.println(String.format("phase0= %.4f", q.PHC0));
            pw.println(String.format("phase1= %.4f", q.PHC1));
            pw.println(String.format("phase0_f1= %.4f", q_f1.PHC0));
            pw.println(String.format("phase1_f1= %.4f", q_f1.PHC1));
            pw.println(String.format("phase0_f2= %.4f", q_f2.PHC0));
            pw.println(String.format("phase1_f2= %.4f", q_f2.PHC1));
            // Window functions are stored by enum ordinal, and getPar3D indexes
            // SW_main.windows.values() with that number. Reordering or inserting constants in that
            // enum would change what saved files mean.
            pw.println(String.format("wdw= %d", q.WDW.ordinal()));
            pw.println(String.format("wdw_f1= %d", q_f1.WDW.ordinal()));
            pw.println(String.format("wdw_f2= %d", q_f2.WDW.ordinal()));
            pw.println(String.format("lb= %.4f", q.LB));
            pw.println(String.format("lb_f1= %.4f", q_f1.LB));
            pw.println(String.format("lb_f2= %.4f", q_f2.LB));
            pw.println(String.format("gf= %.4f", q.GB));
            pw.println(String.format("gf_f1= %.4f", q_f1.GB));
            pw.println(String.format("gf_f2= %.4f", q_f2.GB));
            pw.println(String.format("ssb= %.4f", q.ssb));
            pw.println(String.format("ssb_f1= %.4f", q_f1.ssb));
            pw.println(String.format("ssb_f2= %.4f", q_f2.ssb));
            // The trace paths, plot size, plot flags, font heights and pen thickness are written
            // to the file, but getPar3D reads none of them back.
            pw.println(String.format("f2_path= %s", gp.f2_trace_path));
            pw.println(String.format("f1_path= %s", gp.f1_trace_path));
            pw.println(String.format("x_size= %.1f", gp.plot_xsize));
            pw.println(String.format("y_size= %.1f", gp.plot_ysize));
            pw.println(String.format("plot_axis= %b", gp.plot_axis));
            pw.println(String.format("plot_frame= %b", gp.plot_frame));
            pw.println(String.format("plot_integrals= %b", gp.plot_integrals));
            pw.println(String.format("plot_parameters= %b", gp.plot_parameters));
            pw.println(String.format("plot_peak_labels= %b", gp.plot_peak_labels));
            pw.println(String.format("plot_simulated= %b", gp.plot_simulated));
            pw.println(String.format("plot_spectrum= %b", gp.plot_spectrum));
            pw.println(String.format("plot_grid= %b", gp.plot_grid));
            pw.println(String.format("parameters_right= %b", gp.parameters_right));
            pw.println(String.format("axis_font_height= %.1f", gp.axis_font_height));
            pw.println(String.format("peak_font_height= %.1f", gp.peak_font_height));
            pw.println(String.format("integ_font_height= %.1f", gp.integ_font_height));
            pw.println(String.format("title_font_height= %.1f", gp.title_font_height));
            pw.println(String.format("par_font_height= %.1f", gp.par_font_height));
            pw.println(String.format("spect_pen_thickness= %.2f", gp.spect_pen_thickness));
        } catch (Exception ex) {
            Util.show_and_log("savePar3D() raised the following exception: ", ex.getMessage());
            // The writer is closed before returning -3 so the file handle is released; lines
            // printed before the failure may still reach the file.
            pw.close();
            return -3;
        }

        // Closing flushes the buffered lines to the file.
        pw.close();
        return 1;
    }

    /**
     * Reads a file written by save_par_3D and applies it to the data_par objects. Phases, window
     * settings, LB, GB and ssb go only to q, q_f1 and q_f2, while transmitter frequency, size and
     * SF are also copied to p, p_f1 and p_f2. Sizes, SF values and widths are collected in locals
     * and applied only after the whole file is read. Returns false if the file cannot be opened,
     * read or parsed. Fields assigned from lines before a bad line keep their new values.
     */
    public static boolean getPar3D(String fileName, global_par gp,
            data_par p, data_par p_f2, data_par p_f1,
            data_par q, data_par q_f2, data_par q_f1) {

        BufferedReader br;
        String instring = "";
        // Splits on runs of spaces and '=', so "size= 1024" yields the tokens "size" and "1024".
        String delim = "[ =]+";           // delimiter
        // These are the defaults for missing keys: sizes 0, SF 500 and widths 0. A zero width
        // keeps the current SW, but a missing size still replaces SI with 0 below.
        int size = 0;
        int size_f1 = 0;
        int size_f2 = 0;
        double sf = 500.0f;
        double sf_f1 = 500.0f;
        double sf_f2 = 500.0f;
        double sw = 0.0f;
        double sw_f1 = 0.0f;
        double sw_f2 = 0.0f;

        try {
            br = new BufferedReader(new FileReader(fileName));
        } catch (Exception ex) {
            // With gp.auto_load set, an unopenable file passes silently, but the method still
            // returns false.
            if (!gp.auto_load) {
                Util.show_and_log("read_proc_2D():" + ex.getMessage());
            }
            return false;
        }

        try {
            // Reads line by line until readLine returns null at end of file. An IOException closes
            // the reader and returns false.
            while (true) {
                try {
                    instring = br.readLine();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Util.show_and_log("get_par(), read error: " + fileName, ex.getMessage());
                    try {
                        br.close();
                    } catch (IOException ex1) {
                        ex1.printStackTrace();
                        return false;
                    }
                    return false;
                }
                if (instring == null) {
                    break;
                }
                // Lines of three characters or fewer are skipped. The "##" header lines and
                // unknown keys produce a first token that matches no key, so they change nothing.
                // Every line is tested against every key, but the keys are exact strings, so at
                // most one matches.
                if (instring.length() > 3) {
                    String[] token = instring.split(delim);
                    // The title is everything after the seven characters "title= ", taken from the
                    // raw line rather than the tokens, so spaces and '=' inside the title survive.
                    if (token[0].equals("title")) {
                        String temp = instring.substring(7);
                        gp.plot_title = temp.replace(";;", "\r\n");
                    }
                    if (token[0].equals("size")) {
                        size = Integer.parseInt(token[1]);
                    }
                    if (token[0].equals("size_f1")) {
                        size_f1 = Integer.parseInt(token[1]);
                    }
                    if (token[0].equals("size_f2")) {
                        size_f2 = Integer.parseInt(token[1]);
                    }
                    if (token[0].equals("sf")) {
                        sf = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("sf_f1")) {
                        sf_f1 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("sf_f2")) {
                        sf_f2 = Double.parseDouble(token[1]);
                    }
                    // Transmitter frequencies go to q and p at once, because the size, SF and
                    // width conversions below divide by or multiply with them.
                    if (token[0].equals("sf_trans")) {
                        q.SFO1 = Double.parseDouble(token[1]);
                        p.SFO1 = q.SFO1;
                    }
                    if (token[0].equals("sf_trans_f1")) {
                        q_f1.SFO1 = Double.parseDouble(token[1]);
                        p_f1.SFO1 = q_f1.SFO1;
                    }
                    if (token[0].equals("sf_trans_f2")) {
                        q_f2.SFO1 = Double.parseDouble(token[1]);
                        p_f2.SFO1 = q_f2.SFO1;
                    }
                    if (token[0].equals("sw")) {
                        sw = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("sw_f1")) {
                        sw_f1 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("sw_f2")) {
                        sw_f2 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("phase0")) {
                        q.PHC0 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("phase1")) {
                        q.PHC1 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("phase0_f1")) {
                        q_f1.PHC0 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("phase1_f1")) {
                        q_f1.PHC1 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("phase0_f2")) {
                        q_f2.PHC0 = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("phase1_f2")) {
                        q_f2.PHC1 = Double.parseDouble(token[1]);
                    }
                    // The stored number indexes SW_main.windows.values(). A negative or too large
                    // value throws, and the outer catch turns that into a false return.
                    if (token[0].equals("wdw")) {
                        q.WDW = SW_main.windows.values()[Integer.parseInt(token[1])];
                    }
                    if (token[0].equals("wdw_f1")) {
                        q_f1.WDW = SW_main.windows.values()[Integer.parseInt(token[1])];
                    }
                    if (token[0].equals("wdw_f2")) {
                        q_f2.WDW = SW_main.windows.values()[Integer.parseInt(token[1])];
                    }
                    if (token[0].equals("lb")) {
                        q.LB = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("lb_f1")) {
                        q_f1.LB = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("lb_f2")) {
                        q_f2.LB = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("gf")) {
                        q.GB = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("gf_f1")) {
                        q_f1.GB = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("gf_f2")) {
                        q_f2.GB = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("ssb")) {
                        q.ssb = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("ssb_f1")) {
                        q_f1.ssb = Double.parseDouble(token[1]);
                    }
                    if (token[0].equals("ssb_f2")) {
                        q_f2.ssb = Double.parseDouble(token[1]);
                    }
                }
            }
        } catch (Exception ex) {
            Util.show_and_log("Error parsing 3D parameter file for: "
                    + instring, ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        // The reader is closed here on the normal path, before the collected values are converted.
        try {
            br.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

//        does the data size match the parameter file?
        if (size != q.SI) {
            // A size that differs from SI replaces it in both p and q, and hzperpt is recomputed
            // as SW * SFO1 / SI using the values current at this point. For SW 10, SFO1 500 and SI
            // 1024 that is about 4.883. A size missing from the file is 0, so SI becomes 0 and
            // this double division gives infinity rather than throwing.
            p.SI = size;
            q.SI = p.SI;
            q.hzperpt = (q.SW * q.SFO1) / q.SI;
        }
        if (size_f1 != q_f1.SI) {
            p_f1.SI = size_f1;
            q_f1.SI = p_f1.SI;
            q_f1.hzperpt = (q_f1.SW * q_f1.SFO1) / q_f1.SI;
        }
        if (size_f2 != q_f2.SI) {
            p_f2.SI = size_f2;
            q_f2.SI = p_f2.SI;
            q_f2.hzperpt = (q_f2.SW * q_f2.SFO1) / q_f2.SI;
        }

        // A changed SF is copied to p, and the offset is recomputed as (SFO1 - SF) * 1e6 plus half
        // of SW * SFO1. With SFO1 500.01, SF 500.00 and SW 10 that gives about 10000 + 2500 =
        // 12500.
        if (sf != q.SF) {
            q.SF = sf;
            p.SF = q.SF;
            q.offset = ((q.SFO1 - p.SF) * 1.0e6) + ((q.SW * q.SFO1) / 2.0f);
        }
        if (sf_f1 != q_f1.SF) {
            q_f1.SF = sf_f1;
            p_f1.SF = q_f1.SF;
            q_f1.offset = ((q_f1.SFO1 - p_f1.SF) * 1.0e6) + ((q_f1.SW * q_f1.SFO1) / 2.0f);
        }
        if (sf_f2 != q_f2.SF) {
            q_f2.SF = sf_f2;
            p_f2.SF = q_f2.SF;
            q_f2.offset = ((q_f2.SFO1 - p_f2.SF) * 1.0e6) + ((q_f2.SW * q_f2.SFO1) / 2.0f);
        }
        // A nonzero width from the file overrides SW after division by the transmitter frequency,
        // then hzperpt and offset are recomputed. This step follows the size and SF steps, so it
        // uses the final SI and SF. For sw 5000, SFO1 500 and SI 1024, SW becomes 10 and hzperpt
        // about 4.883.
        if (sw != 0.0) {
            q.SW = sw / q.SFO1;
            q.hzperpt = sw / q.SI;
            q.offset = ((q.SFO1 - p.SF) * 1.0e6) + ((q.SW * q.SFO1) / 2.0f);
        }
        if (sw_f1 != 0.0) {
            q_f1.SW = sw_f1 / q_f1.SFO1;
            q_f1.hzperpt = sw_f1 / q_f1.SI;
            q_f1.offset = ((q_f1.SFO1 - p_f1.SF) * 1.0e6) + ((q_f1.SW * q_f1.SFO1) / 2.0f);
        }
        if (sw_f2 != 0.0) {
            q_f2.SW = sw_f2 / q_f2.SFO1;
            q_f2.hzperpt = sw_f2 / q_f2.SI;
            q_f2.offset = ((q_f2.SFO1 - p_f2.SF) * 1.0e6) + ((q_f2.SW * q_f2.SFO1) / 2.0f);
        }

        return true;
    }

    /**
     * Writes one plane from the shared gp buffers as up to four raw float files, named after the
     * mode and plane number under SW_3D. The files take rows_real, rows_imag, irows_real and
     * irows_imag, as rr, ri, ir and ii. Each buffer is written only if it is non-null, as q_ind.SI
     * rows of q.SI floats at 4 bytes each. Returns the total bytes written, -1 for data types
     * other than BRUKER and VNMR, or -3 when the folder cannot be created or a file cannot be
     * opened or written. Files finished before a failure stay on disk.
     */
    public static int savePlane3D(SW_main.modes_3D mode, int plane, global_par gp, data_par q, data_par q_ind) {
        FileOutputStream bw;
        int bytes_written = 0;

        if (q.data_type != SW_main.data_types.BRUKER && q.data_type != SW_main.data_types.VNMR) {
            return -1;
        }

        String fileNameRR = "";
        String fileNameRI = "";
        String fileNameIR = "";
        String fileNameII = "";

//        does SW_3D exist?   
        try {
            // The SW_3D folder is created on first use. Files.createDirectory makes only this last
            // level, so data_folder itself must already exist.
            if (!Files.exists(Paths.get(q.data_folder + "SW_3D"))) {
                Files.createDirectory(Paths.get(q.data_folder + "SW_3D"));
            }
        } catch (Exception ex) {
            Util.show_and_log("Error creating 3D data folder: "
                    + q.data_folder + "SW_3D", ex.getMessage());
            ex.printStackTrace();
            return -3;
        }

        // Only the XZ and XY modes set file names. For any other mode the names stay empty, so
        // opening the first non-null buffer's file fails and -3 is returned.
        if (mode == SW_main.modes_3D.XZ) {
            fileNameRR = String.format("%sSW_3D/3D_XZt_rr.%d", q.data_folder, plane);
            fileNameRI = String.format("%sSW_3D/3D_XZt_ri.%d", q.data_folder, plane);
            fileNameIR = String.format("%sSW_3D/3D_XZt_ir.%d", q.data_folder, plane);
            fileNameII = String.format("%sSW_3D/3D_XZt_ii.%d", q.data_folder, plane);
        } else if (mode == SW_main.modes_3D.XY) {
            fileNameRR = String.format("%sSW_3D/3D_XYt_rr.%d", q.data_folder, plane);
            fileNameRI = String.format("%sSW_3D/3D_XYt_ri.%d", q.data_folder, plane);
            fileNameIR = String.format("%sSW_3D/3D_XYt_ir.%d", q.data_folder, plane);
            fileNameII = String.format("%sSW_3D/3D_XYt_ii.%d", q.data_folder, plane);
        }

        // The whole plane is encoded into one byte array and written with a single call. With q.SI
        // = 1024 and q_ind.SI = 256 the array is 1,048,576 bytes, and four buffers give a return
        // of 4,194,304. The size q.SI * q_ind.SI * 4 is int arithmetic and must stay below 2^31.
        if (gp.rows_real != null) {
            try {
                bw = new FileOutputStream(fileNameRR);
            } catch (Exception ex) {
                Util.show_and_log("savePlane3D() cannot open rr: ", ex.getMessage());
                return -3;
            }
            byte[] bb = new byte[q.SI * q_ind.SI * 4];
            try {
                int index = 0;
                // Row-major order, each indirect row i followed by its q.SI points, which is the
                // order the loaders read back. FileUtil.revFloatToByteArray encodes each float at
                // the running offset, and the loaders decode these bytes as little-endian floats.
                for (int i = 0; i < q_ind.SI; i++) {
                    for (int j = 0; j < q.SI; j++) {
                        FileUtil.revFloatToByteArray(gp.rows_real[i][j], bb, index);
                        index = index + 4;
                    }
                }
                // The sum covers only the buffers actually written, so the return value shows how
                // many of the four files were produced.
                bytes_written += index;
                bw.write(bb);
            } catch (Exception ex) {
                Util.show_and_log("save_plane_3D(): ", ex.getMessage());
                try {
                    bw.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                return -3;
            }
            try {
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The same steps repeat for the ri, ir and ii files. A null buffer leaves its file
        // untouched, so an older file of that name can remain from an earlier save.
        if (gp.rows_imag != null) {
            try {
                bw = new FileOutputStream(fileNameRI);
            } catch (Exception ex) {
                Util.show_and_log("savePlane3D() cannot open ri: ", ex.getMessage());
                return -3;
            }
            byte[] bb = new byte[q.SI * q_ind.SI * 4];
            try {
                int index = 0;
                for (int i = 0; i < q_ind.SI; i++) {
                    for (int j = 0; j < q.SI; j++) {
                        FileUtil.revFloatToByteArray(gp.rows_imag[i][j], bb, index);
                        index = index + 4;
                    }
                }
                bytes_written += index;
                bw.write(bb);
            } catch (Exception ex) {
                Util.show_and_log("save_plane_3D(): ", ex.getMessage());
                try {
                    bw.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                return -3;
            }
            try {
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (gp.irows_real != null) {
            try {
                bw = new FileOutputStream(fileNameIR);
            } catch (Exception ex) {
                Util.show_and_log("savePlane3D() cannot open ir: ", ex.getMessage());
                return -3;
            }
            byte[] bb = new byte[q.SI * q_ind.SI * 4];
            try {
                int index = 0;
                for (int i = 0; i < q_ind.SI; i++) {
                    for (int j = 0; j < q.SI; j++) {
                        FileUtil.revFloatToByteArray(gp.irows_real[i][j], bb, index);
                        index = index + 4;
                    }
                }
                bytes_written += index;
                bw.write(bb);
            } catch (Exception ex) {
                Util.show_and_log("save_plane_3D(): ", ex.getMessage());
                try {
                    bw.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                return -3;
            }
            try {
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (gp.irows_imag != null) {
            try {
                bw = new FileOutputStream(fileNameII);
            } catch (Exception ex) {
                Util.show_and_log("savePlane3D() cannot open ii: ", ex.getMessage());
                return -3;
            }
            byte[] bb = new byte[q.SI * q_ind.SI * 4];
            try {
                int index = 0;
                for (int i = 0; i < q_ind.SI; i++) {
                    for (int j = 0; j < q.SI; j++) {
                        FileUtil.revFloatToByteArray(gp.irows_imag[i][j], bb, index);
                        index = index + 4;
                    }
                }
                bytes_written += index;
                bw.write(bb);
            } catch (Exception ex) {
                Util.show_and_log("save_plane_3D(): ", ex.getMessage());
                try {
                    bw.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                return -3;
            }
            try {
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The byte total is logged only when gp.log_on is set.
        if (gp.log_on) {
            Util.log_error(String.format("save_plane_3D(): bytes written = %d", bytes_written));
        }

        return bytes_written;
    }

    /**
     * Fills gp.rows_real, rows_imag, irows_real and irows_imag from the four XYt files of the
     * given plane, in that order. All four files are required, and the gp arrays must already hold
     * at least q_ind.SI rows of q.SI floats. Returns the bytes consumed, or -1 for an unsupported
     * type or an unopenable file, -2 when SW_3D is missing or a file is too short, and -3 on a
     * read error. Buffers filled before a failure keep their new contents.
     */
    public static int loadPlane_XYt(int plane, global_par gp, data_par q, data_par q_ind) {

        String fileNameRR = "";
        String fileNameRI = "";
        String fileNameIR = "";
        String fileNameII = "";

        int bytes_read = 0;

        FileInputStream fs;
        byte[] b;

        if (q.data_type != SW_main.data_types.BRUKER && q.data_type != SW_main.data_types.VNMR) {
            return -1;
        }

        // Loading never creates SW_3D. If the folder is absent, no plane was saved for this data
        // folder and -2 is returned.
        if (!Files.exists(Paths.get(q.data_folder + "SW_3D"))) {
            Util.show_and_log(q.data_folder + "SW_3D doesn't exist");
            return -2;
        }

        fileNameRR = String.format("%sSW_3D/3D_XYt_rr.%d", q.data_folder, plane);
        fileNameRI = String.format("%sSW_3D/3D_XYt_ri.%d", q.data_folder, plane);
        fileNameIR = String.format("%sSW_3D/3D_XYt_ir.%d", q.data_folder, plane);
        fileNameII = String.format("%sSW_3D/3D_XYt_ii.%d", q.data_folder, plane);

        File file;
        try {
            file = new File(fileNameRR);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XY_t(): cannot open: "
                    + fileNameRR, ex.getMessage());
            return -1;
        }
        // The buffer is sized from the file length cast to int and filled by one read call.
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        // Floats are decoded little-endian in the row-major order savePlane3D uses. A file shorter
        // than q_ind.SI * q.SI * 4 bytes makes getFloat throw BufferUnderflowException, which is
        // reported as -2. Extra trailing bytes are ignored, so a file from a larger plane loads
        // without error.
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.rows_real[i][j] = bb.getFloat();
                    // The count tracks floats consumed, not file length, so trailing bytes are not
                    // counted.
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XYt():\n  {0}:  "
                    + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        // The ri file follows with identical steps. Each stream is closed before the next one is
        // opened.
        try {
            file = new File(fileNameRI);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XY_t(): cannot open: "
                    + fileNameRI, ex.getMessage());
            return -1;
        }
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.rows_imag[i][j] = bb.getFloat();
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XYt():\n  {0}:  "
                    + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        // The ir file is read next into irows_real.
        try {
            file = new File(fileNameIR);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XY_t(): cannot open: "
                    + fileNameIR, ex.getMessage());
            return -1;
        }
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.irows_real[i][j] = bb.getFloat();
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XYt():\n  {0}:  "
                    + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        // The ii file comes last and fills irows_imag.
        try {
            file = new File(fileNameII);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XY_t(): cannot open: "
                    + fileNameII, ex.getMessage());
            return -1;
        }
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.irows_imag[i][j] = bb.getFloat();
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XYt():\n  {0}:  "
                    + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        // The byte total is logged only when gp.log_on is set.
        if (gp.log_on) {
            Util.log_error(String.format("load_plane_XYt(): bytes read = %d", bytes_read));
        }

        return bytes_read;
    }

    /**
     * Uses the same steps and return codes as loadPlane_XYt, but reads the XZt files that
     * savePlane3D writes in XZ mode. They go into the same four gp buffers, so loading one plane
     * kind overwrites whatever the other left there.
     */
    public static int loadPlane_XZt(int plane, global_par gp, data_par q, data_par q_ind) {

        String fileNameRR = "";
        String fileNameRI = "";
        String fileNameIR = "";
        String fileNameII = "";

        int bytes_read = 0;

        FileInputStream fs;
        byte[] b;

        if (q.data_type != SW_main.data_types.BRUKER && q.data_type != SW_main.data_types.VNMR) {
            return -1;
        }

        if (!Files.exists(Paths.get(q.data_folder + "SW_3D"))) {
            Util.show_and_log(q.data_folder + "SW_3D doesn't exist");
            return -2;
        }

        fileNameRR = String.format("%sSW_3D/3D_XZt_rr.%d", q.data_folder, plane);
        fileNameRI = String.format("%sSW_3D/3D_XZt_ri.%d", q.data_folder, plane);
        fileNameIR = String.format("%sSW_3D/3D_XZt_ir.%d", q.data_folder, plane);
        fileNameII = String.format("%sSW_3D/3D_XZt_ii.%d", q.data_folder, plane);

        File file;
        try {
            file = new File(fileNameRR);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XZ_t(): cannot open: " + fileNameRR, ex.getMessage());
            return -1;
        }
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        // Decoding is little-endian, with q_ind.SI rows of q.SI floats. A short file fails with
        // -2, while a longer one is read only as far as the floats needed.
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.rows_real[i][j] = bb.getFloat();
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XZt():\n  {0}:  " + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        // The ri, ir and ii files follow with the same open, read, decode and close steps.
        try {
            file = new File(fileNameRI);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XZ_t(): cannot open: " + fileNameRI, ex.getMessage());
            return -1;
        }
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.rows_imag[i][j] = bb.getFloat();
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XZt():\n  {0}:  " + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        try {
            file = new File(fileNameIR);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XZ_t(): cannot open: " + fileNameIR, ex.getMessage());
            return -1;
        }
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.irows_real[i][j] = bb.getFloat();
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XZt():\n  {0}:  " + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        try {
            file = new File(fileNameII);
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("load_XZ_t(): cannot open: " + fileNameII, ex.getMessage());
            return -1;
        }
        b = new byte[(int) file.length()];
        try {
            fs.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -3;
        }

        bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0; i < q_ind.SI; i++) {
                for (int j = 0; j < q.SI; j++) {
                    gp.irows_imag[i][j] = bb.getFloat();
                    bytes_read += 4;
                }
            }
        } catch (Exception ex) {
            Util.show_and_log(String.format("loadPlane_XZt():\n  {0}:  " + ex.getMessage()));
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return -2;
        }
        try {
            fs.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        if (gp.log_on) {
            Util.log_error(String.format("load_plane_XZt(): bytes read = %d", bytes_read));
        }

        return bytes_read;
    }

    /**
     * Writes the static Proc_3D.XYZ cube as size_f1 files, one per third index k, named
     * 3D_XYZ_rrr.k under folder + "SW_3D/". The folder is not created here, so it must already
     * exist, for example from an earlier savePlane3D. Returns the total bytes, -3 when a file
     * cannot be opened, or -2 when filling or writing a slice fails.
     */
    public static int saveCube(String folder, int size_f3, int size_f2, int size_f1) {
        FileOutputStream bw;
        int bytes_written = 0;
        // i and j are declared outside their loops so the error message can report the position
        // reached when an exception occurs, such as an index past the array bounds.
        int i = 0;
        int j = 0;

        String fileName = "";
        for (int k = 0; k < size_f1; k++) {
            fileName = String.format("%sSW_3D/3D_XYZ_rrr.%d", folder, k);
            try {
                bw = new FileOutputStream(fileName);
            } catch (Exception ex) {
                Util.show_and_log("saveCube() cannot open: " + fileName, ex.getMessage());
                return -3;
            }

            // Each slice holds size_f3 * size_f2 floats with i varying fastest inside each j. For
            // sizes 512, 256 and 128 that is 524,288 bytes per file and 67,108,864 in total. The
            // running total is an int, so a cube over 2^31 - 1 bytes wraps it.
            byte[] bb = new byte[size_f3 * size_f2 * 4];
            try {
                int index = 0;
                for (j = 0; j < size_f2; j++) {
                    for (i = 0; i < size_f3; i++) {
                        FileUtil.revFloatToByteArray(Proc_3D.XYZ[i][j][k], bb, index);
                        index = index + 4;
                    }
                }
                bytes_written += index;
                bw.write(bb);
            } catch (Exception ex) {
                Util.show_and_log(String.format("saveCube():  %d  %d  %d",i,j,k), ex.getMessage());
                try {
                    bw.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                return -2;
            }
            try {
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The returned value is the sum over all size_f1 slices; a zero size_f1 writes nothing and
        // returns 0.
        return bytes_written;
    }

    /**
     * Reverses saveCube by reading size_f1 slice files into Proc_3D.XYZ[i][j][k] in the same
     * j-outer, i-inner order. Proc_3D.XYZ must already be allocated to at least size_f3 by size_f2
     * by size_f1. Returns the bytes consumed, -1 when a file cannot be opened, -3 on a read error,
     * or -2 when a slice is too short or an index falls outside the array. Slices read before a
     * failure keep their values.
     */
    public static int readCube(String folder, int size_f3, int size_f2, int size_f1) {
        int bytes_read = 0;
        
        FileInputStream fs;
        byte[] b;
        int i = 0;
        int j = 0;

        String fileName = "";
        for (int k = 0; k < size_f1; k++) {
            fileName = String.format("%sSW_3D/3D_XYZ_rrr.%d", folder, k);
            File file;
            try {
                file = new File(fileName);
                fs = new FileInputStream(file);
            } catch (IOException ex) {
                Util.show_and_log("load_XY_t(): cannot open: "
                        + fileName, ex.getMessage());
                return -1;
            }
            // Each file gets one read into a buffer of its own length, then is decoded
            // little-endian in the same way as the plane loaders.
            b = new byte[(int) file.length()];
            try {
                fs.read(b);
            } catch (IOException ex) {
                ex.printStackTrace();
                try {
                    fs.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                return -3;
            }

            ByteBuffer bb = ByteBuffer.wrap(b);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            try {
                for (j = 0; j < size_f2; j++) {
                    for (i = 0; i < size_f3; i++) {
                        Proc_3D.XYZ[i][j][k] = bb.getFloat();
                        bytes_read += 4;
                    }
                }
            } catch (Exception ex) {
                // The message names the i, j and k reached, which tells whether the file ran short
                // or the array was too small.
                Util.show_and_log(String.format("read_cube_3D():  %d  %d  %d", i,j,k),ex.getMessage());
                try {
                    fs.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                return -2;
            }
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }
        return bytes_read;
    }

}
