package lp;

import blas.Blas;

/**
 * Complex singular value decomposition (after LINPACK csvdc) and the truncated least-squares fit
 * that Lp.Zhu_Bax_lp builds its prediction coefficients from. The decomposition works on split
 * real/imaginary arrays with the column routines of blas.Blas.
 */
public class Csvd
{
	/**
	 * maximum number of QR sweeps for one singular value
	 */
	private static int MAXIT = 30;

	/**
	 * Decomposes the rows x cols matrix x as U * diag(s) * V^H.
	 * job is ab in decimal: a = 0 gives no U, a = 1 all rows columns of U, a = 2 the first
	 * min(rows, cols) columns; b = 0 gives no V, b = 1 gives V. Lp uses 21.
	 * On return s[0..min(rows+1, cols)-1] holds the singular values (real, descending), u the left
	 * and v the right singular vectors; u may be the same array as x. e is returned as in LINPACK
	 * (ordinarily zeros). x itself is only read, and only its first rows rows are used.
	 * tol (Lp passes cutoff * raw_max) is not used: small singular values are dropped afterwards
	 * by csvd_refine, relative to the largest one.
	 * @return false when the matrix is empty or a singular value did not converge in MAXIT sweeps
	 */
	public static boolean csvdc_cs_split(Complex[][] x, int rows, int cols, Complex[] s, Complex[] e,
			Complex[][] u, Complex[][] v, int job, double tol)
	{
		// n and p are the LINPACK names for rows and cols; the code below keeps them.
		int n = rows;
		int p = cols;
		int i, j, k, l, ll, ls, lls, kk, m, mm, mm1, nct, nrt, lu, ncu, iter, kase, info;
		boolean wantu, wantv;
		double b, c, cs, sn, el, emm1, f, g, scale, shift, sl, sm, smm1, t1, test, ztest;
		// Blas.rotg reads a and b from rot[0], rot[1]. It returns r in rot[0], c in rot[2] and s
		// in rot[3].
		double[] rot = new double[4];
		Complex t, r;

		// On an empty matrix s, e, u and v are left untouched.
		if (n < 1 || p < 1)
			return false;

		// Split copies; x is not written, so u may be x.
		double[][] xr = new double[n][p];
		double[][] xi = new double[n][p];
		for (i = 0; i < n; i++)
			for (j = 0; j < p; j++)
			{
				xr[i][j] = x[i][j].r;
				xi[i][j] = x[i][j].i;
			}
		// U gets at least p columns so that every column index below m (at most p) exists.
		double[][] ur = new double[n][Math.max(n, p)];
		double[][] ui = new double[n][Math.max(n, p)];
		double[][] vr = new double[p][p];
		double[][] vi = new double[p][p];
		double[] sr = new double[p + 1];
		double[] si = new double[p + 1];
		double[] er = new double[p + 1];
		double[] ei = new double[p + 1];
		double[] wr = new double[n];
		double[] wi = new double[n];

		wantu = false;
		wantv = false;
		ncu = n;
		// Example: job 21 gives (21 % 100) / 10 = 2, so ncu = min(n, p) and wantu is set. 21 % 10
		// = 1 sets wantv.
		if ((job % 100) / 10 > 1)
			ncu = Math.min(n, p);
		if ((job % 100) / 10 != 0)
			wantu = true;
		if (job % 10 != 0)
			wantv = true;

		// Reduce x to bidiagonal form: diagonal in s, super-diagonal in e.
		info = 0;
		// nct counts column and nrt row Householder steps. For n = 10, p = 4: nct = 4, nrt = 2, lu
		// = 4.
		nct = Math.min(n - 1, p);
		nrt = Math.max(0, Math.min(p - 2, n));
		lu = Math.max(nct, nrt);
		for (l = 0; l < lu; l++)
		{
			if (l < nct)
			{
				// Householder transformation for column l; its diagonal goes to s[l].
				sr[l] = Blas.colnrm2(n - l, xr, xi, l, l);
				si[l] = 0.0;
				if (sr[l] != 0.0)
				{
					if (Blas.cabs1(xr[l][l], xi[l][l]) != 0.0)
					{
						t = Blas.csign(new Complex(sr[l], 0.0), new Complex(xr[l][l], xi[l][l]));
						sr[l] = t.r;
						si[l] = t.i;
					}
					t = Complex.div(1.0, new Complex(sr[l], si[l]));
					Blas.colscal(n - l, t.r, t.i, xr, xi, l, l);
					// The leading element becomes 1 + x[l][l]. Lines below divide by it, and it is
					// nonzero whenever s[l] is.
					xr[l][l] = 1.0 + xr[l][l];
				}
				// The negated value is the diagonal left after the reflection, as in LINPACK.
				sr[l] = -sr[l];
				si[l] = -si[l];
			}
			for (j = l + 1; j < p; j++)
			{
				if (l < nct && Blas.cabs1(sr[l], si[l]) != 0.0)
				{
					// Apply the transformation to column j.
					t = Complex.minus(Complex.div(Blas.coldot(n - l, xr, xi, l, l, j),
							new Complex(xr[l][l], xi[l][l])));
					Blas.colaxpy(n - l, t.r, t.i, xr, xi, l, l, j);
				}
				// Row l goes into e for the row transformation.
				er[j] = xr[l][j];
				ei[j] = -xi[l][j];
			}
			if (wantu && l < nct)
				for (i = l; i < n; i++)
				{
					ur[i][l] = xr[i][l];
					ui[i][l] = xi[i][l];
				}
			if (l < nrt)
			{
				// Row transformation; the super-diagonal goes to e[l].
				er[l] = Blas.cnrm2p(p - l - 1, er, ei, l + 1);
				ei[l] = 0.0;
				if (er[l] != 0.0)
				{
					if (Blas.cabs1(er[l + 1], ei[l + 1]) != 0.0)
					{
						t = Blas.csign(new Complex(er[l], 0.0), new Complex(er[l + 1], ei[l + 1]));
						er[l] = t.r;
						ei[l] = t.i;
					}
					t = Complex.div(1.0, new Complex(er[l], ei[l]));
					Blas.dscalp(p - l - 1, t.r, t.i, er, ei, l + 1);
					er[l + 1] = 1.0 + er[l + 1];
				}
				// e[l] = -conj(e[l]): the imaginary part keeps its sign.
				er[l] = -er[l];
				if (l + 1 < n && Blas.cabs1(er[l], ei[l]) != 0.0)
				{
					for (i = l + 1; i < n; i++)
					{
						wr[i] = 0.0;
						wi[i] = 0.0;
					}
					for (j = l + 1; j < p; j++)
						Blas.colvaxpy(n - l - 1, er[j], ei[j], xr, xi, wr, wi, l + 1, j);
					for (j = l + 1; j < p; j++)
					{
						t = Complex.conjf(Complex.minus(Complex.div(new Complex(er[j], ei[j]),
								new Complex(er[l + 1], ei[l + 1]))));
						Blas.colvraxpy(n - l - 1, t.r, t.i, wr, wi, xr, xi, l + 1, j);
					}
				}
				if (wantv)
					for (i = l + 1; i < p; i++)
					{
						vr[i][l] = er[i];
						vi[i][l] = ei[i];
					}
			}
		}

		// The final bidiagonal matrix of order m.
		m = Math.min(p, n + 1);
		if (nct < p)
		{
			sr[nct] = xr[nct][nct];
			si[nct] = xi[nct][nct];
		}
		if (n < m)
		{
			sr[m - 1] = 0.0;
			si[m - 1] = 0.0;
		}
		if (nrt + 1 < m)
		{
			er[nrt] = xr[nrt][m - 1];
			ei[nrt] = xi[nrt][m - 1];
		}
		// A zero e[m-1] ends the bidiagonal; the iteration never reads past it.
		er[m - 1] = 0.0;
		ei[m - 1] = 0.0;

		// Generate U.
		if (wantu)
		{
			// Columns from nct on have no reflection and start as identity columns.
			for (j = nct; j < ncu; j++)
			{
				for (i = 0; i < n; i++)
				{
					ur[i][j] = 0.0;
					ui[i][j] = 0.0;
				}
				ur[j][j] = 1.0;
			}
			for (l = nct - 1; l >= 0; l--)
			{
				if (Blas.cabs1(sr[l], si[l]) != 0.0)
				{
					for (j = l + 1; j < ncu; j++)
					{
						t = Complex.minus(Complex.div(Blas.coldot(n - l, ur, ui, l, l, j),
								new Complex(ur[l][l], ui[l][l])));
						Blas.colaxpy(n - l, t.r, t.i, ur, ui, l, l, j);
					}
					Blas.colscal(n - l, -1.0, 0.0, ur, ui, l, l);
					ur[l][l] = 1.0 + ur[l][l];
					for (i = 0; i < l; i++)
					{
						ur[i][l] = 0.0;
						ui[i][l] = 0.0;
					}
				}
				else
				{
					for (i = 0; i < n; i++)
					{
						ur[i][l] = 0.0;
						ui[i][l] = 0.0;
					}
					ur[l][l] = 1.0;
				}
			}
		}

		// Generate V.
		if (wantv)
		{
			for (l = p - 1; l >= 0; l--)
			{
				if (l < nrt && Blas.cabs1(er[l], ei[l]) != 0.0)
				{
					for (j = l + 1; j < p; j++)
					{
						t = Complex.minus(Complex.div(Blas.coldot(p - l - 1, vr, vi, l + 1, l, j),
								new Complex(vr[l + 1][l], vi[l + 1][l])));
						Blas.colaxpy(p - l - 1, t.r, t.i, vr, vi, l + 1, l, j);
					}
				}
				for (i = 0; i < p; i++)
				{
					vr[i][l] = 0.0;
					vi[i][l] = 0.0;
				}
				vr[l][l] = 1.0;
			}
		}

		// Make s and e real; the phases go into the columns of U and V.
		for (i = 0; i < m; i++)
		{
			if (Blas.cabs1(sr[i], si[i]) != 0.0)
			{
				t = new Complex(Blas.cabs(sr[i], si[i]), 0.0);
				// r = s/|s| is a unit phase. Dividing e[i] by r and scaling column i of U by r
				// leave the product unchanged.
				r = Complex.div(new Complex(sr[i], si[i]), t);
				sr[i] = t.r;
				si[i] = 0.0;
				if (i < m - 1)
				{
					t = Complex.div(new Complex(er[i], ei[i]), r);
					er[i] = t.r;
					ei[i] = t.i;
				}
				if (wantu)
					Blas.colscal(n, r.r, r.i, ur, ui, 0, i);
			}
			// The last diagonal entry has no super-diagonal to make real.
			if (i == m - 1)
				break;
			if (Blas.cabs1(er[i], ei[i]) != 0.0)
			{
				t = new Complex(Blas.cabs(er[i], ei[i]), 0.0);
				// r = |e|/e. The next s and column i+1 of V take the same phase.
				r = Complex.div(t, new Complex(er[i], ei[i]));
				er[i] = t.r;
				ei[i] = 0.0;
				t = Complex.mult(new Complex(sr[i + 1], si[i + 1]), r);
				sr[i + 1] = t.r;
				si[i + 1] = t.i;
				if (wantv)
					Blas.colscal(p, r.r, r.i, vr, vi, 0, i + 1);
			}
		}

		// Main iteration on the real bidiagonal sr, er. From here l, ls, k and m count from 1
		// as in LINPACK; the arrays are read at index - 1.
		mm = m;
		iter = 0;
		while (m > 0)
		{
			// iter restarts for each converged value. info = m marks the first value that failed,
			// and the method then returns false.
			if (iter >= MAXIT)
			{
				info = m;
				break;
			}

			// kase 1: s(m) and e(l-1) negligible, l < m; kase 2: s(l) negligible, l < m;
			// kase 3: e(l-1) negligible, l < m, s(l..m) not (QR step); kase 4: e(m-1) negligible.
			for (ll = 1; ll <= m; ll++)
			{
				l = m - ll;
				if (l == 0)
					break;
				// e is negligible when adding it does not change test in floating point. For
				// example, test = 1.0 and e = 1e-17 give ztest == test.
				test = Math.abs(sr[l - 1]) + Math.abs(sr[l]);
				ztest = test + Math.abs(er[l - 1]);
				if (ztest == test)
				{
					er[l - 1] = 0.0;
					break;
				}
			}
			if (l == m - 1)
				kase = 4;
			else
			{
				ls = l;
				for (lls = l + 1; lls <= m + 1; lls++)
				{
					ls = m - lls + l + 1;
					if (ls == l)
						break;
					test = 0.0;
					if (ls != m)
						test += Math.abs(er[ls - 1]);
					if (ls != l + 1)
						test += Math.abs(er[ls - 2]);
					ztest = test + Math.abs(sr[ls - 1]);
					if (ztest == test)
					{
						sr[ls - 1] = 0.0;
						break;
					}
				}
				if (ls == l)
					kase = 3;
				else if (ls == m)
					kase = 1;
				else
				{
					kase = 2;
					l = ls;
				}
			}
			// l now indexes the first row of the unreduced block l..m.
			l = l + 1;

			if (kase == 1)
			{
				// Deflate negligible s(m).
				mm1 = m - 1;
				f = er[m - 2];
				er[m - 2] = 0.0;
				for (kk = l; kk <= mm1; kk++)
				{
					k = mm1 - kk + l;
					rot[0] = sr[k - 1];
					rot[1] = f;
					Blas.rotg(rot);
					t1 = rot[0];
					cs = rot[2];
					sn = rot[3];
					sr[k - 1] = t1;
					if (k != l)
					{
						f = -sn * er[k - 2];
						er[k - 2] = cs * er[k - 2];
					}
					if (wantv)
						Blas.colrot(p, vr, vi, k - 1, m - 1, cs, sn);
				}
			}
			else if (kase == 2)
			{
				// Split at negligible s(l).
				f = er[l - 2];
				er[l - 2] = 0.0;
				for (k = l; k <= m; k++)
				{
					rot[0] = sr[k - 1];
					rot[1] = f;
					Blas.rotg(rot);
					t1 = rot[0];
					cs = rot[2];
					sn = rot[3];
					sr[k - 1] = t1;
					f = -sn * er[k - 1];
					er[k - 1] = cs * er[k - 1];
					if (wantu)
						Blas.colrot(n, ur, ui, k - 1, l - 2, cs, sn);
				}
			}
			else if (kase == 3)
			{
				// One QR step, shift from the trailing 2x2 block.
				scale = Math.max(Math.max(Math.max(Math.abs(sr[m - 1]), Math.abs(sr[m - 2])),
						Math.max(Math.abs(er[m - 2]), Math.abs(sr[l - 1]))), Math.abs(er[l - 1]));
				sm = sr[m - 1] / scale;
				smm1 = sr[m - 2] / scale;
				emm1 = er[m - 2] / scale;
				sl = sr[l - 1] / scale;
				el = er[l - 1] / scale;
				b = ((smm1 + sm) * (smm1 - sm) + emm1 * emm1) / 2.0;
				c = (sm * emm1) * (sm * emm1);
				shift = 0.0;
				if (b != 0.0 || c != 0.0)
				{
					shift = Math.sqrt(b * b + c);
					shift = Blas.sign(shift, b);
					// Written as c / (b + sign(b)·sqrt(b² + c)), so the two nearly equal terms are
					// never subtracted.
					shift = c / (b + shift);
				}
				f = (sl + sm) * (sl - sm) + shift;
				g = sl * el;

				// Chase zeros.
				mm1 = m - 1;
				for (k = l; k <= mm1; k++)
				{
					rot[0] = f;
					rot[1] = g;
					Blas.rotg(rot);
					f = rot[0];
					cs = rot[2];
					sn = rot[3];
					if (k != l)
						er[k - 2] = f;
					f = cs * sr[k - 1] + sn * er[k - 1];
					er[k - 1] = cs * er[k - 1] - sn * sr[k - 1];
					g = sn * sr[k];
					sr[k] = cs * sr[k];
					if (wantv)
						Blas.colrot(p, vr, vi, k - 1, k, cs, sn);
					rot[0] = f;
					rot[1] = g;
					Blas.rotg(rot);
					f = rot[0];
					cs = rot[2];
					sn = rot[3];
					sr[k - 1] = f;
					f = cs * er[k - 1] + sn * sr[k];
					sr[k] = -sn * er[k - 1] + cs * sr[k];
					g = sn * er[k];
					er[k] = cs * er[k];
					if (wantu && k < n)
						Blas.colrot(n, ur, ui, k - 1, k, cs, sn);
				}
				er[m - 2] = f;
				iter++;
			}
			else
			{
				// Convergence: make the singular value positive, then move it into order.
				if (sr[l - 1] < 0.0)
				{
					sr[l - 1] = -sr[l - 1];
					if (wantv)
						Blas.colscal(p, -1.0, 0.0, vr, vi, 0, l - 1);
				}
				// mm is the full order, so the new value moves down past smaller values that have
				// already converged. This keeps s descending.
				while (l != mm && sr[l - 1] < sr[l])
				{
					t1 = sr[l - 1];
					sr[l - 1] = sr[l];
					sr[l] = t1;
					if (wantv && l < p)
						Blas.colswap(p, vr, vi, l - 1, l);
					if (wantu && l < n)
						Blas.colswap(n, ur, ui, l - 1, l);
					l++;
				}
				iter = 0;
				m--;
			}
		}

		// Results back into the caller's Complex arrays.
		for (k = 0; k < mm && k < s.length; k++)
		{
			s[k].r = sr[k];
			s[k].i = 0.0;
		}
		for (k = 0; k < p && k < e.length; k++)
		{
			e[k].r = er[k];
			e[k].i = 0.0;
		}
		if (wantu)
			for (i = 0; i < n; i++)
				for (k = 0; k < ncu; k++)
					u[i][k] = new Complex(ur[i][k], ui[i][k]);
		if (wantv)
			for (i = 0; i < p; i++)
				for (k = 0; k < p; k++)
					v[i][k] = new Complex(vr[i][k], vi[i][k]);

		return info == 0;
	}

