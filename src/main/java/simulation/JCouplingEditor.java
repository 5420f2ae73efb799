/*
 * Shows an SWT dialog listing the scalar couplings of the current spin system, one row per
 * coupling with a text field and an "iterate" check box, and writes edits back into
 * SW_main.sp.j_coupling. createForm sizes its row arrays from the shift count and fills them. It
 * stores both the row-to-cell mapping in i_index and j_index and the reverse cell-to-row mapping
 * in j_coupling.index. OK parses each filled row into the matrices and saves the spin system to a
 * file before closing, while Cancel closes without changing anything. The row arrays are static
 * and are reallocated on every createForm call.
 */
package simulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;

public class JCouplingEditor extends Dialog {

	protected Object result;
	protected Shell shell;
	private ScrolledComposite scrolledComposite;
	/**
	 * Rows actually filled by createForm; the OK handler only reads rows below this count.
	 */
	private static int n_couplings;
	private static int[] i_index;
	private static int[] j_index;
	static Label[] labelCoupling;
	static Text[] textCoupling;
	static Button[] buttonIterate;
	
	public JCouplingEditor(Shell parent, int style) {
		super(parent, style);
		setText("Edit Scalar (J) Couplings");
	}

	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		// Uses a fixed trimmed, resizable style instead of the style passed to the constructor.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setSize(565, 605);
		shell.setText(getText());
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(383, 531, 75, 25);
		buttonOK.setFont(SWTResourceManager.getBoldFont(buttonOK.getFont()));
		buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		buttonOK.setText("OK");
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(464, 531, 75, 25);
		buttonCancel.setFont(SWTResourceManager.getBoldFont(buttonCancel.getFont()));
		buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		buttonCancel.setText("Cancel");
		scrolledComposite = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(true);
		scrolledComposite.setBounds(10, 10, 337, 546);
		Composite parent = createForm();
		scrolledComposite.setContent(parent);	
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String filename;
				// A row that fails to parse shows an error and keeps the old value, yet its
				// iterate flag is still written.
				for (int k = 0; k < n_couplings; k++) {
					try {
						SW_main.sp.j_coupling.value[i_index[k]][j_index[k]] = Double.parseDouble(textCoupling[k].getText());
					}
					catch (Exception ex) {
						Util.show_and_log("Error converting: "+textCoupling[k].getText()+
		  						" to Double", ex.getMessage());
					}
					SW_main.sp.j_coupling.iterate[i_index[k]][j_index[k]] = buttonIterate[k].getSelection();
				}
				// Uses the scratch folder when no data is loaded or data_folder is shorter than
				// two characters; otherwise the name is appended to data_folder with no separator
				// inserted.
				if (SW_main.gp.data_array == null ||
						SW_main.q.data_folder.length() < 2) {
					filename = SW_main.gp.scratch_folder+"/spin_system";
				}		  				
				else {
					filename = SW_main.q.data_folder+"spin_system";
				}  
				if (SW_main.gp.log_on) {
					Util.log_error("Edit J couplings: writing spin system to: "+filename);
				}  		  			
				SS_util.write_spins(filename, SW_main.gp, SW_main.sp, SW_main.q);
				shell.dispose();
			}}
		);
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}}
		);
	}

	private Composite createForm() {
		// Each shift can have a diagonal row and two rows per pair, n_shifts^2 rows at most.
		int n_rows = Math.max(SimPar.MAX_COUPLINGS, SW_main.sp.n_shifts * SW_main.sp.n_shifts);
		i_index = new int[n_rows];
		j_index = new int[n_rows];
		labelCoupling = new Label[n_rows];
		textCoupling = new Text[n_rows];
		buttonIterate = new Button[n_rows];
		Composite result = new Composite(scrolledComposite, SWT.NONE);
		// The composite height grows with the row count so the scrolled area reaches the last row,
		// e.g. 144 rows give 25 + 144*25 = 3625 pixels.
		result.setBounds(10, 10, 337, 25+n_rows*25);
		for (int i = 0; i < n_rows; i++) {
			labelCoupling[i] = new Label(result, SWT.NONE);
			labelCoupling[i].setBounds(10, 20+i*25, 125, 15);
			textCoupling[i] = new Text(result, SWT.BORDER);
			textCoupling[i].setBounds(161, 14+i*25, 76, 21);	
			buttonIterate[i] = new Button(result, SWT.CHECK);
			buttonIterate[i].setBounds(257, 21+i*25, 54, 16);
			buttonIterate[i].setText("iterate");		
		}
		// Example: two shifts both of type "2*1" under calc_mode 0 give rows (0,0), (0,1), (1,0),
		// then (1,1), four rows in all, which is n_shifts squared.
		int k = 0;
		for (int i = 0; i < SW_main.sp.n_shifts; i++) {
			boolean dupflag = true; 
			// Shifts of type "2*1", "2*2" or "2*3" get their diagonal row J(i,i) before their pair
			// rows.
			if ((SW_main.sp.shifts[i].type.equals("2*1") || SW_main.sp.shifts[i].type.equals("2*2") ||
					SW_main.sp.shifts[i].type.equals("2*3")) && dupflag) {
				labelCoupling[k].setText(String.format("J(%d,%d) = J(%s,%s) = ",i+1,i+1,SW_main.sp.shifts[i].label,
					SW_main.sp.shifts[i].label));
				textCoupling[k].setText(String.format("%.5f",SW_main.sp.j_coupling.value[i][i]));
				buttonIterate[k].setSelection(SW_main.sp.j_coupling.iterate[i][i]);
				// Writes the row number back into j_coupling.index for this cell, so the model
				// carries the same numbering as the form.
				SW_main.sp.j_coupling.index[i][i] = k;
				i_index[k] = i;
				j_index[k++] = i;
				dupflag = false;
			}
			for (int j = i+1; j < SW_main.sp.n_shifts; j++) {
				// calc_mode 0 lists every pair, calc_mode 1 lists only pairs whose shifts share a
				// species, and any other mode lists no off-diagonal pairs.
				if ((SW_main.sp.calc_mode == 0) || ((SW_main.sp.calc_mode == 1) && 
						(SW_main.sp.shifts[i].species.equals(SW_main.sp.shifts[j].species)))) {
					labelCoupling[k].setText(String.format("J(%d,%d) = J(%s,%s) = ",i+1,j+1,SW_main.sp.shifts[i].label, 
							SW_main.sp.shifts[j].label));
					textCoupling[k].setText(String.format("%.5f",SW_main.sp.j_coupling.value[i][j]));
					buttonIterate[k].setSelection(SW_main.sp.j_coupling.iterate[i][j]);
					SW_main.sp.j_coupling.index[i][j] = k;
					i_index[k] = i;
					j_index[k++] = j;
					// When both shifts are of the "2*" types the reverse cell (j,i) gets its own
					// row right after (i,j), so the two directions are edited separately.
					if ((SW_main.sp.shifts[i].type.equals("2*1") || SW_main.sp.shifts[i].type.equals("2*2") ||
							SW_main.sp.shifts[i].type.equals("2*3")) && (SW_main.sp.shifts[j].type.equals("2*1") ||
									SW_main.sp.shifts[j].type.equals("2*2") || SW_main.sp.shifts[j].type.equals("2*3"))) {
						labelCoupling[k].setText(String.format("J(%d,%d)= J(%s,%s) = ",j+1,i+1,SW_main.sp.shifts[j].label, 
								SW_main.sp.shifts[i].label));
						textCoupling[k].setText(String.format("%.5f",SW_main.sp.j_coupling.value[j][i]));
						buttonIterate[k].setSelection(SW_main.sp.j_coupling.iterate[j][i]);
						SW_main.sp.j_coupling.index[j][i] = k;
						i_index[k] = j;
						j_index[k++] = i;
						dupflag = false;
					}
				}
			}
			// Updated after each shift, so the count holds the total once the outer loop ends.
			n_couplings = k;
		}
		return result;
	}
}
