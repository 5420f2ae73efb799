/*
 * Registers the SWT listeners behind the View menu and its Axis Units submenu. Most handlers
 * change a flag or setting in the shared `gp`, `q`, `q_f1` and `q_f2` state inherited from
 * `SW_main`, then set `update_spect` and call `canvas.redraw()`. The `menuShown` handler
 * recomputes which items are enabled or checked from that same state each time the menu opens. The
 * stacking handlers copy the current, simulated or series spectra into `gp.stack_trace`, using
 * `gp.n_traces` as the next free slot, and then open the stacked-trace dialog.
 * `addViewMenuListeners` calls methods on the menu and item fields, so those widgets must exist
 * before it runs.
 */
package bravarex;

import dialogs.ExnoRangeDialog;
import dialogs.StackTraceDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class ViewMenuListeners extends SW_main {

	/**
	 * The series handler sets both fields before opening the modal range dialog. It reads them
	 * again when the dialog closes, so their values at that point set the range of experiments it
	 * loads.
	 */
	public static int exno, last_exno;

	/*------------Listener for View menu-------------*/
	/*-----------------------------------------------*/
	public static void addViewMenuListeners() {
		// This runs each time the View menu is about to appear, so the enabled states always
		// reflect the current mode and data, not the state at startup.
		viewMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {

				if (gp.display_mode == modes.MODE_1D && gp.data_array != null) {
					exptToStackItem.setEnabled(true);
				} else {
					exptToStackItem.setEnabled(false);
				}

				// Deleting traces and opening the stack dialog need at least one stacked trace and
				// a 1D display.
				if (gp.display_mode == modes.MODE_1D && gp.n_traces != 0) {
					deleteStackTraceItem.setEnabled(true);
					deleteStackTracesItem.setEnabled(true);
					stackedTraceDialogItem.setEnabled(true);
				} else {
					deleteStackTraceItem.setEnabled(false);
					deleteStackTracesItem.setEnabled(false);
					stackedTraceDialogItem.setEnabled(false);
				}

				// `cursor_flag == 2` is required here, and the copy handler checks it again in
				// case the item is triggered anyway.
				if (gp.display_mode == modes.MODE_1D && gp.data_array != null && gp.cursor_flag == 2) {
					copyToBoxItem.setEnabled(true);
				} else {
					copyToBoxItem.setEnabled(false);
				}

				// All four correlation items are disabled first and only re-enabled for an
				// unrotated 2D display.
				showCOSY_Item.setEnabled(false);
				showTOCSY_Item.setEnabled(false);
				showNOESY_Item.setEnabled(false);
				showHMBC_Item.setEnabled(false);
				if (gp.display_mode == modes.MODE_2D && !gp.rotate_2D) {
					showCOSY_Item.setEnabled(true);
					showTOCSY_Item.setEnabled(true);
					showNOESY_Item.setEnabled(true);
					showHMBC_Item.setEnabled(true);
				}

				// These lines only turn a check on when its flag is set; an unset flag leaves the
				// item's selection as it is.
				if (gp.showCOSYcorr) {
					showCOSY_Item.setSelection(true);
				}
				if (gp.showTOCSYcorr) {
					showTOCSY_Item.setSelection(true);
				}
				if (gp.showNOESYcorr) {
					showNOESY_Item.setSelection(true);
				}
				if (gp.showHMBCcorr) {
					showHMBC_Item.setSelection(true);
				}

				XY_3D_Item.setEnabled(false);
				XZ_3D_Item.setEnabled(false);
				// Enabling depends on the loaded data (`q.data_mode`), while the checks mirror
				// `gp.mode_3D` whatever the data is.
				if (q.data_mode == modes.MODE_3D) {
					XY_3D_Item.setEnabled(true);
					XZ_3D_Item.setEnabled(true);
				}
				if (gp.mode_3D == modes_3D.XY) {
					XY_3D_Item.setSelection(true);
					XZ_3D_Item.setSelection(false);
				} else if (gp.mode_3D == modes_3D.XZ) {
					XZ_3D_Item.setSelection(true);
					XY_3D_Item.setSelection(false);
				}

			}
		});

		showSpectrumItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flips the flag and makes the item's check match it, then marks the spectrum for
				// update before redrawing. The toggles below follow the same pattern.
				if (gp.show_spectrum == true) {
					gp.show_spectrum = false;
					showSpectrumItem.setSelection(false);
				} else {
					gp.show_spectrum = true;
					showSpectrumItem.setSelection(true);
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		showSimulatedItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.show_simulated == true) {
					gp.show_simulated = false;
					showSimulatedItem.setSelection(false);
				} else {
					gp.show_simulated = true;
					showSimulatedItem.setSelection(true);
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		showIntegralsItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.show_integrals == true) {
					gp.show_integrals = false;
					showIntegralsItem.setSelection(false);
				} else {
					gp.show_integrals = true;
					showIntegralsItem.setSelection(true);
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		showPeaksItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.match_on == true) {
					gp.match_on = false;
					showPeaksItem.setSelection(false);
				} else {
					gp.match_on = true;
					showPeaksItem.setSelection(true);
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		showZeroLineItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.show_zero_line == true) {
					gp.show_zero_line = false;
					showZeroLineItem.setSelection(false);
				} else {
					gp.show_zero_line = true;
					showZeroLineItem.setSelection(true);
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		showYaxisItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.show_yaxis == true) {
					gp.show_yaxis = false;
					showYaxisItem.setSelection(false);
				} else {
					gp.show_yaxis = true;
					showYaxisItem.setSelection(true);
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		FID_DisplayItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Entering FID view sets a time window from 0 to `(TD/2)*dwell`. `fid_scale` makes
				// the raw maximum fill 80% of the plot height; for example, `dysize` 500 and
				// `raw_max` 1000 give 0.4.
				if (gp.display_mode != modes.MODE_FID) {
					gp.t1 = 0.0;
					gp.t2 = (q.TD / 2) * q.dwell;
					gp.display_mode = modes.MODE_FID;
					gp.fid_scale = gp.dysize * 0.8 / gp.raw_max;
				} else // revert to the (1D or 2D) data
				{
					// Leaving FID view restores the full frequency range, from `offset` down to
					// `offset - SW*SF`; for example, offset 6000, SW 20 and SF 400 give `freq2` =
					// -2000. If `data_mode` is none of 1D, 2D or 3D, `display_mode` stays FID.
					gp.freq1 = q.offset;
					gp.freq2 = q.offset - (q.SW * q.SF);
					if (q.data_mode == modes.MODE_1D) {
						gp.display_mode = modes.MODE_1D;
					} else if (q.data_mode == modes.MODE_2D || q.data_mode == modes.MODE_3D) {
						// For a 3D data set shown as the XY plane, the indirect axis comes from
						// `q_f2` and uses `SFO1`; every other 2D or 3D case uses `q_f1` and `SF`.
						if (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) {
							gp.freq1_indirect = q_f2.offset;
							gp.freq2_indirect = q_f2.offset - (q_f2.SW * q_f2.SFO1);
						} else {
							gp.freq1_indirect = q_f1.offset;
							gp.freq2_indirect = q_f1.offset - (q_f1.SW * q_f1.SF);
						}
						gp.display_mode = modes.MODE_2D;
					}
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		rotate2D_Item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.rotate_2D == true) {
					gp.rotate_2D = false;
					rotate2D_Item.setSelection(false);
				} else {
					gp.rotate_2D = true;
					rotate2D_Item.setSelection(true);
				}
				// Rotating clears `nslices` and sets `new_2D_view` so the 2D picture is rebuilt
				// for the new orientation.
				gp.nslices = 0;
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		contourSpacingLogItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Log and linear act as a pair: each clears the other's check, stores the spacing
				// type, and recomputes the default contour levels with it.
				contourSpacingLinearItem.setSelection(false);
				gp.level_spacing_increment = level_spacing.LOG;
				Util_2D.calc_default_levels_2D(gp);
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		contourSpacingLinearItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				contourSpacingLogItem.setSelection(false);
				gp.level_spacing_increment = level_spacing.LINEAR;
				Util_2D.calc_default_levels_2D(gp);
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		contourSpacingCoarseItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				contourSpacingFineItem.setSelection(false);
				// Coarse (2) and fine (1) also clear each other. They only store the value and
				// request a new 2D view; levels are not recomputed.
				gp.contour_spacing = 2;
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		contourSpacingFineItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				contourSpacingCoarseItem.setSelection(false);
				gp.contour_spacing = 1;
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		showCOSY_Item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the flag is flipped here; the item's check state is left to the widget and
				// to `menuShown`.
				if (gp.showCOSYcorr == true) {
					gp.showCOSYcorr = false;
				} else {
					gp.showCOSYcorr = true;
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		showTOCSY_Item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.showTOCSYcorr == true) {
					gp.showTOCSYcorr = false;
				} else {
					gp.showTOCSYcorr = true;
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		showNOESY_Item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.showNOESYcorr == true) {
					gp.showNOESYcorr = false;
				} else {
					gp.showNOESYcorr = true;
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		showHMBC_Item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.showHMBCcorr == true) {
					gp.showHMBCcorr = false;
				} else {
					gp.showHMBCcorr = true;
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		// The F2 and F1 trace toggles also set `new_2D_view`, because the traces are drawn as part
		// of the 2D view.
		showF2TraceItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.f2_trace_on == true) {
					gp.f2_trace_on = false;
					showF2TraceItem.setSelection(false);
				} else {
					gp.f2_trace_on = true;
					showF2TraceItem.setSelection(true);
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		showF1TraceItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.f1_trace_on == true) {
					gp.f1_trace_on = false;
					showF1TraceItem.setSelection(false);
				} else {
					gp.f1_trace_on = true;
					showF1TraceItem.setSelection(true);
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		XY_3D_Item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The mode is stored before the check below, so it is kept even when the data has
				// not been processed in three dimensions and nothing is reloaded.
				if (gp.mode_3D != modes_3D.XY) {
					gp.mode_3D = modes_3D.XY;
				}
				if (gp.dimensions_processed != 3) {
					return;
				}
				// Switching planes always restarts at plane 0. Rows are sized `q_f2.SI` by `q.SI`
				// and filled from the XYZ cube before scaling.
				gp.current_plane = 0;
				Util_2D.alloc_rows(q_f2.SI, q.SI, gp, q, q_f2);
				Util_3D.load_XY_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f2.SI);
				double plane_shift = 0.0;
				// The ppm position is `(q_f1.offset - plane*hzperpt)/q_f1.SF`. For plane 0 with
				// offset 2000 and SF 500, the label reads "Plane 1: 4.00 ppm", because the
				// displayed number is 1-based.
				plane_shift = (q_f1.offset - gp.current_plane * q_f1.hzperpt) / q_f1.SF;
				statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane + 1, plane_shift));
				Util_2D.calc_scale_factors_2D(gp, q, q_f2);
				Util_2D.calc_default_levels_2D(gp);
				// Scale factors and default levels are recalculated for the new plane, and
				// `expt_scale` fits the plane maximum to 80% of the plot height. After that,
				// `fullButtonClick` is called.
				gp.expt_scale = gp.dysize * 0.8 / gp.data_max_2D;
				gp.new_2D_view = true;
				DisplayButtons.fullButtonClick();
			}
		});

		XZ_3D_Item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.mode_3D != modes_3D.XZ) {
					gp.mode_3D = modes_3D.XZ;
				}
				if (gp.dimensions_processed != 3) {
					return;
				}
				gp.current_plane = 0;
				// This mirrors the XY handler with the two indirect dimensions swapped: rows and
				// scale use `q_f1`, and the plane label uses `q_f2`.
				Util_2D.alloc_rows(q_f1.SI, q.SI, gp, q, q_f1);
				Util_3D.load_XZ_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f1.SI);
				double plane_shift = 0.0;
				plane_shift = (q_f2.offset - gp.current_plane * q_f2.hzperpt) / q_f2.SF;
				statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane + 1, plane_shift));
				Util_2D.calc_scale_factors_2D(gp, q, q_f1);
				Util_2D.calc_default_levels_2D(gp);
				gp.expt_scale = gp.dysize * 0.8 / gp.data_max_2D;
				gp.new_2D_view = true;
				DisplayButtons.fullButtonClick();
			}
		});

		copyToBoxItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.cursor_flag != 2)
					return;

				// The new print box goes in slot `gp.n_boxes`. The index given to the `InsetBox`
				// dialog is read after the `PrintInsetBox` constructor has run.
				gp.printInsetBox[gp.n_boxes] = new PrintInsetBox(gp);

				InsetBox inset = new InsetBox(shell, SWT.TITLE | SWT.BORDER, gp.n_boxes - 1);
				inset.open();
			}
		});

		exptToStackItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// New traces go into slot `n_traces`, which is then incremented, so this check
				// allows slots 0 through 1022.
				if (gp.n_traces >= 1023) {
					Util.show_and_log("Maximum number of stacked traces exceeded");
					return;
				}
				gp.stack_trace[gp.n_traces] = new Trace(gp, q);

				// Copies `q.SI` real points, and copies imaginary points only when an imaginary
				// array exists.
				for (int i = 0; i < q.SI; i++) {
					gp.stack_trace[gp.n_traces].data[i] = gp.data_array[i];
					if (gp.i_data_array != null) {
						gp.stack_trace[gp.n_traces].idata[i] = gp.i_data_array[i];
					}

				}
				gp.n_traces++;
				update_spect = true;
				canvas.redraw();
				// `stack_dlg_on` keeps a second stack dialog from opening while one is already
				// shown.
				if (gp.stack_dlg_on == false) {
					StackTraceDialog dlg = new StackTraceDialog(shell, SWT.TITLE | SWT.BORDER);
					dlg.open();
				}
			}
		});

		simulatedToStackItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A simulated trace is stacked only if a calculation result exists. It keeps
				// `calc_scale` as its `yscale` so it draws at the simulation's scale.
				if (gp.calc_array == null) {
					return;
				}
				if (gp.n_traces >= 1023) {
					Util.show_and_log("Maximum number of stacked traces exceeded");
					return;
				}
				gp.stack_trace[gp.n_traces] = new Trace(gp, q);

				for (int i = 0; i < q.SI; i++) {
					gp.stack_trace[gp.n_traces].data[i] = gp.calc_array[i];
					if (gp.i_calc_array != null) {
						gp.stack_trace[gp.n_traces].idata[i] = gp.i_calc_array[i];
					}
				}
				gp.stack_trace[gp.n_traces].yscale = gp.calc_scale;
				gp.n_traces++;

				update_spect = true;
				canvas.redraw();
				if (gp.stack_dlg_on == false) {
					StackTraceDialog dlg = new StackTraceDialog(shell, SWT.TITLE | SWT.BORDER);
					dlg.open();
				}
			}
		});

		addSimulatedToStackItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Adds the simulation point by point into the real data of the newest trace. Its
				// imaginary data and `yscale` stay unchanged.
				if (gp.n_traces == 0 || gp.calc_array == null) {
					return;
				}

				for (int i = 0; i < q.SI; i++) {
					gp.stack_trace[gp.n_traces - 1].data[i] =
							gp.stack_trace[gp.n_traces - 1].data[i] + gp.calc_array[i];
				}

				update_spect = true;
				canvas.redraw();
				if (gp.stack_dlg_on == false) {
					StackTraceDialog dlg = new StackTraceDialog(shell, SWT.TITLE | SWT.BORDER);
					dlg.open();
				}
			}
		});

		seriesExnoToStackItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The wait cursor covers both the probing pass and the loading pass; the arrow
				// cursor is restored near the end.
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
				exno = FileUtil.getExNo(q.data_folder);
				int initialExno = exno;
				double currentFreq1 = gp.freq1;
				double currentFreq2 = gp.freq2;

				int i;
				// Probes successive experiment numbers until `setExno` fails or 999 is reached.
				// For example, starting at 10 with 11 to 13 present and 14 failing stops at 14,
				// which gives `last_exno` 13.
				for (i = exno; i < 999; i++) {
					if (FileUtil.setExno(i, q, gp) == false) {
						break;
					}
				}
				last_exno = i - 1;

				// The modal dialog opens between the probe and the load, so the loop below uses
				// whatever range `exno` and `last_exno` hold when it closes.
				ExnoRangeDialog dlg = new ExnoRangeDialog(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
				dlg.open();

				// Each experiment in range is selected, opened as Bruker 1D data, and appended as
				// a new trace in the same way as a single stack. The loop stops early at the first
				// number `setExno` rejects.
				for (i = exno; i <= last_exno && i < 999; i++) {
					if (FileUtil.setExno(i, q, gp) == false) {
						break;
					}
					FileOpen.fileOpenBruker1D(q.data_path);
					gp.stack_trace[gp.n_traces] = new Trace(gp, q);
					for (int j = 0; j < q.SI; j++) {
						gp.stack_trace[gp.n_traces].data[j] = gp.data_array[j];
						if (gp.i_data_array != null) {
							gp.stack_trace[gp.n_traces].idata[j] = gp.i_data_array[j];
						}
					}
					gp.n_traces++;
				}

				//return to initial experiment
				FileUtil.setExno(initialExno, q, gp);
				FileOpen.fileOpenBruker1D(q.data_path);
				// After the starting experiment is reopened, the frequency window saved before the
				// loops is put back and the display is forced to 1D.
				gp.freq1 = currentFreq1;
				gp.freq2 = currentFreq2;
				gp.display_mode = modes.MODE_1D;

				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
				update_spect = true;
				canvas.redraw();
				if (gp.stack_dlg_on == false) {
					StackTraceDialog stackDlg = new StackTraceDialog(shell, SWT.TITLE | SWT.BORDER);
					stackDlg.open();
				}
			}
		});

		dsshItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.n_traces == 0)
					return;
				gp.stack_x_size_auto = false;
				gp.stack_y_offset = 0;
				// Spreads the traces side by side across the plot width with no vertical offset.
				// For example, width 1000 with 4 traces gives a 250 offset and a 230 width,
				// leaving a 20-unit gap.
				gp.stack_x_size = gp.dxsize / gp.n_traces - 20;
				gp.stack_x_offset = gp.dxsize / gp.n_traces;
				update_spect = true;
				canvas.redraw();

				if (gp.stack_dlg_on == false) {
					StackTraceDialog dlg = new StackTraceDialog(shell, SWT.TITLE | SWT.BORDER);
					dlg.open();
				}
			}
		});

		deleteStackTraceItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.n_traces == 0)
					return;
				// Only the most recently added trace is removed; its slot is cleared and becomes
				// the next free slot.
				gp.stack_trace[gp.n_traces - 1] = null;
				gp.n_traces--;
				update_spect = true;
				canvas.redraw();
			}

		});

		deleteStackTracesItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears every used slot before the count is reset, so no old trace objects stay
				// referenced.
				for (int i = 0; i < gp.n_traces; i++) {
					gp.stack_trace[i] = null;
				}
				gp.n_traces = 0;
				update_spect = true;
				canvas.redraw();
			}
		});

		stackedTraceDialogItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.stack_dlg_on == false) {
					StackTraceDialog dlg = new StackTraceDialog(shell, SWT.TITLE | SWT.BORDER);
					dlg.open();
				}
			}
		});

		/*----------Listeners for Axis Units submenu----------------*/
		/*---------------------------------------------------------*/
		unitsF2Hz.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The F2 unit items act as a pair by clearing each other and set the direct-axis
				// unit.
				unitsF2PPM.setSelection(false);
				gp.axis_unit = units.HZ;
				update_spect = true;
				canvas.redraw();
			}
		});

		unitsF2PPM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				unitsF2Hz.setSelection(false);
				gp.axis_unit = units.PPM;
				update_spect = true;
				canvas.redraw();
			}
		});

		unitsF1Hz.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The F1 unit items do the same for the indirect axis through
				// `axis_unit_indirect`.
				unitsF1PPM.setSelection(false);
				gp.axis_unit_indirect = units.HZ;
				update_spect = true;
				canvas.redraw();
			}
		});

		unitsF1PPM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				unitsF1Hz.setSelection(false);
				gp.axis_unit_indirect = units.PPM;
				update_spect = true;
				canvas.redraw();
			}
		});

	}

}
