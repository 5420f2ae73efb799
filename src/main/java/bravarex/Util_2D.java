/*
 * Static helpers for two-dimensional spectra, all working through the shared global_par and
 * data_par objects rather than return values. Rows or columns are copied from the raw matrix
 * gp.ser or the processed matrices rows_real/rows_imag into gp.proc_buffer or the display arrays
 * (with sign flips chosen by data format and acquisition mode), and processed rows are written
 * back. Other methods allocate and drop the row matrices and find maxima, noise and integrals.
 * They also build contour levels and colours and fill the F1/F2 projection traces.
 * calc_default_levels_2D reads data_max_2D and data_noise, which calc_scale_factors_2D sets from
 * the row matrices.
 */
package bravarex;

public class Util_2D {
    
    /**
     * Copies row `row` of gp.ser into gp.proc_buffer as interleaved real/imaginary values; returns
     * false only when no ser matrix is loaded.
     */
    public static boolean load_fid_2D_dir(int row, global_par gp, data_par p, data_par q) {

        if(gp.ser == null){
            return false;
        }

        // Clearing first leaves every position past td_eff at zero, so a short row is zero-filled
        // rather than keeping the previous row's values.
        Util.zero_array(gp.proc_buffer);

        // td_eff counts float values, not complex points, and is capped at 2*p.SI; e.g. TD=4096
        // and SI=1024 gives td_eff=2048, i.e. 1024 complex points.
        if(q.TD <= 2*p.SI)
            q.td_eff = q.TD;
        else
            q.td_eff = 2*p.SI;

        for(int i=0; i < q.td_eff; i++)
            gp.proc_buffer[i] = gp.ser[row][i];

        // Odd indices hold the imaginary parts, so negating them conjugates the row for these
        // formats, or when REVERSE is set.
        if(q.data_type == SW_main.data_types.VNMR ||
           q.data_type == SW_main.data_types.TECMAG ||
           q.data_type == SW_main.data_types.JEOL  ||
           p.REVERSE)
            for(int i=1; i < q.td_eff; i=i+2)
                gp.proc_buffer[i] = -gp.proc_buffer[i];

        // For sequential acquisition, elements 1 and 2 of each group of four are negated (indices
        // 1,2,5,6,9,10,...).
        if(q.aq_mode == SW_main.det_modes.SEQ){
            for(int i=0; i < q.td_eff; i=i+4){
                gp.proc_buffer[i+1] = -gp.proc_buffer[i+1];
                gp.proc_buffer[i+2] = -gp.proc_buffer[i+2];
            }
        }
        return true;
    }

    /**
     * Builds one indirect-dimension time series from column `column`: consecutive rows supply the
     * real and imaginary parts of each complex point.
     */
    public static boolean load_fid_2D_ind(int column, float[][] rows, global_par gp,
                                       data_par p_ind, data_par q_ind) {

        if(rows == null || gp.proc_buffer == null){
            Util.show_and_log("load_fid_2D_f1(): Space allocation error: rows matrix or proc_buffer null");
            return false;
        }

        Util.zero_array(gp.proc_buffer);

        int td;
        // Unlike the direct loader, the cap here is SI values, not 2*SI; e.g. TD=512 and SI=256
        // copies 256 rows, i.e. 128 complex points.
        if(q_ind.TD <= q_ind.SI)
            td = q_ind.TD;
        else
            td = q_ind.SI;
        // Row i gives the real part and row i+1 the imaginary part of point i/2, so td is stepped
        // by two.
        for(int i=0; i < td; i=i+2) {
            gp.proc_buffer[i] = rows[i][column];
            if(p_ind.REVERSE)
                gp.proc_buffer[i+1] = -rows[i+1][column];
            else
                gp.proc_buffer[i+1] = rows[i+1][column];
        }
        // For States-TPPI every second complex point is negated, i.e. indices 2,3,6,7,10,11,...
        if(p_ind.MC2 == SW_main.det_modes_IND.STATES_TPPI){ // states-tppi
            for(int i=0; i < td; i=i+4){
                gp.proc_buffer[i+2] = -gp.proc_buffer[i+2];
                gp.proc_buffer[i+3] = -gp.proc_buffer[i+3];
            }
        }
        return true;
    }

