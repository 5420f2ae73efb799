/*
 * Holds the program's shared settings and working data in one mutable object with public fields.
 * These cover view ranges, display modes, spectrum and trace arrays, contour levels, peak,
 * integral and baseline tables, plot and colour choices, and deconvolution settings. The
 * constructor sets start values and allocates the fixed-capacity tables and SWT colours once.
 * new_data then clears what belongs to one loaded dataset, and new_ws returns most settings to
 * their start values for a fresh workspace without allocating new tables or colours. Counts such
 * as n_peaks, n_integrals, n_bl_pts and nslices mark how much of each preallocated array is in
 * use.
 */
package bravarex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Display;

import simulation.Transition;

/**
 * Cloneable is implemented so that clone below can call Object.clone without it throwing
 * CloneNotSupportedException.
 */
public class global_par implements Cloneable {

	public int cursor_flag, dxsize, dysize;
	
	// 1D parameters ---------------------------------------------------------

	public double freq1 = 5000.0, freq2 = 0.0, t1 = 0.0, t2 = 3.2768, new_freq1,new_freq2, new_t1, new_t2;
	/**
	 * The constructor sets the last_ values equal to the starting view edges, 5000.0 and 0.0.
	 * new_ws later resets freq1, freq2, t1 and t2 but leaves these and the new_ copies unchanged.
	 */
	public double last_freq1, last_freq2;
	
	// indirect dimension parameters ------------------------------------------
	
	public double freq1_indirect = 5000.0, freq2_indirect = 0.0, new_freq1_indirect,new_freq2_indirect;
	/**
	 * These follow the same pattern as the direct-dimension view values: they start at 5000.0 and
	 * 0.0, and only freq1_indirect and freq2_indirect are restored by new_ws.
	 */
	public double last_freq1_indirect, last_freq2_indirect;
	
	// 2D parameters ----------------------------------------------------------

	public double hzperpix, hzperpix_f1;
	public SW_main.modes display_mode;
	public SW_main.display_modes display_2D;
	public SW_main.modes_3D mode_3D;
	public double expt_scale, calc_scale, spect_scale, integ_scale, integ_scale_2D, fid_scale;
	public boolean v_rescale;
	public int xsize_2D, ysize_2D, left_2D, right_2D, top_2D, bottom_2D, expt_y_offset, calc_y_offset, axis_offset;
	public SW_main.units axis_unit, axis_unit_indirect, peak_unit;
	/**
	 * raw_max starts at 100000.0 and is put back to that value by both new_data and new_ws.
	 */
	public double data_max, data_max_2D, data_max_3D, raw_max, calc_max, data_noise, scale_2D;
	public int vblock, block_2D, n_boxes, stack_y_offset, stack_x_offset, stack_x_size, stack_label_type;
	public boolean stack_x_size_auto, stack_whitewash;
	public boolean f2_trace_on, f1_trace_on, f2_trace_scale_active, f1_trace_scale_active;
	public boolean phase_mode, integ_mode, bpt_mode, stack_dlg_on, f2_from_scan, f1_from_scan;
	public boolean new_2D_view;
	
	// row/col/slice parameters
	
	public int size_f2_trace, size_f1_trace;
	public double offset_f2_trace, offset_f1_trace, hzperpt_f2_trace, hzperpt_f1_trace, f1_trace_scale, f2_trace_scale;
	public String f1_trace_path, f2_trace_path;
	
	// data parameters ---------------------------------------------------------
	
	public boolean expt_read, ea_sort_done;
	public int dimensions_processed, td_eff, pivot, pivot_ind, current_plane, n_traces, n_levels, contour_spacing;
	public double ph0, ph1;
	public SW_main.level_spacing level_spacing_increment;
	public double level_spacing_factor;
	
	// datasets
	
	public double[] proc_buffer;
	/**
	 * These arrays all start null. new_data drops only data_array, i_data_array, res_array and
	 * i_res_array. new_ws nulls every one of them, including the raw fid, ser and ser_buffer.
	 */
	public double[] fid;
	public double[][] ser;
	public byte[] ser_buffer;
	public double[] data_array;
	public double[] i_data_array;
	public double[] calc_array;
	public double[] i_calc_array;
	public double[] res_array;
	public double[] i_res_array;
	public float[][] rows_real;
	public float[][] rows_imag;
	public float[][] irows_real;
	public float[][] irows_imag;
	public double[] f1_trace;
	public double[] f2_trace;
	
