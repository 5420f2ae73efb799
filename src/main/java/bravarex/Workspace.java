/*
 * Saves and restores the application's working state so the user can switch between several
 * workspaces. The constructor takes a snapshot by cloning the global and data parameter objects
 * and each contour level, peak, integral, stack trace and print inset box into its own fixed-size
 * arrays. selectedIndexChanged stores the live state held in SW_main into the current slot. It
 * then either clones the target slot back into SW_main or resets to new-workspace defaults, and
 * finally refreshes the window, status bar and canvas.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

import simulation.SimPar;

public class Workspace
{
	public global_par gp;
	public data_par p, q;
	public data_par p_f1, q_f1;
	/**
	 * This field is static, so all workspaces share one SimPar, and each construction replaces it
	 * with a clone of the argument.
	 */
	public static SimPar sp;
	public Level [] pos_level;
	public Level [] neg_level;
	public PeakInfo [] peaks;		
	public IntegInfo [] integrals;
	public Trace [] stack_trace;
	public PrintInsetBox [] printInsetBox;
	/**
	 * When the switch finds has_data false in the target slot, it resets the live state to
	 * defaults instead of restoring.
	 */
	public boolean has_data;

	public Workspace( global_par _gp, data_par _p, data_par _q, data_par _p_f1, data_par _q_f1, SimPar _sp )
	{
		int i, k;
		try
		{
			gp = (global_par) _gp.clone();
			p = (data_par) _p.clone();
			q = (data_par) _q.clone();
			p_f1 = (data_par) _p_f1.clone();
			q_f1 = (data_par) _q_f1.clone();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			// A failure here returns before the arrays below are allocated, leaving them null.
			return;
		}

		try
		{
			sp = (SimPar) _sp.clone();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		// Capacities are fixed at 16 levels of each sign, 4000 peaks, 1024 integrals and traces,
		// and 32 boxes. Counts read from gp beyond these throw inside the copy loops.
		pos_level = new Level [16];
		neg_level = new Level [16];
		peaks = new PeakInfo [4000];		
		integrals = new IntegInfo [1024];
		stack_trace = new Trace [1024];
		printInsetBox = new PrintInsetBox [32];

		for( i=0; i<16; i++ )
		{
			try
			{
				// Levels and the lists below are cloned element by element from _gp, while the
				// loop counts are read from the cloned gp.
				pos_level[i] = (Level) _gp.pos_level[i].clone();
				neg_level[i] = (Level) _gp.neg_level[i].clone();
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
				return;
			}
		}
		try
		{
			for( k=0; k<gp.n_peaks; k++ )
			{
				peaks[k] = (PeakInfo) _gp.peaks[k].clone();
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return;
		}

		try
		{
			for( k=0; k<gp.n_integrals; k++ )
			{
				integrals[k] = (IntegInfo) _gp.integrals[k].clone();
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return;
		}

		// Unlike the peak and integral loops, a failing trace or box clone is printed and skipped.
		// That slot stays null while later elements are still copied.
		for( k=0; k<gp.n_traces; k++ )
		{
			try
			{
				stack_trace[k] = (Trace) _gp.stack_trace[k].clone();
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		for( k=0; k<gp.n_boxes; k++ )
		{
			try
			{
				printInsetBox[k] = (PrintInsetBox) _gp.printInsetBox[k].clone();
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	public static void selectedIndexChanged( int index )
	{
		// Selecting the current slot does nothing. Switching is refused with a message while phase
		// or integration mode is on, leaving the live state as it was.
		if( index == SW_main.active_ws ) return;
		if( SW_main.gp.phase_mode == true )
		{
			Util.show_and_log( "Exit phase mode before changing workspace" );
			return;
		}
		if( SW_main.gp.integ_mode == true )
		{
			Util.show_and_log( "Exit integration mode before changing workspace" );
			return;
		}
		// The outgoing state replaces whatever the slot held and is marked as having data before
		// active_ws moves.
		SW_main.ws[SW_main.active_ws] = new Workspace( SW_main.gp, SW_main.p, SW_main.q, 
				SW_main.p_f1, SW_main.q_f1, sp );
		SW_main.ws[SW_main.active_ws].has_data = true;
		SW_main.active_ws = index;
		// This requires SW_main.ws[index] to be non-null. Restoring clones the slot's objects
		// again instead of sharing them with the live state.
		if( SW_main.ws[SW_main.active_ws].has_data )
		{
			try
			{
				SW_main.gp = (global_par) SW_main.ws[SW_main.active_ws].gp.clone();
				SW_main.p = (data_par) SW_main.ws[SW_main.active_ws].p.clone();
				SW_main.q = (data_par) SW_main.ws[SW_main.active_ws].q.clone();
				SW_main.p_f1 = (data_par) SW_main.ws[SW_main.active_ws].p_f1.clone();
				SW_main.q_f1 = (data_par) SW_main.ws[SW_main.active_ws].q_f1.clone();

				for( int i=0; i<16; i++ )
				{
					SW_main.gp.pos_level[i] = (Level) SW_main.ws[SW_main.active_ws].pos_level[i].clone();
					SW_main.gp.neg_level[i] = (Level) SW_main.ws[SW_main.active_ws].neg_level[i].clone();
				}
				for( int i=0 ; i<SW_main.gp.n_peaks; i++ )
				{
					SW_main.gp.peaks[i] = (PeakInfo)SW_main.ws[SW_main.active_ws].peaks[i].clone();
				}
				for( int i=0 ; i<SW_main.gp.n_integrals; i++ )
				{
					SW_main.gp.integrals[i] = (IntegInfo)SW_main.ws[SW_main.active_ws].integrals[i].clone();
				}
				for( int i=0 ; i<SW_main.gp.n_traces; i++ )
				{
					SW_main.gp.stack_trace[i] = (Trace)SW_main.ws[SW_main.active_ws].stack_trace[i].clone();
				}
				for( int i=0 ; i<SW_main.gp.n_boxes; i++ )
				{
					SW_main.gp.printInsetBox[i] = (PrintInsetBox)SW_main.ws[SW_main.active_ws].printInsetBox[i].clone();
				}
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// Only gp, q and p are reset, so p_f1 and q_f1 keep the values of the workspace just
			// left. With A4 paper, the plot size is set to 280 by 150.
			SW_main.gp.new_ws();
			if( SW_main.gp.a4_paper == true )
			{
				SW_main.gp.plot_xsize = 280.0;
				SW_main.gp.plot_ysize = 150.0;
			}
			SW_main.q.new_ws();
			SW_main.p.new_ws();
		}
		SW_main.shell.setText( SW_main.version + SW_main.q.data_folder );
		SW_main.shell.setCursor( new Cursor( Display.getDefault(), SWT.CURSOR_ARROW ) );
		SW_main.statusStripLabel1.setText( "Ready" );
		SW_main.statusStripLabel2.setText( String.format( "%s  %d scans", SW_main.q.pulse_sequence, SW_main.q.NS ) );
		if( SW_main.gp.log_on == true )
		{
			// This message numbers workspaces from 1, while the final message logs the zero-based
			// index.
			Util.log_error( String.format( "workspace changed to : %d", SW_main.active_ws+1 ) );
		}
		if( SW_main.q.data_mode == SW_main.modes.MODE_1D )
		{
			InterfaceUtil.set1D();
		}
		else if( SW_main.q.data_mode == SW_main.modes.MODE_2D )
		{
			// For 2D data, the colour tables are rebuilt from the levels just loaded, as
			// positive-only or default depending on gp.pos_only.
			InterfaceUtil.set2D();
			SW_main.gp.new_2D_view = true;
			if( SW_main.gp.pos_only == true ) Util_2D.calc_pos_only_colors( SW_main.gp );
			else Util_2D.calc_default_colors( SW_main.gp );
		}
		SW_main.shell.redraw();
		InterfaceUtil.updateToolbar();
		SW_main.update_spect = true;
		SW_main.canvas.redraw();
		if( SW_main.gp.log_on == true )
		{
			Util.log_error( String.format( "Workspace changed to %d", SW_main.active_ws ) );
		}
	}
}
