/*
 * Prints the current plot to a printer the user picks, converting the plot's millimetre layout
 * into printer dots. doPrint opens the dialog, forces landscape, sets printScaleFactor from the
 * printer's horizontal DPI and fills any unset print colours with black. It then opens one job and
 * one page and passes the GC to doPrint1D or doPrint2D according to the display mode. Both drawing
 * methods read layout flags, sizes and data from the shared gp and q state inherited from SW_main,
 * and multiply every millimetre position by printScaleFactor before drawing.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class PrintHandler extends SW_main {
	
	/**
	 * Converts millimetre font heights into the point sizes Font expects; for example a 3 mm axis
	 * font gives (int)(3 * 2.835) = 8 points.
	 */
	public final static double mmToPoint = 2.835;  // 72 points per inch
	
	//***************************************************************************************
    
    public static void doPrint() {
    
    	PrintDialog dlg = new PrintDialog (shell);
    	// open returns null when the dialog is cancelled, so nothing is printed.
    	PrinterData printerData = dlg.open ();
    	
    	if (printerData == null)
    		return;
    	
    	// Every print is landscape, whatever orientation was chosen in the dialog.
    	printerData.orientation = PrinterData.LANDSCAPE;

    	try {

    		Printer printer = new Printer(printerData);

    		Point printerDPI = printer.getDPI();
    		// Dots per millimetre, derived from the horizontal DPI only; at 600 DPI this is 600 /
    		// 25.4 ≈ 23.6, so a 20 mm offset lands at dot 472. Every later coordinate in both
    		// drawing methods is multiplied by this value.
    		printScaleFactor = (double)printerDPI.x / 25.4;  // printer dots per mm

    		Color black = new Color(printer, 0, 0, 0);
    		// Only colours that are still null are set, so colours chosen earlier are kept, and
    		// the black fallback stays in gp for later prints.
    		if (gp.print_spect_colour == null)
    			gp.print_spect_colour = black;
    		if (gp.print_integ_colour == null)
    			gp.print_integ_colour = black;
    		if (gp.print_axis_colour == null)
    			gp.print_axis_colour = black;

    		if (printer.startJob("Print Plot")) {
    			// a printer has a drawing context only once its job has started
    			GC gc = new GC(printer);
    			// In FID mode the page is still started and ended, so the job yields an empty
    			// page.
    			if (printer.startPage()) {
    				if (gp.display_mode == modes.MODE_1D)
    					doPrint1D(gc);
    				else if (gp.display_mode == modes.MODE_FID)
    					; // Print nothing
    				else
    					doPrint2D(gc);

    				printer.endPage();
    			}
    			gc.dispose();
    		}
    		printer.endJob();
    		printer.dispose();
    	} catch (Exception ex) {
    		// A failure while creating or driving the printer is reported to the user and logged
    		// rather than passed to the caller.
    		Util.show_and_log("Exception in doPrint()", ex.getMessage());
    		ex.printStackTrace();
    	}
    }

	//***************************************************************************************

	private static void doPrint1D(GC gc) {
		
		// Draws a 1D plot in a fixed layer order: axis, spectrum, simulated spectrum, inset boxes,
		// stacked traces with labels, frame, title, integrals, peak labels and parameters, so
		// later layers draw over earlier ones.
		double scale_factor_y, scale_factor_x;
		double thresh = 0.02;
		int points;
		double off, int_off;

		// Ratios of print plot size to on-screen display size; screen offsets and stack spacing
		// are multiplied by these so they keep their proportions on paper.
		scale_factor_y = gp.plot_ysize / gp.dysize;
		scale_factor_x = gp.plot_xsize / gp.dxsize;

		// Number of data points between freq1 and freq2, from each frequency's distance to
		// q.offset in points; for example hzperpt 0.5 and a 25000 Hz window gives 50000 points, so
		// thresh becomes 0.1.
		points = Math.abs((int)((q.offset - gp.freq1) / q.hzperpt) - (int)((q.offset - gp.freq2) / q.hzperpt));

		Color black = new Color(gc.getDevice(), 0, 0, 0);
		if (gp.print_spect_colour == null)
			gp.print_spect_colour = black;
		if (gp.print_integ_colour == null)
			gp.print_integ_colour = black;
		if (gp.print_axis_colour == null)
			gp.print_axis_colour = black;
		
		// Windows of more than 40000 points get a threshold five times larger before print_spect
		// is called.
		if (points > 40000)
			thresh = 0.1;
		else
			thresh = 0.02;

		// When integral values are shown and integrals exist, every spectrum and inset trace gets
		// an extra offset of 10 to leave room for them.
		if (gp.plot_integral_values && (gp.n_integrals != 0))
			int_off = 10.;
		else
			int_off = 0.;

		if (gp.plot_axis) {
			Font axisFont = new Font(gc.getDevice(), "Arial", (int) (gp.axis_font_height * mmToPoint), SWT.NORMAL);
			PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, gp.freq1, gp.freq2, gp.plot_xsize, gp.plot_ysize, 
					gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q, q_f1);
			axisFont.dispose();
		}

		if (gp.plot_spectrum) {
			gc.setLineWidth((int) (gp.spect_pen_thickness * printScaleFactor));
			// The y offset is the experimental offset relative to the axis, scaled to print units,
			// plus the integral allowance.
			PrintUtil.print_spect(gc, gp.print_spect_colour, gp.freq1, gp.freq2, gp.expt_scale *  scale_factor_y,
					((gp.expt_y_offset - gp.axis_offset) * scale_factor_y + int_off),
					gp.data_array, thresh, gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
		}

		if (gp.plot_simulated) {
			gc.setLineWidth((int) (gp.spect_pen_thickness * printScaleFactor));
			PrintUtil.print_spect(gc, gp.print_spect_colour, gp.freq1, gp.freq2, gp.calc_scale *  scale_factor_y,
					((gp.calc_y_offset - gp.axis_offset) * scale_factor_y + int_off),
					gp.calc_array, thresh, gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
		}

		// Each active inset draws its own axis, then the experimental data over the inset's own
		// frequency range and y scale, and optionally integrals, all placed at the box's page
		// position relative to the plot origin; the axis font is created and disposed per box.
		for (int i = 0; i < gp.n_boxes; i++) {
			if (gp.printInsetBox[i].active) {
				Font axisFont = new Font(gc.getDevice(), "Arial", (int) (gp.axis_font_height * mmToPoint), SWT.NORMAL);
				PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, 
						gp.printInsetBox[i].freq1,
						gp.printInsetBox[i].freq2,
						gp.printInsetBox[i].page_width,
						gp.printInsetBox[i].page_height,
						gp.plot_xoffset + gp.printInsetBox[i].page_x,
						gp.plot_yoffset + gp.printInsetBox[i].page_y, printScaleFactor, gp, q, q_f1);
				axisFont.dispose();
				gc.setLineWidth((int) (gp.spect_pen_thickness * printScaleFactor));
				PrintUtil.print_spect(gc, gp.print_spect_colour, 
						gp.printInsetBox[i].freq1,
						gp.printInsetBox[i].freq2,
						gp.printInsetBox[i].yscale *  scale_factor_y,
						((gp.expt_y_offset - gp.axis_offset) * scale_factor_y + int_off),
						gp.data_array, thresh, 
						gp.printInsetBox[i].page_width,
						gp.printInsetBox[i].page_height,
						gp.plot_xoffset + gp.printInsetBox[i].page_x,
						gp.plot_yoffset + gp.printInsetBox[i].page_y, printScaleFactor, gp, q);
				if (gp.plot_integrals && gp.plot_integrals_inset) {
					Font integFont = new Font(gc.getDevice(), "Arial", (int) (gp.integ_font_height * mmToPoint), SWT.NORMAL);
					PrintUtil.print_integ(gc, integFont, gp.print_integ_colour,
							gp.printInsetBox[i].freq1, gp.printInsetBox[i].freq2, 
							gp.integ_scale *  scale_factor_y, gp.expt_y_offset * scale_factor_y, 
							gp.printInsetBox[i].page_width,
							gp.printInsetBox[i].page_height,
							gp.plot_xoffset + gp.printInsetBox[i].page_x,
							gp.plot_yoffset + gp.printInsetBox[i].page_y, printScaleFactor, gp, q);
					integFont.dispose();
				}
			}
		}
			
		// Stacked traces are drawn from last to first. When the main spectrum is plotted, j starts
		// at 1, so the first stacked trace sits one step away from the spectrum rather than on it;
		// each step shifts by stack_y_offset vertically and stack_x_offset horizontally, both
		// scaled.
		for (int i = gp.n_traces - 1; i >= 0; i--) {

			int j;
			
			if (!gp.plot_spectrum)
				j = i;
			else
				j = i + 1;

			// The threshold is recomputed for each trace from that trace's own offset and point
			// spacing, so a dense trace does not change the threshold of the others.
			points = Math.abs((int)((gp.stack_trace[i].offset - gp.freq1) / gp.stack_trace[i].hzperpt) - 
					          (int)((gp.stack_trace[i].offset - gp.freq2) / gp.stack_trace[i].hzperpt));
			if (points > 40000)
				thresh = 0.1;
			else
				thresh = 0.02;
			
			double xsize;
			// With auto sizing each trace spans the full plot width; otherwise its width is
			// stack_x_size scaled from screen to print units.
			if (gp.stack_x_size_auto)
				xsize = gp.plot_xsize;
			else
				xsize = gp.stack_x_size * scale_factor_x;
			PrintUtil.print_spect(gc, gp.stack_trace[i].print_colour, gp.freq1, gp.freq2,
					gp.stack_trace[i].yscale *  scale_factor_y,
					((gp.expt_y_offset + gp.stack_y_offset*j - gp.axis_offset) * scale_factor_y + int_off),
					gp.stack_trace[i].data, thresh, xsize,
					gp.plot_ysize, gp.plot_xoffset + gp.stack_x_offset*j*scale_factor_x,
					gp.plot_yoffset, printScaleFactor, gp, q);

			// Plot trace numbers

			off = gp.stack_y_offset*j*scale_factor_y;
			
			String string;
			// Label type 1 numbers traces from 1, types 2 and 3 use the trace's title or folder,
			// and 0 or any other value draws an empty string.
			if (gp.stack_label_type == 0)
				string = "";
			else if (gp.stack_label_type == 1)
				string = String.format("%d", i + 1);
			else if (gp.stack_label_type == 2)
				string = gp.stack_trace[i].title;
			else if (gp.stack_label_type == 3)
				string = gp.stack_trace[i].folder;
			else
				string = "";
			
			// The label sits at the trace's x start and off above plot_ysize, drawn with whatever
			// font and colour the GC currently holds.
			gc.drawText(string, (int) ((gp.plot_xoffset + gp.stack_x_offset * j * scale_factor_x)*printScaleFactor),
					            (int) ((gp.plot_ysize - off) * printScaleFactor));
		}

		if (gp.plot_frame)
			gc.drawRectangle((int) (gp.plot_xoffset * printScaleFactor), (int) (gp.plot_yoffset * printScaleFactor), 
					         (int) (gp.plot_xsize * printScaleFactor), (int) (gp.plot_ysize * printScaleFactor));
		
		if (gp.plot_title_flag) {
			Font titleFont = new Font(gc.getDevice(), "Arial", (int) (gp.title_font_height * mmToPoint), SWT.NORMAL);
			gc.setFont(titleFont);
			gc.setForeground(black);
			// The title is placed 1 mm right of the plot's left edge and its font height plus 1 mm
			// above the top edge.
			gc.drawText(String.format("BravaRex Java: %s", gp.plot_title),
					(int) ((gp.plot_xoffset + 1.0) * printScaleFactor),
					(int) ((gp.plot_yoffset - gp.title_font_height - 1.) * printScaleFactor) );
			titleFont.dispose();
		}
		
		if (gp.plot_integrals) {
			Font integFont = new Font(gc.getDevice(), "Arial", (int) (gp.integ_font_height * mmToPoint), SWT.NORMAL);
			PrintUtil.print_integ(gc, integFont, gp.print_integ_colour, 
					                        gp.freq1, gp.freq2, gp.integ_scale *  scale_factor_y,
					                        gp.expt_y_offset * scale_factor_y,
					                        gp.plot_xsize, gp.plot_ysize, 
					                        gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
			integFont.dispose();
		}
		if (gp.plot_peak_labels) {
			Font peakFont = new Font(gc.getDevice(), "Arial", (int) (gp.peak_font_height * mmToPoint), SWT.NORMAL);
			// Peak labels reuse the integral colour.
			PrintUtil.print_peaks(gc, peakFont, gp.print_integ_colour, 
					                        gp.freq1, gp.freq2,
					                        gp.plot_xsize, gp.plot_ysize, 
					                        gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
			peakFont.dispose();
		}
		if (gp.plot_parameters) {
			Font parFont = new Font(gc.getDevice(), "Arial", (int) (gp.par_font_height * mmToPoint), SWT.NORMAL);
			PrintUtil.print_parameters(gc, parFont, 
					black, 
					gp.plot_xsize, gp.plot_ysize, 
					gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
			parFont.dispose();
		}
	}
	
	//***************************************************************************************

	private static void doPrint2D(GC gc) {
		
		// Draws a 2D contour plot with optional projection traces in strips along the top and
		// left, then axes, frame, title and parameters.
		Device device = gc.getDevice();
		Color black = new Color(device, 0, 0, 0);
		
		double top_space, left_space;

		// Each enabled projection trace reserves a 40 mm strip; rotation swaps which trace takes
		// the top strip and which takes the left.
		if (!gp.rotate_2D) {
			if (gp.f2_trace_on)
				top_space = 40.0;
			else
				top_space = 0.0;
			if (gp.f1_trace_on)
				left_space = 40.0;
			else
				left_space = 0.0;
		} else {
			if (gp.f2_trace_on)
				left_space = 40.0;
			else
				left_space = 0.0;
			if (gp.f1_trace_on)
				top_space = 40.0;
			else
				top_space = 0.0;
		}

		// The contour area is what remains after the strips; for example a 250 x 180 plot with
		// only the unrotated f2 trace on gives a 250 x 140 area placed 40 mm lower.
		double plot_xsize_2D = gp.plot_xsize - left_space;
		double plot_ysize_2D = gp.plot_ysize - top_space;

		data_par q_ind = new data_par();
		// The indirect-dimension parameters come from q_f2 in 3D XY mode and from q_f1 otherwise,
		// and are passed to the contour, axis and parameter calls below.
		if (q.data_mode == modes.MODE_3D && (gp.mode_3D == modes_3D.XY))
			q_ind = q_f2;
		else
			q_ind = q_f1;

		if (!gp.rotate_2D)
			PrintUtil2D.print_2D_contour(gc, device, 
					                     plot_xsize_2D,
					                     plot_ysize_2D,
					                     gp.plot_xoffset + left_space,
					                     gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
		else
			PrintUtil2D.print_2D_contour_rotated(gc, device, 
                    plot_xsize_2D,
                    plot_ysize_2D,
                    gp.plot_xoffset + left_space,
                    gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);

		if (gp.plot_axis) {
			Font axisFont = new Font(device, "Arial", (int) (gp.axis_font_height * mmToPoint), SWT.NORMAL);
			gc.setLineWidth((int) (gp.spect_pen_thickness * printScaleFactor));
			gc.setForeground(gp.print_axis_colour);
			// Unrotated, the horizontal axis shows freq1 to freq2 and the vertical axis the
			// indirect range; rotated, the two ranges swap.
			if (!gp.rotate_2D) {
				PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, gp.freq1, gp.freq2, 
						plot_xsize_2D, plot_ysize_2D,
						gp.plot_xoffset + left_space,
						gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
			// Y axis (if unrotated)
				PrintUtil2D.print_y_axis(gc, axisFont, gp.print_axis_colour, gp.freq1_indirect, gp.freq2_indirect, 
											plot_xsize_2D, plot_ysize_2D,
											gp.plot_xoffset + left_space,
											gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
			} else {
				PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, gp.freq1_indirect, gp.freq2_indirect, 
						plot_xsize_2D, plot_ysize_2D,
						gp.plot_xoffset + left_space,
						gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
			// Y axis (if rotated)
				PrintUtil2D.print_y_axis(gc, axisFont, gp.print_axis_colour, gp.freq1, gp.freq2, 
											plot_xsize_2D, plot_ysize_2D,
											gp.plot_xoffset + left_space,
											gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);				
			}
			axisFont.dispose();
		}

		if (gp.f2_trace_on) {
			
			// The f2 trace fills the top strip when unrotated and the left strip when rotated,
			// pushed out from the plot by trace_offset; its scale is f2_trace_scale times a fixed
			// 4.2 and its threshold is fixed at 0.1.
			if (!gp.rotate_2D)
				PrintUtil2D.print_spect_f2(gc, gp.print_spect_colour, gp.freq1, gp.freq2, gp.f2_trace_scale * 4.2, gp.f2_trace, 0.1,
						plot_xsize_2D,
						top_space,
						gp.plot_xoffset + left_space,
						gp.plot_yoffset - gp.trace_offset, printScaleFactor, gp);
			else
				PrintUtil2D.print_spect_f2_rotated(gc, gp.print_spect_colour, gp.freq1, gp.freq2, gp.f2_trace_scale * 4.2, gp.f2_trace, 0.1,
						plot_ysize_2D,
						left_space,
						gp.plot_yoffset + top_space,
						gp.plot_xoffset - gp.trace_offset, printScaleFactor, gp);
				
		}
		
		if (gp.f1_trace_on) {
			
			// The f1 trace takes the strip opposite the f2 trace, with the same scale factor and
			// threshold.
			if (!gp.rotate_2D)
				PrintUtil2D.print_spect_f1(gc, gp.print_spect_colour, gp.freq1_indirect, gp.freq2_indirect, gp.f1_trace_scale * 4.2, gp.f1_trace, 0.1,
						plot_ysize_2D,
						left_space,
						top_space + gp.plot_yoffset,
						gp.plot_xoffset - gp.trace_offset, printScaleFactor, gp);
			else
				PrintUtil2D.print_spect_f1_rotated(gc, gp.print_spect_colour, gp.freq1_indirect, gp.freq2_indirect, gp.f1_trace_scale * 4.2, gp.f1_trace, 0.1,
						plot_xsize_2D,
						top_space,
						left_space + gp.plot_xoffset,
						gp.plot_yoffset - gp.trace_offset, printScaleFactor, gp);
				
		}

		// The frame encloses only the contour area, not the trace strips.
		if (gp.plot_frame) {
			gc.setForeground(black);
			gc.drawRectangle((int) ((gp.plot_xoffset + left_space) * printScaleFactor), 
					         (int) ((gp.plot_yoffset + top_space) * printScaleFactor), 
					         (int) ((plot_xsize_2D) * printScaleFactor),
					         (int) ((plot_ysize_2D) * printScaleFactor) );
		}
		
		if (gp.plot_title_flag) {
			gc.setFont(new Font(device, "Arial", (int) (gp.title_font_height * mmToPoint), SWT.NORMAL));
			gc.setForeground(black);
			gc.drawText("BravaRex Java: " + gp.plot_title,
					(int) ((gp.plot_xoffset + 1.0) * printScaleFactor),
					(int) ((gp.plot_yoffset - gp.title_font_height - 1.) * printScaleFactor) );
		}
	
		if (gp.plot_parameters) {
			Font parFont = new Font(device, "Arial", (int) (gp.par_font_height * mmToPoint), SWT.NORMAL);
			gc.setFont(parFont);
			// Parameters are laid out against the full plot size, not the reduced contour area.
			PrintUtil2D.print_parameters_2D(gc, parFont, 
					black,
					gp.plot_xsize, gp.plot_ysize, 
					gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q, q_ind);
			parFont.dispose();
		}

	}
	
	
	
}
