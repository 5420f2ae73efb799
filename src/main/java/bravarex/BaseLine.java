package bravarex;

/**
 * Baseline correction of processed data: linear drift correction, a natural cubic spline or a
 * least-squares polynomial through the baseline points placed with the BL Point button
 * (gp.baseline_x = fractional data-point index, gp.baseline_y = averaged intensity), and the fully
 * automatic Whittaker baseline. Only the real part is corrected.
 */
public class BaseLine {

	/**
	 * Linear drift correction: the mean of m = max(4, n/32) points at each end defines a straight
	 * line, which is subtracted from the first n points.
	 *
	 * @param re real data
	 * @param n number of points
	 */
	public static void drift_corr(double[] re, int n) {
		n = Math.min(n, re.length);
		// m is capped at n/2 so the two end windows never overlap. For n < 2 m is 0 and re is left
		// unchanged. For example, n = 1024 gives m = 32 and n = 8 gives m = 4.
		int m = Math.min(Math.max(4, n / 32), n / 2);
		if (m < 1)
			return;
		double a = 0, b = 0;
		for (int i = 0; i < m; i++) {
			a += re[i];
			b += re[n - 1 - i];
		}
		a /= m;
		b /= m;
		// the line passes through a at the centre of the left window and b at the centre of the
		// right one
		double x0 = (m - 1) / 2.0;
		// The divisor is the distance between the two window centres, x0 and n-1-x0, which equals
		// n-m and is at least 1. For example, n = 1024 and m = 32 give x0 = 15.5 and a divisor of
		// 992.
		double slope = (b - a) / (n - 1 - 2 * x0);
		for (int i = 0; i < n; i++)
			re[i] -= a + slope * (i - x0);
	}

	/**
	 * Linear drift correction of column col, rows[0..n-1][col], same rule as above.
	 *
	 * @param rows data matrix [row][column]
	 * @param col column to be corrected
	 * @param n number of rows
	 */
	public static void drift_corr(float[][] rows, int col, int n) {
		n = Math.min(n, rows.length);
		// The column is copied into a double array so it takes the same path as the 1D data, and
		// the result is rounded back to float.
		double[] column = new double[n];
		for (int j = 0; j < n; j++)
			column[j] = rows[j][col];
		drift_corr(column, n);
		for (int j = 0; j < n; j++)
			rows[j][col] = (float) column[j];
	}

	/**
	 * Fully automatic baseline correction. A point is signal where the power of a windowed
	 * derivative exceeds thresh^2 times the noise level of that power (found from its median, so
	 * that the peaks do not raise it); signal regions are widened by filter points on each side. A
	 * Whittaker smoother (second difference penalty lambda) fitted to the other points only is the
	 * baseline. Two passes: first the second difference of re and im (phase independent, blind to
	 * a sloped baseline), then the first difference of re minus that first baseline, which also
	 * finds the peaks' wings. im may be null (only re is used then) and is never changed.
	 *
	 * @param re real data, corrected in place
	 * @param im imaginary data or null
	 * @param n number of points
	 * @param filter derivative window and signal widening (points)
	 * @param thresh signal threshold in units of the noise of the derivative
	 * @param lambda smoothness of the baseline
	 */
	public static void whittaker_bl(double[] re, double[] im, int n, int filter, double thresh, double lambda) {
		n = Math.min(n, re.length);
		// With fewer than 3 points there is no second difference, so re is left unchanged.
		if (n < 3)
			return;
		// An im shorter than n is ignored rather than read past its end.
		if (im != null && im.length < n)
			im = null;
		int w = Math.max(1, filter);
		boolean[] signal = new boolean[n];

		mark_signal(re, im, n, w, thresh, true, signal);
		double[] z = whittaker(re, signal, n, lambda);
		double[] rest = new double[n];
		for (int i = 0; i < n; i++)
			rest[i] = re[i] - z[i];
		// mark_signal only ever sets entries, so the second pass adds to the signal points of the
		// first pass and never removes any.
		mark_signal(rest, null, n, w, thresh, false, signal);
		// The second baseline is fitted to re itself; rest only decides which points are signal.
		z = whittaker(re, signal, n, lambda);

		for (int i = 0; i < n; i++)
			re[i] -= z[i];
	}

