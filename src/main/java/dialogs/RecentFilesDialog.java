/*
 * Shows the stored recent-file entries in a list and returns the row the user picks. open builds
 * the widgets, then runs the event loop until a handler disposes the shell, and hands back result:
 * the selected index as an Integer from OK or a double-click, or null from Cancel. Rows are read
 * from the shared SW_main.file_obj arrays, so the returned index addresses those same arrays.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import bravarex.SW_main;

public class RecentFilesDialog extends Dialog {
	protected Object result;
	protected Shell shlRecentFilesList;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public RecentFilesDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shlRecentFilesList.open();
		shlRecentFilesList.layout();
		Display display = getParent().getDisplay();
		while (!shlRecentFilesList.isDisposed()) {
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
		// The shell takes the style passed to the constructor, so the caller decides its modality.
		shlRecentFilesList = new Shell(getParent(), getStyle());
		shlRecentFilesList.setSize(828, 277);
		shlRecentFilesList.setText("Recent Files List");
		
		Button buttonOK = new Button(shlRecentFilesList, SWT.NONE);
		
		buttonOK.setBounds(656, 192, 75, 25);
		buttonOK.setText("OK");
		
		buttonOK.setBackground(shlRecentFilesList.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		
		Button buttonCancel = new Button(shlRecentFilesList, SWT.NONE);
		buttonCancel.setBounds(737, 192, 75, 25);
		buttonCancel.setText("Cancel");
		
		buttonCancel.setBackground(shlRecentFilesList.getDisplay().getSystemColor(SWT.COLOR_RED));
		
		List list = new List(shlRecentFilesList, SWT.BORDER);
		
		// nItems counts the stored entries, which add_file keeps at the top of the arrays.
		int nItems=0;
		for(int i=0;i<SW_main.file_obj.file_path.length;i++){
			if(SW_main.file_obj.file_path[i]!=null) nItems++;
		}
		
		// If building a row throws, the trace is printed and later rows are skipped, but the
		// dialog still opens with the rows added so far.
		try{
		// Rows are added in array order from 0, so a list index equals the index into file_path,
		// seq_name and short_text.
		for(int i=0;i< nItems;i++){
			list.add(SW_main.file_obj.file_path[i]+"       "+SW_main.file_obj.seq_name[i]+"       "+SW_main.file_obj.short_text[i]);
		}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		list.setBounds(10, 10, 802, 176);
		
		list.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// getSelectionIndex gives -1 when no row is selected, so a double-click on empty
				// space returns -1 rather than null.
				result=list.getSelectionIndex();
				shlRecentFilesList.dispose();
			}

			@Override
			public void mouseDown(MouseEvent event) {
				
				
			}

			@Override
			public void mouseUp(MouseEvent event) {
				
				
			}
		});
		
		
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result=list.getSelectionIndex();
				shlRecentFilesList.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves result null, which open then returns.
				shlRecentFilesList.dispose();
			}
		});
	
	}
}
