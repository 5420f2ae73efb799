package bravarex;

import static bravarex.MainWindow.click;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarex.SW_main.phasing;

class ProcessButtonTest
{
	static final double SFO1 = 500.0025, SF = 500.0, SWH = 10 * SFO1;     // carrier at 5 ppm, SW 10 ppm
	static final double[] F = { 1000, -1500 }, A = { 1, 0.6 };           // peaks (Hz from carrier)
	static final double LW = 10, LB = 10, PHASE = -30;                   // line width, procs LB, FID phase (deg)

	@TempDir
	Path tmp;

	/** complex signal at time t (s) */
	static double[] s( double t, double[] f, double lw )
	{
		double re = 0, im = 0;
		for( int k = 0; k < f.length; k++ )
		{
			double a = 2 * Math.PI * f[k] * t + Math.toRadians( PHASE ), e = 1e6 * A[k] * Math.exp( -Math.PI * lw * Math.abs( t ) );
			re += e * Math.cos( a );
			im += e * Math.sin( a );
		}
		return new double[] { re, im };
	}

	static void write( Path file, String text ) throws IOException
	{
		Files.createDirectories( file.getParent() );
		Files.writeString( file, text );
	}

	static void writeInts( Path file, double[] v ) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate( 4 * v.length ).order( ByteOrder.LITTLE_ENDIAN );
		for( double x : v ) b.putInt( (int) Math.round( x ) );
		Files.write( file, b.array() );
	}

	static String acqus( int td, int aqMod, int decim, double grpdly )
	{
		return "##TITLE= test\n##$AQ_mod= " + aqMod + "\n##$BYTORDA= 0\n##$DECIM= " + decim + "\n##$DSPFVS= 20\n##$DTYPA= 0\n"
				+ "##$FnMODE= 4\n##$GRPDLY= " + grpdly + "\n##$NS= 1\n##$NUC1= <1H>\n##$PULPROG= <zg>\n##$SFO1= " + SFO1
				+ "\n##$SW= 10\n##$TD= " + td + "\n##END=\n";
	}

	static String procs( int si, int wdw, int phMod, int mc2 )
	{
		return "##TITLE= test\n##$LB= " + LB + "\n##$MC2= " + mc2 + "\n##$PHC0= " + ( -PHASE ) + "\n##$PHC1= 0\n##$PH_mod= " + phMod
				+ "\n##$SF= " + SF + "\n##$SI= " + si + "\n##$SSB= 0\n##$WDW= " + wdw + "\n##END=\n";
	}

	/**
	 * Bruker 1D data set of 1024 complex points (2048 sequential values, re im re im ..., for AQ_mod 2);
	 * if DECIM > 1 the FID is delayed by grpdly points (band-limited: sinc interpolation), as a digital filter does.
	 */
	String fid1D( String name, int aqMod, int decim, double grpdly ) throws IOException
	{
		Path d = tmp.resolve( name );
		double[] v = new double[2048];
		for( int j = 0; j < v.length; j++ )
			if( aqMod == 2 )
				v[j] = s( j / ( 2 * SWH ), F, LW )[j % 2];
			else if( decim == 1 )
				v[j] = s( ( j / 2 ) / SWH, F, LW )[j % 2];
			else
				for( int m = 0; m < 1024; m++ )
				{
					double u = Math.PI * ( j / 2 - grpdly - m );
					v[j] += ( m == 0 ? 0.5 : 1 ) * Math.sin( u ) / u * s( m / SWH, F, LW )[j % 2];
				}
		write( d.resolve( "acqus" ), acqus( 2048, aqMod, decim, grpdly ) );
		write( d.resolve( "pdata/1/procs" ), procs( 16384, 1, 1, 0 ) );
		writeInts( d.resolve( "fid" ), v );
		return d.resolve( "fid" ).toString();
	}


	/** index of the largest |spectrum| (or magnitude) within 60 points of where frequency f belongs on the ppm axis; asserts it is within a point */
	static int peakAt( double f )
	{
		data_par q = SW_main.q;
		double[] re = SW_main.gp.data_array, im = SW_main.p.PH_mod == phasing.MAGNITUDE ? new double[q.SI] : SW_main.gp.i_data_array;
		double ppm = ( ( SFO1 - SF ) * 1e6 + f ) / SF;
		int e = (int) Math.round( ( q.offset - ppm * q.SF ) / q.hzperpt ), k = e;
		for( int i = e - 60; i <= e + 60; i++ )
			if( Math.hypot( re[i], im[i] ) > Math.hypot( re[k], im[k] ) ) k = i;
		assertEquals( ppm, ( q.offset - k * q.hzperpt ) / q.SF, 1.01 * q.hzperpt / q.SF, "peak of " + f + " Hz" );
		return k;
	}

	static double phaseAt( int k )
	{
		return Math.toDegrees( Math.atan2( SW_main.gp.i_data_array[k], SW_main.gp.data_array[k] ) );
	}

	/** Lorentzian line width (Hz) from the half height width of the magnitude */
	static double widthAt( int k )
	{
		double[] re = SW_main.gp.data_array, im = SW_main.gp.i_data_array;
		double h = Math.hypot( re[k], im[k] ) / 2;
		int a = k, b = k;
		while( Math.hypot( re[a], im[a] ) > h ) a--;
		while( Math.hypot( re[b], im[b] ) > h ) b++;
		return ( b - a - 1 ) * SW_main.q.hzperpt / Math.sqrt( 3 );
	}

	/** Process puts each peak at its ppm (complex and sequential data), phased by the stored PHC0; a second Process gives the same spectrum. */
	@Test
	void processGivesPeaksAtTheirFrequenciesTheSameEachTime() throws IOException
	{
		String[] sets = { fid1D( "sim", 3, 1, -1 ), fid1D( "seq", 2, 1, -1 ) };
		MainWindow.run( () -> {
			for( String fid : sets )
			{
				SW_main.q.data_mode = SW_main.modes.MODE_1D;
				FileOpen.openSelectedFile( fid );
				click( SW_main.processButton );
				for( double f : F )
					assertEquals( 0, phaseAt( peakAt( f ) ), 5, fid );
				double[] first = SW_main.gp.data_array.clone();
				click( SW_main.processButton );
				assertArrayEquals( first, SW_main.gp.data_array, 1e-9 );
				assertEquals( -PHASE, SW_main.q.PHC0, 1e-9 );
				SW_main.p.SI = 32768;                                 // as set in Edit > Processing Parameters
				click( SW_main.processButton );
				assertEquals( 32768, SW_main.gp.data_array.length );
				for( double f : F )
					peakAt( f );
			}
		} );
	}

	/** Edit > Edit Processing Parameters: OK takes the typed Solvent Filter Points */
	@Test
	void typedSolventFilterPointsAreKept()
	{
		MainWindow.run( () -> {
			MainWindow.inDialog( "Edit Processing Parameters", s -> {
				for( Control g : s.getChildren() )
					if( g instanceof Group && ( (Group) g ).getText().startsWith( "Acquisition" ) )
						for( Control t : ( (Group) g ).getChildren() )
							if( t instanceof Text && t.getBounds().y == 474 ) ( (Text) t ).setText( "31" );   // Solvent Filter Points
				click( s.getDefaultButton() );
			} );
			click( SW_main.editProcParsItem );
			assertEquals( 31, SW_main.p.filter_points );
			SW_main.p.filter_points = 19;
		} );
	}

	/** Edit Processing Parameters: its k-th Advanced button (0 X, 1 F1, 2 F2) opens the dialog 'title', where 'act' runs; then CANCEL */
	static void advanced( int k, String title, Consumer<Shell> act )
	{
		MainWindow.inDialog( "Edit Processing Parameters", s -> {
			MainWindow.inDialog( title, act );
			List<Control> buttons = new ArrayList<>();
			for( Control g : s.getChildren() )
				if( g instanceof Group )
					for( Control b : ( (Group) g ).getChildren() )
						if( b instanceof Button && "Advanced".equals( ( (Button) b ).getText() ) ) buttons.add( b );
			click( buttons.get( k ) );
			for( Control b : s.getChildren() )
				if( b instanceof Button && "CANCEL".equals( ( (Button) b ).getText() ) )
				{
					click( b );
					return;
				}
		} );
		click( SW_main.editProcParsItem );
	}

	/**
	 * Edit Processing Parameters > Advanced: OK with the Poly. Degree not a number stores nothing and stays open; with it
	 * mended OK stores all, and a sequence typed into its combo is no sequence. In F1's, OK with the Treshold not a
	 * number says so, stores nothing and stays open.
	 */
	@Test
	void advancedParametersAreStoredOnlyWhenAllAreNumbers()
	{
		MainWindow.run( () -> {
			double sfo1 = SW_main.q.SFO1;
			int polyDegree = SW_main.gp.abs_degree, filter = SW_main.p_f1.baseline_filter;
			advanced( 0, "Advanced Processing Parameters (X)", a -> {
				Text frequency = null, degree = null;
				for( Control c : a.getChildren() )
				{
					if( c instanceof Text ) frequency = (Text) c;
					if( c instanceof Group ) degree = (Text) ( (Group) c ).getChildren()[4];   // after its four labels
					if( c instanceof Combo ) ( (Combo) c ).setText( "123" );                    // Acquisition Sequence (3D): typed, not chosen
				}
				frequency.setText( "600.0" );
				degree.setText( "x" );
				click( a.getDefaultButton() );
				assertFalse( a.isDisposed() );
				assertEquals( sfo1, SW_main.q.SFO1 );
				degree.setText( "3" );
				click( a.getDefaultButton() );
				assertTrue( a.isDisposed() );
			} );
			assertEquals( 600.0, SW_main.q.SFO1 );
			assertEquals( 3, SW_main.gp.abs_degree );
			assertEquals( 0, SW_main.q.AQORDER );
			SW_main.q.SFO1 = sfo1;
			SW_main.gp.abs_degree = polyDegree;
			advanced( 1, "Advanced Processing Parameters (F1)", a -> {
				Control[] g = ( (Group) a.getChildren()[0] ).getChildren();    // four labels, Filter Width, Treshold, Lambda
				( (Text) g[4] ).setText( "" + ( filter + 4 ) );
				( (Text) g[5] ).setText( "x" );
				assertEquals( 1, MainWindow.messages( () -> click( a.getDefaultButton() ) ) );
				assertFalse( a.isDisposed() );
				assertEquals( filter, SW_main.p_f1.baseline_filter );
				click( a.getChildren()[2] );                                     // Cancel
			} );
		} );
	}

	/** the Gaussian solvent filter, as Process runs it, takes a steady on-resonance signal out fully */
	@Test
	void gaussianSolventFilterRemovesAnOnResonanceLine()
	{
		double[] fid = new double[2048];
		java.util.Arrays.fill( fid, 1e6 );
		Filter.do_filter( SW_main.filters.FILT_GAUSS, 19, fid.length, fid );
		assertArrayEquals( new double[fid.length], fid, 1e-6 );
	}

	/** Fourier Transform applies no window and no phase; Window + FT broadens by LB; + Phase applies PHC0. */
	@Test
	void windowAndPhaseMenuItems() throws IOException
	{
		String fid = fid1D( "sim", 3, 1, -1 );
		MainWindow.run( () -> {
			FileOpen.openSelectedFile( fid );
			click( SW_main.ftItem );
			int k = peakAt( F[0] );
			assertEquals( LW, widthAt( k ), 1 );
			assertEquals( PHASE, phaseAt( k ), 5 );
			click( SW_main.efItem );
			assertEquals( LW + LB, widthAt( k ), 1 );
			assertEquals( PHASE, phaseAt( k ), 5 );
			click( SW_main.efpItem );
			assertEquals( LW + LB, widthAt( k ), 1 );
			assertEquals( 0, phaseAt( k ), 5 );
		} );
	}

	/** A digitally filtered FID (DECIM 16, GRPDLY) comes out with no first-order phase roll; magnitude mode gives positive lines. */
	@Test
	void digitallyFilteredFidHasNoPhaseRollAndMagnitudeIsPositive() throws IOException
	{
		String fid = fid1D( "dsp", 3, 16, 67.9862 );
		MainWindow.run( () -> {
			FileOpen.openSelectedFile( fid );
			click( SW_main.processButton );
			for( double f : F )
				assertEquals( 0, phaseAt( peakAt( f ) ), 5 );
			SW_main.p.PH_mod = phasing.MAGNITUDE;
			click( SW_main.processButton );
			for( double f : F )
				assertTrue( SW_main.gp.data_array[peakAt( f )] > 0 );
			for( double v : SW_main.gp.data_array )
				assertTrue( v >= 0 );
		} );
	}

	/** opens the phase-shifted 1D set, Process, then runs body */
	void processed( Runnable body ) throws IOException
	{
		String fid = fid1D( "sim", 3, 1, -1 );
		MainWindow.run( () -> {
			FileOpen.openSelectedFile( fid );
			click( SW_main.processButton );
			body.run();
		} );
	}

	/** Phase button: in the dialog move slider k (0 ph0 coarse, 1 ph0 fine, 2, 3 ph1) to v, then Apply and Exit */
	static void phaseDialog( int k, int v )
	{
		Display.getDefault().asyncExec( () -> {
			for( Shell s : Display.getDefault().getShells() )
				if( "Interactive Phasing".equals( s.getText() ) )
				{
					Control[] w = s.getChildren();
					( (Scale) w[k] ).setSelection( v );
					click( w[k] );
					for( Control b : w )
						if( b instanceof Button && "Apply and Exit".equals( ( (Button) b ).getText() ) )
						{
							click( b );
							return;
						}
				}
		} );
		click( SW_main.phaseButton );
	}

	/** The phase dialog opened a second time turns the spectrum from what is shown, not again by the first opening's phase. */
	@Test
	void phaseDialogStartsFromZeroEachOpening() throws IOException
	{
		processed( () -> {
			phaseDialog( 0, 200 );                                  // ph0 +20
			phaseDialog( 1, 60 );                                   // ph0 +1
			assertEquals( -PHASE + 21, SW_main.q.PHC0, 1e-9 );
			assertEquals( 21, phaseAt( peakAt( F[0] ) ), 1 );
		} );
	}

	/** In 1D the phase dialog turns the spectrum after a 2D session left the trace mode at Label. */
	@Test
	void phaseDialogWorksIn1DAfter2DLabelMode() throws IOException
	{
		processed( () -> {
			SW_main.gp.row_col = SW_main.trace_modes.LABEL;          // as the 2D Col button leaves it
			phaseDialog( 0, 205 );
			assertEquals( -PHASE + 25, SW_main.q.PHC0, 1e-9 );
			SW_main.gp.row_col = SW_main.trace_modes.ROWS;
		} );
	}

	/** Apply Ph turns the spectrum to the phase asked for in the processing parameters; pressed again it leaves it there. */
	@Test
	void applyPhTurnsToTheStoredPhaseOnce() throws IOException
	{
		processed( () -> {
			SW_main.p.PHC0 = -PHASE + 20;                           // as set in Edit > Processing Parameters
			click( SW_main.softButton3 );
			click( SW_main.softButton3 );
			assertEquals( 20, phaseAt( peakAt( F[0] ) ), 1 );
			assertEquals( -PHASE + 20, SW_main.q.PHC0, 1e-9 );
		} );
	}

	/** A JCAMP-DX spectrum opened after a phased data set has no phase applied: Hilbert, then Apply Ph turns it by the Zero Order asked for, once. */
	@Test
	void applyPhOnANewlyOpenedSpectrumTurnsByTheAskedPhase() throws IOException
	{
		Path dx = TestData.jcampDX( tmp.resolve( "dx" ), 1024 );
		processed( () -> {                                          // Zero Order -PHASE applied
			FileOpen.openSelectedFile( dx.toString() );
			click( SW_main.hilbertTransformItem );
			int k = 0;
			for( int i = 0; i < SW_main.q.SI; i++ )
				if( SW_main.gp.data_array[i] > SW_main.gp.data_array[k] ) k = i;
			double before = phaseAt( k );
			SW_main.p.PHC0 = 90;                                    // as set in Edit > Processing Parameters
			click( SW_main.softButton3 );
			click( SW_main.softButton3 );
			assertEquals( 90, phaseAt( k ) - before, 0.1 );
		} );
	}

	/** AutoPhase, and Process with Phasing = Auto, undo a zero- and first-order phase error; the constants are stored. */
	@Test
	void autoPhaseMakesTheLinesAbsorptive() throws IOException
	{
		processed( () -> {
			data_par p = SW_main.p, q = SW_main.q;
			p.PHC0 = 0;
			p.PHC1 = 40;                                            // with the FID's -30: both orders wrong
			click( SW_main.processButton );
			click( SW_main.softButton4 );                           // AutoPhase
			for( double f : F )
				assertEquals( 0, phaseAt( peakAt( f ) ), 2 );
			assertEquals( -PHASE, q.PHC0, 2 );
			assertEquals( 0, q.PHC1, 2 );
			p.PH_mod = phasing.AUTO;
			click( SW_main.processButton );
			for( double f : F )
				assertEquals( 0, phaseAt( peakAt( f ) ), 2 );
			assertEquals( -PHASE, p.PHC0, 2 );
		} );
	}

	/**
	 * States 2D ser of 512 x 64 values with cross peaks {F2, F1} (Hz from the carriers), F1 width sw1 Hz (F1 lines
	 * 4% of it wide), plus Gaussian noise of rms 'noise'; F2 phased, F1 as it comes.
	 */
	String ser2D( String name, double[][] peaks, double sw1, double noise ) throws IOException
	{
		int td2 = 512, td1 = 64;
		Random rnd = new Random( 5 );
		double[] v = new double[td1 * td2];
		for( int r = 0; r < td1; r++ )
			for( int j = 0; j < td2; j++ )
			{
				v[r * td2 + j] = noise * rnd.nextGaussian();
				for( double[] pk : peaks )
				{
					double t1 = ( r / 2 ) / sw1, a1 = 2 * Math.PI * pk[1] * t1, e1 = Math.exp( -Math.PI * 0.04 * sw1 * t1 );
					v[r * td2 + j] += s( ( j / 2 ) / SWH, new double[] { pk[0] }, 30 )[j % 2] * e1 * ( r % 2 == 0 ? Math.cos( a1 ) : Math.sin( a1 ) );
				}
			}
		Path d = tmp.resolve( name );
		write( d.resolve( "acqus" ), acqus( td2, 3, 1, -1 ) );
		write( d.resolve( "acqu2s" ), acqus( td1, 3, 1, -1 ).replace( "$SW= 10", "$SW= " + sw1 / SFO1 ) );
		write( d.resolve( "pdata/1/procs" ), procs( 1024, 0, 1, 0 ) );
		write( d.resolve( "pdata/1/proc2s" ), procs( 128, 0, 0, 3 ) );
		writeInts( d.resolve( "ser" ), v );
		return d.resolve( "ser" ).toString();
	}

	/** {row, column} of the largest value within 5 points of where (f2, f1) Hz from the carriers belong */
	static int[] peak2D( double f2, double f1 )
	{
		data_par q_f1 = SW_main.q_f1;
		int c = (int) Math.round( ( SWH / 2 - f2 ) / SW_main.q.hzperpt ), br = 0, bc = 0;
		int r = (int) Math.round( ( q_f1.SW * q_f1.SFO1 / 2 - f1 ) / q_f1.hzperpt );
		float[][] m = SW_main.gp.rows_real;
		for( int i = r - 5; i <= r + 5; i++ )
			for( int j = c - 5; j <= c + 5; j++ )
				if( br == 0 || m[i][j] > m[br][bc] ) { br = i; bc = j; }
		return new int[] { r, c, br, bc };
	}

	/** A States 2D ser, Proc. Both: the cross peaks come out at their (F2, F1) frequencies. */
	@Test
	void procBothPutsCrossPeaksWhereTheyWere() throws IOException
	{
		double[][] peaks = { { 1000, -1500 }, { -500, 2000 } };              // (F2, F1) Hz from carrier
		String ser = ser2D( "ser2d", peaks, SWH, 0 );
		MainWindow.run( () -> {
			FileOpen.openSelectedFile( ser );
			click( SW_main.processButton );
			assertEquals( 2, SW_main.gp.dimensions_processed );
			for( double[] pk : peaks )
			{
				int[] at = peak2D( pk[0], pk[1] );
				assertEquals( at[0], at[2], 1 );
				assertEquals( at[1], at[3], 1 );
			}
		} );
	}

	/** Tilt of a J-resolved set (F1 200 Hz wide): each line of a doublet and a triplet stands at its multiplet's shift in F2. */
	@Test
	void tiltPutsEveryJResolvedLineAtItsShift() throws IOException
	{
		double[][] lines = { { 1020, 20 }, { 980, -20 }, { -770, 30 }, { -800, 0 }, { -830, -30 } };   // (shift + J offset, J offset)
		String ser = ser2D( "jres", lines, 200, 0 );
		MainWindow.run( () -> {
			FileOpen.openSelectedFile( ser );
			click( SW_main.processButton );
			click( SW_main.tiltJResolvedMenuItem );
			for( double[] l : lines )
			{
				int[] at = peak2D( l[0] - l[1], l[1] );
				assertEquals( at[1], at[3], 1, "line at " + l[0] );
			}
		} );
	}

	/** A noisy 2D: the noise estimate is the rms of the noise, so the default contours start well above it. */
	@Test
	void defaultContoursStartAboveTheNoise() throws IOException
	{
		String ser = ser2D( "noisy", new double[][] { { 1000, -1500 } }, SWH, 5e4 );
		MainWindow.run( () -> {
			FileOpen.openSelectedFile( ser );
			click( SW_main.processButton );
			double s = 0;
			for( float[] row : SW_main.gp.rows_real )
				for( int j = 0; j < 200; j++ ) s += row[j] * row[j];
			double rms = Math.sqrt( s / ( 200 * SW_main.gp.rows_real.length ) );
			assertEquals( rms, SW_main.gp.data_noise, 0.25 * rms );
			assertTrue( SW_main.gp.pos_level[0].value > 5 * rms );
		} );
	}

	/** F1 power mode: each point becomes (real^2 + imaginary^2) / 1e5 of its F1 transform. */
	@Test
	void f1PowerIsRealSquaredPlusImaginarySquared() throws IOException
	{
		String ser = ser2D( "power", new double[][] { { 1000, -1500 } }, SWH, 0 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			FileOpen.openSelectedFile( ser );
			click( SW_main.processButton );
			int[] at = peak2D( 1000, -1500 );
			double[] power = new double[4];
			for( int k = 0; k < 4; k++ )               // on the peak and beside it in F1, where the dispersion is large
				power[k] = ( Math.pow( gp.rows_real[at[2] + k][at[3]], 2 ) + Math.pow( gp.irows_real[at[2] + k][at[3]], 2 ) ) / 1e5;
			SW_main.p_f1.PH_mod = phasing.POWER;
			click( SW_main.processButton );
			for( int k = 0; k < 4; k++ )
				assertEquals( power[k], gp.rows_real[at[2] + k][at[3]], 1e-5 * power[0] );
		} );
	}
}
