package simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarex.MainWindow;
import bravarex.SW_main;
import bravarex.data_par;
import bravarex.global_par;
import simmodule.SimMain;

/**
 * Simulation > Run Simulation and Load Optimized Parameters with the module stand-in of stubs/simmodule (cmd.exe is
 * put on PATH and the stand-in's classes on SIM_CLASSPATH by the surefire configuration), and the stand-in's reading
 * of the spin_system file that SS_util.write_spins writes.
 */
class SimMainTest
{
	@TempDir
	Path dir;

	static final double SW = 10240;		// Simpson files' SW (Hz)

	/** Run: the AB pair 800/810 Hz, J 7 Hz gives the four AB lines, the inner two stronger, on the spectrum's Hz axis. */
	@Test
	void runSimulationGivesTheAbQuartet()
	{
		MainWindow.run( () -> {
			abSystem( false );
			select( "Run Simulation" );
			SimPar sp = SW_main.sp;
			assertEquals( 4, sp.n_trans );
			double[] expected = { 795.3967, 802.3967, 807.6033, 814.6033 };
			for( int i = 0; i < 4; i++ )
				assertEquals( expected[i], SW_main.gp.calc_peaks[i].calc_freq, 1e-3 );
			assertEquals( 1.5735 / 0.4265, SW_main.gp.calc_peaks[1].intensity / SW_main.gp.calc_peaks[0].intensity, 1e-3 );
			assertEquals( SW_main.gp.calc_peaks[1].intensity, SW_main.gp.calc_peaks[2].intensity, 1e-6 );
			// the largest point of the calculated spectrum lies on an inner line
			double[] calc = SW_main.gp.calc_array;
			int top = 0;
			for( int i = 0; i < SW_main.q.SI; i++ ) if( calc[i] > calc[top] ) top = i;
			double f = SW_main.q.offset - top * SW_main.q.hzperpt;
			assertTrue( Math.abs( f - 802.3967 ) < 0.5 || Math.abs( f - 807.6033 ) < 0.5, "spectrum maximum at " + f + " Hz" );
			assertTrue( new File( dir.toFile(), "sim_out.txt" ).exists() );
		} );
	}

	/** Two inner lines assigned 3 Hz higher, Run with optimisation, then Load Optimized Parameters moves both shifts by 3 Hz. */
	@Test
	void loadOptimizedParametersTakesTheFittedShifts() throws Exception
	{
		MainWindow.run( () -> {
			abSystem( true );
			select( "Run Simulation" );
			assertEquals( 4, SW_main.sp.n_trans );
			SW_main.gp.calc_peaks[1].obs_freq = SW_main.gp.calc_peaks[1].calc_freq + 3.0;
			SW_main.gp.calc_peaks[2].obs_freq = SW_main.gp.calc_peaks[2].calc_freq + 3.0;
			select( "Run Simulation" );
			assertEquals( 800.0, SW_main.sp.shifts[0].freq, 1e-9 );		// Run itself leaves the parameters alone
			select( "Load Optimized Parameters" );
			assertEquals( 803.0, SW_main.sp.shifts[0].freq, 1e-3 );
			assertEquals( 813.0, SW_main.sp.shifts[1].freq, 1e-3 );
			assertEquals( 7.0, SW_main.sp.j_coupling.value[0][1], 1e-3 );
		} );
		assertTrue( Files.readString( dir.resolve( "spin_system" ) ).contains( "1  803.0000  name=A" ) );
	}

	/** The stand-in reads what write_spins writes: options, types, species and spin, labelled J/D cells and flags. */
	@Test
	void readsTheProgramsOwnSpinSystemFile() throws Exception
	{
		SimPar sp = new SimPar();
		SS_util.init_sim( 12, sp );
		shift( sp, 0, "2*1", 800.0, "A", "1H", 1 );
		shift( sp, 1, "2*1", 300.0, "X", "1H", 1 );
		shift( sp, 2, "3", 100.0, "M", "19F", 1 );
		sp.n_shifts = 3;
		sp.j_coupling.value[0][0] = 15.0;			// A-A'
		sp.j_coupling.value[0][1] = 7.0;			// A-X, A'-X'
		sp.j_coupling.value[1][0] = 1.5;			// A-X', A'-X
		sp.j_coupling.value[0][2] = 2.0;
		sp.d_coupling.value[2][2] = 0.5;
		sp.shifts[1].iterate = true;
		sp.j_coupling.iterate[1][0] = true;
		sp.d_coupling.iterate[2][2] = true;
		sp.optmiz = 1;
		sp.itrlim = 12;
		sp.rmslim = 0.05;
		SimMain sm = new SimMain();
		sm.read_spins( write( sp ) );

		assertEquals( 3, sm.n_shifts );
		assertArrayEquals( new String[] { "2*1", "2*1", "3" }, java.util.Arrays.copyOf( sm.type, 3 ) );
		assertArrayEquals( new double[] { 800.0, 300.0, 100.0 }, java.util.Arrays.copyOf( sm.freq, 3 ) );
		assertArrayEquals( new String[] { "A", "X", "M" }, java.util.Arrays.copyOf( sm.label, 3 ) );
		assertArrayEquals( new String[] { "1H", "1H", "19F" }, java.util.Arrays.copyOf( sm.species, 3 ) );
		assertEquals( 15.0, sm.j[0][0] );
		assertEquals( 7.0, sm.j[0][1] );
		assertEquals( 1.5, sm.j[1][0] );
		assertEquals( 2.0, sm.j[0][2] );
		assertEquals( 0.5, sm.d[2][2] );
		assertTrue( sm.iter_v[1] && !sm.iter_v[0] && sm.iter_j[1][0] && !sm.iter_j[0][1] && sm.iter_d[2][2] );
		assertTrue( sm.optimize );
		assertEquals( 12, sm.itrlim );
		assertEquals( 0.05, sm.rmslim, 1e-12 );
	}

