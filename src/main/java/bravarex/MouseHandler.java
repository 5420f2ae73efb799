/*
 * Turns SWT mouse events on the spectrum canvas into view and data changes (cursor placement, drag
 * zoom, baseline points, integrals, peak picking, 2D slice selection and peak-assignment input)
 * and paints the cursor overlay for 1D, FID and 2D display modes. MouseDown records the press
 * point and picks one drag action; MouseMove stores cursor_x and cursor_y and asks for a redraw;
 * MouseUp dispatches by button and display mode to the click handlers. State is shared through
 * static fields of this class and inherited statics such as gp, the cursor coordinates,
 * update_spect and canvas, and drawCursors reads the flags MouseDown set, so the drag rectangle or
 * moving trace line shows between press and release. Left clicks step gp.cursor_flag through 0, 1,
 * 2 and back to 0, and a middle click applies the two-cursor selection only when the flag is 2.
 */
package bravarex;

import dialogs.PeakAssignmentDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class MouseHandler extends SW_main{

	/**
	 * Pixel position of the last accepted left press; it is the fixed corner of the drag-zoom
	 * rectangle and becomes one edge of the new view in the do_drag_zoom methods.
	 */
	private static int mouse_down_x, mouse_down_y;
	/**
	 * At most one of these is set by each press in MouseDown; move_expt and move_calc make
	 * drawCursors rewrite the trace offset from cursor_y while dragging, and the click handlers
	 * clear them on release.
	 */
	private static boolean drag_zoom,move_expt,move_calc;
	/**
	 * Peak index found when the assignment dialog is opened; later correlation clicks attach their
	 * text to gp.peaks[cur_peak], or to the last peak when it is -1.
	 */
	private static int cur_peak;
	/**
	 * While one of these flags is true and the 2D view is in LABEL mode, a right click is routed
	 * as a correlation point instead of opening the dialog, and drawCursors shows a hint beside
	 * the cursor.
	 */
	public static boolean assignCOSY = false;
	public static boolean assignTOCSY = false;
	public static boolean assignNOESY = false;
	public static boolean assignHMBC = false;
	
	/**
	 * Created on the first LABEL right click while null; the COSY, TOCSY and NOESY branches of
	 * RightMouseClick_2D dereference it, so they depend on that first click having happened.
	 */
	public static PeakAssignmentDialog dlg ;
	
	public static void MouseUp(MouseEvent e) {

		mouse_down = false;

		if (e.button == 1 && gp.display_mode == modes.MODE_1D) {
			LeftMouseClick_1D(e);
		} else if (e.button == 1 && gp.display_mode == modes.MODE_FID) {
			LeftMouseClick_FID(e);
		} else if (e.button == 1 && gp.display_mode == modes.MODE_2D) {
			LeftMouseClick_2D();
		} else if (e.button == 2) {
			MiddleMouseClick();
		} else if (e.button == 3 && gp.display_mode == modes.MODE_1D) {
			RightMouseClick_1D(e);
		} else if (e.button == 3 && gp.display_mode == modes.MODE_2D) {
			// For 3D data shown in the XY plane the indirect-axis parameters come from q_f2,
			// otherwise from q_f1; drawCursors makes the same choice for its traces.
			if( (q.data_mode == modes.MODE_3D) && 
					(gp.mode_3D == modes_3D.XY))				
				RightMouseClick_2D(q_f2);
			else
				RightMouseClick_2D(q_f1);
		}

	}

	public static void MouseDown(MouseEvent e) {
		// Only the left button starts a drag, and baseline-point mode skips it so that those
		// clicks never start a zoom.
		if( e.button != 1)
			return;
		if(gp.bpt_mode){
			return;
		}
		mouse_down = true;

		// A press within 5 pixels of the experimental trace's baseline row grabs that trace; e.g.
		// with dysize 600 and expt_y_offset 100 the row is y = 500 and presses at y 496 to 504
		// qualify. The experimental trace wins when both rows are that close.
		if( (Math.abs(e.y - (gp.dysize - gp.expt_y_offset))) < 5 && (gp.data_array != null)){
			move_expt = true;
		}else if( (Math.abs(e.y - (gp.dysize - gp.calc_y_offset))) < 5 && (gp.calc_array != null)){
			move_calc = true;
		}else{
			// Any other press is a potential drag zoom; whether it becomes one is decided on
			// release by how far the mouse moved.
			mouse_down_x = e.x;
			mouse_down_y = e.y;
			drag_zoom=true;
		}
		
		return;
	}

	/**
	 * Checks run in a fixed priority: drag zoom, baseline point, end of a trace move, threshold
	 * adjustment, then the cursor or integral step; each earlier case returns so the later ones
	 * never see the click.
	 */
	public static void LeftMouseClick_1D(MouseEvent e) {
		mouse_down = false;

		// cursor_x holds the last MouseMove position, so a release within 10 pixels of the press
		// counts as a click rather than a zoom; integration and baseline modes never zoom.
		if (drag_zoom == true && Math.abs(mouse_down_x - cursor_x) > 10
				&& (gp.integ_mode == false && gp.bpt_mode == false )) {
			do_drag_zoom_1D();
			return;
		}
		if (gp.bpt_mode == true) {

			// The point count is capped at 199; at that count further clicks only log a message.
			if (gp.n_bl_pts >= 199) {
				Util.show_and_log("Too many baseline points");
				return;
			}
			// Pixel to Hz: freq1 is the frequency at x = 0 and each pixel lowers it by hzperpix;
			// the Hz value is then turned into a fractional data-point index via q.offset and
			// q.hzperpt.
			gp.new_freq1 = gp.freq1 - e.x * gp.hzperpix;
			gp.baseline_x[gp.n_bl_pts] = (q.offset - gp.new_freq1)
					/ q.hzperpt;
			gp.baseline_sig[gp.n_bl_pts] = 1.0;


			// get y-intensity as average
			int range;
			// The baseline y value is averaged over a window of SI/1024 points on each side, at
			// least 8; e.g. SI 65536 gives 64 (129 points) while SI 4096 gives 4, raised to 8 (17
			// points). Both ends are clamped into 0..SI-1.
			range = q.SI / 1024;
			if (range < 8)
				range = 8;
			int pt_1 = (int) (Math.round(gp.baseline_x[gp.n_bl_pts]) - range);
			if (pt_1 < 0)
				pt_1 = 0;
			int pt_2 = (int) (Math.round(gp.baseline_x[gp.n_bl_pts]) + range);
			if (pt_2 > (q.SI - 1))
				pt_2 = q.SI - 1;
			int count = 0;
			double int_sum = 0.;
			for (int i = pt_1; i <= pt_2; i++) {
				int_sum += gp.data_array[i];
				count++;
			}
			// Every baseline point gets the same weight of 1.0 in baseline_sig.
			gp.baseline_y[gp.n_bl_pts] = int_sum / count;

			gp.n_bl_pts++;

			statusStripLabel2
					.setText(String.format("%d baseline points defined",gp.n_bl_pts ));
			update_spect = true;
			canvas.redraw();
			gp.cursor_flag = 0;
			return;
		}
		// The trace offset was already written by drawCursors during the drag, so releasing only
		// ends the move and redraws.
		if (move_expt) {
			move_expt=false;
			gp.cursor_flag = 0;
			update_spect = true;
			canvas.redraw();
			return;
		}
		if (move_calc) {
			move_calc=false;
			gp.cursor_flag = 0;
			update_spect = true;
			canvas.redraw();
			return;
		}
		if (gp.adjust_mi) {

			// Inverts the plot mapping y = dysize - expt_y_offset - pp_thresh * expt_scale *
			// data_max to get the threshold as a fraction of the data maximum; e.g. dysize 600,
			// offset 100, scale 1, data_max 1000 and cursor_y 300 give 0.2. Only the upper end is
			// capped, so clicks below the baseline give a negative value.
			gp.pp_thresh = (cursor_y - gp.dysize + gp.expt_y_offset)
					/ (-(gp.expt_scale * gp.data_max));
			if (gp.pp_thresh > 1.0)
				gp.pp_thresh = 1.0;
			drag_zoom = false;
			gp.cursor_flag = 0;
			update_spect = true;
			canvas.redraw();
			return;
		}

		// {{ first cursor
		if (gp.cursor_flag == 0) {

			// Integrals store start above end in Hz, so the loop finds the first integral whose
			// span contains the click; if none does, i ends equal to n_integrals and a new
			// integral is begun with cursor_flag 1.
			if (gp.integ_mode  ) {
				cursor1_x = e.x;
				gp.new_freq1 = gp.freq1 - e.x * gp.hzperpix;
				int i = 0;
				for (i = 0; i < gp.n_integrals; i++) {
					if (gp.new_freq1 < gp.integrals[i].start
							&& gp.new_freq1 > gp.integrals[i].end)
						break;
				}
				// Clicking the integral that is already selected deselects it; selecting another
				// copies its bias and slope into the current_ fields.
				if (i == gp.current_integral) {
					gp.current_integral = -1;
					gp.cursor_flag = 0;
				} else if (i < gp.n_integrals) {
					gp.current_integral = i;
					gp.current_bias = gp.integrals[i].bias;
					gp.current_slope = gp.integrals[i].slope;
					gp.cursor_flag = 0;
				} else
					gp.cursor_flag = 1;

			} else {
				// Outside integration mode the first cursor is kept both in pixels (for drawing)
				// and in Hz (for the readout and a later zoom).
				cursor1_x = e.x;
				cursor1_y = e.y;
				gp.new_freq1 = gp.freq1 - e.x * gp.hzperpix;
				gp.cursor_flag = 1;
			}

		}  // }} end.. first cursor

		// {{ second cursor
		else if (gp.cursor_flag == 1) {

			if (gp.integ_mode ) {
				gp.new_freq2 = gp.freq1 - e.x * gp.hzperpix;
				// The stored integral always has start >= end, matching the containment test
				// above; e.g. clicks at 1200 Hz then 1500 Hz are swapped to start 1500, end 1200.
				if (gp.new_freq1 >= gp.new_freq2) {
					gp.integrals[gp.n_integrals] = new IntegInfo();
					gp.integrals[gp.n_integrals].start = gp.new_freq1;
					gp.integrals[gp.n_integrals].end = gp.new_freq2;
				} else {
					// if freq1 < freq2 then swap them
					double temp;
					temp = gp.new_freq1;
					gp.new_freq1 = gp.new_freq2;
					gp.new_freq2 = temp;
					gp.integrals[gp.n_integrals] = new IntegInfo();
					gp.integrals[gp.n_integrals].start = gp.new_freq1;
					gp.integrals[gp.n_integrals].end = gp.new_freq2;
				}
				gp.n_integrals++;
				gp.cursor_flag = 0;
				update_spect = true;
				canvas.redraw();

			} else {
				// The second cursor sets flag 2, which is the state MiddleMouseClick needs to zoom
				// to the pair.
				cursor2_x = e.x;
				cursor2_y = e.y;
				gp.new_freq2 = gp.freq1 - e.x * gp.hzperpix;
				gp.cursor_flag = 2;
			}

		} // }} end... second cursor

		else if (gp.cursor_flag == 2) {
			gp.cursor_flag = 0;
		}
		drag_zoom = false;
	}

	public static void LeftMouseClick_FID(MouseEvent e) {

		if (drag_zoom  && Math.abs(mouse_down_x - cursor_x ) > 10 ) {
			mouse_down = false;
			do_drag_zoom_FID();
			return;
		}

		// Time per pixel spreads t1..t2 over dxsize - 1 steps so the last pixel maps to t2; e.g.
		// t1 0, t2 0.5 s, dxsize 501 gives 0.001 s per pixel, and x = 100 maps to 0.1 s.
		double secperpix = (gp.t2 - gp.t1) / (gp.dxsize - 1);
		if (gp.cursor_flag == 0) {
			// first cursor
			cursor1_x = e.x;
			gp.new_t1 = (gp.t1 + e.x * secperpix);
			gp.cursor_flag = 1;
		} else if (gp.cursor_flag == 1) {
			// second cursor
			cursor2_x = e.x;
			gp.new_t2 = (gp.t1 + e.x * secperpix);
			gp.cursor_flag = 2;
		} else if (gp.cursor_flag == 2)
			gp.cursor_flag = 0;

		drag_zoom = false;
	}

	public static void LeftMouseClick_2D() {
		mouse_down = false;
		// A 2D drag zoom needs more than 10 pixels of movement in both directions; a thin
		// horizontal or vertical drag is handled as a click.
		if (drag_zoom && Math.abs(mouse_down_x - cursor_x) > 10
				&& Math.abs(mouse_down_y - cursor_y) > 10) {
			do_drag_zoom_2D();
			return;
		}
		// return if not over contour plot
		if (!((cursor_x >= gp.left_2D)
				&& (cursor_x <= (gp.xsize_2D + gp.left_2D))
				&& (cursor_y >= gp.top_2D) && (cursor_y <= gp.dysize
				- gp.bottom_2D))) {

			// test for show trace scaling.
			// this asumes that mouse click was on trace since we are 
			// off of contour plot.
			
			if (gp.rotate_2D) {
				if( gp.f1_trace_on && (cursor_x < gp.top_2D)){   // trace along f1
					gp.f1_trace_scale_active = true;
					gp.f2_trace_scale_active = false;
				}	
				if( gp.f2_trace_on && (cursor_x > (gp.xsize_2D + gp.left_2D))){	// trace along f2
					gp.f2_trace_scale_active = true;
					gp.f1_trace_scale_active = false;
				}	

				update_spect = true;
				canvas.redraw();				
				
			} else {
				if( gp.f2_trace_on && (cursor_x < gp.top_2D)){   // trace along f2
					gp.f2_trace_scale_active = true;
					gp.f1_trace_scale_active = false;
				}	
				if( gp.f1_trace_on && (cursor_x > (gp.xsize_2D + gp.left_2D))){	// trace along f1
					gp.f1_trace_scale_active = true;
					gp.f2_trace_scale_active = false;
				}	

			}
			update_spect = true;
			canvas.redraw();				
			return;
		}
		// A click inside the frame clears both trace-scale selections before placing a cursor.
		gp.f1_trace_scale_active = false;
		gp.f2_trace_scale_active = false;
		if (gp.cursor_flag == 0) {
			// first cursor
			cursor1_x = cursor_x;
			cursor1_y = cursor_y;
			// Rotated, x runs along the indirect axis from freq1_indirect at left_2D and y along
			// the direct axis measured up from the bottom edge; unrotated it is the reverse. E.g.
			// unrotated, freq1 5000, left_2D 50, hzperpix 2 and cursor_x 150 give 4800 Hz.
			if (gp.rotate_2D) {
				gp.new_freq1_indirect = gp.freq1_indirect
						- ((double) (cursor_x - gp.left_2D)) * gp.hzperpix_f1;
				gp.new_freq1 = gp.freq1
						- (gp.dysize - gp.bottom_2D - cursor_y) * gp.hzperpix;
			} else {
				gp.new_freq1 = gp.freq1
						- ((double) (cursor_x - gp.left_2D)) * gp.hzperpix;
				gp.new_freq1_indirect = gp.freq1_indirect
						- (gp.dysize - gp.bottom_2D - cursor_y) * gp.hzperpix_f1;
			}
			gp.cursor_flag = 1;
		} else if (gp.cursor_flag == 1) {
			// second cursor
			cursor2_x = cursor_x;
			cursor2_y = cursor_y;
			if (gp.rotate_2D) {
				gp.new_freq2_indirect = gp.freq1_indirect
						- ((double) (cursor_x - gp.left_2D)) * gp.hzperpix_f1;
				gp.new_freq2 = gp.freq1
						- (gp.dysize - gp.bottom_2D - cursor_y) * gp.hzperpix;
			} else {
				gp.new_freq2 = gp.freq1
						- ((double) (cursor_x - gp.left_2D)) * gp.hzperpix;
				gp.new_freq2_indirect = gp.freq1_indirect
						- (gp.dysize - gp.bottom_2D - cursor_y) * gp.hzperpix_f1;
			}
			gp.cursor_flag = 2;
		} else if (gp.cursor_flag == 2) {
			gp.cursor_flag = 0;
		}

		drag_zoom = false;
		update_spect = true;
		canvas.redraw();
	}

	public static void MiddleMouseClick() {
		// Nothing happens unless two cursors are placed; the 1D check also stops it when no
		// spectrum is loaded.
		if ((gp.display_mode == modes.MODE_1D) && (gp.data_array == null)
				&& (gp.calc_array == null))
			return;
		if (gp.cursor_flag != 2)
			return;
		if (gp.display_mode == modes.MODE_2D) {
			// The previous limits are copied into the last_ fields before the cursor frequencies
			// replace them.
			gp.last_freq1 = gp.freq1;
			gp.last_freq2 = gp.freq2;
			gp.last_freq1_indirect = gp.freq1_indirect;
			gp.last_freq2_indirect = gp.freq2_indirect;
			gp.freq1 = gp.new_freq1;
			gp.freq2 = gp.new_freq2;
			gp.freq1_indirect = gp.new_freq1_indirect;
			gp.freq2_indirect = gp.new_freq2_indirect;
			// new_2D_view marks that the 2D view limits have changed.
			gp.new_2D_view = true;

		} else if (gp.display_mode == modes.MODE_1D) {

			gp.last_freq1 = gp.freq1;
			gp.last_freq2 = gp.freq2;
			// single spectrum with 2 cursors.
			gp.freq1 = gp.new_freq1;
			gp.freq2 = gp.new_freq2;

			// The slider shows the view centre as a percentage: 100 * (offset - centre) / (SFO1 *
			// SW); e.g. offset 5000, centre 3000 and SFO1 * SW = 8000 give 25.
			slider.setSelection((int) (100.0 * (q.offset - ((gp.freq1 + gp.freq2) / 2.0)) / (q.SFO1 * q.SW)));

		}
		else if (gp.display_mode == modes.MODE_FID) {
			gp.t1 = gp.new_t1;
			gp.t2 = gp.new_t2;

		}
		gp.cursor_flag = 0;
	}

	public static void RightMouseClick_1D(MouseEvent e) {
		
		// With no cursors placed, a right click either sets the observed frequency of the current
		// transition (when a simulation with transitions and experimental data exist) or, when
		// there are no transitions, picks a new experimental peak.
		if (gp.cursor_flag == 0 && (gp.calc_array != null)
				&& (gp.data_array != null) && gp.display_mode == modes.MODE_1D
				&& (sp.n_trans != 0)) {
			if (!gp.interp_on) {
				gp.calc_peaks[gp.trans_index].obs_freq = gp.freq1
						- e.x * gp.hzperpix;
			} else {
				// use peak positionin units of Hz even for calculated peaks.
				gp.calc_peaks[gp.trans_index].obs_freq =
						PeakPick.findPeak
						(gp.freq1 - e.x * gp.hzperpix, 4.0,gp,q,sp);
			}
			update_spect = true;
			canvas.redraw();
			return;
		} else if (gp.cursor_flag == 0 && (sp.n_trans == 0)
				&& (gp.data_array != null)
				&& gp.display_mode == modes.MODE_1D) {
			gp.peaks[gp.n_peaks] = new PeakInfo();
			if (!gp.interp_on) {
				gp.peaks[gp.n_peaks].freq = gp.freq1 - e.x * gp.hzperpix;
				// Intensity is read from data_array at the point nearest the peak frequency, as
				// computed by Util.freq_to_index.
				gp.peaks[gp.n_peaks].intensity =
						gp.data_array[Util.freq_to_index(gp.peaks[gp.n_peaks].freq, q)];
			} else {
				gp.peaks[gp.n_peaks].freq =
						PeakPick.findPeak(gp.freq1
								- e.x * gp.hzperpix, 4.0,gp,q,sp);
				gp.peaks[gp.n_peaks].intensity = 
				gp.data_array[Util.freq_to_index(gp.peaks[gp.n_peaks].freq, q)];
			}
			gp.n_peaks++;
			// Every picked peak is saved at once through PeakPick.savePeaks.
			PeakPick.savePeaks(gp, q);
			update_spect = true;
			canvas.redraw();
			return;
		}
	}

	public static void RightMouseClick_2D(data_par q_ind) {

		// Acts only with no cursors placed, 2D rows loaded and the mouse inside the contour frame.
		if (gp.cursor_flag == 0
				&& (gp.rows_real != null)
				&& gp.display_mode == modes.MODE_2D
				&& ((cursor_x >= gp.left_2D)
						&& (cursor_x <= (gp.xsize_2D + gp.left_2D))
						&& (cursor_y >= gp.top_2D) && (cursor_y <= gp.dysize
						- gp.bottom_2D))) {

			int index = 0;

			if (gp.row_col == trace_modes.ROWS) {

				// index in row. ie.. horizontal trace;
				// place mouse on row, and select row for display,
				// index = row index.

				if (gp.rotate_2D) {

					double freq = gp.freq1
							- (double) (gp.dysize - cursor_y - gp.bottom_2D)
							* gp.hzperpix;
					// The slice index converts the cursor frequency with the parameter set of the
					// axis it lies on (q for direct, q_ind for indirect); e.g. offset 4000, freq
					// 3000 and hzperpt 10 give index 100. The index is not clamped here.
					index = (int) Math.round((q.offset - freq) / q.hzperpt);
				} else {

					double freq = gp.freq1_indirect
							- (double) (gp.dysize - cursor_y - gp.bottom_2D)
							* gp.hzperpix_f1;
					index = (int) Math.round((q_ind.offset - freq) / q_ind.hzperpt);
				}

			} else if (gp.row_col == trace_modes.COLUMNS) {

				// index in column. ie.. vertical trace
				// place cursor on column of interest for display
				// get index = column index

				if (gp.rotate_2D) {
					double freq = gp.freq1_indirect
							- (double) (cursor_x - gp.left_2D) * gp.hzperpix_f1;
					index = (int) Math.round((q_ind.offset - freq) / q_ind.hzperpt);

				} else {

					double freq = gp.freq1
							- (double) (cursor_x - gp.left_2D) * gp.hzperpix;
					index = (int) Math.round((q.offset - freq) / q.hzperpt);
				}

			} else if (gp.row_col == trace_modes.LABEL
					&& gp.rotate_2D == false && assignCOSY ==false && 
					assignTOCSY ==false && assignNOESY == false
					&& assignHMBC ==false){

				// open the assignment dialog for the closest peak
				
				double freq = gp.freq1
						- (double) (cursor_x - gp.left_2D) * gp.hzperpix;
				double freq_f1 = gp.freq1_indirect
						- (double) (gp.dysize - cursor_y - gp.bottom_2D)
						* gp.hzperpix_f1;
				cur_peak = Util_2D.closestPeak(gp, freq, freq_f1, 5);
			
				if( dlg == null){
					dlg = new PeakAssignmentDialog(shell, SWT.TITLE | SWT.BORDER, cur_peak,
							freq, freq_f1
							) ;
				
					dlg.open();
				}
				
			}else if (gp.row_col == trace_modes.LABEL && assignCOSY == true
					&& gp.rotate_2D == false){
				double freq = gp.freq1
						- (double) (cursor_x - gp.left_2D) * gp.hzperpix;
				double freq_f1 = gp.freq1_indirect
						- (double) (gp.dysize - cursor_y - gp.bottom_2D)
						* gp.hzperpix_f1;
				// Each pending assignment appends one "F2 ppm, F1 ppm" line, dividing Hz by q.SF
				// and q_f1.SF, then re-parses the whole text box into the peak's correlation list
				// and clears its flag, so each request takes one click.
				dlg.textCOSY.setText(dlg.textCOSY.getText()+
						String.format("%.4f, %.4f\r\n",freq/q.SF,freq_f1/q_f1.SF));
				if( cur_peak == -1){
					PeakPick.parseAssignments(dlg.textCOSY.getText(),
							gp.peaks[gp.n_peaks-1], corr.COSY);
				}else{
					PeakPick.parseAssignments(dlg.textCOSY.getText(),
							gp.peaks[cur_peak], corr.COSY);
				}
				assignCOSY = false;
			}else if (gp.row_col == trace_modes.LABEL && assignTOCSY == true
					&& gp.rotate_2D == false){
				double freq = gp.freq1
						- (double) (cursor_x - gp.left_2D) * gp.hzperpix;
				double freq_f1 = gp.freq1_indirect
						- (double) (gp.dysize - cursor_y - gp.bottom_2D)
						* gp.hzperpix_f1;
				dlg.textTOCSY.setText(dlg.textTOCSY.getText()+
						String.format("%.4f, %.4f\r\n",freq/q.SF,freq_f1/q_f1.SF));
				if( cur_peak == -1){
					PeakPick.parseAssignments(dlg.textTOCSY.getText(),
							gp.peaks[gp.n_peaks-1], corr.TOCSY);
				}else{
					PeakPick.parseAssignments(dlg.textTOCSY.getText(),
							gp.peaks[cur_peak], corr.TOCSY);
				}
				assignTOCSY = false;
				
			}else if (gp.row_col == trace_modes.LABEL && assignNOESY == true
					&& gp.rotate_2D == false){
				double freq = gp.freq1
						- (double) (cursor_x - gp.left_2D) * gp.hzperpix;
				double freq_f1 = gp.freq1_indirect
						- (double) (gp.dysize - cursor_y - gp.bottom_2D)
						* gp.hzperpix_f1;
				dlg.textNOESY.setText(dlg.textNOESY.getText()+
						String.format("%.4f, %.4f\r\n",freq/q.SF,freq_f1/q_f1.SF));
				if( cur_peak == -1){
					PeakPick.parseAssignments(dlg.textNOESY.getText(),
							gp.peaks[gp.n_peaks-1], corr.NOESY);
				}else{
					PeakPick.parseAssignments(dlg.textNOESY.getText(),
							gp.peaks[cur_peak], corr.NOESY);
				}
				assignNOESY = false;
				
			}

			// In ROWS or COLUMNS mode the click adds a slice with the current expt_scale and makes
			// it active; slice indices are appended only while fewer than 32 are stored.
			if (gp.row_col != trace_modes.LABEL) {
				gp.row_scale[gp.nslices] = gp.expt_scale;
				gp.active_slice = gp.nslices;
				if (gp.nslices < 32) {
					gp.slice_no[gp.nslices++] = index;
				}
			}
			update_spect = true;
			canvas.redraw();
			return;

		} // end.. Right Mouse click on 2D plot

	}
	
	public static void  MouseMove(MouseEvent e){

		// Moves are ignored with nothing loaded, during phase or baseline-point mode, and in 2D
		// before rows exist.
		if (((gp.data_array == null) && (gp.calc_array == null) && (gp.fid == null))
				|| gp.phase_mode
				|| gp.bpt_mode)
			return;

		if ((gp.rows_real == null) && (gp.display_mode == modes.MODE_2D)) {
			return;
		}

		if (gp.display_mode == modes.MODE_1D) {

			cursor_x = e.x;
			cursor_y = e.y;
			// Each mode stores the position, gives the canvas keyboard focus and redraws; the
			// cursor itself is painted by drawCursors.
			canvas.setFocus() ;

			canvas.redraw();

		} else if (gp.display_mode == modes.MODE_FID) {

			cursor_x = e.x;
			cursor_y = e.y;
			canvas.setFocus() ;
			canvas.redraw();

		} else if (gp.display_mode == modes.MODE_2D) {

			cursor_x = e.x;
			cursor_y = e.y;
			canvas.setFocus() ;
			canvas.redraw();
		}
	}

	public static void do_mouse_wheel_1D(MouseEvent e) {

		if ((gp.data_array == null) && (gp.calc_array == null))
			return;
		if (!gp.show_spectrum)
			return;
		// Over the top half of the canvas, with a simulated spectrum shown, the wheel scales the
		// calculated trace; elsewhere it scales the experimental one. Each notch multiplies or
		// divides by 1.1, so three positive events give about 1.331.
		if (e.y < (gp.dysize / 2) && gp.calc_array != null
				&& gp.show_simulated) {
			if (e.count > 0)
				gp.calc_scale *= 1.1;
			else
				gp.calc_scale /= 1.1;
		} else {
			if (e.count > 0)
				gp.expt_scale *= 1.1;
			else
				gp.expt_scale /= 1.1;

		}

		 if (!gp.phase_mode && !gp.integ_mode){
			update_spect = true;
			canvas.redraw(); 			
		 }else{			//not drawn.. but shows spectrum in back.
			update_spect = true;
			canvas.redraw(); 		 
		}
	}

	public static void do_mouse_wheel_FID(MouseEvent e) {
		if (e.count > 0)
			gp.fid_scale *= 1.1;
		else
			gp.fid_scale /= 1.1;

		update_spect = true;
		canvas.redraw(); 			
		
	}

	public static void do_mouse_wheel_2D(MouseEvent e) {

		if ((e.y > gp.top_2D) && (e.y < gp.dysize - gp.top_2D)
				&& (e.x > gp.left_2D) && (e.x < gp.dxsize - gp.right_2D)) {

			// plot window
			if (e.count < 0) {
				// Inside the plot a negative count raises floor and ceiling by 1.2 and a positive
				// one by 0.8333, close to 1/1.2, so opposite steps almost cancel (1.2 * 0.8333 =
				// 0.99996).
				Util_2D.rescale_floor_2D(1.20,gp);
				Util_2D.rescale_ceiling_2D(1.20,gp);
				
			} else {
				Util_2D.rescale_floor_2D(0.8333,gp);
				Util_2D.rescale_ceiling_2D(0.8333,gp);
			}
			gp.new_2D_view = true;
			update_spect = true;
			canvas.redraw();
	
			return;
		} else if (!(gp.rotate_2D)){

			// In the unrotated view the strip above the plot scales the F2 trace and the strip to
			// its right the F1 trace; when only one trace is shown, it responds in either strip.
			// The rotated view has no wheel action outside the plot.
			if( gp.f2_trace_on
					&& cursor_y < gp.top_2D + 150		// within 150 pixels of f2trace
					&& cursor_x < (gp.xsize_2D  + gp.left_2D ) ){
				if ( e.count < 0){
					gp.f2_trace_scale /= 1.1 ;
				} else if ( e.count > 0) {
					gp.f2_trace_scale *= 1.1 ;
				}
				update_spect = true;
				canvas.redraw();

			}else if( gp.f1_trace_on
					&& cursor_y > gp.top_2D	
					&& cursor_x > (gp.xsize_2D  + gp.left_2D ) ){
				if ( e.count < 0){
					gp.f1_trace_scale /= 1.1 ;
				} else if ( e.count > 0) {
					gp.f1_trace_scale *= 1.1 ;
				}
				update_spect = true;
				canvas.redraw();
			}else if( gp.f1_trace_on
					&& cursor_y < gp.top_2D + 150		// within 150 pixels of f1trace
					&& cursor_x < (gp.xsize_2D  + gp.left_2D ) ){
				if ( e.count < 0){
					gp.f1_trace_scale /= 1.1 ;
				} else if ( e.count > 0) {
					gp.f1_trace_scale *= 1.1 ;
				}
				update_spect = true;
				canvas.redraw();
				
			}else if( gp.f2_trace_on
					&& cursor_y > gp.top_2D	
					&& cursor_x > (gp.xsize_2D  + gp.left_2D ) ){
				if ( e.count < 0){
					gp.f2_trace_scale /= 1.1 ;
				} else if ( e.count > 0) {
					gp.f2_trace_scale *= 1.1 ;
				}
				update_spect = true;
				canvas.redraw();
				
			}
		
		}
		
	}
	
	public static void drawCursors(PaintEvent e,data_par q_ind){
		
		int x = 0,index_1 = 0;
		int index_2 = 0;
		// A font is created on every paint and disposed at the end, since SWT fonts hold system
		// resources.
		Font font = new Font(shell.getDisplay(), "Arial",SMALL_FONT, SWT.NORMAL);
		e.gc.setForeground(gp.cursor_colour);
		e.gc.setBackground(gp.back_colour);
		e.gc.setFont(font);

		
		if ((gp.display_mode == modes.MODE_1D)
				&& ((gp.data_array != null) || (gp.calc_array != null))) {
			
			// 1D ..noninterferometry , no integration mode
			if (drag_zoom && gp.integ_mode == false) {
				e.gc.drawLine(mouse_down_x, 2, mouse_down_x, gp.dysize -gp.axis_offset - 2);
				e.gc.drawLine(cursor_x, 2, cursor_x, gp.dysize -gp.axis_offset - 2);
				e.gc.drawLine(cursor_x, gp.dysize -gp.axis_offset - 2, mouse_down_x, gp.dysize
						-gp.axis_offset - 2);
				e.gc.drawLine(cursor_x, 2, mouse_down_x, 2);

				String msg = String.format("delta = %.3f Hz  (= %.4f ppm)",
						Util.pt_to_freq(cursor_x, gp) - Util.pt_to_freq(mouse_down_x, gp), 
						(Util.pt_to_freq(cursor_x, gp) - Util.pt_to_freq(mouse_down_x, gp)) /q.SF);
				Point size = e.gc.textExtent(msg);
				x = (mouse_down_x + cursor_x) / 2 - size.x / 2;
				// The label is centred on the drag but never starts left of x = 154.
				if (x < 154)
					x = 154;
				e.gc.drawText(msg, x, 150);
			} else if(move_expt && gp.integ_mode == false){
				// Writing the offset during painting is what makes the trace follow the mouse
				// during a move; the release in LeftMouseClick_1D only ends it.
				gp.expt_y_offset = gp.dysize - cursor_y;
	    		e.gc.drawLine(0,cursor_y, gp.dxsize,cursor_y);
			}else if(move_calc && gp.integ_mode == false){
				gp.calc_y_offset = gp.dysize - cursor_y;
	    		e.gc.drawLine(0,cursor_y, gp.dxsize,cursor_y);
			} else {
				
				// The data index is clamped into 0..SI-1 so the readout can never index outside
				// the array; e.g. a cursor right of the data gives SI - 1.
				index_1 = (int) Math.round((q.offset -
						(gp.freq1 - cursor_x * gp.hzperpix)) / q.hzperpt);
				if (index_1 < 0)
					index_1 = 0;
				else if (index_1 >= q.SI)
					index_1 = q.SI - 1;
				// 1D ..noninterferometry and not in integration mode
				e.gc.drawLine(cursor_x,  0, cursor_x,  gp.dysize);
				String msg;
				// Calculated values are shown only when there is no experimental spectrum;
				// intensity is given as a fraction of the maximum and as a truncated raw value.
				if ((gp.calc_array != null) && (gp.data_array == null)) {
					if (gp.axis_unit == units.HZ) {
						msg = String.format("shift = %.3f Hz   inten. = %6.4f   abs. = %d",
								Util.pt_to_freq(cursor_x, gp),
								gp.calc_array[index_1] / gp.calc_max,
								(int) gp.calc_array[index_1]);
					} else {
						msg = String.format("shift = %.4f ppm   inten. = %6.4f   abs. = %d",
								Util.pt_to_freq(cursor_x, gp) / q.SF,
								gp.calc_array[index_1] / gp.calc_max,
								(int) gp.calc_array[index_1]);
					}
				} else {
					if (gp.axis_unit == units.HZ) {
						msg = String.format("shift = %.3f Hz   inten. = %6.4f   abs. = %d",
								Util.pt_to_freq(cursor_x, gp),
								gp.data_array[index_1] / gp.data_max,
								(int) gp.data_array[index_1]);
					} else {
						msg = String.format("shift = %.4f ppm   inten. = %6.4f   abs. = %d",
								Util.pt_to_freq(cursor_x, gp) / q.SF,
								gp.data_array[index_1] / gp.data_max,
								(int) gp.data_array[index_1]);
					}
				}
				e.gc.drawText(msg,2, 80);

				if (gp.cursor_flag == 0) {
					// The Hz position divided by 1e6 is added to q.SF, the same factor the ppm
					// conversions divide by, giving an absolute frequency in MHz.
					e.gc.drawText(String.format(
							"frequency = %f MHz",(Util.pt_to_freq(cursor_x, gp)/1.e6)+q.SF),
							2, 100);
				}
			}
		}else if (gp.display_mode == modes.MODE_FID) {
			if (drag_zoom) {
				// in "drag zoom" mode
				e.gc.drawLine(mouse_down_x, 2, mouse_down_x, gp.dysize - gp.axis_offset - 2);
				e.gc.drawLine(cursor_x, 2, cursor_x, gp.dysize -  gp.axis_offset - 2);
				e.gc.drawLine(cursor_x, gp.dysize -  gp.axis_offset - 2, mouse_down_x, gp.dysize -  gp.axis_offset- 2);
				e.gc.drawLine(cursor_x, 2, mouse_down_x, 2);
			} else {
				e.gc.drawLine(cursor_x, 0, cursor_x, gp.dysize);
				// draw time
				double secperpix = (gp.t2 - gp.t1) / (gp.dxsize - 1);
				String msg = String.format(
						"Time = %f Sec.", gp.t1 + (double) cursor_x * secperpix);
				e.gc.drawText(msg,2, 80);
			}
		}  // 2D mode
		else if ((gp.display_mode == modes.MODE_2D)
				&& (gp.rows_real != null)
				&& ((cursor_x > gp.left_2D)
						&& (cursor_x < (gp.dxsize - gp.right_2D))
					&& (cursor_y > gp.top_2D) && (cursor_y < (gp.dysize - gp.bottom_2D)))) {
			
			// 2D graphics and data exist and mouse over 2D graphics
			
			if (drag_zoom == true) {
				// in "drag zoom" mode
				e.gc.drawLine(mouse_down_x, gp.top_2D, mouse_down_x, gp.dysize - gp.bottom_2D);
				e.gc.drawLine(gp.left_2D, mouse_down_y, gp.dxsize - gp.right_2D, mouse_down_y);

				e.gc.drawLine(cursor_x, gp.top_2D, cursor_x, gp.dysize - gp.bottom_2D);
				e.gc.drawLine(gp.left_2D, cursor_y, gp.dxsize - gp.right_2D, cursor_y);
			}else {   // if not in drag zoom 
			
				
				// convert cursor pixel position in graphics window to 
				// freqency and return equivalent data point indices.
				
				if (gp.rotate_2D == false) {
					// Unrotated, index_1 lies on the direct axis (x) and index_2 on the indirect
					// axis (y); rotated the parameter sets swap. Either way rows_real is indexed
					// with the indirect index first, hence the swapped subscripts in the rotated
					// messages.
					index_1 = (int) Math
							.round((q.offset - (gp.freq1 - (cursor_x - gp.left_2D)
									* gp.hzperpix))/ q.hzperpt);

					if (index_1 < 0)
						index_1 = 0;
					if (index_1 >= q.SI)
						index_1 = q.SI - 1;

					index_2 = (int) Math
							.round((q_ind.offset - (gp.freq1_indirect - (gp.dysize
									- gp.bottom_2D - cursor_y) * gp.hzperpix_f1))
									/ q_ind.hzperpt);

					if (index_2 < 0)
						index_2 = 0;
					if (index_2 >= q_ind.SI)
						index_2 = q_ind.SI - 1;
					
				} else {
					index_1 = (int) Math
							.round((q_ind.offset - (gp.freq1_indirect - (cursor_x - gp.left_2D)
									* gp.hzperpix_f1))/ q_ind.hzperpt);

					if (index_1 < 0)
						index_1 = 0;
					if (index_1 >= q_ind.SI)
						index_1 = q_ind.SI - 1;

					index_2 = (int) Math
							.round((q.offset - (gp.freq1 - (gp.dysize
									- gp.bottom_2D - cursor_y) * gp.hzperpix))
									/ q.hzperpt);

					if (index_2 < 0)
						index_2 = 0;
					if (index_2 >= q.SI)
						index_2 = q.SI - 1;
					
				}
				
				// Traces are drawn before the cursor lines, and the cursor colour is selected
				// again after them so the lines are drawn in it.
				if( (q.data_mode == modes.MODE_3D) &&
						( gp.mode_3D == modes_3D.XY)){
					drawTraces(e.gc, index_1, index_2, q_f2);
				}else{
					drawTraces(e.gc, index_1, index_2, q_f1);
				}			
				// draw the cursor lines			
				
				e.gc.setForeground(gp.cursor_colour);
				e.gc.drawLine( cursor_x, gp.top_2D, cursor_x, gp.dysize - gp.bottom_2D);
				e.gc.drawLine(gp.left_2D, cursor_y, gp.dxsize - gp.right_2D, cursor_y);

				// draw the information for this position:
				// frequency and intensity at the position.
				// alignment depends on type of data (2D, 3D_xy, etc)
				String msg = "";
								
				// Axis labels follow the data: F2/F1 for 2D, F3/F2 for the 3D XY plane and F3/F1
				// for XZ; intensity is shown divided by 1000.
				if (gp.rotate_2D == false) {
					if (gp.axis_unit == units.HZ) {
						if( q.data_mode == modes.MODE_2D)
							msg = String .format("F2 (Hz) = %.3f   F1 (Hz) = %.3f   inten. = %.3f  index: F2 = %d  F1 = %d",
									gp.freq1 - (cursor_x - gp.left_2D) * gp.hzperpix,
									gp.freq1_indirect - (double) (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix_f1, gp.rows_real[index_2][index_1] / 1000.,
									index_1, index_2);
						// XY plane
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XY))
							msg = String
							.format("F3 (Hz) = %.3f   F2 (Hz) = %.3f   inten. = %.3f  index: F3 = %d  F2 = %d",
									gp.freq1 - (cursor_x - gp.left_2D)
											* gp.hzperpix, gp.freq1_indirect
											- (double) (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix_f1, gp.rows_real[index_2][index_1] / 1000.,
									index_1, index_2);
						// XZ plane
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XZ))
							msg = String
									.format("F3 (Hz) = %.3f   F1 (Hz) = %.3f   inten. = %.3f  index: F2 = %d  F1 = %d",
											gp.freq1 - (cursor_x - gp.left_2D)
													* gp.hzperpix,
											gp.freq1_indirect
													- (double) (gp.dysize - gp.bottom_2D - cursor_y)
													* gp.hzperpix_f1,
											gp.rows_real[index_2][index_1] / 1000.,
											index_1, index_2);
					} else {
						if(q.data_mode == modes.MODE_2D)
							msg = String.format("F2 (ppm) = %.4f   F1 (ppm) = %.4f  inten. = %.3f  index: F2 = %d  F1 = %d",
								(gp.freq1 - (cursor_x - gp.left_2D) * gp.hzperpix) / q.SF,
								(gp.freq1_indirect - (double) (gp.dysize - gp.bottom_2D - cursor_y)
										* gp.hzperpix_f1) / q_ind.SF, gp.rows_real[index_2][index_1]/ 1000.,
										index_1, index_2);
						// XY plane
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XY))
							msg = String.format("F3 (ppm) = %.4f   F2 (ppm) = %.4f  inten. = %.3f  index: F3 = %d  F2 = %d",
									(gp.freq1 - (cursor_x - gp.left_2D) * gp.hzperpix) / q.SF,
									(gp.freq1_indirect - (double) (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix_f1) / q_ind.SF, gp.rows_real[index_2][index_1]/ 1000.,
											index_1, index_2);
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XZ))
							msg = String
									.format("F3 (ppm) = %.4f   F1 (ppm) = %.4f  inten. = %.3f  index: F3 = %d  F1 = %d",
											(gp.freq1 - (cursor_x - gp.left_2D)
													* gp.hzperpix)
													/ q.SF,
											(gp.freq1_indirect
													- (double) (gp.dysize - gp.bottom_2D - cursor_y)
													* gp.hzperpix_f1)
													/ q_ind.SF,
											gp.rows_real[index_2][index_1] / 1000., index_1, index_2);											
					}
				} else {
					if (gp.axis_unit == units.HZ) {
						if(q.data_mode == modes.MODE_2D)
							msg = String.format("F1 (Hz) = %.3f   F2 (Hz) = %.3f   inten. = %.3f    index: F1 = %d F2 = %d",
									gp.freq1_indirect - ((double) (cursor_x
											- gp.left_2D))
											* gp.hzperpix_f1, gp.freq1
											- (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix,
											gp.rows_real[index_1][index_2] / 1000.,
											index_1, index_2);							
						// XY plane
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XY))		
							msg = String.format("F2 (Hz) = %.3f   F3 (Hz) = %.3f   inten. = %.3f    index: F2 = %d F3 = %d",
									gp.freq1_indirect - ((double) (cursor_x
											- gp.left_2D))
											* gp.hzperpix_f1, gp.freq1
											- (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix,
											gp.rows_real[index_1][index_2] / 1000.,
											index_1, index_2);		
						// XZ plane
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XZ))				
							msg = String.format("F1 (Hz) = %.3f   F3 (Hz) = %.3f   inten. = %.3f    index: F1 = %d F3 = %d",
									gp.freq1_indirect - ((double) (cursor_x
											- gp.left_2D))
											* gp.hzperpix_f1, gp.freq1
											- (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix,
											gp.rows_real[index_1][index_2] / 1000.,
											index_1, index_2);
									
					} else {
						if(q.data_mode == modes.MODE_2D)
							msg = String.format("F1 (ppm) = %.4f   F2 (ppm) = %.4f  inten. = %.3f  index: F1 = %d  F2 = %d",
								(gp.freq1_indirect - (cursor_x - gp.left_2D)
										* gp.hzperpix_f1)
										/ q_ind.SF,
								(gp.freq1 - (gp.dysize - gp.bottom_2D - cursor_y)
										* gp.hzperpix)
										/ q.SF,
								gp.rows_real[index_1][index_2] / 1000., index_1, index_2);
						// XY plane
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XY))
							msg = String.format("F2 (ppm) = %.4f   F3 (ppm) = %.4f  inten. = %.3f  index: F2 = %d  F3 = %d",
									(gp.freq1_indirect - (cursor_x - gp.left_2D)
											* gp.hzperpix_f1)
											/ q_ind.SF,
									(gp.freq1 - (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix)
											/ q.SF,
									gp.rows_real[index_1][index_2] / 1000., index_1, index_2);	
						// XZ plane
						else if((q.data_mode == modes.MODE_3D) &&
								( gp.mode_3D == modes_3D.XZ))
							msg = String.format("F1 (ppm) = %.4f   F3 (ppm) = %.4f  inten. = %.3f  index: F1 = %d  F3 = %d",
									(gp.freq1_indirect - (cursor_x - gp.left_2D)
											* gp.hzperpix_f1)
											/ q_ind.SF,
									(gp.freq1 - (gp.dysize - gp.bottom_2D - cursor_y)
											* gp.hzperpix)
											/ q.SF,
									gp.rows_real[index_1][index_2] / 1000., index_1, index_2);
					}
				}
				e.gc.drawText(msg, gp.left_2D + 5, 60);
				// While a correlation is pending, a hint next to the cursor asks for the right
				// click on the partner peak.
				if(assignCOSY == true || assignTOCSY ==true || assignNOESY == true || assignHMBC ==true){
					e.gc.drawText("right click on \ncorrrelated peak",cursor_x+10, cursor_y+10) ;
				}

			}
		}
		
		

		// draw a hint as to how scale traces when mouse over trace
		else if ( (gp.display_mode == modes.MODE_2D) && (gp.rows_real != null) 
				&& ( gp.f2_trace_on)
				&& ( gp.f2_from_scan )
				&& (cursor_x < ( gp.dxsize - gp.right_2D)) && (cursor_y < ( gp.top_2D) )			
				){
			e.gc.drawText("use mouse wheel to scale trace", gp.left_2D + 5, 60);
		}
		else if ( (gp.display_mode == modes.MODE_2D) && (gp.rows_real != null) 
				&& ( gp.f1_trace_on)
				&& (gp.f1_from_scan)
				&&( cursor_x > ( gp.dxsize - gp.right_2D)) 
				&& (cursor_y > gp.top_2D) && (cursor_y < ( gp.dysize - gp.bottom_2D) )			
				){
			e.gc.drawText("use mouse wheel\nto scale trace", gp.dxsize - gp.right_2D + 5, gp.top_2D);
		}

		// With one cursor placed the delta from it to the mouse is shown live; with two, the fixed
		// delta between them.
		if (gp.cursor_flag == 1) {
			// second cursor (so far)
			if (gp.display_mode == modes.MODE_1D) {
				// in 1D mode
				String msg = String.format("delta = %.4f Hz  (= %.4f ppm)",
						gp.new_freq1 - Util.pt_to_freq(cursor_x, gp),
						(gp.new_freq1 - Util.pt_to_freq(cursor_x, gp)) /q.SF);
				e.gc.drawText(msg, 2, 100);

			} else if (gp.display_mode == modes.MODE_FID) {
				// in FID display mode,
				double secperpix = (gp.t2 - gp.t1)/ (gp.dxsize - 1);
				double delta = gp.t1 + (cursor_x) * secperpix- gp.new_t1;
				String msg;
				// The unit follows the size: above 0.1 s in seconds, 1 ms up to 0.1 s in
				// milliseconds, anything else, negative deltas included, in microseconds; e.g.
				// 0.005 s reads 5.000 ms and 200.0 Hz.
				if (Math.abs(delta) > 0.1) {
					msg = String .format(
							"delta = %.5f Sec.  1/delta = %.3f Hz", delta,
							Math.abs(1. / delta));
				} else if (Math.abs(delta) <= 0.1 && delta > 1.e-3) {
					msg = String.format(
							"delta = %.3f ms.  1/delta = %.1f Hz",
							1000 * delta, Math.abs(1. / delta));
				} else {
					msg = String.format(
							"delta = %.2f us.  1/delta = %.1f} Hz", 1.e6
									* delta, Math.abs(1. / delta));
				}
				e.gc.drawText(msg, 2, 100);
			}
		} else if (gp.cursor_flag == 2 && gp.display_mode == modes.MODE_1D) {
			// two cursors, 1D mode
			String msg = String.format("delta = %.3f Hz  (= %.4f ppm)",
					gp.new_freq1 - gp.new_freq2,
					(gp.new_freq1 - gp.new_freq2) / q.SF);
			e.gc.drawText(msg,2, 100);
		}
		font.dispose();
	}
	
	private static void do_drag_zoom_1D() {

		// The old limits go into the last_ fields, then both new edges are measured from the old
		// freq1; e.g. freq1 5000, hzperpix 2, press at 100 and release at 300 give 4800 to 4400
		// Hz.
		if (gp.data_array == null && gp.calc_array == null)
			return;

		gp.cursor_flag = 0;
		gp.last_freq1 = gp.freq1;
		gp.last_freq2 = gp.freq2;
		double left = gp.freq1;
		gp.freq1 = left - mouse_down_x * gp.hzperpix;
		gp.freq2 = left - cursor_x * gp.hzperpix;

		slider.setSelection((int)(100.0 * (q.offset - ((gp.freq1 + gp.freq2) / 2.0)) / (q.SFO1 * q.SW)));
		
		drag_zoom = false;
		update_spect = true;
		canvas.redraw(); 			
		
	}

	private static void do_drag_zoom_FID() {

		// new_t1 and t2 are both computed from the old t1 before t1 is replaced; assigning t1
		// first would shift t2 by the change in t1.
		double secperpix = (gp.t2 - gp.t1) / (gp.dxsize - 1);

		gp.cursor_flag = 0;
		gp.new_t1 = (gp.t1 + mouse_down_x * secperpix);
		gp.t2 = (gp.t1 + cursor_x * secperpix);

		gp.t1 = gp.new_t1;
		// The slider gets the view midpoint as a percentage of half the acquisition time dwell *
		// TD; e.g. midpoint 0.1 s with dwell * TD = 0.4 s gives 50.
		slider.setSelection((int)( 100.0 * (gp.t1 + gp.t2) / 2.0 / (q.dwell * q.TD / 2.0) ));

		drag_zoom = false;
		update_spect = true;
		canvas.redraw(); 			
		
	}

	private static void do_drag_zoom_2D() {
		// Both the press and release points must lie inside the plot frame, otherwise the view is
		// left unchanged.
		if ((cursor_x < gp.left_2D)
				|| (cursor_x > (gp.dxsize - gp.right_2D))
				|| (cursor_y < gp.top_2D)
				|| (cursor_y > (gp.dysize - gp.bottom_2D))
				|| (mouse_down_x < gp.left_2D)
				|| (mouse_down_x > (gp.dxsize - gp.right_2D))
				|| (mouse_down_y < gp.top_2D)
				|| (mouse_down_y > (gp.dysize - gp.bottom_2D)))
			return;
		gp.cursor_flag = 0;
		gp.last_freq1 = gp.freq1;
		gp.last_freq2 = gp.freq2;
		gp.last_freq1_indirect = gp.freq1_indirect;
		gp.last_freq2_indirect = gp.freq2_indirect;
		if (gp.rotate_2D == false) {
			// left and bottom keep the old origins so both edges on each axis are measured from
			// the same old values; the rotated branch swaps which axis is on x.
			double left = gp.freq1;
			double bottom = gp.freq1_indirect;
			gp.freq1 = left - ((double) mouse_down_x - gp.left_2D)
					* gp.hzperpix;
			gp.freq2 = left - ((double) cursor_x - gp.left_2D)
					* gp.hzperpix;
			gp.freq1_indirect = bottom
					- ((double) gp.dysize
							- (double) gp.bottom_2D - mouse_down_y) * gp.hzperpix_f1;
			gp.freq2_indirect = bottom
					- ((double) gp.dysize - (double) gp.bottom_2D - cursor_y)
					* gp.hzperpix_f1;

		} else {
			double left = gp.freq1_indirect;
			double bottom = gp.freq1;
			gp.freq1_indirect = left - ((double) mouse_down_x - gp.left_2D)
					* gp.hzperpix_f1;
			gp.freq2_indirect = left  - ((double) cursor_x - gp.left_2D)
					* gp.hzperpix_f1;
			gp.freq1 = bottom - ((double) gp.dysize - gp.bottom_2D - mouse_down_y)
					* gp.hzperpix;
			gp.freq2 = bottom -  ((double) gp.dysize - gp.bottom_2D -  cursor_y)
					* gp.hzperpix;
			
		}

		drag_zoom = false;
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw(); 			

	}

	private static void drawTraces(GC gr, int index_1, int index_2, data_par q_ind){
		
		
		// The F2 trace is copied from the row at the indirect index and the F1 trace from the
		// column at the direct index, using the other index and the rotated draw routines when the
		// view is rotated; each is drawn only when it is on and taken from the cursor scan.
		if (gp.f2_trace_on && gp.f2_from_scan) {
			if (gp.rotate_2D == false){
				Util_2D.copy_F2_to_trace(index_2, gp, q);
				GraphUtil2D.drawF2On2D(gr, gp.ysize_2D + 20, gp);
			}else{
				Util_2D.copy_F2_to_trace(index_1, gp, q);
				GraphUtil2D.drawF2On2D_rotated(gr, gp.xsize_2D + 20, gp);
			}
		}
		if (gp.f1_trace_on && gp.f1_from_scan) {
			if (gp.rotate_2D ==false) {
				Util_2D.copy_F1_to_trace(index_1, gp, q_ind);
				GraphUtil2D.drawF1On2D(gr, gp.xsize_2D + 20, gp);
			} else {
				Util_2D.copy_F1_to_trace(index_2, gp, q_ind);
				GraphUtil2D.drawF1On2D_rotated(gr, gp.ysize_2D + 20, gp);
			}
		}		
	}
	
	
}
