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
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;

/**
 * Modal dialog that edits the plot title (SW_main.gp.plot_title) drawn on the screen, in the print
 * preview, on paper and in the PNG export. The title may span several lines.
 */
public class PlotTitleEditor extends Dialog {

	protected Object result;
	protected Shell shell;
	Font currentFont;
	private Text textTitle;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PlotTitleEditor(Shell parent, int style) {
		super(parent, style);
		setText("Edit Plot Title");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The shell and its widgets are built anew on each call, so the dialog always starts from
		// the current title.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Always null; the dialog's effect is the change made to SW_main.gp.plot_title.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// getStyle() is the style given to the constructor, so the caller decides whether the
		// shell is modal.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(460, 200);
		shell.setText("Edit Plot Title");

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBounds(10, 10, 80, 15);
		lblTitle.setText("Plot Title:");

		// Multi-line, so no default button: Enter starts a new line of the title.
		textTitle = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		textTitle.setBounds(10, 30, 430, 90);
		// A null title leaves the field empty; pressing OK then stores an empty string.
		if (SW_main.gp.plot_title != null)
			textTitle.setText(SW_main.gp.plot_title);

		Button buttonOK = new Button(shell, SWT.NONE);
		// currentFont is overwritten for each button. It only holds the font that the bold variant
		// is made from.
		currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBounds(270, 130, 80, 27);
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		buttonOK.setText("OK");

		Button buttonCancel = new Button(shell, SWT.NONE);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBounds(360, 130, 80, 27);
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		buttonCancel.setText("Cancel");

		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Line breaks are stored as "\r\n", the form the 3D parameter file keeps
				// (FileUtil3D writes it as ";;" and reads it back).
				String temp = textTitle.getText().replace("\r\n", "\n").replace('\r', '\n');
				// Folding everything to "\n" first keeps an existing "\r\n" from becoming
				// "\r\r\n". For example, "a\r\nb\rc" becomes "a\r\nb\r\nc".
				SW_main.gp.plot_title = temp.replace("\n", "\r\n");
				// The text was read above because it cannot be read after disposal.
				shell.dispose();
				// The flag is set before the redraw request, so the repaint that follows sees it.
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});

		// Cancel leaves the title as it was.
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
}
