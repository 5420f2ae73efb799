package bravarex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * JCAMP-DX (4.24/5.0) 1D NMR spectra: writes a 1D spectrum, 2D rows, columns and projections as
 * ##XYDATA= (X++(Y..Y)) in the FIX form, the one q.jcamp_dx_comp selects, and reads such files
 * (AFFN, PAC, SQZ, DIF and DUP forms) as a 1D spectrum or as an F1/F2 trace for the 2D display.
 * X is written in Hz on the ppm * SF scale, point 0 at the highest frequency.
 */
public class DX_Util {

	/** FIX: AFFN in fixed columns. */
	public enum comp_modes {FIX};

	/** Largest |Y| written as an integer; YFACTOR = max|y| / Y_MAX. */
	static final double Y_MAX = 1.0e8;

	/**
	 * Writes the 1D spectrum (real part) to fileName. Returns the points written, 0 if fileName
	 * is null (a cancelled dialog), <0 on error.
	 */
	public static int write_jdx(String fileName, global_par gp, data_par q) {
		if (fileName == null) {
			return 0;
		}
		if (gp.data_array == null) {
			Util.show_and_log("write_jdx(): No Processed Data!");
			return -1;
		}
		// A null plot_title falls back to data_folder.
		String title = (gp.plot_title == null) ? q.data_folder : gp.plot_title;
		return writeXY(fileName, gp.data_array, q.SI, q.offset, q.hzperpt, q, title);
	}

	/** Writes column "column" of the 2D spectrum (an F1 trace, axis q_f1). Returns the points written or <=0. */
	public static int write_jdx_f1(String fileName, int column, global_par gp, data_par q, data_par q_f1) {
		if (gp.rows_real == null || column < 0 || column >= q.SI) {
			return -1;
		}
		double[] y = new double[q_f1.SI];
		for (int k = 0; k < q_f1.SI; k++) {
			// rows_real is [row][column], so an F1 trace runs down the rows at a fixed column.
			y[k] = gp.rows_real[k][column];
		}
		String title = String.format(Locale.ROOT, "column %d (F2 = %.3f ppm) of %s", column,
				(q.offset - column * q.hzperpt) / q.SF, q.data_folder);
		return writeXY(fileName, y, q_f1.SI, q_f1.offset, q_f1.hzperpt, q_f1, title);
	}

	/** Writes row "row" of the 2D spectrum (an F2 trace, axis q). Returns the points written or <=0. */
	public static int write_jdx_f2(String fileName, int row, global_par gp, data_par q, data_par q_f1) {
		if (gp.rows_real == null || row < 0 || row >= q_f1.SI) {
			return -1;
		}
		double[] y = new double[q.SI];
		for (int k = 0; k < q.SI; k++) {
			y[k] = gp.rows_real[row][k];
		}
		String title = String.format(Locale.ROOT, "row %d (F1 = %.3f ppm) of %s", row,
				(q_f1.offset - row * q_f1.hzperpt) / q_f1.SF, q.data_folder);
		return writeXY(fileName, y, q.SI, q.offset, q.hzperpt, q, title);
	}

	/** Writes gp.f1_trace (the F1 projection or sum just calculated), axis q_f1. */
	public static int write_jdx_f1_proj(String fileName, global_par gp, data_par q, data_par q_f1) {
		if (gp.f1_trace == null) {
			return -1;
		}
		return writeXY(fileName, gp.f1_trace, gp.size_f1_trace, gp.offset_f1_trace, gp.hzperpt_f1_trace, q_f1,
				"F1 projection of " + q.data_folder);
	}

	/** Writes gp.f2_trace (the F2 projection or sum just calculated), axis q. */
	public static int write_jdx_f2_proj(String fileName, global_par gp, data_par q) {
		if (gp.f2_trace == null) {
			return -1;
		}
		return writeXY(fileName, gp.f2_trace, gp.size_f2_trace, gp.offset_f2_trace, gp.hzperpt_f2_trace, q,
				"F2 projection of " + q.data_folder);
	}

