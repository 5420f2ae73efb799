package bravarex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Saves and reads processed 1D and 2D data in BravaRex format, peak lists, integral regions,
 * XY exports and Bruker experiment numbers.
 *
 * Processed data are kept beside the raw data, in q.data_folder, in the style of FileUtil3D:
 * a text file of "key= value" lines ("proc_1D_par", "proc_2D_par") and raw little-endian
 * 32-bit floats with no header ("proc_1D_r", "proc_1D_i"; "proc_2D_rr", "_ri", "_ir", "_ii",
 * row-major [F1][F2]). A part with no data (a null array) has no file.
 */
public class FileUtil {

	/**
	 * Writes the 4 bytes of v into buf[index..index+3] in little-endian order, the order the
	 * readers get back with ByteBuffer.order(LITTLE_ENDIAN).getFloat().
	 */
	public static void revFloatToByteArray(float v, byte[] buf, int index) {
		// For example, 1.0f (bits 0x3F800000) is written as 00 00 80 3F.
		int b = Float.floatToIntBits(v);
		buf[index] = (byte) b;
		buf[index + 1] = (byte) (b >> 8);
		buf[index + 2] = (byte) (b >> 16);
		// After the byte cast, >> and >>> give the same byte here.
		buf[index + 3] = (byte) (b >>> 24);
	}

