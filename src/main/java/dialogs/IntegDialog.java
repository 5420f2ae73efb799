/*
 * Builds and runs an SWT dialog that edits the integral list held in the shared SW_main.gp state.
 * Every handler writes straight into that shared state, then sets SW_main.update_spect and calls
 * SW_main.canvas.redraw(), so the drawing code picks up the change on its next paint. The selected
 * integral is gp.current_integral; handlers act on it only when it lies in 0 to n_integrals-1, and
 * -1 means none is selected. Close clears the selection, leaves integration mode, saves the list
 * through FileUtil and disposes the shell, which ends the event loop in open().
 */
package dialogs;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.FileUtil;
import bravarex.SW_main;
import bravarex.SW_main.modes;
import bravarex.Util;

public class IntegDialog extends Dialog {

	protected Object result;
	protected Shell shlIntegrationDialog;
	private Text textCalValue;

	/**
	 * Step per slider tick for bias; slope_sensitivity is the same for slope. The Sens. buttons
	 * double or halve both together. Both are instance fields, so a newly created dialog starts
	 * again at 10 and 1.
	 */
	private double bias_sensitivity=10.;
	private double slope_sensitivity=1.;
	private Font currentFont;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public IntegDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents must run first because it creates shlIntegrationDialog; the loop below
		// then pumps events until a handler disposes that shell.
		createContents();
		shlIntegrationDialog.open();
		shlIntegrationDialog.layout();
		Display display = getParent().getDisplay();
		while (!shlIntegrationDialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	public void createContents() {
		shlIntegrationDialog = new Shell(getParent(), getStyle());
		shlIntegrationDialog.setSize(282, 361);
		shlIntegrationDialog.setText("Integration Dialog");
		
		Button btnCalibrate = new Button(shlIntegrationDialog, SWT.NONE);
		btnCalibrate.setBounds(10, 10, 80, 25);
		btnCalibrate.setText("Calibrate");
		btnCalibrate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// On a parse failure the error is logged and the previous int_cal_value is
					// kept, so the calibration below still runs with that old value.
					SW_main.gp.int_cal_value=Double.parseDouble( textCalValue.getText());
				} catch ( Exception ex) {
					Util.show_and_log("integ_calibrate_event: number in wrong format", ex.getMessage());
				}
				// Calibration needs 1D mode and an integral selected with the cursor; otherwise
				// integ_cal is left as it was.
				if ( SW_main.gp.display_mode==modes.MODE_1D) {
					if ( SW_main.gp.current_integral<0 || SW_main.gp.current_integral>=SW_main.gp.n_integrals) {
						Util.show_and_log( "You must select an integral \n with 1 cursor first");
					} else {
						// The factor is raw integral value divided by the value the user wants it
						// to read. For example, a raw value of 2500 and an entry of 5 gives
						// integ_cal 500. An entry of 0 makes the double division give Infinity, or
						// NaN if the raw value is also 0.
						SW_main.gp.integ_cal=SW_main.gp.integrals[SW_main.gp.current_integral].value/SW_main.gp.int_cal_value;
						SW_main.gp.cursor_flag=0;
						SW_main.gp.integ_calibrated=true;
					}
				} else if (SW_main.gp.display_mode==modes.MODE_2D) {
				}
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		textCalValue = new Text(shlIntegrationDialog, SWT.BORDER);
		// The %8.3f form may carry leading spaces; Double.parseDouble trims them when Calibrate
		// reads the field back.
		textCalValue.setText(String.format("%8.3f", SW_main.gp.int_cal_value) );
		textCalValue.setBounds(97, 12, 70, 21);
		
		Button btnScaleUp = new Button(shlIntegrationDialog, SWT.NONE);
		btnScaleUp.setBounds(173, 10, 45, 25);
		btnScaleUp.setText("*2");
		btnScaleUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Doubling and the /2 button's halving are exact inverses in floating point, so
				// pressing each once restores the scale.
				SW_main.gp.integ_scale=SW_main.gp.integ_scale*2.;
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		Button btnScaleDown = new Button(shlIntegrationDialog, SWT.NONE);
		btnScaleDown.setText("/2");
		btnScaleDown.setBounds(224, 10, 45, 25);
		btnScaleDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SW_main.gp.integ_scale=SW_main.gp.integ_scale/2.;
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});

		Group grpDelete = new Group(shlIntegrationDialog, SWT.NONE);
		grpDelete.setText("Delete");
		grpDelete.setBounds(10, 61, 100, 95);
		
		Button btnDeleteCurrent = new Button(grpDelete, SWT.NONE);
		btnDeleteCurrent.setBounds(10, 20, 80, 25);
		btnDeleteCurrent.setText("Current");
		btnDeleteCurrent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// make current peak negative; delete it later and repaint
				if (SW_main.gp.current_integral>=0 && SW_main.gp.current_integral<SW_main.gp.n_integrals ) {
					// The entry stays in the array and n_integrals does not change; the start
					// value is a marker, and listIntegrals prints only entries whose start is
					// greater than -1.e40.
					SW_main.gp.integrals[SW_main.gp.current_integral].start=-1.e40;				
					SW_main.gp.cursor_flag=0;
					SW_main.gp.current_integral=-1;
				}
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		
		Button btnDeleteAll = new Button(grpDelete, SWT.NONE);
		btnDeleteAll.setText("All");
		btnDeleteAll.setBounds(10, 51, 80, 25);
		btnDeleteAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Setting the count to 0 empties the list logically; the array entries are left in
				// place but are no longer iterated.
				SW_main.gp.n_integrals=0;
				SW_main.gp.current_integral=-1;
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		
		Button btnList = new Button(shlIntegrationDialog, SWT.NONE);
		btnList.setText("List");
		btnList.setBounds(116, 81, 80, 25);
		btnList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				listIntegrals();
			}
		});

		
		Button btnRead = new Button(shlIntegrationDialog, SWT.NONE);
		btnRead.setText("Read");
		btnRead.setBounds(116, 112, 80, 25);
		btnRead.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileUtil.readInteg1D();
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		
		//make slope slider
		Scale scaleSlope = new Scale(shlIntegrationDialog, SWT.NONE);
		scaleSlope.setMaximum(100);
		scaleSlope.setMinimum(0);
		// Both sliders start at the midpoint 50, which maps to a zero offset from the stored
		// current value.
		scaleSlope.setSelection(50);
		scaleSlope.setBounds(10, 241, 170, 42);
		scaleSlope.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if ( SW_main.gp.current_integral<0 || SW_main.gp.current_integral>=SW_main.gp.n_integrals) {
				} else {
	  			// Slope = (tick - 50) * slope_sensitivity + current_slope. For example, tick 70
	  			// with sensitivity 1 and current_slope 0.5 gives 20.5. Moving the slider back to
	  			// 50 restores current_slope.
	  			SW_main.gp.integrals[SW_main.gp.current_integral].slope=(scaleSlope.getSelection()-50)*slope_sensitivity +SW_main.gp.current_slope;
  			 	SW_main.update_spect=true;
  			 	SW_main.canvas.redraw();
				}
			}
		});
		
		//make bias slider
		Scale scaleBias = new Scale(shlIntegrationDialog, SWT.NONE);
		scaleBias.setMaximum(100);
		scaleBias.setMinimum(0);
		scaleBias.setSelection(50);
		scaleBias.setBounds(10, 183, 170, 42);
		scaleBias.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if ( SW_main.gp.current_integral<0 || SW_main.gp.current_integral>=SW_main.gp.n_integrals) {
				} else {
	  			// Bias uses the same mapping as slope. For example, tick 40 with sensitivity 10
	  			// gives -100 + current_bias.
	  			SW_main.gp.integrals[SW_main.gp.current_integral].bias=(scaleBias.getSelection()-50)*bias_sensitivity + SW_main.gp.current_bias;
  			 	SW_main.update_spect=true;
  			 	SW_main.canvas.redraw();
				}
			}
		});
		
		
				
		Group grpSens = new Group(shlIntegrationDialog, SWT.NONE);
		grpSens.setText("Sens.");
		grpSens.setBounds(184, 187, 65, 96);
		
		Button btn_SensUp = new Button(grpSens, SWT.NONE);
		btn_SensUp.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		btn_SensUp.setText("+");
		btn_SensUp.setBounds(15, 22, 36, 25);
		btn_SensUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing sensitivity does not recompute any stored slope or bias; it only scales
				// the offset on the next slider move.
				slope_sensitivity=slope_sensitivity*2.;	
				bias_sensitivity=bias_sensitivity*2.;	
			}
		});
		
		Button btnSensMinus = new Button(grpSens, SWT.NONE);
		btnSensMinus.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		btnSensMinus.setText("-");
		btnSensMinus.setBounds(15, 53, 36, 25);
		btnSensMinus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				slope_sensitivity=slope_sensitivity/2.;	
				bias_sensitivity=bias_sensitivity/2.;			
			}
		});
		
		Button btnClose = new Button(shlIntegrationDialog, SWT.NONE);
		currentFont = btnClose.getFont();
		btnClose.setFont(SWTResourceManager.getBoldFont(currentFont));
		btnClose.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		btnClose.setBounds(194, 289, 75, 25);
		btnClose.setText("Close");
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is cleared before saving and disposing, so the canvas repaints
				// with no integral highlighted after the dialog is gone.
				SW_main.gp.current_integral=-1;
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
        SW_main.gp.integ_mode=false;  // no longer in  integration mode 
  			FileUtil.saveInteg1D();
  			shlIntegrationDialog.dispose();
			}
		});
		
		Label lblBias = new Label(shlIntegrationDialog, SWT.NONE);
		lblBias.setBounds(10, 162, 55, 15);
		lblBias.setText("Bias");
		
		Label lblSlope = new Label(shlIntegrationDialog, SWT.NONE);
		lblSlope.setBounds(10, 229, 55, 15);
		lblSlope.setText("Slope");

	}
	
	
	/**
	 * Writes a text report of the integrals to integ.txt in the data folder, replacing any earlier
	 * file, and then asks the desktop to open it with the default application. Positions are
	 * divided by SF to give ppm, as the header states, and the absolute column is value/1000. Rows
	 * are numbered i+1 from the array index, so entries marked deleted leave gaps in the
	 * numbering.
	 */
	private void listIntegrals() {
		String integFileName=SW_main.q.data_folder+"integ.txt";
		PrintWriter pw;
		try{
			// PrintWriter creates or truncates the file; if it cannot be opened, the error is
			// shown and nothing is written.
			pw = new PrintWriter( integFileName);
		} catch (Exception ex) {
			Util.show_and_log("integ_list_event(): "+ integFileName, ex.getMessage());
			return;
		}
		//writing the integral file header part
		pw.println( "BravaRex integral list for:   "+SW_main.q.data_folder);
		pw.println("");
		if (SW_main.gp.display_mode==modes.MODE_2D) {
			pw.println("peak #   start(F2 ppm)   end(F2 ppm)  start(F1 ppm)   end(F1 ppm)  intensity  intensity(Absolute)  Label");
		} else {
			pw.println("peak #   start (ppm)   end (ppm)  intensity  intensity(Absolute)");
		}
		pw.println("");
		//write the actual integral values
		for (int i=0; i<SW_main.gp.n_integrals; i++) {
			if (SW_main.gp.display_mode==modes.MODE_2D) {
				// 2D rows also carry the F1 range, divided by the F1 SF, and the integral's label.
				if (SW_main.gp.integrals[i].start>-1.e40) {
	  			pw.println( String.format("%3d    %10.3f  %10.3f    %10.3f  %10.4f  %10.4f   %10.0f  %s",
	  					i+1,
	  					SW_main.gp.integrals[i].start/SW_main.q.SF,
	  					SW_main.gp.integrals[i].end/SW_main.q.SF,
	  					SW_main.gp.integrals[i].start_f1/SW_main.q_f1.SF,
	  					SW_main.gp.integrals[i].end_f1/SW_main.q_f1.SF,
	  					SW_main.gp.integrals[i].scaled,
	  					SW_main.gp.integrals[i].value/1000.,
	  					SW_main.gp.integrals[i].label	
	  					));
				}
			} else {
				if (SW_main.gp.integrals[i].start>-1.e40) {
		  			pw.println( String.format("%3d    %10.3f  %10.3f  %10.4f  %10.0f",
		  					i+1,
		  					SW_main.gp.integrals[i].start/SW_main.q.SF,
		  					SW_main.gp.integrals[i].end/SW_main.q.SF,					
		  					SW_main.gp.integrals[i].scaled,
		  					SW_main.gp.integrals[i].value/1000.
		  					));
				}
			}
		}
		// The file is closed before Desktop.open so that the buffered text has been flushed when
		// the viewer reads it.
		pw.close();
		//this opens the file using a default program
		if(Desktop.isDesktopSupported()){
			try{
				File fi = new File(integFileName);
				Desktop.getDesktop().open(fi);
			} catch (Exception ex) {
				Util.show_and_log("no application for this file type or file not found "+ integFileName, ex.getMessage());
		  }
		  		
		}		
	}
}
