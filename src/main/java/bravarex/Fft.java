package bravarex;

import bravarex.SW_main.det_modes;

/**
 * Fourier transform and the 1D steps around it: first point and bias correction, circular shift,
 * zerofill + FFT, extraction of the spectrum, digital filter (group delay) phase, phasing,
 * magnitude and power, and the Hilbert transform.
 *
 * Buffers hold interleaved re,im doubles. The transform is unnormalised in both directions;
 * isign = +1 is the forward transform (X_k = sum x_j exp(+2 pi i jk/n)), isign = -1 takes a
 * spectrum back, as the Hilbert transforms in Proc_2D expect.
 */
public class Fft {

	// sinTab[k] = sin(2 pi / 2^k), for the stages of transforms of up to 2^m complex points
	private static double[] sinTab;

	// Bruker group delays (points) for firmware DSPFVS 10..13 when acqus has no GRPDLY; DECIM in dec
	private static final int[] dec = {2, 3, 4, 6, 8, 12, 16, 24, 32, 48, 64, 96, 128, 192, 256, 384, 512, 768, 1024, 1536, 2048};
	private static final double[][] grpdly_table = {
		{44.75, 33.5, 66.625, 59.0833, 68.5625, 60.375, 69.53125, 61.0208, 70.015625, 61.34375, 70.2578125, 61.5052,
		 70.3789, 61.5859, 70.4395, 61.6263, 70.4697, 61.6465, 70.4849, 61.6566, 70.4924},		// DSPFVS 10
		{46, 36.5, 48, 50.1667, 53.25, 69.5, 72.25, 70.1667, 72.75, 70.5, 73, 70.6667,
		 72.5, 71.3333, 72.25, 71.6667, 72.125, 71.8333, 72.0625, 71.9167, 72.03125},				// DSPFVS 11
		{46, 36.5, 48, 50.1667, 53.25, 69.5, 71.625, 70.1667, 72.125, 70.5, 72.375, 70.6667,
		 72.5, 71.3333, 72.25, 71.6667, 72.125, 71.8333, 72.0625, 71.9167, 72.03125},				// DSPFVS 12
		{2.75, 2.8333, 2.875, 2.9167, 2.9375, 2.9583, 2.96875, 2.9792, 2.984375, 2.9896, 2.9922, 2.9948}	// DSPFVS 13
	};

	/**
	 * Precompute the sines used by fftSineTable, for transforms of up to 2^m complex points.
	 */
	public static void doSineTable(int m) {
		// The last stage of a 2^m-point transform reads sinTab[m+1]. Stages beyond the table use
		// Math.sin.
		sinTab = new double[m + 3];
		for (int k = 1; k < m + 3; k++) {
			sinTab[k] = Math.sin(2.0 * Math.PI / Math.pow(2.0, k));
		}
	}

	/**
	 * Forward FFT of nn complex points (in place), the same as fft(data, nn, 1), with the sines
	 * taken from the table.
	 */
	public static void fftSineTable(double[] data, int nn) {
		if (2 * nn > data.length) {
			Util.log_error(String.format("fftSineTable(): %d points do not fit a buffer of %d doubles", nn, data.length));
			// An nn that is too large is logged and cut to the largest power of two that fits. For
			// example, 4096 doubles give 2048 points.
			nn = Integer.highestOneBit(data.length / 2);
		}
		four1(data, nn, 1, true);
	}

	/**
	 * FFT of nn complex points in place (nn a power of 2), unnormalised; isign = 1 forward,
	 * isign = -1 backward.
	 */
	public static void fft(double[] data, int nn, int isign) {
		four1(data, nn, isign, false);
	}

