package blas;

import lp.Complex;

public class Blas {

    /**
     * The sum of the absolute parts is a cheaper magnitude than cabs and is never smaller than it.
     * For example, 3+4i gives 7 here and 5 from cabs.
     */
    public static double cabs1(Complex x) {
	return (Math.abs(x.r) + Math.abs(x.i));
    }

    public static double cabs1(double xr, double xi) {
	return (Math.abs(xr) + Math.abs(xi));
    }

    public static double cabs(Complex x) {
	return (Math.sqrt((x.r) * (x.r) + (x.i) * (x.i)));
    }

    public static double cabs(double xr, double xi) {
	return (Math.sqrt((xr * xr + xi * xi)));
    }

    /**
     * Gives a value with the magnitude of x1 and the direction of x2.
     */
    public static Complex csign(Complex x1, Complex x2) {
	return Complex.mult(cabs(x1), Complex.div(x2, cabs(x2)));
    }

    /**
     * Multiplies rows begin..begin+nrow-1 of column j by a in place. If nrow <= 0, nothing is
     * touched.
     */
    public static void colscal(int nrow, Complex a, Complex x[][], int begin, int j) {
	if (nrow <= 0) {
	    return;
	} else {
	    int end = begin + nrow - 1;
	    for (int i = begin; i <= end; i++) {
		x[i][j] = Complex.mult(x[i][j], a);
	    }
	}
    }

    public static void colscal(int nrow, double ar, double ai, double xr[][], double xi[][], int begin, int j) {
	double tempr = 0.0;
	double tempi = 0.0;
	if (nrow <= 0) {
	    return;
	}

	int end = begin + nrow - 1;

	for (int i = begin; i <= end; i++) {
	    // Both products read the old real and imaginary parts, so neither may be stored until both
	    // are computed.
	    tempr = xr[i][j] * ar - xi[i][j] * ai;
	    tempi = xr[i][j] * ai + xi[i][j] * ar;
	    xr[i][j] = tempr;
	    xi[i][j] = tempi;
	}
    }

    public static void dscalp(int nrow, Complex a, Complex x[], int begin) {
	if (nrow <= 0) {
	    return;
	}

	int end = begin + nrow - 1;
	for (int i = begin; i <= end; i++) {
	    x[i] = Complex.mult(x[i], a);
	}
    }

    public static void dscalp(int nrow, double ar, double ai, double xr[], double xi[], int begin) {
	double prod_r = 0.0;
	double prod_i = 0.0;
	if (nrow <= 0) {
	    return;
	}

	int end = begin + nrow - 1;
	for (int i = begin; i <= end; i++) {
	    prod_r = ar * xr[i] - ai * xi[i];
	    prod_i = ar * xi[i] + ai * xr[i];
	    xr[i] = prod_r;
	    xi[i] = prod_i;
	}
    }