	/**
	 * Truncates the singular values w[0..n-1] (descending) in place: values below cutoff times the
	 * largest one are taken as noise and set to zero.
	 */
	public static void csvd_refine(Complex[] w, double cutoff, int n)
	{
		// This relies on w being descending; w[0] is read even when n is 0. Example: with cutoff
		// 1e-3 and smax 50, values below 0.05 become 0.
		double smax = w[0].r;

		for (int k = 0; k < n; k++)
			if (w[k].r < cutoff * smax)
				w[k].r = 0.0;
	}

	/**
	 * Least-squares solution coef[0..n-1] of H * coef = b, with H = U * diag(w) * V^H the rows x n
	 * matrix decomposed by csvdc_cs_split and b[i] = x[i + offset]. Zero singular values are
	 * left out. Only the first min(rows, n) columns of U are used.
	 */
	public static void csvd_fit(Complex[][] u, Complex[][] v, Complex[] w, Complex[] coef,
			Complex[] x, int rows, int n, int offset)
	{
		int i, j, k;
		// Example: rows = 10, n = 4 gives kmax = 4; U and V are read only up to that column.
		int kmax = Math.min(rows, n);
		// Java zero-fills these arrays, so a skipped k adds nothing to coef.
		double[] tr = new double[n];
		double[] ti = new double[n];

		// t = diag(1/w) * U^H * b
		for (k = 0; k < kmax; k++)
		{
			if (w[k].r == 0.0)
				continue;
			double ar = 0.0, ai = 0.0;
			for (i = 0; i < rows; i++)
			{
				// This accumulates conj(u[i][k]) * b[i]: ar is its real part, ai its imaginary
				// part.
				ar += u[i][k].r * x[i + offset].r + u[i][k].i * x[i + offset].i;
				ai += u[i][k].r * x[i + offset].i - u[i][k].i * x[i + offset].r;
			}
			tr[k] = ar / w[k].r;
			ti[k] = ai / w[k].r;
		}

		// coef = V * t
		for (j = 0; j < n; j++)
		{
			double cr = 0.0, ci = 0.0;
			for (k = 0; k < kmax; k++)
			{
				cr += v[j][k].r * tr[k] - v[j][k].i * ti[k];
				ci += v[j][k].r * ti[k] + v[j][k].i * tr[k];
			}
			coef[j].r = cr;
			coef[j].i = ci;
		}
	}
}
