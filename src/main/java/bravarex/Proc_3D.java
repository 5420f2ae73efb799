/*
 * Holds the time-domain data of a 3D dataset in the static cube XYZ and turns its two indirect
 * dimensions into spectra one column at a time. load_XY_t and load_XZ_t fill the cube from
 * per-plane little-endian float files. proc_Z and proc_Y then walk every column: load_fid_3D_*
 * copies it into gp.proc_buffer, followed by optional prediction, first-point scaling, the window
 * and FFT from Proc_2D, and post_proc_3D_* writing the real part back into the same column with
 * the imaginary part in temp_i, plus optional phasing. Both XYZ and temp_i must be allocated
 * before these calls.
 */
package bravarex;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lp.Lp;

public class Proc_3D {

    // 3D data cube indexed [X][Y][Z]
    public static float[][][] XYZ;

    /**
     * Scratch space for the imaginary part of the column being processed. Each column overwrites
     * it, so it must hold at least the SI of the dimension being processed.
     */
    public static float[] temp_i;

// load x,y t1 plane
// return number of bytes read, negative on error
    public static int load_XY_t(data_par q, data_par q_f2, data_par q_f1) {
        FileInputStream fs;
        File file;
        ByteBuffer bb;
        String fileNameRR;
        byte b[];
        int i, j, k;
        int bytes_read = 0;

        // Reads one file per Z time point k, from 0 to q_f1.TD-1, named data_folder +
        // "SW_3D/3D_XYt_rr." + k. Each file fills the plane XYZ[*][*][k]. Returns -1 if a file
        // cannot be opened, -3 if it cannot be read, and -2 if decoding fails.
        for (k = 0; k < q_f1.TD; k++) {
            fileNameRR = String.format("%sSW_3D/3D_XYt_rr.%d", q.data_folder, k);
            file = new File(fileNameRR);
            try {
                fs = new FileInputStream(file);
            } catch (java.io.IOException ex) {
                Util.show_and_log("load_XY_t(): cannot open: " + fileNameRR,
                                  ex.getMessage());
                return -1;
            }
            // The whole file is read into a buffer sized by the file length; a file shorter than
            // q_f2.SI*q.SI*4 bytes makes getFloat throw, which gives -2.
            b = new byte[(int) file.length()];
            try {
                fs.read(b);
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
                try {
                    fs.close();
                } catch (java.io.IOException ex1) {
                    ex1.printStackTrace();
                }
                return -3;
            }
            bb = ByteBuffer.wrap(b);
            // Values are 4-byte little-endian floats with X varying fastest; for example, q.SI 256
            // and q_f2.SI 128 need 32768 floats, or 131072 bytes, per file.
            bb.order(ByteOrder.LITTLE_ENDIAN);
            try {
                for (i = 0; i < q_f2.SI; i++) {
                    for (j = 0; j < q.SI; j++) {
                        XYZ[j][i][k] = bb.getFloat();
                        // bytes_read is summed over all files, so on success it is TD * q_f2.SI *
                        // q.SI * 4.
                        bytes_read += 4;
                    }
                }
            } catch (Exception ex) {
                Util.show_and_log(String.
                                  format("load_plane_3D():\n  {0}:  " +
                                         ex.getMessage()));
                try {
                    fs.close();
                } catch (java.io.IOException ex1) {
                    ex1.printStackTrace();
                }
                return -2;
            }
            try {
                fs.close();
            } catch (java.io.IOException ex1) {
                ex1.printStackTrace();
            }
        }
        return bytes_read;
    } // load_XY_t(...)

// load x,z t2 plane
// return number of bytes read, negative on error
    public static int load_XZ_t(data_par q, data_par q_f2, data_par q_f1) {
        FileInputStream fs;
        File file;
        ByteBuffer bb;
        String fileNameRR;
        byte b[];
        int i, j, k;
        int bytes_read = 0;

        // Reads one file per Y time point k, from 0 to q_f2.TD-1, named "3D_XZt_rr." + k. Each
        // file fills the plane XYZ[*][k][*], with Z in the outer loop and X in the inner loop.
        for (k = 0; k < q_f2.TD; k++) {
            fileNameRR = String.format("%sSW_3D/3D_XZt_rr.%d", q.data_folder, k);
            file = new File(fileNameRR);
            try {
                fs = new FileInputStream(file);
            } catch (java.io.IOException ex) {
                Util.show_and_log("load_XZ_t(): cannot open: " + fileNameRR,
                                  ex.getMessage());
                return -1;
            }
            b = new byte[(int) file.length()];
            try {
                fs.read(b);
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
                try {
                    fs.close();
                } catch (java.io.IOException ex1) {
                    ex1.printStackTrace();
                }
                return -3;
            }
            bb = ByteBuffer.wrap(b);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            try {
                for (i = 0; i < q_f1.SI; i++) {
                    for (j = 0; j < q.SI; j++) {
                        XYZ[j][k][i] = bb.getFloat();
                        bytes_read += 4;
                    }
                }
            } catch (Exception ex) {
                Util.show_and_log("load_plane_3D():\n  %d:  " +
                    ex.getMessage());
                try {
                    fs.close();
                } catch (java.io.IOException ex1) {
                    ex1.printStackTrace();
                }
                return -2;
            }
            try {
                fs.close();
            } catch (java.io.IOException ex1) {
                ex1.printStackTrace();
            }
        }
        return bytes_read;
    } // load_XZ_t(...)

