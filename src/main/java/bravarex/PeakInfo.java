/*
 * Holds one spectral peak: its position in two frequency dimensions, intensity, line width and
 * gauss shape value, a label, flags for which shape values are iterated, and up to ten correlation
 * positions each for COSY, TOCSY, NOESY and HMBC. Each constructor fills a different subset of
 * these fields; the rest keep Java defaults.
 */
package bravarex;

public class PeakInfo implements Cloneable {
    
    // public information
    public double freq, freq_f1, intensity, width, gauss;
    public String label;
    /**
     * These flags are set only by the line-shape constructor; the other constructors leave all
     * four false.
     */
    public boolean freq_iterate, 
                   intensity_iterate, 
                   width_iterate, 
				   gauss_iterate;

    /**
     * Each pair is parallel: index i gives one correlation's frequency and its f1 coordinate, with
     * capacity ten.
     */
    public double[] cosy; public double[] cosy_f1;
    public double[] tocsy; public double[] tocsy_f1;
    public double[] noesy; public double[] noesy_f1;
    public double[] hmbc; public double[] hmbc_f1;

    /**
     * Every constructor starts these counts at zero.
     */
    public int n_cosy, n_tocsy, n_noesy, n_hmbc;

	/**
	 * Only the 2D constructor assigns these; otherwise both are 0.
	 */
	public int row, col;                        
    
    /** Construct a new PeakInfo with default values */
    public PeakInfo() {
        freq = 0.0; freq_f1 = 0.0; intensity = 0.0; width = 1.0; gauss = 0.0; label = "";
        n_cosy = 0; n_tocsy = 0; n_noesy = 0; n_hmbc = 0;
        cosy = new double[10]; cosy_f1 = new double[10]; 
        tocsy = new double[10]; tocsy_f1 = new double[10]; 
        noesy = new double[10]; noesy_f1 = new double[10]; 
        hmbc = new double[10]; hmbc_f1 = new double[10];
    }
    /** Creates a new instance of PeakInfo */
    public PeakInfo(double _freq, double _freq_f1, double _intensity, String _label) {
        freq = _freq; freq_f1 = _freq_f1; intensity = _intensity; width = 1.0; gauss = 0.0; label = _label;
        n_cosy = 0; n_tocsy = 0; n_noesy = 0; n_hmbc = 0;
        cosy = new double[10]; cosy_f1 = new double[10]; 
        tocsy = new double[10]; tocsy_f1 = new double[10]; 
        noesy = new double[10]; noesy_f1 = new double[10]; 
        hmbc = new double[10]; hmbc_f1 = new double[10]; 
        // Fresh arrays already hold zeros, so this loop changes nothing.
        for (int i=0; i<10; i++){cosy_f1[i] = 0;tocsy_f1[i] = 0;noesy_f1[i] = 0;hmbc_f1[i] = 0;}
    }

    /** Creates a new instance of PeakInfo (2D) */
    public PeakInfo(double _freq, double _freq_f1, int _row, int _col, double _intensity, String _label) {
        freq = _freq; freq_f1 = _freq_f1; intensity = _intensity; width = 1.0; gauss = 0.0; label = _label;
		row = _row; col = _col;
        n_cosy = 0; n_tocsy = 0; n_noesy = 0; n_hmbc = 0;
        cosy = new double[10]; cosy_f1 = new double[10]; 
        tocsy = new double[10]; tocsy_f1 = new double[10]; 
        noesy = new double[10]; noesy_f1 = new double[10]; 
        hmbc = new double[10]; hmbc_f1 = new double[10]; 
        for (int i=0; i<10; i++){cosy_f1[i] = 0;tocsy_f1[i] = 0;noesy_f1[i] = 0;hmbc_f1[i] = 0;}
    }

    /** Creates a new instance of PeakInfo with line shape parameters */
    public PeakInfo(double _freq, double _intensity, double _width, double _gauss, String _label) {
        // No correlation arrays are allocated here, so they stay null, and freq_f1 stays 0.0.
        freq = _freq; intensity = _intensity; width =_width; gauss = _gauss; label = _label;
        freq_iterate=true; intensity_iterate=true; width_iterate=true; gauss_iterate=false;
        n_cosy = 0; n_tocsy = 0; n_noesy = 0; n_hmbc = 0;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares its correlation arrays with the
        // original.
        return super.clone();
    }
    
    public void dispose() {
    }
    
}