    /**
     * Variant for data already split into rows_real and rows_imag: both parts of point k come from
     * row k of the two matrices, so no row pairing is needed.
     */
    public static boolean load_fid_2D_ind_QF(int column, global_par gp,
                                          data_par p, data_par q, data_par p_ind, data_par q_ind) {

        if(gp.rows_real == null || gp.rows_imag == null || gp.proc_buffer == null){
            Util.show_and_log("load_fid_2D_f1_QF(): Space allocation error: rows matrix or proc_buffer null");
            return false;
        }

        boolean reverse;
        if(q.data_type == SW_main.data_types.VNMR)  // VNMR data uses the opposite sign convention
            reverse = !p_ind.REVERSE;
        else
            reverse = p_ind.REVERSE;
        Util.zero_array(gp.proc_buffer);

        int td;
        // Here td is twice the row count; e.g. TD=128 and SI=256 gives td=256 values taken from
        // 128 rows.
        if(q_ind.TD <= p_ind.SI)
            td = 2*q_ind.TD;
        else
            td = 2*p_ind.SI;
        for(int i=0; i < td; i=i+2){
            gp.proc_buffer[i] = gp.rows_real[i/2][column];
            if(reverse)
                gp.proc_buffer[i+1] = -gp.rows_imag[i/2][column];
            else
                gp.proc_buffer[i+1] = gp.rows_imag[i/2][column];
        }
        return true;
    }

    /**
     * Splits a raw ser row into separate real and imaginary display arrays; the display mode is
     * switched to FID even when no ser data exists.
     */
    public static void load_display_2D_ser(int row, global_par gp, data_par q) {

        gp.display_mode = SW_main.modes.MODE_FID;
        if(gp.ser == null){
            return;
        }
        int n;
        // n = min(TD, SI) float values, giving n/2 complex points; e.g. TD=2048 and SI=1024 fills
        // 512 entries of each array.
        if(q.TD >= q.SI)
            n = q.SI;
        else
            n = q.TD;

        int j=0;
        // Any exception, such as a row shorter than n, is logged and leaves the arrays only partly
        // filled.
        try {
            for(int i=0; i < n; i=i+2 ){
                gp.data_array[j] = gp.ser[row][i];
                gp.i_data_array[j] = gp.ser[row][i+1];
                j++;
            }
        } catch (Exception ex){
            Util.show_and_log("load_display_2D_ser(): ", ex.getMessage());
        }
    }

    /**
     * Puts processed row `row` into data_array/i_data_array so the 1D tools can work on it;
     * store_row_direct writes it back.
     */
    public static void load_display_2D_direct(int row, global_par gp,
                                               data_par p, data_par q) {

        // The working arrays are freed and reallocated before the copy, so the row lands in arrays
        // built from p and q instead of stale ones.
        Util.free_proc(gp);
        Util.alloc_proc(gp, p, q);

        if(gp.rows_real != null) {
            for(int i=0; i < q.SI; i++)
                gp.data_array[i] = gp.rows_real[row][i];
        }
        if(gp.rows_imag != null) {
            for(int i=0; i < q.SI; i++)
                gp.i_data_array[i] = gp.rows_imag[row][i];
        }
    }

    /**
     * Writes the edited display arrays back into row `row`, narrowing each value to float, then
     * reallocates the working arrays for the next row.
     */
    public static void store_row_direct(int row, global_par gp,
                                               data_par p, data_par q) {

        if(gp.rows_real != null)
            for(int i=0; i < q.SI; i++)
                gp.rows_real[row][i] = (float) gp.data_array[i];

        if(gp.rows_imag != null)
            for(int i=0; i < q.SI; i++)
                gp.rows_imag[row][i] = (float) gp.i_data_array[i];

        Util.free_proc(gp);
        Util.alloc_proc(gp, p, q);
    }

