package bravarex;

public class SliderHandler extends SW_main {


public static void doScroll() {

if(gp.display_mode==modes.MODE_1D) {
        double disp_hwidth = (gp.freq1 - gp.freq2)/2.0;
        // Slider position 0 to 100 maps to the window centre from q.offset down by a full sweep
        // width q.SF*q.SW; the current half width is kept so only the window moves.
        double cfreq = q.offset - q.SF*q.SW*((double) slider.getSelection()/100.0);
        gp.freq1 = cfreq + disp_hwidth;
        gp.freq2 = cfreq - disp_hwidth;
        }
else if(gp.display_mode==modes.MODE_FID) {
        double disp_hwidth = (gp.t2 - gp.t1)/2.0;
        // In FID mode the centre time runs from 0 to the acquisition time dwell*TD/2 (TD counts
        // real and imaginary points), again keeping the current width.
        double ctime = q.dwell*q.TD/2.0*((double) slider.getSelection()/100.0);
        gp.t1 = ctime - disp_hwidth;
        gp.t2 = ctime + disp_hwidth;
        }

update_spect = true;
canvas.redraw();
}
}
