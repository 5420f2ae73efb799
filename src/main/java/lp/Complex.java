/*
 * Represents a complex number as mutable public real and imaginary doubles. Static helpers return
 * new objects for arithmetic, conjugation, square root and magnitude, while the array helpers
 * overwrite existing elements in place. The instance methods minus, conj, zero and set change the
 * object itself, unlike their static counterparts.
 */
package lp;

public class Complex 
{
	public double r, i;
	
	public Complex(double _r, double _i)
	{
		r = _r; i = _i;
	}
	
	public static Complex add(Complex lhs, Complex rhs)
	{return new Complex(lhs.r + rhs.r, lhs.i + rhs.i);}
	
	public static Complex sub(Complex lhs, Complex rhs)
	{ return new Complex(lhs.r - rhs.r, lhs.i - rhs.i);}
	
	
	public static Complex mult(Complex lhs, Complex rhs )
	{
		return new Complex(lhs.r * rhs.r - lhs.i * rhs.i, lhs.r * rhs.i + lhs.i * rhs.r);
	}
	
	public static Complex mult(double lhs, Complex rhs)
	{
		return new Complex( lhs * rhs.r, lhs * rhs.i );
	}
	
	
	/**
	 * Multiplies by the conjugate of rhs and divides by its squared magnitude. For (1+2i)/(3+4i),
	 * denom is 25, a is 11/25 = 0.44 and b is 2/25 = 0.08. A zero rhs gives infinite or NaN parts
	 * under IEEE division rather than an exception.
	 */
	public static Complex div(Complex lhs, Complex rhs)
	{
		double denom = rhs.r * rhs.r + rhs.i * rhs.i;
		double a = (lhs.r * rhs.r + lhs.i * rhs.i) / denom;
		double b = (lhs.i * rhs.r - lhs.r * rhs.i) / denom;
		
		return new Complex(a, b);
	}
	
	public static Complex div(double lhs, Complex rhs)
	{
		double denom = rhs.r * rhs.r + rhs.i * rhs.i;
		double a = lhs * rhs.r / denom;
		double b = - ( lhs * rhs.i / denom);
		
		return new Complex(a, b);
	}
	
	public static Complex div(Complex lhs, double rhs)
	{
		return new Complex(lhs.r/rhs, lhs.i/rhs);
	}
	
	public void minus()
	{
		 r =  -r;
		 i = -i;
	}
	
	public static Complex minus(Complex x)
	{
		return new Complex(-x.r, -x.i);
	}
	
	public void conj()
	{
		i = -i;
	}
	
	public static Complex conjf(Complex x)
	{	
		return new Complex(x.r, -x.i);
	}
	
	public void zero(){r = 0.0; i = 0.0;}
	
	public void set(double a, double b){r = a; i= b;}
	
	public static Complex cmplx(double a, double b)
	{
		return new Complex(a, b);
	}
	
	public String ToString()
	{
		return String.format("%f  +  %f  i", r, i);
	}

	/**
	 * Uses c = sqrt((a+|x|)/2) and d = sqrt(c*c - a), which equals sqrt((|x|-a)/2); Math.max keeps
	 * rounding from producing a negative argument. For 3+4i, |x| is 5, c is 2 and d is 1, giving
	 * 2+i. For -4, c is 0 and d is 2, giving 2i.
	 */
	public static Complex Sqrt(Complex x)
	{
		double a = x.r;
		double b = x.i;
		
		double c = Math.sqrt( (a + Math.sqrt( a*a + b*b)) / 2.0  );
		double d = Math.sqrt(Math.max(0.0, c*c - a));
		
		// the imaginary part of the principal root takes the sign of the input's
		if (b < 0)
			d = -d;
		
		return new Complex(c, d);

	}
	
	public static double Abs(Complex x)
	{
		double a = Math.sqrt((x.r * x.r) + (x.i * x.i));
		return a;
	}

	/**
	 * Copies the first n elements field by field, so x1 must already hold n non-null objects, and
	 * it keeps its own instances.
	 */
	public static void complex_copy(Complex[] x1, Complex[] x2, int n)
	{
		int j;

		for (j = 0; j < n; j++)
		{

			x1[j].r = x2[j].r;
			x1[j].i = x2[j].i;
		}
	}


	public static void complex_scale_vect(Complex[] x, double s, int n)
	{
		int j;
		for (j = 0; j < n; j++)
		{
			x[j].r = x[j].r * s;
			x[j].i = x[j].i * s;
		}
	}


	public static void complex_add_vect(Complex[] x1, Complex[] x2, Complex[] x3, int n)
	{
		int j;

		for (j = 0; j < n; j++)
		{
			x1[j].r = x2[j].r + x3[j].r;
			x1[j].i = x2[j].i + x3[j].i;
		}
	}
	


	/**
	 * n is an end index, not a count: indices start through n-1 are cleared, and nothing happens
	 * when start is at least n.
	 */
	public static void zero_vector(Complex[] v, int start, int n)
	{
		int i;

		for (i = start; i < n; i++)
		{
			v[i].r = 0.0;
			v[i].i = 0.0;
		}
	}


	/**
	 * Compares with exact double equality, so values that differ only by rounding are unequal, and
	 * any NaN part makes the result false.
	 */
	public static boolean complex_equal(Complex x1, Complex x2)
	{
		if ((x1.r == x2.r) && (x1.i == x2.i))
			return true;
		else
			return false;
	}



}