    /********  Z processing routines start here  ********/
    public static boolean proc_Z(global_par gp,
                          data_par p, data_par q,
                          data_par p_f2, data_par q_f2,
                          data_par p_f1, data_par q_f1) {
        int j, i;

        // The buffer holds 2*SI values for the complex modes and 4*SI for SEQUENTIAL and TPPI. An
        // unknown mode fails before any column is touched.
        switch (p_f1.MC2) {
            case QF:
                Util.alloc_proc_buffer(2 * q_f1.SI, gp);
                break;
            case STATES:
                Util.alloc_proc_buffer(2 * q_f1.SI, gp);
                break;
            case STATES_TPPI:
                Util.alloc_proc_buffer(2 * q_f1.SI, gp);
                break;
            case ECHO_ANTIECHO:
                Util.alloc_proc_buffer(2 * q_f1.SI, gp);
                break;
            case SEQUENTIAL:
                Util.alloc_proc_buffer(4 * q_f1.SI, gp);
                break;
            case TPPI:
                Util.alloc_proc_buffer(4 * q_f1.SI, gp);
                break;
            default:
                Util.show_and_log("proc_Z(): unknown detection mode");
                return false;
        }
        // QF passes the allocation above and is rejected only here.
        if (p_f1.MC2 == SW_main.det_modes_IND.QF) {
            Util.show_and_log(String.format(
                "Magnitude mode not supported in 3D"));
            return false;
        }
        q_f1.td_eff = q_f1.TD;
        SW_main.progressBar.setMaximum(SW_main.q_f2.TD);
        // Visits every (Y, X) pair, with Y over q_f2.SI in the outer loop and X over q.SI in the
        // inner loop, and processes the Z column XYZ[j][i][*].
        for (i = 0; i < q_f2.SI; i++) {
            for (j = 0; j < q.SI; j++) {
                if (!load_fid_3D_Z(j, i, XYZ, gp, p_f1, q_f1)) {
                    Util.log_error(String.format(
                        "Cannot load Z column # %d, %d",
                        i, j) + " fqt");
                    return false;
                }
                // This is the product of the two 1-based indices, not a running count; it equals 1
                // only for the first column (i = j = 0), which is what gates the log message
                // below. For example, i = 1 and j = 2 give 6.
                SW_main.current_column = (i + 1) * (j + 1);
                // Both prediction modes make the same indirect Zhu-Bax call. A failure aborts the
                // pass and leaves the earlier columns already converted in the cube.
                if (p_f1.lp == SW_main.LP_modes.FORWARD_REAL ||
                    p_f1.lp == SW_main.LP_modes.FORWARD_COMPLEX) {
                    if (!Lp.do_ZhuBax_LP(SW_main.direction.INDIRECT, gp, p, q,
                                         p_f1,
                                         q_f1)) {
                        return false;
                    }
                } else if (p_f1.lp == SW_main.LP_modes.ZHU_BAX) {
                    if (!Lp.do_ZhuBax_LP(SW_main.direction.INDIRECT, gp, p, q,
                                         p_f1,
                                         q_f1)) {
                        return false;
                    }
                }

                // The first point is scaled by fcor: one real value for TPPI and SEQUENTIAL, and
                // the first complex pair for the other modes.
                if (p_f1.MC2 == SW_main.det_modes_IND.TPPI ||
                    p_f1.MC2 == SW_main.det_modes_IND.SEQUENTIAL) {
                    gp.proc_buffer[0] = gp.proc_buffer[0] * p_f1.fcor;
                } else { //STATES
                    gp.proc_buffer[0] = gp.proc_buffer[0] * p_f1.fcor;
                    gp.proc_buffer[1] = gp.proc_buffer[1] * p_f1.fcor;
                }
                if (gp.log_on && SW_main.current_column == 1) {
                    Util.log_error(String.format(
                        "Windowing Z  4QT real wdw_fcn = {0}", p_f1.WDW));
                }
                Proc_2D.window_2D(SW_main.direction.INDIRECT, gp, p, q, p_f1,
                                  q_f1);
                Proc_2D.do_fft_ind(gp, p_f1, q_f1);
                // The spectrum replaces this column's time data in the cube. The imaginary part in
                // temp_i is only used by the phasing below before the next column overwrites it.
                post_proc_3D_Z(j, i, XYZ, temp_i, gp, p_f1, q_f1);
                // Only CONSTANTS phasing is applied per column; the other phase modes leave the
                // column unphased here.
                if (p_f1.PH_mod == SW_main.phasing.CONSTANTS) {
                    do_pk_3D_Z(j, i, XYZ, temp_i, q_f1.SI, p_f1.PHC0, p_f1.PHC1);
                }
            } // for j
            SW_main.statusStripLabel3.setText(String.format(
                "processing col %d  of %d", SW_main.current_column,
                q.SI * q_f2.SI));
            SW_main.progressBar.setSelection(i);
        } // for i

        // Records in q_f1 the settings that were applied, so q_f1 describes the processed cube.
        q_f1.WDW = p_f1.WDW;
        q_f1.PH_mod = p_f1.PH_mod;
        q_f1.MC2 = p_f1.MC2;
        if (q_f1.PH_mod == SW_main.phasing.CONSTANTS) {
            q_f1.PHC0 = p_f1.PHC0;
            q_f1.PHC1 = p_f1.PHC1;
        }
        // The buffer is released only on success; the early returns above leave it allocated.
        Util.free_proc_buffer(gp);
        Util_2D.free_rows(false, true, true, true, gp);

        gp.data_max_2D = Util_2D.max_2D(
            gp.rows_real, q.SI, q_f1.SI);
        gp.data_noise = Util_2D.noise_2D(gp, q, q_f1);
        SW_main.progressBar.setSelection(0);
        return true;
    }

