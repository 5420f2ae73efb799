/*
 * Shows an SWT dialog that edits a few processing parameters spread over the shared SW_main.q,
 * SW_main.p and SW_main.gp objects. createContents fills each field from the current values. OK
 * parses all fields and writes them back, and both OK and Cancel dispose the shell, which ends the
 * loop in open(). The 3D acquisition-order combo maps to a different field depending on data type:
 * AQORDER for BRUKER and varian_array for VNMR.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

import bravarex.SW_main;

public class ParDirectAdvanced extends Dialog {
	protected Object result;
	protected Shell shell;
	private Text textPolyDegree;
	private Text textFilterWidth;
	private Text textThreshold;
	private Text textLambda;
	private Text textVirtualSpectFreq;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ParDirectAdvanced(Shell parent, int style) {
		super(parent, style);
		setText("Advanced Processing Parameters (X)");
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
		shell = new Shell(getParent(), getStyle());
		shell.setSize(339, 339);
		shell.setText("Advanced Processing Parameters (X)");
		
		Label lblVirtualSpectrometerFrequency = new Label(shell, SWT.NONE);
		lblVirtualSpectrometerFrequency.setAlignment(SWT.RIGHT);
		lblVirtualSpectrometerFrequency.setBounds(0, 70, 222, 15);
		lblVirtualSpectrometerFrequency.setText("Virtual Spectrometer Frequency (MHz):");
		
		Group groupBaseline = new Group(shell, SWT.NONE);
		groupBaseline.setText("Baseline");
		groupBaseline.setBounds(10, 105, 265, 153);
		
		Label lblBaselinePolyDegree = new Label(groupBaseline, SWT.NONE);
		lblBaselinePolyDegree.setAlignment(SWT.RIGHT);
		lblBaselinePolyDegree.setBounds(11, 30, 128, 15);
		lblBaselinePolyDegree.setText("Baseline Poly. Degree:");
		
		Label lblFilterWidth = new Label(groupBaseline, SWT.NONE);
		lblFilterWidth.setAlignment(SWT.RIGHT);
		lblFilterWidth.setBounds(49, 57, 90, 15);
		lblFilterWidth.setText("Filter Width:");
		
		Label lblTreshold = new Label(groupBaseline, SWT.NONE);
		lblTreshold.setAlignment(SWT.RIGHT);
		lblTreshold.setBounds(40, 84, 99, 15);
		lblTreshold.setText("Treshold:");
		
		Label lblLambda = new Label(groupBaseline, SWT.NONE);
		lblLambda.setAlignment(SWT.RIGHT);
		lblLambda.setBounds(63, 111, 76, 15);
		lblLambda.setText("Lambda:");
		
		textPolyDegree = new Text(groupBaseline, SWT.BORDER);
		textPolyDegree.setBounds(160, 27, 90, 21);
		textPolyDegree.setText( String.format("%d", SW_main.gp.abs_degree));
		
		textFilterWidth = new Text(groupBaseline, SWT.BORDER);
		textFilterWidth.setBounds(160, 54, 90, 21);
		textFilterWidth.setText( String.format("%d", SW_main.p.baseline_filter));
		
		textThreshold = new Text(groupBaseline, SWT.BORDER);
		textThreshold.setBounds(160, 81, 90, 21);
		textThreshold.setText( String.format("%.3f", SW_main.p.baseline_thresh));
		
		textLambda = new Text(groupBaseline, SWT.BORDER);
		textLambda.setBounds(160, 108, 90, 21);
		// %.0f shows lambda rounded to a whole number, so pressing OK without editing writes that
		// rounded value back.
		textLambda.setText( String.format("%.0f", SW_main.p.baseline_lambda));
		
		textVirtualSpectFreq = new Text(shell, SWT.BORDER);
		textVirtualSpectFreq.setBounds(233, 67, 90, 21);
		// SFO1 is shown with six decimals; pressing OK unchanged stores it rounded to that
		// precision.
		textVirtualSpectFreq.setText( String.format("%.6f",SW_main.q.SFO1));
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(142, 275, 80, 25);
		buttonOK.setText("OK");
		Font currentFont=buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		// As the default button, OK also fires when Enter is pressed in a text field.
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(243, 275, 80, 25);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		buttonCancel.setText("Cancel");
		
		Label lblAcquisitionSequenced = new Label(shell, SWT.NONE);
		lblAcquisitionSequenced.setAlignment(SWT.RIGHT);
		lblAcquisitionSequenced.setBounds(48, 36, 174, 15);
		lblAcquisitionSequenced.setText("Acquisition Sequence (3D):");
		
		Combo comboSeq3D = new Combo(shell, SWT.READ_ONLY);
		// Index 0 is "321" and index 1 is "312"; READ_ONLY limits the user to these two.
		comboSeq3D.setItems(new String[] {"321", "312"});
		comboSeq3D.setBounds(232, 28, 91, 23);
		// Bruker's AQORDER is used directly as the index, while VNMR's varian_array is 1-based, so
		// varian_array 2 selects "312". SWT ignores an out-of-range index, and for other data
		// types nothing is selected.
		if ( SW_main.q.data_type==SW_main.data_types.BRUKER) {
			comboSeq3D.select(SW_main.q.AQORDER);
		} else if ( SW_main.q.data_type==SW_main.data_types.VNMR) {	
			comboSeq3D.select(SW_main.q.varian_array-1);
		}
		
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All fields are parsed before any is stored; a parse failure applies nothing and
				// leaves the dialog open.
				double sfo1, lambda, thresh;
				int filter, degree;
				try {
					sfo1=Double.parseDouble(textVirtualSpectFreq.getText());
					filter=Integer.parseInt(textFilterWidth.getText());
					lambda=Double.parseDouble(textLambda.getText());
					thresh=Double.parseDouble(textThreshold.getText());
					degree=Integer.parseInt(textPolyDegree.getText());
				} catch (NumberFormatException ex) {
					return;
				}
				// Stores happen only after every parse has succeeded, so the shared state is never
				// left half updated.
				SW_main.q.SFO1=sfo1;
				SW_main.p.baseline_filter=filter;
				SW_main.p.baseline_lambda=lambda;
				SW_main.p.baseline_thresh=thresh;
				SW_main.gp.abs_degree=degree;
				// The combo is read back only for the two data types that filled it; for any other
				// type the selection is not stored.
				if ( SW_main.q.data_type==SW_main.data_types.BRUKER) {
					SW_main.q.AQORDER=comboSeq3D.getSelectionIndex();
				} else if ( SW_main.q.data_type==SW_main.data_types.VNMR) {	
					SW_main.q.varian_array=comboSeq3D.getSelectionIndex()+1;
				}
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel disposes without reading the fields, so every edit is discarded and the
				// shared values stay as they were.
				shell.dispose();
			}
		});

	}
}
