/*
 * Handles integration actions on the shared state inherited from SW_main. IntegrateButtonClick
 * enters integration mode and opens the integration dialog. The two stack exports read
 * gp.stack_trace, write a text report into q.data_folder, close it and then open it with the
 * desktop's default application. peakPickStack works from the current cursors (one cursor for a
 * peak, two for a region). integrateStack works from the gp.integrals list. Both divide by values
 * taken from the first trace.
 */
package bravarex;

import dialogs.IntegDialog;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;

public class IntegrateHandler extends SW_main {
	
	/**
	 * Returns at once if integration mode is already on; the missing-data check applies only in 1D
	 * display mode.
	 */
	public static void IntegrateButtonClick() {
        if (gp.integ_mode) {
        	return; // already in integration mode
        }
        if ((gp.display_mode == modes.MODE_1D) && (gp.data_array == null)) {
            Util.show_and_log("No experimental data to integrate");
            return;
        }
        integDialog = new IntegDialog(shell, SWT.BORDER | SWT.TITLE);
        gp.integ_mode = true;
        // Resetting cursor_flag means the user starts integration with no cursors placed.
        gp.cursor_flag = 0;
        integDialog.open(); // non-modal dialog box
        update_spect = true;
        canvas.redraw();
    }


	/**
	 * Needs stack trace mode (n_traces above zero) and one or two cursors, as shown by
	 * cursor_flag.
	 */
	public static void peakPickStack() {
        if (gp.n_traces == 0) {
        	Util.show_and_log("You must be in stack trace mode");
        	return;
        }
        if (gp.cursor_flag == 0) {
        	Util.show_and_log("You must define peak or region with one or two cursors first");
        	return;
        }
        // The file name is appended to data_folder with no separator added.
        String peaksFileName = q.data_folder + "array_peaks.txt";
        PrintWriter pw;
        try {
            // PrintWriter creates or truncates the file; if it cannot be opened the error is shown
            // and nothing is written.
            pw = new PrintWriter(peaksFileName);
        }
        catch (Exception ex) {
            Util.show_and_log("list_peaks():" + peaksFileName, ex.getMessage());
            return;
        }
        if (gp.cursor_flag == 1) {
            pw.println("Array peaklist for: " + q.data_folder);
            // Dividing Hz by SF gives ppm: 2000 Hz at an SF of 400 prints 5.000 ppm.
            pw.println(String.format("   at %.3f ppm", gp.new_freq1 / q.SF));
            pw.println("normalized to first trace");
        	pw.println();
        }
        else if (gp.cursor_flag == 2) {
            pw.println("Array integral list for: " + q.data_folder);
            pw.println(String.format("   from %.3f ppm to %.3f ppm", gp.new_freq1 / q.SF, gp.new_freq2 / q.SF));
            pw.println("normalized to first trace");
        	pw.println();
        }
        if (gp.cursor_flag == 1) {
        	for (int j = 0; j < gp.n_traces; ++j) {
	            // findPeak gets the same arguments for every trace, and each intensity is divided
	            // by trace 0's at that index, so trace 1 prints 1.00000 when its value is nonzero.
	            double freq = PeakPick.findPeak(gp.new_freq1, 8.0, gp, q, sp);
				double intensity = gp.stack_trace[j].data[Util.freq_to_index(freq, q)];
	        	pw.println(String.format("%3d   %8.5f", j + 1, intensity / gp.stack_trace[0].data[Util.freq_to_index(freq, q)]));
        	}
        }
        else if (gp.cursor_flag == 2) {
        	// The region sum runs from start up to end, so it is empty, and every row prints zero,
        	// when start maps above end.
        	int start = Util.freq_to_index(gp.new_freq1, q);
            int end   = Util.freq_to_index(gp.new_freq2, q);
            // Example: if trace 0 sums to 500 over all SI points and trace j sums to 50 in the
            // region, the row prints 0.10000.
            double integ_max = 0;
            for (int i = 0; i < q.SI; ++i) {
            	integ_max += gp.stack_trace[0].data[i];
            }
        	for (int j = 0; j < gp.n_traces; ++j) {
        		double sum = 0;
	            for (int i = start; i <= end; ++i) {
	            	sum += gp.stack_trace[j].data[i];
	            }
	        	pw.println(String.format("%3d   %10.5f", j + 1, sum / integ_max));
            }
        }
        // Closing flushes the report before the desktop application opens it.
        pw.close();

		if (Desktop.isDesktopSupported()) {
			try {
		    	File myFile = new File(peaksFileName);
			    Desktop.getDesktop().open(myFile);
			} catch (Exception ex) {
				Util.show_and_log("no application for this file type?? " + peaksFileName, ex.getMessage());
			}
		} else {
		    Util.show_and_log("Desktop not supported");
		}
	}
	
