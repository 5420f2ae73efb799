/*
 * Shows a modal editor for the binning settings held in SW_main.gp: width, start, end and the
 * method index. createContents builds the widgets preset from gp, and open then runs the event
 * loop until a button disposes the shell. OK parses the three text fields and, only if all of them
 * parse, writes them and the combo index back to gp; Cancel closes with gp untouched.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.SW_main;

public class BinningParametersDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text textBinWidth;
	private Text textBinStart;
	private Text textBinEnd;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public BinningParametersDialog(Shell parent, int style) {
		super(parent, style);
		setText("Binning Parameters");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The widgets must exist before the shell is opened, so createContents runs first; the
		// loop below then blocks the caller until OK or Cancel disposes the shell.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Neither handler assigns result, so the caller gets null and reads any change from
		// SW_main.gp.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(233, 194);
		shell.setText(getText());
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(60, 131, 75, 25);
		buttonOK.setText("OK");
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(141, 131, 75, 25);
		buttonCancel.setText("Cancel");
		
		
		textBinWidth = new Text(shell, SWT.BORDER);
		textBinWidth.setBounds(126, 10, 90, 21);
		// Values are shown with three decimals, so a finer value is rounded for display and is
		// stored rounded if OK is pressed; for example, a width of 0.0004 appears as 0.000 and
		// becomes 0.0.
		textBinWidth.setText(String.format("%.3f", SW_main.gp.bin_width));
		
		textBinStart = new Text(shell, SWT.BORDER);
		textBinStart.setBounds(126, 37, 90, 21);
		textBinStart.setText(String.format("%.3f", SW_main.gp.bin_start));
		
		textBinEnd = new Text(shell, SWT.BORDER);
		textBinEnd.setBounds(126, 64, 91, 21);
		textBinEnd.setText(String.format("%.3f", SW_main.gp.bin_end));

		final Combo comboBinMethod = new Combo(shell, SWT.READ_ONLY);
		comboBinMethod.setItems(new String[] {"Integral", "Maximum", "Mean"});
		comboBinMethod.setBounds(126, 91, 91, 23);
		// The item order gives the stored index: 0 Integral, 1 Maximum, 2 Mean. A bin_method
		// outside 0 to 2 leaves no item selected, and OK would then store -1.
		comboBinMethod.select(SW_main.gp.bin_method);
		
		Label lblBinWidthppm = new Label(shell, SWT.NONE);
		lblBinWidthppm.setAlignment(SWT.RIGHT);
		lblBinWidthppm.setBounds(10, 13, 110, 15);
		lblBinWidthppm.setText("Bin Width (ppm):");
		
		Label lblBinningStartppm = new Label(shell, SWT.NONE);
		lblBinningStartppm.setAlignment(SWT.RIGHT);
		lblBinningStartppm.setBounds(10, 40, 110, 15);
		lblBinningStartppm.setText("Binning Start (ppm):");
		
		Label lblBinningEndppm = new Label(shell, SWT.NONE);
		lblBinningEndppm.setAlignment(SWT.RIGHT);
		lblBinningEndppm.setBounds(10, 67, 110, 15);
		lblBinningEndppm.setText("Binning End (ppm):");
		
		Label lblMethod = new Label(shell, SWT.NONE);
		lblMethod.setAlignment(SWT.RIGHT);
		lblMethod.setBounds(65, 94, 55, 15);
		lblMethod.setText("Method:");
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A non-numeric entry makes parseDouble throw; all fields are parsed before any is
				// stored, so nothing is applied and the dialog stays open.
				double width, start, end;
				try {
					width = Double.parseDouble(textBinWidth.getText());
					start = Double.parseDouble(textBinStart.getText());
					end = Double.parseDouble(textBinEnd.getText());
				} catch (NumberFormatException ex) {
					return;
				}
				SW_main.gp.bin_width = width;
				SW_main.gp.bin_start = start;
				SW_main.gp.bin_end = end;
				SW_main.gp.bin_method = comboBinMethod.getSelectionIndex();

				// Disposing the shell ends the wait loop in open.
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
}
