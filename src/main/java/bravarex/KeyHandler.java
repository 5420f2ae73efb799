/*
 * Maps SWT key events onto actions over the shared state in SW_main. View shortcuts delegate to
 * DisplayButtons, and 'a' and 'd' set the observed frequency of the selected transition. Arrows
 * rescale the display or move the transition index, F1 opens a PDF manual, and digit keys with a
 * modifier store or recall three regions of interest. The 'a', 'd', arrow and ROI-recall branches
 * set SW_main.update_spect before calling canvas.redraw. The ROI-store branches only record values
 * and redraw nothing.
 */
package bravarex;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class KeyHandler {
	
	/**
	 * Several checks are separate ifs, not else-ifs, so a single event can set off more than one
	 * action. The 1 step arrow branches skip Ctrl, so Ctrl+Left and Ctrl+Right step 5.
	 */
	public static void keyPressed(KeyEvent e){
	     if (e.character == 'f')
	    	 DisplayButtons.fullButtonClick();
	     if (e.character == 'z')
	    	 DisplayButtons.zoomButtonClick();
	     if (e.character == 'l')
	    	 DisplayButtons.lastButtonClick();  // 'l' for last:  also 'd' as "delete picked peak
	     if (e.character == 'a'){
	    	 // autoPick starts from the calculated frequency of the peak at gp.trans_index, and
	    	 // its result is stored as that same peak's observed frequency. trans_index must lie
	    	 // inside calc_peaks.
	    	 SW_main.gp.calc_peaks[SW_main.gp.trans_index].obs_freq = PeakPick.autoPick(SW_main.gp.calc_peaks[SW_main.gp.trans_index].calc_freq, SW_main.gp, SW_main.q, SW_main.sp);
	    	 SW_main.update_spect = true;
	    	 SW_main.canvas.redraw();
	     }
	     if (e.character == 'd'){
	    	 // Zeroes the observed frequency of the selected transition, the same entry that 'a'
	    	 // fills in.
	    	 SW_main.gp.calc_peaks[SW_main.gp.trans_index].obs_freq = 0;
	    	 SW_main.update_spect = true;
	    	 SW_main.canvas.redraw(); 
	     }


	     
	     if (e.keyCode == SWT.ARROW_UP){
	        // In 1D each Up multiplies expt_scale by 1.05 and each Down divides by it, so 1.0 goes
	        // to 1.05 and back to 1.0.
	        if (SW_main.gp.display_mode == SW_main.modes.MODE_1D)
	        	SW_main.gp.expt_scale = SW_main.gp.expt_scale * 1.05;
	        else {
	        	// Otherwise both floor and ceiling are scaled by 0.83333 here and by 1.2 for Down.
	        	// Up then Down gives 0.83333 × 1.2 = 0.999996, so the levels return close to, not
	        	// exactly to, where they were.
	        	Util_2D.rescale_floor_2D(0.83333, SW_main.gp);
	        	Util_2D.rescale_ceiling_2D(0.83333, SW_main.gp);
	        	SW_main.gp.new_2D_view = true;
	        }
			SW_main.update_spect = true;
			SW_main.canvas.redraw();
	     }
	     else if (e.keyCode == SWT.ARROW_DOWN){
		    if (SW_main.gp.display_mode == SW_main.modes.MODE_1D)
		    	SW_main.gp.expt_scale /= 1.05;
		    else {
	        	Util_2D.rescale_floor_2D(1.2, SW_main.gp);
	        	Util_2D.rescale_ceiling_2D(1.2, SW_main.gp);
	        	SW_main.gp.new_2D_view = true;
		    }
			SW_main.update_spect = true;
			SW_main.canvas.redraw();
	    }
	  	    
	    else if (e.keyCode == SWT.ARROW_LEFT && (e.stateMask & SWT.CTRL) == 0){
	        // Plain Left raises trans_index by one, clamped at n_trans - 1.
	        SW_main.gp.trans_index = SW_main.gp.trans_index + 1;
			if (SW_main.gp.trans_index >= SW_main.sp.n_trans)
		     	SW_main.gp.trans_index = SW_main.sp.n_trans -1 ; 	    	
			SW_main.update_spect = true;
			SW_main.canvas.redraw();
	    }
	 		 
	    
	     if ((e.stateMask & SWT.CTRL) != 0  && e.keyCode == SWT.ARROW_LEFT){
	        // Ctrl+Left steps by five with the same clamp: trans_index 8 with n_trans 10 becomes
	        // 13, then 9.
	        SW_main.gp.trans_index = SW_main.gp.trans_index + 5;
			if (SW_main.gp.trans_index >= SW_main.sp.n_trans)
		    	SW_main.gp.trans_index = SW_main.sp.n_trans - 1;	
			SW_main.update_spect = true;
			SW_main.canvas.redraw();
	     }
	 		
	    if (e.keyCode == SWT.ARROW_RIGHT && (e.stateMask & SWT.CTRL) == 0){
		    	// Plain Right lowers trans_index by one and stops at 0.
		    	SW_main.gp.trans_index = SW_main.gp.trans_index - 1;
				if (SW_main.gp.trans_index <= 0)
			     	SW_main.gp.trans_index = 0 ; 	    	
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
		    }
	    
	    if ((e.stateMask & SWT.CTRL) != 0  && e.keyCode == SWT.ARROW_RIGHT){
	        // Ctrl+Right steps down by five, floored at 0: 3 becomes -2, then 0.
	        SW_main.gp.trans_index = SW_main.gp.trans_index - 5;
			if (SW_main.gp.trans_index <= 0)
		    	SW_main.gp.trans_index = 0;	
			SW_main.update_spect = true;
			SW_main.canvas.redraw();
	     }

	 	// F1 opens the manual
	 	if (e.keyCode ==  SWT.F1)
	 	{
	 		if (Desktop.isDesktopSupported()) { 
	 		    try {	 		    	
	 		    	// The manual path is built from SW_main.parentFolder. Any exception from open,
	 		    	// such as a missing file or no registered viewer, is shown and logged with its
	 		    	// message instead of propagating.
	 		    	File pdfFile = new File(SW_main.parentFolder + "/docs/BravaRex.pdf");
	 		        Desktop.getDesktop().open(pdfFile);	 		        
	 		    } 
	 		    catch (Exception ex) { 
	 		    	Util.show_and_log("no application for this file type?? " + SW_main.parentFolder + "/docs/BravaRex.pdf", ex.getMessage()); 
	 		    	}
	 		} 	 		
	 		else  {
				// Reached when java.awt.Desktop is unavailable on this platform, so no open is
				// attempted.
				Util.show_and_log("Current desktop not supported");
	 		}
	 	}
	     
	     // store ROI
	     if ((e.stateMask & SWT.CTRL) != 0  && e.keyCode ==  '1'){
	    	 // Ctrl with 1, 2 or 3 saves the current F2 window (freq1 to freq2) and F1 window
	    	 // (freq1_indirect to freq2_indirect) into that ROI slot.
	    	 SW_main.gp.roi_1_f2_left = SW_main.gp.freq1;
	    	 SW_main.gp.roi_1_f2_right = SW_main.gp.freq2;
	    	 SW_main.gp.roi_1_f1_left = SW_main.gp.freq1_indirect;
	    	 SW_main.gp.roi_1_f1_right = SW_main.gp.freq2_indirect;
	     }
	     if ((e.stateMask & SWT.CTRL) != 0  && e.keyCode ==  '2'){
	    	 SW_main.gp.roi_2_f2_left = SW_main.gp.freq1;
	    	 SW_main.gp.roi_2_f2_right = SW_main.gp.freq2;
	    	 SW_main.gp.roi_2_f1_left = SW_main.gp.freq1_indirect;
	    	 SW_main.gp.roi_2_f1_right = SW_main.gp.freq2_indirect;
	     }
	     if ((e.stateMask & SWT.CTRL) != 0  && e.keyCode ==  '3'){
	    	 SW_main.gp.roi_3_f2_left = SW_main.gp.freq1;
	    	 SW_main.gp.roi_3_f2_right = SW_main.gp.freq2;
	    	 SW_main.gp.roi_3_f1_left = SW_main.gp.freq1_indirect;
	    	 SW_main.gp.roi_3_f1_right = SW_main.gp.freq2_indirect;
	     }


	     // recall ROI
	     if ((e.stateMask & (1<<16)) != 0  && e.keyCode ==  '1'){
	    	// Here the state-mask bit 1<<16 is tested, a different modifier from SWT.CTRL. The
	    	// current window is copied into the last_freq fields before the stored slot replaces
	    	// it; reversing the order would save the ROI itself as the previous window.
	    	SW_main.gp.last_freq1 = SW_main.gp.freq1;
	    	SW_main.gp.last_freq2 = SW_main.gp.freq2;
	    	SW_main.gp.freq1 = SW_main.gp.roi_1_f2_left;
	    	SW_main.gp.freq2 = SW_main.gp.roi_1_f2_right;
	    	SW_main.gp.last_freq1_indirect = SW_main.gp.freq1_indirect;
	    	SW_main.gp.last_freq2_indirect = SW_main.gp.freq2_indirect;	    	 
	    	SW_main.gp.freq1_indirect = SW_main.gp.roi_1_f1_left;
	    	SW_main.gp.freq2_indirect = SW_main.gp.roi_1_f1_right;
	    	SW_main.gp.new_2D_view = true;	
	    	SW_main.update_spect = true;
	    	SW_main.canvas.redraw();	      			
	     }


	     if ((e.stateMask & (1<<16)) != 0  && e.keyCode ==  '2'){
	    	SW_main.gp.last_freq1 = SW_main.gp.freq1;
	    	SW_main.gp.last_freq2 = SW_main.gp.freq2;
	    	SW_main.gp.freq1 = SW_main.gp.roi_2_f2_left;
	    	SW_main.gp.freq2 = SW_main.gp.roi_2_f2_right;
	    	SW_main.gp.last_freq1_indirect = SW_main.gp.freq1_indirect;
	    	SW_main.gp.last_freq2_indirect = SW_main.gp.freq2_indirect;	    	 
	    	SW_main.gp.freq1_indirect = SW_main.gp.roi_2_f1_left;
	    	SW_main.gp.freq2_indirect = SW_main.gp.roi_2_f1_right;
	    	SW_main.gp.new_2D_view = true;	
	    	SW_main.update_spect = true;
	    	SW_main.canvas.redraw();	      			
	     }

	     if ((e.stateMask & (1<<16)) != 0  && e.keyCode ==  '3'){
	    	SW_main.gp.last_freq1 = SW_main.gp.freq1;
	    	SW_main.gp.last_freq2 = SW_main.gp.freq2;
	    	SW_main.gp.freq1 = SW_main.gp.roi_3_f2_left;
	    	SW_main.gp.freq2 = SW_main.gp.roi_3_f2_right;
	    	SW_main.gp.last_freq1_indirect = SW_main.gp.freq1_indirect;
	    	SW_main.gp.last_freq2_indirect = SW_main.gp.freq2_indirect;	    	 
	    	SW_main.gp.freq1_indirect = SW_main.gp.roi_3_f1_left;
	    	SW_main.gp.freq2_indirect = SW_main.gp.roi_3_f1_right;
	    	SW_main.gp.new_2D_view = true;	
	    	SW_main.update_spect = true;
	    	SW_main.canvas.redraw();	      			
	     }


		} 
}
