/*
 * Draws a 2D spectrum page onto an SWT GC: contour segments, a vertical frequency axis with tic
 * marks and labels, 1D traces along F2 and F1 (upright and rotated), and a block of acquisition
 * and processing parameters. Each method first multiplies its sizes and offsets by scale, so
 * callers pass unscaled layout values plus one factor. The contour methods call
 * Contour.do_contours and then read the segment lists and counts from global_par. The trace
 * methods map array indices to pixels through Hz per point and Hz per pixel, and skip points that
 * move no more than thresh pixels. State is shared only through the global_par and data_par
 * objects passed in.
 */
package bravarex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

/**
 * Stateless collection of static drawing routines; every method takes the GC and the
 * global_par/data_par settings it reads.
 */
public class PrintUtil2D {
    
    
    /**
     * 2D CONTOUR PLOT PRINTING METHODS
     */
    
    public static void print_2D_contour(GC gr, Device device, double xsize, double ysize, double print_xoffset, double print_yoffset,
       double scale, global_par gp, data_par q, data_par q_ind) {
        // Sizes and offsets are given in unscaled units, so they are scaled here before any pixel
        // math uses them.
        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset * scale;
        print_yoffset = print_yoffset * scale;
        // Hz per pixel across the width; dividing by xsize - 1 puts freq1 on the first pixel and
        // freq2 on the last, e.g. 1000 to 0 Hz over 101 pixels gives 10 Hz per pixel.
        double hzperpix = (gp.freq1 - gp.freq2) / (xsize - 1);
        double hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect) / (ysize - 1);
        // Converts a segment coordinate in data points into pixels, e.g. 5 Hz per point over 10 Hz
        // per pixel gives 0.5 pixel per point.
        double ratio = q.hzperpt / hzperpix;
        double ratio_f1 = q_ind.hzperpt / hzperpix_f1;
        // Pixel shift between point 0 of the data and the plot edge at freq1, e.g. offset 1200 Hz,
        // freq1 1000 Hz, 10 Hz/pixel gives 20, so point 0 lands 20 pixels left of the edge.
        double x_off = ((q.offset - gp.freq1) / hzperpix);
        double y_off = ((q_ind.offset - gp.freq1_indirect) / hzperpix_f1);
        int x1, y1, x2, y2;
        int i;
        // Segment lists and their counts in gp are read only after this call, so it must come
        // before both loops.
        Contour.do_contours(gp, q, q_ind);
        
