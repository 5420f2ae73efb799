package simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarex.MainWindow;
import bravarex.SW_main;
import bravarex.data_par;
import bravarex.global_par;

class CouplingTest
{
	/** Spin System: three shifts with J and D couplings and their species' spins are saved, cleared and opened again with the same values. */
	@Test
	void spinSystemSavedClearedAndOpenedKeepsItsCouplings( @TempDir Path tmp ) throws Exception
	{
		global_par gp = new global_par();
		data_par q = new data_par();
		SimPar sp = new SimPar();
		SS_util.init_sim( 12, sp );
		String[] labels = { "A", "B", "C" };
		for( int i = 0; i < 3; i++ )
		{
			sp.shifts[i].type = "1H";
			sp.shifts[i].freq = 100.0 * ( i + 1 );
			sp.shifts[i].label = labels[i];
			// Shift 0 is 2H with spin 2 and the others are 1H with spin 1, so reading must reset
			// the spin when the species changes.
			sp.shifts[i].species = ( i == 0 ) ? "2H" : "1H";
			sp.shifts[i].spin = ( i == 0 ) ? 2 : 1;
		}
		sp.n_shifts = 3;
		// The values are exact in binary, so exact equality holds after the round trip; [2][0]
		// checks a value below the diagonal.
		sp.j_coupling.value[0][1] = 7.5;
		sp.j_coupling.value[1][2] = 3.25;
		sp.j_coupling.value[2][0] = -1.125;
		sp.j_coupling.iterate[0][1] = true;
		sp.d_coupling.value[0][2] = 120.5;
		sp.d_coupling.iterate[0][2] = true;

		File f = tmp.resolve( "spin_system" ).toFile();
		// write_spins is expected to return 1.
		assertEquals( 1, SS_util.write_spins( f.getPath(), gp, sp, q ) );
		sp.n_shifts = 0;                                   // Clear Spin System
		SS_util.init_sim( 12, sp );                        // the shift editor reopened on a cleared system
		// The clear really zeroed the couplings, so the values below can come only from the file.
		assertEquals( 0.0, sp.j_coupling.value[0][1] );
		ReadSpins.read( f.getPath(), gp, sp, q );

		assertEquals( 3, sp.n_shifts );
		assertEquals( "C", sp.shifts[2].label );
		// The tolerance allows for the shift being written with four decimals.
		assertEquals( 300.0, sp.shifts[2].freq, 1e-4 );
		assertEquals( 2, sp.shifts[0].spin );
		assertEquals( 1, sp.shifts[1].spin );             // "species=1H" with no spin= after the 2H line
		assertEquals( 7.5, sp.j_coupling.value[0][1] );
		assertEquals( 3.25, sp.j_coupling.value[1][2] );
		assertEquals( -1.125, sp.j_coupling.value[2][0] );
		// A value is not mirrored to [1][0].
		assertEquals( 0.0, sp.j_coupling.value[1][0] );
		assertTrue( sp.j_coupling.iterate[0][1] );
		// The iterate flags come back only where they were set.
		assertFalse( sp.j_coupling.iterate[1][2] );
		assertEquals( 120.5, sp.d_coupling.value[0][2] );
		assertTrue( sp.d_coupling.iterate[0][2] );
	}

	/** Shifts typed in PPM reach the spin system file (the module's input) in Hz and show the same ppm after Clear and Open. */
	@Test
	void shiftsTypedInPpmKeepTheirValueThroughSaveAndOpen( @TempDir Path tmp ) throws Exception
	{
		Path f = tmp.resolve( "spin_system" );
		MainWindow.run( () -> {
			emptySystem( tmp );
			editShifts( "PPM", new String[][] { { "1", "A", "2.0" }, { "1", "B", "2.5" } } );
			SimMainTest.select( "Spin System", "Clear Spin System" );
			ReadSpins.read( f.toString(), SW_main.gp, SW_main.sp, SW_main.q );	// Open a Spin System File, once it is chosen
			// With no rows typed, the editor only reports what it shows: the second row again
			// reads 2.5 ppm with four decimals.
			assertEquals( "2.5000", editShifts( "PPM", new String[0][] )[1] );
		} );
		assertTrue( Files.readString( f ).contains( "1  1250.0000  name=B" ) );	// 2.5 ppm at 500 MHz
	}

	/** Three spins typed without labels get labels of their own, so their couplings stay apart through Save and Open. */
	@Test
	void unlabelledSpinsKeepTheirCouplings( @TempDir Path tmp )
	{
		MainWindow.run( () -> {
			emptySystem( tmp );
			// Empty labels; "Hz." is the button's text.
			editShifts( "Hz.", new String[][] { { "1", "", "100" }, { "1", "", "200" }, { "1", "", "300" } } );
			SimPar sp = SW_main.sp;
			sp.j_coupling.value[0][1] = 7.0;
			sp.j_coupling.value[1][2] = 3.0;
			String f = tmp.resolve( "saved" ).toString();
			SS_util.write_spins( f, SW_main.gp, sp, SW_main.q );	// Save the Spin System, to the file chosen
			ReadSpins.read( f, SW_main.gp, sp, SW_main.q );
			assertEquals( 7.0, sp.j_coupling.value[0][1] );
			assertEquals( 3.0, sp.j_coupling.value[1][2] );
		} );
	}

	/** no data, SFO1 500 MHz, the scratch folder 'tmp' and a cleared spin system */
	private static void emptySystem( Path tmp )
	{
		SW_main.gp.scratch_folder = tmp.toString();
		SW_main.gp.data_array = null;
		SW_main.q.new_ws();
		SW_main.sp.n_shifts = 0;
		SS_util.init_sim( 12, SW_main.sp );
	}

	/**
	 * Spin System > Edit Chemical Shifts as a user fills it: the unit button clicked, then spins, label and shift typed in
	 * the first rows, then OK. Returns the shift fields as the editor showed them on opening.
	 */
	private static String[] editShifts( String unit, String[][] rows )
	{
		String[] shown = new String[12];
		Display.getDefault().asyncExec( () -> {				// runs in the editor's own event loop
			for( Shell s : Display.getDefault().getShells() )
				if( s.getText().equals( "Edit Chemical Shifts" ) )
				{
					List<Text> t = Arrays.stream( s.getChildren() ).filter( c -> c instanceof Text ).map( c -> (Text) c ).toList();
					// Each row has four Text fields, and the order of children is relied on: 4i
					// spins, 4i+1 label, 4i+3 shift; 4i+2 is left untouched. shown is read before
					// the unit button is clicked, so it holds the unit the editor opened with.
					for( int i = 0; i < 12; i++ ) shown[i] = t.get( 4 * i + 3 ).getText();
					for( Control c : s.getChildren() )
						if( c instanceof Group )
							for( Control b : ( (Group) c ).getChildren() )
								if( b instanceof Button && ( (Button) b ).getText().equals( unit ) ) MainWindow.click( b );
					for( int i = 0; i < rows.length; i++ )
					{
						t.get( 4 * i ).setText( rows[i][0] );
						t.get( 4 * i + 1 ).setText( rows[i][1] );
						t.get( 4 * i + 3 ).setText( rows[i][2] );
					}
					for( Control b : s.getChildren() )
						if( b instanceof Button && ( (Button) b ).getText().equals( "OK" ) )
						{
							MainWindow.click( b );		// closes the editor
							return;
						}
				}
		} );
		// The task queued above finds the editor only after this command opens it.
		SimMainTest.select( "Spin System", "Edit Chemical Shifts..." );
		return shown;
	}
}
