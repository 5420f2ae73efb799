/*
 * Runs peak picking over the current frequency window, removes duplicate peaks and sorts them,
 * then shows the peak count to the user. It then saves the peaks and redraws the canvas.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class PeakHandler extends SW_main {

	public static void PickPeaks() {
		
		//find peaks, delete duplicates and sort
		PeakPick.findPeaks(gp.freq1, gp.freq2, gp.pp_sens, gp.pp_thresh, gp, q);					
		PeakPick.deleteDuplicates(gp);
		gp.n_peaks = PeakPick.sortPeaks(gp.n_peaks, gp.peaks);		
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		messageBox.setMessage(String.format("total peaks found = %d", gp.n_peaks));
		messageBox.setText("Peak Pick");
		messageBox.open();

		PeakPick.savePeaks(gp, q);
		update_spect = true;
		canvas.redraw();
	}

}
