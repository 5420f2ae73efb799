package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import simulation.SimPar;
import simulation.Transition;

/**
 * GraphUtil Class
 * Draws the 1D spectrum view and the FID view on the screen, and the horizontal
 * axis of the 2D view and the inset boxes.
 * The spectrum, axis, integrals and peak labels are drawn by the same routines that
 * print them (PrintUtil), so screen and paper follow the same rules. The screen is
 * taken as a page whose frame bottom is the axis line (dysize - axis_offset) and
 * whose units are SCALE pixels.
 */
public class GraphUtil {

	/** unphased real and imaginary data, copied when phasing starts (PhaseHandler) */
	public static double[] tempr;
	public static double[] tempi;

	/**
	 * Pixels per print unit on the screen: the print tics of 3 and 1.5 units come out
	 * at 12 and 6 pixels. A power of two, so pixel sizes divided by it and multiplied
	 * back by the print routines stay whole numbers.
	 */
	static final double SCALE = 4.0;


	/**
	 * Method which draws the whole 1D view: stacked traces, spectrum (or the phase
	 * preview), simulated spectrum, zero lines, integrals, peaks, axis and cursors.
	 * It sets gp.hzperpix, which the mouse code reads.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param gp an initiated global_par object
	 * @param sp an initiated SimPar object
	 * @param q an initiated data_par object
	 * @param q_f1 the data_par of the indirect dimension
	 */
	public static void draw_1D_view(GC gr, global_par gp, SimPar sp, data_par q, data_par q_f1) {
		int i, j, x, y, y0;

		// These run before any drawing; gp.hzperpix is read below for the transition and baseline
		// marks.
		Util.check_order(gp);
		Util.hscale(gp);
		gr.setBackground(gp.back_colour);
		gr.fillRectangle(0, 0, gp.dxsize, gp.dysize);

		//  stacked traces, last first, as on paper
		for (i = gp.n_traces - 1; i >= 0; i--) {
			Trace t = gp.stack_trace[i];
			//  the spectrum takes stack position 0 when it is shown
			if (!gp.show_spectrum) j = i; else j = i + 1;
			draw_spect(gr, gp.freq1, gp.freq2, t.yscale, gp.stack_x_offset * j,
					gp.expt_y_offset + gp.stack_y_offset * j,
					gp.stack_x_size_auto ? gp.dxsize : gp.stack_x_size, gp.dysize,
					t.data, 2, t.colour, gp, q);
			String label;
			if (gp.stack_label_type == 1) label = String.format("%d", i + 1);
			else if (gp.stack_label_type == 2) label = t.title;
			else if (gp.stack_label_type == 3) label = t.folder;
			else label = "";
			// The label sits just above the trace's baseline, shifted by the same stack offsets as
			// the trace.
			gr.drawText(label, gp.stack_x_offset * j + 2,
					gp.dysize - gp.expt_y_offset - gp.stack_y_offset * j - gr.textExtent(label).y, true);
		}

		//  the spectrum, or in phase mode the unphased copy turned by ph0 and ph1
		if (gp.show_spectrum && gp.data_array != null) {
			double[] array = gp.data_array;
			// The copy is used only while it matches the current size; otherwise the stored
			// spectrum is drawn unchanged.
			if (gp.phase_mode && tempr != null && tempr.length == q.SI) {
				array = new double[q.SI];
				for (i = 0; i < q.SI; i++) {
					// 0.0174533 is pi/180, so the phase in degrees runs linearly from ph0 at point
					// 0 to ph0+ph1 at the last point (SI=1024, ph1=90: point 512 turns by ph0+45).
					// Only the real part of (re + i·im)·e^(ia) is kept.
					double a = 0.0174533 * (gp.ph0 + (double) i / (double) q.SI * gp.ph1);
					array[i] = tempr[i] * Math.cos(a) - tempi[i] * Math.sin(a);
				}
			}
			draw_spect(gr, gp.freq1, gp.freq2, gp.expt_scale, 0, gp.expt_y_offset,
					gp.dxsize, gp.dysize, array, 2, gp.spect_colour, gp, q);
		}

		//  zero lines: the handles that a mouse press grabs
		if (gp.show_zero_line) {
			gr.setForeground(gp.axis_colour);
			if (gp.data_array != null) {
				gr.drawLine(0, gp.dysize - gp.expt_y_offset, gp.dxsize, gp.dysize - gp.expt_y_offset);
			}
			if (gp.calc_array != null) {
				gr.drawLine(0, gp.dysize - gp.calc_y_offset, gp.dxsize, gp.dysize - gp.calc_y_offset);
			}
		}

		//  simulated spectrum and the current transition
		if (gp.show_simulated && gp.calc_array != null) {
			draw_spect(gr, gp.freq1, gp.freq2, gp.calc_scale, 0, gp.calc_y_offset,
					gp.dxsize, gp.dysize, gp.calc_array, 2, gp.sim_colour, gp, q);
			if (sp != null && gp.trans_index >= 0 && gp.trans_index < sp.n_trans) {
				Transition t = gp.calc_peaks[gp.trans_index];
				gr.setForeground(gp.colour_magenta);
				// freq1 is at pixel 0 and frequency falls to the right (freq1=1000, calc_freq=900,
				// hzperpix=0.5 gives x=200).
				x = (int) ((gp.freq1 - t.calc_freq) / gp.hzperpix);
				gr.drawLine(x, gp.dysize - gp.calc_y_offset, x, gp.dysize - gp.calc_y_offset - 20);
				//  the assigned observed line
				if (t.obs_freq != 0) {
					int xo = (int) ((gp.freq1 - t.obs_freq) / gp.hzperpix);
					gr.drawLine(x, gp.dysize - gp.calc_y_offset, xo, gp.dysize - gp.expt_y_offset);
				}
			}
		}

		//  integrals, based expt_y_offset above the axis as on paper, which leaves room for the values
		if ((gp.show_integrals || gp.integ_mode) && gp.n_integrals > 0 && gp.data_array != null) {
			draw_integ(gr, gp.freq1, gp.freq2, gp.integ_scale, gp.expt_y_offset + gp.axis_offset, gp, q);
		}

		//  picked peaks
		if (gp.match_on && gp.n_peaks > 0) {
			Font font = print_font(gr, gp.peak_font_height);
			gr.setBackground(gp.back_colour);
			PrintUtil.print_peaks(gr, font, gp.integ_colour, gp.freq1, gp.freq2,
					gp.dxsize / SCALE, (gp.dysize - gp.axis_offset) / SCALE, 0, 0, SCALE, gp, q);
			// The GC font is released before disposal so the GC never holds a disposed font.
			gr.setFont(null);
			font.dispose();
		}

		//  baseline points as small crosses
		y0 = gp.dysize - gp.expt_y_offset;
		gr.setForeground(gp.colour_red);
		for (i = 0; i < gp.n_bl_pts; i++) {
			// A baseline point is stored as a data point index; offset - index·hzperpt turns it
			// into Hz before the pixel conversion.
			x = (int) ((gp.freq1 - (q.offset - gp.baseline_x[i] * q.hzperpt)) / gp.hzperpix);
			y = (int) (y0 - gp.baseline_y[i] * gp.expt_scale);
			gr.drawLine(x - 4, y, x + 4, y);
			gr.drawLine(x, y - 4, x, y + 4);
		}

		//  peak pick threshold while it is being set
		if (gp.adjust_mi) {
			// pp_thresh is a fraction of data_max, so 0.1 puts the line at a tenth of the tallest
			// point.
			y = (int) (y0 - gp.pp_thresh * gp.data_max * gp.expt_scale);
			gr.drawLine(0, y, gp.dxsize, y);
		}

		draw_axis(gr, gp.freq1, gp.freq2, 0, gp.axis_offset, gp.dxsize, gp, q, q_f1);

		//  y axis at the right edge, in fractions of the data maximum
		if (gp.show_yaxis && gp.data_array != null && gp.data_max > 0) {
			Font font = new Font(gr.getDevice(), "Arial", SW_main.SMALL_FONT, SWT.NORMAL);
			gr.setFont(font);
			gr.setForeground(gp.axis_colour);
			x = gp.dxsize - 1;
			gr.drawLine(x, y0, x, (int) (y0 - gp.data_max * gp.expt_scale));
			for (i = 0; i <= 4; i++) {
				y = (int) (y0 - 0.25 * i * gp.data_max * gp.expt_scale);
				gr.drawLine(x, y, x - 10, y);
				String number = String.format("%.2f", 0.25 * i);
				Point size = gr.textExtent(number);
				// Numbers are right-aligned 13 px left of the edge and centred on their tic.
				gr.drawText(number, x - 13 - size.x, y - size.y / 2, true);
			}
			gr.setFont(null);
			font.dispose();
		}

		draw_cursors(gr, gp);
		draw_title(gr, gp);
	}


