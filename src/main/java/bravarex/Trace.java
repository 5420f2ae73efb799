/*
 * Holds one 1D spectrum for overlay display: the axis calibration and scale copied from q and gp
 * at construction, arrays for real and imaginary points, the source folder, a title, and screen
 * and print colours.
 */
package bravarex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Display;

public class Trace implements Cloneable {

    public int size;

    public double offset, hzperpt, sf, sfo1, yscale;

    public double[] data;
    public double[] idata;

    public String folder;
    public String title;

    public Color colour;
    public Color print_colour;

    public Trace(global_par gp, data_par q) {

        size = q.SI;

        offset = q.offset;
        hzperpt = q.hzperpt;

        sf = q.SF;
        sfo1 = q.SFO1;

        yscale = gp.expt_scale;

        data = new double[size];
        idata = new double[size];

        folder = q.data_folder;

        title = gp.plot_title;

        Device device = Display.getCurrent();

        colour = new Color(device, 100, 100, 255);
        print_colour = new Color(device, 0, 0, 0);

    }

    /**
     * super.clone makes a shallow copy, so a clone shares the data and idata arrays and the Color
     * objects with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {

        return super.clone();

    }

}