	/**
	 * Marks as signal (adds to signal[]) the points where the power of the windowed second
	 * (second = true) or first difference of re (and im if not null) exceeds thresh^2 times its
	 * noise level, widened by w points on each side.
	 */
	static void mark_signal(double[] re, double[] im, int n, int w, double thresh, boolean second, boolean[] signal) {
		double[] pw = new double[n];
		for (int i = 0; i < n; i++) {
			double d = 0, e = 0;
			// the window is shortened to stay symmetric near the ends
			for (int k = 1; k <= w && i - k >= 0 && i + k < n; k++) {
				d += second ? re[i + k] + re[i - k] - 2 * re[i] : re[i + k] - re[i - k];
				if (im != null)
					e += second ? im[i + k] + im[i - k] - 2 * im[i] : im[i + k] - im[i - k];
			}
			pw[i] = d * d + e * e;
		}
		// median / mean of the noise power is ln 2 for two components, 0.455 for one
		double[] sorted = pw.clone();
		java.util.Arrays.sort(sorted);
		// The median of pw divided by that ratio estimates the mean noise power, so peaks covering
		// fewer than half the points do not raise the limit. If the median is 0, every point with
		// any power is signal.
		double limit = thresh * thresh * sorted[n / 2] / (im != null ? Math.log(2.0) : 0.455);
		for (int i = 0; i < n; i++) {
			if (pw[i] > limit) {
				// The widening is clamped to 0..n-1.
				for (int k = Math.max(0, i - w); k <= Math.min(n - 1, i + w); k++)
					signal[k] = true;
			}
		}
	}

	/**
	 * Whittaker smoother: solves (W + lambda D'D) z = W y, D = second difference, with weight 1
	 * for baseline points and 0 for signal points (at least the two end points are kept).
	 */
	static double[] whittaker(double[] y, boolean[] signal, int n, double lambda) {
		double[] wt = new double[n];
		int n_base = 0;
		for (int i = 0; i < n; i++) {
			if (!signal[i]) {
				wt[i] = 1.0;
				n_base++;
			}
		}
		// at least two baseline points, or the system is singular
		if (n_base < 2) {
			// The end points are used as baseline even when they are marked as signal. The weights
			// at two distinct points make W + lambda D'D positive definite, because D'D alone does
			// not penalise a straight line.
			wt[0] = 1.0;
			wt[n - 1] = 1.0;
		}
		// bands of the matrix: a0 diagonal, a1 and a2 the first and second off-diagonals
		double[] a0 = new double[n];
		double[] a1 = new double[n];
		double[] a2 = new double[n];
		// Row r of D is [1, -2, 1] at r..r+2. Its outer product adds lambda*(1, 4, 1) to the
		// diagonal, -2 lambda twice to the first off-diagonal and lambda to the second.
		for (int r = 0; r < n - 2; r++) {
			a0[r] += lambda;
			a0[r + 1] += 4 * lambda;
			a0[r + 2] += lambda;
			a1[r] -= 2 * lambda;
			a1[r + 1] -= 2 * lambda;
			a2[r] += lambda;
		}
		double[] z = new double[n];
		for (int i = 0; i < n; i++) {
			a0[i] += wt[i];
			z[i] = wt[i] * y[i];
		}
		// No pivoting is done; this relies on the matrix being positive definite, as ensured
		// above.
		solve_penta(a0, a1, a2, z, n);
		return z;
	}

	/**
	 * Solves a symmetric positive-definite pentadiagonal system by LDL' factorisation.
	 * a0[i] = A(i,i), a1[i] = A(i,i+1), a2[i] = A(i,i+2); b is replaced by the solution.
	 */
	static void solve_penta(double[] a0, double[] a1, double[] a2, double[] b, int n) {
		double[] d = new double[n];
		double[] e = new double[n]; // L(i,i-1)
		double[] f = new double[n]; // L(i,i-2)
		for (int i = 0; i < n; i++) {
			double di = a0[i];
			if (i >= 1)
				di -= e[i] * e[i] * d[i - 1];
			if (i >= 2)
				di -= f[i] * f[i] * d[i - 2];
			d[i] = di;
			if (i + 1 < n) {
				// L(i+1,i) = (A(i+1,i) - L(i+1,i-1) L(i,i-1) d(i-1)) / d(i). The value f[i+1] it
				// needs was set one iteration earlier.
				double v = a1[i];
				if (i >= 1)
					v -= f[i + 1] * e[i] * d[i - 1];
				e[i + 1] = v / di;
			}
			if (i + 2 < n)
				f[i + 2] = a2[i] / di;
		}
		// forward, diagonal, backward
		for (int i = 1; i < n; i++) {
			b[i] -= e[i] * b[i - 1];
			if (i >= 2)
				b[i] -= f[i] * b[i - 2];
		}
		for (int i = 0; i < n; i++)
			b[i] /= d[i];
		for (int i = n - 2; i >= 0; i--) {
			b[i] -= e[i + 1] * b[i + 1];
			if (i + 2 < n)
				b[i] -= f[i + 2] * b[i + 2];
		}
	}

