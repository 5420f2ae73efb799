/*
 * Lets the user pick six display colours held in SW_main.gp (background, spectrum, simulated,
 * axis, integrals, cursor) in a modal window. createContents copies each current colour into an
 * RGB field, and each colour button replaces its field with the result of a ColorDialog. OK turns
 * every non-null field into a new Color in gp and closes. Set as Preferences does the same, then
 * calls PreferenceUtil.setColours and leaves the window open. Restore Defaults writes fixed values
 * into gp, calls PreferenceUtil.setColours and closes, while Cancel closes without touching gp.
 */
package dialogs;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.PreferenceUtil;
import bravarex.SW_main;

public class DisplayColourDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Pending choices, seeded from gp in createContents and read only by the OK and Set as
	 * Preferences handlers; a null here leaves the matching gp colour as it is.
	 */
	RGB rgbBackground;
	RGB rgbSpect;
	RGB rgbSim;
	RGB rgbAxis;
	RGB rgbInteg;
	RGB rgbCursor;
	/**
	 * Scratch holder for each button's own font, reused for OK and Cancel before the bold variant
	 * is derived from it.
	 */
	Font currentFont;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public DisplayColourDialog(Shell parent, int style) {
		super(parent, style);
		setText("Edit Display Colours");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The widgets and RGB fields must exist before the shell opens; the loop then pumps the
		// parent display's events, so open does not return until a button or the window close
		// disposes the shell.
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

		// Because every field starts non-null, OK applies all six colours even if none was edited,
		// each as a freshly created Color with the same RGB.
		rgbBackground = SW_main.gp.back_colour.getRGB();
		rgbSpect = SW_main.gp.spect_colour.getRGB();
		rgbSim = SW_main.gp.sim_colour.getRGB();
		rgbAxis = SW_main.gp.axis_colour.getRGB();
		rgbInteg = SW_main.gp.integ_colour.getRGB();
		rgbCursor = SW_main.gp.cursor_colour.getRGB();
		
		// The style passed to the constructor reaches only the Dialog superclass; this shell
		// always uses DIALOG_TRIM.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setSize(285, 276);
		shell.setText("Edit Display Colours");
		
		Button buttonOK = new Button(shell, SWT.NONE);
		currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBounds(103, 212, 80, 27);
		buttonOK.setText("OK");
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBounds(189, 212, 80, 27);
		buttonCancel.setText("Cancel");
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		
		Button buttonBackground = new Button(shell, SWT.NONE);
		buttonBackground.setBounds(10, 10, 90, 25);
		buttonBackground.setText("Background");
		buttonBackground.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				// ColorDialog.open returns null when the picker is cancelled, which clears this
				// field so OK then leaves the background unchanged, even if an earlier pick was
				// made; the picker is not preset to the current colour.
				rgbBackground = dlg.open();
			}
		});

		// The remaining five colour buttons follow the same pattern, so a cancelled picker nulls
		// the matching field.
		Button buttonSpect = new Button(shell, SWT.NONE);
		buttonSpect.setBounds(10, 41, 90, 25);
		buttonSpect.setText("Spectrum");
		buttonSpect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbSpect = dlg.open();
			}
		});

		Button buttonSim = new Button(shell, SWT.NONE);
		buttonSim.setBounds(10, 72, 90, 25);
		buttonSim.setText("Simulated");
		buttonSim.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbSim = dlg.open();
			}
		});

		Button buttonAxis = new Button(shell, SWT.NONE);
		buttonAxis.setBounds(10, 103, 90, 25);
		buttonAxis.setText("Axis");
		buttonAxis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbAxis = dlg.open();
			}
		});

		Button buttonInteg = new Button(shell, SWT.NONE);
		buttonInteg.setBounds(10, 134, 90, 25);
		buttonInteg.setText("Integrals");
		buttonInteg.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbInteg = dlg.open();
			}
		});

		Button buttonCursor = new Button(shell, SWT.NONE);
		buttonCursor.setBounds(10, 165, 90, 25);
		buttonCursor.setText("Cursor");
		buttonCursor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbCursor = dlg.open();
			}
		});

		Button buttonRestoreDefaults = new Button(shell, SWT.NONE);
		buttonRestoreDefaults.setBounds(106, 10, 163, 25);
		buttonRestoreDefaults.setText("Restore Defaults");
		buttonRestoreDefaults.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		
				// The pending RGB fields are not consulted here; gp gets fixed values and the
				// dialog closes at once, so nothing picked in this session is applied.
				SW_main.gp.back_colour = new Color(Display.getCurrent(), 0, 0, 0);;
				SW_main.gp.spect_colour = new Color(Display.getCurrent(), 255, 255, 0);
				SW_main.gp.sim_colour = new Color(Display.getCurrent(), 80, 80, 255);
				SW_main.gp.integ_colour = new Color(Display.getCurrent(), 255, 255, 255);
				SW_main.gp.axis_colour = new Color(Display.getCurrent(), 0, 255, 255);
				SW_main.gp.cursor_colour = new Color(Display.getCurrent(), 0, 255, 0);;
				PreferenceUtil.setColours();
				
				shell.dispose();
			}
		});

		Button buttonSetPreferences = new Button(shell, SWT.NONE);
		buttonSetPreferences.setBounds(106, 41, 163, 25);
		buttonSetPreferences.setText("Set as Preferences");
		buttonSetPreferences.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		
				// Only non-null fields overwrite gp; e.g. after a cancelled Axis picker rgbAxis is
				// null and gp.axis_colour keeps its value. The window stays open for more edits.
				if (rgbBackground != null) SW_main.gp.back_colour = new Color(Display.getCurrent(), rgbBackground);
				if (rgbSpect != null) SW_main.gp.spect_colour = new Color(Display.getCurrent(), rgbSpect);
				if (rgbSim != null) SW_main.gp.sim_colour = new Color(Display.getCurrent(), rgbSim);
				if (rgbAxis != null) SW_main.gp.axis_colour = new Color(Display.getCurrent(), rgbAxis);
				if (rgbInteg != null) SW_main.gp.integ_colour = new Color(Display.getCurrent(), rgbInteg);
				if (rgbCursor != null) SW_main.gp.cursor_colour = new Color(Display.getCurrent(), rgbCursor);
				PreferenceUtil.setColours();
			}
		});
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same null-guarded copy as Set as Preferences, but without calling
				// PreferenceUtil.setColours.
				if (rgbBackground != null) SW_main.gp.back_colour = new Color(Display.getCurrent(), rgbBackground);
				if (rgbSpect != null) SW_main.gp.spect_colour = new Color(Display.getCurrent(), rgbSpect);
				if (rgbSim != null) SW_main.gp.sim_colour = new Color(Display.getCurrent(), rgbSim);
				if (rgbAxis != null) SW_main.gp.axis_colour = new Color(Display.getCurrent(), rgbAxis);
				if (rgbInteg != null) SW_main.gp.integ_colour = new Color(Display.getCurrent(), rgbInteg);
				if (rgbCursor != null) SW_main.gp.cursor_colour = new Color(Display.getCurrent(), rgbCursor);
				shell.dispose();
			}
		});

		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Drops the pending RGB fields; gp changes already made by Set as Preferences or
				// Restore Defaults stay in place.
				shell.dispose();
			}
		});
		
        // Pressing Enter in the shell runs the OK handler.
        shell.setDefaultButton(buttonOK);
 		
}
}
