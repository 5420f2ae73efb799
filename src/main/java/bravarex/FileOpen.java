package bravarex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * Opens NMR data sets (File > Open, toolbar Open, Recent Files, drag and drop) and joins the
 * format readers (FileUtilBruker, FileUtilBruker3D, FileUtilVarian, FileUtilVarian3D, JDF_Util,
 * DX_Util, NMRpipe, FileUtil3D) to the window. gp, p, q and the others are read at call time,
 * never kept, because a workspace switch replaces them.
 */
public class FileOpen extends SW_main {

	/**
	 * Open a data set: fid or ser (Bruker with acqus, VNMR with procpar), .jdf, .dx/.jdx or an
	 * NMRPipe .ft/.ft2/.ft3 file. The format is detected unless Options > Data Type forces a
	 * format or a dimension (those items are read here and nowhere else). An FID is shown as an
	 * FID; a JCAMP-DX or NMRPipe spectrum is shown as a spectrum.
	 *
	 * @param path file chosen by the user; a recent-files slot may be null or "null"
	 */
	public static void openSelectedFile(String path) {

		// A null slot or the text "null" returns with no message and leaves the current data set
		// as it is.
		if (path == null || path.equals("null"))
			return;
		File fi = new File(path);
		if (!fi.isFile()) {
			Util.show_and_log("Cannot open: " + path + "\nSelect an NMR data set (fid, ser, .jdf, .dx/.jdx, or NMRPipe)");
			return;
		}
		String folder = fi.getParent() + "/";
		String name = fi.getName();
		// Only a dot after the first character counts, and the result is lower-cased: "test.FT2"
		// gives "ft2", while ".ft" and "fid" give "".
		String ext = (name.lastIndexOf('.') > 0) ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";

		// format: forced by the Options menu, otherwise from the file name and its neighbours
		data_types type = forcedType();
		// The order matters. acqus is checked before procpar, so a folder holding both is read as
		// Bruker, and a "ser" is never taken as VNMR. The last test accepts "ft", "ft1", "ft2" and
		// "ft3".
		if (type == null) {
			if ((name.equals("fid") || name.equals("ser")) && new File(folder + "acqus").exists())
				type = data_types.BRUKER;
			else if (name.equals("fid") && new File(folder + "procpar").exists())
				type = data_types.VNMR;
			else if (ext.equals("jdf"))
				type = data_types.JEOL;
			else if (ext.equals("dx") || ext.equals("jdx"))
				type = data_types.JCAMP_DX;
			else if (ext.matches("ft[1-3]?"))
				type = data_types.NMRPIPE;
			else {
				Util.show_and_log(path + "\nis not an NMR data set: expected fid or ser (with acqus or procpar),"
						+ " .jdf, .dx/.jdx, or NMRPipe .ft/.ft2/.ft3");
				return;
			}
		}

		// dimension: forced by the 1D/2D/3D items, otherwise from the parameter files
		int dim = forcedDim();
		// A dimension is worked out only for Bruker and VNMR. The other readers take the dimension
		// from the file itself and are not given dim.
		if (dim == 0 && type == data_types.BRUKER) {
			if (name.equals("ser"))
				dim = new File(folder + "acqu3s").exists() ? 3 : 2;
			else
				dim = 1;
		} else if (dim == 0 && type == data_types.VNMR) {
			dim = FileUtilVarian.checkModeVarian(folder + "procpar");
			// The return comes before the old data set is cleared, so a rejected procpar leaves
			// the window unchanged.
			if (dim < 0)
				return;
		}

		// From here on the old data set is discarded, so a failed read below leaves an empty
		// window rather than the previous data.
		shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
		statusStripLabel1.setText("Reading " + name);

		// clean out the old data set; new_data() keeps fid, ser and the 2D rows, so drop them too
		gp.new_data();
		gp.fid = null;
		gp.ser = null;
		gp.ser_buffer = null;
		Util_2D.free_rows(true, true, true, true, gp);
		// vblock is the VNMR block that get_data re-reads, and current_plane is the 3D plane. The
		// new set starts at the first of each.
		gp.vblock = 1;
		gp.current_plane = 0;
		// Readers set expt_read only when they read an FID. Readers that return a spectrum leave
		// it false, and that flag decides below between FID and spectrum display and whether
		// auto_load runs.
		gp.expt_read = false;
		q.NS = 0;
		q.PHC0 = 0.0; q.PHC1 = 0.0; // no phase applied to the new data set yet
		q.pulse_sequence = "undefined";

		// These are set before the readers run because some of them, and get_data for VNMR, read
		// q.data_path. setBrukerData and loadJDX set them again.
		q.data_type = type;
		q.data_path = path;
		q.data_folder = folder;

		boolean ok = false;
		if (type == data_types.BRUKER) {
			if (dim == 1)
				ok = loadBruker1D(path);
			else if (dim == 2)
				ok = loadBruker2D(path);
			else
				ok = loadBruker3D(path);
		} else if (type == data_types.VNMR)
			ok = loadVarian(path, dim);
		else if (type == data_types.JEOL)
			ok = loadJEOL(path);
		else if (type == data_types.JCAMP_DX)
			ok = loadJDX(path);
		else if (type == data_types.NMRPIPE)
			ok = loadPipe(path);
		else
			Util.show_and_log("No reader for data type " + type);

		// q.data_type and q.data_path keep the failed file's values here, but the file is not
		// added to the recent list.
		if (!ok) {
			// leave an empty 1D window that still works
			gp.expt_read = false;
			gp.display_mode = modes.MODE_1D;
			InterfaceUtil.set1D();
			shell.setText(version);
			statusStripLabel1.setText("Ready");
			statusStripLabel2.setText("");
			shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
			return;
		}

		// same sequence as FileUtilBruker.load_new_exno
		p.fcor = 0.5;
		gp.v_rescale = true;
		// Only an FID gets a raw_max. Spectrum readers have already set expt_scale.
		if (gp.expt_read) {
			gp.display_mode = modes.MODE_FID;
			if (q.data_mode == modes.MODE_1D)
				gp.raw_max = Util.dscan(gp.fid, q.TD, 4, (q.TD - 1));
			else if (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY)
				gp.raw_max = Util_2D.max_ser(gp, q, q_f2);
			else
				gp.raw_max = Util_2D.max_ser(gp, q, q_f1);
			// This puts the largest raw value at 80 % of the plot height. For example, dysize 500
			// and raw_max 1e6 give 4e-4.
			gp.fid_scale = (gp.dysize * 0.8) / gp.raw_max;
		}
		// full spectral window, so that the spectrum processed from the FID is shown whole
		gp.freq1 = q.offset;
		// SW is in ppm and SFO1 in MHz, so the product is the width in Hz. With offset 6001.3, SW
		// 20 and SFO1 400.13, freq2 = 6001.3 - 8002.6 = -2001.3 Hz.
		gp.freq2 = q.offset - q.SW * q.SFO1;
		gp.freq1_indirect = q_f1.offset;
		gp.freq2_indirect = q_f1.offset - q_f1.SW * q_f1.SFO1;

		if (q.data_mode == modes.MODE_1D)
			InterfaceUtil.set1D();
		else if (q.data_mode == modes.MODE_2D)
			InterfaceUtil.set2D();
		else
			InterfaceUtil.set3D();
		// NMRPipe 3D planes are stepped with the 3D toolbar buttons (ToolbarListeners)
		if (type == data_types.NMRPIPE && ext.equals("ft3")) {
			toolbar3DMinus.setEnabled(true);
			toolbar3DPlus.setEnabled(true);
		}

		// The file is recorded only after a successful read.
		file_obj.add_file(q.data_path, q.pulse_sequence, gp.plot_title);

		statusStripLabel1.setText("Ready");
		if (gp.expt_read)
			statusStripLabel2.setText(String.format("%s  %d scans", q.pulse_sequence, q.NS));
		else
			statusStripLabel2.setText(name);
		shell.setText(version + "  " + q.data_folder);

		if (gp.log_on)
			Util.log_error(String.format("FileOpen: %s opened as %s %s", path, q.data_type, q.data_mode));

		DisplayButtons.fullButtonClick();
		// auto_load applies only to FID data. A spectrum from JCAMP-DX, NMRPipe or a JEOL spectrum
		// is never looked up in the saved processed files.
		if (gp.auto_load && gp.expt_read)
			readProcessed();

		shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	}

