/*
 * Reconfigures the shared toolbar, buttons, status text and slider, all inherited as statics from
 * SW_main, whenever the data mode changes. Each of set1D, set2D and set3D first writes
 * q.data_mode, then shows, hides, relabels and enables widgets for that mode. To choose labels
 * they read gp state such as row_col, display_2D and pos_only. Each ends by calling set_tool_tips
 * and then updateToolbar, which reads the mode just written, so data_mode must be set before those
 * calls. The 2D and 3D setters also raise gp.new_2D_view and hide the slider.
 */
package bravarex;

// --------------------------------------------------------------------------
public class InterfaceUtil extends SW_main {

	// set toolbar for 1D operations
	public static void set1D(){
		
		// Set first, because updateToolbar at the end of this method reads q.data_mode to decide
		// whether saving is allowed.
		q.data_mode = modes.MODE_1D;
		rangeScaleUpButton.setVisible(false);
		vertScaleDownButton.setToolTipText("Decrease vertical scaling");
		rangeScaleDownButton.setVisible(false);
		vertScaleUpButton.setToolTipText("Increase vertical scaling");
		disp2DButton.setVisible(false);
		posOnlyButton.setVisible(false);
		contourButton.setVisible(false);
		colButton.setVisible(false);
		clearButton.setVisible(false);
		toolbar3DMinus.setEnabled(false);
		toolbar3DPlus.setEnabled(false);
		toolbarF2scan.setEnabled(false);
		toolbarF1scan.setEnabled(false);

		// Block stepping is shown for every VNMR file, but for CDFF only when there is more than
		// one block. For example, CDFF with nblocks 1 hides both buttons, as does any other data
		// type.
		if(q.data_type == data_types.VNMR || (q.data_type == data_types.CDFF && q.nblocks > 1)){
			nextBlockButton.setVisible(true);
			prevBlockButton.setVisible(true);
		}
		else {
			nextBlockButton.setVisible(false);
			prevBlockButton.setVisible(false);
		}	
		scale1D_UpButton.setVisible(false);
		scale1D_DownButton.setVisible(false);

		// The mouse hint depends on whether gp.calc_array exists: with it set, the hint offers
		// line assignment instead of nearest-peak picking.
		if(gp.calc_array != null)
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  assign line)");
		else
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  pick nearest peak)");
		
		processButton.setText("Process");
		processButton.setToolTipText("Process the FID (EM + FT + Phase)");
		softButton1.setVisible(false);
		softButton2.setVisible(false);
		softButton6.setVisible(true);
		blPointButton.setVisible(true);
		softButton3.setText("Apply Ph");
		softButton4.setText("AutoPhase");
		softButton5.setText("Magnitude");
		softButton6.setText("PP Min.");
 
		set_tool_tips();
		updateToolbar();
		slider.setVisible(true);

	}
	
	// set toolbar for 2D operations
	public static void set2D(){
		
		q.data_mode = modes.MODE_2D;
		vertScaleDownButton.setToolTipText("Decrease lowest displayed level");
		vertScaleUpButton.setToolTipText("Increase lowest displayed level");
		rangeScaleUpButton.setVisible(true);
		rangeScaleDownButton.setVisible(true);
		rangeScaleDownButton.setToolTipText("Decrease contour range"); 
		rangeScaleUpButton.setToolTipText("Increase contour range"); 
		nextBlockButton.setVisible(true);
		prevBlockButton.setVisible(true);
		nextBlockButton.setToolTipText("Select next 1D trace"); 
		prevBlockButton.setToolTipText("Select previous 1D trace"); 
		scale1D_UpButton.setVisible(true);
		scale1D_DownButton.setVisible(true);
		scale1D_UpButton.setToolTipText("Increase scaling of active 1D trace");
		scale1D_DownButton.setToolTipText("Decrease scaling of active 1D trace");
		contourButton.setVisible(true);
		disp2DButton.setVisible(true);
		toolbar3DMinus.setEnabled(false);
		toolbar3DPlus.setEnabled(false);
		toolbarF2scan.setEnabled(true);
		toolbarF1scan.setEnabled(true);

		// Each toggle label names the view not currently shown. An IMAGE display gives the button
		// the text Contour, and any other value gives Image; pos_only works the same way for the
		// next button.
		if (gp.display_2D == display_modes.IMAGE)
			contourButton.setText("Contour");
		else
			contourButton.setText("Image");
		
		if (gp.pos_only)
			posOnlyButton.setText("Pos/Neg");
		else
			posOnlyButton.setText("Pos Only");
		
		disp2DButton.setText("1D Display");


		// colButton text and the mouse hint follow gp.row_col: ROWS shows Col, COLUMNS shows
		// Label, LABEL shows Row. Any other value leaves both texts as they were.
		if (gp.row_col == trace_modes.ROWS){
			colButton.setText("Col");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  select row)");
		}
		else if (gp.row_col == trace_modes.COLUMNS){
			colButton.setText("Label");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  select column)");
		}
		else if (gp.row_col == trace_modes.LABEL){
			colButton.setText("Row");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  label peak)");
		}
		posOnlyButton.setVisible(true);
		colButton.setVisible(true);
		clearButton.setVisible(true);
		
		softButton1.setVisible(true);
		softButton2.setVisible(true);
		softButton3.setVisible(true);
		softButton4.setVisible(true);
		softButton5.setVisible(true);
		softButton6.setVisible(false);
		
		if (gp.display_mode == modes.MODE_2D)
			blPointButton.setVisible(false);
		else
			blPointButton.setVisible(false);
		
		processButton.setText("Proc. Both");		
		processButton.setToolTipText("Process both dimensions");		
		softButton1.setText("F2 Only");
		softButton2.setText("F1 Only");
		softButton3.setText("Apply Ph F2");
		softButton4.setText("Apply Ph F1");
		softButton5.setText("Magnitude");
		
		set_tool_tips();
		updateToolbar();

		// Raises new_2D_view for the drawing code. Of the three setters, only set1D makes the
		// slider visible.
		gp.new_2D_view = true;
		slider.setVisible(false);
	}
	
	// set tool bar for 3D operations
	public static void set3D(){
		
		// Same widget setup as set2D, except that toolbar3DMinus and toolbar3DPlus are enabled
		// here; a change to the shared 2D setup has to be made in both methods.
		q.data_mode = modes.MODE_3D;
		vertScaleDownButton.setToolTipText("Decrease lowest displayed level");
		vertScaleUpButton.setToolTipText("Increase lowest displayed level");
		rangeScaleUpButton.setVisible(true);
		rangeScaleDownButton.setVisible(true);
		rangeScaleDownButton.setToolTipText("Decrease contour range"); 
		rangeScaleUpButton.setToolTipText("Increase contour range"); 
		nextBlockButton.setVisible(true);
		prevBlockButton.setVisible(true);
		nextBlockButton.setToolTipText("Select next 1D trace"); 
		prevBlockButton.setToolTipText("Select previous 1D trace"); 
		scale1D_UpButton.setVisible(true);
		scale1D_DownButton.setVisible(true);
		scale1D_UpButton.setToolTipText("Increase scaling of active 1D trace");
		scale1D_DownButton.setToolTipText("Decrease scaling of active 1D trace");
		contourButton.setVisible(true);
		disp2DButton.setVisible(true);
		toolbar3DMinus.setEnabled(true);
		toolbar3DPlus.setEnabled(true);
		toolbarF2scan.setEnabled(true);
		toolbarF1scan.setEnabled(true);

		if (gp.display_2D == display_modes.IMAGE)
			contourButton.setText("Contour");
		else
			contourButton.setText("Image");
		
		if (gp.pos_only)
			posOnlyButton.setText("Pos/Neg");
		else
			posOnlyButton.setText("Pos Only");
		
		disp2DButton.setText("1D Display");

		
		if (gp.row_col == trace_modes.ROWS){
			colButton.setText("Col");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  select row)");
		}
		else if (gp.row_col == trace_modes.COLUMNS){
			colButton.setText("Label");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  select column)");
		}
		else if (gp.row_col == trace_modes.LABEL){
			colButton.setText("Row");
			statusStripLabel4.setText("  Mouse:  (set cursor,  zoom,  label peak)");
		}
		posOnlyButton.setVisible(true);
		colButton.setVisible(true);
		clearButton.setVisible(true);
		
		softButton1.setVisible(true);
		softButton2.setVisible(true);
		softButton3.setVisible(true);
		softButton4.setVisible(true);
		softButton5.setVisible(true);
		softButton6.setVisible(false);
		
		if (gp.display_mode == modes.MODE_2D)
			blPointButton.setVisible(false);
		else
			blPointButton.setVisible(false);
		
		processButton.setText("Proc. Both");		
		processButton.setToolTipText("Process both dimensions");		
		softButton1.setText("F2 Only");
		softButton2.setText("F1 Only");
		softButton3.setText("Apply Ph F2");
		softButton4.setText("Apply Ph F1");
		softButton5.setText("Magnitude");
		
		set_tool_tips();
		updateToolbar();

		gp.new_2D_view = true;
		slider.setVisible(false);
	}

	public static void set_tool_tips(){
	}
	
	// update toolbar status
	public static void updateToolbar(){ 
				
		// active_ws must be a valid index into toolBarWorkspace, or this throws
		// ArrayIndexOutOfBoundsException. Further down, save is enabled only for 1D with
		// gp.data_array set, or for 2D with gp.rows_real set and a display mode other than FID.
		// Because && binds tighter than ||, those are the only two passing cases, and 3D always
		// disables it.
		toolBarWorkspace[active_ws].setToolTipText(gp.plot_title); // workspace label
		
			// toolbarPrev and toolbarNext are enabled only when q.data_type is BRUKER.
			if (q.data_type == data_types.BRUKER){
		toolbarPrev.setEnabled(true);
		toolbarNext.setEnabled(true);
		}
			else {
				toolbarPrev.setEnabled(false);
				toolbarNext.setEnabled(false);		
				}
		
		
		// allow save option when data present 
		if ((q.data_mode == modes.MODE_1D  &&  gp.data_array != null  || q.data_mode == modes.MODE_2D  &&  gp.rows_real != null  &&  gp.display_mode != modes.MODE_FID))
			toolbarSave.setEnabled(true);
		else
			toolbarSave.setEnabled(false);

		// The F2 and F1 scan toggles mirror gp.f2_from_scan and gp.f1_from_scan, so calling this
		// after changing those flags brings the buttons back in step.
		if (gp.f2_from_scan)
			toolbarF2scan.setSelection(true);
		else
			toolbarF2scan.setSelection(false);

		if (gp.f1_from_scan)
			toolbarF1scan.setSelection(true);
		else
			toolbarF1scan.setSelection(false);

    }
	
}
