/*
 * Saves and restores the application's settings in the Java Preferences user node "bravarex". The
 * settings are the working folders, the auto-load and auto-save flags, the display font size, six
 * RGB colours and eight recent-file menu entries. Values are copied to and from the shared static
 * objects SW_main.gp and SW_main.file_obj, so callers read those fields after getPrefs or getMru
 * and fill them before setPrefs, setColours or setMru. Every single store or fetch has its own try
 * block, so one failure is logged through Util.show_and_log and the remaining keys are still
 * processed.
 */
package bravarex;

import java.util.prefs.Preferences;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class PreferenceUtil {
	
	 public static void test() {
		
	 } // end test()

	 /**
	  * Writes folders, flags and font size from SW_main.gp. No flush() is called here, so when the
	  * values reach permanent storage is left to the Preferences backing store.
	  */
	 public static void setPrefs() {
		 
		 Preferences userPref = Preferences.userRoot().node("bravarex");
		 
		 // A null folder is skipped rather than written, because Preferences.put rejects null
		 // values; whatever was stored earlier under that key stays in place.
		 if (SW_main.gp.default_folder != null) {
			 try {
				 userPref.put("default_folder", SW_main.gp.default_folder);
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
		 }
		 
		 if (SW_main.gp.scratch_folder != null) {
			 try {
				 userPref.put("scratch_folder", SW_main.gp.scratch_folder);
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
		 }
		 
		 if (SW_main.gp.module_folder != null) {
			 try {
				 userPref.put("module_folder", SW_main.gp.module_folder);
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
		 }
		 // Primitive fields cannot be null, so the two flags and the font size are written on
		 // every call.
		 try {
			 userPref.putBoolean("auto_load", SW_main.gp.auto_load);
		 } catch (Exception ex) {
			 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
			 ex.printStackTrace();
		 }		 
		 try {
			 userPref.putBoolean("auto_save", SW_main.gp.auto_save);
		 } catch (Exception ex) {
			 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
			 ex.printStackTrace();
		 } 	
		 
		 try {
			 userPref.putInt("display_font_size", SW_main.gp.displayFontSize);
		 } catch (Exception ex) {
			 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
			 ex.printStackTrace();
		 } 	
		 
		
	 } // end setPrefs()
	 
	 // --------------------------------------------
	 
	 public static void setColours()  {
		 
		 // Each colour is stored as decimal red, green and blue separated by two spaces, e.g.
		 // yellow becomes "255  255  0"; getPrefs splits on any run of spaces, so the exact
		 // spacing does not matter when reading back.
		 Preferences userPref = Preferences.userRoot().node("bravarex");
		 
			 try {
				 userPref.put("back_colour", String.format("%d  %d  %d",
					SW_main.gp.back_colour.getRed(),
					SW_main.gp.back_colour.getGreen(),
					SW_main.gp.back_colour.getBlue() )  	 );
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
			 try {
				 userPref.put("spect_colour", String.format("%d  %d  %d",
						 SW_main.gp.spect_colour.getRed(),
						 SW_main.gp.spect_colour.getGreen(),
						 SW_main.gp.spect_colour.getBlue() )  	 );
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
			 try {
				 userPref.put("sim_colour", String.format("%d  %d  %d",
						 SW_main.gp.sim_colour.getRed(),
						 SW_main.gp.sim_colour.getGreen(),
						 SW_main.gp.sim_colour.getBlue() )  	 );
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
			 try {
				 userPref.put("axis_colour", String.format("%d  %d  %d",
						 SW_main.gp.axis_colour.getRed(),
						 SW_main.gp.axis_colour.getGreen(),
						 SW_main.gp.axis_colour.getBlue() )  	 );
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
			 try {
				 userPref.put("integ_colour", String.format("%d  %d  %d",
						 SW_main.gp.integ_colour.getRed(),
						 SW_main.gp.integ_colour.getGreen(),
						 SW_main.gp.integ_colour.getBlue() )  	 );
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
			 try {
				 userPref.put("cursor_colour", String.format("%d  %d  %d",
						 SW_main.gp.cursor_colour.getRed(),
						 SW_main.gp.cursor_colour.getGreen(),
						 SW_main.gp.cursor_colour.getBlue() )  	 );
			 } catch (Exception ex) {
				 Util.show_and_log(String.format("setPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			 }
					 	
	 } // end setColours()
		 
 // --------------------------------------------
	 
	 public static void getPrefs()  {
		 
		 
		 // Loads every setting into SW_main.gp, falling back to a per-key default when the key is
		 // absent. The colour section uses Display.getCurrent(), which SWT returns only on a
		 // thread that owns a Display, so this is meant to run on the UI thread.
		 Preferences userPref = Preferences.userRoot().node("bravarex");
		 
		 // Folders
		 try {
			 	// Absent default_folder and module_folder keys fall back to "C:", whereas
			 	// scratch_folder falls back to whatever value the field already holds.
			 	SW_main.gp.default_folder = userPref.get("default_folder", "C:");
			} catch (Exception ex) {
				Util.show_and_log(String.format("getPrefs(): %s", ex.getMessage()));
				 ex.printStackTrace();
			} 
		 
		 try {
			SW_main.gp.scratch_folder = userPref.get("scratch_folder", SW_main.gp.scratch_folder);
		 } catch (Exception ex) {
			 Util.show_and_log(String.format("getPrefs(): %s", ex.getMessage()));
			 ex.printStackTrace();
		 } 
		 
		 try {
			SW_main.gp.module_folder = userPref.get("module_folder", "C:");
		 } catch (Exception ex) {
			 Util.show_and_log(String.format("getPrefs(): %s", ex.getMessage()));
			 ex.printStackTrace();
		 } 
		 
		 try {
			// Both flags read as false when never saved.
			SW_main.gp.auto_load = userPref.getBoolean("auto_load", false);
		 } catch (Exception ex) {
			 Util.show_and_log(String.format("getPrefs(): %s", ex.getMessage()));
			 ex.printStackTrace();
		 } 
	 
		 try {
			SW_main.gp.auto_save = userPref.getBoolean("auto_save", false);
		 } catch (Exception ex) {
			 Util.show_and_log(String.format("getPrefs(): %s", ex.getMessage()));
			 ex.printStackTrace();
		 } 
		 
		 
			// Colours
			String temp = "", delim = "[ ]+";
			
			// Each colour follows the same steps: fetch the string, trim it, split on runs of
			// spaces, and build a Color only when exactly three tokens result. With anything else,
			// e.g. "12 34" giving two tokens, the existing colour is left unchanged.
			try {
				temp = userPref.get("back_colour", "0  0  0" );
				temp = temp.trim();
		    	// Trimming first matters: a leading space would otherwise make split return an
		    	// empty first token, giving four tokens and skipping the colour.
		    	String []token = temp.split(delim);
		    	
		    	if (token.length == 3) {
		    	
		    	// A non-numeric token throws NumberFormatException from parseInt, and SWT's Color
		    	// rejects components outside 0 to 255. Either way, control jumps to the catch and
		    	// the previous colour is kept.
		    	SW_main.gp.back_colour = new Color(Display.getCurrent(), Integer.parseInt(token[0]), 
		    									   Integer.parseInt(token[1]),
		    									   Integer.parseInt(token[2]));
		    	} 
		    	
			   } catch (Exception ex) {
				   // The raw stored string is logged so the malformed value can be seen.
				   Util.show_and_log(String.format("getPrefs(): %s", temp), ex.getMessage() );				 
				   ex.printStackTrace();
			   }
			try {
				temp = userPref.get("spect_colour", "255  255  0" );
				temp = temp.trim();
		    	String []token = temp.split(delim);
		    	
		    	if (token.length == 3) {	    	
		    		SW_main.gp.spect_colour = new Color(Display.getCurrent(), Integer.parseInt(token[0]), 
		    									   Integer.parseInt(token[1]),
		    									   Integer.parseInt(token[2]));
		    	}
			   } catch (Exception ex) {
				   Util.show_and_log(String.format("getPrefs(): %s", temp), ex.getMessage() );				 
				   ex.printStackTrace();
			   }
			
			try {
				temp = userPref.get("sim_colour", "0  0  255" );
				temp = temp.trim();
		    	String []token = temp.split(delim);
		    	
		    	if (token.length == 3) {	    	
		    	
		    		SW_main.gp.sim_colour = new Color(Display.getCurrent(), Integer.parseInt(token[0]), 
		    									   Integer.parseInt(token[1]),
		    									   Integer.parseInt(token[2]));
		    	}  
			   } catch (Exception ex) {
				  
				   Util.show_and_log(String.format("getPrefs(): %s", temp), ex.getMessage() );				 
				   ex.printStackTrace();
			   }
			try {
				temp = userPref.get("axis_colour", "0  255  255" );
				temp = temp.trim();
		    	String []token = temp.split(delim);	    	
		    	if (token.length == 3) {
		    	SW_main.gp.axis_colour = new Color(Display.getCurrent(), Integer.parseInt(token[0]), 
		    									   Integer.parseInt(token[1]),
		    									   Integer.parseInt(token[2]));
		    	}
			   } catch (Exception ex) {
				  
				   Util.show_and_log(String.format("getPrefs(): %s", temp), ex.getMessage() );				 
				   ex.printStackTrace();
			   }
			
			try {
				temp = userPref.get("integ_colour", "255  255  255" );
				temp = temp.trim();
		    	String []token = temp.split(delim);
		    	
		    	if (token.length == 3) {
		    	SW_main.gp.integ_colour = new Color(Display.getCurrent(), Integer.parseInt(token[0]), 
		    									   Integer.parseInt(token[1]),
		    									   Integer.parseInt(token[2]));
		    	}
			   } catch (Exception ex) {
				   Util.show_and_log(String.format("getPrefs(): %s", temp), ex.getMessage() );				 
				   ex.printStackTrace();
			   }
			
			try {
				temp = userPref.get("cursor_colour", "0  255  0" );
				temp = temp.trim();
		    	String []token = temp.split(delim);
		    	if (token.length == 3) {
	    	
		    	SW_main.gp.cursor_colour = new Color(Display.getCurrent(), Integer.parseInt(token[0]), 
		    									   Integer.parseInt(token[1]),
		    									   Integer.parseInt(token[2]));
		    	}
			   } catch (Exception ex) {
				   Util.show_and_log(String.format("getPrefs(): %s", temp), ex.getMessage() );				 
				   ex.printStackTrace();
			   }
			
			try {
				// The font size is -1 when no value was ever saved.
				SW_main.gp.displayFontSize = userPref.getInt("display_font_size",-1);
			} catch (Exception ex) {
				   Util.show_and_log(String.format("getPrefs(): "), ex.getMessage() );				 
				   ex.printStackTrace();
			}
		 
	 }
	 
	 // -------------------------------------------------------------
	 
	 public static void setMru()  {
			// Writes the eight recent-file slots as keys mru0 to mru7, matching the eight slots
			// getMru reads back.
			int i = 0;
			
			Preferences userPref = Preferences.userRoot().node("bravarex");
			
			 for (i = 0; i < 8; i++){
				  try {
					  // Each entry is stored as "path;seq;text". getMru reads it back only if it
					  // splits into exactly three non-empty parts, so none of the fields may
					  // contain ";". An empty slot is written as "", which getMru passes over.
					  userPref.put(String.format("mru%d", i),  SW_main.file_obj.file_path[i] == null ? "" :
					                                           SW_main.file_obj.file_path[i] + ";" +
					                                           SW_main.file_obj.seq_name[i] + ";" +
							                                   SW_main.file_obj.short_text[i]);
				  } catch (Exception ex) {
						 // The failure is logged before the loop is left, so only the slots
						 // written before the error are updated in the store.
						 Util.show_and_log(String.format("setMru(): %s", ex.getMessage()));
						 ex.printStackTrace();
						 break; // stop writing further entries after the first failure
			      }
			 }
			
	}
	 
	 
	 
	 // -------------------------------------------------------------
	 
	 public static void getMru()  {
		 
		 // Reads mru0 to mru7 back into SW_main.file_obj, slot for slot, without sorting or
		 // compacting.
		 String temp = "";
		 // Because the pattern matches one or more semicolons, "path;;text" splits into only two
		 // tokens, and a trailing empty field is dropped by split. Either case falls short of
		 // three tokens.
		 String delim = "[;]+";
		 
		 Preferences userPref = Preferences.userRoot().node("bravarex");
		 
		 for (int i = 0; i < 8; i++){
			 
			  try {
				  // A missing key yields "", which splits into a single empty token and so fails
				  // the three-token check.
				  temp = userPref.get(String.format("mru%d", i),"");
			  } catch (Exception ex) {
				  Util.show_and_log(String.format("getPrefs(): %s", ex.getMessage()));
				  ex.printStackTrace();
				  // A read failure ends the whole load, leaving this and the later slots as they
				  // were.
				  return;
			  }
			  // For example, "C:/data/a.txt;seqA;a.txt" splits into three tokens: the path, the
			  // sequence name and the menu text.
			  String []token = temp.split(delim);
			  
			  // Slots that fail the check are not cleared, so any entry already held in file_obj
			  // for that index stays.
			  if (token.length == 3){ // Have all the elements of a menu item
				  try {
			      SW_main.file_obj.file_path[i] =  token[0]; // Set the key (file path) to use in the menu selection
			 
			      SW_main.file_obj.seq_name[i] = token[1];
				
			      SW_main.file_obj.short_text[i] = token[2];
				  } catch (Exception ex) {
					 ex.printStackTrace();
					 // An assignment failure is logged with the stored string, and the loop
					 // carries on with the next slot.
					 Util.show_and_log(String.format("getMru(): %s", temp), ex.getMessage() );
				  }
			  }
				 
		}
		 
	} // end GetMru
	
} // end PrefrenceUtil Class
