package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RotateTextTest
{
	/** The image is the text extent turned (callers place it by textExtent), reads upwards, and is clear outside the
	 *  letters, even when text and background colours are the same (white on white on the screen). */
	@Test
	void textIsTurnedUpwardsAndClearOutsideTheLetters()
	{
		Display display = Display.getDefault();
		Font font = new Font( display, "Arial", 14, SWT.NORMAL );
		Image page = new Image( display, 200, 200 );
		GC gc = new GC( page );
		gc.setFont( font );
		// The trailing spaces make the extent much wider than the letter, so once turned upwards
		// the "I" sits in the lower half and everything above it must stay clear.
		Point size = gc.textExtent( "I     " );
		// White text on a white background: any non-black pixel outside the letter would mean the
		// background was painted.
		Image label = RotateText.createRotatedText( "I     ", font, display.getSystemColor( SWT.COLOR_WHITE ),
				display.getSystemColor( SWT.COLOR_WHITE ), 0 );
		// Width and height of the image are the text extent's height and width swapped.
		assertEquals( size.y, label.getBounds().width );
		assertEquals( size.x, label.getBounds().height );
		// A black page under the image makes every clear pixel read back as black.
		gc.setBackground( display.getSystemColor( SWT.COLOR_BLACK ) );
		gc.fillRectangle( 0, 0, 200, 200 );
		gc.drawImage( label, 0, 0 );
		gc.dispose();
		label.dispose();
		font.dispose();
		ImageData d = page.getImageData();
		page.dispose();
		int white = 0;
		// x runs over the image width (size.y) and y over its height (size.x).
		for( int x = 0; x < size.y; x++ )
			for( int y = 0; y < size.x; y++ )
			{
				RGB c = d.palette.getRGB( d.getPixel( x, y ) );
				if( !c.equals( new RGB( 0, 0, 0 ) ) )
					assertTrue( y > size.x / 2, "the first letter is at the bottom, the rest clear" );
				if( c.equals( new RGB( 255, 255, 255 ) ) )
					white++;
			}
		// Some white pixels are required, so the letter was drawn at all.
		assertTrue( white > 5 );
	}

	/** Edit > Copy Spectrum Graphics to File (PNG): a picked peak's label stands upright above its connector. */
	@Test
	void pngExportShowsTheRotatedPeakLabel( @TempDir Path tmp ) throws Exception
	{
		// The export reads the shared SW_main state, so it is saved here and restored in finally
		// for later tests.
		global_par keepGp = SW_main.gp;
		data_par keepQ = SW_main.q;
		Display.getDefault();
		try
		{
			SW_main.gp = new global_par();
			SW_main.q = new data_par();
			global_par gp = SW_main.gp;
			gp.dxsize = 800;
			gp.dysize = 600;
			gp.data_array = new double[SW_main.q.SI];
			gp.n_peaks = 1;
			gp.peaks[0] = new PeakInfo();
			gp.peaks[0].freq = 2500;
			Path file = tmp.resolve( "spect.png" );
			PNG_Util.doPrintToFile( file.toString(), SWT.IMAGE_PNG );
			// 600 dpi: label_x = 2500 Hz of 5000 over 250 mm + 7 mm, bottom at 17 + 15 mm
			assertTrue( blackIn( file.toFile(), 3090, 3145, 600, 750 ) );
			// With labels off the same box must hold no black, so the black found above is the
			// label and not its connector or the spectrum.
			gp.plot_peak_labels = false;
			PNG_Util.doPrintToFile( file.toString(), SWT.IMAGE_PNG );
			assertFalse( blackIn( file.toFile(), 3090, 3145, 600, 750 ) );
		}
		finally
		{
			SW_main.gp = keepGp;
			SW_main.q = keepQ;
		}
	}

	/**
	 * Bounds are inclusive and must lie inside the image; returns at the first pure black pixel.
	 */
	static boolean blackIn( File f, int x1, int x2, int y1, int y2 )
	{
		ImageData d = new ImageData( f.getPath() );
		for( int x = x1; x <= x2; x++ )
			for( int y = y1; y <= y2; y++ )
				if( d.palette.getRGB( d.getPixel( x, y ) ).equals( new RGB( 0, 0, 0 ) ) )
					return true;
		return false;
	}
}
