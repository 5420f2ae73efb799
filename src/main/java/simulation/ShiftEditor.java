/*
 * Shows a modal form for editing the chemical shifts held in SW_main.sp, one row per slot up to
 * SimPar.MAX_SHIFTS, with spin count, label, species, spin quantum number, shift and an iterate
 * flag. createContents fills every row from sp.shifts and shows shifts in Hz or in ppm, dividing
 * by SW_main.q.SFO1 for ppm. On OK, getShifts packs the non-blank rows back into sp.shifts and
 * remaps the coupling matrices to the new order, then the spin system is written to disk and the
 * shell is disposed. Cancel disposes the shell without changing the shifts.
 */
package simulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;

public class ShiftEditor extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Parallel per-row widget arrays, each indexed by form row from 0 to SimPar.MAX_SHIFTS-1 and
	 * filled in createContents.
	 */
	private Label[] labelGroup;
	private Text [] textSpins;
	private Text [] textLabel;
	private Text [] textSpecies;
	private Combo [] comboSpin;
	private Text [] textShift;
	private Button [] buttonIterate;

	public ShiftEditor(Shell parent, int style) {
		super(parent, style);
		setText("Edit Chemical Shifts");
	}

	/**
	 * Runs a local event loop that blocks until the shell is disposed by OK or Cancel, then
	 * returns result.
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
		shell.setSize(451, 506);
		shell.setText("Edit Chemical Shifts");
		
		labelGroup=new Label[SimPar.MAX_SHIFTS];
		textSpins=new Text[SimPar.MAX_SHIFTS];
		textLabel=new Text[SimPar.MAX_SHIFTS];
		textSpecies=new Text[SimPar.MAX_SHIFTS];
		comboSpin=new Combo[SimPar.MAX_SHIFTS];
		textShift=new Text[SimPar.MAX_SHIFTS];
		buttonIterate=new Button[SimPar.MAX_SHIFTS];

		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(283, 444, 75, 25);
		buttonOK.setFont(SWTResourceManager.getBoldFont(buttonOK.getFont()));
		buttonOK.setBackground(shell.getDisplay()
				.getSystemColor(SWT.COLOR_GREEN));
		buttonOK.setText("OK");
		shell.setDefaultButton(buttonOK);

		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(360, 444, 75, 25);
		buttonCancel.setFont(SWTResourceManager.getBoldFont(buttonCancel
				.getFont()));
		buttonCancel.setBackground(shell.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		buttonCancel.setText("Cancel");
		
		Label lblSpins = new Label(shell, SWT.NONE);
		lblSpins.setBounds(45, 10, 38, 15);
		lblSpins.setText("Spins");
		
		Label lblLabel = new Label(shell, SWT.NONE);
		lblLabel.setBounds(87, 10, 47, 15);
		lblLabel.setText("Label");
		
		Label lblSpecies = new Label(shell, SWT.NONE);
		lblSpecies.setBounds(154, 10, 61, 15);
		lblSpecies.setText("Species");
		
		Label lblSpin = new Label(shell, SWT.NONE);
		lblSpin.setBounds(221, 10, 38, 15);
		lblSpin.setText("Spin");
		
		Label lblShift = new Label(shell, SWT.NONE);
		lblShift.setBounds(283, 10, 71, 15);
		lblShift.setText("Shift (Hz)");
		
		Group groupShiftUnit = new Group(shell, SWT.NONE);
		groupShiftUnit.setText("Shift Unit");
		groupShiftUnit.setBounds(10, 376, 425, 62);
		
		Button buttonHz = new Button(groupShiftUnit, SWT.RADIO);
		buttonHz.setBounds(10, 29, 57, 16);
		buttonHz.setText("Hz.");
		// The radio button matching the current unit starts selected; if shift_unit is neither
		// value, neither button is selected.
		if(SW_main.sp.shift_unit==SW_main.units.HZ)
			buttonHz.setSelection(true);
		buttonHz.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Switching unit changes sp at once, and the change stays even if the dialog is
				// later cancelled. Every row is redisplayed from the stored Hz values, which
				// discards unsaved edits in the shift fields.
				SW_main.sp.shift_unit=SW_main.units.HZ;
				for(int i=0;i<SimPar.MAX_SHIFTS;i++)
					textShift[i].setText(String.format("%.4f",SW_main.sp.shifts[i].freq));
				
			}
		});
		
		Button buttonPPM = new Button(groupShiftUnit, SWT.RADIO);
		buttonPPM.setBounds(82, 29, 90, 16);
		buttonPPM.setText("PPM");
		if(SW_main.sp.shift_unit==SW_main.units.PPM)
			buttonPPM.setSelection(true);
		buttonPPM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Stored shifts are in Hz, so ppm is Hz divided by the spectrometer frequency in
				// MHz: 2000 Hz with SFO1 = 400 displays as 5.0000.
				SW_main.sp.shift_unit=SW_main.units.PPM;
				for(int i=0;i<SimPar.MAX_SHIFTS;i++)
					textShift[i].setText(String.format("%.4f",SW_main.sp.shifts[i].freq/SW_main.q.SFO1));
				
			}
		});
		
		Label labelFreq = new Label(groupShiftUnit, SWT.NONE);
		labelFreq.setBounds(178, 30, 142, 15);
		labelFreq.setText(String.format("Freq. = %.4f  MHz",SW_main.q.SFO1));
		
		for(int i=0;i<SimPar.MAX_SHIFTS;i++)
		{
			labelGroup[i]=new Label(shell, SWT.NONE);
			// Rows are 25 pixels apart, starting just below the column headers at y=10.
			labelGroup[i].setBounds(20, 50+i*25, 19, 15);
			labelGroup[i].setText(String.format("%d", i+1));
			
			textSpins[i]=new Text(shell, SWT.BORDER);
			textSpins[i].setBounds(45, 47+i*25, 36, 21);
			textSpins[i].setText(SW_main.sp.shifts[i].type);

		    textLabel[i]=new Text(shell, SWT.BORDER);
			textLabel[i].setBounds(87, 47+i*25, 61, 21);
			textLabel[i].setText(SW_main.sp.shifts[i].label);

			textSpecies[i]=new Text(shell, SWT.BORDER);
			textSpecies[i].setBounds(154, 47+i*25, 61, 21);
			textSpecies[i].setText(SW_main.sp.shifts[i].species);
			
			comboSpin[i]=new Combo(shell, SWT.NONE);
			comboSpin[i].setBounds(221, 47+i*25, 56, 23);
			String []spins=new String[]{"1/2","1","3/2","2","5/2","3","7/2"};
			comboSpin[i].setItems(spins);
			// Spin is stored as the combo index plus one, so spin 1 selects 1/2 and spin 3 selects
			// 3/2.
			comboSpin[i].select(SW_main.sp.shifts[i].spin-1);

			textShift[i]=new Text(shell, SWT.BORDER);
			textShift[i].setBounds(283, 47+i*25, 93, 21);
			if(SW_main.sp.shift_unit==SW_main.units.HZ)
				textShift[i].setText(String.format("%.4f",SW_main.sp.shifts[i].freq));
			else if(SW_main.sp.shift_unit==SW_main.units.PPM)
				textShift[i].setText(String.format("%.4f",SW_main.sp.shifts[i].freq/SW_main.q.SFO1));


			buttonIterate[i]=new Button(shell, SWT.CHECK);
			buttonIterate[i].setBounds(382, 52+i*25, 93, 16);
			buttonIterate[i].setText("Iterate");
			buttonIterate[i].setSelection(SW_main.sp.shifts[i].iterate);
		}
		
		// add listeners
		
		// apply changes and close
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The form is copied into sp before writing, so the file holds the edited shifts.
				getShifts();
				String target;
				// With no loaded data, or a data_folder shorter than two characters, the file goes
				// to the scratch folder. Otherwise "spin_system" is appended to data_folder
				// directly, so data_folder must already end with a separator.
				if(SW_main.gp.data_array==null || SW_main.q.data_folder.length()<2)
					target=SW_main.gp.scratch_folder+"/spin_system";
				else
					target=SW_main.q.data_folder+"spin_system";
				if (SW_main.gp.log_on) {
					Util.log_error("Edit Chemical Shifts: writing spin system to: "+target);
				}
				SS_util.write_spins(target, SW_main.gp, SW_main.sp, SW_main.q);
				shell.dispose();
			}
		});
		
		// cancel changes and close
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing without calling getShifts leaves sp.shifts as they were.
				shell.dispose();
			}
		});

	}
	
	/**
	 * Rebuilds sp.shifts from the form, skipping blank rows and packing the rest to the front,
	 * then remaps the couplings using each shift's label.
	 */
	private void getShifts() {

		// shift information
		int i=0,j,k,l;
		double temp;
		// The old count and labels are saved first because the next steps clear every slot.
		// temp_label is the only record of the previous order that survives the clearing.
		int old_shifts=SW_main.sp.n_shifts;

		// remember original shift labels
		for(i=0; i<SW_main.sp.n_shifts; i++)
			SW_main.sp.temp_label[i] = SW_main.sp.shifts[i].label;

		// zero out the number of shifts
		SW_main.sp.n_shifts = 0;

		// zero out the shift information
		for(i=0; i<SimPar.MAX_SHIFTS; i++) {
			// Every slot is cleared, not just the kept ones, so slots past the new n_shifts hold
			// no stale text or frequency.
			SW_main.sp.shifts[i].type = "";
			SW_main.sp.shifts[i].label = "";
			SW_main.sp.shifts[i].species = "";
			SW_main.sp.shifts[i].freq = 0;
		}

		// extract shift information in the order encountered
		for(i=0; i<SimPar.MAX_SHIFTS; i++) {
			// check if this line of the form is blank.
			if(textSpins[i].getText().isEmpty() || textSpins[i].getText().equals("0"))
				continue;

			// n_shifts is the next free slot, so rows are packed: if only rows 1 and 3 are filled,
			// they land in slots 0 and 1.
			SW_main.sp.shifts[SW_main.sp.n_shifts].type=textSpins[i].getText();
			SW_main.sp.shifts[SW_main.sp.n_shifts].label =textLabel[i].getText();
			// An unlabeled row gets its own label from its row number, e.g. "_3".
			if(textLabel[i].getText().isEmpty())
				SW_main.sp.shifts[SW_main.sp.n_shifts].label = "_"+(i+1);

			SW_main.sp.shifts[SW_main.sp.n_shifts].species = textSpecies[i].getText();
			// Inverse of the mapping used when filling the combo: index 2 (3/2) is stored as spin
			// 3.
			SW_main.sp.shifts[SW_main.sp.n_shifts].spin = comboSpin[i].getSelectionIndex()+1;

			// process shift frequency
			temp = 0.0;
			try {
				// An entry that does not parse is reported, and the row is still kept with a shift
				// of 0.0.
				temp = Double.parseDouble(textShift[i].getText());
			} catch(Exception ex) {
				Util.show_and_log(ex.getMessage());
			}

			// PPM input is converted back to Hz by multiplying by SFO1, so 5.0 ppm at 400 MHz is
			// stored as 2000 Hz.
			if (SW_main.sp.shift_unit==SW_main.units.HZ)
				SW_main.sp.shifts[SW_main.sp.n_shifts].freq = temp;
			else if (SW_main.sp.shift_unit==SW_main.units.PPM)
				SW_main.sp.shifts[SW_main.sp.n_shifts].freq = temp*SW_main.q.SFO1;

			SW_main.sp.shifts[SW_main.sp.n_shifts].iterate=buttonIterate[i].getSelection();

			SW_main.sp.n_shifts++;
		}

		// remap couplings to the new shift order when shifts were removed or repacked
		if(SW_main.sp.n_shifts <= old_shifts) {
			// This only runs when the shift count did not grow. Each new pair (i,j) takes the
			// coupling values at the old indices looked up from the two labels. A pair is updated
			// only when both lookups give a non-negative index; otherwise it keeps its current
			// values.
			for(i=0; i<SW_main.sp.n_shifts; i++)
				for(j=0; j<SW_main.sp.n_shifts; j++) {
					k = SS_util.old_index(SW_main.sp.shifts[i].label, SW_main.sp);
					l = SS_util.old_index(SW_main.sp.shifts[j].label, SW_main.sp);
					if(k >= 0 && l >= 0) {
						SW_main.sp.j_coupling.value[i][j] = SW_main.sp.j_coupling.value[k][l];
						SW_main.sp.d_coupling.value[i][j] = SW_main.sp.d_coupling.value[k][l];
					}
				}
		}
	}
}
