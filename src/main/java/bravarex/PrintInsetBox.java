/*
 * Holds one inset box's page position, size, frequency range and y scales for printed 1D plots;
 * calc_sizes turns a screen rectangle into plot units.
 */
package bravarex;

public class PrintInsetBox implements Cloneable {

	// Parameters for an inset box in print plots

	public boolean active;
	public float page_x;
	public float page_y;
	public float page_width;
	public float page_height;
	public double freq1;
	public double freq2;
	public double freq1_indirect;
	public double freq2_indirect;
	public double yscale;
	public double calc_yscale;
	
	public PrintInsetBox(global_par gp) {
		// Each construction raises gp.n_boxes, the count doPrint1D loops over, and starts the box
		// active with the current scales.
		gp.n_boxes++;
		active = true;
		yscale = gp.expt_scale;
		calc_yscale = gp.calc_scale;
	}

	//******************************************************************
	
	public void calc_sizes(int x, int y, int width, int height) {

		// Pixels scale by plot size over display size; 200 pixels on an 800-pixel display with a
		// 250 mm plot gives 62.5 mm.
		page_width = (float)width / SW_main.gp.dxsize * (float)SW_main.gp.plot_xsize;
		page_height = (float)height / SW_main.gp.dysize * (float)SW_main.gp.plot_ysize;
		page_x = (float)(x - SW_main.windowLocation.x) / SW_main.gp.dxsize * (float)SW_main.gp.plot_xsize;
		page_y = (float)(y - SW_main.windowLocation.y - 50) / SW_main.gp.dysize * (float)SW_main.gp.plot_ysize;
		// Positions left of or above the window origin clamp to zero.
		if (page_x < 0.)
			page_x = 0;
		if (page_y < 0.)
			page_y = 0;

	}

	//******************************************************************
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
}
