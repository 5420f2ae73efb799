/*
 * Traces contour line segments over a rectangular window of the 2D float matrix gp.rows_real, for
 * positive levels and, unless gp.pos_only is set, for negative levels. do_contours turns the
 * frequency limits in gp into index limits on both axes. When the window is small enough, it first
 * builds a double-resolution copy with interpolate_2D. It then runs one of four cell scanners per
 * level, and each appends one linearly interpolated segment per crossed grid cell to gp.seg_pos or
 * gp.seg_neg. The counts gp.n_segments and gp.n_segments_neg are reset once per call and passed
 * into and returned from every scanner, so all levels accumulate in the same two arrays. Segment
 * coordinates are always in rows_real index units, with x along the column index and y along the
 * row index.
 */
package bravarex;

public class Contour {
    /**
     * Cap on the segment count per sign. Each scanner stops when its count reaches MAX_SEGMENTS -
     * 1, and do_contours checks the same bound before each level.
     */
    public static int MAX_SEGMENTS = 300000;

    /**
     * Rebuilds gp.seg_pos and gp.seg_neg for the frequency window [gp.freq1, gp.freq2] on the
     * direct axis (q) and [gp.freq1_indirect, gp.freq2_indirect] on the indirect axis (q_ind). The
     * direct axis indexes matrix columns and the indirect axis indexes rows. Levels are taken from
     * gp.pos_level and gp.neg_level, and each segment records the index of its level rather than
     * the level value.
     */
    public static void do_contours(global_par gp, data_par q, data_par q_ind){
        int point1,point2,point1_f1,point2_f1;
        // Initialised only so the compiler sees it as definitely assigned before the scan calls.
        // It is replaced by the real buffer when interpolation is used.
        float[][] buff_mat = new float[1][1];
        boolean interp_flag = true;

        // An exception from these conversions is shown and logged, and the method returns before
        // the segment counts are reset. The catch branch returns, so the four indices are
        // definitely assigned afterwards.
        try{    
            // Index of freq1 on the direct axis, widened by one point. For example, offset 10,
            // freq1 8 and hzperpt 0.5 give round(4) - 1 = 3, while freq2 2 gives round(16) + 1 =
            // 17, so the lower frequency maps to the higher index.
            point1 = (int)(Math.round((q.offset - gp.freq1)/q.hzperpt) - 1);
            point2 = (int)(Math.round((q.offset - gp.freq2)/q.hzperpt) + 1);
            point1_f1 = (int)(Math.round((q_ind.offset - gp.freq1_indirect)/q_ind.hzperpt) - 1);
            point2_f1 = (int)(Math.round((q_ind.offset - gp.freq2_indirect)/q_ind.hzperpt) + 1);
        }catch(Exception ex){
            Util.show_and_log("do_contours: " + ex.getMessage());
            return;
        }

        // Only the outer ends are clamped: point1 and point1_f1 up to 0, and point2 and point2_f1
        // down to SI - 1, the last index of their axis.
        if(point1 < 0) point1 = 0;
        if(point2 >= q.SI) point2 = q.SI - 1;
        if(point1_f1 < 0) point1_f1 = 0;
        if(point2_f1 >= q_ind.SI) point2_f1 = q_ind.SI - 1;

        // Limits interpolation by the product of the index spans. A 256 by 256 span gives exactly
        // 65536 and still interpolates, while 257 by 256 scans the raw grid instead. This bounds
        // the size of buff_mat, which holds about four times as many values as the window.
        if(((point2 - point1)*(point2_f1 - point1_f1)) > 65536) interp_flag = false;

        if(interp_flag){
            // Each axis gets 2 * span + 1 entries. For example, point1 3 and point2 5 give 5
            // columns: the even columns 0, 2 and 4 hold samples 3, 4 and 5, and the odd columns
            // hold interpolated values.
            buff_mat = new float[2*(point2_f1 - point1_f1) + 1][2*(point2 - point1) + 1];
            interpolate_2D(gp.rows_real,buff_mat,point1,point2,point1_f1,point2_f1);
        }

        // The counts restart at zero on every call, and the scanners overwrite array entries from
        // index 0 onward.
        gp.n_segments = 0;
        gp.n_segments_neg = 0;

        // i indexes pos_level and neg_level and is stored on each segment. A contour_spacing above
        // 1 skips the levels in between, so for example a spacing of 2 uses levels 0, 2, 4 and so
        // on.
        for(int i = 0;i < gp.n_levels;i += gp.contour_spacing){
            // Stops the whole level loop once either array has reached MAX_SEGMENTS - 1 entries,
            // so later levels are not scanned at all.
            if((gp.n_segments >= (MAX_SEGMENTS - 1)) || (gp.n_segments_neg >= (MAX_SEGMENTS - 1))) return;
            if(interp_flag){
                // The doubled limits address the fine grid. The factor 2.0 makes the scanner
                // divide every coordinate back to rows_real index units, so segments from both
                // branches share one coordinate system.
                gp.n_segments = scan_for_segments_interp(buff_mat,2.0f,2*point1,2*point2,2*point1_f1,2*point2_f1,
                                                         i,gp.n_segments,(float)gp.pos_level[i].value,gp.seg_pos);           
                // With pos_only set, no negative segments are traced and n_segments_neg stays 0.
                if(!gp.pos_only){
                    gp.n_segments_neg = scan_for_segments_neg_interp(buff_mat,2.0f,2*point1,2*point2,2*point1_f1,2*point2_f1,
                                                                     i,gp.n_segments_neg,(float)gp.neg_level[i].value,gp.seg_neg);
                }
            }else{
                // Without interpolation, the scanners read rows_real directly using the clamped
                // limits.
                gp.n_segments = scan_for_segments(gp.rows_real,point1,point2,point1_f1,point2_f1,
                                                  i,gp.n_segments,(float)gp.pos_level[i].value,gp.seg_pos);
                if(!gp.pos_only){
                    gp.n_segments_neg = scan_for_segments_neg(gp.rows_real,point1,point2,point1_f1,point2_f1,
                                                              i,gp.n_segments_neg,(float)gp.neg_level[i].value,gp.seg_neg);
                }
            }
        }
    }

