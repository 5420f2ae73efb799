/*
 * Wires SWT listeners onto the peak-picking menu and its items, all of which are static members
 * reached through SW_main, together with the shared gp and q state. The menu-shown handler sets
 * each item's enabled state from gp every time the menu opens, so the item handlers can assume
 * their preconditions. Item handlers hand the work to PeakPick, PeakHandler, IntegrateHandler,
 * FileUtil or a dialog. Several of them then set update_spect and queue a repaint of canvas. The
 * three sign items and the two unit items are kept mutually exclusive by hand, with each handler
 * unchecking its siblings.
 */
package bravarex;

import dialogs.BinningParametersDialog;
import dialogs.DecimalDigitsDialog;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class PeaksMenuListeners extends SW_main {
	/**
	 * Must run after the menu items exist, since it dereferences them directly; each call adds
	 * another full set of listeners.
	 */
	public static void addPeaksMenuListeners() {
		peakPickMenu.addMenuListener(new org.eclipse.swt.events.MenuAdapter() {
			public void menuShown(org.eclipse.swt.events.MenuEvent e) {
				// Picking and binning need the 1D display with data_array loaded, and otherwise
				// stay disabled.
				if (gp.display_mode == SW_main.modes.MODE_1D && gp.data_array != null) {
					pickPeaksItem.setEnabled(true);
					binDataItem.setEnabled(true);
				} else {
					pickPeaksItem.setEnabled(false);
					binDataItem.setEnabled(false);
				}


				// Clearing and listing are only enabled when at least one peak exists; the stack
				// actions below likewise need at least one trace.
				if (gp.n_peaks != 0) {
					clearPeaksItem.setEnabled(true);
					clearRegionPeaksItem.setEnabled(true);
				} else {
					clearPeaksItem.setEnabled(false);
					clearRegionPeaksItem.setEnabled(false);
				}

				if (gp.n_traces != 0) {
					peakPickStackItem.setEnabled(true);
					integrateStackItem.setEnabled(true);
					binStackedArrayItem.setEnabled(true);
				} else {
					peakPickStackItem.setEnabled(false);
					integrateStackItem.setEnabled(false);
					binStackedArrayItem.setEnabled(false);
				}

				if (gp.n_peaks != 0) {
					listPeaksItem.setEnabled(true);
				} else {
					listPeaksItem.setEnabled(false);
				}
			}
		});

		pickPeaksItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				PeakHandler.PickPeaks();
			}
		});

		clearPeaksItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				PeakPick.clearPeaks(gp);
				// update_spect is set before redraw(), which only queues a paint, so it is already
				// set when the repaint happens.
				update_spect = true;
				canvas.redraw();
			}
		});

		clearRegionPeaksItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				PeakPick.deletePeaks(gp);
				// sortPeaks returns the count that n_peaks takes afterwards; in 2D display the
				// peaks are left unsorted and n_peaks is kept.
				if (gp.display_mode != SW_main.modes.MODE_2D) {
					gp.n_peaks = PeakPick.sortPeaks(gp.n_peaks, gp.peaks);
				}

				update_spect = true;
				canvas.redraw();
			}
		});

		peakPickStackItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				IntegrateHandler.peakPickStack();
				// cursor_flag is reset to 0 after the stack run, which matters because
				// PhaseHandler picks its pivot differently for 0 and 1.
				gp.cursor_flag = 0;

				update_spect = true;
				canvas.redraw();
			}
		});

		integrateStackItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// A wait cursor covers the integrateStack call, which runs on the UI thread, and
				// the arrow cursor is set again once it returns.
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));

				IntegrateHandler.integrateStack();
				gp.cursor_flag = 0;

				update_spect = true;
				canvas.redraw();

				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
			}
		});

		listPeaksItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// 1D lists with q alone; in 2D display, 2D data and the 3D XZ plane use q_f1 and
				// the 3D XY plane uses q_f2; any other combination lists nothing.
				if (gp.display_mode == SW_main.modes.MODE_1D) {
					PeakPick.listPeaks(q);
				} else if (gp.display_mode == SW_main.modes.MODE_2D) {
					if ((q.data_mode == SW_main.modes.MODE_2D)
							|| ((q.data_mode == SW_main.modes.MODE_3D && gp.mode_3D == SW_main.modes_3D.XZ))) {
						PeakPick.listPeaks2D(gp, q, q_f1);
					} else if (q.data_mode == SW_main.modes.MODE_3D && gp.mode_3D == SW_main.modes_3D.XY) { // 3D:
																											// XY
																											// plane
						PeakPick.listPeaks2D(gp, q, q_f2);
					}
				}

			}
		});


		loadPeaksItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Only 1D and 2D display modes read a file, but the redraw below happens in every
				// mode.
				if (gp.display_mode == SW_main.modes.MODE_1D) {
					FileUtil.readPeaks1D(gp, q);
				} else if (gp.display_mode == SW_main.modes.MODE_2D) {
					FileUtil.readPeaks2D(gp, q);
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		interpolateItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// The flag and the check mark are flipped together so they never disagree.
				if (gp.interp_on) {
					gp.interp_on = false;
					interpolateItem.setSelection(false);
				} else {
					gp.interp_on = true;
					interpolateItem.setSelection(true);
				}
			}
		});

		posOnlyPeaks.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// pp_sign takes 1 for positive, -1 for negative and 0 for both; each of the three
				// handlers clears the other two check marks.
				gp.pp_sign = 1;
				bothPeaks.setSelection(false);
				negOnlyPeaks.setSelection(false);
			}
		});

		negOnlyPeaks.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				gp.pp_sign = -1;
				bothPeaks.setSelection(false);
				posOnlyPeaks.setSelection(false);
			}
		});

		bothPeaks.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				gp.pp_sign = 0;
				negOnlyPeaks.setSelection(false);
				posOnlyPeaks.setSelection(false);
			} 
		});

		unitsHz.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Selecting one unit item unchecks the other, so peak_unit always matches the
				// single checked item.
				unitsPPM.setSelection(false);
				gp.peak_unit = SW_main.units.HZ;

				update_spect = true;
				canvas.redraw();
			}
		});

		unitsPPM.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				unitsHz.setSelection(false);
				gp.peak_unit = SW_main.units.PPM;

				update_spect = true;
				canvas.redraw();
			}
		});


		decimalDigitsItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				DecimalDigitsDialog dlg = new DecimalDigitsDialog(shell,
						SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				dlg.open();
			}
		});

		retainIntegralRegionsItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Same toggle pattern as interpolation: the field and the check mark change
				// together.
				if (gp.retain_integral_regions) {
					gp.retain_integral_regions = false;
					retainIntegralRegionsItem.setSelection(false);
				} else {
					gp.retain_integral_regions = true;
					retainIntegralRegionsItem.setSelection(true);
				}
			}
		});

		binDataItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Bins the current 1D data with the bin_* settings held in gp; this overload takes
				// no writer.
				PeakPick.binData(gp.data_array, gp.bin_start, gp.bin_end, gp.bin_width, gp.bin_method, q, gp.data_max);
			}
		});

		binStackedArrayItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				PrintWriter pw;
				
				// The name is plain concatenation, so data_folder must already end with a path
				// separator.
				String binFileName = q.data_folder + "bin_file.txt";

				// PrintWriter(String) creates or truncates the file; if that fails, the error is
				// shown and nothing is written.
				try {
					pw = new PrintWriter(binFileName);
				} catch (Exception ex) {
					Util.show_and_log("list_peaks(): " + binFileName, ex.getMessage());
					return;
				}

				// Each trace gets a blank line and a 1-based header, so i = 0 writes "trace # 1:",
				// followed by its bins in the same writer.
				for (int i = 0; i < gp.n_traces; i++) {
					pw.println();
					pw.println(String.format("trace # %d:", i + 1));
					PeakPick.binData(gp.stack_trace[i].data, gp.bin_start,
							gp.bin_end, gp.bin_width, gp.bin_method, q,
							gp.data_max, pw);
				}

				// Closing first flushes the text before an external program opens the file;
				// without Desktop support the file is still written but not opened.
				pw.close();
				if (Desktop.isDesktopSupported()) {
					try {
						File myFile = new File(binFileName);
						Desktop.getDesktop().open(myFile);
					} catch (IOException ex) {
						// no application registered for this file type
						Util.show_and_log("no application for this file type?? " + binFileName, ex.getMessage());
					}
				}


			}
		});

		
		editBinningParametersItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				BinningParametersDialog dlg = new BinningParametersDialog(shell,
						SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				dlg.open();
			}
		});
	}
}
