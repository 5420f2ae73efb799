package lp;

import bravarex.SW_main;
import bravarex.Util;
import bravarex.data_par;
import bravarex.global_par;

public class Lp
{

    /**
     *  imaginary parts of roots smaller than this fraction of the real part are
     *  set to zero
     */
    private static double TOL1 = 2.0E-06;

    /**
     *  fractional roundoff estimate used in the convergence test of laguerre
     */
    private static double TOL2 = 1.0E-07;

    // maximum number of iterations in laguerre
    private static int    MAX_ITER     = 80;

    /**
     * number of iterations after which laguerre takes a fractional step
     * instead of the full one
     */
    private static int    MT           = 10;

     /**
      * linear prediction using singular value decomposition method of Zhu and Bax
      */
    public static boolean do_ZhuBax_LP(SW_main.direction dir, global_par gp,
            data_par p, data_par q, data_par p_ind, data_par q_ind)
    {
        int npts;
        int length;
        int nprd;
        float cutoff;
        int size;
        int n_total;

        if (dir == SW_main.direction.DIRECT)
        {
            // TD counts real values, so npts is the number of complex points. x also holds |nprd|
            // extra points, which receive the prediction.
            npts = q.TD / 2;
            length = p.lp_coef;
            nprd = p.lp_pred / 2;
            cutoff = (float) p.lp_cutoff;
            size = q.SI;
        }
        else
        {
            // In QF mode TD is used as the point count without halving.
            if (p_ind.MC2 == SW_main.det_modes_IND.QF)
                npts = q_ind.TD;
            else
                npts = q_ind.TD / 2;
            length = p_ind.lp_coef;
            nprd = p_ind.lp_pred / 2;
            cutoff = (float) p_ind.lp_cutoff;
            size = q_ind.SI;
        }
        n_total = npts + Math.abs(nprd);

        Complex[] x = new Complex[n_total];

        int i;
        int j;

        for (i = 0; i < n_total; i++)
            x[i] = new Complex(0.0, 0.0);

        // Interleaved real/imaginary pairs are read only up to SI complex points. Points past that
        // stay zero.
        for (j = 0, i = 0; i < npts && i < size; i++)
        {
                x[j].r = gp.proc_buffer[2 * i];
                x[j].i = gp.proc_buffer[2 * i + 1];
                j++;
        }

        if (!Zhu_Bax_lp(x, npts, length, Math.abs(nprd), cutoff))
        {
            Util.log_error("Zhu-Bax  LP routine returns error");
            return false;
        }

        //success
        if (dir == SW_main.direction.DIRECT)
        {
            // td_eff is capped at 2*SI so the copy back stays within the SI complex points of the
            // buffer.
            q.td_eff = 2 * npts + 2 * nprd;
            if (q.td_eff > 2 * size)
                q.td_eff = 2 * size;
            for (i = 0; i < q.td_eff / 2; i++)
            {
                gp.proc_buffer[2 * i] = x[i].r;
                gp.proc_buffer[2 * i + 1] = x[i].i;
            }
            return true;
        }

        q_ind.td_eff = 2 * npts + 2 * nprd;
        if (q_ind.td_eff > 2 * size)
            q_ind.td_eff = 2 * size;
        for (i = 0; i < q_ind.td_eff / 2; i++)
        {
            gp.proc_buffer[2 * i] = x[i].r;
            gp.proc_buffer[2 * i + 1] = x[i].i;
        }
        return true;
    }

    /**
     *  linear prediction using singular value decomposition method of Zhu and Bax,
     *  with the parameters taken from p and q.
     */

