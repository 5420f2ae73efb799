/*
 * Turns a raw 1D FID into a displayed spectrum in a fixed order: load, optional linear prediction,
 * the fp/bias step, a window, a filter, an optional circular shift, FFT, extraction into the data
 * arrays, then phasing or magnitude/power and display scaling. p holds the requested parameters
 * and q records what was actually applied to the current data. gp carries the shared proc_buffer,
 * data_array, i_data_array and display state. The method returns false only when loading fails.
 */
package bravarex;

import lp.Lp;

/**
 * Processing of 1D data.
 */
public class Proc_1D {

    public static boolean proc_1D(global_par gp,
                           data_par p,
                           data_par q) {
        // allocate memory, and get 1D FID from binary file
        if (!FileOpen.get_data(gp, p, q)) {
            Util.show_and_log("get_data() failed");
            return false;
        }
        if (p.lp == SW_main.LP_modes.BACK_REAL || p.lp ==
            SW_main.LP_modes.BACK_COMPLEX) {
            Lp.do_back_lp_f2(gp, p, q);
        } else if (p.lp == SW_main.LP_modes.ZHU_BAX) {
            // forward prediction only for up to 2048 points
            if (p.lp_pred <= 2048 && q.TD <= 2048) {
                Lp.do_ZhuBax_LP(gp, p, q);
            }
        }

        Fft.do_fp_and_bias(gp, p, q);
        // apply window function
        boolean real_data = false;
        // Only the exponential-type windows (EM, GM, TRAF, TRAFS, GAUSSIAN) take real_data and the
        // spectral width SW*SF; SINE and QSINE take ssb instead.
        if (q.aq_mode == SW_main.det_modes.SEQ) {
            real_data = true;
        }
        if (p.WDW == SW_main.windows.EM) {
            Wfcn.do_em(gp.proc_buffer, q.td_eff, p.LB, q.SF * q.SW, real_data);
        } else if (p.WDW == SW_main.windows.GM) {
            // GM is applied only when GB > 0 and LB < 0; otherwise no window is used, yet q.WDW,
            // q.GB and q.LB below are still set from p.
            if (p.GB > 0 && p.LB < 0) {
                Wfcn.do_gm(gp.proc_buffer, q.td_eff, p.LB, p.GB, q.SW * q.SF,
                           real_data);
            } else {
                Util.show_and_log("GB cannot be 0\n" +
                                  "LB must be < 0, continuing with no window");
            }
        } else if (p.WDW == SW_main.windows.TRAF) {
            Wfcn.do_traf(gp.proc_buffer, q.td_eff, p.LB, q.SF * q.SW, real_data);
        } else if (p.WDW == SW_main.windows.TRAFS) {
            Wfcn.do_trafs(gp.proc_buffer, q.td_eff, p.LB, q.SF * q.SW, real_data);
        } else if (p.WDW == SW_main.windows.SINE) {
            Wfcn.do_sine(gp.proc_buffer, q.td_eff, p.ssb);
        } else if (p.WDW == SW_main.windows.QSINE) {
            Wfcn.do_qsine(gp.proc_buffer, q.td_eff, p.ssb);
        } else if (p.WDW == SW_main.windows.GAUSSIAN) {
            Wfcn.do_gaussian(gp.proc_buffer, q.td_eff, p.LB, q.SW * q.SF,
                             real_data);
        }
        // Only the parameters that belong to the chosen window are copied into q; the others keep
        // whatever values q already had.
        q.WDW = p.WDW;
        q.PH_mod = p.PH_mod;
        if (p.WDW == SW_main.windows.TRAF || p.WDW == SW_main.windows.TRAFS ||
            p.WDW == SW_main.windows.EM || p.WDW == SW_main.windows.GAUSSIAN) {
            q.LB = p.LB;
        } else if (p.WDW == SW_main.windows.GM) {
            q.GB = p.GB;
            q.LB = p.LB;
        } else if (p.WDW == SW_main.windows.SINE ||
                   p.WDW == SW_main.windows.QSINE) {
            q.ssb = p.ssb;
        }

        Filter.do_filter(p.filter_type, p.filter_points, q.TD, gp.proc_buffer);
        if (p.cls != 0) {
            Fft.circular_ls(gp, p, q);
        }
        Fft.do_fft(gp.proc_buffer, q.td_eff, q.SI, q.aq_mode);
        // The arrays are rebuilt from the current p and q, so they are sized for this q.SI before
        // extract_data writes into them.
        Util.free_proc(gp); // previous data and i_data
        Util.alloc_proc(gp, p, q);
        // should be in FD here now
        Fft.extract_data(gp.proc_buffer, gp.data_array, gp.i_data_array, q.SI,
                         q.aq_mode);

        // DSP and digital oversampling
        if (q.aq_mode == SW_main.det_modes.DSP ||
            q.aq_mode == SW_main.det_modes.CUSTOM_DSP) {
            Fft.dsp_phase( -1, gp, q);
        }
        q.PHC0 = 0.0; q.PHC1 = 0.0; // fresh spectrum: no phase applied yet
        if (p.PH_mod == SW_main.phasing.CONSTANTS) {
            Fft.do_phase(gp.data_array, gp.i_data_array, q.SI, p.PHC0, p.PHC1);
            // q was reset above, so after the sum q and p both hold the phase just applied.
            q.PHC0 = p.PHC0 + q.PHC0;
            q.PHC1 = p.PHC1 + q.PHC1;
            p.PHC0 = q.PHC0;
            p.PHC1 = q.PHC1;
        } else if (p.PH_mod == SW_main.phasing.AUTO) {
            Fft.auto_phase(gp, p, q);
        } else if (p.PH_mod == SW_main.phasing.MAGNITUDE) {
            Fft.do_mc(gp.data_array, gp.i_data_array, q.SI);
            if (gp.log_on) {
                Util.log_error("magnitude calculation finished");
            }
        } else if (p.PH_mod == SW_main.phasing.POWER) {
            Fft.do_ps(gp.data_array, gp.i_data_array, q.SI);
            if (gp.log_on) {
                Util.log_error("power spectrum finished");
            }
        }
        // adjust vertical size of displayed spectrum
        gp.data_max = Math.abs(Util.dscan(gp.data_array, q.SI, 0, q.SI));
        // Rescaling happens only on request and when the maximum is positive, which avoids a
        // division by zero; the peak is set to 80% of dysize, e.g. dysize 500 and data_max 1000
        // give expt_scale 0.4.
        if (gp.data_max > 0 && gp.v_rescale) {
            gp.expt_scale = gp.dysize * 0.8 / gp.data_max;
        }
        // With SW 10, SFO1 500 and SI 1000, this gives 5 per point.
        q.hzperpt = q.SW * q.SFO1 / q.SI;
        gp.cursor_flag = 0;
        gp.display_mode = SW_main.modes.MODE_1D;
        // The flag is cleared, so later calls keep the current vertical scale unless the caller
        // sets it again.
        gp.v_rescale = false;
        return true;
    } //proc_1D()

} /* end of Proc_1D.java */
