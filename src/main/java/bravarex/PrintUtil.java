package bravarex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * PrintUtil Class
 * Contains the methods used to handle the printing/plotting
 * of both experimental and simulated data to a printer or other device.
 */
public class PrintUtil {
	

	/**
	 * Method which writes 1-D NMR data to the printer.
	 *  
	 * @param gr the graphics context (GC) on which to draw
	 * @param colour the color of the spectrum to be drawn
	 * @param f1 the frequency of the left side of the spectrum
	 * @param f2 the frequency of the right side of the spectrum
	 * @param yscale the y-axis scaling factor
	 * @param yoffset the y-axis offset in pixels
	 * @param array the experimental data array or the simulated data array
	 * @param thresh the drawing threshold in floating point pixels
	 * @param xsize the width of the drawing area in pixels
	 * @param ysize the height of the drawing area in pixels
	 * @param print_xoffset the x axis offset in pixels
	 * @param print_yoffset the y axis offset in pixels
	 * @param scale the scaling factor of the printer
	 * @param gp an initiated global_par object
	 * @param q an initiated data_par object
	 */
	public static void print_spect(GC gr, Color colour, double f1, double f2, 
			double yscale, double yoffset, double array[],
			double thresh, double xsize, double ysize, 
			double print_xoffset, double print_yoffset, double scale,
			global_par gp, data_par q) {

		//  f1 is the left frequency, f2 is the right frequency
		//  yscale is the y amplitude scaling
		//  yoffset is the y-baseline position
		//  the data is in array
		//  thresh is the drawing threshold - in floating point pixels
		//  xsize is the horizontal pixel number of the drawing area
		//  ysize is the vertical pixel number of the drawing area

		if (array == null) {
			return;
		}

		// If the colour cannot be applied, black is used instead.
		try { 
			gr.setForeground(colour);
		}
		catch (Exception ex) {
			gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(),0,0,0)); 
		}
		int count = 0;
		// Points are buffered and drawn in chunks of at most MAX_POINTS.
		final int MAX_POINTS = 1024;
		double xarray[] = new double[MAX_POINTS];
		double yarray[] = new double[MAX_POINTS];
		int i,j,point1,point2;
		double x,y,oldx,oldy,hzperpix,label_space,intensity;

		// Sizes and offsets are converted to device pixels before hzperpix is derived.
		xsize     *= scale;
		ysize     *= scale;
		print_xoffset *= scale;
		print_yoffset *= scale;

		// xsize-1 maps f1 to pixel 0 and f2 to pixel xsize-1. Example: f1=1000, f2=0, xsize=1001
		// gives 1 Hz per pixel.
		hzperpix = (f1 - f2) / (xsize - 1);

		// The data index grows as frequency falls. Example: offset=2000, f1=1000, hzperpt=0.5
		// gives point1=2000.
		point1 = (int)((q.offset - f1) / q.hzperpt);
		point2 = (int)((q.offset - f2) / q.hzperpt);

		if (point1 < 0) {
			point1 = 0;
		}
		if (point2 >= q.SI) {
			point2 = q.SI - 1;
		}

		// This reserves 17 scaled pixels at the top for peak labels, so the trace is clamped below
		// them.
		label_space = 0.0;
		if (gp.plot_peak_labels && gp.n_peaks != 0) {
			label_space = 17.0 * scale;
		}

		y = ysize - array[point1]*yscale*scale - yoffset + print_yoffset;
		oldx = (f1 - q.offset + (double)point1 *q.hzperpt) / hzperpix + print_xoffset;
		oldy = y;

		// Ranges under 80000 points are drawn point by point. Larger ones are compressed by about
		// a factor of three.
		if ((point2 - point1) < 80000) {
			for (i=point1; i<=point2; i++) {
				x = (f1 - q.offset + (double)i*q.hzperpt) / hzperpix + print_xoffset;
				y = ysize - array[i]*yscale*scale - yoffset*scale + print_yoffset;

				// This keeps the trace at least one scaled pixel above the bottom edge.
				if (y > ysize + print_yoffset - 1.0*scale) {
					y = ysize + print_yoffset - 1.0*scale;
				}

				if (y < print_yoffset + label_space) {
					y = print_yoffset + label_space;
				}

				// A point is buffered only when it moves more than thresh pixels from the last
				// kept point, which keeps the polyline short.
				if ((Math.abs(x-oldx)>thresh) || (Math.abs(y-oldy)>thresh)) {
					xarray[count] = x; 
					yarray[count] = y; 
					oldx = x;
					oldy = y;
					count++;
				}

				// when the end of the "memory" arrays are reached, draw
				if ((count >= MAX_POINTS) || (i >= (point2 - 1))) {
					if (count >= 2) { // must be 2 points to draw
						int drawpoints[] = new int[2*count];
						for (j=0; j<count; j++) {
							drawpoints[2*j] = (int)xarray[j];
							drawpoints[2*j+1] = (int)yarray[j];
						}

						// The polygon is closed down to the lowest on-screen point of the trace
						// and filled with the GC background, covering what lies beneath. It is
						// filled before the polyline so the line stays on top.
						if (gp.stack_whitewash) {
							int drawpoints2[] = new int[(2*count) + 4];
							int maxy = 0;
							for (j=0; j<count; j++) {
								drawpoints2[2*j] = (int)xarray[j];
								drawpoints2[(2*j)+1] = (int)yarray[j];
								if (maxy < (int)yarray[j]) {
									maxy = (int)yarray[j];
								}
							}
							// The two closing corners are (last x, maxy) and (first x, maxy).
							drawpoints2[2*count] = drawpoints2[(2*count) - 2];
							drawpoints2[(2*count)+1] = maxy;
							drawpoints2[(2*count)+2] = drawpoints2[0];
							drawpoints2[(2*count)+3] = maxy;						
							gr.fillPolygon(drawpoints2);
						}
						gr.drawPolyline(drawpoints);
						count = 0;
					}
				}
			}
		}
		else {

			//  problem - too many pixels for width
			//  of screen or printer - data compression
			//  to about one point per pixel is necessary

			//  searching 3 points to get local highest/lowest
			for (i=point1+1; i<=point2-1; i=i+3) {
				x = (f1 - q.offset + (double)i*q.hzperpt) / hzperpix + print_xoffset;

				intensity = array[i];

				if (Math.abs(array[i-1]) >
				Math.abs(intensity)) {
					intensity = array[i-1];
				}
				if (Math.abs(array[i+1]) >
				Math.abs(intensity)) {
					intensity = array[i+1];
				}
				y = ysize - intensity*yscale*scale - yoffset*scale + print_yoffset;

				if (y > ysize + print_yoffset - 1.0) {
					y = ysize + print_yoffset - 1.0;
				}

				if (y < print_yoffset + label_space) {
					y = print_yoffset + label_space;
				}

				if ((Math.abs(x-oldx)>thresh) || (Math.abs(y-oldy)>thresh)) {
					xarray[count] = (int)(x); 
					yarray[count] = (int)(y); 
					oldx = x;
					oldy = y;
					count++;
				}

				// when the end of the "memory" arrays are reached, draw
				if ((count >= MAX_POINTS) || (i >= (point2 - 4))) {
					if (count >= 2) { // must be 2 points to draw
						int drawpoints[] = new int[2*count];
						for (j=0; j<count; j++) {
							drawpoints[2*j] = (int)xarray[j];
							drawpoints[2*j+1] = (int)yarray[j];
						}

						gr.drawPolyline(drawpoints);
						count = 0;
					}
				}
			}
		}
	}


	/**
	 * Method to draw 1-D NMR axis to printer or plotter.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param font the font to be used for labels
	 * @param colour the colour to be applied to the labels
	 * @param f1 the frequency on the left of the spectrum
	 * @param f2 the frequency on the right of the spectrum
	 * @param xsize the width of the axis in pixels
	 * @param ysize the height of the drawing area in pixels
	 * @param print_xoffset the x axis offset in pixels
	 * @param print_yoffset the y axis offset in pixels
	 * @param scale the scaling factor of the printer
	 * @param gp an initiated global_par object
	 * @param q an initiated data_par object
	 * @param q_ind an initiated data_par object used by indirect dimension
	 */
	public static void print_axis(GC gr, Font font, Color colour, double f1, 
			double f2, double xsize, double ysize, 
			double print_xoffset, double print_yoffset, 
			double scale, global_par gp, data_par q, data_par q_ind) {

		//  for 1D, this labels the horizontal axis
		//  for 2D, this labels the horizontal axis
		//  f1 is left frequency
		//  f2 is right frequency
		//  SF is in MHz
		//  SW is in PPM
		//  plot occurs over xsize number of pixels
		//  using f1 as left and f2 as right

		double tic_space = 0.1;

		xsize *= scale;
		ysize *= scale;
		print_xoffset *= scale;
		print_yoffset *= scale;

		gr.setFont(font);

		try { 
			gr.setForeground(colour);
		}
		catch (Exception ex) {
			gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(),0,0,0)); 
		}

		// Hz is converted to ppm by dividing by SF in MHz. Example: 4000 Hz at 400 MHz is 10 ppm.
		// A rotated 2D plot uses the indirect dimension's SF.
		if (gp.axis_unit == SW_main.units.PPM) {
			if (gp.rotate_2D && gp.display_mode == SW_main.modes.MODE_2D) {
				//  rotated 2D spectrum: the axis shows the indirect dimension
				f1 /= q_ind.SF;
				f2 /= q_ind.SF;
			}
			else if (gp.display_mode == SW_main.modes.MODE_1D){
				f1 /= q.SF;
				f2 /= q.SF;               
			}
			else {  //  a slice along F2 in a 2D spectrum
				f1 /= q.SF;
				f2 /= q.SF;   
			}
		}

		double unitperpix,tic,first_tic,ft;
		double x, y, oldx;
		int i, iexp;
		String number;

		iexp = 0;
		double range = f1 - f2;
		unitperpix = (f1 - f2) / xsize;
		// This splits the axis range into a mantissa in [1,10) and a power of ten. Example: 2500
		// becomes 2.5 with iexp=3, and 0.3 becomes 3.0 with iexp=-1. The loops end only when f1 >
		// f2.
		if (range >= 1.0) {
			while (range >= 10.0) {
				range = range / 10.0;
				iexp++;
			}
		}
		else {
			while (range < 1.0) {
				range = range * 10.0;
				iexp--;
			}
		}

		// Coarser tic steps are used when labels would be long (|f1| > 10000), the axis is under
		// 180 pixels, or the scaled font is tall. Example: a mantissa of 2.5 gives 0.2 instead of
		// 0.1, scaled to 200 or 100 for iexp=3.
		if ((Math.abs(f1) > 10000.0) || (xsize < 180*1) 
				|| ((gp.axis_font_height*scale) > 6.0)) {
			if (range < 1.0 && range >= 0.5) tic_space = 0.05;
			if (range < 2.0 && range >= 1.0) tic_space = 0.1;
			if (range < 5.0 && range >= 2.0) tic_space = 0.2;
			if (range < 10.0 && range >= 5.0) tic_space = 0.5;
		}
		else {
			if (range < 1.0 && range >= 0.5) tic_space = 0.02;
			if (range < 2.0 && range >= 1.0) tic_space = 0.05;
			if (range < 5.0 && range >= 2.0) tic_space = 0.1;
			if (range < 10.0 && range >= 5.0) tic_space = 0.2;
		}
		double pow10 = Math.pow(10.0,iexp);
		double ts = tic_space;
		tic_space = tic_space * pow10;

		// This rounds f1 - tic_space to a whole number of tic steps, truncating toward zero.
		// Example: f1=1234, tic_space=100 gives 11, so the first tic is at 1100.
		first_tic = (int)((f1 - tic_space) / tic_space);
		first_tic = tic_space * first_tic;
		ft = first_tic / pow10;

		x = print_xoffset;
		y = ysize + print_yoffset;

		//  draw the units string
		if (gp.display_mode == SW_main.modes.MODE_1D) {
			if (gp.axis_unit == SW_main.units.HZ) {
				gr.drawText("Hz",(int)(x+0.2*scale),(int)(y+4.0*scale));
			}
			else if (gp.axis_unit == SW_main.units.PPM) {
				gr.drawText("PPM",(int)(x+0.2*scale),(int)(y+4.0*scale));
			}                 
		}
		else { // 2D
			if (gp.rotate_2D) {
				if (gp.axis_unit == SW_main.units.HZ) {
					gr.drawText("Hz (F1)",(int)(x+0.2*scale),(int)(y+4.0*scale));
				}
				else if (gp.axis_unit == SW_main.units.PPM) {
					gr.drawText("PPM (F1)",(int)(x+0.2*scale),(int)(y+4.0*scale));
				}                     
			}
			else {
				if (gp.axis_unit == SW_main.units.HZ) {
					gr.drawText("Hz (F2)",(int)(x+0.2*scale),(int)(y+4.0*scale));
				}
				else if (gp.axis_unit == SW_main.units.PPM) {
					gr.drawText("PPM (F2)",(int)(x+0.2*scale),(int)(y+4.0*scale));
				} 
			}              
		}

		tic = first_tic;

		//  alternate labelled major tics and short minor tics,
		//  starting so that major tics fall on even multiples
		i = 0;
		// Major (labelled) and minor tics alternate. When ft is not an even multiple of ts, the
		// sequence starts on a minor tic, so major tics land on multiples of 2*ts. Example:
		// ts=0.1, ft=1.1 gives 5.5, so it starts minor and 1.0 is major.
		if (((ft / (2 * ts)) - ((int)(ft / (2 * ts)))) > 0.001) {
			i = 1;
		}

		// Tics step down from first_tic until they pass the right edge. Each iteration extends the
		// baseline to the new tic.
		while ((int)((f1 - tic)/unitperpix) <= xsize) {
			oldx = x;
			x = (int)((f1 - tic)/unitperpix) + print_xoffset;
			gr.drawLine((int)oldx,(int)(y),(int)(x),(int)(y));

			if (i == 0) {
				gr.drawLine((int)(x),(int)(y),(int)(x),(int)(y+3.0*scale));
				i = 1;

				double label_space = 14.0 * scale;
				if (gp.display_mode == SW_main.modes.MODE_2D) {
					label_space = 20.0 * scale;
				}

				// Labels too near the left edge, where the units text sits, or the right edge are
				// left out.
				if (x > (label_space + print_xoffset) 
						&& (x < (xsize - 2.5*scale + print_xoffset))) {
					// Decimal places follow the tic step so neighbouring labels differ. Example: a
					// step of 0.05 prints two decimals.
					if (tic_space < 0.001) {
						number = String.format("%.4f", tic);
					}
					else if (tic_space < 0.01) {
						number = String.format("%.3f", tic);
					}
					else if (tic_space < 0.1) {
						number = String.format("%.2f", tic);
					}
					else if (tic_space < 1.0) {
						number = String.format("%.1f", tic);
					}
					else if (tic_space < 10.0) {
						number = String.format("%.0f", tic);
					}
					else if (tic_space < 100.0) {;
					number = String.format("%.0f", tic);
					}
					else if (tic_space < 1000.0) {
						number = String.format("%.0f", tic);
					}
					else if (tic_space < 10000.0) {
						number = String.format("%.0f", tic);
					}
					else if (tic_space < 100000.0) {
						number = String.format("%.0f", tic);
					}
					else {
						number = String.format("%.0f", tic);
					}
					number = number.trim();
					Point size = gr.textExtent(number);  

					gr.drawText(number,(int)(x)-size.x/2,(int)(y+4.0*scale));
				}
			}
			else {
				gr.drawLine((int)(x),(int)(y),(int)(x),(int)(y+1.5*scale));
				i = 0;
			}
			tic = tic - tic_space;
		}
		// This completes the baseline to the right edge.
		gr.drawLine((int)(x),(int)(y),(int)(xsize+print_xoffset),(int)(y));    
	}


	/**
	 * Method to write parameters to the lower half of the printed (or plotted)
	 * sheet of paper.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param font the font to be used for its labels
	 * @param colour the colour to be applied to the labels
	 * @param xsize the width of the drawing area in pixels
	 * @param ysize the height of the drawing area in pixels
	 * @param print_xoffset the x axis offset in pixels
	 * @param print_yoffset the y axis offset in pixels
	 * @param scale the scaling factor of the printer
	 * @param gp an initiated global_par object
	 * @param q an initiated data_par object
	 */
	public static void print_parameters(GC gr, Font font, Color colour, 
			double xsize, double ysize, 
			double print_xoffset, double print_yoffset, 
			double scale, global_par gp, data_par q) {
		String str;       
		// Offsets and sizes arrive unscaled here and are scaled inline. x_move starts the second
		// column at half the width.
		int x_move = (int)(xsize/2.0*scale);
		int y_move = (int)(1.5*gp.par_font_height*scale);
		try { 
			gr.setForeground(colour);
		}
		catch (Exception ex) {
			gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(),0,0,0)); 
		}    
		gr.setFont(font);

		int x  = (int)((print_xoffset + 0.5)*scale);
		int y  = (int)((print_yoffset + ysize + 15.0)*scale);           

		//  shorten long data paths to their last 34 characters
		if (q.data_path.length() > 34) {
			String str2 = q.data_path.substring(q.data_path.length() - 34);
			str = "..." + str2;
		}
		else {
			str = q.data_path;
		}

		if (q.data_type == SW_main.data_types.VNMR) {
			gr.drawText(String.format("file: %s  block# %d  expt: %s",
					str,gp.vblock,q.pulse_sequence),x,y);
		}
		else {
			gr.drawText(String.format("file: %s  expt: %s",
					str,q.pulse_sequence),x,y);       
		}

		y = y + y_move;
		gr.drawText(String.format("transmitter freq.: %12.6f MHz",q.SFO1),x,y);
		y = y + y_move;
		gr.drawText(String.format("time domain size: %d points",q.TD),x,y);                    
		y = y + y_move;

		// This avoids dividing by TD when it is 0. The row is left blank but y still advances.
		if (q.TD != 0) {
			gr.drawText(String.format("width: %.2f Hz = %.4f ppm = %.6f Hz/pt",
					q.SFO1*q.SW,q.SW,q.SFO1*q.SW/q.TD),x,y);
		}
		y = y + y_move;
		gr.drawText(String.format("number of scans: %d",q.NS),x,y);

		// This returns to the first row for the second column.
		y = (int)((print_yoffset + ysize + 15.0)*scale);                  
		x = x + x_move;

		gr.drawText(String.format("freq of 0 ppm: %12.6f MHz",q.SF),x,y);
		y = y + y_move;

		gr.drawText(String.format("processed size: %d points",q.SI),x,y);
		y = y + y_move;                   

		gr.drawText(String.format("LB: %.3f    GF: %.4f",q.LB,q.GB),x,y);
		y = y + y_move;

		// The ppm value is the Hz span divided by SFO1.
		gr.drawText(String.format("Hz/cm: %.3f    ppm/cm: %.5f",
				(gp.freq1-gp.freq2)/(xsize/10.0),
				(gp.freq1-gp.freq2)/q.SFO1/(xsize/10.0)),x,y);                
	}


	/**
	 * Method which writes a 1-D NMR integral to the printer.
	 *
	 * @param gr the graphics context (GC) on which to draw
	 * @param font the font to be used for its labels
	 * @param colour the colour to be applied to the labels
	 * @param f1 the frequency on the left of the spectrum
	 * @param f2 the frequency on the right of the spectrum
	 * @param yscale the scaling factor of the vertical axis
	 * @param yoffset the vertical offset (baseline) in pixels
	 * @param xsize the width of the drawing area in pixels
	 * @param ysize the height of the drawing area in pixels
	 * @param print_xoffset the x axis offset in pixels
	 * @param print_yoffset the y axis offset in pixels
	 * @param scale the scaling factor of the printer
	 * @param gp an initiated global_par object
	 * @param q an initiated data_par object
	 */
	public static void print_integ(GC gr, Font font, Color colour, 
			double f1, double f2, 
			double yscale, double yoffset, 
			double xsize, double ysize, 
			double print_xoffset, double print_yoffset,
			double scale, global_par gp, data_par q) {
		double  hzperpix,ratio,integral;       
		int point1, point2, point1a, start, stop, i;       
		int x_start, y, j, old_x, old_y, x_end, x = 0;

		if (gp.data_array == null) {
			//  there are no experimental data to plot on, just return
			Util.show_and_log("print_integ(...) integral regions defined\n but there are no experimental data");           
			return;
		}
		else {

			try { 
				gr.setForeground(colour);
			}
			catch (Exception ex) {
				gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(),0,0,0)); 
			}    
			gr.setFont(font);

			xsize *= scale;
			ysize *= scale;
			print_xoffset *= scale;
			print_yoffset *= scale;
			// yoffset and yscale are also converted to device pixels, so the expressions below
			// must not scale them again.
			yoffset *= scale;
			yscale *= scale;

			hzperpix = (f1 - f2) / (xsize - 1);
			// This gives pixels per data point. Example: hzperpt=0.5 and hzperpix=2 give 0.25.
			ratio = q.hzperpt / hzperpix;

			point1 = (int)((q.offset - f1) / q.hzperpt);
			point2 = (int)((q.offset - f2) / q.hzperpt);
			// The unclamped first index is kept so x positions stay measured from f1, even when f1
			// lies beyond the data.
			point1a = point1;

			if (point1 < 0) {
				point1 = 0;
			}
			if (point2 >= q.SI) {
				point2 = q.SI - 1;
			}

			for (i=0; i<gp.n_integrals; i++) {
				// Regions whose start is at or below -1E30 are skipped.
				if (gp.integrals[i].start > -1E30) {
					start = (int)((q.offset - gp.integrals[i].start) / q.hzperpt);
					if (start < 0) {
						start = 0;
					}
					stop = (int)((q.offset - gp.integrals[i].end) / q.hzperpt);
					if (stop > (q.SI - 1)) {
						stop = q.SI - 1;
					}

					integral = 0;
					y = (int)(ysize - yoffset + print_yoffset);
					old_x = (int)((double)(start-point1a)*ratio + print_xoffset);
					x_start = old_x;
					old_y = (int)(ysize - yoffset + print_yoffset);

					// Summation stops at the first point outside the plot width, so only the
					// visible part of the region is integrated.
					for (j=start+1; j<stop; j++) {
						x = (int)((double)(j-point1a)*ratio + print_xoffset);
						if (((float)x > (float)print_xoffset) 
								&& ((float)x <= (float)(xsize + print_xoffset))) {
							// Each point adds its data value plus the region's bias, plus a slope
							// term that grows with distance from start.
							integral = integral + gp.data_array[j] + gp.integrals[i].bias;
							integral = integral + gp.integrals[i].slope*((double)j-(double)start);
							y = (int)(ysize - integral*yscale - yoffset + print_yoffset);

							// Clamps the curve between one scaled pixel below the bottom and 5
							// scaled pixels from the top.
							if (y > (int)((ysize + print_yoffset + 1.0*scale))) {
								y = (int)((ysize + print_yoffset + 1.0*scale));
							} 
							if (y < (int)((print_yoffset + 5.0*scale))) {
								y = (int)((print_yoffset + 5.0*scale));
							}

							if (gp.plot_integrals) {
								gr.drawLine((old_x),(int)(old_y-5.0*scale),
										(x),(int)(y-5.0*scale));
							}
							old_y = y;
							old_x = x;
						}
						else {
							break;
						}
					}

					//  note, that if it is off screen to
					//  the left or right, we just leave the
					//  integral empty
					x_end = x;
					// A value is stored only when the whole region lies within the plot width. A
					// region cut off by the break above keeps its old value.
					if (((float)x_start >= (float)print_xoffset) 
							&& ((float)x_end <= (float)(xsize + print_xoffset))) {

						//  this is for the printed output text
						gp.integrals[i].value = integral;

						//  scale the integrals
						gp.integrals[i].scaled = integral / gp.integ_cal;

						// This draws a bracket under the region: end ticks, slants to the
						// midpoint, and a centre tick.
						y = (int)(ysize + print_yoffset - (yoffset) + (5.0*scale));
						if (gp.plot_integral_values) {
							gr.drawLine((x_start),(y),
									(x_start),(int)(y + (2.0*scale))); 
							gr.drawLine((x_start),(int)(y + (2.0*scale)),
									((x_start+x_end)/2),
									(int)(y + (4.0*scale)));
							gr.drawLine(((x_start+x_end)/2),
									(int)(y + (4.0*scale)),
									(int)((x_start+x_end)/2.0),
									(int)(y + (6.0*scale)));
							gr.drawLine((int)((x_start+x_end)/2.0),
									(int)(y + (4.0*scale)),
									(x_end),(int)(y + (2.0*scale))); 
							gr.drawLine((x_end),(int)(y + (2.0*scale)),
									(x_end),(y));
							// Builds a format with int_digits decimals. Example: 2 gives "%.2f".
							String int_digits_str 
							= "%." + String.format("%d",gp.int_digits) + "f";
							String number = String.format(int_digits_str, 
									gp.integrals[i].scaled);

							// get number of pixels in string 
							Point size = gr.textExtent(number);  

							//  rotate the text
							Image textImage = RotateText.createRotatedText
							(number, gr.getFont(), colour, 
									new org.eclipse.swt.graphics.Color(gr.getDevice(),255,255,255), 
									0);     

							//  place the rotated integral value
							//  centred on the integral region
							gr.drawImage(textImage,
									(int)((start-point1a+(stop-point1a))/2*ratio + 
											print_xoffset - size.y/2),
											(int)(ysize + print_yoffset - (2.0*scale)) - size.x);                   

							// The Image holds native resources and is released once drawn.
							textImage.dispose();     
						}
					}                   
				}
			} //  end of for loop
		}     
	}


	/**
	 * Method to write peak labels onto the printed paper from a 1-D NMR spectrum.
	 * 
	 * @param gr the graphics context (GC) on which to draw
	 * @param font the font to be used for its labels
	 * @param colour the colour to be applied to the labels
	 * @param f1 the frequency on the left of the spectrum
	 * @param f2 the frequency on the right of the spectrum
	 * @param xsize the width of the drawing area in pixels
	 * @param ysize the height of the drawing area in pixels
	 * @param print_xoffset the x axis offset in pixels
	 * @param print_yoffset the y axis offset in pixels
	 * @param scale the scaling factor of the printer
	 * @param gp an initiated global_par object
	 * @param q an initiated data_par object
	 */
	public static void print_peaks(GC gr, Font font, Color colour, 
			double f1, double f2, double xsize, double ysize, 
			double print_xoffset, double print_yoffset,
			double scale, global_par gp, data_par q) {
		double hzperpix,str_x;       
		int[] label_x = new int[gp.n_peaks]; 
		int  data_index, str_y, data_x, y, i = 0;

		xsize *= scale;
		ysize *= scale;
		print_xoffset *= scale;
		print_yoffset *= scale;

		hzperpix = (f1 - f2) / (xsize - 1);

		try { 
			gr.setForeground(colour);
		}
		catch (Exception ex) {
			gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(),0,0,0)); 
		}       
		gr.setFont(font);  

		for (i=0; i<gp.n_peaks; i++) {
			label_x[i] = (int)((f1 - gp.peaks[i].freq) / hzperpix + print_xoffset);
		}

		//  spread out overlapping labels, a step at a time
		boolean changed = true;
		int count = 0;
		// Overlapping labels are spread in passes. A forward sweep shifts the first crowded label
		// left and a backward sweep shifts one right, each by a tenth of the scaled font height.
		// Only neighbouring entries of label_x are compared, and the pass cap of 1200 ends the
		// loop even if labels still touch.
		while (changed && count < 1200) {
			count++;
			changed = false;
			for (i=0; i<(gp.n_peaks-1); i++) {
				if (Math.abs(label_x[i+1] - label_x[i]) < (int)(gp.peak_font_height*scale)) {
					label_x[i] = label_x[i] - (int)((gp.peak_font_height*scale) / 10.0 );
					changed = true;
					break;
				}
			}
			for (i=gp.n_peaks-1; i>0; i--) {
				if (Math.abs(label_x[i-1] - label_x[i]) < (int)(gp.peak_font_height*scale)) {
					label_x[i] = label_x[i] + (int)((gp.peak_font_height*scale) / 10.0);
					changed = true;
					break;
				}
			}
		}

		for (i=0; i<gp.n_peaks; i++) {
			data_x = (int)((f1 - gp.peaks[i].freq) / hzperpix + print_xoffset);
			data_index = (int)((q.offset - gp.peaks[i].freq)/q.hzperpt);

			// A label is drawn only when the peak maps into the data and the plot width, the label
			// lies inside the margins, and the frequency is non-zero.
			if (data_index >= 0 && data_index < q.SI
					&& ((float)data_x > (float)print_xoffset)
					&& ((float)data_x < (float)(xsize + print_xoffset))
					&& label_x[i] > (print_xoffset + (2.0*scale)) 
					&& ((float)label_x[i] 
							< (float)(xsize + print_xoffset - (2.0*scale)))
							&& gp.peaks[i].freq != 0.0) {

				//  draw the I-bar connecting the label to the peak;
				//  its vertical position depends on the label font height
				if (gp.peak_font_height*scale < 2.9*scale) {
					y = (int)(17.0*scale + print_yoffset);
				}
				else if ((gp.peak_font_height*scale >= 
						2.9*scale) && (gp.peak_font_height*scale < 4.0*scale)) {
					y = (int)(19.0*scale + print_yoffset);
				}
				else {
					y = (int)(21.0*scale + print_yoffset);
				}   

				// The connector runs down from the label, slants to the peak's x, then drops
				// straight.
				gr.drawLine(label_x[i],
						y+(int)(1.0*scale),
						label_x[i],
						(int)(y+3.0*scale));
				gr.drawLine(label_x[i],
						y+(int)(3.0*scale),data_x,
						(int)(y+5.0*scale));          
				gr.drawLine(data_x,
						(int)(y+5.0*scale),data_x,
						(int)(y+7.0*scale));

				String pp_digits_str 
				= "%." + String.format("%d",gp.pp_digits) + "f";
				String str;
				if (gp.peak_unit == SW_main.units.PPM) {
					str = String.format(pp_digits_str, 
							gp.peaks[i].freq/q.SF);
				}
				else {
					str = String.format(pp_digits_str,
							gp.peaks[i].freq);
				}           
				Point size = gr.textExtent(str);  

				// For rotated text, the text height centres it on label_x and its width rises from
				// y.
				str_x = (label_x[i] - size.y/2);
				str_y = y - size.x;

				//  rotate the text
				Image textImage = RotateText.createRotatedText
				(str, gr.getFont(), colour, 
						new org.eclipse.swt.graphics.Color(gr.getDevice(),255,255,255), 
						0);

				//  place the rotated peak position text
				gr.drawImage(textImage,(int)(str_x),str_y);

				textImage.dispose();    
			}         
		}    
	}
}
