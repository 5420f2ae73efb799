package bravarex;

import org.eclipse.swt.widgets.Display;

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
		Throwable[] failure = new Throwable[1];
		boolean[] ran = new boolean[1];
		display.asyncExec( () -> {
			ran[0] = true;
			try { body.run(); }
			catch( Throwable t ) { failure[0] = t; }
			finally { SW_main.shell.dispose(); }
		} );
		SW_main.main( new String[0] );
		if( !ran[0] ) throw new AssertionError( "the main window did not reach its event loop" );
		if( failure[0] instanceof AssertionError ) throw (AssertionError) failure[0];
		if( failure[0] != null ) throw new AssertionError( failure[0] );
	}
}