    /**
     * Each flag selects one of the four matrices to drop; a dropped matrix is only dereferenced,
     * so its memory is reclaimed by the garbage collector.
     */
    public static void free_rows(boolean rr, boolean ri, boolean ir, boolean ii, global_par gp){

        if(gp.rows_real != null && rr)
            gp.rows_real = null;
        if(gp.rows_imag != null && ri)
            gp.rows_imag = null;
        if(gp.irows_real != null && ir)
            gp.irows_real = null;
        if(gp.irows_imag != null && ii)
            gp.irows_imag = null;
    }

    /**
     * Creates the four matrices as [row_size][col_size]: the first index runs over the indirect
     * dimension, the second over the direct one, matching the sizes stored in q_ind.SI and q.SI.
     */
    public static void alloc_rows(int row_size, int col_size, global_par gp,
                                                       data_par q, data_par q_ind){

        gp.rows_real = new float[row_size][col_size];
        gp.rows_imag = new float[row_size][col_size];
        gp.irows_real = new float[row_size][col_size];
        gp.irows_imag = new float[row_size][col_size];
        for(int i=0; i < row_size; i++)
            for(int j=0; j < col_size; j++){
                gp.rows_real[i][j] = 0.0f;
                gp.rows_imag[i][j] = 0.0f;
                gp.irows_real[i][j] = 0.0f;
                gp.irows_imag[i][j] = 0.0f;
            }
        // Later loops bound rows by q_ind.SI and columns by q.SI, so these must match the new
        // matrix shape.
        q.SI = col_size;
        q_ind.SI = row_size;
    }

    public static void free_ser(global_par gp){

        gp.ser = null;
    }

    public static void zero_array(int row_size, int col_size, float[][] array){

        for(int i=0; i < row_size; i++)
            for(int j=0; j < col_size; j++)
                array[i][j] = 0.0f;
    }

    /**
     * Returns the largest absolute value over the first sizeIndirect rows and sizeDirect columns;
     * all-zero data gives 0.
     */
    public static double max_2D(float[][] array, int sizeDirect, int sizeIndirect){

        double max = 0.0;

        try{
            for(int i=0; i < sizeIndirect; i++)
                for(int j=0; j < sizeDirect; j++)
                    if(Math.abs(array[i][j]) > max)
                        max = Math.abs(array[i][j]);

            return max;
        } catch(Exception ex) {
            Util.log_error("max_2D(): " + ex.getMessage());
            // On any exception, such as indices past the array, a fixed 10000.0 is returned after
            // logging, so callers always get a usable scale.
            return 10000.0;
        }

    }

    /**
     * Same search over a rectangle with half-open ranges: columns x_start..x_end-1 and rows
     * y_start..y_end-1.
     */
    public static double max_2D(float[][] array, int x_start, int y_start, int x_end, int y_end){

        double max = 0.0;

        try{
            for(int i=y_start; i < y_end; i++)
                for(int j=x_start; j < x_end; j++)
                    if(Math.abs(array[i][j]) > max)
                        max = Math.abs(array[i][j]);

            return max;
        } catch(Exception ex) {
            Util.log_error("max_2D(): " + ex.getMessage());
            return 10000.0;
        }

    }


    /**
     * Searches the raw ser matrix: q_ind.TD rows of q.TD values each, with the same 10000 fallback
     * on error.
     */
    public static double max_ser(global_par gp, data_par q, data_par q_ind){

        double max = 0;
        try{
            for(int i=0; i < q_ind.TD; i++)
                for(int j=0; j < q.TD; j++)
                    if(Math.abs(gp.ser[i][j]) > max)
                        max = Math.abs(gp.ser[i][j]);

            return max;
        } catch (Exception ex){
            Util.log_error("max_ser(): " + ex.getMessage());
            return 10000;
        }
    }