	/**
	 * Saves the processed 1D spectrum and its parameters in q.data_folder.
	 * Returns 1 on success, -1 with no data or folder, -4 if a file cannot be written.
	 */
	public static int saveProc1D(global_par gp, data_par q) {
		if (gp.data_array == null) {
			Util.show_and_log("saveProc1D(): No Processed Data!");
			return -1;
		}
		if (q.data_folder == null) {
			Util.show_and_log("saveProc1D(): no data folder");
			return -1;
		}
		String fileNamePar = q.data_folder + "proc_1D_par";
		PrintWriter pw;
		try {
			pw = new PrintWriter(fileNamePar);
		} catch (Exception ex) {
			Util.show_and_log("save_proc_1D(): " + fileNamePar, ex.getMessage());
			return -4;
		}
		pw.println("## BravaRexJ 1D parameters for: " + q.data_folder);
		pw.println("## saved: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		printTitle(pw, gp);
		// readProc1D reads exactly this many floats from each data file.
		pw.println("size= " + q.SI);
		printPar(pw, "", q);
		pw.println("baseline_filter= " + q.baseline_filter);
		pw.println("baseline_thresh= " + q.baseline_thresh);
		pw.println("baseline_lambda= " + q.baseline_lambda);
		pw.close();

		// One row is reused for the imaginary part below.
		float[][] r = new float[1][q.SI];
		for (int i = 0; i < q.SI; i++) {
			r[0][i] = (float) gp.data_array[i];
		}
		// By this point the parameter file has already been written.
		if (writeFloats(q.data_folder + "proc_1D_r", r, gp) < 0) {
			return -4;
		}
		if (gp.i_data_array == null) {
			// A stale imaginary file is removed, because readProc1D reads proc_1D_i whenever it
			// exists.
			new File(q.data_folder + "proc_1D_i").delete();
		} else {
			for (int i = 0; i < q.SI; i++) {
				r[0][i] = (float) gp.i_data_array[i];
			}
			if (writeFloats(q.data_folder + "proc_1D_i", r, gp) < 0) {
				return -4;
			}
		}
		return 1;
	}

	/**
	 * Reads what saveProc1D wrote into gp.data_array / gp.i_data_array and q, keeping p in step.
	 * Returns false (silently when gp.auto_load) if the files are missing; the data in memory are
	 * then left as they were.
	 */
	public static boolean readProc1D(global_par gp, data_par p, data_par q) {
		HashMap<String, String> par = readPar(q.data_folder + "proc_1D_par", gp);
		if (par == null) {
			return false;
		}
		try {
			// A missing key makes parseInt throw, which ends in the catch below with false.
			int size = Integer.parseInt(par.get("size"));
			// All files are read before p, q or the arrays change, so a short or missing file
			// leaves memory as it was.
			float[][] re = readFloats(q.data_folder + "proc_1D_r", 1, size, gp);
			if (re == null) {
				return false;
			}
			float[][] im = null;
			if (new File(q.data_folder + "proc_1D_i").exists()) {
				im = readFloats(q.data_folder + "proc_1D_i", 1, size, gp);
			}
			getPar(par, "", p, q);
			q.baseline_filter = Integer.parseInt(par.get("baseline_filter"));
			q.baseline_thresh = Double.parseDouble(par.get("baseline_thresh"));
			q.baseline_lambda = Double.parseDouble(par.get("baseline_lambda"));
			p.baseline_filter = q.baseline_filter;
			p.baseline_thresh = q.baseline_thresh;
			p.baseline_lambda = q.baseline_lambda;

			// alloc_proc sizes from p.SI and sets the q.SI that is used below.
			p.SI = size;
			Util.alloc_proc(gp, p, q);
			for (int i = 0; i < size; i++) {
				gp.data_array[i] = re[0][i];
				if (im != null) {
					gp.i_data_array[i] = im[0][i];
				}
			}
			// Without an imaginary file, i_data_array is null rather than zero-filled.
			if (im == null) {
				gp.i_data_array = null;
			}
			q.hzperpt = q.SW * q.SFO1 / q.SI;
			p.hzperpt = q.hzperpt;
			gp.data_max = Math.abs(Util.dscan(gp.data_array, q.SI, 0, q.SI));
		} catch (Exception ex) {
			Util.show_and_log("readProc1D(): error in " + q.data_folder + "proc_1D_par", ex.getMessage());
			return false;
		}
		if (gp.log_on) {
			Util.log_error("readProc1D(): " + q.data_folder);
		}
		return true;
	}

	/**
	 * Saves the processed 2D matrix (rr, ri, ir, ii, each skipped when null) and its parameters.
	 * With par_only true (after calibration) only the parameter file is rewritten.
	 * Returns 1 on success, -1 if there are no 2D data, -4 if a file cannot be written.
	 */
	public static int saveProc2D(boolean par_only, global_par gp, data_par q, data_par q_f1) {
		// Returns -1 silently when the data are not 2D, unlike the empty-data case below.
		if (q.data_mode != SW_main.modes.MODE_2D) {
			return -1;
		}
		if (gp.rows_real == null || q.data_folder == null) {
			Util.show_and_log("saveProc2D(): No Processed Data!");
			return -1;
		}
		String fileNamePar = q.data_folder + "proc_2D_par";
		PrintWriter pw;
		try {
			pw = new PrintWriter(fileNamePar);
		} catch (Exception ex) {
			Util.show_and_log("save_proc_2D(): " + fileNamePar, ex.getMessage());
			return -4;
		}
		pw.println("## BravaRexJ 2D parameters for: " + q.data_folder);
		pw.println("## saved: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		printTitle(pw, gp);
		pw.println("size= " + gp.rows_real[0].length);       // the matrix written, which q.SI may no longer match
		pw.println("size_f1= " + gp.rows_real.length);
		printPar(pw, "", q);
		printPar(pw, "_f1", q_f1);
		// Enums are stored by ordinal, so reordering det_modes_IND, phasing or windows changes the
		// meaning of files already saved.
		pw.println("mc2_f1= " + q_f1.MC2.ordinal());
		pw.close();
		// Only the parameter file is rewritten. The matrix files are left as they are.
		if (par_only) {
			return 1;
		}

		float[][][] parts = {gp.rows_real, gp.rows_imag, gp.irows_real, gp.irows_imag};
		String[] names = {"rr", "ri", "ir", "ii"};
		for (int k = 0; k < 4; k++) {
			String fileName = q.data_folder + "proc_2D_" + names[k];
			if (parts[k] == null) {
				// A stale quadrant is deleted, because readProc2D reads every quadrant file that
				// exists.
				new File(fileName).delete();
			} else if (writeFloats(fileName, parts[k], gp) < 0) {
				return -4;
			}
		}
		return 1;
	}

	/**
	 * Reads what saveProc2D wrote: allocates and fills the four quadrants (a quadrant with no file
	 * is null), sets q, q_f1 (and p, p_f1) and gp.dimensions_processed, data_max_2D and data_noise.
	 * Returns false (silently when gp.auto_load) if the files are missing.
	 */
	public static boolean readProc2D(global_par gp, data_par p, data_par q, data_par p_f1, data_par q_f1) {
		HashMap<String, String> par = readPar(q.data_folder + "proc_2D_par", gp);
		if (par == null) {
			return false;
		}
		try {
			int size = Integer.parseInt(par.get("size"));
			int size_f1 = Integer.parseInt(par.get("size_f1"));
			String[] names = {"rr", "ri", "ir", "ii"};
			float[][][] parts = new float[4][][];
			for (int k = 0; k < 4; k++) {
				String fileName = q.data_folder + "proc_2D_" + names[k];
				// rr is required. The other three quadrants are optional and stay null when their
				// file is absent.
				if (k == 0 || new File(fileName).exists()) {
					parts[k] = readFloats(fileName, size_f1, size, gp);
					if (parts[k] == null) {
						return false;
					}
				}
			}
			getPar(par, "", p, q);
			getPar(par, "_f1", p_f1, q_f1);
			q_f1.MC2 = SW_main.det_modes_IND.values()[Integer.parseInt(par.get("mc2_f1"))];

			// q.SI and q_f1.SI are taken as alloc_rows leaves them. The arrays it allocates are
			// then replaced by those just read.
			Util_2D.alloc_rows(size_f1, size, gp, q, q_f1);
			p.SI = q.SI;
			p_f1.SI = q_f1.SI;
			gp.rows_real = parts[0];
			gp.rows_imag = parts[1];
			gp.irows_real = parts[2];
			gp.irows_imag = parts[3];
			q.hzperpt = q.SW * q.SFO1 / q.SI;
			q_f1.hzperpt = q_f1.SW * q_f1.SFO1 / q_f1.SI;
			p.hzperpt = q.hzperpt;
			p_f1.hzperpt = q_f1.hzperpt;
			gp.dimensions_processed = 2;
			gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_f1.SI);
			gp.data_noise = Util_2D.noise_2D(gp, q, q_f1);
		} catch (Exception ex) {
			Util.show_and_log("read_proc_2D(): error in " + q.data_folder + "proc_2D_par", ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Reads the 1D peak list that PeakPick.savePeaks writes (q.data_folder + "peaks.txt"):
	 * lines "#  freq(Hz)  freq(ppm)  relative  absolute intensity"; other lines are skipped.
	 */
	public static void readPeaks1D(global_par gp, data_par q) {
		String fileName = q.data_folder + "peaks.txt";
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(fileName));
		} catch (Exception ex) {
			Util.show_and_log("readPeaks1D(): cannot open " + fileName, ex.getMessage());
			return;
		}
		// Old peaks are cleared only after the file has opened, so a failed open keeps them.
		PeakPick.clearPeaks(gp);
		int n = 0;
		try {
			String instring;
			while ((instring = br.readLine()) != null && n < PeakPick.MAX_PEAKS) {
				String[] token = instring.trim().split("\\s+");
				// A peak line has at least five fields and an integer first field. Anything else,
				// headers included, is skipped.
				if (token.length < 5 || !token[0].matches("\\d+")) {
					continue;
				}
				gp.peaks[n] = new PeakInfo();
				// Only Hz and absolute intensity are read back. ppm and relative intensity are
				// recomputed elsewhere or dropped.
				gp.peaks[n].freq = Double.parseDouble(token[1]);
				gp.peaks[n].intensity = Double.parseDouble(token[4]);
				n++;
			}
			br.close();
		} catch (Exception ex) {
			Util.show_and_log("readPeaks1D(): error in " + fileName, ex.getMessage());
		}
		// After a parse error, the peaks read so far are kept.
		gp.n_peaks = n;
	}

	/**
	 * Saves the 2D peaks and their assignments to q.data_folder + "peaks_2D.dat", one
	 * "peak= F2(Hz) F1(Hz) intensity row col label" line per peak followed by its cosy, tocsy,
	 * noesy and hmbc lines ("n" then n pairs of ppm values, F2 then F1). Deleted peaks are skipped.
	 */
	public static void savePeaks2D(global_par gp, data_par q) {
		String fileName = q.data_folder + "peaks_2D.dat";
		PrintWriter pw;
		try {
			pw = new PrintWriter(fileName);
		} catch (Exception ex) {
			Util.show_and_log("savePeaks2D(): " + fileName, ex.getMessage());
			return;
		}
		pw.println("## BravaRexJ 2D peaks for: " + q.data_folder);
		for (int i = 0; i < gp.n_peaks; i++) {
			PeakInfo pk = gp.peaks[i];
			// A peak with freq 0 or freq at or below -1e9 counts as deleted.
			if (!(pk.freq != 0 && pk.freq > -1.e+9)) {
				continue;
			}
			// The label is written last so it may contain spaces. readPeaks2D reads it as the rest
			// of the line.
			pw.println("peak= " + pk.freq + " " + pk.freq_f1 + " " + pk.intensity + " "
					+ pk.row + " " + pk.col + " " + (pk.label == null ? "" : pk.label));
			printList(pw, "cosy= ", pk.n_cosy, pk.cosy, pk.cosy_f1);
			printList(pw, "tocsy= ", pk.n_tocsy, pk.tocsy, pk.tocsy_f1);
			printList(pw, "noesy= ", pk.n_noesy, pk.noesy, pk.noesy_f1);
			printList(pw, "hmbc= ", pk.n_hmbc, pk.hmbc, pk.hmbc_f1);
		}
		pw.close();
	}

	/** Reads the 2D peaks written by savePeaks2D. */
	public static void readPeaks2D(global_par gp, data_par q) {
		String fileName = q.data_folder + "peaks_2D.dat";
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(fileName));
		} catch (Exception ex) {
			Util.show_and_log("readPeaks2D(): cannot open " + fileName, ex.getMessage());
			return;
		}
		PeakPick.clearPeaks(gp);
		int n = 0;
		try {
			String instring;
			while ((instring = br.readLine()) != null) {
				// The limit of 7 keeps the label whole. Fields are freq, freq_f1, intensity, row,
				// col and label, and the constructor takes row and col before intensity.
				String[] token = instring.split("[ =]+", 7);
				if (token[0].equals("peak")) {
					if (n >= PeakPick.MAX_PEAKS) {
						break;
					}
					gp.peaks[n] = new PeakInfo(Double.parseDouble(token[1]), Double.parseDouble(token[2]),
							Integer.parseInt(token[4]), Integer.parseInt(token[5]),
							Double.parseDouble(token[3]), token.length > 6 ? token[6] : "");
					n++;
				} else if (n > 0) {
					PeakInfo pk = gp.peaks[n - 1];
					String[] v = instring.split("[ =]+");
					if (v[0].equals("cosy")) {
						pk.n_cosy = readList(v, pk.cosy, pk.cosy_f1);
					} else if (v[0].equals("tocsy")) {
						pk.n_tocsy = readList(v, pk.tocsy, pk.tocsy_f1);
					} else if (v[0].equals("noesy")) {
						pk.n_noesy = readList(v, pk.noesy, pk.noesy_f1);
					} else if (v[0].equals("hmbc")) {
						pk.n_hmbc = readList(v, pk.hmbc, pk.hmbc_f1);
					}
				}
			}
			br.close();
		} catch (Exception ex) {
			Util.show_and_log("readPeaks2D(): error in " + fileName, ex.getMessage());
		}
		gp.n_peaks = n;
	}

