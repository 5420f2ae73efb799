/*
 * Shows an SWT dialog that lists each dipolar coupling of the current spin system as a labelled
 * text field with an "iterate" check box, and writes edits back into SW_main.sp.d_coupling. open
 * builds the widgets through createContents, which calls createForm to fill the rows and record,
 * for each row k, the matrix cell it edits. It then runs the event loop until the shell is
 * disposed. OK copies every filled row back into the coupling matrices and saves the spin system
 * to a file. Cancel closes without touching the model, and the row arrays and count are static, so
 * all instances share them.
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

public class DCouplingEditor extends Dialog {

	protected Object result;
	protected Shell shell;
	private ScrolledComposite scrolledComposite;
	/**
	 * Number of rows createForm filled; the OK handler reads back only rows 0 to n_couplings-1 and
	 * ignores the blank widgets below them.
	 */
	private static int n_couplings;
	/**
	 * Row-to-matrix mapping: row k edits value[i_index[k]][j_index[k]] and iterate at the same
	 * cell.
	 */
	private static int[] i_index = new int[SimPar.MAX_COUPLINGS];
	private static int[] j_index = new int[SimPar.MAX_COUPLINGS];
	static Label[] labelCoupling = new Label[SimPar.MAX_COUPLINGS];
	static Text[] textCoupling = new Text[SimPar.MAX_COUPLINGS];
	static Button[] buttonIterate = new Button[SimPar.MAX_COUPLINGS];
	
	public DCouplingEditor(Shell parent, int style) {
		super(parent, style);
		setText("Edit Dipolar (D) Couplings");
	}

	/**
	 * Blocks in its own dispatch loop until OK or Cancel disposes the shell, then returns result.
	 */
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
		shell = new Shell(getParent(), getStyle());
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
				// A row whose text fails to parse reports the error and keeps the previous value,
				// but its iterate flag is still copied.
				for (int k = 0; k < n_couplings; k++) {
					try {
						SW_main.sp.d_coupling.value[i_index[k]][j_index[k]] = Double.parseDouble(textCoupling[k].getText());
					}
					catch (Exception ex) {
						Util.show_and_log("Error converting: "+textCoupling[k].getText()+
		  						" to Double", ex.getMessage());
					}
					SW_main.sp.d_coupling.iterate[i_index[k]][j_index[k]] = buttonIterate[k].getSelection();
				}
				// Falls back to the scratch folder when no data is loaded or the data folder
				// string is shorter than two characters; otherwise the name is appended directly
				// to data_folder with no separator added.
				if (SW_main.gp.data_array == null ||
						SW_main.q.data_folder.length() < 2) {
					filename = SW_main.gp.scratch_folder+"/spin_system";
				}		  				
				else {
					filename = SW_main.q.data_folder+"spin_system";
				}  
				if (SW_main.gp.log_on) {
					Util.log_error("Edit D couplings: writing spin system to: "+filename);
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

	/**
	 * Creates MAX_COUPLINGS rows 25 pixels apart, so row 2's label sits at y = 20 + 2*25 = 70,
	 * then fills them from the upper triangle of the shift matrix, where i is at most j.
	 */
	private Composite createForm() {
		Composite result = new Composite(scrolledComposite, SWT.NONE);
		result.setBounds(10, 10, 337, 1675);
		for (int i = 0; i < SimPar.MAX_COUPLINGS; i++) {
			labelCoupling[i] = new Label(result, SWT.NONE);
			labelCoupling[i].setBounds(10, 20+i*25, 125, 15);
			textCoupling[i] = new Text(result, SWT.BORDER);
			textCoupling[i].setBounds(161, 14+i*25, 76, 21);	
			buttonIterate[i] = new Button(result, SWT.CHECK);
			buttonIterate[i].setBounds(257, 21+i*25, 54, 16);
			buttonIterate[i].setText("iterate");		
		}
		// Example: with three shifts where only shift index 0 has type "2", the rows are (0,0),
		// (0,1), (0,2), (1,2), shown 1-based in the labels, so n_couplings ends at 4.
		int k = 0;
		for (int i = 0; i < SW_main.sp.n_shifts; i++) {
			for (int j = i; j < SW_main.sp.n_shifts; j++) {
				if (!( (j == i) && (!SW_main.sp.shifts[i].type.equals("2")) && 
						(!SW_main.sp.shifts[i].type.equals("3")) )) { // diagonal entries only for shift types "2" and "3"
					labelCoupling[k].setText(String.format("D(%d,%d) = D(%s,%s) = ",i+1,j+1,SW_main.sp.shifts[i].label,
					SW_main.sp.shifts[j].label));
					textCoupling[k].setText(String.format("%.4f",SW_main.sp.d_coupling.value[i][j]));
					buttonIterate[k].setSelection(SW_main.sp.d_coupling.iterate[i][j]);
					i_index[k] = i;
					j_index[k++] = j;
				}
			}
		}
		n_couplings = k;
		return result;
	}
}
