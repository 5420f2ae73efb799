/*
 * Renders the current plot into a fixed-size off-screen SWT image and saves it in the SWT image
 * format given by the caller. doPrintToFile prepares a white canvas and the two shared scale
 * factors, then hands the GC to doPrint1D or doPrint2D depending on the display mode. Both drawing
 * methods read all layout, colour and data settings from the shared gp and q state. They turn
 * millimetre layout values into pixels by multiplying by printScaleFactor, so doPrintToFile must
 * set that factor before either one runs. Drawing order matters, because later layers paint over
 * earlier ones.
 */
package bravarex;

import static bravarex.SW_main.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

public class PNG_Util {

	/**
	 * Resolution used to turn millimetre layout values into pixels; changing it rescales every
	 * drawn element but not the fixed image size set in doPrintToFile.
	 */
	static int png_dpi = 600;
	/**
	 * Pixels per millimetre, 600 / 25.4 ≈ 23.62 at the default resolution; recomputed at the start
	 * of every doPrintToFile call.
	 */
	static double printScaleFactor;
	/**
	 * Converts font heights from gp into point sizes for Font; 23.62 * 0.78 ≈ 18.43, so a height
	 * of 3 gives 3 * 18.43 = 55.29, truncated to a 55 point font.
	 */
	static double fontScaleFactor;
	
	/**
	 * type is an SWT image format constant passed straight to ImageLoader.save. The image is 6300
	 * by 4800 pixels, about 266.7 by 203.2 mm at 23.62 pixels per mm, so anything laid out beyond
	 * that is clipped.
	 */
	public static void doPrintToFile(String fileName, int type) {
		
		Display display = Display.getDefault();
		Image image = new Image(display, 6300, 4800);

		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(image.getBounds());
		// Computed on each call, so a changed png_dpi takes effect on the next export.
		printScaleFactor = (double)png_dpi / 25.4;
		fontScaleFactor = printScaleFactor * 0.78;

		// Missing print colours for spectrum, integrals and axes fall back to black; they are
		// stored back into gp and so persist for later exports.
		if (gp.print_spect_colour == null) gp.print_spect_colour = new Color(gc.getDevice(),0,0,0);
		if (gp.print_integ_colour == null) gp.print_integ_colour = new Color(gc.getDevice(),0,0,0);
		if (gp.print_axis_colour == null) gp.print_axis_colour = new Color(gc.getDevice(),0,0,0);
		
		// In FID mode neither branch runs, and a blank white image is still saved.
		if (gp.display_mode == modes.MODE_1D) {
			doPrint1D(gc);
		} else if (gp.display_mode != modes.MODE_FID) {
			doPrint2D(gc);
		}
		
		// Image data is taken only after all drawing is finished; the GC and image hold native
		// resources and are disposed after saving.
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[]{image.getImageData()};
		System.out.println("PNG file saved to: " + fileName);
		loader.save(fileName, type);
		
		gc.dispose();
		image.dispose();

	}
	



/*	************************************************************************
	1D PRINT SECTION
	************************************************************************/

