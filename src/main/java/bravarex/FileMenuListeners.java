/*
 * Wires the File menu of the SWT main window to handlers that open, read, save, export, print and
 * exit. All of them work through static state inherited from SW_main: gp, q, q_f1, q_f2, the
 * shell, the canvas and the status labels. Each time the menu opens, a menu listener recomputes
 * which items are enabled from the display mode and from whether data arrays are loaded. Selection
 * handlers show SWT dialogs and pass the chosen path to FileOpen, DX_Util, FileUtil or FileUtil3D.
 * They then update the status text and either set update_spect and redraw the canvas or call
 * DisplayButtons.fullButtonClick(). addFileMenuListeners must run after the menu items exist, and
 * each extra call attaches another set of listeners.
 */
package bravarex;

import dialogs.PrintPreviewDialog;
import dialogs.RecentFilesDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Names used without qualification, such as gp, q, shell and the menu items, must be static fields
 * inherited from SW_main, since the only method here is static.
 */
public class FileMenuListeners extends SW_main {

	/**
	 * Add all listeners for the File menu
	 */
	public static void addFileMenuListeners() {
		// menuShown runs every time the File menu is about to appear, so the enabled states follow
		// the current mode and data rather than the state when the listener was added.
		fileMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// enable F1 and F2 reads if in 2D mode with data
				//
				if ((gp.display_mode == modes.MODE_2D) && (gp.rows_real != null)) {
					fileReadF1Item.setEnabled(true);
					fileReadF2Item.setEnabled(true);
				} else {
					fileReadF1Item.setEnabled(false);
					fileReadF2Item.setEnabled(false);
				}

				// disable JDX save options if not in 1D mode with data
				//
				if (gp.display_mode == modes.MODE_1D && gp.data_array != null) {
					fileSaveJDX_Item.setEnabled(true);
					fileSaveAsJDX_Item.setEnabled(true);
				} else {
					fileSaveJDX_Item.setEnabled(false);
					fileSaveAsJDX_Item.setEnabled(false);
				}

				// Exporting columns and rows needs chosen slices, so an nslices of 0 or less
				// disables both items.
				if ((gp.display_mode == modes.MODE_2D) && (gp.nslices > 0)) {
					fileSaveColumnsAsJDX_Item.setEnabled(true);
					fileSaveRowsAsJDX_Item.setEnabled(true);
				} else {
					fileSaveColumnsAsJDX_Item.setEnabled(false);
					fileSaveRowsAsJDX_Item.setEnabled(false);
				}

				// disable all saves and printing if no data are loaded
				//
				if (((((gp.display_mode == modes.MODE_1D) && (gp.data_array != null)) || ((gp.display_mode == modes.MODE_2D) && (gp.rows_real != null))))) {
					fileSaveItem.setEnabled(true);
					filePrintItem.setEnabled(true);
					filePrintPreviewItem.setEnabled(true);
				} else {
					fileSaveItem.setEnabled(false);
					filePrintItem.setEnabled(false);
					filePrintPreviewItem.setEnabled(false);
				}

				// enable export XY if likely to have data
				//
				if (((gp.display_mode == modes.MODE_1D) && (gp.data_array != null)) || ((gp.display_mode == modes.MODE_FID) && (gp.fid != null))) {
					fileExportXY_Item.setEnabled(true);
				} else {
					fileExportXY_Item.setEnabled(false);
				}

				// enable Read if an experiment has been read
				//
				if (gp.expt_read) {
					fileReadItem.setEnabled(true);
				} else {
					fileReadItem.setEnabled(false);
				}
			}
		});

		fileOpenItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The start folder is chosen in this order: the Bruker data folder, then
				// gp.default_folder, then the dialog's own default. The catch prints the stack
				// trace and still opens the dialog.
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open an NMR FID file");

				try {
					if (q.data_type == data_types.BRUKER && q.data_folder != null) {
						fd.setFilterPath(q.data_folder);
					} else if (gp.default_folder != null) {
						fd.setFilterPath(gp.default_folder);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				String selected = fd.open();
				if (selected != null) {
					// q.data_mode is forced to 1D before opening, whatever mode the previous data
					// set used.
					q.data_mode = modes.MODE_1D;
					FileOpen.openSelectedFile(selected);

					// update_spect is set before canvas.redraw() so that the repaint sees the
					// flag.
					update_spect = true;
					canvas.redraw();
				}
			}
		});

		fileReadF1Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open a JCAMP-DX file for F1 trace");

				try {
					if (q.data_type == data_types.BRUKER && q.data_folder != null) {
						fd.setFilterPath(q.data_folder);
					} else if (gp.default_folder != null) {
						fd.setFilterPath(gp.default_folder);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				String selected = fd.open();

				if (selected == null) {
					return;
				}

				// split on period characters and get the final argument
				String[] name = selected.split("[.]+");

				String extension = name[name.length - 1];

				if (extension.equals("dx") || extension.equals("jdx")) {

					// A result of zero or less is treated as failure. The canvas is redrawn and
					// the trace path and flags are left as they were.
					int ok = DX_Util.read_jdx_f1(selected,  gp);
					if (ok <= 0) {
						update_spect = true;
						canvas.redraw();
						return;
					}

					// Only after a successful read is the path stored and the F1 trace switched
					// on, with f1_from_scan set to false.
					gp.f1_trace_path = selected;
					gp.f1_trace_on = true;
					gp.f1_from_scan = false;
				} else {
					Util.show_and_log("This does not seem to be a JCAMP DX file");
					return;
				}

				statusStripLabel1.setText("Ready");
				DisplayButtons.fullButtonClick();
			}
		});

		fileReadF2Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open a JCAMP-DX file for F2 trace");
				
				try {
					if (q.data_type == data_types.BRUKER && q.data_folder != null) {
						fd.setFilterPath(q.data_folder);
					} else if (gp.default_folder != null) {
						fd.setFilterPath(gp.default_folder);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				String selected = fd.open();

				if (selected == null) {
					return;
				}

				// split on period characters and get the final argument
				String[] name = selected.split("[.]+");

				String extension = name[name.length - 1];

				if (extension.equals("dx") || extension.equals("jdx")) {
					// This follows the same flow as the F1 handler, but reads through read_jdx_f2
					// and sets the f2 trace fields.
					int ok = DX_Util.read_jdx_f2(selected,  gp);
					if (ok <= 0) {
						update_spect = true;
						canvas.redraw();
						return;
					}

					gp.f2_trace_path = selected;
					gp.f2_trace_on = true;
					gp.f2_from_scan = false;
				} else {
					Util.show_and_log("This does not seem to be a JCAMP DX file");
					return;
				}

				statusStripLabel1.setText("Ready");
				DisplayButtons.fullButtonClick();
			}
		});


		fileSaveJDX_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new Cursor object is created for each change. The wait cursor stays up during
				// the write and the arrow is restored afterwards.
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));

				// writes a JCAMP-DX file on disk
				//
				if (q.data_mode == modes.MODE_1D) {
					// The name is plain concatenation, so q.data_folder must end with a path
					// separator or the file lands beside the folder under a merged name.
					DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
				}

				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));

				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("Data saved as JCAMP-DX");
			}
		});

		fileSaveAsJDX_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));

				FileDialog fd = new FileDialog(shell, SWT.SAVE);
				fd.setText("Save procesed NMR data as a named JCAMP-DX file");

				try {
					if (q.data_type == data_types.BRUKER && q.data_folder != null) {
						fd.setFilterPath(q.data_folder);
					} else if (gp.default_folder != null) {
						fd.setFilterPath(gp.default_folder);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				String selected = fd.open();

				// fd.open() returns null if the dialog is cancelled, and nothing is written then.
				if (selected == null) {
					shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
					return;
				}
				// The chosen path is used exactly as given; no extension is added.
				DX_Util.write_jdx(selected, gp, q);

				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("Data saved as spectrum.dx");
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
			}
		});


		fileSaveColumnsAsJDX_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fname;
				shell.setCursor(new Cursor( Display.getDefault(), SWT.CURSOR_WAIT));

				// At most 32 slices are written even when nslices is larger; for example, nslices
				// 40 writes indices 0 to 31. Files are named by slice number, so slice_no 128
				// gives column128.dx in q.data_folder. The first write returning zero or less
				// shows an error and stops the loop, but the status labels are still updated.
				for (int i = 0; i < gp.nslices && i < 32 ; i++) {
					fname = String.format("%scolumn%d.dx", q.data_folder, gp.slice_no[i]);
					if (DX_Util.write_jdx_f1(fname, gp.slice_no[i], gp, q, q_f1) <= 0) {
						Util.show_and_log("write_jdx_f1(): error writing columns");
						break;
					}
				}

				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("2D columns saved as spectrum.dx");
				shell.setCursor(new Cursor(Display. getDefault(), SWT.CURSOR_ARROW));
			}
		});

		fileSaveRowsAsJDX_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fname;
				
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
				
				// This mirrors the column export, using write_jdx_f2 and row file names; both
				// exports pass q and q_f1.
				for (int i = 0; i < gp.nslices && i < 32; i++) {
					fname = String.format("%srow%d.dx", q.data_folder, gp.slice_no[i]);
					if (DX_Util.write_jdx_f2(fname, gp.slice_no[i], gp, q, q_f1) <= 0) {
						Util.show_and_log("write_jdx_f1(): error writing rows");
						break;
					}
				}
				
				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("2D columns saved as spectrum.dx");
				shell.setCursor(new Cursor(Display. getDefault(), SWT.CURSOR_ARROW));
			}
		});

		fileSaveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));

				// 1D saves the processed data and also writes spectrum.dx. 2D saves the processed
				// data only. 3D saves the cube after the third transform (the planes are on disk).
				if (q.data_mode == modes.MODE_1D) {
					FileUtil.saveProc1D(gp, q);
					statusStripLabel1.setText("Ready");
					DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
				} else if (q.data_mode == modes.MODE_2D) {
					FileUtil.saveProc2D(false, gp, q, q_f1);
					statusStripLabel1.setText("Ready");
				} else if (q.data_mode == modes.MODE_3D && gp.dimensions_processed == 3) {
					FileUtil3D.saveCube(q.data_folder, q.SI, q_f2.SI, q_f1.SI);
					FileUtil3D.save_par_3D(gp, q, q_f2, q_f1);
				}

				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("Processed data saved");
				shell.setCursor(new Cursor(Display.getDefault(),SWT.CURSOR_ARROW));
			}
		});

		fileReadItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileOpen.readProcessed();
			}
		});


		fileExportXY_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.SAVE);
				fd.setText("Save Data as XY pairs");
				// Unlike the other dialogs, this one always starts in q.data_folder, with no
				// Bruker or default-folder fallback.
				fd.setFilterPath(q.data_folder);

				String result = fd.open();
				if (result != null) {
					FileUtil.exportXY(result);
				}
			}
		});


		filePrintItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The handler returns early when the current 1D or 2D mode has no data; every
				// other display mode goes on to doPrint.
				if (((gp.display_mode == modes.MODE_1D) && (gp.data_array == null)) || ((gp.display_mode == modes.MODE_2D) && (gp.rows_real == null))) {
					return;
				}

				PrintHandler.doPrint();
			}
		});

		filePrintPreviewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This is the same data check as for Print, made before the modal preview dialog
				// is built.
				if (((gp.display_mode == modes.MODE_1D) && (gp.data_array == null)) || ((gp.display_mode == modes.MODE_2D) && gp.rows_real == null)) {
					return;
				}

				// Print Preview
				PrintPreviewDialog dlg = new PrintPreviewDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				dlg.setText("Print Preview");
				dlg.open();
			}
		});

		fileRecentItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				RecentFilesDialog dlg = new RecentFilesDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				Object result = dlg.open();
				
				if (result == null) return;
				// Results outside 0 to 7 are ignored before file_obj.file_path is indexed. A
				// non-Integer result would throw ClassCastException at the cast.
				if ((Integer) result < 0 || (Integer) result >= 8) return;
				
				// This is the same open sequence as the Open item: force 1D, open, flag, redraw.
				q.data_mode = modes.MODE_1D;
				FileOpen.openSelectedFile(file_obj.file_path[(Integer) result]);
				
				update_spect = true;
				canvas.redraw();
			}
		});

		fileExitItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setMessage("Do you really want to exit?");
				messageBox.setText("BravaRex Java Exiting Application");
				int response = messageBox.open();
				if (response == SWT.YES) {

					// Both PreferenceUtil calls run before System.exit(0). Answering No leaves the
					// application running untouched.
					PreferenceUtil.setPrefs();
					PreferenceUtil.setMru();

					System.exit(0);
				}
			}
		});
	}
}