    public static boolean proc_Y(global_par gp,
                          data_par p, data_par q,
                          data_par p_f2, data_par q_f2,
                          data_par p_f1, data_par q_f1) {
        int j, i;

        switch (p_f2.MC2) {
            case QF:
                Util.alloc_proc_buffer(2 * q_f2.SI, gp);
                break;
            case STATES:
                Util.alloc_proc_buffer(2 * q_f2.SI, gp);
                break;
            case STATES_TPPI:
                Util.alloc_proc_buffer(2 * q_f2.SI, gp);
                break;
            case ECHO_ANTIECHO:
                Util.alloc_proc_buffer(2 * q_f2.SI, gp);
                break;
            case SEQUENTIAL:
                Util.alloc_proc_buffer(4 * q_f2.SI, gp);
                break;
            case TPPI:
                Util.alloc_proc_buffer(4 * q_f2.SI, gp);
                break;
            default:
                Util.show_and_log("proc_Y(): unknown detection mode");
                return false;
        }
        if (p_f2.MC2 == SW_main.det_modes_IND.QF) {
            Util.show_and_log("Magnitude mode not supported in 3D");
            return false;
        }
        q_f2.td_eff = q_f2.TD;
        SW_main.progressBar.setMaximum(q_f1.SI);

        // Same scheme as proc_Z along Y: Z over q_f1.SI in the outer loop, X over q.SI in the
        // inner loop, and each column is XYZ[j][*][i].
        for (i = 0; i < q_f1.SI; i++) {
            for (j = 0; j < q.SI; j++) {
                // A failure here is reported through show_and_log, whereas proc_Z only logs it.
                if (!load_fid_3D_Y(j, i, XYZ, gp, p_f2, q_f2)) {
                    Util.show_and_log(String.format(
                        "Cannot load Y column # %d, %d",
                        i,
                        j)
                                      + " fqt");
                    return false;
                }
                SW_main.current_column = (i + 1) * (j + 1);
                if (p_f2.lp == SW_main.LP_modes.FORWARD_REAL ||
                    p_f2.lp == SW_main.LP_modes.FORWARD_COMPLEX) {
                    if (!Lp.do_ZhuBax_LP(SW_main.direction.INDIRECT, gp, p, q,
                                         p_f2,
                                         q_f2)) {
                        return false;
                    }
                } else if (p_f2.lp == SW_main.LP_modes.ZHU_BAX) {
                    if (!Lp.do_ZhuBax_LP(SW_main.direction.INDIRECT, gp, p, q,
                                         p_f2,
                                         q_f2)) {
                        return false;
                    }
                }

                if (p_f2.MC2 == SW_main.det_modes_IND.TPPI ||
                    p_f2.MC2 == SW_main.det_modes_IND.SEQUENTIAL) {
                    gp.proc_buffer[0] = gp.proc_buffer[0] * p_f2.fcor;
                } else { //STATES
                    gp.proc_buffer[0] = gp.proc_buffer[0] * p_f2.fcor;
                    gp.proc_buffer[1] = gp.proc_buffer[1] * p_f2.fcor;
                }
                if (gp.log_on && SW_main.current_column == 1) {
                    Util.log_error(String.format(
                        "Windowing Z  4QT real wdw_fcn = {0}", p_f2.WDW));
                }
                Proc_2D.window_2D(SW_main.direction.INDIRECT, gp, p, q, p_f2,
                                  q_f2);
                Proc_2D.do_fft_ind(gp, p_f2, q_f2);
                post_proc_3D_Y(j, i, XYZ, temp_i, gp, p_f2, q_f2);
                if (p_f2.PH_mod == SW_main.phasing.CONSTANTS) {
                    do_pk_3D_Y(j, i, XYZ, temp_i, q_f2.SI, p_f2.PHC0, p_f2.PHC1);
                }
            }
            SW_main.progressBar.setSelection(i);
        }

        // Records the applied Y settings in q_f2; the phase constants are copied only for
        // CONSTANTS mode.
        q_f2.WDW = p_f2.WDW;
        q_f2.PH_mod = p_f2.PH_mod;
        q_f2.MC2 = p_f2.MC2;
        if (q_f2.PH_mod == SW_main.phasing.CONSTANTS) {
            q_f2.PHC0 = p_f2.PHC0;
            q_f2.PHC1 = p_f2.PHC1;
        }
        Util.free_proc_buffer(gp);
        Util_2D.free_rows(false, true, true, true, gp);

        gp.data_max_2D = Util_2D.max_2D(
            gp.rows_real, q.SI, q_f2.SI);
        gp.data_noise = Util_2D.noise_2D(
            gp, q, q_f2);
        SW_main.progressBar.setSelection(0);
        return true;
    } // proc_Y(...)

