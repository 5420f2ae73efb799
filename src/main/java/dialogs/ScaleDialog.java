/*
 * Lets the user set the horizontal plot scale as Hz or ppm per cm and writes it back as a new
 * freq2 in the shared SW_main.gp, keeping freq1 fixed. The text field is filled from the current
 * freq1, freq2 and plot_xsize, the unit combo refills it from those same values, and OK converts
 * the typed number back. open blocks in the event loop until OK or Cancel disposes the shell;
 * result is never set, so it returns null.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;

public class ScaleDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Holds a button's own font just long enough to derive its bold variant; it is overwritten for
	 * the second button.
	 */
	Font currentFont;
	private Text text;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ScaleDialog(Shell parent, int style) {
		super(parent, style);
		setText("Set Fixed Scale Dialog");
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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setSize(319, 107);
		shell.setText("Set Fixed Scale");
		
		Button buttonOK = new Button(shell, SWT.NONE);
				
		currentFont = buttonOK.getFont();

		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		
		buttonOK.setBounds(136, 43, 80, 27);
		buttonOK.setText("OK");
		
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		
		currentFont = buttonCancel.getFont();

		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		
		buttonCancel.setBounds(222, 44, 75, 25);
		buttonCancel.setText("Cancel");
		
		Label lblPlotScale = new Label(shell, SWT.NONE);
		lblPlotScale.setBounds(10, 10, 55, 15);
		lblPlotScale.setText("Plot Scale:");
		
		text = new Text(shell, SWT.BORDER);
		text.setBounds(84, 7, 125, 21);
		
		// Hz per cm is the span freq1-freq2 divided by plot_xsize/10.0: freq1 5000, freq2 1000 and
		// plot_xsize 200 give 4000/20 = 200.0000, matching the combo's initial Hz/cm choice.
		text.setText(String.format("%.4f", (SW_main.gp.freq1-SW_main.gp.freq2)/(SW_main.gp.plot_xsize/10.0)));
						
		
		final Combo comboUnit = new Combo(shell, SWT.NONE);
		comboUnit.setItems(new String[] {"Hz/cm", "ppm/cm"});
		comboUnit.setBounds(222, 5, 75, 23);
		comboUnit.select(0);
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(comboUnit.getSelectionIndex()==0){
					//hz/cm
					try{
						double hzcm=Double.parseDouble(ScaleDialog.this.text.getText());
						// Inverse of the display formula: 5000 - 200*200/10.0 = 1000, so an
						// unchanged value restores freq2. A parse failure leaves freq2 as it was,
						// and the shell still closes below.
						SW_main.gp.freq2=SW_main.gp.freq1-hzcm*SW_main.gp.plot_xsize/10.0;
					}
					catch(Exception ex){
						Util.show_and_log("Error converting hz/cm", ex.getMessage());
					}
				}
				else if(comboUnit.getSelectionIndex()==1){
					//ppm/cm
					try{
						double ppmcm=Double.parseDouble(ScaleDialog.this.text.getText());
						// ppm are turned into Hz by multiplying by SF: with SF 400, 0.5 ppm/cm
						// over the same width gives 5000 - 0.5*400*20 = 1000.
						SW_main.gp.freq2=SW_main.gp.freq1-ppmcm*SW_main.q.SF*SW_main.gp.plot_xsize/10.0;
					}
					catch(Exception ex){
						Util.show_and_log("Error converting ppm/cm", ex.getMessage());
					}
				}
				
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			
				shell.dispose();
			}
		});
		
		comboUnit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				
				
				//update numeric field only
				if(comboUnit.getSelectionIndex()==0){
					// Switching units recomputes the field from gp instead of converting the typed
					// text, so an edit not yet confirmed with OK is replaced.
					ScaleDialog.this.text.setText(String.format("%.4f", (SW_main.gp.freq1-SW_main.gp.freq2)/(SW_main.gp.plot_xsize/10.0)));
				}
				else if(comboUnit.getSelectionIndex()==1){
					// Dividing the Hz span by SF gives ppm: 4000/400/20 = 0.500, shown with three
					// decimals.
					ScaleDialog.this.text.setText(String.format("%.3f", (SW_main.gp.freq1-SW_main.gp.freq2)/SW_main.q.SF/(SW_main.gp.plot_xsize/10.0)));
				}
			}
		});

	}
}