	// contour plot options
	
	public boolean pos_only, colour_contour;
	/**
	 * The constructor fills each of these with 16 Level objects, the same as the default n_levels
	 * of 16. Level indices therefore stay in bounds only while n_levels is at most 16, unless the
	 * arrays are replaced.
	 */
	public Level[] pos_level, neg_level;
	public boolean auto_load, auto_save, log_on, a4_paper; 
	/**
	 * Both arrays are sized Contour.MAX_SEGMENTS and start with null entries. n_segments and
	 * n_segments_neg count the used entries, and both resets set those counts to 0.
	 */
	public Segment[] seg_pos, seg_neg;
	
	// 1D display options
	
	public boolean show_simulated, show_spectrum, show_integrals, show_zero_line;
	public boolean show_yaxis, match_on;
	
	// baseline correction
	
	public int n_bl_pts, baseline_type, abs_degree;
	/**
	 * Each array is allocated once with 200 slots, and n_bl_pts says how many are in use. new_ws
	 * sets the count to 0 but does not clear or reallocate the arrays.
	 */
	public double [] baseline_x, baseline_y, baseline_sig;
	
	// peak picking options
	
	public double pp_sens, pp_thresh, bin_start, bin_end, bin_width;
	public int bin_method, pp_sign, pp_digits, int_digits;
	/**
	 * n_peaks counts the filled entries of peaks, which has 4000 slots. decon_peaks is given no
	 * array in this class.
	 */
	public int n_peaks, n_decon_peaks, active_peak;
	public boolean adjust_mi;
	
	// integral options
	
	public int n_integrals, current_integral;
	/**
	 * integ_cal starts at 2.0/1000000.0, ten times integ_scale's 2.0/10000000.0. current_integral
	 * starts at -1, below any valid index into integrals, and neither reset puts it back.
	 */
	public double integ_cal, int_cal_value, current_bias, current_slope;
	public boolean integ_calibrated, retain_integral_regions;
	
	// output options
	
	public boolean interp_on;
	
	// plot options
	public double linewidth;
	public double plot_xsize, plot_ysize, plot_xoffset, plot_yoffset;
	public boolean plot_axis, plot_frame, plot_grid, plot_integrals, plot_integral_values, plot_integrals_inset, 
	                plot_parameters, plot_peak_labels, plot_simulated, plot_spectrum, plot_title_flag; 
	public boolean parameters_right;
	public float axis_font_height, peak_font_height, integ_font_height, title_font_height, par_font_height, spect_pen_thickness;
	public double trace_offset;
	
	// colour options
	
	public Color back_colour, spect_colour, sim_colour, integ_colour, active_integ_colour, axis_colour, cursor_colour;
	public Color colour_red, colour_green, colour_blue, colour_dark_blue, colour_magenta;
	public Color cosy_colour, tocsy_colour, noesy_colour, hmbc_colour;
	public Color print_spect_colour, print_sim_colour, print_integ_colour, print_axis_colour;
	
	// font options
	
	public int displayFontSize;
	
	
	// regions of interest
	
	public double roi_1_f2_left, roi_1_f2_right, roi_1_f1_left, roi_1_f1_right;
	/**
	 * There are four regions of interest, each starting with left edges at 5000.0 and right edges
	 * at 0.0. This is the same span as the default freq1/freq2 view.
	 */
	public double roi_2_f2_left, roi_2_f2_right, roi_2_f1_left, roi_2_f1_right;
	public double roi_3_f2_left, roi_3_f2_right, roi_3_f1_left, roi_3_f1_right;
	public double roi_4_f2_left, roi_4_f2_right, roi_4_f1_left, roi_4_f1_right;

	
	// rotate option
	
	public boolean rotate_2D;
	public boolean overlay_2D;
	public boolean tracking_cursor;
	
	// row/column options
	
	public SW_main.trace_modes row_col;
	/**
	 * nslices counts the used entries of slice_no and row_scale, both sized 32 in the constructor.
	 * active_slice is never assigned here.
	 */
	public int nslices, active_slice;
	public int[] slice_no;
	public double[] row_scale;
	
	// contour segments and correlation display
	public int n_segments, n_segments_neg;
	public boolean showCOSYcorr, showTOCSYcorr, showNOESYcorr, showHMBCcorr;
	
	// title and folder options
	
	public String plot_title, default_folder, module_folder, scratch_folder;
	
	// simulation parameters
	
