package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dialogs.PeakAssignmentDialog;
import simulation.SimPar;

/**
 * The 1D and FID views drawn into an image as the paint listener draws them: a 401 x 301 canvas,
 * 1000 points 5 Hz apart from 5000 Hz down, a Lorentzian of height 1000 at point 500 (2500 Hz),
 * which the full view puts at x = 200 (12.5 Hz per pixel); baseline at y = 201, axis at y = 251.
 */
class GraphUtilTest
{
	/**
	 * Spectrum, axis, integral and label lines, background, stacked trace, and simulated spectrum,
	 * as the assertions below read them.
	 */
	static final RGB YELLOW = new RGB( 255, 255, 0 ), CYAN = new RGB( 0, 255, 255 ), WHITE = new RGB( 255, 255, 255 ),
			BLACK = new RGB( 0, 0, 0 ), TRACE = new RGB( 100, 100, 255 ), SIM = new RGB( 80, 80, 255 );

	global_par gp;
	data_par q;

	/**
	 * Lorentzian of height 1000 at 'centre', falling to 500 two points away.
	 */
	static double[] peak( int centre, int n )
	{
		double[] d = new double[n];
		for( int i = 0; i < n; i++ )
			d[i] = 1000 / ( 1 + ( i - centre ) * ( i - centre ) / 4.0 );
		return d;
	}

	@BeforeEach
	void spectrum()
	{
		// The default display must exist before images, GCs and colours are made.
		Display.getDefault();
		gp = new global_par();
		q = new data_par();
		gp.dxsize = 401;
		gp.dysize = 301;
		q.SI = 1000;
		q.hzperpt = 5.0;
		q.offset = 5000.0;
		gp.freq1 = 5000.0;
		gp.freq2 = 0.0;
		gp.data_array = peak( 500, 1000 );
		gp.i_data_array = new double[1000];
		gp.data_max = 1000;
		// A height of 1000 times 0.1 gives 100 pixels above the baseline.
		gp.expt_scale = 0.1;
	}