    public static boolean do_ZhuBax_LP(global_par gp, data_par p, data_par q)
    {
        int npts = q.TD / 2;
        int length = p.lp_coef;
        int nprd = p.lp_pred / 2;
        float cutoff = (float) p.lp_cutoff;

        int n_total;
        n_total = npts + Math.abs(nprd);

        Complex[] x = new Complex[n_total];

        int i;
        int j;

        int size = q.SI;

        for (i = 0; i < n_total; i++)
            x[i] = new Complex(0.0, 0.0);

        for (j = 0, i = 0; i < npts && i < size; i++)
        {
            x[j].r = gp.proc_buffer[2 * i];
            x[j].i = gp.proc_buffer[2 * i + 1];
            j++;
        }

        if (!Zhu_Bax_lp(x, npts, length, Math.abs(nprd), cutoff))
        {
            Util.log_error("Zhu-Bax LP routine returns error");
            return false;
        }
        // success
        q.td_eff = 2 * npts + 2 * nprd;

        if (q.td_eff > 2 * size)
            q.td_eff = 2 * size;
        for (i = 0; i < q.td_eff / 2; i++)
        {
            gp.proc_buffer[2 * i] = x[i].r;
            gp.proc_buffer[2 * i + 1] = x[i].i;
        }
        return true;
    }
    /**
     * routine for backward linear prediction on the real data in the
     * processing buffer; this is not the Zhu-Bax algorithm
     */
    public static void do_back_lp_f2(global_par gp, data_par p, data_par q)
    {
        // lp_input may be at most half of TD.
        if (p.lp_input > q.TD / 2)
        {
            Util.show_and_log("LP Backwards: too many input points");
            return;
        }

        // Only min(SI, TD) values are copied. The rest of data_real stays zero.
        int n = (p.SI < q.TD) ? p.SI : q.TD;
        double[] data_real = new double[q.TD];

        for (int i = 0; i < n; i++)
            data_real[i] = gp.proc_buffer[i];
                lp_back(data_real, p.lp_coef, p.lp_input, p.lp_pred,
                    p.lp_cutoff);
        for (int i = 0; i < n; i++)
            gp.proc_buffer[i] = data_real[i];

    }
    

    /**
     *  The functions in the remainder of the file are the implementation of the
     *  Zhu-Bax LP prediction algorithm
     * 
     */
    
    private static boolean Zhu_Bax_lp(Complex[] x, int npoints, int n,
            int npred, double cutoff)
    {
        int i;
        int j;
        int m;
        boolean polish = false; // roots are not polished
        Complex[][] u;
        Complex[][] v;
        Complex[] w = null;
        Complex[] t1 = null;
        Complex[] c = null;
        Complex[] d = null;
        Complex[] c_roots = null;
        Complex[] d_roots = null;
        Complex s = null;
        Complex z = null;
        Complex temp;

        m = npoints - n - 1;

        // If npoints < n then m+1 is negative, so allocation throws NegativeArraySizeException and
        // the method returns false here.
        try
        {
            u = new Complex[m + 1][n];
            v = new Complex[n][n];
        }

        catch (Exception ex)
        {
            Util.show_and_log("LP: u, v, allocation error "
                    + ex.getMessage());
            return false;
        }

        for (i = 0; i < n; i++)
            for (j = 0; j < n; j++)
                v[i][j] = new Complex(0.0, 0.0);

        w = new Complex[n];
        for (i = 0; i < n; i++)
            w[i] = new Complex(0.0, 0.0);

        t1 = new Complex[n + 1];
        for (i = 0; i < n + 1; i++)
            t1[i] = new Complex(0.0, 0.0);

        c = new Complex[n + 1];
        for (i = 0; i < n + 1; i++)
            c[i] = new Complex(0.0, 0.0);

        d = new Complex[n + 1];
        for (i = 0; i < n + 1; i++)
            d[i] = new Complex(0.0, 0.0);

        c_roots = new Complex[n];
        for (i = 0; i < n; i++)
            c_roots[i] = new Complex(0.0, 0.0);

        d_roots = new Complex[n];
        for (i = 0; i < n; i++)
            d_roots[i] = new Complex(0.0, 0.0);

        s = new Complex(0.0, 0.0);
        z = new Complex(0.0, 0.0);

        // The actual linear prediction algorithm
        // Stage 1: construct Hankel Matrix

        for (i = 0; i < m; i++)
            for (j = 0; j < n; j++)
            {
                u[i][j] = new Complex(0.0, 0.0);
                // Entry (i,j) is x[i+j+1], so each anti-diagonal repeats one sample and x[0] never
                // enters the matrix.
                u[i][j].r = x[i + j + 1].r;
                u[i][j].i = x[i + j + 1].i;
            }

        // Stage 2: Singular value Decomposition

        if (!Csvd.csvdc_cs_split(u, m, n, w, t1, u, v, 21, cutoff
                * SW_main.gp.raw_max))
        {
            Util.log_error("LP error forward_backward_lp(): Complex svd failed, no convergence");
            Complex.zero_vector(x, npoints, npred);
            return false;
        }
        Csvd.csvd_refine(w, cutoff, n);

        // Stage 3: Fit coefficients with refined singular values

        Csvd.csvd_fit(u, v, w, c, x, m, n, n + 1);

        // The polynomial is monic. Negating the n prediction coefficients turns them into its
        // lower coefficients, and root finding then sees z^n - sum c[j] z^j.
        c[n].r = 1.0;
        c[n].i = 0.0;

        negate_vector(c, n);

        // Roots outside the unit circle are reflected inward, and the coefficients are rebuilt so
        // that forward prediction does not grow.
        poly_roots(c, n, c_roots, polish, t1);
        reflect_roots(c_roots, n);
        poly_coeffs(c, n, c_roots);

        // Stage 4: Fit coefficients for backward prediction

        Csvd.csvd_fit(u, v, w, d, x, m, n, 0);

        d[n].r = 1.0;
        d[n].i = 0.0;

        negate_vector(d, n);

        // The backward coefficients are reversed in order, and their roots are conjugated before
        // reflection, so they can be averaged with the forward set as one forward filter.
        for (i = 0; i < n / 2; i++)
        {
            temp = new Complex(0.0, 0.0);
            temp.r = d[i].r;
            temp.i = d[i].i;
            d[i].r = d[n - i - 1].r;
            d[i].i = d[n - i - 1].i;
            d[n - i - 1].r = temp.r;
            d[n - i - 1].i = temp.i;
        }

        poly_roots(d, n, d_roots, polish, t1);

        for (i = 0; i < n; i++)
            d_roots[i].conj();

        reflect_roots(d_roots, n);
        poly_coeffs(d, n, d_roots);

        // c and d are all stable, ready to use (as above)

        Complex.complex_add_vect(c, c, d, n);
        Complex.complex_scale_vect(c, 0.5, n);

        negate_vector(c, n);

        poly_roots(c, n, c_roots, polish, t1);
        reflect_roots(c_roots, n);
        poly_coeffs(c, n, c_roots);

        // Stage 5: Predict points from coefficients

        for (i = 0; i < npred; i++)
        {
            s.zero();
            for (j = 0; j < n; j++)
            {
                // Point npoints+i is predicted from the n points just before it. For i>0 these
                // include points already predicted, e.g. with n=4 and i=1 it uses
                // x[npoints-3]..x[npoints].
                z = Complex.mult(c[j], x[npoints - n + i + j]);
                s = Complex.add(s, z);
            }
            x[npoints + i].r = s.r;
            x[npoints + i].i = s.i;
        }

        return true;
    }