    /**
     * Copies the Z column cube[m][n][*] as interleaved re/im pairs into a zeroed proc_buffer, so
     * every value past td stays zero fill. When REVERSE is set, each imaginary value at an odd
     * index is negated.
     */
    public static boolean load_fid_3D_Z(int m, int n, float[][][] cube, global_par gp,
                                 data_par p_f1, data_par q_f1) {
        /* Copy one Z column of the cube into proc_buffer */
        int i;
        int td;
        if (cube == null || gp.proc_buffer == null) {
            Util.show_and_log("load_fid_3D_Z(): Space allocation error: " +
                            "cube or proc_buffer null");
            return false;
        }
        Util.zero_array(gp.proc_buffer);
        // td is capped at SI because the loaders fill only SI points along this axis.
        if (q_f1.TD <= q_f1.SI) {
            td = q_f1.TD;
        } else {
            td = q_f1.SI;
        }
        for (i = 0; i < td; i += 2) {
            gp.proc_buffer[i] = cube[m][n][i];
            if (p_f1.REVERSE) {
                gp.proc_buffer[i + 1] = -cube[m][n][i + 1];
            } else {
                gp.proc_buffer[i + 1] = cube[m][n][i + 1];
            }
        }
        if (p_f1.MC2 == SW_main.det_modes_IND.STATES_TPPI) {
            // STATES_TPPI negates every second complex pair; with td = 8, indices 2, 3, 6 and 7
            // are flipped. When td is not a multiple of 4, the last flip lands on zero fill, which
            // has no effect.
            for (i = 0; i < td; i += 4) {
                gp.proc_buffer[i + 2] = -gp.proc_buffer[i + 2];
                gp.proc_buffer[i + 3] = -gp.proc_buffer[i + 3];
            }
        }
        return true;
    } // load_fid_3D_Z(...)

