/*
 * Holds one chemical shift: spin count, frequency in Hz, species, spin, label and iterate flag.
 */
package simulation;

//chemical shift information structure

public class ShiftInfo {

	public String type;
	public double freq;
	public String species;
	public int spin;
	public String label;
	public boolean iterate;
	
	public ShiftInfo() {
		type="";
		freq = 0;
		species = "";
		spin=1;
		label="";
		iterate=false;
	}
}
