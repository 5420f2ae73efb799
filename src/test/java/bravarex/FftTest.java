package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

import bravarex.SW_main.det_modes;

class FftTest
{
	static final int SI = 1024;

	/** FID of exp(+i(w t + ph)) decaying, w in radians per complex point, delayed by 'delay' points */
	static double[] fid( double w, double ph, double delay, int size )
	{
		double[] b = new double[size];
		// Only SI/2 complex points are filled; with size 2 * SI the rest stays zero as zero-fill.
		for( int j = 0; j < SI / 2; j++ )
		{
			// |t| makes a delayed FID rise up to 'delay' and then decay, with a 60-point time
			// constant.
			double t = j - delay, e = Math.exp( -Math.abs( t ) / 60.0 );
			b[2 * j] = e * Math.cos( w * t + ph );
			b[2 * j + 1] = e * Math.sin( w * t + ph );
		}
		return b;
	}

	/**
	 * Index of the largest magnitude; the first one wins on ties.
	 */
	static int peak( double[] re, double[] im )
	{
		int k = 0;
		for( int i = 0; i < re.length; i++ )
			if( Math.hypot( re[i], im[i] ) > Math.hypot( re[k], im[k] ) ) k = i;
		return k;
	}

	/** Forward is exp(+i), unnormalised both ways; the sine table transform is the same as fft(+1). */
	@Test
	void forwardTransformHasPlusSignAndNoScaling()
	{
		int n = 64;
		Random r = new Random( 3 );
		double[] x = new double[2 * n];
		for( int i = 0; i < 2 * n; i++ ) x[i] = r.nextGaussian();
		double[] y = x.clone();
		Fft.fft( y, n, 1 );
		// Every 7th bin against the direct sum is enough to fix both the sign and the scale.
		for( int k = 0; k < n; k += 7 )
		{
			double re = 0, im = 0;
			for( int j = 0; j < n; j++ )
			{
				double a = 2 * Math.PI * j * k / n;
				re += x[2 * j] * Math.cos( a ) - x[2 * j + 1] * Math.sin( a );
				im += x[2 * j] * Math.sin( a ) + x[2 * j + 1] * Math.cos( a );
			}
			assertEquals( re, y[2 * k], 1e-9 );
			assertEquals( im, y[2 * k + 1], 1e-9 );
		}
		Fft.doSineTable( 20 );
		double[] z = x.clone();
		Fft.fftSineTable( z, n );
		assertArrayEquals( y, z, 1e-12 );
		// The inverse is also unscaled, so the round trip gives n times the input.
		Fft.fft( z, n, -1 );
		for( int i = 0; i < 2 * n; i++ ) assertEquals( n * x[i], z[i], 1e-9 );
	}

	/**
	 * A higher frequency lands left of the carrier (index SI/2), as freq_to_index reads it; the same
	 * signal sampled sequentially (real, AQ_mod 2, with the loader's +,-,-,+ signs) gives the same
	 * peak with the same phase.
	 */
	@Test
	void complexAndSequentialDataGiveThePeakAtItsFrequency()
	{
		// 100 bins of the transform. With the carrier at SI/2 = 512, the peak is expected at 412.
		double w = 2 * Math.PI * 100 / SI;     // 100 points above the carrier
		double[] re = new double[SI], im = new double[SI];
		double[] b = fid( w, 0.5, 0, 2 * SI );
		Fft.do_fft( b, SI, SI, det_modes.SIM );
		Fft.extract_data( b, re, im, SI, det_modes.SIM );
		assertEquals( SI / 2 - 100, peak( re, im ) );
		double phase = Math.atan2( im[SI / 2 - 100], re[SI / 2 - 100] );

		// Value j stands at t = j/2 complex dwells. Signs run +, -, -, + over j % 4 = 0..3.
		double[] s = new double[4 * SI];
		for( int j = 0; j < SI; j++ )           // value j sampled at j/2 complex dwells: re, im, re, im ...
		{
			double t = j / 2.0, e = Math.exp( -t / 60.0 );
			s[j] = e * ( j % 2 == 0 ? Math.cos( w * t + 0.5 ) : Math.sin( w * t + 0.5 ) ) * ( j % 4 == 1 || j % 4 == 2 ? -1 : 1 );
		}
		Fft.do_fft( s, SI, SI, det_modes.SEQ );
		Fft.extract_data( s, re, im, SI, det_modes.SEQ );
		assertEquals( SI / 2 - 100, peak( re, im ) );
		assertEquals( phase, Math.atan2( im[SI / 2 - 100], re[SI / 2 - 100] ), 0.05 );
	}