	/**
	 * Reads a 1D JCAMP-DX spectrum into gp.data_array (real only: gp.i_data_array is null) and q
	 * (SI, SF, SFO1, SW, offset, hzperpt, NUC1), with p in step. Returns the points read or <=0.
	 */
	public static int read_jdx(String fileName, global_par gp, data_par p, data_par q) {
		Spectrum s = parse(fileName);
		if (s == null) {
			return -1;
		}
		if (s.sfo1 <= 0) {
			Util.show_and_log("read_jdx(): no ##.OBSERVE FREQUENCY in " + fileName);
			return -2;
		}
		p.SI = s.y.length;
		Util.alloc_proc(gp, p, q);
		// A null gp.i_data_array marks real-only data, so Fft.do_phase and auto_phase leave it
		// unchanged.
		gp.i_data_array = null;
		for (int i = 0; i < q.SI; i++) {
			gp.data_array[i] = s.y[i];
		}
		q.SFO1 = s.sfo1;
		q.SF = s.sf;
		q.offset = s.firstHz;
		q.hzperpt = s.hzperpt;
		// SW is in ppm. For example, hzperpt 0.5 Hz, SI 16384 and SFO1 400 give 20.48.
		q.SW = s.hzperpt * q.SI / q.SFO1;
		p.SFO1 = q.SFO1;
		p.SF = q.SF;
		p.offset = q.offset;
		p.hzperpt = q.hzperpt;
		p.SW = q.SW;
		if (s.nuc != null) {
			q.NUC1 = s.nuc;
		}
		if (s.title != null) {
			gp.plot_title = s.title;
		}
		q.data_type = SW_main.data_types.JCAMP_DX;
		q.data_mode = SW_main.modes.MODE_1D;
		gp.data_max = Math.abs(Util.dscan(gp.data_array, q.SI, 0, q.SI));
		return q.SI;
	}

	/** Reads a JCAMP-DX spectrum as the F1 trace of the 2D display. Returns the points read or <=0. */
	public static int read_jdx_f1(String fileName, global_par gp) {
		Spectrum s = parse(fileName);
		if (s == null) {
			return -1;
		}
		gp.f1_trace = s.y;
		gp.size_f1_trace = s.y.length;
		gp.offset_f1_trace = s.firstHz;
		gp.hzperpt_f1_trace = s.hzperpt;
		// about 100 pixels for the largest point, the room right of the plot when a trace is on
		gp.f1_trace_scale = 100.0 / s.max();
		return gp.size_f1_trace;
	}

	/** Reads a JCAMP-DX spectrum as the F2 trace of the 2D display. Returns the points read or <=0. */
	public static int read_jdx_f2(String fileName, global_par gp) {
		Spectrum s = parse(fileName);
		if (s == null) {
			return -1;
		}
		gp.f2_trace = s.y;
		gp.size_f2_trace = s.y.length;
		gp.offset_f2_trace = s.firstHz;
		gp.hzperpt_f2_trace = s.hzperpt;
		// about 120 pixels for the largest point, the room above the plot when a trace is on
		gp.f2_trace_scale = 120.0 / s.max();
		return gp.size_f2_trace;
	}

	// ---------------------------------------------------------------------------------------
	// writer