    /**
     * Backward linear prediction of the first n_points points of data. The
     * coefficients are the least-squares solution found through the singular
     * value decomposition; if it fails they stay zero and the predicted points
     * are set to zero.
     * 
     * @param data array of points
     * @param n_coef number of coefficients
     * @param n_input number of points used for prediction
     * @param n_points number of points to predict
     * @param cutoff
     */
    private static void lp_back(double[] data, int n_coef, int n_input,
            int n_points, double cutoff)
    {
        int i;
        int j;
        int k;
        int m;
        double s;

        boolean converged = false;

        /* allocate storage */

        double[][] u = new double[n_input][n_coef];
        double[] x = new double[n_coef];
        double[] d = new double[n_input];

        /* first set up matrix for invers */

        for (j = 0; j < n_input; j++)
            for (k = 0; k < n_coef; k++)
            {
                // The largest index read is n_input+n_coef+n_points-1, which must stay below the
                // length of data.
                u[j][k] = data[j + k + n_points + 1];
            }

        /* invert through the complex SVD, the imaginary parts being zero */
        Complex[][] cu = new Complex[n_input][n_coef];
        Complex[][] v = new Complex[n_coef][n_coef];
        Complex[] w = new Complex[n_coef];
        Complex[] e = new Complex[n_coef + 1];
        Complex[] c = new Complex[n_coef];
        Complex[] cd = new Complex[n_input];
        for (j = 0; j < n_input; j++)
            for (k = 0; k < n_coef; k++)
                cu[j][k] = new Complex(u[j][k], 0.0);
        for (k = 0; k < n_coef; k++)
        {
            for (j = 0; j < n_coef; j++)
                v[k][j] = new Complex(0.0, 0.0);
            w[k] = new Complex(0.0, 0.0);
            e[k] = new Complex(0.0, 0.0);
            c[k] = new Complex(0.0, 0.0);
        }
        e[n_coef] = new Complex(0.0, 0.0);
        converged = Csvd.csvdc_cs_split(cu, n_input, n_coef, w, e, cu, v, 21, 0.0);

        if (converged)
        {
            for (j = 0; j < n_input; j++)
            {
                d[j] = data[j + n_points];
                cd[j] = new Complex(d[j], 0.0);
            }
            Csvd.csvd_refine(w, cutoff, n_coef);
            Csvd.csvd_fit(cu, v, w, c, cd, n_input, n_coef, 0);
            for (k = 0; k < n_coef; k++)
                x[k] = c[k].r;
        }

        /* no inversion: clear the coefficients */
        else
            for (i = 0; i < n_coef; i++)
                x[i] = 0.0;

        /* predict backwards */

        for (m = n_points - 1; m >= 0; m--)
        {
            s = 0.0;
            for (k = 0; k < n_coef; k++)
                s += x[k] * data[m + k + 1];
            data[m] = s;
        }
    }