	/**
	 * A species written with spin= is refused in sim_out.txt with no TRANS01; the species after it (written without
	 * spin=) is spin 1/2 again, so A with an M3 of another species gives the exact 1:3:3:1 quartet at 800 +- 3J/2, J/2.
	 */
	@Test
	void refusesOtherSpinsAndReadsTheSpeciesAfterThemAsSpinHalf() throws Exception
	{
		SimPar sp = new SimPar();
		SS_util.init_sim( 12, sp );
		shift( sp, 0, "1", 800.0, "A", "1H", 1 );
		shift( sp, 1, "1", 300.0, "N", "14N", 2 );
		shift( sp, 2, "3", 100.0, "M", "19F", 1 );
		sp.n_shifts = 3;
		sp.j_coupling.value[0][2] = 8.0;
		write( sp );
		SimMain.main( new String[] { simFile() } );
		assertTrue( Files.readString( dir.resolve( "sim_out.txt" ) ).contains( "spin 2/2 is not supported" ) );
		assertFalse( Files.exists( dir.resolve( "TRANS01" ) ) );

		sp.shifts[1].type = "";						// the 14N row left empty: not written
		write( sp );
		SimMain.main( new String[] { simFile() } );
		// coincident lines (degenerate levels of the M3 set) are summed
		java.util.TreeMap<Long, Double> lines = new java.util.TreeMap<>();
		for( String line : Files.readAllLines( dir.resolve( "TRANS01" ) ) )
		{
			String[] t = line.trim().split( "[=\t ]+" );
			if( t[0].equals( "$$end" ) ) break;
			lines.merge( Math.round( Double.parseDouble( t[0] ) * 1000 ), Double.parseDouble( t[1] ), Double::sum );
		}
		assertEquals( List.of( 788000L, 796000L, 804000L, 812000L ), List.copyOf( lines.keySet() ) );
		double outer = lines.get( 788000L );
		assertArrayEquals( new double[] { 1, 3, 3, 1 }, lines.values().stream().mapToDouble( x -> x / outer ).toArray(), 1e-6 );
	}

	/** Open a Simpson FID: its "re im" lines of a line at +100 Hz are drawn as a cosine, and Fourier Transform gives one absorptive line at +100 Hz. */
	@Test
	void simpsonFidIsReadAsReImAndProcessedAsAnFid() throws Exception
	{
		String fid = simpson( "FID", k -> new double[] { Math.exp( -k / 100.0 ) * Math.cos( 2 * Math.PI * 100 * k / SW ), Math.exp( -k / 100.0 ) * Math.sin( 2 * Math.PI * 100 * k / SW ) } );
		MainWindow.run( () -> {
			SW_main.p.new_ws();
			SW_main.q.new_ws();
			SW_main.q.simpson_referenced = false;
			SW_main.p.SI = 512;		// a smaller size left from earlier data: rounded up to NP
			assertEquals( 1024, Simpson.readSimpFID( fid, SW_main.gp, SW_main.p, SW_main.q ) );	// the menu item, once its file is chosen
			assertEquals( SW / 1024, SW_main.q.hzperpt, 1e-9 );
			assertEquals( SW_main.gp.data_max, SW_main.gp.data_array[0], 1e-6 );
			assertEquals( 0.0, SW_main.gp.i_data_array[0], 1e-6 );
			select( "&Processing", "Fourier Transform" );
			double[] re = SW_main.gp.data_array;
			int top = 0;
			for( int i = 0; i < SW_main.q.SI; i++ ) if( re[i] > re[top] ) top = i;
			assertEquals( 100.0, SW_main.q.offset - top * SW_main.q.hzperpt, 1e-6 );
			assertTrue( -java.util.Arrays.stream( re ).min().getAsDouble() < 0.05 * re[top], "dispersive line" );
		} );
	}

