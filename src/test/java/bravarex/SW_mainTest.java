/*
 * Checks the main window that MainWindow.run builds by running assertions inside its callback,
 * reading the static SW_main fields the window shares. One test walks the menu bar, one looks for
 * two PDFs under parentFolder, and one sends Ctrl+arrow key events to the canvas. The key test
 * changes sp and gp itself and puts n_trans back afterwards.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

class SW_mainTest
{
	/** The window builds as main builds it, every listener class registers, and each menu command has a listener. */
	@Test
	void mainWindowOpensWithEveryMenuCommandJoined()
	{
		MainWindow.run( () -> {
			assertTrue( SW_main.shell.isVisible() );
			assertEquals( SW_main.version, SW_main.shell.getText() );
			Menu bar = SW_main.shell.getMenuBar();
			String[] headers = { "&File", "&Edit", "&View", "&ROI", "&Options", "&Processing", "Peaks and Integrals",
					"Spin System", "Simulation", "&Help" };
			// The count check comes before the text loop, so an extra or missing header fails on
			// the count rather than on a shifted text.
			assertEquals( headers.length, bar.getItemCount() );
			for( int i = 0; i < headers.length; i++ )
				assertEquals( headers[i], bar.getItem( i ).getText() );
			StringBuilder unjoined = new StringBuilder();
			for( MenuItem header : bar.getItems() )
				collectUnjoined( header.getMenu(), unjoined );
			assertEquals( "", unjoined.toString(), "menu commands with no listener" );
		} );
	}

	/** Help > Display Manual and Help > About open these two files beside the running program. */
	@Test
	void helpFindsTheManualAndAboutPdfs()
	{
		MainWindow.run( () -> {
			assertTrue( new File( SW_main.parentFolder + "/docs/BravaRex.pdf" ).isFile() );
			assertTrue( new File( SW_main.parentFolder + "/docs/About.pdf" ).isFile() );
		} );
	}

	/** Ctrl+Left and Ctrl+Right on the spectrum step the selected transition by 5. */
	@Test
	void ctrlArrowStepsFiveTransitions()
	{
		MainWindow.run( () -> {
			SW_main.sp.n_trans = 20;
			SW_main.gp.trans_index = 10;
			Event e = new Event();
			e.stateMask = SWT.CTRL;
			e.keyCode = SWT.ARROW_LEFT;
			// With trans_index 10, Ctrl+Left gives 15 and Ctrl+Right brings it back to 10; n_trans
			// 20 keeps both values below it.
			SW_main.canvas.notifyListeners( SWT.KeyDown, e );
			assertEquals( 15, SW_main.gp.trans_index );
			e.keyCode = SWT.ARROW_RIGHT;
			SW_main.canvas.notifyListeners( SWT.KeyDown, e );
			assertEquals( 10, SW_main.gp.trans_index );
			// Sets n_trans back to 0 because SW_main is static and would otherwise carry the 20
			// transitions into other tests.
			SW_main.sp.n_trans = 0;
		} );
	}

	/**
	 * Recurses through cascade items and appends each push item that has no Selection listener as
	 * "text; ". Check and radio items are never reported.
	 */
	private static void collectUnjoined( Menu menu, StringBuilder unjoined )
	{
		for( MenuItem item : menu.getItems() )
		{
			if( item.getMenu() != null )
				collectUnjoined( item.getMenu(), unjoined );
			else if( ( item.getStyle() & SWT.PUSH ) != 0 && item.getListeners( SWT.Selection ).length == 0 )
				unjoined.append( item.getText() ).append( "; " );
		}
	}
}
