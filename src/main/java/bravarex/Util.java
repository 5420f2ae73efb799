package bravarex;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class Util extends SW_main{

	public static void show_and_log(final String s0) {
		System.out.println(s0);
		MessageBox dlg = new MessageBox(shell, SWT.ICON_ERROR);
		dlg.setText("BravaRex J Error");
		dlg.setMessage(s0);
		dlg.open();
	}
	public static void show_and_log(String s0, String s1) {
		// This form writes to the log file, while the one-argument form only prints to standard
		// output.
		addToLog(s0);
		addToLog("   >>" + s1);
		MessageBox dlg = new MessageBox(shell, SWT.ICON_ERROR);
		dlg.setText("BravaRex J Error");
		dlg.setMessage(s0 + "\n" + s1);
		dlg.open();
	}

	public static void log_error(String s0) {
		addToLog(s0);
		System.out.println(s0);
	}

	public static void log_error(String s0, String s1) {
		addToLog(s0);
		addToLog("   >>" + s1);
		System.out.println(s0);
		System.out.println("   >>" + s1);
	}

	static void addToLog(String s0) {
		String logName = gp.scratch_folder + "/SWJ_Error.log";
		FileWriter fw;

		try {
			// The file is opened in append mode and closed on every call, and I/O errors are
			// printed rather than thrown, so logging never interrupts the caller.
			fw = new FileWriter(logName, true);
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("addToLog(): IOException:" + ex.getMessage());
			return;
		}
		try {
			fw.write(s0 + System.getProperty("line.separator"));
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("addToLog(): IOException:" + ex.getMessage());
		}
		try {
			fw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("addToLog(): IOException:" + ex.getMessage());
		}
	}

	/**
	 * Convert from screen position to frequency, given the spectrum offset and
	 * scale.
	 */
	public static double pt_to_freq( int x, global_par gp){
		// x counts pixels from the left edge at freq1, so the frequency falls as x grows; freq1 =
		// 10, hzperpix = 0.5, x = 4 gives 8.
		return gp.freq1 - (double) x * gp.hzperpix; 
	}
	
	public static int freq_to_pt(double freq, global_par gp) {
		int x;
		try {
			// Double division by zero yields infinity instead of throwing, and Math.round maps
			// that to Integer.MAX_VALUE, which the clamps below then limit.
			x = (int) Math.round((gp.freq1 - freq) / gp.hzperpix);
		} catch (Exception ex) {
			log_error(ex.getMessage());
			return 0;
		}
		if (x < 0)
			return 0;
		// The upper clamp is dxsize itself, one past the last pixel used by hscale, whereas
		// freq_to_index stops at SI - 1.
		if (x > gp.dxsize)
			return gp.dxsize;
		return x;
	}

	/**
	 * Convert from frequency to data index given an offset frequency
	 */
	public static int freq_to_index(double freq, data_par q) {
		/*
		 * note that this routine assumes a left to right increase in the index
		 */
		int x;
		try {
			// offset = 100, hzperpt = 0.25, freq = 99 gives index 4; results outside 0..SI-1 are
			// clamped to the nearest end.
			x = (int) Math.round((q.offset - freq) / q.hzperpt);
		} catch (Exception ex) {
			log_error("util.freq_to_index():  " + ex.getMessage());
			return 0;
		}
		if (x < 0)
			return 0;
		if (x >= q.SI)
			return (q.SI - 1);
		return x;
	}

	public static void alloc_proc(global_par gp, data_par p, data_par q) {
		/* Allocate memory for process arrays in global_par */
		try{
			gp.i_data_array = new double[p.SI];
			gp.data_array = new double[p.SI];
		}catch(Exception ex){
			show_and_log("alloc_proc(): ", ex.getMessage());
			ex.printStackTrace();
			return;
		}
		// q.SI is set only when both arrays were allocated, so it matches their length.
		q.SI = p.SI;
		zero_array(gp.data_array);
		zero_array(gp.i_data_array);
	}
	public static void alloc_proc(global_par gp, int size) {

		/* Allocate memory for process arrays in global_par */
		
		try{
			gp.i_data_array = new double[size];
			gp.data_array = new double[size];
		}catch(Exception ex){
			show_and_log("alloc_proc(): ", ex.getMessage());
			return;
		}
		zero_array(gp.data_array);
		zero_array(gp.i_data_array);
	}
	
	public static void alloc_calc(global_par gp, data_par p, data_par q) {
		/* Allocate memory for calculation arrays in global_par */
		try{
			gp.calc_array = new double[p.SI];
			gp.i_calc_array = new double[p.SI];
		}catch(Exception ex){
			show_and_log("alloc_calc(): ", ex.getMessage());
			ex.printStackTrace();
			return;
		}	
		q.SI = p.SI;
		zero_array(gp.calc_array);
		zero_array(gp.i_calc_array);
	}
	public static void alloc_calc(global_par gp, int size) {

		/* Allocate memory for calculation arrays in global_par */
		
		try{
			gp.calc_array = new double[size];
			gp.i_calc_array = new double[size];
		}catch(Exception ex){
			show_and_log("alloc_proc(): ", ex.getMessage());
			return;
		}
		zero_array(gp.calc_array);
		zero_array(gp.i_calc_array);
	}

	/**
	 * Allocate memory for process buffer in global_par
	 */
	public static void alloc_proc_buffer(int size, global_par gp) {
		try{
			gp.proc_buffer = new double[size];
		}catch(Exception ex){
			show_and_log("alloc_proc_buffer(): ", ex.getMessage());
			// On failure proc_buffer is left null, so callers must test it before use.
			gp.proc_buffer = null;
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Free memory for process buffer in global_par
	 */
	public static void free_proc_buffer(global_par gp) {
		gp.proc_buffer=null;
	}

	/**
	 * Free memory used for process arrays in global_par
	 */
	public static void free_proc(global_par gp) {
		gp.data_array=null;
		gp.i_data_array=null;

	}
	/**
	 * Zero out array with doubles
	 * 
	 * @param array
	 *            array to be zeroed
	 */

	public static void zero_array(double array[]) {
		int i;

		if (array == null)
			return;
		for (i = 0; i < array.length; i++)
			array[i] = 0.0;
		return;
	}

	/**
	 * Zero out array with integers
	 * 
	 * @param array
	 *            array to be zeroed
	 */
	public static void zero_array(int array[]) {
		int i;
		if (array == null)
			return;
		for (i = 0; i < array.length; i++)
			array[i] = 0;
		return;
	}

	public static void check_order(global_par gp) {
		double temp;
		// freq1 is the left edge and must be the larger value, matching the decreasing scale used
		// by pt_to_freq and freq_to_pt.
		if (gp.freq1 < gp.freq2) { // order must be left to right
			temp = gp.freq1;
			gp.freq1 = gp.freq2;
			gp.freq2 = temp;
		}
		if (gp.display_mode == modes.MODE_2D) { // order must be left to right
			if (gp.freq1_indirect < gp.freq2_indirect) {
				temp = gp.freq1_indirect;
				gp.freq1_indirect = gp.freq2_indirect;
				gp.freq2_indirect = temp;
			}
		}
	}

	/* update calculation of horizontal scale */
	public static void hscale(global_par gp) {
		if (gp.display_mode == modes.MODE_2D) {
			// The span is divided by size - 1 because the first and last pixels sit exactly on
			// freq1 and freq2; freq1 = 1000, freq2 = 0, dxsize = 1001 gives 1 Hz per pixel.
			gp.hzperpix = (gp.freq1 - gp.freq2) / (gp.xsize_2D - 1);
			gp.hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect)
					/ (gp.ysize_2D - 1);
		} else
			gp.hzperpix = (gp.freq1 - gp.freq2) / (gp.dxsize - 1);
	}

	/*
	 * update the data maximum and noise estimate in response to changes in
	 * the data; a maximum below 1 is replaced by a default of 1e6
	 */
	public static void rescale(global_par gp, data_par q) {
		// Passing q.SI as point2 is clamped by dscan to SI - 1, and dscan does not scan the point2
		// index itself.
		gp.data_max = Math.abs(dscan(gp.data_array, q.SI, 0, q.SI));
		gp.data_noise = noise(gp.data_array, q.SI, q.aq_mode);
		if (gp.data_max < 1.0)
			gp.data_max = 1e6;
	}

	/* estimate noise from the rms of 32 points at each end of the data */
	public static double noise(double[] data, int size, det_modes dm) {
		int start, end, i;
		double sum, rmsr, rmsl, avgr, avgl;

		if (data == null)
			return (-1);
		start = 0;
		end = size - 1;
		// In DSP mode the outer 1/32 at each end is skipped; size 1024 gives start 32 and end 992,
		// so the windows are 32..63 and 960..991.
		if (dm == det_modes.DSP) {
			start = size / 32;
			end = size - size / 32;
		}
		// -1 means no data and -2 means no room between the ends; both are flags, not noise
		// values.
		if (end <= start)
			return (-2);

		sum = 0;
		for (i = start; i < start + 32; i++)
			sum += data[i];
		avgr = sum / 32.0;
		sum = 0;
		for (i = end - 32; i < end; i++)
			sum += data[i];
		avgl = sum / 32.0;

		sum = 0;
		for (i = start; i < start + 32; i++)
			sum += (avgr - data[i]) * (avgr - data[i]);
		rmsr = Math.sqrt(sum) / 32;
		sum = 0;
		for (i = end - 32; i < end; i++)
			sum += (avgl - data[i]) * (avgl - data[i]);
		rmsl = Math.sqrt(sum) / 32;

		return (rmsl + rmsr) / 2.0;
	}

	/**
	 * Function to get absolute max of data array between specified index
	 * positions
	 * 
	 * @param array
	 *            array to be searched
	 * @param n
	 *            array length
	 * @param point1
	 *            lower index position
	 * @param point2
	 *            upper index position
	 */
	public static double dscan(double array[], int n, int point1, int point2) {

		int i = 0;
		// 1e6 is returned for missing or empty data, while an all-zero range or point1 >= point2
		// gives 0.
		if (array == null || n == 0)
			return (1e6);

		if (point1 < 0)
			point1 = 0;
		if (point2 >= n)
			point2 = n - 1;
		double max = 0;
		try {
			// The scan covers point1 up to but not including point2.
			for (i = point1; i < point2; i++) {
				if (Math.abs(array[i]) > max)
					max = Math.abs(array[i]);
			}
		} catch (Exception ex) {
			show_and_log(
					String.format("index error in dscan(): i = %d ",i ),				 
					ex.getMessage());
			ex.printStackTrace();
		}

		return max;
	}

	/**
	 * Function to calculate Chi^2 between experimental and best-fit simulated
	 * data
	 * 
	 * @param f1
	 *            lower frequency boundary
	 * @param f2
	 *            upper frequency boundary
	 * @param gp
	 *            global_par structure
	 * @param q
	 *            data_par structure
	 */
	public static double chi_squared(double f1, double f2, global_par gp,
			data_par q) {

		int pt1, pt2, i;
		double y_ex, y_sim, max_ex, max_sim, chi_sq;

		/*
		 * make sure we have both simulated and experimental data
		 */
		if (gp.calc_array == null || gp.data_array == null) {
			show_and_log("You must have both experimental and simulated data\n available for this function");
			return (0.0);
		}

		/* calculate data point index for both frequency boundaries */
		pt1 = (int) ((q.offset - f1) / q.hzperpt);
		// Boundaries are truncated toward zero here, not rounded as in freq_to_index, and a
		// boundary outside 0..SI-1 falls back to that end of the array.
		pt2 = (int) ((q.offset - f2) / q.hzperpt);

		/* note, if no limits are set, use whole of data array */
		if (pt1 < 0 || pt1 >= q.SI)
			pt1 = 0;
		if (pt2 < 0 || pt2 >= q.SI)
			pt2 = (q.SI - 1);

		/*
		 * calculate absolute maxima for both experimental and simulated data
		 * sets
		 */
		max_ex = dscan(gp.data_array, q.SI, pt1, pt2);
		max_sim = dscan(gp.calc_array, q.SI, pt1, pt2);

		/* calculate value for Chi^2 */
		chi_sq = 0;
		// Unlike the maxima from dscan, this sum includes pt2.
		for (i = pt1; i <= pt2; i++) {
			if (gp.calc_array[i] != 0) {
				y_ex = gp.data_array[i] / max_ex;
				y_sim = gp.calc_array[i] / max_sim;
				chi_sq += (y_ex - y_sim) * (y_ex - y_sim)
						/ (y_sim);
			}
		}
		/*
		 * points where the simulated data is zero are skipped to avoid a
		 * divide by zero, without reporting it
		 */

		return chi_sq;
	}

	/**
	 * Function to calculate rms deviation between experimental and best-fit
	 * simulated data
	 * 
	 * @param f1
	 *            lower frequency boundary
	 * @param f2
	 *            upper frequency boundary
	 * @param gp
	 *            global_par structure
	 * @param q
	 *            data_par structure
	 * @param normalize
	 *            boolean flag for normalizing both data sets
	 */

	public static double rms_dev(double f1, double f2, global_par gp,
			data_par q, boolean normalize) {

		int pt1, pt2, i;
		double y_ex, y_sim, max_ex, max_sim, sum_sq;

		/*
		 * make sure we have both simulated and experimental data
		 */
		if (gp.calc_array == null || gp.data_array == null) {
			show_and_log("You must have both experimental and simulated data\n available for this function");
			return (0.0);
		}

		/* calculate data point index for both frequency boundaries */
		pt1 = (int) ((q.offset - f1) / q.hzperpt);
		pt2 = (int) ((q.offset - f2) / q.hzperpt);

		/* note, if no limits are set, use whole of data array */
		if (pt1 < 0 || pt1 >= q.SI)
			pt1 = 0;
		if (pt2 < 0 || pt2 >= q.SI)
			pt2 = (q.SI - 1);

		/*
		 * calculate absolute maxima for both experimental and simulated data
		 * sets
		 */
		max_ex = dscan(gp.data_array, q.SI, pt1, pt2);
		max_sim = dscan(gp.calc_array, q.SI, pt1, pt2);

		/* calculate value for rms deviation */
		sum_sq = 0;
		for (i = pt1; i <= pt2; i++) {
			if (normalize == true) {
				y_ex = gp.data_array[i] / max_ex;
				y_sim = gp.calc_array[i] / max_sim;
			} else {
				// Without normalizing, both sets are divided by the experimental maximum, so a
				// difference in overall amplitude counts toward the deviation.
				y_ex = gp.data_array[i] / max_ex;
				y_sim = gp.calc_array[i] / max_ex;
			}
			sum_sq += (y_ex - y_sim) * (y_ex - y_sim);
		}

		return Math.sqrt(sum_sq / (pt2 - pt1));
	}

	/**
	 * Function to change cursor to WAIT
	 */
	public static void waitCursor() {
		shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
	}

}
