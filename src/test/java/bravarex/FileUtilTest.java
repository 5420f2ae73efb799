package bravarex;

import static bravarex.MainWindow.click;
import static bravarex.MainWindow.messages;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarex.SW_main.modes;

class FileUtilTest
{
	@TempDir
	Path tmp;



	/**
	 * Sets 1D mode first, because SW_main's state carries over from earlier tests and would
	 * otherwise decide how the file opens.
	 */
	static void open( Path file )
	{
		SW_main.q.data_mode = modes.MODE_1D;
		FileOpen.openSelectedFile( file.toString() );
	}

	/** File > Save, reopen the FID, File > Read: the same spectrum, phases and referencing come back. */
	@Test
	void saveThenReadGivesBackThe1DSpectrum() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			data_par p = SW_main.p, q = SW_main.q;
			open( fid );
			click( SW_main.processButton );
			p.PHC0 = 30;
			click( SW_main.softButton3 );                        // Apply Ph
			q.offset += 250;                                     // as Calibrate sets it
			q.SF = 400.1;
			// Taken after Apply Ph, so these values include the 30 degree phase.
			double[] re = gp.data_array.clone(), im = gp.i_data_array.clone();
			click( SW_main.fileSaveItem );
			assertTrue( Files.exists( fid.resolveSibling( "spectrum.dx" ) ) );

