package bravarex;

import lp.Lp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import bravarex.SW_main.LP_modes;
import bravarex.SW_main.det_modes;
import bravarex.SW_main.det_modes_IND;
import bravarex.SW_main.direction;
import bravarex.SW_main.modes;
import bravarex.SW_main.phasing;
import bravarex.SW_main.windows;

public class Proc_2D
{
	public static boolean proc_rows(global_par gp, data_par p, data_par q, data_par p_ind, data_par q_ind)
			// processes all rows (F2) with the actual user parameters
			// proc_buffer is allocated in this Function

	{
		int i;

		Util.free_proc(gp);
		Util_2D.free_rows(true, true, true, true, gp);
		Util_2D.alloc_rows(p_ind.SI, p.SI, gp, q, q_ind);

		// td_eff has to be reset to TD before linear prediction, windowing or filtering runs for
		// any row, because those steps read it and LP may change it.
		q.td_eff = q.TD; // always first

		// sort echo-antiecho data

		if (p_ind.MC2 == det_modes_IND.ECHO_ANTIECHO && !gp.ea_sort_done) // sort ECHO_ANTIECHO data on 1rst block only
		{
			sort_echo_antiecho(gp, q, q_ind);
		}

		// allocate proc_buffer

		if (q.aq_mode == det_modes.SIM || q.aq_mode == det_modes.DSP ||
				q.aq_mode == det_modes.CUSTOM_DSP)    // allocate temp memory to hold complex row of data
		{
			// This holds one complex row of SI points as interleaved re/im doubles. SEQ mode needs
			// twice this, 4*SI, because its FFT output is read across 2*SI complex positions.
			Util.alloc_proc_buffer(2 * q.SI, gp);
		}
		else if (q.aq_mode == det_modes.SEQ)  // allocate temp memory to hold 2 complex rows of data
		{
			Util.alloc_proc_buffer(4 * q.SI, gp);
		}

		// update progress bar

		if (q.data_mode != modes.MODE_3D)
		{
			SW_main.progressBar.setMaximum(q_ind.TD);
		}


		// main loop

		for (i = 0; i < q_ind.TD && i < q_ind.SI; i++)    // main loop on 1D blocks
		{

			SW_main.current_row = i + 1;

			// update progress bar

			if (q.data_mode != modes.MODE_3D)
			{
				SW_main.statusStripLabel3.setText(String.format("row %d of %d:", SW_main.current_row, q_ind.TD));
				SW_main.progressBar.setSelection(SW_main.current_row);
			}


			if (!Util_2D.load_fid_2D_dir(i, gp, p, q))
			{
				Util.show_and_log(String.format("Cannot read row # %d", i));
				return false;
			}

			/**********************************  Direct dimension linear prediction ************************************/

			if (p.lp == LP_modes.BACK_REAL || p.lp == LP_modes.BACK_COMPLEX)    // real or complex backwards lp
			{
				Lp.do_back_lp_f2(gp, p, q);                                // do backward F2 linear prediction
			}
			else if (p.lp == LP_modes.ZHU_BAX)    // Zhu-Bax backwards lp
			{
				Lp.do_ZhuBax_LP(direction.DIRECT, gp, p, q, p_ind, q_ind);
			}

			/**********************************  first point and baseline correction  **********************************/

			Fft.do_fp_and_bias(gp, p, q);

			/************************************************  F2 window **************************************************/

			if (gp.log_on && SW_main.current_row == 1)
			{
				Util.log_error(String.format("Windowing F2  wdw_fcn = %d", p.WDW.ordinal()));
			}

			window_2D(direction.DIRECT, gp, p, q, p_ind, q_ind);

			/*************************************************  F2 filter **************************************************/


			Filter.do_filter(p.filter_type, p.filter_points, q.td_eff, gp.proc_buffer);

			/*********************************************  F2  zerofilling + FFT  *********************************************/

			if (p.cls != 0)
			{
				Fft.circular_ls(gp, p, q);
			} // zerofill with circular- or linear shift

			Fft.do_fft(gp.proc_buffer, q.td_eff, q.SI, q.aq_mode);

			/**********************************************  F2 post processing *************************************************/

			post_proc_2D_dir(i, gp, q);                                            // fft'd direct dimension stored in rows_x[][]

			/*****************************************  F2 phase and magnitude calculations *****************************************/

			phase_2D_dir(i, gp, p, q);                                                // F2 phase and magnitude

		} // end main loop

		// exit main loop

		q.WDW = p.WDW;                                                            // store current processing params into container
		q.PH_mod = p.PH_mod;
		// The phase constants are recorded only for CONSTANTS mode. Magnitude or power processing
		// leaves the previous PHC0 and PHC1 in q.
		if (q.PH_mod == phasing.CONSTANTS)
		{
			q.PHC0 = p.PHC0;
			q.PHC1 = p.PHC1;
		}

		// This is Hz per point. For example, SW = 10 ppm and SFO1 = 500 MHz gives 5000 Hz, and
		// dividing by SI = 1024 gives about 4.88 Hz per point.
		q.hzperpt = q.SW * q.SFO1 / q.SI;                                        // direct frequency conversion factor

		gp.dimensions_processed = 1;                                                // rows only

		// update progress bar

		if (q.data_mode != modes.MODE_3D)
		{
			SW_main.progressBar.setSelection(0);
			SW_main.statusStripLabel3.setText("");
		}

		return true;
	}

	public static boolean proc_columns(global_par gp, data_par p, data_par q, data_par p_ind, data_par q_ind)
			// processes all columns (F1) with the actual user parameters
			// proc_buffer is allocated and freed in this Function