	private static void doPrint1D(GC gc) {

		//threshold passed to the spectrum plot, depends on number of points shown
		double thresh; 
		// Ratio of gp.plot_ysize to gp.dysize, applied to every y scale and offset taken from gp
		// and to the horizontal stack shifts.
		double scale_factor = gp.plot_ysize / (double) gp.dysize;
		// Number of data points between freq1 and freq2, each converted to a point index from the
		// spectrum offset. Example: offset 5000 Hz, freq1 4000, freq2 0 and hzperpt 0.1 give
		// indices 10000 and 50000, so 40000 points and a threshold of 0.02; one more point would
		// give 0.1.
		int points = Math.abs((int)((q.offset - gp.freq1) / q.hzperpt) - (int)((q.offset - gp.freq2) / q.hzperpt));
		if (points > 40000) thresh = 0.1; else thresh = 0.02; 

		double int_off;
		// An extra offset of 10 is added to every spectrum y offset when integral values are
		// printed and integrals exist; gp.plot_integrals alone does not set it.
		if (gp.plot_integral_values && (gp.n_integrals != 0)) int_off = 10.; else int_off = 0.;
		// print stacks first
		for (int i=gp.n_traces - 1; i >= 0; i--) {
			int j;
			// When the main spectrum is plotted it takes offset step 0, so stack i moves to step i
			// + 1; otherwise stack 0 takes step 0.
			if (!gp.plot_spectrum) j = i; else j = i + 1;

			points = Math.abs((int)((gp.stack_trace[i].offset - gp.freq1) / gp.stack_trace[i].hzperpt) 
				- (int)((gp.stack_trace[i].offset - gp.freq2) / gp.stack_trace[i].hzperpt));
			// The threshold is recomputed from each stack's own offset and point spacing; after
			// the loop it keeps the value from stack 0, and the later main, simulated and inset
			// spectra use that value.
			if (points > 40000) thresh = 0.1; else thresh = 0.02;

			double xsize;
			// With auto size, stacks are as wide as the main plot; otherwise the stored width is
			// scaled like the y values.
			if (gp.stack_x_size_auto) xsize = gp.plot_xsize;
				else xsize = gp.stack_x_size * scale_factor;
			
			// Pen width in pixels: a thickness of 0.1 gives 0.1 * 23.62 * 1.7 ≈ 4.0, truncated to
			// 4.
			gc.setLineWidth((int)(gp.spect_pen_thickness * printScaleFactor * 1.7));
			PrintUtil.print_spect(gc, gp.stack_trace[i].print_colour, gp.freq1, gp.freq2,
					gp.stack_trace[i].yscale * scale_factor, (gp.expt_y_offset + gp.stack_y_offset * j - gp.axis_offset) * scale_factor + int_off,
					gp.stack_trace[i].data, thresh, xsize, gp.plot_ysize, 
					gp.plot_xoffset + gp.stack_x_offset * j * scale_factor, gp.plot_yoffset, printScaleFactor, gp, q);			

			// Same vertical step as the trace offset, reused here to place the label.
			double off = gp.stack_y_offset * j * scale_factor;

			String label;
			// Label types: 0 none, 1 the one-based stack number, 2 the trace title, 3 the trace
			// folder; any other value prints nothing.
			if (gp.stack_label_type == 0) label = "";
			else if (gp.stack_label_type == 1) label = String.format("%d",i+1);
			else if (gp.stack_label_type == 2) label = gp.stack_trace[i].title;
			else if (gp.stack_label_type == 3) label = gp.stack_trace[i].folder;
			else label = "";
			// x adds the same horizontal stack shift as the trace; y is gp.plot_ysize minus the
			// stack step, without gp.plot_yoffset.
			gc.drawText(label, 
					(int)((gp.plot_xoffset + gp.stack_x_offset * j * scale_factor) * printScaleFactor),
					(int)((gp.plot_ysize - off) * printScaleFactor));
		}

		//axis next
		if (gp.plot_axis) {
			// Each font is created only for its block and disposed right after, since SWT fonts
			// hold native resources.
			Font axisFont = new Font(gc.getDevice(),"Arial",(int)(gp.axis_font_height * fontScaleFactor),SWT.NORMAL);
			gc.setLineWidth(4);
			PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, gp.freq1, gp.freq2,
					gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q, q_f1);
			axisFont.dispose();
		}

