/*
 * Registers the SWT listeners for the Edit menu, so it is meant to run once at setup; each further
 * call would add another copy of every listener. Parameter, plot, colour and title items open
 * modal dialogs, and the plot-parameter and colour handlers then set update_spect and redraw the
 * canvas. Export items render the current display through PNG_Util.doPrintToFile and open the
 * written file with the desktop's default application. Whether export is possible is decided by
 * the same data test in menuShown and in each export handler.
 */
package bravarex;

import dialogs.DisplayColourDialog;
import dialogs.ParEditor;
import dialogs.PlotParEditor;
import dialogs.PlotTitleEditor;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

public class EditMenuListeners extends SW_main {

	public static void addEditMenuListeners() {

		editMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {

				// && binds before ||, so export is enabled for 1D with data_array or 2D with
				// rows_real; any other mode, such as FID, disables it.
				if (gp.display_mode == modes.MODE_1D && gp.data_array != null
						|| gp.display_mode == modes.MODE_2D
						&& gp.rows_real != null) {
					editCopyToFilePNG.setEnabled(true);
					editCopyToFilePNG_As.setEnabled(true);
					editCopyToFileJPG.setEnabled(true);
				} else {
					editCopyToFilePNG.setEnabled(false);
					editCopyToFilePNG_As.setEnabled(false);
					editCopyToFileJPG.setEnabled(false);
				}
			}
		});

		editProcParsItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new dialog is created on each click with the shell as parent.
				ParEditor dlg = new ParEditor(shell, SWT.APPLICATION_MODAL
						| SWT.BORDER | SWT.TITLE);
				dlg.open();
			}
		});
		
		editPlotParsItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PlotParEditor dlg = new PlotParEditor(shell, SWT.APPLICATION_MODAL
						| SWT.BORDER | SWT.TITLE);
				dlg.open();
				// The Zero Line box sets gp.show_zero_line, which View > Show Zero Line toggles.
				showZeroLineItem.setSelection(gp.show_zero_line);
				update_spect = true;
				canvas.redraw();
			}
		});

		editDisplayColoursItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DisplayColourDialog dlg = new DisplayColourDialog(shell,
						SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				dlg.open();
				update_spect = true;
				canvas.redraw();
			}
		});

		editPlotTitleItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PlotTitleEditor dlg = new PlotTitleEditor(shell, SWT.APPLICATION_MODAL
						| SWT.BORDER | SWT.TITLE);
				dlg.open();
			}
		});

		editCopyToFilePNG.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Same data test as menuShown, so the handler returns without writing when there
				// is nothing to draw.
				if (gp.display_mode == modes.MODE_1D && gp.data_array == null
						|| gp.display_mode == modes.MODE_2D
						&& gp.rows_real == null)
					return;

				// The file name is appended directly to data_folder, so that path must end with a
				// separator.
				PNG_Util.doPrintToFile(q.data_folder + "spect.png", 5);

				// Desktop.open throws when no application is registered for the type or the file
				// cannot be opened; the exception message is passed to show_and_log with the path.
				if (Desktop.isDesktopSupported()) {
					try {
						File PNG_File = new File(q.data_folder + "spect.png");
						Desktop.getDesktop().open(PNG_File);
					} catch (Exception exc) {
						Util.show_and_log("no application for this file type?? "
								+ q.data_folder + "spect.png", exc.getMessage());
					}

				} else {
					Util.show_and_log("Current desktop not supported");
				}
			}
		});

		editCopyToFilePNG_As.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (gp.display_mode == modes.MODE_1D && gp.data_array == null
						|| gp.display_mode == modes.MODE_2D
						&& gp.rows_real == null)
					return;

				FileDialog fd = new FileDialog(shell, SWT.SAVE);
				fd.setText("Save spectrum graphics as a PNG file");

				// The dialog starts in the data folder for BRUKER and VNMR data, else in
				// default_folder when set; otherwise the platform default applies.
				if ((q.data_type == data_types.BRUKER
						|| q.data_type == data_types.VNMR)
						&& q.data_folder != null)
					fd.setFilterPath(q.data_folder);
				else if (gp.default_folder != null)
					fd.setFilterPath(gp.default_folder);

				String[] filterExt = { "*.png" };
				fd.setFilterExtensions(filterExt);
				String result = fd.open();
				// dialog cancelled
				if (result == null)
					return;

				// The chosen path is used as returned, so no .png extension is added if the user
				// omits it.
				PNG_Util.doPrintToFile(result, 5);

				if (Desktop.isDesktopSupported()) {
					try {
						File PNG_File = new File(result);
						Desktop.getDesktop().open(PNG_File);
					} catch (Exception exc2) {
						Util.show_and_log("no application for this file type?? "
								+ q.data_folder + "spect.png", exc2.getMessage());
					}

				} else {
					Util.show_and_log("Current desktop not supported");
				}

			}
		});

		editCopyToFileJPG.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (gp.display_mode == modes.MODE_1D && gp.data_array == null
						|| gp.display_mode == modes.MODE_2D
						&& gp.rows_real == null)
					return;

				// Same flow as the PNG export, writing spect.jpg with a format argument of 4
				// instead of 5.
				PNG_Util.doPrintToFile(q.data_folder + "spect.jpg", 4);

				if (Desktop.isDesktopSupported()) {
					try {
						File PNG_File = new File(q.data_folder + "spect.jpg");
						Desktop.getDesktop().open(PNG_File);
					} catch (Exception excep) {
						Util.show_and_log("no application for this file type?? "
								+ q.data_folder + "spect.jpg", excep.getMessage());
					}

				} else {
					Util.show_and_log("Current desktop not supported");
				}
			}
		});

	}
}