    /**
     * negates the first n elements of v
     * 
     * @param v
     * @param n
     */
    private static void negate_vector(Complex[] v, int n)
    {
        int j;

        for (j = 0; j < n; j++)
        {
            v[j].r = -v[j].r;
            v[j].i = -v[j].i;
        }
    }

    /*
     * 
     * reflection in unit circle
     * 
     * Roots outside the unit circle are replaced by z / |z|^2, which keeps the
     * phase and gives a stable filter.
     */

    private static void reflect_roots(Complex[] z, int n)
    {
        double abs_z;
        int i = 0;

        for (i = 0; i < n; i++)
        {
            // This is the squared modulus, so scaling by its inverse gives z/|z|^2. For example a
            // root at 2 becomes 0.5 with the same phase.
            abs_z = z[i].r * z[i].r + z[i].i * z[i].i;
            if (abs_z > 1.0)
            {
                abs_z = 1. / abs_z;
                z[i].r = z[i].r * abs_z;
                z[i].i = z[i].i * abs_z;
            }
        }
        return;
    }

    /**
     * Rebuilds c[0..n-1] as the negated lower coefficients of the monic polynomial with these
     * roots. c[n] is not touched. For roots r0 and r1 this gives c[1]=r0+r1 and c[0]=-r0*r1.
     */
    private static void poly_coeffs(Complex[] c, int n, Complex[] c_roots)
    {
        int i;
        int j;
        Complex z = new Complex(0.0, 0.0);

        // Construct coefficients c[i], i = 0, ..n-1 from complex roots c_roots
        c[0].r = c_roots[0].r;
        c[0].i = c_roots[0].i;

        for (i = 1; i < n; i++)
        {
            c[i] = Complex.add(c[i - 1], c_roots[i]);
            // Multiplies the running polynomial by (z - c_roots[i]) while working in negated form:
            // c[j] = c[j-1] - r*c[j].
            for (j = (i - 1); j > 0; j--)
            {
                z = Complex.mult(c[j], c_roots[i]);
                c[j] = Complex.sub(c[j - 1], z);
            }
            z = Complex.mult(c_roots[i], c[0]);
            c[0].r = z.r;
            c[0].i = z.i;
            c[0].r = c[0].r * -1.0;
            c[0].i = c[0].i * -1.0;
        }
    }

    private static boolean poly_roots(Complex[] a, int n, Complex[] roots,
            boolean polish, Complex[] w)
    {
        int i;
        int j;
        Complex x = new Complex(0.0, 0.0);
        Complex b = new Complex(0.0, 0.0);
        Complex c = new Complex(0.0, 0.0);
        Complex d = new Complex(0.0, 0.0);

        // Root finding works on the copy in w, so a is unchanged and can be used for polishing. w
        // needs n+1 entries.
        Complex.complex_copy(w, a, n + 1);

        for (j = n - 1; j >= 0; j--)
        {
            x.zero();
            // If Laguerre fails from 0, it restarts from 1 and then from i. It returns false only
            // if all three starts fail.
            if (!laguerre(w, j + 1, x))
            {
                x.r = 1.0;
                x.i = 0.0;
                if (!laguerre(w, j + 1, x))
                {
                    x.r = 0.0;
                    x.i = 1.0;
                    if (!laguerre(w, j + 1, x))
                        return false;
                }
            }
            // A root is treated as real when its imaginary part is within TOL1 of its real part.
            if ((Math.abs(x.i) <= TOL1 * Math.abs(x.r)))
                x.i = 0.0;
            roots[j].r = x.r;
            roots[j].i = x.i;
            // Synthetic division by (z - x) deflates w to degree j for the next root.
            b.r = w[j + 1].r;
            b.i = w[j + 1].i;
            for (i = j; i >= 0; i--)
            {
                c.i = w[i].i;
                c.r = w[i].r;
                w[i].r = b.r;
                w[i].i = b.i;
                d = Complex.mult(x, b);
                b = Complex.add(d, c);
            }
        }

        // Polish the roots using complex Laguerre routine if requested

        if (polish)
        {
            for (j = 0; j < n; j++)
                if (!laguerre(a, n, roots[j]))
                {
                    return false;
                }
        }

        // Finally sort the roots by real part:

        for (j = 1; j < n; j++)
        {
            x.r = roots[j].r;
            x.i = roots[j].i;
            for (i = (j - 1); i >= 0; i--)
            {
                if (roots[i].r <= x.r) break;
                roots[i + 1].r = roots[i].r;
                roots[i + 1].i = roots[i].i;
            }
            roots[i + 1].r = x.r;
            roots[i + 1].i = x.i;
        }
        return true;
    }

