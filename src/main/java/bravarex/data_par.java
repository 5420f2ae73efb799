/*
 * Holds the acquisition and processing settings of one data set, with defaults set by the
 * constructor. new_ws resets the frequency, sweep width, size, offset and identification fields
 * for an empty workspace, and leaves processing options such as window, linear prediction and
 * filters as they were. clone makes the copies that Workspace keeps; it is a field-by-field copy,
 * so String and enum fields refer to the same objects.
 */
package bravarex;

// Data acquisition and processing parameters
public class data_par implements Cloneable
{
	public int DSPFVS, DTYPA, DIGMOD, AQORDER;
	public double GRPDLY, mq_spin, mq_shear_angle, hzperpt, dwell, ssb, fcor, lp_cutoff, offset, OFFSET, baseline_thresh, baseline_lambda, DECIM;
	public int AQ_mod, filter_points, baseline_filter, lp_coef, nblocks, left_shift, cls, lp_pred, lp_input, varian_array, td_eff;
	public boolean lp_polish, field_converted, simpson_referenced;
	public double SFO1, SFO2, SFO3, SF, GB, LB, SW_Hz, SW, PHC0, PHC1;
	public int  TD, DSPFIRM, SI, ex_no, NS, pro_no;
	public SW_main.LP_modes lp;
	public SW_main.data_types data_type;
	public SW_main.byte_orders BYTORDA, BYTORDP;
	public SW_main.phasing PH_mod;
	public SW_main.det_modes aq_mode;
	public SW_main.FnMODEs FnMODE;
	public SW_main.det_modes_IND MC2;
	public SW_main.modes data_mode;
	public SW_main.filters filter_type;
	public SW_main.windows WDW;
	public int domain_type, mq_quantum, SSB;
	public boolean REVERSE, fid_bias;
	public String data_path, par_path, data_folder, titlepath, pulse_sequence, NUC1, INSTRUM;
	public DX_Util.comp_modes jcamp_dx_comp;

	public data_par()
	{
		data_type = SW_main.data_types.BRUKER;
		data_mode = SW_main.modes.MODE_1D;
		domain_type = 0;
		varian_array = 0;
		nblocks = 0;
		aq_mode = SW_main.det_modes.SIM;
		fcor = 0.5;
		fid_bias = false;
		lp = SW_main.LP_modes.LP_OFF;
		lp_coef = 8;
		lp_cutoff = 0.01;
		lp_pred = 0;
		lp_input = 64;
		lp_polish = false;
		left_shift = 0;
		cls = 0;
		filter_type = SW_main.filters.FILT_NONE;
		filter_points = 19;
		baseline_filter = 2;
		baseline_thresh = 1.5;
		baseline_lambda = 10000000.0;
		SI = 16384;
		TD = 1024;
		td_eff = 1024;
		DSPFVS = 0;
		GRPDLY = 0;
		DECIM = 0;
		SF = 499.9975;
		SFO1 = 500.0;
		MC2 = SW_main.det_modes_IND.QF;
		FnMODE = SW_main.FnMODEs.UNDEFINED;
		AQORDER = 0;
		DTYPA = 0;
		SW = 10.0;
		SW_Hz = 5000.0;
		// dwell = 1/(500*10) = 2e-4, and SW_Hz of 5000 matches SW*SFO1 = 10*500.
		dwell = 1.0 / ( SFO1 * SW );
		PH_mod = SW_main.phasing.NONE;
		WDW = SW_main.windows.EM;
		mq_spin = 1.5;
		mq_quantum = 3;
		mq_shear_angle = 0.0;
		// 5000 Hz spread over 16384 points gives about 0.305 Hz per point.
		hzperpt = 5000.0 / SI;
		offset = 5000.0;
		REVERSE = false;
		field_converted = false;
		simpson_referenced = false;
		data_path = "";
		// data_folder starts null, unlike the empty path strings. Workspace appends it to the
		// window title, where string concatenation shows it as "null".
		data_folder = null;
		par_path = "";
		pulse_sequence = "undefined";
		NUC1 = "undefined";
		INSTRUM = "undefined";
		jcamp_dx_comp = DX_Util.comp_modes.FIX;
	}

	public void new_ws()
	{
		SF = 499.9975;
		SFO1 = 500.0;
		SI = 16384;
		SW = 10.0;
		// This uses the same formula as the constructor, giving 2e-4 again. TD, td_eff and SW_Hz
		// are not reset here.
		dwell = 1.0 / ( SFO1 * SW );
		hzperpt = 5000.0 / SI;
		offset = 5000.0;
		data_path = "";
		data_folder = null;
		simpson_referenced = false;
		pulse_sequence = "undefined";
		NUC1 = "undefined";
		INSTRUM = "undefined";
	}

	@Override
	protected Object clone() throws CloneNotSupportedException 
	{
		// Object.clone copies every field value. Workspace and selectedIndexChanged call this to
		// keep separate p, q, p_f1 and q_f1 objects.
		return super.clone();   
	}
}
