/*
 * Keeps a fixed-length, most-recent-first list of files as three parallel arrays indexed together.
 * add_file puts a new entry at slot 0, pushes the rest down one and drops the last.
 */
package bravarex;

public class RecentFiles {

public String[] file_path;
public String[] seq_name;
public String[] short_text;
public int n_files;

//-----------------------------------------------
public RecentFiles(int n) {
//-----------------------------------------------

file_path = new String[n];
seq_name = new String[n];
short_text = new String[n];

n_files = n;
}

//----------------------------------------------------------------
public void add_file(String path, String seqname, String shtext) {
//----------------------------------------------------------------

// first search to see that we don't already have this one

for(int i=0; i<n_files; i++) {
    // Unfilled slots are null and never match here; a null path throws at this call.
    if(path.equals(file_path[i])) return;
    }

// make sure there are no ';' in the strings

path = path.replace(';',' ');
seqname = seqname.replace(';',' ');
shtext = shtext.replace(';',' ');
shtext = shtext.replace('\n',' ');
shtext = shtext.replace('\r',' ');
shtext = shtext.substring(0,Math.min(shtext.length(),40));

// With n = 3 holding A, B, C, adding D copies A and B aside and leaves D, A, B. With n = 0 this
// line fails with a negative array size.
String[] temp_path = new String[n_files-1];
String[] temp_seq = new String[n_files-1];
String[] temp_text = new String[n_files-1];

for(int i=0; i<n_files-1; i++) {
    temp_path[i] = file_path[i];
    temp_seq[i] = seq_name[i];
    temp_text[i] = short_text[i];
    }

file_path[0] = path;
seq_name[0] = seqname;
short_text[0] = shtext;

for(int i=1; i<n_files; i++) {
    file_path[i] = temp_path[i-1];
    seq_name[i] = temp_seq[i-1];
    short_text[i] = temp_text[i-1];
    }

}
}