	{
		int i;
		// The buffer size depends on the F1 detection mode: 2*SI doubles for complex modes and
		// 4*SI for real modes (SEQUENTIAL, TPPI), which matches the space do_fft_ind needs. Any
		// other mode aborts before anything is processed.
		switch (p_ind.MC2)
		{
			case QF:
			case STATES:
			case STATES_TPPI:
			case ECHO_ANTIECHO:
				Util.alloc_proc_buffer(2 * q_ind.SI, gp);
				break;

			case SEQUENTIAL:
			case TPPI:
				Util.alloc_proc_buffer(4 * q_ind.SI, gp);
				break;

			default:
				Util.show_and_log("proc_columns(): unknown detection mode");
				return false;
		}

		if (gp.log_on)
		{
			Util.log_error(String.format("Processing columns, size of proc buffer = %d doubles", gp.proc_buffer.length));
		}

		// update progress bar

		if (q.data_mode != modes.MODE_3D)
		{
			SW_main.progressBar.setMaximum(q.SI);
		}

		/*********************************************** indirect loop ********************************************/

		boolean b;

		if (p_ind.MC2 == det_modes_IND.QF)    // F1 two quadrant data
		{
			if (gp.log_on)
			{
				Util.log_error("F1: two quadrant transform");
			}

			// QF columns are loaded as td_eff = 2*TD, so windowing and the FFT see twice TD
			// points.
			q_ind.td_eff = 2 * q_ind.TD;                                            // extend current indirect data size

			for (i = 0; i < q.SI; i++)                    // main loop on columns
			{
				b = Util_2D.load_fid_2D_ind_QF(i, gp, p, q, p_ind, q_ind);
				if (!b)
				{
					Util.show_and_log(String.format("Cannot load column # %d", i));
					return false;
				}
				SW_main.current_column = i + 1;
				// update progress bar
				if (q.data_mode != modes.MODE_3D)
				{
					SW_main.statusStripLabel3.setText(String.format("column %d of %d:", SW_main.current_column, q.SI));
					SW_main.progressBar.setSelection(SW_main.current_column);
				}

				/**********************************  Indirect dimension prediction (forward) ************************************/

				if (p_ind.lp == LP_modes.FORWARD_COMPLEX || p_ind.lp == LP_modes.FORWARD_REAL)
				{
					b = Lp.do_ZhuBax_LP(direction.INDIRECT, gp, p, q, p_ind, q_ind);
					if (!b)
					{
						// If prediction fails, break leaves the whole column loop, not just this
						// column. The method then still stores the parameters and returns true,
						// leaving the remaining columns unprocessed.
						break;
					}
				}
				else if (p_ind.lp == LP_modes.ZHU_BAX)
				{
					// do band pass prediction
					b = Lp.do_ZhuBax_LP(direction.INDIRECT, gp, p, q, p_ind, q_ind);
					if (!b)
					{
						break;
					}
				}

				/******************************************  indirect first point correction **********************************************/

				gp.proc_buffer[0] *= p_ind.fcor;    // real channel
				gp.proc_buffer[1] *= p_ind.fcor;    // imaginary channel

				/**********************************************  F1 window **************************************************/

				if (gp.log_on && SW_main.current_column == 1)
				{
					Util.log_error(String.format("Windowing indirect  2QT wdw_fcn = %d", p_ind.WDW.ordinal()));
				}

				window_2D(direction.INDIRECT, gp, p, q, p_ind, q_ind);

				/**********************************************  F1 flip and zerofill + FFT ************************************************/

				q_ind.WDW = p_ind.WDW;                                                        // enter as initial user parameter for F1
				do_fft_ind(gp, p_ind, q_ind);                                                        // F1 zerofill + FFT
				post_proc_2D_ind(i, 0, gp, p_ind, q_ind);
				phase_2D_ind(i, 0, gp, p_ind, q_ind);

			} // end main indirect loop (0th quadrant only for F1 qf data)
		}
		else    // F1 four quadrant data
		{
			q_ind.td_eff = q_ind.TD;                                                // indirect data size unchanged

			if (gp.log_on)
			{
				Util.log_error(String.format("Indirect Dimension 4 QT:  TD = %d  SI = %d", q_ind.td_eff, q_ind.SI));
			}

			for (i = 0; i < q.SI; i++)                    // main loop on columns
			{
				/******************************************** real cols ******************************************/

				b = Util_2D.load_fid_2D_ind(i, gp.rows_real, gp, p_ind, q_ind); // real indirect
				if (!b)
				{
					Util.show_and_log(String.format("Cannot load column # %d", i) + " fqt");
					return false;
				}

				SW_main.current_column = i + 1;
				// update progress bar
				if (q.data_mode != modes.MODE_3D)
				{
					SW_main.statusStripLabel3.setText(String.format("column %d of %d:", SW_main.current_column, q.SI));
					SW_main.progressBar.setSelection(SW_main.current_column);
				}

				/**********************************  Indirect dimension prediction (forward) ************************************/

				if (p_ind.lp == LP_modes.FORWARD_REAL || p_ind.lp == LP_modes.FORWARD_COMPLEX)
				{
					b = Lp.do_ZhuBax_LP(direction.INDIRECT, gp, p, q, p_ind, q_ind);
					if (!b)
					{
						break;
					}
				}
				else if (p_ind.lp == LP_modes.ZHU_BAX) // do band pass prediction
				{

					b = Lp.do_ZhuBax_LP(direction.INDIRECT, gp, p, q, p_ind, q_ind);
					if (!b)
					{
						break;
					}
				}

				/**************************************************  indirect first point correction ******************************************/

				if (p_ind.MC2 == det_modes_IND.TPPI || p_ind.MC2 == det_modes_IND.SEQUENTIAL)
				{
					gp.proc_buffer[0] = gp.proc_buffer[0] * p_ind.fcor;
				}
				else
				{
					gp.proc_buffer[0] = gp.proc_buffer[0] * p_ind.fcor;
					gp.proc_buffer[1] = gp.proc_buffer[1] * p_ind.fcor;
				}

				/**********************************************  F1 window **************************************************/

				if (gp.log_on && SW_main.current_column == 1)
				{
					Util.log_error(String.format("Windowing indirect  4QT real wdw_fcn = %d", p_ind.WDW.ordinal()));
				}

				window_2D(direction.INDIRECT, gp, p, q, p_ind, q_ind);

				/**********************************************  F1 flip and zerofill + FFT ************************************************/

				do_fft_ind(gp, p_ind, q_ind);            // F1 zerofill + FFT, enters with initial F1 window function

				post_proc_2D_ind(i, 0, gp, p_ind, q_ind); // extract post processed 2D data

				// In magnitude mode the real pass skips phasing. The magnitude for the column is
				// computed only after the imaginary pass, by do_mc_2D_ind.
				if (p_ind.PH_mod != phasing.MAGNITUDE)
				{
					phase_2D_ind(i, 0, gp, p_ind, q_ind); // F1 phase and magnitude
				}

				/******************************************** imag cols ******************************************/

				b = Util_2D.load_fid_2D_ind(i, gp.rows_imag, gp, p_ind, q_ind); // imag indirect
				if (!b)
				{
					Util.show_and_log(String.format("Cannot load column # %d", i) + " fqt");
					return false;
				}

				/**********************************  Indirect dimension prediction (forward) ************************************/

				if (p_ind.lp == LP_modes.FORWARD_REAL || p_ind.lp == LP_modes.FORWARD_COMPLEX)
				{
					b = Lp.do_ZhuBax_LP(direction.INDIRECT, gp, p, q, p_ind, q_ind);
					if (!b)
					{
						break;
					}
				}
				else if (p_ind.lp == LP_modes.ZHU_BAX)
				{
					// do band pass prediction
					b = Lp.do_ZhuBax_LP(direction.INDIRECT, gp, p, q, p_ind, q_ind);
					if (!b)
					{
						break;
					}
				}

				/**************************************************  indirect first point correction ************************************/

				if (p_ind.MC2 == det_modes_IND.TPPI || p_ind.MC2 == det_modes_IND.SEQUENTIAL)
				{
					gp.proc_buffer[0] *= p_ind.fcor;
				}
				else
				{
					gp.proc_buffer[0] = gp.proc_buffer[0] * p_ind.fcor;
					gp.proc_buffer[1] = gp.proc_buffer[1] * p_ind.fcor;
				}

				/**********************************************  F1 window **************************************************/

				if ((gp.log_on & SW_main.current_column == 1))
				{
					Util.log_error(String.format("Windowing indirect  4QT imag wdw_fcn = %d", p_ind.WDW.ordinal()));
				}

				window_2D(direction.INDIRECT, gp, p, q, p_ind, q_ind);

				/**********************************************  F1 flip and zerofill + FFT ************************************************/

				do_fft_ind(gp, p_ind, q_ind);            // F1  flip and zerofill + FFT, enters with initial F1 window function

				// quad 1 writes the imaginary-column results into rows_imag and irows_imag. That
				// must happen after the quad 0 pass, because both passes reuse the same
				// proc_buffer.
				post_proc_2D_ind(i, 1, gp, p_ind, q_ind); // fft'd F1 stored into irows[][]

				if (p_ind.PH_mod != phasing.MAGNITUDE)
				{
					phase_2D_ind(i, 1, gp, p_ind, q_ind); // F1 phase and magnitude
				}
				else if (p_ind.PH_mod == phasing.MAGNITUDE)
				{
					do_mc_2D_ind(i, gp, q_ind); // F1 magnitude
				}
			} // end column loop (real + imaginary pass performed for 4QT data)
		}

		/*********************************************  end indirect loop  *********************************************/

		q_ind.WDW = p_ind.WDW;                                                        // store current processing params
		q_ind.PH_mod = p_ind.PH_mod;
		q_ind.MC2 = p_ind.MC2;
		q_ind.lp = p_ind.lp;
		q_ind.lp_coef = p_ind.lp_coef;
		q_ind.lp_cutoff = p_ind.lp_cutoff;
		q_ind.lp_input = p_ind.lp_input;
		q_ind.lp_pred = p_ind.lp_pred;

		if (q_ind.PH_mod == phasing.CONSTANTS)
		{
			q_ind.PHC0 = p_ind.PHC0;
			q_ind.PHC1 = p_ind.PHC1;
		}

		Util.free_proc_buffer(gp);    // free proc buffer

		// QF data has no imaginary rows to keep after F1, so only the imag arrays are freed.
		// max_2D and noise_2D below read rows_real only.
		if (p_ind.MC2 == det_modes_IND.QF)                                            // for Bruker 0th-quadrant F1 data
		{
			Util_2D.free_rows(false, true, false, true, gp);
			// free unneccessary memory  (imag data for Bruker QF)
		}

		// These run only after both dimensions are finished, so the maximum and noise level
		// describe the final spectrum.
		gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_ind.SI);            // max_2D dta
		gp.data_noise = Util_2D.noise_2D(gp, q, q_ind);                            // estimate RMS noise level