	/**
	 * Least-squares polynomial baseline through the baseline points, degree gp.abs_degree (lowered
	 * to the number of distinct point positions - 1 when there are fewer), weights
	 * 1/baseline_sig^2, fitted to the point heights in the present data (see measure_points). The
	 * polynomial is subtracted from gp.data_array.
	 */
	public static void bl_corr(global_par gp, data_par q) {
		if (gp.n_bl_pts < 1) {
			Util.show_and_log("Define baseline points first (BL Point button)");
			return;
		}
		int npts = gp.n_bl_pts;
		int si = measure_points(gp, q);
		// This maps x in 0..si-1 onto t in -1..1, so the powers of t stay within ±1. For example,
		// si = 1024 maps x = 0 to -1 and x = 1023 to 1.
		double scale = (si > 1) ? 2.0 / (si - 1) : 1.0;
		// points at the same position count once for the degree
		int distinct = 0;
		// A point counts as distinct unless an earlier point has exactly the same x.
		for (int k = 0; k < npts; k++) {
			int j = 0;
			while (j < k && gp.baseline_x[j] != gp.baseline_x[k])
				j++;
			if (j == k)
				distinct++;
		}
		// With fewer distinct positions than coefficients the normal matrix would be singular. A
		// negative abs_degree gives a constant.
		int deg = Math.max(0, Math.min(gp.abs_degree, distinct - 1));
		int nc = deg + 1;

		// normal equations in t = 2x/(SI-1) - 1
		double[][] a = new double[nc][nc + 1];
		// pw holds t^0 up to t^(2nc-1), and the sums in a need up to t^(2nc-2).
		double[] pw = new double[2 * nc];
		for (int k = 0; k < npts; k++) {
			double t = gp.baseline_x[k] * scale - 1.0;
			double wk = 1.0 / (gp.baseline_sig[k] * gp.baseline_sig[k]);
			pw[0] = 1.0;
			for (int j = 1; j < 2 * nc; j++)
				pw[j] = pw[j - 1] * t;
			for (int r = 0; r < nc; r++) {
				for (int c = 0; c < nc; c++)
					a[r][c] += wk * pw[r + c];
				a[r][nc] += wk * pw[r] * gp.baseline_y[k];
			}
		}
		double[] coef = gauss(a, nc);
		for (int i = 0; i < si; i++)
			gp.data_array[i] -= poly(coef, i * scale - 1.0);
		// The points are measured again, so baseline_y now holds the heights after the correction.
		measure_points(gp, q);
	}

	/** value of coef[0] + coef[1] t + ... */
	static double poly(double[] coef, double t) {
		double v = 0;
		// Horner's rule; an empty coef gives 0.
		for (int j = coef.length - 1; j >= 0; j--)
			v = v * t + coef[j];
		return v;
	}