	/**
	 * Method which draws the FID (real channel) against time, t1 on the left and t2 on
	 * the right, with its baseline halfway between the top and the axis.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param gp an initiated global_par object
	 * @param q an initiated data_par object
	 */
	public static void draw_FID_view(GC gr, global_par gp, data_par q) {
		gr.setBackground(gp.back_colour);
		gr.fillRectangle(0, 0, gp.dxsize, gp.dysize);

		//  fid and ser rows hold re,im pairs; 2D data show the selected row
		double[] arr = gp.fid;
		if (q.data_mode == SW_main.modes.MODE_2D && gp.ser != null) {
			arr = gp.ser[gp.block_2D];
		}
		if (arr != null) {
			// fid holds re,im pairs, so n complex points; a trailing odd value is dropped.
			int n = Math.min(q.TD, arr.length) / 2;
			double[] re = new double[n];
			for (int k = 0; k < n; k++) {
				re[k] = arr[2 * k];
			}
			//  time as a frequency that falls to the right: point k lies at -k*dwell
			try {
				// Clones keep the caller's q and gp unchanged. With offset 0 and hzperpt = dwell,
				// point k sits at -k·dwell, and f1=-t1, f2=-t2 give x = (k·dwell - t1)/secperpix.
				data_par qt = (data_par) q.clone();
				qt.offset = 0.0;
				qt.hzperpt = q.dwell;
				qt.SI = n;
				global_par g = (global_par) gp.clone();
				// The FID has no peak labels, so no label band is reserved.
				g.plot_peak_labels = false;
				// A baseline at axis_offset + (dysize-axis_offset)/2 above the bottom is halfway
				// between the axis and the top.
				spect(gr, -gp.t1, -gp.t2, gp.fid_scale, 0,
						gp.axis_offset + (gp.dysize - gp.axis_offset) / 2, gp.dxsize, gp.dysize,
						re, 2, gp.spect_colour, g, qt);
			}
			catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		//  time axis in seconds, labelled tics 1, 2 or 5 times a power of ten about 100 pixels apart
		double secperpix = (gp.t2 - gp.t1) / (gp.dxsize - 1);
		// secperpix=0.0003 gives 0.03 s per 100 px, then a base step of 0.01, and 3 > 2 makes the
		// step 0.02.
		double step = Math.pow(10.0, Math.floor(Math.log10(secperpix * 100.0)));
		if (secperpix * 100.0 / step > 5.0) step *= 5.0;
		else if (secperpix * 100.0 / step > 2.0) step *= 2.0;
		// For a step of 0.02 this gives 2 decimals. The 1e-9 stops a log10 just under an integer
		// (0.01) from adding a digit.
		int digits = Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
		int y = gp.dysize - gp.axis_offset;
		Font font = new Font(gr.getDevice(), "Arial", SW_main.MEDIUM_FONT, SWT.NORMAL);
		gr.setFont(font);
		gr.setForeground(gp.axis_colour);
		gr.setBackground(gp.back_colour);
		gr.drawLine(0, y, gp.dxsize, y);
		gr.drawText("Sec.", 1, y + 13);
		// The t2 > t1 test skips the tics when the span is empty or reversed.
		for (long k = (long) Math.ceil(gp.t1 / step); gp.t2 > gp.t1 && k * step <= gp.t2; k++) {
			int x = (int) Math.round((k * step - gp.t1) / secperpix);
			gr.drawLine(x, y, x, y + 10);
			String number = String.format("%." + digits + "f", k * step);
			Point size = gr.textExtent(number);
			// Labels are drawn only clear of the "Sec." text at the left and inside the right
			// edge.
			if (x - size.x / 2 > 47 && x + size.x / 2 < gp.dxsize) {
				gr.drawText(number, x - size.x / 2, y + 13);
			}
		}
		gr.setFont(null);
		font.dispose();

		draw_cursors(gr, gp);
		draw_title(gr, gp);
	}


	/**
	 * Method which draws a spectrum on the screen with PrintUtil.print_spect.
	 * The trace is kept between the peak label band (when picked peaks are shown)
	 * and the axis line.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param f1 the frequency on the left
	 * @param f2 the frequency on the right
	 * @param yscale the y scaling in pixels per data unit
	 * @param xoffset the x of the left end in pixels
	 * @param yoffset the height of the baseline above the bottom in pixels
	 * @param xsize the width in pixels
	 * @param ysize the height of the drawing area in pixels
	 * @param array the data
	 * @param thresh the drawing threshold in pixels
	 * @param colour the colour of the trace
	 * @param gp an initiated global_par object
	 * @param q the data_par that describes the array
	 */
	public static void draw_spect(GC gr, double f1, double f2, double yscale, int xoffset,
			int yoffset, int xsize, int ysize, double[] array, double thresh, Color colour,
			global_par gp, data_par q) {
		try {
			//  print keeps a label band when peak labels are printed, the screen when they are shown
			global_par g = (global_par) gp.clone();
			// The label band is kept only while picked peaks are shown.
			g.plot_peak_labels = gp.match_on;
			spect(gr, f1, f2, yscale, xoffset, yoffset, xsize, ysize, array, thresh, colour, g, q);
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * draw_spect with the print flags already set: the page bottom is the axis line
	 */
	private static void spect(GC gr, double f1, double f2, double yscale, int xoffset,
			int yoffset, int xsize, int ysize, double[] array, double thresh, Color colour,
			global_par gp, data_par q) {
		//  a stacked trace keeps its own size, which may be smaller than the spectrum's
		if (array != null && array.length < q.SI) {
			try {
				q = (data_par) q.clone();
				q.SI = array.length;
			}
			catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		//  the whitewash fills with the GC background
		gr.setBackground(gp.back_colour);
		// Pixels become print units by dividing by SCALE. The baseline is measured from the axis
		// line, the page bottom (yoffset 60, axis_offset 40 gives 5 units).
		PrintUtil.print_spect(gr, colour, f1, f2, yscale / SCALE, (yoffset - gp.axis_offset) / SCALE,
				array, thresh, xsize / SCALE, (ysize - gp.axis_offset) / SCALE,
				xoffset / SCALE, 0, SCALE, gp, q);
	}


	/**
	 * Method which draws the integrals of the experimental spectrum with
	 * PrintUtil.print_integ (curves, and brackets and values when
	 * gp.plot_integral_values is set); the selected integral is drawn in
	 * gp.active_integ_colour. It stores each wholly visible integral's value.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param f1 the frequency on the left
	 * @param f2 the frequency on the right
	 * @param yscale the y scaling in pixels per data unit
	 * @param yoffset the height of the integral base above the bottom in pixels
	 * @param gp an initiated global_par object (gp.dxsize and gp.dysize give the area)
	 * @param q an initiated data_par object
	 */
	public static void draw_integ(GC gr, double f1, double f2, double yscale, int yoffset,
			global_par gp, data_par q) {
		try {
			//  the curves are shown whenever this is called
			global_par g = (global_par) gp.clone();
			g.plot_integrals = true;
			Font font = print_font(gr, gp.integ_font_height);
			gr.setBackground(gp.back_colour);
			PrintUtil.print_integ(gr, font, gp.integ_colour, f1, f2, yscale / SCALE,
					(yoffset - gp.axis_offset) / SCALE, gp.dxsize / SCALE,
					(gp.dysize - gp.axis_offset) / SCALE, 0, 0, SCALE, g, q);
			//  the selected one again in its own colour
			if (gp.current_integral >= 0 && gp.current_integral < gp.n_integrals) {
				// Replacing the list on the clone leaves gp.integrals as it was.
				g.integrals = new IntegInfo[] { gp.integrals[gp.current_integral] };
				g.n_integrals = 1;
				PrintUtil.print_integ(gr, font, gp.active_integ_colour, f1, f2, yscale / SCALE,
						(yoffset - gp.axis_offset) / SCALE, gp.dxsize / SCALE,
						(gp.dysize - gp.axis_offset) / SCALE, 0, 0, SCALE, g, q);
			}
			gr.setFont(null);
			font.dispose();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Method which draws the horizontal frequency axis with PrintUtil.print_axis; in
	 * phase mode it marks the pivot. In 2D the axis starts at the plot's left edge.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param f1 the frequency on the left in Hz
	 * @param f2 the frequency on the right in Hz
	 * @param xoffset the x of the left end in pixels
	 * @param yoffset the height of the axis line above the bottom in pixels
	 * @param xsize the length of the axis in pixels
	 * @param gp an initiated global_par object
	 * @param q an initiated data_par object
	 * @param q_ind the data_par of the indirect dimension
	 */
	public static void draw_axis(GC gr, double f1, double f2, int xoffset, int yoffset, int xsize,
			global_par gp, data_par q, data_par q_ind) {
		if (gp.display_mode == SW_main.modes.MODE_2D) {
			// In 2D the axis begins at the plot's left edge, left_2D pixels in.
			xoffset += gp.left_2D;
		}
		Font font = new Font(gr.getDevice(), "Arial", SW_main.MEDIUM_FONT, SWT.NORMAL);
		gr.setBackground(gp.back_colour);
		PrintUtil.print_axis(gr, font, gp.axis_colour, f1, f2, xsize / SCALE,
				(gp.dysize - yoffset) / SCALE, xoffset / SCALE, 0, SCALE, gp, q, q_ind);
		gr.setFont(null);
		font.dispose();

		//  the pivot as a thick light red line below the axis
		if (gp.phase_mode && gp.display_mode == SW_main.modes.MODE_1D) {
			// The pivot point index goes to Hz (offset - pivot·hzperpt), then to pixels along this
			// axis's own length, plus its offset.
			int x = (int) ((f1 - (q.offset - gp.pivot * q.hzperpt)) / ((f1 - f2) / (xsize - 1))) + xoffset;
			gr.setForeground(new Color(gr.getDevice(), 255, 100, 100));
			gr.setLineWidth(3);
			gr.drawLine(x, gp.dysize - yoffset, x, gp.dysize);
			gr.setLineWidth(1);
		}
	}


	/**
	 * font of the print height (in print units) at SCALE pixels per unit, so that
	 * the label spacing of the print routines fits the text
	 */
	private static Font print_font(GC gr, float height) {
		// pixels = height·SCALE, points = pixels·72/dpi (3 units gives 12 px, which is 9 pt at 96
		// dpi).
		int points = (int) Math.round(height * SCALE * 72.0 / gr.getDevice().getDPI().y);
		// At least 1 point, so a tiny height still makes a valid font.
		return new Font(gr.getDevice(), "Arial", Math.max(points, 1), SWT.NORMAL);
	}

	/**
	 * fixed cursors: cursor 1 when cursor_flag is 1 or 2, cursor 2 when it is 2
	 */
	private static void draw_cursors(GC gr, global_par gp) {
		gr.setForeground(gp.colour_red);
		if (gp.cursor_flag >= 1) {
			gr.drawLine(SW_main.cursor1_x, 0, SW_main.cursor1_x, gp.dysize - gp.axis_offset);
		}
		if (gp.cursor_flag == 2) {
			gr.drawLine(SW_main.cursor2_x, 0, SW_main.cursor2_x, gp.dysize - gp.axis_offset);
		}
	}

	/**
	 * plot title at the top left, as in the 2D view
	 */
	private static void draw_title(GC gr, global_par gp) {
		Font font = new Font(gr.getDevice(), "Arial", SW_main.MEDIUM_FONT, SWT.NORMAL);
		gr.setFont(font);
		gr.setForeground(gp.axis_colour);
		gr.drawText(gp.plot_title, 3, 10, true);
		gr.setFont(null);
		font.dispose();
	}
}
