/*
 * Parses SIMPSON text output, which has header lines of name/value pairs (NP for the point count,
 * SW for the sweep width), then a DATA line, then one real/imaginary pair per line until END or
 * end of file. readSimpSpect scales a simulated spectrum into gp.calc_array, and readSimpFID
 * scales a time-domain signal into gp.data_array, gp.i_data_array and the interleaved gp.fid. Each
 * sets the size and frequency fields of p and q before calling the matching Util allocator,
 * because the arrays are sized from those fields. Each returns the number of points read, or a
 * negative code on failure.
 */
package simulation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import bravarex.SW_main;
import bravarex.Util;
import bravarex.data_par;
import bravarex.global_par;

/**
 * SIMPSON file reader
 *
 */
public class Simpson {
	/**
	 * Parser states: mode starts as PARAM and switches to DATA once a DATA line has been seen.
	 */
	static int PARAM = 0, DATA = 1, SPECT = 2, FID = 3;

	/**
	 * Returns -1 if the file cannot be opened, -2 on a read error, -3 for an unparsable,
	 * mismatched or too-small NP, -4 for other errors on the NP line, and -5 if the count differs
	 * from NP; when gp.data_array is already set, the axis fields in p and q are left alone.
	 */
	public static int readSimpSpect(String filename, global_par gp,
			data_par p, data_par q) {
		int mode = PARAM;
		String[] token;
		// Splits on runs of spaces, '=' and commas, so "NP=1024" and "1.5, -2.0" both yield two
		// tokens.
		String instring, delim = "[ =,]+";
		double sw = 0, max = -1e10;
		// Without an NP line the arrays keep length 1, so the second data point overflows and is
		// only logged, npoints stays at 1 against 16384, and the method returns -5.
		int npoints = 0, size = 16384;
		double[] reals = new double[1], imags = new double[1];
		int i = 0;
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(filename));
		} catch (Exception ex) {
			Util.show_and_log("readSimpSpect(), cannot open: " + filename,
					ex.getMessage());
			return -1;
		}
		while (true) {
			try {
				instring = br.readLine();
			} catch (IOException ex) {
				ex.printStackTrace();
				Util.show_and_log("readSimpSpect(), read error: " + filename,
						ex.getMessage());
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -2;
			}
			if (instring == null)
				break;
			// Lines of two characters or fewer, including blank ones, are skipped before
			// tokenising.
			if (instring.length() <= 2)
				continue;
			token = instring.split(delim);
			if ((token.length != 0) && token[0].equalsIgnoreCase("END")) {
				break;
			}
			if (mode == PARAM) {
				try {
					if (token[0].equalsIgnoreCase("NP")) {
						try {
						size = Integer.parseInt(token[1]);
						}
						catch(Exception ex){
							Util.show_and_log(String.format("error converting size value", ex.getMessage()));
							return -3;
						}
						// With experimental data loaded, the simulated spectrum must match its
						// point count.
						if ((gp.data_array != null) && (size != q.SI)) {
							Util.show_and_log(String.format(
									"Simpson spectrum size: %d != experimental size: %d",
									size, q.SI));
							br.close();
							return (-3);
						}
						if (size <= 8) {
							Util.show_and_log(String.format(
									"Simpson spectrum size: %d too small!",
									size));
							br.close();
							return (-3);
						}
						reals = new double[size];
						imags = new double[size];						
					}
				} catch (Exception ex) {
					Util.show_and_log(instring, ex.getMessage());
					return -4;
				}
				try {
					if (token[0].equalsIgnoreCase("SW")) {
						sw = Double.parseDouble(token[1]);
					}
				} catch (Exception ex) {
					Util.show_and_log(instring, ex.getMessage());
				}
			} else if (mode == DATA) {
				try {
					// Unparsable lines and points past NP are logged and not counted, so they end
					// up failing the npoints check below.
					reals[npoints] = Double.parseDouble(token[0]);
					imags[npoints] = Double.parseDouble(token[1]);
					if (reals[npoints] > max)
						max = reals[npoints];
					npoints++;
				} catch (Exception ex) {
					Util.show_and_log(instring, ex.getMessage());
				}
			}
			// The switch happens after the line is handled, so the DATA line itself is never read
			// as a point.
			if (token[0].equalsIgnoreCase("DATA")) {
				mode = DATA;
			};
		} // end while
		if (npoints != size) {
			Util.show_and_log(String.format(" points read %d != NP %d",
					npoints, size));
			try {
				br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return (-5);
		}
		// Example: with sw = 10000 and SI = 1024, hzperpt is about 9.77, and SF is SFO1 lowered by
		// 5000 / 1e6.
		if (gp.data_array == null) {
			p.SI = size;
			q.offset = sw;
			q.hzperpt = sw / p.SI;
			q.SF = q.SFO1 - (sw / 2.0) / 1.0e6;
			p.SF = q.SF;
			q.SW = sw / q.SFO1;
			p.SW = q.SW;
		}
		Util.alloc_calc(gp, p, q);
		// Scales the largest signed real value to 5e5; for example, max = 2.0 gives factor =
		// 250000.
		double factor = 50.0e4 / max;
		// The file runs from the lowest frequency up (its point NP/2 is the carrier), index 0 here
		// is the highest: point k goes to (SI - k) % SI, which keeps the carrier at SI/2.
		for (i = 0; i < q.SI; i++) {
			gp.calc_array[i] = reals[(q.SI - i) % q.SI] * factor;
			gp.i_calc_array[i] = imags[(q.SI - i) % q.SI] * factor;
		}
		gp.calc_max = Math.abs(Util.dscan(gp.calc_array, q.SI, 0, q.SI));
		try {
			br.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return npoints;
	}

	/**
	 * Unlike the spectrum reader, any unparsable NP, SW or data line aborts with -3; a count that
	 * differs from NP returns -4.
	 */
	public static int readSimpFID(String filename, global_par gp,
			data_par p, data_par q) { // read in simpson file
		int mode = PARAM;
		String[] token;
		String instring, delim = "[ =,]+";
		// Tracks the largest absolute value over both the real and the imaginary columns.
		double sw = 0, max = 0.0;
		int npoints = 0, size = 16384;
		double[] reals = new double[1], imags = new double[1];
		int i = 0;
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(filename));
		} catch (Exception ex) {
			Util.show_and_log("readSimpFID(), cannot open: " + filename,
					ex.getMessage());
			return (-1);
		}
		while (true) {
			try {
				instring = br.readLine();
			} catch (IOException ex) {
				ex.printStackTrace();
				Util.show_and_log("readSimpFID(), read error: " + filename,
						ex.getMessage());
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return (-2);
			}
			if (instring == null)
				break;
			if (instring.length() <= 2)
				continue;
			token = instring.split(delim);
			if ((token.length != 0) && token[0].equalsIgnoreCase("END")) {
				break;
			}
			if (mode == PARAM) {
				try {
					if (token[0].equalsIgnoreCase("NP")) {
						size = Integer.parseInt(token[1]);
						// If NP is 8 or less, the arrays stay at length 1, so the second data
						// point throws and the method returns -3.
						if (size > 8) {
							reals = new double[size];
							imags = new double[size];
						}
					}
				} catch (Exception ex) {
					Util.show_and_log(instring, ex.getMessage());
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return (-3);
				}
				try {
					if (token[0].equalsIgnoreCase("SW")) {
						sw = Double.parseDouble(token[1]);
					}
				} catch (Exception ex) {
					Util.show_and_log(instring, ex.getMessage());
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return (-3);
				}
			} else if (mode == DATA) {
				try {
					// Each value pair is stored with the first column as real and the second as
					// imaginary.
					reals[npoints] = Double.parseDouble(token[0]);
					imags[npoints] = Double.parseDouble(token[1]);
					if (Math.abs(reals[npoints]) > Math.abs(max))
						max = Math.abs(reals[npoints]);
					if (Math.abs(imags[npoints]) > Math.abs(max))
						max = Math.abs(imags[npoints]);
					npoints++;
				} catch (Exception ex) {
					Util.show_and_log(instring, ex.getMessage());
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return (-3);
				}
			}
			if (token[0].equalsIgnoreCase("DATA")) {
				mode = DATA;
			};
		} // end while
		if (npoints != size) {
			Util.show_and_log(String.format(" points read %d != NP %d",
					npoints, size));
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return (-4);
		}
		// TD counts real and imaginary values separately, matching the interleaved layout of
		// gp.fid.
		q.TD = 2 * size;
		q.SW_Hz = sw;
		// Without prior referencing, the carrier becomes the spectrum frequency and the display
		// window spans plus and minus half the sweep width.
		if (!q.simpson_referenced) {
			q.SF = q.SFO1;
			p.SF = q.SF;
			q.offset = sw / 2;
			gp.freq1 = q.offset;
			gp.freq2 = -q.offset;
		}
		q.SW = sw / q.SFO1;
		p.SW = q.SW;
		// Rounds SI up by doubling; for example, SI = 1024 and NP = 3000 gives 4096.
		while (p.SI < size) {
			p.SI *= 2;
		}
		q.SI = p.SI;
		q.hzperpt = sw / q.SI;
		Util.alloc_proc(gp, p, q);
		gp.fid = new double[q.TD];
		// Scales the largest absolute value to 5e6; for example, max = 0.5 gives factor = 1e7.
		double factor = 5.0e6 / max;
		for (i = 0; i < size; i++) {
			gp.data_array[i] = reals[i] * factor;
			gp.i_data_array[i] = imags[i] * factor;
			gp.fid[2 * i] = gp.data_array[i];
			gp.fid[(2 * i) + 1] = gp.i_data_array[i];
		}
		double real_max = Math.abs(Util.dscan(gp.data_array, q.SI, 0, q.SI));
		double imag_max = Math.abs(Util.dscan(gp.i_data_array, q.SI, 0, q.SI));
		if (imag_max > real_max) {
			gp.data_max = imag_max;
		} else {
			gp.data_max = real_max;
		}
		gp.raw_max = gp.data_max;
		// Sizes the plot so that the largest value fills 80% of dysize.
		gp.fid_scale = 0.8 * gp.dysize / gp.raw_max;
		q.dwell = 1.0 / sw;
		gp.t1 = 0.0;
		// The acquisition time is NP / sw; for example, 1024 points at sw = 10000 gives 0.1024.
		gp.t2 = q.TD / 2 * q.dwell;
		q.data_type = SW_main.data_types.SIMPSON;
		q.data_mode = SW_main.modes.MODE_1D;
		q.aq_mode = SW_main.det_modes.SIM;	// no digital filter delay from earlier data
		gp.expt_read = true;
		try {
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return npoints;
	}
}