	/** Gaussian elimination with partial pivoting of the augmented n x (n+1) matrix a */
	static double[] gauss(double[][] a, int n) {
		for (int c = 0; c < n; c++) {
			int piv = c;
			for (int r = c + 1; r < n; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[piv][c]))
					piv = r;
			// Only the row references are swapped.
			double[] tmp = a[c];
			a[c] = a[piv];
			a[piv] = tmp;
			for (int r = c + 1; r < n; r++) {
				double f = a[r][c] / a[c][c];
				for (int k = c; k <= n; k++)
					a[r][k] -= f * a[c][k];
			}
		}
		double[] x = new double[n];
		for (int r = n - 1; r >= 0; r--) {
			double s = a[r][n];
			for (int k = r + 1; k < n; k++)
				s -= a[r][k] * x[k];
			x[r] = s / a[r][r];
		}
		return x;
	}

	/**
	 * Clamps the baseline points to 0..si-1 and measures their heights in the present data as
	 * MouseHandler does when a point is placed (mean over +-max(8, SI/1024) points), so that the
	 * points fit the data now shown, also after a re-processing or a first correction. Returns si,
	 * the number of points to correct.
	 */
	static int measure_points(global_par gp, data_par q) {
		int si = Math.min(q.SI, gp.data_array.length);
		int range = Math.max(8, q.SI / 1024);
		for (int k = 0; k < gp.n_bl_pts; k++) {
			// Clamping writes back into gp.baseline_x, so points outside the data move for good.
			gp.baseline_x[k] = Math.max(0.0, Math.min(si - 1.0, gp.baseline_x[k]));
			// For example, SI = 16384 gives range = 16, a mean over 33 points unless it is cut at
			// an end.
			int pt_1 = (int) Math.max(0, Math.round(gp.baseline_x[k]) - range);
			int pt_2 = (int) Math.min(si - 1, Math.round(gp.baseline_x[k]) + range);
			double sum = 0;
			for (int i = pt_1; i <= pt_2; i++)
				sum += gp.data_array[i];
			gp.baseline_y[k] = sum / (pt_2 - pt_1 + 1);
		}
		return si;
	}

	/**
	 * Natural cubic spline baseline (Cspline) through the baseline points (sorted by position, a
	 * repeated position counted once; 1 point gives a constant, 2 a line). Beyond the first and
	 * last point the spline is continued as a straight line with its end slope. The point heights
	 * are taken from the present data (see measure_points). The spline is subtracted from
	 * gp.data_array.
	 */
	public static void bl_corr_spline(global_par gp, data_par q) {
		if (gp.n_bl_pts < 1) {
			Util.show_and_log("Define baseline points first (BL Point button)");
			return;
		}
		int si = measure_points(gp, q);
		int npts = gp.n_bl_pts;

		// 1-based arrays for Cspline, sorted by x, one entry per position
		Integer[] order = new Integer[npts];
		for (int k = 0; k < npts; k++)
			order[k] = k;
		// Arrays.sort on objects is stable, so among equal positions the point with the lower
		// index comes first and is the one kept.
		java.util.Arrays.sort(order, (i1, i2) -> Double.compare(gp.baseline_x[i1], gp.baseline_x[i2]));
		double[] x = new double[npts + 1];
		double[] y = new double[npts + 1];
		int m = 0;
		for (int k = 0; k < npts; k++) {
			// The m == 0 guard stops the first point being compared with the unused x[0].
			if (m == 0 || gp.baseline_x[order[k]] != x[m]) {
				m++;
				x[m] = gp.baseline_x[order[k]];
				y[m] = gp.baseline_y[order[k]];
			}
		}
		double[] y2 = new double[m + 1];
		// Passing 1.0e30 at both ends selects a natural spline.
		Cspline.spline(x, y, m, 1.0e30, 1.0e30, y2);

		// beyond the end points the baseline goes straight on with the spline's end slopes
		double slope_1 = 0, slope_m = 0;
		if (m > 1) {
			double h = x[2] - x[1];
			// These are the spline's first derivatives at x[1] and x[m]. With m = 1 both stay 0,
			// so the baseline is the constant y[1].
			slope_1 = (y[2] - y[1]) / h - h * (2 * y2[1] + y2[2]) / 6.0;
			h = x[m] - x[m - 1];
			slope_m = (y[m] - y[m - 1]) / h + h * (y2[m - 1] + 2 * y2[m]) / 6.0;
		}
		for (int i = 0; i < si; i++) {
			// i is an integer point index compared with the fractional positions in x.
			if (i < x[1])
				gp.data_array[i] -= y[1] + slope_1 * (i - x[1]);
			else if (i > x[m])
				gp.data_array[i] -= y[m] + slope_m * (i - x[m]);
			else
				gp.data_array[i] -= Cspline.splint(x, y, y2, m, i);
		}
		measure_points(gp, q);
	}
}