    /**
     * Estimates noise from two 10 by 4 corner patches of rows_real (first 10 columns of the first
     * 4 rows, last 10 columns of the last 4 rows), taking the spread of each patch about its own
     * mean and averaging the two.
     */
    public static double noise_2D(global_par gp, data_par q, data_par q_ind) {

        double rmsr, rmsl, sum, avgr, avgl;

        try{

        // find for right side

            sum = 0;

            for(int i=0; i < 10; i++)
                for(int j=0; j < 4; j++)
                    sum += gp.rows_real[j][i];

            // Each patch holds 10*4 = 40 points, hence the divisor.
            avgr = sum/40.0;
            sum = 0;

        // find for left side

            for(int i= q.SI-10; i < q.SI; i++)
                for(int j= q_ind.SI-4; j < q_ind.SI; j++)
                    sum += gp.rows_real[j][i];

            avgl = sum/40.0;
            sum = 0;

        // now do right side again

            for(int i=0; i < 10; i++)
                for(int j=0; j < 4; j++)
                    sum += (avgr-gp.rows_real[j][i])*(avgr-gp.rows_real[j][i]);

            // The rms is the root of the mean squared deviation. With every deviation equal to 1,
            // sum=40 and rms=sqrt(40/40)=1.
            rmsr = Math.sqrt(sum/40.0);
            sum = 0;

        // now do left side again

            for(int i= q.SI-10; i < q.SI; i++)
                for(int j= q_ind.SI-4; j < q_ind.SI; j++)
                    sum += (avgl-gp.rows_real[j][i])*(avgl-gp.rows_real[j][i]);

            rmsl = Math.sqrt(sum/40.0);

        }  catch (Exception ex){
            Util.log_error(ex.getMessage());
            // Matrices smaller than a patch or a null rows_real throw and give 0 noise.
            return 0;
        }

        return (rmsl+rmsr)/2.0;
    }

    /**
     * Sets n_levels positive contour levels and their negative mirror images, starting at a floor
     * of |data_max_2D|/10 raised to 10*data_noise when the noise is larger.
     */
    public static void calc_default_levels_2D(global_par gp) {

        int i;
        double floor;

        floor = Math.abs(gp.data_max_2D)/10.0;
        if(floor < 10.0*gp.data_noise)
            floor = 10.0*gp.data_noise;
        if(gp.level_spacing_increment == SW_main.level_spacing.LINEAR) {
            // Dividing by n_levels+2 keeps the top level below the maximum; e.g. max=1000,
            // floor=100, n_levels=16 gives step 50 and levels 100 to 850.
            double step = (Math.abs(gp.data_max_2D) - floor)/(gp.n_levels+2);
            for(i=0; i < gp.n_levels; i++) {
                gp.pos_level[i].value = floor + i*step;
                gp.neg_level[i].value = -(floor + i*step);
            }
        } else {
            // In the other spacing mode each level is the previous one times level_spacing_factor;
            // e.g. floor 100 and factor 1.2 gives 100, 120, 144, ...
            gp.pos_level[0].value = floor;
            gp.neg_level[0].value = -floor;
            for(i=1; i < gp.n_levels; i++){
                gp.pos_level[i].value = gp.pos_level[i-1].value*gp.level_spacing_factor;
                gp.neg_level[i].value = gp.neg_level[i-1].value*gp.level_spacing_factor;                        
            }
        }
    }

    /**
     * Moves the lowest level by `factor`; in linear mode the top level stays fixed and the levels
     * between are spread evenly again.
     */
    public static void rescale_floor_2D(double factor, global_par gp) {

        int i;
        double floor;
        double abs_range;

        floor = gp.pos_level[0].value*factor;
        // The top level and the range are read before the loop overwrites the levels; e.g. levels
        // 100 to 850, n_levels=16, factor 2 give floor 200, step 650/15 and top 850.
        abs_range = Math.abs(gp.pos_level[gp.n_levels-1].value - floor);

        if(gp.level_spacing_increment == SW_main.level_spacing.LINEAR) {
            double step = abs_range/(gp.n_levels-1);
            for(i=0; i < gp.n_levels; i++) {
                gp.pos_level[i].value = floor + i*step;
                gp.neg_level[i].value = -(floor + i*step);
            }
        } else {
            // In geometric mode only level 0 is scaled and the rest are rebuilt from it, so the
            // top level moves too.
            gp.pos_level[0].value = gp.pos_level[0].value*factor;
            gp.neg_level[0].value = gp.neg_level[0].value*factor;
            for(i=1; i < gp.n_levels; i++){
                gp.pos_level[i].value = gp.pos_level[i-1].value*gp.level_spacing_factor;
                gp.neg_level[i].value = gp.neg_level[i-1].value*gp.level_spacing_factor;
            }
        }
    }

