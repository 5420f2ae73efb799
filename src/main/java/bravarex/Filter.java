package bravarex;

/**
 * The data is smoothed by a sliding-window convolution in three passes, so the inner loop never
 * has to test for the array edges. At the edges the window is cut short, and each result is
 * divided by the sum of only the coefficients actually used.
 */
public class Filter {
    /*
     * apply_filter is split into 3 sections (start, middle, end of data) to avoid a
     * boundary condition inside the j loop.
     * Note: filter_points must be an odd number. No check done for this.
     */
    public static void apply_filter(
        int npts, // number of complex data points
        double[] data, // either real or imaginary part of data (jax = td)
        double[] convolve, // real or imaginary part of convoluted data
        int width, // size of filter_points
        double[] filter, // the filter function
        double[] sum) // precalculated sum arrays, for scaling - to prevent zero-digit runoffs.
    {
        // For odd width, w2 points lie on each side of the centre. Example: width 5 gives w2 = 2.
        int w2 = width / 2;
        int i;

        // side 1 of data (away from large peaks at around half of data)

        for (i = 0; i < w2; ++i) {
            // sum[w2 + i] is the cumulative total of filter[0..w2+i]. It equals the total of the
            // coefficients used here, filter[w2-i..width-1], only because every filter built in
            // this class is symmetric.
            double d = sum[w2 + i];
            int first = 0;
            // The window is cut on the left. Example: width 5, i = 0 uses data[0..2] with
            // filter[2..4].
            int last = i + w2;
            int k = w2 - i;
            double c = 0;
            for (int j = first; j <= last; ++j) {
                c += data[j] * filter[k];
                ++k;
            }
            convolve[i] = c / d;
        }

        // main loop for whole section of data

        for (i = w2; i < npts - w2; ++i) {
            // sum[width - 1] is the full filter total, so in the middle this is a weighted mean
            // over all width points.
            double d = sum[width - 1];
            int first = i - w2;
            int last = i + w2;
            int k = 0;
            double c = 0;
            for (int j = first; j <= last; ++j) {
                c += data[j] * filter[k];
                ++k;
            }
            convolve[i] = c / d;
        }

        // side 2 of data (close to large peaks at around half of data)
        
        for (i = npts - w2; i < npts; ++i) {
            // The window is cut on the right. At i = npts - w2 it uses width - 1 points,
            // filter[0..width-2], and divides by sum[width-2]. Each later i drops one more point.
            double d = sum[width - 2 - (i + w2 - npts)];
            int first = i - w2;
            int last = npts - 1;
            int k = 0;
            double c = 0;
            for (int j = first; j <= last; ++j) {
                c += data[j] * filter[k];
                ++k;
            }
            convolve[i] = c / d;
        }
    }

    /**
     * This is a half-sine window that is non-zero at both ends. Example: width 3 gives 0.707, 1,
     * 0.707.
     */
    private static void calculate_sine_filter(
        int width, // filter width
        double[] filter, // values of the filter,
        double[] sum) // precalculated sum array - to prevent zero-digit runoffs.
    {	
        double s = 0;
        for (int i = 0; i < width; i++) {
            filter[i] = Math.sin(Math.PI * (i + 1) / (width + 1));
            s = s + filter[i];
            sum[i] = s;
        }
    }

    /**
     * With all weights equal to 1, sum[i] = i + 1 is the point count, so the edges divide down to
     * a plain average.
     */
    private static void calculate_box_filter(
        int width, // filter width
        double[] filter, // values of the filter,
        double[] sum) // precalculated sum array - to prevent zero-digit runoffs.
    {
        for ( int i = 0; i < width; i++) { 
            filter[i] = 1.0;
            sum[i] = (double)(i + 1);
        }
    }

    /**
     * Weights fall linearly from 1 at the centre. Example: width 5 gives 1/3, 2/3, 1, 2/3, 1/3.
     */
    private static void calculate_triangle_filter(
        int width, // filter width
        double[] filter, // values of the filter,
        double[] sum) // precalculated sum array - to prevent zero-digit runoffs.
    {
        double s = 0;
        int w2 = width / 2;

        filter[w2] = 1.0;
        for (int i = 1; i <= w2; i++) {
            filter[w2 + i] = (double) (w2 + 1 - i) / (double) (w2 + 1);
            filter[w2 - i] = filter[w2 + i];
        }

        for (int i = 0; i < width; i++) { 
            s = s + filter[i];
            sum[i] = s;
        }
    }

