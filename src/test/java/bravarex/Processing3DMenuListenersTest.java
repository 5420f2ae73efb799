package bravarex;

import static bravarex.MainWindow.click;
import static bravarex.MainWindow.messages;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarex.SW_main.modes_3D;

class Processing3DMenuListenersTest
{
	/* a Bruker 3D set of 64 (direct, complex) x 16 (F2, States) x 8 (F1, States) points, AQSEQ 321 */
	static final int TD3 = 64, TD2 = 16, TD1 = 8;
	static final double SW3 = 5000, SW2 = 5000, SW1 = 2000;   // Hz
	/* two peaks {amplitude, f3, f2, f1 (Hz from the carriers)}: on the SI grid they fall on
	   (x, y, z) = (20, 6, 3) and (40, 11, 6) */
	static final double[][] PEAKS = { { 1e6, 937.5, 625, 250 }, { 5e5, -625, -937.5, -500 } };

	@TempDir
	Path dir;

	/** ser file with FID n at block n (1 KB blocks, int32 little endian) */
	static void writeSer( Path ser, int[][] fids )
	{
		ByteBuffer bb = ByteBuffer.allocate( fids.length * 1024 ).order( ByteOrder.LITTLE_ENDIAN );
		for( int n = 0; n < fids.length; n++ )
			for( int j = 0; j < fids[n].length; j++ )
				bb.putInt( n * 1024 + 4 * j, fids[n][j] );
		try { Files.write( ser, bb.array() ); }
		catch( IOException e ) { throw new UncheckedIOException( e ); }
	}

	static void dims( data_par p, data_par q, int td, int si, double sw_hz, double sfo1, double sf )
	{
		q.TD = td;
		p.SI = q.SI = si;
		q.SFO1 = p.SFO1 = sfo1;
		q.SF = p.SF = sf;
		q.SW = p.SW = sw_hz / sfo1;
		q.offset = p.offset = ( sfo1 - sf ) * 1e6 + sw_hz / 2;
		q.hzperpt = p.hzperpt = sw_hz / si;
		p.WDW = SW_main.windows.NONE;
		p.PH_mod = SW_main.phasing.NONE;
		p.MC2 = SW_main.det_modes_IND.STATES;
		p.PHC0 = p.PHC1 = 0;
		p.fcor = 0.5;
	}

	/** the data set in dir, with the parameters an opened Bruker 3D set has */
	void open3D()
	{
		int[][] fids = new int[TD1 * TD2][TD3];
		for( int i1 = 0; i1 < TD1; i1++ )
			for( int i2 = 0; i2 < TD2; i2++ )
				for( int j = 0; j < TD3 / 2; j++ )
				{
					double re = 0, im = 0, decay = Math.exp( -3.0 * j / ( TD3 / 2 ) - 2.0 * ( i2 / 2 ) / ( TD2 / 2 ) - ( i1 / 2 ) / ( TD1 / 2.0 ) );
					for( double[] pk : PEAKS )
					{
						double a2 = 2 * Math.PI * pk[2] * ( i2 / 2 ) / SW2, a1 = 2 * Math.PI * pk[3] * ( i1 / 2 ) / SW1;
						double m = decay * pk[0] * ( i2 % 2 == 0 ? Math.cos( a2 ) : Math.sin( a2 ) ) * ( i1 % 2 == 0 ? Math.cos( a1 ) : Math.sin( a1 ) );
						re += m * Math.cos( 2 * Math.PI * pk[1] * j / SW3 );
						im += m * Math.sin( 2 * Math.PI * pk[1] * j / SW3 );
					}
					fids[i2 + TD2 * i1][2 * j] = (int) Math.round( re );
					fids[i2 + TD2 * i1][2 * j + 1] = (int) Math.round( im );
				}
		writeSer( dir.resolve( "ser" ), fids );
		global_par gp = SW_main.gp;
		data_par q = SW_main.q;
		q.data_type = SW_main.data_types.BRUKER;
		InterfaceUtil.set3D();
		q.data_path = dir.resolve( "ser" ).toString();
		q.data_folder = dir.toString() + "/";
		q.BYTORDA = SW_main.byte_orders.LITTLE;
		q.aq_mode = SW_main.det_modes.SIM;
		q.AQORDER = 0;
		dims( SW_main.p, q, TD3, 64, SW3, 500.0, 499.9975 );
		dims( SW_main.p_f2, SW_main.q_f2, TD2, 16, SW2, 125.0, 124.99 );
		dims( SW_main.p_f1, SW_main.q_f1, TD1, 8, SW1, 50.0, 49.998 );
		gp.ser_buffer = null;
		gp.dimensions_processed = 0;
		gp.current_plane = 0;
		gp.auto_save = false;
		gp.expt_read = true;
	}

