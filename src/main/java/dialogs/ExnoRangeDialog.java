/*
 * Modal window for editing the experiment number range held in the static fields
 * ViewMenuListeners.exno and last_exno. createContents fills two text boxes with the current
 * values in decimal, and open runs the parent display's event loop until the shell is disposed.
 * Only the OK handler writes values back and closes; closing the window by its trim leaves both
 * fields unchanged.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.ViewMenuListeners;

public class ExnoRangeDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text textFirst;
	private Text textLast;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ExnoRangeDialog(Shell parent, int style) {
		super(parent, style);
		setText("Experiment Number Range");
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
		// Unlike DisplayColourDialog, the constructor's style is passed on to the shell, and the
		// title set in the constructor is reused through getText.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(264, 109);
		shell.setText(getText());
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(160, 45, 75, 25);
		buttonOK.setText("OK");
		
		
		Label lblFirst = new Label(shell, SWT.NONE);
		lblFirst.setAlignment(SWT.RIGHT);
		lblFirst.setBounds(10, 22, 42, 15);
		lblFirst.setText("First:");
		
		Label lblLast = new Label(shell, SWT.NONE);
		lblLast.setAlignment(SWT.RIGHT);
		lblLast.setBounds(132, 22, 42, 15);
		lblLast.setText("Last:");
		
		textFirst = new Text(shell, SWT.BORDER);
		textFirst.setText(String.format("%d", ViewMenuListeners.exno));
		textFirst.setBounds(71, 16, 55, 21);
		
		textLast = new Text(shell, SWT.BORDER);
		textLast.setText(String.format("%d", ViewMenuListeners.last_exno));
		textLast.setBounds(180, 16, 55, 21);
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// parseInt throws on empty or non-integer text and the shell stays open. Both
				// fields are parsed before either value is stored.
				int first;
				int last;
				try {
					// parseInt does not trim, so text such as " 7" is rejected too, while a signed
					// value such as "-3" parses and is stored.
					first = Integer.parseInt(textFirst.getText());
					last = Integer.parseInt(textLast.getText());
				} catch (NumberFormatException ex) {
					return;
				}
				ViewMenuListeners.exno = first;
				ViewMenuListeners.last_exno = last;
				shell.dispose();
			}
		});
		
		
		// Enter in either text box runs the OK handler.
		shell.setDefaultButton(buttonOK);
	}


}