	/**
	 * Saves the integral regions of SW_main.gp and the calibration to
	 * SW_main.q.data_folder + "integrals.dat" ("integral= start end start_f1 end_f1 bias slope label").
	 * Does nothing when no data set is open.
	 */
	public static void saveInteg1D() {
		global_par gp = SW_main.gp;
		if (SW_main.q.data_folder == null) {
			return;
		}
		String fileName = SW_main.q.data_folder + "integrals.dat";
		PrintWriter pw;
		try {
			pw = new PrintWriter(fileName);
		} catch (Exception ex) {
			Util.show_and_log("saveInteg1D(): " + fileName, ex.getMessage());
			return;
		}
		pw.println("## BravaRexJ integral regions for: " + SW_main.q.data_folder);
		pw.println("integ_cal= " + gp.integ_cal);
		pw.println("integ_calibrated= " + gp.integ_calibrated);
		pw.println("int_cal_value= " + gp.int_cal_value);
		for (int i = 0; i < gp.n_integrals; i++) {
			IntegInfo in = gp.integrals[i];
			// A start at or below -1e30 marks a deleted region.
			if (in.start <= -1e30) {
				continue;
			}
			pw.println("integral= " + in.start + " " + in.end + " " + in.start_f1 + " " + in.end_f1 + " "
					+ in.bias + " " + in.slope + " " + (in.label == null ? "" : in.label));
		}
		pw.close();
	}

