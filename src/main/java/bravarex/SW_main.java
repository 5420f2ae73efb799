/*
 * Builds and runs the main window of an SWT desktop NMR processing and display program, and holds
 * the program-wide state that the other classes read through static fields. main() detects the
 * operating system, fixes the locale, creates the workspaces, lookup tables and preferences, then
 * open() calls createContents() to build the menus, toolbar, side buttons, status strip, slider
 * and drawing canvas before entering the SWT event loop. Nearly every widget is kept in a static
 * field so the separate listener classes registered at the end of createContents() can reach it.
 * Drawing is buffered: handlers set update_spect and call canvas.redraw(), and the paint listener
 * rebuilds the offscreen image only while that flag is set, then copies it to the screen and draws
 * the cursors on top.
 */
package bravarex;

import dialogs.IntegDialog;
import dialogs.StartupOptionsDialog;

import java.awt.Desktop;
import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.PluginTransfer;

import simulation.SimPar;

/**
 * Every field is static, so the one instance created in main() carries no state of its own; it
 * exists only to call open() and the instance methods createContents() and addMenuItem().
 */
public class SW_main 
{
	/**
	 * Created in createContents(); its disposal ends the event loop in open(), and its client area
	 * sets gp.dxsize and gp.dysize at start-up and again on each resize.
	 */
	protected static Shell shell;
	/**
	 * Public so code outside this class can reach it. It is created with SWT.NO_BACKGROUND, so the
	 * platform does not clear it before painting and each paint must cover the whole area, which
	 * the full-size image copy in the paint listener does.
	 */
	public static Canvas canvas;
	/**
	 * Range 0 to 100 with a thumb of 2; a mouse-up in 1D or FID mode sets its position from the
	 * visible window, and moving it calls SliderHandler.doScroll().
	 */
	protected static Slider slider;

	// main menu
	protected static Menu fileMenu;
	/**
	 * Menu items are static fields rather than locals so that code outside createContents(), such
	 * as the listener classes it registers at its end, can reach each one; no handler is attached
	 * to them in this file.
	 */
	protected static MenuItem fileOpenItem;
	protected static MenuItem fileReadF1Item;
	protected static MenuItem fileReadF2Item;
	protected static MenuItem fileSaveJDX_Item;
	protected static MenuItem fileSaveAsJDX_Item;
	protected static MenuItem fileSaveColumnsAsJDX_Item;
	protected static MenuItem fileSaveRowsAsJDX_Item;
	protected static MenuItem fileSaveItem;
	protected static MenuItem fileReadItem;
	protected static MenuItem fileExportXY_Item;
	protected static MenuItem filePrintItem;
	protected static MenuItem filePrintPreviewItem;
	protected static MenuItem fileRecentItem;
	protected static MenuItem fileExitItem;

	protected static Menu editMenu;
	protected static MenuItem editProcParsItem;
	protected static MenuItem editPlotParsItem;
	protected static MenuItem editPlotTitleItem;
	protected static MenuItem editDisplayColoursItem;
	protected static MenuItem editCopyToFilePNG;
	protected static MenuItem editCopyToFilePNG_As;
	protected static MenuItem editCopyToFileJPG;

	protected static Menu viewMenu;
	/**
	 * Several of these SWT.CHECK items copy their first state from gp flags in createContents(),
	 * which runs after main() has read the preferences.
	 */
	protected static MenuItem showSpectrumItem;
	protected static MenuItem showSimulatedItem;
	protected static MenuItem showIntegralsItem;
	protected static MenuItem showPeaksItem;
	protected static MenuItem showZeroLineItem;
	protected static MenuItem showYaxisItem;
	protected static MenuItem FID_DisplayItem;
	protected static MenuItem contourSpacingLogItem;
	protected static MenuItem contourSpacingLinearItem;
	protected static MenuItem contourSpacingCoarseItem;
	protected static MenuItem contourSpacingFineItem;
	protected static MenuItem rotate2D_Item;
	protected static MenuItem showCOSY_Item;
	protected static MenuItem showTOCSY_Item;
	protected static MenuItem showNOESY_Item;
	protected static MenuItem showHMBC_Item;
	protected static MenuItem XY_3D_Item;
	protected static MenuItem XZ_3D_Item;
	protected static MenuItem showF1TraceItem;
	protected static MenuItem showF2TraceItem;
	protected static MenuItem copyToBoxItem;
	protected static MenuItem exptToStackItem;
	protected static MenuItem simulatedToStackItem;
	protected static MenuItem addSimulatedToStackItem;
	protected static MenuItem seriesExnoToStackItem;
	protected static MenuItem dsshItem;
	protected static MenuItem deleteStackTraceItem;
	protected static MenuItem deleteStackTracesItem;
	protected static MenuItem stackedTraceDialogItem;
	protected static MenuItem unitsF2Hz;
	protected static MenuItem unitsF2PPM;
	protected static MenuItem unitsF1Hz;
	protected static MenuItem unitsF1PPM;

	protected static MenuItem defineROI_Item;
	protected static MenuItem setFixedLimitsItem;
	protected static MenuItem protonSurveyItem;
	protected static MenuItem carbonSurveyItem;
	protected static MenuItem setFixedScaleItem;
	protected static MenuItem scale5HzCmItem;
	protected static MenuItem scale10HzCmItem;
	protected static MenuItem scale20HzCmItem;
	protected static MenuItem scalep1ppmCmItem;
	protected static MenuItem scale1ppmCmItem;
	protected static MenuItem scale5ppmCmItem;
	protected static MenuItem scale10ppmCmItem;
	protected static MenuItem scale20ppmCmItem;
	protected static MenuItem scaleUserDefinedItem;

	/**
	 * Data Type entries are SWT.CHECK items, not SWT.RADIO, so SWT itself does not uncheck the
	 * others when one is chosen; only Auto starts checked.
	 */
	protected static MenuItem dataTypeAutoItem;
	protected static MenuItem dataTypeBrukerItem;
	protected static MenuItem dataTypeVNMRItem;
	protected static MenuItem dataTypeJEOLItem;
	protected static MenuItem dataTypeJDXItem;
	protected static MenuItem dataType1DItem;
	protected static MenuItem dataType2DItem;
	protected static MenuItem dataType3DItem;
	protected static MenuItem dataTypeNMRpipeItem;
	protected static MenuItem startUpOptionsItem;
	protected static MenuItem extendedDebugLoggingItem;
	protected static MenuItem showLogFileItem;
	protected static MenuItem clearLogFileItem;

	protected static Menu processingMenu;
	protected static MenuItem ftItem;
	protected static MenuItem efItem;
	protected static MenuItem efpItem;
	protected static MenuItem dcItem;
	protected static MenuItem splineBC_Item;
	protected static MenuItem leastSquaresBC_Item;
	protected static MenuItem clearBCPointsItem;
	protected static MenuItem fullyAutoBC_Item;

	protected static MenuItem proc2D_MenuItem;
	protected static MenuItem symmetrizeMenuItem;
	protected static MenuItem smoothMenuItem;
	protected static MenuItem baselineCorrectF2MenuItem;
	protected static MenuItem baselineCorrectF1MenuItem;
	protected static MenuItem driftCorrectF2MenuItem;
	protected static MenuItem driftCorrectF1MenuItem;
	protected static MenuItem calculateF2ProjectionMenuItem;
	protected static MenuItem calculateF1ProjectionMenuItem;
	protected static MenuItem calculateF2SumMenuItem;
	protected static MenuItem calculateF1SumMenuItem;
	protected static MenuItem clearImagMenuItem;
	protected static MenuItem hilbertTransformF2MenuItem;
	protected static MenuItem hilbertTransformF1MenuItem;
	protected static MenuItem tiltJResolvedMenuItem;
	protected static MenuItem autoReferenceF1;
	protected static MenuItem referenceF1_13CtoCDCl3;
	protected static MenuItem referenceF1_13CtoD2O_TSP;
	protected static MenuItem referenceF1_13CtoD2O_DSS;
	protected static MenuItem referenceF1_13CtoAcetone;
	protected static MenuItem referenceF1_13CtoDMSO;
	protected static MenuItem referenceF1_13CtoBenzene;
	protected static MenuItem referenceF1_15N_D2O;
	protected static MenuItem referenceF1_Homonuclear;

	protected static MenuItem proc3D_MenuItem;
	protected static MenuItem processFirstXY_Item;
	protected static MenuItem processXY_Item;
	protected static MenuItem processZofXY_Item;
	protected static MenuItem processFirstXZ_Item;
	protected static MenuItem processXZ_Item;
	protected static MenuItem processYofXZ_Item;
	protected static MenuItem bcPlanesDirectItem;
	protected static MenuItem bcPlanesIndirectItem;
	protected static MenuItem phasePlanesDirectItem;
	protected static MenuItem phasePlanesIndirectItem;
	protected static MenuItem hilbertTransformDirectItem;
	protected static MenuItem hilbertTransformIndirectItem;
	protected static MenuItem freeImaginariesItem;
	protected static MenuItem freeImaginariesOnDiskItem;

	protected static MenuItem autoReferenceCurrentIndirect;
	protected static MenuItem referenceIndirect15N;
	protected static MenuItem referenceIndirect13C;
	protected static MenuItem referenceIndirectHomonuclear;

	protected static MenuItem procSeriesMenuItem;
	protected static MenuItem processSeriesExNoItem;
	protected static MenuItem processArrayBrukerItem;
	protected static MenuItem processArrayVarianItem;
	protected static MenuItem autoBaselineSeriesExNoItem;
	protected static MenuItem autoBaselineArrayItem;

	protected static MenuItem hilbertTransformItem;
	protected static MenuItem subtractTrace1Item;
	protected static MenuItem addTrace1Item;
	protected static MenuItem testItem;

	protected static Menu peakPickMenu;
	protected static MenuItem pickPeaksItem;
	protected static MenuItem clearPeaksItem;
	protected static MenuItem clearRegionPeaksItem;
	protected static MenuItem peakPickStackItem;
	protected static MenuItem integrateStackItem;
	protected static MenuItem listPeaksItem;
	protected static MenuItem loadPeaksItem;

	protected static MenuItem interpolateItem;

	protected static MenuItem posOnlyPeaks;
	protected static MenuItem negOnlyPeaks;
	protected static MenuItem bothPeaks;
	protected static MenuItem unitsHz;
	protected static MenuItem unitsPPM;
	protected static MenuItem decimalDigitsItem;
	protected static MenuItem retainIntegralRegionsItem;
	protected static MenuItem binDataItem;
	protected static MenuItem binStackedArrayItem;
	protected static MenuItem editBinningParametersItem;

	protected static Menu spinSystemMenu;
	protected static MenuItem editShiftsItem;
	protected static MenuItem editJItem;
	protected static MenuItem editDItem;
	protected static MenuItem openSpinSystemItem;
	protected static MenuItem saveSpinSystemItem;
	protected static MenuItem clearSpinSystemItem;

	protected static Menu simulationMenu;
	protected static MenuItem runSimulationItem;
	protected static MenuItem listSimulationOutputItem;
	protected static MenuItem editSimulationOptionsItem;
	protected static MenuItem readAssignedTransitionsItem;
	protected static MenuItem saveAssignedTransitionsItem;
	protected static MenuItem autoAssignTransitionsItem;
	protected static MenuItem deleteAssignmentsItem;
	protected static MenuItem loadOptimizedParametersItem;
	protected static MenuItem openSimpsonFIDItem;
	protected static MenuItem openSimpsonSpectrumItem;

	protected static Menu helpMenu;
	protected static MenuItem helpManualItem;
	protected static MenuItem helpAboutItem;
	protected static MenuItem helpPathInfoItem;

	/**
	 * toolBarWorkspace has seven slots, and createContents() fills it in a loop up to MAX_WS, so
	 * its length and MAX_WS must stay equal.
	 */
	protected static ToolItem toolbarOpen;
	protected static ToolItem toolbarPrev;
	protected static ToolItem toolbarNext;
	protected static ToolItem toolbar3DMinus;
	protected static ToolItem toolbar3DPlus;
	protected static ToolItem toolbarSave;
	protected static ToolItem toolbarPrint;
	protected static ToolItem toolBarWorkspace[] = new ToolItem[7];
	protected static ToolItem toolbarF2scan;
	protected static ToolItem toolbarF1scan;

	/**
	 * Side-column buttons placed right of the canvas at x = gp.dxsize + 7; the resize listener
	 * repositions every one of them, so a new button needs a matching line there as well as here.
	 */
	protected static Button vertScaleDownButton;
	protected static Button vertScaleUpButton;
	protected static Button rangeScaleDownButton;
	protected static Button rangeScaleUpButton;
	protected static Button prevBlockButton;
	protected static Button nextBlockButton;
	protected static Button scale1D_UpButton;
	protected static Button scale1D_DownButton;
	protected static Button vertResetButton;
	protected static Button zoomButton;
	protected static Button fullButton;
	protected static Button lastButton;
	protected static Button disp2DButton;
	protected static Button posOnlyButton;
	protected static Button contourButton;
	protected static Button colButton;
	protected static Button clearButton;
	protected static Button editParsButton;
	protected static Button processButton;
	protected static Button softButton1;
	protected static Button softButton2;
	protected static Button softButton3;
	protected static Button softButton4;
	protected static Button softButton5;
	protected static Button softButton6;