    /**
     * Moves the top level by `factor` while level 0 stays as it is.
     */
    public static void rescale_ceiling_2D(double factor, global_par gp) {

        int i;
        double floor;
        double abs_range;
        double step;

        floor = gp.pos_level[0].value;
        // E.g. floor 100, top 850, n_levels=16, factor 2: range |1700-100| = 1600, step 1600/15,
        // new top 1700.
        abs_range = Math.abs(gp.pos_level[gp.n_levels-1].value*factor - floor);
        step = abs_range/(gp.n_levels-1);

        if(gp.level_spacing_increment == SW_main.level_spacing.LINEAR) {
            for(i=0; i < gp.n_levels; i++) {
                gp.pos_level[i].value = floor + i*step;
                gp.neg_level[i].value = -(floor + i*step);
            }
        } else {
            // In geometric mode the ceiling moves by changing the spacing factor in steps of 0.02;
            // it is lowered only while above 1.04.
            if(factor > 1) {
                gp.level_spacing_factor = gp.level_spacing_factor + 0.02;
            } else if(factor < 1 && gp.level_spacing_factor > 1.04){
                gp.level_spacing_factor = gp.level_spacing_factor - 0.02;
            }
            for(i=1; i < gp.n_levels; i++){
                gp.pos_level[i].value = gp.pos_level[i-1].value*gp.level_spacing_factor;
                gp.neg_level[i].value = gp.neg_level[i-1].value*gp.level_spacing_factor;
            }
        }
    }

    /**
     * Returns the index of the highest positive level that |intensity| strictly exceeds, or -1
     * below level 0; e.g. levels 100,150,200 and intensity -175 give 1.
     */
    public static int calc_level(float intensity, global_par gp){

        int i;
        for(i=gp.n_levels-1; i >= 0; i--){
            if(Math.abs(intensity) > ((float) gp.pos_level[i].value))
                break;
        }
        // An intensity equal to level 0 also ends as -1, since the loop runs down to i=-1 without
        // a break.
        if(Math.abs(intensity) < ((float) gp.pos_level[0].value))
            return -1;

        return i;
    }

    /**
     * Default palette: positive levels go from red toward yellow as green rises, negative levels
     * from green toward blue; past index 8 a blue (or red) component is mixed in.
     */
    public static void calc_default_colors(global_par gp){

        int i;
        // Integer step; n_levels=16 gives 255/15 = 17, so the top positive green is 15*17 = 255.
        int step = (int) ((double) (255)/(gp.n_levels-1));

        for(i=0; i < gp.n_levels; i++){
            int mix_in;
            if(i > 8)
                mix_in = (i-8)*step;
            else
                mix_in = 0;
            // positive first

            gp.pos_level[i].red = 255;
            gp.pos_level[i].green = i*step;
            gp.pos_level[i].blue = mix_in;

            // and negative

            gp.neg_level[i].red = mix_in;
            // step/2 truncates too; with step 17 the negative green falls by 8 per level, down to
            // 255-8*15 = 135 at index 15.
            gp.neg_level[i].green = 255-(step/2)*i;
            gp.neg_level[i].blue = i*step;
        }
    }

