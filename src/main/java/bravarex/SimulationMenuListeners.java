/*
 * Attaches SWT listeners to the items of the simulation menu; every handler reads and writes
 * static state inherited from SW_main (gp, sp, p, q, shell, canvas and the status labels). A
 * menu-shown listener enables items according to whether a spin system has shifts and whether both
 * calculated and experimental arrays exist. The run item writes a four-line control file to the
 * scratch folder, runs sim_main.exe through cmd.exe, waits for it, then reads the transition file
 * back to rebuild the calculated spectrum and reload assignments. Other items edit simulation
 * options, read, save, auto-assign or clear assigned transitions, load optimized parameters, and
 * open Simpson FID or spectrum files, most ending by setting update_spect and redrawing the
 * canvas.
 */
package bravarex;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

import simulation.SS_util;
import simulation.SimOptionsDialog;
import simulation.Simpson;

public class SimulationMenuListeners extends SW_main {

	/**
	 * Must be called after all the menu items exist, because each add...Listener call dereferences
	 * the static item field.
	 */
	public static void addSimulationMenuListeners () {

		simulationMenu.addMenuListener(new MenuAdapter() {
			// Enablement is recomputed every time the menu opens, so it follows whatever spin
			// system and data are loaded at that moment.
			public void menuShown (MenuEvent e) {
				if (sp.n_shifts==0) {
					runSimulationItem.setEnabled (false);
					editSimulationOptionsItem.setEnabled(false);
				} else {
					runSimulationItem.setEnabled(true);
					editSimulationOptionsItem.setEnabled(true);
				}
				// Assignment and optimization items need both the calculated and experimental
				// arrays, since they match calculated transitions against observed peaks.
				if ((gp.calc_array!=null) && (gp.data_array!=null)) {
					autoAssignTransitionsItem.setEnabled(true);
					deleteAssignmentsItem.setEnabled (true);
					readAssignedTransitionsItem.setEnabled (true);
					saveAssignedTransitionsItem.setEnabled(true);
					loadOptimizedParametersItem.setEnabled(true);
				} else {
					autoAssignTransitionsItem.setEnabled(false);
					deleteAssignmentsItem.setEnabled (false);
					readAssignedTransitionsItem.setEnabled (false);
					saveAssignedTransitionsItem.setEnabled(false);
					loadOptimizedParametersItem.setEnabled(false);
				}
			}
		});

		runSimulationItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				
				int nvar=0;
				String module_folder, sim_in, sim_out, trans_out, asn_trans;

				// A module folder name shorter than two characters is treated as unset, and the
				// executable is looked for in parentFolder instead.
				if (gp.module_folder.length()<2) module_folder = parentFolder;
				else							 module_folder = gp.module_folder;
				if (gp.log_on) Util.log_error("external module folder: "+module_folder );
				// The scratch folder is checked before anything is written, because the control
				// file always goes there.
				if (!Files.exists(Paths.get(gp.scratch_folder))) {
					Util.show_and_log("Scratch folder "+gp.scratch_folder+" doesn't exist");
					return;
				} else if (!Files.isWritable(Paths.get(gp.scratch_folder))) {
					Util.show_and_log("Scratch folder "+gp.scratch_folder+" is read only");
					return;
				}
				if (sp.n_shifts==0) {
					Util.show_and_log("The number of shifts seems to be 0?  Have you defined a spin system?");
					return;
				}
				// nvar counts every iterate flag on shifts and over the full n_shifts by n_shifts
				// coupling matrix; an optimization request (optmiz 1) with nvar still 0 is
				// refused.
				for (int i=0;i<sp.n_shifts;i++) if (sp.shifts[i].iterate) nvar++;
				for (int i=0;i<sp.n_shifts;i++) {
					for (int j=0;j<sp.n_shifts;j++) if (sp.j_coupling.iterate[i][j]) nvar++;
				}
				if ((nvar==0) && (sp.optmiz==1)) {
					Util.show_and_log("You have asked for an optimization", 
							" but there are no parameters selected to optimize!");
					return;
				}

				/* build file paths */
				if ((gp.data_array!=null) && (q.data_folder.length()>2)) {
					// No separator is added here because the Simpson open handlers store
					// data_folder with a trailing '/'; the scratch branch below adds its own "/".
					sim_out   = q.data_folder+"sim_out.txt";
					sim_in    = q.data_folder+"spin_system";
					trans_out = q.data_folder+"TRANS01";
					asn_trans = q.data_folder+"asn_trans";
				} else {
					sim_out   = gp.scratch_folder+"/sim_out.txt";
					sim_in    = gp.scratch_folder+"/spin_system";
					trans_out = gp.scratch_folder+"/TRANS01";
					asn_trans = gp.scratch_folder+"/asn_trans";
				}
				if (gp.log_on) Util.log_error("path to sim file is :"+gp.scratch_folder+"/sim_file"); 
				// The control file stays in the scratch folder even when the four paths point into
				// the data folder, and it holds them in the fixed order input, output,
				// transitions, assigned transitions.
				String filename = gp.scratch_folder+"/sim_file";
				PrintWriter pw;
				try {
					pw=new PrintWriter(filename);
				} catch (Exception ex) {
					Util.show_and_log("run_simulation: "+filename, ex.getMessage());
					return;
				}
				pw.println(sim_in);
				pw.println(sim_out);
				pw.println(trans_out);
				pw.println(asn_trans);
				if (gp.log_on) {
					Util.log_error("parts of simulation file:");
					Util.log_error("       input: "+sim_in);
					Util.log_error("       output: "+sim_out);
					Util.log_error("       transitions: "+trans_out);
					Util.log_error("       assigned transitions: "+asn_trans);
				}
				// Closing flushes the four lines so the file is complete before the external
				// module is started.
				pw.close();

				if (!Files.exists(Paths.get(module_folder))) {
					Util.show_and_log("module folder "+module_folder+" doesn't exist");
					return;
				}

				// Current assignments are written out before the run only when transitions already
				// exist.
				if (sp.n_trans>0) SS_util.putTrans(asn_trans, gp, sp);

				// The executable path is wrapped in quotes, e.g. module folder C:/sim gives /c
				// "C:/sim/sim_main.exe" followed by the scratch sim_file path.
				String cmd_line =  String.format("\"%s/sim_main.exe\"", module_folder);
				String args = new StringBuilder("/c ").append(cmd_line).append(" ")
						.append(gp.scratch_folder).append("/sim_file").toString();
				if (gp.log_on) Util.log_error("sim command: "+ args );

				// remove last simulation file if it exists
				try { 
					// A failed delete is only logged; the run continues.
					if (Files.exists(Paths.get(trans_out))) Files.delete(Paths.get(trans_out));
				} catch (Exception ex) {
					Util.log_error(ex.getMessage());
					ex.printStackTrace();
				}
				// The wait cursor is set before the blocking call below; the UI thread processes
				// no events until cmd.exe exits.
				shell.setCursor(new Cursor (Display.getDefault(), SWT.CURSOR_WAIT));

				try {
					// waitFor blocks until the process ends; its exit code is not examined, so
					// success is judged only by what getTrans reads afterwards.
					Runtime.getRuntime().exec(new StringBuilder("cmd.exe ").append(args).toString()).waitFor();
				} catch (Exception ex) {
					ex.printStackTrace();
					Util.show_and_log("running cmd.exe "+args,ex.getMessage());
				}

				// The module has finished (waitFor above), so TRANS01 is complete when it is read
				// here; deleting it first means a stale result from an earlier run is
				// never picked up, and a positive count is needed before the calculated spectrum
				// is rebuilt.
				if (SS_util.getTrans(trans_out, gp, sp, p, q)>0) {
					// The calculated array is allocated before genspec fills it; calc_max is the
					// absolute value dscan returns over all SI points, raised to at least 100 so
					// that, for example, a maximum of 50 with dysize 500 gives calc_scale
					// 0.8*500/100 = 4.0, the largest peak reaching 80% of height.
					Util.alloc_calc(gp, p, q);
					SS_util.genspec(gp, sp, q);
					gp.calc_max = Math.abs(Util.dscan(gp.calc_array, q.SI, 0, q.SI));
					if (gp.calc_max<100) gp.calc_max=100.0; // if simulation intensity less than 100, fudge it
					gp.calc_scale = 0.8*gp.dysize/gp.calc_max;
				}
				// Every observed frequency is zeroed even when getTrans found nothing, so after
				// the reload only transitions listed in the assigned-transition file keep an
				// assignment.
				for (int i=0;i<sp.n_trans;i++) gp.calc_peaks[i].obs_freq = 0.0;
				SS_util.getAssignedTransitionFile(asn_trans, gp, sp);

				update_spect = true;
				canvas.redraw();

				statusStripLabel2.setText("NUMMRIT Simulation Complete");
				if (gp.log_on) Util.log_error("NUMMRIT Simulation Complete");
				statusStripLabel1.setText("Ready");
				shell.setCursor(new Cursor (Display.getDefault(), SWT.CURSOR_ARROW));
				// Logging is switched off after each run, so verbose logging covers a single
				// simulation.
				gp.log_on = false;
			}
		});

		listSimulationOutputItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				// If the first try fails, outputFile stays null and the open call below throws,
				// which its catch reports.
				File outputFile=null;
				if (Desktop.isDesktopSupported()) {
					try {
						if ((gp.data_array!=null) && (q.data_folder.length()>2)) {
							outputFile = new File(q.data_folder+"sim_out.txt");
						} else {
							outputFile = new File(gp.scratch_folder+"/sim_out.txt");
						}
					} catch (NullPointerException ex) {
						Util.show_and_log("NullPointerException: no application for this file type?? "+q.data_folder+"sim_out.txt", ex.getMessage());
					}
					try { 
						Desktop.getDesktop().open(outputFile);
					} catch (Exception ex) {
						Util.show_and_log("no application for this file type?? "+ outputFile, ex.getMessage());
					}
				} else Util.show_and_log("Desktop not supported");

			}
		});

		editSimulationOptionsItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				// Old values are captured so changes made in the modal dialog can be detected
				// after open returns; old_sw holds the product SW*SFO1, the same quantity that
				// divided by SI gives hzperpt.
				double old_linewidth = sp.linewidth;
				double old_sw = q.SW*q.SFO1;
				double old_offset = q.offset;
				double old_sf = q.SFO1;
				int old_lineshape = sp.lineshape;
				int old_size = q.SI;
				boolean redraw=false;
				SimOptionsDialog dlg = new SimOptionsDialog(shell,SWT.APPLICATION_MODAL|SWT.TITLE|SWT.BORDER);
				dlg.open();
				// Lineshape or linewidth changes only set the flag; it is acted on solely in the
				// no-experimental-data branch below.
				if ((sp.lineshape!=old_lineshape) || (Math.abs(old_linewidth-sp.linewidth)>0.000001)) redraw = true;
				// Size, width, offset and frequency changes are copied into p and hzperpt only
				// when no experimental data is loaded.
				if (gp.data_array==null) {
					if (old_size!=q.SI) {
						p.SI = q.SI;
						// Example: SW 10, SFO1 400 and SI 4096 give hzperpt 4000/4096, about
						// 0.977.
						q.hzperpt = q.SW*q.SFO1/q.SI;
						Util.alloc_calc(gp, p, q);
						redraw=true;
					}
					if (Math.abs(q.SW*q.SFO1-old_sw)>0.00001) {
						p.SW = q.SW;
						q.hzperpt = q.SW*q.SFO1/q.SI;
						redraw=true;
					}
					if (Math.abs(q.offset-old_offset)>0.00001) {
						// Example: offset 4000 with SFO1 400 gives OFFSET 10.
						q.OFFSET = q.offset/q.SFO1;
						p.OFFSET = q.OFFSET;
						redraw=true;
					}
					if (Math.abs(old_sf-q.SFO1)>0.000001) {
						p.SFO1 = q.SFO1;
						// Example: SFO1 400, SW 10 and offset 4000 give SF = 400 + (2000-4000)/1e6
						// = 399.998.
						q.SF = q.SFO1 + ((q.SFO1*q.SW/2.0)-q.offset)/1.0E6;
						p.SF = q.SF;
						q.hzperpt = q.SW*q.SFO1/q.SI;
						redraw=true;
					}
					if (redraw) { 
						// The spectrum is regenerated only when calc_mode is 0; the displayed
						// range is then reset to the full width from offset down to offset -
						// SW*SFO1.
						if (sp.calc_mode==0) SS_util.genspec(gp, sp, q);
						gp.freq1 = q.offset;
						gp.freq2 = q.offset - q.SW*q.SFO1;
						gp.cursor_flag = 0;
						update_spect = true;
						canvas.redraw();
					}
				}
			}
		});

		readAssignedTransitionsItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Read Assigned Transitions from a Named File");
				if (gp.data_array!=null) fd.setFilterPath(q.data_folder);
				else 					 fd.setFilterPath(gp.default_folder);				
				String selected = fd.open();
				if (selected != null) {
					// n is the count returned by the reader; the status and redraw below run even
					// when the dialog is cancelled.
					int n = SS_util.getAssignedTransitionFile(selected, gp, sp);
					statusStripLabel2.setText(String.format("%d Assigned Transitions Read", n));
				}
				statusStripLabel1.setText("Ready");
				update_spect = true;
				canvas.redraw();
			}
		});

		saveAssignedTransitionsItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.SAVE);
				fd.setText("Save Assigned Transitions to a Named File");
				if (gp.data_array!=null) fd.setFilterPath(q.data_folder);
				else 					 fd.setFilterPath(gp.default_folder);				
				String selected = fd.open();
				if (selected != null) { 
					// The status line reports the count putTrans returns.
					int n=SS_util.putTrans(selected,gp,sp);
					statusStripLabel2.setText(String.format("%d Assigned Transitions Saved", n));
				}
				statusStripLabel1.setText("Ready");
			}
		});

		autoAssignTransitionsItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				int calcx, calc_index;
				for (int i=0;i<sp.n_trans;i++) {
					// calcx is the pixel of the transition from the left edge at freq1; e.g. freq1
					// 4000, calc_freq 3000 and hzperpix 2 give pixel 500. Transitions outside the
					// point range or outside the open pixel interval (0, dxsize) are left
					// unchanged.
					calcx = (int) ((gp.freq1-gp.calc_peaks[i].calc_freq)/gp.hzperpix); // transition calc x pixel
					calc_index = (int) ((q.offset-gp.calc_peaks[i].calc_freq)/q.hzperpt);
					if ((calc_index<0) || (calc_index>=q.SI)) continue;
					if ((calcx>0) && (calcx<gp.dxsize))
						gp.calc_peaks[i].obs_freq = PeakPick.autoPick(gp.calc_peaks[i].calc_freq, gp,q,sp);
				}
				if (gp.log_on) Util.log_error("region autoassigned");
				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("region auto assigned");
				update_spect = true;
				canvas.redraw();	
			}
		});

		deleteAssignmentsItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				int calcx, calc_index;
				for (int i=0;i<sp.n_trans;i++) {
					calcx = (int) ((gp.freq1-gp.calc_peaks[i].calc_freq)/gp.hzperpix); // transition calc x pixel
					calc_index = (int) ((q.offset-gp.calc_peaks[i].calc_freq)/q.hzperpt);
					if ((calc_index<0) || (calc_index>=q.SI)) continue;
					// Same visibility test as auto-assign, but visible assignments are cleared to
					// 0.0 instead of picked.
					if ((calcx>0) && (calcx<gp.dxsize)) gp.calc_peaks[i].obs_freq = 0.0;
				}
				if (gp.log_on) Util.log_error("assigned peaks in displayed region deleted");
				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("assigned peaks in displayed region deleted");
				update_spect = true;
				canvas.redraw();
			}
		});		

		loadOptimizedParametersItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				String trans_out, target;
				// This path depends on data_array alone, while the spin_system target below also
				// requires data_folder to be at least two characters long.
				if (gp.data_array!=null) trans_out = q.data_folder+"TRANS01";
				else 				 	 trans_out = gp.scratch_folder+"/TRANS01";
				if (gp.log_on) Util.log_error("optimized values loaded from: "+trans_out);
				// getOpt reads optimized values into sp from the transition file, and write_spins
				// then saves the updated spin system so a later run starts from them.
				SS_util.getOpt(trans_out, q, sp);
				if ((gp.data_array!=null) && (q.data_folder.length()>=2)) target = q.data_folder+"spin_system";
				else 																	   target = gp.scratch_folder+"/spin_system";		
				SS_util.write_spins(target, gp, sp, q);
				if (gp.log_on) Util.log_error("updated spin system saved to: "+target);
				update_spect = true;
				canvas.redraw();
			}
		});

		openSimpsonFIDItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open a Simpson FID file");
				fd.setFilterPath(gp.default_folder);
				String selected = fd.open();
				if (selected == null) return;
				q.data_path = selected;
				File fi = null;
				try {
					fi = new File(q.data_path);
					// The trailing '/' is what other handlers rely on when they append file names
					// to data_folder.
					q.data_folder = fi.getParent()+'/';
				} catch (Exception ex) {
					Util.show_and_log("Open Simpson FID(): "+q.data_path, ex.getMessage());
					ex.printStackTrace();
					return;
				}
				q.simpson_referenced = false;
				// A negative result aborts, leaving data_path and data_folder already pointing at
				// the chosen file.
				if (Simpson.readSimpFID(q.data_path, gp, p, q)<0) return;
				gp.freq1 = q.offset;
				gp.freq2 = q.offset - q.SW*q.SFO1;
				// The FID is scaled so its maximum fills 80% of the display height and shown in
				// FID mode.
				gp.expt_scale = 0.8*gp.dysize/gp.data_max;
        		shell.setCursor(new Cursor(Display.getDefault(),SWT.CURSOR_ARROW));
				gp.cursor_flag = 0;
				gp.display_mode = modes.MODE_FID;
				update_spect = true;
				canvas.redraw();
			}
		});
		
		openSimpsonSpectrumItem.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open a Simpson Spectrum file");
				fd.setFilterPath(gp.default_folder);
				String selected = fd.open();
				if (selected == null) return;
				q.data_path = selected;
				File fi = null;
				try {
					fi = new File(q.data_path);
					q.data_folder = fi.getParent()+'/';
				} catch (Exception ex) {
					Util.show_and_log("Open Simpson Spectrum(): "+q.data_path, ex.getMessage());
					ex.printStackTrace();
					return;
				}
				q.simpson_referenced = false;
				if (Simpson.readSimpSpect(q.data_path, gp, p, q)<0) return;
				gp.freq1 = q.offset;
				gp.freq2 = q.offset - q.SW*q.SFO1;
				// A Simpson spectrum is scaled through calc_max and calc_scale, unlike the FID,
				// and shown in 1D mode.
				gp.calc_scale = 0.8*gp.dysize/gp.calc_max;
        		shell.setCursor(new Cursor(Display.getDefault(),SWT.CURSOR_ARROW));
				gp.cursor_flag = 0;
				gp.display_mode = modes.MODE_1D;
				update_spect = true;
				canvas.redraw();
			}
		});


	}
}
