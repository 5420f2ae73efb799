package simulation;

/**
 * Transition
 *
 */

public class Transition implements Cloneable
{
	public int trans_no; // transition number
	public double intensity; // transition relative intensity
	public double calc_freq; // transition relative calculated freq.
						// (Hz)
	public double obs_freq; // transition observed freq.
	public double rel_width; // transition linewidth (Hz)

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void Dispose() {

	}
}