	public double frange, fmask, syn_mask_width, rec_width, loop_gain, threshold;
	public int synmask;
	public int hw_shape, hw_mask_shape;
	public double loop_gain_f1;
	public int mask_points_f1;
	public double rec_width_f1;
	public double threshold_f1;
	public int hw_shape_f1;
	/**
	 * The constructor sets this f2 group only once; new_ws restores the f1 group but not this one.
	 * hw_shape_f1 and hw_shape_f2 are never assigned, so they keep Java's default of 0.
	 */
	public double loop_gain_f2;
	public int mask_points_f2;
	public double rec_width_f2;
	public double threshold_f2;
	public int hw_shape_f2;
	
	// miscellaneous arrays
	
	public IntegInfo[] integrals;
	/**
	 * These tables have 1024 and 32 slots respectively, and their entries stay null until filled
	 * elsewhere.
	 */
	public Trace[]stack_trace;
	public PrintInsetBox[] printInsetBox; 
	
	public PeakInfo[] peaks, decon_peaks;
	/**
	 * calc_peaks holds up to 80000 Transition objects from the simulation package. trans_index is
	 * not set in this class.
	 */
	public Transition[] calc_peaks;
	public int trans_index;
	
	/**
	 * Sets start values for the settings and allocates the fixed-size tables. Only the level
	 * arrays are filled with objects; the peak, integral, trace, inset and segment tables keep
	 * null entries.
	 */
	public global_par() {

		cursor_flag = 0;

		last_freq1 = 5000.0;
		last_freq2 = 0.0;
		last_freq1_indirect = 5000.0;
		last_freq2_indirect = 0.0;
		
		display_mode = SW_main.modes.MODE_1D;
		display_2D = SW_main.display_modes.IMAGE;
		mode_3D = SW_main.modes_3D.XZ;

		
		scratch_folder = "C:/Temp";
		
		left_2D = 70;
		right_2D = 100;
		top_2D = 50;
		bottom_2D = 50;
		scale_2D = 1.0;
		vblock = 1;
		block_2D = 0;
		n_traces = 0;
		n_boxes = 0;
		stack_y_offset = 30;
		stack_x_offset = 0;
		stack_x_size = 50;
		stack_x_size_auto = true;
		stack_whitewash = false;
		stack_label_type = 0;
		f2_trace_on = false;
		f1_trace_on = false;

		axis_offset = 50;
		axis_unit = SW_main.units.PPM;
		axis_unit_indirect = SW_main.units.PPM;
		peak_unit = SW_main.units.PPM;
		expt_y_offset = 100;
		calc_y_offset = 200;
		v_rescale = true;
		phase_mode = false;
		integ_mode = false;
		bpt_mode = false;
		stack_dlg_on = false;
		f2_from_scan = false;
		f1_from_scan = false;

		integ_scale = 2.0 / 10000000.0;
		raw_max = 100000.0;
		
		interp_on = true;
		pp_sens = 0.02;
		linewidth = 1.0;
		pp_thresh = 0.1;
		bin_start = 10.0;
		bin_end = 0.0;
		bin_width = 0.05;
		bin_method = 0;
		pp_sign = 0;
		pp_digits = 3;
		int_digits = 3;
		adjust_mi = false;

		
		pivot = 0;
		pivot_ind = 0;
		expt_read = false;
		ea_sort_done = false;
		dimensions_processed = 0;
		current_plane = 0;
		
		proc_buffer = null;
		fid = null;
		ser = null;
		ser_buffer = null;
		data_array = null;
		i_data_array = null;
		calc_array = null;
		i_calc_array = null;
		res_array = null;
		i_res_array = null;
		rows_real = null;
		rows_imag = null;
		irows_real = null;
		irows_imag = null;
		f1_trace = null;
		f2_trace = null;
		f2_trace_scale_active = false;
		f1_trace_scale_active = false;

		n_levels = 16;
		pos_only = false;
		colour_contour = false;
		contour_spacing = 2;
		level_spacing_increment = SW_main.level_spacing.LOG;
		level_spacing_factor = 1.2;
		auto_load = false;
		auto_save = false;
		a4_paper = false;
		log_on = false;

		show_simulated = true;
		show_spectrum = true;
		show_integrals = true;
		show_zero_line = true;
		show_yaxis = true;
		match_on = true;
		
		n_bl_pts = 0;
		baseline_type = 0;
		abs_degree = 5;
		baseline_x = new double[200];
		baseline_y = new double[200];
		baseline_sig = new double[200];

		n_peaks = 0;
		n_decon_peaks = 0;
		active_peak = 0;
		n_integrals = 0;
		integ_cal = 2.0 / 1000000.0;
		integ_calibrated = false;
		int_cal_value = 1.0;
		current_integral = -1;
		current_bias = 0.0;
		current_slope = 0.0;
		retain_integral_regions = false;
		
		plot_xsize = 250.0;
		plot_ysize = 150.0;
		plot_xoffset = 7.0;
		plot_yoffset = 15.0;
		plot_axis = true;
		plot_frame = true;
		plot_grid = false;
		plot_integrals = true;
		plot_integral_values = true;
		plot_integrals_inset = true;
		plot_parameters = true;
		plot_peak_labels = true;
		plot_simulated = true;
		plot_spectrum = true;
		plot_title_flag = true;
		parameters_right = false;
		axis_font_height = (float) 3.5;
		peak_font_height = (float) 2.7;
		integ_font_height = (float) 2.7;
		title_font_height  = (float) 4.0;
		par_font_height = (float) 2.7;
		spect_pen_thickness = (float) 0.1;
		trace_offset = 5.0;
		
		// Display.getCurrent() returns null on threads without an SWT display, so this constructor
		// must run on the user-interface thread. The colours made here are never re-created by
		// new_data or new_ws, so colour choices survive both resets.
		Device device = Display.getCurrent();
		
		back_colour = new Color(device, 0, 0, 0);
		spect_colour = new Color(device,255, 255, 0);
		sim_colour = new Color(device,80, 80, 255);
		integ_colour = new Color(device,255, 255, 255);
		active_integ_colour = new Color(device,255, 0, 0);
		axis_colour = new Color(device,0, 255, 255);
		cursor_colour = new Color(device, 0, 255, 0);
		colour_red = new Color(device, 255, 0, 0);
		colour_green = new Color(device, 0, 255, 0);
		colour_blue = new Color(device, 0, 0, 255);
		colour_dark_blue = new Color(device, 0, 0, 150);
		colour_magenta = new Color(device, 255, 0, 100);
		cosy_colour = new Color(device, 0, 150, 0);
		tocsy_colour = new Color(device, 0, 0, 200);
		noesy_colour = new Color(device, 150, 0, 0);
		hmbc_colour = new Color(device, 150, 150, 0);
		
		// All four print colours start as black (0, 0, 0), so printed output defaults to black
		// whatever the screen colours are.
		print_spect_colour = new Color(device, 0, 0, 0);
		print_sim_colour = new Color(device, 0, 0, 0);
		print_integ_colour = new Color(device, 0, 0, 0);
		print_axis_colour = new Color(device, 0, 0, 0);
		
		displayFontSize = -1;
		
		roi_1_f2_left = 5000.0;
		roi_1_f2_right = 0.0;
		roi_1_f1_left = 5000.0;
		roi_1_f1_right = 0.0;
		roi_2_f2_left = 5000.0;
		roi_2_f2_right = 0.0;
		roi_2_f1_left = 5000.0;
		roi_2_f1_right = 0.0;
		roi_3_f2_left = 5000.0;
		roi_3_f2_right = 0.0;
		roi_3_f1_left = 5000.0;
		roi_3_f1_right = 0.0;	
		roi_4_f2_left = 5000.0;
		roi_4_f2_right = 0.0;
		roi_4_f1_left = 5000.0;
		roi_4_f1_right = 0.0;
		
		interp_on = true;
		rotate_2D = false;
		overlay_2D = false;
		
		row_col = SW_main.trace_modes.ROWS;

		nslices = 0;
		tracking_cursor = true;
		slice_no = new int[32];
		row_scale = new double[32];
	
		pos_level = new Level[16];
		neg_level = new Level[16];
		
		peaks = new PeakInfo[4000];
		calc_peaks = new Transition[80000];
		
		n_segments = 0;
		n_segments_neg = 0;
		showCOSYcorr = true;
		showTOCSYcorr = true;
		showNOESYcorr = true;
		showHMBCcorr = true;
		
		plot_title = "no title";
		
		frange = 20.0;
		fmask = 0.0;
		syn_mask_width = 1.0;
		rec_width = 0.1;
		loop_gain = 0.03;
		threshold = 0.01;
		synmask = 0;
		
		hw_shape = 0; 
		hw_mask_shape = 0;
		loop_gain_f1 = 0.1;
		mask_points_f1 = 256;
		rec_width_f1 = 10.0;
		threshold_f1 = 0.05;
		loop_gain_f2 = 0.1;
		mask_points_f2 = 64;
		rec_width_f2 = 20.0;
		threshold_f2 = 0.05;

		integrals = new IntegInfo[1024];
		stack_trace = new Trace[1024];
		printInsetBox = new PrintInsetBox[32];
		
		// The loop bound of 16 must match the length of pos_level and neg_level allocated above. A
		// shorter array would throw, and a longer one would leave null entries.
		for (int i = 0; i < 16; i++) {
			pos_level[i] = new Level();
			neg_level[i] = new Level();
		} 
		seg_pos = new Segment[Contour.MAX_SEGMENTS];
		seg_neg = new Segment[Contour.MAX_SEGMENTS];

		module_folder = "";
		
	}
	
