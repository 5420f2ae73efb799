/*
 * Starts interactive phase correction for the data on screen. A chain of checks rejects data that
 * cannot be phased and shows a message for each failure. In 1D the real and imaginary arrays are
 * first copied into GraphUtil.tempr and tempi. A pivot is then taken either from the cursor
 * position or from a scan of the data. The phases are zeroed, phase_mode is switched on and the
 * PhaseDialog is opened.
 */
package bravarex;

import dialogs.PhaseDialog;

import org.eclipse.swt.SWT;

public class PhaseHandler extends SW_main {


	/**
	 * The checks run in order and return at the first failure, so only one message is ever shown.
	 */
	public static void PhaseButton_Click() {
		if (q.data_type == SW_main.data_types.JCAMP_DX && gp.i_data_array == null) {
			Util.show_and_log("You can't phase JCAMP-DX data with no imaginary part \nUse Hilbert transform (Proc. menu) first");
			return;
		}

		if ((gp.data_array == null || gp.i_data_array == null) && q.data_mode == SW_main.modes.MODE_1D) {
			Util.show_and_log("There are no data to phase, please re-process");
			return;
		}

		// Magnitude or QF data is refused only when it is 2D and both dimensions have been
		// processed.
		if (((q_f1.MC2 == SW_main.det_modes_IND.QF) || (q_f1.PH_mod == SW_main.phasing.MAGNITUDE))
				&& (q.data_mode == SW_main.modes.MODE_2D && gp.dimensions_processed == 2)) {
			Util.show_and_log("Can't phase magnitude mode 2D data");
			return;
		}

		if ((q.data_mode == SW_main.modes.MODE_2D || q.data_mode == SW_main.modes.MODE_3D) && (gp.rows_imag == null
				|| gp.irows_real == null || gp.irows_imag == null)) {
			Util.show_and_log("No imaginary data!\nPlease re-process, read processed data or Hilbert Taransform");
			return;
		}

		if (gp.display_mode == SW_main.modes.MODE_2D && gp.rotate_2D) {
			// don't permit phasing in rotated mode
			Util.show_and_log("Can't phase 2D data in rotated (F1 horizontal) mode" + "\n"
					+ "Please rotate back to F2 horizontal (View menu)");
			return;
		}

		if (gp.display_mode == SW_main.modes.MODE_2D && gp.nslices == 0) {
			Util.show_and_log("Please select some rows or columns for phasing");
			return;
		}

		// Exactly q.SI points are copied, so both arrays must hold at least SI values.
		if (gp.display_mode == SW_main.modes.MODE_1D) {
			// copy originals

			GraphUtil.tempr = new double[q.SI];
			GraphUtil.tempi = new double[q.SI];
			for (int i = 0; i < q.SI; i++) {
				GraphUtil.tempr[i] = gp.data_array[i];
				GraphUtil.tempi[i] = gp.i_data_array[i];
			}
		}


		// set pivot point if cursor is on.
		// Note pivot points for 2D mode are determined differently
		// if cursor is off.

		if (gp.cursor_flag == 1) {
			// The cursor frequency is turned into an index and truncated toward zero: offset 5000,
			// new_freq1 4000, hzperpt 2 gives pivot 500.
			gp.pivot = (int) ((q.offset - gp.new_freq1) / q.hzperpt);

			if (gp.display_mode == SW_main.modes.MODE_2D) {
				if ((q.data_mode == SW_main.modes.MODE_3D) && (gp.mode_3D == SW_main.modes_3D.XY)) {
					gp.pivot_ind = (int) ((q_f2.offset - gp.new_freq1_indirect) / q_f2.hzperpt);
				} else {
					gp.pivot_ind = (int) ((q_f1.offset - gp.new_freq1_indirect) / q_f1.hzperpt);
				}
			}
		} else if (gp.cursor_flag == 0) {
			// In 1D the pivot is the index with the largest re²+im²; the strict > keeps the first
			// of equal maxima and leaves pivot at 0 for all-zero data.
			gp.pivot = 0;

			double max = 0;

			if (gp.display_mode == SW_main.modes.MODE_1D) {
				// pivot at the point with the largest magnitude
				for (int i = 0; i < q.SI; i++) {
					if (gp.data_array[i] * gp.data_array[i]
							+ gp.i_data_array[i] * gp.i_data_array[i] > max) {

						max = gp.data_array[i] * gp.data_array[i]
								+ gp.i_data_array[i] * gp.i_data_array[i];
						gp.pivot = i;
					}

				}
			} else if (gp.display_mode == SW_main.modes.MODE_2D) {
				// frequencies must be in the processed region (so we use
				// freq1/freq2, not freq1empty/freq2empty)

				int l = 0, m = 0;

				// Row mode sets pivot from scan_rows, while column mode sets pivot_ind and leaves
				// pivot at 0; if cursor_flag is neither 0 nor 1, no pivot is changed.
				if (gp.row_col == SW_main.trace_modes.ROWS) { // rows
					l = Util.freq_to_index(gp.freq1, q);
					m = Util.freq_to_index(gp.freq2, q);
					gp.pivot = Util_2D.scan_rows(gp, l, m);

				} else if (gp.row_col == SW_main.trace_modes.COLUMNS) { // columns
					if ((q.data_mode == SW_main.modes.MODE_3D) && (gp.mode_3D == SW_main.modes_3D.XY)) {
						l = Util.freq_to_index(gp.freq1_indirect, q_f2);
						m = Util.freq_to_index(gp.freq2_indirect, q_f2);
						gp.pivot_ind = Util_2D.scan_columns(gp, l, m);

					} else {
						l = Util.freq_to_index(gp.freq1_indirect, q_f1);
						m = Util.freq_to_index(gp.freq2_indirect, q_f1);
						gp.pivot_ind = Util_2D.scan_columns(gp, l, m);
					}
				}
			}
		}

		final PhaseDialog dlg = new PhaseDialog(PhaseHandler.shell,
				SWT.BORDER | SWT.TITLE);

		// The dialog starts from zero phase correction with the cursor switched off, and a repaint
		// is queued before it opens.
		gp.ph0 = 0.0;
		gp.ph1 = 0.0;


		gp.phase_mode = true;
		gp.cursor_flag = 0;


		update_spect = true;
		canvas.redraw();


		dlg.open();
	}
}
