package dialogs;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import bravarex.MainWindow;
import bravarex.SW_main;
import bravarex.global_par;

class BinningParametersDialogTest
{
	/**
	 * Peaks and Integrals > Edit the Binning Parameters: OK with a bad End stores nothing and stays open; with it
	 * mended OK stores all, and a method typed into the combo is no method.
	 */
	@Test
	void okStoresAllFieldsOnlyWhenTheyAreNumbers()
	{
		MainWindow.run( () -> {
			global_par gp = SW_main.gp;
			gp.bin_width = 0.04;
			gp.bin_method = 1;
			MainWindow.inDialog( "Binning Parameters", s -> {
				Text[] t = new Text[3];
				int n = 0;
				Combo method = null;
				for( Control c : s.getChildren() )
				{
					if( c instanceof Text ) t[n++] = (Text) c;      // width, start, end
					if( c instanceof Combo ) method = (Combo) c;
				}
				t[0].setText( "0.5" );
				t[2].setText( "abc" );
				method.setText( "Median" );
				MainWindow.click( s.getChildren()[0] );            // OK
				assertFalse( s.isDisposed() );
				assertEquals( 0.04, gp.bin_width );
				t[2].setText( "0.25" );
				MainWindow.click( s.getChildren()[0] );
				assertTrue( s.isDisposed() );
			} );
			PlotTitleEditorTest.menuItem( 6, "Edit the Binning Parameters" ).notifyListeners( SWT.Selection, new Event() );
			assertEquals( 0.5, gp.bin_width );
			assertEquals( 0.25, gp.bin_end );
			assertEquals( 1, gp.bin_method );
		} );
	}
}
