/*
 * Moves 2D planes between a 3D float cube indexed [x][y][z] and a 2D matrix indexed [row][column],
 * and finds the cube's largest magnitude. Load and store are inverses for the same plane and
 * sizes. Load reads a fixed-z (XY) or fixed-y (XZ) slice into matrix[second index][x], and store
 * writes it back the same way.
 */
package bravarex;

public class Util_3D
{
	public static void load_XY_plane( int plane, float [][][] cube, float [][] matrix, int xmax, int ymax )
	{
		int i, j;
		for( i=0; i<xmax; i++ )
		{
			for( j=0; j<ymax; j++ )
			{
				// The matrix must be at least ymax rows by xmax columns, because the cube's x
				// index becomes the matrix column.
				matrix[j][i] = cube[i][j][plane]; //NOTE the transposed values
			}
		}
	}

	public static void load_XZ_plane( int plane, float [][][] cube, float [][] matrix, int xmax, int zmax )
	{
		int i, j;
		for( i=0; i<xmax; i++ )
		{
			for( j=0; j<zmax; j++ )
			{
				matrix[j][i] = cube[i][plane][j]; //NOTE the transposed values
			}
		}
	}

	public static void store_XY_plane( int plane, float [][][] cube, float [][] matrix, int xmax, int ymax )
	{
		int i, j;
		for( i=0; i<xmax; i++ )
		{
			for( j=0; j<ymax; j++ )
			{
				cube[i][j][plane] = matrix[j][i]; //NOTE the transposed values
			}
		}
	}

	public static void store_XZ_plane( int plane, float [][][] cube, float [][] matrix, int xsize, int ysize )
	{
		int i, j;
		for( i=0; i<xsize; i++ )
		{
			for( j=0; j<ysize; j++ )
			{
				cube[i][plane][j] = matrix[j][i]; //NOTE the transposed values
			}
		}
	}

	public static double max_3D( float [][][] cube, int xmax, int ymax, int zmax )
	{
		int i, j, k;
		// Because the search starts at zero, an all-zero cube or any zero size returns 0.0.
		double max = 0.0;
		try
		{
			for( i=0; i<xmax; i++ )
			{
				for( j=0; j<ymax; j++ )
				{
					for( k=0; k<zmax; k++ )
					{
						if( Math.abs( (double) cube[i][j][k] ) > max )
						{
							max = Math.abs( (double) cube[i][j][k] );
						}
					}
				}
			}
			return max;
		}
		catch( Exception ex )
		{
			Util.log_error( "max_3D(): " + ex.getMessage() );
			return 10000.0;
		}
	}
}
