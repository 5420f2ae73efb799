/*
 * Re-references the spectrum axes so that the cursor position takes a value the user types, in ppm
 * or Hz depending on the current axis unit. The direct value shifts SW_main.q.offset and then
 * rederives OFFSET and SF for q and p. In a 2D view the indirect value does the same for q_f1 and
 * p_f1, or for q_f2 and p_f2 when the view is the XY plane of 3D data. The solvent combos and Zero
 * buttons only fill the text fields, and nothing changes until OK. OK parses every field it needs
 * before touching shared state, then closes the dialog. open returns SWT.OK or SWT.CANCEL from the
 * buttons, or null if the window is closed from its title bar.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import simulation.SS_util;

import bravarex.PeakPick;
import bravarex.SW_main;
import bravarex.SW_main.data_types;
import bravarex.SW_main.modes;
import bravarex.SW_main.modes_3D;
import bravarex.SW_main.units;
import bravarex.Util;

public class CalibrateDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Holds the direct-axis value; OK reads it as the new position of the cursor frequency
	 * gp.new_freq1.
	 */
	private Text textF2Value;
	/**
	 * Holds the indirect-axis value; OK reads it only in a 2D display of 2D data or of a 3D XZ or
	 * XY plane.
	 */
	private Text textF1Value;

	/**
	 * Reused to hold each button's font while SWTResourceManager supplies a bold variant of it.
	 */
	Font currentFont;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public CalibrateDialog(Shell parent, int style) {
		super(parent, style);
		setText("Calibrate Spectrum");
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
		shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE | SWT.CLOSE);
		shell.setSize(333, 380);
		shell.setText(getText());
		
		textF2Value = new Text(shell, SWT.BORDER);
		textF2Value.setBounds(127, 12, 98, 21);
		
		Button zeroF2Button = new Button(shell, SWT.NONE);
		zeroF2Button.setBounds(242, 10, 75, 25);
		zeroF2Button.setText("Zero");
		
		Label lblF2Value = new Label(shell, SWT.NONE);
		lblF2Value.setAlignment(SWT.RIGHT);
		lblF2Value.setBounds(10, 15, 98, 18);
		
		Label lblF1Value = new Label(shell, SWT.NONE);
		lblF1Value.setAlignment(SWT.RIGHT);
		lblF1Value.setBounds(10, 51, 98, 18);
		
		textF1Value = new Text(shell, SWT.BORDER);
		textF1Value.setBounds(127, 48, 98, 21);
		
		if (SW_main.gp.axis_unit == units.PPM ) {
			lblF2Value.setText("X (direct, PPM):");
			// The cursor frequency is kept in Hz, so dividing by q.SF gives ppm; for example, 2904
			// Hz at a q.SF of 400 shows as 7.260000.
			textF2Value.setText(String.format("%.6f", SW_main.gp.new_freq1 / SW_main.q.SF));
		} else { // Hz pre-selected
			textF2Value.setText(String.format("%.3f", SW_main.gp.new_freq1));
			lblF2Value.setText("X (direct, Hz):");
		}
		if (SW_main.gp.axis_unit_indirect == units.PPM ) {
			// The plane decides which SF divides the indirect cursor: q_f1 for 2D data and the 3D
			// XZ plane, q_f2 for the 3D XY plane. With PPM selected in any other mode, the field
			// and its label stay empty.
			if (SW_main.q.data_mode == modes.MODE_2D ||
				(SW_main.q.data_mode == modes.MODE_3D && SW_main.gp.mode_3D == modes_3D.XZ)) {
				textF1Value.setText(String.format("%.6f", SW_main.gp.new_freq1_indirect / SW_main.q_f1.SF));
				if (SW_main.q.data_mode == modes.MODE_3D) lblF1Value.setText("Z (F1, PPM):"); else lblF1Value.setText("Y (F1, PPM):");
			} else if (SW_main.q.data_mode == modes.MODE_3D && SW_main.gp.mode_3D == modes_3D.XY) {
				textF1Value.setText(String.format("%.6f", SW_main.gp.new_freq1_indirect / SW_main.q_f2.SF));
				lblF1Value.setText("Y (F2, PPM):");
			}
		} else { // Hz pre-selected
			textF1Value.setText(String.format("%.3f", SW_main.gp.new_freq1_indirect));
			lblF1Value.setText("indirect (Hz)");
		}
		
		Button zeroF1Button = new Button(shell, SWT.NONE);
		zeroF1Button.setText("Zero");
		zeroF1Button.setBounds(242, 46, 75, 25);
		
		Group grpRefFTo = new Group(shell, SWT.NONE);
		grpRefFTo.setText("ref. F2 to Solvent");
		grpRefFTo.setBounds(10, 92, 304, 206);
		grpRefFTo.setBackground(new Color(Display.getCurrent(), 200, 200, 200));
		
		final Combo comboSolvent1H = new Combo(grpRefFTo, SWT.NONE);
		comboSolvent1H.setItems(new String[] {"CDCl3", "D2O", "C6D6", "CD3OD", "Acetone-d6", "DMSO-d6", "CD3CN"});
		comboSolvent1H.setText("sel. solvent");
		comboSolvent1H.setBounds(22, 52, 91, 23);
		
		final Combo comboSolvent13C = new Combo(grpRefFTo, SWT.NONE);
		comboSolvent13C.setItems(new String[] {"CDCl3", "------", "C6D6", "CD3OD", "Acetone-d6", "DMSO-d6", "CD3CN"});
		comboSolvent13C.setText("sel. solvent");
		comboSolvent13C.setBounds(151, 52, 91, 23);
		
		Label lblh = new Label(grpRefFTo, SWT.NONE);
		lblh.setBounds(22, 21, 55, 15);
		lblh.setText("1H");
		
		Label lblc = new Label(grpRefFTo, SWT.NONE);
		lblc.setBounds(151, 21, 55, 15);
		lblc.setText("13C");
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		buttonCancel.setBounds(237, 317, 80, 27);
		buttonCancel.setText("Cancel");
		
		Button buttonOK = new Button(shell, SWT.NONE);
		currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		buttonOK.setBounds(145, 317, 80, 27);
		buttonOK.setText("OK");

		
		comboSolvent1H.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing a solvent only writes its listed value into the direct field. OK later
				// reads that value in whatever unit the direct axis uses, so it is multiplied by
				// q.SF only when that unit is PPM.
				int index =  comboSolvent1H.getSelectionIndex();

				if (index == 0)  textF2Value.setText("7.26");
				else if (index == 1) textF2Value.setText("4.75");
				else if (index == 2)  textF2Value.setText("7.16");
				else if (index == 3) textF2Value.setText("3.31");
				else if (index == 4) textF2Value.setText("2.05");
				else if (index == 5)  textF2Value.setText("2.50");
				else if (index == 6)  textF2Value.setText("1.94");
			}
		});

		comboSolvent13C.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index =  comboSolvent13C.getSelectionIndex();
				System.out.println(index);
				// The 13C list fills the same direct field, and its placeholder entry at index 1
				// writes 0.00. An index outside 0 to 6 matches no branch and leaves the field as
				// it is.
				if (index == 0)  textF2Value.setText("77.02");
				else if (index == 1) textF2Value.setText("0.00");
				else if (index == 2) textF2Value.setText("128.39");
				else if (index == 3) textF2Value.setText("49.00");
				else if (index == 4) textF2Value.setText("29.84");
				else if (index == 5)  textF2Value.setText("39.52");
				else if (index == 6)  textF2Value.setText("1.32");
			}
		});

		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				double tmp, old_offset_f1, tmp_f1, old_offset_f2, tmp_f2;
				
				try {
				tmp = Double.parseDouble(textF2Value.getText());
				} catch (Exception ex) {
					Util.show_and_log("Bad F2 format", ex.getMessage());
					return;
				}
				
				// This condition covers both later indirect branches, 2D data or the XZ plane and
				// the XY plane, so either branch parses text that has already parsed once.
				if (SW_main.gp.display_mode == modes.MODE_2D && (SW_main.q.data_mode == modes.MODE_2D ||
					(SW_main.q.data_mode == modes.MODE_3D && (SW_main.gp.mode_3D == modes_3D.XZ || SW_main.gp.mode_3D == modes_3D.XY)))) {
					try {
					Double.parseDouble(textF1Value.getText());
					} catch (Exception ex) {
						Util.show_and_log("Bad indirect format" + ex.getMessage());
						return;
					}
				}
				
				// tmp is now in Hz; for example, 7.26 ppm at a q.SF of 400 gives 2904 Hz.
				if (SW_main.gp.axis_unit == units.PPM) tmp *= SW_main.q.SF;
		
				// With interpolation on outside a 2D display, the shift is measured from what
				// PeakPick.findPeak returns for the cursor rather than from the raw cursor.
				if (SW_main.gp.interp_on && SW_main.gp.display_mode != modes.MODE_2D) {	// interpolate cursor position
					SW_main.q.offset += tmp - PeakPick.findPeak(SW_main.gp.new_freq1, 4.0, SW_main.gp, SW_main.q, SW_main.sp);
				} else {
					// The offset moves by the gap between the target and the cursor: with the
					// cursor at 2900 Hz and a target of 2904 Hz, q.offset rises by 4.
					SW_main.q.offset += tmp - (SW_main.gp.new_freq1);
				}
		
				// p.OFFSET is derived before p.SF is replaced below, so it divides by the old SF;
				// q.OFFSET then copies it so both records agree.
				SW_main.p.OFFSET = SW_main.q.offset / SW_main.p.SF;
		
				SW_main.q.OFFSET = SW_main.p.OFFSET;
				// SF is rederived from SFO1, the new offset and q.SW, with the right-hand side
				// still using the SF from before this update; p.SF then copies the result.
				SW_main.q.SF = SW_main.q.SFO1 - (SW_main.q.offset - SW_main.q.SF * SW_main.q.SW/2.0)/1000000.0;
				
				SW_main.p.SF = SW_main.q.SF;
		
				// update calculated spectrum values
				if (SW_main.gp.calc_array != null && SW_main.gp.display_mode == modes.MODE_1D) {
					// This runs only for a 1D display that has a calculated array. calc_mode 0
					// regenerates the array through SS_util.genspec with the new parameters, and
					// the scaling below is redone whatever the calc_mode.
					if(SW_main.sp.calc_mode == 0) SS_util.genspec(SW_main.gp, SW_main.sp, SW_main.q); 

	                // calc_max is the absolute value that Util.dscan returns over all q.SI points
	                // of calc_array.
	                SW_main.gp.calc_max = Math.abs(Util.dscan(SW_main.gp.calc_array, SW_main.q.SI, 0, SW_main.q.SI));

	                // fall back to a large maximum if the calculated one is below 1
	                if( SW_main.gp.calc_max < 1.0) SW_main.gp.calc_max = 10000000;

	                // Scales the calculated trace to 80 percent of dysize; for example, a dysize
	                // of 500 and a calc_max of 1000 give a scale of 0.4.
	                SW_main.gp.calc_scale = (double) SW_main.gp.dysize * 0.8 / SW_main.gp.calc_max;
				}
				
				if(SW_main.gp.display_mode == modes.MODE_2D &&
					  (SW_main.q.data_mode == modes.MODE_2D || 
					   (SW_main.q.data_mode == modes.MODE_3D && SW_main.gp.mode_3D == modes_3D.XZ))) {
					old_offset_f1 = SW_main.q_f1.offset;
					try {
					tmp_f1 = Double.parseDouble(textF1Value.getText());
					} catch (Exception ex) {
						// The indirect value was already checked before the direct axis was
						// changed, so this return leaves the dialog open with nothing applied.
						Util.show_and_log("Bad indirect format" + ex.getMessage());
						return;
					}

					// Converts the indirect target to Hz with q_f1.SF, which still holds the value
					// from before this calibration.
					if (SW_main.gp.axis_unit_indirect == units.PPM) tmp_f1 *= SW_main.q_f1.SF;

					SW_main.q_f1.offset += tmp_f1 - SW_main.gp.new_freq1_indirect;
			
					// OFFSET is narrowed to float here, and it also divides by the SF that is
					// replaced below.
					SW_main.p_f1.OFFSET = (float) (SW_main.q_f1.offset / SW_main.q_f1.SF);
					SW_main.q_f1.OFFSET = SW_main.p_f1.OFFSET;
					
					// For VNMR data, SF is not rebuilt from SFO1 but shifted by the change in
					// offset, so an offset increase of 100 lowers SF by 0.0001. Other data types
					// use the same formula as the direct axis.
					if (SW_main.q.data_type != data_types.VNMR) {
						SW_main.q_f1.SF = SW_main.q_f1.SFO1 - (SW_main.q_f1.offset - SW_main.q_f1.SF * SW_main.q_f1.SW/2.0)/1000000.0;
						SW_main.p_f1.SF = SW_main.q_f1.SF;
					} else {
						SW_main.p_f1.SF = SW_main.p_f1.SF - (SW_main.q_f1.offset -  old_offset_f1) / (double) 1000000;
						SW_main.q_f1.SF = SW_main.p_f1.SF;				
					}
		
					// reset range of spectrum to current used ppm range
					if( SW_main.gp.freq1 > SW_main.q.offset ||
								SW_main.gp.freq2 < (SW_main.q.offset - SW_main.q.SW*SW_main.q.SFO1) ||
								SW_main.gp.freq1_indirect > SW_main.q_f1.offset ||
								SW_main.gp.freq2_indirect < (SW_main.q_f1.offset - SW_main.q_f1.SW*SW_main.q_f1.SFO1) ) {

						SW_main.gp.freq1 = SW_main.q.offset;
						SW_main.gp.freq2 = SW_main.q.offset - SW_main.q.SW*SW_main.q.SFO1;
						SW_main.gp.freq1_indirect = SW_main.q_f1.offset;
						SW_main.gp.freq2_indirect = SW_main.q_f1.offset - SW_main.q_f1.SW*SW_main.q_f1.SFO1;
					}
					
				// the 3D XY plane: its indirect axis is F2
				} else if (SW_main.gp.display_mode == modes.MODE_2D && SW_main.q.data_mode == modes.MODE_3D && SW_main.gp.mode_3D == modes_3D.XY) {
						// The same steps as the F1 branch are applied to the q_f2 and p_f2
						// records, and gp.freq1_indirect and freq2_indirect are now checked
						// against the F2 span.
						old_offset_f2 = SW_main.q_f2.offset;
						try {
						tmp_f2 = Double.parseDouble(textF1Value.getText());

						} catch (Exception ex) {
							Util.show_and_log("Bad indirect format" + ex.getMessage());
							return;
						}
						if (SW_main.gp.axis_unit_indirect == units.PPM) tmp_f2 *= SW_main.q_f2.SF;

						SW_main.q_f2.offset += tmp_f2 - SW_main.gp.new_freq1_indirect;
			
						SW_main.p_f2.OFFSET = (float) (SW_main.q_f2.offset / SW_main.q_f2.SF);
						SW_main.q_f2.OFFSET = SW_main.p_f2.OFFSET;
						
						if (SW_main.q.data_type != data_types.VNMR) {
							SW_main.q_f2.SF = SW_main.q_f2.SFO1 - (SW_main.q_f2.offset - SW_main.q_f2.SF * SW_main.q_f2.SW/2.0)/1000000.0;
							SW_main.p_f2.SF = SW_main.q_f2.SF;
						} else {
							SW_main.p_f2.SF = SW_main.p_f2.SF - (SW_main.q_f2.offset -  old_offset_f2) / (double) 1000000;
							SW_main.q_f2.SF = SW_main.p_f2.SF;				
						}

						// reset range of spectrum to current used ppm range
						if( SW_main.gp.freq1 > SW_main.q.offset ||
									SW_main.gp.freq2 < (SW_main.q.offset - SW_main.q.SW*SW_main.q.SFO1) ||
									SW_main.gp.freq1_indirect > SW_main.q_f2.offset ||
									SW_main.gp.freq2_indirect < (SW_main.q_f2.offset - SW_main.q_f2.SW*SW_main.q_f2.SFO1) ) {

							SW_main.gp.freq1 = SW_main.q.offset;
							SW_main.gp.freq2 = SW_main.q.offset - SW_main.q.SW*SW_main.q.SFO1;
							SW_main.gp.freq1_indirect = SW_main.q_f2.offset;
							SW_main.gp.freq2_indirect = SW_main.q_f2.offset - SW_main.q_f2.SW*SW_main.q_f2.SFO1;
						}
				}
				// result is boxed to an Integer, which open hands back for the caller to compare
				// with SWT.OK.
				result = SWT.OK;
				shell.dispose();
			}
		});
		
		zeroF2Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only fills the field; the zero takes effect when OK applies it like any typed
				// value.
				textF2Value.setText("0.0");
			}
		});
		
		zeroF1Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				textF1Value.setText("0.0");
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = SWT.CANCEL;
				shell.dispose();
			}
		});
		
		// Pressing Enter in the dialog triggers OK, with the same parsing and updates.
		shell.setDefaultButton(buttonOK);

	}
}