	/** A delayed FID comes out in phase at every peak, from GRPDLY or from the DSPFVS/DECIM table, 1D and 2D rows alike. */
	@Test
	void groupDelayLeavesNoFirstOrderPhase()
	{
		global_par gp = new global_par();
		data_par q = new data_par();
		q.SI = SI;
		q.aq_mode = det_modes.DSP;
		// In the first case GRPDLY gives the delay directly. In the second, GRPDLY -1 leaves it to
		// the DSPFVS 12 / DECIM 16 table, which must come within 3 degrees of 71.625 points.
		double[][] cases = { { 67.9862, 67.9862, 0, 0 }, { 71.625, -1, 12, 16 } };   // delay, GRPDLY, DSPFVS, DECIM
		for( double[] c : cases )
		{
			q.GRPDLY = c[1];
			q.DSPFVS = (int) c[2];
			q.DECIM = c[3];
			// Offsets on both sides of the carrier, so a leftover linear phase shows up as a phase
			// error at least one of them.
			for( int off : new int[] { 300, -200 } )
			{
				double[] b = fid( 2 * Math.PI * off / SI, 0, c[0], 2 * SI );
				Fft.do_fft( b, SI, SI, det_modes.DSP );
				gp.data_array = new double[SI];
				gp.i_data_array = new double[SI];
				Fft.extract_data( b, gp.data_array, gp.i_data_array, SI, det_modes.DSP );
				gp.rows_real = new float[1][SI];
				gp.rows_imag = new float[1][SI];
				for( int i = 0; i < SI; i++ )
				{
					gp.rows_real[0][i] = (float) gp.data_array[i];
					gp.rows_imag[0][i] = (float) gp.i_data_array[i];
				}
				// Called for -1 and for row 0; afterwards both the 1D arrays and rows[0] must be
				// in phase.
				Fft.dsp_phase( -1, gp, q );
				Fft.dsp_phase( 0, gp, q );
				// off = 300 gives k = 212, and off = -200 gives k = 712.
				int k = SI / 2 - off;
				assertEquals( 0, Math.toDegrees( Math.atan2( gp.i_data_array[k], gp.data_array[k] ) ), 3 );
				assertEquals( 0, Math.toDegrees( Math.atan2( gp.rows_imag[0][k], gp.rows_real[0][k] ) ), 3 );
			}
		}
	}

	/** Hilbert transform of the real spectrum rebuilds the imaginary part (and keeps the real part). */
	@Test
	void hilbertTransformRebuildsTheImaginaryPart()
	{
		global_par gp = new global_par();
		data_par q = new data_par();
		q.SI = SI;
		double[] b = fid( 2 * Math.PI * 150 / SI, 0.4, 0, 2 * SI );
		// Halving the first complex point keeps a constant offset out of the real part, which the
		// Hilbert transform could not rebuild.
		b[0] *= 0.5;
		b[1] *= 0.5;
		Fft.do_fft( b, SI, SI, det_modes.SIM );
		double[] re = new double[SI], im = new double[SI];
		Fft.extract_data( b, re, im, SI, det_modes.SIM );
		gp.data_array = re.clone();
		// Imaginary part removed, so do_HT has to create it.
		gp.i_data_array = null;
		Fft.do_HT( gp, null, q );
		double max = 0;
		for( double v : im ) max = Math.max( max, Math.abs( v ) );
		for( int i = 0; i < SI; i++ )
		{
			// Tolerance is 1% of the largest imaginary value, for both parts.
			assertEquals( im[i], gp.i_data_array[i], 0.01 * max );
			assertEquals( re[i], gp.data_array[i], 0.01 * max );
		}
	}
}
