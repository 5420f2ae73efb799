/*
 * Draws a 2D spectrum view onto an SWT GC. draw_2D_view sets the plot margins from the rotation
 * and trace flags and stores the plot size and Hz-per-pixel scales in gp. It then renders the data
 * as colour blocks, as an interpolated image or as contours, and overlays slice traces. Unless
 * only updating, it clears the margins and adds 1D traces, axes, the level legend, cursors, peaks
 * and the title. The image renderers share the static pix cache: a pass with gp.new_2D_view set
 * computes blocks and records them, and later calls replay the cache. Rotation swaps which
 * frequency axis runs horizontally, so most routines have a rotated twin with x and y formulas
 * exchanged.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

public class GraphUtil2D {


    /**
     * Capacity of the point arrays each slice and 1D trace routine allocates; the row and trace
     * routines stop storing points once this many are held.
     */
    public static int MAX_DISP_BUFF = 80000;
    /**
     * Upper bound on cached image blocks; when a full image pass reaches it, caching stops and a
     * message is shown.
     */
    public static int MAX_PIXELS = 300000;
    /**
     * Cache of the blocks drawn by the last full image pass, shared by all four image renderers
     * and replayed while gp.new_2D_view is false; only the first pix_count entries are meaningful.
     */
    public static Pixel_2D pix[] = new Pixel_2D[MAX_PIXELS];
    public static Pixel_2D ovl_pix[] = new Pixel_2D[MAX_PIXELS];
    /**
     * Number of valid leading entries in pix; each full image pass resets it to zero before
     * refilling.
     */
    public static int pix_count;


    /**
     * Paints the whole 2D view from the layout, scale and display settings in gp. With update_only
     * true it returns once the data image and slice traces are drawn, leaving margins, axes,
     * legend, cursors and peaks as they were on the canvas.
     */
    public static void draw_2D_view(GC gr,global_par gp, data_par q,
    		                        data_par q_ind, boolean update_only) {
      Util.check_order(gp);
      // In the unrotated view the F1 trace sits vertically in the right margin and the F2 trace
      // horizontally in the top margin; rotation swaps them, so each margin widens to 250 or 200
      // pixels only when the trace it holds is shown, otherwise 100 or 50.
      if (gp.rotate_2D) {
    	if (gp.f2_trace_on) gp.right_2D = 250;
    	else                gp.right_2D = 100;
	    if (gp.f1_trace_on) gp.top_2D = 200;
        else                gp.top_2D = 50;
      }else {
	    if (gp.f1_trace_on) gp.right_2D = 250;
	    else 		        gp.right_2D = 100;
	    if (gp.f2_trace_on) gp.top_2D = 200;
	    else                gp.top_2D = 50;
      }
	  // Plot area is what the margins leave; for example dxsize 1000, left_2D 80 and right_2D 250
	  // give xsize_2D 670. Later routines read these fields, so they must be set before any
	  // drawing below.
	  gp.xsize_2D = gp.dxsize - gp.left_2D - gp.right_2D;
	  gp.ysize_2D = gp.dysize - gp.top_2D - gp.bottom_2D;
      // Clearing the full canvas first removes the previous image, since the image pass only
      // paints pixels where data reaches a level.
      gr.setBackground(gp.back_colour);
      gr.fillRectangle(0,0,gp.dxsize,gp.dysize);
      if (!gp.rotate_2D) {
       // Dividing by size minus one puts freq1 on the first pixel and freq2 on the last; freq1
       // 5000, freq2 1000 and 801 pixels give 5 Hz per pixel. hzperpix_f1 does the same for the
       // indirect axis along the height.
       gp.hzperpix = (gp.freq1 - gp.freq2)/(gp.xsize_2D -1);
       gp.hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect)/(gp.ysize_2D -1);
      }else {
       // Rotated, the direct axis runs vertically and the indirect axis horizontally, so the pixel
       // counts used for the two scales are swapped.
       gp.hzperpix = (gp.freq1 - gp.freq2)/(gp.ysize_2D -1);
       gp.hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect)/(gp.xsize_2D -1);
      }
      if (gp.display_2D == SW_main.display_modes.IMAGE) {
      // small regions are drawn from an interpolated matrix
      long pixels_x = Math.round((gp.freq1 - gp.freq2)/q.hzperpt);
 	  long pixels_y = Math.round((gp.freq1_indirect - gp.freq2_indirect)/q_ind.hzperpt);
      // Views under 512 by 256 points are few enough to draw from a matrix interpolated at double
      // resolution, which avoids large blocky cells when zoomed in.
      if ((Math.abs(pixels_x)<512) && (Math.abs(pixels_y)<256)) {
        if (!gp.rotate_2D) {
          draw_2D_image_spline(gr,gp,q,q_ind,0);
        }else {
          draw_2D_image_spline_rotated(gr,gp,q,q_ind,0);
        }

      }else {
        if (!gp.rotate_2D) {
          draw_2D_image(gr,gp,q,q_ind,0);
        }else {
          draw_2D_image_rotated(gr,gp,q,q_ind,0);
        }
      }
      }else if (gp.display_2D == SW_main.display_modes.CONTOUR) {
        if (!gp.rotate_2D) {
          draw_2D_contour(gr,gp,q,q_ind,0);
        }else {
          draw_2D_contour_rotated(gr,gp,q,q_ind,0);
        }
      }
      // Each slice trace gets its own baseline: rows are drawn 50, 100, 150 pixels above the
      // bottom edge, columns 40, 120, 200 pixels right of the left edge, each with its own
      // row_scale factor.
      for (int i = 0; i<gp.nslices; i++) {
        if (gp.row_col == SW_main.trace_modes.ROWS) {
          if (!gp.rotate_2D) {
		    drawRowOn2D(gr,gp,q,q_ind,i,50+i*50,gp.row_scale[i]);
		  }else {
            drawRowOn2D_rotated(gr,gp,q,q_ind,i,50+i*50,gp.row_scale[i]);
          }
		}else if (gp.row_col == SW_main.trace_modes.COLUMNS) {
		  if (!gp.rotate_2D) {
		    drawColumnOn2D(gr,gp,q,q_ind,i,40+i*80, gp.row_scale[i]);
		  }else {
            drawColumnOn2D_rotated(gr,gp,q,q_ind,i,40+i*80, gp.row_scale[i]);
          }
		}
	  }
      // Partial updates stop here so the margin decorations drawn by a previous full call stay in
      // place.
      if (update_only) return;
      gr.setBackground(gp.back_colour);
      // Image blocks are centred on their sample and extend past it, so blocks near the edges
      // spill into the margins; painting the four margins afterwards trims the image to the plot
      // rectangle.
      gr.fillRectangle(0,0,gp.left_2D,gp.dysize);   // these four lines erase
      gr.fillRectangle(0,0,gp.dxsize,gp.top_2D);   // outside of the window
      gr.fillRectangle(0,gp.dysize-gp.bottom_2D,
    		            gp.dxsize,gp.bottom_2D);
      gr.fillRectangle(gp.dxsize-gp.right_2D,0,
    		           gp.right_2D,gp.dysize);
      // A stored trace is drawn only when its display flag is on, it was not taken from a scan,
      // and its array exists; the offset of size plus 20 sets its baseline 20 pixels beyond the
      // plot edge.
      if (gp.f1_trace_on && !gp.f1_from_scan && gp.f1_trace != null) {
        if (!gp.rotate_2D) {
          drawF1On2D(gr,gp.xsize_2D+20,gp);
        }else {
          drawF1On2D_rotated(gr,gp.ysize_2D+20,gp);
        }
      }
      if (gp.f2_trace_on && !gp.f2_from_scan && gp.f2_trace != null) {
        if (!gp.rotate_2D) {
          drawF2On2D(gr,gp.ysize_2D+20,gp);
        }else {
          drawF2On2D_rotated(gr,gp.xsize_2D+20,gp);
        }
      }
      // The horizontal axis shows the direct frequencies unless rotated, when it shows the
      // indirect ones; draw_y_axis_2D labels the other axis and also draws the top and right frame
      // lines.
      if (!gp.rotate_2D) {
        GraphUtil.draw_axis(gr,gp.freq1,gp.freq2,0,
        		            gp.axis_offset,gp.xsize_2D,gp, q, q_ind);
        draw_y_axis_2D(gp, q, q_ind, gr, gp.freq1_indirect, gp.freq2_indirect,gp.left_2D,gp.ysize_2D);
      }else {
    	GraphUtil.draw_axis(gr,gp.freq1_indirect,
    			            gp.freq2_indirect,0,
    			            gp.axis_offset,gp.xsize_2D,gp,q,q_ind);
        draw_y_axis_2D(gp, q, q_ind, gr, gp.freq1,
        		       gp.freq2,gp.left_2D,gp.ysize_2D);
      }
      draw_scale(gr,gp);
      draw_scale_button_labels(gr,gp);
      Device device = Display.getCurrent();
      // Cursor lines are drawn in red across the whole plot height and width.
      gr.setForeground(new Color(device,255,0,0));
      // cursor_flag 1 draws one crosshair at cursor1, 2 draws crosshairs at both cursor1 and
      // cursor2; any other value draws none.
      if (gp.cursor_flag == 1) {
        gr.drawLine(SW_main.cursor1_x,gp.top_2D,
        		    SW_main.cursor1_x,gp.dysize-gp.bottom_2D);
        gr.drawLine(gp.left_2D,SW_main.cursor1_y,
        		    gp.xsize_2D+gp.left_2D,SW_main.cursor1_y);
      }else if (gp.cursor_flag == 2) {
        gr.drawLine(SW_main.cursor1_x,gp.top_2D,
        		    SW_main.cursor1_x,gp.dysize-gp.bottom_2D);
        gr.drawLine(gp.left_2D,SW_main.cursor1_y,
        		    gp.xsize_2D+gp.left_2D,SW_main.cursor1_y);
        gr.drawLine(SW_main.cursor2_x,gp.top_2D,
        		    SW_main.cursor2_x,gp.dysize-gp.bottom_2D);
        gr.drawLine(gp.left_2D,SW_main.cursor2_y,
        		    gp.xsize_2D+gp.left_2D,SW_main.cursor2_y);
      }
      // Peaks and their correlation lines are drawn only in the unrotated view, assignments first
      // so peak crosses and labels land on top of them.
      if (gp.n_peaks > 0 && !gp.rotate_2D) {
        draw2D_Assignments(gr,gp,q,q_ind);
        draw2D_Peaks(gr,gp,q,q_ind);
      }
      gr.setForeground(gp.axis_colour);
      gr.setFont(SWTResourceManager.getFont("Arial",SW_main.MEDIUM_FONT,SWT.NORMAL));
      gr.drawText(gp.plot_title,3,10);
    }

    /**
     * Draws the data as one coloured rectangle per data point, in the unrotated layout with the
     * direct axis horizontal; x_offset shifts everything right. Rebuilds the pix cache on a new
     * view, otherwise only replays it.
     */
    private static void draw_2D_image(GC gr,global_par gp, data_par q,
    		                          data_par q_ind, int x_offset) {
	  int old_x, old_y, x, y, j, k, l, lev, old_lev;
	  int point1, point2, point1_f1, point2_f1;

	  // Without real data there is nothing to draw and the cache is left untouched.
	  if (gp.rows_real == null) return;
	  Device device = Display.getCurrent();
	  // unchanged view: redraw from the cached pixel buffer
	  if (!gp.new_2D_view) {
   		// Replay repeats the first pass decision: an entry with a 1 by 1 block one row from the
   		// previous entry becomes a single point, anything else a rectangle. pix[0] is read even
   		// when the cache is empty, so it must hold an object.
   		old_y = pix[0].y;
		for (int i=0; ((i<pix_count) && (i<MAX_PIXELS)); i++) {
		  if ((pix[i].l == 1) && (pix[i].k == 1) &&
		   (Math.abs(pix[i].y - old_y) == 1)) {
			gr.setForeground(new Color(device,pix[i].red,
					         pix[i].green,pix[i].blue));
			gr.drawPoint(pix[i].x, pix[i].y);
		  }else {
		    gr.setBackground(new Color(device,pix[i].red,
		    		         pix[i].green,pix[i].blue));
			gr.fillRectangle(pix[i].x - pix[i].l, pix[i].y - pix[i].k,
							  2 * pix[i].l, 2 * pix[i].k);
		  }
		  old_y = pix[i].y;
		}
		return;
	  }
	  // A data point's frequency is offset minus index times hzperpt, so the view edges invert to
	  // indices; offset 6000, freq1 5000, freq2 1000 and 10 Hz per point give points 100 to 500.
	  point1 = (int)Math.round((q.offset - gp.freq1)/q.hzperpt);
	  point2 = (int)Math.round((q.offset - gp.freq2)/q.hzperpt);
	  point1_f1 = (int)Math.round((q_ind.offset - gp.freq1_indirect)/q_ind.hzperpt);
	  point2_f1 = (int)Math.round((q_ind.offset - gp.freq2_indirect)/q_ind.hzperpt);

	  // Indices are clamped into the data: point2 is cut to the last index, and a point1 outside
	  // the array restarts from index 0.
	  if (point2 >= q.SI) point2 = q.SI - 1;
	  if ((point1 < 0) || (point1 >= q.SI)) point1 = 0;
	  if (point2_f1 >= q_ind.SI) point2_f1 = q_ind.SI - 1;
	  if ((point1_f1 < 0) || (point1_f1 >= q_ind.SI)) point1_f1 = 0;

	  // Start position and level against which the first drawn sample is compared when skipping
	  // repeats.
	  old_x = gp.left_2D + x_offset;
	  old_y = gp.dysize - gp.bottom_2D;
	  old_lev = 0;

	  // k and l are half the block height and width, about the number of pixels per data point in
	  // each direction; 400 pixels over 256 points rounds to k 2. When points outnumber pixels the
	  // result rounds to 0 and is raised to 1.
	  k = (int)Math.round((double)gp.ysize_2D/(double)(point2_f1 - point1_f1));
	  l = (int)Math.round((double)gp.xsize_2D/(double)(point2 - point1));
	  if (k == 0) k = 1;
	  if (l == 0) l = 1;

	  // Previously used cache entries are reset to the background colour and zero geometry before
	  // the count restarts at zero.
	  for (int i=0; ((i<pix_count) && (i<MAX_PIXELS)); i++) {
        pix[i].blue = gp.back_colour.getBlue();
        pix[i].red = gp.back_colour.getRed();
        pix[i].green = gp.back_colour.getGreen();
        pix[i].x = 0;
        pix[i].y = 0;
        pix[i].k = 0;
        pix[i].l = 0;
      }
      pix_count = 0;
	  // Outer loop walks indirect rows i, inner loop direct points j, over the clamped index range
	  // with the end index excluded.
	  for (int i=point1_f1; i<point2_f1; i++) {
		for (j=point1; j<point2; j++) {
		   // The pixel column is the sample's distance from freq1 in pixels; the row counts upward
		   // from the plot bottom, so freq1_indirect sits on the bottom edge.
		   x = (int)Math.round((gp.freq1 - q.offset + j * q.hzperpt)/gp.hzperpix)
		                        + gp.left_2D + x_offset;
		   y = gp.dysize - gp.bottom_2D
				   - (int)Math.round((gp.freq1_indirect - q_ind.offset + i * q_ind.hzperpt)/gp.hzperpix_f1);
		   // calc_level maps the intensity to a colour level index; -1 means the sample is not
		   // drawn.
		   lev = Util_2D.calc_level(gp.rows_real[i][j], gp);
		   // A sample landing on the same pixel as the previously drawn one is skipped unless its
		   // level is higher, so the stronger sample keeps the pixel when points outnumber pixels.
		   if (((x != old_x) || (y != old_y) || (lev > old_lev)) && (lev != -1)) {
        	 // With 1 by 1 blocks and a one-row step, a single point is drawn instead of a 2 by 2
        	 // rectangle.
        	 if ((k == 1) && (l == 1) && (Math.abs(y - old_y) == 1)) {
        	   // Positive samples take the positive level colours; others take the negative level
        	   // colours unless only positive levels are shown.
        	   if (gp.rows_real[i][j] > 0) {
        	     gr.setForeground(new Color(device, gp.pos_level[lev].red,
        	    		          gp.pos_level[lev].green,
        	    		          gp.pos_level[lev].blue));
        	   }else if (! gp.pos_only){
        	     gr.setForeground(new Color(device, gp.neg_level[lev].red,
        	    		          gp.neg_level[lev].green,
        	    		          gp.neg_level[lev].blue));
        	   }
        	   gr.drawPoint(x, y);
        	 }else {
               if (gp.rows_real[i][j] > 0) {
            	 gr.setBackground(new Color(device, gp.pos_level[lev].red,
            	  	    	      	         gp.pos_level[lev].green,
            	  	    	                 gp.pos_level[lev].blue));
        	   }else if (! gp.pos_only){
        	     gr.setBackground(new Color(device, gp.neg_level[lev].red,
             	             	            gp.neg_level[lev].green,
             	   	     	                gp.neg_level[lev].blue));
        	   }
               gr.fillRectangle(x-l,y-k,2*l,2*k);
        	 }
        	 old_x = x;
        	 old_y = y;
        	 old_lev = lev;
        	 // When the cache is full this break leaves only the inner loop, so later rows still
        	 // run but each stops after its first drawn sample.
        	 if (pix_count >= MAX_PIXELS) break;
             pix[pix_count].x = x;
             pix[pix_count].y = y;
             pix[pix_count].l = l;
             pix[pix_count].k = k;
             // Caching tests zero as positive, unlike the drawing test above; an entry is only
             // counted once a colour is stored, so with pos_only a negative sample's slot is
             // reused by the next one.
             if (gp.rows_real[i][j] >= 0) {
            	 pix[pix_count].red = gp.pos_level[lev].red;
             	 pix[pix_count].blue = gp.pos_level[lev].blue;
             	 pix[pix_count].green = gp.pos_level[lev].green;
                 pix_count ++;
             }else if ((gp.rows_real[i][j] <= 0) && (! gp.pos_only)){
            	 pix[pix_count].red = gp.neg_level[lev].red;
             	 pix[pix_count].blue = gp.neg_level[lev].blue;
             	 pix[pix_count].green = gp.neg_level[lev].green;
                 pix_count ++;
             }
           }
		}
	  }
	  // Reaching the cache limit is reported to the user; the message suggests raising the floor
	  // so fewer samples reach a level.
	  if (pix_count >= MAX_PIXELS) Util.show_and_log("Display buffer exceeded, Raise the floor!");
	  // Clearing the flag makes the next call replay the cache instead of recomputing.
	  gp.new_2D_view = false;
	}

	/**
	 * Rotated twin of draw_2D_image: indirect rows run horizontally and direct points vertically,
	 * so k is the half-width from the plot width over indirect points and l the half-height from
	 * the plot height over direct points.
	 */
	private static void draw_2D_image_rotated(GC gr, global_par gp, data_par q,
		    								  data_par q_ind, int x_offset) {
	  int old_x, old_y, x, y, j, k, l, lev, old_lev;
	  int point1, point2, point1_f1, point2_f1;

	  if (gp.rows_real == null) return;
	  Device device = Display.getCurrent();
	  if (!gp.new_2D_view) {
   		old_y = pix[0].y;
		for (int i=0; ((i<pix_count) && (i<MAX_PIXELS)); i++) {
		  if ((pix[i].l == 1) && (pix[i].k == 1) &&
		   (Math.abs(pix[i].y - old_y) == 1)) {
			gr.setForeground(new Color(device,pix[i].red,
					         pix[i].green,pix[i].blue));
			gr.drawPoint(pix[i].x, pix[i].y);
		  }else {
		 	gr.setBackground(new Color(device,pix[i].red,
		    		         pix[i].green,pix[i].blue));
			// the same 2k by 2l block as the full pass below
			gr.fillRectangle(pix[i].x - pix[i].k, pix[i].y - pix[i].l,
							  2 * pix[i].k, 2 * pix[i].l);
		  }
		  old_y = pix[i].y;
		}
		return;
	  }
	  point1 = (int)Math.round((q.offset - gp.freq1)/q.hzperpt);
	  point2 = (int)Math.round((q.offset - gp.freq2)/q.hzperpt);
	  point1_f1 = (int)Math.round((q_ind.offset - gp.freq1_indirect)/q_ind.hzperpt);
	  point2_f1 = (int)Math.round((q_ind.offset - gp.freq2_indirect)/q_ind.hzperpt);

	  if (point2 >= q.SI) point2 = q.SI - 1;
	  if ((point1 < 0) || (point1 >= q.SI)) point1 = 0;
	  if (point2_f1 >= q_ind.SI) point2_f1 = q_ind.SI - 1;
	  if ((point1_f1 < 0) || (point1_f1 >= q_ind.SI)) point1_f1 = 0;

	  old_x = gp.left_2D + x_offset;
	  old_y = gp.dysize - gp.bottom_2D;
	  old_lev = 0;

	  // Block sizes follow the swapped axes; 670 pixels over 134 indirect points gives k 5, so
	  // each block is 10 pixels wide.
	  k = (int)Math.round((double)gp.xsize_2D/(double)(point2_f1 - point1_f1));
	  l = (int)Math.round((double)gp.ysize_2D/(double)(point2 - point1));
	  if (k == 0) k = 1;
	  if (l == 0) l = 1;

	  for (int i=0; ((i<pix_count) && (i<MAX_PIXELS)); i++) {
        pix[i].blue = gp.back_colour.getBlue();
        pix[i].red = gp.back_colour.getRed();
        pix[i].green = gp.back_colour.getGreen();
        pix[i].x = 0;
        pix[i].y = 0;
        pix[i].k = 0;
        pix[i].l = 0;
      }
      pix_count = 0;
	  for (int i=point1_f1; i<point2_f1; i++) {
		for (j=point1; j<point2; j++) {
		   // The horizontal position now comes from the indirect index i and the vertical position
		   // from the direct index j.
		   x = (int)Math.round((gp.freq1_indirect - q_ind.offset + i * q_ind.hzperpt)/gp.hzperpix_f1)
		                        + gp.left_2D + x_offset;
		   y = gp.dysize - gp.bottom_2D
				   - (int)Math.round((gp.freq1 - q.offset + j * q.hzperpt)/gp.hzperpix);
		   lev = Util_2D.calc_level(gp.rows_real[i][j], gp);
		   if (((x != old_x) || (y != old_y) || (lev > old_lev)) && (lev != -1)) {
        	 if ((k == 1) && (l == 1) && (Math.abs(y - old_y) == 1)) {
        	   if (gp.rows_real[i][j] > 0) {
        	     gr.setForeground(new Color(device, gp.pos_level[lev].red,
        	    		          gp.pos_level[lev].green,
        	    		          gp.pos_level[lev].blue));
        	   }else if (! gp.pos_only){
        	     gr.setForeground(new Color(device, gp.neg_level[lev].red,
        	    		          gp.neg_level[lev].green,
        	    		          gp.neg_level[lev].blue));
        	   }
        	   gr.drawPoint(x, y);
        	 }else {
               if (gp.rows_real[i][j] > 0) {
            	 gr.setBackground(new Color(device, gp.pos_level[lev].red,
            	  	    	      	         gp.pos_level[lev].green,
            	  	    	                 gp.pos_level[lev].blue));
        	   }else if (! gp.pos_only){
        	     gr.setBackground(new Color(device, gp.neg_level[lev].red,
             	             	            gp.neg_level[lev].green,
             	   	     	                gp.neg_level[lev].blue));
        	   }
               // Rectangles are 2k wide and 2l tall, matching the swapped block sizes and the
               // replay above.
               gr.fillRectangle(x-k,y-l,2*k,2*l);
        	 }
        	 old_x = x;
        	 old_y = y;
        	 old_lev = lev;
        	 if (pix_count >= MAX_PIXELS) break;
             pix[pix_count].x = x;
             pix[pix_count].y = y;
             pix[pix_count].l = l;
             pix[pix_count].k = k;
             if (gp.rows_real[i][j] >= 0) {
            	 pix[pix_count].red = gp.pos_level[lev].red;
             	 pix[pix_count].blue = gp.pos_level[lev].blue;
             	 pix[pix_count].green = gp.pos_level[lev].green;
                 pix_count ++;
             }else if ((gp.rows_real[i][j] <= 0) && (! gp.pos_only)){
            	 pix[pix_count].red = gp.neg_level[lev].red;
             	 pix[pix_count].blue = gp.neg_level[lev].blue;
             	 pix[pix_count].green = gp.neg_level[lev].green;
                 pix_count ++;
             }
           }
		}
	  }
	  if (pix_count >= MAX_PIXELS) Util.show_and_log("Display buffer exceeded (2)\nRaise the floor!");
	  gp.new_2D_view = false;
	}

	/**
	 * Interpolated image for small views in the unrotated layout: the data is resampled at twice
	 * the resolution in each dimension and drawn with half-size blocks, sharing the pix cache and
	 * replay logic of draw_2D_image.
	 */
	private static void draw_2D_image_spline(GC gr, global_par gp, data_par q,
		    								 data_par q_ind, int x_offset) {
	  int old_x, old_y, x, y, j, k, l, lev, old_lev;
	  int point1, point2, point1_f1, point2_f1;

	  if (gp.rows_real == null) return;
	  Device device = Display.getCurrent();
	  if (!gp.new_2D_view) {
   		// Replay is identical to draw_2D_image because the cached entries store final pixel
   		// positions and block sizes.
   		old_y = pix[0].y;
		for (int i=0; ((i<pix_count) && (i<MAX_PIXELS)); i++) {
		  if ((pix[i].l == 1) && (pix[i].k == 1) &&
		   (Math.abs(pix[i].y - old_y) == 1)) {
			gr.setForeground(new Color(device,pix[i].red,
					         pix[i].green,pix[i].blue));
			gr.drawPoint(pix[i].x, pix[i].y);
		  }else {
		 	gr.setBackground(new Color(device,pix[i].red,
		    		         pix[i].green,pix[i].blue));
			gr.fillRectangle(pix[i].x - pix[i].l, pix[i].y - pix[i].k,
							  2 * pix[i].l, 2 * pix[i].k);
		  }
		  old_y = pix[i].y;
		}
		return;
	  }
      for (int i=0; ((i<pix_count) && (i<MAX_PIXELS)); i++) {
         pix[i].blue = gp.back_colour.getBlue();
         pix[i].red = gp.back_colour.getRed();
         pix[i].green = gp.back_colour.getGreen();
         pix[i].x = 0;
         pix[i].y = 0;
         pix[i].k = 0;
         pix[i].l = 0;
      }
      pix_count = 0;
	  // One extra point is taken on each side so the interpolated samples reach the plot edges;
	  // the clamps below keep the widened range inside the data.
	  point1 = (int)Math.round((q.offset - gp.freq1)/q.hzperpt) - 1;
	  point2 = (int)Math.round((q.offset - gp.freq2)/q.hzperpt) + 1;
	  point1_f1 = (int)Math.round((q_ind.offset - gp.freq1_indirect)/q_ind.hzperpt) - 1;
	  point2_f1 = (int)Math.round((q_ind.offset - gp.freq2_indirect)/q_ind.hzperpt) + 1;

	  if (point2 >= q.SI) point2 = q.SI - 1;
	  if ((point1 < 0) || (point1 >= q.SI)) point1 = 0;
	  if (point2_f1 >= q_ind.SI) point2_f1 = q_ind.SI - 1;
	  if ((point1_f1 < 0) || (point1_f1 >= q_ind.SI)) point1_f1 = 0;

	  old_x = gp.left_2D + x_offset;
	  old_y = gp.dysize - gp.bottom_2D;
	  old_lev = 0;
	  // The 0.5 factor halves the block size because there are twice as many interpolated samples.
	  // As in draw_2D_image, k comes from the plot height and l from the plot width, matching the
	  // fill below, which uses l horizontally and k vertically.
	  k = (int)Math.round(0.5 *(double)gp.ysize_2D/(double)(point2_f1 - point1_f1));
	  l = (int)Math.round(0.5 *(double)gp.xsize_2D/(double)(point2 - point1));
	  if (k == 0) k = 1;
	  if (l == 0) l = 1;
	  // matrix at twice the resolution in both dimensions
	  float buff_mat[][] = new float[2*(point2_f1 - point1_f1 + 1)][2*(point2 - point1 + 1)];
	  // interpolate_2D fills buff_mat for the clamped index range; element [0][0] corresponds to
	  // data point point1_f1, point1, as the index arithmetic below assumes.
	  Contour.interpolate_2D(gp.rows_real,buff_mat,point1,point2,point1_f1,point2_f1);
	  // Loop indices run in half-point units, so j 199 lies halfway between data points 99 and
	  // 100; the frequency formula therefore uses half of hzperpt.
	  for (int i=2*point1_f1; i<2*point2_f1; i++) {
		for (j=2*point1; j<2*point2; j++) {
		   x = (int)Math.round((gp.freq1 - q.offset + j * q.hzperpt/2.0)/gp.hzperpix)
		                        + gp.left_2D + x_offset;
		   y = gp.dysize - gp.bottom_2D
				   - (int)Math.round((gp.freq1_indirect - q_ind.offset + i * q_ind.hzperpt/2.0)/gp.hzperpix_f1);
		   // Subtracting twice the start indices turns the half-point loop index into a buff_mat
		   // index starting at zero.
		   lev = Util_2D.calc_level(buff_mat[i-2*point1_f1][j-2*point1], gp);
		   if (((x != old_x) || (y != old_y) || (lev > old_lev)) && (lev != -1)) {
        	 if ((k == 1) && (l == 1) && (Math.abs(y - old_y) == 1)) {
        	   if (buff_mat[i-2*point1_f1][j-2*point1] > 0) {
        	     gr.setForeground(new Color(device, gp.pos_level[lev].red,
        	    		          gp.pos_level[lev].green,
        	    		          gp.pos_level[lev].blue));
        	   	}else if (! gp.pos_only){
        	     gr.setForeground(new Color(device, gp.neg_level[lev].red,
        	    		          gp.neg_level[lev].green,
        	    		          gp.neg_level[lev].blue));
        	   	}
        	   	gr.drawPoint(x, y);
        	 }else {
               if (buff_mat[i-2*point1_f1][j-2*point1] > 0) {
            	  gr.setBackground(new Color(device, gp.pos_level[lev].red,
            	  	    	      	             gp.pos_level[lev].green,
            	  	    	                 gp.pos_level[lev].blue));
        	   }else if (! gp.pos_only){
        		 gr.setBackground(new Color(device, gp.neg_level[lev].red,
                 	             	             gp.neg_level[lev].green,
                 	   	     	             gp.neg_level[lev].blue));
        	   }
               gr.fillRectangle(x-l,y-k,2*l,2*k);
        	 }
        	 old_x = x;
        	 old_y = y;
        	 old_lev = lev;
        	 // As in draw_2D_image, a full cache ends only the current row.
        	 if (pix_count >= MAX_PIXELS) break;
        	 pix[pix_count].x = x;
        	 pix[pix_count].y = y;
        	 pix[pix_count].l = l;
        	 pix[pix_count].k = k;
        	 if (buff_mat[i-2*point1_f1][j-2*point1] >= 0) {
        		 pix[pix_count].red = gp.pos_level[lev].red;
        		 pix[pix_count].blue = gp.pos_level[lev].blue;
        		 pix[pix_count].green = gp.pos_level[lev].green;
                 pix_count ++;
        	 }else if ((buff_mat[i-2*point1_f1][j-2*point1] <= 0) && (! gp.pos_only)){
        		 pix[pix_count].red = gp.neg_level[lev].red;
          		 pix[pix_count].blue = gp.neg_level[lev].blue;
          		 pix[pix_count].green = gp.neg_level[lev].green;
                 pix_count ++;
        	 }
           }
		}
	  }
	  if (pix_count >= MAX_PIXELS) Util.show_and_log("Display buffer exceeded (3)\nRaise the floor!");
	  // The next call replays the cached interpolated image without interpolating again.
	  gp.new_2D_view = false;
	}

	/**
	 * Rotated twin of draw_2D_image_spline: interpolated samples with the indirect axis horizontal
	 * and the direct axis vertical, block sizes k horizontal and l vertical.
	 */
	private static void draw_2D_image_spline_rotated(GC gr, global_par gp, data_par q,
		    								 	     data_par q_ind, int x_offset) {
	   int old_x, old_y, x, y, j, k, l, lev, old_lev;
	   int point1, point2, point1_f1, point2_f1;

	   if (gp.rows_real == null) return;
	   Device device = Display.getCurrent();
	   if (!gp.new_2D_view) {
   		 old_y = pix[0].y;
		 for (int i=0; ((i<pix_count) && (i<MAX_PIXELS)); i++) {
		   if ((pix[i].l == 1) && (pix[i].k == 1) &&
		   (Math.abs(pix[i].y - old_y) == 1)) {
			 gr.setForeground(new Color(device,pix[i].red,
					          pix[i].green,pix[i].blue));
			 gr.drawPoint(pix[i].x, pix[i].y);
		   }else {
			 gr.setBackground(new Color(device,pix[i].red,
		    		          pix[i].green,pix[i].blue));
			 gr.fillRectangle(pix[i].x - pix[i].k, pix[i].y - pix[i].l,
							  2 * pix[i].k, 2 * pix[i].l);
		   }
		   old_y = pix[i].y;
		 }
		 return;
	   }
       for (int i=0; ((i<pix_count)); i++) {
          pix[i].blue = gp.back_colour.getBlue();
          pix[i].red = gp.back_colour.getRed();
          pix[i].green = gp.back_colour.getGreen();
          pix[i].x = 0;
          pix[i].y = 0;
          pix[i].k = 0;
          pix[i].l = 0;
       }
       pix_count = 0;
	   point1 = (int)Math.round((q.offset - gp.freq1)/q.hzperpt) - 1;
	   point2 = (int)Math.round((q.offset - gp.freq2)/q.hzperpt) + 1;
	   point1_f1 = (int)Math.round((q_ind.offset - gp.freq1_indirect)/q_ind.hzperpt) - 1;
	   point2_f1 = (int)Math.round((q_ind.offset - gp.freq2_indirect)/q_ind.hzperpt) + 1;

	   if (point2 >= q.SI) point2 = q.SI - 1;
	   if ((point1 < 0) || (point1 >= q.SI)) point1 = 0;
	   if (point2_f1 >= q_ind.SI) point2_f1 = q_ind.SI - 1;
	   if ((point1_f1 < 0) || (point1_f1 >= q_ind.SI)) point1_f1 = 0;

	   old_x = gp.left_2D + x_offset;
	   old_y = gp.dysize - gp.bottom_2D;
	   old_lev = 0;
	   // Half-size blocks over the swapped axes: k from the plot width over indirect points, l
	   // from the plot height over direct points.
	   k = (int)Math.round(0.5 *(double)gp.xsize_2D/(double)(point2_f1 - point1_f1));
	   l = (int)Math.round(0.5 *(double)gp.ysize_2D/(double)(point2 - point1));
	   if (k == 0) k = 1;
	   if (l == 0) l = 1;
	   float buff_mat[][] = new float[2*(point2_f1 - point1_f1 + 1)][2*(point2 - point1 + 1)];
	   Contour.interpolate_2D(gp.rows_real,buff_mat,point1,point2,point1_f1,point2_f1);
	   for (int i=2*point1_f1; i<2*point2_f1; i++) {
		 for (j=2*point1; j<2*point2; j++) {
		   // Horizontal position from the half-point indirect index, vertical from the half-point
		   // direct index, measured upward from the plot bottom.
		   x = (int)Math.round((gp.freq1_indirect - q_ind.offset + i * q_ind.hzperpt/2.0)/gp.hzperpix_f1)
		                        + gp.left_2D + x_offset;
		   y = gp.dysize - gp.bottom_2D
				   - (int)Math.round((gp.freq1 - q.offset + j * q.hzperpt/2.0)/gp.hzperpix);
		   lev = Util_2D.calc_level(buff_mat[i-2*point1_f1][j-2*point1], gp);
		   if (((x != old_x) || (y != old_y) || (lev > old_lev)) && (lev != -1)) {
        	 if ((k == 1) && (l == 1) && (Math.abs(y - old_y) == 1)) {
        	   if (buff_mat[i-2*point1_f1][j-2*point1] > 0) {
        	     gr.setForeground(new Color(device, gp.pos_level[lev].red,
        	    		          gp.pos_level[lev].green,
        	    		          gp.pos_level[lev].blue));
        	   	}else if (! gp.pos_only){
        		 gr.setForeground(new Color(device, gp.neg_level[lev].red,
        	    		          gp.neg_level[lev].green,
        	    		          gp.neg_level[lev].blue));
        	   	}
        	   	gr.drawPoint(x, y);
        	 }else {
               if (buff_mat[i-2*point1_f1][j-2*point1] > 0) {
            	  gr.setBackground(new Color(device, gp.pos_level[lev].red,
            	  	    	      	             gp.pos_level[lev].green,
            	  	    	                 gp.pos_level[lev].blue));
        	   }else if (! gp.pos_only){
        		 gr.setBackground(new Color(device, gp.neg_level[lev].red,
                 	             	             gp.neg_level[lev].green,
                 	   	     	             gp.neg_level[lev].blue));
        	   }
               gr.fillRectangle(x-k,y-l,2*k,2*l);
        	 }
        	 old_x = x;
        	 old_y = y;
        	 old_lev = lev;
        	 if (pix_count >= MAX_PIXELS) break;
        	 pix[pix_count].x = x;
        	 pix[pix_count].y = y;
        	 pix[pix_count].l = l;
        	 pix[pix_count].k = k;
        	 if (buff_mat[i-2*point1_f1][j-2*point1] >= 0) {
        		 pix[pix_count].red = gp.pos_level[lev].red;
        		 pix[pix_count].blue = gp.pos_level[lev].blue;
        		 pix[pix_count].green = gp.pos_level[lev].green;
                 pix_count ++;
        	 }else if ((buff_mat[i-2*point1_f1][j-2*point1] <= 0) && (! gp.pos_only)){
        		 pix[pix_count].red = gp.neg_level[lev].red;
          		 pix[pix_count].blue = gp.neg_level[lev].blue;
          		 pix[pix_count].green = gp.neg_level[lev].green;
                 pix_count ++;
        	 }
           }
		 }
	   }
	   if (pix_count >= MAX_PIXELS) Util.show_and_log("Display buffer exceeded \nRaise the floor!");
	   gp.new_2D_view = false;
	}

	/**
	 * Draws contour line segments computed by Contour.do_contours, positive levels then negative
	 * levels, each coloured by its level. Segment coordinates are in data point units, scaled to
	 * pixels by the ratio of Hz per point to Hz per pixel.
	 */
	private static void draw_2D_contour(GC gr, global_par gp, data_par q,
		    		                    data_par q_ind, int x_offset) {
	  double ratio, ratio_f1;
      int x_off, y_off, y_orig, x1, y1, x2, y2;
      Device device = Display.getCurrent();
      // Pixel x equals left_2D plus (freq1 minus offset plus x times hzperpt) over hzperpix, which
      // splits into x times ratio plus this constant; offset 6000, freq1 5000 and 5 Hz per pixel
      // give left_2D minus 200.
      x_off = gp.left_2D - (int)Math.round((q.offset - gp.freq1)/gp.hzperpix) + x_offset;
      y_off = (int)Math.round((q_ind.offset - gp.freq1_indirect)/gp.hzperpix_f1);
      // Pixels per data point along each axis; 10 Hz per point at 5 Hz per pixel gives 2.
      ratio = q.hzperpt/gp.hzperpix;
      ratio_f1 = q_ind.hzperpt/gp.hzperpix_f1;
      // Baseline for vertical positions, shifted by the indirect offset so segment y values in
      // points map to rows measured upward from the plot bottom.
      y_orig = gp.dysize - gp.bottom_2D + y_off;
      // Contours are recomputed only for a new view; otherwise the segment lists from the previous
      // computation are redrawn.
      if (gp.new_2D_view) {
        Contour.do_contours(gp, q, q_ind);
      }
      for (int i=0;i<gp.n_segments; i++) {
    	gr.setForeground(new Color(device, gp.pos_level[gp.seg_pos[i].level].red,
    		                       gp.pos_level[gp.seg_pos[i].level].green,
    		                       gp.pos_level[gp.seg_pos[i].level].blue));
         x1 = (int)Math.round(gp.seg_pos[i].x1 * ratio) + x_off;
         y1 = y_orig - (int)Math.round(gp.seg_pos[i].y1 * ratio_f1);
         x2 = (int)Math.round(gp.seg_pos[i].x2 * ratio) + x_off;
         y2 = y_orig - (int)Math.round(gp.seg_pos[i].y2 * ratio_f1);
         gr.drawLine(x1,y1,x2,y2);
      }
      for (int i=0; i<gp.n_segments_neg;i++) {
    	gr.setForeground(new Color(device, gp.neg_level[gp.seg_neg[i].level].red,
                                   gp.neg_level[gp.seg_neg[i].level].green,
                                   gp.neg_level[gp.seg_neg[i].level].blue));
         x1 = (int)Math.round(gp.seg_neg[i].x1 * ratio) + x_off;
         y1 = y_orig - (int)Math.round(gp.seg_neg[i].y1 * ratio_f1);
         x2 = (int)Math.round(gp.seg_neg[i].x2 * ratio) + x_off;
         y2 = y_orig - (int)Math.round(gp.seg_neg[i].y2 * ratio_f1);
         gr.drawLine(x1,y1,x2,y2);
	  }
      gp.new_2D_view = false;
	}

	/**
	 * Rotated contour drawing: a segment's indirect coordinate becomes horizontal and its direct
	 * coordinate vertical, with the offsets and ratios swapped to match.
	 */
	private static void draw_2D_contour_rotated(GC gr, global_par gp, data_par q,
		    		                    		data_par q_ind, int x_offset) {
	  double ratio, ratio_f1;
      int x_off, y_off, y_orig, x1, y1, x2, y2;
      Device device = Display.getCurrent();
      x_off = gp.left_2D - (int)Math.round((q_ind.offset - gp.freq1_indirect)/gp.hzperpix_f1) + x_offset;
      y_off = (int)Math.round((q.offset - gp.freq1)/gp.hzperpix);
      ratio = q.hzperpt/gp.hzperpix;
      ratio_f1 = q_ind.hzperpt/gp.hzperpix_f1;
      y_orig = gp.dysize - gp.bottom_2D + y_off;
      if (gp.new_2D_view) {
    	Contour.do_contours(gp, q, q_ind);
      }

      for (int i=0;i<gp.n_segments; i++) {
    	gr.setForeground(new Color(device, gp.pos_level[gp.seg_pos[i].level].red,
    		                       gp.pos_level[gp.seg_pos[i].level].green,
    		                       gp.pos_level[gp.seg_pos[i].level].blue));
        // Segment y, in indirect points, scales by ratio_f1 to a horizontal pixel, and x, in
        // direct points, by ratio to a vertical one.
        x1 = (int)Math.round(gp.seg_pos[i].y1 * ratio_f1) + x_off;
        y1 = y_orig - (int)Math.round(gp.seg_pos[i].x1 * ratio);
        x2 = (int)Math.round(gp.seg_pos[i].y2 * ratio_f1) + x_off;
        y2 = y_orig - (int)Math.round(gp.seg_pos[i].x2 * ratio);
        gr.drawLine(x1,y1,x2,y2);
      }
      for (int i=0;i<gp.n_segments_neg;i++) {
    	gr.setForeground(new Color(device, gp.neg_level[gp.seg_neg[i].level].red,
                                   gp.neg_level[gp.seg_neg[i].level].green,
                                   gp.neg_level[gp.seg_neg[i].level].blue));
        x1 = (int)Math.round(gp.seg_neg[i].y1 * ratio_f1) + x_off;
        y1 = y_orig - (int)Math.round(gp.seg_neg[i].x1 * ratio);
        x2 = (int)Math.round(gp.seg_neg[i].y2 * ratio_f1) + x_off;
        y2 = y_orig - (int)Math.round(gp.seg_neg[i].x2 * ratio);
        gr.drawLine(x1,y1,x2,y2);
	  }
      gp.new_2D_view = false;
	}
	    

    /**
     * Draws the legend in the right margin: names of correlation types that are enabled and
     * present on at least one peak, then a colour bar per contour level with only the first and
     * last levels labelled in thousands.
     */
    private static void draw_scale(GC gr, global_par gp) {
    	int y = gp.dysize - gp.bottom_2D -60;
    	int x = gp.dxsize - 80;
    	int h = 15;
    	int w = 25;
      int i;
      Device device = Display.getCurrent();
      gr.setFont(SWTResourceManager.getFont("Arial",SW_main.MEDIUM_FONT,SWT.NORMAL));
      // Each type name appears only when its display toggle is on and at least one peak has a
      // correlation of that type; names stack 20 pixels apart starting 60 pixels above the plot
      // bottom.
      boolean anycor = false;
      for (i = 0; i < gp.n_peaks; i++) {
        if (gp.peaks[i].n_cosy > 0) anycor = true;
      }
      if (gp.showCOSYcorr && anycor) {gr.setForeground(gp.cosy_colour);gr.drawText("COSY",x,y);}
      y += 20;
      anycor = false;
      for (i = 0; i < gp.n_peaks; i++) {
        if (gp.peaks[i].n_tocsy > 0) anycor = true;
      }
      if (gp.showTOCSYcorr && anycor) {gr.setForeground(gp.tocsy_colour);gr.drawText("TOCSY",x,y);}
      y += 20;
      anycor = false;
      for (i = 0; i < gp.n_peaks; i++) {
        if (gp.peaks[i].n_noesy > 0) anycor = true;
      }
      if (gp.showNOESYcorr && anycor) {gr.setForeground(gp.noesy_colour);gr.drawText("NOESY",x,y);}
      anycor = false;
      for (i = 0; i < gp.n_peaks; i++) {
        if (gp.peaks[i].n_hmbc > 0) anycor = true;
      }
      y += 20;
      if (gp.showHMBCcorr && anycor) {gr.setForeground(gp.hmbc_colour);gr.drawText("HMBC",x,y);}

      gr.setFont(SWTResourceManager.getFont("Arial",SW_main.SMALL_FONT,SWT.NORMAL));
      // Positive level bars start at the vertical middle of the plot and stack upward, one 15
      // pixel bar per level.
      y = gp.ysize_2D/2 + gp.top_2D;
      for (i=0; i<gp.n_levels; i++) {
    	if ((i==0) || (i==gp.n_levels-1)) {
    	  gr.setForeground(gp.axis_colour);
          // Level values are shown divided by 1000 with no decimals, so a level of 25000 is
          // labelled 25.
          String text = String.format("%.0f",gp.pos_level[i].value/1000.0);
          text = text.trim();
          Point size = gr.textExtent(text);
          // With negative levels also shown, the positive first-level label moves up one bar
          // height to leave room for the negative label drawn at the midpoint.
          if (!gp.pos_only) {
        	gr.drawText(text,gp.dxsize-40-size.x,y-h);
          }else {
        	gr.drawText(text,gp.dxsize-40-size.x,y);  
          }
    	}
        gr.setBackground(new Color(device, gp.pos_level[i].red,
                                     gp.pos_level[i].green,
                                     gp.pos_level[i].blue));
        gr.fillRectangle(gp.dxsize - 35,y,w,h);
        gr.setBackground(gp.back_colour);
        y = y-h;

      }
      // Negative level bars are skipped when only positive levels are displayed.
      if (gp.pos_only) return;
      // Negative bars start from the same midpoint and stack downward.
      y = gp.ysize_2D/2 + gp.top_2D;
      for (i=0; i<gp.n_levels; i++) {
    	if ((i==0) || (i==gp.n_levels-1)) {
    	  gr.setForeground(gp.axis_colour);
          String text = String.format("%.0f",gp.neg_level[i].value/1000.0);
          text = text.trim();
          Point size = gr.textExtent(text);
          gr.drawText(text,gp.dxsize-40-size.x,y);
    	}
        gr.setBackground(new Color(device, gp.neg_level[i].red,
                gp.neg_level[i].green,
                gp.neg_level[i].blue));
        gr.fillRectangle(gp.dxsize - 35,y,w,h);
        gr.setBackground(gp.back_colour);
        y = y+h;
      }
    }
    
    /**
     * Draws four text labels right-aligned 10 pixels from the right edge, stacked 25 pixels apart
     * from the top of the canvas.
     */
    private static void draw_scale_button_labels(GC gr, global_par gp) {
    	int x = gp.dxsize - 10;
    	int y = 5;
    	int spacing = 25;
        gr.setForeground(gp.axis_colour);
        gr.setFont(SWTResourceManager.getFont("Arial",SW_main.SMALL_FONT,SWT.NORMAL));
        String msg = "Floor:";
        Point size = gr.textExtent(msg);
    	gr.drawText(msg,x - size.x, y);
    	y += spacing;
    	msg = "Range:";
        size = gr.textExtent(msg);
    	gr.drawText(msg,x - size.x,y);
    	y += spacing;
    	msg = "Trace:";
        size = gr.textExtent(msg);
    	gr.drawText(msg,x - size.x, y);
    	y += spacing;
    	msg="1D Scale:";
        size = gr.textExtent(msg);
    	gr.drawText(msg, x-size.x,y);
    }
    


    /**
     * Draws the vertical axis for the range f1 down to f2 along ysize pixels from the plot bottom,
     * with alternating labelled and short ticks, plus the top and right plot frame lines, and in
     * phase mode a marker at the pivot point.
     */
    private static void draw_y_axis_2D(global_par gp, data_par q, data_par q_ind,
    		                           GC gr, double f1, double f2, int x_offset,
    		                           int ysize) {
      String str, number;
      double range, tic_space, unitperpix;
	  double ts, pow10, first_tic, ft, tic;
	  int i, iexp, x, old_y, y;
      tic_space = 0.1;
      gr.setFont(SWTResourceManager.getFont("Arial",SW_main.MEDIUM_FONT,SWT.NORMAL));
      gr.setForeground(gp.axis_colour);
      // For PPM the Hz limits are divided by the spectrometer frequency of whichever dimension is
      // vertical: the indirect one unrotated, the direct one rotated.
      if (gp.axis_unit_indirect == SW_main.units.PPM) {
    	if (!gp.rotate_2D) {
    	  f1 /= q_ind.SF; f2 /= q_ind.SF;
    	}else {
    	  f1 /= q.SF; f2 /= q.SF;	
    	}
      }
      // Normalises the range to a mantissa from 1 to under 10 with a power-of-ten exponent; 4000
      // becomes 4.0 with iexp 3, and 0.35 becomes 3.5 with iexp -1.
      iexp = 0;
	  range = f1 - f2;
	  // Axis units per pixel, using size minus one so f1 and f2 land on the end pixels.
	  unitperpix = (f1 - f2)/(double)(ysize -1);
      if (range>=1) {
    	while (range >= 10) {
          range = range/10;
          iexp = iexp + 1;
        }
      }else{
    	while (range < 1) {
          range = range*10;
          iexp = iexp - 1;
    	}
      }
      // Tick spacing is chosen as a fraction of the decade from the mantissa; values of 10000 or
      // more use the coarser column. A mantissa of 4.0 selects 0.1, which becomes 100 Hz at iexp
      // 3.
      if (Math.abs(f1)<10000) {
        if ((range<1) && (range>=0.5)) {tic_space = 0.02;
        }else if ((range<2) && (range>=1)) {tic_space = 0.05;
        }else if ((range<5) && (range>=2)) {tic_space = 0.1;
        }else if ((range<10) && (range>=5)) {tic_space = 0.2;
        }
      }else {
        if ((range<1) && (range>=0.5)) {tic_space = 0.05;
        }else if ((range<2) && (range>=1)) {tic_space = 0.1;
        }else if ((range<5) && (range>=2)) {tic_space = 0.2;
        }else if ((range<10) && (range>=5)) {tic_space = 0.5;
        }
      }
      pow10 = Math.pow(10,iexp);
      ts = tic_space;
      tic_space = tic_space*pow10;
      // First tick is the multiple of the spacing nearest to f1 minus one spacing; f1 4870 with
      // spacing 100 gives round(47.7) times 100, which is 4800.
      first_tic = tic_space*Math.round((f1 - tic_space)/tic_space);
      ft = first_tic/pow10;
      x = x_offset;
      y = gp.dysize - gp.bottom_2D;
      str="";
      // The axis title names the unit and dimension; in 3D data it also names the X, Y or Z plane
      // axis shown vertically.
      if (gp.rotate_2D) {
    	if (q.data_mode == SW_main.modes.MODE_3D) {
          if (gp.axis_unit_indirect == SW_main.units.HZ) {
            str = "Hz \nX(F3)";
          }else if (gp.axis_unit_indirect == SW_main.units.PPM) {
            str = "PPM \nX(F3)";
          }
        }else {
          if (gp.axis_unit_indirect == SW_main.units.HZ) {
            str = "Hz \n(F2)";
          }else if (gp.axis_unit_indirect == SW_main.units.PPM) {
            str = "PPM \n(F2)";
          }
    	}
      }else {
        if ((q.data_mode == SW_main.modes.MODE_3D) && (gp.mode_3D == SW_main.modes_3D.XY)) {
          if (gp.axis_unit_indirect == SW_main.units.HZ) {
            str = "Hz Y\n(F2)";
          }else if (gp.axis_unit_indirect == SW_main.units.PPM) {
            str = "PPM Y\n(F2)";
          }
        }else if ((q.data_mode == SW_main.modes.MODE_3D) && (gp.mode_3D == SW_main.modes_3D.XZ)) {
          if (gp.axis_unit_indirect == SW_main.units.HZ) {
            str = "Hz Z\n(F1)";
          }else if (gp.axis_unit_indirect == SW_main.units.PPM) {
            str = "PPM Z\n(F1)";
          }
        }else {
          if (gp.axis_unit_indirect == SW_main.units.HZ) {
            str = "Hz \n(F1)";
          }else if (gp.axis_unit_indirect == SW_main.units.PPM) {
            str = "PPM \n(F1)";
          }
        }
      }
      gr.drawText(str,1,gp.top_2D);
      tic = first_tic;
      // i == 0 marks a labelled (major) tick
      if ((tic_space < 0.001) || (tic_space > 10000)) {
        if ((ft/(4*ts) - Math.round(ft/(4*ts))) > 0.001) {
          i = 1;
        }else {
          i = 0;
        }
      }else if (((ft/(2*ts) - Math.round(ft/(2*ts))) > 0.001)) {
        i = 1;
      }else {
        i = 0;
      }
      // Ticks step downward from f1 until more than ysize pixels away; each step also draws the
      // axis line from the previous tick position to the new one.
      while ((int)((f1 - tic)/unitperpix) <= ysize) {
     old_y = y;
     y = gp.dysize - gp.bottom_2D - (int)Math.round((f1 - tic)/unitperpix);
     gr.drawLine(x,old_y,x,y);
     // Ticks alternate: labelled ticks are 10 pixels long, the ones between them 5 pixels.
     if (i==0) {
    	  gr.drawLine(x,y,x-10,y);
          // Labels too close to the top or bottom edge are suppressed so they do not collide with
          // the axis title or the horizontal axis.
          if ((y>gp.top_2D+30) && (y<gp.dysize-20-gp.bottom_2D)) {
            // Decimal places follow the tick spacing: below 0.001 four places, down to none once
            // the spacing reaches 1.
            if (tic_space < 0.001) {
              number=String.format("%.4f",tic);
            }else if (tic_space < 0.01) {
              number=String.format("%.3f",tic);
            }else if (tic_space < 0.1) {
              number=String.format("%.2f",tic);
            }else if (tic_space < 1) {
              number=String.format("%.1f",tic);
            }else if (tic_space < 10) {
              number=String.format("%.0f",tic);
            }
            else if (tic_space < 100) {
              number=String.format("%.0f",tic);
            }
            else if (tic_space < 1000) {
              number=String.format("%.0f",tic);
            }
            else if (tic_space < 10000) {
              number=String.format("%.0f",tic);
            }else if (tic_space < 100000) {
              number=String.format("%.0f",tic);
            }else {
              number=String.format("%.0f",tic);
            }
            number = number.trim();
            Point size = gr.textExtent(number);
            gr.drawText(number,x-15-size.x,y-size.y/2);
          }
          i=1;
        }else {
          gr.drawLine(x,y,x-5,y);
          i=0;
        }
        tic = tic - tic_space;
      }
      // The axis line is finished to the top, then the top edge and the right edge of the plot
      // frame are drawn.
      gr.drawLine(x,y,x,gp.top_2D);
      gr.drawLine(x_offset,gp.top_2D, gp.xsize_2D+x_offset, gp.top_2D);
      gr.drawLine(gp.xsize_2D+x_offset, gp.top_2D,gp.xsize_2D+x_offset,gp.dysize - gp.bottom_2D);
      // In phase mode the pivot data point converts to a frequency as offset minus pivot times
      // hzperpt, divided by SF for PPM, and is marked by a thick line across the left margin at
      // that height.
      if (gp.phase_mode) {
    	if (gp.axis_unit_indirect == SW_main.units.HZ) {
    	  y = gp.dysize - gp.bottom_2D -
    	      (int)Math.round((f1 - (q_ind.offset - gp.pivot_ind * q_ind.hzperpt))/unitperpix);
        }else if (gp.axis_unit_indirect == SW_main.units.PPM) {
          y = gp.dysize - gp.bottom_2D - (int)Math.round((f1 -
              				(q_ind.offset - gp.pivot_ind * q_ind.hzperpt)
                            /q_ind.SF)/unitperpix);
    	}
        gr.setForeground(new Color(Display.getCurrent(),255,100,100));
        gr.setLineWidth(3);
        gr.drawLine(0,y,x_offset,y);
      }
    }

    /**
     * Draws one indirect slice as a trace over the image: row slice_no[n] of the data plotted
     * across the direct axis, its baseline yoffset pixels above the plot bottom and its intensity
     * multiplied by scale.
     */
    private static void drawRowOn2D(GC gr, global_par gp, data_par q,
    		                        data_par q_ind,
    		                        int n, int yoffset, double scale) {
      int[] xvalues, yvalues;
      xvalues = new int[MAX_DISP_BUFF];
      yvalues = new int[MAX_DISP_BUFF];

      int point1, point2, y, x, oldx, oldy, npoints, i;
      double a, hzperpix;
      String freq_label;

      npoints = 0;
      // A slice index outside the indirect dimension draws nothing.
      if ((gp.slice_no[n] < 0) || (gp.slice_no[n] >= q_ind.SI)) return;
      // Recomputed locally with the same formula as the unrotated gp.hzperpix.
      hzperpix = (gp.freq1 - gp.freq2)/(gp.xsize_2D - 1);

      point1 = (int)Math.round((q.offset - gp.freq1)/q.hzperpt);
      point2 = (int)Math.round((q.offset - gp.freq2)/q.hzperpt);

      if (point1 < 0) point1 = 0;

      if (point2 >= q.SI) point2 = q.SI - 1;

      // The first point's clamped height places the frequency label 20 pixels above the trace
      // start.
      y = gp.dysize - (int)(gp.rows_real[gp.slice_no[n]][point1] * scale) - gp.bottom_2D - yoffset;
      // Trace heights are clamped to stay 2 pixels inside the plot's top and bottom edges.
      if (y > gp.dysize - gp.bottom_2D - 2) y = gp.dysize - gp.bottom_2D - 2;
      if (y < gp.top_2D + 2) y = gp.top_2D + 2;
      oldx = gp.left_2D;
      oldy = y;
      if (gp.axis_unit == SW_main.units.PPM) {
        // The label gives the slice's indirect frequency, offset minus index times hzperpt, in PPM
        // or Hz.
        freq_label = String.format("%.2f ppm",(q_ind.offset - gp.slice_no[n] * q_ind.hzperpt)/q_ind.SF);
      }else {
        freq_label = String.format("%.2f Hz.",q_ind.offset - gp.slice_no[n] * q_ind.hzperpt);
      }
      gr.setFont(SWTResourceManager.getFont("Arial",SW_main.SMALL_FONT,SWT.NORMAL));
      gr.setBackground(gp.back_colour);
      gr.setForeground(gp.axis_colour);
      gr.drawText(freq_label,gp.left_2D+5,y-20);
      for (i = point1; i <= point2; i++) {
        x = gp.left_2D + (int)Math.round((gp.freq1 - q.offset + i * q.hzperpt)/hzperpix);
        if (gp.phase_mode) {
          // Phase correction angle in degrees rises linearly from ph0 by ph1 across the points and
          // is converted to radians by 0.0174533; ph0 10 and ph1 90 at the middle point give 55
          // degrees. The plotted value is real times cosine minus imaginary times sine.
          a = 0.0174533 * (gp.ph0 + (double)i / (double)q.SI * gp.ph1);
          y = gp.dysize - (int)(scale * (gp.rows_real[gp.slice_no[n]][i] * Math.cos(a) -
                                        gp.rows_imag[gp.slice_no[n]][i] * Math.sin(a)))
                              - gp.bottom_2D - yoffset;
        }else {
          y = gp.dysize - (int)(gp.rows_real[gp.slice_no[n]][i] * scale) - gp.bottom_2D - yoffset;
        }
        if (y > gp.dysize - gp.bottom_2D - 2) y = gp.dysize - gp.bottom_2D - 2;
        if (y < gp.top_2D + 2) y = gp.top_2D + 2;
        // Points are thinned: one is stored only when it moves to a new pixel column or jumps more
        // than 4 pixels, and storage stops at MAX_DISP_BUFF points.
        if (((x != oldx) || (Math.abs(y - oldy) > 4)) && (npoints < MAX_DISP_BUFF)) {
          xvalues[npoints] = x;
          yvalues[npoints] = y;
          npoints++;
          oldx = x;
          oldy = y;
        }
      }
      // The active slice is drawn in the spectrum colour, others in the simulation colour.
      if (n == gp.active_slice) {
    	gr.setForeground(gp.spect_colour);
      }else {
    	gr.setForeground(gp.sim_colour);
      }
      // drawPolyline takes interleaved x and y values; traces with two or fewer stored points are
      // not drawn.
      int[] pts = new int[2*npoints];
      for (int j=0; j<npoints; j++) {
        pts[2*j] = xvalues[j]; pts[2*j+1] = yvalues[j]; 
      }
      if (npoints > 2) gr.drawPolyline(pts);
    }
	    
    /**
     * Rotated row slice: column slice_no[n] of the data, one direct point, plotted across the
     * indirect axis, which is horizontal when rotated.
     */
    private static void drawRowOn2D_rotated(GC gr, global_par gp, data_par q,
    		                                data_par q_ind, int n, int yoffset, double scale) {
      int[] xvalues, yvalues;
      xvalues = new int[MAX_DISP_BUFF];
      yvalues = new int[MAX_DISP_BUFF];
      int point1, point2, y, x, oldx, oldy, npoints, i;
      double a, hzperpix;
      String freq_label;
      npoints = 0;
      // The slice here indexes the direct dimension, so it is checked against q.SI.
      if ((gp.slice_no[n] < 0) || (gp.slice_no[n] >= q.SI)) return;
      hzperpix = (gp.freq1_indirect - gp.freq2_indirect)/(gp.xsize_2D - 1);
      point1 = (int)Math.round((q_ind.offset - gp.freq1_indirect)/q_ind.hzperpt);
      point2 = (int)Math.round((q_ind.offset - gp.freq2_indirect)/q_ind.hzperpt);
      if (point1 < 0) point1 = 0;
      if (point2 >= q_ind.SI) point2 = q_ind.SI - 1;
      y = gp.dysize - (int)(gp.rows_real[point1][gp.slice_no[n]] * scale) - gp.bottom_2D - yoffset;
      if (y > gp.dysize - gp.bottom_2D - 2) y = gp.dysize - gp.bottom_2D - 2;
      if (y < gp.top_2D + 2) y = gp.top_2D + 2;
      oldx = gp.left_2D;
      oldy = y;
      if (gp.axis_unit == SW_main.units.PPM) {
        freq_label = String.format("%.3f ppm",(q.offset - gp.slice_no[n] * q.hzperpt)/q.SF);
      }else {
        freq_label = String.format("%.2f Hz.",q.offset - gp.slice_no[n] * q.hzperpt);
      }
      gr.setFont(SWTResourceManager.getFont("Arial",SW_main.SMALL_FONT,SWT.NORMAL));
      gr.setBackground(gp.back_colour);
      gr.setForeground(gp.axis_colour);
      gr.drawText(freq_label,gp.left_2D+5,y-20);
    for (i = point1; i<= point2; i++) {
      x = gp.left_2D + (int)Math.round((gp.freq1_indirect - q_ind.offset + i * q_ind.hzperpt)/hzperpix);
      if (gp.phase_mode) {
        // Phase angle uses the indirect point index and size, matching the axis being traced.
        a = 0.0174533 * (gp.ph0 + (double)i / (double)q_ind.SI * gp.ph1);
        y = gp.dysize - (int)(scale * (gp.rows_real[i][gp.slice_no[n]] * Math.cos(a) -
                                gp.rows_imag[i][gp.slice_no[n]] * Math.sin(a)))
                      - gp.bottom_2D - yoffset;
      }else {
        y = gp.dysize - (int)(gp.rows_real[i][gp.slice_no[n]] * scale) - gp.bottom_2D - yoffset;
      }
      if (y > gp.dysize - gp.bottom_2D - 2) y = gp.dysize - gp.bottom_2D - 2;
      if (y < gp.top_2D + 2) y = gp.top_2D + 2;
      if (((x != oldx) || (Math.abs(y - oldy) > 4)) && (npoints < MAX_DISP_BUFF)) {
        xvalues[npoints] = x;
        yvalues[npoints] = y;
        npoints++;
        oldx = x;
        oldy = y;
      }
    }
    if (n == gp.active_slice) {
      gr.setForeground(gp.spect_colour);
    }else {
      gr.setForeground(gp.sim_colour);
    }
    int[] pts = new int[2*npoints];
    for (int j=0; j<npoints; j++) {
      pts[2*j] = xvalues[j]; pts[2*j+1] = yvalues[j]; 
    }
    if (npoints > 2) gr.drawPolyline(pts);
   }


  /**
   * Draws one direct-point slice vertically: column slice_no[n] plotted down the indirect axis,
   * with intensity times scale added to left_2D plus yoffset as the horizontal position. Despite
   * their names, xvalues hold vertical pixels and yvalues horizontal ones.
   */
  private static void drawColumnOn2D(GC gr, global_par gp, data_par q, data_par q_ind,
		                             int n, int yoffset, double scale) {
    int[] xvalues, yvalues;
    xvalues = new int[MAX_DISP_BUFF];
    yvalues = new int[MAX_DISP_BUFF];
    int point1, point2, npoints, i;
    double a, hzperpix_f1;
    String freq_label;

    npoints = 0;
    if ((gp.slice_no[n] < 0) || (gp.slice_no[n] >= q.SI)) return;
    hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect)/
    		(double)(gp.ysize_2D - 1);
    point1 = (int)Math.round((q_ind.offset - gp.freq1_indirect)/q_ind.hzperpt);
    point2 = (int)Math.round((q_ind.offset - gp.freq2_indirect)/q_ind.hzperpt);
    if (point1 < 0) point1 = 0;
    if (point2 >= q_ind.SI) point2 = q_ind.SI - 1;
    // The first point's horizontal position places the frequency label near the top of the plot.
    yvalues[0] = (int)(gp.rows_real[point1][gp.slice_no[n]] * scale) + gp.left_2D + yoffset;
    if (gp.axis_unit == SW_main.units.PPM) {
      freq_label = String.format("%.3f ppm",(q.offset - gp.slice_no[n] * q.hzperpt)/q.SF);
    }else {
      freq_label = String.format("%.3f Hz.",q.offset - gp.slice_no[n] * q.hzperpt);
    }
    gr.setFont(SWTResourceManager.getFont("Arial",SW_main.SMALL_FONT,SWT.NORMAL));
 	gr.setForeground(gp.axis_colour);
 	gr.setBackground(gp.back_colour);
 	gr.drawText(freq_label,yvalues[0],gp.top_2D+5);
    for (i = point1; i <= point2; i++) {
      // Vertical position of indirect point i, measured upward from the plot bottom with the full
      // plot height per indirect range.
      xvalues[npoints] = gp.dysize -
    		            (int)Math.round((gp.freq1_indirect - q_ind.offset + i * q_ind.hzperpt)/hzperpix_f1)
                        - gp.bottom_2D;
      if (gp.phase_mode) {
        a = 0.0174533 * (gp.ph0 + (double)i / (double)q_ind.SI * gp.ph1);
        yvalues[npoints] = (int)(scale * (gp.rows_real[i][gp.slice_no[n]] * Math.cos(a) -
                                    gp.irows_real[i][gp.slice_no[n]] * Math.sin(a)))
                               + gp.left_2D + yoffset;
      }else {
        yvalues[npoints] = (int)(gp.rows_real[i][gp.slice_no[n]] * scale) + gp.left_2D + yoffset;
      }
      // Horizontal positions are clamped 2 pixels inside the plot's left and right edges; every
      // point is stored, without thinning.
      if (yvalues[npoints] > gp.xsize_2D + gp.left_2D - 2) yvalues[npoints] = gp.xsize_2D + gp.left_2D - 2;
      if (yvalues[npoints] < gp.left_2D + 2) yvalues[npoints] = gp.left_2D + 2;
      npoints++;
    }
    if (n == gp.active_slice) {
      gr.setForeground(gp.spect_colour);
    }else {
	 gr.setForeground(gp.sim_colour);
    }
    // Pairs are written as (yvalues, xvalues) so intensity runs horizontally and frequency
    // vertically.
    int[] pts = new int[2*npoints];
    for (int j=0; j<npoints; j++) {
      pts[2*j] = yvalues[j]; pts[2*j+1] = xvalues[j]; 
    }
    if (npoints > 2) gr.drawPolyline(pts);
  }

  /**
   * Rotated column slice: row slice_no[n], one indirect point, plotted vertically along the direct
   * axis, which runs up the plot when rotated.
   */
  private static void drawColumnOn2D_rotated(GC gr, global_par gp, data_par q,
		                                     data_par q_ind, int n, int yoffset, double scale) {
    int[] xvalues, yvalues;
    xvalues = new int[MAX_DISP_BUFF];
    yvalues = new int[MAX_DISP_BUFF];
    int point1, point2, npoints, i;
    double a, hzperpix;
    String freq_label;

    npoints = 0;
    if ((gp.slice_no[n] < 0) || (gp.slice_no[n] >= q_ind.SI)) return;
    hzperpix= (gp.freq1 - gp.freq2)/(gp.ysize_2D - 1);
    point1 = (int)Math.round((q.offset - gp.freq1)/q.hzperpt);
    point2 = (int)Math.round((q.offset - gp.freq2)/q.hzperpt);
    if (point1 < 0) point1 = 0;
    if (point2 >= q.SI) point2 = q.SI - 1;
    yvalues[0] = (int)(gp.rows_real[gp.slice_no[n]][point1] * scale) + gp.left_2D + yoffset;
    if (gp.axis_unit == SW_main.units.PPM) {
      freq_label = String.format("%.3f ppm",(q_ind.offset - gp.slice_no[n] * q_ind.hzperpt)/q_ind.SF);
    }else {
      freq_label = String.format("%.2f Hz.",q_ind.offset - gp.slice_no[n] * q_ind.hzperpt);
    }
    gr.setFont(SWTResourceManager.getFont("Arial",SW_main.SMALL_FONT,SWT.NORMAL));
 	gr.setForeground(gp.axis_colour);
 	gr.setBackground(gp.back_colour);
    gr.drawText(freq_label,yvalues[0],gp.top_2D+5);
    for (i = point1; i <= point2; i++) {
      xvalues[npoints] = gp.dysize -
    		             (int)Math.round((gp.freq1 - q.offset + i * q.hzperpt)/hzperpix)
                         - gp.bottom_2D;
      if (gp.phase_mode) {
        a = 0.0174533 * (gp.ph0 + (double)i/(double)q.SI * gp.ph1);
        yvalues[npoints] = (int)(scale * (gp.rows_real[gp.slice_no[n]][i] * Math.cos(a) -
                                    gp.rows_imag[gp.slice_no[n]][i] * Math.sin(a)))
                               + gp.left_2D + yoffset;
      }else {
        yvalues[npoints] = (int)(gp.rows_real[gp.slice_no[n]][i] * scale) + gp.left_2D + yoffset;
      }
      if (yvalues[npoints] > gp.xsize_2D + gp.left_2D - 2) yvalues[npoints] = gp.xsize_2D + gp.left_2D - 2;
      if (yvalues[npoints] < gp.left_2D + 2) yvalues[npoints] = gp.left_2D + 2;
      npoints++;
    }
    if (n == gp.active_slice) {
      gr.setForeground(gp.spect_colour);
    }else {
      gr.setForeground(gp.sim_colour);
    }
    int[] pts = new int[2*npoints];
    for (int j=0; j<npoints; j++) {
      pts[2*j] = yvalues[j]; pts[2*j+1] = xvalues[j]; 
    }
    if (npoints > 2) gr.drawPolyline(pts);
   }

  /**
   * Draws the stored F2 trace horizontally in the top margin, with its own offset, point spacing
   * and length mapped onto the current direct-axis view.
   */
  static void drawF2On2D(GC gr, int yoffset, global_par gp) {
    int[] xvalues, yvalues;
    xvalues = new int[MAX_DISP_BUFF];
    yvalues = new int[MAX_DISP_BUFF];
    int point1, point2, y, x, oldx, oldy, npoints, i;
    double hzperpix;
    npoints = 0;
    hzperpix = (gp.freq1 - gp.freq2)/(gp.xsize_2D - 1);
    // View limits convert to trace indices as in the image routines; the loop below excludes
    // point2.
    point1 = (int)Math.round((gp.offset_f2_trace - gp.freq1)/gp.hzperpt_f2_trace);
    point2 = (int)Math.round((gp.offset_f2_trace - gp.freq2)/gp.hzperpt_f2_trace);
    if (point1 < 0) point1 = 0;
    if (point2 >= gp.size_f2_trace) point2 = gp.size_f2_trace;
    y = gp.dysize - (int)(gp.f2_trace[point1] * gp.f2_trace_scale) - gp.bottom_2D - yoffset;
    if (y > gp.ysize_2D - gp.bottom_2D - 2) y = gp.ysize_2D - gp.bottom_2D - 2;
    if (y < 24) y = 24;
    oldx = gp.left_2D;
    oldy = y;
    for (i = point1; i < point2; i++) {
      // Called with yoffset ysize_2D plus 20, the height works out to top_2D minus 20 minus the
      // scaled value, so the baseline sits 20 pixels above the plot.
      x = gp.left_2D + (int)Math.round((gp.freq1 - gp.offset_f2_trace + i * gp.hzperpt_f2_trace)/hzperpix);
      y = gp.dysize - (int)(gp.f2_trace[i] * gp.f2_trace_scale) - gp.bottom_2D - yoffset;
      // Heights are kept between 24 pixels and 2 pixels above the plot top, confining the trace to
      // the top margin below the title.
      if (y > gp.top_2D - 2) y = gp.top_2D - 2;
      if (y < 24) y = 24;
      // Same thinning as the slice traces: a new pixel column or a jump of more than 4 pixels.
      if (((x != oldx) || (Math.abs(y - oldy) > 4)) && (npoints < MAX_DISP_BUFF)) {
        xvalues[npoints] = x;
        yvalues[npoints] = y;
        npoints++;
        oldx = x;
        oldy = y;
      }
    }
    gr.setForeground(gp.spect_colour);
    int[] pts = new int[2*npoints];
    for (int j=0; j<npoints; j++) {
      pts[2*j] = xvalues[j]; pts[2*j+1] = yvalues[j]; 
    }
    if (npoints > 2) gr.drawPolyline(pts);
  }

  /**
   * Rotated F2 trace, drawn vertically in the right margin because the direct axis is vertical
   * when rotated; intensity moves right from 20 pixels beyond the plot edge.
   */
  static void drawF2On2D_rotated(GC gr, int yoffset, global_par gp) {
    int[] xvalues, yvalues;
    xvalues = new int[MAX_DISP_BUFF];
    yvalues = new int[MAX_DISP_BUFF];
    int point1, point2, y, x, oldx, oldy, npoints, i;
    double hzperpix;
    npoints = 0;
    hzperpix = (gp.freq1 - gp.freq2)/(gp.ysize_2D - 1);
    point1 = (int)Math.round((gp.offset_f2_trace - gp.freq1)/gp.hzperpt_f2_trace);
    point2 = (int)Math.round((gp.offset_f2_trace - gp.freq2)/gp.hzperpt_f2_trace);
    if (point1 < 0) point1 = 0;
    if (point2 >= gp.size_f2_trace) point2 = gp.size_f2_trace;
    y = (int)(gp.f2_trace[point1] * gp.f2_trace_scale) + gp.left_2D + yoffset;
    x = gp.dysize - gp.bottom_2D;
    // Horizontal positions are kept between 2 pixels right of the plot edge and 100 pixels from
    // the canvas edge.
    if (y > gp.dxsize - 100) y = gp.dxsize - 100;
    if (y < gp.xsize_2D + gp.left_2D) y = gp.xsize_2D + gp.left_2D;
    oldx = x;
    oldy = y;
    for (i = point1; i < point2; i++) {
      x = gp.dysize - (int)Math.round((gp.freq1 - gp.offset_f2_trace + i * gp.hzperpt_f2_trace)/hzperpix)
                    - gp.bottom_2D;
      y = (int)(gp.f2_trace[i] * gp.f2_trace_scale) + gp.left_2D + yoffset;
      if (y > gp.dxsize - 100) y = gp.dxsize - 100;
      if (y < gp.xsize_2D + gp.left_2D + 2) y = gp.xsize_2D + gp.left_2D + 2;
      if (((x != oldx) || (Math.abs(y - oldy) > 4)) && (npoints < MAX_DISP_BUFF)) {
        xvalues[npoints] = x;
        yvalues[npoints] = y;
        npoints++;
        oldx = x;
        oldy = y;
      }
    }
    gr.setForeground(gp.spect_colour);
    int[] pts = new int[2*npoints];
    for (int j=0; j<npoints; j++) {
      // Pairs are swapped so intensity runs horizontally and frequency vertically.
      pts[2*j] = yvalues[j]; pts[2*j+1] = xvalues[j]; 
    }
    if (npoints > 2) gr.drawPolyline(pts);
   }

  /**
   * Draws the stored F1 trace vertically in the right margin against the indirect axis, intensity
   * moving right from a baseline 20 pixels beyond the plot.
   */
  static void drawF1On2D(GC gr, int yoffset, global_par gp) {
    int[] xvalues, yvalues;
    xvalues = new int[MAX_DISP_BUFF];
    yvalues = new int[MAX_DISP_BUFF];
    int point1, point2, y, x, oldx, oldy, npoints, i;
    double hzperpix;
    npoints = 0;
    hzperpix = (gp.freq1_indirect - gp.freq2_indirect)/(gp.ysize_2D - 1);
    point1 = (int)Math.round((gp.offset_f1_trace - gp.freq1_indirect)/gp.hzperpt_f1_trace);
    point2 = (int)Math.round((gp.offset_f1_trace - gp.freq2_indirect)/gp.hzperpt_f1_trace);
    if (point1 < 0) point1 = 0;
    if (point2 >= gp.size_f1_trace) point2 = gp.size_f1_trace;
    y = (int)(gp.f1_trace[point1] * gp.f1_trace_scale) + gp.left_2D + yoffset;
    x = gp.dysize - gp.bottom_2D;
    if (y > gp.dxsize - 100) y = gp.dxsize - 100;
    if (y < gp.xsize_2D + gp.left_2D) y = gp.xsize_2D + gp.left_2D;
    oldx = x;
    oldy = y;
    for (i = point1; i < point2; i++) {
      // Vertical position of trace point i along the indirect axis, measured upward from the plot
      // bottom.
      x = gp.dysize - (int)Math.round((gp.freq1_indirect - gp.offset_f1_trace + i * gp.hzperpt_f1_trace)/hzperpix)
                    - gp.bottom_2D;
      y = (int)(gp.f1_trace[i] * gp.f1_trace_scale) + gp.left_2D + yoffset;
      if (y > gp.dxsize - 100) y = gp.dxsize - 100;
      if (y < gp.xsize_2D + gp.left_2D + 2) y = gp.xsize_2D + gp.left_2D + 2;
      if (((x != oldx) || (Math.abs(y - oldy) > 4)) && (npoints < MAX_DISP_BUFF)) {
        xvalues[npoints] = x;
        yvalues[npoints] = y;
        npoints++;
        oldx = x;
        oldy = y;
      }
    }
    int[] pts = new int[2*npoints];
    gr.setForeground(gp.spect_colour);
    for (int j=0; j<npoints; j++) {
     pts[2*j] = yvalues[j]; pts[2*j+1] = xvalues[j]; 
    }
    if (npoints > 2) gr.drawPolyline(pts);
   }

  /**
   * Rotated F1 trace, drawn horizontally in the top margin because the indirect axis is horizontal
   * when rotated; its thinning threshold is 2 pixels instead of 4.
   */
  static void drawF1On2D_rotated(GC gr, int yoffset, global_par gp) {
    int[] xvalues, yvalues;
    xvalues = new int[MAX_DISP_BUFF];
    yvalues = new int[MAX_DISP_BUFF];
    int point1, point2, y, x, oldx, oldy, npoints, i;
    double hzperpix;
    npoints = 0;
    hzperpix = (gp.freq1_indirect - gp.freq2_indirect)/(gp.xsize_2D - 1);
    point1 = (int)Math.round((gp.offset_f1_trace - gp.freq1_indirect)/gp.hzperpt_f1_trace);
    point2 = (int)Math.round((gp.offset_f1_trace - gp.freq2_indirect)/gp.hzperpt_f1_trace);
    if (point1 < 0) point1 = 0;
    if (point2 >= gp.size_f1_trace) point2 = gp.size_f1_trace;
    y = gp.dysize - (int)(gp.f1_trace[point1] * gp.f1_trace_scale) - gp.bottom_2D - yoffset;
    if (y > gp.ysize_2D - gp.bottom_2D - 2) y = gp.ysize_2D - gp.bottom_2D - 2;
    if (y < 24) y = 24;
    oldx = gp.left_2D;
    oldy = y;
    for (i = point1; i < point2; i++) {
      x = gp.left_2D + (int)Math.round((gp.freq1_indirect - gp.offset_f1_trace + i * gp.hzperpt_f1_trace)/hzperpix);
      y = gp.dysize - (int)(gp.f1_trace[i] * gp.f1_trace_scale) - gp.bottom_2D - yoffset;
      if (y > gp.top_2D - 2) y = gp.top_2D - 2;
      if (y < 24) y = 24;
      if (((x != oldx) || (Math.abs(y - oldy) > 2)) && (npoints < MAX_DISP_BUFF)) {
        xvalues[npoints] = x;
        yvalues[npoints] = y;
        npoints++;
        oldx = x;
        oldy = y;
      }
    }
    int[] pts = new int[2*npoints];
    gr.setForeground(gp.spect_colour);
    for (int j=0; j<npoints; j++) {
     pts[2*j] = xvalues[j]; pts[2*j+1] = yvalues[j]; 
    }
    if (npoints > 2) gr.drawPolyline(pts);
  }

  /**
   * Marks each peak with a 20 pixel cross and its label, boxing the active peak; peaks with freq
   * at or below -1E9 are skipped.
   */
  private static void draw2D_Peaks(GC gr, global_par gp, data_par q, data_par q_ind) {
    int x, y;
    gr.setForeground(gp.axis_colour);
    gr.setFont(SWTResourceManager.getFont("Arial",SW_main.MEDIUM_FONT,SWT.NORMAL));
    for (int i = 0; i < gp.n_peaks; i++) {
      if (gp.peaks[i].freq > -1E9) {
        // Peak frequencies in Hz map to pixels with the same scales as the image.
        x = (int)Math.round((gp.freq1 - gp.peaks[i].freq)/gp.hzperpix) + gp.left_2D;
        y = gp.dysize - gp.bottom_2D -
        	(int)Math.round((gp.freq1_indirect - gp.peaks[i].freq_f1)/gp.hzperpix_f1);
        // Only peaks falling inside these bounds are drawn.
        if ((x > gp.left_2D) && (x < gp.dxsize-gp.left_2D) && (y > gp.top_2D) &&
        		(y < gp.dysize - gp.bottom_2D)) {
          gr.drawLine(x-10,y,x+10,y);
          gr.drawLine(x,y-10,x,y+10);
          gr.drawText(gp.peaks[i].label,x-10,y+10);
          if (i == gp.active_peak) gr.drawRectangle(x-10, y-10, 20, 20);
        }
      }
    }
   }

  /**
   * Draws each peak's COSY, TOCSY and NOESY partners as lines from the peak, each type in its
   * colour and only when its toggle is on. Partner shifts are multiplied by SF to get Hz.
   */
  private static void draw2D_Assignments(GC gr, global_par gp, data_par q, data_par q_ind) {
    int x, y, x_end, y_end, i, j;
    for (i = 0; i < gp.n_peaks; i++) {
      if (gp.peaks[i].freq > -1E9) {
        gr.setForeground(gp.cosy_colour);
        for (j = 0; j < gp.peaks[i].n_cosy && gp.showCOSYcorr; j++) {
          // Start point is the peak position, clamped to 2 pixels inside the plot so off-screen
          // peaks still show their lines at the edge.
          x = (int)Math.round((gp.freq1 - gp.peaks[i].freq)/gp.hzperpix) + gp.left_2D;
          y = gp.dysize - gp.bottom_2D - (int)Math.round((gp.freq1_indirect - gp.peaks[i].freq_f1)/gp.hzperpix_f1);
          if (x<gp.left_2D) x = gp.left_2D+2;
          if (x>gp.dxsize-gp.right_2D) x = gp.dxsize-gp.right_2D -2;
          if (y<gp.top_2D) y = gp.top_2D+2;
          if (y>gp.dysize-gp.bottom_2D) y = gp.dysize-gp.bottom_2D-2;
          // A partner with a positive indirect shift gets a solid L-shaped line to its 2D
          // position; otherwise a dashed line runs to the partner's direct shift and rises 5
          // pixels, starting 2 pixels above the peak.
          if (gp.peaks[i].cosy_f1[j] > 0) {
        	gr.setLineStyle(SWT.LINE_SOLID);  
            x_end = (int)Math.round((gp.freq1 - gp.peaks[i].cosy[j] * q.SF)/gp.hzperpix) + gp.left_2D;
            y_end = gp.dysize - gp.bottom_2D -
            	    (int)Math.round((gp.freq1_indirect - gp.peaks[i].cosy_f1[j] * q_ind.SF)/gp.hzperpix_f1);
          }else {
        	gr.setLineStyle(SWT.LINE_DASH);
        	y -= 2;
            x_end = (int)Math.round((gp.freq1 - gp.peaks[i].cosy[j] * q.SF)/gp.hzperpix) + gp.left_2D;
            y_end = y - 5;
          }
          // End points are clamped inside the plot with the same 2 pixel margin as the start.
          if (x_end < gp.left_2D) x_end = gp.left_2D+2;
          if (x_end > gp.dxsize - gp.right_2D) x_end = gp.dxsize - gp.right_2D - 2;
          if (y_end < gp.top_2D) y_end = gp.top_2D+2;
          if (y_end > gp.dysize-gp.bottom_2D) y_end = gp.dysize-gp.bottom_2D -2;
          // The line goes horizontally at the peak's height, then vertically to the end point.
          gr.drawLine(x, y, x_end, y);
          gr.drawLine(x_end, y, x_end, y_end);
         }
        // TOCSY correlations follow the same rules in the TOCSY colour.
        gr.setForeground(gp.tocsy_colour);
        for (j = 0; j < gp.peaks[i].n_tocsy && gp.showTOCSYcorr; j++) {
          x = (int)Math.round((gp.freq1 - gp.peaks[i].freq)/gp.hzperpix) + gp.left_2D;
          y = gp.dysize - gp.bottom_2D - (int)Math.round((gp.freq1_indirect - gp.peaks[i].freq_f1)/gp.hzperpix_f1);
          if (x<gp.left_2D) x = gp.left_2D+2;
          if (x>gp.dxsize-gp.right_2D) x = gp.dxsize-gp.right_2D -2;
          if (y<gp.top_2D) y = gp.top_2D+2;
          if (y>gp.dysize-gp.bottom_2D) y = gp.dysize-gp.bottom_2D -2;
          if (gp.peaks[i].tocsy_f1[j] > 0) {
            gr.setLineStyle(SWT.LINE_SOLID);
   	        x_end = (int)Math.round((gp.freq1 - gp.peaks[i].tocsy[j] * q.SF)/gp.hzperpix) + gp.left_2D;
            y_end = gp.dysize - gp.bottom_2D -
            		(int)Math.round((gp.freq1_indirect - gp.peaks[i].tocsy_f1[j] * q_ind.SF)/gp.hzperpix_f1);
          }else {
            gr.setLineStyle(SWT.LINE_DASH);
            y -= 2;
            x_end = (int)Math.round((gp.freq1 - gp.peaks[i].tocsy[j] * q.SF)/gp.hzperpix) + gp.left_2D;
            y_end = y - 5;
          }
          if (x_end < gp.left_2D) x_end = gp.left_2D+2;
          if (x_end > gp.dxsize - gp.right_2D) x_end = gp.dxsize - gp.right_2D - 2;
          if (y_end < gp.top_2D) y_end = gp.top_2D+2;
          if (y_end > gp.dysize-gp.bottom_2D)  y_end = gp.dysize-gp.bottom_2D -2 ;
          gr.drawLine(x, y, x_end, y);
          gr.drawLine(x_end, y, x_end, y_end);
         }
        // NOESY correlations follow the same rules in the NOESY colour.
        gr.setForeground(gp.noesy_colour);
        for (j = 0; j < gp.peaks[i].n_noesy && gp.showNOESYcorr; j++) {  
          x = (int)Math.round((gp.freq1 - gp.peaks[i].freq)/gp.hzperpix) + gp.left_2D;
          y = gp.dysize - gp.bottom_2D - (int)Math.round((gp.freq1_indirect - gp.peaks[i].freq_f1)/gp.hzperpix_f1);
          if (x<gp.left_2D) x = gp.left_2D+2;
          if (x>gp.dxsize-gp.right_2D) x = gp.dxsize-gp.right_2D -2;
          if (y<gp.top_2D) y = gp.top_2D+2;
          if (y>gp.dysize-gp.bottom_2D) y = gp.dysize-gp.bottom_2D -2;
          if (gp.peaks[i].noesy_f1[j] > 0) {
        	gr.setLineStyle(SWT.LINE_SOLID);
        	x_end = (int)Math.round((gp.freq1 - gp.peaks[i].noesy[j] * q.SF)/gp.hzperpix) + gp.left_2D;
            y_end =  gp.dysize - gp.bottom_2D -
            		(int)Math.round((gp.freq1_indirect - gp.peaks[i].noesy_f1[j]* q_ind.SF)/gp.hzperpix_f1);
          }else {
        	gr.setLineStyle(SWT.LINE_DASH);
            y -= 2;
            x_end = (int)Math.round((gp.freq1 - gp.peaks[i].noesy[j] * q.SF)/gp.hzperpix) + gp.left_2D;
            y_end = y - 5;
          }
          if (x_end < gp.left_2D) x_end = gp.left_2D+2;
          if (x_end > gp.dxsize - gp.right_2D) x_end = gp.dxsize - gp.right_2D - 2;
          if (y_end < gp.top_2D) y_end = gp.top_2D+2;
          if (y_end > gp.dysize-gp.bottom_2D)  y_end = gp.dysize-gp.bottom_2D -2 ;
          gr.drawLine(x, y, x_end, y);
          gr.drawLine(x_end, y, x_end, y_end);
        }
      }
    }
   }
  
}
