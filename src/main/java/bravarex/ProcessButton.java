package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * The Process button ("Proc. Both" in 2D and 3D), also run by Processing > Fourier Transform,
 * Window + Fourier Transform and Window + Fourier Transform + Phase.
 */
public class ProcessButton extends SW_main {

	/**
	 * 1D: process the FID with the present parameters (window, FT, phase). 2D and 3D: process the
	 * rows (F2) and then the columns (F1), as the two soft buttons do one at a time.
	 */
	public static void processButtonClick() {
		if (!gp.expt_read) {
			Util.show_and_log("No FID data to process");
			return;
		}
		shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
		statusStripLabel1.setText("");
		if (q.data_mode == modes.MODE_1D) {
			statusStripLabel2.setText("Processing");
			if (Proc_1D.proc_1D(gp, p, q)) {
				Util.rescale(gp, q);
				statusStripLabel2.setText("1D Processing Complete");
				if (gp.auto_save) {
					FileUtil.saveProc1D(gp, q);
					DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
				}
			}
		} else {
			statusStripLabel2.setText("Processing Rows:");
			boolean done = Proc_2D.proc_rows(gp, p, q, p_f1, q_f1);
			if (done) {
				statusStripLabel2.setText("Processing Columns:");
				done = Proc_2D.proc_columns(gp, p, q, p_f1, q_f1);
			}
			if (!done) {
				// a failed step is shown, not displayed or saved as processed data
				statusStripLabel2.setText("Processing stopped");
			} else {
				statusStripLabel2.setText("2D Processing Complete");
				gp.block_2D = 0;
				Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
				Util_2D.calc_scale_factors_2D(gp, q, q_f1);
				gp.display_mode = SW_main.modes.MODE_2D;
				gp.new_2D_view = true;
				Util_2D.calc_default_levels_2D(gp);
				if (gp.auto_save) FileUtil.saveProc2D(false, gp, q, q_f1);
			}
		}
		statusStripLabel1.setText("Ready");
		InterfaceUtil.updateToolbar();
		shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
		update_spect = true;
		canvas.redraw();
	}

}
