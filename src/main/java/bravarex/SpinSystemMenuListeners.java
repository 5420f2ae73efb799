/*
 * Attaches handlers to the spin system menu that open modal editors for shifts and for J and D
 * couplings, read or save the shared spin system sp through file dialogs, and clear it. Reading a
 * file also writes a copy named spin_system into the data folder when data is loaded, otherwise
 * into gp.scratch_folder. Progress is reported in the two status labels.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

import simulation.DCouplingEditor;
import simulation.JCouplingEditor;
import simulation.ReadSpins;
import simulation.SS_util;
import simulation.ShiftEditor;

public class SpinSystemMenuListeners extends SW_main {

public static void addSpinSystemMenuListeners() {

spinSystemMenu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
            }
	});
                                                                              
editShiftsItem.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent e) {
        // Clearing only zeroes sp.n_shifts, so this is the one place that calls
        // SS_util.init_sim(12, sp) first when no shifts exist; the J and D editors open as they
        // are.
        if(sp.n_shifts==0) SS_util.init_sim(12,sp);
	ShiftEditor dlg = new ShiftEditor(shell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
	dlg.open();
		}
	});

editJItem.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent e) {
	JCouplingEditor dlg = new JCouplingEditor(shell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
	dlg.open();
		}
	});

editDItem.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent e) {
	DCouplingEditor dlg = new DCouplingEditor(shell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
	dlg.open();
                }
        });

openSpinSystemItem.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent e) {  
                FileDialog fd = new FileDialog(shell,SWT.OPEN);
                fd.setText("Choose a spin system file to open");
		try {
                      	// Any exception while choosing the start folder, such as a null
                      	// q.data_folder, is printed and the handler returns before the dialog is
                      	// shown.
                      	if(gp.data_array!=null && q.data_folder.length()>2) fd.setFilterPath(q.data_folder);
                      	else fd.setFilterPath(gp.scratch_folder);
                	}
             	catch(Exception excp) {
                	excp.printStackTrace();
                	return;
                	}
                String selected = fd.open();
                // FileDialog.open returns null when the user cancels, so nothing is read.
                if(selected==null) {
                	statusStripLabel1.setText("Ready");
                        return;
                	}

	        ReadSpins.read(selected,gp,sp,q);

                // update scratch folder with sp in it

                String t;
                // q.data_folder is joined with no separator, unlike the scratch path, which adds
                // '/'.
                if(gp.data_array!=null && q.data_folder.length()>=2) t = q.data_folder + "spin_system";
                else t = gp.scratch_folder + "/spin_system";
                SS_util.write_spins(t,gp,sp,q);

        	statusStripLabel2.setText("Spin System Read");
        	statusStripLabel1.setText("Ready");
                }
	});

saveSpinSystemItem.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent e) {  
                FileDialog fd = new FileDialog(shell,SWT.SAVE);
                fd.setText("Save the current spin system to a file.");
		try {
                      	if(gp.data_array!=null && q.data_folder.length()>2) fd.setFilterPath(q.data_folder);
                      	else fd.setFilterPath(gp.scratch_folder);
                	}
             	catch(Exception excp) {
                	excp.printStackTrace();
                	return;
                	}
                String selected = fd.open();
                // A cancel writes nothing and, unlike the open handler, leaves the status labels
                // alone.
                if(selected==null) return;
                SS_util.write_spins(selected,gp,sp,q);
                }
	});

clearSpinSystemItem.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent e) {
                // Only the count is reset; the next shift edit then triggers the init_sim call in
                // the shift editor handler.
                sp.n_shifts = 0;
                if(gp.log_on) Util.log_error("spin system cleared");
        	statusStripLabel2.setText("spin system cleared");
		}
	});

}
}
