package lp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import bravarex.data_par;
import bravarex.global_par;

class CsvdTest
{
	/** amplitude, frequency (cycles per point), decay per point of three complex exponentials */
	static final double[][] SIG = { { 1.0, 0.05, 0.02 }, { 0.5, -0.17, 0.05 }, { 0.3, 0.31, 0.0 } };

	static Complex point( int k )
	{
		double r = 0, i = 0;
		for( double[] s : SIG )
		{
			double a = s[0] * Math.exp( -s[2] * k );
			r += a * Math.cos( 2 * Math.PI * s[1] * k );
			i += a * Math.sin( 2 * Math.PI * s[1] * k );
		}
		return new Complex( r, i );
	}

	static Complex[] zeros( int n )
	{
		Complex[] z = new Complex[n];
		for( int i = 0; i < n; i++ ) z[i] = new Complex( 0, 0 );
		return z;
	}

	static Complex[][] zeros( int n, int m )
	{
		Complex[][] z = new Complex[n][];
		for( int i = 0; i < n; i++ ) z[i] = zeros( m );
		return z;
	}

	/** Linear prediction as Proc_1D runs it: 64 measured points of a noise-free FID are extended by 64 more. */
	@Test
	void zhuBaxPredictionExtendsATruncatedFid()
	{
		global_par gp = new global_par();
		data_par p = new data_par(), q = new data_par();
		q.TD = 128;
		q.SI = 256;
		p.lp_coef = 8;
		p.lp_pred = 128;
		p.lp_cutoff = 0.01;
		gp.proc_buffer = new double[2 * q.SI];
		// Only the first 64 complex points are measured. td_eff counts values: 64 measured plus 64
		// predicted complex points give 256.
		for( int k = 0; k < 64; k++ )
		{
			gp.proc_buffer[2 * k] = point( k ).r;
			gp.proc_buffer[2 * k + 1] = point( k ).i;
		}
		assertTrue( Lp.do_ZhuBax_LP( gp, p, q ) );
		assertEquals( 256, q.td_eff );
		for( int k = 64; k < 128; k++ )
		{
			// Prediction is checked against the exact signal to 1e-4.
			assertEquals( point( k ).r, gp.proc_buffer[2 * k], 1e-4, "point " + k );
			assertEquals( point( k ).i, gp.proc_buffer[2 * k + 1], 1e-4, "point " + k );
		}
	}

	/** Backward prediction as Proc_1D runs it: the spoiled first points of a noise-free FID come back. */
	@Test
	void backwardPredictionRestoresTheFirstPoints()
	{
		global_par gp = new global_par();
		data_par p = new data_par(), q = new data_par();
		q.TD = 256;
		p.SI = 256;
		p.lp_coef = 12;
		p.lp_input = 64;
		p.lp_pred = 4;
		// TD 256 values are 128 complex points.
		gp.proc_buffer = new double[2 * q.TD];
		for( int k = 0; k < q.TD / 2; k++ )
		{
			gp.proc_buffer[2 * k] = point( k ).r;
			gp.proc_buffer[2 * k + 1] = point( k ).i;
		}
		// lp_pred counts values: the first 4 values, that is 2 complex points, are spoiled and
		// must be restored.
		for( int i = 0; i < p.lp_pred; i++ ) gp.proc_buffer[i] = 5.0;
		Lp.do_back_lp_f2( gp, p, q );
		for( int k = 0; k < p.lp_pred / 2; k++ )
		{
			assertEquals( point( k ).r, gp.proc_buffer[2 * k], 1e-6, "point " + k );
			assertEquals( point( k ).i, gp.proc_buffer[2 * k + 1], 1e-6, "point " + k );
		}
	}

