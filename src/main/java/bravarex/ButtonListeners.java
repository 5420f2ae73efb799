/*
 * Attaches one SWT selection listener to each of the main window's buttons, so a click either
 * changes shared state in gp, q or the processed data arrays directly or hands off to
 * DisplayButtons, ProcessButton, PhaseHandler, IntegrateHandler, Proc_2D and the dialogs. Many
 * handlers branch on gp.display_mode or q.data_mode, so one button can act differently for 1D, FID
 * and 2D data. Most inline handlers end by setting update_spect and calling canvas.redraw so the
 * paint code rebuilds the view. Button fields are read when listeners are added, while gp, p, q,
 * p_f1 and q_f1 are read only when a button is clicked.
 */
package bravarex;

import dialogs.CalibrateDialog;
import dialogs.ParEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class ButtonListeners extends SW_main {

	/**
	 * Listeners accumulate in SWT, so this must run once per set of buttons; a second call would
	 * make each click run its action twice.
	 */
	public static void addButtonListeners () {

		// Button listeners

		vertScaleDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 0.8333 is close to 1/1.2, so one down click nearly undoes one up click: a scale
				// of 1.0 becomes 1.2 after one up click and about 0.99996 after a down click.
				if (gp.display_mode == modes.MODE_1D) gp.expt_scale *= 0.8333;
				else if (gp.display_mode == modes.MODE_FID) gp.fid_scale *= 0.8333;
				else if (gp.display_mode == modes.MODE_2D) {
					// In 2D the vertical scale moves floor and ceiling by the same factor, and
					// new_2D_view tells the paint code to rebuild the 2D image instead of reusing
					// the old one.
					Util_2D.rescale_floor_2D(0.8333, gp);
					Util_2D.rescale_ceiling_2D(0.8333, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		vertScaleUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.display_mode == modes.MODE_1D) gp.expt_scale *= 1.2;
				else if (gp.display_mode == modes.MODE_FID) gp.fid_scale *= 1.2;
				else if (gp.display_mode == modes.MODE_2D) {
					Util_2D.rescale_floor_2D(1.2, gp);
					Util_2D.rescale_ceiling_2D(1.2, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		rangeScaleDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Range buttons move only the ceiling, changing the spread between floor and
				// ceiling; outside 2D they only trigger a redraw.
				if (gp.display_mode == modes.MODE_2D) {
					Util_2D.rescale_ceiling_2D(0.8333, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		rangeScaleUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.display_mode == modes.MODE_2D) {
					Util_2D.rescale_ceiling_2D(1.2, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;
				canvas.redraw();
			}
		});

		prevBlockButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.prevBlockButtonClick();
			}
		});

		nextBlockButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.nextBlockButtonClick();
			}
		});

		scale1D_DownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Exactly one scale changes: the F1 trace scale if active, else the F2 one, else
				// the active slice's row scale, so active_slice must be a valid index into
				// row_scale. Two down clicks from 1.0 give 1.0 / 1.2 / 1.2 ≈ 0.694.
				if (gp.f1_trace_scale_active) gp.f1_trace_scale = gp.f1_trace_scale / 1.2;
				else if (gp.f2_trace_scale_active) gp.f2_trace_scale = gp.f2_trace_scale / 1.2;
				else gp.row_scale[gp.active_slice] = gp.row_scale[gp.active_slice] / 1.2;
				update_spect = true;
				canvas.redraw();
			}
		});

		scale1D_UpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (gp.f1_trace_scale_active) gp.f1_trace_scale = gp.f1_trace_scale * 1.2;
				else if (gp.f2_trace_scale_active) gp.f2_trace_scale = gp.f2_trace_scale * 1.2;
				else gp.row_scale[gp.active_slice] = gp.row_scale[gp.active_slice] * 1.2;
				update_spect = true;
				canvas.redraw();
			}
		});

		vertResetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.vResetButtonClick();
			}
		});

		fullButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.fullButtonClick();
			}
		});

		zoomButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.zoomButtonClick();
			}
		});

		lastButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.lastButtonClick();
			}
		});

		disp2DButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.display2DButtonClick();
			}
		});

		posOnlyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.posOnlyButtonClick();
			}
		});

		contourButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.contourButtonClick();
			}
		});

		colButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DisplayButtons.colButtonClick();
			}
		});

		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the slice count is reset; per-slice values such as row_scale are left as
				// they are.
				gp.nslices = 0;
				update_spect = true;
				canvas.redraw();
			}
		});

		editParsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is application modal, and this handler does no redraw after it
				// closes.
				ParEditor dlg = new ParEditor(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
				dlg.open();
			}
		});

		processButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProcessButton.processButtonClick();
			}
		});

		softButton1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// processing of F2 only
				if (q.data_mode == modes.MODE_1D) {
					// nothing to do here
				} else {
					// Rows are transformed first; the view then restarts at block 0, which is
					// loaded before scale factors, display mode and default levels are set, the
					// same order softButton2 uses.
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Processing Rows:");
					Proc_2D.proc_rows(gp, p, q, p_f1, q_f1);
					statusStripLabel2.setText("2D Processing Complete");
					statusStripLabel1.setText("Ready");
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);
					gp.display_mode = SW_main.modes.MODE_2D;
					gp.new_2D_view = true;
					Util_2D.calc_default_levels_2D(gp);
				}
				update_spect = true;
				canvas.redraw();

			}
		});

		softButton2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// processing of F1 only
				if (q.data_mode == modes.MODE_1D) {
					// nothing to do here
				} else {
					// Same sequence as softButton1, but proc_columns transforms the columns.
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Processing Columns:");
					Proc_2D.proc_columns(gp, p, q, p_f1, q_f1);
					statusStripLabel2.setText("2D Processing Complete");
					statusStripLabel1.setText("Ready");
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);
					gp.display_mode = SW_main.modes.MODE_2D;
					gp.new_2D_view = true;
					Util_2D.calc_default_levels_2D(gp);
				}
				update_spect = true;
				canvas.redraw();

			}
		});

		softButton3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (q.data_mode == modes.MODE_1D) {
					if (gp.data_array != null) {
						// p holds the total phase asked for and q the phase already applied. With
						// q.PHC0 = 10 and p.PHC0 = 15, the data turns by 5 and q becomes 15.
						Fft.do_phase(gp.data_array, gp.i_data_array, q.SI, p.PHC0 - q.PHC0, p.PHC1 - q.PHC1);
						q.PHC0 = p.PHC0;
						q.PHC1 = p.PHC1;
					}
					// auto_save is checked even when data_array is null. Because data_folder is
					// joined directly with the file name, it must already end with a path
					// separator.
					if (gp.auto_save) {
						FileUtil.saveProc1D(gp, q);
						// also write jdx file
						String jdx_file = q.data_folder + "spectrum.dx";
						DX_Util.write_jdx(jdx_file, gp, q);
					}
				} else {
					// These three checks return before the wait cursor is set, so an early exit
					// leaves the cursor unchanged: no processed rows, magnitude-mode F1 once both
					// dimensions are processed, or no imaginary rows.
					if (gp.rows_real == null) {
						Util.show_and_log("No processed data!");
						return;
					}
					if (p_f1.MC2 == SW_main.det_modes_IND.QF && gp.dimensions_processed == 2) {
						Util.show_and_log("Can't phase magnitude mode data!");
						return;
					}
					if (gp.rows_imag == null) {
						Util.show_and_log("No imaginary data!");
						return;
					}
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Phasing rows");
					// The wait cursor is set only on the 2D path, but the arrow cursor below is
					// restored on both paths.
					shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
					Proc_2D.phase_rows(gp, p, q, q_f1);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					statusStripLabel2.setText("F2 phasing complete");
					statusStripLabel1.setText("Ready");
					gp.new_2D_view = true;
					if (gp.auto_save) FileUtil.saveProc2D(false, gp, q, q_f1);
				}
				// Both paths end by rescaling for q, clearing v_rescale, restoring the arrow
				// cursor and resetting cursor_flag to 0.
				Util.rescale(gp, q);
				gp.v_rescale = false;
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
				gp.cursor_flag = 0;
				update_spect = true;
				canvas.redraw();
			}
		});

		softButton4.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For 2D data, column phasing needs processed rows, a processed F1 dimension, a
				// mode other than magnitude in F1 and imaginary column data. Unlike softButton3,
				// the QF check applies whenever this point is reached, because
				// dimensions_processed == 1 has already returned.
				if (q.data_mode != modes.MODE_1D) {
					if (gp.rows_real == null) {
						Util.show_and_log("No processed data!");
						return;
					}
					if (gp.dimensions_processed == 1) {
						Util.show_and_log("F1 is not yet processed!");
						return;
					}
					if (p_f1.MC2 == det_modes_IND.QF) {
						Util.show_and_log("Can't phase magnitude mode data!","BravaRex 4");
						return;
					}
					if (gp.irows_imag == null) {
						Util.show_and_log("No imaginary data");
						return;
					}

					statusStripLabel1.setText("");
					statusStripLabel2.setText("Phasing columns");

					Proc_2D.phase_columns(gp, q, p_f1, q_f1);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					statusStripLabel2.setText("F1 phasing complete");
					statusStripLabel1.setText("Ready");
					gp.new_2D_view = true;
					if (gp.auto_save) FileUtil.saveProc2D(false, gp, q, q_f1);

				} else if (gp.data_array != null) {
					Fft.auto_phase(gp, p, q);
					Util.rescale(gp, q);
				}
				update_spect = true;
				canvas.redraw();

			}
		});

		softButton5.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (q.data_mode == modes.MODE_1D) {
					// do_mc's result is not used, so it acts directly on the real and imaginary
					// arrays over q.SI points. The auto_save write still happens when no data is
					// loaded.
					if (gp.data_array != null) Fft.do_mc(gp.data_array, gp.i_data_array, q.SI);
					if (gp.auto_save) {
						FileUtil.saveProc1D(gp, q);
					}
				} else {
					if (gp.rows_real == null) {
						Util.show_and_log("No processed data!");
						return;
					}
					// The 2D magnitude path checks irows_real here, while the phasing handlers
					// check rows_imag or irows_imag.
					if (gp.irows_real == null) {
						Util.show_and_log("No imaginary data!");
						return;
					}
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Doing magnitude calculation of F1");
					shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
					Proc_2D.mc_columns(gp, q, q_f1);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					statusStripLabel2.setText("F1 MC complete");
					statusStripLabel1.setText("Ready");
					gp.new_2D_view = true;
					if (gp.auto_save) FileUtil.saveProc2D(false, gp, q, q_f1);
				}
				Util.rescale(gp, q);
				gp.v_rescale = false;
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
				gp.cursor_flag = 0;
				update_spect = true;
				canvas.redraw();
			}
		});

		softButton6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button toggles adjust_mi. Turning it on makes the button red and labels it
				// Return; turning it off restores "PP Min." and shows pp_thresh to four decimals,
				// so 0.05 is shown as 0.0500. Outside 1D or with no data the click does nothing,
				// not even a redraw.
				if (gp.display_mode == modes.MODE_1D && gp.data_array != null) {
					if (!gp.adjust_mi) {
						gp.adjust_mi = true;
						softButton6.setText("Return");
						softButton6.setBackground(gp.colour_red);
						statusStripLabel1.setText("Click at desired PP minimum");
					} else {
						gp.adjust_mi = false;
						softButton6.setText("PP Min.");
						softButton6.setBackground(gp.colour_green);
						statusStripLabel1.setText("Ready");
						statusStripLabel2.setText(String.format("Peak Pick Minimum = %.4f", gp.pp_thresh));
					}
					update_spect = true;
					canvas.redraw();
				}
			}
		});

		blPointButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same toggle pattern as softButton6, using bpt_mode; leaving the mode reports
				// n_bl_pts.
				if (gp.display_mode == modes.MODE_1D && gp.data_array != null) {
					if (!gp.bpt_mode) {
						gp.bpt_mode = true;
						blPointButton.setText("Return");
						blPointButton.setBackground(gp.colour_red);
						statusStripLabel1.setText("Click to define baseline points");
					} else {
						gp.bpt_mode = false;
						blPointButton.setText("BL Points");
						blPointButton.setBackground(gp.colour_green);
						statusStripLabel1.setText("Ready");
						statusStripLabel2.setText(String.format("Number of basline points = %d", gp.n_bl_pts));
					}
					update_spect = true;
					canvas.redraw();
				}
			}
		});

		phaseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// PhaseButton_Click runs only while phase_mode is off, so clicks during phasing
				// are ignored.
				if (!gp.phase_mode) PhaseHandler.PhaseButton_Click();
			}
		});

		integrateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// IntegrateButtonClick runs only while integ_mode is off.
				if (!gp.integ_mode) IntegrateHandler.IntegrateButtonClick();
			}
		});

		calibrateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only an OK result leads to an auto_save write and then fullButtonClick. The 2D
				// save passes true to saveProc2D, where the phasing handlers pass false. Any other
				// result clears cursor_flag and redraws.
				CalibrateDialog dlg = new CalibrateDialog(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
				int result = (int) dlg.open();
				if (result == SWT.OK) {
					if (gp.auto_save) {
						if (q.data_mode == modes.MODE_1D) FileUtil.saveProc1D(gp, q);
						else if (q.data_mode == modes.MODE_2D) FileUtil.saveProc2D(true, gp, q, q_f1);
					}
					DisplayButtons.fullButtonClick();
				} else {
					gp.cursor_flag = 0;
					update_spect = true;
					canvas.redraw();
				}
			}
		});

	}

}
