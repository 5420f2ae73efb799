/*
 * Modal SWT dialog that edits the shared plot settings held in the static gp object.
 * createContents builds a fixed-size window of checkboxes, text fields and colour buttons, each
 * pre-filled from the current gp values. open then runs an event loop until the shell is disposed.
 * Colour choices are written to gp as soon as a colour is picked, while checkbox and numeric
 * settings are copied back only when OK parses every field. OK on success and Cancel both dispose
 * the shell, which ends the loop in open.
 */
package dialogs;

import static bravarex.SW_main.gp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.Util;

/**
 * Extends the SWT Dialog only for its parent shell and title text; the visible window is a
 * separate Shell built in createContents with that parent as owner.
 */
public class PlotParEditor extends Dialog {
	
	protected Object result;
	protected Shell shell;
	/**
	 * The text fields are kept as fields so the OK listener can read what the user typed; each is
	 * created and filled in createContents.
	 */
	private Text textPlotWidth;
	private Text textPlotHeight;
	private Text textAxisFontHeight;
	private Text textIntegralFontHeight;
	private Text textParameterFontHeight;
	private Text textPeaklabelFontHeight;
	private Text textTitleFontHeight;
	private Text textSpectrumPenWidth;
	private Text textTraceOffset2D;
	/**
	 * Scratch holder for a button's default font, overwritten for each button before its bold
	 * variant is derived.
	 */
	Font currentFont;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PlotParEditor(Shell parent, int style) {
		super(parent, style);
		// The title stored here is read back through getText when the shell is created, so it must
		// be set before open runs.
		setText("Edit Plot Objects and Parameters");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents creates the shell, so it must run before shell.open; each call to open
		// builds a fresh shell, so the dialog can be opened again after a previous one was
		// disposed.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The caller is blocked here while events are dispatched, until OK, Cancel or the window's
		// close button disposes the shell; sleep avoids busy waiting when the event queue is
		// empty.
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
		// DIALOG_TRIM gives a title bar and close button but no resize handle. Every control uses
		// fixed setBounds coordinates with no layout manager, so resizing the shell or adding a
		// control means recomputing positions by hand.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setSize(508, 575);
		shell.setText(getText());
		
		Group grpPlotObjects = new Group(shell, SWT.NONE);
		grpPlotObjects.setText("Plot Objects");
		grpPlotObjects.setBounds(20, 29, 162, 329);
		
		// Each checkbox starts from its gp flag; the if/else just copies the boolean. The box is
		// read back only in the OK listener, so toggling it has no effect until OK succeeds.
		Button buttonAxis = new Button(grpPlotObjects, SWT.CHECK);
		buttonAxis.setBounds(10, 27, 93, 16);
		buttonAxis.setText("Axis");
		if(gp.plot_axis == true) buttonAxis.setSelection(true);
		else buttonAxis.setSelection(false);
		
		Button buttonFrame = new Button(grpPlotObjects, SWT.CHECK);
		buttonFrame.setBounds(10, 49, 93, 16);
		buttonFrame.setText("Frame");
		if(gp.plot_frame == true) buttonFrame.setSelection(true);
		else buttonFrame.setSelection(false);
		
		Button buttonGrid = new Button(grpPlotObjects, SWT.CHECK);
		buttonGrid.setBounds(10, 71, 93, 16);
		buttonGrid.setText("Grid");
		if(gp.plot_grid == true) buttonGrid.setSelection(true);
		else buttonGrid.setSelection(false);
		
		Button buttonIntegrals = new Button(grpPlotObjects, SWT.CHECK);
		buttonIntegrals.setBounds(10, 93, 93, 16);
		buttonIntegrals.setText("Integrals");
		if(gp.plot_integrals == true) buttonIntegrals.setSelection(true);
		else buttonIntegrals.setSelection(false);
		
		Button buttonIntegralValues = new Button(grpPlotObjects, SWT.CHECK);
		buttonIntegralValues.setBounds(10, 115, 93, 16);
		buttonIntegralValues.setText("Integral Values");
		if(gp.plot_integral_values == true) buttonIntegralValues.setSelection(true);
		else buttonIntegralValues.setSelection(false);
		
		Button buttonParameters = new Button(grpPlotObjects, SWT.CHECK);
		buttonParameters.setBounds(10, 137, 93, 16);
		buttonParameters.setText("Parameters");
		if(gp.plot_parameters == true) buttonParameters.setSelection(true);
		else buttonParameters.setSelection(false);
		
		Button buttonPeakLabels = new Button(grpPlotObjects, SWT.CHECK);
		buttonPeakLabels.setBounds(10, 159, 93, 16);
		buttonPeakLabels.setText("Peak Labels");
		if(gp.plot_peak_labels == true) buttonPeakLabels.setSelection(true);
		else buttonPeakLabels.setSelection(false);
		
		Button buttonSimulated = new Button(grpPlotObjects, SWT.CHECK);
		buttonSimulated.setBounds(10, 181, 93, 16);
		buttonSimulated.setText("Simulated");
		if(gp.plot_simulated == true) buttonSimulated.setSelection(true);
		else buttonSimulated.setSelection(false);
		
		Button buttonSpectrum = new Button(grpPlotObjects, SWT.CHECK);
		buttonSpectrum.setBounds(10, 203, 93, 16);
		buttonSpectrum.setText("Spectrum");
		if(gp.plot_spectrum == true) buttonSpectrum.setSelection(true);
		else buttonSpectrum.setSelection(false);
		
		Button buttonTitle = new Button(grpPlotObjects, SWT.CHECK);
		buttonTitle.setBounds(10, 225, 93, 16);
		buttonTitle.setText("Title");
		if(gp.plot_title_flag == true) buttonTitle.setSelection(true);
		else buttonTitle.setSelection(false);
		
		Button buttonZeroLine = new Button(grpPlotObjects, SWT.CHECK);
		buttonZeroLine.setBounds(10, 247, 93, 16);
		buttonZeroLine.setText("Zero Line");
		if(gp.show_zero_line == true) buttonZeroLine.setSelection(true);
		else buttonZeroLine.setSelection(false);
		
		Button buttonIntegralsOnInsets = new Button(grpPlotObjects, SWT.CHECK);
		// This box sits at y 291, leaving one empty 22-pixel row after Zero Line at 247, and is
		// wider (142) to fit its longer label.
		buttonIntegralsOnInsets.setBounds(10, 291, 142, 16);
		buttonIntegralsOnInsets.setText("Integrals on Insets");
		if(gp.plot_integrals_inset == true) buttonIntegralsOnInsets.setSelection(true);
		else buttonIntegralsOnInsets.setSelection(false);
		
		// These two checkboxes sit directly on the shell, outside the Plot Objects group, but the
		// same OK listener saves them.
		Button button2DParametersRight = new Button(shell, SWT.CHECK);
		button2DParametersRight.setBounds(30, 405, 162, 16);
		button2DParametersRight.setText("2D Parameters on Right");
		if(gp.parameters_right == true) button2DParametersRight.setSelection(true);
		else button2DParametersRight.setSelection(false);
		
		Button button2DContoursColour = new Button(shell, SWT.CHECK);
		button2DContoursColour.setBounds(30, 436, 172, 16);
		button2DContoursColour.setText("2D Contours in Colour");
		if(gp.colour_contour == true) button2DContoursColour.setSelection(true);
		else button2DContoursColour.setSelection(false);
		
		Button buttonOK = new Button(shell, SWT.NONE);
		// The button's default font is replaced by a bold version from SWTResourceManager, which
		// keeps the fonts and colours it hands out rather than creating new ones each time.
		currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBounds(311, 510, 80, 27);
		buttonOK.setText("OK");
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBounds(407, 510, 80, 27);
		buttonCancel.setText("Cancel");
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		
		textPlotWidth = new Text(shell, SWT.BORDER);
		// Plot size is held in gp in units ten times smaller than the centimetres shown, so it is
		// divided by 10 here and multiplied by 10 on OK. For example, a plot_xsize of 180.0 shows
		// as "18.0", and entering 18.5 stores 185.0. Because %.1f rounds, a stored 183.7 shows as
		// "18.4", and OK without edits writes back 184.0.
		textPlotWidth.setText(String.format("%.1f",(gp.plot_xsize/10)));
		textPlotWidth.setBounds(411, 50, 76, 21);
		
		textPlotHeight = new Text(shell, SWT.BORDER);
		textPlotHeight.setText(String.format("%.1f",(gp.plot_ysize/10)));
		textPlotHeight.setBounds(411, 77, 76, 21);
		
		textAxisFontHeight = new Text(shell, SWT.BORDER);
		// The font and pen fields are formatted in the default locale, which SW_main.main sets to
		// en_US, so Float.parseFloat reads them back with '.' as the decimal separator.
		textAxisFontHeight.setText(String.format("%.1f",gp.axis_font_height));
		textAxisFontHeight.setBounds(411, 116, 76, 21);
		
		textIntegralFontHeight = new Text(shell, SWT.BORDER);
		// The same one-decimal rounding applies to every font height and the pen width, so OK
		// writes back the rounded value even for untouched fields.
		textIntegralFontHeight.setText(String.format("%.1f",gp.integ_font_height));
		textIntegralFontHeight.setBounds(411, 143, 76, 21);
		
		textParameterFontHeight = new Text(shell, SWT.BORDER);
		textParameterFontHeight.setText(String.format("%.1f",gp.par_font_height));
		textParameterFontHeight.setBounds(411, 170, 76, 21);
		
		textPeaklabelFontHeight = new Text(shell, SWT.BORDER);
		textPeaklabelFontHeight.setText(String.format("%.1f",gp.peak_font_height));
		textPeaklabelFontHeight.setBounds(411, 197, 76, 21);
		
		textTitleFontHeight = new Text(shell, SWT.BORDER);
		textTitleFontHeight.setText(String.format("%.1f",gp.title_font_height));
		textTitleFontHeight.setBounds(411, 224, 76, 21);
		
		textSpectrumPenWidth = new Text(shell, SWT.BORDER);
		textSpectrumPenWidth.setText(String.format("%.1f",gp.spect_pen_thickness));
		textSpectrumPenWidth.setBounds(411, 251, 76, 21);
		
		textTraceOffset2D = new Text(shell, SWT.BORDER);
		// The trace offset alone is shown with two decimals and is parsed back as a double.
		textTraceOffset2D.setText(String.format("%.2f",gp.trace_offset));
		textTraceOffset2D.setBounds(411, 278, 76, 21);
		
		Button buttonSpectrumColour = new Button(shell, SWT.NONE);
		buttonSpectrumColour.setBounds(411, 333, 75, 25);
		buttonSpectrumColour.setText("Select");
		// Picking a colour writes a new Color into gp at once, bypassing OK, so neither Cancel nor
		// a later parse failure undoes it. ColorDialog.open returns null when the picker is
		// cancelled, which leaves the previous colour in place. The picker is not preset to the
		// current colour.
		buttonSpectrumColour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				RGB rgb = dlg.open();
				if(rgb != null)
					gp.print_spect_colour = new Color(Display.getCurrent(),rgb);
			}
		});
		
		// Same immediate-write pattern as the spectrum colour, targeting print_sim_colour.
		Button buttonSimulatedColour = new Button(shell, SWT.NONE);
		buttonSimulatedColour.setBounds(411, 364, 75, 25);
		buttonSimulatedColour.setText("Select");
		buttonSimulatedColour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				RGB rgb = dlg.open();
				if(rgb != null)
					gp.print_sim_colour = new Color(Display.getCurrent(),rgb);
			}
		});
		
		// Same pattern, targeting print_axis_colour; this button and the next sit one pixel
		// further right than the two above.
		Button buttonAxisColour = new Button(shell, SWT.NONE);
		buttonAxisColour.setBounds(412, 395, 75, 25);
		buttonAxisColour.setText("Select");
		buttonAxisColour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				RGB rgb = dlg.open();
				if(rgb != null)
					gp.print_axis_colour = new Color(Display.getCurrent(),rgb);
			}
		});
		
		// Same pattern, targeting print_integ_colour.
		Button buttonIntegralColour = new Button(shell, SWT.NONE);
		buttonIntegralColour.setBounds(412, 426, 75, 25);
		buttonIntegralColour.setText("Select");
		buttonIntegralColour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				RGB rgb = dlg.open();
				if(rgb != null)
					gp.print_integ_colour = new Color(Display.getCurrent(),rgb);
			}
		});
		
		
		// Labels are right-aligned and all end at x 391, 20 pixels left of the text fields at 411,
		// so a wider label starts further left: 255+136 and 189+202 both give 391.
		Label lblPlotWidthcm = new Label(shell, SWT.NONE);
		lblPlotWidthcm.setAlignment(SWT.RIGHT);
		lblPlotWidthcm.setBounds(255, 53, 136, 15);
		lblPlotWidthcm.setText("Plot Width (cm):");
		
		Label lblPlotHeightcm = new Label(shell, SWT.NONE);
		lblPlotHeightcm.setAlignment(SWT.RIGHT);
		lblPlotHeightcm.setBounds(255, 80, 136, 15);
		lblPlotHeightcm.setText("Plot Height (cm):");
		
		Label lblAxisFontHeight = new Label(shell, SWT.NONE);
		lblAxisFontHeight.setAlignment(SWT.RIGHT);
		lblAxisFontHeight.setBounds(229, 119, 162, 15);
		lblAxisFontHeight.setText("Axis Font Height (mm):");
		
		Label lblIntegralFontHeight = new Label(shell, SWT.NONE);
		lblIntegralFontHeight.setAlignment(SWT.RIGHT);
		lblIntegralFontHeight.setBounds(212, 146, 179, 15);
		lblIntegralFontHeight.setText("Integral Font Height (mm):");
		
		Label lblParameterFontHeight = new Label(shell, SWT.NONE);
		lblParameterFontHeight.setAlignment(SWT.RIGHT);
		lblParameterFontHeight.setBounds(200, 173, 191, 15);
		lblParameterFontHeight.setText("Parameter Font Height (mm):");
		
		Label lblPeakLabelFont = new Label(shell, SWT.NONE);
		lblPeakLabelFont.setAlignment(SWT.RIGHT);
		lblPeakLabelFont.setBounds(189, 200, 202, 15);
		lblPeakLabelFont.setText("Peak Label Font Height (mm):");
		
		Label lblTitleFontHeight = new Label(shell, SWT.NONE);
		lblTitleFontHeight.setAlignment(SWT.RIGHT);
		lblTitleFontHeight.setBounds(229, 227, 162, 15);
		lblTitleFontHeight.setText("Title Font Height (mm):");
		
		Label lblSpectrumPenWidth = new Label(shell, SWT.NONE);
		lblSpectrumPenWidth.setAlignment(SWT.RIGHT);
		lblSpectrumPenWidth.setBounds(216, 254, 175, 15);
		lblSpectrumPenWidth.setText("Spectrum Pen Width (mm):");
		
		Label lbl1DTraceOffset = new Label(shell, SWT.NONE);
		lbl1DTraceOffset.setAlignment(SWT.RIGHT);
		lbl1DTraceOffset.setBounds(200, 281, 191, 15);
		lbl1DTraceOffset.setText("1D Trace Offset in 2D (mm):");
		
		// Each colour label sits 5 pixels below its button's top (338 against 333), which centres
		// the 15-pixel text on the 25-pixel button; its right edge is again 273+118 = 391.
		Label lblSpectrumColour = new Label(shell, SWT.NONE);
		lblSpectrumColour.setAlignment(SWT.RIGHT);
		lblSpectrumColour.setBounds(273, 338, 118, 15);
		lblSpectrumColour.setText("Spectrum Colour:");
		
		Label lblSimulatedColour = new Label(shell, SWT.NONE);
		lblSimulatedColour.setAlignment(SWT.RIGHT);
		lblSimulatedColour.setBounds(281, 369, 110, 15);
		lblSimulatedColour.setText("Simulated Colour:");
		
		Label lblAxisColour = new Label(shell, SWT.NONE);
		lblAxisColour.setAlignment(SWT.RIGHT);
		lblAxisColour.setBounds(282, 400, 109, 15);
		lblAxisColour.setText("Axis Colour:");
		
		Label lblIntegralColour = new Label(shell, SWT.NONE);
		lblIntegralColour.setAlignment(SWT.RIGHT);
		lblIntegralColour.setBounds(294, 431, 97, 15);
		lblIntegralColour.setText("Integral Colour:");
		
		//-------------------------------------------------------------------------------------
		//on OK button press
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// All text fields are parsed before any is stored, so a parse failure leaves
					// every setting, checkbox flags included, unchanged.
					double xsize = Double.parseDouble(textPlotWidth.getText())*10;
					double ysize = Double.parseDouble(textPlotHeight.getText())*10;
					float axis = Float.parseFloat(textAxisFontHeight.getText());
					float integ = Float.parseFloat(textIntegralFontHeight.getText());
					float par = Float.parseFloat(textParameterFontHeight.getText());
					float peak = Float.parseFloat(textPeaklabelFontHeight.getText());
					float title = Float.parseFloat(textTitleFontHeight.getText());
					float pen = Float.parseFloat(textSpectrumPenWidth.getText());
					// trace_offset goes straight into gp, but it is the last field parsed, so a
					// failure in it or in any earlier field still stores nothing.
					gp.trace_offset = Double.parseDouble(textTraceOffset2D.getText());
					gp.plot_xsize = xsize;
					gp.plot_ysize = ysize;
					gp.axis_font_height = axis;
					gp.integ_font_height = integ;
					gp.par_font_height = par;
					gp.peak_font_height = peak;
					gp.title_font_height = title;
					gp.spect_pen_thickness = pen;
					
					// Reached only after every parse succeeded; every flag is rewritten, so
					// unchanged boxes just store the same value again.
					gp.plot_axis = buttonAxis.getSelection();
					gp.plot_frame = buttonFrame.getSelection();
					gp.plot_grid = buttonGrid.getSelection();
					gp.plot_integrals = buttonIntegrals.getSelection();
					gp.plot_integral_values = buttonIntegralValues.getSelection();
					gp.plot_integrals_inset = buttonIntegralsOnInsets.getSelection();
					gp.plot_parameters = buttonParameters.getSelection();
					gp.plot_peak_labels = buttonPeakLabels.getSelection();
					gp.plot_simulated = buttonSimulated.getSelection();
					gp.plot_spectrum = buttonSpectrum.getSelection();
					gp.plot_title_flag = buttonTitle.getSelection();
					gp.show_zero_line = buttonZeroLine.getSelection();
					gp.parameters_right = button2DParametersRight.getSelection();
					gp.colour_contour = button2DContoursColour.getSelection();
				} catch (Exception ex) {
					// The message from a NumberFormatException names the offending text, for
					// example For input string: "abc", and is shown and logged alongside the fixed
					// text.
					Util.show_and_log("Error parsing plot parameters, check uour input",ex.getMessage());
					// The dialog stays open with the input, so the user can correct it.
					return;
				}
				// Disposing the shell ends the event loop in open, which then returns to the
				// caller.
				shell.dispose();
			}
		});
		
		//-------------------------------------------------------------------------------------
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel just closes the dialog, discarding checkbox and text edits; colours
				// picked earlier stay in gp.
				shell.dispose();
			}
		});
		
		// Pressing Enter in a text field triggers OK, so it runs the same parse-and-save path.
		shell.setDefaultButton(buttonOK);

	}
}