	/** {row, column} of the largest |value| */
	static int[] max( float[][] m )
	{
		int[] at = { 0, 0 };
		for( int i = 0; i < m.length; i++ )
			for( int j = 0; j < m[i].length; j++ )
				if( Math.abs( m[i][j] ) > Math.abs( m[at[0]][at[1]] ) ) { at[0] = i; at[1] = j; }
		return at;
	}

	static float[][] copy( float[][] m )
	{
		float[][] c = new float[m.length][];
		for( int i = 0; i < m.length; i++ ) c[i] = m[i].clone();
		return c;
	}

	File plane( String name )
	{
		return dir.resolve( "SW_3D/3D_" + name ).toFile();
	}

	/** a plane file on disk, [y][x] */
	float[][] load( String name )
	{
		ByteBuffer bb;
		try { bb = ByteBuffer.wrap( Files.readAllBytes( plane( name ).toPath() ) ).order( ByteOrder.LITTLE_ENDIAN ); }
		catch( IOException e ) { throw new UncheckedIOException( e ); }
		float[][] m = new float[bb.capacity() / 4 / SW_main.q.SI][SW_main.q.SI];
		for( float[] row : m )
			for( int x = 0; x < row.length; x++ ) row[x] = bb.getFloat();
		return m;
	}

	/** First XY / XZ plane: the first increment of the other dimension, shown, nothing written */
	@Test
	void firstPlanesShowThePeaksOfTheFirstIncrement()
	{
		MainWindow.run( () -> {
			open3D();
			click( SW_main.processFirstXY_Item );
			assertEquals( modes_3D.XY, SW_main.gp.mode_3D );
			assertEquals( SW_main.modes.MODE_2D, SW_main.gp.display_mode );
			assertEquals( 16, SW_main.gp.rows_real.length );                // y rows of x
			assertArrayEquals( new int[] { 6, 20 }, max( SW_main.gp.rows_real ) );
			assertEquals( SW_main.q_f2.offset, SW_main.gp.freq1_indirect );  // the y axis is shown
			click( SW_main.processFirstXZ_Item );
			assertEquals( modes_3D.XZ, SW_main.gp.mode_3D );
			assertEquals( 8, SW_main.gp.rows_real.length );                 // z rows of x
			assertArrayEquals( new int[] { 3, 20 }, max( SW_main.gp.rows_real ) );
			assertFalse( dir.resolve( "SW_3D" ).toFile().exists() );
		} );
	}