    /**
     * Fixed 16-colour ramp for positive levels only, from magenta through blue, cyan, green,
     * yellow and red to pale red; it writes indices 0-15 and leaves neg_level unchanged.
     */
    public static void calc_pos_only_colors(global_par gp){

        gp.pos_level[0].red = 255;
        gp.pos_level[0].green = 0;
        gp.pos_level[0].blue = 255;

        gp.pos_level[1].red = 150;
        gp.pos_level[1].green = 0;
        gp.pos_level[1].blue = 255;

        gp.pos_level[2].red = 0;
        gp.pos_level[2].green = 0;
        gp.pos_level[2].blue = 255;

        gp.pos_level[3].red = 0;
        gp.pos_level[3].green = 255;
        gp.pos_level[3].blue = 255;

        gp.pos_level[4].red = 0;
        gp.pos_level[4].green = 255;
        gp.pos_level[4].blue = 150;

        gp.pos_level[5].red = 0;
        gp.pos_level[5].green = 255;
        gp.pos_level[5].blue = 0;

        gp.pos_level[6].red = 150;
        gp.pos_level[6].green = 255;
        gp.pos_level[6].blue = 0;

        gp.pos_level[7].red = 255;
        gp.pos_level[7].green = 255;
        gp.pos_level[7].blue = 0;

        gp.pos_level[8].red = 255;
        gp.pos_level[8].green = 150;
        gp.pos_level[8].blue = 0;

        gp.pos_level[9].red = 255;
        gp.pos_level[9].green = 75;
        gp.pos_level[9].blue = 0;

        gp.pos_level[10].red = 255;
        gp.pos_level[10].green = 0;
        gp.pos_level[10].blue = 0;

        gp.pos_level[11].red = 255;
        gp.pos_level[11].green = 50;
        gp.pos_level[11].blue = 50;

        gp.pos_level[12].red = 255;
        gp.pos_level[12].green = 100;
        gp.pos_level[12].blue = 100;

        gp.pos_level[13].red = 255;
        gp.pos_level[13].green = 125;
        gp.pos_level[13].blue = 125;

        gp.pos_level[14].red = 255;
        gp.pos_level[14].green = 150;
        gp.pos_level[14].blue = 150;

        gp.pos_level[15].red = 255;
        gp.pos_level[15].green = 175;
        gp.pos_level[15].blue = 175;

    }

    /**
     * Sets data_max, data_max_2D, data_noise and expt_scale from the row matrices when present,
     * otherwise from the 1D data_array.
     */
    public static void calc_scale_factors_2D(global_par gp, data_par q, data_par q_ind){

        if(gp.rows_real != null){
            gp.data_max = Math.abs(Util_2D.max_2D(gp.rows_real, q.SI, q_ind.SI));
            gp.data_max_2D = gp.data_max;
        } else {
            gp.data_max = Math.abs(Util.dscan(gp.data_array, q.SI, 0, q.SI));
        }

        if(gp.rows_real != null)
            gp.data_noise = Util_2D.noise_2D(gp, q, q_ind);
        else
            gp.data_noise = gp.data_max/10.0;

        // A maximum below 1 is replaced by 1.0e7 before dividing, so flat or empty data gets a
        // small scale instead of a huge one.
        if(gp.data_max < 1) gp.data_max = 1.0e7;
        // Scaled this way the largest value spans 80% of dysize.
        gp.expt_scale = 0.8*gp.dysize/gp.data_max;
    }

    /**
     * Copies row `row` of rows_real into the F2 trace; nothing is done when the trace has not been
     * allocated.
     */
    public static void copy_F2_to_trace(int row, global_par gp, data_par q){

        if (gp.f2_trace != null){
            for(int i=0; i < q.SI; i++)
                gp.f2_trace[i] = gp.rows_real[row][i];
        }
    }

    /**
     * Copies column `column` of rows_real into the F1 trace, one value per indirect row.
     */
    public static void copy_F1_to_trace(int column, global_par gp, data_par q_ind){

        if (gp.f1_trace != null){
            for(int i=0; i < q_ind.SI; i++)
                gp.f1_trace[i] = gp.rows_real[i][column];
        }
    }

    /**
     * Places the indirect axis: the carrier offset from SF in Hz plus half the width SW*SFO1.
     */
    public static void auto_ref_ind(global_par gp, data_par p_ind, data_par q_ind){

        p_ind.SF = q_ind.SF;
        // E.g. SFO1 equal to SF, SW=10 and SFO1=100 give offset 500, and freq2 below is 500-1000 =
        // -500, so the axis is centred on the carrier.
        q_ind.offset = (q_ind.SFO1-q_ind.SF)*1.0E6 + q_ind.SW*q_ind.SFO1/2.0;
        gp.freq1_indirect = q_ind.offset;
        gp.freq2_indirect = q_ind.offset - q_ind.SW*q_ind.SFO1;
        gp.new_2D_view = true;
    }

