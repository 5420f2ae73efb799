/*
 * Applies apodization windows in place to the first td values of a time-domain buffer. When real
 * is false, values are interleaved pairs: both members of a pair get the same factor, computed
 * from the pair's even index. The time-based windows use dwell = 1/(2*sw) and acquisition time
 * dwell*td; for sw=5000 and td=1024 these are 1e-4 s and 0.1024 s. The two sine windows run
 * backwards from td and take no real flag.
 */
package bravarex;

public class Wfcn
{
	public static void do_em( double [] buffer, int td, double lb, double sw, boolean real )
	{
		int i;
		// The exponent uses the raw index, not time in seconds. With lb=1 and sw=5000, lb_factor
		// is about 3.14e-4, so index 1000 is scaled by exp(-0.314), about 0.73.
		double lb_factor = lb * Math.PI / 2.0 / sw;
		double t;
		if( real )
		{
			for( i=0; i<td && i<buffer.length; i++ )
			{
				t = (double)i;
				buffer[i] *= Math.exp( -t*lb_factor );
			}
		}
		else
		{
			for( i=0; i<td-1 && i<buffer.length-1; i +=2 )
			{
				t = (double)i;
				buffer[i] *= Math.exp( -t*lb_factor );
				buffer[i+1] *= Math.exp( -t*lb_factor );
			}
		}
	}

	public static void do_gm( double [] buffer, int td, double lb, double gf, double sw, boolean real )
	{
		int i;
		double dwell = 1.0 / ( 2.0 * sw );
		double aqtime = dwell * td;
		double a = lb * Math.PI; 
		// With b negative, the exponent -a*t - b*t*t equals -a*t + a*t*t/(2*gf*aqtime), so its
		// turning point lies at t = gf*aqtime.
		double b = -a / ( 2.0 * gf * aqtime );
		double t;

		if( real )
		{
			for( i=0; i<td && i<buffer.length; i++ )
			{
				t = (double)i * dwell;
				buffer[i] *= Math.exp( -a*t - b*t*t );
			}
		}
		else
		{
			for( i=0; i<td-1 && i<buffer.length-1; i +=2 )
			{
				t = (double)i * dwell;
				buffer[i] *= Math.exp( -a*t - b*t*t );
				buffer[i+1] *= Math.exp( -a*t - b*t*t );
			}
		}
	}

	public static void do_traf( double [] buffer, int td, double lb, double sw, boolean real )
	{
		int i;
		double dwell = 1.0 / ( 2.0 * sw );
		double aqtime = dwell * td;
		double t;
		double E, eps;

		if( real )
		{
			for( i=0; i<td && i<buffer.length; i++ )
			{
				t = (double)i * dwell;
				E = Math.exp( -t*lb*Math.PI );
				// eps grows while E decays, and eps reaches 1 at t=aqtime, so near the end of the
				// acquisition eps dominates the E*E+eps*eps denominator.
				eps = Math.exp( ( t - aqtime ) * lb*Math.PI );
				buffer[i] = buffer[i] * E / ( E*E + eps*eps );
			}
		}
		else
		{
			for( i=0; i<td-1 && i<buffer.length-1; i +=2 )
			{
				t = (double)i * dwell;
				E = Math.exp( -t*lb*Math.PI );
				eps = Math.exp( ( t - aqtime ) * lb*Math.PI );
				buffer[i] = buffer[i] * E / ( E*E + eps*eps );
				buffer[i+1] = buffer[i+1] * E / ( E*E + eps*eps );
			}
		}
	}

	public static void do_trafs( double [] buffer, int td, double lb, double sw, boolean real )
	{
		int i;
		double dwell = 1.0 / ( 2.0 * sw );
		double aqtime = dwell * td;
		double t;
		double E, eps;

		if( real )
		{
			for( i=0; i<td && i<buffer.length; i++ )
			{
				t = (double)i * dwell;
				E = Math.exp( -t*lb*Math.PI );
				eps = Math.exp( ( t - aqtime ) * lb*Math.PI );
				buffer[i] *= ( E * E * ( E + eps ) ) / ( E*E*E + eps*eps*eps );
			}
		}
		else
		{
			for( i=0; i<td-1 && i<buffer.length-1; i +=2 )
			{
				t = (double)i * dwell;
				E = Math.exp( -t*lb*Math.PI );
				eps = Math.exp( ( t - aqtime ) * lb*Math.PI );
				buffer[i] *= ( E * E * ( E + eps ) ) / ( E*E*E + eps*eps*eps ); 
				buffer[i+1] *= ( E * E * ( E + eps ) ) / ( E*E*E + eps*eps*eps );
			}
		}
	}

	public static void do_sine( double [] buffer, int td, double ssb )
	{
		int i;
		double factor = ( 180.0 - ssb ) / 180.0;
		// At i=0 the loop scales the last pair, td-1 and td-2, by sin(0)=0, and it moves toward
		// index 0 as i grows. The loop runs only while td-1 is below buffer.length, so a td larger
		// than the buffer leaves it unchanged. ssb=90 gives factor 0.5, so the sine argument rises
		// toward pi/2 at the start of the buffer.
		for( i=0; i<td-1 && (td-1)-i < buffer.length; i+=2 )
		{
			double f = Math.sin( (double)i / (double)td * Math.PI * factor );
			buffer[(td-1)-i] *= f;
			buffer[(td-2)-i] *= f;
		}
	}

	public static void do_qsine( double [] buffer, int td, double ssb )
	{
		int i;
		double factor = ( 180.0 - ssb ) / 180.0;
		for( i=0; i<td-1 && (td-1)-i < buffer.length; i+=2 )
		{
			// Squaring the same sine value gives the sine-squared form of the window above.
			double f = Math.sin((double)i/(double)td * Math.PI * factor) * Math.sin((double)i/(double)td * Math.PI * factor);
			buffer[(td-1)-i] *= f;
			buffer[(td-2)-i] *= f;
		}
	}

	public static void do_gaussian( double [] buffer, int td, double lb, double sw, boolean real )
	{
		int i;
		double dwell;
		double T2_squared;
		double t;

		dwell = 1.0 / ( 2.0 * sw );
		// T2_squared is about 0.5/lb^2, so each factor is exp(-2*lb^2*t^2). With lb=0, T2_squared
		// is infinite and every factor becomes exp(-0) = 1.
		T2_squared = 0.707107 / lb * (0.707107 / lb) ;

		if( real )
		{
			for( i=0; i<td && i<buffer.length; i++ )
			{
				t = (double)i * dwell;
				buffer[i] *= Math.exp( (t*t) / -T2_squared );
			}
		}
		else
		{
			for( i=0; i<td-1 && i<buffer.length-1; i +=2 )
			{
				t = (double)i * dwell;
				buffer[i] *= Math.exp( (t*t) / -T2_squared );
				buffer[i+1] *= Math.exp( (t*t) / -T2_squared );
			}
		}
	}
}