	/** XY planes to disk, then Z: the cube has both peaks, 3D +/- step its planes, the imaginary plane files go */
	@Test
	void xyPlanesThenZGiveTheCube()
	{
		MainWindow.run( () -> {
			open3D();
			global_par gp = SW_main.gp;
			click( SW_main.processXY_Item );
			for( int k = 0; k < TD1; k++ )
				for( String quad : new String[] { "rr", "ri", "ir", "ii" } )
					assertTrue( plane( "XYt_" + quad + "." + k ).isFile(), quad + k );
			assertEquals( 2, gp.dimensions_processed );
			assertArrayEquals( new int[] { 6, 20 }, max( gp.rows_real ) );
			assertNull( gp.ser_buffer );
			SW_main.q_f1.SI = 2 * TD1;          // zero filled F1: still one plane on disk per F1 increment
			gp.current_plane = TD1 - 2;
			assertEquals( 0, messages( () -> {   // ("cannot open" if 3D + went past the last plane)
				click( SW_main.toolbar3DPlus );
				click( SW_main.toolbar3DPlus );
			} ) );
			assertEquals( TD1 - 1, gp.current_plane );

			gp.auto_save = true;
			click( SW_main.processZofXY_Item );
			gp.auto_save = false;
			assertEquals( 3, gp.dimensions_processed );
			float[][][] c = Proc_3D.XYZ;
			assertTrue( Math.abs( c[20][6][3] ) > 0.9 * gp.data_max_3D );
			assertTrue( Math.abs( c[40][11][6] ) > 0.4 * gp.data_max_3D );
			assertEquals( 0, gp.current_plane );
			assertTrue( SW_main.statusStripLabel2.getText().startsWith( "Plane 1:" ) );

			for( int k = 0; k < 3; k++ ) click( SW_main.toolbar3DPlus );
			assertEquals( 3, gp.current_plane );
			assertArrayEquals( new int[] { 6, 20 }, max( gp.rows_real ) );
			click( SW_main.toolbar3DMinus );
			assertEquals( c[40][11][2], gp.rows_real[11][40] );

			click( SW_main.freeImaginariesOnDiskItem );
			assertEquals( "24 imag. planes removed", SW_main.statusStripLabel2.getText() );
			assertTrue( plane( "XYt_rr.7" ).isFile() );
			assertFalse( plane( "XYt_ii.7" ).exists() );

			Proc_3D.XYZ = null;                 // File > Read gives back the saved cube
			assertEquals( 0, messages( () -> click( SW_main.fileReadItem ) ) );
			assertEquals( 3, gp.dimensions_processed );
			assertEquals( c[40][11][6], Proc_3D.XYZ[40][11][6] );
			assertArrayEquals( new int[] { 6, 20 }, max( gp.rows_real ) );
		} );
	}

	/** XZ planes to disk, then Y: the same cube; Process between them, with no raw FIDs left, stops and changes nothing */
	@Test
	void xzPlanesThenYGiveTheCube()
	{
		MainWindow.run( () -> {
			open3D();
			global_par gp = SW_main.gp;
			click( SW_main.processXZ_Item );
			assertTrue( plane( "XZt_rr." + ( TD2 - 1 ) ).isFile() );
			assertArrayEquals( new int[] { 3, 20 }, max( gp.rows_real ) );
			double level = gp.pos_level[0].value;   // Process now has no raw FIDs: it says so and keeps the plane's levels
			assertEquals( 1, messages( () -> click( SW_main.processButton ) ) );
			assertEquals( "Processing stopped", SW_main.statusStripLabel2.getText() );
			assertEquals( level, gp.pos_level[0].value );
			click( SW_main.processYofXZ_Item );
			assertEquals( 3, gp.dimensions_processed );
			assertEquals( modes_3D.XZ, gp.mode_3D );
			float[][][] c = Proc_3D.XYZ;
			assertTrue( Math.abs( c[20][6][3] ) > 0.9 * gp.data_max_3D );
			assertTrue( Math.abs( c[40][11][6] ) > 0.4 * gp.data_max_3D );
			assertEquals( 8, gp.rows_real.length );
			assertEquals( c[20][0][3], gp.rows_real[3][20] );
		} );
	}

	/** File > Save after the third transform; reopened, File > Read gives back the same cube and plane */
	@Test
	void saveAfterTheThirdTransformIsReadBack()
	{
		MainWindow.run( () -> {
			open3D();
			click( SW_main.processXZ_Item );
			click( SW_main.processYofXZ_Item );
			float[][][] c = Proc_3D.XYZ;
			float[][] shown = copy( SW_main.gp.rows_real );
			click( SW_main.fileSaveItem );
			open3D();
			Proc_3D.XYZ = null;
			assertEquals( 0, messages( () -> click( SW_main.fileReadItem ) ) );
			assertEquals( 3, SW_main.gp.dimensions_processed );
			assertArrayEquals( c[20], Proc_3D.XYZ[20] );
			assertArrayEquals( shown, SW_main.gp.rows_real );
		} );
	}