    /**
     * Returns the Euclidean norm of rows begin..begin+nrow-1 of column j, treating real and
     * imaginary parts as separate entries. It keeps the invariant norm = scale * sqrt(sqr), where
     * scale is the largest magnitude seen so far, so no square of a raw entry is formed.
     */
    public static double colnrm2(int nrow, Complex x[][], int begin, int j) {
	double scale = 0.0;
	double sqr = 0.0;
	double absxij = 0.0;
	double xwork = 0.0;
	if (nrow < 1) {
	    return 0.0;
	} else if (nrow == 1) {
	    return cabs(x[begin][j]);
	} else {
	    int end = begin + nrow - 1;
	    scale = 0.0;
	    // The 1.0 never counts. The first nonzero part finds scale < absxij, so xwork is 0 and sqr
	    // resets to exactly 1. If every part is zero, the result is 0 * sqrt(1) = 0.
	    sqr = 1.0;
	    for (int i = begin; i <= end; i++) {
		if (x[i][j].r != 0.0) {
		    absxij = Math.abs(x[i][j].r);
		    if (scale < absxij) {
			xwork = (scale / absxij);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxij;
		    } else {
			xwork = (absxij / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
		if (x[i][j].i != 0.0) {
		    absxij = Math.abs(x[i][j].i);
		    if (scale < absxij) {
			xwork = (scale / absxij);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxij;
		    } else {
			xwork = (absxij / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
	    }

	    // For parts 3 then 4: after 3, scale=3 and sqr=1. Then 4 gives xwork=0.75,
	    // sqr=1+0.5625=1.5625 and scale=4, so the result is 4*1.25=5.
	    return scale * Math.sqrt(sqr);
	}
    }

    /**
     * Same scaled accumulation as the Complex version, reading parts from the xr and xi arrays.
     */
    public static double colnrm2(int nrow, double xr[][], double xi[][], int begin, int j) {
	double scale = 0.0;
	double sqr = 0.0;
	double absxij = 0.0;
	double xwork = 0.0;
	if (nrow < 1) {
	    return 0.0;
	} else if (nrow == 1) {
	    return cabs(xr[begin][j], xi[begin][j]);
	} else {
	    int end = begin + nrow - 1;
	    scale = 0.0;
	    sqr = 1.0;
	    for (int i = begin; i <= end; i++) {
		if (xr[i][j] != 0.0) {
		    absxij = Math.abs(xr[i][j]);
		    if (scale < absxij) {
			xwork = (scale / absxij);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxij;
		    } else {
			xwork = (absxij / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
		if (xi[i][j] != 0.0) {
		    absxij = Math.abs(xi[i][j]);
		    if (scale < absxij) {
			xwork = (scale / absxij);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxij;
		    } else {
			xwork = (absxij / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
	    }

	    return scale * Math.sqrt(sqr);
	}
    }

    // Computes the Euclidean norm of a complex vector.
    // Parameters:
    // nrow - the length of the vector whose Euclidean norm has to be
    // computed
    // x - a complex array containing the starting element of the vector
    // to be operated on
    // begin - the index of the first element to be examined
    // Returns:
    // the Euclidean norm of the vector

    public static double cnrm2p(int nrow, Complex x[], int begin) {
	double scale = 0.0;
	double sqr = 0.0;
	double absxi = 0.0;
	double xwork = 0.0;
	if (nrow < 1) {
	    return 0.0;
	} else if (nrow == 1) {
	    return cabs(x[begin]);
	} else {
	    int end = begin + nrow - 1;
	    scale = 0.0;
	    sqr = 1.0;
	    for (int i = begin; i <= end; i++) {
		if (x[i].r != 0.0) {
		    absxi = Math.abs(x[i].r);
		    if (scale < absxi) {
			xwork = (scale / absxi);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxi;
		    } else {
			xwork = (absxi / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
		if (x[i].i != 0.0) {
		    absxi = Math.abs(x[i].i);
		    if (scale < absxi) {
			xwork = (scale / absxi);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxi;
		    } else {
			xwork = (absxi / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
	    }

	    return scale * Math.sqrt(sqr);
	}
    }

    // Computes the Euclidean norm of a complex vector stored as separate
    // real and imaginary arrays.
    // Parameters:
    // nrow - the length of the vector whose Euclidean norm has to be
    // computed
    // xr - the real parts of the vector to be operated on
    // xi - the imaginary parts of the vector to be operated on
    // begin - the index of the first element to be examined
    // Returns:
    // the Euclidean norm of the vector

    public static double cnrm2p(int nrow, double xr[], double xi[], int begin) {
	double scale = 0.0;
	double sqr = 0.0;
	double absxi = 0.0;
	double xwork = 0.0;
	if (nrow < 1) {
	    return 0.0;
	} else if (nrow == 1) {
	    return cabs(xr[begin], xi[begin]);
	} else {
	    int end = begin + nrow - 1;
	    scale = 0.0;
	    sqr = 1.0;
	    for (int i = begin; i <= end; i++) {
		if (xr[i] != 0.0) {
		    absxi = Math.abs(xr[i]);
		    if (scale < absxi) {
			xwork = (scale / absxi);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxi;
		    } else {
			xwork = (absxi / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
		if (xi[i] != 0.0) {
		    absxi = Math.abs(xi[i]);
		    if (scale < absxi) {
			xwork = (scale / absxi);
			sqr = 1.0 + sqr * xwork * xwork;
			scale = absxi;
		    } else {
			xwork = (absxi / scale);
			sqr = sqr + xwork * xwork;
		    }
		}
	    }

	    return scale * Math.sqrt(sqr);
	}
    }

    /**
     * Conjugates column j1, giving sum of conj(x[i][j1]) * x[i][j2]. Swapping j1 and j2 yields the
     * conjugate result.
     */
    public static Complex coldot(int nrow, Complex x[][], int begin, int j1, int j2) {
	Complex coldot_ret = new Complex(0.0, 0.0);
	if (nrow <= 0) {
	    return coldot_ret;
	} else {
	    int end = begin + nrow - 1;
	    for (int i = begin; i <= end; i++) {
		coldot_ret = Complex.add(coldot_ret, Complex.mult(Complex.conjf(x[i][j1]), x[i][j2]));
	    }
	    return coldot_ret;
	}
    }

    public static Complex coldot(int nrow, double xr[][], double xi[][], int begin, int j1, int j2) {
	Complex coldot_ret = new Complex(0.0, 0.0);
	if (nrow <= 0) {
	    return coldot_ret;
	} else {
	    int end = begin + nrow - 1;
	    double xcr = 0.0;
	    double xci = 0.0;
	    double tr = 0.0;
	    double ti = 0.0;
	    for (int i = begin; i <= end; i++) {
		xcr = xr[i][j1];
		// Negating the imaginary part forms conj(x[i][j1]) before multiplying.
		xci = -xi[i][j1];
		tr = xcr * xr[i][j2] - xci * xi[i][j2];
		ti = xcr * xi[i][j2] + xci * xr[i][j2];
		coldot_ret = Complex.add(coldot_ret, new Complex(tr, ti));
	    }
	    return coldot_ret;
	}
    }

    public static void colaxpy(int nrow, Complex a, Complex x[][], int begin, int j1, int j2) {
	if (nrow <= 0) {
	    return;
	} else if ((Math.abs(a.r) + Math.abs(a.i)) == 0.0) {
	    return;
	} else {
	    int end = begin + nrow - 1;
	    for (int i = begin; i <= end; i++) {
		x[i][j2] = Complex.add(x[i][j2], Complex.mult(a, x[i][j1]));
	    }
	}
    }

    public static void colaxpy(int nrow, double ar, double ai, double xr[][], double xi[][], int begin, int j1,
	    int j2) {
	double prod_r = 0.0;
	double prod_i = 0.0;
	if (nrow <= 0) {
	    return;
	} else if ((Math.abs(ar) + Math.abs(ai)) == 0.0) {
	    return;
	} else {
	    int end = begin + nrow - 1;
	    for (int i = begin; i <= end; i++) {
		prod_r = ar * xr[i][j1] - ai * xi[i][j1];
		prod_i = ar * xi[i][j1] + ai * xr[i][j1];
		xr[i][j2] = xr[i][j2] + prod_r;
		xi[i][j2] = xi[i][j2] + prod_i;
	    }
	}
    }

    //Swaps two columns of a complex two-dimensional array
    public static void colswap(int n, Complex x[][], int j1, int j2) {
	Complex temp;
	if (n <= 0)
	    return;
	// Unlike the other column routines, this always starts at row 0 and covers rows 0..n-1.
	for (int i = 0; i < n; i++) {
	    temp = x[i][j1];
	    x[i][j1] = x[i][j2];
	    x[i][j2] = temp;
	}
    }

    public static void colswap(int n, double xr[][], double xi[][], int j1, int j2) {
	double tempr = 0.0;
	double tempi = 0.0;
	if (n <= 0)
	    return;
	for (int i = 0; i < n; i++) {
	    tempr = xr[i][j1];
	    tempi = xi[i][j1];
	    xr[i][j1] = xr[i][j2];
	    xi[i][j1] = xi[i][j2];
	    xr[i][j2] = tempr;
	    xi[i][j2] = tempi;
	}
    }

    /**
     * A y of zero, including -0.0, counts as non-negative and returns |x|.
     */
    public static double sign(double x, double y) {
	if (y >= 0.0) {
	    return Math.abs(x);
	} else {
	    return -Math.abs(x);
	}
    }

    // Generates a Givens plane rotation.
    // On entry rotvec[0] = a and rotvec[1] = b. On return rotvec holds
    // {r, z, c, s}, where r = sqrt(a^2+b^2) carrying the sign of whichever
    // of a and b is larger in magnitude, c = a/r, s = b/r and z is the
    // reconstruction value of the rotation.

    public static void rotg(double[] rotvec) {
	double a = 0.0;
	double b = 0.0;
	double c = 0.0;
	double ra = 0.0;
	double rb = 0.0;
	double r = 0.0;
	double s = 0.0;
	double z = 0.0;
	a = rotvec[0];
	b = rotvec[1];
	// roe is whichever of a and b is larger in magnitude, with b on ties. r takes its sign, so c
	// or s for that input is positive.
	double roe = b;
	if (Math.abs(a) > Math.abs(b)) {
	    roe = a;
	}
	// Dividing by |a|+|b| before squaring keeps ra and rb within [-1,1], so the sum of squares
	// cannot overflow for large a or b.
	double scale = Math.abs(a) + Math.abs(b);
	if (scale != 0.0) {
	    ra = a / scale;
	    rb = b / scale;
	    r = scale * Math.sqrt(ra * ra + rb * rb);
	    r = sign(1.0, roe) * r;
	    c = a / r;
	    s = b / r;
	    z = 1.0;
	    // z is s when |a|>|b|, 1/c when |b|>=|a| and c is nonzero, otherwise 1. For a=3, b=4: r=5,
	    // c=0.6, s=0.8 and z=1/0.6, about 1.667.
	    if (Math.abs(a) > Math.abs(b)) {
		z = s;
	    }
	    if (Math.abs(b) >= Math.abs(a) && c != 0.0) {
		z = 1.0 / c;
	    }
	} else {
	    // With a=b=0 the rotation is the identity, and r and z are both 0.
	    c = 1.0;
	    s = 0.0;
	    r = 0.0;
	    z = 0.0;
	}
	a = r;
	b = z;
	rotvec[0] = a;
	rotvec[1] = b;
	rotvec[2] = c;
	rotvec[3] = s;
    }

    // Applies a plane rotation to columns j1 and j2 of a complex
    // two-dimensional array x. The cosine parameter of the rotation is c
    // (real) the sine parameter of the rotation is s (also real)

    public static void colrot(int n, Complex x[][], int j1, int j2, double c, double s) {
	if (n <= 0)
	    return;

	Complex temp;
	for (int i = 0; i < n; i++) {
	    // Both new columns must be built from the old values. temp holds the new j1 until j2 has
	    // been computed from the old j1.
	    temp = Complex.add(Complex.mult(c, x[i][j1]), Complex.mult(s, x[i][j2]));
	    x[i][j2] = Complex.sub(Complex.mult(c, x[i][j2]), Complex.mult(s, x[i][j1]));
	    // This writes into the object already stored at x[i][j1] rather than storing temp, so
	    // anything else referring to that object sees the rotated value.
	    x[i][j1].r = temp.r;
	    x[i][j1].i = temp.i;
	}
    }

    public static void colrot(int n, double xr[][], double xi[][], int j1, int j2, double c, double s) {
	if (n <= 0)
	    return;

	double tempr = 0.0;
	double tempi = 0.0;

	for (int i = 0; i < n; i++) {
	    // The new j1 is held in temps until the j2 update has read the old j1.
	    tempr = c * xr[i][j1] + s * xr[i][j2];
	    tempi = c * xi[i][j1] + s * xi[i][j2];
	    xr[i][j2] = c * xr[i][j2] - s * xr[i][j1];
	    xi[i][j2] = c * xi[i][j2] - s * xi[i][j1];
	    xr[i][j1] = tempr;
	    xi[i][j1] = tempi;
	}
    }

    //   ---------------------------------------------------------------------
// complex vaxpy operator: given a complex column x and a scalar
// a, sets y <- y + a * x
// and returns y in y
// parameter list:
// nrow: length of the vectors
// a: complex coefficient
// x: column j of a two-dimensional array
// y: vector to be updated
// begin: position of the first element of vectors x and y
// j: column index
    public static void colvaxpy(int nrow, Complex a, Complex x[][], Complex y[], int begin, int j) {
	if (nrow <= 0) {
	    return;
	}
	if (a.r == 0.0 && a.i == 0.0) {
	    return;
	}

	int end = begin + nrow - 1;
	for (int i = begin; i <= end; i++) {
	    y[i] = Complex.add(y[i], Complex.mult(a, x[i][j]));
	}
    }

    public static void colvaxpy(int nrow, double ar, double ai, double xr[][], double xi[][], double yr[], double yi[],
	    int begin, int j) {
	double tempr = 0.0;
	double tempi = 0.0;
	if (nrow <= 0) {
	    return;
	}
	if (ar == 0.0 && ai == 0.0) {
	    return;
	}

	int end = begin + nrow - 1;
	for (int i = begin; i <= end; i++) {
	    tempr = ar * xr[i][j] - ai * xi[i][j];
	    tempi = ar * xi[i][j] + ai * xr[i][j];
	    yr[i] = yr[i] + tempr;
	    yi[i] = yi[i] + tempi;
	}
    }

    //   ------------------------------------------------------------------------
// complex vraxpy operator: given a complex vector y and a scalar
// a, sets x <- x + a * y
// and returns x in x
// parameter list:
// nrow: length of the vectors to be considered
// a: complex coefficient
// y: vector added to the column
// x: column j of a two-dimensional array to be updated
// begin: position of the first element of vectors x and y
// j: column index
    public static void colvraxpy(int nrow, Complex a, Complex y[], Complex x[][], int begin, int j) {
	if (nrow <= 0) {
	    return;
	}
	if (a.i == 0.0 && a.r == 0.0) {
	    return;
	}
	int end = begin + nrow - 1;
	for (int i = begin; i <= end; i++) {
	    x[i][j] = Complex.add(x[i][j], Complex.mult(a, y[i]));
	}
    }

    public static void colvraxpy(int nrow, double ar, double ai, double yr[], double yi[], double xr[][],
	    double xi[][], int begin, int j) {
	double tempr = 0.0;
	double tempi = 0.0;
	if (nrow <= 0) {
	    return;
	}
	if (ai == 0.0 && ar == 0.0) {
	    return;
	}
	int end = begin + nrow - 1;
	for (int i = begin; i <= end; i++) {
	    tempr = ar * yr[i] - ai * yi[i];
	    tempi = ar * yi[i] + ai * yr[i];
	    xr[i][j] = xr[i][j] + tempr;
	    xi[i][j] = xi[i][j] + tempi;
	}
    }

}