	protected static Button blPointButton;
	protected static Button phaseButton;
	protected static Button integrateButton;
	protected static Button calibrateButton;

	/**
	 * Status strip below the slider at y = gp.dysize + 75; label 1 starts as Ready, label 3 as
	 * Processing:, and label 4 holds the red mouse hint at the right edge of the canvas width.
	 */
	protected static ProgressBar progressBar;
	protected static Label statusStripLabel1;
	protected static Label statusStripLabel2;
	protected static Label statusStripLabel3;
	protected static Label statusStripLabel4;

	/**
	 * Public statics shared with code outside this class; this file declares and initialises them
	 * but never reads or writes them afterwards.
	 */
	public static int cursor_x, cursor_y;
	public static int cursor1_x, cursor1_y;
	public static int cursor2_x, cursor2_y;
	public static boolean mouse_down = false;

	public static double printScaleFactor = 23.622;	// 600 (DPI) / 25.4 mm per inch: dots per mm

	public static enum corr {COSY, TOCSY, NOESY, HMBC, HSQC};
	/**
	 * Dirty flag for the offscreen image. createContents(), the resize listener and mouse-up set
	 * it; the paint listener redraws the spectrum only while it is true and then clears it.
	 * Setting it without a canvas.redraw() has no visible effect until some later paint.
	 */
	public static boolean update_spect;
	/**
	 * Created at class load, so getOS_Info() can already write gp.scratch_folder before main()
	 * builds anything else, and every Workspace receives this same instance.
	 */
	public static global_par gp = new global_par();	
	public static SimPar sp = new SimPar();
	/**
	 * Six data_par instances in three pairs. The paint listener draws from q and picks q_f1 or
	 * q_f2 for the second axis, and p, q, p_f1 and q_f1 are handed to each Workspace in main().
	 */
	public static data_par p = new data_par();
	public static data_par q = new data_par();
	public static data_par p_f1 = new data_par();
	public static data_par q_f1 = new data_par();
	public static data_par p_f2 = new data_par();
	public static data_par q_f2 = new data_par();
	/**
	 * Allocated in main() with MAX_WS entries, each marked has_data = false; active_ws starts at
	 * 0, in step with the first workspace toolbar item being the one checked at start-up.
	 */
	public static Workspace[] ws;
	public static int active_ws = 0;

	/**
	 * Offscreen buffer and its GC. The resize and paint listeners dispose and replace both
	 * together, so code that draws into gcImage has to read the field afresh rather than keep an
	 * earlier reference.
	 */
	static Image image;
	public static GC gcImage;
	/**
	 * Updated from the shell's bounds on every move and every resize event.
	 */
	public static Point windowLocation = new Point(0,0);

	static IntegDialog integDialog;

	/**
	 * Fixed capacities. Only MAX_WS is used in this file, sizing ws and bounding the workspace and
	 * toolbar loops; SINE_TABLE_LENGTH has the same value as the literal passed to
	 * Fft.doSineTable() in main().
	 */
	protected static final int MAX_TRACES = 1024;
	protected static final int MAX_INTEGRALS = 1024;
	protected static final int MAX_BOXES = 32;
	protected static final int MAX_LEVELS = 16;
	protected static final int MAX_WS = 7;
	protected static final int SINE_TABLE_LENGTH = 20;	// sine table for FT
	protected static final boolean BIG_ENDIAN = true;

	/**
	 * gp.display_mode chooses among MODE_1D, MODE_FID and MODE_2D in the paint, mouse-up and wheel
	 * handlers; MODE_3D appears here only as q.data_mode, where 3D data viewed as XY is drawn with
	 * q_f2 instead of q_f1.
	 */
	public static enum modes {MODE_1D, MODE_2D, MODE_3D, MODE_FID};
	public static enum modes_3D {XZ, XY, YZ};
	public static enum data_types {BRUKER, VNMR, JEOL, TECMAG, JCAMP_DX, SIMPSON, NMRPIPE, CDFF, MAGRITEK};
	public static enum display_modes {IMAGE, CONTOUR};
	public static enum filters {FILT_NONE, FILT_SINE, FILT_GAUSS, FILT_TRIANGLE};
	public static enum level_spacing {LINEAR, LOG};
	public static enum trace_modes {ROWS, COLUMNS, LABEL};
	public static enum phasing {NONE, CONSTANTS, MAGNITUDE, POWER, AUTO};
	public static enum shapes {LOREN, GAUSS};
	public static enum units {HZ, PPM, SEC, KHZ};
	public static enum windows {NONE, EM, GM, SINE, QSINE, TRAF, TRAFS, GAUSSIAN};
	public static enum BL_modes {POLY, SPLINE, WHITTAKER};
	public static enum LP_modes {LP_OFF, FORWARD_COMPLEX, FORWARD_REAL, BACK_COMPLEX, BACK_REAL, ZHU_BAX};
	public static enum byte_orders {LITTLE, BIG}
	public static enum det_modes {SIM, SEQ, DSP, CUSTOM_DSP};
	public static enum det_modes_IND {QF, SEQUENTIAL, TPPI, STATES, STATES_TPPI, ECHO_ANTIECHO};
	public static enum direction {INDIRECT, DIRECT};
	/**
	 * Same constants as det_modes_IND with UNDEFINED added first, so the ordinal of each shared
	 * name is one higher here than in det_modes_IND.
	 */
	public static enum FnMODEs {UNDEFINED, QF, SEQUENTIAL, TPPI, STATES, STATES_TPPI, ECHO_ANTIECHO};

	/**
	 * Defaults 10, 12 and 14; main() replaces them for gp.displayFontSize 0 to 3, and open() picks
	 * them from the screen DPI when that setting is negative.
	 */
	public static int SMALL_FONT  = 10;
	public static int MEDIUM_FONT = 12;
	public static int BIG_FONT    = 14;

	public static enum osType {WINDOWS, MACOS, LINUX};
	/**
	 * Defaults to WINDOWS, so an OS name that getOS_Info() does not recognise, or an exception
	 * there before detection, is treated as Windows, including the scratch-folder check and file
	 * drop support.
	 */
	public static osType currentOS = osType.WINDOWS;
	protected static String userHome = "";
	protected static String osName = "";
	/**
	 * Folder holding the program's code source, set by getOS_Info(). Toolbar icons and the About
	 * PDF are loaded relative to it, and it stays null if getOS_Info() throws before reaching that
	 * step.
	 */
	protected static String parentFolder;

	/**
	 * Used as the window title and written to the log at start-up.
	 */
	public static String version = "BravaRex Java beta 2016 12 01  ";
	/**
	 * Platform line separator, appended to the start-up time entry in the log.
	 */
	public static String sep = System.getProperty("line.separator");
	public static boolean auto_data_format = true;
	public static int current_row = 0;
	public static int current_column = 0;

	/**
	 * Created in main() before the preference and MRU reads; PreferenceUtil.setMru() is called
	 * when the shell closes and from the macOS Quit handler.
	 */
	public static RecentFiles file_obj;