	public static void integrateStack() { // arrayed integrals
        if (gp.n_traces == 0) {
        	Util.show_and_log("You must be in stack trace mode");
        	return;
        }

        String integFileName = q.data_folder + "integ_series.txt"; // name of output text file
		PrintWriter pw;
		try {
			pw = new PrintWriter(integFileName);
		}
		catch (Exception ex) {
			Util.show_and_log("integrateStack(): " + integFileName, ex.getMessage());
			return;
		}
		pw.println("BravaRex integral list for:  " + q.data_folder);
        pw.println("normalized to total integral in first trace");
		pw.println();
        pw.println("   #        start(ppm)        end(ppm)       integral");
		pw.println();
        // Every integral in both layouts is divided by this total of all SI points of trace 0.
        double max = 0;
        for (int k = 0; k < q.SI; ++k) {
        	max += gp.stack_trace[0].data[k];
        }
		
        for (int j = 0; j < gp.n_traces; ++j) {
        	pw.println(String.format("trace # %d", j + 1));
	        for (int i = 0; i < gp.n_integrals; ++i) {
	        	// Only integrals whose start is above -1E40 are listed, here and in the alternate
	        	// layout below; deleted ones have start -1E40.
	        	if (gp.integrals[i].start > -1E40) { // user-defined integrals / peaks
	                int start = Util.freq_to_index(gp.integrals[i].start, q);
	                int end = Util.freq_to_index(gp.integrals[i].end, q);
	                // Indices are clamped to 0 through SI-1; a start above end gives an empty loop
	                // and a value of zero.
	                if (start < 0) {
	                	start = 0;
	                }
	                if (end >= q.SI-1) {
	                	end = q.SI-1;
	                }
	                double value = 0;
	                for (int k = start; k <= end; ++k) {
	                	value += gp.stack_trace[j].data[k];
	                }
	        		pw.println(String.format("   %3d      %10.3f      %10.3f      %12.8f", i + 1,
	        			gp.integrals[i].start / q.SF, gp.integrals[i].end / q.SF,
	        			value / max));
	        	}
	        }
	    	pw.println();
	    }
        // The second layout has the same rows transposed: one line per integral, one column per
        // trace, with the same skipping, clamping and normalizing.
        pw.println("\nAlternate format");
        pw.println("Peak # Start (ppm)         End (ppm)       Integral[trace 1]...Integral[trace n]");
    	pw.println();

        for (int j = 0; j < gp.n_integrals; ++j) {
            if (gp.integrals[j].start <= -1E40)
            	continue;
            int start = Util.freq_to_index(gp.integrals[j].start, q);
            int end = Util.freq_to_index(gp.integrals[j].end, q);
            if (start < 0) {
            	start = 0;
            }
            if (end >= q.SI-1) {
            	end = q.SI-1;
            }
            pw.print(String.format("   %3d  %10.3f        %10.3f    ", j+1,
            		gp.integrals[j].start / q.SF, gp.integrals[j].end / q.SF));
	        for (int i = 0; i < gp.n_traces; ++i) {
	        	double value = 0;
	            for (int k = start; k <= end; ++k) {
	            	value += gp.stack_trace[i].data[k];
	            }
				
	            pw.print(String.format("   %.8f", value / max));
	        }
    		pw.println();
	    }
	    // The file is closed before it is opened on the desktop, so the viewer sees the full
	    // contents.
	    pw.close();

		if (Desktop.isDesktopSupported()) {
			try {
			    File myFile = new File(integFileName);
			    Desktop.getDesktop().open(myFile);
			} catch (Exception ex) {
				Util.show_and_log("no application for this file type?? " + integFileName, ex.getMessage());
			}
		} else {
		    Util.show_and_log("Desktop not supported");
		}
	}
}
