/*
 * Wires the region-of-interest menu items so that each choice rewrites the visible frequency
 * window held in the shared gp.freq1 and gp.freq2. Each handler then sets the shared update_spect
 * flag and redraws canvas so the plot is rebuilt. The two survey items set both ends outright. The
 * fixed-scale items keep gp.freq1 and move only gp.freq2, so the width they give depends on
 * gp.plot_xsize. The user-defined item hands the choice to ScaleDialog. addROI_MenuListeners must
 * run only after the menu items, canvas and gp exist.
 */
package bravarex;

import dialogs.ScaleDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ROI_MenuListeners extends SW_main {

public static void addROI_MenuListeners() {

                protonSurveyItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                // Both ends scale with q.SF, so with q.SF = 400 the window runs
                                // from 3800 down to -200.
                                gp.freq1 = 9.5*q.SF;
                                gp.freq2 = -0.5*q.SF;
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                carbonSurveyItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                // Same pattern as the proton survey with wider limits: q.SF = 100
                                // gives 21000 down to -1000.
                                gp.freq1 = 210.0*q.SF;
                                gp.freq2 = -10.0*q.SF;
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scale5HzCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                // The width is 5 × plot_xsize/10, so with gp.plot_xsize = 20 and
                                // gp.freq1 = 1000, freq2 becomes 990; the 10 and 20 items below
                                // only change the factor.
                                gp.freq2 = (gp.freq1 - 5.0*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scale10HzCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                gp.freq2 = (gp.freq1 - 10.0*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scale20HzCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                gp.freq2 = (gp.freq1 - 20.0*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                
                scalep1ppmCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                // The ppm-based items also multiply by q.SF: with q.SF = 400,
                                // plot_xsize = 20 and freq1 = 2000, this gives 2000 - 0.1*400*2 =
                                // 1920.
                                gp.freq2 = (gp.freq1 - 0.1*q.SF*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scale1ppmCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                gp.freq2 = (gp.freq1 - 1.0*q.SF*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scale5ppmCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                                gp.freq2 = (gp.freq1 - 5.0*q.SF*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scale10ppmCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                               gp.freq2 = (gp.freq1 - 10.0*q.SF*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scale20ppmCmItem.addSelectionListener(new SelectionAdapter() {   
                        public void widgetSelected(SelectionEvent e) {   
                               gp.freq2 = (gp.freq1 - 20.0*q.SF*gp.plot_xsize/10.0);
                                update_spect = true;
                                canvas.redraw();
                        }
                 });

                scaleUserDefinedItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {  
			// update_spect is set and the canvas redrawn after open() returns, even if nothing in
			// the dialog was changed.
			ScaleDialog dlg = new ScaleDialog(shell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
			dlg.open();
			update_spect = true;
                        canvas.redraw();
                	}
	 	});

}
}