			// Reopening resets PHC0 to 0, so the 30 seen after Read can only come from the saved
			// files.
			open( fid );
			assertEquals( 0, q.PHC0 );
			assertEquals( 0, messages( () -> click( SW_main.fileReadItem ) ) );
			assertArrayEquals( re, gp.data_array, 1e-6 * gp.data_max );
			assertArrayEquals( im, gp.i_data_array, 1e-6 * gp.data_max );
			assertEquals( 30, q.PHC0 );
			assertEquals( 30, p.PHC0 );
			// The offset set on opening (SW x SFO1 / 2, in Hz) plus the 250 added above.
			assertEquals( TestData.SW * TestData.SFO1 / 2 + 250, q.offset, 1e-9 );
			assertEquals( 400.1, q.SF );
			assertEquals( "experiment 1", gp.plot_title );
			assertEquals( modes.MODE_1D, gp.display_mode );
		} );
	}

	/** Process with phasing, Save, reopen, Read, Process: the same phased spectrum, as the phasing mode was saved. */
	@Test
	void processAfterReadKeepsThePhasingMode() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			open( fid );
			SW_main.p.PH_mod = SW_main.phasing.CONSTANTS;           // as set in Edit > Processing Parameters
			SW_main.p.PHC0 = 30;
			click( SW_main.processButton );
			double[] re = SW_main.gp.data_array.clone();
			click( SW_main.fileSaveItem );
			open( fid );
			click( SW_main.fileReadItem );
			click( SW_main.processButton );
			// The same raw data processed the same way, so an absolute 1e-9 is enough.
			assertArrayEquals( re, SW_main.gp.data_array, 1e-9 );
		} );
	}

	/** 2D: Save, reopen the ser, Read gives back the quadrants (a null one stays null); Save with par_only keeps the data. */
	@Test
	void saveThenReadGivesBackThe2DSpectrum() throws IOException
	{
		Path ser = TestData.bruker2D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			data_par q = SW_main.q, q_f1 = SW_main.q_f1;
			FileOpen.openSelectedFile( ser.toString() );
			click( SW_main.processButton );
			assertEquals( 2, gp.dimensions_processed );
			// A null quadrant must be saved and read back as null, not as an empty array.
			gp.irows_imag = null;
			q_f1.PHC0 = 12;
			// A shallow copy is enough, because rows_real is replaced below, not written into.
			float[][] rr = gp.rows_real.clone();
			click( SW_main.fileSaveItem );
			q.offset += 100;                                     // calibration saves the parameters only
			gp.rows_real = new float[q_f1.SI][q.SI];
			// With par_only true the zeroed rows must not be written; Read returning rr proves it.
			FileUtil.saveProc2D( true, gp, q, q_f1 );
			double offset = q.offset;

			FileOpen.openSelectedFile( ser.toString() );
			// Opening the ser drops the processed rows, so the rows after Read come from the
			// files.
			assertNull( gp.rows_real );
			assertEquals( 0, messages( () -> click( SW_main.fileReadItem ) ) );
			assertArrayEquals( rr, gp.rows_real );
			assertNotNull( gp.rows_imag );
			assertNull( gp.irows_imag );
			assertEquals( 12, q_f1.PHC0 );
			assertEquals( offset, q.offset );
			assertEquals( 2, gp.dimensions_processed );
			assertEquals( modes.MODE_2D, gp.display_mode );
		} );
	}

	/** Missing processed files: quiet with auto_load, one message without; the data in memory stay. No data: no save. */
	@Test
	void readWithNothingSavedAndSaveWithNoData() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			open( fid );
			click( SW_main.processButton );
			double[] data = gp.data_array;
			gp.auto_load = true;
			assertEquals( 0, messages( () -> assertFalse( FileUtil.readProc1D( gp, SW_main.p, SW_main.q ) ) ) );
			gp.auto_load = false;
			assertEquals( 1, messages( () -> assertFalse( FileUtil.readProc1D( gp, SW_main.p, SW_main.q ) ) ) );
			// A failed read leaves the same array object in place, not a copy.
			assertSame( data, gp.data_array );
			gp.data_array = null;
			// With no data, saving returns -1, shows one message and writes no parameter file.
			assertEquals( 1, messages( () -> assertEquals( -1, FileUtil.saveProc1D( gp, SW_main.q ) ) ) );
			assertFalse( Files.exists( fid.resolveSibling( "proc_1D_par" ) ) );
		} );
	}

	/** Arrays and Series > process series from experiment 2: 2 and 3 are processed and saved, it stops at the 2D experiment 4. */
	@Test
	void processSeriesRunsOverConsecutiveExperiments() throws IOException
	{
		Path data = tmp.resolve( "data" );
		for( int i = 1; i <= 3; i++ )
			TestData.bruker1D( data, i );
		// The series must stop at this 2D experiment and leave it unprocessed.
		TestData.bruker2D( data, 4 );
		MainWindow.run( () -> {
			// Starting from experiment 2, so experiment 1 stays unprocessed.
			open( data.resolve( "2/fid" ) );
			click( SW_main.processSeriesExNoItem );
			assertFalse( Files.exists( data.resolve( "1/proc_1D_par" ) ) );
			assertFalse( Files.exists( data.resolve( "4/proc_1D_par" ) ) );
			assertTrue( SW_main.q.data_folder.endsWith( "/data/2/" ) );
			assertEquals( "2 spectra processed", SW_main.statusStripLabel2.getText() );
			try
			{
				// The maxima of experiments 3 and 2 are expected to stand at 3 : 2.
				assertEquals( 1.5, max( data.resolve( "3/proc_1D_r" ) ) / max( data.resolve( "2/proc_1D_r" ) ), 1e-3 );
			}
			catch( IOException ex )
			{
				fail( ex );
			}
		} );
	}

	/**
	 * Largest absolute value in a file of little-endian 32-bit floats; 0 for an empty file.
	 */
	static double max( Path file ) throws IOException
	{
		ByteBuffer b = ByteBuffer.wrap( Files.readAllBytes( file ) ).order( ByteOrder.LITTLE_ENDIAN );
		double m = 0;
		while( b.hasRemaining() )
			m = Math.max( m, Math.abs( b.getFloat() ) );
		return m;
	}

	/** Load Any Picked Peaks reads PeakPick's 1D list, and the 2D assignments savePeaks2D wrote (labels, correlations). */
	@Test
	void peaksComeBackAfterLoad() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			data_par q = SW_main.q;
			open( fid );
			click( SW_main.processButton );
			gp.peaks[0] = new PeakInfo( 500.25, 0, 1234567, "" );
			gp.peaks[1] = new PeakInfo( -2e9, 0, 1, "" );             // deleted
			gp.peaks[2] = new PeakInfo( -300.5, 0, 7654321, "" );
			gp.n_peaks = 3;
			PeakPick.savePeaks( gp, q );
			gp.n_peaks = 0;
			// The deleted peak is skipped, so the third one moves up to index 1.
			click( SW_main.loadPeaksItem );
			assertEquals( 2, gp.n_peaks );
			assertEquals( -300.5, gp.peaks[1].freq, 1e-3 );
			assertEquals( 7654321, gp.peaks[1].intensity, 1 );

			PeakInfo pk = new PeakInfo( 500.25, 1200.5, 7, 9, 3e6, "Ala H alpha" );
			pk.n_cosy = 2;
			pk.cosy[1] = 4.25;
			pk.cosy_f1[1] = 1.5;
			pk.n_hmbc = 1;
			pk.hmbc[0] = 170.1;
			gp.peaks[0] = pk;
			gp.n_peaks = 1;
			FileUtil.savePeaks2D( gp, q );
			gp.n_peaks = 0;
			// Load reads the 2D assignments only while the display is 2D. It is set back
			// afterwards because SW_main's state is shared.
			gp.display_mode = modes.MODE_2D;
			click( SW_main.loadPeaksItem );
			gp.display_mode = modes.MODE_1D;
			PeakInfo r = gp.peaks[0];
			assertEquals( 1, gp.n_peaks );
			assertEquals( List.of( 500.25, 1200.5, 3e6, 7.0, 9.0 ), List.of( r.freq, r.freq_f1, r.intensity, (double) r.row, (double) r.col ) );
			assertEquals( "Ala H alpha", r.label );
			assertEquals( 2, r.n_cosy );
			assertEquals( 1.5, r.cosy_f1[1] );
			assertEquals( 170.1, r.hmbc[0] );
			// Correlation types that were never set must come back empty.
			assertEquals( 0, r.n_tocsy );
		} );
	}

	/** Integral regions saved on Close come back on Read, without deleted ones, with the calibration. */
	@Test
	void integralsComeBackAfterRead() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			open( fid );
			for( int i = 0; i < 3; i++ )
			{
				gp.integrals[i] = new IntegInfo();
				gp.integrals[i].start = 900 - 100 * i;
				gp.integrals[i].end = 850 - 100 * i;
				gp.integrals[i].bias = i;
				gp.integrals[i].slope = 0.5 * i;
			}
			gp.integrals[1].start = -1e40;                        // deleted
			gp.integrals[2].label = "CH3 x";
			gp.n_integrals = 3;
			gp.integ_cal = 123.5;
			FileUtil.saveInteg1D();
			gp.n_integrals = 0;
			// Reset to 1, so 123.5 after the read can only come from the file.
			gp.integ_cal = 1;
			FileUtil.readInteg1D();
			assertEquals( 2, gp.n_integrals );
			assertEquals( -1, gp.current_integral );
			// Region 2 moved to index 1 after the deleted one: start 900 - 200, end 850 - 200,
			// slope 0.5 x 2, bias 2.
			assertEquals( 700, gp.integrals[1].start );
			assertEquals( 650, gp.integrals[1].end );
			assertEquals( 1.0, gp.integrals[1].slope );
			assertEquals( 2.0, gp.integrals[1].bias );
			assertEquals( "CH3 x", gp.integrals[1].label );
			assertEquals( 123.5, gp.integ_cal );
		} );
	}

	/** opens and processes the test set, stacks it twice (0.5 and 1.5 times its height), runs 'setup', selects 'item' and returns the lines of 'file' */
	static List<String> stackedListing( Path fid, Runnable setup, MenuItem item, String file )
	{
		global_par gp = SW_main.gp;
		open( fid );
		click( SW_main.processButton );
		gp.n_traces = 2;
		for( int j = 0; j < 2; j++ )
		{
			// The factors are 0.5 and 1.5, so the second trace is three times the first.
			double f = 0.5 + j;
			gp.stack_trace[j] = new Trace( gp, SW_main.q );
			gp.stack_trace[j].data = Arrays.stream( gp.data_array ).map( v -> v * f ).toArray();
		}
		setup.run();
		messages( () -> click( item ) );
		gp.n_traces = 0;
		try
		{
			return Files.readAllLines( Path.of( SW_main.q.data_folder, file ) );
		}
		catch( IOException ex )
		{
			throw new UncheckedIOException( ex );
		}
	}

	/** Peak Pick Stacked Array with one cursor lists each trace's peak height relative to the first trace's. */
	@Test
	void stackedPeakHeightsAreRelativeToTheFirstTrace() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			List<String> l = stackedListing( fid, () -> {
				SW_main.gp.cursor_flag = 1;
				SW_main.gp.new_freq1 = TestData.PEAK;
			}, SW_main.peakPickStackItem, "array_peaks.txt" );
			assertEquals( List.of( "  1    1.00000", "  2    3.00000" ), l.subList( 4, 6 ) );
		} );
	}

	/** Integrate Stacked Array: a deleted region is left out of both layouts of the listing. */
	@Test
	void stackedIntegralListingSkipsDeletedRegions() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			List<String> l = stackedListing( fid, () -> {
				gp.integrals[0] = new IntegInfo();
				gp.integrals[0].start = 600;
				gp.integrals[0].end = 400;
				gp.integrals[1] = new IntegInfo();
				gp.integrals[1].start = -1e40;                        // deleted
				gp.n_integrals = 2;
			}, SW_main.integrateStackItem, "integ_series.txt" );
			gp.n_integrals = 0;
			// Counts the lines after the header and the two lines that follow it; only the one
			// kept region may be listed.
			assertEquals( 1, l.size() - l.indexOf( "Alternate format" ) - 3, "rows of the alternate layout" );
		} );
	}

	/** File > Print Spectrum to Print to File: drawing waits for the job, and the PDF is written. */
	@Test
	void printToFileWritesAPdf() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 ), pdf = Path.of( "output.pdf" );   // GTK's file, in the working folder
		Files.deleteIfExists( pdf );
		MainWindow.run( () -> {
			open( fid );
			click( SW_main.processButton );
			// The print dialog is modal and blocks the click below, so the keys are sent from a
			// timer while it is open.
			Display.getCurrent().timerExec( 1500, () -> {
				MainWindow.press( SWT.ARROW_DOWN );   // the first printer: Print to File
				MainWindow.press( SWT.CR );
			} );
			click( SW_main.filePrintItem );
		} );
		// true only if the PDF was written; it is removed in the same step.
		assertTrue( Files.deleteIfExists( pdf ) );
	}

	/** Export XY: one "x y" line per point, x in ppm or Hz as the axis shows, seconds for an FID. */
	@Test
	void exportXYWritesOnePairPerPointInTheDisplayedUnits() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		Path out = tmp.resolve( "xy.txt" );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			data_par q = SW_main.q;
			try
			{
				open( fid );
				FileUtil.exportXY( out.toString() );
				List<String> l = Files.readAllLines( out );
				// TD counts real and imaginary values, so there is one line per complex point.
				assertEquals( q.TD / 2, l.size() );
				assertEquals( q.dwell + " " + gp.fid[2], l.get( 1 ) );
				click( SW_main.processButton );
				FileUtil.exportXY( out.toString() );
				l = Files.readAllLines( out );
				assertEquals( q.SI, l.size() );
				String[] t = l.get( 10 ).split( " " );
				// In ppm, x = (offset - 10 x hzperpt) / SF.
				assertEquals( ( q.offset - 10 * q.hzperpt ) / q.SF, Double.parseDouble( t[0] ), 1e-9 );
				assertEquals( gp.data_array[10], Double.parseDouble( t[1] ) );
				gp.axis_unit = SW_main.units.HZ;
				FileUtil.exportXY( out.toString() );
				// Set back before the assertion, so a failure does not leave Hz for later tests.
				gp.axis_unit = SW_main.units.PPM;
				assertEquals( q.offset - 10 * q.hzperpt, Double.parseDouble( Files.readAllLines( out ).get( 10 ).split( " " )[0] ), 1e-9 );
			}
			catch( IOException ex )
			{
				fail( ex );
			}
		} );
	}
}
