/*
 * Shows a window of sliders and buttons for setting zero- and first-order phase corrections on the
 * spectrum held in the shared state imported from SW_main, previewing each change and applying it
 * on confirmation. Each slider and button handler updates the instance fields, calls calc_phases
 * to turn them into degrees, puts the result in gp.ph0 and gp.ph1, and redraws the canvas. Apply
 * and Exit copies the values into the 1D, row or column phase parameters, runs the phasing, adds
 * them to the running totals and closes the window. Cancel only closes and redraws. open builds
 * the window and blocks in its event loop until the shell is disposed.
 */
package dialogs;

import static bravarex.SW_main.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

import bravarex.DX_Util;
import bravarex.Fft;
import bravarex.FileUtil;
import bravarex.Proc_2D;
import bravarex.Util;
import bravarex.Util_2D;

public class PhaseDialog extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * These values belong to one opening, so each starts from zero with the sliders at centre.
	 */
	double phase_0 = 0.0;
	/**
	 * Degrees of first-order correction from the last calc_phases; at apply time this is an
	 * increment on top of the stored totals, not a total.
	 */
	double phase_1 = 0.0;
	/**
	 * Sum of the plus and minus 180 button presses, added unchanged to phase_1 so the coarse
	 * slider's range of plus or minus 180 can be exceeded.
	 */
	double ph1_offset = 0.0;
	/**
	 * Raw slider positions, starting at the slider centres (180 coarse, 50 fine) so calc_phases
	 * yields 0 before any slider moves.
	 */
	double ph0_coarse_scale = 180;
	double ph0_fine_scale = 50;
	double ph1_coarse_scale = 180;
	double ph1_fine_scale = 50;
	/**
	 * Static, so the fields point at the labels of the most recently created dialog;
	 * createContents reassigns them.
	 */
	static Label ph0_Value; 
	static Label ph1_Value; 

	/**
	 * Create the dialog.
	 */
	public PhaseDialog(Shell parent, int style) {
		super(parent, style);
		setText("Interactive Phasing");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Pumps SWT events until a handler disposes the shell, so open does not return while the
		// dialog is showing.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(482, 300);
		shell.setText(getText());
		
		final Scale ph0_scale = new Scale(shell, SWT.NONE);
		ph0_scale.setBounds(61, 10, 341, 42);
		ph0_scale.setMinimum(0);
		ph0_scale.setMaximum(360);
		// The coarse range 0 to 360 centred on 180 maps to minus 180 to plus 180 degrees in
		// calc_phases.
		ph0_scale.setSelection(180);
		
		final Scale ph0_scale_fine = new Scale(shell, SWT.NONE);
		ph0_scale_fine.setBounds(61, 56, 341, 42);
		ph0_scale_fine.setMinimum(0);
		ph0_scale_fine.setMaximum(100);
		// The fine range 0 to 100 centred on 50 is divided by 10 in calc_phases, giving minus 5 to
		// plus 5 degrees in 0.1 steps.
		ph0_scale_fine.setSelection(50);
		
		final Scale ph1_scale = new Scale(shell, SWT.NONE);
		ph1_scale.setBounds(61, 116, 341, 42);
		ph1_scale.setMinimum(0);
		ph1_scale.setMaximum(360);
		ph1_scale.setSelection(180);
		
		final Scale ph1_scale_fine = new Scale(shell, SWT.NONE);
		ph1_scale_fine.setBounds(61, 164, 341, 42);
		ph1_scale_fine.setMinimum(0);
		ph1_scale_fine.setMaximum(100);
		ph1_scale_fine.setSelection(50);
		
		Label label = new Label(shell, SWT.NONE);
		label.setBounds(10, 25, 55, 15);
		
		Label lblCoarse0 = new Label(shell, SWT.NONE);
		lblCoarse0.setBounds(10, 37, 55, 15);
		lblCoarse0.setText("coarse");
		
		Label lblFine0 = new Label(shell, SWT.NONE);
		lblFine0.setBounds(10, 68, 55, 15);
		lblFine0.setText("fine");
		
		Label lblCoarse1 = new Label(shell, SWT.NONE);
		lblCoarse1.setBounds(10, 126, 55, 15);
		lblCoarse1.setText("coarse");
		
		Label lblFine1 = new Label(shell, SWT.NONE);
		lblFine1.setBounds(10, 170, 55, 15);
		lblFine1.setText("fine");
		
		ph0_Value = new Label(shell, SWT.BORDER);
		ph0_Value.setBounds(408, 68, 55, 25);
		ph0_Value.setText("0.0");
		
		ph1_Value = new Label(shell, SWT.BORDER);
		ph1_Value.setBounds(408, 180, 55, 25);
		ph1_Value.setText("0.0");
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(391, 237, 75, 25);
		buttonCancel.setText("Cancel");
		
		Button buttonApplyExit = new Button(shell, SWT.NONE);
		buttonApplyExit.setBounds(258, 237, 127, 25);
		buttonApplyExit.setText("Apply and Exit");

		Label lblPhase0 = new Label(shell, SWT.NONE);
		lblPhase0.setBounds(408, 37, 55, 15);
		lblPhase0.setText("phase 0");
		
		Label lblPhase1 = new Label(shell, SWT.NONE);
		lblPhase1.setText("phase 1");
		lblPhase1.setBounds(408, 152, 55, 15);
		
		Button ph1Minus180_Button = new Button(shell, SWT.NONE);
		ph1Minus180_Button.setBounds(10, 237, 101, 25);
		ph1Minus180_Button.setText("ph1 -180");
		
		Button ph1Plus180_Button = new Button(shell, SWT.NONE);
		ph1Plus180_Button.setBounds(128, 237, 101, 25);
		ph1Plus180_Button.setText("ph1 +180");
		
		buttonApplyExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// show wait cursor while processing
				shell.setCursor(new Cursor(Display.getDefault(),SWT.CURSOR_WAIT));
				if(gp.display_mode == modes.MODE_1D){					
					// p holds only this session's increments when do_phase runs, so the data is
					// rotated by the change alone. The lines after that add the increments to the
					// totals in q and copy the totals back into p.
					p.PHC0 = phase_0;
					p.PHC1 = phase_1;
					Fft.do_phase(gp.data_array,gp.i_data_array,q.SI,p.PHC0,p.PHC1);
		    		q.PHC0 = p.PHC0 + q.PHC0;
		    		q.PHC1 = p.PHC1 + q.PHC1;
		    		p.PHC0 = q.PHC0;
		    		p.PHC1 = q.PHC1;
		    		
		    		// Rescales the drawing after the phase change; with auto_save on, the phased
		    		// spectrum and its 1D parameters are then written to the data folder.
		    		Util.rescale(gp,q);
		    		if(gp.auto_save){
		    			DX_Util.write_jdx(q.data_folder+"spectrum.dx", gp, q);
		    			FileUtil.saveProc1D(gp,q);
		    		}
				} else { // 2D or 3D					
					if(gp.row_col == trace_modes.ROWS){
						p.PHC0 = phase_0;
						p.PHC1 = phase_1;
						// For 3D data in the XY view the second-dimension parameters (q_f2) go
						// with the rows; in every other case q_f1 does.
						if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY){
							Proc_2D.phase_rows(gp, p, q,q_f2);
						} else {
							Proc_2D.phase_rows(gp, p, q,q_f1);
						}
			    		q.PHC0 = p.PHC0 + q.PHC0;
			    		q.PHC1 = p.PHC1 + q.PHC1;
			    		p.PHC0 = q.PHC0;
			    		p.PHC1 = q.PHC1;
					} else if(gp.row_col == trace_modes.COLUMNS){
						// Columns keep their phase in p_f2/q_f2 for 3D XY and in p_f1/q_f1
						// otherwise. The same test appears three times and must agree: set the
						// increment, phase, then accumulate.
						if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY){
							p_f2.PHC0 = phase_0;
							p_f2.PHC1 = phase_1;
						} else {
							p_f1.PHC0 = phase_0;
							p_f1.PHC1 = phase_1;
						}						
						if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY){
							Proc_2D.phase_columns(gp, q, p_f2,q_f2);
						} else {
							Proc_2D.phase_columns(gp, q, p_f1,q_f1);
						}
						if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY){
				    		q_f2.PHC0 = p_f2.PHC0 + q_f2.PHC0;
				    		q_f2.PHC1 = p_f2.PHC1 + q_f2.PHC1;
				    		p_f2.PHC0 = q_f2.PHC0;
				    		p_f2.PHC1 = q_f2.PHC1;
						} else {
				    		q_f1.PHC0 = p_f1.PHC0 + q_f1.PHC0;
				    		q_f1.PHC1 = p_f1.PHC1 + q_f1.PHC1;			    		
				    		p_f1.PHC0 = q_f1.PHC0;
				    		p_f1.PHC1 = q_f1.PHC1;
						}
					}
					// The maximum and noise level are recomputed from the phased data, using the
					// same F1 or F2 dimension as the phasing.
					if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY){
						gp.data_max_2D = Util_2D.max_2D(gp.rows_real,q.SI,q_f2.SI);
						gp.data_noise = Util_2D.noise_2D(gp,q,q_f2);
					} else { // otherwise use F1
						gp.data_max_2D = Util_2D.max_2D(gp.rows_real,q.SI,q_f1.SI);
						gp.data_noise = Util_2D.noise_2D(gp,q,q_f1);
					}
					// if in MODE_2D automatically write out to disk
					if(q.data_mode == modes.MODE_2D) FileUtil.saveProc2D(false, gp, q, q_f1);
					gp.new_2D_view = true;
				}

				// Clearing phase_mode and setting update_spect before the redraw ends the
				// interactive preview on both apply and cancel.
				gp.phase_mode = false;
				update_spect = true;
				canvas.redraw();
				shell.setCursor(new Cursor(Display.getDefault(),SWT.CURSOR_ARROW));
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves the data and the stored phase totals as they were and only ends
				// the preview.
				gp.phase_mode = false;
				update_spect = true;
				canvas.redraw();
				shell.dispose();
			}
		});
		
		ph0_scale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each slider handler records its raw position, then recomputes both phases,
				// because phase_0 depends on phase_1 through the pivot term.
				ph0_coarse_scale = ph0_scale.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				}
			});
		
		ph0_scale_fine.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ph0_fine_scale = ph0_scale_fine.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				}
			});
		
		ph1_scale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ph1_coarse_scale = ph1_scale.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				}
			});
		
		ph1_scale_fine.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ph1_fine_scale = ph1_scale_fine.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				}
			});
		
		ph1Minus180_Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shifts the first-order phase by a half turn; calc_phases also moves phase_0 to
				// keep the pivot point fixed.
				ph1_offset -= 180;
				calc_phases();
				ph1_Value.setText(String.format("%4.1f", phase_1));
				ph0_Value.setText(String.format("%4.1f", phase_0));
				update_spect = true;
				canvas.redraw();
				}
			});
		
		ph1Plus180_Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ph1_offset += 180;
				calc_phases();
				ph1_Value.setText(String.format("%4.1f", phase_1));
				ph0_Value.setText(String.format("%4.1f", phase_0));
				update_spect = true;
				canvas.redraw();
				}
			});
	}
	/**
	 * Turns the slider and offset state into degrees. The zero-order term is offset by phase_1
	 * times pivot divided by size, so that a change in phase_1 leaves the phase at the pivot point
	 * as it was. Example: ph1 coarse 200, fine 60 and no offset give 20 + 1 = 21; with pivot 256
	 * and SI 1024, centred ph0 sliders give phase_0 = 0 - 21 * 0.25 = -5.25.
	 */
	private void calc_phases() {
		// compute the current phase state
		phase_1 = (ph1_coarse_scale - 180) + (ph1_fine_scale - 50.0)/10.0 + ph1_offset;
		// In 1D the row rule applies, whatever row_col a 2D session left.
		if(gp.display_mode == modes.MODE_1D || gp.row_col == trace_modes.ROWS){
			// Rows and 1D use gp.pivot over the direct-dimension size q.SI.
			phase_0 = (ph0_coarse_scale - 180) + (ph0_fine_scale - 50.0)/10.0 - phase_1*((double)gp.pivot/(double)q.SI);
		} else if(gp.row_col == trace_modes.COLUMNS){
			// Columns use gp.pivot_ind over the size of whichever indirect dimension is being
			// phased. If row_col is neither ROWS nor COLUMNS, phase_0 keeps its previous value.
			if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY){
				phase_0 = (ph0_coarse_scale - 180) + (ph0_fine_scale - 50.0)/10.0 - phase_1*((double)gp.pivot_ind/(double)q_f2.SI);				
			} else {
				phase_0 = (ph0_coarse_scale - 180) + (ph0_fine_scale - 50.0)/10.0 - phase_1*((double)gp.pivot_ind/(double)q_f1.SI);
			}
		}
		ph0_Value.setText(String.format("%4.1f", phase_0));
		ph1_Value.setText(String.format("%4.1f", phase_1));
		// Published to gp so the canvas redraw can show the preview before anything is applied.
		gp.ph0 = phase_0;
		gp.ph1 = phase_1;
	}
}