    /**
     * Skyline projection onto F2: for each column it keeps the signed value of largest magnitude
     * found in any row.
     */
    public static void calc_F2_projection(global_par gp, data_par q, data_par q_ind){

        gp.size_f2_trace = q.SI;
        gp.f2_trace = new double[gp.size_f2_trace];

        for(int i=0; i < q.SI; i++)
            gp.f2_trace[i] = 0.0;
        for(int i=0; i < q.SI; i++){
            for(int j=0; j < q_ind.SI; j++){
                if(Math.abs(gp.rows_real[j][i]) > Math.abs(gp.f2_trace[i])){
                    gp.f2_trace[i] = gp.rows_real[j][i];
                }
            }
        }
        gp.hzperpt_f2_trace = q.hzperpt;
        gp.offset_f2_trace = q.offset;
        // The trace is scaled so that data_max_2D spans 80% of ysize_2D.
        gp.f2_trace_scale = (0.8*gp.ysize_2D/gp.data_max_2D);
    }

    /**
     * Skyline projection onto F1: for each row it keeps the signed value of largest magnitude
     * across the columns.
     */
    public static void calc_F1_projection(global_par gp, data_par q, data_par q_ind){

        /** the F1 trace is tilted, so the y trace scale factors should be based on the X
         * size of the window...
         */

        gp.size_f1_trace = q_ind.SI;
        gp.f1_trace = new double[gp.size_f1_trace];

        for(int j=0; j < q_ind.SI; j++)
            gp.f1_trace[j] = 0.0;
        for(int j=0; j < q_ind.SI; j++){
            for(int i=0; i < q.SI; i++){
                if(Math.abs(gp.rows_real[j][i]) > Math.abs(gp.f1_trace[j])){
                    gp.f1_trace[j] = gp.rows_real[j][i];
                }
            }
        }
        gp.hzperpt_f1_trace = q_ind.hzperpt;
        gp.offset_f1_trace = q_ind.offset;
        gp.f1_trace_scale = (0.8*gp.xsize_2D/gp.data_max_2D);
    }

    /**
     * Dividing each term by q_ind.SI makes each F2 point the mean over all rows rather than a
     * plain sum.
     */
    public static void calc_F2_sum(global_par gp, data_par q, data_par q_ind){

        gp.size_f2_trace = q.SI;
        gp.f2_trace = new double[gp.size_f2_trace];

        for(int i=0; i < q.SI; i++)
            gp.f2_trace[i] = 0.0;
        for(int i=0; i < q.SI; i++){
            for(int j=0; j < q_ind.SI; j++){
                gp.f2_trace[i] = gp.f2_trace[i] + (double) gp.rows_real[j][i]/q_ind.SI;
            }
        }
        gp.hzperpt_f2_trace = q.hzperpt;
        gp.offset_f2_trace = q.offset;
        gp.f2_trace_scale = (0.8*gp.ysize_2D/gp.data_max_2D);
    }

    /**
     * Each F1 point is the mean of its row, since every term is divided by q.SI.
     */
    public static void calc_F1_sum(global_par gp, data_par q, data_par q_ind){

        /** the F1 trace is tilted, so the y trace scale factors should be based on the X
         * size of the window...
         */

        gp.size_f1_trace = q_ind.SI;
        gp.f1_trace = new double[gp.size_f1_trace];

        for(int j=0; j < q_ind.SI; j++)
            gp.f1_trace[j] = 0.0;
        for(int j=0; j < q_ind.SI; j++){
            for(int i=0; i < q.SI; i++){
                gp.f1_trace[j] = gp.f1_trace[j] + (double) gp.rows_real[j][i]/q.SI;
            }
        }
        gp.hzperpt_f1_trace = q_ind.hzperpt;
        gp.offset_f1_trace = q_ind.offset;
        gp.f1_trace_scale = (0.8*gp.xsize_2D/gp.data_max_2D);
    }