		if (gp.plot_spectrum) {
			gc.setLineWidth((int)(gp.spect_pen_thickness * printScaleFactor * 1.7));
			PrintUtil.print_spect(gc, gp.print_spect_colour, gp.freq1, gp.freq2,
					gp.expt_scale * scale_factor, (gp.expt_y_offset - gp.axis_offset) * scale_factor + int_off, gp.data_array, 
					thresh, gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
		}
		if (gp.plot_simulated) {
			gc.setLineWidth((int)(gp.spect_pen_thickness * printScaleFactor * 1.7));
			PrintUtil.print_spect(gc, gp.print_sim_colour, gp.freq1, gp.freq2,
					gp.calc_scale * scale_factor, (gp.calc_y_offset - gp.axis_offset) * scale_factor + int_off, 
					gp.calc_array, thresh, gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
		}
		if (gp.plot_integrals) {
			gc.setLineWidth(4);
			Font integFont = new Font(gc.getDevice(),"Arial",(int)(gp.integ_font_height * fontScaleFactor),SWT.NORMAL);
			PrintUtil.print_integ(gc, integFont, gp.print_integ_colour, gp.freq1, gp.freq2,
					gp.integ_scale * scale_factor, gp.expt_y_offset * scale_factor,	
					gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
			integFont.dispose();
		}
		// Inset boxes are positioned relative to the main plot origin and redraw the axis, the
		// master spectrum and optionally the integrals within their own frequency window and page
		// rectangle.
		for (int i=0; i<gp.n_boxes; i++) {
			if (gp.printInsetBox[i].active) {
				Font axisFont = new Font(gc.getDevice(),"Arial",(int)(gp.axis_font_height * fontScaleFactor),SWT.NORMAL);
				gc.setLineWidth(4);
				PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, 
						gp.printInsetBox[i].freq1, gp.printInsetBox[i].freq2,
						gp.printInsetBox[i].page_width, gp.printInsetBox[i].page_height, 
						gp.plot_xoffset + gp.printInsetBox[i].page_x, 
						gp.plot_yoffset + gp.printInsetBox[i].page_y,
						printScaleFactor, gp, q, q_f1);
				axisFont.dispose();

				//print inset only from master spectrum
				gc.setLineWidth((int)(gp.spect_pen_thickness * printScaleFactor * 1.7));
				// Uses the master data and y offset but the box's own y scale.
				PrintUtil.print_spect(gc, gp.print_spect_colour, 
						gp.printInsetBox[i].freq1, gp.printInsetBox[i].freq2,
						gp.printInsetBox[i].yscale * scale_factor, 
						(gp.expt_y_offset - gp.axis_offset) * scale_factor + int_off,
						gp.data_array, thresh, 
						gp.printInsetBox[i].page_width, gp.printInsetBox[i].page_height,
						gp.plot_xoffset + gp.printInsetBox[i].page_x, 
						gp.plot_yoffset + gp.printInsetBox[i].page_y,
						printScaleFactor, gp, q);

				//print integrals
				if (gp.plot_integrals && gp.plot_integrals_inset) {
					gc.setLineWidth(4);
					Font integFont = new Font(gc.getDevice(),"Arial",(int)(gp.integ_font_height * fontScaleFactor),SWT.NORMAL);
					PrintUtil.print_integ(gc, integFont, gp.print_integ_colour, 
							gp.printInsetBox[i].freq1, gp.printInsetBox[i].freq2,
							gp.integ_scale * scale_factor, gp.expt_y_offset * scale_factor,	
							gp.printInsetBox[i].page_width, gp.printInsetBox[i].page_height,
							gp.plot_xoffset + gp.printInsetBox[i].page_x, 
							gp.plot_yoffset + gp.printInsetBox[i].page_y,
							printScaleFactor, gp, q);
					integFont.dispose();
				}

			}
		}


		//next peak labels
		if (gp.plot_peak_labels) {
			gc.setLineWidth(4);
			Font peakFont = new Font(gc.getDevice(),"Arial",(int)(gp.peak_font_height * fontScaleFactor),SWT.NORMAL);
			PrintUtil.print_peaks(gc, peakFont, gp.print_integ_colour, gp.freq1, gp.freq2,
					gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
			peakFont.dispose();
		}

		//frame next
		if (gp.plot_frame) {
			gc.setLineWidth(4);
			// Frame edges are converted from millimetres to pixels with the same factor as the
			// traces.
			gc.drawRectangle((int)(gp.plot_xoffset * printScaleFactor), (int)(gp.plot_yoffset * printScaleFactor),
					(int)(gp.plot_xsize * printScaleFactor), (int)(gp.plot_ysize * printScaleFactor));
		}

		//Title
		if (gp.plot_title_flag) {
			Font titleFont = new Font(gc.getDevice(),"Arial",(int)(gp.title_font_height * fontScaleFactor),SWT.NORMAL);
			gc.setFont(titleFont);
			gc.setForeground(new Color(gc.getDevice(),0,0,0));
			// The text's top-left corner sits 1 mm right of the plot's left edge and one title
			// height plus 1 mm above its top.
			gc.drawText(String.format("BravaRex Java: %s", gp.plot_title), 
					(int) ((gp.plot_xoffset + 1.)*printScaleFactor), 
					(int) ((gp.plot_yoffset - gp.title_font_height - 1.)*printScaleFactor));
			titleFont.dispose();
		}

		//parameters last
		if (gp.plot_parameters) {
			Font parFont = new Font(gc.getDevice(),"Arial",(int)(gp.par_font_height * fontScaleFactor),SWT.NORMAL);
			PrintUtil.print_parameters(gc, parFont, new Color(gc.getDevice(),0,0,0), 
					gp.plot_xsize, gp.plot_ysize, 
					gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q);
			parFont.dispose();
		}
	}




	/********************************************************************************
	2D PRINT SECTION
	 ********************************************************************************/

	private static void doPrint2D(GC gc){

		Device device = gc.getDevice();
		double top_space;
		double left_space;
		
		//reserve space for the traces
		if (gp.rotate_2D == false) {
			// Each trace that is shown reserves a 40 mm strip, and the contour area shrinks by the
			// same amount; for example, with both traces on, a 200 mm wide plot leaves 160 mm for
			// the contour.
			if (gp.f2_trace_on) top_space = 40.; else top_space = 0.;
			if (gp.f1_trace_on) left_space = 40.; else left_space = 0.;
		} else {
			//if rotated then f2 and f1 are switched
			if (gp.f2_trace_on) left_space = 40.; else left_space = 0.;
			if (gp.f1_trace_on) top_space = 40.; else top_space = 0.;
		}
		double plot_xsize_2D = gp.plot_xsize - left_space;
		double plot_ysize_2D = gp.plot_ysize - top_space;

		data_par q_ind = new data_par();
		// For an XY slice of 3D data the indirect axis parameters come from q_f2; 2D data and XZ
		// or YZ slices use q_f1.
		if (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) { //XY slice
			q_ind = q_f2;
		} else { //2D, or XZ or YZ slice
			q_ind = q_f1;
		}

		gc.setLineWidth(4);

		if (gp.rotate_2D == false) { //2D print routine
			// The contour is drawn in the area left after the reserved strips, shifted right and
			// down by their widths.
			PrintUtil2D.print_2D_contour(gc, device, plot_xsize_2D, plot_ysize_2D,	
					gp.plot_xoffset + left_space, gp.plot_yoffset + top_space,
					printScaleFactor, gp, q, q_ind);
		} else { //Rotated 2D print routine
			PrintUtil2D.print_2D_contour_rotated(gc, device, plot_xsize_2D, plot_ysize_2D,
					gp.plot_xoffset + left_space, gp.plot_yoffset + top_space, 
					printScaleFactor, gp, q, q_ind);
		}

		if (gp.plot_axis) {
			Font axisFont = new Font(device,"Arial",(int)(gp.axis_font_height * fontScaleFactor),SWT.NORMAL);
			gc.setLineWidth((int)(gp.spect_pen_thickness * printScaleFactor));
			gc.setForeground(new Color(device,0,0,0));
			gc.setLineWidth(4);
			// Unrotated, the horizontal axis spans freq1 to freq2 and the vertical axis spans the
			// indirect range; rotation swaps the two ranges.
			if (gp.rotate_2D == false) {
				PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, gp.freq1, gp.freq2,
						plot_xsize_2D, plot_ysize_2D, 
						gp.plot_xoffset + left_space, gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
				PrintUtil2D.print_y_axis(gc, axisFont, gp.print_axis_colour, gp.freq1_indirect, gp.freq2_indirect,
						plot_xsize_2D, plot_ysize_2D,
						gp.plot_xoffset + left_space, gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
			} else {
				PrintUtil.print_axis(gc, axisFont, gp.print_axis_colour, gp.freq1_indirect, gp.freq2_indirect,
						plot_xsize_2D, plot_ysize_2D, 
						gp.plot_xoffset + left_space, gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
				PrintUtil2D.print_y_axis(gc, axisFont, gp.print_axis_colour, gp.freq1, gp.freq2,
						plot_xsize_2D, plot_ysize_2D,
						gp.plot_xoffset + left_space, gp.plot_yoffset + top_space, printScaleFactor, gp, q, q_ind);
			}
			axisFont.dispose();
		}

		if (gp.f2_trace_on) {
			gc.setLineWidth(4);
			if (gp.rotate_2D == false) {
				// Trace scale is multiplied by 4.2 and the threshold is fixed at 0.1; the trace
				// fills a box top_space high whose top is gp.plot_yoffset minus gp.trace_offset.
				PrintUtil2D.print_spect_f2(gc, gp.print_spect_colour, gp.freq1, gp.freq2, 
						gp.f2_trace_scale * 4.2, gp.f2_trace, 0.1,
						plot_xsize_2D, top_space,
						gp.plot_xoffset + left_space, gp.plot_yoffset - gp.trace_offset,
						printScaleFactor, gp);
			} else {
				// When rotated, the f2 trace runs along the left strip, so the contour height and
				// left_space take the roles of length and depth.
				PrintUtil2D.print_spect_f2_rotated(gc, gp.print_spect_colour, gp.freq1, gp.freq2, 
						gp.f2_trace_scale * 4.2, gp.f2_trace, 0.1,
						plot_ysize_2D, left_space,
						gp.plot_yoffset + top_space, gp.plot_xoffset - gp.trace_offset,
						printScaleFactor, gp);
			}
		}

		if (gp.f1_trace_on) {
			gc.setLineWidth(4);
			if (gp.rotate_2D == false) {
				// The f1 trace runs down the left strip beside the contour, starting at the
				// contour's top edge.
				PrintUtil2D.print_spect_f1(gc, gp.print_spect_colour, gp.freq1_indirect, gp.freq2_indirect, 
						gp.f1_trace_scale * 4.2, gp.f1_trace, 0.1,
						plot_ysize_2D, left_space, top_space + gp.plot_yoffset,
						gp.plot_xoffset - gp.trace_offset,
						printScaleFactor, gp);
			} else {
				// When rotated, the f1 trace moves to the top strip and spans the contour width.
				PrintUtil2D.print_spect_f1_rotated(gc, gp.print_spect_colour, gp.freq1_indirect, gp.freq2_indirect, 
						gp.f1_trace_scale * 4.2, gp.f1_trace, 0.1,
						plot_xsize_2D, top_space,
						left_space + gp.plot_xoffset,
						gp.plot_yoffset - gp.trace_offset,
						printScaleFactor, gp);
			}
		}

		if (gp.plot_frame) {
			gc.setLineWidth(4);
			gc.setForeground(new Color(gc.getDevice(),0,0,0));
			// The frame encloses only the contour area, leaving the trace strips outside it.
			gc.drawRectangle((int)((gp.plot_xoffset + left_space) * printScaleFactor), 
					(int)((gp.plot_yoffset + top_space) * printScaleFactor),
					(int)(plot_xsize_2D * printScaleFactor), (int)(plot_ysize_2D * printScaleFactor));
		}

		if (gp.plot_title_flag) {
			gc.setFont(new Font(device,"Arial",(int)(gp.title_font_height * fontScaleFactor),SWT.NORMAL));
			gc.setForeground(new Color(gc.getDevice(),0,0,0));
			gc.drawText("BravaRex 4: " + gp.plot_title, 
					(int) ((gp.plot_xoffset + 1.)*printScaleFactor), 
					(int) ((gp.plot_yoffset - gp.title_font_height - 1.)*printScaleFactor));
		}

		if (gp.plot_parameters) {
			Font parFont = new Font(device, "Arial",(int)(gp.par_font_height * fontScaleFactor),SWT.NORMAL);
			gc.setFont(parFont);
			// Parameters are laid out against the full plot size, not the reduced contour area.
			PrintUtil2D.print_parameters_2D(gc, parFont, new Color(gc.getDevice(),0,0,0), 
					gp.plot_xsize, gp.plot_ysize, gp.plot_xoffset, gp.plot_yoffset, printScaleFactor, gp, q, q_ind);
			parFont.dispose();
		}

	}

}