    /**
     * Same as load_fid_3D_Z, but it reads the Y column cube[m][*][n] and uses q_f2 for the length
     * cap.
     */
    public static boolean load_fid_3D_Y(int m, int n, float[][][] cube, global_par gp,
                                 data_par p_f2, data_par q_f2) {
        /* Copy one Y column of the cube into proc_buffer */
        int i;
        int td;
        if (cube == null || gp.proc_buffer == null) {
            Util.show_and_log("load_fid_3D_Z(): Space allocation error: " +
                            "cube or proc_buffer null");
            return false;
        }
        Util.zero_array(gp.proc_buffer);
        if (q_f2.TD <= q_f2.SI) {
            td = q_f2.TD;
        } else {
            td = q_f2.SI;
        }
        for (i = 0; i < td; i += 2) {
            gp.proc_buffer[i] = cube[m][i][n];
            if (p_f2.REVERSE) {
                gp.proc_buffer[i + 1] = -cube[m][i + 1][n];
            } else {
                gp.proc_buffer[i + 1] = cube[m][i + 1][n];
            }
        }
        if (p_f2.MC2 == SW_main.det_modes_IND.STATES_TPPI) {
            for (i = 0; i < td; i += 4) {
                gp.proc_buffer[i + 2] = -gp.proc_buffer[i + 2];
                gp.proc_buffer[i + 3] = -gp.proc_buffer[i + 3];
            }
        }
        return true;
    } // load_fid_3D_Y(...)

