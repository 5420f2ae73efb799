/*
 * Mutable holder of simulation settings: display and lineshape choices, transition limits, the
 * iterative-fit controls and fixed-size work arrays. The constructor fills in defaults that forms
 * such as SimOptionsDialog show and overwrite through the shared SW_main.sp instance. clone relies
 * on Object.clone, so the copy shares every array and object reference with the original.
 */
package simulation;

import bravarex.SW_main;

public class SimPar implements Cloneable 
{
	//Maximum numbers
	public static final int MAX_TRANS = 80000;
	public static final int MAX_SHIFTS = 12;
	public static final int MAX_COUPLINGS = 66;	//12 choose 2
	public static final int MAX_SYSTEMS = 3;
	public static final double DNMR_SCALE = 10000000.0;
	
	public static final int HIRES = 0;
	public static final int DNMR = 1;
	public static final int DECON = 2;
	
	/**
	 * Lineshape codes compared against lineshape; the constructor's default of 0 matches LOREN, so
	 * a new instance starts Lorentzian.
	 */
	public static final int LOREN = 0;
	public static final int GAUSS = 1;
	
	//ShiftInfo objects for shift and status values
	public ShiftInfo [] shifts;
	public ShiftInfo [] status_shifts;
    public simulation.Coupling j_coupling;
    public simulation.Coupling d_coupling;
    
    //Temporary labels
    public String [] temp_label;
    public int n_shifts = 0;
    public double linewidth;
    public int lineshape;
    public double group_linewidth;
    public double trans_thresh;
    public int n_trans;
    public double swidth;
    public double offset;
    public SW_main.units shift_unit;
    public int calc_mode;
    
    //LINSIM variables
    public double rmscon;
    public double rmsdiv;
    public double rmslim;
    public double damp;
    public double asnlim;
    public double ignlim;
    public double itrfac;
    public double asnrms;
    public int itrlim;
    public int itrmin;
    public int asnmod;
    public int anyasn;
    public int wgtrms;
    /**
     * autasn, autdel and optmiz are 0/1 flags, the only values the options dialog writes.
     */
    public int autasn;
    public int autdel;
    public int optmiz;
    public int prtptl;
    public int prtkey;
    public int prtdif;
    public int prtvcm;
    public int pracnd;
    public double ampscl;
    public double shpfac;
    public int prmsiz;
    public int prmnum;
    public int prmi;
    public int prmj;
    public int prmd;
    public int lowvar;
    public double rngdef;
    public double rngnit;
    public double rngmin;
    /**
     * A fraction, not a percent: the options dialog shows 0.25 as 25.0.
     */
    public double rngfra;
    
    public int nconfig = 2;
    /**
     * Work arrays get fixed sizes here, 4 by 6 (4 by 6 by 6 for aj), independent of MAX_SHIFTS.
     */
    public double [][] w = new double[4][6];
    public double [][][] aj = new double[4][6][6];
    public double [][] rc = new double[4][4];
    public double t2 = 1.0;
    public int [][] ie = new int[4][6];
    public boolean mu;
    public int n;
    public int np;
    public int max;
    public int maxm;
    public int ne;
    public int nm;
    public int nem;
    public int nen;
    public int nmes;
    public int nspins;
    public int nmesm;
    public int nsymm;
    public int mrc;
    
    public int [] nnmes;
    
    public double [] pop;

    public int time_out;
    
	public SimPar()
	{
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 6; j++)
			{
				this.ie[i][j] = 0;
			}
		}
		mu = true;
		// nnmes gets one slot per possible shift, MAX_SHIFTS in all.
		nnmes = new int[simulation.SimPar.MAX_SHIFTS];
		nspins = 0;
		pop = new double[4];
		
		calc_mode = 0;
	    lineshape = 0;
	    linewidth = 1;
	    group_linewidth = 0.025;
	    trans_thresh = 0.01;
	    n_trans = 0;
	    swidth = 5000;
	    offset = 5000;
	    shift_unit = SW_main.units.HZ;
	    
	    optmiz = 0;
	    autasn = 1;
	    autdel = 1;
	    itrlim = 30;
	    rmslim = 0.02;
	    asnrms = 0.1;
	    rngfra = 0.25;
	    asnlim = 1.92;
	    ignlim = 2.4;
	    asnmod = 2;
	    time_out = 10;
	    temp_label = new String[MAX_SHIFTS];
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
	  return super.clone();
	}
}
