package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CsplineTest
{
	/** flat at the first and last window rows (1 and 9), where the F1 pass clamps the slope to zero */
	static float f( double i, double j )
	{
		// cos(π(i-1)/8) has zero slope at i = 1 (cos 0) and at i = 9 (cos π).
		return (float) ( Math.sin( 0.3 * j ) * Math.cos( Math.PI * ( i - 1 ) / 8 ) );
	}

	/** The image zoom path: a window of a made matrix at twice the resolution, samples kept, midpoints interpolated. */
	@Test
	void interpolate2DDoublesTheResolutionOfAWindow()
	{
		float[][] rows = new float[12][14];
		for( int i = 0; i < 12; i++ )
			for( int j = 0; j < 14; j++ ) rows[i][j] = f( i, j );
		// Window rows 1..9 give 2·8 + 1 = 17 rows; columns 2..11 give 2·9 + 1 = 19 columns.
		float[][] buff = new float[2 * ( 9 - 1 ) + 1][2 * ( 11 - 2 ) + 1];
		Contour.interpolate_2D( rows, buff, 2, 11, 1, 9 );
		for( int a = 0; a < buff.length; a++ )
			for( int b = 0; b < buff[0].length; b++ )
			{
				// Even a and b fall on original samples, which must match exactly; odd ones are
				// midpoints.
				double i = 1 + a / 2.0, j = 2 + b / 2.0;
				if( a % 2 == 0 && b % 2 == 0 ) assertEquals( rows[(int) i][(int) j], buff[a][b] );
				else assertEquals( f( i, j ), buff[a][b], 0.005, "cell " + a + "," + b );
			}
	}

	/** With the true end slopes a cubic is reproduced exactly; a natural end (>= 1e30) has zero curvature and keeps a line. */
	@Test
	void endConditionsClampedAndNatural()
	{
		// The arrays are 1-based with n = 5, so x[0] is unused.
		double[] x = { 0, -1, 0.5, 2, 4, 4.5 }, y = new double[6], y2 = new double[6];
		for( int k = 1; k <= 5; k++ ) y[k] = x[k] * x[k] * x[k] - x[k];
		// The end slopes are 3x² - 1: 2 at x = -1 and 59.75 at x = 4.5.
		Cspline.spline( x, y, 5, 3 * 1 - 1, 3 * 4.5 * 4.5 - 1, y2 );
		for( double t = -1; t <= 4.5; t += 0.25 ) assertEquals( t * t * t - t, Cspline.splint( x, y, y2, 5, t ), 1e-9 );

		for( int k = 1; k <= 5; k++ ) y[k] = 2 * x[k] + 1;
		// An end value of 1e30 or more selects the natural end, where y2 is zero.
		Cspline.spline( x, y, 5, 1.0e30, 1.0e30, y2 );
		assertEquals( 0.0, y2[1] );
		assertEquals( 0.0, y2[5] );
		for( double t = -1; t <= 4.5; t += 0.25 ) assertEquals( 2 * t + 1, Cspline.splint( x, y, y2, 5, t ), 1e-12 );
	}

	/** A window one point wide makes one-point splines along F2 and clamped ones along F1 without failing. */
	@Test
	void oneColumnWindowInterpolatesAlongF1Only()
	{
		float[][] rows = { { 0, 1 }, { 0, 3 }, { 0, 5 } };
		float[][] buff = new float[5][1];
		Contour.interpolate_2D( rows, buff, 1, 1, 0, 2 );
		assertEquals( 1, buff[0][0] );
		assertEquals( 5, buff[4][0] );
		assertTrue( buff[1][0] > 1 && buff[1][0] < 3 && buff[3][0] > 3 && buff[3][0] < 5 );
	}
}
