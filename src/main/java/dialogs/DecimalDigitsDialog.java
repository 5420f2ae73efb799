/*
 * Lets the user set how many decimal digits are used for peaks and integrals, stored in
 * SW_main.gp.pp_digits and int_digits. Both spinners start from the current gp values. OK writes
 * them back, closes the dialog and asks the main canvas to repaint, while Cancel only closes. open
 * blocks until either button disposes the shell, and it returns null because no handler sets
 * result.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;

public class DecimalDigitsDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	Font currentFont;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public DecimalDigitsDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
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
		shell.setSize(389, 128);
		shell.setText("Decimal Digits for Peaks and Integrals");
		
		final Spinner spinnerIntegrals = new Spinner(shell, SWT.BORDER);
		// The allowed range is 0, the Spinner default minimum, to 10. A gp value outside that
		// range is adjusted into it when set, and OK then stores the adjusted value.
		spinnerIntegrals.setMaximum(10);
		spinnerIntegrals.setBounds(94, 27, 65, 22);
		spinnerIntegrals.setSelection(SW_main.gp.int_digits);
		
		final Spinner spinnerPeaks = new Spinner(shell, SWT.BORDER);
		spinnerPeaks.setMaximum(10);
		spinnerPeaks.setBounds(94, 60, 65, 22);
		spinnerPeaks.setSelection(SW_main.gp.pp_digits);
		
		Label lblIntegrals = new Label(shell, SWT.NONE);
		lblIntegrals.setAlignment(SWT.RIGHT);
		lblIntegrals.setBounds(10, 30, 65, 15);
		lblIntegrals.setText("Integrals:");
		
		Label lblPeaks = new Label(shell, SWT.NONE);
		lblPeaks.setAlignment(SWT.RIGHT);
		lblPeaks.setBounds(20, 63, 55, 15);
		lblPeaks.setText("Peaks:");
		
		Button buttonOK = new Button(shell, SWT.NONE);
		// currentFont only supplies the base font from which SWTResourceManager returns a bold
		// one; it is overwritten for the Cancel button below.
		currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBounds(202, 65, 80, 27);
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		buttonOK.setText("OK");
		// Pressing Enter in the dialog triggers OK.
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBounds(293, 65, 80, 27);
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		buttonCancel.setText("Cancel");

		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SW_main.gp.int_digits = spinnerIntegrals.getSelection();
				SW_main.gp.pp_digits = spinnerPeaks.getSelection();
				shell.dispose();
				// update_spect is raised before redraw is requested, so the repaint that redraw
				// schedules sees the flag already set.
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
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
