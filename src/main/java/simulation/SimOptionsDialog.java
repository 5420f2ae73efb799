/*
 * Modal SWT form that shows the simulation and iteration settings held in the shared SW_main.sp
 * and SW_main.q objects, lets the user edit them, and on OK copies them back and writes the spin
 * system to disk. open builds the widgets through createContents, then runs the event loop until
 * the shell is disposed, which both buttons do. Each Hz/ppm pair of spectral fields keeps its
 * partner in step through focus-lost listeners that scale by the spectrometer frequency. The OK
 * handler first parses every field it will store, so a bad entry leaves all shared values
 * untouched, and only then assigns them; Cancel closes without writing anything.
 */
package simulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;

/**
 * Extends the SWT Dialog base only for its parent shell and style; the visible window is the
 * separate shell built in createContents.
 */
public class SimOptionsDialog extends Dialog {

	protected Object result;
	/**
	 * Created anew on every createContents call and disposed by OK or Cancel; open polls it to
	 * know when to return.
	 */
	protected Shell shell;
	private Text textDisplayLinewidth;
	private Text textGrouping;
	private Text textTransitionThreshold;
	private Text textSize;
	private Text textDisplayWidth;
	private Text textOffset;
	private Text textSpectFreq;
	private Text textMaxIter;
	private Text textRMS_Convergence;
	private Text textRMS_Autoassign;
	private Text textAllowVar;
	private Text textRMS_FactorAutoassign;
	private Text textRMS_FactorAutoignore;
	private Text textIterationsBetween;
	/**
	 * The two ppm fields are display partners of textDisplayWidth and textOffset; OK never parses
	 * them, so a ppm edit reaches the shared values only through its focus-lost conversion into
	 * the Hz field.
	 */
	private Text textDisplayWidthPPM;
	private Text textOffsetPPM;
	private Label lblMaximumIterations; 
	private Label lblRmsForConvergence;
	private Label lblRmsForAutoassign;
	private Label lblAllowableVarIn;
	private Label lblRmsFactorAutoassign;
	private Label lblRmsFactorAutoignore;
	private Label lblIterationsBetweenEach;


	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public SimOptionsDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents must run first because it creates the shell this method opens and then
		// waits on.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Dispatch queued events and sleep when none remain; the loop ends only once OK, Cancel or
		// closing the window has disposed the shell.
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
		// All widgets use absolute pixel bounds with no layout manager, so moving or resizing any
		// of them means adjusting these coordinates by hand.
		shell.setSize(486, 583);
		shell.setText("Simulation Options");
		
		Group groupSimulationDisplay = new Group(shell, SWT.BORDER);
		groupSimulationDisplay.setText("Simulation Display");
		groupSimulationDisplay.setBounds(10, 10, 460, 239);
		
		textDisplayLinewidth = new Text(groupSimulationDisplay, SWT.BORDER);
		textDisplayLinewidth.setBounds(233, 26, 76, 21);
		// Initial values are formatted from the shared parameters each time the form is built, so
		// reopening the dialog shows whatever was last stored.
		textDisplayLinewidth.setText(String.format("%.3f", SW_main.sp.linewidth));
		
		textGrouping = new Text(groupSimulationDisplay, SWT.BORDER);
		textGrouping.setBounds(233, 53, 76, 21);
		textGrouping.setText(String.format("%.3f", SW_main.sp.group_linewidth));
		
		textTransitionThreshold = new Text(groupSimulationDisplay, SWT.BORDER);
		textTransitionThreshold.setBounds(233, 80, 76, 21);
		textTransitionThreshold.setText(String.format("%.5f", SW_main.sp.trans_thresh));
		
		textSize = new Text(groupSimulationDisplay, SWT.BORDER);
		textSize.setBounds(233, 107, 76, 21);
		
		textDisplayWidth = new Text(groupSimulationDisplay, SWT.BORDER);
		textDisplayWidth.setBounds(233, 134, 76, 21);
		
		textOffset = new Text(groupSimulationDisplay, SWT.BORDER);
		textOffset.setBounds(233, 161, 76, 21);
		
		textSpectFreq = new Text(groupSimulationDisplay, SWT.BORDER);
		textSpectFreq.setBounds(233, 188, 76, 21);
		
		textDisplayWidthPPM = new Text(groupSimulationDisplay, SWT.BORDER);
		textDisplayWidthPPM.setBounds(325, 134, 76, 21);
		
