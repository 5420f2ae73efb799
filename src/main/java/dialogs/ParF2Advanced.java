/*
 * Shows a modal form for the F2 baseline settings kept in SW_main.p_f2: filter width, threshold
 * and lambda. The three text fields start from the current p_f2 values each time createContents
 * runs. open displays the shell and runs the event loop until it is disposed, so the caller waits
 * for the user. OK copies the parsed numbers into p_f2, and Cancel closes the form with p_f2
 * untouched.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;

public class ParF2Advanced extends Dialog {
	protected Object result;
	protected Shell shell;
	/**
	 * These are fields so the OK listener can read them after createContents returns.
	 */
	private Text textFilterWidth;
	private Text textThreshold;
	private Text textLambda;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ParF2Advanced(Shell parent, int style) {
		super(parent, style);
		setText("Advanced Processing Parameters (F2)");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The shell is created here, so this call has to precede shell.open.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Control stays in this loop until a button disposes the shell.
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
		shell.setSize(339, 275);
		shell.setText("Advanced Processing Parameters (F2)");
		
		Group groupBaseline = new Group(shell, SWT.NONE);
		groupBaseline.setText("Baseline");
		groupBaseline.setBounds(10, 22, 265, 153);
		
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
		
		textFilterWidth = new Text(groupBaseline, SWT.BORDER);
		textFilterWidth.setBounds(160, 54, 90, 21);
		// The value is printed with %d, which only accepts an integer value; OK parses it with
		// Integer.parseInt, so a decimal entry such as 12.5 fails.
		textFilterWidth.setText(String.format("%d", SW_main.p_f2.baseline_filter));
		
		textThreshold = new Text(groupBaseline, SWT.BORDER);
		textThreshold.setBounds(160, 81, 90, 21);
		// The threshold is printed with three decimals, for example 0.12345 becomes 0.123, and OK
		// stores the printed value even if the field is left unedited.
		textThreshold.setText(String.format("%.3f", SW_main.p_f2.baseline_thresh));
		
		textLambda = new Text(groupBaseline, SWT.BORDER);
		textLambda.setBounds(160, 108, 90, 21);
		// Lambda is printed without decimals, so 12.6 shows as 13 and is saved as 13 if OK is
		// pressed unchanged.
		textLambda.setText(String.format("%.0f", SW_main.p_f2.baseline_lambda));
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(148, 211, 80, 25);
		buttonOK.setText("OK");
		Font currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBackground(SWTResourceManager.getColor(5));
		// Pressing Enter in a field triggers OK because it is the default button.
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(243, 211, 80, 25);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBackground(SWTResourceManager.getColor(3));
		buttonCancel.setText("Cancel");
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All fields are parsed before any is stored; after a parse error nothing is
				// stored and the dialog stays open.
				int filter;
				double lambda, thresh;
				try {
					// Parsing stops at the first bad field, so the message only covers that one.
					filter = Integer.parseInt(textFilterWidth.getText());
					lambda = Double.parseDouble(textLambda.getText());
					thresh = Double.parseDouble(textThreshold.getText());
				} catch (Exception ex) {
					ex.printStackTrace();
					// The exception message, such as the one produced for empty or non-numeric
					// text, goes to Util.show_and_log before the early return.
					Util.show_and_log(ex.getMessage());
					return;
				}
				SW_main.p_f2.baseline_filter = filter;
				SW_main.p_f2.baseline_lambda = lambda;
				SW_main.p_f2.baseline_thresh = thresh;
				// This ends the loop in open.
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The edited text is thrown away with the shell.
				shell.dispose();
			}
		});
	}
}
