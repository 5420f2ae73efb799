package dialogs;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import bravarex.MainWindow;
import bravarex.SW_main;

class PlotTitleEditorTest
{
	/** Types into the open dialog, then presses the named button. */
	static void answer( String typed, String button )
	{
		Display.getDefault().asyncExec( () -> {
			for( Shell s : Display.getDefault().getShells() )
				if( "Edit Plot Title".equals( s.getText() ) )
					for( Control c : s.getChildren() )
					{
						if( c instanceof Text ) ( (Text) c ).setText( typed );
						if( c instanceof Button && button.equals( ( (Button) c ).getText() ) )
						{
							c.notifyListeners( SWT.Selection, new Event() );
							return;
						}
					}
		} );
	}

	/** Edit > Edit Plot Title: OK stores the typed lines (as \r\n) and asks for a redraw; Cancel keeps the old title. */
	@Test
	void okStoresTheTitleAndCancelKeepsIt()
	{
		MainWindow.run( () -> {
			MenuItem item = null;
			for( Shell main : Display.getDefault().getShells() )
				if( main.getMenuBar() != null )
					for( MenuItem m : main.getMenuBar().getItem( 1 ).getMenu().getItems() )
						if( m.getText().startsWith( "Edit Plot Title" ) ) item = m;
			SW_main.update_spect = false;
			answer( "Sample 12\nin CDCl3", "OK" );
			item.notifyListeners( SWT.Selection, new Event() );
			assertEquals( "Sample 12\r\nin CDCl3", SW_main.gp.plot_title );
			assertTrue( SW_main.update_spect );

			answer( "something else", "Cancel" );
			item.notifyListeners( SWT.Selection, new Event() );
			assertEquals( "Sample 12\r\nin CDCl3", SW_main.gp.plot_title );
		} );
	}
}