	/**
	 * Draws into an off-screen image of the canvas size and returns its pixels. The GC is disposed
	 * first so that every drawing call has reached the image.
	 */
	ImageData render( Consumer<GC> draw )
	{
		Image image = new Image( Display.getDefault(), gp.dxsize, gp.dysize );
		GC gc = new GC( image );
		draw.accept( gc );
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	ImageData view()
	{
		return render( gc -> GraphUtil.draw_1D_view( gc, gp, new SimPar(), q, q ) );
	}

	/**
	 * Palette lookup, so this works for direct and indexed image data alike.
	 */
	static RGB at( ImageData d, int x, int y )
	{
		return d.palette.getRGB( d.getPixel( x, y ) );
	}

	/** whether any pixel in columns x1..x2, rows y1..y2 is of the colour, at least half covered (lines are anti-aliased) */
	static boolean any( ImageData d, int x1, int x2, int y1, int y2, RGB c )
	{
		// An anti-aliased pixel is the colour blended with the black background, about a x c. For
		// example, half-covered yellow is near (128, 128, 0).
		int m = Math.max( c.red, Math.max( c.green, c.blue ) );
		return any( d, x1, x2, y1, y2, p -> {
			double a = Math.max( p.red, Math.max( p.green, p.blue ) ) / (double) m;
			return a >= 0.5 && Math.abs( p.red - a * c.red ) <= 4 && Math.abs( p.green - a * c.green ) <= 4
					&& Math.abs( p.blue - a * c.blue ) <= 4;
		} );
	}

	static boolean any( ImageData d, int x1, int x2, int y1, int y2, Predicate<RGB> test )
	{
		for( int x = x1; x <= x2; x++ )
			for( int y = y1; y <= y2; y++ )
				if( test.test( at( d, x, y ) ) )
					return true;
		return false;
	}

	/** red drawn over the white curve: red well above the other two */
	static final Predicate<RGB> REDDISH = p -> p.red > 180 && p.green < 90 && p.blue < 90;

	/** Spectrum and axis fill the canvas; hzperpix and the baseline row are what the mouse code reads back. */
	@Test
	void spectrumSitsWhereTheMouseRulesFindIt()
	{
		gp.show_zero_line = false;
		ImageData d = view();
		// 5000 Hz over 400 pixels (dxsize - 1) gives 12.5 Hz per pixel.
		assertEquals( 12.5, gp.hzperpix, 1e-12 );
		assertEquals( 2500.0, Util.pt_to_freq( 200, gp ), gp.hzperpix );
		assertTrue( any( d, 198, 201, 150, 150, YELLOW ), "peak at its column" );
		assertFalse( any( d, 0, 190, 150, 150, YELLOW ), "nothing at peak height elsewhere" );
		assertTrue( any( d, 50, 50, gp.dysize - gp.expt_y_offset - 1, gp.dysize - gp.expt_y_offset, YELLOW ),
				"baseline on the grab line (the tail's few hundredths of a pixel truncate up)" );
		assertEquals( CYAN, at( d, 100, gp.dysize - gp.axis_offset ), "axis line" );
		assertTrue( any( d, 0, 400, 255, 280, CYAN ), "axis labels" );

		// a zoom stored right to left is put in order, and the view follows it
		gp.freq1 = 2000.0;
		gp.freq2 = 3000.0;
		d = view();
		assertEquals( 3000.0, gp.freq1 );
		// 1000 Hz over 400 pixels gives 2.5 Hz per pixel.
		assertEquals( 2.5, gp.hzperpix, 1e-12 );
		assertTrue( any( d, 193, 197, 150, 150, YELLOW ) && any( d, 203, 207, 150, 150, YELLOW ), "peak moved to (3000-2500)/2.5, 5 px per point" );
	}

	/** The FID's real channel against time from t1 at the left, baseline halfway up; hzperpix is left alone. */
	@Test
	void fidViewDrawsTheRealChannelAgainstSeconds()
	{
		q.TD = 800;
		q.dwell = 0.001;
		gp.fid = new double[800];
		for( int k = 0; k < 400; k++ )
			gp.fid[2 * k] = 1000 * Math.cos( 2 * Math.PI * k / 40 );
		// 1000 x 0.1 = 100 pixels, so the extremes fall at 126 - 100 = 26 and 126 + 100 = 226.
		gp.fid_scale = 0.1;
		gp.t1 = 0;
		gp.t2 = 0.4;
		gp.hzperpix = 7;
		ImageData d = render( gc -> GraphUtil.draw_FID_view( gc, gp, q ) );
		// y0 = 301 - (50 + 251/2) = 126; point k at x = k
		assertTrue( any( d, 0, 1, 24, 28, YELLOW ), "first point at the top" );
		// cos has a period of 40 points, so k = 20 is the minimum.
		assertTrue( any( d, 19, 21, 224, 228, YELLOW ), "k = 20 at the bottom" );
		assertFalse( any( d, 5, 15, 224, 228, YELLOW ) );
		assertEquals( CYAN, at( d, 200, 251 ), "time axis" );
		// Drawing the FID must not change the spectrum's Hz per pixel.
		assertEquals( 7.0, gp.hzperpix );
	}

	/** Integrals: the curve over its region, the value stored for Calibrate/List and its label, the selected one in red, gone when hidden. */
	@Test
	void integralsAreDrawnAndTheirValuesStored()
	{
		gp.n_integrals = 1;
		gp.integrals[0] = new IntegInfo();
		gp.integrals[0].start = 2600;
		gp.integrals[0].end = 2400;
		gp.integ_scale = 0.01;
		gp.plot_integral_values = false;
		ImageData d = view();
		double sum = 0;
		// 2600 Hz and 2400 Hz are points (5000 - f) / 5 = 480 and 520. The sum covers the points
		// strictly between them.
		for( int j = 481; j < 520; j++ )
			sum += gp.data_array[j];
		assertEquals( sum, gp.integrals[0].value, 1e-6 );
		assertEquals( gp.integrals[0].value / gp.integ_cal, gp.integrals[0].scaled, "labelled value before any calibration" );
		// base expt_y_offset above the axis (151), end of curve 0.01*sum ~ 59 higher, drawn 20 above that
		assertTrue( any( d, 203, 207, 67, 77, WHITE ), "curve's upper end right of the peak" );
		// Selecting integral 0 draws it in red.
		gp.current_integral = 0;
		d = view();
		assertTrue( any( d, 203, 207, 67, 77, REDDISH ) );
		gp.show_integrals = false;
		d = view();
		assertFalse( any( d, 185, 215, 60, 170, REDDISH ) );
	}

	/** Picking with interpolation at either end of the spectrum keeps the search inside the data. */
	@Test
	void pickAtEitherEndStaysInTheData()
	{
		// The first and last frequencies on the axis must come back unchanged, with no index past
		// either end.
		assertEquals( 5000.0, PeakPick.findPeak( 5000.0, 4.0, gp, q, new SimPar() ) );
		assertEquals( 0.0, PeakPick.findPeak( 0.0, 4.0, gp, q, new SimPar() ) );
	}

	/** A picked peak gets its connector and rotated label in the top band; Show Picked Peaks off hides them. */
	@Test
	void pickedPeaksAreLabelled()
	{
		gp.n_peaks = 1;
		gp.peaks[0] = new PeakInfo();
		gp.peaks[0].freq = 2500;
		ImageData d = view();
		assertTrue( any( d, 199, 201, 60, 78, WHITE ), "connector" );
		assertTrue( any( d, 190, 210, 5, 55, WHITE ), "label above it" );
		// With match_on false, neither connectors nor labels are drawn.
		gp.match_on = false;
		d = view();
		assertFalse( any( d, 180, 220, 5, 78, WHITE ) );
	}

	/** A stacked trace sits stack_y_offset above the spectrum (position 1), or in its place when the spectrum is hidden. */
	@Test
	void stackedTraceIsDrawnAboveTheSpectrum()
	{
		gp.n_traces = 1;
		gp.stack_trace[0] = new Trace( gp, q );
		gp.stack_trace[0].data = peak( 250, 1000 );
		gp.stack_trace[0].yscale = 0.1;
		gp.show_zero_line = false;
		ImageData d = view();
		int base = gp.dysize - gp.expt_y_offset - gp.stack_y_offset;
		assertTrue( any( d, 20, 20, base - 1, base, TRACE ) );
		// Point 250 lies at 3750 Hz, which is (5000 - 3750) / 12.5 = 100 pixels in. Its 100-pixel
		// peak crosses base - 50 there.
		assertTrue( any( d, 98, 101, base - 50, base - 50, TRACE ), "its peak at x = 100" );
		gp.show_spectrum = false;
		d = view();
		assertTrue( any( d, 20, 20, 200, 201, TRACE ) );
		assertFalse( any( d, 195, 205, 150, 150, YELLOW ) );
		// A trace shorter than SI is still drawn, without reading past its end.
		gp.stack_trace[0].data = peak( 250, 500 );       // stacked before SI was raised
		assertTrue( any( view(), 20, 20, 200, 201, TRACE ) );
	}

	/**
	 * View > Copy Simulated to Stack before any simulation adds no trace. In the Stack Trace Dialog an emptied field
	 * makes Apply store nothing, and Apply keeps the labelling chosen before.
	 */
	@Test
	void stackKeepsItsSettingsWithNoSimulationOrAnEmptyField()
	{
		MainWindow.run( () -> {
			global_par g = SW_main.gp;
			// With no simulation to copy, no trace may be added.
			g.calc_array = null;
			MainWindow.click( SW_main.simulatedToStackItem );
			assertEquals( 0, g.n_traces );
			g.calc_array = new double[SW_main.q.SI];
			g.stack_label_type = 2;
			int yOffset = g.stack_y_offset;
			MainWindow.inDialog( "Stack Trace Dialog", s -> {
				Text y = null, size = null;
				Button close = null;
				for( Control c : s.getChildren() )
				{
					if( c instanceof Text ) { if( y == null ) y = (Text) c; else size = (Text) c; }	// Y offset first, X size last
					if( c instanceof Button && "Close".equals( ( (Button) c ).getText() ) ) close = (Button) c;
				}
				y.setText( "77" );
				// An empty field makes Apply store nothing, including the new Y offset.
				size.setText( "" );
				MainWindow.click( s.getDefaultButton() );
				assertEquals( yOffset, g.stack_y_offset );
				size.setText( "500" );
				MainWindow.click( s.getDefaultButton() );
				assertEquals( 77, g.stack_y_offset );
				assertEquals( 2, g.stack_label_type );
				MainWindow.click( close );
			} );
			// This click adds a trace, and the finally block removes it so later tests start with
			// none.
			try {
				MainWindow.click( SW_main.simulatedToStackItem );
			} finally {
				g.n_traces = 0;
				g.calc_array = null;
			}
		} );
	}

	/** Simulated spectrum, zero line and Y axis each show when on and go when off. */
	@Test
	void viewTogglesShowAndHide()
	{
		gp.calc_array = peak( 750, 1000 );
		gp.calc_scale = 0.05;
		ImageData d = view();
		// Point 750 lies at 1250 Hz, so x = 300. A height of 1000 x 0.05 = 50 puts the top near y
		// = 51.
		assertTrue( any( d, 298, 301, 60, 60, SIM ), "simulated peak at x = 300 above calc baseline 101" );
		assertEquals( CYAN, at( d, 50, 201 ), "zero line" );
		assertEquals( CYAN, at( d, 400, 150 ), "y axis at the right edge" );
		gp.show_simulated = false;
		gp.show_zero_line = false;
		gp.show_yaxis = false;
		d = view();
		assertFalse( any( d, 290, 310, 40, 80, SIM ) );
		assertTrue( any( d, 50, 50, 200, 201, YELLOW ) );
		assertEquals( BLACK, at( d, 400, 150 ) );
	}

	/** In phase mode the unphased copy is drawn turned by ph0/ph1, and the data themselves stay untouched. */
	@Test
	void phasePreviewTurnsTheCopyNotTheData()
	{
		double[] data = gp.data_array.clone();
		// tempr is all zero, so with no phase nothing is drawn at the peak.
		GraphUtil.tempr = new double[1000];
		GraphUtil.tempi = new double[1000];
		for( int i = 0; i < 1000; i++ )
			GraphUtil.tempi[i] = -data[i];  // 90 degrees away
		gp.phase_mode = true;
		gp.pivot = 500;
		assertFalse( any( view(), 195, 205, 150, 150, YELLOW ) );
		// Turning by 90 degrees brings the copy's imaginary part, -data, into the drawn real part.
		gp.ph0 = 90;
		ImageData d = view();
		assertTrue( any( d, 198, 201, 150, 150, YELLOW ) );
		assertArrayEquals( data, gp.data_array );
		// The pivot at point 500 is drawn at x = 200, below the axis.
		assertEquals( new RGB( 255, 100, 100 ), at( d, 200, 290 ), "pivot below the axis" );
	}

	/** In 2D the axis starts at the plot's left edge and spans xsize_2D. */
	@Test
	void axisIn2DStartsAtThePlot()
	{
		gp.display_mode = SW_main.modes.MODE_2D;
		ImageData d = render( gc -> {
			gc.setBackground( gp.back_colour );
			gc.fillRectangle( 0, 0, gp.dxsize, gp.dysize );
			// The axis must start at left_2D and end 200 pixels on, with nothing on either side.
			GraphUtil.draw_axis( gc, 5000, 0, 0, gp.axis_offset, 200, gp, q, q );
		} );
		assertEquals( BLACK, at( d, gp.left_2D - 5, 251 ) );
		assertEquals( CYAN, at( d, gp.left_2D + 5, 251 ) );
		assertEquals( CYAN, at( d, gp.left_2D + 195, 251 ) );
		assertEquals( BLACK, at( d, gp.left_2D + 210, 251 ) );
	}

	/** opens and processes the 2D test set, then right-clicks in the given trace mode at column 100, halfway up */
	static void rightClick2D( Path ser, SW_main.trace_modes mode )
	{
		global_par g = SW_main.gp;
		FileOpen.openSelectedFile( ser.toString() );
		MainWindow.click( SW_main.processButton );
		while( Display.getCurrent().readAndDispatch() );   // painted: the 2D scale is set
		g.row_col = mode;
		Event e = new Event();
		// Point 100 lies at offset - 100 x hzperpt. Its pixel is measured from freq1 at left_2D.
		e.x = g.left_2D + (int) Math.round( ( g.freq1 - ( SW_main.q.offset - 100 * SW_main.q.hzperpt ) ) / g.hzperpix );
		e.y = g.dysize / 2;
		e.button = 3;
		// The move comes first, so the handler knows the pointer position when the button is
		// released.
		SW_main.canvas.notifyListeners( SWT.MouseMove, e );
		SW_main.canvas.notifyListeners( SWT.MouseUp, e );
	}

	/** In 2D, Columns mode: a right click on the plot takes the trace of the clicked column. */
	@Test
	void rightClickIn2DTakesTheClickedColumn( @TempDir Path tmp ) throws IOException
	{
		Path ser = TestData.bruker2D( tmp, 1 );
		MainWindow.run( () -> {
			rightClick2D( ser, SW_main.trace_modes.COLUMNS );
			assertEquals( 1, SW_main.gp.nslices );
			assertEquals( 100, SW_main.gp.slice_no[0] );
		} );
	}

	/** In 2D, Label mode: the assignment dialog closed with Esc ends the assignment, so the next label click opens it again. */
	@Test
	void assignmentDialogClosedWithEscEndsTheAssignment( @TempDir Path tmp ) throws IOException
	{
		Path ser = TestData.bruker2D( tmp, 1 );
		MainWindow.run( () -> {
			MainWindow.messages( () -> rightClick2D( ser, SW_main.trace_modes.LABEL ) );
			// The dialog and the peak count are reset before the assertion, so a failure leaves no
			// state for later tests.
			PeakAssignmentDialog left = MouseHandler.dlg;
			MouseHandler.dlg = null;
			SW_main.gp.n_peaks = 0;
			assertNull( left );
		} );
	}

	/** View > Copy to Inset Box with the cursors set right to left: the inset keeps its limits in order. */
	@Test
	void insetMadeRightToLeftKeepsOrderedLimits( @TempDir Path tmp ) throws IOException
	{
		Path fid = TestData.bruker1D( tmp, 1 );
		MainWindow.run( () -> {
			global_par g = SW_main.gp;
			FileOpen.openSelectedFile( fid.toString() );
			MainWindow.click( SW_main.processButton );
			g.cursor_flag = 2;
			g.new_freq1 = 100;
			g.new_freq2 = 900;
			// Copy to Inset Box opens a modal dialog that blocks the click, so a timer closes it.
			Display.getCurrent().timerExec( 500, () -> SW_main.shell.getShells()[0].close() );
			MainWindow.click( SW_main.copyToBoxItem );
			// Reset before the assertions; printInsetBox[0] can still be read after the reset.
			g.n_boxes = 0;
			assertEquals( 900, g.printInsetBox[0].freq1 );
			assertEquals( 100, g.printInsetBox[0].freq2 );
		} );
	}
}
