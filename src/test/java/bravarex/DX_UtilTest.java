/*
 * Checks that JCAMP-DX files written by the save menu items read back to the same data and axis,
 * and that hand-made files in standard compressed forms decode correctly. Each test builds data
 * under a temporary folder and then runs its steps inside MainWindow.run on the shared SW_main
 * state. MainWindow.messages counts the messages a step raises, so a result of 0 means the step
 * ran quietly.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarex.SW_main.data_types;
import bravarex.SW_main.modes;

class DX_UtilTest
{
	@TempDir
	Path tmp;

	/** Save Processed 1D Data (JCAMP-DX), then File > Open of spectrum.dx: the same points on the same axis, real only. */
	@Test
	void savedJcampOpensWithTheSamePoints() throws IOException
	{
		Path fid = TestData.bruker1D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			data_par q = SW_main.q;
			FileUtilTest.open( fid );
			MainWindow.click( SW_main.processButton );
			double[] re = gp.data_array.clone();
			// Saved before the save so they can be compared once the file is reopened.
			double offset = q.offset, hzperpt = q.hzperpt, sw = q.SW;
			MainWindow.click( SW_main.fileSaveJDX_Item );
			assertEquals( 0, MainWindow.messages( () -> FileUtilTest.open( fid.resolveSibling( "spectrum.dx" ) ) ) );
			assertEquals( data_types.JCAMP_DX, q.data_type );
			// The tolerance scales with data_max, so it is relative to the spectrum's height
			// rather than absolute.
			assertArrayEquals( re, gp.data_array, 1e-8 * gp.data_max );
			// The reopened file gives the real part only, so no imaginary array is kept.
			assertNull( gp.i_data_array );
			assertEquals( offset, q.offset, 1e-9 );
			assertEquals( hzperpt, q.hzperpt, 1e-9 );
			assertEquals( sw, q.SW, 1e-9 );
			assertEquals( "experiment 1", gp.plot_title );
		} );
	}

	/** Save Displayed Rows writes row<n>.dx, which reads back as the F2 trace; a column out of range is refused. */
	@Test
	void savedRowReadsBackAsF2Trace() throws IOException
	{
		Path ser = TestData.bruker2D( tmp.resolve( "data" ), 1 );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			data_par q = SW_main.q;
			FileOpen.openSelectedFile( ser.toString() );
			MainWindow.click( SW_main.processButton );
			gp.nslices = 1;
			gp.slice_no[0] = 5;
			MainWindow.click( SW_main.fileSaveRowsAsJDX_Item );
			String row = q.data_folder + "row5.dx";
			// read_jdx_f2 returns the number of points it read, which must equal SI, and it must
			// raise no message.
			assertEquals( 0, MainWindow.messages( () -> assertEquals( q.SI, DX_Util.read_jdx_f2( row, gp ) ) ) );
			for( int i = 0; i < q.SI; i++ )
				assertEquals( gp.rows_real[5][i], gp.f2_trace[i], 1e-7 * gp.data_max_2D );
			assertEquals( q.offset, gp.offset_f2_trace, 1e-9 );
			assertEquals( q.hzperpt, gp.hzperpt_f2_trace, 1e-9 );

			// Columns run from 0 to SI-1, so SI is one past the end and the save is refused.
			gp.slice_no[0] = q.SI;
			assertEquals( 1, MainWindow.messages( () -> MainWindow.click( SW_main.fileSaveColumnsAsJDX_Item ) ) );
			assertFalse( Files.exists( Path.of( q.data_folder + "column" + q.SI + ".dx" ) ) );
		} );
	}

	/**
	 * A file from elsewhere: PPM units running upwards, YFACTOR, SQZ/DIF/DUP with Y check values, PAC and a $$ comment;
	 * a wrong NPOINTS and a missing file are reported.
	 */
	@Test
	void standardFormsAreDecoded() throws IOException
	{
		String head = "##TITLE= outside\n##JCAMP-DX= 4.24\n##.OBSERVE FREQUENCY= 100\n##XUNITS= PPM\n##YUNITS= ARBITRARY UNITS\n"
				+ "##FIRSTX= 1\n##LASTX= 10\n##YFACTOR= 2\n##NPOINTS= ";
		String data = "\n##XYDATA= (X++(Y..Y))\n1A0J%Tkj4\n6e%TR $$ check value first\n9 4+7\n##END=\n";
		Path good = tmp.resolve( "good.jdx" ), bad = tmp.resolve( "bad.jdx" );
		// The two files differ only in NPOINTS: good has 10 values and declares 10, bad declares
		// 11.
		Files.writeString( good, head + 10 + data );
		Files.writeString( bad, head + 11 + data );
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			assertEquals( 0, MainWindow.messages( () -> assertEquals( 10, DX_Util.read_jdx_f1( good.toString(), gp ) ) ) );
			assertArrayEquals( new double[] { 14, 8, -10, -10, -10, 18, 22, 22, 22, 20 }, gp.f1_trace );
			// From 1 to 10 ppm at 100 MHz, the axis spans 100 to 1000 Hz. The offset is the
			// highest frequency, 1000, and the step is (1000-100)/9 = 100 Hz per point.
			assertEquals( 1000, gp.offset_f1_trace, 1e-9 );
			assertEquals( 100, gp.hzperpt_f1_trace, 1e-9 );
			assertEquals( 1, MainWindow.messages( () -> assertTrue( DX_Util.read_jdx_f1( bad.toString(), gp ) <= 0 ) ) );
			assertEquals( 1, MainWindow.messages( () -> assertTrue( DX_Util.read_jdx( tmp.resolve( "none.dx" ).toString(), gp, SW_main.p, SW_main.q ) <= 0 ) ) );
		} );
	}
}
