/*
 * Loads a spin-system text file into a SimPar in up to two passes. The first pass walks the file
 * as sections separated by blank lines (options, title, shifts, couplings, iteration flags) and
 * fills option fields, shift entries and coupling matrices; it may also set the plot title on the
 * global_par. When sp.calc_mode is 0 or 1, a second pass reopens the file and picks up '##$' keyed
 * values from any line. label_to_index turns shift labels from the shift section into array
 * positions for the later sections, so shifts must come before any label-based coupling or flag
 * line.
 */
package simulation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import bravarex.Util;
import bravarex.data_par;
import bravarex.global_par;

/**
 * All work is done by static methods; results go only into the objects passed to read.
 */
public class ReadSpins {

    /**
     * Section codes in file order. read moves to the next section by adding one to the current
     * code, so these values must stay consecutive from 0 and in this order.
     */
    private static int OPTIONS = 0;
    private static int TITLE = 1;
    private static int SHIFTS = 2;
    private static int COUPLINGS = 3;
    private static int PARAMETERS = 4;

    /**
     * Returns 1 when the file was read, -1 when it cannot be opened or a number in the first pass
     * fails to parse, and -2 on an I/O error while reading. On -1 or -2 the SimPar may already
     * hold a partly loaded system, because fields are written as lines are parsed.
     */
    public static int read(String fileName, global_par gp, SimPar sp, data_par q) { 

        String instring;
        String tempstring = "";
        String[] token;
        // Any run of '=', tabs or spaces separates fields, so 'linewidth = 1.5', 'linewidth=1.5'
        // and 'linewidth 1.5' all split into the same two tokens.
        String delim = "[=\t ]+";
        // Splits the inside of j(...) and d(...) into its two labels, e.g. 'Ha,Hb' into 'Ha' and
        // 'Hb'.
        String delim2 = "[,]+";
        int status_flag;
        String temp;
        // Species and spin from the latest 'species' line; they are copied onto every shift read
        // after it, with spin 1 until a species line sets another value.
        String species = "";
        int species_spin = 1;
        BufferedReader br;

        try {
            br = new BufferedReader(new FileReader(fileName));
        } catch (Exception ex) {
            Util.show_and_log("ReadSpins.read(), cannot open: " + fileName, ex.getMessage());
            return -1;
        }

        // initialise the simpar parameters
        for (int i = 0; i < sp.n_shifts; i++) {
            sp.shifts[i].type = "";
            sp.shifts[i].freq = 0.0;
            sp.shifts[i].spin = 1;
            sp.shifts[i].species = "";
            sp.shifts[i].label = "";
            sp.shifts[i].iterate = false;
            for (int j = 0; j < sp.n_shifts; j++) {
                sp.j_coupling.value[i][j] = 0.0;
                sp.j_coupling.iterate[i][j] = false;
            }
        }

        // i is the next free slot in sp.shifts. It resets to 0 on each section change, and only
        // the shift section advances it, in step with n_shifts.
        int i = 0;
        status_flag = OPTIONS;
        // Counting restarts at zero and each accepted shift line adds one; label_to_index searches
        // only up to this count.
        sp.n_shifts = 0;
        SS_util.init_sim(12, sp);

        while (true) {
            try {
                instring = br.readLine();
            } catch (IOException ex) {
                ex.printStackTrace();
                Util.show_and_log("ReadSpins.read(), read error: " + fileName, ex.getMessage());
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return -2;
            }
            if (instring == null) {
                break;
            }
            // Split of the raw line. The options section re-splits after stripping '#', but the
            // other sections use these tokens, so a line with leading whitespace yields an empty
            // first token.
            token = instring.split(delim);

            // A line of length zero closes the current section; a line holding only spaces does
            // not. Past PARAMETERS the code keeps rising and no section matches, so any later
            // lines are ignored.
            if (instring.length() == 0 && status_flag != SHIFTS) {
                status_flag++;
                i = 0;
            }
            // Inside the shift section a single blank line is allowed. Only a blank line directly
            // after another blank line moves on to the couplings; tempstring still holds the
            // previous line at this point.
            if (instring.length() == 0 && tempstring.length() == 0 && status_flag == SHIFTS) {
                status_flag = COUPLINGS;
                i = 0;
            }

            // From here on tempstring equals the current raw line, so the later
            // tempstring.length() tests only check that this line is not blank.
            tempstring = instring;

            if (status_flag == OPTIONS) {
                // Option lines may carry '#', e.g. '# linewidth = 0.8' becomes the tokens
                // 'linewidth' and '0.8'. Only lines with exactly two tokens are considered, and
                // unknown keys are skipped. For the three yes/no options, any value other than
                // exactly 'yes' gives 0.
                instring = instring.replace('#', ' ');
                instring = instring.trim();
                token = instring.split(delim);
                if (token[0].length() != 0) {
                    int len = token.length;
                    if (len == 2) {
                        try {
                            if (token[0].equals("optimize")) {
                                if (token[1].equals("yes")) {
                                    sp.optmiz = 1;
                                } else {
                                    sp.optmiz = 0;
                                }
                            } else if (token[0].equals("autoassign")) {
                                if (token[1].equals("yes")) {
                                    sp.autasn = 1;
                                } else {
                                    sp.autasn = 0;
                                }
                            } else if (token[0].equals("autoignore")) {
                                if (token[1].equals("yes")) {
                                    sp.autdel = 1;
                                } else {
                                    sp.autdel = 0;
                                }
                            } else if (token[0].equals("linewidth")) {
                                // This key sets group_linewidth; the '##$LWIDTH' key in the second
                                // pass sets the separate linewidth field.
                                sp.group_linewidth = Double.parseDouble(token[1]);
                            } else if (token[0].equals("iterations")) {
                                sp.itrlim = Integer.parseInt(token[1]);
                            } else if (token[0].equals("rmslimit")) {
                                sp.rmslim = Double.parseDouble(token[1]);
                            } else if (token[0].equals("assignrms")) {
                                sp.asnrms = Double.parseDouble(token[1]);
                            } else if (token[0].equals("assignlimit")) {
                                sp.asnlim = Double.parseDouble(token[1]);
                            } else if (token[0].equals("ignorelimit")) {
                                sp.ignlim = Double.parseDouble(token[1]);
                            } else if (token[0].equals("rangefraction")) {
                                sp.rngfra = Double.parseDouble(token[1]);
                            } else if (token[0].equals("assignmod")) {
                                sp.asnmod = Integer.parseInt(token[1]);
                            }
                        } catch (Exception ex) {
                            // A malformed number in any option stops the whole read with -1.
                            Util.show_and_log("conversion error spin system file", ex.getMessage());
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return -1;
                        }
                    }
                }
            }
            // Every line of this section overwrites the title, including the blank line that
            // opened it, so the last line before the next blank line wins.
            if (status_flag == TITLE) {
                String title = instring;
                // if experimental data has been loaded then the title will be set later
                // disregard it here
                if (gp.data_array == null) {
                    gp.plot_title = title;
                }
            }
            if (status_flag == SHIFTS) {
                if ((token.length > 0) && (instring.length() != 0)) {
                    char[] ch = token[0].toCharArray();
                    // 'species X spin 2' sets species X with spin 2 for the shifts that follow;
                    // 'species X' alone, or with a third token other than 'spin', resets the spin
                    // to 1.
                    if (token[0].equals("species")) {
                        if (token.length > 1) {
                            species = token[1];
                        }
                        species_spin = 1;
                        if (token.length > 2) {
                            if (token[2].equals("spin")) {
                                try {
                                    species_spin = Integer.parseInt(token[3]);
                                } catch (Exception ex) {
                                    Util.show_and_log("conversion error: spin system file:" + token[3], ex.getMessage());
                                    try {
                                        br.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return -1;
                                }
                            } else {
                                species_spin = 1;
                            }
                        }
                    } else {
                        // A shift line starts with a digit. For example, '1 512.0 name Ha' stores
                        // type '1', frequency 512.0 and label 'Ha' in slot i. The slot comes from
                        // line order, not from the leading number. A line without a 'name' token
                        // keeps the empty label and cannot be found by label later.
                        if (ch.length > 0 && is_digit(ch[0]) && tempstring.length() != 0) {
                            sp.shifts[i].type = token[0];
                            try {
                                // The file holds Hz, the internal unit in either shift unit.
                                sp.shifts[i].freq = Double.parseDouble(token[1]);  // internal units
                            } catch (Exception ex) {
                                // A bad frequency also ends the read with -1.
                                Util.log_error("conversion error: spin system file: " + fileName, ex.getMessage());
                                try {
                                    br.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return -1;
                            }
                            sp.shifts[i].species = species;
                            sp.shifts[i].spin = species_spin;
                            if (token.length > 3 && token[2].equals("name")) {
                                sp.shifts[i].label = token[3];
                            }
                            i++;
                            sp.n_shifts++;
                        }
                    }
                }
            }
            if (status_flag == COUPLINGS) {
                if (tempstring.length() != 0 && token.length > 0 && token[0].length() > 0) {
                    char[] ch = token[0].toCharArray();
                    // The numeric form reads the first two characters of the first token as
                    // one-based shift numbers. For example, '23 6.5' sets value[1][2] to 6.5, so
                    // only shifts 1 to 9 can be addressed this way. A one-character token throws
                    // inside the try block and returns -1.
                    if (is_digit(ch[0])) {
                        int index1;
                        String index1_string;
                        String index2_string;
                        try {
                            index1_string = String.valueOf(ch[0]);
                            index1 = Integer.parseInt(index1_string);
                            index2_string = String.valueOf(ch[1]);
                            int index2 = Integer.parseInt(index2_string);
                            sp.j_coupling.value[index1 - 1][index2 - 1] = Double.parseDouble(token[1]);
                        } catch (Exception ex) {
                            Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return -1;
                        }
                    } else {
                        // Label form, e.g. 'j(Ha,Hb) 6.5'. The name is stripped of every 'j', '('
                        // and ')' character, split on commas, and each label is looked up among
                        // the shifts read so far. The labels keep the order they are written in.
                        // First tokens that start with anything else are ignored.
                        if (ch[0] == 'j' && ch[1] == '(') {
                            ch[0] = ' ';
                            ch[1] = ' ';
                            ch[token[0].length() - 1] = ' ';
                            temp = token[0].replace('j', ' ');
                            temp = temp.replace('(', ' ');
                            temp = temp.replace(')', ' ');
                            temp = temp.trim();
                            String[] j_tokens = temp.split(delim2);
                            int index1 = label_to_index(j_tokens[0], sp);
                            int index2 = label_to_index(j_tokens[1], sp);
                            try {
                                sp.j_coupling.value[index1][index2] = Double.parseDouble(token[1]);
                            } catch (Exception ex) {
                                Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                                try {
                                    br.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return -1;
                            }
                        } else {
                            // The d(...) form writes d_coupling with the smaller index first, so
                            // d(Hb,Ha) and d(Ha,Hb) both land in the same upper-triangle cell.
                            if (ch[0] == 'd' && ch[1] == '(') {
                                ch[0] = ' ';
                                ch[1] = ' ';
                                ch[token[0].length() - 1] = ' ';
                                temp = token[0].replace('d', ' ');
                                temp = temp.replace('(', ' ');
                                temp = temp.replace(')', ' ');
                                temp = temp.trim();
                                String[] d_tokens = temp.split(delim2);
                                int index1 = label_to_index(d_tokens[0], sp);
                                int index2 = label_to_index(d_tokens[1], sp);
                                if (index1 > index2) {
                                    int i_temp = index1;
                                    index1 = index2;
                                    index2 = i_temp;
                                }
                                try {
                                    sp.d_coupling.value[index1][index2] = Double.parseDouble(token[1]);
                                } catch (Exception ex) {
                                    Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                                    try {
                                        br.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return -1;
                                }
                            }
                        }
                    }
                }
            }
            // Marks which parameters the fit may change; only the first token of each line is
            // read. '3' flags shift 3, '12' flags the coupling between shifts 1 and 2, and
            // v(label), j(a,b) and d(a,b) do the same by label, with d again stored smaller index
            // first.
            if (status_flag == PARAMETERS) {
                if (tempstring.length() != 0) {
                    char[] ch = token[0].toCharArray();
                    if (is_digit(ch[0]) && (token[0].length() == 1)) {
                        int index1; 
                        try {
                            index1 = Integer.parseInt(token[0]);
                        } catch (Exception ex) {
                            Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return -1;
                        }
                        sp.shifts[index1 - 1].iterate = true;
                    } else if (is_digit(ch[0]) && (token[0].length() == 2)) {
                        int index1, index2;
                        try {
                            String index1_string = String.valueOf(ch[0]);
                            index1 = Integer.parseInt(index1_string);
                            String index2_string = String.valueOf(ch[1]);
                            index2 = Integer.parseInt(index2_string);
                        } catch (Exception ex) {
                            Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return -1;
                        }
                        sp.j_coupling.iterate[index1 - 1][index2 - 1] = true;
                    } else if (ch[0] == 'v' && ch[1] == '(') {
                        ch[0] = ' ';
                        ch[1] = ' ';
                        ch[token[0].length() - 1] = ' ';
                        temp = token[0].replace('v', ' ');
                        temp = temp.replace('(', ' ');
                        temp = temp.replace(')', ' ');
                        temp = temp.trim();
                        String index1_label = temp;
                        int index1 = label_to_index(index1_label, sp);          
                        sp.shifts[index1].iterate = true;
                    } else if (ch[0] == 'j' && ch[1] == '(') {
                        ch[0] = ' ';
                        ch[1] = ' ';
                        ch[token[0].length() - 1] = ' ';
                        temp = token[0].replace('j', ' ');
                        temp = temp.replace('(', ' ');
                        temp = temp.replace(')', ' ');
                        temp = temp.trim();
                        String[] j_tokens = temp.split(delim2);
                        int index1 = label_to_index(j_tokens[0], sp);
                        int index2 = label_to_index(j_tokens[1], sp);                    
                        sp.j_coupling.iterate[index1][index2] = true;
                    } else if (ch[0] == 'd' && ch[1] == '(') {
                        ch[0] = ' ';
                        ch[1] = ' ';
                        ch[token[0].length() - 1] = ' ';
                        temp = token[0].replace('d', ' ');
                        temp = temp.replace('(', ' ');
                        temp = temp.replace(')', ' ');
                        temp = temp.trim();
                        String[] d_tokens = temp.split(delim2);
                        int index1 = label_to_index(d_tokens[0], sp);
                        int index2 = label_to_index(d_tokens[1], sp);
                        if (index1 > index2) {
                            int i_temp = index1;
                            index1 = index2;
                            index2 = i_temp;
                        }
                        sp.d_coupling.iterate[index1][index2] = true;
                    }
                }
            }

        }
        try {
            br.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The second pass runs only for calc modes 0 and 1 and scans every line regardless of
        // section. In the options, shift, coupling and flag sections a '##$' line matches no
        // first-pass branch, so such lines can sit there without side effects.
        if (sp.calc_mode == 1 || sp.calc_mode == 0) {
            try {
                br = new BufferedReader(new FileReader(fileName));
            } catch (Exception ex) {
                Util.show_and_log("ReadSpins.read(), cannot open: " + fileName, ex.getMessage());
                return -1;
            }

            while (true) {

                try {
                    instring = br.readLine();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Util.show_and_log("ReadSpins.read(), read error: " + fileName, ex.getMessage());
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return -2;
                }
                if (instring == null) {
                    break;
                }
                if (instring.length() > 3) {    // minimum possible data
                    try {
                        // Each line is tested against every key. A parse failure is logged and
                        // only that line is skipped, unlike in the first pass, so the method still
                        // returns 1.
                        token = instring.split(delim);

                        // RC uses the one-based entries [1][2], [1][3] and [2][3]; e.g.
                        // '##$RC[1][2]= 0.4' sets sp.rc[1][2] to 0.4.
                        if (token[0].equals("##$RC[1][2]")) {
                            sp.rc[1][2] = Double.parseDouble(token[1]);
                        }
                        if (token[0].equals("##$RC[1][3]")) {
                            sp.rc[1][3] = Double.parseDouble(token[1]);
                        }
                        if (token[0].equals("##$RC[2][3]")) {
                            sp.rc[2][3] = Double.parseDouble(token[1]);
                        }
                        if (token[0].equals("##$T2")) {
                            sp.t2 = Double.parseDouble(token[1]);
                        }
                        // Only the integer 1 turns mu on and any other integer turns it off; a
                        // value that is not an integer throws first and leaves mu unchanged.
                        if (token[0].equals("##$MU")) {
                            int k = Integer.parseInt(token[1]);
                            if (k == 1) {
                                sp.mu = true;
                            } else {
                                sp.mu = false;
                            }
                        }
                        if (token[0].equals("##$NCONFIG")) {
                            sp.nconfig = Integer.parseInt(token[1]);
                        }
                        // Needs five integers after the key, stored at positions 1 to 5 of the
                        // row. With fewer tokens, the entries parsed before the failure stay set
                        // and the rest keep their earlier values.
                        if (token[0].equals("##$PVEC2")) {
                            sp.ie[2][1] = Integer.parseInt(token[1]);
                            sp.ie[2][2] = Integer.parseInt(token[2]);
                            sp.ie[2][3] = Integer.parseInt(token[3]);
                            sp.ie[2][4] = Integer.parseInt(token[4]);
                            sp.ie[2][5] = Integer.parseInt(token[5]);
                        }
                        if (token[0].equals("##$PVEC3")) {
                            sp.ie[3][1] = Integer.parseInt(token[1]);
                            sp.ie[3][2] = Integer.parseInt(token[2]);
                            sp.ie[3][3] = Integer.parseInt(token[3]);
                            sp.ie[3][4] = Integer.parseInt(token[4]);
                            sp.ie[3][5] = Integer.parseInt(token[5]);
                        }

                        // Populations also use one-based positions 1 to 3.
                        if (token[0].equals("##$POP[1]")) {
                            sp.pop[1] = Double.parseDouble(token[1]);
                        }
                        if (token[0].equals("##$POP[2]")) {
                            sp.pop[2] = Double.parseDouble(token[1]);
                        }
                        if (token[0].equals("##$POP[3]")) {
                            sp.pop[3] = Double.parseDouble(token[1]);
                        }

                        if (token[0].equals("##$LWIDTH")) {
                            sp.linewidth = Double.parseDouble(token[1]);
                        }

                    } catch (Exception ex) {
                        Util.show_and_log("parsing: " + instring, ex.getMessage());
                    }
                }
            }
            try {
                br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached once the first pass has finished, whether or not the second pass ran.
        return 1;
    }

    /**
     * Returns the position of the first shift whose label equals the given string, searching only
     * the n_shifts read so far. A label that is not found gives 0, so an unknown label addresses
     * the first shift instead of failing.
     */
    private static int label_to_index(String label_string, SimPar sp) {
        int index = 0;
        for (int i = 0; i < sp.n_shifts; i++) {
            if (label_string.equals(sp.shifts[i].label)) {
                index = i;
                break;
            }
        }
        return index;

    }

    /**
     * True when Double.parseDouble accepts the string, which includes forms such as '1e3', 'NaN'
     * or a number with surrounding spaces. False for null and any other text, because the
     * exception is caught.
     */
    private static boolean is_float(String s) {
        try {
            Double.parseDouble(s);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * True for characters that Integer.parseInt reads as a one-digit number, namely '0' to '9' and
     * other Unicode decimal digits. A lone sign, a letter or a space gives false.
     */
    private static boolean is_digit(char c) {
        try {
            Integer.parseInt(Character.toString(c));
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

}