	private static void four1(double[] data, int nn, int isign, boolean table) {
		int n, mmax, m, j, istep, i, k;
		double wtemp, wr, wpr, wpi, wi, theta, tempr, tempi;

		// n counts doubles, two per complex point.
		n = nn << 1;
		j = 0;
		for (i = 0; i < n; i += 2) {	// bit reversal
			if (j > i) {
				tempr = data[j]; data[j] = data[i]; data[i] = tempr;
				tempr = data[j + 1]; data[j + 1] = data[i + 1]; data[i + 1] = tempr;
			}
			m = nn;
			while (m >= 2 && j >= m) {
				j -= m;
				m >>= 1;
			}
			j += m;
		}
		mmax = 2;
		k = 1;			// mmax = 2^k
		while (n > mmax) {
			istep = mmax << 1;
			if (table && sinTab != null && k + 1 < sinTab.length) {
				// In a stage with mmax = 2^k doubles, theta = 2 pi / 2^k, so sin(theta) =
				// sinTab[k] and sin(theta/2) = sinTab[k+1].
				wtemp = isign * sinTab[k + 1];
				wpi = isign * sinTab[k];
			} else {
				theta = isign * (2.0 * Math.PI / mmax);
				wtemp = Math.sin(0.5 * theta);
				wpi = Math.sin(theta);
			}
			// wpr = cos(theta) - 1. The twiddle factor is advanced by the recurrence instead of
			// calling sin and cos for every butterfly.
			wpr = -2.0 * wtemp * wtemp;
			wr = 1.0;
			wi = 0.0;
			for (m = 0; m < mmax; m += 2) {
				for (i = m; i < n; i += istep) {
					j = i + mmax;
					tempr = wr * data[j] - wi * data[j + 1];
					tempi = wr * data[j + 1] + wi * data[j];
					data[j] = data[i] - tempr;
					data[j + 1] = data[i + 1] - tempi;
					data[i] += tempr;
					data[i + 1] += tempi;
				}
				wtemp = wr;
				wr = wr * wpr - wi * wpi + wr;
				wi = wi * wpr + wtemp * wpi + wi;
			}
			mmax = istep;
			k++;
		}
	}

	/**
	 * Zerofill and forward FFT of the FID in buf: SI complex points, or for SEQ (real) data the
	 * td_eff real values spread onto 2*SI complex points (buf must then hold 4*SI doubles).
	 */
	public static void do_fft(double[] buf, int td_eff, int SI, det_modes aq_mode) {
		int i, td;

		if (aq_mode == det_modes.SEQ) {
			// as Proc_2D.do_fft_ind for SEQUENTIAL / TPPI
			td = Math.min(td_eff, 2 * SI);
			// The values are moved from the top down, so each is read before its slot is
			// overwritten. Value i goes to the real slot 2i and its old slot is zeroed, while
			// buf[0] stays in place. td is capped at 2*SI so that 2i < 4*SI.
			for (i = td - 1; i > 0; i--) {
				buf[2 * i] = buf[i];
				buf[i] = 0.0;
			}
			fftSineTable(buf, 2 * SI);
		} else {
			fftSineTable(buf, SI);
		}
	}

	/**
	 * Copy the transformed buffer into the real and imaginary spectrum, highest frequency at
	 * index 0, as Proc_2D.post_proc_2D_dir does for a row.
	 */
	public static void extract_data(double[] buf, double[] re, double[] im, int SI, det_modes aq_mode) {
		int i, k;

		if (aq_mode == det_modes.SEQ) {
			for (i = 0; i < SI; i++) {	// upper half of the 2*SI points: index 0 is the carrier + SW/2
				re[i] = buf[2 * (SI + i)];
				im[i] = buf[2 * (SI + i) + 1];
			}
		} else {
			for (i = 0; i < SI; i++) {	// swap halves: buffer point 0 (the carrier) goes to SI/2
				// For example, with SI = 8, output point 0 takes buffer point 4 and output point 4
				// takes buffer point 0.
				k = (i + SI / 2) % SI;
				re[i] = buf[2 * k];
				im[i] = buf[2 * k + 1];
			}
		}
	}

