/*
 * Builds and runs a modal SWT dialog for editing NMR processing parameters for up to three
 * dimensions, using the shared static state in SW_main. The direct (acquisition) dimension uses
 * SW_main.p and SW_main.q. The first indirect dimension uses p_f1 and q_f1, and the second uses
 * p_f2 and q_f2. createContents fills one column of widgets per dimension from those objects, and
 * the OK handler parses the widgets back into the same objects in the order direct, F1, F2. It
 * checks data_mode first, so F1 is committed only in 2D or 3D mode and F2 only in 3D. open()
 * blocks in an event loop until OK or CANCEL disposes the shell.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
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
import bravarex.SW_main.LP_modes;
import bravarex.SW_main.det_modes;
import bravarex.SW_main.det_modes_IND;
import bravarex.SW_main.filters;
import bravarex.SW_main.modes;
import bravarex.SW_main.osType;
import bravarex.SW_main.phasing;
import bravarex.SW_main.windows;
import bravarex.Util;

/**
 * Modal parameter editor. Callers construct it with a parent shell, then call open(), which builds
 * the widgets and returns only when the dialog closes.
 */
public class ParEditor extends Dialog {

	/**
	 * Returned by open(). Nothing in this class assigns it, so edits reach the caller only through
	 * the SW_main parameter objects.
	 */
	protected Object result;
	/**
	 * Created fresh by each createContents call. Every widget and listener below is parented to it
	 * or to its groups, and disposing it ends open().
	 */
	protected Shell shell;
	/**
	 * Plain fields without a suffix belong to the direct dimension, and the _F1 and _F2 suffixes
	 * mark the two indirect columns. They are fields rather than locals so the OK listener can
	 * read them after createContents returns.
	 */
	private Text textSF;			// Frequency at 0 ppm in MHz
	private Text textFPC;			// First point correction	
	private Text textSF_F1;			// Freq of 0 ppm F1, MHz
	private Text textFPC_F1;		// FPC for F1	
	private Text textSF_F2;			// Freq of 0 ppm F2, MHz
	private Text textFPC_F2;		// FPC for F2
	private Text textLB;
	private Text textLB_F1;
	private Text textLB_F2;
	private Text textGF;
	private Text textSSB;
	private Text textGF_F1;
	private Text textSSB_F1;
	private Text textGF_F2;
	private Text textSSB_F2;
	private Text textZeroOrder;
	private Text textZeroOrder_F2;
	private Text textZeroOrder_F1;
	private Text textFirstOrder;
	private Text textFirstOrder_F1;
	private Text textFirstOrder_F2;
	private Text textSolvFilter;
	private Text textLPcoef;
	private Text textLPinput;
	private Text textLPpred;
	private Text textLPcutoff;
	private Text textLPcoef_F1;
	private Text textLPinput_F1;
	private Text textLPpred_F1;
	private Text textLPcutoff_F1;
	private Text textLPcoef_F2;
	private Text textLPinput_F2;
	private Text textLPpred_F2;
	private Text textLPcutoff_F2;
	private Text textLeftShiftPoints;
	private Text textGroupDelay;
	/**
	 * Kept as a field, like textGroupDelay, so the detection-mode listener can make both visible
	 * after construction.
	 */
	private Label lblGroupDelay;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ParEditor(Shell parent, int style) {
		// Sets the title stored on the SWT Dialog object. The shell built in createContents sets
		// its own title separately.
		super(parent, style);
		setText("Edit Processing Parameters");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Must run before shell.open(), because shell is null until createContents assigns it.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: dispatch pending events, or sleep until one arrives, until a
		// button handler disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Always the unassigned result field. Callers should read the updated values from SW_main.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// DIALOG_TRIM gives a title bar and close box without resize, matching the absolute pixel
		// layout below, which assumes this fixed 807 by 740 size.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setSize(807, 740);
		shell.setText("Edit Processing Parameters");

		// Each of the three groups is a 200-pixel column, at x = 160, 370 and 580. The shared row
		// labels sit to their left on the shell itself, so a row added to one group must use the
		// same y in every group and get a matching shell label.
		Group grpAcquisition = new Group(shell, SWT.BORDER);
		grpAcquisition.setBackground(SWTResourceManager.getColor(176, 196, 222));		// light steel blue
		Font currentFont = grpAcquisition.getFont();
		grpAcquisition.setFont(SWTResourceManager.getBoldFont(currentFont));
		grpAcquisition.setBounds(160, 0, 200, 661);
		// The column title follows the dimensionality. For any other data_mode the group stays
		// untitled.
		if (SW_main.q.data_mode == modes.MODE_1D) {
			grpAcquisition.setText("Acquisition");				 
		} else if (SW_main.q.data_mode == modes.MODE_2D) {			
			grpAcquisition.setText("Acquisition F2 (X)");
		} else if (SW_main.q.data_mode == modes.MODE_3D) {			
			grpAcquisition.setText("Acquisition F3 (X)");
		}
		
		Combo comboSI = new Combo(grpAcquisition, SWT.NONE);
		// Entries are consecutive powers of two starting at 64 (index i stands for 2^(i+6)). The
		// OK handler relies on this to turn the selected index back into a size.
		comboSI.setItems(new String[] {"64", "128", "256", "512", "1024", "2048", "4096", "8192", "16k", "32k", "64k", "128k", "256k", "512k"});
		// Maps the stored size to a combo index. Sizes at or below 64 clamp to index 0 and sizes
		// at or above 524288 clamp to index 13. For example, SI = 4096 selects index 6, and SI =
		// 1000 reaches the else branch.
		if (SW_main.p.SI <= 64) {
			comboSI.select(0);
		} else if (SW_main.p.SI == 128) {
			comboSI.select(1);
		} else if (SW_main.p.SI == 256) {
			comboSI.select(2);
		} else if (SW_main.p.SI == 512) {
			comboSI.select(3);
		} else if (SW_main.p.SI == 1024) {
			comboSI.select(4);
		} else if (SW_main.p.SI == 2048) {
			comboSI.select(5);
		} else if (SW_main.p.SI == 4096) {
			comboSI.select(6);
		} else if (SW_main.p.SI == 8192) {
			comboSI.select(7);
		} else if (SW_main.p.SI == 16384) {
			comboSI.select(8);
		} else if (SW_main.p.SI == 32768) {
			comboSI.select(9);
		} else if (SW_main.p.SI == 65536) {
			comboSI.select(10);
		} else if (SW_main.p.SI == 131072) {
			comboSI.select(11);
		} else if (SW_main.p.SI == 262144) {
			comboSI.select(12);
		} else if (SW_main.p.SI >= 524288) {
			comboSI.select(13);
		} else {
			// Shows and logs the unexpected size. The combo is left without a selection, which the
			// OK handler rejects until the user picks a size.
			Util.show_and_log(String.format("Invalid X (direct) size value of %d", SW_main.p.SI));
			comboSI.select(-1);
		}
		
		comboSI.setBounds(10, 29, 100, 23);
		
		Combo comboDetMode = new Combo(grpAcquisition, SWT.NONE);
		comboDetMode.setItems(new String[] {"Simultaneous", "Sequential", "DSP", "Custom DSP (JEOL, etc.)"});
		// Relies on the combo entries being listed in the same order as the det_modes constants.
		// The OK handler maps the index back with det_modes.values(), so reordering either side
		// changes which mode is saved.
		comboDetMode.select(SW_main.q.aq_mode.ordinal());
		comboDetMode.setBounds(10, 112, 150, 23);
		
		textGroupDelay = new Text(grpAcquisition, SWT.BORDER);
		// The group delay is always formatted and later always parsed, even while the field is
		// hidden.
		textGroupDelay.setText(String.format("%6.2f", SW_main.q.GRPDLY));
		textGroupDelay.setBounds(10, 141, 76, 21);
		// Hidden unless the mode is custom DSP. Its shell label is hidden by the same test further
		// down.
		if (SW_main.q.aq_mode != det_modes.CUSTOM_DSP) {
			textGroupDelay.setVisible(false);			
		}				
		
		textSF = new Text(grpAcquisition, SWT.BORDER);
		// "%11.7f" pads the value with leading spaces. Double.parseDouble ignores surrounding
		// whitespace, so the padded text parses back unchanged when OK is pressed.
		textSF.setText(String.format("%11.7f", SW_main.q.SF));		
		textSF.setBounds(10, 58, 76, 21);
				
		textFPC = new Text(grpAcquisition, SWT.BORDER);
		textFPC.setText(String.format("%8.4f", SW_main.p.fcor));
		textFPC.setBounds(10, 85, 76, 21);
		
		Combo comboWindow = new Combo(grpAcquisition, SWT.NONE);
		comboWindow.setItems(new String[] {"No Window", "Lorentz (Exponential)", "Lorentz to Gauss (GM)", "Sine", "Sine Squared", "TRAF", "TRAFS", "Gaussian"});
		// Same ordinal contract as the detection combo: the item order must match the windows enum
		// so that select(ordinal) and values()[index] round-trip.
		comboWindow.select(SW_main.p.WDW.ordinal());
		comboWindow.setBounds(10, 252, 150, 23);
				
		textLB = new Text(grpAcquisition, SWT.BORDER);
		textLB.setText(String.format("%9.2f", SW_main.p.LB));		
		textLB.setBounds(10, 281, 76, 21);
		
		textGF = new Text(grpAcquisition, SWT.BORDER);
		textGF.setText(String.format("%7.3f", SW_main.p.GB));
		textGF.setBounds(10, 308, 76, 21);
		
		textSSB = new Text(grpAcquisition, SWT.BORDER);
		textSSB.setText(String.format("%7.2f", SW_main.p.ssb));
		textSSB.setBounds(10, 335, 76, 21);
		
		Combo comboPhasing = new Combo(grpAcquisition, SWT.NONE);
		comboPhasing.setItems(new String[] {"No phasing", "Constants", "Magnitude", "Power", "Auto"});
		// Item order must match the phasing enum for the same ordinal round-trip.
		comboPhasing.select(SW_main.p.PH_mod.ordinal());
		comboPhasing.setBounds(10, 362, 150, 23);
		
		textZeroOrder = new Text(grpAcquisition, SWT.BORDER);
		textZeroOrder.setText(String.format("%7.2f", SW_main.p.PHC0));
		textZeroOrder.setBounds(10, 391, 76, 21);
		
		textFirstOrder = new Text(grpAcquisition, SWT.BORDER);
		textFirstOrder.setText(String.format("%7.2f", SW_main.p.PHC1));
		textFirstOrder.setBounds(10, 418, 76, 21);
		
		Combo comboSolvFilter = new Combo(grpAcquisition, SWT.NONE);
		comboSolvFilter.setItems(new String[] {"None", "Sine", "Gaussian", "Triangle"});
		// Item order must match the filters enum. The solvent filter exists only in the direct
		// column and has no F1 or F2 counterpart.
		comboSolvFilter.select(SW_main.p.filter_type.ordinal());
		comboSolvFilter.setBounds(10, 445, 150, 23);
		
		textSolvFilter = new Text(grpAcquisition, SWT.BORDER);
		// "%d" adds no padding, which matters because Integer.parseInt, unlike Double.parseDouble,
		// rejects surrounding spaces.
		textSolvFilter.setText(String.format("%d", SW_main.p.filter_points));
		textSolvFilter.setBounds(10, 474, 76, 21);
		
		Combo comboLP = new Combo(grpAcquisition, SWT.NONE);
		comboLP.setItems(new String[] {"LP Off", "Forward Complex", "Forward Real", "Back Complex", "Back Real", "Zhu-Bax"});
		// Item order must match LP_modes. Coefficients, input and predicted points are integers,
		// and the cutoff is a double.
		comboLP.select(SW_main.p.lp.ordinal());
		comboLP.setBounds(10, 501, 150, 23);
		
		textLPcoef = new Text(grpAcquisition, SWT.BORDER);
		textLPcoef.setText(String.format("%d", SW_main.p.lp_coef));
		textLPcoef.setBounds(10, 530, 76, 21);
		
		textLPinput = new Text(grpAcquisition, SWT.BORDER);
		textLPinput.setText(String.format("%d", SW_main.p.lp_input));
		textLPinput.setBounds(92, 530, 76, 21);
		
		textLPpred = new Text(grpAcquisition, SWT.BORDER);
		textLPpred.setText(String.format("%d", SW_main.p.lp_pred));
		textLPpred.setBounds(10, 557, 76, 21);
		
		textLPcutoff = new Text(grpAcquisition, SWT.BORDER);
		textLPcutoff.setText(String.format("%7.3f", SW_main.p.lp_cutoff));
		textLPcutoff.setBounds(92, 557, 76, 21);
		
		textLeftShiftPoints = new Text(grpAcquisition, SWT.BORDER);
		// Left shift points exist only for the direct dimension, and only SW_main.p.cls is
		// committed from this field.
		textLeftShiftPoints.setText(String.format("%d", SW_main.p.cls));
		textLeftShiftPoints.setBounds(10, 584, 76, 21);
		
		Button checkFID_Bias = new Button(grpAcquisition, SWT.CHECK);
		// A new check button starts unselected, so setting it only when the flag is true is enough
		// to mirror the stored boolean.
		if (SW_main.p.fid_bias) {
			checkFID_Bias.setSelection(true);
		}
		checkFID_Bias.setBounds(10, 170, 13, 16);
		
		Button checkReverse = new Button(grpAcquisition, SWT.CHECK);
		if (SW_main.p.REVERSE) {
			checkReverse.setSelection(true);
		}
		checkReverse.setBounds(10, 195, 13, 16);
		
		// The click handler is attached at the end of createContents. It opens a separate modal
		// dialog for more direct-dimension settings.
		Button buttonAdvanced = new Button(grpAcquisition, SWT.NONE);
		buttonAdvanced.setBounds(10, 611, 100, 25);
		buttonAdvanced.setText("Advanced");
		
		// The F1 column mirrors the direct column at the same y offsets, but it has no group
		// delay, solvent filter or left shift fields.
		Group grpIndirect = new Group(shell, SWT.BORDER);
		grpIndirect.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		grpIndirect.setBackground(SWTResourceManager.getColor(176, 196, 222));		// light steel blue
		currentFont = grpIndirect.getFont();
		grpIndirect.setFont(SWTResourceManager.getBoldFont(currentFont));
		// In 1D mode no title is set here. The title becomes "unused" near the end of
		// createContents.
		if (SW_main.q.data_mode == modes.MODE_2D) {
			grpIndirect.setText("Indirect F1 (Y)");
		} else if (SW_main.q.data_mode == modes.MODE_3D) {
			grpIndirect.setText("Indirect F1 (Z)");
		} 
		grpIndirect.setBounds(370, 0, 200, 661);
		
		Combo comboSI_F1 = new Combo(grpIndirect, SWT.NONE);
		// Uses the same power-of-two list as the direct size combo, with the same index rule on
		// commit.
		comboSI_F1.setItems(new String[] {"64", "128", "256", "512", "1024", "2048", "4096", "8192", "16k", "32k", "64k", "128k", "256k", "512k"});
		// Same clamping chain as the direct size: at most 64 gives index 0, at least 524288 gives
		// index 13, and exact powers of two in between map to their own index.
		if (SW_main.p_f1.SI <= 64) {
			comboSI_F1.select(0);
		} else if (SW_main.p_f1.SI == 128) {
			comboSI_F1.select(1);
		} else if (SW_main.p_f1.SI == 256) {
			comboSI_F1.select(2);
		} else if (SW_main.p_f1.SI == 512) {
			comboSI_F1.select(3);
		} else if (SW_main.p_f1.SI == 1024) {
			comboSI_F1.select(4);
		} else if (SW_main.p_f1.SI == 2048) {
			comboSI_F1.select(5);
		} else if (SW_main.p_f1.SI == 4096) {
			comboSI_F1.select(6);
		} else if (SW_main.p_f1.SI == 8192) {
			comboSI_F1.select(7);
		} else if (SW_main.p_f1.SI == 16384) {
			comboSI_F1.select(8);
		} else if (SW_main.p_f1.SI == 32768) {
			comboSI_F1.select(9);
		} else if (SW_main.p_f1.SI == 65536) {
			comboSI_F1.select(10);
		} else if (SW_main.p_f1.SI == 131072) {
			comboSI_F1.select(11);
		} else if (SW_main.p_f1.SI == 262144) {
			comboSI_F1.select(12);
		} else if (SW_main.p_f1.SI >= 524288) {
			comboSI_F1.select(13);
		} else {
			Util.show_and_log(String.format("Invalid indirect (F1) size value of %d", SW_main.p_f1.SI));
			comboSI.select(-1);
		}
		
		comboSI_F1.setBounds(10, 29, 100, 23);
		
		Combo comboDetMode_F1 = new Combo(grpIndirect, SWT.NONE);
		// Indirect detection modes differ from the direct ones and round-trip through
		// det_modes_IND ordinals. Item order must therefore match that enum.
		comboDetMode_F1.setItems(new String[] {"Single (QF)", "Sequential",  "TPPI", "States", "States-TPPI", "Echo-Antiecho"});
		// Fills the F1 widgets even in 1D mode, so p_f1 and q_f1 must be populated whatever the
		// data mode.
		comboDetMode_F1.select(SW_main.p_f1.MC2.ordinal());
		comboDetMode_F1.setBounds(10, 112, 150, 23);
		
		textSF_F1 = new Text(grpIndirect, SWT.BORDER);
		textSF_F1.setText(String.format("%11.7f", SW_main.q_f1.SF));		
		textSF_F1.setBounds(10, 58, 76, 21);
				
		textFPC_F1 = new Text(grpIndirect, SWT.BORDER);
		textFPC_F1.setText(String.format("%8.4f", SW_main.p_f1.fcor));
		textFPC_F1.setBounds(10, 85, 76, 21);
		
		Combo comboWindow_F1 = new Combo(grpIndirect, SWT.NONE);
		comboWindow_F1.setItems(new String[] {"No Window", "Lorentz (Exponential)", "Lorentz to Gauss (GM)", "Sine", "Sine Squared", "TRAF", "TRAFS", "Gaussian"});
		comboWindow_F1.select(SW_main.p_f1.WDW.ordinal());
		comboWindow_F1.setBounds(10, 254, 150, 23);
				
		textLB_F1 = new Text(grpIndirect, SWT.BORDER);
		textLB_F1.setText(String.format("%9.2f", SW_main.p_f1.LB));		
		textLB_F1.setBounds(10, 283, 76, 21);
		
		textGF_F1 = new Text(grpIndirect, SWT.BORDER);
		textGF_F1.setText(String.format("%7.3f", SW_main.p_f1.GB));
		textGF_F1.setBounds(10, 310, 76, 21);
		
		textSSB_F1 = new Text(grpIndirect, SWT.BORDER);
		textSSB_F1.setText(String.format("%7.2f", SW_main.p_f1.ssb));
		textSSB_F1.setBounds(10, 337, 76, 21);
		
		Combo comboPhasing_F1 = new Combo(grpIndirect, SWT.NONE);
		comboPhasing_F1.setItems(new String[] {"No phasing", "Constants", "Magnitude", "Power", "Auto"});
		comboPhasing_F1.select(SW_main.p_f1.PH_mod.ordinal());
		comboPhasing_F1.setBounds(10, 364, 150, 23);
		
		textZeroOrder_F1 = new Text(grpIndirect, SWT.BORDER);
		textZeroOrder_F1.setText(String.format("%7.2f", SW_main.p_f1.PHC0));
		textZeroOrder_F1.setBounds(10, 393, 76, 21);
		
		textFirstOrder_F1 = new Text(grpIndirect, SWT.BORDER);
		textFirstOrder_F1.setText(String.format("%7.2f", SW_main.p_f1.PHC1));
		textFirstOrder_F1.setBounds(10, 420, 76, 21);
				
		Combo comboLP_F1 = new Combo(grpIndirect, SWT.NONE);
		comboLP_F1.setItems(new String[] {"LP Off", "Forward Complex", "Forward Real", "Back Complex", "Back Real", "Zhu-Bax"});
		comboLP_F1.select(SW_main.p_f1.lp.ordinal());
		comboLP_F1.setBounds(10, 501, 150, 23);
		
		textLPcoef_F1 = new Text(grpIndirect, SWT.BORDER);
		textLPcoef_F1.setText(String.format("%d", SW_main.p_f1.lp_coef));
		textLPcoef_F1.setBounds(10, 530, 76, 21);
		
		textLPinput_F1 = new Text(grpIndirect, SWT.BORDER);
		textLPinput_F1.setText(String.format("%d", SW_main.p_f1.lp_input));
		textLPinput_F1.setBounds(92, 530, 76, 21);
		
		textLPpred_F1 = new Text(grpIndirect, SWT.BORDER);
		textLPpred_F1.setText(String.format("%d", SW_main.p_f1.lp_pred));
		textLPpred_F1.setBounds(10, 557, 76, 21);
		
		textLPcutoff_F1 = new Text(grpIndirect, SWT.BORDER);
		textLPcutoff_F1.setText(String.format("%7.3f", SW_main.p_f1.lp_cutoff));
		textLPcutoff_F1.setBounds(92, 557, 76, 21);
				
		Button checkFID_Bias_F1 = new Button(grpIndirect, SWT.CHECK);
		if (SW_main.p_f1.fid_bias) 
			checkFID_Bias_F1.setSelection(true);
		checkFID_Bias_F1.setBounds(10, 170, 13, 16);
		
		Button checkReverse_F1 = new Button(grpIndirect, SWT.CHECK);
		if (SW_main.p_f1.REVERSE) {
			checkReverse_F1.setSelection(true);
		}
		checkReverse_F1.setBounds(10, 195, 13, 16);
		
		Button buttonAdvanced_F1 = new Button(grpIndirect, SWT.NONE);
		buttonAdvanced_F1.setBounds(10, 612, 100, 25);
		buttonAdvanced_F1.setText("Advanced");
		
		// The F2 column is built in every mode. Only 3D mode names it and commits its values.
		Group grpIndirectF2 = new Group(shell, SWT.BORDER);
		grpIndirectF2.setBackground(SWTResourceManager.getColor(176, 196, 222));		// light steel blue
		currentFont = grpIndirectF2.getFont();
		grpIndirectF2.setFont(SWTResourceManager.getBoldFont(currentFont));
		if (SW_main.q.data_mode == modes.MODE_3D) {
			grpIndirectF2.setText("Indirect F2 (Y)");
		} else {
			grpIndirectF2.setText("unused");
		}
		grpIndirectF2.setBounds(580, 0, 200, 661);
				
		// Same size list and index contract as the other two size combos.
		Combo comboSI_F2 = new Combo(grpIndirectF2, SWT.NONE);
		comboSI_F2.setItems(new String[] {"64", "128", "256", "512", "1024", "2048", "4096", "8192", "16k", "32k", "64k", "128k", "256k", "512k"});
		if (SW_main.p_f2.SI <= 64) {
			comboSI_F2.select(0);
		} else if (SW_main.p_f2.SI == 128) {
			comboSI_F2.select(1);
		} else if (SW_main.p_f2.SI == 256) {
			comboSI_F2.select(2);
		} else if (SW_main.p_f2.SI == 512) {
			comboSI_F2.select(3);
		} else if (SW_main.p_f2.SI == 1024) {
			comboSI_F2.select(4);
		} else if (SW_main.p_f2.SI == 2048) {
			comboSI_F2.select(5);
		} else if (SW_main.p_f2.SI == 4096) {
			comboSI_F2.select(6);
		} else if (SW_main.p_f2.SI == 8192) {
			comboSI_F2.select(7);
		} else if (SW_main.p_f2.SI == 16384) {
			comboSI_F2.select(8);
		} else if (SW_main.p_f2.SI == 32768) {
			comboSI_F2.select(9);
		} else if (SW_main.p_f2.SI == 65536) {
			comboSI_F2.select(10);
		} else if (SW_main.p_f2.SI == 131072) {
			comboSI_F2.select(11);
		} else if (SW_main.p_f2.SI == 262144) {
			comboSI_F2.select(12);
		} else if (SW_main.p_f2.SI >= 524288) {
			comboSI_F2.select(13);
		} else {
			Util.show_and_log(String.format("Invalid indirect (F2) size value of %d", SW_main.p_f2.SI));
			comboSI.select(-1);
		}
		
		comboSI_F2.setBounds(10, 29, 100, 23);
		
		textSF_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textSF_F2.setText(String.format("%11.7f", SW_main.q_f2.SF));		
		textSF_F2.setBounds(10, 58, 76, 21);
				
		textFPC_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textFPC_F2.setText(String.format("%8.4f", SW_main.p_f2.fcor));
		textFPC_F2.setBounds(10, 85, 76, 21);
		
		// Created after the SF and FPC fields, unlike the other columns, but placed at the same y
		// so it lines up with the detection-mode row.
		Combo comboDetMode_F2 = new Combo(grpIndirectF2, SWT.NONE);
		comboDetMode_F2.setItems(new String[] {"Single (QF)", "Sequential", "TPPI", "States", "States-TPPI", "Echo-Antiecho"});
		comboDetMode_F2.select(SW_main.p_f2.MC2.ordinal());
		comboDetMode_F2.setBounds(10, 112, 150, 23);
		
		Combo comboWindow_F2 = new Combo(grpIndirectF2, SWT.NONE);
		comboWindow_F2.setItems(new String[] {"No Window", "Lorentz (Exponential)", "Lorentz to Gauss (GM)", "Sine", "Sine Squared", "TRAF", "TRAFS", "Gaussian"});
		comboWindow_F2.select(SW_main.p_f2.WDW.ordinal());
		comboWindow_F2.setBounds(10, 256, 150, 23);
			
		textLB_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textLB_F2.setText(String.format("%9.2f", SW_main.p_f2.LB));		
		textLB_F2.setBounds(10, 285, 76, 21);
		
		textGF_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textGF_F2.setText(String.format("%7.3f", SW_main.p_f2.GB));
		textGF_F2.setBounds(10, 312, 76, 21);
		
		textSSB_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textSSB_F2.setText(String.format("%7.2f", SW_main.p_f2.ssb));
		textSSB_F2.setBounds(10, 339, 76, 21);
		
		Combo comboPhasing_F2 = new Combo(grpIndirectF2, SWT.NONE);
		comboPhasing_F2.setItems(new String[] {"No phasing", "Constants", "Magnitude", "Power", "Auto"});
		comboPhasing_F2.select(SW_main.p_f2.PH_mod.ordinal());
		comboPhasing_F2.setBounds(10, 366, 150, 23);
		
		textZeroOrder_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textZeroOrder_F2.setText(String.format("%7.2f", SW_main.p_f2.PHC0));
		textZeroOrder_F2.setBounds(10, 395, 76, 21);
		
		textFirstOrder_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textFirstOrder_F2.setText(String.format("%7.2f", SW_main.p_f2.PHC1));
		textFirstOrder_F2.setBounds(10, 422, 76, 21);
				
		Combo comboLP_F2 = new Combo(grpIndirectF2, SWT.NONE);
		comboLP_F2.setItems(new String[] {"LP Off", "Forward Complex", "Forward Real", "Back Complex", "Back Real", "Zhu-Bax"});
		comboLP_F2.select(SW_main.p_f2.lp.ordinal());
		comboLP_F2.setBounds(10, 503, 150, 23);
		
		textLPcoef_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textLPcoef_F2.setText(String.format("%d", SW_main.p_f2.lp_coef));
		textLPcoef_F2.setBounds(10, 532, 76, 21);
		
		textLPinput_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textLPinput_F2.setText(String.format("%d", SW_main.p_f2.lp_input));
		textLPinput_F2.setBounds(92, 532, 76, 21);
		
		textLPpred_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textLPpred_F2.setText(String.format("%d", SW_main.p_f2.lp_pred));
		textLPpred_F2.setBounds(10, 559, 76, 21);
		
		textLPcutoff_F2 = new Text(grpIndirectF2, SWT.BORDER);
		textLPcutoff_F2.setText(String.format("%7.3f", SW_main.p_f2.lp_cutoff));
		textLPcutoff_F2.setBounds(92, 559, 76, 21);		
		
		Button checkFID_Bias_F2 = new Button(grpIndirectF2, SWT.CHECK);
		if (SW_main.p_f2.fid_bias) 
			checkFID_Bias_F2.setSelection(true);
		checkFID_Bias_F2.setBounds(10, 170, 13, 16);
		
		Button checkReverse_F2 = new Button(grpIndirectF2, SWT.CHECK);
		if (SW_main.p_f2.REVERSE) {
			checkReverse_F2.setSelection(true);
		}
		checkReverse_F2.setBounds(10, 195, 13, 16);
		
		Button buttonAdvanced_F2 = new Button(grpIndirectF2, SWT.NONE);
		buttonAdvanced_F2.setBounds(10, 610, 100, 25);
		buttonAdvanced_F2.setText("Advanced");
		
		// Labels live on the shell while the fields live inside groups, whose client area starts
		// lower on some platforms. On macOS and Linux the labels are moved 10 pixels down to line
		// up with the fields. The group delay, FID bias, reverse and 3D sequence labels below do
		// not add this offset.
		int lblOffset = 0;
		
		if (SW_main.currentOS == osType.MACOS) {
			lblOffset = 10;
		} else if (SW_main.currentOS == osType.LINUX) {
			lblOffset = 10;
		}
		
		// The row labels belong to the shell and sit in the 0 to 144 pixel strip left of the first
		// group, so one set of labels serves all three columns.
		Label lblSize = new Label(shell, SWT.NONE);
		lblSize.setAlignment(SWT.TRAIL);
		lblSize.setBounds(89, 37 + lblOffset, 55, 15);
		lblSize.setText("Size:");
		
		Label lblFreqOf = new Label(shell, SWT.NONE);
		lblFreqOf.setAlignment(SWT.TRAIL);
		lblFreqOf.setBounds(0, 64 + lblOffset, 144, 15);
		lblFreqOf.setText("Freq. of 0 ppm (MHz):");
		
		Label lblFirstPointCorrection = new Label(shell, SWT.NONE);
		lblFirstPointCorrection.setAlignment(SWT.TRAIL);
		lblFirstPointCorrection.setBounds(0, 91 + lblOffset, 144, 15);
		lblFirstPointCorrection.setText("First Point Correction:");
		
		Label lblDetectionMode = new Label(shell, SWT.RIGHT);
		lblDetectionMode.setBounds(30, 120 + lblOffset, 114, 15);
		lblDetectionMode.setText("Detection Mode:");
		
		Label lblWindowFunction = new Label(shell, SWT.NONE);
		currentFont = lblWindowFunction.getFont();
		// Bold labels mark section headings: window function, phasing, solvent filter and linear
		// prediction.
		lblWindowFunction.setFont(SWTResourceManager.getBoldFont(currentFont));
		lblWindowFunction.setAlignment(SWT.TRAIL);
		lblWindowFunction.setBounds(10, 261 + lblOffset, 134, 16);
		lblWindowFunction.setText("Window Function:");
		
		Label lblLb = new Label(shell, SWT.NONE);
		lblLb.setAlignment(SWT.TRAIL);
		lblLb.setBounds(89, 288 + lblOffset, 55, 15);
		lblLb.setText("LB:");
		
		Label lblGf = new Label(shell, SWT.NONE);
		lblGf.setAlignment(SWT.TRAIL);
		lblGf.setBounds(89, 315 + lblOffset, 55, 15);
		lblGf.setText("GF:");
		
		Label lblSineShiftdeg = new Label(shell, SWT.NONE);
		lblSineShiftdeg.setAlignment(SWT.TRAIL);
		lblSineShiftdeg.setBounds(30, 342 + lblOffset, 114, 15);
		lblSineShiftdeg.setText("Sine Shift (deg.):");
		
		Label lblPhasing = new Label(shell, SWT.NONE);
		currentFont = lblPhasing.getFont();
		lblPhasing.setFont(SWTResourceManager.getBoldFont(currentFont));
		lblPhasing.setAlignment(SWT.TRAIL);
		lblPhasing.setBounds(69, 371 + lblOffset, 75, 16);
		lblPhasing.setText("Phasing:");
		
		Label lblZeroOrder = new Label(shell, SWT.NONE);
		lblZeroOrder.setAlignment(SWT.TRAIL);
		lblZeroOrder.setBounds(10, 398 + lblOffset, 134, 15);
		lblZeroOrder.setText("Zero Order:");
		
		Label lblFirstOrder = new Label(shell, SWT.NONE);
		lblFirstOrder.setAlignment(SWT.TRAIL);
		lblFirstOrder.setBounds(10, 425 + lblOffset, 134, 15);
		lblFirstOrder.setText("First Order:");
		
		Label lblSolventFilter = new Label(shell, SWT.NONE);
		currentFont = lblSolventFilter.getFont();
		lblSolventFilter.setFont(SWTResourceManager.getBoldFont(currentFont));
		lblSolventFilter.setAlignment(SWT.TRAIL);
		lblSolventFilter.setBounds(34, 454 + lblOffset, 110, 16);
		lblSolventFilter.setText("Solvent Filter:");
		
		Label lblSolventFilterPoints = new Label(shell, SWT.NONE);
		lblSolventFilterPoints.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblSolventFilterPoints.setAlignment(SWT.TRAIL);
		lblSolventFilterPoints.setBounds(10, 481 + lblOffset, 134, 15);
		lblSolventFilterPoints.setText("Solvent Filter Points:");
		
		Label lblLinearPrediction = new Label(shell, SWT.NONE);
		currentFont = lblLinearPrediction.getFont();
		lblLinearPrediction.setFont(SWTResourceManager.getBoldFont(currentFont));
		lblLinearPrediction.setAlignment(SWT.TRAIL);
		lblLinearPrediction.setBounds(30, 509 + lblOffset, 114, 16);
		lblLinearPrediction.setText("Linear Prediction:");
		
		Label lblCoefInput = new Label(shell, SWT.NONE);
		lblCoefInput.setAlignment(SWT.TRAIL);
		lblCoefInput.setBounds(50, 536 + lblOffset, 94, 15);
		lblCoefInput.setText("Coef.  / Input:");
		
		Label lblPredCutoff = new Label(shell, SWT.NONE);
		lblPredCutoff.setAlignment(SWT.TRAIL);
		lblPredCutoff.setBounds(50, 563 + lblOffset, 94, 15);
		lblPredCutoff.setText("Pred. / Cutoff:");
		
		Label lblLeftShiftPoints = new Label(shell, SWT.NONE);
		lblLeftShiftPoints.setAlignment(SWT.TRAIL);
		lblLeftShiftPoints.setBounds(30, 590 + lblOffset, 114, 15);
		lblLeftShiftPoints.setText("Left Shift Points:");
		
		// Runs after the group titles were set above, overriding them in 1D mode. The indirect
		// widgets stay visible but are not committed, because the OK handler checks data_mode.
		if (SW_main.q.data_mode == modes.MODE_1D) {
			grpIndirectF2.setText("unused");
			grpIndirect.setText("unused");
		}
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		buttonCancel.setBounds(704, 674, 80, 27);
		buttonCancel.setText("CANCEL");
							
		Button buttonOK = new Button(shell, SWT.NONE);
		currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		buttonOK.setBounds(607, 674, 80, 27);
		buttonOK.setText("OK");
		// Pressing Enter in the dialog activates OK and runs the same parse-and-commit path.
		shell.setDefaultButton(buttonOK);
		
		// Placed without lblOffset, at the row of the group delay field.
		lblGroupDelay = new Label(shell, SWT.NONE);
		lblGroupDelay.setAlignment(SWT.TRAIL);
		lblGroupDelay.setBounds(50, 147, 94, 15);
		lblGroupDelay.setText("Group Delay:");
		// Mirrors the visibility test for textGroupDelay so the label and field appear together.
		if (SW_main.q.aq_mode != det_modes.CUSTOM_DSP) {
			lblGroupDelay.setVisible(false);
		}
		
		Label lblFidBiasCorrection = new Label(shell, SWT.NONE);
		lblFidBiasCorrection.setAlignment(SWT.TRAIL);
		lblFidBiasCorrection.setBounds(30, 171, 114, 15);
		lblFidBiasCorrection.setText("FID Bias Correction:");
		
		Label lblReverse = new Label(shell, SWT.NONE);
		lblReverse.setAlignment(SWT.TRAIL);
		lblReverse.setBounds(69, 196, 75, 15);
		lblReverse.setText("Reverse:");
		
		// Created hidden, and nothing in createContents makes it visible.
		Label lblAcquisitionSeqd = new Label(shell, SWT.NONE);
		lblAcquisitionSeqd.setAlignment(SWT.TRAIL);
		lblAcquisitionSeqd.setBounds(10, 223, 134, 15);
		lblAcquisitionSeqd.setText("Acquisition Seq. (3D):");
		lblAcquisitionSeqd.setVisible(false);
		
		// Add SelectionListeners
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			// Commits the three dimensions in sequence, each in its own try block. A failure in
			// one dimension shows a message and returns before the shell is disposed. Assignments
			// made before the failing line, including whole earlier dimensions, have already been
			// written to SW_main and stay changed.
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Parse the Text fields and commit them to the corresponding
				// direct dimension processing parameters.

				try {
					// A typed or missing size leaves the index at -1. Throwing here keeps the
					// later power-of-two arithmetic from producing a fractional size.
					if (comboSI.getSelectionIndex() < 0) {
						throw new IllegalArgumentException("Invalid X (direct) size selection");
					}
					// Inverts the item list: index i becomes 2^(i+6). For example, index 4 gives
					// 2^10 = 1024, and index 8 gives 16384 for "16k". The 0.1 keeps the int cast
					// from truncating a result that Math.pow returns just below the exact integer.
					SW_main.p.SI = (int)(Math.pow(2.0, comboSI.getSelectionIndex()+6) + 0.1);
					// These combos are editable (SWT.NONE), so typed text can leave the index at
					// -1. values()[-1] then throws ArrayIndexOutOfBoundsException, which the catch
					// below reports like a parse error.
					SW_main.q.aq_mode = det_modes.values()[comboDetMode.getSelectionIndex()];
					// Parsed even when the field is hidden for non-custom modes. The hidden field
					// still holds the formatted value loaded at startup, so this succeeds.
					SW_main.q.GRPDLY = Double.parseDouble(textGroupDelay.getText());
					SW_main.q.SF = Double.parseDouble(textSF.getText());
					// Copies the frequency into p as well as q so both parameter objects agree.
					// The indirect blocks repeat this for p_f1 and p_f2.
					SW_main.p.SF = SW_main.q.SF;
					SW_main.p.fcor = Double.parseDouble(textFPC.getText());
					SW_main.p.REVERSE = checkReverse.getSelection();
					SW_main.p.fid_bias = checkFID_Bias.getSelection();
					// Every enum combo follows the same rule: the selected index is the enum
					// ordinal, so each item list must stay aligned with its enum's declaration
					// order.
					SW_main.p.WDW = windows.values()[comboWindow.getSelectionIndex()];
					SW_main.p.LB = Double.parseDouble(textLB.getText());
					SW_main.p.GB = Double.parseDouble(textGF.getText());
					SW_main.p.ssb = Double.parseDouble(textSSB.getText());
					SW_main.p.PH_mod = phasing.values()[comboPhasing.getSelectionIndex()];
					SW_main.p.PHC0 = Double.parseDouble(textZeroOrder.getText());
					SW_main.p.PHC1 = Double.parseDouble(textFirstOrder.getText());
					SW_main.p.filter_type = filters.values()[comboSolvFilter.getSelectionIndex()];
					// Integer fields reject decimals and spaces. For example, "4.0" makes parseInt
					// throw, which the catch reports and the dialog stays open.
					SW_main.p.filter_points = Integer.parseInt(textSolvFilter.getText());
					SW_main.p.lp = LP_modes.values()[comboLP.getSelectionIndex()];
					SW_main.p.lp_coef = Integer.parseInt(textLPcoef.getText());
					SW_main.p.lp_input = Integer.parseInt(textLPinput.getText());
					SW_main.p.lp_pred = Integer.parseInt(textLPpred.getText());
					SW_main.p.lp_cutoff = Double.parseDouble(textLPcutoff.getText());
					SW_main.p.cls = Integer.parseInt(textLeftShiftPoints.getText());
					
				} catch (Exception ex) {
					// Catches parse, index and size errors alike and passes the exception message
					// to the log. The early return skips the F1 and F2 blocks and leaves the shell
					// open.
					Util.show_and_log("Error extracting acquisition dimension parameters, check your input!", ex.getMessage());
					return;
				}
						
				// For 2D and 3D modes, parse the Text fields and commit them to the
				// corresponding F1 (indirect) dimension processing parameters.
							
				if ((SW_main.q.data_mode == modes.MODE_2D) || (SW_main.q.data_mode == modes.MODE_3D)) {
					// Runs only once the direct dimension has committed without error. It uses the
					// same validation and conversion steps, without the group delay, solvent
					// filter and left shift fields.
					try {
						if (comboSI_F1.getSelectionIndex() < 0) {
							throw new IllegalArgumentException("Invalid indirect (F1) size selection");
						}
						// Same 2^(index+6) conversion as the direct size. For example, index 2
						// gives 256.
						SW_main.p_f1.SI = (int)(Math.pow(2.0, comboSI_F1.getSelectionIndex()+6) + 0.1);
						// Uses det_modes_IND, so the F1 item list must follow that enum's order
						// rather than det_modes.
						SW_main.p_f1.MC2 = det_modes_IND.values()[comboDetMode_F1.getSelectionIndex()];
						SW_main.q_f1.SF = Double.parseDouble(textSF_F1.getText());
						SW_main.p_f1.SF = SW_main.q_f1.SF;
						SW_main.p_f1.fcor = Double.parseDouble(textFPC_F1.getText());
						SW_main.p_f1.REVERSE = checkReverse_F1.getSelection();
						SW_main.p_f1.fid_bias = checkFID_Bias_F1.getSelection();
						SW_main.p_f1.WDW = windows.values()[comboWindow_F1.getSelectionIndex()];
						SW_main.p_f1.LB = Double.parseDouble(textLB_F1.getText());
						SW_main.p_f1.GB = Double.parseDouble(textGF_F1.getText());
						SW_main.p_f1.ssb = Double.parseDouble(textSSB_F1.getText());
						SW_main.p_f1.PH_mod = phasing.values()[comboPhasing_F1.getSelectionIndex()];
						SW_main.p_f1.PHC0 = Double.parseDouble(textZeroOrder_F1.getText());
						SW_main.p_f1.PHC1 = Double.parseDouble(textFirstOrder_F1.getText());
						SW_main.p_f1.lp = LP_modes.values()[comboLP_F1.getSelectionIndex()];
						SW_main.p_f1.lp_coef = Integer.parseInt(textLPcoef_F1.getText());
						SW_main.p_f1.lp_input = Integer.parseInt(textLPinput_F1.getText());
						SW_main.p_f1.lp_pred = Integer.parseInt(textLPpred_F1.getText());
						SW_main.p_f1.lp_cutoff = Double.parseDouble(textLPcutoff_F1.getText());
						
					} catch (Exception ex) {
						// Returning here keeps the dialog open even though the direct parameters
						// were already written above.
						Util.show_and_log("Error extracting F1 processing parameters, check your input!", ex.getMessage());
						return;
					}
				}
				
				// For 3D mode, parse the Text fields and commit them to the
				// corresponding F2 (indirect) dimension processing parameters.
				
				if (SW_main.q.data_mode == modes.MODE_3D) {
					// Only 3D data commits the second indirect column. By this point both the
					// direct and the F1 blocks have succeeded.
					try {
						if (comboSI_F2.getSelectionIndex() < 0) {
							throw new IllegalArgumentException("Invalid indirect (F2) size selection");
						}
						// Same power-of-two conversion. Index 13 gives 2^19 = 524288 for "512k".
						SW_main.p_f2.SI = (int)(Math.pow(2.0, comboSI_F2.getSelectionIndex()+6) + 0.1);
						SW_main.p_f2.MC2 = det_modes_IND.values()[comboDetMode_F2.getSelectionIndex()];
						SW_main.q_f2.SF = Double.parseDouble(textSF_F2.getText());
						SW_main.p_f2.SF = SW_main.q_f2.SF;
						SW_main.p_f2.fcor = Double.parseDouble(textFPC_F2.getText());
						SW_main.p_f2.REVERSE = checkReverse_F2.getSelection();
						SW_main.p_f2.fid_bias = checkFID_Bias_F2.getSelection();
						SW_main.p_f2.WDW = windows.values()[comboWindow_F2.getSelectionIndex()];
						SW_main.p_f2.LB = Double.parseDouble(textLB_F2.getText());
						SW_main.p_f2.GB = Double.parseDouble(textGF_F2.getText());
						SW_main.p_f2.ssb = Double.parseDouble(textSSB_F2.getText());
						SW_main.p_f2.PH_mod = phasing.values()[comboPhasing_F2.getSelectionIndex()];
						SW_main.p_f2.PHC0 = Double.parseDouble(textZeroOrder_F2.getText());
						SW_main.p_f2.PHC1 = Double.parseDouble(textFirstOrder_F2.getText());
						SW_main.p_f2.lp = LP_modes.values()[comboLP_F2.getSelectionIndex()];
						SW_main.p_f2.lp_coef = Integer.parseInt(textLPcoef_F2.getText());
						SW_main.p_f2.lp_input = Integer.parseInt(textLPinput_F2.getText());
						SW_main.p_f2.lp_pred = Integer.parseInt(textLPpred_F2.getText());
						SW_main.p_f2.lp_cutoff = Double.parseDouble(textLPcutoff_F2.getText());
						
					} catch (Exception ex) {
						// As with F1, the earlier dimensions stay committed and the shell remains
						// open for correction.
						Util.show_and_log("Error extracting F2 processing parameters, check your input!", ex.getMessage());
						return;
					}
				}
				
				// Disposing the shell ends the event loop in open(). On a parsing error the
				// handler returns above and the dialog stays open with the input kept.
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				// Disposes without reading any widget, so SW_main keeps whatever values it held
				// before the dialog opened.
				shell.dispose();
			}
		});
		
		comboDetMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				// Runs on each selection change. A typed entry leaves the index at -1, which
				// throws inside the handler because there is no try block here.
				det_modes mode =  det_modes.values()[comboDetMode.getSelectionIndex()];
 
				// Only shows the group delay controls on entering custom DSP. The branch has no
				// else that hides them again.
				if (mode == det_modes.CUSTOM_DSP) {
					textGroupDelay.setVisible(true);
					lblGroupDelay.setVisible(true);
				} 
			}
		});
		
		buttonAdvanced.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				// Parented to this dialog's shell and opened with APPLICATION_MODAL. It is created
				// per click, so its state does not persist between clicks.
				ParDirectAdvanced dlg = new ParDirectAdvanced(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
				dlg.open();
			}
		});
		
		buttonAdvanced_F1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				// The F1 advanced dialog opens regardless of data_mode, including 1D and 2D.
				ParF1Advanced dlg = new ParF1Advanced(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
				dlg.open();
			}
		});
		
		buttonAdvanced_F2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				// Opens the F2 advanced dialog on the same terms, even when the column is titled
				// "unused".
				ParF2Advanced dlg = new ParF2Advanced(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
				dlg.open();
			}
		});
		
	}
}