	/** the phase items rotate every plane on disk; 90 degrees each: rr -> -ri (direct), then -ri -> ii (indirect) */
	@Test
	void phaseItemsRotateEveryPlaneOnDisk()
	{
		MainWindow.run( () -> {
			open3D();
			global_par gp = SW_main.gp;
			click( SW_main.processXY_Item );
			// (7, 21): one point off the peak in both dimensions, where all four quadrants are large
			float ri = gp.rows_imag[7][21], ii = gp.irows_imag[7][21], ri7 = load( "XYt_ri.7" )[7][21];
			double tol = 1e-4 * gp.rows_real[6][20];
			SW_main.p.PHC0 = 90;
			click( SW_main.phasePlanesDirectItem );
			assertEquals( -ri, gp.rows_real[7][21], tol );
			assertEquals( -ri7, load( "XYt_rr.7" )[7][21], tol );
			SW_main.p.PHC0 = 0;
			SW_main.p_f2.PHC0 = 90;
			click( SW_main.phasePlanesIndirectItem );
			assertEquals( ii, gp.rows_real[7][21], tol );
			assertTrue( Math.abs( ii ) > 100 * tol );
		} );
	}

	static double mean( float[][] m, int y0, int y1, int x0, int x1 )
	{
		double s = 0;
		for( int y = y0; y <= y1; y++ )
			for( int x = x0; x <= x1; x++ ) s += m[y][x];
		return s / ( ( y1 - y0 + 1 ) * ( x1 - x0 + 1 ) );
	}

	/** a full first point (fcor 1) leaves a ridge along x in peak rows and along y in peak columns; the baseline items remove them */
	@Test
	void baselineItemsFlattenEveryPlane()
	{
		MainWindow.run( () -> {
			open3D();
			global_par gp = SW_main.gp;
			SW_main.p.fcor = SW_main.p_f2.fcor = 1.0;
			click( SW_main.processXY_Item );
			double peak = gp.rows_real[6][20], alongX = mean( gp.rows_real, 6, 6, 0, 10 ), alongY = mean( gp.rows_real, 12, 15, 20, 20 );
			double alongX7 = mean( load( "XYt_rr.7" ), 6, 6, 0, 10 );
			click( SW_main.bcPlanesDirectItem );
			assertTrue( Math.abs( mean( gp.rows_real, 6, 6, 0, 10 ) ) < 0.2 * Math.abs( alongX ) );
			assertTrue( Math.abs( mean( load( "XYt_rr.7" ), 6, 6, 0, 10 ) ) < 0.2 * Math.abs( alongX7 ) );
			click( SW_main.bcPlanesIndirectItem );
			assertTrue( Math.abs( mean( gp.rows_real, 12, 15, 20, 20 ) ) < 0.2 * Math.abs( alongY ) );
			assertEquals( peak - alongX - alongY, gp.rows_real[6][20], 0.05 * peak );   // the peak stood on both ridges
		} );
	}

	/** free imaginaries drops them; the Hilbert transforms give them back */
	@Test
	void hilbertTransformsRebuildFreedImaginaries()
	{
		MainWindow.run( () -> {
			open3D();
			global_par gp = SW_main.gp;
			click( SW_main.processXY_Item );
			float[][] ri = copy( gp.rows_imag ), ir = copy( gp.irows_real );
			click( SW_main.freeImaginariesItem );
			assertNull( gp.rows_imag );
			assertNull( gp.irows_real );
			click( SW_main.hilbertTransformDirectItem );
			assertEquals( ri[6][20], gp.rows_imag[6][20], 0.02 * Math.abs( gp.rows_real[6][20] ) );
			assertEquals( ri[6][17], gp.rows_imag[6][17], 0.02 * Math.abs( gp.rows_real[6][20] ) );
			click( SW_main.freeImaginariesItem );
			click( SW_main.hilbertTransformIndirectItem );
			assertEquals( ir[6][20], gp.irows_real[6][20], 0.02 * Math.abs( gp.rows_real[6][20] ) );
			assertEquals( ir[4][20], gp.irows_real[4][20], 0.02 * Math.abs( gp.rows_real[6][20] ) );
		} );
	}