	/** A column that is a combination of two others gives a zero singular value; U S V^H is still X, u given as x. */
	@Test
	void rankDeficientMatrixFactorsWithAZeroSingularValue()
	{
		int n = 6, p = 4;
		// Row n stays null; only rows 0 to n-1 are filled and compared.
		Complex[][] a = new Complex[n + 1][p], x = new Complex[n + 1][p];
		for( int i = 0; i < n; i++ )
		{
			for( int j = 0; j < 3; j++ ) a[i][j] = new Complex( Math.sin( 1 + i * 7 + j * 3 ), Math.cos( i * i + j ) );
			// Column 3 = column 0 + 2i * column 1, so the rank is 3.
			a[i][3] = Complex.add( a[i][0], Complex.mult( new Complex( 0, 2 ), a[i][1] ) );
			// x is a copy because it is overwritten with u; a keeps the original for the check.
			for( int j = 0; j < p; j++ ) x[i][j] = new Complex( a[i][j].r, a[i][j].i );
		}
		Complex[] s = zeros( p );
		Complex[][] v = zeros( p, p );
		assertTrue( Csvd.csvdc_cs_split( x, n, p, s, zeros( p + 1 ), x, v, 21, 0.0 ) );
		// Singular values come real and in descending order.
		for( int k = 1; k < p; k++ ) assertTrue( s[k].r <= s[k - 1].r && s[k].i == 0 );
		assertTrue( s[2].r > 0.1 );
		assertEquals( 0.0, s[3].r, 1e-12 );
		for( int i = 0; i < n; i++ )
			for( int j = 0; j < p; j++ )
			{
				Complex sum = new Complex( 0, 0 );
				// Rebuilds X[i][j] as the sum over k of s_k * u[i][k] * conj(v[j][k]).
				for( int k = 0; k < p; k++ ) sum = Complex.add( sum, Complex.mult( s[k].r, Complex.mult( x[i][k], Complex.conjf( v[j][k] ) ) ) );
				assertEquals( a[i][j].r, sum.r, 1e-12 );
				assertEquals( a[i][j].i, sum.i, 1e-12 );
			}
		// With zero rows the routine returns false.
		assertFalse( Csvd.csvdc_cs_split( x, 0, p, s, zeros( p + 1 ), x, v, 21, 0.0 ), "empty matrix" );
	}

	/**
	 * On an exact sum of three sinusoids the refinement keeps three singular values, and the fits
	 * give coefficients that predict each Hankel row's next (offset n+1) and previous (offset 0) point.
	 */
	@Test
	void fitOnExactSinusoidsPredictsBothWays()
	{
		// 64 points with 8 columns give 55 Hankel rows; row i holds x[i+1] to x[i+8].
		int np = 64, n = 8, m = np - n - 1;
		Complex[] x = new Complex[np];
		for( int k = 0; k < np; k++ ) x[k] = point( k );
		Complex[][] u = new Complex[m + 1][n];
		for( int i = 0; i < m; i++ )
			for( int j = 0; j < n; j++ ) u[i][j] = new Complex( x[i + j + 1].r, x[i + j + 1].i );
		Complex[][] v = zeros( n, n );
		Complex[] w = zeros( n ), c = zeros( n + 1 ), d = zeros( n + 1 );
		assertTrue( Csvd.csvdc_cs_split( u, m, n, w, zeros( n + 1 ), u, v, 21, 1000.0 ) );
		Csvd.csvd_refine( w, 0.01, n );
		assertTrue( w[2].r > 0 );
		// Three exponentials give rank 3, so refinement with a 0.01 cutoff sets every singular
		// value from index 3 on to exactly zero.
		for( int k = 3; k < n; k++ ) assertEquals( 0.0, w[k].r );
		Csvd.csvd_fit( u, v, w, c, x, m, n, n + 1 );
		Csvd.csvd_fit( u, v, w, d, x, m, n, 0 );
		for( int i = 0; i < m; i++ )
		{
			Complex f = new Complex( 0, 0 ), b = new Complex( 0, 0 );
			for( int j = 0; j < n; j++ )
			{
				f = Complex.add( f, Complex.mult( c[j], x[i + j + 1] ) );
				b = Complex.add( b, Complex.mult( d[j], x[i + j + 1] ) );
			}
			assertEquals( 0.0, Complex.Abs( Complex.sub( f, x[i + n + 1] ) ), 1e-12 );
			assertEquals( 0.0, Complex.Abs( Complex.sub( b, x[i] ) ), 1e-12 );
		}
	}
}