		textOffsetPPM = new Text(groupSimulationDisplay, SWT.BORDER);
		textOffsetPPM.setBounds(325, 161, 76, 21);
		
		// Spectral fields come from SW_main.q, where SW is held in ppm; the Hz width is SFO1 × SW,
		// so SFO1 400 and SW 10 show 4000.000 Hz beside 10.000 ppm.
		textSize.setText(String.format("%d", SW_main.q.SI));
		textDisplayWidth.setText(String.format("%.3f", SW_main.q.SFO1 * SW_main.q.SW));
		textDisplayWidthPPM.setText(String.format("%.3f", SW_main.q.SW));
		textOffset.setText(String.format("%.3f", SW_main.q.offset));
		// Offset is held in Hz and divided by SFO1 for ppm: 5000 Hz at 400 MHz shows 12.500.
		textOffsetPPM.setText(String.format("%.3f", SW_main.q.offset / SW_main.q.SFO1));
		// SFO1 is the factor for every Hz/ppm conversion in the listeners below and in the OK
		// handler.
		textSpectFreq.setText(String.format("%.7f", SW_main.q.SFO1));
		
		// Each of the four listeners converts its field into its partner when focus leaves it,
		// using the SFO1 already stored in SW_main.q rather than textSpectFreq, so an edited
		// frequency affects these conversions only after OK has stored it.
		textDisplayWidth.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
			}
			public void focusLost(FocusEvent event)
			{
				try
				{
					double temp;
					// Non-numeric text throws NumberFormatException, caught below, which leaves
					// the ppm partner unchanged; the error only goes to the console.
					temp = Double.parseDouble(textDisplayWidth.getText());
					// Hz to ppm: 4000 Hz at SFO1 400 gives 10.000.
					textDisplayWidthPPM.setText(String.format("%.3f", (temp / SW_main.q.SFO1)));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		textDisplayWidthPPM.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
			}
			public void focusLost(FocusEvent event)
			{
				try
				{
					double temp;
					temp = Double.parseDouble(textDisplayWidthPPM.getText());
					// ppm to Hz, the inverse of the conversion above, rounded to three decimals:
					// 10 ppm at 400 gives 4000.000.
					textDisplayWidth.setText(String.format("%.3f", (temp * SW_main.q.SFO1)));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		textOffset.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
			}
			public void focusLost(FocusEvent event)
			{
				try
				{
					double temp;
					temp = Double.parseDouble(textOffset.getText());
					// Same Hz-to-ppm conversion as the width pair, applied to the leftmost-point
					// frequency.
					textOffsetPPM.setText(String.format("%.3f", (temp / SW_main.q.SFO1)));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		textOffsetPPM.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent event)
			{
			}
			public void focusLost(FocusEvent event)
			{
				try
				{
					double temp;
					temp = Double.parseDouble(textOffsetPPM.getText());
					// ppm back to Hz for the offset; this Hz text is what OK stores.
					textOffset.setText(String.format("%.3f", (temp * SW_main.q.SFO1)));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		// Both radio buttons share one parent, so SWT keeps at most one selected; if lineshape
		// matches neither constant, both start unselected.
		Button buttonLorentz = new Button(groupSimulationDisplay, SWT.RADIO);
		buttonLorentz.setBounds(325, 31, 90, 16);
		buttonLorentz.setText("Lorentzian");
		if(SW_main.sp.lineshape == simulation.SimPar.LOREN)
		{
			buttonLorentz.setSelection(true);
		}
		
		Button buttonGauss = new Button(groupSimulationDisplay, SWT.RADIO);
		buttonGauss.setBounds(325, 58, 90, 16);
		buttonGauss.setText("Gaussian");
		if(SW_main.sp.lineshape == simulation.SimPar.GAUSS)
		{
			buttonGauss.setSelection(true);
		}
		
		Label lblDisplayLinewidthhz = new Label(groupSimulationDisplay, SWT.NONE);
		lblDisplayLinewidthhz.setAlignment(SWT.RIGHT);
		lblDisplayLinewidthhz.setBounds(54, 29, 160, 15);
		lblDisplayLinewidthhz.setText("Display Linewidth (Hz):");
		
		Label lblGroupinghz = new Label(groupSimulationDisplay, SWT.NONE);
		lblGroupinghz.setAlignment(SWT.RIGHT);
		lblGroupinghz.setBounds(79, 56, 135, 15);
		lblGroupinghz.setText("Grouping (Hz):");
		
		Label lblTransitionThreshold = new Label(groupSimulationDisplay, SWT.NONE);
		lblTransitionThreshold.setAlignment(SWT.RIGHT);
		lblTransitionThreshold.setBounds(69, 83, 145, 15);
		lblTransitionThreshold.setText("Transition Threshold:");
		
		Label lblSizepoints = new Label(groupSimulationDisplay, SWT.NONE);
		lblSizepoints.setAlignment(SWT.RIGHT);
		lblSizepoints.setBounds(69, 110, 145, 15);
		lblSizepoints.setText("Size (points):");
		
		Label lblDisplayWidthhzppm = new Label(groupSimulationDisplay, SWT.NONE);
		lblDisplayWidthhzppm.setAlignment(SWT.RIGHT);
		lblDisplayWidthhzppm.setBounds(44, 137, 170, 15);
		lblDisplayWidthhzppm.setText("Display Width (Hz/PPM):");
		
		Label lblFreqOfLeftmost = new Label(groupSimulationDisplay, SWT.NONE);
		lblFreqOfLeftmost.setAlignment(SWT.RIGHT);
		lblFreqOfLeftmost.setBounds(0, 164, 214, 15);
		lblFreqOfLeftmost.setText("Freq. of Leftmost Point (Hz/PPM):");
		
		Label lblSpectrometerFrequencymhz = new Label(groupSimulationDisplay, SWT.NONE);
		lblSpectrometerFrequencymhz.setAlignment(SWT.RIGHT);
		lblSpectrometerFrequencymhz.setBounds(0, 191, 214, 15);
		lblSpectrometerFrequencymhz.setText("Spectrometer Frequency (MHz):");
		
		Group groupIterationParameters = new Group(shell, SWT.BORDER);
		groupIterationParameters.setText("Iteration Parameters");
		groupIterationParameters.setBounds(10, 264, 460, 239);
		
		textMaxIter = new Text(groupIterationParameters, SWT.BORDER);
		textMaxIter.setBounds(233, 22, 76, 21);
		// Integer fields are shown with %d and read back with Integer.parseInt, so an entry such
		// as 30.0 is rejected on OK.
		textMaxIter.setText(String.format("%d", SW_main.sp.itrlim));
		
		textRMS_Convergence = new Text(groupIterationParameters, SWT.BORDER);
		textRMS_Convergence.setBounds(233, 49, 76, 21);
		textRMS_Convergence.setText(String.format("%.4f", SW_main.sp.rmslim));
		
		textRMS_Autoassign = new Text(groupIterationParameters, SWT.BORDER);
		textRMS_Autoassign.setBounds(233, 76, 76, 21);
		textRMS_Autoassign.setText(String.format("%.4f", SW_main.sp.asnrms));
		
		textAllowVar = new Text(groupIterationParameters, SWT.BORDER);
		textAllowVar.setBounds(233, 103, 76, 21);
		// rngfra is a fraction edited as a percentage: 0.25 shows as 25.0, and OK divides by 100
		// again.
		textAllowVar.setText(String.format("%.1f", SW_main.sp.rngfra * 100));
		
		textRMS_FactorAutoassign = new Text(groupIterationParameters, SWT.BORDER);
		textRMS_FactorAutoassign.setBounds(233, 130, 76, 21);
		textRMS_FactorAutoassign.setText(String.format("%.3f", SW_main.sp.asnlim));
		
		textRMS_FactorAutoignore = new Text(groupIterationParameters, SWT.BORDER);
		textRMS_FactorAutoignore.setBounds(233, 157, 76, 21);
		textRMS_FactorAutoignore.setText(String.format("%.3f", SW_main.sp.ignlim));
		
		textIterationsBetween = new Text(groupIterationParameters, SWT.BORDER);
		textIterationsBetween.setBounds(233, 184, 76, 21);
		textIterationsBetween.setText(String.format("%d", SW_main.sp.asnmod));
		
		Button buttonOptimize = new Button(groupIterationParameters, SWT.CHECK);
		buttonOptimize.setBounds(325, 24, 93, 16);
		buttonOptimize.setText("Optimize");
		// Only a flag value of exactly 1 starts checked; OK writes back 1 or 0.
		if(SW_main.sp.optmiz == 1)
		{
			buttonOptimize.setSelection(true);
		}
		
		Button buttonAutoassign = new Button(groupIterationParameters, SWT.CHECK);
		buttonAutoassign.setBounds(325, 51, 93, 16);
		buttonAutoassign.setText("Autoassign");
		if(SW_main.sp.autasn == 1)
		{
			buttonAutoassign.setSelection(true);
		}
		
		Button buttonAutoignore = new Button(groupIterationParameters, SWT.CHECK);
		buttonAutoignore.setBounds(325, 78, 93, 16);
		buttonAutoignore.setText("Autoignore");
		if(SW_main.sp.autdel == 1)
		{
			buttonAutoignore.setSelection(true);
		}
		
		lblMaximumIterations = new Label(groupIterationParameters, SWT.RIGHT);
		lblMaximumIterations.setBounds(61, 25, 153, 15);
		lblMaximumIterations.setText("Maximum Iterations:");
		
		lblRmsForConvergence = new Label(groupIterationParameters, SWT.RIGHT);
		lblRmsForConvergence.setBounds(45, 52, 169, 15);
		lblRmsForConvergence.setText("RMS for Convergence:");
		
		lblRmsForAutoassign = new Label(groupIterationParameters, SWT.RIGHT);
		lblRmsForAutoassign.setBounds(45, 79, 169, 15);
		lblRmsForAutoassign.setText("RMS for Autoassign:");
		
		lblAllowableVarIn = new Label(groupIterationParameters, SWT.NONE);
		lblAllowableVarIn.setAlignment(SWT.RIGHT);
		lblAllowableVarIn.setBounds(13, 106, 201, 15);
		lblAllowableVarIn.setText("Allowable Var. in Parameters (%):");
		
		lblRmsFactorAutoassign = new Label(groupIterationParameters, SWT.NONE);
		lblRmsFactorAutoassign.setAlignment(SWT.RIGHT);
		lblRmsFactorAutoassign.setBounds(23, 133, 191, 15);
		lblRmsFactorAutoassign.setText("RMS Factor for Autoassign:");
		
		lblRmsFactorAutoignore = new Label(groupIterationParameters, SWT.NONE);
		lblRmsFactorAutoignore.setAlignment(SWT.RIGHT);
		lblRmsFactorAutoignore.setBounds(10, 160, 204, 15);
		lblRmsFactorAutoignore.setText("RMS Factor for Autoignore:");
		
		lblIterationsBetweenEach = new Label(groupIterationParameters, SWT.NONE);
		lblIterationsBetweenEach.setAlignment(SWT.RIGHT);
		lblIterationsBetweenEach.setBounds(13, 187, 201, 15);
		lblIterationsBetweenEach.setText("Iterations Between Each Auto:");
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(314, 519, 75, 25);
		buttonOK.setFont(SWTResourceManager.getBoldFont(buttonOK.getFont()));
		buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		buttonOK.setText("OK");
		// Default button, so pressing Enter in a text field fires the OK handler without moving
		// focus.
		shell.setDefaultButton(buttonOK);
		
		buttonOK.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Enter does not move focus, so let the focused field update its partner first.
				Control focused = shell.getDisplay().getFocusControl();
				if(focused != null)
				{
					// Dispatches FocusOut to that control's listeners; for the Hz and ppm fields
					// this runs their conversion, while controls with no focus listener, such as
					// the OK button itself, are unaffected.
					focused.notifyListeners(SWT.FocusOut, new Event());
				}
				// Check every field that will be parsed before anything is written back.
				try
				{
					Double.parseDouble(textDisplayLinewidth.getText());
					Double.parseDouble(textGrouping.getText());
					Double.parseDouble(textTransitionThreshold.getText());
					// Spectral fields are checked only when no data array is loaded, matching the
					// writes below; with data present, edits to them are discarded.
					if(SW_main.gp.data_array == null)
					{
						Double.parseDouble(textSpectFreq.getText());
						Integer.parseInt(textSize.getText());
						Double.parseDouble(textDisplayWidth.getText());
						Double.parseDouble(textOffset.getText());
					}
					Integer.parseInt(textMaxIter.getText());
					Double.parseDouble(textRMS_Convergence.getText());
					Double.parseDouble(textRMS_Autoassign.getText());
					Double.parseDouble(textAllowVar.getText());
					Double.parseDouble(textRMS_FactorAutoassign.getText());
					Double.parseDouble(textRMS_FactorAutoignore.getText());
					Integer.parseInt(textIterationsBetween.getText());
				}
				catch(NumberFormatException ex)
				{
					// Returning without disposing keeps the dialog open with the user's entries so
					// the field can be corrected; the exception message describes the rejected
					// input.
					Util.show_and_log(ex.getMessage());
					return;
				}
				try
				{
					//Note: this is going to write the spin system to disk each
					// time the 'OK' button is pressed even if nothing was changed
					SW_main.sp.linewidth = Double.parseDouble(textDisplayLinewidth.getText());
					SW_main.sp.group_linewidth = Double.parseDouble(textGrouping.getText());
					SW_main.sp.trans_thresh = Double.parseDouble(textTransitionThreshold.getText());
					if(SW_main.gp.data_array == null)
					{
						// SFO1 is assigned before SW is derived, so the Hz width is divided by the
						// new frequency: 4000 Hz with 500 MHz entered stores SW 8.0 ppm.
						SW_main.q.SFO1 = Double.parseDouble(textSpectFreq.getText());
						SW_main.q.SI = Integer.parseInt(textSize.getText());
						SW_main.q.SW = Double.parseDouble(textDisplayWidth.getText()) / SW_main.q.SFO1;
						SW_main.q.offset = Double.parseDouble(textOffset.getText());
					}
					
					// If neither radio button is selected, lineshape keeps its previous value.
					if(buttonLorentz.getSelection() == true)
					{
						SW_main.sp.lineshape = simulation.SimPar.LOREN;
					}
					else if(buttonGauss.getSelection() == true)
					{
						SW_main.sp.lineshape = simulation.SimPar.GAUSS;
					}
					
					SW_main.sp.itrlim = Integer.parseInt(textMaxIter.getText());
					SW_main.sp.rmslim = Double.parseDouble(textRMS_Convergence.getText());
					SW_main.sp.asnrms = Double.parseDouble(textRMS_Autoassign.getText());
					SW_main.sp.rngfra = (Double.parseDouble(textAllowVar.getText())) / 100.0;
					SW_main.sp.asnlim = Double.parseDouble(textRMS_FactorAutoassign.getText());
					SW_main.sp.ignlim = Double.parseDouble(textRMS_FactorAutoignore.getText());
					SW_main.sp.asnmod = Integer.parseInt(textIterationsBetween.getText());
	
					// Each checkbox maps to a 0/1 integer flag rather than a boolean.
					if(buttonOptimize.getSelection() == true)
					{
						SW_main.sp.optmiz = 1;
					}
					else
					{
						SW_main.sp.optmiz = 0;
					}
					
					if(buttonAutoassign.getSelection() == true)
					{
						SW_main.sp.autasn = 1;
					}
					else
					{
						SW_main.sp.autasn = 0;
					}
	
					if(buttonAutoignore.getSelection() == true)
					{
						SW_main.sp.autdel = 1;
					}
					else
					{
						SW_main.sp.autdel = 0;
					}
					
					//Write out spin system
					String target;
					// Uses the scratch folder when no data is loaded or data_folder is shorter
					// than two characters; otherwise the file name is appended directly to
					// data_folder, with no separator added here.
					if(SW_main.gp.data_array == null || SW_main.q.data_folder.length() < 2)
					{
						target = SW_main.gp.scratch_folder + "/" + "spin_system";
					}
					else
					{
						target = SW_main.q.data_folder + "spin_system";
					}
					if(SW_main.gp.log_on)
					{
						Util.log_error("Edit Chemical Shifts: writing spin system to: " + target);
					}
					// sp and q have already been updated by this point, so a failure while writing
					// leaves the new values in memory but not on disk.
					SS_util.write_spins(target, SW_main.gp, SW_main.sp, SW_main.q);
					
				}
				catch(Exception ex)
				{
					// Any failure in the block, including the write, is printed, shown and logged,
					// and the dialog still closes because dispose follows the catch.
					ex.printStackTrace();
					Util.show_and_log(ex.getMessage());
				}

				shell.dispose();
			}
		});
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(395, 519, 75, 25);
		buttonCancel.setFont(SWTResourceManager.getBoldFont(buttonCancel.getFont()));
		buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		buttonCancel.setText("Cancel");
		
		buttonCancel.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Closes without touching SW_main; the focus listeners only change text fields, so
				// nothing typed here reaches the shared parameters.
				shell.dispose();
			}
		});
	}
}
