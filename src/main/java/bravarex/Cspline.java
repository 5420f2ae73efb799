package bravarex;

/**
 * Cubic spline interpolation on 1-based arrays (slot 0 unused), as Contour.interpolate_2D uses it.
 */
public class Cspline
{
	/**
	 * Computes the second derivatives y2[1..n] of the cubic spline through x[1..n], y[1..n]
	 * (x ascending). yp1 and ypn are the first derivatives at x[1] and x[n]; a value of 1.0e30 or
	 * more gives a natural end (second derivative 0).
	 */
	public static void spline(double [] x,double [] y,int n,double yp1,double ypn,double [] y2)
	{
		int i,k;
		double p,qn,sig,un;
		double [] u;

		// One point gives no spline; a flat line is left in y2.
		if(n < 2){
			// y2[0..n] is zeroed, so splint gives straight lines between the points.
			for(i = 0;i <= n;i++)
				y2[i] = 0.0;
			return;
		}

		u = new double[n+1];

		// The threshold sits below 1.0e30, so passing exactly 1.0e30 reliably selects a natural
		// end.
		if(yp1 > 0.99e30){
			y2[1] = 0.0;
			u[1] = 0.0;
		}
		else{
			y2[1] = -0.5;
			u[1] = (3.0/(x[2]-x[1]))*((y[2]-y[1])/(x[2]-x[1])-yp1);
		}

		// Decomposition of the tridiagonal system
		for(i = 2;i <= n-1;i++){
			sig = (x[i]-x[i-1])/(x[i+1]-x[i-1]);
			p = sig*y2[i-1]+2.0;
			y2[i] = (sig-1.0)/p;
			u[i] = (y[i+1]-y[i])/(x[i+1]-x[i])-(y[i]-y[i-1])/(x[i]-x[i-1]);
			u[i] = (6.0*u[i]/(x[i+1]-x[i-1])-sig*u[i-1])/p;
		}

		if(ypn > 0.99e30){
			qn = 0.0;
			un = 0.0;
		}
		else{
			qn = 0.5;
			un = (3.0/(x[n]-x[n-1]))*(ypn-(y[n]-y[n-1])/(x[n]-x[n-1]));
		}
		// At a natural end qn = un = 0, which gives y2[n] = 0.
		y2[n] = (un-qn*u[n-1])/(qn*y2[n-1]+1.0);

		// Back-substitution
		for(k = n-1;k >= 1;k--)
			y2[k] = y2[k]*y2[k+1]+u[k];
	}

	/**
	 * Returns the value at xval of the cubic spline through xa[1..n], ya[1..n] whose second
	 * derivatives y2a[1..n] came from spline().
	 */
	public static double splint(double [] xa,double [] ya,double [] y2a,int n,double xval)
	{
		int klo,khi,k;
		double h,a,b;

		klo = 1;
		khi = n;
		// Bisection for the interval that holds xval
		while(khi-klo > 1){
			// The bisection needs xa ascending. An xval outside x[1]..x[n] falls in the end
			// interval and is extrapolated with that interval's cubic.
			k = (khi+klo) >> 1;
			if(xa[k] > xval)
				khi = k;
			else
				klo = k;
		}
		h = xa[khi]-xa[klo];
		// Two equal x values would divide by zero, so the left value is returned instead.
		if(h == 0.0)
			return ya[klo];
		a = (xa[khi]-xval)/h;
		b = (xval-xa[klo])/h;
		return a*ya[klo]+b*ya[khi]+((a*a*a-a)*y2a[klo]+(b*b*b-b)*y2a[khi])*(h*h)/6.0;
	}
}
