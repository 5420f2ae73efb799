/*
 * Opens a modal form for labelling one 2D peak in SW_main.gp and listing its COSY, TOCSY, NOESY
 * and HMBC correlations. With an index of -1, createContents appends a new peak at the current
 * cursor position. Any other index loads that existing peak's label and correlations into the text
 * fields. The Add buttons only set static MouseHandler flags and leave the form open. OK parses
 * each text field into the peak and calls FileUtil.savePeaks2D, Cancel removes a newly appended
 * peak, and both clear the four flags and MouseHandler.dlg before disposing the shell.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.FileUtil;
import bravarex.MouseHandler;
import bravarex.PeakInfo;
import bravarex.PeakPick;
import bravarex.SW_main;
import bravarex.Util_2D;

public class PeakAssignmentDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	private Text textAssignment;
	/**
	 * The four correlation fields are public, so code outside the dialog can reach them while it
	 * is open.
	 */
	public Text textCOSY;
	public Text textTOCSY;
	public Text textNOESY;
	public Text textHMBC;
	
	/**
	 * -1 means a new peak; any other value is the position in SW_main.gp.peaks of the peak being
	 * edited.
	 */
	private int index;
	/**
	 * Used for the labels and for the new peak only when index is -1.
	 */
	private double f2;
	private double f1;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PeakAssignmentDialog(Shell parent, int style, int _index, double _f2, double _f1) {
		super(parent, style);
		setText("");
		index = _index;
		f2 = _f2;
		f1 = _f1;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The redraw follows createContents so the display shows the peak just appended or the
		// active_peak just set.
		SW_main.update_spect = true;
		SW_main.canvas.redraw();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(291, 386);
		shell.setText(getText());
		
		Label labelF2Shift = new Label(shell, SWT.NONE);
		labelF2Shift.setBounds(10, 10, 100, 15);
		
		Label labelF1Shift = new Label(shell, SWT.NONE);
		labelF1Shift.setBounds(141, 10, 100, 15);
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(123, 322, 75, 25);
		buttonOK.setText("OK");
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(204, 322, 75, 25);
		buttonCancel.setText("Cancel");
		
		Label labelAssignment = new Label(shell, SWT.NONE);
		labelAssignment.setAlignment(SWT.RIGHT);
		labelAssignment.setBounds(10, 37, 75, 15);
		labelAssignment.setText("Assignment:");
		
		textAssignment = new Text(shell, SWT.BORDER);
		textAssignment.setBounds(101, 31, 75, 21);
		
		textCOSY = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		textCOSY.setBounds(101, 61, 127, 60);
		
		textTOCSY = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		textTOCSY.setBounds(101, 127, 127, 60);
		
		textNOESY = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		textNOESY.setBounds(101, 193, 127, 60);
		
		textHMBC = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		textHMBC.setBounds(101, 259, 127, 58);
		
		Label labelCOSY = new Label(shell, SWT.RIGHT);
		labelCOSY.setBounds(30, 64, 55, 15);
		labelCOSY.setText("COSY:");
		
		Label labelTOCSY = new Label(shell, SWT.NONE);
		labelTOCSY.setAlignment(SWT.RIGHT);
		labelTOCSY.setBounds(30, 130, 55, 15);
		labelTOCSY.setText("TOCSY:");
		
		Label labelNOESY = new Label(shell, SWT.NONE);
		labelNOESY.setAlignment(SWT.RIGHT);
		labelNOESY.setBounds(30, 196, 55, 15);
		labelNOESY.setText("NOESY:");
		
		Label labelHMBC = new Label(shell, SWT.NONE);
		labelHMBC.setAlignment(SWT.RIGHT);
		labelHMBC.setBounds(30, 262, 55, 15);
		labelHMBC.setText("HMBC:");
		
		Button buttonAddCOSY = new Button(shell, SWT.NONE);
		buttonAddCOSY.setBounds(234, 64, 45, 25);
		buttonAddCOSY.setText("Add");
		
		Button buttonAddTOCSY = new Button(shell, SWT.NONE);
		buttonAddTOCSY.setText("Add");
		buttonAddTOCSY.setBounds(234, 130, 45, 25);
		
		Button buttonAddNOESY = new Button(shell, SWT.NONE);
		buttonAddNOESY.setText("Add");
		buttonAddNOESY.setBounds(234, 196, 45, 25);
		
		Button buttonAddHMBC = new Button(shell, SWT.NONE);
		buttonAddHMBC.setText("Add");
		buttonAddHMBC.setBounds(234, 262, 45, 25);

		if (index != -1) {
			shell.setText("Edit Peak Assignment");
			labelF2Shift.setText(String.format("F2 = %.4f ppm", SW_main.gp.peaks[index].freq / SW_main.q.SF));
			labelF1Shift.setText(String.format("F1 = %.4f ppm", SW_main.gp.peaks[index].freq_f1 / SW_main.q_f1.SF));
			// Marking the edited peak as active_peak happens before open requests the redraw.
			SW_main.gp.active_peak = index;
			textAssignment.setText(SW_main.gp.peaks[index].label);
			labelF2Shift.setText(String.format("F2 = %.4f ppm", SW_main.gp.peaks[index].freq / SW_main.q.SF));
			labelF1Shift.setText(String.format("F1 = %.4f ppm", SW_main.gp.peaks[index].freq_f1 / SW_main.q_f1.SF));
			// Each correlation becomes one appended line: only the F2 value when its F1 partner is
			// exactly 0.0, otherwise both values. For example cosy 3.1234 gives 3.1234 with
			// cosy_f1 0.0, and 3.1234, 7.5000 with cosy_f1 7.5. The TOCSY, NOESY and HMBC loops
			// below use the same format.
			for (int i = 0; i < SW_main.gp.peaks[index].n_cosy; i++) {
				if (SW_main.gp.peaks[index].cosy_f1[i] == 0.0)
					textCOSY.setText(textCOSY.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].cosy[i]));
				else
					textCOSY.setText(textCOSY.getText() + String.format("%.4f, %.4f\r\n", 
							SW_main.gp.peaks[index].cosy[i],
							SW_main.gp.peaks[index].cosy_f1[i]));
			}
			for (int i = 0; i < SW_main.gp.peaks[index].n_tocsy; i++) {
				if (SW_main.gp.peaks[index].tocsy_f1[i] == 0.0)
					textTOCSY.setText(textTOCSY.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].tocsy[i]));
				else
					textTOCSY.setText(textTOCSY.getText() + String.format("%.4f, %.4f\r\n", 
							SW_main.gp.peaks[index].tocsy[i],
							SW_main.gp.peaks[index].tocsy_f1[i]));
			}
			for (int i = 0; i < SW_main.gp.peaks[index].n_noesy; i++) {
				if (SW_main.gp.peaks[index].noesy_f1[i] == 0.0)
					textNOESY.setText(textNOESY.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].noesy[i]));
				else
					textNOESY.setText(textNOESY.getText() + String.format("%.4f, %.4f\r\n", 
							SW_main.gp.peaks[index].noesy[i],
							SW_main.gp.peaks[index].noesy_f1[i]));
			}
			for (int i = 0; i < SW_main.gp.peaks[index].n_hmbc; i++) {
				if (SW_main.gp.peaks[index].hmbc_f1[i] == 0.0)
					textHMBC.setText(textHMBC.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].hmbc[i]));
				else
					textHMBC.setText(textHMBC.getText() + String.format("%.4f, %.4f\r\n", 
							SW_main.gp.peaks[index].hmbc[i],
							SW_main.gp.peaks[index].hmbc_f1[i]));
			}
		} else {
			shell.setText("New Peak Assignment");
			labelF2Shift.setText(String.format("F2 = %.4f ppm", f2 / SW_main.q.SF));
			labelF1Shift.setText(String.format("F1 = %.4f ppm", f1 / SW_main.q_f1.SF));
			// Converts the cursor x pixel to a point index on the F2 axis. The frequency at the
			// cursor is freq1 minus the pixel distance from left_2D times hzperpix, and the index
			// counts steps of hzperpt down from offset. For example, offset 5000, freq1 4000, a
			// cursor 100 pixels right of left_2D, hzperpix 2 and hzperpt 0.5 give a frequency of
			// 3800 and an index of (5000-3800)/0.5 = 2400.
			int i = (int)Math.round((SW_main.q.offset - (SW_main.gp.freq1 - (SW_main.cursor_x - SW_main.gp.left_2D) * SW_main.gp.hzperpix)) / SW_main.q.hzperpt);
			// Clamping keeps i within 0 to SI-1 when the cursor lies outside the spectrum area.
			if (i < 0)
				i = 0;
			if (i >= SW_main.q.SI)
				i = SW_main.q.SI-1;
			// The F1 index uses the same conversion, with the y pixel measured upward as dysize -
			// bottom_2D - cursor_y because screen y grows downward; it is then clamped to 0 to
			// q_f1.SI-1.
			int j = (int)Math.round((SW_main.q_f1.offset - (SW_main.gp.freq1_indirect - (SW_main.gp.dysize - SW_main.gp.bottom_2D - SW_main.cursor_y) * SW_main.gp.hzperpix_f1)) / SW_main.q_f1.hzperpt);
			if (j < 0)
				j = 0;
			if (j >= SW_main.q_f1.SI)
				j = SW_main.q_f1.SI - 1;
			// The new peak goes into the slot at n_peaks, so the array needs a free slot there.
			// Its label stays empty until OK fills it. The point indices come from the cursor,
			// while f2 and f1 come from the constructor.
			SW_main.gp.peaks[SW_main.gp.n_peaks] = new PeakInfo(f2, f1, j, i, Util_2D.find_peak(SW_main.gp.rows_real, j, i, 2, SW_main.q, SW_main.q_f1), "");
			SW_main.gp.n_peaks++;
		}
		
		buttonAddCOSY.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This only sets the flag; the form stays open, and the flag stays set until OK or
				// Cancel clears it.
				MouseHandler.assignCOSY = true;
			}
		});
		
		buttonAddTOCSY.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MouseHandler.assignTOCSY = true;
			}
		});
		
		buttonAddNOESY.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MouseHandler.assignNOESY = true;
			}
		});

		buttonAddHMBC.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MouseHandler.assignHMBC = true;
			}
		});
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For a new peak, the target is peaks[n_peaks-1], the peak appended in
				// createContents, which relies on n_peaks being unchanged since then.
				if (index == -1) {
					SW_main.gp.peaks[SW_main.gp.n_peaks-1].label = textAssignment.getText(); 
					// Each call gets the raw multi-line text of one field together with the
					// matching correlation type.
					PeakPick.parseAssignments(textCOSY.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks-1], SW_main.corr.COSY);
					PeakPick.parseAssignments(textTOCSY.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks-1], SW_main.corr.TOCSY);
					PeakPick.parseAssignments(textNOESY.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks-1], SW_main.corr.NOESY);
					PeakPick.parseAssignments(textHMBC.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks-1], SW_main.corr.HMBC);
				} else {
					SW_main.gp.peaks[index].label = textAssignment.getText(); 
					PeakPick.parseAssignments(textCOSY.getText(), SW_main.gp.peaks[index], SW_main.corr.COSY);
					PeakPick.parseAssignments(textTOCSY.getText(), SW_main.gp.peaks[index], SW_main.corr.TOCSY);
					PeakPick.parseAssignments(textNOESY.getText(), SW_main.gp.peaks[index], SW_main.corr.NOESY);
					PeakPick.parseAssignments(textHMBC.getText(), SW_main.gp.peaks[index], SW_main.corr.HMBC);
				}
				// The peak list is saved on every OK, whether the peak is new or edited.
				FileUtil.savePeaks2D(SW_main.gp, SW_main.q);
				// Clearing all four flags stops further Add requests from outliving the form.
				MouseHandler.assignCOSY = false;
				MouseHandler.assignTOCSY = false;
				MouseHandler.assignNOESY = false;
				MouseHandler.assignHMBC = false;
				MouseHandler.dlg = null;
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MouseHandler.assignCOSY = false;
				MouseHandler.assignTOCSY = false;
				MouseHandler.assignNOESY = false;
				MouseHandler.assignHMBC = false;
				// drop the peak that was added when the dialog opened
				if (index == -1)
					SW_main.gp.n_peaks--;
				// For a new peak, this empties the slot freed by the decrement. For an edit, it
				// empties the slot just past the last peak, so the edited peak itself is left as
				// it was.
				SW_main.gp.peaks[SW_main.gp.n_peaks] = null;
				MouseHandler.dlg = null;
				shell.dispose();
			}
		});
		// Esc or the close box ends the assignment as Cancel does
		shell.addListener(SWT.Close, e -> buttonCancel.notifyListeners(SWT.Selection, new Event()));
	}
}
