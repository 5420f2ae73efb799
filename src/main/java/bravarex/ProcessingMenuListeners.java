package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**This class adds the listeners to the processing menu and its items*/

public class ProcessingMenuListeners extends SW_main{

	
	/**
	 * Registers all processing-menu listeners on the shared static widgets. Call it once after
	 * they are created, because each call adds another listener to every item.
	 */
	public static void addProcessingMenuListeners(){
		
		 processingMenu.addMenuListener(new MenuAdapter(){
		    	
		    	//update menu before it is shown
		    	//enable/disable menu-items for which data-in-memory exists 
		    	@Override
		    	public void menuShown(MenuEvent e){
		    		
		    		// Starts disabled so that it ends enabled only when the 2D branch or the
		    		// 1D-with-experiment check below turns it on; those two checks act as an OR
		    		// only because of this order.
		    		procSeriesMenuItem.setEnabled(false);
		        	
		        	// FT and its variants need raw 1D data that has been read, while the baseline
		        	// items below need a processed 1D spectrum on display.
		        	if ((q.data_mode == modes.MODE_1D) && gp.expt_read){
		          		ftItem.setEnabled(true);
		          		efItem.setEnabled(true);
		          		efpItem.setEnabled(true);
		        	}
		        	else{
		          		ftItem.setEnabled(false);
		          		efItem.setEnabled(false);
		          		efpItem.setEnabled(false);
		        	}
		        	
		        	if ((gp.display_mode == modes.MODE_1D) && (gp.data_array != null)){
		          		dcItem.setEnabled(true);
		          		splineBC_Item.setEnabled(true);
		          		leastSquaresBC_Item.setEnabled(true);
		          		leastSquaresBC_Item.setEnabled(true);
		          		clearBCPointsItem.setEnabled(true);
		          		fullyAutoBC_Item.setEnabled(true);
		          		hilbertTransformItem.setEnabled(true);
		        	}
		        	
		        	else{
		          		dcItem.setEnabled(false);
		          		splineBC_Item.setEnabled(false);
		          		leastSquaresBC_Item.setEnabled(false);
		          		leastSquaresBC_Item.setEnabled(false);
		          		clearBCPointsItem.setEnabled(false);
		          		fullyAutoBC_Item.setEnabled(false);
		          		hilbertTransformItem.setEnabled(false);
		        	}
		        	
		        	if (q.data_mode == modes.MODE_2D){
		        		proc2D_MenuItem.setEnabled(true);
		          		autoReferenceF1.setEnabled(true);
		          		procSeriesMenuItem.setEnabled(true);
		        	}
		        	
		        	else{
		          		proc2D_MenuItem.setEnabled(false);
		          		autoReferenceF1.setEnabled(false);
		        	}
		        	
		        	// Must follow the 2D if/else, which never disables this item, so a 1D
		        	// experiment keeps it enabled.
		        	if ((q.data_mode == modes.MODE_1D) && gp.expt_read){
		          		procSeriesMenuItem.setEnabled(true);
		        	}
		        	
		        }
		        
		        
		    }); //menuShown()
		    
		    // Processes with window and phasing set to NONE, then restores both so the user's
		    // settings are kept for the next Process click.
		    ftItem.addSelectionListener(new SelectionAdapter() {
		    	//disable window function and phasing, then re-process data
		    	@Override
		    	public void widgetSelected(SelectionEvent e){
		    	
		    		//temporarily store phasing and window functions mode
		    		windows tempWDW = p.WDW;
		    		phasing tempPH_mod = p.PH_mod;
		    		
		    		//temporarily set window and phasing functions mode to NONE
		    		p.WDW = windows.NONE;
		    		p.PH_mod = phasing.NONE;
		    		
		    		ProcessButton.processButtonClick();
		    		
		    		//restore window and phasing mode
		    		p.WDW = tempWDW;
		    		p.PH_mod = tempPH_mod;
		    		
		    	}
		    	
		    });
		    
		    // Keeps the window function but processes without phasing, then restores the phasing
		    // mode.
		    efItem.addSelectionListener(new SelectionAdapter() {
		    	//save phasing mode, disable phasing before re-processing,
		    	// and then restore phasing mode
		    	@Override
		    	public void widgetSelected(SelectionEvent e){
		    		
		    		phasing tempPH_mod = p.PH_mod;
		    		p.PH_mod = phasing.NONE;
		    		ProcessButton.processButtonClick();
		    		p.PH_mod = tempPH_mod;
		    		
		    	}    	
		    
		    });
		    
		    efpItem.addSelectionListener(new SelectionAdapter() {
		    	//normal re-processing with no changes
		    	@Override
		    	public void widgetSelected(SelectionEvent e){
		    		
		    		ProcessButton.processButtonClick();
		    		
		    	}    	
		    
		    });
	    
	    dcItem.addSelectionListener(new SelectionAdapter() {
	    	//drift correction of baseline,
	    	//updates real data and redraw canvas
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		// Drift correction works on processed data only, so it stops with a message when
	    		// none exists.
	    		if (gp.data_array == null){
	    			Util.show_and_log("No Processed Data!");
	    			return;
	    		}
	    		
	    		else{
	    			
	    			BaseLine.drift_corr(gp.data_array, q.SI);
	    			
	      		    // Set before redraw so the next paint uses the changed data.
	      		    update_spect = true;
	          	    canvas.redraw();
	          	    statusStripLabel2.setText("1D Drift Correction Complete");
	    			
	    		}
	    	}    	
	    
	   });
	    