    /**
     * Fills buff_mat with the rows_real window [point1_f1..point2_f1] x [point1..point2] at twice
     * the resolution. Fine cell (2r, 2c) holds original sample (point1_f1 + r, point1 + c). The
     * first pass splines along each original row to fill the odd columns of the even rows. The
     * second pass splines down every fine column to fill the odd rows. buff_mat must be at least
     * (2 * row span + 1) by (2 * column span + 1), as do_contours allocates it.
     */
    public static void interpolate_2D(float [][] rows_real,float [][] buff_mat,
                                      int point1,int point2,int point1_f1,int point2_f1)
    {
        int k;
        double [] x,y,y2;
        int i,j;

        // Number of samples per row. x, y and y2 are filled from index 1, which is why they have n
        // + 1 entries and index 0 is never used.
        int n = point2-point1+1;

        x = new double[n+1];
        y = new double[n+1];
        y2 = new double[n+1];

        for(i =point1_f1;i <=point2_f1;i++){
            k=1;
            for(j = point1;j <= point2;j++){
                // The original sample is copied unchanged to an even fine column.
                buff_mat[(i-point1_f1)*2][(j-point1)*2] = rows_real[i][j];
                // Knot positions are in fine-column units (0, 2, 4, and so on), so splint can be
                // evaluated directly at the odd fine columns.
                x[k] = (j-point1)*2;
                y[k] = rows_real[i][j];
                k++;
            }

            // Create interpolation spline
            Cspline.spline(x, y, n, 1.0e30, 1.0e30, y2);

            // j runs over odd fine-grid values and is shifted to columns 1, 3, up to 2 * (point2 -
            // point1) - 1. With point1 3 and point2 5, this fills columns 1 and 3 from knots at 0,
            // 2 and 4.
            for(j = 2*point1+1;j <= 2*point2;j += 2){
                buff_mat[(i-point1_f1)*2][j-2*point1] = (float)(Cspline.splint(x,y,y2,n,(double)j-2*point1));
            }
        }

        // Second pass, down the columns. Knots are now the even rows, so n is the number of
        // original rows.
        n = point2_f1-point1_f1+1;

        x = new double[n+1];
        y = new double[n+1];
        y2 = new double[n+1];

        // Runs over every fine column, odd ones included. This is why the row pass must come
        // first: its interpolated values on the even rows become this pass's knots.
        for(j = 2*point1;j <= 2*point2;j++){
            k=1;
            for(i = point1_f1;i <= point2_f1;i++){
                x[k] = (i-point1_f1)*2;
                y[k] = buff_mat[(i-point1_f1)*2][j-2*point1];
                k++;
            }

            // This pass passes 0.0 for both end arguments, where the row pass passes 1.0e30, so
            // the two directions are fitted with different end settings.
            Cspline.spline(x,y, n, 0.0, 0.0, y2);

            // Only the odd fine rows are written, so original samples and row-pass values on the
            // even rows are kept.
            for(i = 2*point1_f1+1;i <= 2*point2_f1;i += 2){
                buff_mat[i-2*point1_f1][j-2*point1] = (float)(Cspline.splint(x,y,y2,n,(double)(i)-2*point1_f1));
            }
        }
    }

