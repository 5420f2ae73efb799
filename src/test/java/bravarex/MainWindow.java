package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import java.util.function.Consumer;

/**
 * Test helper: starts the program through SW_main.main, as a user does, runs a test's body inside its event
 * loop, then disposes the main window so that main returns. A failure in the body, or a start that never
 * reaches the event loop, fails the test.
 */
public class MainWindow
{
	public static void run( Runnable body )
	{
		Display display = Display.getDefault();
		// One-element arrays let the lambda hand its results back, since captured locals must be
		// effectively final.
		Throwable[] failure = new Throwable[1];
		boolean[] ran = new boolean[1];
		// Queued before main starts, so the body runs at the first dispatch of main's event loop;
		// if the loop is never reached, ran stays false.
		display.asyncExec( () -> {
			ran[0] = true;
			try { body.run(); }
			catch( Throwable t ) { failure[0] = t; }
			finally
			{
				// no data left behind for the next test's window, which paints at once
				global_par gp = SW_main.gp;
				gp.display_mode = SW_main.modes.MODE_1D;
				SW_main.q.data_mode = SW_main.modes.MODE_1D;
				gp.data_array = gp.i_data_array = null;
				Util_2D.free_rows( true, true, true, true, gp );
				gp.ser = null;
				gp.ser_buffer = null;
				gp.dimensions_processed = 0;
				Proc_3D.XYZ = null;
				// Disposing the main shell ends main's event loop, which lets main return to the
				// caller below.
				SW_main.shell.dispose();
			}
		} );
		SW_main.main( new String[0] );
		if( !ran[0] ) throw new AssertionError( "the main window did not reach its event loop" );
		// An assertion from the body is rethrown unchanged so JUnit shows its own message; any
		// other failure is wrapped.
		if( failure[0] instanceof AssertionError ) throw (AssertionError) failure[0];
		if( failure[0] != null ) throw new AssertionError( failure[0] );
	}

	/** selects a menu item, tool item or button as a click does */
	public static void click( Widget w )
	{
		w.notifyListeners( SWT.Selection, new Event() );
	}

	/** once the dialog titled 'title' opens (its event loop runs), does 'act' in it */
	public static void inDialog( String title, Consumer<Shell> act )
	{
		Display.getDefault().asyncExec( () -> {
			for( Shell s : Display.getDefault().getShells() )
				if( title.equals( s.getText() ) ) act.accept( s );
		} );
	}

	/** runs r, pressing Escape on every message box it opens; returns how many there were */
	public static int messages( Runnable r )
	{
		Display d = Display.getCurrent();
		int[] n = new int[1];
		Runnable[] esc = new Runnable[1];
		esc[0] = () -> {
			n[0]++;
			press( SWT.ESC );
			// Rescheduled every time it fires, so each message box in turn is closed, not just the
			// first.
			d.timerExec( 700, esc[0] );
		};
		d.timerExec( 700, esc[0] );    // runs only inside a modal dialog's loop while r runs
		r.run();
		// A delay of -1 cancels the pending timer so it cannot fire after r is done.
		d.timerExec( -1, esc[0] );
		return n[0];
	}

	/** presses and releases a key as the user does; it goes to the window that has the focus */
	public static void press( int keyCode )
	{
		Event e = new Event();
		e.type = SWT.KeyDown;
		e.keyCode = keyCode;
		Display.getCurrent().post( e );
		e.type = SWT.KeyUp;
		Display.getCurrent().post( e );
	}
}