	    splineBC_Item.addSelectionListener(new SelectionAdapter() {
	    	//baseline correction using spline method
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		if (gp.data_array == null){
	    			Util.show_and_log("No Processed Data!");
	    			return;
	    		}
	    		
	    		else{
	    			
	    			BaseLine.bl_corr_spline(gp,q);
	    			
	      		    update_spect = true;
	          	    canvas.redraw();
	          	    statusStripLabel2.setText("Baseline Correction Complete");
	    			
	    		}
	    	}    	
	    
	   });
	    
	    leastSquaresBC_Item.addSelectionListener(new SelectionAdapter() {
	    	//baseline correction using least squares fit method
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		if (gp.data_array == null){
	    			Util.show_and_log("No Processed Data!");
	    			return;
	    		}
	    		
	    		else{
	    			
	    			BaseLine.bl_corr(gp,q);
	    			
	      		    update_spect = true;
	          	    canvas.redraw();
	          	    statusStripLabel2.setText("Baseline Correction Complete");
	    			
	    		}
	    	}    	
	    
	   });
	   
	    
	    clearBCPointsItem.addSelectionListener(new SelectionAdapter() {
	    	//clear selected points used for baseline correction (by least squares)
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		// Only the point count is reset here; the canvas is not redrawn.
	    		gp.n_bl_pts = 0;
	    		statusStripLabel2.setText("Baseline Points Cleared");
	    	}    	
	    
	   });
	    
	    fullyAutoBC_Item.addSelectionListener(new SelectionAdapter() {
	    	//automatic baseline correction using whittaker method
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		if (gp.data_array == null){
	    			Util.show_and_log("No Processed Data!");
	    			return;
	    		}
	  
	    		else{
	    		    
	    	    	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
	    			
	    			//must calculate imaginary part for whittaker method
	    			if (gp.i_data_array == null)
	    				Fft.do_HT(gp,p,q);
	    				
	    			// Needs i_data_array, which the Hilbert transform above creates when it is
	    			// missing.
	    			BaseLine.whittaker_bl(gp.data_array, gp.i_data_array, q.SI, p.baseline_filter, p.baseline_thresh, p.baseline_lambda);
	    			
	    			//update q with whittaker baseline parameters
	    			q.baseline_filter = p.baseline_filter;
	    			q.baseline_thresh = p.baseline_thresh;
	    			q.baseline_lambda = p.baseline_lambda;
	    			
	    			statusStripLabel2.setText("auto. baseline correction complete");
	    			
	    			// q already holds the parameters used above, so the saved files record them.
	    			if (gp.auto_save){
	    	        	
	    	        	//save corrected data in Bruker pdata format
	    	           	FileUtil.saveProc1D(gp,q);
	    	           	// q.data_folder is used as a plain prefix, so it must end with a path
	    	           	// separator for the file to land inside that folder.
	    	           	String jdx_file = q.data_folder + "spectrum.dx";
	    	           	DX_Util.write_jdx(jdx_file, gp, q);
	    	        }
	    			  
	    	    	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	    			
	    			update_spect = true;
	          	    canvas.redraw();
	    		}
	    		
	    	}    	
	    
	   });
	  
	    processSeriesExNoItem.addSelectionListener(new SelectionAdapter() {
	    	//process all spectra in an experiment series
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	        	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
	    		
	    		int  exno = FileUtil.getExNo(q.data_folder);
	    		// Captured from the first experiment before the loop because each opened
	    		// experiment can replace the values in q; copying them into p on every pass
	    		// processes the whole series with the same settings. Only the phasing mode is
	    		// taken from p.
	    		double phase_0 = q.PHC0;
	    		double phase_1 = q.PHC1;
	    		phasing ph_mode = p.PH_mod;
	    		windows wdw = q.WDW;
	    		double lb = q.LB;
	    		double gb = q.GB;
	    		double ssb = q.ssb;
	    		int si = q.SI;
	    		
	    		int i = exno;
	    		
	    		// Walks consecutive experiment numbers from the current one and stops at the first
	    		// number setExno rejects, or before 999.
	    		while(i < 999){
	    			if (FileUtil.setExno(i,q,gp)){
	    				FileOpen.fileOpenBruker1D(q.data_path);
	    				//restore phasing mode and constants
	    				p.PHC0 = phase_0;
	    				p.PHC1 = phase_1;
	    				p.PH_mod = ph_mode;
	    				p.WDW = wdw; //window mode
	    				p.LB = lb;
	    				p.GB = gb;
	    				p.ssb = ssb;
	    				p.SI = si;
	    				Proc_1D.proc_1D(gp, p, q);
	    				
	    				//save corrected data in Bruker pdata format
	    		    	FileUtil.saveProc1D(gp,q);
	    			}
	    			else
	    				break;
	    			
	    			i = i + 1;
	    		
	    		}
	    		
	    		// Reopens the starting experiment so the display shows it rather than the last one
	    		// processed.
	    		if (FileUtil.setExno(exno, q,gp))
	    			FileOpen.fileOpenBruker1D(q.data_path);
	    		
	        	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	    		
	    		statusStripLabel1.setText("Ready");
	    		statusStripLabel2.setText(String.format("%d spectra processed", i-exno));
	    		shell.setText(version + q.data_folder);
	                               
	    		//switch to 1D display mode and redraw canvas
	    		gp.display_mode = modes.MODE_1D; 
	    		update_spect = true;
	    		canvas.redraw();
	    		
	    	}    	
	    
	   });
	    
	    // Resets the trace count, so earlier stacked traces are overwritten rather than appended
	    // to.
	    processArrayBrukerItem.addSelectionListener(new SelectionAdapter() {
	    	//rows are transposed to columns, FT-ed and stacked as 1D traces
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		//initialize stacked traces count to zero
	    		//(existing traces will be overwritten)
	    		gp.n_traces = 0;
	    		
	        	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
	    		
	    		//force constant phasing, not linear phasing
	    		//or automatic phasing
	    		p.PH_mod = phasing.CONSTANTS; 
	    		
	    		//transpose & process all rows
	    		Proc_2D.proc_rows(gp,p,q,p_f1,q_f1);
	    		
	    		
	    		// Each of the q_f1.TD rows becomes one trace of q.SI points, so rows_real must
	    		// hold q_f1.TD rows of at least q.SI points.
	    		for (int i=0; i<q_f1.TD; i++){
	    			gp.stack_trace[gp.n_traces] = new Trace(gp,q);
	    			
	    			for (int j=0; j<q.SI; j++)
	    				gp.stack_trace[gp.n_traces].data[j] = gp.rows_real[i][j];
	    			
	    			gp.n_traces = gp.n_traces + 1;
	    		}
	    		
	    		//update data_array and display
	    		Util.alloc_proc(gp, p, q);
	    		
	    		// Rebuilt from row 0 after alloc_proc so the displayed spectrum is the first
	    		// stacked trace.
	    		for (int i=0; i<q.SI; i++){
	    			gp.data_array[i] = gp.rows_real[0][i];
	    			gp.i_data_array[i] = gp.rows_imag[0][i];
	    		}
	    		
	    		Util.rescale(gp, q);
	    		
	    		if (gp.v_rescale){
	        		
	        		// Scales the largest point to 80% of the plot height, e.g. dysize 500 and
	        		// data_max 2.0e6 give 400 / 2.0e6 = 2.0e-4. A data_max of 0 gives Infinity.
	        		gp.expt_scale  = (gp.dysize * 0.80)/gp.data_max;
	        		
	        	}
	    		
	    		//assign scaling of new data_array (i=0) to all stacked traces
	    		for (int i=0; i<gp.n_traces; i++){
	    			// Every trace shares trace 0's scale so the stack can be compared directly.
	    			gp.stack_trace[i].yscale = gp.expt_scale;
	    		}
	    		
	    		gp.v_rescale = false;
	    		
	    		gp.block_2D = 0;
            	gp.display_mode = modes.MODE_1D;
            	update_spect = true;
            	canvas.redraw();
            	
    	    	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	    		
	    	}    	
	    
	   });
	    
	    processArrayVarianItem.addSelectionListener(new SelectionAdapter() {
	    	//transpose & process 2D data (which are stored as 1D blocks)
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		// At most 1023 blocks are accepted, e.g. nblocks 1023 passes and 1024 is rejected
	    		// before any state is changed.
	    		if (q.nblocks >=1024){
	    			Util.show_and_log("Maximum number of 1024 traces exceeded");
	    			return;
	    		}
	    		
	    		//initialize stacked traces count to zero
	    		//(existing traces will be overwritten)
	    		gp.n_traces = 0;
	    		
	        	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
	    		
	    		//force constant phasing, not linear phasing
	    		//or automatic phasing
	    		p.PH_mod = phasing.CONSTANTS; 
	    		
	    		//transpose & process blocks
	    		
	    		gp.vblock = 1;
        		// vblock counts from 1 to nblocks inclusive; proc_1D processes the block it
        		// selects, and each result becomes one stacked trace.
        		while (gp.vblock <= q.nblocks){
	    		
        			Proc_1D.proc_1D(gp, p, q);
        		
        			gp.stack_trace[gp.n_traces] = new Trace(gp,q);
	    			
        			for (int i=0; i<q.SI; i++)
        				gp.stack_trace[gp.n_traces].data[i] = gp.data_array[i];
	    			
        			gp.n_traces = gp.n_traces + 1;
        			gp.vblock = gp.vblock + 1;
        		}
	    		
        		// Reprocesses block 1 last so data_array and the values derived from it match
        		// trace 0, the one displayed.
        		gp.vblock = 1;
        		//process the first block only once to update all internal
        		//values and display the first trace
        		Proc_1D.proc_1D(gp, p, q);
        		
            	update_spect = true;
            	canvas.redraw();
            	
    	    	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	    		
	    	}    	
	    
	   });
	    
	    autoBaselineSeriesExNoItem.addSelectionListener(new SelectionAdapter() {
	    	//baseline correct multiple spectra in an experiment series,
	    	//uses the current automatic baseline parameters
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	        	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
	    		
	    		int  exno = FileUtil.getExNo(q.data_folder);
	    		// Captured before the loop because readProc1D receives p and can replace its
	    		// baseline values with those stored for each spectrum.
	    		int w_filter = p.baseline_filter;
	    		double w_lambda = p.baseline_lambda;
	    		double w_thresh = p.baseline_thresh;
	    		
	    		int i = exno;
	    		
	    		while(i < 999){
	    			if (FileUtil.setExno(i,q,gp)){
	    				//open one series spectrum and read the corresponding proc1D file
	    				FileOpen.fileOpenBruker1D(q.data_path);
	    				// Loads the stored processed spectrum, so the correction is applied to it.
	    				FileUtil.readProc1D(gp,p,q);
	    				
	    				BaseLine.whittaker_bl(gp.data_array, gp.i_data_array, q.SI, w_filter, w_thresh, w_lambda);
	    			
	    				//update q with whittaker baseline parameters
	    				q.baseline_filter = w_filter;
	    				q.baseline_thresh = w_thresh;
	    				q.baseline_lambda = w_lambda;
	    				
	    				//save corrected data in Bruker pdata format
	    		    	FileUtil.saveProc1D(gp,q);
	    			}
	    			else
	    				break;
	    			
	    			i = i + 1;
	    		
	    		}
	    		
	        	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	    		
	    		statusStripLabel1.setText("Ready");
	    		statusStripLabel2.setText(String.format("%d spectra processed", i-exno));
	    		shell.setText(version + q.data_folder);
	    		
	    		update_spect = true;
	    		canvas.redraw();
	    		
	    	}    	
	    
	   });
	    
	    autoBaselineArrayItem.addSelectionListener(new SelectionAdapter() {
	    	//process individual spectra in stacked 1D traces
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	        	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
	    		
	    		// Each trace passes through data_array and i_data_array because whittaker_bl works
	    		// on those arrays. Only the corrected real part is copied back, so the stacked
	    		// idata stays as it was.
	    		for (int i=0; i<gp.n_traces; i++){
	    			
	    			//copy spectrum i from stack into data_array, i_data_array
	    			for (int j=0; j<q.SI; j++)
	    				gp.data_array[j] = gp.stack_trace[i].data[j];
	    			
	    			for (int j=0; j<q.SI; j++)
	    				gp.i_data_array[j] = gp.stack_trace[i].idata[j];
	    			
	    			//perform automatic baseline correction using the current whittaker parameters
    				BaseLine.whittaker_bl(gp.data_array,gp.i_data_array,q.SI,p.baseline_filter,p.baseline_thresh,p.baseline_lambda);
	    			
	    			//copy corrected spectrum from data_array into stack
	    			for (int j=0; j<q.SI; j++)
	    					gp.stack_trace[i].data[j] = gp.data_array[j];
	    			
	    		}
	    		
	    		//update data array
	    		
	    		for (int j=0; j<q.SI; j++)
					gp.data_array[j] = gp.stack_trace[0].data[j];
	    		
	    		gp.block_2D = 0;
            	update_spect = true;
            	canvas.redraw();
	    		
	    			
    	    	shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	    		
	    	}    	
	    
	   });
	    
	    hilbertTransformItem.addSelectionListener(new SelectionAdapter() {
	    	//do Hilbert transform of real data
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		 
	    		Fft.do_HT(gp,p,q);
	    		// The absolute value of dscan over all q.SI points sets data_max, which the scale
	    		// below divides by.
	    		gp.data_max = Math.abs(Util.dscan(gp.data_array,q.SI, 0, q.SI));
	    		gp.expt_scale  = (gp.dysize * 0.80)/gp.data_max;
	    		
	    		update_spect = true;
	    		canvas.redraw();
	    		
	    	}    	
	    
	   });
	    
	    //subtract a stacked trace (trace 0)  from processed data (yellow trace)
	    //(assuming experimental spectrum and trace have same dimensions)
	    subtractTrace1Item.addSelectionListener(new SelectionAdapter() {
	    	
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		// Requires exactly one stacked trace, so it is clear which trace is subtracted.
	    		if (gp.n_traces != 1){
	    			Util.show_and_log("You must have 1 (and only 1) stacked trace for this function");
	    				return;
	    		}
	    		else{
	    				
	    			// If an exception occurs partway, the points before it are already changed,
	    			// and the save and redraw below still run.
	    			try{
	    				for (int i=0; i<q.SI; i++){
	    					gp.data_array[i] = gp.data_array[i] - gp.stack_trace[0].data[i];
	    					gp.i_data_array[i] = gp.i_data_array[i] - gp.stack_trace[0].idata[i];
	    				}
	    			}
	    			catch (Exception ex){
	   	    			
	   	    			Util.show_and_log("Subtracting trace from experimental raised the following exception:",ex.getMessage());
	   	    			
	   	    		}
	    				
	    			//save processed 1D data
	    			if (gp.auto_save)
	    				FileUtil.saveProc1D(gp,q);
	    				
	    			update_spect = true;
	    			canvas.redraw();
	    				
	    		}
	    		
	    	}    	
	    
	   });
	    
	    //Add a stacked trace (trace 0)  to processed data (yellow trace)
	    //(assuming experimental spectrum and trace have same dimensions)
	    addTrace1Item.addSelectionListener(new SelectionAdapter() {
	    	
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		// Requires exactly one stacked trace, so it is clear which trace is added.
	    		if (gp.n_traces != 1){
	    			Util.show_and_log("You must have 1 (and only 1) stacked trace for this function");
	    				return;
	    		}
	    		else{
	    				
	    			// If an exception occurs partway, the points before it are already added, and
	    			// the save and redraw below still run.
	    			try{
	    				for (int i=0; i<q.SI; i++){
	    					gp.data_array[i] = gp.data_array[i] + gp.stack_trace[0].data[i];
	    					gp.i_data_array[i] = gp.i_data_array[i] + gp.stack_trace[0].idata[i];
	    				}
	    			}
	    			catch (Exception ex){
	   	    			
	   	    			Util.show_and_log("Adding trace to experimental raised the following exception:",ex.getMessage());
	   	    			
	   	    		}
	    				
	    			//save processed 1D data
	    			if (gp.auto_save)
	    				FileUtil.saveProc1D(gp,q);
	    				
	    			update_spect = true;
	    			canvas.redraw();
	    				
	    		}
	    		
	    	}    	
	    
	   });
	    
	    testItem.addSelectionListener(new SelectionAdapter() {
	    	
	    	@Override
	    	public void widgetSelected(SelectionEvent e){
	    		
	    		//testing heap size (for debugging memory leaks)
	    		long heapsize = Runtime.getRuntime().totalMemory();
	    		// totalMemory is the heap currently reserved by the JVM, not the amount in use.
	    		System.out.println("heapsize is : " + heapsize);
	    		
	    	}    	
	    
	   });
	    
	}

}