	/**
	 * Open a file dropped on the canvas. Unlike the menu and toolbar handlers, the drop handler
	 * neither resets the mode nor redraws, so both are done here.
	 */
	public static void openFromDragDrop(String path) {
		q.data_mode = modes.MODE_1D;
		openSelectedFile(path);
		// This is set after the open, so a failed drop still repaints the empty view.
		update_spect = true;
		canvas.redraw();
	}

	/**
	 * Load a Bruker 1D experiment and leave its spectrum in data_array, processed with the
	 * acqus/procs parameters (or read back from the saved processed data when auto_load is set).
	 * Used in loops (Prev/Next, series processing, series to stack), so no window work is done and
	 * an FID view stays an FID view.
	 *
	 * @param fidPath path of the fid file
	 * @return true if success
	 */
	public static boolean fileOpenBruker1D(String fidPath) {
		if (!loadBruker1D(fidPath))
			return false;
		// The mode is saved before processing, because the FID view must survive Proc_1D and
		// readProc1D.
		modes mode = gp.display_mode;
		if (!Proc_1D.proc_1D(gp, p, q))
			return false;
		// A missing saved file is not an error here. The spectrum just processed stays in
		// data_array.
		if (gp.auto_load)
			FileUtil.readProc1D(gp, p, q);
		if (mode == modes.MODE_FID)
			gp.display_mode = modes.MODE_FID;
		return true;
	}