	/** Open a Simpson Spectrum: its points run from -SW/2 up, so its line at +100 Hz shows at +100 Hz from the carrier, as from the FID. */
	@Test
	void simpsonSpectrumShowsItsLineWhereItsFidDoes() throws Exception
	{
		data_par p = new data_par(), q = new data_par();
		global_par gp = new global_par();
		assertEquals( 1024, Simpson.readSimpSpect( simpson( "SPE", k -> new double[] { 1 / ( 1 + Math.pow( ( k - 522 ) / 3.0, 2 ) ), 0 } ), gp, p, q ) );
		int top = 0;
		for( int i = 0; i < q.SI; i++ ) if( gp.calc_array[i] > gp.calc_array[top] ) top = i;
		assertEquals( 100.0, q.offset - top * q.hzperpt - ( q.SFO1 - q.SF ) * 1e6, 1e-6 );
	}

	/** Save Assigned Transitions: of four transitions one is assigned; one line is written and one is counted. */
	@Test
	void savedAssignmentCountIsWhatIsWritten() throws Exception
	{
		global_par gp = new global_par();
		SimPar sp = new SimPar();
		for( int i = 0; i < 4; i++ )
		{
			gp.calc_peaks[i] = new Transition();
			gp.calc_peaks[i].trans_no = i + 1;
		}
		gp.calc_peaks[2].obs_freq = 805.0;
		sp.n_trans = 4;
		assertEquals( 1, SS_util.putTrans( dir.resolve( "asn_trans" ).toString(), gp, sp ) );
		assertEquals( 1, Files.readString( dir.resolve( "asn_trans" ) ).split( "line=" ).length - 1 );
	}

	/** A Simpson file of 1024 points over SW (10 Hz a point; a spectrum's point 512 is the carrier) of type FID or SPE. */
	private String simpson( String type, java.util.function.IntFunction<double[]> point ) throws Exception
	{
		StringBuilder b = new StringBuilder( "SIMP\nNP=1024\nSW=" + SW + "\nTYPE=" + type + "\nDATA\n" );
		for( int k = 0; k < 1024; k++ )
			b.append( point.apply( k )[0] ).append( ' ' ).append( point.apply( k )[1] ).append( '\n' );
		Path f = dir.resolve( type );
		Files.writeString( f, b.append( "END\n" ) );
		return f.toString();
	}

	/** The AB pair as the shift and J editors leave it: in sp and written to <scratch>/spin_system. */
	private void abSystem( boolean optimize )
	{
		SW_main.gp.scratch_folder = dir.toString();
		SW_main.gp.module_folder = new File( "stubs/simmodule" ).getAbsolutePath();
		SW_main.gp.data_array = null;
		SW_main.p.new_ws();
		SW_main.q.new_ws();
		SimPar sp = SW_main.sp;
		SS_util.init_sim( 12, sp );
		shift( sp, 0, "1", 800.0, "A", "1H", 1 );
		shift( sp, 1, "1", 810.0, "B", "1H", 1 );
		sp.n_shifts = 2;
		sp.n_trans = 0;
		sp.j_coupling.value[0][1] = 7.0;
		sp.shifts[0].iterate = optimize;
		sp.shifts[1].iterate = optimize;
		sp.optmiz = optimize ? 1 : 0;
		SS_util.write_spins( dir.resolve( "spin_system" ).toString(), SW_main.gp, sp, SW_main.q );
	}

	private static void shift( SimPar sp, int i, String type, double freq, String label, String species, int spin )
	{
		sp.shifts[i].type = type;
		sp.shifts[i].freq = freq;
		sp.shifts[i].label = label;
		sp.shifts[i].species = species;
		sp.shifts[i].spin = spin;
	}

	private String write( SimPar sp )
	{
		String f = dir.resolve( "spin_system" ).toString();
		SS_util.write_spins( f, new global_par(), sp, new data_par() );
		return f;
	}

	/** sim_file as Run writes it: spin_system, sim_out.txt, TRANS01, asn_trans */
	private String simFile() throws Exception
	{
		Path f = dir.resolve( "sim_file" );
		Files.write( f, List.of( "spin_system", "sim_out.txt", "TRANS01", "asn_trans" ).stream()
				.map( n -> dir.resolve( n ).toString() ).toList() );
		return f.toString();
	}

	/** Selects a menu command (of the Simulation menu if none is named) as a user does (its selection listener); an error box it opens fails the test. */
	private static void select( String command )
	{
		select( "Simulation", command );
	}

	static void select( String menu, String command )
	{
		for( Shell s : Display.getDefault().getShells() )
			if( s.getMenuBar() != null )
				for( MenuItem header : s.getMenuBar().getItems() )
					if( header.getText().equals( menu ) )
						for( MenuItem item : header.getMenu().getItems() )
							if( item.getText().equals( command ) )
							{
								assertEquals( 0, MainWindow.messages( () -> MainWindow.click( item ) ), command + " opened an error box" );
								return;
							}
		fail( "no menu command " + command );
	}
}
