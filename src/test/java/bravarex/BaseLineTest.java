/*
 * Tests the baseline corrections, first through the Processing menu and then by calling BaseLine
 * directly. The 1D data is built from three Lorentzian peaks, an optional cubic baseline and
 * seeded Gaussian noise. Menu tests run inside MainWindow.run: they fill SW_main.gp and SW_main.q,
 * click an item and read the result back from the same shared fields. Each check requires values
 * near zero at the baseline points and away from the peaks, and peak heights close to the
 * undistorted line shape. The rule tests use fresh global_par and data_par objects, so they do not
 * touch SW_main.
 */
package bravarex;

import static bravarex.MainWindow.click;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Random;

import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseLineTest
{
	static final int SI = 4096;
	static final int[] PEAKS = { 700, 2100, 3300 };
	/**
	 * 4070 lies near the right edge, and 1400 appears twice, so the corrections must cope with
	 * unsorted and repeated points.
	 */
	static final int[] POINTS = { 4070, 20, 400, 1000, 1400, 1800, 2500, 2900, 3600, 1400 };  // unsorted, one repeated

	/** a curved (cubic) baseline in data points */
	static double curve( int i )
	{
		// Maps i = 0..SI-1 onto x = -1..1. For example, i = 0 gives 200(-1) - 150 - 80 + 40 =
		// -390, and i = SI-1 gives 200 - 150 + 80 + 40 = 170.
		double x = 2.0 * i / ( SI - 1 ) - 1;
		return 200 * x * x * x - 150 * x * x + 80 * x + 40;
	}

	/** absorption (re) or dispersion (im) Lorentzians of height 1000, half width 4 points */
	static double peaks( int i, boolean im )
	{
		double s = 0;
		for( int c : PEAKS )
		{
			// dx is the distance in half widths. At a peak centre its own term is 1000 for the
			// real part and 0 for the imaginary part, and the other peaks add only a trace.
			double dx = ( i - c ) / 4.0;
			s += 1000 * ( im ? dx : 1 ) / ( 1 + dx * dx );
		}
		return s;
	}

	static double[] spectrum( boolean im, boolean curved, double noise )
	{
		// Seeded, so every call gives the same noise sequence; the real and imaginary arrays built
		// with the same noise level get identical noise.
		Random r = new Random( 7 );
		double[] d = new double[SI];
		for( int i = 0; i < SI; i++ )
			d[i] = peaks( i, im ) + ( curved && !im ? curve( i ) : 0 ) + noise * r.nextGaussian();
		return d;
	}

	/** largest |value| further than 'gap' points from every peak */
	static double offPeak( double[] d, int gap )
	{
		double m = 0;
		for( int i = 0; i < d.length; i++ )
		{
			boolean near = false;
			for( int c : PEAKS )
				near |= Math.abs( i - c ) < gap;
			if( !near )
				m = Math.max( m, Math.abs( d[i] ) );
		}
		return m;
	}

	/** a processed 1D spectrum with a curved baseline, and baseline points placed as the BL Point clicks place them */
	static void load1D( global_par gp, data_par q, int n_points )
	{
		gp.data_array = spectrum( false, true, 0.3 );
		// The cubic is added only when im is false, so this imaginary array has no curved
		// baseline.
		gp.i_data_array = spectrum( true, true, 0.3 );
		q.SI = SI;
		gp.n_bl_pts = n_points;
		// With n_points = 0 no points are placed and n_bl_pts is 0.
		for( int k = 0; k < n_points; k++ )
		{
			gp.baseline_x[k] = POINTS[k];
			gp.baseline_sig[k] = 1.0;
		}
	}


	// --- 1D jobs through the Processing menu ---

	@Test
	void splineAndLeastSquaresMenuItemsBringThePointsToZeroAndKeepThePeaks()
	{
		MainWindow.run( () -> {
			for( MenuItem item : new MenuItem[] { SW_main.splineBC_Item, SW_main.leastSquaresBC_Item } )
			{
				// Reloaded on each pass because the previous click corrected data_array.
				load1D( SW_main.gp, SW_main.q, POINTS.length );
				click( item );
				double[] d = SW_main.gp.data_array;
				for( int x : POINTS )
					assertEquals( 0, d[x], 1, item.getText() );
				for( int c : PEAKS )
					assertEquals( peaks( c, false ), d[c], 3, item.getText() );
				assertTrue( offPeak( d, 200 ) < 4, item.getText() );
			}
		} );
	}

	@Test
	void tooFewPointsGiveTheMessageAndChangeNothing()
	{
		MainWindow.run( () -> {
			load1D( SW_main.gp, SW_main.q, 4 );
			click( SW_main.clearBCPointsItem );
			// The clear item must empty the point list before the corrections are tried.
			assertEquals( 0, SW_main.gp.n_bl_pts );
			double[] before = SW_main.gp.data_array.clone();
			// MainWindow.messages counts the messages raised while the click runs; each correction
			// must raise exactly one and leave the data as it was.
			assertEquals( 1, MainWindow.messages( () -> click( SW_main.splineBC_Item ) ) );
			assertEquals( 1, MainWindow.messages( () -> click( SW_main.leastSquaresBC_Item ) ) );
			assertArrayEquals( before, SW_main.gp.data_array );
		} );
	}

	@Test
	void driftMenuItemRemovesALinearDrift()
	{
		MainWindow.run( () -> {
			SW_main.q.SI = SI;
			SW_main.gp.data_array = new double[SI];
			for( int i = 0; i < SI; i++ )
				SW_main.gp.data_array[i] = 25 - 0.01 * i;
			click( SW_main.dcItem );
			assertEquals( 0, offPeak( SW_main.gp.data_array, 0 ), 1e-9 );
		} );
	}

	@Test
	void fullyAutomaticMenuItemFlattensTheBaselineAwayFromThePeaks()
	{
		MainWindow.run( () -> {
			load1D( SW_main.gp, SW_main.q, 0 );
			SW_main.gp.auto_save = false;
			click( SW_main.fullyAutoBC_Item );
			double[] d = SW_main.gp.data_array;
			assertTrue( offPeak( d, 200 ) < 3 );
			for( int c : PEAKS )
				assertEquals( peaks( c, false ), d[c], 15 );
			// The lambda used by the automatic job must end up equal in p and q.
			assertEquals( SW_main.p.baseline_lambda, SW_main.q.baseline_lambda );
		} );
	}

	@Test
	void arrayItemCorrectsEveryTraceAndKeepsItsImaginary()
	{
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			load1D( gp, SW_main.q, 0 );
			for( int t = 0; t < 2; t++ )
			{
				gp.stack_trace[t] = new Trace( gp, SW_main.q );
				gp.stack_trace[t].data = gp.data_array.clone();
				gp.stack_trace[t].idata = gp.i_data_array.clone();
			}
			gp.n_traces = 2;
			// Taken before the click, so any change to a trace's idata fails the comparison.
			double[] im = gp.i_data_array.clone();
			click( SW_main.autoBaselineArrayItem );
			gp.n_traces = 0;
			for( int t = 0; t < 2; t++ )
			{
				assertTrue( offPeak( gp.stack_trace[t].data, 200 ) < 3 );
				assertArrayEquals( im, gp.stack_trace[t].idata );
			}
		} );
	}

	@Test
	void seriesItemCorrectsAndSavesEveryExperiment( @TempDir Path tmp ) throws IOException
	{
		TestData.bruker1D( tmp, 1 );
		TestData.bruker1D( tmp, 2 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			data_par q = SW_main.q;
			double[] max = new double[3];
			// Processed from 2 down to 1, so experiment 1 is the one left open when the series
			// item runs.
			for( int e = 2; e >= 1; e-- )  // experiment 1 stays open
			{
				q.data_mode = SW_main.modes.MODE_1D;
				FileOpen.openSelectedFile( tmp.resolve( e + "/fid" ).toString() );
				ProcessButton.processButtonClick();
				max[e] = Util.dscan( gp.data_array, q.SI, 0, q.SI );
				for( int i = 0; i < q.SI; i++ )
					gp.data_array[i] += max[e] * ( 0.05 + 0.1 * i / q.SI );  // offset and slope
				FileUtil.saveProc1D( gp, q );
			}
			// The series job must correct and save both experiments, because the checks reread
			// them from disk.
			click( SW_main.autoBaselineSeriesExNoItem );
			for( int e = 1; e <= 2; e++ )
			{
				assertTrue( FileUtil.setExno( e, q, gp ) );
				assertTrue( FileUtil.readProc1D( gp, SW_main.p, q ) );
				int top = 0;
				for( int i = 0; i < q.SI; i++ )
					if( gp.data_array[i] > gp.data_array[top] )
						top = i;
				// Only points more than 100 from the highest point are checked, each to within
				// 0.2% of that experiment's maximum.
				for( int i = 0; i < q.SI; i++ )
					if( Math.abs( i - top ) > 100 )
						assertEquals( 0, gp.data_array[i], 0.002 * max[e] );
			}
		} );
	}

	// --- 2D jobs: sloped baselines along F2 (rows) and F1 (columns) ---

	static final int ROWS = 64, COLS = 512;

	/** a 2D spectrum with a peak at row 32, column 256 and a sloped baseline along F1 (rows) or F2 (columns) */
	static void load2D( boolean alongF1 )
	{
		global_par gp = SW_main.gp;
		SW_main.p.SI = SW_main.q.SI = COLS;
		SW_main.p_f1.SI = SW_main.q_f1.SI = ROWS;
		gp.auto_save = false;
		gp.rows_real = new float[ROWS][COLS];
		gp.rows_imag = new float[ROWS][COLS];
		gp.irows_real = new float[ROWS][COLS];
		for( int r = 0; r < ROWS; r++ )
			for( int c = 0; c < COLS; c++ )
			{
				double dr = ( r - 32 ) / 2.0, dc = ( c - 256 ) / 2.0;
				// Peak 1000 at row 32, column 256, plus a constant 10, plus a slope of 0.5 per row
				// (up to 31.5 along F1) or 0.05 per column (up to 25.55 along F2).
				gp.rows_real[r][c] = (float)( 1000 / ( 1 + dr * dr ) / ( 1 + dc * dc ) + ( alongF1 ? 0.5 * r : 0.05 * c ) + 10 );
				gp.rows_imag[r][c] = (float)( 1000 / ( 1 + dr * dr ) * dc / ( 1 + dc * dc ) );
				gp.irows_real[r][c] = (float)( 1000 * dr / ( 1 + dr * dr ) / ( 1 + dc * dc ) );
			}
	}

	/** largest |value| away from the peak at row 32, column 256 */
	static double offPeak2D( float[][] rows )
	{
		double m = 0;
		for( int r = 0; r < ROWS; r++ )
			for( int c = 0; c < COLS; c++ )
				if( Math.abs( r - 32 ) > 16 && Math.abs( c - 256 ) > 64 )
					m = Math.max( m, Math.abs( rows[r][c] ) );
		return m;
	}

	@Test
	void twoDimensionalItemsCorrectRowByRowAndColumnByColumn()
	{
		MainWindow.run( () -> {
			MenuItem[] items = { SW_main.driftCorrectF2MenuItem, SW_main.baselineCorrectF2MenuItem,
					SW_main.driftCorrectF1MenuItem, SW_main.baselineCorrectF1MenuItem };
			for( int k = 0; k < items.length; k++ )
			{
				// Items 0 and 1 act along F2 and get the column slope; items 2 and 3 act along F1
				// and get the row slope.
				load2D( k >= 2 );
				click( items[k] );
				assertTrue( offPeak2D( SW_main.gp.rows_real ) < 0.5, items[k].getText() );
				assertEquals( 1000, SW_main.gp.rows_real[32][256], 20, items[k].getText() );
			}
		} );
	}

	// --- rules ---

	/** baseline points at xs (placed in this order) on data that is 0 except for a plateau of height ys[k] about each */
	static global_par plateaus( double[] xs, double[] ys )
	{
		global_par gp = new global_par();
		gp.data_array = new double[SI];
		for( int k = 0; k < xs.length; k++ )
		{
			// Each plateau covers 17 points, x-8..x+8, all at height ys[k].
			for( int i = (int) xs[k] - 8; i <= xs[k] + 8; i++ )
				gp.data_array[i] = ys[k];
			gp.baseline_x[k] = xs[k];
			gp.baseline_sig[k] = 1.0;
		}
		gp.n_bl_pts = xs.length;
		return gp;
	}

	@Test
	void splineGoesThroughTheSortedPointsAndContinuesStraight()
	{
		data_par q = new data_par();
		q.SI = SI;
		// 1500 is given twice with the same height, and the list is unsorted.
		global_par gp = plateaus( new double[] { 3000, 500, 1500, 2200, 1500 }, new double[] { 4, -1, 2, 3, 2 } );
		BaseLine.bl_corr_spline( gp, q );
		double[] d = gp.data_array;
		for( int x : new int[] { 500, 1500, 2200, 3000 } )
			assertEquals( 0, d[x], 1e-9 );
		assertEquals( 0, gp.baseline_y[0], 1e-6 );  // the marks follow the corrected data
		// natural ends: straight beyond the first and last point
		assertEquals( d[3100] - d[3101], d[3101] - d[3102], 1e-6 );
		assertEquals( d[0] - d[1], d[1] - d[2], 1e-6 );
	}

	@Test
	void leastSquaresFitsThePolynomialToTheDataAndLowersTheDegreeForFewPoints()
	{
		global_par gp = new global_par();
		data_par q = new data_par();
		q.SI = SI;
		// The data is exactly the cubic curve, so a degree-3 fit must remove it everywhere, to
		// 0.05.
		gp.abs_degree = 3;
		gp.data_array = new double[SI];
		for( int i = 0; i < SI; i++ )
			gp.data_array[i] = curve( i );
		int[] xs = { 10, 800, 1500, 2000, 2600, 3300, 4000 };
		for( int k = 0; k < xs.length; k++ )
		{
			gp.baseline_x[k] = xs[k];
			gp.baseline_sig[k] = 1.0;
		}
		gp.n_bl_pts = xs.length;
		BaseLine.bl_corr( gp, q );
		assertEquals( 0, offPeak( gp.data_array, 0 ), 0.05 );
		// the heights are measured in the data now shown, so a second run changes nothing
		double[] once = gp.data_array.clone();
		BaseLine.bl_corr( gp, q );
		assertArrayEquals( once, gp.data_array, 0.01 );
		// two points with degree 3: the straight line through both
		for( int i = 0; i < SI; i++ )
			gp.data_array[i] = ( i - 2000 ) * ( i - 2000 ) / 1000.0;
		gp.baseline_x[0] = 1000;
		gp.baseline_x[1] = 3000;
		gp.n_bl_pts = 2;
		BaseLine.bl_corr( gp, q );
		assertEquals( 0, gp.data_array[3000], 0.1 );
		assertEquals( -1000, gp.data_array[2000], 0.1 );
	}

	@Test
	void whittakerFlattensAnOffsetBaselineAndKeepsPeaksWithOrWithoutImaginary()
	{
		double[] im = spectrum( true, false, 1 );
		double[] im0 = im.clone();
		// The same call runs first with an imaginary array and then with null. Afterwards im must
		// equal its untouched copy im0.
		for( double[] imag : new double[][] { im, null } )
		{
			double[] re = spectrum( false, false, 1 );
			// Adds a constant offset of 30 that the correction must remove.
			for( int i = 0; i < SI; i++ )
				re[i] += 30;
			BaseLine.whittaker_bl( re, imag, SI + 100, 2, 1.5, 1e7 );  // n larger than the array, as F1 may pass
			assertTrue( offPeak( re, 200 ) < 5 );
			for( int c : PEAKS )
				assertEquals( 1000, re[c], 15 );
		}
		assertArrayEquals( im0, im );
	}
}