    /**
     * Splits the interleaved FFT output into real values in cube[m][n][*] and imaginary values in
     * imag. For the complex modes, the two halves are swapped: with SI = 8, cube[4..7] gets the
     * real parts of points 0..3 and cube[0..3] those of points 4..7. For SEQUENTIAL and TPPI there
     * is no swap; with k = SI-1-i, cube[k] = buffer[2k] and imag[k] = buffer[2k+1]. With SI = 4
     * and i = 0, cube[3] = buffer[6] and imag[3] = buffer[7]. Other modes write nothing.
     */
    public static void post_proc_3D_Z(int m, int n, float[][][] cube, float[] imag,
                               global_par gp, data_par p_ind,
                               data_par q_ind) {
        int i;
        switch (p_ind.MC2) {
            case QF:
            case STATES:
            case STATES_TPPI:
            case ECHO_ANTIECHO:
                for (i = q_ind.SI / 2; i < q_ind.SI; i++) {
                    cube[m][n][i] = (float) gp.proc_buffer[2 *
                        (i - q_ind.SI / 2)];
                }
                for (i = 0; i < q_ind.SI / 2; i++) {
                    cube[m][n][i] = (float) gp.proc_buffer[2 *
                        (i + q_ind.SI / 2)];
                }
                for (i = q_ind.SI / 2; i < q_ind.SI; i++) {
                    imag[i] = (float) gp.proc_buffer[2 * (i - q_ind.SI / 2)
                                       + 1];
                }
                for (i = 0; i < q_ind.SI / 2; i++) {
                    imag[i] = (float) gp.proc_buffer[2 * (i + q_ind.SI / 2)
                                       + 1];
                }
                break;
            case SEQUENTIAL:
            case TPPI:
                for (i = 0; i < q_ind.SI; i++) {
                    cube[m][n][q_ind.SI - 1 - i] =
                        (float) gp.proc_buffer[2 *
                        q_ind.SI - 1 - (2 * i + 1)];
                    imag[q_ind.SI - 1 - i] = (float) gp.proc_buffer[2 *
                        q_ind.SI - 1 - 2 * i];
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same unpacking as post_proc_3D_Z, written along the Y index of cube[m][*][n].
     */
    public static void post_proc_3D_Y(int m, int n, float[][][] cube, float[] imag,
                               global_par gp, data_par p_ind,
                               data_par q_ind) {
        int i;
        switch (p_ind.MC2) {
            case QF:
            case STATES:
            case STATES_TPPI:
            case ECHO_ANTIECHO:
                for (i = q_ind.SI / 2; i < q_ind.SI; i++) {
                    cube[m][i][n] = (float) gp.proc_buffer[2 *
                        (i - q_ind.SI / 2)];
                }
                for (i = 0; i < q_ind.SI / 2; i++) {
                    cube[m][i][n] = (float) gp.proc_buffer[2 *
                        (i + q_ind.SI / 2)];
                }
                for (i = q_ind.SI / 2; i < q_ind.SI; i++) {
                    imag[i] = (float) gp.proc_buffer[2 * (i - q_ind.SI / 2)
                                       + 1];
                }
                for (i = 0; i < q_ind.SI / 2; i++) {
                    imag[i] = (float) gp.proc_buffer[2 * (i + q_ind.SI / 2)
                                       + 1];
                }
                break;
            case SEQUENTIAL:
            case TPPI:
                for (i = 0; i < q_ind.SI; i++) {
                    cube[m][q_ind.SI - 1 - i][n] =
                        (float) gp.proc_buffer[2 *
                        q_ind.SI - 1 - (2 * i + 1)];
                    imag[q_ind.SI - 1 - i] = (float) gp.proc_buffer[2 *
                        q_ind.SI - 1 - 2 * i];
                }
                break;
            default:
                break;
        }
    }

    // phase correction, phc0 and phc1 in degrees
    public static void do_pk_3D_Z(int m, int n, float[][][] cube, float[] imag,
                           int si, double phc0, double phc1) {
        // Multiplies each point (t_r + i*t_i) by e^(i*a). The angle grows linearly from phc0 at i
        // = 0 toward phc0 + phc1, and 0.0174533 converts degrees to radians. For example, phc0 30,
        // phc1 90, si 4 and i 2 give 75 degrees, about 1.309 rad.
        double a, t_r, t_i;
        for (int i = 0; i < si; i++) {
            a = 0.0174533 * (phc0 + (double) i / si * phc1);
            // Both inputs are saved before writing, because each output depends on both the old
            // real and the old imaginary value.
            t_r = cube[m][n][i];
            t_i = imag[i];
            cube[m][n][i] = (float) (t_r * Math.cos(a) - t_i * Math.sin(a));
            imag[i] = (float) (t_i * Math.cos(a) + t_r * Math.sin(a));
        }
    } // do_pk_3D_Z(...)

    /**
     * Same rotation as do_pk_3D_Z, applied to the Y column cube[m][*][n] with imag indexed by the
     * same i.
     */
    public static void do_pk_3D_Y(int m, int n, float[][][] cube, float[] imag,
                           int si, double phc0, double phc1) {
        double a, t_r, t_i;
        for (int i = 0; i < si; i++) {
            a = 0.0174533 * (phc0 + (double) i / si * phc1);
            t_r = cube[m][i][n];
            t_i = imag[i];
            cube[m][i][n] = (float) (t_r * Math.cos(a) - t_i * Math.sin(a));
            imag[i] = (float) (t_i * Math.cos(a) + t_r * Math.sin(a));
        }
    } // do_pk_3D_Y(...)

} // end Proc_3D