	/**
	 * Remove the first order phase of the digital filter's group delay: from the 1D spectrum
	 * (n = -1) or from row n of a 2D data set. The delay is q.GRPDLY points or, when that is not
	 * set, taken from the Bruker table by DSPFVS and DECIM.
	 */
	public static void dsp_phase(int n, global_par gp, data_par q) {
		int i;
		double d = q.GRPDLY;
		double a, t_r, t_i;

		if (d <= 0) {
			int f = q.DSPFVS - 10;
			int dc = (int) Math.round(q.DECIM);
			// The dec values are distinct, so at most one entry matches.
			for (i = 0; f >= 0 && f < grpdly_table.length && i < grpdly_table[f].length; i++) {
				if (dec[i] == dc) {
					d = grpdly_table[f][i];
				}
			}
			if (d <= 0) {
				Util.log_error(String.format("dsp_phase(): no group delay for DSPFVS = %d, DECIM = %d", q.DSPFVS, dc));
				return;
			}
		}
		// zero phase at the carrier (index SI/2), d full turns across the spectrum
		if (n < 0) {
			// At i = SI/2 the angle is 180d - 180d = 0. For example, d = 2 gives 360 degrees at i
			// = 0 and 0 at SI/2.
			do_phase(gp.data_array, gp.i_data_array, q.SI, 180.0 * d, -360.0 * d);
			return;
		}
		for (i = 0; i < q.SI; i++) {
			// 0.0174533 is about pi/180, converting degrees to radians.
			a = 0.0174533 * (180.0 * d + ((double) i / (double) q.SI) * (-360.0 * d));
			t_r = gp.rows_real[n][i];
			t_i = gp.rows_imag[n][i];
			gp.rows_real[n][i] = (float) ((t_r * Math.cos(a)) - (t_i * Math.sin(a)));
			gp.rows_imag[n][i] = (float) ((t_i * Math.cos(a)) + (t_r * Math.sin(a)));
		}
	}

	/**
	 * Phase the spectrum by phc0 + (i/n)*phc1 degrees at point i (same formula as
	 * Proc_2D.do_pk_2D_f2). The angles are applied as given, relative to the present phase.
	 */
	public static void do_phase(double[] re, double[] im, int n, double phc0, double phc1) {
		int i;
		double a, t_r, t_i;

		// Real-only data cannot be phased and are left unchanged.
		if (im == null) {
			return;
		}
		for (i = 0; i < n; i++) {
			a = 0.0174533 * (phc0 + ((double) i / (double) n) * phc1);
			t_r = re[i];
			t_i = im[i];
			re[i] = (t_r * Math.cos(a)) - (t_i * Math.sin(a));
			im[i] = (t_i * Math.cos(a)) + (t_r * Math.sin(a));
		}
	}

	/**
	 * Automatic phase of the 1D spectrum: the phc0 (-180 to 180) and phc1 (-360 to 360 degrees) that
	 * leave the least negative area (sum of squares of the negative real points), as absorptive lines
	 * have none; a grid in steps of 10 degrees, then 1 and 0.1 around the best. Applied through
	 * do_phase and added to the phase in q, with p holding the total, as the other phasing paths do.
	 */
	public static void auto_phase(global_par gp, data_par p, data_par q) {
		int i, n = q.SI;
		double a, b, c_r, c_i, w_r, w_i, t, v, sum, best = -1.0, ph0 = 0.0, ph1 = 0.0, s0 = 180.0, s1 = 360.0;

		if (gp.i_data_array == null) {
			return;
		}
		for (double step = 10.0; step > 0.05; step /= 10.0) {
			double m0 = ph0, m1 = ph1;
			// The + step/2 keeps the last grid point despite rounding in the repeated additions.
			// The first pass tries 37 x 73 pairs. Later passes search ±10, then ±1, around the
			// best.
			for (a = m0 - s0; a <= m0 + s0 + step / 2; a += step) {
				for (b = m1 - s1; b <= m1 + s1 + step / 2; b += step) {
					c_r = Math.cos(0.0174533 * a);		// c = exp(i * 0.0174533 * (a + b * i/n)), as in do_phase
					c_i = Math.sin(0.0174533 * a);
					w_r = Math.cos(0.0174533 * b / n);
					w_i = Math.sin(0.0174533 * b / n);
					sum = 0.0;
					for (i = 0; i < n; i++) {
						v = gp.data_array[i] * c_r - gp.i_data_array[i] * c_i;
						if (v < 0) {
							sum += v * v;
						}
						// c is rotated by w from point to point instead of calling cos and sin for
						// each point.
						t = c_r;
						c_r = c_r * w_r - c_i * w_i;
						c_i = c_i * w_r + t * w_i;
					}
					// On equal sums the first pair found is kept.
					if (best < 0 || sum < best) {
						best = sum;
						ph0 = a;
						ph1 = b;
					}
				}
			}
			s0 = step;
			s1 = step;
		}
		do_phase(gp.data_array, gp.i_data_array, n, ph0, ph1);
		q.PHC0 = ph0 + q.PHC0;
		q.PHC1 = ph1 + q.PHC1;
		p.PHC0 = q.PHC0;
		p.PHC1 = q.PHC1;
	}