	/**
	 * Load a Bruker 2D experiment into gp.ser and show its first FID; with auto_load the saved
	 * processed data are read as well.
	 *
	 * @param serPath path of the ser file
	 * @return true if success
	 */
	public static boolean fileOpenBruker2D(String serPath) {
		if (!loadBruker2D(serPath))
			return false;
		if (gp.auto_load)
			readProcessed();
		return true;
	}

	/**
	 * Copy the 1D FID into gp.proc_buffer for Proc_1D: interleaved re, im with td_eff values,
	 * sign conventions as Util_2D.load_fid_2D_dir. A VNMR FID is re-read here, because the block
	 * buttons only change gp.vblock.
	 *
	 * @return false if there is no FID
	 */
	public static boolean get_data(global_par gp, data_par p, data_par q) {

		// The VNMR FID is read again for the block in gp.vblock.
		if (q.data_type == data_types.VNMR && q.data_mode == modes.MODE_1D)
			if (FileUtilVarian.getVarianFid(q.data_path, gp, q) <= 0)
				return false;
		if (gp.fid == null)
			return false;

		// do_fft runs before alloc_proc sets q.SI
		q.SI = p.SI;
		// With SIM, SI = 16384 and TD = 65536 give n = 32768, and the buffer is max(32768, 65536)
		// = 65536. SEQ doubles n, which keeps i + 2 inside the buffer in the loop below even when
		// td_eff is not a multiple of 4.
		int n = (q.aq_mode == det_modes.SEQ) ? 4 * p.SI : 2 * p.SI;
		// Filter.do_filter is given q.TD, so the buffer is never shorter than the FID
		Util.alloc_proc_buffer(Math.max(n, q.TD), gp);
		if (gp.proc_buffer == null)
			return false;

		// At most SI complex points are used. For example, TD 65536 with SI 16384 gives td_eff
		// 32768, and the rest of the FID is not copied.
		if (q.TD <= 2 * p.SI)
			q.td_eff = q.TD;
		else
			q.td_eff = 2 * p.SI;

		// A gp.fid shorter than td_eff copies only what it holds.
		for (int i = 0; i < q.td_eff && i < gp.fid.length; i++)
			gp.proc_buffer[i] = gp.fid[i];

		// Negating every imaginary value conjugates the FID, which mirrors the spectrum.
		if (q.data_type == data_types.VNMR || q.data_type == data_types.TECMAG
				|| q.data_type == data_types.JEOL || p.REVERSE)
			for (int i = 1; i < q.td_eff; i = i + 2)
				gp.proc_buffer[i] = -gp.proc_buffer[i];

		// In each group of four values, the second and third are negated.
		if (q.aq_mode == det_modes.SEQ)
			for (int i = 0; i < q.td_eff; i = i + 4) {
				gp.proc_buffer[i + 1] = -gp.proc_buffer[i + 1];
				gp.proc_buffer[i + 2] = -gp.proc_buffer[i + 2];
			}
		return true;
	}

