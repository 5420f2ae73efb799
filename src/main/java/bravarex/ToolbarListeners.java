/*
 * Wires the main window's toolbar buttons to actions on state inherited from SW_main: the dataset
 * parameters q, q_f1 and q_f2, the display parameters gp, the shell, the canvas and the status
 * labels. The handlers cover opening a file, stepping between Bruker experiment numbers, saving,
 * printing, stepping through 3D planes or NMRPipe slices, choosing one of seven workspaces, and
 * toggling F2/F1 trace scanning. Handlers that change the view update q or gp first, then set
 * update_spect and call canvas.redraw so the next paint shows the change. Each call to
 * addToolbarListeners attaches a new set of listeners, so calling it twice would run every action
 * twice.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ToolbarListeners extends SW_main {

	public static void addToolbarListeners() {

		// attach selection listeners to the toolbar items

		toolbarOpen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open an NMR FID file");

				// The exception handler means an error while reading q or gp to pick the start
				// folder still lets the dialog open.
				try {
					// The folder of the current Bruker dataset is preferred, and gp.default_folder
					// is the fallback.
					if (q.data_type == data_types.BRUKER && q.data_folder != null) {
						fd.setFilterPath(q.data_folder);
					} else if (gp.default_folder != null) {
						fd.setFilterPath(gp.default_folder);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// open returns null when the user cancels, and in that case nothing changes.
				String selected = fd.open();

				if (selected != null) {

					q.data_mode = modes.MODE_1D;

					FileOpen.openSelectedFile(selected);

					update_spect = true;
					canvas.redraw();

				}
			}
		});

		toolbarPrev.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Searches downward for the nearest experiment number that loads. At 5 it tries 4,
				// 3, 2 and 1, and stops at the first load_new_exno that returns true. At 1 or
				// below there is nothing lower, so the handler returns.
				int exno = FileUtilBruker.get_ex_no(q.data_folder);
				if (exno <= 1)
					return;

				// The chemical shift limits are saved before any load so they can be restored
				// below when the display is 1D.
				double lastFreq1 = gp.freq1;
				double lastFreq2 = gp.freq2;

				for (int i = exno - 1; i > 0; i--)
					if (FileUtilBruker.load_new_exno(i))
						break;

				// keep chemical shift limits while re-loading 1D data

				if (gp.display_mode == modes.MODE_1D) {

					gp.freq1 = lastFreq1;
					gp.freq2 = lastFreq2;

				}

			}
		});

		toolbarNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Searches upward up to 999 inclusive and stops at the first number that loads. It
				// returns at once when get_ex_no gives 0 or less.
				int exno = FileUtilBruker.get_ex_no(q.data_folder);
				if (exno <= 0)
					return;

				double lastFreq1 = gp.freq1;
				double lastFreq2 = gp.freq2;

				for (int i = exno + 1; i <= 999; i++) {
					if (FileUtilBruker.load_new_exno(i))
						break;

				}

				// keep chemical shift limits while re-loading 1D data

				if (gp.display_mode == modes.MODE_1D) {
					gp.freq1 = lastFreq1;
					gp.freq2 = lastFreq2;
				}
			}
		});

		toolbarSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The wait cursor stays up until both writers return.
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));

				if (q.data_mode == modes.MODE_1D) {

					// The file name is appended directly to data_folder, so the folder string must
					// end with a separator for the file to land inside that folder.
					DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);

				} else if (q.data_mode == modes.MODE_2D) {

					FileUtil.saveProc2D(false, gp, q, q_f1);

				}

				statusStripLabel1.setText("Ready");
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));

			}
		});

		toolbarPrint.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				PrintHandler.doPrint();

			}
		});

		toolbar3DMinus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// NMRPipe data is stepped by the slice number parsed from the path, and the plane
				// logic below is skipped. Slice 1 is the lowest, so nothing happens at 1 or below.
				if (q.data_type == data_types.NMRPIPE) {

					int slice = NMRpipe.getSliceNumber(q.data_path);

					if (slice <= 1)
						return;
					else
						slice--;

					NMRpipe.load_new_slice(slice);

					return;

				}

				// Plane indices are zero-based, so plane 0 is the first plane and the handler
				// stops there.
				if (gp.current_plane == 0)
					return;

				gp.current_plane--;

				// plane index appears in status bar

				if (gp.dimensions_processed == 2) {

					// When two dimensions are processed, the plane is read from disk for the
					// current 3D mode. When three are processed, it is cut out of the in-memory
					// cube Proc_3D.XYZ.
					if (gp.mode_3D == modes_3D.XY) {
						FileUtil3D.loadPlane_XYt(gp.current_plane, gp, q, q_f2);

					} else if (gp.mode_3D == modes_3D.XZ) {
						FileUtil3D.loadPlane_XZt(gp.current_plane, gp, q, q_f1);

					}

					statusStripLabel2.setText(String.format("Plane %d", gp.current_plane + 1));

				} else if (gp.dimensions_processed == 3) {

					double plane_shift = 0;

					if (gp.mode_3D == modes_3D.XY) {

						Util_3D.load_XY_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f2.SI);
						// The shift of the plane along the stepped axis, converted from Hz to ppm.
						// For example, offset 1000 Hz, hzperpt 10, plane 3 and SF 100 give (1000 -
						// 30) / 100 = 9.70 ppm.
						plane_shift = (q_f1.offset - gp.current_plane * q_f1.hzperpt) / q_f1.SF;

					} else if (gp.mode_3D == modes_3D.XZ) {

						Util_3D.load_XZ_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f1.SI);
						plane_shift = (q_f2.offset - gp.current_plane * q_f2.hzperpt) / q_f2.SF;

					}

					statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane + 1, plane_shift));

				}

				// The canvas is flagged for a new 2D view because a different plane is now loaded.
				gp.new_2D_view = true;
				update_spect = true;

				canvas.redraw();
			}
		});

		toolbar3DPlus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (q.data_type == data_types.NMRPIPE) {

					int slice = NMRpipe.getSliceNumber(q.data_path);

					// Unlike the minus button, slice 1 can step up. Only 0 or less, which the
					// shown code treats as having no slice to advance from, returns.
					if (slice <= 0)
						return;
					else
						slice++;

					NMRpipe.load_new_slice(slice);

					return;
				}

				// The upper limit depends on the 3D mode. Each mode steps through a different
				// dimension; the last plane index is that dimension's SI minus one, or TD minus one
				// for the planes on disk (one per increment) before the third transform.
				if ((gp.mode_3D == modes_3D.XY && gp.current_plane >= (gp.dimensions_processed == 2 ? q_f1.TD : q_f1.SI) - 1)
						|| (gp.mode_3D == modes_3D.XZ && gp.current_plane >= (gp.dimensions_processed == 2 ? q_f2.TD : q_f2.SI) - 1)
						|| (gp.mode_3D == modes_3D.YZ && gp.current_plane >= q.SI - 1))
					return;

				// For example, in XY mode before the third transform with q_f1.TD = 64, the guard
				// above stops at index 63, which is displayed as "Plane 64".
				gp.current_plane++;


				if (gp.dimensions_processed == 2) {

					if (gp.mode_3D == modes_3D.XY)
						FileUtil3D.loadPlane_XYt(gp.current_plane, gp, q, q_f2);
					else if (gp.mode_3D == modes_3D.XZ)
						FileUtil3D.loadPlane_XZt(gp.current_plane, gp, q, q_f1);

					statusStripLabel2.setText(String.format("Plane %d", gp.current_plane + 1));

				} else if (gp.dimensions_processed == 3) {

					double plane_shift = 0;

					if (gp.mode_3D == modes_3D.XY) {

						Util_3D.load_XY_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f2.SI);
						plane_shift = (q_f1.offset - gp.current_plane * q_f1.hzperpt) / q_f1.SF;

					} else if (gp.mode_3D == modes_3D.XZ) {

						Util_3D.load_XZ_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f1.SI);
						plane_shift = (q_f2.offset - gp.current_plane * q_f2.hzperpt) / q_f2.SF;

					}

					statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane + 1, plane_shift));

				}

				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		toolBarWorkspace[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The seven workspace buttons act as a radio group: every button except this one
				// is cleared before Workspace is told the new index.
				for (int i = 0; i < 7; i++)
					if (i != 0)
						toolBarWorkspace[i].setSelection(false);

				Workspace.selectedIndexChanged(0);
			}
		});

		toolBarWorkspace[1].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				for (int i = 0; i < 7; i++)
					if (i != 1)
						toolBarWorkspace[i].setSelection(false);

				Workspace.selectedIndexChanged(1);
			}
		});

		toolBarWorkspace[2].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				for (int i = 0; i < 7; i++)
					if (i != 2)
						toolBarWorkspace[i].setSelection(false);

				Workspace.selectedIndexChanged(2);
			}
		});

		toolBarWorkspace[3].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				for (int i = 0; i < 7; i++)
					if (i != 3)
						toolBarWorkspace[i].setSelection(false);

				Workspace.selectedIndexChanged(3);
			}
		});

		toolBarWorkspace[4].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				for (int i = 0; i < 7; i++)
					if (i != 4)
						toolBarWorkspace[i].setSelection(false);

				Workspace.selectedIndexChanged(4);
			}
		});

		toolBarWorkspace[5].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				for (int i = 0; i < 7; i++)
					if (i != 5)
						toolBarWorkspace[i].setSelection(false);

				Workspace.selectedIndexChanged(5);
			}
		});

		toolBarWorkspace[6].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				for (int i = 0; i < 7; i++)
					if (i != 6)
						toolBarWorkspace[i].setSelection(false);

				Workspace.selectedIndexChanged(6);
			}
		});

		toolbarF2scan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The button's pressed state after the click decides whether the trace is switched
				// on or off.
				if (toolbarF2scan.getSelection()) {

					gp.f2_trace_on = true;
					gp.f2_from_scan = true;

					// A fresh zeroed buffer sized to the F2 point count, with the axis offset and
					// Hz-per-point copied from q so the trace lines up with the F2 axis.
					gp.f2_trace = new double[q.SI];

					gp.offset_f2_trace = q.offset;
					gp.hzperpt_f2_trace = q.hzperpt;

					// The scale maps the 2D data maximum to 80% of the plot width. For example,
					// xsize_2D 500 and data_max_2D 1e6 give 4e-4, so the largest point spans 400
					// pixels.
					gp.f2_trace_scale = gp.xsize_2D * 0.8 / gp.data_max_2D;
					gp.size_f2_trace = q.SI;

				} else {
					gp.f2_from_scan = false;
					gp.f2_trace_on = false;
				}

				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

		toolbarF1scan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (toolbarF1scan.getSelection()) {
					gp.f1_trace_on = true;
					gp.f1_from_scan = true;

					// Mirrors the F2 case, but it uses the F1 parameters q_f1 and scales against
					// the plot height ysize_2D.
					gp.f1_trace = new double[q_f1.SI];

					gp.offset_f1_trace = q_f1.offset;
					gp.hzperpt_f1_trace = q_f1.hzperpt;

					gp.f1_trace_scale = gp.ysize_2D * 0.8 / gp.data_max_2D;
					gp.size_f1_trace = q_f1.SI;

				} else {
					gp.f1_from_scan = false;
					gp.f1_trace_on = false;
				}

				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});

	}

}