	/**
	 * Magnitude into re; im is left as it is (|re| when there is no imaginary part).
	 */
	public static void do_mc(double[] re, double[] im, int n) {
		for (int i = 0; i < n; i++) {
			// The two arrays must hold at least n points when im is not null.
			re[i] = (im == null) ? Math.abs(re[i]) : Math.sqrt(re[i] * re[i] + im[i] * im[i]);
		}
	}

	/**
	 * Power spectrum into re, scaled down by 1E5 as in Proc_2D.do_ps_2D_dir.
	 */
	public static void do_ps(double[] re, double[] im, int n) {
		for (int i = 0; i < n; i++) {
			// im must not be null here.
			re[i] = (re[i] * re[i] + im[i] * im[i]) / 100000.0;
		}
	}

	/**
	 * FID bias (mean of the last quarter, per channel) if p.fid_bias, then first point times
	 * p.fcor (real point only for SEQ data).
	 */
	public static void do_fp_and_bias(global_par gp, data_par p, data_par q) {
		int i, c;
		int per = (q.aq_mode == det_modes.SEQ) ? 4 : 2;	// SEQ data carry the loader's (+,-,-,+) pattern
		// start is rounded down to a multiple of per, so index start+c belongs to channel c. For
		// example, td_eff = 1000 and per = 4 give 748.
		int start = (3 * q.td_eff / 4) / per * per;

		// At least one full period is needed in the tail, so that cnt is never 0.
		if (p.fid_bias && q.td_eff - start >= per) {
			for (c = 0; c < per; c++) {
				double sum = 0.0;
				int cnt = 0;
				for (i = start + c; i < q.td_eff; i += per) {
					sum += gp.proc_buffer[i];
					cnt++;
				}
				for (i = c; i < q.td_eff; i += per) {
					gp.proc_buffer[i] -= sum / cnt;
				}
			}
		}
		gp.proc_buffer[0] *= p.fcor;
		if (q.aq_mode != det_modes.SEQ) {
			gp.proc_buffer[1] *= p.fcor;
		}
	}

	/**
	 * Hilbert transform of the real 1D spectrum: rebuilds gp.i_data_array (allocated if missing),
	 * as Proc_2D.do_ht_2D_dir does for a row.
	 */
	public static void do_HT(global_par gp, data_par p, data_par q) {
		int i, k;
		int si = q.SI;
		double[] buf = new double[2 * si];

		if (gp.i_data_array == null) {
			gp.i_data_array = new double[si];
		}
		for (i = 0; i < si; i++) {	// shift, imaginary zero
			// The carrier at index SI/2 goes to buffer point 0, undoing the swap in extract_data.
			buf[2 * ((i + si / 2) % si)] = gp.data_array[i];
		}
		fft(buf, si, -1);
		for (i = si; i < 2 * si; i++) {
			buf[i] = 0.0;		// zero negative times
		}
		// Point 0 is halved, because the time-zero point is counted once, not twice.
		buf[0] = 0.5 * buf[0];
		buf[1] = 0.5 * buf[1];
		fft(buf, si, 1);
		for (i = 0; i < si; i++) {	// shift back and normalise
			k = (i + si / 2) % si;
			// The round trip scales by si and dropping the second half halves the real part, so
			// dividing by si/2 restores it.
			gp.data_array[i] = buf[2 * k] / (si / 2.0);
			gp.i_data_array[i] = buf[2 * k + 1] / (si / 2.0);
		}
	}

	/**
	 * Circular left shift of the acquired FID by p.cls points (complex points, or real values
	 * for SEQ data): the first points move to the end of the td_eff values.
	 */
	public static void circular_ls(global_par gp, data_par p, data_par q) {
		int td = q.td_eff;
		// s counts doubles: two per complex point, one per SEQ value.
		int s = (q.aq_mode == det_modes.SEQ) ? p.cls : 2 * p.cls;

		// A shift of 0 or of at least the whole FID leaves it unchanged.
		if (s <= 0 || s >= td) {
			return;
		}
		double[] t = java.util.Arrays.copyOf(gp.proc_buffer, td);
		for (int i = 0; i < td; i++) {
			// For example, td = 8 and s = 2 give new[0] = old[2] and new[6] = old[0].
			gp.proc_buffer[i] = t[(i + s) % td];
		}
	}

}