    /**
     * Sums rows_real over an inclusive box of direct points p1..p2 and indirect points
     * p1_ind..p2_ind; the bounds may be given in either order.
     */
    public static double integ_2D(int p1, int p2, int p1_ind, int p2_ind, global_par gp, data_par q, data_par q_ind){

        int i,j,t;
        double sum;
        if(p1 > p2){
            t = p1;
            p1 = p2;
            p2 = t;
        }
        if(p1_ind > p2_ind){
            t = p1_ind;
            p1_ind = p2_ind;
            p2_ind = t;
        }

        sum = 0.0;

        // The range checks sit in the loop conditions, so indices 0 and SI are never read; a start
        // at or below 0 ends the loop at once and the sum is 0.
        for(i=p1; i <= p2 && i > 0 && i < q.SI; i++){
            for(j=p1_ind; j <= p2_ind && j > 0 && j < q_ind.SI; j++){
                sum = sum + (double) gp.rows_real[j][i];
            }
        }
        return sum;
    }
        
    /**
     * Over the rows listed in slice_no, finds the column in [l, m) with the largest squared
     * magnitude real²+imag²; the first such column wins a tie, and 0 is returned when no value is
     * above zero.
     */
    public static int scan_rows(global_par gp, int l, int m){

        int i,j,k;
        double max;
        double ms;

        k=0;
        max=0;

        for( i=0; i < gp.nslices; i++ ){
            for( j=l; j < m; j++ ){
                ms = gp.rows_real[gp.slice_no[i]][j]*gp.rows_real[gp.slice_no[i]][j] +
                     gp.rows_imag[gp.slice_no[i]][j]*gp.rows_imag[gp.slice_no[i]][j] ;
                if(ms > max){
                    max = ms;
                    k = j;
                }
            }
        }
        return k;
    }

    /**
     * Column counterpart: over the columns in slice_no, finds the row in [l, m) with the largest
     * rows_real²+irows_real² and returns that row index.
     */
    public static int scan_columns(global_par gp, int l, int m){

        int i,j,k;
        double max;
        double ms;

        k=0;
        max=0;

        for( i=0; i < gp.nslices; i++ ){
            for( j=l; j < m; j++ ){
                ms = gp.rows_real[j][gp.slice_no[i]]*gp.rows_real[j][gp.slice_no[i]] +
                     gp.irows_real[j][gp.slice_no[i]]*gp.irows_real[j][gp.slice_no[i]] ;
                if(ms > max){
                    max = ms;
                    k = j;
                }
            }
        }
        return k;
    }

    /*find max intensity within nearby grid points (small box)*/
	
    public static double find_peak(float[][] array, int row, int col, int range, data_par q, data_par q_ind){
        // Returns the signed value of largest magnitude in the (2*range+1)-square box around (row,
        // col); if the box would pass an edge, only the centre value is returned.
        float max = 0.0f;

        if( ((row + range) < q_ind.SI) && ((row - range) >= 0) &&
             ((col + range) < q.SI) && ((col - range) >= 0) ) {
            for(int i=row-range;i<=row+range;i++) {
                for(int j=col-range;j<=col+range;j++) {
                    if(Math.abs(array[i][j]) > Math.abs(max))
                        max = array[i][j];
                }
            }
            return max;
        } else
            return array[row][col];
    }

    /**
     * Returns the first peak, in list order, whose F2 and F1 frequencies both lie within tol
     * pixels converted to Hz, or -1 when none does; e.g. hzperpix=2 and tol=5 accept offsets under
     * 10 Hz.
     */
    public static int closestPeak( global_par gp, double f2, double f1, int tol){

        double tol_f2, tol_f1;
        tol_f2 = gp.hzperpix*tol;
        tol_f1 = gp.hzperpix_f1*tol;

        for(int i=0; i < gp.n_peaks; i++){
            if( Math.abs(gp.peaks[i].freq - f2) < tol_f2 &&
                 Math.abs(gp.peaks[i].freq_f1 - f1) < tol_f1 )
                return i;
        }
        return -1;
    }
}