	/** Reads the integral regions written by saveInteg1D into SW_main.gp. */
	public static void readInteg1D() {
		global_par gp = SW_main.gp;
		String fileName = SW_main.q.data_folder + "integrals.dat";
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(fileName));
		} catch (Exception ex) {
			Util.show_and_log("readInteg1D(): cannot open " + fileName, ex.getMessage());
			return;
		}
		int n = 0;
		try {
			String instring;
			// Reading stops once gp.integrals is full, and the rest of the file is ignored.
			while ((instring = br.readLine()) != null && n < gp.integrals.length) {
				String[] token = instring.split("[ =]+", 8);
				if (token[0].equals("integ_cal")) {
					gp.integ_cal = Double.parseDouble(token[1]);
				} else if (token[0].equals("integ_calibrated")) {
					// Any value other than "true" (in any case) reads as false.
					gp.integ_calibrated = Boolean.parseBoolean(token[1]);
				} else if (token[0].equals("int_cal_value")) {
					gp.int_cal_value = Double.parseDouble(token[1]);
				} else if (token[0].equals("integral")) {
					IntegInfo in = new IntegInfo();
					in.start = Double.parseDouble(token[1]);
					in.end = Double.parseDouble(token[2]);
					in.start_f1 = Double.parseDouble(token[3]);
					in.end_f1 = Double.parseDouble(token[4]);
					in.bias = Double.parseDouble(token[5]);
					in.slope = Double.parseDouble(token[6]);
					in.label = token.length > 7 ? token[7] : "";
					gp.integrals[n++] = in;
				}
			}
			br.close();
		} catch (Exception ex) {
			Util.show_and_log("readInteg1D(): error in " + fileName, ex.getMessage());
		}
		gp.n_integrals = n;
		// After reading, no integral is selected.
		gp.current_integral = -1;
	}

	/** Bruker experiment number of a data folder such as ".../sample/12/" (12), or -1. */
	public static int getExNo(String dataFolder) {
		return FileUtilBruker.get_ex_no(dataFolder);
	}

	/**
	 * Points q at Bruker experiment exno of the same data set (q.data_folder = ".../exno/",
	 * q.data_path = ".../exno/fid") without loading anything. Returns false, leaving q alone,
	 * if that experiment has no 1D fid.
	 */
	public static boolean setExno(int exno, data_par q, global_par gp) {
		if (exno < 0 || q.data_folder == null) {
			return false;
		}
		// File drops the trailing separator, so ".../sample/12/" has the parent ".../sample".
		String parent = new File(q.data_folder).getParent();
		if (parent == null) {
			return false;
		}
		String new_folder = parent + File.separator + exno + File.separator;
		// Only a 1D fid is accepted. An experiment with only a ser is refused.
		if (!new File(new_folder + "fid").isFile()) {
			return false;
		}
		q.data_folder = new_folder;
		q.data_path = new_folder + "fid";
		if (gp.log_on) {
			Util.log_error("setExno(): " + q.data_path);
		}
		return true;
	}

	/**
	 * Writes the displayed data as one "x y" pair per line: a 1D spectrum with x in ppm or Hz as
	 * the axis shows, or the real part of the FID with x in seconds.
	 */
	public static void exportXY(String fileName) {
		global_par gp = SW_main.gp;
		data_par q = SW_main.q;
		PrintWriter pw;
		try {
			pw = new PrintWriter(fileName);
		} catch (Exception ex) {
			Util.show_and_log("exportXY(): " + fileName, ex.getMessage());
			return;
		}
		if (gp.display_mode == SW_main.modes.MODE_FID) {
			// There are TD/2 complex points, and the real values sit at the even indices.
			for (int k = 0; k < q.TD / 2; k++) {
				pw.println((k * q.dwell) + " " + gp.fid[2 * k]);
			}
		} else {
			for (int i = 0; i < q.SI; i++) {
				// For example, offset 6001.3 and hzperpt 0.2442 give 5757.1 Hz at i = 1000, and
				// 5757.1 / 400.13 = 14.39 ppm.
				double x = q.offset - i * q.hzperpt;
				if (gp.axis_unit == SW_main.units.PPM) {
					x = x / q.SF;
				}
				pw.println(x + " " + gp.data_array[i]);
			}
		}
		pw.close();
	}

	// ---------------------------------------------------------------------------------------

	/** Title on one line, with line breaks as ';' (as save_par_3D does). */
	private static void printTitle(PrintWriter pw, global_par gp) {
		String title = (gp.plot_title == null) ? " " : gp.plot_title;
		// A CRLF pair becomes ";;", which readPar turns back into CRLF. A lone ';' is left as it
		// is.
		pw.println("title= " + title.replace('\n', ';').replace('\r', ';'));
	}

	/** Referencing, phase and window of one dimension; keys get the suffix ext ("" or "_f1"). */
	private static void printPar(PrintWriter pw, String ext, data_par q) {
		pw.println("sf" + ext + "= " + q.SF);
		pw.println("sf_trans" + ext + "= " + q.SFO1);
		// The width is stored in Hz (20 ppm x 400.13 = 8002.6). getPar divides by SFO1 to get ppm
		// back.
		pw.println("sw" + ext + "= " + (q.SFO1 * q.SW));
		pw.println("offset" + ext + "= " + q.offset);
		pw.println("offset_ppm" + ext + "= " + q.OFFSET);
		pw.println("phase0" + ext + "= " + q.PHC0);
		pw.println("phase1" + ext + "= " + q.PHC1);
		pw.println("ph_mod" + ext + "= " + q.PH_mod.ordinal());
		pw.println("wdw" + ext + "= " + q.WDW.ordinal());
		pw.println("lb" + ext + "= " + q.LB);
		pw.println("gf" + ext + "= " + q.GB);
		pw.println("ssb" + ext + "= " + q.ssb);
	}

	/** Sets q from the keys that printPar wrote, and p to the same values. */
	private static void getPar(HashMap<String, String> par, String ext, data_par p, data_par q) {
		q.SF = Double.parseDouble(par.get("sf" + ext));
		q.SFO1 = Double.parseDouble(par.get("sf_trans" + ext));
		q.SW = Double.parseDouble(par.get("sw" + ext)) / q.SFO1;
		q.offset = Double.parseDouble(par.get("offset" + ext));
		q.OFFSET = Double.parseDouble(par.get("offset_ppm" + ext));
		q.PHC0 = Double.parseDouble(par.get("phase0" + ext));
		q.PHC1 = Double.parseDouble(par.get("phase1" + ext));
		q.PH_mod = SW_main.phasing.values()[Integer.parseInt(par.get("ph_mod" + ext))];
		q.WDW = SW_main.windows.values()[Integer.parseInt(par.get("wdw" + ext))];
		q.LB = Double.parseDouble(par.get("lb" + ext));
		q.GB = Double.parseDouble(par.get("gf" + ext));
		q.ssb = Double.parseDouble(par.get("ssb" + ext));
		p.SF = q.SF;
		p.SFO1 = q.SFO1;
		p.SW = q.SW;
		p.offset = q.offset;
		p.OFFSET = q.OFFSET;
		p.PHC0 = q.PHC0;
		p.PHC1 = q.PHC1;
		p.PH_mod = q.PH_mod;
		p.WDW = q.WDW;
		p.LB = q.LB;
		p.GB = q.GB;
		p.ssb = q.ssb;
	}

	/**
	 * Reads a "key= value" file into a map (the title into gp.plot_title). Returns null if it
	 * cannot be opened, silently when gp.auto_load is set.
	 */
	private static HashMap<String, String> readPar(String fileName, global_par gp) {
		HashMap<String, String> par = new HashMap<String, String>();
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(fileName));
		} catch (Exception ex) {
			if (!gp.auto_load) {
				Util.show_and_log("read processed data: cannot open " + fileName, ex.getMessage());
			}
			return null;
		}
		try {
			String instring;
			while ((instring = br.readLine()) != null) {
				// Only the first run of spaces and '=' separates key from value. A repeated key
				// keeps the last value.
				String[] token = instring.split("[ =]+", 2);
				if (token.length < 2 || token[0].startsWith("#")) {
					continue;
				}
				if (token[0].equals("title")) {
					// substring(7) drops "title= " and keeps any spaces inside the title.
					gp.plot_title = instring.substring(7).replace(";;", "\r\n");
				} else {
					par.put(token[0], token[1].trim());
				}
			}
			br.close();
		} catch (Exception ex) {
			Util.show_and_log("read processed data, read error: " + fileName, ex.getMessage());
			return null;
		}
		return par;
	}

	/** Writes rows x cols floats little-endian; returns the bytes written or -3. */
	private static int writeFloats(String fileName, float[][] a, global_par gp) {
		// The whole file is built in memory first: rows x cols x 4 bytes, for example 8 MiB for
		// 1024 x 2048.
		byte[] bb = new byte[a.length * a[0].length * 4];
		int index = 0;
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a[i].length; j++) {
				revFloatToByteArray(a[i][j], bb, index);
				index = index + 4;
			}
		}
		try {
			FileOutputStream bw = new FileOutputStream(fileName);
			bw.write(bb);
			bw.close();
		} catch (Exception ex) {
			Util.show_and_log("save processed data: " + fileName, ex.getMessage());
			return -3;
		}
		if (gp.log_on) {
			Util.log_error(String.format("%s: bytes written = %d", fileName, index));
		}
		return index;
	}

	/** Reads rows x cols little-endian floats; returns null (after a message) if the file is short or missing. */
	private static float[][] readFloats(String fileName, int rows, int cols, global_par gp) {
		byte[] b;
		try {
			b = Files.readAllBytes(Paths.get(fileName));
		} catch (Exception ex) {
			if (!gp.auto_load) {
				Util.show_and_log("read processed data: cannot open " + fileName, ex.getMessage());
			}
			return null;
		}
		// A longer file is accepted and its extra bytes are ignored. A short file is reported even
		// when auto_load is set.
		if (b.length < rows * cols * 4) {
			Util.show_and_log(String.format("read processed data: %s holds %d bytes, expected %d",
					fileName, b.length, rows * cols * 4));
			return null;
		}
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		float[][] a = new float[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				a[i][j] = bb.getFloat();
			}
		}
		return a;
	}

	/**
	 * The line format is "key n f2 f1 f2 f1 ...", with n pairs after the count.
	 */
	private static void printList(PrintWriter pw, String key, int n, double[] f2, double[] f1) {
		pw.print(key + n);
		for (int k = 0; k < n; k++) {
			pw.print(" " + f2[k] + " " + f1[k]);
		}
		pw.println();
	}

	/**
	 * v[0] is the key and v[1] the count. The arrays must hold at least n values.
	 */
	private static int readList(String[] v, double[] f2, double[] f1) {
		int n = Integer.parseInt(v[1]);
		for (int k = 0; k < n; k++) {
			f2[k] = Double.parseDouble(v[2 + 2 * k]);
			f1[k] = Double.parseDouble(v[3 + 2 * k]);
		}
		return n;
	}
}