    /*
     * finds one root of the polynomial of degree n with complex coefficients
     * a[i].r and a[i].i by Laguerre's method, starting from x and returning
     * the root in x.
     */

    private static boolean laguerre(Complex[] a, int n, Complex x)
    {
        int i;
        int j;
        Complex b = null;
        Complex d = null;
        Complex f = null;
        Complex g = null;
        Complex h = null;
        Complex g2 = null;
        Complex s = null;
        Complex gp = null;
        Complex gm = null;
        Complex dx = null;
        Complex x1 = null;
        Complex t = null;
        double[] frac = new double[] { 0.5, .25, .75, .13, .38, .62, .88, 1.0 };

        double err;
        double abx;
        double abp;
        double abm;

        b = new Complex(0.0, 0.0);
        d = new Complex(0.0, 0.0);
        f = new Complex(0.0, 0.0);
        g = new Complex(0.0, 0.0);
        h = new Complex(0.0, 0.0);
        g2 = new Complex(0.0, 0.0);
        s = new Complex(0.0, 0.0);
        gp = new Complex(0.0, 0.0);
        gm = new Complex(0.0, 0.0);
        dx = new Complex(0.0, 0.0);

        x1 = new Complex(0.0, 0.0);
        t = new Complex(0.0, 0.0);
        for (j = 0; j < MAX_ITER; j++)
        {

            // Loop over iterations

            b.r = a[n].r;
            b.i = a[n].i;
            err = Complex.Abs(b);
            d.zero();
            f.zero();
            abx = Complex.Abs(x);

            // Horner evaluation: b becomes p(x), d becomes p'(x), and f becomes p''(x)/2, which is
            // why f is doubled below. err builds a bound on the rounding error of b.
            for (i = n - 1; i >= 0; i--)
            {
                // Efficient computation of polynomial and its 1st two derivatives

                t = Complex.mult(x, f);
                f = Complex.add(t, d);
                t = Complex.mult(x, d);
                d = Complex.add(t, b);
                t = Complex.mult(x, b);
                b = Complex.add(t, a[i]);
                err = Complex.Abs(b) + abx * err;

            }

            /*
             * Estimate of roundoff error in evaluationg polynomial
             */

            err = TOL2 * err;

            /* Test if on root, otherwise continue */

            if (Complex.Abs(b) <= err) return true;

            /* The generic case: use Laguerre's formula */

            g = Complex.div(d, b);
            g2 = Complex.mult(g, g);
            f.r = f.r * 2.0;
            f.i = f.i * 2.0;
            t = Complex.div(f, b);
            h = Complex.sub(g2, t);
            h.r = h.r * n;
            h.i = h.i * n;
            t = Complex.sub(h, g2);
            t.r = t.r * (n - 1);
            t.i = t.i * (n - 1);
            s = Complex.Sqrt(t);
            gp = Complex.add(g, s);
            gm = Complex.sub(g, s);
            abp = Complex.Abs(gp);
            abm = Complex.Abs(gm);

            // Takes the denominator with the larger modulus, which gives the smaller and more
            // reliable step.
            if (abp < abm)
            {
                gp.r = gm.r;
                gp.i = gm.i;
            }

            if ((Math.max(abp, abm) > 0.))
            {
                t.r = n;
                t.i = 0.0;
                dx = Complex.div(t, gp);
            }
            else
            {
                // If both denominators vanish, it steps to a point at radius 1+|x| whose angle
                // changes with the iteration, so the search can leave the stuck point.
                dx.r = (1. + abx) * Math.cos(j + 1);
                dx.i = (1. + abx) * Math.sin(j + 1);
            }

            x1 = Complex.sub(x, dx);

            // A step that no longer changes x counts as convergence.
            if (Complex.complex_equal(x1, x)) return true;

            // iteration step
            if ((j + 1) % MT != 0)
            {
                x.r = x1.r;
                x.i = x1.i;
            }
            else
            {
                // Every MT steps, take only a fraction of the step
                i = j / MT;
                dx.r = dx.r * frac[i];
                dx.i = dx.i * frac[i];
                x.r = x.r - dx.r;
                x.i = x.i - dx.i;
            }
        }
        return false; // fall through: too many iterations
    }

   

}
