package simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarex.data_par;
import bravarex.global_par;

class CouplingTest
{
	/** Spin System: three shifts with J and D couplings are saved, cleared and opened again with the same values. */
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
		}
		sp.n_shifts = 3;
		sp.j_coupling.value[0][1] = 7.5;
		sp.j_coupling.value[1][2] = 3.25;
		sp.j_coupling.value[2][0] = -1.125;
		sp.j_coupling.iterate[0][1] = true;
		sp.d_coupling.value[0][2] = 120.5;
		sp.d_coupling.iterate[0][2] = true;

		File f = tmp.resolve( "spin_system" ).toFile();
		assertEquals( 1, SS_util.write_spins( f.getPath(), gp, sp, q ) );
		sp.n_shifts = 0;                                   // Clear Spin System
		SS_util.init_sim( 12, sp );                        // the shift editor reopened on a cleared system
		assertEquals( 0.0, sp.j_coupling.value[0][1] );
		ReadSpins.read( f.getPath(), gp, sp, q );

		assertEquals( 3, sp.n_shifts );
		assertEquals( "C", sp.shifts[2].label );
		assertEquals( 300.0, sp.shifts[2].freq, 1e-4 );
		assertEquals( 7.5, sp.j_coupling.value[0][1] );
		assertEquals( 3.25, sp.j_coupling.value[1][2] );
		assertEquals( -1.125, sp.j_coupling.value[2][0] );
		assertEquals( 0.0, sp.j_coupling.value[1][0] );
		assertTrue( sp.j_coupling.iterate[0][1] );
		assertFalse( sp.j_coupling.iterate[1][2] );
		assertEquals( 120.5, sp.d_coupling.value[0][2] );
		assertTrue( sp.d_coupling.iterate[0][2] );
	}
}