	/**
	 * Order matters here: OS detection runs first because it sets parentFolder and, on Linux,
	 * gp.scratch_folder; then come the shared objects and preferences; the window is built last,
	 * so menu check states and font sizes reflect what was loaded.
	 */
	public static void main (String[] args)
	{	
		// The application name is set before Display.getDefault() creates the display, which is
		// when SWT takes it up.
		Display.setAppName("BravaRex Java");
		Display display = Display.getDefault();

		getOS_Info();

		try
		{
			// Forces an en-US default locale so String.format and other default-locale formatting
			// write '.' as the decimal separator whatever the user's system locale.
			Locale.setDefault(new Locale( "en", "US" ));
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		// Every workspace receives the same static gp, p, q, p_f1, q_f1 and sp objects, and all
		// seven start with no data.
		ws = new Workspace[MAX_WS];
		for ( int i = 0; i < MAX_WS; i++ )
		{
			ws[i] = new Workspace(gp, p, q, p_f1, q_f1, sp);
			ws[i].has_data = false;
		}

		// Builds the sine table before any FFT can run; the log line only appears when gp.log_on
		// is set.
		Fft.doSineTable(20);
		if ( gp.log_on ) {Util.log_error("Sine table created"); }
		
		// Default 2D colours are computed from gp before the preferences are read.
		Util_2D.calc_default_colors(gp);

		// Fills the whole pixel array with objects up front, so none of the MAX_PIXELS entries is
		// null when 2D drawing starts.
		GraphUtil2D.pix = new Pixel_2D[GraphUtil2D.MAX_PIXELS];
		for ( int i = 0; i < GraphUtil2D.MAX_PIXELS; i++ )
			GraphUtil2D.pix[i] = new Pixel_2D();

		// The recent-files object is created before PreferenceUtil.getPrefs() and getMru() run.
		file_obj = new RecentFiles(8);
		PreferenceUtil.getPrefs();
		PreferenceUtil.getMru();

		// Maps the stored font setting to three point sizes, each step adding 2 to all of them:
		// setting 2 gives 14, 16 and 18. Any other non-negative value keeps the defaults 10, 12
		// and 14, and a negative value is resolved later in open() from the screen DPI.
		if( gp.displayFontSize == 0 )
		{ SMALL_FONT = 10; MEDIUM_FONT = 12; BIG_FONT = 14; };
		if( gp.displayFontSize == 1 )
		{ SMALL_FONT = 12; MEDIUM_FONT = 14; BIG_FONT = 16; };
		if( gp.displayFontSize == 2 )
		{ SMALL_FONT = 14; MEDIUM_FONT = 16; BIG_FONT = 18; };
		if( gp.displayFontSize == 3 )
		{ SMALL_FONT = 16; MEDIUM_FONT = 18; BIG_FONT = 20; };

		// Any exception that escapes window construction or the event loop is printed, and main()
		// then returns.
		try
		{
			SW_main window = new SW_main();
			window.open(display);
		}
		catch( Exception ex )
		{
			System.out.println( "BravaRex Java, exception in main window???" );
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the widgets, calls InterfaceUtil.set1D(), shows the shell, resolves DPI-based font
	 * sizes, checks the scratch folder on Windows, and then blocks in the SWT event loop until the
	 * shell is disposed.
	 */
	public void open (Display display) 
	{
		createContents();

		InterfaceUtil.set1D();
		shell.open();
		try
		{
			// Display size and DPI are logged on every start, whether or not the font size comes
			// from the DPI.
			Rectangle rect = shell.getDisplay().getBounds();
			Point dpi = shell.getDisplay().getDPI();
			Util.log_error( String.format("Display:  width = %d  height = %d", rect.width, rect.height) );
			Util.log_error( String.format("Display:  DPIx = %d  DPIy = %d", dpi.x, dpi.y) );
			if( gp.displayFontSize < 0 )    // font size not set in the start-up options: choose it from the DPI
			{
				// Thresholds are tested in rising order, so the last one passed wins: at 150 DPI
				// the first two fire and the sizes end as 12, 14 and 16; at 90 DPI or less none
				// fire and the defaults 10, 12 and 14 remain.
				if( dpi.x > 90 )
				{ SMALL_FONT = 10; MEDIUM_FONT = 12; BIG_FONT = 14; };
				if( dpi.x > 140 )
				{ SMALL_FONT = 12; MEDIUM_FONT = 14; BIG_FONT = 16; };
				if( dpi.x > 200 )
				{ SMALL_FONT = 14; MEDIUM_FONT = 16; BIG_FONT = 18; };
			}
		}
		catch( Exception ex )
		{
			Util.show_and_log( "Can't get display info", ex.getMessage() );
		}
		shell.layout();

		// Only Windows gets the start-up scratch folder check; on Linux getOS_Info() has already
		// pointed gp.scratch_folder at the user's home folder.
		if( currentOS == osType.WINDOWS )
		{
			File fi = new File( gp.scratch_folder );
			if( !fi.exists() )
			{
				MessageBox messageBox = new MessageBox( shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO );
				messageBox.setMessage( "Scratch folder" + gp.scratch_folder + "doesn't exist" + "\n" + "Do you want to create it?" );
				messageBox.setText( "BravaRex Java: Scratch folder creation" );
				int response = messageBox.open();
				if ( response == SWT.YES )
				{ 
					try
					{
						// File.mkdir() creates only the last path component and reports failure
						// through its return value rather than an exception, so the exists() test
						// after the try is what shows whether the folder was made.
						fi.mkdir();
					}
					catch( Exception ex )
					{
						Util.show_and_log( String.format( "Cannot create: %s", gp.scratch_folder ), ex.getMessage() );
					}
					if( fi.exists() )
					{ Util.log_error( "created : " + gp.scratch_folder ); }
				}
			}
		}

		// Standard SWT loop: dispatch pending events and sleep when none are queued; it returns
		// once the shell is disposed, after which open() and then main() end.
		while( !shell.isDisposed() ) 
		{
			if( !display.readAndDispatch() ) display.sleep();
		}
	}

	/**
	 * Builds every widget at absolute coordinates derived from gp.dxsize and gp.dysize, then
	 * attaches the canvas, shell and slider listeners and calls the menu, toolbar and button
	 * listener classes. It must run after main() has loaded preferences, since several check items
	 * copy gp flags, and before shell.open().
	 */
	protected void createContents() 
	{
		shell = new Shell();
		shell.setSize(1200, 900);

		shell.setText( version );

		// Canvas width and height are the client area less 100 pixels: the right strip holds the
		// button column from dxsize + 7 to dxsize + 92, and the bottom strip holds the slider and
		// status labels. A client area 1184 pixels wide gives dxsize 1084 and buttons from x =
		// 1091.
		Rectangle rect = shell.getClientArea();
		gp.dxsize = rect.width - 100;
		gp.dysize = rect.height - 100;

		// Set before any paint so the first paint builds the offscreen image; the paint listener
		// copies image to the screen unconditionally, so the first paint needs this flag set.
		update_spect = true;

		Menu menuBar = new Menu( shell, SWT.BAR );

		MenuItem fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuHeader.setText("&File");

		fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileMenuHeader.setMenu(fileMenu);

		fileOpenItem = new MenuItem(fileMenu, SWT.PUSH);
		// The tab separates the label from the shortcut text. SWT.MOD1 is Ctrl on Windows and
		// Linux and Command on macOS, so the shown "Ctrl+O" is the Windows and Linux form of the
		// same accelerator.
		fileOpenItem.setText("&Open NMR Data Set...\tCtrl+O");
		fileOpenItem.setToolTipText( "Select an NMR data set (fid, ser, .jdf, .dx/.jdx, or NMRPipe)" );
		fileOpenItem.setAccelerator( SWT.MOD1 + 'O' );

		new MenuItem(fileMenu, SWT.SEPARATOR);

		fileReadF1Item = new MenuItem(fileMenu, SWT.PUSH);
		fileReadF1Item.setText("Read F1 Trace...");
		fileReadF1Item.setToolTipText( "Read an F1 trace (JCAMP-DX) for display on 2D spectrum" );

		fileReadF2Item = new MenuItem(fileMenu, SWT.PUSH);
		fileReadF2Item.setText("Read F2 Trace...");
		fileReadF2Item.setToolTipText( "Read an F2 trace (JCAMP-DX) for display on 2D spectrum" );
	
		new MenuItem(fileMenu, SWT.SEPARATOR);

		fileSaveJDX_Item = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveJDX_Item.setText("Save Processed 1D Data (JCAMP-DX)");
		fileSaveJDX_Item.setToolTipText( "Saves the current 1D data as a JCAMP-DX file: \"spectrum.dx\"" );
			
		fileSaveAsJDX_Item = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveAsJDX_Item.setText("Save Processed Data 1D Data as (JCAMP-DX)...");
		fileSaveAsJDX_Item.setToolTipText( "Saves the current 1D data as a JCAMP-DX file \nwith a name you select" );
			
		fileSaveColumnsAsJDX_Item = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveColumnsAsJDX_Item.setText("Save Displayed Columns as JCAMP-DX");
		fileSaveColumnsAsJDX_Item.setToolTipText( "Save the displayed 2D columns as 1D JCAMP-DX files" );
			
		fileSaveRowsAsJDX_Item = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveRowsAsJDX_Item.setText("Save Displayed Rows as JCAMP-DX");
		fileSaveRowsAsJDX_Item.setToolTipText( "Save the displayed 2D rows as 1D JCAMP-DX files" );
			
		fileSaveItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveItem.setText("&Save Processed Data (BravaRex Format)\tCtrl+S");
		fileSaveItem.setAccelerator( SWT.MOD1 + 'S' );

		fileReadItem = new MenuItem(fileMenu, SWT.PUSH);
		fileReadItem.setText("&Read Processed Data (BravaRex Format) For This Data Set\tCtrl+R");
		fileReadItem.setToolTipText( "Read processed data in BravaRex format\nRead FID file first!" );
		fileReadItem.setAccelerator( SWT.MOD1 + 'R' );

		fileExportXY_Item = new MenuItem(fileMenu, SWT.PUSH);
		fileExportXY_Item.setText("Export XY Points to File...");
		fileExportXY_Item.setToolTipText( "Dumps the current data (spectrum or FID) \nto atext file as XY pairs" );
			
		new MenuItem(fileMenu, SWT.SEPARATOR);

		filePrintItem = new MenuItem(fileMenu, SWT.PUSH);
		filePrintItem.setText("&Print Spectrum\tCtrl+P");
		filePrintItem.setAccelerator( SWT.MOD1 + 'P' );

		filePrintPreviewItem = new MenuItem(fileMenu, SWT.PUSH);
		filePrintPreviewItem.setText("Print Preview...");
		filePrintPreviewItem.setToolTipText( "Display the spectrum as it will be printed" );

		new MenuItem(fileMenu, SWT.SEPARATOR);

		fileRecentItem = new MenuItem(fileMenu, SWT.PUSH);
		fileRecentItem.setText("Recent Files...");
		fileRecentItem.setToolTipText( "Select from a list of recently opened\ndata sets" );

		new MenuItem(fileMenu, SWT.SEPARATOR);

		fileExitItem = new MenuItem(fileMenu, SWT.PUSH);
		fileExitItem.setText("E&xit");

		MenuItem editMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		editMenuHeader.setText("&Edit");

		editMenu = new Menu(shell, SWT.DROP_DOWN);
		editMenuHeader.setMenu(editMenu);

		editProcParsItem = new MenuItem(editMenu, SWT.PUSH);
		editProcParsItem.setText("Edit Processing Parameters...");

		editPlotParsItem = new MenuItem(editMenu, SWT.PUSH);
		editPlotParsItem.setText("Edit Plot Parameters and Options...");

		editDisplayColoursItem = new MenuItem(editMenu, SWT.PUSH);
		editDisplayColoursItem.setText("Edit the Display Colours...");

		editPlotTitleItem = new MenuItem(editMenu, SWT.PUSH);
		editPlotTitleItem.setText("Edit Plot Title...");

		new MenuItem(editMenu, SWT.SEPARATOR);

		editCopyToFilePNG = new MenuItem(editMenu, SWT.PUSH);
		editCopyToFilePNG.setText("Copy Spectrum Graphics to File (PNG)");
		editCopyToFilePNG.setToolTipText( "Copy Spectrum Graphics to File (PNG) with preview\nas spect.png in current data folder" );

		editCopyToFilePNG_As = new MenuItem(editMenu, SWT.PUSH);
		editCopyToFilePNG_As.setText("Copy Spectrum Graphics to Named File (PNG) As...");
		editCopyToFilePNG_As.setToolTipText( "Copy Spectrum Graphics to File (PNG) with preview\nas with user defined name" );

		editCopyToFileJPG = new MenuItem(editMenu, SWT.PUSH);
		editCopyToFileJPG.setText("Copy Spectrum Graphics to File (JPEG)");

		MenuItem viewMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		viewMenuHeader.setText("&View");

		viewMenu = new Menu(shell, SWT.DROP_DOWN);
		viewMenuHeader.setMenu(viewMenu);

		showSpectrumItem = new MenuItem(viewMenu, SWT.CHECK);
		showSpectrumItem.setText("Show Spectrum");
		// Initial check states come from gp, already filled from preferences in main(); items
		// below without a gp test start unchecked, or checked unconditionally where
		// setSelection(true) is called.
		if( gp.show_spectrum ) showSpectrumItem.setSelection(true);
	
		showSimulatedItem = new MenuItem(viewMenu, SWT.CHECK);
		showSimulatedItem.setText("Show Simulated");
		if( gp.show_simulated ) showSimulatedItem.setSelection(true);
	
		showIntegralsItem = new MenuItem(viewMenu, SWT.CHECK);
		showIntegralsItem.setText("Show Integrals");
		if( gp.show_integrals ) showIntegralsItem.setSelection(true);
	
		showPeaksItem = new MenuItem(viewMenu, SWT.CHECK);
		showPeaksItem.setText("Show Picked Peaks");
		if( gp.match_on ) showPeaksItem.setSelection(true);
	
		showZeroLineItem = new MenuItem(viewMenu, SWT.CHECK);
		showZeroLineItem.setText("Show Zero Line");
		if( gp.show_zero_line ) showZeroLineItem.setSelection(true);
	
		showYaxisItem = new MenuItem(viewMenu, SWT.CHECK);
		showYaxisItem.setText("Show 1D Y Axis");
		if( gp.show_yaxis ) showYaxisItem.setSelection(true);
	
		FID_DisplayItem = new MenuItem(viewMenu, SWT.CHECK);
		FID_DisplayItem.setText("FID Display");

		new MenuItem(viewMenu, SWT.SEPARATOR);

		rotate2D_Item = new MenuItem(viewMenu, SWT.CHECK);
		rotate2D_Item.setText("Rotate 2D");
	
		showF1TraceItem = new MenuItem(viewMenu, SWT.CHECK);
		showF1TraceItem.setText("Show F1 trace on 2D");
		// The F1 and F2 trace items start checked regardless of any stored preference.
		showF1TraceItem.setSelection( true );
	
		showF2TraceItem = new MenuItem(viewMenu, SWT.CHECK);
		showF2TraceItem.setText("Show F2 trace on 2D");
		showF2TraceItem.setSelection( true );

		MenuItem contourSpacing2D_Item = new MenuItem(viewMenu, SWT.CASCADE);
		contourSpacing2D_Item.setText("2D Contour Spacing");

		Menu subMenuContourSpacing = new Menu(shell, SWT.DROP_DOWN);
		contourSpacing2D_Item.setMenu(subMenuContourSpacing);

		// Log/Linear and Coarse/Fine are two pairs of check items in one submenu, split by a
		// separator; Log and Coarse start checked, and SWT does not uncheck the partner when the
		// other is chosen.
		contourSpacingLogItem = new MenuItem(subMenuContourSpacing, SWT.CHECK);
		contourSpacingLogItem.setText("Log");
		contourSpacingLogItem.setSelection(true);
		contourSpacingLinearItem = new MenuItem(subMenuContourSpacing, SWT.CHECK);
		contourSpacingLinearItem.setText("Linear");

		new MenuItem(subMenuContourSpacing, SWT.SEPARATOR);

		contourSpacingCoarseItem = new MenuItem(subMenuContourSpacing, SWT.CHECK);
		contourSpacingCoarseItem.setText("Coarse");
		contourSpacingCoarseItem.setSelection(true);
		contourSpacingFineItem = new MenuItem(subMenuContourSpacing, SWT.CHECK);
		contourSpacingFineItem.setText("Fine");

		showCOSY_Item = new MenuItem(viewMenu, SWT.CHECK);
		showCOSY_Item.setText("Show Assigned COSY Correlations");
		showCOSY_Item.setToolTipText( "Show any COSY correlations from the 2D peak assignment tool\ntypically on an HSQC spectrum" );
	
		showTOCSY_Item = new MenuItem(viewMenu, SWT.CHECK);
		showTOCSY_Item.setText("Show Assigned TOCSY Correlations");
		showTOCSY_Item.setToolTipText( "Show any TOCSY correlations from the 2D peak assignment tool\ntypically on an HSQC spectrum" );
	
		showNOESY_Item = new MenuItem(viewMenu, SWT.CHECK);
		showNOESY_Item.setText("Show Assigned NOESY Correlations");
		showNOESY_Item.setToolTipText( "Show any NOESY correlations from the 2D peak assignment tool\ntypically on an HSQC spectrum" );
	
		showHMBC_Item = new MenuItem(viewMenu, SWT.CHECK);
		showHMBC_Item.setText("Show Assigned HMBC Correlations");
		showHMBC_Item.setToolTipText( "Show any HMBC correlations from the 2D peak assignment tool\ntypically on an HSQC spectrum" );
	
		new MenuItem(viewMenu, SWT.SEPARATOR);

		// Both 3D display mode items start unchecked.
		XY_3D_Item = new MenuItem(viewMenu, SWT.CHECK);
		XY_3D_Item.setText("3D Display Mode: XY");

		XZ_3D_Item = new MenuItem(viewMenu, SWT.CHECK);
		XZ_3D_Item.setText("3D Display Mode: XZ");

		new MenuItem(viewMenu, SWT.SEPARATOR);

		copyToBoxItem = new MenuItem(viewMenu, SWT.PUSH);
		copyToBoxItem.setText("Copy to Inset Box");
		copyToBoxItem.setToolTipText( "Copy the currently selected region to an inset box" );
	
		new MenuItem(viewMenu, SWT.SEPARATOR);

		exptToStackItem = new MenuItem(viewMenu, SWT.PUSH);
		exptToStackItem.setText("Copy Experimental to Stack");
		exptToStackItem.setToolTipText( "Copy the current experimental data to a stack trace" );

		simulatedToStackItem = new MenuItem(viewMenu, SWT.PUSH);
		simulatedToStackItem.setText("Copy Simulated to Stack");
		simulatedToStackItem.setToolTipText( "Copy the current simulated data to a stack trace" );
		
		addSimulatedToStackItem = new MenuItem(viewMenu, SWT.PUSH);
		addSimulatedToStackItem.setText("Add Simulated to Stack");
		addSimulatedToStackItem.setToolTipText( "Add the current simulated data to stack trace 1" );
		
		seriesExnoToStackItem = new MenuItem(viewMenu, SWT.PUSH);
		seriesExnoToStackItem.setText("Copy a Bruker Series of Experiment Numbers to Stack");
		seriesExnoToStackItem.setToolTipText( "Copy Bruker Series of processed 1D\nExperiment Numbers to Stack" );
		
		dsshItem = new MenuItem(viewMenu, SWT.PUSH);
		dsshItem.setText("\"dssh\" Type Stack Trace");
		dsshItem.setToolTipText("A varian \"dssh\" type stack trace of current stack");
		
		deleteStackTraceItem = new MenuItem(viewMenu, SWT.PUSH);
		deleteStackTraceItem.setText("Delete the Last Trace Added to the Stack");
		deleteStackTraceItem.setToolTipText( "Delete the Last Trace Added to the Stack" );
		
		deleteStackTracesItem = new MenuItem(viewMenu, SWT.PUSH);
		deleteStackTracesItem.setText("Delete All Stacked Traces");
		deleteStackTracesItem.setToolTipText("Delete All Stacked Traces");
	
		stackedTraceDialogItem = new MenuItem(viewMenu, SWT.PUSH);
		stackedTraceDialogItem.setText("Stacked Trace Dialog...");
		stackedTraceDialogItem.setToolTipText( "Start a dialog for adjusting the scaling, offset, etc. \nof the stacked traces" );

		new MenuItem(viewMenu, SWT.SEPARATOR);

		MenuItem axisF2UnitsMenuItem = new MenuItem(viewMenu, SWT.CASCADE);
		axisF2UnitsMenuItem.setText("F2 Axis Units");

		Menu subMenuF2Units = new Menu(shell, SWT.DROP_DOWN);
		axisF2UnitsMenuItem.setMenu(subMenuF2Units);

		// F2 and F1 axis units each start with PPM checked and Hz unchecked.
		unitsF2Hz = new MenuItem(subMenuF2Units, SWT.CHECK);
		unitsF2Hz.setText("Hz.");
	
		unitsF2PPM = new MenuItem(subMenuF2Units, SWT.CHECK);
		unitsF2PPM.setText("PPM");
		unitsF2PPM.setSelection(true);
	
		MenuItem axisF1UnitsMenuItem = new MenuItem(viewMenu, SWT.CASCADE);
		axisF1UnitsMenuItem.setText("F1 Axis Units");

		Menu subMenuF1Units = new Menu(shell, SWT.DROP_DOWN);
		axisF1UnitsMenuItem.setMenu(subMenuF1Units);

		unitsF1Hz = new MenuItem(subMenuF1Units, SWT.CHECK);
		unitsF1Hz.setText("Hz.");
	
		unitsF1PPM = new MenuItem(subMenuF1Units, SWT.CHECK);
		unitsF1PPM.setText("PPM");
		unitsF1PPM.setSelection(true);
	
		MenuItem roiMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		roiMenuHeader.setText("&ROI");

		Menu roiMenu = new Menu(shell, SWT.DROP_DOWN);
		roiMenuHeader.setMenu(roiMenu);

		// This is a cascade item that only opens its submenu; selections arrive on the push items
		// inside it.
		setFixedLimitsItem = new MenuItem(roiMenu, SWT.CASCADE);
		setFixedLimitsItem.setText("Set Fixed Limits");
		setFixedLimitsItem.setToolTipText( "Set display limits \nto a number of fixed standard regions" );

		Menu subMenuFixedLimits = new Menu(shell, SWT.DROP_DOWN);
		setFixedLimitsItem.setMenu(subMenuFixedLimits);

		protonSurveyItem = new MenuItem(subMenuFixedLimits, SWT.PUSH);
		protonSurveyItem.setText("Proton Survey (9.5 to -.5 ppm)");

		carbonSurveyItem = new MenuItem(subMenuFixedLimits, SWT.PUSH);
		carbonSurveyItem.setText("Carbon Survey (210 to -10 ppm)");

	  setFixedScaleItem = new MenuItem(roiMenu, SWT.CASCADE);
	  setFixedScaleItem.setText("Set Fixed Scale");
	  setFixedScaleItem.setToolTipText( "Set the print horizontal scaling \nto a fixed Hz/cm or ppm/cm" );

	  Menu subMenuFixedScale = new Menu(shell, SWT.DROP_DOWN);
	  setFixedScaleItem.setMenu(subMenuFixedScale);

	  scale5HzCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scale5HzCmItem.setText("5 Hz/cm");

	  scale10HzCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scale10HzCmItem.setText("10 Hz/cm");

	  scale20HzCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scale20HzCmItem.setText("20 Hz/cm");

	  new MenuItem(subMenuFixedScale, SWT.SEPARATOR);

	  scalep1ppmCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scalep1ppmCmItem.setText("0.1 ppm/cm");

	  scale1ppmCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scale1ppmCmItem.setText("1 ppm/cm");

	  scale5ppmCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scale5ppmCmItem.setText("5 ppm/cm");

	  scale10ppmCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scale10ppmCmItem.setText("10 ppm/cm");

	  scale20ppmCmItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scale20ppmCmItem.setText("20 ppm/cm");

	  new MenuItem(subMenuFixedScale, SWT.SEPARATOR);

	  scaleUserDefinedItem = new MenuItem(subMenuFixedScale, SWT.PUSH);
	  scaleUserDefinedItem.setText("User Defined Scale");

	  MenuItem optionsMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
	  optionsMenuHeader.setText("&Options");

	  Menu optionsMenu = new Menu(shell, SWT.DROP_DOWN);
	  optionsMenuHeader.setMenu(optionsMenu);

	  MenuItem dataTypeMenuItem = new MenuItem(optionsMenu, SWT.CASCADE);
	  dataTypeMenuItem.setText("Data Type");

	  Menu subMenuDataType = new Menu(shell, SWT.DROP_DOWN);
	  dataTypeMenuItem.setMenu(subMenuDataType);

	  dataTypeAutoItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataTypeAutoItem.setText("Auto");
	  dataTypeAutoItem.setSelection(true);

	  dataTypeBrukerItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataTypeBrukerItem.setText("Bruker (UXNMR/XwinNMR/TopSpin");
	  
	  dataTypeVNMRItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataTypeVNMRItem.setText("Varian/Agilent (VNMR/VNMRJ)");
	  
	  dataTypeJEOLItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataTypeJEOLItem.setText("JEOL");
	  
	  dataTypeJDXItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataTypeJDXItem.setText("JCAMP DX");
	  
	  dataTypeNMRpipeItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataTypeNMRpipeItem.setText("NMRpipe");

	  new MenuItem(subMenuDataType, SWT.SEPARATOR);

	  dataType1DItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataType1DItem.setText("1D");
	  
	  dataType2DItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataType2DItem.setText("2D");
	  
	  dataType3DItem = new MenuItem(subMenuDataType, SWT.CHECK);
	  dataType3DItem.setText("3D");

	  startUpOptionsItem = new MenuItem(optionsMenu, SWT.PUSH);
	  startUpOptionsItem.setText("Set Start-up Options...");

	  new MenuItem(optionsMenu, SWT.SEPARATOR);
	  
	  extendedDebugLoggingItem = new MenuItem(optionsMenu, SWT.CHECK);
	  extendedDebugLoggingItem.setText("Extended Debug Logging");

	  showLogFileItem = new MenuItem(optionsMenu, SWT.PUSH);
	  showLogFileItem.setText("Show Log File");
	
	  clearLogFileItem = new MenuItem(optionsMenu, SWT.PUSH);
	  clearLogFileItem.setText("Clear Log File");

	  MenuItem processingMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
	  processingMenuHeader.setText("&Processing");

	  processingMenu = new Menu(shell, SWT.DROP_DOWN);
	  processingMenuHeader.setMenu(processingMenu);

	  ftItem = new MenuItem(processingMenu, SWT.PUSH);
	  ftItem.setText("Fourier Transform");

	  efItem = new MenuItem(processingMenu, SWT.PUSH);
	  efItem.setText("Window + Fourier Transform");

	  efpItem = new MenuItem(processingMenu, SWT.PUSH);
	  efpItem.setText("Window + Fourier Transform + Phase");

		new MenuItem(processingMenu, SWT.SEPARATOR);

	  dcItem = new MenuItem(processingMenu, SWT.PUSH);
	  dcItem.setText("Drift Correct Processed Data");

	  splineBC_Item = new MenuItem(processingMenu, SWT.PUSH);
	  splineBC_Item.setText("Cubic Spline Baseline Correction");

	  leastSquaresBC_Item = new MenuItem(processingMenu, SWT.PUSH);
	  leastSquaresBC_Item.setText("Least Squares Baseline Correction");

	  clearBCPointsItem = new MenuItem(processingMenu, SWT.PUSH);
	  clearBCPointsItem.setText("Clear Baseline Points");

	  fullyAutoBC_Item = new MenuItem(processingMenu, SWT.PUSH);
	  fullyAutoBC_Item.setText("Fully Automatic Baseline Correction");

	  new MenuItem(processingMenu, SWT.SEPARATOR);

	  proc2D_MenuItem = new MenuItem(processingMenu, SWT.CASCADE);
	  proc2D_MenuItem.setText("2D");

	  Menu subMenu2D = new Menu(shell, SWT.DROP_DOWN);
	  proc2D_MenuItem.setMenu(subMenu2D);

	  symmetrizeMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  symmetrizeMenuItem.setText("Symmetrize");
	  symmetrizeMenuItem.setToolTipText( "Apply a symmetrization to the data/ndata must have equal size, SW and referencing in both dimensions\ne.g. COSY" );

	  smoothMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  smoothMenuItem.setText("Smooth");
	  smoothMenuItem.setToolTipText( "Apply a smoothing to both dimensions of the data\nimproves S:N but decreases resolution" );

	  new MenuItem(subMenu2D, SWT.SEPARATOR);

	  baselineCorrectF2MenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  baselineCorrectF2MenuItem.setText("Baseline Correct (F2)");
	  baselineCorrectF2MenuItem.setToolTipText( "Apply a fully automatic (Whittaker) baseline correction\nto the acquisition dimension" );

	  baselineCorrectF1MenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  baselineCorrectF1MenuItem.setText("Baseline Correct (F1)");
	  baselineCorrectF1MenuItem.setToolTipText( "Apply a fully automatic (Whittaker) baseline correction\nto the indirect dimension" );

	  new MenuItem(subMenu2D, SWT.SEPARATOR);

	  driftCorrectF2MenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  driftCorrectF2MenuItem.setText("Drift Correct (F2)");
	  driftCorrectF2MenuItem.setToolTipText( "Apply a simple linear tilt (Varian type \"drift correction\")\nto the acquisition dimension" );

	  driftCorrectF1MenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  driftCorrectF1MenuItem.setText("Drift Correct (F1)");
	  driftCorrectF1MenuItem.setToolTipText( "Apply a simple linear tilt (Varian type \"drift correction\")\nto the indirect dimension" );

	  new MenuItem(subMenu2D, SWT.SEPARATOR);

	  calculateF2ProjectionMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  calculateF2ProjectionMenuItem.setText("Calculate F2 Projection");
	  calculateF2ProjectionMenuItem.setToolTipText( "Calculate a \"skyline\" projection of the acquisition dimension,\nsaved as a JCAMP-DX file" );

	  calculateF1ProjectionMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  calculateF1ProjectionMenuItem.setText("Calculate F1 Projection");
	  calculateF1ProjectionMenuItem.setToolTipText( "Calculate a \"skyline\" projection of the indirect dimension,\nsaved as a JCAMP-DX file" );

	  calculateF2SumMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  calculateF2SumMenuItem.setText("Calculate F2 Sum");
	  calculateF2SumMenuItem.setToolTipText( "Calculate a sum of the acquisition dimension,\nsaved as a JCAMP-DX file" );

	  calculateF1SumMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  calculateF1SumMenuItem.setText("Calculate F1 Sum");
	  calculateF1SumMenuItem.setToolTipText( "Calculate a sum of the indirect dimension,\nsaved as a JCAMP-DX file" );

	  new MenuItem(subMenu2D, SWT.SEPARATOR);

	  clearImagMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  clearImagMenuItem.setText("Clear Imaginary Quadrants");
	  clearImagMenuItem.setToolTipText( "Clear imaginary quadrants to save memory.\nCan regenerate with a Hilbert transform" );

	  new MenuItem(subMenu2D, SWT.SEPARATOR);

	  hilbertTransformF2MenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  hilbertTransformF2MenuItem.setText("Hilbert Transform F2");
	  hilbertTransformF2MenuItem.setToolTipText( "Regenerate imaginary data in acquisition dimension" );

	  hilbertTransformF1MenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  hilbertTransformF1MenuItem.setText("Hilbert Transform F1");
	  hilbertTransformF1MenuItem.setToolTipText( "Regenerate imaginary data in indirect dimension" );

	  new MenuItem(subMenu2D, SWT.SEPARATOR);

	  tiltJResolvedMenuItem = new MenuItem(subMenu2D, SWT.PUSH);
	  tiltJResolvedMenuItem.setText("Tilt J Resolved Spectrum");
	  tiltJResolvedMenuItem.setToolTipText( "Tilt a homonuclear J spectrum so that the F2 axis contains only shifts" );

	  // Auto-reference entries for F1 and, further down, for the current indirect dimension sit in
	  // two separate submenus of the same Processing menu.
	  autoReferenceF1 = new MenuItem(processingMenu, SWT.CASCADE);
	  autoReferenceF1.setText("Auto Reference F1");
	  autoReferenceF1.setToolTipText( "Reference the indirect dimension based on the\nreferencing in the acquisition dimension" );

	  Menu autoRefList = new Menu(shell, SWT.DROP_DOWN);
	  autoReferenceF1.setMenu(autoRefList);

	  referenceF1_13CtoCDCl3 = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_13CtoCDCl3.setText("13C CDCl3");

	  referenceF1_13CtoD2O_TSP = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_13CtoD2O_TSP.setText("13C D2O (TSP)");

	  referenceF1_13CtoD2O_DSS = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_13CtoD2O_DSS.setText("13C D2O (DSS)");

	  referenceF1_13CtoAcetone = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_13CtoAcetone.setText("13C Acetone-d6");

	  referenceF1_13CtoDMSO = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_13CtoDMSO.setText("13C DMSO-d6");

	  referenceF1_13CtoBenzene = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_13CtoBenzene.setText("13C Benzene-d6");

	  referenceF1_15N_D2O = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_15N_D2O.setText("15N in D2O");

	  referenceF1_Homonuclear = new MenuItem(autoRefList, SWT.PUSH);
	  referenceF1_Homonuclear.setText("Homonuclear (F1 = F2)");

	  new MenuItem(processingMenu, SWT.SEPARATOR);

	  proc3D_MenuItem = new MenuItem(processingMenu, SWT.CASCADE);
	  proc3D_MenuItem.setText("3D");

	  Menu subMenu3D = new Menu(shell, SWT.DROP_DOWN);
	  proc3D_MenuItem.setMenu(subMenu3D);

	  processFirstXY_Item = new MenuItem(subMenu3D, SWT.PUSH);
	  processFirstXY_Item.setText("Process First XY Plane");
	  processFirstXY_Item.setToolTipText( "Process only the first XY plane" );

	  processXY_Item = new MenuItem(subMenu3D, SWT.PUSH);
	  processXY_Item.setText("Process XY Planes");
	  processXY_Item.setToolTipText( "Process all planes in the XY direction" );

	  processZofXY_Item = new MenuItem(subMenu3D, SWT.PUSH);
	  processZofXY_Item.setText("Process Z of XY");
	  processZofXY_Item.setToolTipText( "Process the Z dimension of data already processed in XY" );

	  new MenuItem(subMenu3D, SWT.SEPARATOR);

	  processFirstXZ_Item = new MenuItem(subMenu3D, SWT.PUSH);
	  processFirstXZ_Item.setText("Process First XZ Plane");
	  processFirstXZ_Item.setToolTipText( "Process only the first XZ plane" );

	  processXZ_Item = new MenuItem(subMenu3D, SWT.PUSH);
	  processXZ_Item.setText("Process XZ Planes");
	  processXZ_Item.setToolTipText( "Process all planes in the XZ direction" );

	  processYofXZ_Item = new MenuItem(subMenu3D, SWT.PUSH);
	  processYofXZ_Item.setText("Process Y of XZ");
	  processYofXZ_Item.setToolTipText( "Process the Y dimension of data already processed in XZ" );

	  new MenuItem(subMenu3D, SWT.SEPARATOR);

	  bcPlanesDirectItem = new MenuItem(subMenu3D, SWT.PUSH);
	  bcPlanesDirectItem.setText("Baseline Correct Direct");
	  bcPlanesDirectItem.setToolTipText( "Automatic baseline correction of the \ndirect (acquisition) dimension" );

	  bcPlanesIndirectItem = new MenuItem(subMenu3D, SWT.PUSH);
	  bcPlanesIndirectItem.setText("Baseline Correct Current Indirect");
	  bcPlanesIndirectItem.setToolTipText( "Automatic baseline correction of the \ncurrent indirect (evolution) dimension" );

	  new MenuItem(subMenu3D, SWT.SEPARATOR);

	  phasePlanesDirectItem = new MenuItem(subMenu3D, SWT.PUSH);
	  phasePlanesDirectItem.setText("Phase Correct Direct");
	  phasePlanesDirectItem.setToolTipText( "Apply phase correction to the \ndirect (acquisition) dimension" );

	  phasePlanesIndirectItem = new MenuItem(subMenu3D, SWT.PUSH);
	  phasePlanesIndirectItem.setText("Phase Correct Current Indirect");
	  phasePlanesIndirectItem.setToolTipText( "Apply phase correction to the \ncurrent indirect (evolution) dimension" );

		new MenuItem(subMenu3D, SWT.SEPARATOR);

	  hilbertTransformDirectItem = new MenuItem(subMenu3D, SWT.PUSH);
	  hilbertTransformDirectItem.setText("Hilbert Transform Direct");
	  hilbertTransformDirectItem.setToolTipText( "Regenerate imaginary quadrant with a Hilbert Transform" );

	  hilbertTransformIndirectItem = new MenuItem(subMenu3D, SWT.PUSH);
	  hilbertTransformIndirectItem.setText("Hilbert Transform Current Indirect");
	  hilbertTransformIndirectItem.setToolTipText( "Regenerate imaginary quadrant with a Hilbert Transform" );

	  new MenuItem(subMenu3D, SWT.SEPARATOR);

	  freeImaginariesItem = new MenuItem(subMenu3D, SWT.PUSH);
	  freeImaginariesItem.setText("Free Imaginary Space (rri cube)");
	  freeImaginariesItem.setToolTipText( "Free up the memory occupied by the rri cube.\n Can be regenerated with Hilbert Transform" );

	  freeImaginariesOnDiskItem = new MenuItem(subMenu3D, SWT.PUSH);
	  freeImaginariesOnDiskItem.setText("Free Imaginary (XYt and XZt) Planes from Disk");
	  freeImaginariesOnDiskItem.setToolTipText( "Clear unecessary planes from disk after final transform" );

	  autoReferenceCurrentIndirect = new MenuItem(processingMenu, SWT.CASCADE);
	  autoReferenceCurrentIndirect.setText("Auto Reference Current Indirect");
	  autoReferenceCurrentIndirect.setToolTipText( "Reference current indirect dimension\nbased on the acquisition dimensikon" );

	  Menu autoRefIndirectList = new Menu(shell, SWT.DROP_DOWN);
	  autoReferenceCurrentIndirect.setMenu(autoRefIndirectList);

	  referenceIndirect15N = new MenuItem(autoRefIndirectList, SWT.PUSH);
	  referenceIndirect15N.setText("15N D2O");

	  referenceIndirect13C = new MenuItem(autoRefIndirectList, SWT.PUSH);
	  referenceIndirect13C.setText("13C D2O");

	  referenceIndirectHomonuclear = new MenuItem(autoRefIndirectList, SWT.PUSH);
	  referenceIndirectHomonuclear.setText("Homonuclear (= Direct)");

	  new MenuItem(processingMenu, SWT.SEPARATOR);

	  procSeriesMenuItem = new MenuItem(processingMenu, SWT.CASCADE);
	  procSeriesMenuItem.setText("Arrays and Series");
	  procSeriesMenuItem.setToolTipText( "Tools for processing arrays and series of spectra" );

	  Menu subMenuSeries = new Menu(shell, SWT.DROP_DOWN);
	  procSeriesMenuItem.setMenu(subMenuSeries);
	  
	  processSeriesExNoItem = new MenuItem(subMenuSeries, SWT.PUSH);
	  processSeriesExNoItem.setText("Process a Series of Experiment Numbers (Bruker)");
	  processSeriesExNoItem.setToolTipText( "Process a series of 1D Bruker experiment numbers\neg. a kinetics run" );
	  
	  processArrayBrukerItem = new MenuItem(subMenuSeries, SWT.PUSH);
	  processArrayBrukerItem.setText("Process a Bruker Array (ser file)");
	  processArrayBrukerItem.setToolTipText( "Process a series of 1D Bruker experiments saved in an ser file\neg. a T1 run" );
	  
	  processArrayVarianItem = new MenuItem(subMenuSeries, SWT.PUSH);
	  processArrayVarianItem.setText("Process a Varian Array");
	  processArrayVarianItem.setToolTipText( "Process a series of 1D Varian experiments\neg. a T1 run, pulse calibration, etc." );
	  
	  autoBaselineSeriesExNoItem = new MenuItem(subMenuSeries, SWT.PUSH);
	  autoBaselineSeriesExNoItem.setText("Automatic Baseline Correct a Series of Experiment Numbers (Bruker)");
	  autoBaselineSeriesExNoItem.setToolTipText( "Baseline correct (Whittaker) a series of 1D Bruker experiment numbers\neg. a kinetics run" );
	  
	  autoBaselineArrayItem = new MenuItem(subMenuSeries, SWT.PUSH);
	  autoBaselineArrayItem.setText("Automatic Baseline Correct a Processed Array");
	  autoBaselineArrayItem.setToolTipText( "Baseline correct (Whittaker) a series of 1D experiments stored as an array\neg. a T1 run or pulse calibration" );
	  
	  new MenuItem(processingMenu, SWT.SEPARATOR);

	  hilbertTransformItem = new MenuItem(processingMenu, SWT.PUSH);
	  hilbertTransformItem.setText("Hilbert Transform");
	  hilbertTransformItem.setToolTipText( "Perform Hilbert transform to regenerate imaginary data\nusually JCAMP-DX" );
	  
	  new MenuItem(processingMenu, SWT.SEPARATOR);
	  
	  subtractTrace1Item = new MenuItem(processingMenu, SWT.PUSH);
	  subtractTrace1Item.setText("Subtract Stack Trace 1 from Experimental");
	  subtractTrace1Item.setToolTipText( "Subtract a spectrum in stacked trace 1 from the experimental, e.g. for difference spectroscopy" );
	  
	  addTrace1Item = new MenuItem(processingMenu, SWT.PUSH);
	  addTrace1Item.setText("Add Trace 2 to Experimental");
	  addTrace1Item.setToolTipText( "Add a spectrum in stacked trace 1 to the experimental, e.g. for summing experiments" );
	  
	  testItem = new MenuItem(processingMenu, SWT.PUSH);
	  testItem.setText("Test");
	  testItem.setEnabled(true);
	  
	  MenuItem peakPickMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
	  peakPickMenuHeader.setText("Peaks and Integrals");

	  peakPickMenu = new Menu(shell, SWT.DROP_DOWN);
	  peakPickMenuHeader.setMenu(peakPickMenu);

	  pickPeaksItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  pickPeaksItem.setText("Pick Peaks and Append to List");
	  pickPeaksItem.setToolTipText( "Pick peaks in currently displayed region\nand add to the peak list" );

	  clearPeaksItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  clearPeaksItem.setText("Clear Entire Peak List");

	  clearRegionPeaksItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  clearRegionPeaksItem.setText("Clear Peaks in Display Region");

	  new MenuItem(peakPickMenu, SWT.SEPARATOR);

	  peakPickStackItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  peakPickStackItem.setText("Peak Pick Stacked Array");
	  peakPickStackItem.setToolTipText( "Peak pick (1 cursor) or integrate (2 cursors) a stacked array" );

	  integrateStackItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  integrateStackItem.setText("Integrate Stacked Array");
	  integrateStackItem.setToolTipText( "Integrate a stacked array based on the integral regions defined in the first spectrum" );

	  listPeaksItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  listPeaksItem.setText("List Peaks (1D and 2D)");
	  listPeaksItem.setToolTipText( "List (on screen) and possibly print the current peak list" );

	  loadPeaksItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  loadPeaksItem.setText("Load Any Picked Peaks or 2D peak assignments");
	  loadPeaksItem.setToolTipText( "Load 1D picked peaks \nor load any 2D peaks and assignments\nespecially on HSQC type experiments" );

	  new MenuItem(peakPickMenu, SWT.SEPARATOR);

	  // Interpolation starts checked, peak sign starts on Both and peak units on PPM.
	  interpolateItem = new MenuItem(peakPickMenu, SWT.CHECK);
	  interpolateItem.setText("Interpolation");
	  interpolateItem.setToolTipText( "Turn on/off parabolic interpolation \nfor peak picking and calibration" );
	  interpolateItem.setSelection(true);
	  
	  MenuItem signMenuItem = new MenuItem(peakPickMenu, SWT.CASCADE);
	  signMenuItem.setText("Peak Pick Sign");

	  Menu subMenuSign = new Menu(shell, SWT.DROP_DOWN);
	  signMenuItem.setMenu(subMenuSign);

	  posOnlyPeaks = new MenuItem(subMenuSign, SWT.CHECK);
	  posOnlyPeaks.setText("Pos. Only");

	  negOnlyPeaks = new MenuItem(subMenuSign, SWT.CHECK);
	  negOnlyPeaks.setText("Neg. Only");

	  bothPeaks = new MenuItem(subMenuSign, SWT.CHECK);
	  bothPeaks.setText("Both");
	  bothPeaks.setSelection(true);

	  MenuItem unitsMenuItem = new MenuItem(peakPickMenu, SWT.CASCADE);
	  unitsMenuItem.setText("Peak Pick Units");

	  Menu subMenuUnits = new Menu(shell, SWT.DROP_DOWN);
	  unitsMenuItem.setMenu(subMenuUnits);

	  unitsHz = new MenuItem(subMenuUnits, SWT.CHECK);
	  unitsHz.setText("Hz.");

	  unitsPPM = new MenuItem(subMenuUnits, SWT.CHECK);
	  unitsPPM.setText("PPM");
	  unitsPPM.setSelection(true);

	  decimalDigitsItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  decimalDigitsItem.setText("Decimal Digits...");
	  decimalDigitsItem.setToolTipText( "Digits to the right of the decimal point\nfor peak and integral listings" );

	  new MenuItem(peakPickMenu, SWT.SEPARATOR);

	  retainIntegralRegionsItem = new MenuItem(peakPickMenu, SWT.CHECK);
	  retainIntegralRegionsItem.setText("Retain Integral Regions on New Data");
	  retainIntegralRegionsItem.setToolTipText( "Retain the current integral regions when reading a new data set" );

	  // Retain Integral Regions mirrors gp.retain_integral_regions at start-up.
	  if( gp.retain_integral_regions )
	  retainIntegralRegionsItem.setSelection( true );

	  new MenuItem(peakPickMenu, SWT.SEPARATOR);

	  binDataItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  binDataItem.setText("Bin Data");
	  binDataItem.setToolTipText( "Collect Data into bins and report result" );

	  binStackedArrayItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  binStackedArrayItem.setText("Bin a Stacked Array of Spectra");
	  binStackedArrayItem.setToolTipText( "Collect Data ot a stacked array \ninto bins and report result" );

	  editBinningParametersItem = new MenuItem(peakPickMenu, SWT.PUSH);
	  editBinningParametersItem.setText("Edit the Binning Parameters");
	  editBinningParametersItem.setToolTipText( "Select the parameters (bin width, etc.)\nused for data binning" );

	  MenuItem spinSystemMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
	  spinSystemMenuHeader.setText("Spin System");

	  spinSystemMenu = new Menu(shell, SWT.DROP_DOWN);
	  spinSystemMenuHeader.setMenu(spinSystemMenu);

	  editShiftsItem = new MenuItem(spinSystemMenu, SWT.PUSH);
	  editShiftsItem.setText("Edit Chemical Shifts...");
	  editShiftsItem.setToolTipText( "Edit the chemical shifts and nucleus data for a simulation" );

	  new MenuItem(spinSystemMenu, SWT.SEPARATOR);

	  editJItem = new MenuItem(spinSystemMenu, SWT.PUSH);
	  editJItem.setText("Edit Scalar (J) Couplings...");
	  editJItem.setToolTipText( "Edit the scalar (J) couplings for a simulation" );

	  editDItem = new MenuItem(spinSystemMenu, SWT.PUSH);
	  editDItem.setText("Edit Dipolar (D) Couplings...");
	  editDItem.setToolTipText( "Edit the dipolar (D) couplings for a simulation" );

	  new MenuItem(spinSystemMenu, SWT.SEPARATOR);

	  openSpinSystemItem = new MenuItem(spinSystemMenu, SWT.PUSH);
	  openSpinSystemItem.setText("Open a Spin System File...");
	  openSpinSystemItem.setToolTipText( "Load an existing Sspin system file from disk" );

	  saveSpinSystemItem = new MenuItem(spinSystemMenu, SWT.PUSH);
	  saveSpinSystemItem.setText( "Save the Spin System to a File..." );
	  saveSpinSystemItem.setToolTipText( "Save the currently defined spin \nsystem to a named file on disk" );

	  new MenuItem(spinSystemMenu, SWT.SEPARATOR);

	  clearSpinSystemItem = new MenuItem(spinSystemMenu, SWT.PUSH);
	  clearSpinSystemItem.setText("Clear Spin System");
	  clearSpinSystemItem.setToolTipText( "Clears the currently defined spin system.\nSets number of spins to 0" );

	  MenuItem simulationMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
	  simulationMenuHeader.setText("Simulation");

	  simulationMenu = new Menu(shell, SWT.DROP_DOWN);
	  simulationMenuHeader.setMenu(simulationMenu);

	  runSimulationItem = new MenuItem(simulationMenu, SWT.PUSH);
	  runSimulationItem.setText("Run Simulation");
	  runSimulationItem.setToolTipText( "Run a Simulation (NUMMRIT algorithm)" );

	  listSimulationOutputItem = new MenuItem(simulationMenu, SWT.PUSH);
	  listSimulationOutputItem.setText("List Simulation Output");
	  listSimulationOutputItem.setToolTipText( "List the output of a simulation" );

	  new MenuItem(simulationMenu, SWT.SEPARATOR);

	  editSimulationOptionsItem = new MenuItem(simulationMenu, SWT.PUSH);
	  editSimulationOptionsItem.setText("Edit Simulation Options...");
	  editSimulationOptionsItem.setToolTipText( "Edit assorted options for a simulation" );

	  new MenuItem(simulationMenu, SWT.SEPARATOR);

	  readAssignedTransitionsItem = new MenuItem(simulationMenu, SWT.PUSH);
	  readAssignedTransitionsItem.setText("Read Assigned Transitions...");
	  readAssignedTransitionsItem.setToolTipText( "Read any previously assigned transitions for this simulation" );

	  saveAssignedTransitionsItem = new MenuItem(simulationMenu, SWT.PUSH);
	  saveAssignedTransitionsItem.setText("Save Assigned Transitions As...");
	  saveAssignedTransitionsItem.setToolTipText( "Save the assigned transitions to a named file" );

	  new MenuItem(simulationMenu, SWT.SEPARATOR);

	  autoAssignTransitionsItem = new MenuItem(simulationMenu, SWT.PUSH);
	  // These two simulation items carry the only accelerators outside the File menu, which uses
	  // O, S, R and P.
	  autoAssignTransitionsItem.setText("&Auto Assign Transitions\tCtrl+A");
	  autoAssignTransitionsItem.setToolTipText( "Automatically assign transitions \nin the currently displayed region" );
	  autoAssignTransitionsItem.setAccelerator( SWT.MOD1 + 'A' );

	  deleteAssignmentsItem = new MenuItem(simulationMenu, SWT.PUSH);
	  deleteAssignmentsItem.setText("&Delete Assignments in Region\tCtrl+D");
	  deleteAssignmentsItem.setToolTipText( "Delete transition assignments \nin the currently displayed region" );
	  deleteAssignmentsItem.setAccelerator( SWT.MOD1 + 'D' );

	  loadOptimizedParametersItem = new MenuItem(simulationMenu, SWT.PUSH);
	  loadOptimizedParametersItem.setText("Load Optimized Parameters");
	  loadOptimizedParametersItem.setToolTipText( "Load the optimized shifts and couplings\ninto the spin system editors" );

	  new MenuItem(simulationMenu, SWT.SEPARATOR);

	  openSimpsonFIDItem = new MenuItem(simulationMenu, SWT.PUSH);
	  openSimpsonFIDItem.setText("Open a Simpson FID File...");
	  openSimpsonFIDItem.setToolTipText( "Open an FID file generated by the Simpson program)" );

	  openSimpsonSpectrumItem = new MenuItem(simulationMenu, SWT.PUSH);
	  openSimpsonSpectrumItem.setText("Open a Simpson Spectrum File...");
	  openSimpsonSpectrumItem.setToolTipText( "Open a spectrum file generated by the Simpson program)" );

	  MenuItem helpMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
	  helpMenuHeader.setText("&Help");

	  helpMenu = new Menu(shell, SWT.DROP_DOWN);
	  helpMenuHeader.setMenu(helpMenu);

	  helpManualItem = new MenuItem(helpMenu, SWT.PUSH);
	  helpManualItem.setText("Display BravaRex Manual (PDF)");
	  helpManualItem.setToolTipText( "Display BravaRex manual in PDF format\nPDF reader required" );

	  helpAboutItem = new MenuItem(helpMenu, SWT.PUSH);
	  helpAboutItem.setText("About");
	  helpAboutItem.setToolTipText( "General information on the\nJava version of BravaRex" );

	  helpPathInfoItem = new MenuItem(helpMenu, SWT.PUSH);
	  helpPathInfoItem.setText("Java Runtime Information");
	  helpPathInfoItem.setToolTipText( "Display the Java Paths (for simulation debugging)" );

	  // The menus built above only appear once the bar is attached to the shell.
	  shell.setMenuBar( menuBar );

	  // Placed at y = 34, just under the toolbar; its size is reset on every resize to match the
	  // new dxsize and dysize.
	  canvas = new Canvas(shell, SWT.BORDER | SWT.NO_BACKGROUND );
	  canvas.setBounds( 0, 34, gp.dxsize, gp.dysize );

	  // Toolbar
	  ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
	  // These bounds are only a starting size; pack() after the last item sizes the toolbar to its
	  // contents and keeps it at the origin.
	  toolBar.setBounds( 0, 0, 1008, 23 );

	  toolbarOpen = new ToolItem(toolBar, SWT.PUSH);
	  toolbarOpen.setToolTipText( "Open an NMR data set" );
	  try
	  {
	  // Icons are read from the images folder beside the program's code; if parentFolder is null
	  // or the file is missing, the Image constructor throws and the item shows a text label
	  // instead.
	  Image imageOpen = new Image( Display.getDefault(), parentFolder + "/images/FileOpen.bmp" );
	  toolbarOpen.setImage(imageOpen);
	  }
	  catch( Exception ex )
	  { toolbarOpen.setText( "Open" ); }

	  toolbarPrev = new ToolItem(toolBar, SWT.PUSH);
	  toolbarPrev.setToolTipText( "Previous Bruker experiment number" );
	  toolbarPrev.setText("Prev.");

	  toolbarNext = new ToolItem(toolBar, SWT.PUSH);
	  toolbarNext.setToolTipText( "Next Bruker experiment number" );
	  toolbarNext.setText("Next");

	  toolbarSave = new ToolItem(toolBar, SWT.PUSH);
	  toolbarSave.setToolTipText( "Save processed NMR data" );
	  try {
	  Image imageSave = new Image( Display.getDefault(), parentFolder + "/images/FileSave.bmp" );
	  toolbarSave.setImage(imageSave);
	  }
	  catch( Exception ex )
	  { toolbarSave.setText( "Save" ); }
	  // Save starts disabled; nothing in this file enables it.
	  toolbarSave.setEnabled(false);


	  toolbarPrint = new ToolItem(toolBar, SWT.PUSH);
	  toolbarPrint.setToolTipText( "Print current NMR spectrum" );
	  try {
	  Image imagePrint = new Image( Display.getDefault(), parentFolder + "/images/FilePrnt.bmp" );
		toolbarPrint.setImage(imagePrint);
	  }
	  catch( Exception ex )
	  { toolbarPrint.setText( "Print" ); }

	  toolbar3DMinus = new ToolItem(toolBar, SWT.PUSH);
	  toolbar3DMinus.setToolTipText( "Previous 3D Plane" );
	  toolbar3DMinus.setText("3D -");

	  toolbar3DPlus = new ToolItem(toolBar, SWT.PUSH);
	  toolbar3DPlus.setToolTipText( "Next 3D Plane" );
	  toolbar3DPlus.setText("3D +");

	  ToolItem workspaceLabel = new ToolItem(toolBar, SWT.NONE);
	  workspaceLabel.setText("  Workspace:");
	
	  // toolSep has MAX_WS + 1 slots: slot 0 is the separator before the first workspace item, and
	  // the loop writes slots 1 to 7 after each item.
	  ToolItem[] toolSep = new ToolItem[8];
	  toolSep[0] = new ToolItem(toolBar, SWT.SEPARATOR);
	  for ( int i = 0; i < MAX_WS; i++ )
	  {
	  toolBarWorkspace[i] = new ToolItem(toolBar, SWT.CHECK);
	  // Labels and tooltips are 1-based while the array is 0-based: index 0 shows "1".
	  toolBarWorkspace[i].setText( String.format( "%d", i+1 ) );
	  toolBarWorkspace[i].setToolTipText( String.format( "Select Workspace %d", i+1 ) );
	  toolSep[i+1] = new ToolItem(toolBar, SWT.SEPARATOR);
	  }
	  // Matches active_ws = 0 at start-up.
	  toolBarWorkspace[0].setSelection(true);

	  // A push item with blank text, used only to space the scan items away from the workspace
	  // items.
	  ToolItem toolSpace = new ToolItem(toolBar, SWT.PUSH);
	  toolSpace.setText( "  " );

	  toolbarF2scan = new ToolItem(toolBar, SWT.CHECK);
	  toolbarF2scan.setToolTipText( "Scan the rows of a 2D experiment" );
	  toolbarF2scan.setText( "F2 Scan" );

	  toolbarF1scan = new ToolItem(toolBar, SWT.CHECK);
	  toolbarF1scan.setToolTipText( "Scan the columns of a 2D experiment" );
	  toolbarF1scan.setText( "F1 Scan" );

	  toolBar.pack();

	  // These x positions and widths differ from the ones the resize listener applies (progress
	  // bar at 720 here, 570 there), so the status strip is rearranged when the first resize event
	  // arrives.
	  progressBar = new ProgressBar(shell, SWT.NONE );
	  progressBar.setBounds( 720, gp.dysize+75, 170, 17 );

	  statusStripLabel1 = new Label(shell, SWT.NONE);
	  statusStripLabel1.setBounds( 10, gp.dysize+75, 150, 17 );
	  statusStripLabel1.setText( "Ready" );

	  statusStripLabel2 = new Label(shell, SWT.NONE);
	  statusStripLabel2.setBounds( 160, gp.dysize+75, 280, 17 );
	  statusStripLabel2.setText( "" );

	  statusStripLabel3 = new Label(shell, SWT.NONE);
	  statusStripLabel3.setBounds( 440, gp.dysize+75, 280, 17 );
	  statusStripLabel3.setAlignment( SWT.RIGHT );

	  statusStripLabel3.setText( "Processing:" );

	  statusStripLabel4 = new Label(shell, SWT.NONE);
	  statusStripLabel4.setBounds( gp.dxsize-300, gp.dysize + 75, 300, 17 );
	  statusStripLabel4.setAlignment( SWT.RIGHT );
	  // The Color is created on the current display and only sets the text colour of the mouse
	  // hint.
	  statusStripLabel4.setForeground( new Color( Display.getCurrent(), 255, 0, 0) );
	  statusStripLabel4.setText( "Mouse: (set cursor,  zoom,  pick nearest peak)" );

	  // Rows are 25 pixels apart. Paired buttons are 40 pixels wide at dxsize + 7 and dxsize + 52,
	  // leaving a 5-pixel gap and spanning 7 to 92, the same extent as one 85-pixel full-width
	  // button.
	  int buttonBase = 35;
	  int buttonOffset = 25;
	  int buttonHeight = 25;
	  int buttonWidth = 85;
	  int buttonLocation = 35;
	  // top two buttons are different size
	  vertScaleDownButton = new Button(shell, SWT.FLAT);
	  // The first four rows are minus/plus pairs at y = 35, 60, 85 and 110.
	  vertScaleDownButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
	  vertScaleDownButton.setText( "-" );
	  vertScaleDownButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  vertScaleUpButton = new Button(shell, SWT.FLAT);
	  vertScaleUpButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );
	  vertScaleUpButton.setText( "+" );
	  vertScaleUpButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );
	
	  buttonLocation += buttonOffset;
	  rangeScaleDownButton = new Button(shell, SWT.FLAT);
	  rangeScaleDownButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
	  rangeScaleDownButton.setText( "-" );

	  rangeScaleDownButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  rangeScaleUpButton = new Button(shell, SWT.FLAT);
	  rangeScaleUpButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );
	  rangeScaleUpButton.setText( "+" );
	  rangeScaleUpButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  buttonLocation += buttonOffset;
	  prevBlockButton = new Button(shell, SWT.FLAT);
	  prevBlockButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
	  prevBlockButton.setText( "Prv" );
	  prevBlockButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  nextBlockButton = new Button(shell, SWT.FLAT);
	  nextBlockButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );
	  nextBlockButton.setText( "Nxt" );
	  nextBlockButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  buttonLocation += buttonOffset;
	  scale1D_DownButton = new Button(shell, SWT.FLAT);
	  scale1D_DownButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
	  scale1D_DownButton.setText( "-" );
	  scale1D_DownButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  scale1D_UpButton = new Button(shell, SWT.FLAT);
	  scale1D_UpButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );
	  scale1D_UpButton.setText( "+" );
	  scale1D_UpButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  buttonLocation += buttonOffset;
	  // From here on there is one full-width button per row: Vert. Reset at y = 135 through
	  // Calibrate at y = 635, whose bottom edge is at 660.
	  vertResetButton = new Button(shell, SWT.FLAT);
	  vertResetButton.setToolTipText( "Vertical reset" );
	  vertResetButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  vertResetButton.setText( "Vert. Reset" );
	  vertResetButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );


	  buttonLocation += buttonOffset;
	  fullButton = new Button(shell, SWT.FLAT);
	  fullButton.setToolTipText( "Show full spectrum" );
	  fullButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  fullButton.setText( "Full" );
	  fullButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  // For these buttons the offset is added after construction but before setBounds, so swapping
	  // those two lines does not move anything.
	  zoomButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  zoomButton.setToolTipText( "Zoom between cursors" );
	  zoomButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  zoomButton.setText( "Zoom" );
	  zoomButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  lastButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  lastButton.setToolTipText( "Show last expanded region" );
	  lastButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  lastButton.setText( "Last Exp." );
	  lastButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  disp2DButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  disp2DButton.setToolTipText( "Switch to 1D display" );
	  disp2DButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  disp2DButton.setText( "1D Displ." );
	  disp2DButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  posOnlyButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  posOnlyButton.setToolTipText( "Display positive contours only" );
	  posOnlyButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  posOnlyButton.setText( "Pos Only" );
	  posOnlyButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  contourButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  contourButton.setToolTipText( "Switch to contour mode" );
	  contourButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  contourButton.setText( "Contour" );
	  contourButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  colButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  colButton.setToolTipText( "Switch to column mode" );
	  colButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  colButton.setText( "Col" );
	  colButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  clearButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  clearButton.setToolTipText( "Clear rows and columns" );
	  clearButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  clearButton.setText( "Clear" );
	  clearButton.setBackground( new Color( Display.getCurrent(), 0, 255, 255) );

	  editParsButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  editParsButton.setToolTipText( "Edit processing parameters" );
	  editParsButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  editParsButton.setText( "Edit Pars" );
	  // Colour groups the column: cyan for view controls, green for parameters, processing, soft
	  // buttons and BL Point, yellow for the interactive phase, integrate and calibrate buttons.
	  editParsButton.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  processButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  processButton.setToolTipText( "Process the data" );
	  processButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  processButton.setText( "Process" );
	  processButton.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  // user soft buttons
	  softButton1 = new Button(shell, SWT.FLAT);
	  // Six generic user buttons follow, labelled only "Button 1" to "Button 6" here.
	  buttonLocation += buttonOffset;
	  softButton1.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  softButton1.setText( "Button 1" );
	  softButton1.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  softButton2 = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  softButton2.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  softButton2.setText( "Button 2" );
	  softButton2.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  softButton3 = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  softButton3.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  softButton3.setText( "Button 3" );
	  softButton3.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  softButton4 = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  softButton4.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  softButton4.setText( "Button 4" );
	  softButton4.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  softButton5 = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  softButton5.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  softButton5.setText( "Button 5" );
	  softButton5.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  softButton6 = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  softButton6.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  softButton6.setText( "Button 6" );
	  softButton6.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  blPointButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  blPointButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  blPointButton.setText( "BL Point" );
	  blPointButton.setToolTipText( "Define points for polynomial or\nspline baseline correction" );
	  blPointButton.setBackground( new Color( Display.getCurrent(), 80, 255, 80) );

	  phaseButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  phaseButton.setToolTipText( "Interactive phasing" );
	  phaseButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  phaseButton.setText( "Phase" );
	  phaseButton.setBackground( new Color( Display.getCurrent(), 255, 255, 0) );

	  integrateButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  integrateButton.setToolTipText( "Interactive integration" );
	  integrateButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  integrateButton.setText( "Integrate" );
	  integrateButton.setBackground( new Color( Display.getCurrent(), 255, 255, 0) );

	  calibrateButton = new Button(shell, SWT.FLAT);
	  buttonLocation += buttonOffset;
	  calibrateButton.setToolTipText( "Calibrate spectrum" );
	  calibrateButton.setBounds( gp.dxsize + 7, buttonLocation, 85, 25 );
	  calibrateButton.setText( "Calibrate" );
	  calibrateButton.setBackground( new Color( Display.getCurrent(), 255, 255, 0) );

	  // Spans the canvas width just below it at dysize + 40, starting in the middle at 50 of 0 to
	  // 100.
	  slider = new Slider(shell, SWT.HORIZONTAL );
	  slider.setBounds( 0, (gp.dysize + 40), gp.dxsize, 17 );
	  slider.setMinimum( 0 );
	  slider.setMaximum( 100 );
	  slider.setIncrement( 1 );
	  slider.setSelection( 50 );
	  slider.setThumb( 2 );


	  // Rebuilds the layout from the new client area: sizes, offscreen image, canvas, button
	  // column, status strip and slider, then requests a full redraw.
	  shell.addListener(SWT.Resize, new Listener() 
	  {
			@Override
			public void handleEvent(Event event) 
			{
				// The old image and GC are disposed before replacement to release their native
				// resources.
				if( image != null ) image.dispose();
				if( gcImage != null ) gcImage.dispose();
				Rectangle rect1 = shell.getClientArea();
				gp.dxsize = rect1.width - 100;
				gp.dysize = rect1.height - 100;
				// The image is made from the canvas bounds before canvas.setBounds() below, so it
				// still has the old size; it is thrown away at the next paint because update_spect
				// is set true at the end of this handler.
				image = new Image( shell.getDisplay(), canvas.getBounds() );
				gcImage = new GC( image );
				windowLocation.x = shell.getBounds().x;
				windowLocation.y = shell.getBounds().y;
				canvas.setBounds( 0, 34, gp.dxsize, gp.dysize );

				int buttonOffset = 25;
				int buttonHeight = 25;
				int buttonWidth = 85;
				int buttonLocation = 35;
				vertScaleDownButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
				vertScaleUpButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );

				buttonLocation += buttonOffset;
				rangeScaleDownButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
				rangeScaleUpButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );

				buttonLocation += buttonOffset;
				prevBlockButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
				nextBlockButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );

				buttonLocation += buttonOffset;
				scale1D_DownButton.setBounds( gp.dxsize + 7, buttonLocation, 40, buttonHeight );
				scale1D_UpButton.setBounds( gp.dxsize + 52, buttonLocation, 40, buttonHeight );

				// Compound assignment with a double narrows back to int, so each of these three
				// steps adds 35 instead of 25, opening wider gaps before the Vert. Reset, Edit
				// Pars and Phase groups. Rows therefore sit lower than in createContents(): Vert.
				// Reset moves from y = 135 to 145, Edit Pars from 360 to 380, and Calibrate from
				// 635 to 665.
				buttonLocation += buttonOffset * 1.4;
				vertResetButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				fullButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				zoomButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				lastButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				disp2DButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				posOnlyButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				contourButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				colButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				clearButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset * 1.4;
				editParsButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				processButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				softButton1.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				softButton2.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				softButton3.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				softButton4.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				softButton5.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				softButton6.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				blPointButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset * 1.4;
				phaseButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				integrateButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				buttonLocation += buttonOffset;
				calibrateButton.setBounds( gp.dxsize + 7, buttonLocation, buttonWidth, buttonHeight );

				// status bar
				progressBar.setBounds( 570, gp.dysize + 75, 170, 17 );
				// The three left labels and the progress bar get new x positions and widths here;
				// label 4 stays right-aligned to the canvas width.
				statusStripLabel1.  setBounds( 10, gp.dysize + 75, 120, 17 );
				statusStripLabel2.  setBounds( 130, gp.dysize + 75, 200, 17 );
				statusStripLabel3.  setBounds( 340, gp.dysize + 75, 220, 17 );
				statusStripLabel4.  setBounds( gp.dxsize-300, gp.dysize + 75, 300, 17 );
				slider.setBounds( 0, (gp.dysize + 40), gp.dxsize, 17 );

				// gp.new_2D_view is raised along with update_spect, so the following paint redraws
				// the whole view from scratch.
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
	    });

	    // Keeps windowLocation in step with the shell's screen position on every move.
	    shell.addListener(SWT.Move, new Listener() 
	    {
			@Override
			public void handleEvent(Event event) 
			{
				windowLocation.x = shell.getBounds().x;
				windowLocation.y = shell.getBounds().y;
			}
	    });

	    // Double-buffered paint: the spectrum is drawn into image only when update_spect is set,
	    // then the image is copied to the screen and the cursors are drawn over it.
	    canvas.addPaintListener(new PaintListener() 
	    {
			@Override
			public void paintControl(PaintEvent e) 
			{
				// A paint with the flag clear only copies the cached image and redraws the
				// cursors, so the spectrum drawing cost is paid only after a change.
				if( update_spect )
				{
			    if( image != null ) image.dispose();
			    if( gcImage != null ) gcImage.dispose();
					image = new Image( shell.getDisplay(), canvas.getBounds() );
					gcImage = new GC( image );
					// The renderer follows gp.display_mode; in any other mode the fresh image is
					// left undrawn.
					if( gp.display_mode == modes.MODE_1D )
						GraphUtil.draw_1D_view( gcImage, gp, sp, q, q_f1 );
					else if( gp.display_mode == modes.MODE_FID )
						GraphUtil.draw_FID_view( gcImage, gp, q );
					else if( gp.display_mode == modes.MODE_2D )
					{
						// 3D data shown as an XY plane takes its second-axis parameters from q_f2,
						// everything else from q_f1; the same test is repeated for the cursors
						// below and the two must stay in step.
						if( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY )
							GraphUtil2D.draw_2D_view( gcImage, gp, q, q_f2, false );
						else
							GraphUtil2D.draw_2D_view( gcImage, gp, q, q_f1, false );
					}
						// Cleared after drawing, whichever branch ran, so later paints reuse the
						// image until something sets the flag again.
						update_spect = false;
				}
			    // Cursors are drawn directly on the paint GC, never into the cached image, so they
			    // can change without rebuilding the spectrum.
			    e.gc.drawImage( image, 0, 0 );
				if( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY )
					MouseHandler.drawCursors( e, q_f2 );
				else
					MouseHandler.drawCursors( e, q_f1 );
		    }
			});

		canvas.addMouseListener(new MouseListener() 
		{
			@Override
			public void mouseDown(MouseEvent e) // grab the plot
			{ 
				MouseHandler.MouseDown( e ); 
			}

			@Override
			public void mouseUp(MouseEvent e) // release the plot
			{ 
				// After the handler runs the image is marked for rebuild and the slider is moved
				// to match the new visible window.
				MouseHandler.MouseUp( e ); 
				update_spect = true;
				// In 1D the position is the window centre's distance from q.offset as a percentage
				// of q.SFO1 * q.SW: offset 5000, freq1 4000 and freq2 2000 give centre 3000, and
				// with SFO1 * SW = 8000 the slider goes to 100 * 2000 / 8000 = 25. In FID mode it
				// is the centre time as a percentage of q.dwell * q.TD / 2: t1 0.1, t2 0.3, dwell
				// 0.0001 and TD 8192 give 100 * 0.2 / 0.4096, cast to 48. In 2D the slider is left
				// alone.
				if( gp.display_mode == modes.MODE_1D )
				slider.setSelection( (int) (100 * (q.offset - (gp.freq1 + gp.freq2) / 2) / (q.SFO1 * q.SW) ) );
				else if( gp.display_mode == modes.MODE_FID )
				slider.setSelection( (int) (100.0 * (gp.t1 + gp.t2) / 2.0 / (q.dwell * q.TD / 2.0)) );
				canvas.redraw();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) 
			{ 
			}
		});

		canvas.addMouseWheelListener(new MouseWheelListener() 
		{
			@Override
			public void mouseScrolled(MouseEvent e) 
			{ 
				// Wheel events go to a handler for the current display mode; in any other mode
				// they are ignored.
				if( gp.display_mode == modes.MODE_1D )
				MouseHandler.do_mouse_wheel_1D( e ); 
				else if( gp.display_mode == modes.MODE_FID )
				MouseHandler.do_mouse_wheel_FID( e ); 
				else if( gp.display_mode == modes.MODE_2D )
				MouseHandler.do_mouse_wheel_2D( e ); 
			}
		});

		canvas.addMouseMoveListener(new MouseMoveListener() 
		{
			@Override
			public void mouseMove(MouseEvent e) 
			{ 
				MouseHandler.MouseMove( e ); 
			}
		});

		canvas.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{ 
				// Key presses reach KeyHandler only while the canvas has keyboard focus.
				KeyHandler.keyPressed( e ); 
			}
		});

		// Registered only after every widget field above has been assigned, so each static field
		// these classes may use already holds its widget; Processing2D and Processing3D each
		// supply their own addProcessingMenuListeners().
		FileMenuListeners.addFileMenuListeners();
		EditMenuListeners.addEditMenuListeners();
		ViewMenuListeners.addViewMenuListeners();
		ROI_MenuListeners.addROI_MenuListeners();
		OptionsMenuListeners.addOptionsMenuListeners();
		ProcessingMenuListeners.addProcessingMenuListeners();
		Processing2DMenuListeners.addProcessingMenuListeners();
		Processing3DMenuListeners.addProcessingMenuListeners();
		PeaksMenuListeners.addPeaksMenuListeners();
		SpinSystemMenuListeners.addSpinSystemMenuListeners();
		SimulationMenuListeners.addSimulationMenuListeners();
		HelpMenuListeners.addHelpMenuListeners();
		ToolbarListeners.addToolbarListeners();
		ButtonListeners.addButtonListeners();

		// Every slider selection change, from dragging or arrow clicks, goes to
		// SliderHandler.doScroll().
		slider.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) { SliderHandler.doScroll();  }
		});

		// Only shellClosed does work: preferences and the recent-file list are saved when the
		// window closes, before the shell is disposed and the loop in open() ends.
		shell.addShellListener(new ShellListener()
		{

			@Override
			public void shellActivated(ShellEvent arg0) 
			{
			}

			@Override
			public void shellClosed(ShellEvent arg0) 
			{
				PreferenceUtil.setPrefs();
				PreferenceUtil.setMru();
			}

			@Override
			public void shellDeactivated(ShellEvent arg0) 
			{
			}

			@Override
			public void shellDeiconified(ShellEvent arg0) 
			{
			}

			@Override
			public void shellIconified(ShellEvent arg0) 
			{
			}
			
		});
		

	    // On macOS the Quit, About and Preferences handlers are attached to the application menu
	    // SWT provides, located by their SWT.ID_* identifiers.
	    if (currentOS == osType.MACOS) 
	    {
	    	addMenuItem( "Quit", menuBar, new Listener() 
	    		{
	    			@Override
	    			public void handleEvent(Event event) 
	    			{
						// Quit saves the same two things as shellClosed, so they are written on
						// this path too.
						PreferenceUtil.setPrefs();
						PreferenceUtil.setMru();
	    				System.out.println("Quit");
	    			}
	    		}, SWT.ID_QUIT);	    	
	    	addMenuItem( "About", menuBar, new Listener() 
	    		{
	    			@Override
	    			public void handleEvent(Event event) 
	    			{
	    				// Opens the About PDF from the docs folder with the system's default
	    				// viewer; Desktop.open() throws when no application is associated with the
	    				// file, and that message is shown to the user.
	    				if(Desktop.isDesktopSupported())
	    				{
	    					try
	    					{
		    					File pdfFile = new File( parentFolder + "/docs/About.pdf" );
		    					Desktop.getDesktop().open(pdfFile);
	    					}
	    					catch( Exception ex )
	    					{
	    						Util.show_and_log( "no application for this file type?? " + parentFolder + "/docs/About.pdf", ex.getMessage() );
	    					}
	    				}
	    				else
	    				{
	    					Util.show_and_log( "Current desktop not supported" );
	    				}
	    			}
	    		}, SWT.ID_ABOUT);	    	
	    	addMenuItem( "Preferences", menuBar, new Listener() 
    		{
	    		@Override
	    		public void handleEvent(Event event) 
	    		{
	    			// The start-up options dialog opens application-modal over the main shell.
	    			StartupOptionsDialog dlg = new StartupOptionsDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
					dlg.open();
	    		}
	    	}, SWT.ID_PREFERENCES);	    	
	    }

	    if( currentOS == osType.WINDOWS )
	    {
        // Drag-and-drop onto the canvas is set up only on Windows; copy, move and link drops are
        // all accepted.
        DropTarget dt = new DropTarget(canvas, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        // PluginTransfer is listed as an accepted type, but drop() only acts on FileTransfer data.
        dt.setTransfer(new Transfer[] {FileTransfer.getInstance(), PluginTransfer.getInstance()});
        dt.addDropListener(new DropTargetAdapter() 
	        {
	        	@Override
	            public void drop(DropTargetEvent event) 
	            {
	                String[] fileList = null;
	                FileTransfer ft = FileTransfer.getInstance();
	                if (ft.isSupportedType(event.currentDataType)) 
	                {
					fileList = (String[]) event.data;
					// Only the first dropped file is opened; further files in the same drop are
					// ignored.
					String fileName = fileList[0];
					if ( fileName == null )
						return;
					System.out.println( "Opening file: " + fileName );
					FileOpen.openFromDragDrop( fileName );
	                }
	            }
	        }
	    );
	    }
	}

	/**
	 * Sets currentOS, osName, userHome and parentFolder and writes a start-up banner to the log;
	 * any exception is printed and leaves the remaining fields at their defaults, parentFolder
	 * included.
	 */
	private static void getOS_Info()
	{
		try
		{
		osName = System.getProperty("os.name");
		userHome = System.getProperty("user.home");
		if (osName.contains("Windows")) 
		{
			currentOS = osType.WINDOWS;
			Util.log_error( "Current OS is Windows" );
		} 
		else if (osName.contains("Mac") && osName.contains("OS")) 
		{
			// The test needs both "Mac" and "OS" in the name, as in "Mac OS X"; a name matching no
			// branch leaves currentOS at WINDOWS.
			currentOS = osType.MACOS;
			Util.log_error( "Current OS is MacOS" );
		}
		else if (osName.contains("Linux")) 
		{
			// On Linux the scratch folder is set to the user's home folder; main() calls
			// PreferenceUtil.getPrefs() only after this.
			gp.scratch_folder = userHome;
			currentOS = osType.LINUX;
			Util.log_error( "Current OS is Linux" );
		}
		
		Util.log_error( "---------------------------------------------------------------------------" );
		Util.log_error( "Starting " + version );
	    // Timestamp uses a 24-hour clock, year first.
	    DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
	    Date dateobj = new Date();
	    Util.log_error( "  at " + df.format( dateobj ) + sep );
		Util.log_error( "arch = " + System.getProperty("os.arch") );
		Util.log_error( "type = " + System.getProperty("os.type") );
		osName = System.getProperty("os.name");
		Util.log_error( "name = " + osName );
		Util.log_error( "user home = " + userHome );
		Util.log_error( "JRE = " + System.getProperty("java.version") );
        // The code source location is the jar file or classes folder the program runs from; its
        // URL path is percent-encoded, so it is decoded before use, turning "%20" into a space.
        String path = SW_main.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        path = URLDecoder.decode(path, "UTF-8");
        Util.log_error( "path = " + path );
        // The parent of that location becomes parentFolder; for a jar this is the folder holding
        // the jar.
        parentFolder = new File(path).getParentFile().getPath();
        Util.log_error( "parentFolder = " + parentFolder );

        // Only logged; nothing else in this file uses it.
        String classLoaderPath = URLDecoder.decode( ClassLoader.getSystemClassLoader().getResource(".").getPath(), "UTF-8" );
        Util.log_error( "classLoaderPath = " + classLoaderPath );
		}
		catch( Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * On macOS, attaches the listener to the application-menu item whose ID matches and returns.
	 * If no such item exists, or on another OS, it adds a plain item with the given text to parent
	 * instead, which every caller here passes as the menu bar.
	 */
	private void addMenuItem(String name, Menu parent, Listener listener, int id) 
	{
		if (currentOS == osType.MACOS) 
		{
			Menu systemMenu = Display.getDefault().getSystemMenu();
			for (MenuItem systemItem : systemMenu.getItems()) 
			{
				if (systemItem.getID() == id) 
				{
					systemItem.addListener(SWT.Selection, listener);
					return;
				}
			}
		}
		MenuItem item = new MenuItem(parent, SWT.NONE);
		item.setText(name);
		item.addListener(SWT.Selection, listener);
	}
}
