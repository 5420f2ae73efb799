package simulation;

/**
 * Coupling matrix of a spin system, one for J and one for dipolar (D) couplings (SimPar.j_coupling,
 * SimPar.d_coupling). Cell [i][j] belongs to the 0-based spin pair i, j; the matrix is not kept
 * symmetric.
 */
public class Coupling
{
	/**
	 * Coupling constant in Hz. A value of 0 means no coupling.
	 */
	public double [][] value;
	/**
	 * True when the coupling is to be iterated.
	 */
	public boolean [][] iterate;
	/**
	 * Row of the J coupling editor that shows cell [i][j].
	 */
	public int [][] index;

	/**
	 * Allocates n by n matrices with no couplings, no iteration flags and index 0.
	 * @param n
	 */
	public Coupling(int n)
	{
		// Java zero-fills the arrays, giving no couplings, no iteration flags and index 0. n = 0
		// gives empty matrices.
		value = new double[n][n];
		iterate = new boolean[n][n];
		index = new int[n][n];
	}
}
