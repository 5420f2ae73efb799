/*
 * Handles the display toolbar buttons with static methods that change view state held on gp and
 * the inherited parameter objects, then set update_spect and call canvas.redraw() so the canvas
 * repaints from that state. Zoom and Full copy the current frequency window into the last_freq
 * fields before replacing it, which gives Last a one-step history to restore. Zoom needs two
 * cursors placed first (cursor_flag 2), and Reset, Full, Zoom, Last and the row/column button
 * clear cursor_flag so old cursors do not carry into the new view. The block buttons step through
 * stored traces, rows, slices or blocks depending on data type and mode.
 */
package bravarex;

public class DisplayButtons extends SW_main {

	public static void vResetButtonClick() {

		// Reset Button -- re-adjusts amplitude to the data maximum

		if (gp.display_mode == modes.MODE_1D)

		{
			gp.data_max = Math.abs(Util.dscan(gp.data_array, q.SI, 0, q.SI));
			// Scales so the maximum reaches 80% of the plot height: with dysize 500 and data_max
			// 1000, expt_scale is 0.4 and the peak is drawn 400 units tall; a zero maximum is
			// skipped, avoiding division by zero, and the previous scale is kept.
			if (gp.data_max > 0.) {
				gp.expt_scale = 0.8 * (gp.dysize) / gp.data_max;
			}
		}

		else if (gp.display_mode == modes.MODE_2D) {
			// For 3D data shown as the XY plane the second dimension is sized by q_f2.SI,
			// otherwise by q_f1.SI.
			if (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) {
				gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_f2.SI);
			} else {
				gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_f1.SI);

			}
			// Contour levels are recomputed from the new maximum, and new_2D_view is set as in
			// every handler that changes the 2D picture.
			Util_2D.calc_default_levels_2D(gp);
			gp.new_2D_view = true;
		}

		gp.cursor_flag = 0;

		update_spect = true;
		canvas.redraw();
	}

	public static void fullButtonClick() {

		// Full Size Button -- Redisplays the full amount of data

		if (gp.display_mode == modes.MODE_1D && gp.data_array == null
				&& gp.calc_array == null)
			return;

		// The full FID view runs from time 0 to TD/2 dwell periods; with TD 1024 and dwell 0.0001
		// that is 0 to 0.0512.
		if (gp.display_mode == modes.MODE_FID) {
			gp.t1 = 0.0;
			gp.t2 = q.TD / 2 * q.dwell;
		}

		else if (gp.display_mode == modes.MODE_1D) {
			// Saving the current window first lets lastButtonClick return to it.
			gp.last_freq1 = gp.freq1;
			gp.last_freq2 = gp.freq2;
			// The window runs from offset down by the full width SFO1*SW; with offset 12 and
			// SFO1*SW 16 it spans 12 to -4, so freq1 is the high edge and freq2 the low edge.
			gp.freq1 = q.offset;
			gp.freq2 = q.offset - q.SFO1 * q.SW;
		}

		else if (gp.display_mode == modes.MODE_2D) {
			gp.last_freq1 = gp.freq1;
			gp.last_freq2 = gp.freq2;
			gp.last_freq1_indirect = gp.freq1_indirect;
			gp.last_freq2_indirect = gp.freq2_indirect;

			gp.freq1 = q.offset;
			gp.freq2 = q.offset - q.SFO1 * q.SW;
			if (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) {
				gp.freq1_indirect = q_f2.offset;
				gp.freq2_indirect = q_f2.offset - q_f2.SW * q_f2.SFO1;
			} else {
				gp.freq1_indirect = q_f1.offset;
				gp.freq2_indirect = q_f1.offset - q_f1.SFO1 * q_f1.SW;
			}
			gp.new_2D_view = true;
		}

		gp.cursor_flag = 0;

		update_spect = true;
		canvas.redraw();
		// Slider position 50 stands for a centred window, which the full view always is under the
		// formulas zoomButtonClick uses.
		slider.setSelection(50);
	}

	public static void zoomButtonClick() {

		// Zoom In Button -- displays region between cursors

		if (gp.display_mode == modes.MODE_1D && gp.data_array == null
				&& gp.calc_array == null)
			return;

		// Zoom copies the new_* limits, so it requires cursor_flag 2; any other value shows a
		// message and leaves the view unchanged.
		if (gp.cursor_flag != 2) {
			Util.show_and_log("You must define region with two cursors first");
			return;
		}

		if (gp.display_mode == modes.MODE_FID) {
			gp.t1 = gp.new_t1;
			gp.t2 = gp.new_t2;
			// Slider value is the window centre as a percentage of the full time span: t1 0 and t2
			// TD/2*dwell give 50, matching fullButtonClick; the int cast truncates.
			slider.setSelection((int) (100. * (gp.t1 + gp.t2) / 2.
					/ (q.dwell * q.TD / 2.)));
		}

		else if (gp.display_mode == modes.MODE_1D) {
			gp.last_freq1 = gp.freq1;
			gp.last_freq2 = gp.freq2;
			gp.freq1 = gp.new_freq1;
			gp.freq2 = gp.new_freq2;
			// Slider value is the distance from offset to the window centre as a percentage of the
			// full width: offset 10, freq1 8, freq2 4 and SFO1*SW 8 give 100*(10-6)/8 = 50.
			slider.setSelection((int) (100. * (q.offset - (gp.freq1 + gp.freq2)
					/ 2.) / (q.SFO1 * q.SW)));
		}

		else if (gp.display_mode == modes.MODE_2D) {
			gp.last_freq1 = gp.freq1;
			gp.last_freq2 = gp.freq2;
			gp.last_freq1_indirect = gp.freq1_indirect;
			gp.last_freq2_indirect = gp.freq2_indirect;
			gp.freq1 = gp.new_freq1;
			gp.freq2 = gp.new_freq2;
			gp.freq1_indirect = gp.new_freq1_indirect;
			gp.freq2_indirect = gp.new_freq2_indirect;
			gp.new_2D_view = true;
		}

		gp.cursor_flag = 0;

		update_spect = true;
		canvas.redraw();
	}

	public static void lastButtonClick() {

		// displays previous region of data (i.e., before last time zoom or full
		// buttons clicked)

		if (gp.display_mode == modes.MODE_1D && gp.data_array == null
				&& gp.calc_array == null)
			return;

		// Restores all four limits, indirect ones included, whatever the display mode; last_freq
		// values are not overwritten here, so repeated clicks show the same saved window.
		gp.freq1 = gp.last_freq1;
		gp.freq2 = gp.last_freq2;
		gp.freq1_indirect = gp.last_freq1_indirect;
		gp.freq2_indirect = gp.last_freq2_indirect;

		// Uses the same 1D slider formula as zoomButtonClick.
		slider.setSelection((int) (100. * (q.offset - (gp.freq1 + gp.freq2) / 2.)
				/ (q.SFO1 * q.SW)));
		gp.new_2D_view = true;

		gp.cursor_flag = 0;

		update_spect = true;
		canvas.redraw();
	}

	public static void display2DButtonClick() {

		// Display 2D Button -- toggles between 2D and 1D display

		if (gp.display_mode != modes.MODE_2D) {
			gp.display_mode = modes.MODE_2D;
			// The button text names the mode a further click will switch to.
			disp2DButton.setText("1D Display");
			InterfaceUtil.set2D();

			update_spect = true;
			canvas.redraw();
			slider.setVisible(false);

		}

		else if (gp.display_mode != modes.MODE_1D)

		{
			gp.display_mode = modes.MODE_1D;
			disp2DButton.setText("2D Display");
			InterfaceUtil.set1D();
			disp2DButton.setVisible(true);

			// The active slice becomes the 1D trace only when its index lies strictly between 0
			// and q_f1.SI; otherwise the current block_2D is kept.
			if (gp.slice_no[gp.active_slice] > 0
					&& gp.slice_no[gp.active_slice] < q_f1.SI)
				gp.block_2D = gp.slice_no[gp.active_slice];

			Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);

			update_spect = true;
			canvas.redraw();
			slider.setVisible(true);
		}
	}

	public static void prevBlockButtonClick() {

		// block_2D counts from 0 and vblock from 1, hence the differing lower bounds (block_2D >
		// 0, vblock > 1).
		if (q.data_mode == modes.MODE_2D && gp.display_mode == modes.MODE_FID
				&& gp.block_2D > 0)
			gp.block_2D--;
		else if (q.data_type == data_types.BRUKER && gp.block_2D > 0
				&& gp.display_mode == modes.MODE_1D && gp.n_traces > 0) {
			gp.block_2D--;
			// Copies the chosen stored trace into the display arrays; both arrays and each trace
			// must hold at least q.SI points.
			for (int k = 0; k < q.SI; k++) {
				gp.data_array[k] = gp.stack_trace[gp.block_2D].data[k];
				gp.i_data_array[k] = gp.stack_trace[gp.block_2D].idata[k];
			}
		}

		// This is a separate if, evaluated after the chain above has already run.
		if ((q.data_mode == modes.MODE_2D || q.data_mode == modes.MODE_3D)
				&& gp.n_traces == 0) {
			if (gp.block_2D > 0 && gp.rows_real != null
					&& gp.display_mode == modes.MODE_1D) {
				gp.block_2D--;
				Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
			} else if (gp.active_slice > 0)
				gp.active_slice--;
		} else if ((q.data_type == data_types.VNMR
				|| q.data_type == data_types.CDFF) && gp.vblock > 1) {
			gp.vblock--;
			p.PH_mod = phasing.CONSTANTS;
			Proc_1D.proc_1D(gp, p, q);
		}

		update_spect = true;
		canvas.redraw();

	}

	public static void nextBlockButtonClick() {

		// Upper limits match each index: TD-1 for FID blocks, n_traces-1 for stored traces, SI-1
		// for rows, nslices-1 for slices and nblocks for the 1-based vblock.
		if (q.data_mode == modes.MODE_2D && gp.display_mode == modes.MODE_FID
				&& gp.block_2D < q_f1.TD - 1)
			gp.block_2D++;
		else if (q.data_type == data_types.BRUKER
				&& gp.block_2D < (gp.n_traces - 1)
				&& gp.display_mode == modes.MODE_1D && gp.n_traces > 0) {

			gp.block_2D++;
			for (int k = 0; k < q.SI; k++) {
				gp.data_array[k] = gp.stack_trace[gp.block_2D].data[k];
				gp.i_data_array[k] = gp.stack_trace[gp.block_2D].idata[k];
			}
		}

		else if ((q.data_mode == modes.MODE_2D || q.data_mode == modes.MODE_3D)
				&& gp.n_traces == 0) {

			if (gp.block_2D < q_f1.SI - 1 && gp.rows_real != null
					&& gp.display_mode == modes.MODE_1D) {
				gp.block_2D++;
				Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
			}

			else if (gp.active_slice < gp.nslices - 1)
				gp.active_slice++;
		}

		else if ((q.data_type == data_types.VNMR
				|| q.data_type == data_types.CDFF)
				&& gp.vblock < q.nblocks) {
			gp.vblock++;
			p.PH_mod = phasing.CONSTANTS;
			Proc_1D.proc_1D(gp, p, q);
		}

		update_spect = true;
		canvas.redraw();

	}

	public static void posOnlyButtonClick() {
		// This switches between positive only contours and positive and
		// negative contours
		if (gp.pos_only) {
			gp.pos_only = false;
			posOnlyButton.setText("Pos Only");
			posOnlyButton.setToolTipText("Switch to positive only contours");
			Util_2D.calc_default_colors(gp);
		} else {
			gp.pos_only = true;
			posOnlyButton.setText("Pos/Neg");
			posOnlyButton
					.setToolTipText("Switch to positive and negative contours");
			Util_2D.calc_pos_only_colors(gp);
		}
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
	}

	public static void contourButtonClick() {
		// This switches between Contour Maps and 2D Images
		if (gp.display_2D == display_modes.IMAGE) {
			gp.display_2D = display_modes.CONTOUR;
			contourButton.setText("Image");
			contourButton.setToolTipText("Switch to 2D image mode");
		} else if (gp.display_2D == display_modes.CONTOUR) {
			gp.display_2D = display_modes.IMAGE;
			contourButton.setText("Contour");
			contourButton.setToolTipText("Switch to 2D contour mode");

		}
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
	}

	public static void colButtonClick() {
		// This button cycles between rows, columns and peak label modes
		if (gp.row_col == trace_modes.ROWS) {
			gp.row_col = trace_modes.COLUMNS;
			colButton.setText("Label");
			colButton.setToolTipText("Switch to\n 2D peak label mode");
			statusStripLabel4
					.setText("  Mouse:  (set cursor,  zoom,  select column)");

		} else if (gp.row_col == trace_modes.COLUMNS) {
			gp.row_col = trace_modes.LABEL;
			colButton.setText("Rows");
			colButton.setToolTipText("Switch to rows mode");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  Label Peak)");
			
		} else if (gp.row_col == trace_modes.LABEL) {
			gp.row_col = trace_modes.ROWS;
			colButton.setText("Col");
			colButton.setToolTipText("Switch to columns mode");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  select row)");
		}

		// Clearing nslices means slices picked under the previous mode are not kept.
		gp.nslices = 0;
		gp.cursor_flag = 0;

		update_spect = true;
		canvas.redraw();
	}

}