		q_ind.hzperpt = (q_ind.SW * q_ind.SFO1) / q_ind.SI;                        // indirect frequency conversion factor

		gp.dimensions_processed = 2;                                                // rows and columns

		// update progress bar

		if (q.data_mode != modes.MODE_3D)
		{
			SW_main.progressBar.setSelection(0);
			SW_main.statusStripLabel3.setText("");
		}

		return true;
	}

	public static void phase_rows(global_par gp, data_par p, data_par q, data_par q_ind)
			// enters with F1 TD block of row data, F1 SI block of rows and SI  points per block (q.SI). The block of rows is in
			// gp->rows_real and gp->irows_real if quadrature data is present, phase rows for all F1 blocks with phase constants
	{
		int i;

		// apply phasing to rows

		if (gp.log_on)
		{
			Util.log_error(String.format("Phase F2 with: ph0 = %6.2f  ph1 = %6.2f", p.PHC0, p.PHC1));
		}

		for (i = 0; i < q_ind.SI; i++)    //  main f1 block loop
		{
			SW_main.current_row = i + 1;
			do_pk_2D_f2(i, gp, p, q);        // phase f1 block with appropriate f2 constants
		}
	}

	public static void phase_columns(global_par gp, data_par q, data_par p_ind, data_par q_ind)
			// enters with F2 TD block of column data, F2 SI block of rows and SI  points per block (q->SI). The block of columns is
			// in gp->rows_real, and gp->irows_real: phase columns for all F2 blocks with phase constants
	{
		int i;

		// apply phasing to columns

		if (gp.log_on)
		{
			Util.log_error(String.format("Phase F1 with: ph0 = %6.2f  ph1 = %6.2f", p_ind.PHC0, p_ind.PHC1));
		}

		for (i = 0; i < q.SI; i++)    // loop on all columns
		{
			SW_main.current_column = i + 1;
			do_pk_2D_f1(i, 0, gp, p_ind, q_ind);
			do_pk_2D_f1(i, 1, gp, p_ind, q_ind);
		}
	}

	public static void mc_columns(global_par gp, data_par q, data_par q_ind)
			// The block of rows is in gp.rows_real and gp->irows_real.
			// Prompt for modulus calculation confirmation, then calculate magnitude for all columns

	{

		// This asks the user for confirmation first. Choosing No returns before any column is
		// changed.
		MessageBox messageBox = new MessageBox(SW_main.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		messageBox.setMessage("Do F1 magnitide calculation ?");
		messageBox.setText("BravaRex Java ");
		int response = messageBox.open();

		if (response == SWT.NO)
		{
			return;   // function terminated
		}

		// apply magnitude calculation to columns

		for (int i = 0; i < q.SI; i++)
		{
			SW_main.current_column = i + 1;
			do_mc_2D_ind(i, gp, q_ind); // magnitude calculation for F1 column
		}
		if (gp.log_on)
		{
			Util.log_error("F1 magnitude calculation complete");
		}

	}

	/**
	 * This reads the window settings for the chosen dimension and applies them in place to
	 * proc_buffer over td points. Each applied parameter is copied into q or q_ind so the
	 * container records what was used. An unknown window falls through to default and leaves the
	 * data unweighted.
	 */
	public static void window_2D(direction dir, global_par gp, data_par p, data_par q, data_par p_ind, data_par q_ind)
			// window function is applied to data with defined weighting function, receives F1 or F2 time domain data and parameters
			// which specifies the window to employ
	{
		boolean real_data = false;
		double sw;
		windows wdw_fcn;
		double lb, gb, ssb;
		int td;

		if (dir == direction.INDIRECT)
		{
			// F1 dimension
			wdw_fcn = p_ind.WDW;
			lb = p_ind.LB;
			gb = p_ind.GB;
			ssb = p_ind.ssb;
			td = q_ind.td_eff;      // use td effective
			// The line-broadening functions receive sw as SW multiplied by SF.
			sw = q_ind.SW * q_ind.SF;
			if (p_ind.MC2 == det_modes_IND.TPPI || p_ind.MC2 == det_modes_IND.SEQUENTIAL)
			{
				real_data = true;
			}
		}
		else
		{	// F2 dimension
			wdw_fcn = p.WDW;
			lb = p.LB;
			gb = p.GB;
			ssb = p.ssb;
			td = q.td_eff;
			sw = q.SW * q.SF;
			if (q.aq_mode == det_modes.SEQ)
			{
				real_data = true; // sequential detection mode F2, real data
			}
		}

		switch (wdw_fcn)
		{
			case EM:
				Wfcn.do_em(gp.proc_buffer, td, lb, sw, real_data);
				if (dir == direction.INDIRECT)
				{
					q_ind.LB = p_ind.LB;
				}    // F1
				else
				{
					q.LB = p.LB;
				}                // F2
				break;

			case GM:
				Wfcn.do_gm(gp.proc_buffer, td, lb, gb, sw, real_data);
				if (dir == direction.INDIRECT)
				{
					q_ind.LB = p_ind.LB;
					q_ind.GB = p_ind.GB;
				}  // F1
				else
				{
					q.LB = p.LB;
					q.GB = p.GB;
				}                        // F2
				break;

			case SINE:
				Wfcn.do_sine(gp.proc_buffer, td, ssb);
				if (dir == direction.INDIRECT)
				{
					q_ind.ssb = p_ind.ssb;
				}        // F1
				else
				{
					q.ssb = p.ssb;
				}                    // F2
				break;

			case QSINE:
				Wfcn.do_qsine(gp.proc_buffer, td, ssb);
				if (dir == direction.INDIRECT)
				{
					q_ind.ssb = p_ind.ssb;
				}        // F1
				else
				{
					q.ssb = p.ssb;
				}                    // F2
				break;

			case TRAF:
				Wfcn.do_traf(gp.proc_buffer, td, lb, sw, real_data);
				if (dir == direction.INDIRECT)
				{
					q_ind.LB = p_ind.LB;
				}
				else
				{
					q.LB = p.LB;
				}
				break;

			case TRAFS:
				Wfcn.do_trafs( gp.proc_buffer, td , lb ,sw , real_data);
				if (dir == direction.INDIRECT)
				{
					q_ind.LB = p_ind.LB;
				}
				else
				{
					q.LB = p.LB;
				}
				break;

			case GAUSSIAN:
				Wfcn.do_gaussian( gp.proc_buffer, td , lb ,sw, real_data);
				if (dir == direction.INDIRECT)
				{
					q_ind.LB	= p_ind.LB;
				}
				else
				{
					q.LB = p.LB;
				}
				break;

			default:
				break;
		}
	}

	public static void phase_2D_dir(int n, global_par gp, data_par p, data_par q)
			// dispatches to the phase, magnitude or power Function of the current proc mode

	{
		switch (p.PH_mod)
		{
			case CONSTANTS:
				do_pk_2D_f2(n, gp, p, q);
				break;
			case MAGNITUDE:
				do_mc_2D_f2(n, gp, q);
				break;

			case POWER:
				do_ps_2D_dir(n, gp, q);
				break;

			default:
				break;
		}
	}

	public static void phase_2D_ind(int n, int quad, global_par gp, data_par p_ind, data_par q_ind)
			// dispatches to the phase, magnitude or power Function of the current proc mode

	{
		switch (p_ind.PH_mod)
		{
			case CONSTANTS:
				do_pk_2D_f1(n, quad, gp, p_ind, q_ind);
				break;
			case MAGNITUDE:
				do_mc_2D_ind(n, gp, q_ind);
				break;

			case POWER:
				if (quad == 0) do_ps_2D_f1(n, gp, q_ind);    // once per column: the real pass has both parts
				break;

			default:
				break;
		}
	}

	public static void do_fft_ind(global_par gp, data_par p_ind, data_par q_ind)
			// calculate F1 zerofill and FFT

	{
		int i, td;

		switch (p_ind.MC2)
		{
			case QF:
			case STATES:
			case STATES_TPPI:
			case ECHO_ANTIECHO:
				Fft.fftSineTable(gp.proc_buffer, p_ind.SI);
				break;

			case SEQUENTIAL:
			case TPPI:
				// This caps the data at 2*SI real points, because after the spread the FFT works
				// on 2*SI complex pairs (4*SI doubles). That is the size allocated for SEQUENTIAL
				// and TPPI in proc_columns.
				if (q_ind.td_eff > 2 * q_ind.SI)
				{
					td = 2 * q_ind.SI;
				}
				else
				{
					td = q_ind.td_eff;
				}

				// The loop walks downward so that each real point moves to index 2*i before that
				// slot is read. Walking upward would overwrite points that have not been moved
				// yet. Index 0 is already in place and is not touched. td is clamped to 2*SI so
				// that 2*i stays inside the 4*SI buffer.
				for (i = td - 1; i > 0; i--)        // spread real points onto even positions and zero the rest
				{
					gp.proc_buffer[2 * i] = gp.proc_buffer[i];
					gp.proc_buffer[i] = 0.0;
				}

				Fft.fftSineTable(gp.proc_buffer, 2 * q_ind.SI);
				break;

			default:
				break;
		}
		q_ind.hzperpt = (q_ind.SW * q_ind.SFO1) / q_ind.SI;                        // frequency conversion factor for F1 pt -> Hz

	}

	public static void sort_echo_antiecho(global_par gp, data_par q, data_par q_ind)
			// sorts echo-antiecho data
	{
		int i, j;
		double[] fid0 = new double[q.TD];
		double[] fid1 = new double[q.TD];

		// Rows are taken in pairs (i, i+1), so q_ind.TD must be even or the code reads gp.ser[i+1]
		// past the end. Both fids are copied first because every output element mixes values from
		// both rows, and writing in place would corrupt the inputs.
		for (i = 0; i < q_ind.TD; i += 2)    // do sort on all rows
		{
			for (j = 0; j < q.TD; j++)
			{
				fid0[j] = gp.ser[i][j];
				fid1[j] = gp.ser[i + 1][j];
			}

			// For each complex point, row i receives the combination (fid1 + fid0) multiplied by
			// i, and row i+1 receives (fid1 - fid0).
			for (j = 0; j < q.TD; j += 2)
			{
				gp.ser[i][j] = (-fid1[j + 1] - fid0[j + 1]);
				gp.ser[i][j + 1] = (fid1[j] + fid0[j]);
				gp.ser[i + 1][j] = (fid1[j] - fid0[j]);
				gp.ser[i + 1][j + 1] = (fid1[j + 1] - fid0[j + 1]);
			}
		}

		// update sort flag

		if (q.data_mode != modes.MODE_3D) // sort done on first block only for regular datasets
		{
			gp.ea_sort_done = true;
		}

		if (gp.log_on)
		{
			Util.log_error("Bruker  sort_echo_antiecho done");
		}

	}

	public static void post_proc_2D_dir(int n, global_par gp, data_par q)
			// post processing for 2D FFT
	{
		int i;

		if (q.aq_mode == det_modes.SIM || q.aq_mode == det_modes.DSP || q.aq_mode == det_modes.CUSTOM_DSP)
		{
			// This swaps the two halves of the spectrum, so proc_buffer point k goes to index k +
			// SI/2, modulo SI. That puts zero frequency in the centre. For example, with SI = 8,
			// buffer point 0 lands at index 4 and buffer point 4 lands at index 0.
			for (i = q.SI / 2; i < q.SI; i++)    // real bruker 2D data
			{
				gp.rows_real[n][i] = (float) gp.proc_buffer[2 * (i - q.SI / 2)];
			}
			for (i = 0; i < q.SI / 2; i++)
			{
				gp.rows_real[n][i] = (float) gp.proc_buffer[2 * (i + q.SI / 2)];
			}
			for (i = q.SI / 2; i < q.SI; i++)    // imaginary bruker 2D data
			{
				gp.rows_imag[n][i] = (float) gp.proc_buffer[2 * (i - q.SI / 2) + 1];
			}
			for (i = 0; i < q.SI / 2; i++)
			{
				gp.rows_imag[n][i] = (float) gp.proc_buffer[2 * (i + q.SI / 2) + 1];
			}
		}
		else if (q.aq_mode == det_modes.SEQ)
		{ // real bruker 2D data
			for (i = 0; i < q.SI; i++)
			{
				// The SEQ output is read from the upper half of the 2*SI points, so point i comes
				// from buffer point SI+i: real part at 2*(SI+i), imaginary part at 2*(SI+i)+1.
				gp.rows_real[n][i] = (float) gp.proc_buffer[2 * (q.SI + i)];
				gp.rows_imag[n][i] = (float) gp.proc_buffer[2 * (q.SI + i) + 1];
			}
		}

		// DSP phase correction

		if (q.aq_mode == det_modes.DSP || q.aq_mode == det_modes.CUSTOM_DSP)
		{
			Fft.dsp_phase(n, gp, q);
		}

	}

	public static void post_proc_2D_ind(int n, int quad, global_par gp, data_par p_ind, data_par q_ind)
			// post processing for 2D FFT
	{
		int i;

		switch (p_ind.MC2)
		{
			case QF:
			case STATES:
			case STATES_TPPI:
			case ECHO_ANTIECHO:
				if (quad == 0)    // real quadrant
				{
					for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // real bruker 2D data
					{
						gp.rows_real[i][n] = (float) gp.proc_buffer[2 * (i - q_ind.SI / 2)];
					}
					for (i = 0; i < q_ind.SI / 2; i++)
					{
						gp.rows_real[i][n] = (float) gp.proc_buffer[2 * (i + q_ind.SI / 2)];
					}
					for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // imaginary bruker 2D data
					{
						gp.irows_real[i][n] = (float) gp.proc_buffer[2 * (i - q_ind.SI / 2) + 1];
					}
					for (i = 0; i < q_ind.SI / 2; i++)
					{
						gp.irows_real[i][n] = (float) gp.proc_buffer[2 * (i + q_ind.SI / 2) + 1];
					}
				}
				else if (quad == 1)
				{  // imaginary quadrant
					for (i = q_ind.SI / 2; i < q_ind.SI; i++)            // real bruker 2D data
					{
						gp.rows_imag[i][n] = (float) gp.proc_buffer[2 * (i - q_ind.SI / 2)];
					}
					for (i = 0; i < q_ind.SI / 2; i++)
					{
						gp.rows_imag[i][n] = (float) gp.proc_buffer[2 * (i + q_ind.SI / 2)];
					}
					for (i = q_ind.SI / 2; i < q_ind.SI; i++)            // imaginary bruker 2D data
					{
						gp.irows_imag[i][n] = (float) gp.proc_buffer[2 * (i - q_ind.SI / 2) + 1];
					}
					for (i = 0; i < q_ind.SI / 2; i++)
					{
						gp.irows_imag[i][n] = (float) gp.proc_buffer[2 * (i + q_ind.SI / 2) + 1];
					}
				}
				break;

			case SEQUENTIAL:
			case TPPI:
				if (quad == 0)
				{
					for (i = 0; i < q_ind.SI; i++)  // real bruker 2D data
					{
						// The lower half is read backward and the column is stored bottom to top
						// (SI-1-i). The two reversals together keep the buffer order.
						gp.rows_real[q_ind.SI - 1 - i][n] = (float) gp.proc_buffer[2 * q_ind.SI - 1 - (2 * i + 1)];
						gp.irows_real[q_ind.SI - 1 - i][n] = (float) gp.proc_buffer[2 * q_ind.SI - 1 - (2 * i)];
					}
				}
				else if (quad == 1)
				{
					for (i = 0; i < q_ind.SI; i++)    // real bruker 2D data
					{
						gp.rows_imag[q_ind.SI - 1 - i][n] = (float) gp.proc_buffer[2 * q_ind.SI - 1 - (2 * i + 1)];
						gp.irows_imag[q_ind.SI - 1 - i][n] = (float) gp.proc_buffer[2 * q_ind.SI - 1 - (2 * i)];
					}
				}
				break;

			default:
				break;
		}
	}

	public static void do_pk_2D_f2(int n, global_par gp, data_par p, data_par q)
			// do constants phase correction on an F2 row
	{
		int i;
		double a;
		double t_r, t_i;

		for (i = 0; i < q.SI; i++)    // real channel of 1rst row of block
		{
			// 0.0174533 is the degrees-to-radians factor (pi/180), so PHC0 and PHC1 are in
			// degrees. The phase ramps linearly across the row, from PHC0 at point 0 to almost
			// PHC0+PHC1 at the last point. For example, with SI = 1024, PHC0 = 10 and PHC1 = 90,
			// point 512 is turned by 55 degrees.
			a = 0.0174533 * (p.PHC0 + ((double)i / (double)q.SI) * p.PHC1);
			t_r = gp.rows_real[n][i];
			t_i = gp.rows_imag[n][i];
			gp.rows_real[n][i] = (float) ((t_r * Math.cos(a)) - (t_i * Math.sin(a)));
			gp.rows_imag[n][i] = (float) ((t_i * Math.cos(a)) + (t_r * Math.sin(a)));
		}

		// The second loop runs only when the quadrature arrays exist. Otherwise only rows_real and
		// rows_imag are phased.
		if (gp.irows_real != null && gp.irows_imag != null)
		{
			for (i = 0; i < q.SI; i++)    // imaginary channel of 2nd row of block
			{
				a = 0.0174533 * (p.PHC0 + ((double)i / (double)q.SI) * p.PHC1);
				t_r = gp.irows_real[n][i];
				t_i = gp.irows_imag[n][i];
				gp.irows_real[n][i] = (float) ((t_r * Math.cos(a)) - (t_i * Math.sin(a)));
				gp.irows_imag[n][i] = (float) ((t_i * Math.cos(a)) + (t_r * Math.sin(a)));
			}
		}
	}

	public static void do_pk_2D_f1(int n, int quad, global_par gp, data_par p_ind, data_par q_ind)
			// do constants phase correction on an F1 column of columns
	{
		int i;
		double a;
		double t_r, t_i;


		if (quad == 0)    // real + imag quadrants of real column
		{
			for (i = 0; i < q_ind.SI; i++)    // loop through column
			{
				a = 0.0174533 * (p_ind.PHC0 + ((double)i / (double)q_ind.SI) * p_ind.PHC1);
				t_r = gp.rows_real[i][n];
				t_i = gp.irows_real[i][n];
				gp.rows_real[i][n] = (float) ((t_r * Math.cos(a)) - (t_i * Math.sin(a)));
				gp.irows_real[i][n] = (float) ((t_i * Math.cos(a)) + (t_r * Math.sin(a)));
			}
		}
		else if (quad == 1)    // real + imag quadrants of imaginary column
		{
			for (i = 0; i < q_ind.SI; i++)    // loop through column
			{
				a = 0.0174533 * (p_ind.PHC0 + ((double)i / (double)q_ind.SI) * p_ind.PHC1);
				t_r = gp.rows_imag[i][n];
				t_i = gp.irows_imag[i][n];
				gp.rows_imag[i][n] = (float) ((t_r * Math.cos(a)) - (t_i * Math.sin(a)));
				gp.irows_imag[i][n] = (float) ((t_i * Math.cos(a)) + (t_r * Math.sin(a)));
			}
		}
	}

	public static void do_mc_2D_f2(int n, global_par gp, data_par q)
			// do magnitude calculation on a single row of data
	{
		int i;
		double t_r, t_i;

		// Only the magnitude goes into rows_real. rows_imag keeps the unphased imaginary values.
		if (gp.rows_real != null && gp.rows_imag != null)
		{
			for (i = 0; i < q.SI; i++)    // row loop
			{
				t_r = gp.rows_real[n][i];
				t_i = gp.rows_imag[n][i];
				gp.rows_real[n][i] = (float) (Math.sqrt(t_r * t_r + t_i * t_i));
			}
		}
	}

	public static void do_mc_2D_ind(int n, global_par gp, data_par q_ind)
			// do magnitude calculation on an F1 column, entire data is in gp->rows_x[][]
	{
		int i;
		double t_r, t_i;

		if (gp.irows_real != null && gp.rows_real != null)
		{
			for (i = 0; i < q_ind.SI; i++)    // indirect loop
			{
				t_r = gp.rows_real[i][n];
				t_i = gp.irows_real[i][n];
				gp.rows_real[i][n] = (float) (Math.sqrt(t_r * t_r + t_i * t_i));
			}
		}
	}

	public static void do_ps_2D_dir(int n, global_par gp, data_par q)
			// do power spectra on a single row of data
	{
		int i;
		double t_r, t_i;

		if (gp.rows_real != null && gp.rows_imag != null)
		{
			for (i = 0; i < q.SI; i++)    // row loop
			{
				t_r = gp.rows_real[n][i];
				t_i = gp.rows_imag[n][i];
				// The power is divided by 1e5. For example, an input value of 1000 gives 1e6/1e5 =
				// 10, which keeps large intensities within float range.
				gp.rows_real[n][i] = (float) ((t_r * t_r + t_i * t_i) / 100000.0);
			}                              // note:  scaled down by 1E5

		}
	}

	public static void do_ps_2D_f1(int n, global_par gp, data_par q_ind)
			// do power spectra on an F1 column, entire data is in gp->rows_x[][]
	{
		int i;
		double t_r, t_i;

		// The imaginary partner is irows_real, as in do_mc_2D_ind.
		if (gp.rows_real != null && gp.irows_real != null)
		{
			for (i = 0; i < q_ind.SI; i++)    // indirect loop
			{
				t_r = gp.rows_real[i][n];
				t_i = gp.irows_real[i][n];
				gp.rows_real[i][n] = (float) ((t_r * t_r + t_i * t_i) / 100000.0);
				// note:  scaled down by 1E5
			}
		}
	}

	public static void smooth_2D(global_par gp, data_par q, data_par q_ind)
			// smooths entire 2D dataset with 3*3 kernal
	{
		// gp.rows_real is the source data for smooth()

		int i, j;
		// The kernel reads from a copy so that already-smoothed neighbours never feed into later
		// points. The weights, 0.5 plus 8 times 0.0625, add up to 1.
		float[][] temp_mat = new float[q_ind.SI][q.SI]; // copy of the 2D data

		for (i = 0; i < q_ind.SI; i++)
		{
			for (j = 0; j < q.SI; j++)
			{
				temp_mat[i][j] = gp.rows_real[i][j]; // fill temp_mat with gp.rows_real[] data
			}
		}

		// The outer ring of rows and columns is left unchanged, because the kernel needs all eight
		// neighbours.
		for (i = 1; i < q_ind.SI - 1; i++)    // appyly kernal
		{
			for (j = 1; j < q.SI - 1; j++)
			{
				gp.rows_real[i][j] = (float) ((.5 * temp_mat[i][j]) + (.0625 * temp_mat[i + 1][j]) + (.0625 * temp_mat[i - 1][j]) +
						(.0625 * temp_mat[i][j + 1]) + (.0625 * temp_mat[i][j - 1]) + (.0625 * temp_mat[i + 1][j + 1]) +
						(.0625 * temp_mat[i - 1][j - 1]) + (.0625 * temp_mat[i + 1][j - 1]) + (.0625 * temp_mat[i - 1][j + 1]));

			}
		}

	}

	/**
	 * Symmetrising assumes a square matrix of q_ind.SI by q_ind.SI. Both triangles are indexed up
	 * to that size.
	 */
	public static void sym_2D(int mode, global_par gp, data_par q_ind)
			// symmetrizes 2D spectra
	{
		int i, j;

		if (mode == 0)        // keep the smaller of the two symmetric points
		{
			for (i = 0; i < q_ind.SI; i++)
			{
				// j < i visits each off-diagonal pair once and leaves the diagonal as it is. Mode
				// 0 keeps the smaller signed value, and mode 1 keeps the value with the smaller
				// magnitude.
				for (j = 0; j < i; j++)                        // one triangle of spectra only

					if (gp.rows_real[i][j] < gp.rows_real[j][i])
					{
						gp.rows_real[j][i] = gp.rows_real[i][j];
					}
					else
					{
						gp.rows_real[i][j] = gp.rows_real[j][i];
					}
			}
		}
		else if (mode == 1)    // absolute value
		{
			for (i = 0; i < q_ind.SI; i++)
			{
				for (j = 0; j < i; j++)                        // one triangle of spectra only

					if (Math.abs(gp.rows_real[i][j]) < Math.abs(gp.rows_real[j][i]))
					{
						gp.rows_real[j][i] = gp.rows_real[i][j];
					}
					else
					{
						gp.rows_real[i][j] = gp.rows_real[j][i];
					}
			}
		}
	}

	/**
	 * This returns 1 on success and -1 if a row cannot be read. When it returns -1, p.PHC0 and
	 * p.PHC1 may be left holding shear values rather than the restored ones.
	 */
	public static int proc_rows_shear(global_par gp, data_par p, data_par q, data_par p_ind, data_par q_ind)
			// processes all rows with the actual user parameters and applies a sheared phase correction
			// proc_buffer is allocated and freed in this Function
	{
		int i;
		double ph0_orig, ph1_orig; // temp storage for F2 phasing parameters

		ph0_orig = p.PHC0;   // get values to restore them after the loop
		ph1_orig = p.PHC1;   //   "

		// initialize 2D buffers and set up spectral data containers

		Util.free_proc(gp);
		Util_2D.free_rows(true, true, true, true, gp);
		Util_2D.alloc_rows(p_ind.SI, p.SI, gp, q, q_ind);
		q.td_eff = q.TD; // always first

		// allocate proc_buffer

		if (q.aq_mode == det_modes.SIM || q.aq_mode == det_modes.DSP ||
				q.aq_mode == det_modes.CUSTOM_DSP)    // allocate temp memory to hold complex row of data
		{
			Util.alloc_proc_buffer(2 * q.SI, gp);
		}
		else if (q.aq_mode == det_modes.SEQ)  // allocate temp memory to hold 2 complex rows of data
		{
			Util.alloc_proc_buffer(4 * q.SI, gp);
		}


		for (i = 0; i < q_ind.TD && i < q_ind.SI; i++)    // main loop on 1D blocks
		{

			SW_main.current_row = i + 1;

			if (!Util_2D.load_fid_2D_dir(i, gp, p, q))
			{
				Util.show_and_log(String.format("proc_rows(): cannot load block # %d", i));
				return -1;
			}

			/**********************************************  Direct dimension linear prediction ***********************************************/

			if (p.lp == LP_modes.BACK_REAL || p.lp == LP_modes.BACK_COMPLEX)    // real or complex backwards lp
			{
				Lp.do_back_lp_f2(gp, p, q);                                // do backward F2 lp
			}

			/************************************************  F2 window *****************************************************************/

			window_2D(direction.DIRECT, gp, p, q, p_ind, q_ind);

			/**********************************************  F2 zerofill FFT  **************************************************************/

			q.WDW = p.WDW;                                                            // store current params
			Fft.do_fft(gp.proc_buffer, q.td_eff, q.SI, q.aq_mode); // zerofill and fft F2 block
			post_proc_2D_dir(i, gp, q);                                            // fft'd direct dimension stored in rows_x[][]

			/**********************************************  F2 phase calculation **************************************************************/

			// reset phase parameters before (every) call to Function

			p.PHC0 = ph0_orig;
			p.PHC1 = ph1_orig;

			// apply unsheared phase correction to current block

			phase_2D_dir(i, gp, p, q);

			// set shear phasing parameters

			p.PHC0 = (i / 2) * (p.mq_shear_angle) / (-2.0);
			p.PHC1 = (i / 2) * (p.mq_shear_angle);

			do_pk_2D_f2(i, gp, p, q);                                // apply sheared phase correction to current block

		} // end main loop

		// restore parameters and free proc buffer

		p.PHC0 = ph0_orig;                                                        // restore F2 phasing parameters
		p.PHC1 = ph1_orig;

		q.WDW = p.WDW;                                                            // store current processing params into container
		q.PH_mod = p.PH_mod;
		// These are repeated assignments with the same effect as the two lines above.
		q.WDW = p.WDW;                                                            // store current processing params into container
		q.PH_mod = p.PH_mod;

		Util.free_proc_buffer(gp);

		return 1;
	}

	public static void do_ht_2D_dir(int n, global_par gp, data_par q)
			// do hilbert transform on direct dimension of n'th row of data, entire real data is in gp->rows_real[][]
			// shape of real part of signal is kept intact, imaginary part is PI / 2 out of phase to real part
	{
		int i;

		// shift rows

		for (i = q.SI / 2; i < q.SI; i++)    // shift bruker + bio-      data
		{
			gp.proc_buffer[2 * (i - q.SI / 2)] = gp.rows_real[n][i];
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q.SI / 2)] = gp.rows_real[n][i];
		}

		for (i = q.SI / 2; i < q.SI; i++)    // shift bruker + bio- imaginary data
		{
			gp.proc_buffer[2 * (i - q.SI / 2) + 1] = 0.0;    // for Bruker data only
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q.SI / 2) + 1] = 0.0;
		}

		// perform FFT and multiply back to positive half of data

		Fft.fft(gp.proc_buffer, q.SI, -1);

		// This zeroes the upper half of the doubles, which is the negative-frequency half of the
		// SI-point spectrum. The first complex point is halved so that it is not counted twice.
		for (i = q.SI; i < 2 * q.SI; i++)
		{
			gp.proc_buffer[i] = 0.0; // zero negative frequencies
		}
		gp.proc_buffer[0] = (0.5 * gp.proc_buffer[0]); // particular hilbert transform
		gp.proc_buffer[1] = (0.5 * gp.proc_buffer[1]);

		Fft.fft(gp.proc_buffer, q.SI, 1);              // back transform

		// shift data

		for (i = q.SI / 2; i < q.SI; i++)    // shift bruker + bio-      data
		{
			// The result is divided by SI/2 to normalise the forward plus inverse transform
			// together with the one-sided spectrum. For example, SI = 1024 gives a divisor of 512.
			gp.rows_real[n][i] = (float) (gp.proc_buffer[2 * (i - q.SI / 2)] / (q.SI / 2.0));
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.rows_real[n][i] = (float) (gp.proc_buffer[2 * (i + q.SI / 2)] / (q.SI / 2.0));
		}

		for (i = q.SI / 2; i < q.SI; i++)    // shift bruker + bio- imaginary data
		{
			gp.rows_imag[n][i] = (float) (gp.proc_buffer[2 * (i - q.SI / 2) + 1] / (q.SI / 2.0));
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.rows_imag[n][i] = (float) (gp.proc_buffer[2 * (i + q.SI / 2) + 1] / (q.SI / 2.0));
		}
		// rows_x are complex data

		// IMAGINARY CHANNEL, shift, shared fft buffer

		for (i = q.SI / 2; i < q.SI; i++)    // shift  bruker data
		{
			gp.proc_buffer[2 * (i - q.SI / 2)] = gp.irows_real[n][i];
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q.SI / 2)] = gp.irows_real[n][i];
		}

		for (i = q.SI / 2; i < q.SI; i++)    // imaginary data
		{
			gp.proc_buffer[2 * (i - q.SI / 2) + 1] = 0.0;         // for Bruker data only
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q.SI / 2) + 1] = 0.0;
		}

		// perform FFT and mulitply back to positive half

		Fft.fft(gp.proc_buffer, q.SI, -1);

		for (i = q.SI; i < 2 * q.SI; i++)
		{
			gp.proc_buffer[i] = 0.0; // zero negative frequencies
		}
		gp.proc_buffer[0] = (0.5 * gp.proc_buffer[0]); // particular hilbert transform
		gp.proc_buffer[1] = (0.5 * gp.proc_buffer[1]);

		Fft.fft(gp.proc_buffer, q.SI, 1);             // back transform

		// shift data

		for (i = q.SI / 2; i < q.SI; i++)    // shift bruker + bio- data
		{
			gp.irows_real[n][i] = (float) (gp.proc_buffer[2 * (i - q.SI / 2)] / (q.SI / 2.0));
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.irows_real[n][i] = (float) (gp.proc_buffer[2 * (i + q.SI / 2)] / (q.SI / 2.0));
		}

		for (i = q.SI / 2; i < q.SI; i++)    // shift bruker + bio-imaginary data
		{
			gp.irows_imag[n][i] = (float) (gp.proc_buffer[2 * (i - q.SI / 2) + 1] / (q.SI / 2.0));
		}
		for (i = 0; i < q.SI / 2; i++)
		{
			gp.irows_imag[n][i] = (float) (gp.proc_buffer[2 * (i + q.SI / 2) + 1] / (q.SI / 2.0));
		}

		// x,ix are complex data, normalized

	}

	public static void do_ht_2D_ind(int n, global_par gp, data_par q_ind)
			// do hilbert transform on indirect dimension of n'th column of data, entire real data is in gp->rows_x[][]
			// shape of real part of signal is kept intact, imaginary part is PI / 2 out of phase to real part

	{
		int i;

		// shift rows

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift bruker + bio -     data
		{
			gp.proc_buffer[2 * (i - q_ind.SI / 2)] = gp.rows_real[i][n];
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q_ind.SI / 2)] = gp.rows_real[i][n];
		}

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift bruker + bio - data
		{
			gp.proc_buffer[2 * (i - q_ind.SI / 2) + 1] = 0.0;     // for bruker data only
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q_ind.SI / 2) + 1] = 0.0;
		}

		// perform FFT and mulitply back to positive half

		Fft.fft(gp.proc_buffer, q_ind.SI, -1);

		for (i = q_ind.SI; i < 2 * q_ind.SI; i++)
		{
			gp.proc_buffer[i] = 0.0; // zero negative frequencies
		}
		gp.proc_buffer[0] = (0.5 * gp.proc_buffer[0]);    // particular hilbert transform
		gp.proc_buffer[1] = (0.5 * gp.proc_buffer[1]);

		Fft.fft(gp.proc_buffer, q_ind.SI, 1);                 // back transform

		// shift data

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift bruker + bio- data
		{
			gp.rows_real[i][n] = (float) (gp.proc_buffer[2 * (i - q_ind.SI / 2)] / (q_ind.SI / 2.0));
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.rows_real[i][n] = (float) (gp.proc_buffer[2 * (i + q_ind.SI / 2)] / (q_ind.SI / 2.0));
		}

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift bruker + bio- data (imaginary)
		{
			gp.irows_real[i][n] = (float) (gp.proc_buffer[2 * (i - q_ind.SI / 2) + 1] / (q_ind.SI / 2.0));
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.irows_real[i][n] = (float) (gp.proc_buffer[2 * (i + q_ind.SI / 2) + 1] / (q_ind.SI / 2.0));
		}

		// IMAGINARY CHANNEL, shift, shared fft buffer

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift  bruker + bio- data
		{
			gp.proc_buffer[2 * (i - q_ind.SI / 2)] = gp.rows_imag[i][n];
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q_ind.SI / 2)] = gp.rows_imag[i][n];
		}

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift bruker   data (imaginary)
		{
			gp.proc_buffer[2 * (i - q_ind.SI / 2) + 1] = 0.0;
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.proc_buffer[2 * (i + q_ind.SI / 2) + 1] = 0.0;
		}

		// perform FFT and mulitply back to positive half

		Fft.fft(gp.proc_buffer, q_ind.SI, -1);

		for (i = q_ind.SI; i < 2 * q_ind.SI; i++)
		{
			gp.proc_buffer[i] = 0.0;    // zero negative frequencies
		}
		gp.proc_buffer[0] = (0.5 * gp.proc_buffer[0]);    // particular hilbert transform
		gp.proc_buffer[1] = (0.5 * gp.proc_buffer[1]);

		Fft.fft(gp.proc_buffer, q_ind.SI, 1);                 // back transform

		// shift data (imaginary)

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift bruker + bio data
		{
			gp.rows_imag[i][n] = (float) (gp.proc_buffer[2 * (i - q_ind.SI / 2)] / (q_ind.SI / 2.0));
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.rows_imag[i][n] = (float) (gp.proc_buffer[2 * (i + q_ind.SI / 2)] / (q_ind.SI / 2.0));
		}

		for (i = q_ind.SI / 2; i < q_ind.SI; i++)    // shift bruker + bio-data (imaginary)
		{
			gp.irows_imag[i][n] = (float) (gp.proc_buffer[2 * (i - q_ind.SI / 2) + 1] / (q_ind.SI / 2.0));
		}
		for (i = 0; i < q_ind.SI / 2; i++)
		{
			gp.irows_imag[i][n] = (float) (gp.proc_buffer[2 * (i + q_ind.SI / 2) + 1] / (q_ind.SI / 2.0));
		}

		// x,ix are complex data, normalized

	}
}
