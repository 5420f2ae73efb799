/*
 * Connects the Options menu items inherited from SW_main to shared state. The Auto and four
 * explicit format items set auto_data_format and q.data_type, and each unchecks the others by
 * hand. The 1D, 2D and 3D items uncheck each other. The remaining items open the startup options
 * dialog, toggle gp.log_on, and open or delete SWJ_Error.log in gp.scratch_folder.
 * addOptionsMenuListeners dereferences every item, so it must run after those menu items are
 * created.
 */
package bravarex;

import dialogs.StartupOptionsDialog;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

	public class OptionsMenuListeners extends SW_main{

		public static void addOptionsMenuListeners(){
			dataTypeAutoItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Turning Auto on unchecks the four explicit format items and leaves
					// q.data_type as it was. Turning it off falls back to Bruker and checks that
					// item, so a format is still selected.
					if(!auto_data_format){
						auto_data_format = true;
						dataTypeVNMRItem.setSelection(false);
						dataTypeBrukerItem.setSelection(false);	
						dataTypeJEOLItem.setSelection(false);
						dataTypeJDXItem.setSelection(false);
					}
					else{
						auto_data_format = false;
						q.data_type = data_types.BRUKER;
						dataTypeBrukerItem.setSelection(true);
						
					}
				}//widgetSelected
			});//dataTypeItem
			
			dataTypeBrukerItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Each explicit format item turns auto detection off, records its format in
					// q.data_type and unchecks the other four format items, so at most one format
					// stays checked.
					auto_data_format = false;
					q.data_type = data_types.BRUKER;
					dataTypeAutoItem.setSelection(false);
					dataTypeVNMRItem.setSelection(false);
					dataTypeJEOLItem.setSelection(false);
					dataTypeJDXItem.setSelection(false);
					
				}//widgetSelected
			});//dataTypeItem
			
			dataTypeVNMRItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					auto_data_format = false;
					q.data_type = data_types.VNMR;
					dataTypeAutoItem.setSelection(false);
					dataTypeBrukerItem.setSelection(false);
					dataTypeJEOLItem.setSelection(false);
					dataTypeJDXItem.setSelection(false);
				}//widgetSelected
			});//dataTypeItem
			
			dataTypeJEOLItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					auto_data_format = false;
					q.data_type = data_types.JEOL;
					dataTypeAutoItem.setSelection(false);
					dataTypeBrukerItem.setSelection(false);
					dataTypeVNMRItem.setSelection(false);
					dataTypeJDXItem.setSelection(false);
				}//widgetSelected
			});//dataTypeItem
			
			dataTypeJDXItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					auto_data_format = false;
					q.data_type = data_types.JCAMP_DX;
					dataTypeAutoItem.setSelection(false);
					dataTypeBrukerItem.setSelection(false);
					dataTypeVNMRItem.setSelection(false);
					dataTypeJEOLItem.setSelection(false);
				}//widgetSelected
			});//dataTypeItem
			
			
			dataType1DItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The dimension items only turn auto detection off and uncheck the other two;
					// no dimension is stored in q here.
					auto_data_format = false;
					dataType2DItem.setSelection(false);
					dataType3DItem.setSelection(false);
				}//widgetSelected
			});//dataTypeItem
			
			dataType2DItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					auto_data_format = false;
					dataType1DItem.setSelection(false);
					dataType3DItem.setSelection(false);
				}//widgetSelected
			});//dataTypeItem
			
			

			dataType3DItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					auto_data_format = false;
					dataType1DItem.setSelection(false);
					dataType2DItem.setSelection(false);
				}//widgetSelected
			});//dataTypeItem
			
			startUpOptionsItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The dialog is application modal and receives the main shell as its parent.
					StartupOptionsDialog dlg = new StartupOptionsDialog(shell, SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
					dlg.open();
					
				}//widgetSelected
			});//startUpOptionsItem
				
			
			extendedDebugLoggingItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The check mark is set from the flipped gp.log_on value, so the item always
					// shows the flag's state rather than only the widget's own toggle.
					if(gp.log_on){
						gp.log_on = false;
						extendedDebugLoggingItem.setSelection(false);
						
					}else{
						gp.log_on = true;
						extendedDebugLoggingItem.setSelection(true);
						
					}

				}//widgetSelected
			});//extendedDebugLoggingItem

			showLogFileItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Opening uses the platform's file association. A missing log or a missing
					// handler for .log files falls to the generic catch below and is shown to the
					// user.
					if (Desktop.isDesktopSupported()) {
					    try {
							File fi = new File(gp.scratch_folder + "/SWJ_Error.log");
							Desktop.getDesktop().open(fi);
						} catch (SecurityException ex) {
							Util.show_and_log("Secutity Exception opening: " + gp.scratch_folder + "/SWJ_Error.log", ex.getMessage());
						} catch (Exception ex) {
							Util.show_and_log("no application for this file type or file not found " + gp.scratch_folder + "/SWJ_Error.log", ex.getMessage());
						}
					} else {
					    Util. show_and_log("Desktop not supported");
					}

				}//widgetSelected
			});//showLogFileItem

			clearLogFileItem.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try {
						File fi = new File(gp.scratch_folder + "/SWJ_Error.log");
						// File.delete returns false instead of throwing when the log does not
						// exist. That result is ignored, so clearing an absent log does nothing
						// and reports nothing. The catches only log errors and show no dialog.
						fi.delete();
					} catch (NullPointerException ex) {
						Util.log_error("NullPointer deleting file", ex.getMessage());
					} catch (SecurityException ex) {
						Util.log_error("Security exception deleting file", ex.getMessage());
					}

				}//widgetSelected
			});//clearLogFileItem
		}//addOptionsMenuListeners



		
	}//class