	/** referencing sets the SF of the current indirect dimension (XY: F2, XZ: F1) from the direct SF */
	@Test
	void referencingMovesTheCurrentIndirectAxis()
	{
		MainWindow.run( () -> {
			open3D();
			global_par gp = SW_main.gp;
			data_par q = SW_main.q, q_f1 = SW_main.q_f1, q_f2 = SW_main.q_f2;
			double f1 = q_f1.SF;
			gp.mode_3D = modes_3D.XY;
			click( SW_main.referenceIndirect15N );
			assertEquals( q.SF * 0.101329118, q_f2.SF, 1e-9 );
			assertEquals( q_f2.SF, SW_main.p_f2.SF );
			assertEquals( ( q_f2.SFO1 - q_f2.SF ) * 1e6 + SW2 / 2, gp.freq1_indirect, 1e-3 );
			assertEquals( f1, q_f1.SF );
			gp.mode_3D = modes_3D.XZ;
			click( SW_main.referenceIndirect13C );
			assertEquals( q.SF * 0.25144953, q_f1.SF, 1e-9 );
			assertEquals( q_f1.offset, gp.freq1_indirect );
			click( SW_main.referenceIndirectHomonuclear );
			assertEquals( q.SF, q_f1.SF );
		} );
	}

	/** which FID is row i of raw plane k: AQSEQ 0 (321) has F2 increments fastest, 1 (312) F1 */
	@Test
	void rawPlanesFollowTheAcquisitionOrder()
	{
		MainWindow.run( () -> {
			open3D();
			int[][] fids = new int[TD1 * TD2][TD3];
			for( int n = 0; n < fids.length; n++ ) fids[n][0] = n;
			writeSer( dir.resolve( "ser" ), fids );
			data_par q = SW_main.q;
			for( int order = 0; order < 2; order++ )
			{
				q.AQORDER = order;
				SW_main.gp.ser_buffer = null;
				assertTrue( Processing3DMenuListeners.rawData() );
				assertEquals( TD1, Processing3DMenuListeners.planeCount( modes_3D.XY ) );
				assertEquals( TD2, Processing3DMenuListeners.planeCount( modes_3D.XZ ) );
				Processing3DMenuListeners.readPlane( modes_3D.XY, 5 );   // z increment 5, rows y
				assertEquals( TD2, SW_main.gp.ser.length );
				assertEquals( order == 0 ? 3 + TD2 * 5 : 5 + TD1 * 3, SW_main.gp.ser[3][0] );
				Processing3DMenuListeners.readPlane( modes_3D.XZ, 5 );   // y increment 5, rows z
				assertEquals( TD1, SW_main.gp.ser.length );
				assertEquals( order == 0 ? 5 + TD2 * 3 : 3 + TD1 * 5, SW_main.gp.ser[3][0] );
			}
		} );
	}

	/** the 3D items are offered for 3D data only; the imaginary planes stay on disk until the third transform */
	@Test
	void threeDItemsOnlyFor3DDataAndImaginaryPlanesKeptUntilTheCube()
	{
		MainWindow.run( () -> {
			open3D();
			SW_main.processingMenu.notifyListeners( SWT.Show, new Event() );
			assertTrue( SW_main.proc3D_MenuItem.getEnabled() );
			assertTrue( SW_main.autoReferenceCurrentIndirect.getEnabled() );
			click( SW_main.processXY_Item );
			assertEquals( 1, messages( () -> click( SW_main.freeImaginariesOnDiskItem ) ) );
			assertTrue( plane( "XYt_ii.0" ).isFile() );
			SW_main.q.data_mode = SW_main.modes.MODE_2D;
			SW_main.processingMenu.notifyListeners( SWT.Show, new Event() );
			assertFalse( SW_main.proc3D_MenuItem.getEnabled() );
			assertFalse( SW_main.autoReferenceCurrentIndirect.getEnabled() );
		} );
	}
}
