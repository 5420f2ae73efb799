package dialogs;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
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

	/** the item of the main window's menu 'menu' (0 File, 1 Edit, 2 View ...) whose text starts with 'text' */
	static MenuItem menuItem( int menu, String text )
	{
		MenuItem item = null;
		for( Shell main : Display.getDefault().getShells() )
			if( main.getMenuBar() != null )
				for( MenuItem m : main.getMenuBar().getItem( menu ).getMenu().getItems() )
					if( m.getText().startsWith( text ) ) item = m;
		return item;
	}

	/** Edit > Edit Plot Title: OK stores the typed lines (as \r\n) and asks for a redraw; Cancel keeps the old title. */
	@Test
	void okStoresTheTitleAndCancelKeepsIt()
	{
		MainWindow.run( () -> {
			MenuItem item = menuItem( 1, "Edit Plot Title" );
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

	/**
	 * Edit > Edit Plot Parameters and Options: the Zero Line box shows gp.show_zero_line and OK sets it, with View >
	 * Show Zero Line's check. OK with a field not a number says so, stores nothing and stays open.
	 */
	@Test
	void zeroLineBoxShowsAndSetsTheZeroLine()
	{
		MainWindow.run( () -> {
			boolean[] shown = new boolean[1];
			double width = SW_main.gp.plot_xsize;
			MainWindow.inDialog( "Edit Plot Objects and Parameters", s -> {
				for( Control g : s.getChildren() )
					if( g instanceof Group )
						for( Control c : ( (Group) g ).getChildren() )
							if( c instanceof Button && "Zero Line".equals( ( (Button) c ).getText() ) )
							{
								shown[0] = ( (Button) c ).getSelection();
								( (Button) c ).setSelection( false );
							}
				Text plotWidth = null, traceOffset = null;        // the first field and the last
				for( Control c : s.getChildren() )
					if( c instanceof Text )
					{
						if( plotWidth == null ) plotWidth = (Text) c;
						traceOffset = (Text) c;
					}
				plotWidth.setText( "12.5" );
				String offset = traceOffset.getText();
				traceOffset.setText( "" );
				assertEquals( 1, MainWindow.messages( () -> s.getDefaultButton().notifyListeners( SWT.Selection, new Event() ) ) );
				assertFalse( s.isDisposed() );
				assertEquals( width, SW_main.gp.plot_xsize );
				assertTrue( SW_main.gp.show_zero_line );
				traceOffset.setText( offset );
				s.getDefaultButton().notifyListeners( SWT.Selection, new Event() );
			} );
			menuItem( 1, "Edit Plot Parameters" ).notifyListeners( SWT.Selection, new Event() );
			assertTrue( shown[0] );
			assertFalse( SW_main.gp.show_zero_line );
			assertFalse( menuItem( 2, "Show Zero Line" ).getSelection() );
			assertEquals( 125, SW_main.gp.plot_xsize );
			SW_main.gp.show_zero_line = true;
			SW_main.gp.plot_xsize = width;
		} );
	}
}
