/*
 * Shows a modal SWT window that renders a scaled preview of the current plot onto an off-screen
 * image and offers Close and Print buttons. open builds the widgets through createContents and
 * then runs the event loop until the shell is disposed. Every canvas paint rebuilds the image and
 * its GC. Both are held in static fields so that doPreview_1D or doPreview_2D, chosen by the
 * display mode in SW_main.gp, can draw into them with the static scale factors set in
 * createContents. All plot settings and data are read from SW_main.gp and SW_main.q, and the
 * drawing itself is delegated to PrintUtil and PrintUtil2D.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import bravarex.PrintHandler;
import bravarex.PrintUtil;
import bravarex.PrintUtil2D;
import bravarex.SW_main;
import bravarex.data_par;

public class PrintPreviewDialog extends Dialog {

	/**
	 * Value handed back by open once the shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
	private int xsize;
	private int ysize;
	private Image image;
	/**
	 * Static so the static preview methods can draw into it; it is replaced with a new GC on every
	 * paint.
	 */
	private static GC gcImage;
	private static Color black;
	/**
	 * Pixels per plot unit, treating the page as 250 by 150 units; for example, a client width of
	 * 1018 gives xsize 968 and a factor of 3.872.
	 */
	static double printScaleFactorX, printScaleFactorY;
	/**
	 * Ratios of plot size to display size, used to carry on-screen offsets and scales over to the
	 * printed layout.
	 */
	static double scale_factor_y, scale_factor_x;

	
	/**
	 * Points per millimetre, 72 points per inch divided by 25.4 mm per inch.
	 */
	public static final double mmToPoint = 2.835;


	public PrintPreviewDialog(Shell parent, int style) {
		super(parent, style);
		setText("Print Preview");

	}

	/**
	 * Blocks until the shell is disposed by Close, Print or the window's close box, then returns
	 * result.
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT loop: dispatch pending events and sleep when there are none.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents() {
		
		// The layout and scale factors below are computed once from the initial client area, so
		// resizing the shell does not recompute them.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setSize(1034, 850);
		shell.setText("Print Preview");
		final Rectangle rect = shell.getClientArea();
		final Canvas canvas = new Canvas(shell, SWT.NONE);
		// The bottom 50 pixels are left free for the buttons, which sit 34 pixels above the bottom
		// edge and are 27 pixels high.
		canvas.setBounds(0, 0, rect.width, rect.height - 50);

		Button buttonClose = new Button(shell, SWT.NONE);
		buttonClose.setBounds(rect.width - 90, rect.height - 34, 80, 27);
		buttonClose.setText("Close");

		Button buttonPrint = new Button(shell, SWT.NONE);
		buttonPrint.setText("Print");
		buttonPrint.setBounds(rect.width - 180, rect.height - 34, 80, 27);
		// Declared final so the paint listener can capture them; the paper is the same size as the
		// canvas.
		final int paperWidth = rect.width;
		final int paperHeight = rect.height - 50;
		// Leaves margins of 50 pixels across and 185 down before the factors below are derived.
		xsize = paperWidth - 50;
		ysize = paperHeight - 185;
		printScaleFactorX = xsize / 250.0;
		printScaleFactorY = ysize / 150.0;
		

		// For example, a plot_ysize of 150 with a dysize of 300 gives 0.5, which halves every
		// display-space y offset and scale passed on below.
		scale_factor_y = SW_main.gp.plot_ysize / SW_main.gp.dysize;
		scale_factor_x = SW_main.gp.plot_xsize / SW_main.gp.dxsize;
		
		
		// On each paint the previous image and GC are disposed, and a fresh pair sized to the
		// canvas is created. The preview is then drawn and copied to the screen, so the image
		// always matches the current canvas bounds.
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {

				if (image != null) {
					image.dispose();

				}
				if (gcImage != null) {
					gcImage.dispose();

				}
				image = new Image(shell.getDisplay(), canvas.getBounds());
				gcImage = new GC(image);
				// Unset print colours are filled in on the shared SW_main.gp settings, so the
				// black defaults remain there after this dialog closes.
				black = new Color(gcImage.getDevice(), 0, 0, 0);

				// default any unset print colours to black
				if (SW_main.gp.print_spect_colour == null)
					SW_main.gp.print_spect_colour = black;
				if (SW_main.gp.print_integ_colour == null)
					SW_main.gp.print_integ_colour = black;
				if (SW_main.gp.print_axis_colour == null)
					SW_main.gp.print_axis_colour = black;
				
				gcImage.setForeground(black);
				// The border is inset by one pixel so the whole line stays inside the image.
				gcImage.drawRectangle(1, 1, paperWidth - 2, paperHeight - 2);

				// Any display mode other than 1D or 2D leaves only the border on the page.
				if (SW_main.gp.display_mode == SW_main.modes.MODE_1D) {
					doPreview_1D();

				} else if (SW_main.gp.display_mode == SW_main.modes.MODE_2D) {
					doPreview_2D();
				}

				// Copies the finished off-screen image onto the canvas in one step.
				e.gc.drawImage(image, 0, 0);
			}
		});

		buttonClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();

			}
		});

		buttonPrint.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is closed only after doPrint returns.
				PrintHandler.doPrint();

				shell.dispose();

			}
		});

		// Pressing Enter activates Close.
		shell.setDefaultButton(buttonClose);
	}


	/**
	 * Draws the stacked traces from last to first, then the main spectrum, simulation, axis,
	 * integrals, peak labels, parameters, title, frame and any inset boxes. Items drawn later
	 * paint over earlier ones.
	 */
	private static void doPreview_1D() {
		// do a print preview

		double thresh;
		int i, offset1, offset2;
		double int_off;
		int dt;

		// Raises every spectrum by 10 plot units to make room for integral values when they are
		// shown.
		if (SW_main.gp.plot_integral_values && SW_main.gp.n_integrals != 0)
			int_off = 10.;
		else
			int_off = 0;

		// Sets thresh from the number of data points across freq1..freq2. With offset 5000, freq1
		// 4000, freq2 1000 and hzperpt 0.05, dt is 20000 and the second term is 80000, giving
		// 60000 > 40000 and a thresh of 0.10.
		dt = (int) ((SW_main.q.offset - SW_main.gp.freq1) / SW_main.q.hzperpt);
		// offsets etc in data increments
		offset1 = dt
				- (int) ((SW_main.q.offset - SW_main.gp.freq2) / SW_main.q.hzperpt);
		if (offset1 < 0)
			offset1 = -offset1;
		if (offset1 > 40000)
			thresh = 0.10;
		else
			thresh = 0.02;

		// The loop recomputes thresh for each trace. When traces exist, the spectrum, simulation
		// and inset calls below therefore use the value from trace 0, the last one visited; this
		// value only survives when there are no traces.
		for (i = SW_main.gp.n_traces - 1; i >= 0; i--) {

			// draw the stack

			if (!SW_main.gp.plot_spectrum)
				dt = i;
			else
				dt = i + 1; // leave space for spectrum

			// offsets etc in data increments
			offset1 = (int) ((SW_main.gp.stack_trace[i].offset - SW_main.gp.freq1)
							/ SW_main.gp.stack_trace[i].hzperpt);
			offset2 = (int) ((SW_main.gp.stack_trace[i].offset - SW_main.gp.freq2)
					/ SW_main.gp.stack_trace[i].hzperpt);
			offset1 = offset1 - offset2;
			if (offset1 < 0)
				offset1 = -offset1;
			if (offset1 > 40000)
				thresh = 0.10;
			else
				thresh = 0.02;

			// This local width shadows the field of the same name; it is either the full plot
			// width or the stack width scaled from display units.
			double xsize;
			if (SW_main.gp.stack_x_size_auto)
				xsize = SW_main.gp.plot_xsize;
			else
				xsize = SW_main.gp.stack_x_size * scale_factor_x;

			// Baseline is (expt_y_offset + stack_y_offset*dt - axis_offset)*scale_factor_y +
			// int_off, and the left edge is shifted by stack_x_offset*dt scaled, so each slot
			// steps diagonally.
			PrintUtil.print_spect(gcImage,
					SW_main.gp.stack_trace[i].print_colour,
					SW_main.gp.freq1, SW_main.gp.freq2,
					SW_main.gp.stack_trace[i].yscale * scale_factor_y,
					(
							SW_main.gp.expt_y_offset
									+ (SW_main.gp.stack_y_offset * dt)
									- SW_main.gp.axis_offset)
							* scale_factor_y
							+ int_off,
					SW_main.gp.stack_trace[i].data, thresh, xsize,
					SW_main.gp.plot_ysize,
					SW_main.gp.plot_xoffset + (SW_main.gp.stack_x_offset * dt) * scale_factor_x,
					SW_main.gp.plot_yoffset,
					printScaleFactorX, SW_main.gp, SW_main.q);
			
			
			// label the stack if wanted
			double off = (SW_main.gp.stack_y_offset * dt) * scale_factor_y;
			String label;
			// 0 gives no label, 1 the one-based trace number, 2 the trace title, 3 its folder; any
			// other value gives none.
			if (SW_main.gp.stack_label_type == 0)
				label = "";
			else if (SW_main.gp.stack_label_type == 1)
				label = String.format("%d", i + 1);
			else if (SW_main.gp.stack_label_type == 2)
				label = SW_main.gp.stack_trace[i].title;
			else if (SW_main.gp.stack_label_type == 3)
				label = SW_main.gp.stack_trace[i].folder;
			else
				label = "";

			// The label goes at the trace's shifted left edge, converted from plot units to pixels
			// with the x and y factors.
			gcImage.drawText(label,
					(int) ((SW_main.gp.plot_xoffset + (SW_main.gp.stack_x_offset * dt) * scale_factor_x) * printScaleFactorX),
					(int) ((SW_main.gp.plot_ysize - off) * printScaleFactorY));

		}
		
		// The main spectrum takes slot 0 at the experiment offset and is drawn after, and so on
		// top of, the stack.
		if (SW_main.gp.plot_spectrum) {

			PrintUtil.print_spect(gcImage, SW_main.gp.print_spect_colour,
					SW_main.gp.freq1, SW_main.gp.freq2,
					SW_main.gp.expt_scale * scale_factor_y, 
					(SW_main.gp.expt_y_offset - SW_main.gp.axis_offset) * scale_factor_y + int_off, 
					SW_main.gp.data_array, thresh, 
					SW_main.gp.plot_xsize, SW_main.gp.plot_ysize,
					SW_main.gp.plot_xoffset,
					SW_main.gp.plot_yoffset, printScaleFactorX, SW_main.gp, SW_main.q);
		}

		// plot the simulation

		if (SW_main.gp.plot_simulated) {

			PrintUtil.print_spect(gcImage, SW_main.gp.print_sim_colour,
					SW_main.gp.freq1, SW_main.gp.freq2,
					SW_main.gp.calc_scale * scale_factor_y,
					(SW_main.gp.calc_y_offset - SW_main.gp.axis_offset) * scale_factor_y + int_off,
					SW_main.gp.calc_array, thresh, 
					SW_main.gp.plot_xsize, SW_main.gp.plot_ysize,
					SW_main.gp.plot_xoffset,
					SW_main.gp.plot_yoffset, printScaleFactorX, SW_main.gp, SW_main.q);
		}

		// plot the axis if wanted

		if (SW_main.gp.plot_axis) {
			// Font heights are in millimetres and are converted to points with 2.835; each font is
			// created for one call and disposed straight after.
			Font axisFont = new Font(gcImage.getDevice(), "Arial",
					(int) (SW_main.gp.axis_font_height * 2.835), SWT.NORMAL);
			PrintUtil.print_axis(gcImage, axisFont, SW_main.gp.print_axis_colour,
					SW_main.gp.freq1, SW_main.gp.freq2, 
					SW_main.gp.plot_xsize,
					SW_main.gp.plot_ysize, 
					SW_main.gp.plot_xoffset,
					SW_main.gp.plot_yoffset,
					printScaleFactorX, SW_main.gp, SW_main.q, SW_main.q_f1);
			axisFont.dispose();
		}

		// display the integrals if wanted

		if (SW_main.gp.plot_integrals) {
			Font integrationFont = new Font(gcImage.getDevice(), "Arial",
					(int) (SW_main.gp.integ_font_height * 2.835), SWT.NORMAL);
			PrintUtil.print_integ(gcImage, integrationFont,
					SW_main.gp.print_integ_colour, SW_main.gp.freq1, SW_main.gp.freq2,
					SW_main.gp.integ_scale * scale_factor_y, 
					SW_main.gp.expt_y_offset * scale_factor_y,
					SW_main.gp.plot_xsize, SW_main.gp.plot_ysize,
					SW_main.gp.plot_xoffset,
					SW_main.gp.plot_yoffset, printScaleFactorX, SW_main.gp, SW_main.q);
			integrationFont.dispose();
		}

		// display the peak labels if wanted

		if (SW_main.gp.plot_peak_labels) {
			// Peak labels use the integral colour.
			Font peakFont = new Font(gcImage.getDevice(), "Arial", (int) (SW_main.gp.peak_font_height * 2.835), SWT.NORMAL);

			PrintUtil.print_peaks(gcImage, peakFont, SW_main.gp.print_integ_colour,
					SW_main.gp.freq1, SW_main.gp.freq2, 
					SW_main.gp.plot_xsize,
					SW_main.gp.plot_ysize, 
					SW_main.gp.plot_xoffset,
					SW_main.gp.plot_yoffset,
					printScaleFactorX, SW_main.gp, SW_main.q);
			peakFont.dispose();
		}

		// plot the paramters if wanted

		if (SW_main.gp.plot_parameters) {
			// Parameters are drawn in black in an area 5 units shorter than the plot.
			Font parFont = new Font(SW_main.gcImage.getDevice(), "Arial", (int) (SW_main.gp.par_font_height * 2.835), SWT.NORMAL);
			PrintUtil.print_parameters(gcImage, parFont, black, SW_main.gp.plot_xsize,
					SW_main.gp.plot_ysize -5 ,
					SW_main.gp.plot_xoffset, SW_main.gp.plot_yoffset, printScaleFactorX, SW_main.gp, SW_main.q);
					
					parFont.dispose();
		}

		// put a title if wanted

		if (SW_main.gp.plot_title_flag) {
			// The title sits one unit right of the plot's left edge and title_font_height + 1
			// units above its top.
			Font titleFont = new Font(gcImage.getDevice(), "Arial",
					(int) (SW_main.gp.title_font_height * 2.835), SWT.NORMAL);
			gcImage.setFont(titleFont);
			gcImage.setForeground(black);
			gcImage.drawText(String.format("BravaRex Java: %s",
					SW_main.gp.plot_title), 
					(int) ((SW_main.gp.plot_xoffset + 1.0) * printScaleFactorX),
					(int) ((SW_main.gp.plot_yoffset-SW_main.gp.title_font_height - 1.0) * printScaleFactorY));
			titleFont.dispose();
		}

		// Frame around the whole plot area, scaled separately in x and y.
		if (SW_main.gp.plot_frame) {
			gcImage.drawRectangle((int) (SW_main.gp.plot_xoffset * printScaleFactorX),
					(int) (SW_main.gp.plot_yoffset * printScaleFactorY),
					(int) (SW_main.gp.plot_xsize * printScaleFactorX),
					(int) (SW_main.gp.plot_ysize * printScaleFactorY)
			);

		}

		// put inset regions if defined

		for (i = 0; i < SW_main.gp.n_boxes; i++) {
			if (SW_main.gp.printInsetBox[i].active) {

				Font axisFont = new Font(gcImage.getDevice(), "Arial",
						(int) (SW_main.gp.axis_font_height * 2.835), SWT.NORMAL);
				PrintUtil.print_axis(gcImage, axisFont, SW_main.gp.print_axis_colour,
						SW_main.gp.printInsetBox[i].freq1,
						SW_main.gp.printInsetBox[i].freq2,
						SW_main.gp.printInsetBox[i].page_width,
						SW_main.gp.printInsetBox[i].page_height,
						SW_main.gp.plot_xoffset + SW_main.gp.printInsetBox[i].page_x,
						SW_main.gp.plot_yoffset + SW_main.gp.printInsetBox[i].page_y, printScaleFactorX,
						SW_main.gp, SW_main.q, SW_main.q_f1);
				axisFont.dispose();

				// This line width stays set on gcImage for everything drawn after it, including
				// later boxes.
				gcImage.setLineWidth((int)(SW_main.gp.spect_pen_thickness * printScaleFactorX));

				// draw the spectrum within the inset
				PrintUtil.print_spect(gcImage, SW_main.gp.print_spect_colour,
						SW_main.gp.printInsetBox[i].freq1,
						SW_main.gp.printInsetBox[i].freq2,
						SW_main.gp.printInsetBox[i].yscale * scale_factor_y, 
						(SW_main.gp.expt_y_offset - SW_main.gp.axis_offset) * scale_factor_y + int_off, 
						SW_main.gp.data_array, thresh,
						SW_main.gp.printInsetBox[i].page_width,
						SW_main.gp.printInsetBox[i].page_height,
						SW_main.gp.plot_xoffset + SW_main.gp.printInsetBox[i].page_x,
						SW_main.gp.plot_yoffset + SW_main.gp.printInsetBox[i].page_y, printScaleFactorX,
						SW_main.gp, SW_main.q);

				// Inset integrals need both the global integral flag and the inset flag.
				if (SW_main.gp.plot_integrals && SW_main.gp.plot_integrals_inset) {
					Font integrationFont = new Font(gcImage.getDevice(), "Arial",
							(int) (SW_main.gp.integ_font_height * 2.835), SWT.NORMAL);
					PrintUtil.print_integ(gcImage, integrationFont,
							SW_main.gp.print_integ_colour, SW_main.gp.printInsetBox[i].freq1,
							SW_main.gp.printInsetBox[i].freq2,
							SW_main.gp.integ_scale * scale_factor_y,
							SW_main.gp.expt_y_offset * scale_factor_y,
							SW_main.gp.printInsetBox[i].page_width,
							SW_main.gp.printInsetBox[i].page_height,
							SW_main.gp.plot_xoffset + SW_main.gp.printInsetBox[i].page_x,
							SW_main.gp.plot_yoffset + SW_main.gp.printInsetBox[i].page_y, printScaleFactorX,
							SW_main.gp, SW_main.q);
					integrationFont.dispose();
				}

			}
		}
	}
	

	/**
	 * Draws a 2D contour with optional f1 and f2 projection traces in 40-unit strips along the top
	 * and left, followed by axes, frame, title and parameters.
	 */
	private static void doPreview_2D() {

		double top_space, left_space;

		// Rotation swaps the strips: unrotated, f2 goes on top and f1 on the left; rotated, the
		// reverse. For example, f2 on and f1 off unrotated gives top 40 and left 0.
		if (!SW_main.gp.rotate_2D) {
			if (SW_main.gp.f2_trace_on)
				top_space = 40;
			else
				top_space = 0;

			if (SW_main.gp.f1_trace_on)
				left_space = 40;
			else
				left_space = 0;
		} else {
			if (SW_main.gp.f2_trace_on)
				left_space = 40;
			else
				left_space = 0;

			if (SW_main.gp.f1_trace_on)
				top_space = 40;
			else
				top_space = 0;

		}

		// The contour area is what remains after the strips; a plot_ysize of 150 with a 40-unit
		// top strip leaves 110.
		double plot_xsize_2D = SW_main.gp.plot_xsize - left_space;
		double plot_ysize_2D = SW_main.gp.plot_ysize - top_space;

		data_par q_ind = new data_par();

		// The indirect dimension's parameters come from q_f2 for 3D data viewed in XY mode and
		// from q_f1 otherwise.
		if (SW_main.q.data_mode == SW_main.modes.MODE_3D
				&& SW_main.gp.mode_3D == SW_main.modes_3D.XY)
			q_ind = SW_main.q_f2;
		else
			q_ind = SW_main.q_f1;

		// The contour is placed after the strips by shifting its origin by left_space and
		// top_space.
		if (!SW_main.gp.rotate_2D) {
			PrintUtil2D.print_2D_contour(gcImage, gcImage.getDevice(), plot_xsize_2D,
					plot_ysize_2D, SW_main.gp.plot_xoffset + left_space,
					SW_main.gp.plot_yoffset + top_space,
					printScaleFactorX, SW_main.gp, SW_main.q, q_ind);
		} else {

			PrintUtil2D.print_2D_contour_rotated(gcImage, gcImage.getDevice(), plot_xsize_2D,
					plot_ysize_2D, 
					SW_main.gp.plot_xoffset + left_space,
					SW_main.gp.plot_yoffset + top_space,
					printScaleFactorX, SW_main.gp, SW_main.q, q_ind);
		}
		if (SW_main.gp.plot_axis) {

			Font axisFont = new Font(gcImage.getDevice(), "Arial",
					(int) (SW_main.gp.axis_font_height * 2.835), SWT.NORMAL);
			gcImage.setLineWidth((int)(SW_main.gp.spect_pen_thickness * printScaleFactorX));
			gcImage.setForeground(new Color(gcImage.getDevice(), 0, 0, 0));

			// Rotation swaps the direct and indirect frequency ranges between the horizontal and
			// vertical axes.
			if (!SW_main.gp.rotate_2D) {
				PrintUtil.print_axis(gcImage, axisFont, SW_main.gp.print_axis_colour,
						SW_main.gp.freq1, SW_main.gp.freq2, plot_xsize_2D,
						plot_ysize_2D, 
						SW_main.gp.plot_xoffset + left_space, 
						SW_main.gp.plot_yoffset + top_space,
						printScaleFactorX, SW_main.gp, SW_main.q, q_ind);

				PrintUtil2D.print_y_axis(gcImage, axisFont,
						SW_main.gp.print_axis_colour, SW_main.gp.freq1_indirect,
						SW_main.gp.freq2_indirect, plot_xsize_2D, plot_ysize_2D, 
						SW_main.gp.plot_xoffset + left_space, 
						SW_main.gp.plot_yoffset + top_space,
						printScaleFactorX,
						SW_main.gp, SW_main.q, q_ind);
			} else {
				PrintUtil.print_axis(gcImage, axisFont, SW_main.gp.print_axis_colour,
						SW_main.gp.freq1_indirect, SW_main.gp.freq2_indirect,
						plot_xsize_2D, plot_ysize_2D, 
						SW_main.gp.plot_xoffset + left_space,
						SW_main.gp.plot_yoffset + top_space,
						printScaleFactorX, 
						SW_main.gp,SW_main.q, q_ind);

				PrintUtil2D.print_y_axis(gcImage, axisFont,
						SW_main.gp.print_axis_colour, SW_main.gp.freq1, SW_main.gp.freq2,
						plot_xsize_2D, plot_ysize_2D, 
						SW_main.gp.plot_xoffset + left_space,
						SW_main.gp.plot_yoffset + top_space,
						printScaleFactorX,
						SW_main.gp,SW_main.q, q_ind);
			}

			axisFont.dispose();
		}

		// The f2 projection is drawn in the top strip unrotated or the left strip rotated, pulled
		// back by trace_offset from the plot edge.
		if (SW_main.gp.f2_trace_on) {
			
			if (!SW_main.gp.rotate_2D) {
				PrintUtil2D.print_spect_f2(gcImage, SW_main.gp.print_spect_colour,
					SW_main.gp.freq1, SW_main.gp.freq2,
					SW_main.gp.f2_trace_scale * 4.2, SW_main.gp.f2_trace, 0.1,
					plot_xsize_2D, top_space, 
					SW_main.gp.plot_xoffset + left_space,
					SW_main.gp.plot_yoffset - SW_main.gp.trace_offset, 
					printScaleFactorX, SW_main.gp);
			} else {

				PrintUtil2D.print_spect_f2_rotated(gcImage, SW_main.gp.print_spect_colour,
						SW_main.gp.freq1, SW_main.gp.freq2,
						SW_main.gp.f2_trace_scale * 4.2, SW_main.gp.f2_trace, 0.1,
						plot_ysize_2D, 
						left_space, 
						SW_main.gp.plot_yoffset + top_space,
						SW_main.gp.plot_xoffset - SW_main.gp.trace_offset, printScaleFactorX, SW_main.gp);
			}
		}

		// The f1 projection uses the indirect frequency range and takes whichever strip the f2
		// trace does not.
		if (SW_main.gp.f1_trace_on) {
			if (!SW_main.gp.rotate_2D) {

				PrintUtil2D.print_spect_f1(gcImage, SW_main.gp.print_spect_colour,
					SW_main.gp.freq1_indirect, SW_main.gp.freq2_indirect,
					SW_main.gp.f1_trace_scale * 4.2, SW_main.gp.f1_trace, 0.1,
					plot_ysize_2D, left_space, top_space + SW_main.gp.plot_yoffset,
					SW_main.gp.plot_xoffset - SW_main.gp.trace_offset,
					 printScaleFactorX, SW_main.gp);
			} else {
				PrintUtil2D.print_spect_f1_rotated(gcImage, SW_main.gp.print_spect_colour,
						SW_main.gp.freq1_indirect, SW_main.gp.freq2_indirect,
						SW_main.gp.f1_trace_scale * 4.2, SW_main.gp.f1_trace, 0.1,
						plot_xsize_2D, 
						top_space,					
						left_space + SW_main.gp.plot_xoffset,
						SW_main.gp.plot_yoffset - SW_main.gp.trace_offset, printScaleFactorX, SW_main.gp);

			}
		}
		
		// The frame surrounds only the contour area, not the projection strips.
		if (SW_main.gp.plot_frame) {
			gcImage.setForeground(black);
			gcImage.drawRectangle((int) ((SW_main.gp.plot_xoffset + left_space) * printScaleFactorX),
					(int) ((SW_main.gp.plot_yoffset + top_space) * printScaleFactorX),
					(int) (plot_xsize_2D * printScaleFactorX), (int) (plot_ysize_2D * printScaleFactorX));

		}
		// The title is placed one unit right of the plot's left edge and title_font_height + 1
		// units above its top.
		if (SW_main.gp.plot_title_flag) {
			Font titleFont = new Font(gcImage.getDevice(), "Arial", (int) (SW_main.gp.title_font_height * 2.835), SWT.NORMAL);
			gcImage.setFont(titleFont);
			gcImage.setForeground(black);
			gcImage.drawText("BravaRex Java: " + SW_main.gp.plot_title, 
					(int) ((SW_main.gp.plot_xoffset + 1.0) * printScaleFactorX),
					(int) ((SW_main.gp.plot_yoffset-SW_main.gp.title_font_height - 1.0) * printScaleFactorX));
			titleFont.dispose();
		}

		// plot the parameters if wanted

		if (SW_main.gp.plot_parameters) {

			Font parFont = new Font(gcImage.getDevice(), "Arial", (int) (SW_main.gp.par_font_height * 2.835), SWT.NORMAL);
			gcImage.setFont(parFont);
			PrintUtil2D.print_parameters_2D(gcImage, parFont, black, SW_main.gp.plot_xsize,
					SW_main.gp.plot_ysize, SW_main.gp.plot_xoffset, SW_main.gp.plot_yoffset,
					printScaleFactorX, SW_main.gp, SW_main.q, q_ind);
			parFont.dispose();
		}

	}

}