    /**
     * alpha is chosen so that the end coefficients equal `end`. Example: width 9, w2 = 4, end 0.1
     * gives alpha = ln10/16 ≈ 0.144.
     */
    private static void calculate_gaussian_filter(
        int width, // filter width
        double end, // value of gaussian at end of filter (~0.1)
        double[] filter, // values of the filter,
        double[] sum) // precalculated sum array - to prevent zero-digit runoffs.
    {
        double s = 0;
        int w2 = width / 2;
        double alpha = -Math.log(end) / (double) (w2 * w2);

        filter[w2] = 1.0;
        for (int i = 1; i <= w2; i++) {
            filter[w2 + i] = Math.exp(-alpha * i * i);
            filter[w2 - i] = filter[w2 + i];
        }

        for (int i = 0; i < width; i++) { 
            s = s + filter[i];
            sum[i] = s;
        }
    }

    /**
     * The centre point (i = w2) takes the limit of the sinc, pi*cutoff, which avoids dividing by
     * zero.
     */
    private static void calculate_windowed_sinc_filter(
        int width, // filter width
        double cutoff, // cut-off frequency = 2 * f_cutoff / f_max
        double[] filter, // values of the filter,
        double[] sum) // precalculated sum array - to prevent zero-digit runoffs.
    {	
        // windowed-sinc low-pass filter
        double s = 0;

        int w2 = width / 2;
        for (int i = 0; i < width; i++) {
                if (i + 1 == w2 + 1) {
                    filter[i] = Math.PI * cutoff;
                }
                else {
                    filter[i] = Math.sin(Math.PI * cutoff * (i + 1 - (w2 + 1))) / (i + 1 - (w2 + 1));
                }

                // Hamming window
                filter[i] = filter[i] * (0.54 - 0.46 * Math.cos(2 * Math.PI * (i + 1) / (width + 1)));
                s = s + filter[i];
                sum[i] = s;
        }
    }

    /**
     * The smoothed (convolved) signal is subtracted from the data in place, leaving only the
     * fast-varying part. FILT_NONE leaves the data untouched, and any other unlisted type falls
     * back to a box filter.
     */
    public static void do_filter(
        SW_main.filters type, // type of filter
        int filter_points, // filter width
        int td, // size of fid arrays
        double[] data) // input/output data (interleaved, real, imag,...)
    {
        double[] fid_real;
        double[] fid_imag;

        double[] convolute_real;
        double[] convolute_imag;
        double[] filter;
        double[] sum; // to prevent zero-digit runoffs

        if (type == SW_main.filters.FILT_NONE) {
            return;
        }

        fid_real = new double[td / 2];
        fid_imag = new double[td / 2];

        convolute_real = new double[td / 2];
        convolute_imag = new double[td / 2];
        filter = new double[filter_points];
        sum = new double[filter_points];

        // split input data into real and imaginary arrays

        for (int i = 0, j = 0; i < td -1; i+=2, ++j) {
            fid_real[j] = data[i];
            fid_imag[j] = data[i + 1];
        }
      
        // calculate filter coefficients
        if (type == SW_main.filters.FILT_SINE) {
            calculate_sine_filter(filter_points, filter, sum); 
        }
        else if (type == SW_main.filters.FILT_GAUSS) {
            calculate_gaussian_filter(filter_points, 0.1, filter, sum);
        }
        else if (type == SW_main.filters.FILT_TRIANGLE) {
            calculate_triangle_filter(filter_points, filter, sum);
        }
        else {
            calculate_box_filter(filter_points, filter, sum);
        }

        // The real and imaginary parts are filtered independently, using the same coefficients and
        // sums.
        apply_filter(td / 2, fid_real, convolute_real, filter_points, filter, sum);
        apply_filter(td / 2, fid_imag, convolute_imag, filter_points, filter, sum);

        // subtract convoluted data from fid to give filtered data, and interleave back to output data

        for (int i = 0, j = 0; i < td -1; i+=2, ++j) {
            data[i] = fid_real[j] - convolute_real[j];
            data[i + 1] = fid_imag[j] - convolute_imag[j];
        }
    }
    
}