	/**
	 * Reset for loading a new dataset into the same workspace: clears peaks, slices, traces,
	 * contour segments and the processed arrays but keeps the raw data buffers, calc arrays,
	 * baseline points and display settings. Integrals and their calibration are kept only with
	 * retain_integral_regions on.
	 */
	public void new_data() {

		// This resets the title to the constructor's "no title", whereas new_ws uses a different
		// title.
		plot_title = "no title";
		cursor_flag = 0;
		nslices = 0;
		n_boxes = 0;
		block_2D = 0;
		data_array = null;
		i_data_array = null;
		res_array = null;
		i_res_array = null;
                
		f2_from_scan = false;
		f1_from_scan = false;
		
		n_peaks = 0;
		active_peak = 0;
		if (!retain_integral_regions) {
			n_integrals = 0;
			integ_cal = 2.0 / 1000000.0;
			integ_calibrated = false;
		}
		
		f1_trace_on = false;
		f2_trace_on = false;
		
		n_segments = 0;
		n_segments_neg = 0;
		
		// new_2D_view is set to true only here; the constructor leaves it at false.
		new_2D_view = true;
		
		dimensions_processed = 0;
		ea_sort_done = false;
		
		raw_max = 100000.0;		
		
	} 
	
	/**
	 * Returns most settings to the constructor's start values for an empty workspace. It assigns
	 * no new arrays or colours: the baseline, peak, integral and level tables keep their old
	 * entries, and only their counts go to zero. Fields it does not assign keep their present
	 * values, including auto_load, auto_save, log_on, a4_paper, current_integral, current_bias,
	 * current_plane, retain_integral_regions, the colours and the f2 deconvolution group.
	 */
	public void new_ws() {
		
		cursor_flag = 0;

		// These are restored here because their field initialisers run only once, when the object
		// is constructed.
		freq1 = 5000.0;
		freq2 = 0.0;
		t1 = 0.0;
		t2 = 3.2768;
		
		freq1_indirect = 5000.0;
		freq2_indirect = 0.0;
		
		display_mode = SW_main.modes.MODE_1D;
		display_2D = SW_main.display_modes.IMAGE;
		mode_3D = SW_main.modes_3D.XZ;

		left_2D = 70;
		right_2D = 100;
		top_2D = 50;
		bottom_2D = 50;
		scale_2D = 1.0;
		vblock = 1;
		block_2D = 0;
		n_traces = 0;
		n_boxes = 0;
		stack_y_offset = 30;
		stack_x_offset = 0;
		stack_x_size = 50;
		stack_x_size_auto = true;
		stack_whitewash = false;
		stack_label_type = 0;
		f2_trace_on = false;
		f1_trace_on = false;
		
		axis_offset = 50;
		axis_unit = SW_main.units.PPM;
		axis_unit_indirect = SW_main.units.PPM;
		peak_unit = SW_main.units.PPM;
		expt_y_offset = 100;
		calc_y_offset = 200;
		v_rescale = true;
		phase_mode = false;
		integ_mode = false; 	
		bpt_mode = false;
		stack_dlg_on = false;
		f2_from_scan = false;
		f1_from_scan = false;

		integ_scale = 2.0 / 10000000.0;
		raw_max = 100000.0;
		
		interp_on = true;
		pp_sens = 0.02;
		linewidth = 1.0;
		pp_thresh = 0.1;
		bin_start = 10.0;
		bin_end = 0.0;
		bin_width = 0.05;
		bin_method = 0;
		pp_sign = 0;
		pp_digits = 3;
		int_digits = 3;
		adjust_mi = false;
		
		pivot = 0;
		pivot_ind = 0;
		expt_read = false;
		ea_sort_done = false;
		dimensions_processed = 0;
		
		// Unlike new_data, this also drops the raw fid, ser and ser_buffer and the calc arrays, so
		// the workspace holds no data afterwards.
		proc_buffer = null;
		fid = null;
		ser = null;
		ser_buffer = null;
		ser_buffer = null;
		data_array = null;
		i_data_array = null;
		calc_array = null;
		i_calc_array = null;
		res_array = null;
		i_res_array = null;
		rows_real = null;
		rows_imag = null;
		irows_real = null;
		irows_imag = null;
		f1_trace = null;
		f2_trace = null;
		f2_trace_scale_active = false;
		f1_trace_scale_active = false;
		// The trace paths become empty strings here, whereas the constructor leaves them null.
		// Code that reads them between construction and the first new_ws sees null.
		f2_trace_path = "";
		f1_trace_path = "";
                
		n_levels = 16;
		pos_only = false;
		colour_contour = false;
		contour_spacing = 2;
		level_spacing_increment = SW_main.level_spacing.LOG;
		level_spacing_factor = 1.2;

		show_simulated = true;
		show_spectrum = true;
		show_integrals = true;
		show_zero_line = true;
		show_yaxis = true;
		match_on = true;
		
		f2_from_scan = false;
		f1_from_scan = false;

		n_bl_pts = 0;
		baseline_type = 0;
		abs_degree = 5; 

		n_peaks = 0;
		n_decon_peaks = 0;
		active_peak = 0;
		n_integrals = 0;
		integ_cal = 2.0 / 1000000.0;
		integ_calibrated = false;
		int_cal_value = 1.0;		
		
		plot_xsize = 250.0;
		plot_ysize = 150.0;
		plot_xoffset = 7.0;
		plot_yoffset = 15.0;
		plot_axis = true;
		plot_frame = true;
		plot_grid = false;  
		plot_integrals = true;
		plot_integral_values = true;
		plot_integrals_inset = true;
		plot_parameters = true;
		plot_peak_labels = true;
		plot_simulated = true;
		plot_spectrum = true;
		plot_title_flag = true;
		parameters_right = false;
		axis_font_height = (float) 3.5;
		peak_font_height = (float) 2.7;
		integ_font_height = (float) 2.7;
		title_font_height  = (float) 4.0;
		par_font_height = (float) 2.7;
		spect_pen_thickness = (float) 0.1;
		trace_offset = 5.0;
		
		// font size not zeroised as not reloaded with ws
	
		roi_1_f2_left = 5000.0;
		roi_1_f2_right = 0.0;
		roi_1_f1_left = 5000.0;
		roi_1_f1_right = 0.0;
		roi_2_f2_left = 5000.0;
		roi_2_f2_right = 0.0;
		roi_2_f1_left = 5000.0;
		roi_2_f1_right = 0.0;
		roi_3_f2_left = 5000.0;
		roi_3_f2_right = 0.0;
		roi_3_f1_left = 5000.0;
		roi_3_f1_right = 0.0;	
		roi_4_f2_left = 5000.0;
		roi_4_f2_right = 0.0;
		roi_4_f1_left = 5000.0;
		roi_4_f1_right = 0.0;
		
		interp_on = true;
		rotate_2D = false;
		overlay_2D = false;	
		
		row_col = SW_main.trace_modes.ROWS;
	
		nslices = 0;

		tracking_cursor = true;
		
		n_segments = 0;
		n_segments_neg = 0;
		// The title distinguishes a reset workspace ("New Workspace") from a freshly loaded
		// dataset, which new_data titles "no title".
		plot_title = "New Workspace";
		
		frange = 20.0;
		fmask = 0.0;
		syn_mask_width = 1.0;
		rec_width = 0.1;
		loop_gain = 0.03;
		threshold = 0.01;
		synmask = 0;
		
		hw_shape = 0; 
		hw_mask_shape = 0;
		loop_gain_f1 = 0.1;
		mask_points_f1 = 256;
		rec_width_f1 = 10.0;
		threshold_f1 = 0.05;
		
	} 

	/**
	 * Object.clone copies each field as it stands, so the copy shares every array, Level, Color
	 * and other object with the original. Changing an array element through one copy is seen
	 * through the other, but reassigning a field is not.
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		return (super.clone());
	}	

}