	/**
	 * Writes n points of y, point i at firstHz - i*hzperpt Hz, with the frequencies of axis.
	 * Returns n, or -4 if the file cannot be opened.
	 */
	private static int writeXY(String fileName, double[] y, int n, double firstHz, double hzperpt,
			data_par axis, String title) {
		PrintWriter pw;
		try {
			pw = new PrintWriter(fileName);
		} catch (Exception ex) {
			Util.show_and_log("write_jdx(): cannot open " + fileName, ex.getMessage());
			return -4;
		}
		// n and y.length must be at least 1, because y[0] is read before the loop.
		double max = 0, miny = y[0], maxy = y[0];
		for (int i = 0; i < n; i++) {
			max = Math.max(max, Math.abs(y[i]));
			miny = Math.min(miny, y[i]);
			maxy = Math.max(maxy, y[i]);
		}
		// For example, max|y| = 2.5e6 gives YFACTOR 0.025, and the largest written integer is
		// 1.0e8. All-zero data keep YFACTOR 1 and write zeros.
		double yfactor = (max > 0) ? max / Y_MAX : 1.0;
		long[] iy = new long[n];
		for (int i = 0; i < n; i++) {
			iy[i] = Math.round(y[i] / yfactor);
		}
		// Line breaks are replaced so the title stays on the one label line.
		pw.println("##TITLE= " + String.valueOf(title).replace('\n', ';').replace('\r', ';'));
		pw.println("##JCAMP-DX= 5.00 $$ " + SW_main.version.trim());
		pw.println("##DATA TYPE= NMR SPECTRUM");
		pw.println("##DATA CLASS= XYDATA");
		pw.println("##ORIGIN= " + SW_main.version.trim());
		pw.println("##OWNER= " + System.getProperty("user.name", ""));
		pw.println("##LONGDATE= " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		pw.println("##.OBSERVE FREQUENCY= " + axis.SFO1);
		pw.println("##.OBSERVE NUCLEUS= ^" + axis.NUC1);
		pw.println("##.PULSE SEQUENCE= " + axis.pulse_sequence);
		pw.println("##$SF= " + axis.SF);
		pw.println("##XUNITS= HZ");
		pw.println("##YUNITS= ARBITRARY UNITS");
		pw.println("##XFACTOR= 1.0");
		pw.println("##YFACTOR= " + yfactor);
		pw.println("##FIRSTX= " + firstHz);
		pw.println("##LASTX= " + (firstHz - (n - 1) * hzperpt));
		// DELTAX is negative because X falls from FIRSTX.
		pw.println("##DELTAX= " + (-hzperpt));
		pw.println("##MAXY= " + maxy);
		pw.println("##MINY= " + miny);
		pw.println("##FIRSTY= " + y[0]);
		pw.println("##NPOINTS= " + n);
		pw.println("##XYDATA= (X++(Y..Y))");

		int i = 0;
		while (i < n) {
			// Each line starts with the X of its first Y, as (X++(Y..Y)) requires. Locale.ROOT
			// keeps the decimal point a '.'.
			StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "%.4f", firstHz - i * hzperpt));
			do {
				line.append(String.format(" %10d", iy[i]));
				i++;
			} while (i < n && line.length() + 11 <= 80);
			pw.println(line);
		}
		pw.println("##END=");
		pw.close();
		return n;
	}

	// ---------------------------------------------------------------------------------------
	// reader (one parser for read_jdx, read_jdx_f1 and read_jdx_f2)

	/** A parsed spectrum: y[0] at firstHz, the highest frequency, then hzperpt Hz lower per point. */
	private static class Spectrum {
		double[] y;
		double firstHz, hzperpt, sf, sfo1;
		String title, nuc;

		double max() {
			double m = Math.abs(Util.dscan(y, y.length, 0, y.length));
			return (m > 0) ? m : 1.0;
		}
	}

	/** Parses a JCAMP-DX XYDATA file; reports its own errors and returns null on failure. */
	private static Spectrum parse(String fileName) {
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(fileName));
		} catch (Exception ex) {
			Util.show_and_log("read_jdx(): cannot open " + fileName, ex.getMessage());
			return null;
		}
		Spectrum s = new Spectrum();
		double firstx = 0, lastx = 0, xfactor = 1, yfactor = 1, sf = 0, sfo1 = 0;
		int npoints = -1;
		String xunits = "HZ";
		boolean haveData = false, inData = false;
		double[] y = new double[1024];
		int[] n = {0};
		double[] last = {0, 0};      // last Y and last difference
		boolean[] lastDif = {false};
		String instring = "";
		try {
			while ((instring = br.readLine()) != null) {
				// A "$$" comment is cut off before parsing, in labels as well as in data lines.
				int c = instring.indexOf("$$");
				String line = (c >= 0) ? instring.substring(0, c) : instring;
				if (line.trim().startsWith("##")) {
					// Any label line ends the data block.
					inData = false;
					int eq = line.indexOf('=');
					String label = line.substring(line.indexOf("##") + 2, eq < 0 ? line.length() : eq)
							.toUpperCase(Locale.ROOT).replaceAll("[ \\-_/]", "");
					String value = (eq < 0) ? "" : line.substring(eq + 1).trim();
					// Anything after the first ##END= is ignored.
					if (label.equals("END")) {
						break;
					} else if (label.equals("TITLE")) {
						s.title = value;
					} else if (label.equals(".OBSERVEFREQUENCY")) {
						sfo1 = Double.parseDouble(value);
					} else if (label.equals("$SF")) {
						sf = Double.parseDouble(value);
					} else if (label.equals(".OBSERVENUCLEUS")) {
						s.nuc = value.replace("^", "");
					} else if (label.equals("XUNITS")) {
						xunits = value.toUpperCase(Locale.ROOT);
					} else if (label.equals("FIRSTX")) {
						firstx = Double.parseDouble(value);
					} else if (label.equals("LASTX")) {
						lastx = Double.parseDouble(value);
					} else if (label.equals("XFACTOR")) {
						xfactor = Double.parseDouble(value);
					} else if (label.equals("YFACTOR")) {
						yfactor = Double.parseDouble(value);
					} else if (label.equals("NPOINTS")) {
						npoints = Integer.parseInt(value);
						// Without NPOINTS, y starts at 1024 and doubles in add. The size is at
						// least 1, because doubling an empty array would leave it empty.
						y = new double[Math.max(npoints, 1)];
					} else if (label.equals("XYDATA")) {
						// Spaces are removed and the case is ignored before comparing the form.
						if (!value.replace(" ", "").toUpperCase(Locale.ROOT).equals("(X++(Y..Y))")) {
							Util.show_and_log("read_jdx(): only ##XYDATA= (X++(Y..Y)) can be read: " + fileName);
							br.close();
							return null;
						}
						inData = true;
						haveData = true;
					}
				} else if (inData) {
					y = decodeLine(line, y, n, last, lastDif);
				}
			}
			br.close();
		} catch (Exception ex) {
			Util.show_and_log("read_jdx(): error in " + fileName + " at: " + instring, String.valueOf(ex.getMessage()));
			return null;
		}
		if (!haveData) {
			Util.show_and_log("read_jdx(): no ##XYDATA= (X++(Y..Y)) in " + fileName);
			return null;
		}
		// The count must match NPOINTS when NPOINTS is given. At least 2 points are needed,
		// because hzperpt divides by np-1.
		if ((npoints > 0 && n[0] != npoints) || n[0] < 2) {
			Util.show_and_log(String.format("read_jdx(): %d points read, ##NPOINTS= %d in %s", n[0], npoints, fileName));
			return null;
		}
		// Each frequency falls back on the other, so sfo1 is 0 only when both labels are missing.
		s.sfo1 = (sfo1 > 0) ? sfo1 : sf;
		s.sf = (sf > 0) ? sf : s.sfo1;
		double scale = 1.0;
		// PPM X values are turned into Hz with SF.
		if (xunits.startsWith("PPM")) {
			scale = s.sf;
		} else if (!xunits.startsWith("HZ")) {
			Util.show_and_log("read_jdx(): ##XUNITS= " + xunits + " is not HZ or PPM in " + fileName);
			return null;
		}
		int np = n[0];
		s.y = new double[np];
		for (int i = 0; i < np; i++) {
			// point 0 must be the highest frequency
			s.y[i] = yfactor * ((firstx > lastx) ? y[i] : y[np - 1 - i]);
		}
		s.firstHz = Math.max(firstx, lastx) * scale;
		// For example, FIRSTX 4000, LASTX -4000 and 16385 points give 0.48828125 Hz per point.
		s.hzperpt = Math.abs(lastx - firstx) * scale / (np - 1);
		return s;
	}

	/**
	 * Decodes one XYDATA line (X, then Y values in AFFN, PAC, SQZ, DIF or DUP form) and appends
	 * the Y values to y at n[0], growing y when needed. last holds the last Y and difference,
	 * lastDif[0] whether the previous line ended in DIF form, so that its Y check value is dropped.
	 */
	private static double[] decodeLine(String line, double[] y, int[] n, double[] last, boolean[] lastDif) {
		int pos = 0, len = line.length();
		boolean first = true, firstY = true, tokDif = false;
		while (pos < len) {
			char ch = line.charAt(pos);
			if (ch == ' ' || ch == ',' || ch == '\t' || ch == ';') {
				pos++;
				continue;
			}
			// one token: a lead character, then digits and '.'
			char lead = ch;
			int start = pos++;
			// An E or e continues a token only in a plain number and only before a sign, so a
			// following SQZ 'e' (-5) starts a new token instead.
			while (pos < len && (Character.isDigit(line.charAt(pos)) || line.charAt(pos) == '.'
					|| ((line.charAt(pos) == 'E' || line.charAt(pos) == 'e') && (lead == '+' || lead == '-'
					|| lead == '.' || Character.isDigit(lead)) && pos + 1 < len
					&& (line.charAt(pos + 1) == '+' || line.charAt(pos + 1) == '-')))) {
				if (line.charAt(pos) == 'E' || line.charAt(pos) == 'e') {
					pos++;
				}
				pos++;
			}
			String rest = line.substring(start + 1, pos);
			int k;
			if (Character.isDigit(lead) || lead == '+' || lead == '-' || lead == '.') {
				double v = Double.parseDouble(line.substring(start, pos));
				if (first) {
					first = false;          // the X value
					continue;
				}
				// After a line that ended in DIF form, the first Y repeats the last value as a
				// check and is not stored, though it still becomes the last Y.
				if (!(firstY && lastDif[0])) {
					y = add(y, n, v);
				}
				last[0] = v;
				tokDif = false;
			} else if ((k = "@ABCDEFGHI".indexOf(lead)) >= 0 || (k = -"@abcdefghi".indexOf(lead)) < 0) {
				double v = Double.parseDouble(Math.abs(k) + rest) * (k < 0 ? -1 : 1);
				if (!(firstY && lastDif[0])) {
					y = add(y, n, v);
				}
				last[0] = v;
				tokDif = false;
			} else if ((k = "%JKLMNOPQR".indexOf(lead)) >= 0 || (k = -"%jklmnopqr".indexOf(lead)) < 0) {
				last[1] = Double.parseDouble(Math.abs(k) + rest) * (k < 0 ? -1 : 1);
				last[0] += last[1];
				y = add(y, n, last[0]);
				tokDif = true;
			} else if ((k = " STUVWXYZs".indexOf(lead)) > 0) {
				int count = Integer.parseInt(k + rest);
				for (int j = 1; j < count; j++) {
					if (tokDif) {
						last[0] += last[1];
					}
					y = add(y, n, last[0]);
				}
			} else {
				throw new IllegalArgumentException("unexpected character '" + lead + "'");
			}
			first = false;
			firstY = false;
		}
		if (!first) {
			// Lines without a token leave lastDif unchanged.
			lastDif[0] = tokDif;
		}
		return y;
	}

	/**
	 * y may be replaced by a copy of twice the length, so callers must keep the returned array.
	 */
	private static double[] add(double[] y, int[] n, double v) {
		if (n[0] >= y.length) {
			y = java.util.Arrays.copyOf(y, 2 * y.length);
		}
		y[n[0]++] = v;
		return y;
	}
}
