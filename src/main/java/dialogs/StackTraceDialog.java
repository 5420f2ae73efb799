/*
 * Edits the stacked-trace display settings held in SW_main.gp and asks the main canvas to repaint
 * after most changes. createContents raises gp.stack_dlg_on before building the shell, and only
 * the Close handler lowers it again, together with resetting cursor_flag. Checkbox, scaling and
 * colour handlers write to gp as soon as they fire, while the offsets, x size and label type are
 * stored only by Apply. Per-trace actions target either the trace chosen in the 1-based spinner
 * or, when All is checked, every trace from 0 to n_traces-1. open returns result, which nothing
 * here assigns, so it returns null.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import bravarex.SW_main;

public class StackTraceDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text textYoffset;
	private Text textXoffset;
	private Text textXsize;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public StackTraceDialog(Shell parent, int style) {
		super(parent, style);
		setText("Stack Trace Dialog");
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
		
		// Set before any widget exists so gp shows the dialog as open for as long as the shell
		// lives.
		SW_main.gp.stack_dlg_on=true;
		
		// The style has SWT.TITLE without SWT.CLOSE, so the title bar gets no close box and the
		// Close button is the shown way to dispose the shell and clear stack_dlg_on.
		shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE);
		shell.setSize(292, 417);
		shell.setText(getText());
		
		Button buttonClose = new Button(shell, SWT.NONE);
		buttonClose.setBounds(199, 353, 75, 25);
		buttonClose.setText("Close");
		
		Label lblStackedTraceY = new Label(shell, SWT.NONE);
		lblStackedTraceY.setAlignment(SWT.RIGHT);
		lblStackedTraceY.setBounds(12, 32, 168, 15);
		lblStackedTraceY.setText("Stacked Trace Y Offset (pixels):");
		
		Label lblStackedTraceX = new Label(shell, SWT.NONE);
		lblStackedTraceX.setAlignment(SWT.RIGHT);
		lblStackedTraceX.setBounds(12, 56, 168, 15);
		lblStackedTraceX.setText("Stacked Trace X Offset (pixels):");
		
		Label lblStackedTraceXsize = new Label(shell, SWT.NONE);
		lblStackedTraceXsize.setAlignment(SWT.RIGHT);
		lblStackedTraceXsize.setBounds(33, 84, 147, 15);
		lblStackedTraceXsize.setText("Stacked Trace X size (pixels):");
		
		textYoffset = new Text(shell, SWT.BORDER);
		textYoffset.setBounds(198, 26, 76, 21);
		// Each field starts from the current gp value formatted as a plain integer; Apply parses
		// them back.
		textYoffset.setText(String.format("%d", SW_main.gp.stack_y_offset));
		
		textXoffset = new Text(shell, SWT.BORDER);
		textXoffset.setBounds(198, 53, 76, 21);
		textXoffset.setText(String.format("%d", SW_main.gp.stack_x_offset));
		
		textXsize = new Text(shell, SWT.BORDER);
		textXsize.setBounds(198, 81, 76, 21);
		textXsize.setText(String.format("%d", SW_main.gp.stack_x_size));
		// The x size field is editable only while auto sizing is off; the Auto X size handler
		// keeps this in step when the box is toggled.
		textXsize.setEnabled(!SW_main.gp.stack_x_size_auto);
		
		
		final Button checkAutoXsize = new Button(shell, SWT.CHECK);
		checkAutoXsize.setBounds(10, 115, 93, 16);
		checkAutoXsize.setText("Auto X size");
		checkAutoXsize.setSelection(SW_main.gp.stack_x_size_auto);
		
		final Button checkWhitewash = new Button(shell, SWT.CHECK);
		checkWhitewash.setBounds(10, 143, 93, 16);
		checkWhitewash.setText("Whitewash");
		checkWhitewash.setSelection(SW_main.gp.stack_whitewash);
		
		final Spinner spinnerActiveTrace = new Spinner(shell, SWT.BORDER);
		spinnerActiveTrace.setToolTipText("which of the stacked traces to scale");
		spinnerActiveTrace.setMinimum(1);
		// The spinner counts traces from 1, so handlers subtract 1 to index stack_trace; its range
		// of 1 to n_traces keeps that index in the same 0 to n_traces-1 range the All loops use.
		spinnerActiveTrace.setMaximum(SW_main.gp.n_traces);
		spinnerActiveTrace.setBounds(109, 192, 47, 22);
		
		Label lblActiveTrace = new Label(shell, SWT.RIGHT);
		lblActiveTrace.setBounds(10, 195, 84, 15);
		lblActiveTrace.setText("Active Trace:");
		
		final Button checkAll = new Button(shell, SWT.CHECK);
		checkAll.setToolTipText("if checked,\r\nscale all stacked traces");
		checkAll.setBounds(197, 195, 47, 15);
		checkAll.setText("All");
		
		Button buttonScaleDown = new Button(shell, SWT.NONE);
		buttonScaleDown.setBounds(109, 220, 34, 25);
		buttonScaleDown.setText("-");
		
		Button buttonScaleUp = new Button(shell, SWT.NONE);
		buttonScaleUp.setBounds(158, 220, 34, 25);
		buttonScaleUp.setText("+");
		
		Label lblVerticalScaling = new Label(shell, SWT.NONE);
		lblVerticalScaling.setAlignment(SWT.RIGHT);
		lblVerticalScaling.setBounds(1, 225, 93, 15);
		lblVerticalScaling.setText("Vertical Scaling:");
		
		Button buttonResetAll = new Button(shell, SWT.NONE);
		buttonResetAll.setToolTipText("scale all stacked traces to main trace");
		buttonResetAll.setBounds(109, 251, 83, 25);
		buttonResetAll.setText("Reset All");
		
		final Button buttonDisplayColour = new Button(shell, SWT.NONE);
		buttonDisplayColour.setBounds(109, 282, 75, 25);
		buttonDisplayColour.setText("Display");
		
		final Button buttonPrintColour = new Button(shell, SWT.NONE);
		buttonPrintColour.setBounds(197, 282, 75, 25);
		buttonPrintColour.setText("Print");
		
		Label lblColour = new Label(shell, SWT.NONE);
		lblColour.setAlignment(SWT.RIGHT);
		lblColour.setBounds(39, 292, 55, 15);
		lblColour.setText("Colour:");
		
		final Combo comboLabel = new Combo(shell, SWT.NONE);
		comboLabel.setItems(new String[] {"None", "Numeric", "Title", "File Path"});
		comboLabel.setBounds(109, 313, 163, 23);
		// Combo indices map in order to the stored label type: 0 None, 1 Numeric, 2 Title, 3 File
		// Path.
		comboLabel.select(SW_main.gp.stack_label_type);
		
		Label lblLabeling = new Label(shell, SWT.NONE);
		lblLabeling.setAlignment(SWT.RIGHT);
		lblLabeling.setBounds(39, 321, 55, 15);
		lblLabeling.setText("Labeling:");
		
		Button buttonApply = new Button(shell, SWT.NONE);
		buttonApply.setBounds(109, 353, 75, 25);
		buttonApply.setText("Apply");
		
		checkAutoXsize.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!checkAutoXsize.getSelection()){
					// The auto flag goes into gp at once, without waiting for Apply and without a
					// redraw.
					SW_main.gp.stack_x_size_auto=false;
					textXsize.setEnabled(true);
				}
				else{
					SW_main.gp.stack_x_size_auto=true;
					textXsize.setEnabled(false);
				}	
			}
		});
		
		checkWhitewash.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!checkWhitewash.getSelection()){
					SW_main.gp.stack_whitewash=false;
				}
				else{
					SW_main.gp.stack_whitewash=true;
				}	
				
				// update_spect is raised before canvas.redraw, the same pair every plot-changing
				// handler in this dialog uses.
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonScaleDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkAll.getSelection()){
					for(int i=0;i<SW_main.gp.n_traces;i++){
						// 0.95238 is close to 1/1.05, so one step down undoes one step up:
						// 1.0*1.05*0.95238 is about 0.999999.
						SW_main.gp.stack_trace[i].yscale*=0.95238;
					}
				}
				else{
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].yscale*=0.95238;
				}
				
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonScaleUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkAll.getSelection()){
					for(int i=0;i<SW_main.gp.n_traces;i++){
						SW_main.gp.stack_trace[i].yscale*=1.05;
					}
				}
				else{
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].yscale*=1.05;
				}
				
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		checkAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With All checked the spinner is disabled, since scaling and colouring then apply
				// to every trace regardless of its value.
				spinnerActiveTrace.setEnabled(!checkAll.getSelection());
			}
		});
		
		buttonResetAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for(int i=0;i<SW_main.gp.n_traces;i++){
					// Every trace's vertical scale is set back to expt_scale, the value the
					// tooltip calls the main trace's scale.
					SW_main.gp.stack_trace[i].yscale=SW_main.gp.expt_scale;
				}
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonDisplayColour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				// A separate Color is created for each trace the choice applies to. Unlike the
				// other handlers, the colour buttons store the colour without setting update_spect
				// or calling redraw.
				RGB rgb=dlg.open();
				
				// dialog cancelled
				if(rgb==null) return;
				
				if(checkAll.getSelection()){
					for(int i=0;i<SW_main.gp.n_traces;i++){
						SW_main.gp.stack_trace[i].colour=new Color(Display.getCurrent(), rgb);
					}
				}
				else{
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].colour=new Color(Display.getCurrent(), rgb);
				}
			}
		});
		
		buttonPrintColour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				RGB rgb=dlg.open();
				
				// dialog cancelled
				if(rgb==null) return;
				
				if(checkAll.getSelection()){
					for(int i=0;i<SW_main.gp.n_traces;i++){
						// Same selection rules as the display colour, but stored in print_colour,
						// so screen and print colours stay independent.
						SW_main.gp.stack_trace[i].print_colour=new Color(Display.getCurrent(), rgb);
					}
				}
				else{
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].print_colour=new Color(Display.getCurrent(), rgb);
				}
			}
		});
		
		
		buttonApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Integer.parseInt throws on empty or non-numeric text; all fields are parsed
				// before any is stored, and nothing is applied if one of them fails.
				int xOffset, yOffset, xSize;
				try {
					xOffset=Integer.parseInt(textXoffset.getText());
					yOffset=Integer.parseInt(textYoffset.getText());
					// The x size is parsed and stored even while its field is disabled for auto
					// sizing, so its text must still be an integer for Apply to store anything.
					xSize=Integer.parseInt(textXsize.getText());
				} catch (NumberFormatException ex) {
					return;
				}
				SW_main.gp.stack_x_offset=xOffset;
				SW_main.gp.stack_y_offset=yOffset;
				SW_main.gp.stack_x_size=xSize;
				
				SW_main.gp.stack_label_type=comboLabel.getSelectionIndex();
				
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends the loop in open; this handler then clears
				// stack_dlg_on, sets cursor_flag to 0 and requests one last repaint.
				shell.dispose();
				SW_main.gp.stack_dlg_on=false;
				SW_main.gp.cursor_flag=0;
				
				SW_main.update_spect=true;
				SW_main.canvas.redraw();
			}
		});
		
		// Pressing Enter in the shell triggers Apply, not Close.
		shell.setDefaultButton(buttonApply);
	}
}