	/**
	 * File > Read Processed Data (and auto_load after opening): read the saved processed data of
	 * the data set in memory, in the dimension of q.data_mode, and show it. The readers stay quiet
	 * about a missing file when auto_load is set.
	 */
	public static void readProcessed() {

		shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));

		if (q.data_mode == modes.MODE_1D) {
			if (!FileUtil.readProc1D(gp, p, q)) {
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
				return;
			}
			Util.rescale(gp, q);
			// The largest value is drawn at 80 % of the plot height. v_rescale is cleared so this
			// scale is kept.
			gp.expt_scale = 0.8 * gp.dysize / gp.data_max;
			gp.v_rescale = false;
			gp.display_mode = modes.MODE_1D;
		} else if (q.data_mode == modes.MODE_2D) {
			if (!FileUtil.readProc2D(gp, p, q, p_f1, q_f1)) {
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
				return;
			}
			show2D(q_f1);
		} else if (q.data_mode == modes.MODE_3D) {
			// planes processed in 2D and saved under SW_3D (note the f2-before-f1 order)
			if (!FileUtil3D.getPar3D(q.data_folder + "3D_par", gp, p, p_f2, p_f1, q, q_f2, q_f1)) {
				shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
				return;
			}
			gp.current_plane = 0;
			// If the cube is there it is read whole. Otherwise only the first plane is loaded.
			if (new File(q.data_folder + "SW_3D/3D_XYZ_rrr.0").isFile()) {
				// the cube that auto-save wrote after the third transform
				Proc_3D.XYZ = new float[q.SI][q_f2.SI][q_f1.SI];
				if (FileUtil3D.readCube(q.data_folder, q.SI, q_f2.SI, q_f1.SI) < 0) {
					// The array is dropped so that a partly read cube is never shown.
					Proc_3D.XYZ = null;
					shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
					return;
				}
				gp.dimensions_processed = 3;
				gp.data_max_3D = Util_3D.max_3D(Proc_3D.XYZ, q.SI, q_f2.SI, q_f1.SI);
				Processing3DMenuListeners.showCurrentPlane();
			} else {
				int n;
				// An XY plane has q_f2.SI rows of q.SI points, and an XZ plane has q_f1.SI rows.
				if (gp.mode_3D == modes_3D.XY) {
					Util_2D.alloc_rows(q_f2.SI, q.SI, gp, q, q_f2);
					n = FileUtil3D.loadPlane_XYt(0, gp, q, q_f2);
				} else {
					Util_2D.alloc_rows(q_f1.SI, q.SI, gp, q, q_f1);
					n = FileUtil3D.loadPlane_XZt(0, gp, q, q_f1);
				}
				if (n < 0) {
					Util_2D.free_rows(true, true, true, true, gp);
					shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
					return;
				}
				show2D(gp.mode_3D == modes_3D.XY ? q_f2 : q_f1);
			}
		}

		InterfaceUtil.updateToolbar();
		statusStripLabel1.setText("Ready");
		if (q.data_mode == modes.MODE_3D)
			statusStripLabel2.setText("Plane 1");
		else
			statusStripLabel2.setText("Processed data read");
		DisplayButtons.fullButtonClick();
		shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
	}

	// ---------------------------------------------------------------------------------------
	// format readers used by openSelectedFile; each returns true if the data were read

	/** what every Bruker reader sets for the data set it reads, title included */
	private static void setBrukerData(String path, String folder, modes mode) {
		// The title is read first. A missing or empty title file keeps the previous gp.plot_title.
		readBrukerTitle(folder);
		q.data_type = data_types.BRUKER;
		q.data_mode = mode;
		q.data_path = path;
		q.data_folder = folder;
		// Processing number 1 matches the pdata/1 files that every Bruker reader uses.
		q.pro_no = 1;
	}

	/** Bruker 1D: acqus, pdata/1/procs, pdata/1/title and the fid (int, float or double by DTYPA). */
	private static boolean loadBruker1D(String fidPath) {
		String folder = new File(fidPath).getParent() + "/";
		if (!readBrukerPars(folder + "acqus", folder + "pdata/1/procs", p, q))
			return false;
		setBrukerData(fidPath, folder, modes.MODE_1D);

		int n;
		// DTYPA 0 means int, 2 means double, and any other value is read as float.
		if (q.DTYPA == 0)
			n = FileUtilBruker.get_fid(fidPath, q, gp);
		else if (q.DTYPA == 2)
			n = FileUtilBruker.get_double_fid(fidPath, q, gp);
		else
			n = FileUtilBruker.get_float_fid(fidPath, q, gp);
		if (n <= 0) {
			// Only 0 and -3 produce a message here. Other negative codes return without one.
			if (n == 0 || n == -3)
				Util.show_and_log("fileOpenBruker1D(): no data read from " + fidPath);
			return false;
		}
		gp.expt_read = true;
		return true;
	}

	/** Bruker 2D: acqus/procs into (p,q), acqu2s/proc2s into (p_f1,q_f1), the ser into gp.ser. */
	private static boolean loadBruker2D(String serPath) {
		String folder = new File(serPath).getParent() + "/";
		// A missing acquisition file fails the open, but a missing procs file does not (see
		// readBrukerPars).
		if (!readBrukerPars(folder + "acqus", folder + "pdata/1/procs", p, q))
			return false;
		if (!readBrukerPars(folder + "acqu2s", folder + "pdata/1/proc2s", p_f1, q_f1))
			return false;
		setBrukerData(serPath, folder, modes.MODE_2D);

		if (FileUtilBruker.get_ser(serPath, gp, q, q_f1) <= 0)
			return false;
		// new_data() keeps the rows, which would leave the old spectrum on screen
		Util_2D.free_rows(true, true, true, true, gp);
		gp.block_2D = 0;
		// The processing buffer must exist before the first FID is loaded into it.
		Util.alloc_proc(gp, p, q);
		Util_2D.load_display_2D_ser(0, gp, q);    // first FID, MODE_FID
		gp.expt_read = true;
		return true;
	}

	/**
	 * Bruker 3D: acqu2s/proc2s into (p_f2,q_f2) and acqu3s/proc3s into (p_f1,q_f1), the whole ser
	 * into gp.ser_buffer and the first plane (order from AQSEQ: 0 = 321, 1 = 312) into gp.ser.
	 */
	private static boolean loadBruker3D(String serPath) {
		String folder = new File(serPath).getParent() + "/";
		// The third dimension's parameters go into p_f1 and q_f1, and the second dimension's into
		// p_f2 and q_f2.
		if (!readBrukerPars(folder + "acqus", folder + "pdata/1/procs", p, q))
			return false;
		if (!readBrukerPars(folder + "acqu2s", folder + "pdata/1/proc2s", p_f2, q_f2))
			return false;
		if (!readBrukerPars(folder + "acqu3s", folder + "pdata/1/proc3s", p_f1, q_f1))
			return false;
		setBrukerData(serPath, folder, modes.MODE_3D);

		if (FileUtilBruker3D.getSerBuffer(serPath, gp) <= 0)
			return false;
		int n;
		if (gp.mode_3D == modes_3D.XY) {
			// The plane is allocated here and filled by the reader. With q.TD 2048 and q_f2.TD 256
			// it holds 256 x 2048 doubles (4 MiB).
			gp.ser = new double[q_f2.TD][q.TD];
			n = (q.AQORDER == 0) ? FileUtilBruker3D.getSerXY_321(0, gp, q, q_f1, q_f2)
					: FileUtilBruker3D.getSerXY(0, gp, q, q_f1, q_f2);
		} else {
			gp.ser = new double[q_f1.TD][q.TD];
			n = (q.AQORDER == 0) ? FileUtilBruker3D.getSerXZ_321(0, gp, q, q_f1, q_f2)
					: FileUtilBruker3D.getSerXZ(0, gp, q, q_f1, q_f2);
		}
		if (n <= 0)
			return false;
		show3D();
		gp.expt_read = true;
		return true;
	}

	/**
	 * VNMR 1D, 2D or 3D: procpar, text and fid. getVarianPars is run twice ("round one"): its
	 * ppm width and offset use p.SFO1, and the F1 size uses q_f1.MC2, both set only by the first
	 * round.
	 */
	private static boolean loadVarian(String fidPath, int dim) {
		String folder = new File(fidPath).getParent() + "/";
		// Any dim other than 2 or 3 is read as 1D.
		q.data_mode = (dim == 3) ? modes.MODE_3D : (dim == 2) ? modes.MODE_2D : modes.MODE_1D;
		if (!FileUtilVarian.getVarianPars(folder + "procpar", p, p_f1, p_f2, q, q_f1, q_f2))
			return false;
		p.SFO1 = q.SFO1;
		q_f1.MC2 = p_f1.MC2;
		FileUtilVarian.getVarianPars(folder + "procpar", p, p_f1, p_f2, q, q_f1, q_f2);
		String title = readTitle(folder + "text");
		if (title != null)
			gp.plot_title = title;

		if (q.data_mode == modes.MODE_1D) {
			if (FileUtilVarian.getVarianFid(fidPath, gp, q) <= 0)
				return false;
		} else if (q.data_mode == modes.MODE_2D) {
			if (FileUtilVarian.getVarianSer(fidPath, gp, q, q_f1) <= 0)
				return false;
			Util.alloc_proc(gp, p, q);
			Util_2D.load_display_2D_ser(0, gp, q);
		} else {
			if (FileUtilVarian3D.getSerBuffer(fidPath, gp) <= 0)
				return false;
			int n;
			if (gp.mode_3D == modes_3D.XY) {
				gp.ser = new double[q_f2.TD][q.TD];
				n = (q.varian_array == 2) ? FileUtilVarian3D.get_varian_ser_3D_XY_order_2(0, gp, q, q_f1, q_f2)
						: FileUtilVarian3D.get_varian_ser_3D_XY_order_1(0, gp, q, q_f1, q_f2);
			} else {
				gp.ser = new double[q_f1.TD][q.TD];
				n = (q.varian_array == 2) ? FileUtilVarian3D.get_varian_ser_3D_XZ_order_2(0, gp, q, q_f1, q_f2)
						: FileUtilVarian3D.get_varian_ser_3D_XZ_order_1(0, gp, q, q_f1, q_f2);
			}
			if (n <= 0)
				return false;
			show3D();
		}
		gp.expt_read = true;
		return true;
	}

	/** JEOL .jdf: a 1D spectrum, a 1D FID or a 2D FID set, as get_jdf_pars reports. */
	private static boolean loadJEOL(String path) {
		int r = JDF_Util.get_jdf_pars(path, gp, p, p_f1, q, q_f1);
		if (r < 0)
			return false;
		// get_jdf_pars returns a negative value for an error, 1 for processed data, and anything
		// else for an FID.
		if (r == 1 && q.data_mode == modes.MODE_1D) {
			// processed spectrum, no FID
			if (JDF_Util.get_jdf_spect_1D(path, gp, q) <= 0)
				return false;
			Util.rescale(gp, q);
			gp.expt_scale = 0.8 * gp.dysize / gp.data_max;
			gp.display_mode = modes.MODE_1D;
			return true;
		} else if (r == 1) {
			Util.show_and_log("JEOL processed 2D data cannot be read: " + path);
			return false;
		}
		if (q.data_mode == modes.MODE_1D) {
			if (JDF_Util.get_jdf_fid_1D(path, gp, q) <= 0)
				return false;
		} else {
			if (JDF_Util.get_jdf_fid_2D(path, gp, q, q_f1) <= 0)
				return false;
			Util.alloc_proc(gp, p, q);
			Util_2D.load_display_2D_ser(0, gp, q);
		}
		gp.expt_read = true;
		return true;
	}

	/** JCAMP-DX 1D spectrum, real part only, through DX_Util's parser. */
	private static boolean loadJDX(String path) {
		if (DX_Util.read_jdx(path, gp, p, q) <= 0)
			return false;
		q.data_type = data_types.JCAMP_DX;
		q.data_mode = modes.MODE_1D;
		q.data_path = path;
		Util.rescale(gp, q);
		gp.expt_scale = 0.8 * gp.dysize / gp.data_max;
		gp.display_mode = modes.MODE_1D;
		return true;
	}

	/** NMRPipe 2D spectrum (or one plane of a 3D set) into rows_real, shown as a 2D spectrum. */
	private static boolean loadPipe(String path) {
		if (NMRpipe.readPipeData(path, gp, q, q_f1) <= 0)
			return false;
		// The mode is always 2D, also for .ft, .ft1 and .ft3. A 3D file gives one plane.
		q.data_mode = modes.MODE_2D;
		// load_new_slice and alloc_proc size from p
		p.SI = q.SI;
		p_f1.SI = q_f1.SI;
		p.SF = q.SF;
		p_f1.SF = q_f1.SF;
		show2D(q_f1);
		return true;
	}

	/** shows the processed 2D rows in memory, as after processing both dimensions (ButtonListeners) */
	private static void show2D(data_par q_ind) {
		gp.dimensions_processed = 2;
		gp.block_2D = 0;
		Util_2D.load_display_2D_direct(0, gp, p, q);
		Util_2D.calc_scale_factors_2D(gp, q, q_ind);
		Util_2D.calc_default_levels_2D(gp);
		gp.display_mode = modes.MODE_2D;
		gp.new_2D_view = true;
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * Read a Bruker acquisition file and, when present, its processing file into (p,q), then
	 * derive offset and hzperpt, which get_par does not set. Fields get_par only ever sets are
	 * cleared first so that nothing is left from the previous data set.
	 */
	private static boolean readBrukerPars(String acqFile, String procFile, data_par p, data_par q) {
		q.DECIM = 0;
		q.DSPFVS = 0;
		q.GRPDLY = 0;
		p.GRPDLY = 0;
		q.DTYPA = 0;
		// SIM is the default when acqus does not set the acquisition mode.
		q.aq_mode = det_modes.SIM;
		p.REVERSE = false;
		if (!FileUtilBruker.get_par(acqFile, p, q, gp))
			return false;
		// SF is in procs only; without it the carrier is taken as the reference
		q.SF = q.SFO1;
		p.SF = q.SF;
		if (new File(procFile).exists())
			FileUtilBruker.get_par(procFile, p, q, gp);
		// Offset is the Hz position of the left edge. For example, SFO1 400.132, SF 400.130 and SW
		// 20 give 2000 + 4001.32 = 6001.32 Hz.
		q.offset = (q.SFO1 - q.SF) * 1.0e6 + q.SW * q.SFO1 / 2.0;
		// For example, 8002.64 Hz over 32768 points gives 0.2442 Hz per point.
		q.hzperpt = q.SW * q.SFO1 / q.SI;
		p.offset = q.offset;
		p.hzperpt = q.hzperpt;
		return true;
	}

	/** gp.plot_title from pdata/1/title, if there is one. */
	private static void readBrukerTitle(String folder) {
		String title = readTitle(folder + "pdata/1/title");
		if (title != null)
			gp.plot_title = title;
	}

	/** Text of a title file, trimmed; null if it cannot be read or is empty. */
	private static String readTitle(String fileName) {
		try {
			// Any failure, including a missing file, gives null and is not reported.
			String s = new String(Files.readAllBytes(Paths.get(fileName))).trim();
			return s.isEmpty() ? null : s;
		} catch (Exception ex) {
			return null;
		}
	}

	/** First FID of the plane just read, for the FID view (which shows gp.fid in 3D). */
	private static void show3D() {
		// gp.fid refers to row 0 of gp.ser, not to a copy, so changes to either show in both.
		gp.fid = gp.ser[0];
		gp.block_2D = 0;
		Util.alloc_proc(gp, p, q);
		Util_2D.load_display_2D_ser(0, gp, q);
	}

	/** The format chosen in Options > Data Type, or null for automatic detection. */
	private static data_types forcedType() {
		// the NMRpipe item has no listener of its own, so it counts whenever it is checked
		if (auto_data_format && !dataTypeNMRpipeItem.getSelection())
			return null;
		// When several items are checked, the first match wins in this order: Bruker, VNMR, JEOL,
		// JCAMP-DX, NMRPipe.
		if (dataTypeBrukerItem.getSelection())
			return data_types.BRUKER;
		if (dataTypeVNMRItem.getSelection())
			return data_types.VNMR;
		if (dataTypeJEOLItem.getSelection())
			return data_types.JEOL;
		if (dataTypeJDXItem.getSelection())
			return data_types.JCAMP_DX;
		if (dataTypeNMRpipeItem.getSelection())
			return data_types.NMRPIPE;
		return null;
	}

	/** The dimension chosen in Options > Data Type (1, 2 or 3), or 0 for automatic. */
	private static int forcedDim() {
		// With automatic format on, the dimension items are ignored, even when the NMRpipe item
		// forces a format.
		if (auto_data_format)
			return 0;
		if (dataType1DItem.getSelection())
			return 1;
		if (dataType2DItem.getSelection())
			return 2;
		if (dataType3DItem.getSelection())
			return 3;
		return 0;
	}
}
