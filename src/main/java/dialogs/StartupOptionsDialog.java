/*
 * Shows a fixed-layout SWT dialog for editing startup preferences held in the statically imported
 * gp fields: three folder paths, auto save and auto load flags, and a display font size index.
 * createContents builds the widgets and fills them from gp. open then runs the event loop until
 * the shell is disposed. The OK handler copies every widget value back into gp, sets the three
 * shared font size fields, saves preferences through PreferenceUtil and closes the window, while
 * Cancel closes it without writing anything.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.PreferenceUtil;
import static bravarex.SW_main.*;

public class StartupOptionsDialog extends Dialog
{

	protected Object result;
	protected Shell shell;
	/**
	 * These text fields are kept as fields so the OK listener can read whatever the user typed,
	 * and it reads them before the shell is disposed.
	 */
	private Text DefaultDataFolderText;
	private Text textScratchFolder;
	private Text textModulePath;


	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public StartupOptionsDialog(Shell parent, int style) 
	{
		super(parent, style);
		setText("Edit Startup Options");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() 
	{
		// The shell only exists after createContents runs, so that call must come before
		// shell.open and layout.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller by pumping events until OK, Cancel or the window's close box disposes
		// the shell. After that, the user's choices are visible only through the gp fields.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents()
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setSize(440, 363);
		shell.setText(getText());
		
		Button OK_Button = new Button(shell, SWT.NONE);
		OK_Button.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NONE));
		OK_Button.setBounds(269, 299, 75, 25);
		OK_Button.setText("OK");
		OK_Button.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));

		Button CancelButton = new Button(shell, SWT.NONE);
		CancelButton.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NONE));
		CancelButton.setBounds(349, 299, 75, 25);
		CancelButton.setText("Cancel");
		CancelButton.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));


		Label lblDefaultDataFolder = new Label(shell, SWT.NONE);
		lblDefaultDataFolder.setAlignment(SWT.RIGHT);
		lblDefaultDataFolder.setBounds(10, 28, 144, 15);
		lblDefaultDataFolder.setText("Default Data Folder:");
		
		DefaultDataFolderText = new Text(shell, SWT.BORDER);
		DefaultDataFolderText.setBounds(160, 22, 264, 21);
		
		// A null default folder leaves the field empty, because the text is set only when a value
		// exists.
		if (gp.default_folder != null)
			DefaultDataFolderText.setText(gp.default_folder);
		
		
		Group ProcessedDataGroup = new Group(shell, SWT.NONE);
		ProcessedDataGroup.setText("Processed Data");
		ProcessedDataGroup.setBounds(34, 143, 390, 72);

		Button AutoSaveButton = new Button(ProcessedDataGroup, SWT.CHECK);
		AutoSaveButton.setBounds(10, 24, 93, 16);
		AutoSaveButton.setText("Auto Save");
		AutoSaveButton.setSelection(gp.auto_save);
		
		Button AutoLoadButton = new Button(ProcessedDataGroup, SWT.CHECK);
		AutoLoadButton.setBounds(126, 24, 93, 16);
		AutoLoadButton.setText("Auto Load");
		AutoLoadButton.setSelection(gp.auto_load);
		
		Group FontSizeGroup = new Group(shell, SWT.NONE);
		FontSizeGroup.setText("Display Font Size");
		FontSizeGroup.setBounds(34, 221, 390, 72);
		
		Button smallFontRadioButton = new Button(FontSizeGroup, SWT.RADIO);
		smallFontRadioButton.setBounds(6, 31, 90, 16);
		smallFontRadioButton.setText("Small");
			
		Button mediumFontRadioButton = new Button(FontSizeGroup, SWT.RADIO);
		mediumFontRadioButton.setBounds(102, 31, 90, 16);
		mediumFontRadioButton.setText("Medium");
			
		Button largerFontRadioButton = new Button(FontSizeGroup, SWT.RADIO);
		largerFontRadioButton.setBounds(198, 31, 90, 16);
		largerFontRadioButton.setText("Larger");
			
		Button largestFontRadioButton = new Button(FontSizeGroup, SWT.RADIO);
		largestFontRadioButton.setBounds(294, 31, 90, 16);
		largestFontRadioButton.setText("Largest");
		
		
		textScratchFolder = new Text(shell, SWT.BORDER);
		textScratchFolder.setBounds(160, 49, 264, 21);
		textScratchFolder.setText(gp.scratch_folder);
		
		
		textModulePath = new Text(shell, SWT.BORDER);
		textModulePath.setBounds(160, 76, 264, 21);
		textModulePath.setText(gp.module_folder);
		
		
		Label lblWritableScratchFolder = new Label(shell, SWT.NONE);
		lblWritableScratchFolder.setAlignment(SWT.RIGHT);
		lblWritableScratchFolder.setBounds(10, 55, 144, 15);
		lblWritableScratchFolder.setText("Writable Scratch Folder:");
	
		Label lblModulePath = new Label(shell, SWT.NONE);
		lblModulePath.setAlignment(SWT.RIGHT);
		lblModulePath.setBounds(47, 82, 107, 15);
		lblModulePath.setText("Module Path:");
		
		
		// Maps the stored index to a radio button: 0 is Small, 1 Medium, 2 Larger and 3 Largest.
		// Any other value, such as -1 or 7, preselects Medium, so exactly one button starts
		// selected.
		if (gp.displayFontSize == 0)
			smallFontRadioButton.setSelection(true);
		
		else if (gp.displayFontSize == 1)
			mediumFontRadioButton.setSelection(true);
		
		else if (gp.displayFontSize == 2)
			largerFontRadioButton.setSelection(true);
		
		else if (gp.displayFontSize == 3)
			largestFontRadioButton.setSelection(true);
		
		else
			mediumFontRadioButton.setSelection(true);
		
		
		OK_Button.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Every widget value is read here, before shell.dispose below, because a disposed
				// widget can no longer be queried.
				gp.default_folder = DefaultDataFolderText.getText();
				gp.scratch_folder = textScratchFolder.getText();
				gp.module_folder = textModulePath.getText();
				gp.auto_save = AutoSaveButton.getSelection();
				gp.auto_load = AutoLoadButton.getSelection();
				
				// Each step raises all three sizes by 2 points from a base of 10, so choosing
				// Larger gives index 2 and sizes 14, 16 and 18. Radio buttons in one group exclude
				// each other, and one is preselected, so a single branch runs.
				if (smallFontRadioButton.getSelection())
				{
					// set the various fonts to smaller sizes
					gp.displayFontSize = 0;
					SMALL_FONT = 10;
					MEDIUM_FONT = 12;
					BIG_FONT = 14;
				}
				else
				if (mediumFontRadioButton.getSelection())
				{
					gp.displayFontSize = 1;
					SMALL_FONT = 12;
					MEDIUM_FONT = 14;
					BIG_FONT = 16;
				}
				else
				if (largerFontRadioButton.getSelection())
				{
					gp.displayFontSize = 2;
					SMALL_FONT = 14;
					MEDIUM_FONT = 16;
					BIG_FONT = 18;
				}
				else
				if (largestFontRadioButton.getSelection())
				{
					gp.displayFontSize = 3;
					SMALL_FONT = 16;
					MEDIUM_FONT = 18;
					BIG_FONT = 20;
				}
				
				// Runs after every gp field and font size has been assigned, so setPrefs sees the
				// values the user confirmed.
				PreferenceUtil.setPrefs();   // save preferences
				
				shell.dispose();
				
				// Setting update_spect and asking canvas to redraw come after the new values are
				// in place, so the repaint uses them.
				update_spect = true;
				canvas.redraw();
			}
		});
		
		

		CancelButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Disposing without touching gp discards every edit, and the loop in open then
				// returns.
				shell.dispose();
			}
		});
	}
}