        // positive
        for (i = 0; i < gp.n_segments; i++){
            // In colour mode each segment takes the RGB of the positive level it belongs to;
            // otherwise every line is black.
            if (gp.colour_contour) {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, gp.pos_level[gp.seg_pos[i].level].red, 
                    gp.pos_level[gp.seg_pos[i].level].green, gp.pos_level[gp.seg_pos[i].level].blue));
            } else {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, 0, 0, 0));
            }
            
            // Horizontal position grows with the point index, while vertical position is measured
            // up from the bottom edge (ysize minus the scaled index), so higher indirect indices
            // are drawn higher on the page.
            x1 = (int)(Math.round(gp.seg_pos[i].x1 * ratio + print_xoffset - x_off));
            y1 = (int)(Math.round(ysize - gp.seg_pos[i].y1 * ratio_f1 + print_yoffset + y_off));
            x2 = (int)(Math.round(gp.seg_pos[i].x2 * ratio + print_xoffset - x_off));
            y2 = (int)(Math.round(ysize - gp.seg_pos[i].y2 * ratio_f1 + print_yoffset + y_off));
            gr.drawLine(x1, y1, x2, y2);
        }
        
        // negative
        for (i = 0; i < gp.n_segments_neg; i++){
            // Negative contours use the same mapping as the positive ones but draw from seg_neg,
            // its own count, and neg_level colours.
            if (gp.colour_contour) {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, gp.neg_level[gp.seg_neg[i].level].red, 
                    gp.neg_level[gp.seg_neg[i].level].green, gp.neg_level[gp.seg_neg[i].level].blue));
            } else {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, 0, 0, 0));
            }
            
            x1 = (int)(Math.round(gp.seg_neg[i].x1 * ratio + (print_xoffset - x_off)));
            y1 = (int)(Math.round(ysize - gp.seg_neg[i].y1 * ratio_f1 + print_yoffset + y_off));
            x2 = (int)(Math.round(gp.seg_neg[i].x2 * ratio + (print_xoffset - x_off)));
            y2 = (int)(Math.round(ysize - gp.seg_neg[i].y2 * ratio_f1 + print_yoffset + y_off));
            gr.drawLine(x1, y1, x2, y2);
        }
    }
    
    /**
     * Same contour drawing with the axes swapped: the direct dimension runs vertically and the
     * indirect dimension horizontally.
     */
    public static void print_2D_contour_rotated(GC gr, Device device, double xsize, double ysize, double print_xoffset,
            double print_yoffset, double scale, global_par gp, data_par q, data_par q_ind) {       
        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset * scale;
        print_yoffset = print_yoffset * scale;      
        // Because of the swap, the direct span is spread over the height and the indirect span
        // over the width.
        double hzperpix = (gp.freq1 - gp.freq2) / (ysize - 1);
        double hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect) / (xsize - 1);
        double ratio = q.hzperpt / hzperpix;
        double ratio_f1 = q_ind.hzperpt / hzperpix_f1;
        // The offsets are worked out as for the upright plot but with the dimensions exchanged,
        // and they pass through float before being stored.
        double x_off = (float) ((q_ind.offset - gp.freq1_indirect) / hzperpix_f1);
        double y_off = (float) ((q.offset - gp.freq1) / hzperpix);
        int new_y1, new_y2;
        int new_x1, new_x2;
        int i;
       
        // As in the upright method, the segment lists are only valid after this call.
        Contour.do_contours(gp, q, q_ind);
        
        // positive traces
        for (i = 0; i < gp.n_segments; i++) {
            // Colour choice per segment matches the upright method.
            if (gp.colour_contour) {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, gp.pos_level[gp.seg_pos[i].level].red, 
                    gp.pos_level[gp.seg_pos[i].level].green, gp.pos_level[gp.seg_pos[i].level].blue));
            } else {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, 0, 0, 0));
            }
            // A segment's y (indirect) coordinate gives the page x, and its x (direct) coordinate
            // gives the page y measured up from the bottom edge.
            new_x1 = (int)Math.round(gp.seg_pos[i].y1 * ratio_f1 + print_xoffset - x_off);
            new_y1 = (int)Math.round(ysize - gp.seg_pos[i].x1 * ratio + print_yoffset + y_off);
            new_x2 = (int)Math.round(gp.seg_pos[i].y2 * ratio_f1 + print_xoffset - x_off);
            new_y2 = (int)Math.round(ysize - gp.seg_pos[i].x2 * ratio + print_yoffset + y_off);
            gr.drawLine(new_x1, new_y1, new_x2, new_y2);
        } // end positive traces

        // negative traces
        for (i = 0; i < gp.n_segments_neg; i++){
            // Negative contours are swapped in the same way as the positive ones, using the
            // negative level colours.
            if (gp.colour_contour) {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, gp.neg_level[gp.seg_neg[i].level].red, 
                    gp.neg_level[gp.seg_neg[i].level].green, gp.neg_level[gp.seg_neg[i].level].blue));
            } else {
                gr.setForeground(new org.eclipse.swt.graphics.Color(device, 0, 0, 0));
            }
            // The mapping is identical to the positive loop, with the offset difference grouped in
            // brackets.
            new_x1 = (int)Math.round(gp.seg_neg[i].y1 * ratio_f1 + (print_xoffset - x_off));
            new_y1 = (int)Math.round(ysize - gp.seg_neg[i].x1 * ratio + print_yoffset + y_off);
            new_x2 = (int)(Math.round(gp.seg_neg[i].y2 * ratio_f1 + (print_xoffset - x_off)));
            new_y2 = (int)(Math.round(ysize - gp.seg_neg[i].x2 * ratio + print_yoffset + y_off));
            gr.drawLine(new_x1, new_y1, new_x2, new_y2);
        }
    }
    
    /**
     * 
     * @param gr            Canvas GraphicsContext
     * @param f1			upper limit
     * @param f2 			lower limit
     * @param xsize 			length of x axis
     * @param ysize 			length of y axis
     * @param print_xoffset 	x offset
     * @param print_yoffset 	y offset
     */
    public static void print_y_axis(GC gr, Font font, Color colour, double f1, double f2, double xsize, double ysize,
        double print_xoffset, double print_yoffset, double scale, global_par gp, data_par q, data_par q_ind) {
        // Axis runs along the right edge of the plot, from the bottom (value f1) up to the top
        // edge.
        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset * scale;
        print_yoffset = print_yoffset * scale;

        // Default spacing; it is replaced below according to the normalised range.
        double tic_space = 0.1;
        gr.setFont(font);
        try {
            gr.setForeground(colour);
        } catch (Exception ex){
            gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(), 0, 0, 0));
        }
        
        // For ppm labels, the Hz limits are divided by the spectrometer frequency of whichever
        // dimension is vertical: the direct one (q) when rotated, otherwise the indirect one
        // (q_ind).
        if (gp.axis_unit_indirect == SW_main.units.PPM) {
            if (gp.rotate_2D) {
                f1 /= q.SF;
                f2 /= q.SF;
            } else {
                f1 /= q_ind.SF;
                f2 /= q_ind.SF;
            }
        }
        
        // Pixels per unit use the real range; the loops then bring a copy of the range into [1,
        // 10) and record the power of ten, e.g. 350 becomes 3.5 with iexp 2, and 0.35 becomes 3.5
        // with iexp -1.
        int iexp = 0;
        double range = f1 - f2;
        double unitperpix = range / ysize;
        if (range >= 1) {
            while (range >= 10) {
                range = range / 10;
                iexp ++;
            }
        } else {
            while (range < 1) {
                range = range * 10;
                iexp--;
            }
        }
        
        // tic mark spacing from the normalised range
        if ((range < 1) && (range >= 0.5)) {
            // The spacing is picked on the normalised range, e.g. 3.5 falls in [2, 5) and gets
            // 0.1, which becomes 10 units once scaled by 10^2 below.
            tic_space=0.02;
        } else if ((range < 2) && (range >= 1)) {
            tic_space=0.05;
        } else if ((range < 5) && (range >= 2)) {
            tic_space=0.1;
        } else if ((range < 10) && (range >= 5)) {
            tic_space=0.2;
        }

        // ts keeps the unscaled spacing and ft the first tic in the same normalised units; both
        // are used for the long/short parity test.
        double pow10 = Math.pow(10.0, (double)iexp );
        double ts = tic_space;
        tic_space = tic_space * pow10;
        // First tic is tic_space times the truncated (f1 - tic_space) / tic_space, e.g. f1 347
        // with spacing 10 gives 33.7, truncated to 33, so the first tic is 330.
        double first_tic = tic_space * (int)((f1 - tic_space) / tic_space);
        double ft = first_tic / pow10;
        
        // short and long tic marks
        int x = (int)(xsize + print_xoffset);
        // x is the right edge of the plot, and y starts at the bottom edge; y then climbs as tics
        // are drawn.
        int y = (int)(ysize + print_yoffset);
        // The unit name follows the dimension shown on the vertical axis: F1 normally, F2 when
        // rotated.
        if (!gp.rotate_2D) {
            if (gp.axis_unit_indirect == SW_main.units.HZ) {
                gr.drawText("Hz (F1)", (int)(x + 4.0 * scale), (int)(y - gp.axis_font_height * scale));
            } else if (gp.axis_unit_indirect == SW_main.units.PPM) {
                gr.drawText("PPM (F1)", (int)(x + 4.0 * scale), (int)(y - gp.axis_font_height * scale));
            }
        } else {
            if (gp.axis_unit_indirect == SW_main.units.HZ) {
                gr.drawText("Hz (F2)", (int)(x + 4.0 * scale), (int)(y - gp.axis_font_height * scale));
            } else if (gp.axis_unit_indirect == SW_main.units.PPM) {
                gr.drawText("PPM (F2)", (int)(x + 4.0 * scale), (int)(y - gp.axis_font_height * scale));
            }
        }

        // i marks whether the current tic is short; long tics fall on multiples of 2 spacings, or
        // of 4 for very small or very large spacings.
        double tic = first_tic;
        int old_y;
        boolean i;
        
        // Example: ft 3.3 with ts 0.1 gives 3.3 / 0.2 = 16.5; the fraction 0.5 exceeds 0.001, so
        // 330 is short and 320 is long.
        if (((tic_space < 0.001) || (tic_space > 10000.0))) {
            if ((ft / (4.0 * ts)) - (int)(ft / (4.0 * ts)) > 0.001) {
                i = true;
            } else {
                i = false;
            }
        } else {
            if (((ft / (2.0 * ts)) - (int)(ft / (2.0 * ts))) > 0.001) {
                i = true;
            } else {
                i = false;
            }
        }
        
        // The loop walks tic values downward from f1; each value's pixel is measured up from the
        // bottom, and the loop stops once that pixel would reach the top offset.
        while ((ysize + print_yoffset - ((f1 - tic) / unitperpix)) > print_yoffset) {
            old_y = y;
            y = (int)(ysize + print_yoffset - ((f1 - tic) / unitperpix));
            // The axis spine is drawn piece by piece from the previous tic's y to this one.
            gr.drawLine(x, old_y, x, y);
            if (i == false) {
                // Long tics are 3.5 scaled units and get the optional grid line and a label; short
                // tics are 1.5 units.
                gr.drawLine(x, y, (int)(x + 3.5 * scale), y);
                // The grid line extends left across the whole plot width.
                if (gp.plot_grid) {
                    gr.drawLine(x, y, (int)(x - xsize), y);
                }
                // Labels are drawn only for tics strictly inside the plot edges.
                if ((y < (ysize + print_yoffset)) && (y > print_yoffset)) {
                    String number;
                    // Decimal places follow the spacing, e.g. spacing 0.05 prints two decimals and
                    // anything of 1 or more prints none.
                    if (tic_space < 0.001) {
                        number = String.format("%.4f", tic); 
                    } else if (tic_space < 0.01) {
                        number = String.format("%.3f", tic);
                    } else if (tic_space < 0.1) {
                        number = String.format("%.2f", tic);
                    } else if (tic_space < 1.0) {
                        number = String.format("%.1f", tic);
                    } else if (tic_space < 10.0) {
                        number = String.format("%.0f", tic);
                    } else if (tic_space < 100.0) {
                        number = String.format("%.0f", tic);
                    } else if (tic_space < 1000.0) {
                        number = String.format("%.0f", tic);
                    } else if (tic_space < 10000.0) {
                        number = String.format("%.0f", tic);
                    } else if (tic_space < 100000.0) {
                        number = String.format("%.0f", tic);
                    } else {
                        number = String.format("%.0f", tic);
                    }
                    
                    // Labels within 10 pixels of the bottom are skipped, leaving that strip to the
                    // unit name drawn just above the bottom edge.
                    if (y < (ysize + print_yoffset - 10.0)) {
                        number = number.trim();
                        gr.drawText(number, x + (int)(4.0 * scale), (int)(y - gp.axis_font_height * scale / 2.0));
                    }
                }
                // Setting the flag makes tics alternate long, short, long.
                i = true;
            } else {
                gr.drawLine(x, y, (int)(x + 1.5 * scale), y);
                i = false;
            }
            // Values step down by the scaled spacing, which moves y up by spacing / unitperpix
            // pixels.
            tic = tic - tic_space;
        }
    }
    
    /**
     * 
     * @param gr            Canvas GraphicsContext
     * @param colour
     * @param f1            offset (hz)
     * @param f2            last hz
     * @param yscale        vertical scale factor
     * @param array         data to be plotted
     * @param thresh
     * @param xsize         length of x axis in pixel units
     * @param ysize         length of y axis in pixel units
     * @param print_xoffset x offset in pixel units
     * @param print_yoffset y offset in pixel units
     * @param gp
     */
    public static void print_spect_f2(GC gr, Color colour, double f1, double f2, double yscale, double[] array, 
            double thresh, double xsize, double ysize, double print_xoffset, double print_yoffset, double scale,
            global_par gp) {
              
        // Draws a direct-dimension trace horizontally, batching accepted points into polylines.
        int count = 0, i;
        double x, y, oldx, oldy, intensity;
        int point1, point2;

        // Scaling is applied before plot_factor and hzperpix are derived.
        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset *scale;
        print_yoffset = print_yoffset *scale;      
        
        // Vertex buffers hold up to 1024 points; a polyline is drawn and the buffer reset when
        // they fill.
        int MAX_POINTS = 1024;
        int[] xarray =  new int[MAX_POINTS];
        int[] yarray =  new int[MAX_POINTS];
        int[] pts;
        
        // Trace height is scaled relative to gp.dysize, so the same yscale gives the same
        // proportion at any print size.
        double plot_factor = ysize / gp.dysize;
        // Hz per pixel across the printed width, with xsize - 1 so that f1 and f2 land on the end
        // pixels.
        double hzperpix = (f1 - f2) / (xsize - 1);
        yscale = yscale * plot_factor;

        // Indices of f1 and f2 within the trace, e.g. offset 5000 Hz, f1 4000 Hz, 2 Hz per point
        // gives point1 500; point2 is used as an exclusive end.
        point1 = (int) ((gp.offset_f2_trace - f1) / gp.hzperpt_f2_trace);
        point2 = (int) ((gp.offset_f2_trace - f2) / gp.hzperpt_f2_trace);
        try {
            gr.setForeground(colour);
        } catch (Exception ex){
            gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(), 0, 0, 0));
        }
        
        // The index range is clamped to the array, with point2 capped at the array length.
        if (point1 < 0) { 
            point1 = 0;
        }
        // The cap is size_f2_trace itself, since the loops stop before point2.
        if (point2 >= gp.size_f2_trace) { 
            point2 = gp.size_f2_trace;
        }
        
        // The pen starts at the left edge at the height of the first sample, so thresh is measured
        // from there.
        y = ysize - array[point1] * yscale + print_yoffset;
        oldx = print_xoffset;
        oldy = y;
        
        // Up to 40000 points every sample is used; beyond that only every third index is visited,
        // taking the largest-magnitude value among it and its two neighbours so peaks are kept.
        if ((point2 - point1) < 40000) {  
        // plot all the points
            for (i = point1; i < point2; i++) {
                // Pixel x of sample i: its distance in Hz from f1 divided by Hz per pixel, e.g. at
                // index point1 it is print_xoffset plus a fraction of a pixel.
                x = ((f1 - gp.offset_f2_trace) + (i * gp.hzperpt_f2_trace)) / hzperpix + print_xoffset;
                y = ysize - array[i] * yscale + print_yoffset;
                // Values that would go above the top offset are clipped to the top edge.
                if (y < print_yoffset) {
                    y = print_yoffset;
                }
                // A point is kept only if it moves more than thresh pixels in x or y from the last
                // kept point, which thins dense data.
                if ((Math.abs(x - oldx) > thresh) || (Math.abs(y - oldy) > thresh)) {
                    xarray[count] = (int) x;
                    yarray[count] = (int) y;
                    oldx = x;
                    oldy = y;
                    count++;
                }
                // The buffer is flushed when it is full or at the last index; fewer than two
                // vertices draw nothing.
                if ((count >= MAX_POINTS) || (i >= point2-1)) {
                    if (count >= 2) {
                    // drawPolyline takes interleaved x,y pairs.
                    pts = new int[2*count];
                        for (int j = 0; j < count; j++) {
                            pts[2*j] = xarray[j];
                            pts[2*j+1] = yarray[j];
                        }
                        gr.drawPolyline(pts);
                        count = 0;
                    }
                }        
            }
        } else { 	
            // plot every third point 
            for (i = point1+1; i < point2-1; i+=3) {
                // Starting at point1+1 and stopping before point2-1 keeps i-1 and i+1 inside the
                // array.
                x = ((f1 - gp.offset_f2_trace) + (i * gp.hzperpt_f2_trace)) / hzperpix + print_xoffset;
                intensity = array[i];
                // The sign is kept: the neighbour with the larger absolute value replaces the
                // intensity.
                if ((Math.abs(array[i - 1])) > (Math.abs(intensity))) {
                    intensity = array[i - 1];
                }
                if ((Math.abs(array[i + 1])) > (Math.abs(intensity))) {
                    intensity = array[i + 1];
                }
                y = ysize - intensity * yscale + print_yoffset;
                if (y < print_yoffset) {
                    y = print_yoffset;
                }
                if ((Math.abs(x - oldx) > thresh) || (Math.abs(y - oldy) > thresh)) {
                    xarray[count] = (int) x;
                    yarray[count] = (int) y;
                    oldx = x;
                    oldy = y;
                    count++;
                }
                // With a step of 3 and an end bound of point2-1, the last index visited lies in
                // [point2-4, point2-2], so this test always flushes on the final pass.
                if (count >= MAX_POINTS || i >= point2-4) {
                    if (count >= 2) {
                        pts = new int[2*count];
                        for (int j = 0; j < count; j++) {
                            pts[2*j] = xarray[j];
                            pts[2*j+1] = yarray[j];
                        }
                        gr.drawPolyline(pts);
                        count = 0;
                    }
                }
            }
        }
    }
    
    /**
     * 
     * @param gr            Canvas GraphicsContext
     * @param colour
     * @param f1            offset (hz)
     * @param f2            final (hz)
     * @param yscale        vertical scale factor
     * @param array         data to be plotted
     * @param thresh
     * @param xsize         length of x axis in pixel units
     * @param ysize         length of y axis in pixel units
     * @param print_xoffset x offset in pixel units
     * @param print_yoffset y offset in pixel units
     * @param gp
     */
    public static void print_spect_f2_rotated(GC gr, Color colour, double f1, double f2, double yscale, double[] array, 
            double thresh, double xsize, double ysize, double print_xoffset, double print_yoffset, double scale,
            global_par gp) {
        // Draws a direct-dimension trace vertically, segment by segment, without batching.
        int i;
        double x, y, oldx, oldy;
        int point1, point2;
        
        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset *scale;
        print_yoffset = print_yoffset *scale;  
               
        double plot_factor = ysize / gp.dysize;
        // The negative Hz per pixel makes x fall from the right end of the span as the index
        // grows; the coordinates are then swapped when drawing.
        double hzperpix = -(f1 - f2) / (xsize - 1.0);
        yscale = yscale * plot_factor;
        
        // Index range is found and clamped exactly as in print_spect_f2.
        point1 = (int) ((gp.offset_f2_trace - f1) / gp.hzperpt_f2_trace);
        point2 = (int) ((gp.offset_f2_trace - f2) / gp.hzperpt_f2_trace);
        
        if (point1 < 0) { 
            point1 = 0; 
        }
        if (point2 >= gp.size_f2_trace) { 
            point2 = gp.size_f2_trace;
        }
        try {
            gr.setForeground(colour);
        } catch  (Exception ex){
            gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(), 0, 0, 0));
        }
       
        // The start position matches where point f1 maps, xsize + print_xoffset, so the first
        // segment has no jump.
        y = ysize - array[point1] * yscale + print_yoffset;
        oldx = xsize + print_xoffset ;
        oldy = y;
        
        // Each segment goes directly from the last kept point to the current one.
        for (i = point1; i < point2; i++) {
            // At the index of f1 the Hz term is 0, giving xsize + print_xoffset; it falls toward
            // print_xoffset as the frequency nears f2.
            x = xsize + ((f1 - gp.offset_f2_trace) + i * gp.hzperpt_f2_trace) / hzperpix + print_xoffset;
            y = ysize - array[i] * yscale + print_yoffset;
            // Here the clip limit is 0, not print_yoffset.
            if (y < 0.0) {
                y = 0.0;
            }    
            if ((Math.abs(x - oldx) > thresh) || (Math.abs(y - oldy) > thresh)) {
                // Arguments are swapped, so the intensity runs horizontally and the frequency
                // vertically on the page.
                gr.drawLine((int) oldy, (int) oldx, (int) y, (int) x);
                oldx = x;
                oldy = y; 
            }
            
        }
    }
    
    /**
     * 
     * @param gr            Canvas GraphicsContext
     * @param colour
     * @param f1            offset (hz)
     * @param f2            last (hz)
     * @param yscale        vertical scale factor
     * @param array         data to be plotted
     * @param thresh
     * @param xsize         length of x axis in pixel units
     * @param ysize         length of y axis in pixel units
     * @param print_xoffset x offset in pixel units
     * @param print_yoffset y offset in pixel units
     * @param gp
     */
    public static void print_spect_f1(GC gr, Color colour, double f1, double f2, double yscale, double[] array, 
            double thresh, double xsize, double ysize, double print_xoffset, double print_yoffset, double scale,
            global_par gp) {
        // Indirect-dimension trace drawn vertically: frequency along the page's y and intensity
        // along its x, in batched polylines.
        int count = 0, i;
        double x, y, oldx, oldy, intensity;
        int point1, point2;

        // Same 1024-vertex batching as print_spect_f2.
        int MAX_POINTS = 1024;
        int[] xarray =  new int[MAX_POINTS];
        int[] yarray =  new int[MAX_POINTS];
        int[] pts;

        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset *scale;
        print_yoffset = print_yoffset *scale;           
        double plot_factor = ysize / gp.dysize;
        // A negative Hz per pixel gives the same reversed mapping as print_spect_f2_rotated.
        double hzperpix = -(f1 - f2) / (xsize - 1);
        yscale = yscale * plot_factor;

        // Indices come from the F1 trace offset and spacing, and are clamped to size_f1_trace.
        point1 = (int) ((gp.offset_f1_trace - f1) / gp.hzperpt_f1_trace);
        point2 = (int) ((gp.offset_f1_trace - f2) / gp.hzperpt_f1_trace);
        try {
            gr.setForeground(colour);
        } catch (Exception ex){
            gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(), 0, 0, 0));
        }
       
        
        if (point1 < 0) {
            point1 = 0;
        }
        if (point2 >= gp.size_f1_trace) {
            point2 = gp.size_f1_trace;
        }
         
        // Starting x is the position of f1, the right end of the frequency span.
        y = ysize - array[point1] * yscale + print_yoffset;
        oldx = xsize + print_xoffset;
        oldy = y;
        
        // The full-resolution threshold is 20000 points here, against 40000 for the F2 trace.
        if ((point2 - point1) < 20000) {  
        // plot all the points
            for (i = point1; i < point2; i++) {
                // Same reversed mapping as print_spect_f2_rotated, using the F1 trace fields.
                x = xsize + ((f1 - gp.offset_f1_trace) + i * gp.hzperpt_f1_trace) / hzperpix + print_xoffset;
                y = ysize - array[i] * yscale + print_yoffset;
                if (y < 0.0) {
                    y = 0.0;
                }
                if ((Math.abs(x - oldx) > thresh) || (Math.abs(y - oldy) > thresh)) {
                    xarray[count] = (int) x;
                    yarray[count] = (int) y;
                    oldx = x;
                    oldy = y;
                    count ++;
                }
                // Flush rule as in print_spect_f2: when full or at the last index.
                if ((count >= MAX_POINTS) || (i >= (point2-1))) {
                    if (count >= 2) {
                        pts = new int[2*count];
                        for (int j = 0; j < count; j++) {
                            // The y value goes first in each pair, which turns the trace on its
                            // side.
                            pts[2*j] = yarray[j];
                            pts[2*j+1] = xarray[j];
                        }
                        gr.drawPolyline(pts);
                        count = 0;
                    }
                }        
            }
        } else { 	
        // plot every third point 
            for (i = point1+1; i < point2-1; i+=3) {
                // Same three-point peak-keeping pass, reading F1 fields; the [i-1, i+1] window
                // stays in bounds.
                x = xsize + ((f1 - gp.offset_f1_trace) + i * gp.hzperpt_f1_trace) / hzperpix + print_xoffset;
                intensity = array[i];
                if ((Math.abs(array[i - 1])) > (Math.abs(intensity))) {
                    intensity = array[i - 1];
                }
                if ((Math.abs(array[i + 1])) > (Math.abs(intensity))) {
                    intensity = array[i + 1];
                }
                y = ysize - intensity * yscale + print_yoffset;
                if (y < 0.0) {
                    y = 0.0;
                }
                if ((Math.abs(x - oldx) > thresh) || (Math.abs(y - oldy) > thresh)) {
                    xarray[count] = (int) x;
                    yarray[count] = (int) y;
                    oldx = x;
                    oldy = y;
                    count++;
                }
                // Final pass falls in [point2-4, point2-2], so the buffer is flushed at the end.
                if ((count >= MAX_POINTS) || (i >= (point2-4))) {
                    if (count >= 2) {
                        pts = new int[2*count];
                        for (int j = 0; j < count; j++) {
                            pts[2*j] = yarray[j];
                            pts[2*j+1] = xarray[j];
                        }
                        gr.drawPolyline(pts);
                        count = 0;
                    }
                }        
            }
        }
    }
    
    /**
     * 
     * @param gr            Canvas GraphicsContext
     * @param colour
     * @param f1            offset (hz)
     * @param f2            last (hz)
     * @param yscale        vertical scale factor 
     * @param array         data to be plotted
     * @param thresh
     * @param xsize         length of x axis in pixel units
     * @param ysize         length of y axis in pixel units
     * @param print_xoffset x offset in pixel units
     * @param print_yoffset y offset in pixel units
     * @param gp
     */
    public static void print_spect_f1_rotated(GC gr, Color colour, double f1, double f2, double yscale, double[] array, 
        double thresh, double xsize, double ysize, double print_xoffset, double print_yoffset, double scale,
        global_par gp) {
        // Draws an indirect-dimension trace horizontally, segment by segment.
        int i;
        double x, y, oldx, oldy;
        int point1, point2;

        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset *scale;
        print_yoffset = print_yoffset *scale;           
        // plot_factor is negative, so adding array * yscale below moves positive intensities
        // upward, just as subtracting does in the other methods.
        double plot_factor = -ysize / gp.dysize;
        // Positive Hz per pixel: f1 maps to the left edge and f2 toward the right.
        double hzperpix = (f1 - f2) / (xsize - 1);
        yscale = yscale * plot_factor;
        
        point1 = (int) ((gp.offset_f1_trace - f1) / gp.hzperpt_f1_trace);
        point2 = (int) ((gp.offset_f1_trace - f2) / gp.hzperpt_f1_trace);

        try {
            gr.setForeground(colour);
        } catch (Exception ex){
            gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(), 0, 0, 0));
        }
        
        if (point1 < 0) { 
            point1 = 0;
        }
        if (point2 >= gp.size_f1_trace) { 
            point2 = gp.size_f1_trace;
        }

        // Pen starts at the left offset at the height of the first sample.
        y = ysize + array[point1] * yscale + print_yoffset;
        oldx = print_xoffset;
        oldy = y;
        
        for (i = point1; i < point2; i++) {
            x = ((f1 - gp.offset_f1_trace) + (i * gp.hzperpt_f1_trace)) / hzperpix + print_xoffset;
            // Example: yscale -0.5 and value 20 give y = ysize - 10 + print_yoffset.
            y = ysize + array[i] * yscale + print_yoffset;
            // Values above the top offset are clipped to it.
            if (y < print_yoffset) {
                y = print_yoffset;
            }
            if ((Math.abs(x - oldx) > thresh) || (Math.abs(y - oldy) > thresh)) {
                // No coordinate swap: frequency runs horizontally.
                gr.drawLine((int) oldx, (int)oldy, (int) x, (int) y);
                oldx = x;
                oldy = y; 
            }
        }
    }
    
    /**
     * 
     * @param gr            Canvas GraphicsContext
     * @param font
     * @param colour
     * @param xsize         length of x axis
     * @param ysize         length of y axis
     * @param print_xoffset x offset
     * @param print_yoffset y offset
     * @param scale         scale factor
     * @param gp
     * @param q             data_par
     * @param q_ind         data_par
     */
    public static void print_parameters_2D(GC gr, Font font, Color colour, double xsize, double ysize,
       double print_xoffset, double print_yoffset, double scale, global_par gp, data_par q, data_par q_ind) {
        // Draws three columns of text under the plot: file and acquisition details, then F2
        // settings, then F1 settings.
        xsize = xsize * scale;
        ysize = ysize * scale;
        print_xoffset = print_xoffset *scale;
        print_yoffset = print_yoffset *scale;           
        // Column step is a third of the plot width plus 10, and the line step is 1.5 font heights,
        // both scaled.
        int x_move = (int) ((gp.plot_xsize / 3. + 10.) * scale);
        int y_move = (int) (1.5 * gp.par_font_height * scale);
        String str = "";
        int x = (int) (print_xoffset + 0.5 * scale);
        // Text begins 12 units below the plot's bottom edge; each column resets y to this value.
        int y = (int) (print_yoffset + (gp.plot_ysize + 12.0) * scale);
        gr.setFont(font);
        try {
            gr.setForeground(colour);
        } catch (Exception ex){
            gr.setForeground(new org.eclipse.swt.graphics.Color(gr.getDevice(), 0, 0, 0));
        }   
        
        // Long paths keep only the last 34 characters, prefixed with "...".
        if (q.data_path.length() > 34) {
            str = "..." + q.data_path.substring(q.data_path.length() - 34);
        } else {
            str = q.data_path;
        }
        // The block number is shown only for VNMR data.
        if (q.data_type == SW_main.data_types.VNMR) {
            gr.drawText(String.format("file: %s  block# %d  expt: %s", str, gp.vblock, q.pulse_sequence), x, y);
        } else {
            gr.drawText(String.format("file: %s  expt: %s", str, q.pulse_sequence), x, y);
        }
        
        y += y_move;
        gr.drawText(String.format("transmitter freq.: %12.6f MHz", q.SFO1), x, y);
        
        y += y_move;
        gr.drawText(String.format("time domain size: %d by %d points", q.TD, q_ind.TD), x, y);
        
        y += y_move;
        // Hz per point divides by TD, so the line is skipped when TD is 0, though y still
        // advances.
        if (q.TD != 0) {
            gr.drawText(String.format("width: %.2f Hz = %.4f ppm = %.6f Hz/pt", q.SFO1*q.SW, q.SW, q.SFO1*q.SW/q.TD), x, y);
        }
        
        y += y_move;
        gr.drawText(String.format("number of scans: %d", q.NS), x, y);
       
        // Second column (F2, from q) starts back at the first text line.
        y = (int)(print_yoffset + (gp.plot_ysize + 12.0) * scale);
        x = (x + x_move);
        
        gr.drawText("F2:", (int)(x - 5.0 * scale), y);
        
        gr.drawText(String.format("freq. of 0 ppm: %.7f MHz", q.SF), x, y);
        y += y_move;
        
        gr.drawText(String.format("processed size: %d complex points", q.SI), x, y);
 
        y += y_move;
        // Window function codes map to display names; TRAF and TRAFS share one label.
        switch (q.WDW) {
            case NONE:
                str = "window function: NONE";
                break;
            case EM:
                str = "window function: Exponential";
                break;
            case GM:
                str = "window function: Lorentz to Gauss";
                break;
            case SINE:
                str = "window function: Sine";
                break;
            case QSINE:
                str = "window function: Sine Squared";
                break;
            case TRAF:
                str = "window function: TRAF";
                break;
            case TRAFS:
                str = "window function: TRAF";
                break;
            case GAUSSIAN:
                str = "window function: Gaussian";
                break;
            default:
                break;
       }

        gr.drawText(str, x, y);
       
        y += y_move;
        // Line-broadening window functions print LB and GB; the others print the sine shift ssb.
        if ((q.WDW == SW_main.windows.EM) || (q.WDW == SW_main.windows.GM) || (q.WDW == SW_main.windows.TRAF) ||
            (q.WDW == SW_main.windows.TRAFS) || (q.WDW == SW_main.windows.GAUSSIAN)) {
            str = String.format("LB: %.3f    GF: %.3f", q.LB, q.GB);
        } else {
            str = String.format("shift: %.1f degrees", q.ssb);
        }
        
        gr.drawText(str, x, y);
       
        y += y_move;
        // Hz/cm divides the span by the unscaled axis length over 10, e.g. 5000 Hz across 200
        // units gives 250; the direct span lies along the width unless rotated.
        if (!gp.rotate_2D) {
            str = String.format("Hz/cm: %.3f    ppm/cm: %.5f", (gp.freq1 - gp.freq2) / (xsize / 10. / scale),
                ((gp.freq1 - gp.freq2) / q.SFO1) / (xsize / 10. / scale));
            gr.drawText(str, x, y);
        } else {
            str = String.format("Hz/cm: %.3f    ppm/cm: %.5f", (gp.freq1 - gp.freq2) / (ysize / 10. / scale),
                ((gp.freq1 - gp.freq2) / q.SFO1) / (ysize / 10. / scale));
            gr.drawText(str, x, y);
        }

        // Third column (F1, from q_ind) starts again at the first line, one column step further
        // right.
        y = (int)(print_yoffset + (gp.plot_ysize + 12.0) * scale);
        x = (x + x_move);
        
        gr.drawText("F1:", (int)(x - 5.0 * scale), y);
        
        gr.drawText(String.format("freq. of 0 ppm: %.7f MHz", q_ind.SF), x, y);
        
        y += y_move;
        gr.drawText(String.format("processed size: %d complex points", q_ind.SI), x, y);
        
        y += y_move;
        // Same naming as for F2, applied to q_ind.WDW.
        switch (q_ind.WDW) {
            case NONE:
                str = "window function: NONE";
                break;
            case EM:
                str = "window function: Exponential";
                break;
            case GM:
                str = "window function: Lorentz to Gauss";
                break;
            case SINE:
                str = "window function: Sine";
                break;
            case QSINE:
                str = "window function: Sine Squared";
                break;
            case TRAF:
                str = "window function: TRAF";
                break;
            case TRAFS:
                str = "window function: TRAF";
                break;
            case GAUSSIAN:
                str = "window function: Gaussian";
                break;
            default:
                break;
        }

        gr.drawText(str, x, y);
        
        y += y_move;
        // Same choice between LB/GB and shift as in the F2 column.
        if ((q_ind.WDW == SW_main.windows.EM) || (q_ind.WDW == SW_main.windows.GM) || (q_ind.WDW == SW_main.windows.TRAF) ||
            (q_ind.WDW == SW_main.windows.TRAFS) || (q_ind.WDW == SW_main.windows.GAUSSIAN)) {
            str = String.format("LB: %.3f    GF: %.3f", q_ind.LB, q_ind.GB);
        } else {
            str = String.format("shift: %.1f degrees", q_ind.ssb);
        }
        
        gr.drawText(str, x, y);
                
        y += y_move;
        // The indirect span is measured along the height unless rotated, the reverse of the F2
        // column.
        if (!gp.rotate_2D) {
            str = String.format("Hz/cm: %.3f    ppm/cm: %.5f", (gp.freq1_indirect - gp.freq2_indirect) / (ysize / 10. / scale),
                ((gp.freq1_indirect - gp.freq2_indirect) / q_ind.SFO1) / (ysize / 10. / scale));
            gr.drawText(str, x, y);
        } else {
            str = String.format("Hz/cm: %.3f    ppm/cm: %.5f", (gp.freq1_indirect - gp.freq2_indirect) / (xsize / 10. / scale),
                ((gp.freq1_indirect - gp.freq2_indirect) / q_ind.SFO1) / (xsize / 10. / scale));
            gr.drawText(str, x, y);
        }
    }
}
