package bravarex;

/**
 * clone is a shallow field copy. The label String is shared, which is harmless because Strings are
 * immutable.
 */
public class IntegInfo implements Cloneable {

    public double start;	// cursor frequency left hand side (direct dim, Hz)
    public double end;		// cursor frequency right hand side
    public double start_f1; // cursor frequency left hand side (ind dim, Hz)
    public double end_f1;	// cursor frequency right hand side
    public double value;    // integral value
    public double scaled;	// scaled value at time of integral calculation
    public double bias;		// baseline bias and slope at time of integral calculation
    public double slope;    // baseline bias and slope at time of integral calculation
    public int point1;      // array point number, left hand side
    public int point2;      // array point number, right hand side
    public int point1_f1;   // array point number, left hand side (ind dim)
    public int point2_f1;   // array point number, right hand side (ind dim)
    public String label;	// label for screen / printing
	
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