    /**
     * Scans every grid cell whose top-left corner (i, j) lies in [p1_f1, p2_f1 - 2] x [p1, p2 -
     * 2]. For each cell where exactly one corner, or one side pair of corners, lies on the other
     * side of c_level from the rest, it appends one segment between the two crossed edges. The
     * position along each crossed edge is found by linear interpolation. New segments go into
     * seg_pos from index total onward, and the method returns the new count.
     */
    private static int scan_for_segments(float [][] mat,int p1,int p2,int p1_f1,int p2_f1,
                                         int level,int total,float c_level,Segment [] seg_pos)
    {
        int i,j;
        float i_factor = 0.0f,j_factor = 0.0f;
        float i_factor2 = 0.0f,j_factor2 = 0.0f;

        // Continues the running count from earlier levels so that all levels share one array.
        int n_segments = total;

        for(i = p1_f1; i < (p2_f1-1); i++){
            for(j = p1; j <(p2-1); j++){
                // Checked before every cell, so the array is never written at index MAX_SEGMENTS -
                // 1 or above. The level loop in do_contours sees the returned count and stops.
                if(n_segments >= MAX_SEGMENTS - 1) {
                    Util.show_and_log("Maximum number of contour segments exceeded\nraise minimum level (floor)");
                    return n_segments;
                }

                // The top-left corner a = mat[i][j] differs alone from b = mat[i+1][j], c =
                // mat[i][j+1] and d = mat[i+1][j+1], so the segment joins the top edge to the left
                // edge. For example, a = 10, b = c = d = 2 and level 6 give a factor of (6 - 10) /
                // (2 - 10) = 0.5 on each edge, which yields (j + 0.5, i) to (j, i + 0.5).
                // Comparisons are strict, so a corner equal to c_level, or a saddle where diagonal
                // corners match, matches no branch and adds no segment.
                if(((mat[i][j] > c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] < c_level)) ||
                   ((mat[i][j] < c_level) && (mat[i+1][j] > c_level) &&(mat[i][j+1] > c_level) && (mat[i+1][j+1] > c_level))){
                    // The strict comparisons put the two corners of every edge used in a branch on
                    // opposite sides of c_level, so each divisor is nonzero.
                    if(mat[i][j] != mat[i][j+1]) j_factor = (c_level - mat[i][j])/(mat[i][j+1] - mat[i][j]);
                    if(mat[i][j] != mat[i+1][j]) i_factor = (c_level - mat[i][j])/(mat[i+1][j] - mat[i][j]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j + j_factor;
                    seg_pos[n_segments].y1 = i;
                    seg_pos[n_segments].x2 = j;
                    seg_pos[n_segments].y2 = i + i_factor;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;
                }else if(((mat[i][j] < c_level) && (mat[i+1][j] > c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] < c_level))||
                         ((mat[i][j] > c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j+1] > c_level))){
                    // The bottom-left corner differs alone, so the segment runs from the left edge
                    // to the bottom edge. 1 - (c - b) / (a - b) equals (c - a) / (b - a), which is
                    // the fraction measured from row i.
                    if(mat[i][j] != mat[i+1][j]) j_factor = (c_level - mat[i+1][j])/(mat[i+1][j+1] - mat[i+1][j]);
                    if(mat[i][j] != mat[i+1][j]) i_factor = 1.0f - (c_level - mat[i+1][j])/(mat[i][j] - mat[i+1][j]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j;
                    seg_pos[n_segments].y1 = i + i_factor;
                    seg_pos[n_segments].x2 = j + j_factor;
                    seg_pos[n_segments].y2 = i + 1.0f;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;      
                }else if(((mat[i][j] < c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] > c_level))||
                         ((mat[i][j] > c_level) && (mat[i+1][j] > c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j+1] < c_level))){
                    // The bottom-right corner differs alone, so the segment runs from the right
                    // edge to the bottom edge. Both factors are measured back from the far corner
                    // and flipped with 1 - ..., so they count from column j and row i.
                    if(mat[i+1][j] != mat[i+1][j+1]) j_factor = 1.0f - (c_level - mat[i+1][j+1])/(mat[i+1][j] - mat[i+1][j+1]);
                    if(mat[i][j+1] != mat[i+1][j+1]) i_factor = 1.0f - (c_level - mat[i+1][j+1])/(mat[i][j+1] - mat[i+1][j+1]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j + 1.0f;
                    seg_pos[n_segments].y1 = i + i_factor;
                    seg_pos[n_segments].x2 = j + j_factor;
                    seg_pos[n_segments].y2 = i + 1.0f;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;     
                }else if(((mat[i][j] < c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j+1] < c_level))||
                         ((mat[i][j] > c_level) && (mat[i+1][j] > c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] > c_level))){
                    // The top-right corner differs alone, so the segment runs from the top edge to
                    // the right edge.
                    if(mat[i][j] != mat[i][j+1]) j_factor = 1.0f - (c_level - mat[i][j+1])/(mat[i][j] - mat[i][j+1]);
                    if(mat[i][j+1] != mat[i+1][j+1]) i_factor = (c_level - mat[i][j+1])/(mat[i+1][j+1] - mat[i][j+1]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j + j_factor;
                    seg_pos[n_segments].y1 = i;
                    seg_pos[n_segments].x2 = j + 1.0f;
                    seg_pos[n_segments].y2 = i + i_factor;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;     
                }else if(((mat[i][j] > c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j] < c_level) && (mat[i+1][j+1] < c_level))||
                         ((mat[i][j] < c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j] > c_level) && (mat[i+1][j+1] > c_level))){
                    // The top pair differs from the bottom pair, so the segment crosses the cell
                    // from the left edge to the right edge at two separate row fractions.
                    if(mat[i][j] != mat[i+1][j]) i_factor = (c_level - mat[i][j])/(mat[i+1][j] - mat[i][j]);
                    if(mat[i][j+1] != mat[i+1][j+1]) i_factor2 = (c_level - mat[i][j+1])/(mat[i+1][j+1] - mat[i][j+1]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j;
                    seg_pos[n_segments].y1 = i + i_factor;
                    seg_pos[n_segments].x2 = j + 1.0f;
                    seg_pos[n_segments].y2 = i + i_factor2;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;      
                }else if(((mat[i][j+1] > c_level) && (mat[i+1][j+1] > c_level) && (mat[i][j] < c_level) && (mat[i+1][j] < c_level))||
                         ((mat[i][j+1] < c_level) && (mat[i+1][j+1] < c_level) && (mat[i][j] > c_level) && (mat[i+1][j] > c_level))){
                    // The left pair differs from the right pair, so the segment crosses the cell
                    // from the top edge to the bottom edge at two separate column fractions.
                    if(mat[i][j] != mat[i][j+1]) j_factor = (c_level - mat[i][j])/(mat[i][j+1] - mat[i][j]);
                    if(mat[i+1][j] != mat[i+1][j+1]) j_factor2 = (c_level - mat[i+1][j])/(mat[i+1][j+1] - mat[i+1][j]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j + j_factor;
                    seg_pos[n_segments].y1 = i;
                    seg_pos[n_segments].x2 = j + j_factor2;
                    seg_pos[n_segments].y2 = i + 1.0f;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;      
                }
            }   
        }
        // The returned count becomes gp.n_segments and is passed back as total for the next level.
        return n_segments; 
    }

    /**
     * Same cell cases and interpolation as scan_for_segments, but it writes to seg_neg and reports
     * its own cap message. do_contours passes it a value from neg_level, so negative contours form
     * a separate list with a separate count.
     */
    private static int scan_for_segments_neg(float [][] mat,int p1,int p2,int p1_f1,int p2_f1,
                                             int level,int total,float c_level,Segment [] seg_neg)
    {
        int i,j;
        float i_factor = 0.0f,j_factor = 0.0f;
        float i_factor2 = 0.0f,j_factor2 = 0.0f;
        int n_segments_neg = total;

        for(i = p1_f1; i < (p2_f1-1); i++){
            for(j = p1; j < (p2 - 1); j++){
                if(n_segments_neg >= MAX_SEGMENTS - 1) {
                    Util.show_and_log("Maximum number of negative contour segments exceeded\nraise minimum level (floor)");
                    return n_segments_neg;
                }

                if(((mat[i][j] > c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] < c_level)) ||
                   ((mat[i][j] < c_level) && (mat[i+1][j] > c_level) &&(mat[i][j+1] > c_level) && (mat[i+1][j+1] > c_level))){
                    if(mat[i][j] != mat[i][j+1]) j_factor = (c_level - mat[i][j])/(mat[i][j+1] - mat[i][j]);
                    if(mat[i][j] != mat[i+1][j]) i_factor = (c_level - mat[i][j])/(mat[i+1][j] - mat[i][j]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j + j_factor;
                    seg_neg[n_segments_neg].y1 = i;
                    seg_neg[n_segments_neg].x2 = j;
                    seg_neg[n_segments_neg].y2 = i + i_factor;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;
                }else if(((mat[i][j] < c_level) && (mat[i+1][j] > c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] < c_level))||
                         ((mat[i][j] > c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j+1] > c_level))){
                    if(mat[i][j] != mat[i+1][j]) j_factor = (c_level - mat[i+1][j])/(mat[i+1][j+1] - mat[i+1][j]);
                    if(mat[i][j] != mat[i+1][j]) i_factor = 1.0f - (c_level - mat[i+1][j])/(mat[i][j] - mat[i+1][j]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j;
                    seg_neg[n_segments_neg].y1 = i + i_factor;
                    seg_neg[n_segments_neg].x2 = j + j_factor;
                    seg_neg[n_segments_neg].y2 = i + 1.0f;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;      
                }else if(((mat[i][j] < c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] > c_level))||
                         ((mat[i][j] > c_level) && (mat[i+1][j] > c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j+1] < c_level))){
                    if(mat[i+1][j] != mat[i+1][j+1]) j_factor = 1.0f - (c_level - mat[i+1][j+1])/(mat[i+1][j] - mat[i+1][j+1]);
                    if(mat[i][j+1] != mat[i+1][j+1]) i_factor = 1.0f - (c_level - mat[i+1][j+1])/(mat[i][j+1] - mat[i+1][j+1]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j + 1.0f;
                    seg_neg[n_segments_neg].y1 = i + i_factor;
                    seg_neg[n_segments_neg].x2 = j + j_factor;
                    seg_neg[n_segments_neg].y2 = i + 1.0f;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;     
                }else if(((mat[i][j] < c_level) && (mat[i+1][j] < c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j+1] < c_level))||
                         ((mat[i][j] > c_level) && (mat[i+1][j] > c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j+1] > c_level))){
                    if(mat[i][j] != mat[i][j+1]) j_factor = 1.0f - (c_level - mat[i][j+1])/(mat[i][j] - mat[i][j+1]);
                    if(mat[i][j+1] != mat[i+1][j+1]) i_factor = (c_level - mat[i][j+1])/(mat[i+1][j+1] - mat[i][j+1]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j + j_factor;
                    seg_neg[n_segments_neg].y1 = i;
                    seg_neg[n_segments_neg].x2 = j + 1.0f;
                    seg_neg[n_segments_neg].y2 = i + i_factor;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;     
                }else if(((mat[i][j] > c_level) && (mat[i][j+1] > c_level) && (mat[i+1][j] < c_level) && (mat[i+1][j+1] < c_level))||
                         ((mat[i][j] < c_level) && (mat[i][j+1] < c_level) && (mat[i+1][j] > c_level) && (mat[i+1][j+1] > c_level))){
                    if(mat[i][j] != mat[i+1][j]) i_factor = (c_level - mat[i][j])/(mat[i+1][j] - mat[i][j]);
                    if(mat[i][j+1] != mat[i+1][j+1]) i_factor2 = (c_level - mat[i][j+1])/(mat[i+1][j+1] - mat[i][j+1]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j;
                    seg_neg[n_segments_neg].y1 = i + i_factor;
                    seg_neg[n_segments_neg].x2 = j + 1.0f;
                    seg_neg[n_segments_neg].y2 = i + i_factor2;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;     
                }else if(((mat[i][j+1] > c_level) && (mat[i+1][j+1] > c_level) && (mat[i][j] < c_level) && (mat[i+1][j] < c_level))||
                         ((mat[i][j+1] < c_level) && (mat[i+1][j+1] < c_level) && (mat[i][j] > c_level) && (mat[i+1][j] > c_level))){
                    if(mat[i][j] != mat[i][j+1]) j_factor = (c_level - mat[i][j])/(mat[i][j+1] - mat[i][j]);
                    if(mat[i+1][j] != mat[i+1][j+1]) j_factor2 = (c_level - mat[i+1][j])/(mat[i+1][j+1] - mat[i+1][j]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j + j_factor;
                    seg_neg[n_segments_neg].y1 = i;
                    seg_neg[n_segments_neg].x2 = j + j_factor2;
                    seg_neg[n_segments_neg].y2 = i + 1.0f;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;   
                }
            }   
        }
        return n_segments_neg;
    }

    /**
     * Same cell cases as scan_for_segments, run over the double-resolution buff_mat. p1..p2 and
     * p1_f1..p2_f1 are the doubled rows_real limits. Every coordinate is divided by int_fact, so
     * segments come out in the same rows_real index units as the non-interpolated path.
     */
    private static int scan_for_segments_interp(float [][] mat,float int_fact,int p1,int p2,int p1_f1,int p2_f1,
                                                int level,int total,float c_level,Segment [] seg_pos)
    {
        int i,j,ii,jj;
        float i_factor = 0.0f,j_factor = 0.0f;
        float i_factor2 = 0.0f,j_factor2 = 0.0f;

        int n_segments = total;

        for(i = p1_f1; i < (p2_f1-1); i++){
            for(j = p1; j <(p2-1); j++){
                if(n_segments >= MAX_SEGMENTS - 1) {
                    Util.show_and_log("Maximum number of contour segments exceeded\nraise minimum level (floor)");
                    return n_segments;
                }

                // Maps fine-grid indices to buff_mat positions, whose row 0 and column 0
                // correspond to the doubled window origin.
                ii = i - p1_f1;
                jj = j - p1;

                if(((mat[ii][jj] > c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] < c_level)) ||
                   ((mat[ii][jj] < c_level) && (mat[ii+1][jj] > c_level) &&(mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii][jj+1]) j_factor = (c_level - mat[ii][jj])/(mat[ii][jj+1] - mat[ii][jj]);
                    if(mat[ii][jj] != mat[ii+1][jj]) i_factor = (c_level - mat[ii][jj])/(mat[ii+1][jj] - mat[ii][jj]);
                    seg_pos[n_segments] = new Segment();
                    // With int_fact 2, i = 2 * point1_f1 + 3 and an i_factor of 0.5 give y =
                    // point1_f1 + 1.75, a point inside the original cell.
                    seg_pos[n_segments].x1 = (j + j_factor)/int_fact;
                    seg_pos[n_segments].y1 = i/int_fact;
                    seg_pos[n_segments].x2 = j/int_fact;
                    seg_pos[n_segments].y2 = (i + i_factor)/int_fact;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;
                }else if(((mat[ii][jj] < c_level) && (mat[ii+1][jj] > c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] < c_level))||
                         ((mat[ii][jj] > c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii+1][jj]) j_factor = (c_level - mat[ii+1][jj])/(mat[ii+1][jj+1] - mat[ii+1][jj]);
                    if(mat[ii][jj] != mat[ii+1][jj]) i_factor = 1.0f - (c_level - mat[ii+1][jj])/(mat[ii][jj] - mat[ii+1][jj]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j/int_fact;
                    seg_pos[n_segments].y1 = (i + i_factor)/int_fact;
                    seg_pos[n_segments].x2 = (j + j_factor)/int_fact;
                    seg_pos[n_segments].y2 = (i + 1.0f)/int_fact;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;      
                }else if(((mat[ii][jj] < c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] > c_level))||
                         ((mat[ii][jj] > c_level) && (mat[ii+1][jj] > c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] < c_level))){
                    if(mat[ii+1][jj] != mat[ii+1][jj+1]) j_factor = 1.0f - (c_level - mat[ii+1][jj+1])/(mat[ii+1][jj] - mat[ii+1][jj+1]);
                    if(mat[ii][jj+1] != mat[ii+1][jj+1]) i_factor = 1.0f - (c_level - mat[ii+1][jj+1])/(mat[ii][jj+1] - mat[ii+1][jj+1]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = (j + 1.0f)/int_fact;
                    seg_pos[n_segments].y1 = (i + i_factor)/int_fact;
                    seg_pos[n_segments].x2 = (j + j_factor)/int_fact;
                    seg_pos[n_segments].y2 = (i + 1.0f)/int_fact;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;     
                }else if(((mat[ii][jj] < c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] < c_level))||
                         ((mat[ii][jj] > c_level) && (mat[ii+1][jj] > c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii][jj+1]) j_factor = 1.0f - (c_level - mat[ii][jj+1])/(mat[ii][jj] - mat[ii][jj+1]);
                    if(mat[ii][jj+1] != mat[ii+1][jj+1]) i_factor = (c_level - mat[ii][jj+1])/(mat[ii+1][jj+1] - mat[ii][jj+1]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = (j + j_factor)/int_fact;
                    seg_pos[n_segments].y1 = i/int_fact;
                    seg_pos[n_segments].x2 = (j + 1.0f)/int_fact;
                    seg_pos[n_segments].y2 = (i + i_factor)/int_fact;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;    
                }else if(((mat[ii][jj] > c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj] < c_level) && (mat[ii+1][jj+1] < c_level))||
                         ((mat[ii][jj] < c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj] > c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii+1][jj]) i_factor = (c_level - mat[ii][jj])/(mat[ii+1][jj] - mat[ii][jj]);
                    if(mat[ii][jj+1] != mat[ii+1][jj+1]) i_factor2 = (c_level - mat[ii][jj+1])/(mat[ii+1][jj+1] - mat[ii][jj+1]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = j/int_fact;
                    seg_pos[n_segments].y1 = (i + i_factor)/int_fact ;
                    seg_pos[n_segments].x2 = (j + 1.0f)/int_fact;
                    seg_pos[n_segments].y2 = (i + i_factor2)/int_fact;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;      
                }else if(((mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] > c_level) && (mat[ii][jj] < c_level) && (mat[ii+1][jj] < c_level))||
                         ((mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] < c_level) && (mat[ii][jj] > c_level) && (mat[ii+1][jj] > c_level))){
                    if(mat[ii][jj] != mat[ii][jj+1]) j_factor = (c_level - mat[ii][jj])/(mat[ii][jj+1] - mat[ii][jj]);
                    if(mat[ii+1][jj] != mat[ii+1][jj+1]) j_factor2 = (c_level - mat[ii+1][jj])/(mat[ii+1][jj+1] - mat[ii+1][jj]);
                    seg_pos[n_segments] = new Segment();
                    seg_pos[n_segments].x1 = (j + j_factor)/int_fact;
                    seg_pos[n_segments].y1 = i/int_fact ;
                    seg_pos[n_segments].x2 = (j + j_factor2)/int_fact;
                    seg_pos[n_segments].y2 = (i + 1.0f)/int_fact;
                    seg_pos[n_segments].level = level;
                    n_segments += 1;      
                }
            }   
        }
        return n_segments; 
    }

    /**
     * Negative-level version of scan_for_segments_interp. It reads buff_mat the same way, divides
     * coordinates by int_fact and appends to seg_neg after the total entries already there.
     */
    private static int scan_for_segments_neg_interp(float [][] mat,float int_fact,int p1,int p2,int p1_f1,int p2_f1,
                                                    int level,int total,float c_level,Segment [] seg_neg)
    {
        int i,j,ii,jj;
        float i_factor = 0.0f,j_factor = 0.0f;
        float i_factor2 = 0.0f,j_factor2 = 0.0f;
        int n_segments_neg = total;

        for(i = p1_f1; i < (p2_f1-1); i++){
            for(j = p1; j < (p2 - 1); j++){
                if(n_segments_neg >= MAX_SEGMENTS - 1) {
                    Util.show_and_log("Maximum number of negative contour segments exceeded\nraise minimum level (floor)");
                    return n_segments_neg;
                }

                // Uses the same offset mapping as the positive interpolated scan, so both read the
                // same buff_mat cells for a given fine index.
                ii = i - p1_f1;
                jj = j - p1;

                if(((mat[ii][jj] > c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] < c_level)) ||
                   ((mat[ii][jj] < c_level) && (mat[ii+1][jj] > c_level) &&(mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii][jj+1]) j_factor = (c_level - mat[ii][jj])/(mat[ii][jj+1] - mat[ii][jj]);
                    if(mat[ii][jj] != mat[ii+1][jj]) i_factor = (c_level - mat[ii][jj])/(mat[ii+1][jj] - mat[ii][jj]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = (j + j_factor)/int_fact;
                    seg_neg[n_segments_neg].y1 = i/int_fact;
                    seg_neg[n_segments_neg].x2 = j/int_fact;
                    seg_neg[n_segments_neg].y2 = (i + i_factor)/int_fact;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;
                }else if(((mat[ii][jj] < c_level) && (mat[ii+1][jj] > c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] < c_level))||
                         ((mat[ii][jj] > c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii+1][jj]) j_factor = (c_level - mat[ii+1][jj])/(mat[ii+1][jj+1] - mat[ii+1][jj]);
                    if(mat[ii][jj] != mat[ii+1][jj]) i_factor = 1.0f - (c_level - mat[ii+1][jj])/(mat[ii][jj] - mat[ii+1][jj]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j/int_fact;
                    seg_neg[n_segments_neg].y1 = (i + i_factor)/int_fact;
                    seg_neg[n_segments_neg].x2 = (j + j_factor)/int_fact;
                    seg_neg[n_segments_neg].y2 = (i + 1.0f)/int_fact;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;      
                }else if(((mat[ii][jj] < c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] > c_level))||
                         ((mat[ii][jj] > c_level) && (mat[ii+1][jj] > c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] < c_level))){
                    if(mat[ii+1][jj] != mat[ii+1][jj+1]) j_factor = 1.0f - (c_level - mat[ii+1][jj+1])/(mat[ii+1][jj] - mat[ii+1][jj+1]);
                    if(mat[ii][jj+1] != mat[ii+1][jj+1]) i_factor = 1.0f - (c_level - mat[ii+1][jj+1])/(mat[ii][jj+1] - mat[ii+1][jj+1]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = (j + 1.0f)/int_fact;
                    seg_neg[n_segments_neg].y1 = (i + i_factor)/int_fact;
                    seg_neg[n_segments_neg].x2 = (j + j_factor)/int_fact;
                    seg_neg[n_segments_neg].y2 = (i + 1.0f)/int_fact;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;     
                }else if(((mat[ii][jj] < c_level) && (mat[ii+1][jj] < c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] < c_level))||
                         ((mat[ii][jj] > c_level) && (mat[ii+1][jj] > c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii][jj+1]) j_factor = 1.0f - (c_level - mat[ii][jj+1])/(mat[ii][jj] - mat[ii][jj+1]);
                    if(mat[ii][jj+1] != mat[ii+1][jj+1]) i_factor = (c_level - mat[ii][jj+1])/(mat[ii+1][jj+1] - mat[ii][jj+1]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = (j + j_factor)/int_fact;
                    seg_neg[n_segments_neg].y1 = i/int_fact;
                    seg_neg[n_segments_neg].x2 = (j + 1.0f)/int_fact;
                    seg_neg[n_segments_neg].y2 = (i + i_factor)/int_fact;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;     
                }else if(((mat[ii][jj] > c_level) && (mat[ii][jj+1] > c_level) && (mat[ii+1][jj] < c_level) && (mat[ii+1][jj+1] < c_level))||
                         ((mat[ii][jj] < c_level) && (mat[ii][jj+1] < c_level) && (mat[ii+1][jj] > c_level) && (mat[ii+1][jj+1] > c_level))){
                    if(mat[ii][jj] != mat[ii+1][jj]) i_factor = (c_level - mat[ii][jj])/(mat[ii+1][jj] - mat[ii][jj]);
                    if(mat[ii][jj+1] != mat[ii+1][jj+1]) i_factor2 = (c_level - mat[ii][jj+1])/(mat[ii+1][jj+1] - mat[ii][jj+1]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = j/int_fact;
                    seg_neg[n_segments_neg].y1 = (i + i_factor)/int_fact;
                    seg_neg[n_segments_neg].x2 = (j + 1.0f)/int_fact;
                    seg_neg[n_segments_neg].y2 = (i + i_factor2)/int_fact;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;     
                }else if(((mat[ii][jj+1] > c_level) && (mat[ii+1][jj+1] > c_level) && (mat[ii][jj] < c_level) && (mat[ii+1][jj] < c_level))||
                         ((mat[ii][jj+1] < c_level) && (mat[ii+1][jj+1] < c_level) && (mat[ii][jj] > c_level) && (mat[ii+1][jj] > c_level))){
                    if(mat[ii][jj] != mat[ii][jj+1]) j_factor = (c_level - mat[ii][jj])/(mat[ii][jj+1] - mat[ii][jj]);
                    if(mat[ii+1][jj] != mat[ii+1][jj+1]) j_factor2 = (c_level - mat[ii+1][jj])/(mat[ii+1][jj+1] - mat[ii+1][jj]);
                    seg_neg[n_segments_neg] = new Segment();
                    seg_neg[n_segments_neg].x1 = (j + j_factor)/int_fact;
                    seg_neg[n_segments_neg].y1 = i/int_fact;
                    seg_neg[n_segments_neg].x2 = (j + j_factor2)/int_fact;
                    seg_neg[n_segments_neg].y2 = (i + 1.0f)/int_fact;
                    seg_neg[n_segments_neg].level = level;
                    n_segments_neg += 1;   
                }
            }   
        }
        // The caller stores this as gp.n_segments_neg and passes it back as total for the next
        // level.
        return n_segments_neg;
    }
}
