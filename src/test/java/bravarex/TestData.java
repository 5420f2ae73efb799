package bravarex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Small NMR data sets for tests, one per format the program opens. Every FID holds one decaying
 * line at PEAK Hz from the carrier (amplitude scaled by 'amp'), SW 10 ppm at SFO1 400.13 MHz.
 * Each method returns the file a user would pick in File > Open.
 */
public class TestData
{
	/**
	 * SW is in ppm: the width in Hz is SW*SFO1 = 4001.3 Hz, which is also the sampling rate of the
	 * FIDs.
	 */
	public static final double SFO1 = 400.13, SW = 10.0, PEAK = 500.0;

	/** complex point k (re, im) of the test FID: SW*SFO1 Hz sampled, 20 Hz line width */
	static double[] point( int k, double amp )
	{
		// t is in seconds (k = 1 gives about 0.25 ms); a decay rate of pi*20 per second gives a
		// Lorentzian 20 Hz wide at half height.
		double t = k / ( SW * SFO1 ), a = 2 * Math.PI * PEAK * t, e = amp * Math.exp( -Math.PI * 20 * t );
		return new double[] { e * Math.cos( a ), e * Math.sin( a ) };
	}

	static void write( Path file, String text ) throws IOException
	{
		Files.createDirectories( file.getParent() );
		Files.writeString( file, text );
	}

	static String acq( int td, double sfo1 )
	{
		return "##TITLE= Parameter file\n##$AQ_mod= 3\n##$AQSEQ= 0\n##$BYTORDA= 0\n##$DECIM= 1\n##$DTYPA= 0\n##$NS= 8\n"
				+ "##$PULPROG= <zg30>\n##$SFO1= " + sfo1 + "\n##$SW= " + SW + "\n##$TD= " + td + "\n##END=\n";
	}

	static String proc( int si, double sf )
	{
		return "##TITLE= Parameter file\n##$LB= 1\n##$MC2= 3\n##$PH_mod= 0\n##$PHC0= 0\n##$PHC1= 0\n##$SF= " + sf
				+ "\n##$SI= " + si + "\n##$WDW= 1\n##END=\n";
	}

	/** 'n' FIDs of 'td' int32 values (little endian), each padded to a multiple of 1024 bytes */
	static byte[] fids( int n, int td, double amp )
	{
		// Rounds 4*td bytes up to a multiple of 1024: td 2048 gives 8192 bytes and td 256 gives
		// 1024, both already multiples; td 300 would give 2048.
		int block = ( 4 * td + 1023 ) / 1024 * 1024;
		ByteBuffer b = ByteBuffer.allocate( n * block ).order( ByteOrder.LITTLE_ENDIAN );
		for( int i = 0; i < n; i++ )
		{
			// Each FID starts at its own block, and the bytes left between FIDs stay zero as
			// padding.
			b.position( i * block );
			for( int k = 0; k < td; k++ )
				b.putInt( (int) Math.round( point( k / 2, amp * ( i + 1 ) )[k % 2] ) );
		}
		return b.array();
	}

	/**
	 * Bruker 1D experiment &lt;dataset&gt;/&lt;expno&gt;/fid with acqus, pdata/1/procs and title
	 * "experiment &lt;expno&gt;"; TD 2048, SI 1024, SF = SFO1 (0 ppm at the carrier), line height
	 * grows with expno.
	 */
	public static Path bruker1D( Path dataset, int expno ) throws IOException
	{
		Path d = dataset.resolve( Integer.toString( expno ) );
		write( d.resolve( "acqus" ), acq( 2048, SFO1 ) );
		write( d.resolve( "pdata/1/procs" ), proc( 1024, SFO1 ) );
		write( d.resolve( "pdata/1/title" ), "experiment " + expno + "\n" );
		// The amplitude is 1e6*expno, so each experiment's line is higher than the one before.
		Files.write( d.resolve( "fid" ), fids( 1, 2048, 1e6 * expno ) );
		return d.resolve( "fid" );
	}

	/** Bruker 2D experiment: TD 256 in F2, 16 FIDs in F1 (acqu2s at 100.6 MHz), ser row i scaled by i+1 */
	public static Path bruker2D( Path dataset, int expno ) throws IOException
	{
		Path d = dataset.resolve( Integer.toString( expno ) );
		write( d.resolve( "acqus" ), acq( 256, SFO1 ) );
		write( d.resolve( "acqu2s" ), acq( 16, 100.6 ) );
		write( d.resolve( "pdata/1/procs" ), proc( 256, SFO1 ) );
		write( d.resolve( "pdata/1/proc2s" ), proc( 32, 100.6 ) );
		Files.write( d.resolve( "ser" ), fids( 16, 256, 1e5 ) );
		return d.resolve( "ser" );
	}

	/** Bruker 3D experiment: TD 256, 8 increments in F2 (acqu2s), 4 in F1 (acqu3s), order 321 */
	public static Path bruker3D( Path dataset, int expno ) throws IOException
	{
		Path d = dataset.resolve( Integer.toString( expno ) );
		write( d.resolve( "acqus" ), acq( 256, SFO1 ) );
		write( d.resolve( "acqu2s" ), acq( 8, 40.5 ) );
		write( d.resolve( "acqu3s" ), acq( 4, 100.6 ) );
		// 32 FIDs are the 8 F2 increments times the 4 F1 increments.
		Files.write( d.resolve( "ser" ), fids( 32, 256, 1e5 ) );
		return d.resolve( "ser" );
	}

	/** one VNMR procpar entry: name line, value line, enum line */
	static String par( String name, String value )
	{
		// The value line starts with the count 1; string values must come already quoted, as the
		// callers pass them.
		return name + " 1 1 1e+18 -1e+18 0 2 1 0 1 64\n1 " + value + "\n0\n";
	}

	/**
	 * VNMR data set: procpar, text and fid (float32, big endian) with np 512 and, when ni &gt; 0, a
	 * States 2D of 2*ni FIDs (sw1 2000 Hz).
	 */
	public static Path varian( Path folder, int ni ) throws IOException
	{
		return varian( folder, ni, 4 );
	}

	/** the same with 'ebytes' 4 (float32) or 2 (16-bit integers, dp='n') a value */
	public static Path varian( Path folder, int ni, int ebytes ) throws IOException
	{
		// A States 2D holds two FIDs per increment; ni 0 gives one block. np counts values (256
		// complex points); with ebytes 4 a block is 28 + 2048 = 2076 bytes.
		int np = 512, nblocks = ni > 0 ? 2 * ni : 1, block = 28 + ebytes * np;
		short status = (short) ( ebytes == 4 ? 0x49 : 0x41 );   // data, float or 16-bit
		String pp = par( "sfrq", "" + SFO1 ) + par( "dfrq", "100.6" ) + par( "np", "" + np ) + par( "fn", "1024" )
				+ par( "sw", "" + SW * SFO1 ) + par( "rfl", "" + SW * SFO1 / 2 ) + par( "rfp", "0" ) + par( "ct", "16" )
				+ par( "seqfil", "\"s2pul\"" ) + par( "tn", "\"H1\"" ) + par( "axis", "\"pp\"" ) + par( "rp", "0" ) + par( "lp", "0" );
		if( ni > 0 )
			pp += par( "ni", "" + ni ) + par( "sw1", "2000" ) + par( "fn1", "64" ) + par( "rfl1", "1000" ) + par( "rfp1", "0" )
					+ par( "f1coef", "\"1 0 0 0 0 0 -1 0\"" );
		write( folder.resolve( "procpar" ), pp );
		write( folder.resolve( "text" ), "varian test\n" );
		// 32-byte file header, then the blocks; ByteBuffer's default big-endian order is the order
		// this file is written in.
		ByteBuffer b = ByteBuffer.allocate( 32 + nblocks * block );
		b.putInt( 0, nblocks ).putInt( 4, 1 ).putInt( 8, np ).putInt( 12, ebytes ).putInt( 16, ebytes * np ).putInt( 20, block );
		b.putShort( 26, status ).putInt( 28, 1 );
		for( int j = 0; j < nblocks; j++ )
		{
			int h = 32 + j * block;
			// Block numbers start at 1.
			b.putShort( h + 2, status ).putShort( h + 4, (short) ( j + 1 ) );
			for( int k = 0; k < np; k++ )
			{
				double v = ( k % 2 == 0 ? 1 : -1 ) * point( k / 2, 1e4 * ( j + 1 ) )[k % 2];   // conjugate, as VNMR stores it
				if( ebytes == 4 ) b.putFloat( h + 28 + 4 * k, (float) v );
				else b.putShort( h + 28 + 2 * k, (short) Math.round( v ) );
			}
		}
		Files.write( folder.resolve( "fid" ), b.array() );
		return folder.resolve( "fid" );
	}

	/** one 64-byte JEOL parameter: scaler and value little endian, name at +36 */
	static void jdfPar( ByteBuffer b, int at, String name, int type, double dval, int ival, String sval )
	{
		// A buffer wrapped with an offset still indexes the whole array, so the puts use at+...;
		// its limit stops writes past this parameter's 64 bytes.
		ByteBuffer le = ByteBuffer.wrap( b.array(), at, 64 ).order( ByteOrder.LITTLE_ENDIAN );
		if( type == 2 ) le.putDouble( at + 16, dval );
		if( type == 1 ) le.putInt( at + 16, ival );
		// Type 0 writes the string's bytes raw; types 1 and 2 ignore sval, which may be null.
		if( type == 0 ) for( int i = 0; i < sval.length(); i++ ) b.put( at + 16 + i, (byte) sval.charAt( i ) );
		le.putInt( at + 32, type );
		// The name is padded with spaces to 28 bytes, and longer names are cut.
		for( int i = 0; i < 28; i++ )
			b.put( at + 36 + i, (byte) ( i < name.length() ? name.charAt( i ) : ' ' ) );
	}

	/** JEOL .jdf 1D FID of 512 complex points (real block then imaginary block, big endian doubles) */
	public static Path jeol( Path folder ) throws IOException
	{
		// dataStart = 2048 + 16 + 64*6 = 2448; each point takes 16 bytes, 8 for the real part and
		// 8 for the imaginary part.
		int xp = 512, parStart = 2048, nPar = 6, dataStart = parStart + 16 + 64 * nPar;
		ByteBuffer b = ByteBuffer.allocate( dataStart + 16 * xp );
		b.put( "JEOL.NMR".getBytes( StandardCharsets.US_ASCII ) );
		b.put( 8, (byte) 0 ).put( 12, (byte) 1 ).put( 13, (byte) 0x80 ).put( 14, (byte) 1 ).put( 24, (byte) 3 );
		b.putInt( 176, xp );
		byte[] comment = "jeol test".getBytes( StandardCharsets.US_ASCII );
		for( int i = 0; i < comment.length; i++ ) b.put( 680 + i, comment[i] );
		// The parameter section starts at 2048 and is 384 bytes long; the data starts at 2448 and
		// is 8192 bytes long.
		b.putInt( 1212, parStart ).putInt( 1216, 64 * nPar ).putInt( 1284, dataStart ).putLong( 1288, 16L * xp );
		int at = parStart + 16;
		jdfPar( b, at, "X_FREQ", 2, SFO1, 0, null );
		jdfPar( b, at + 64, "X_SWEEP", 2, SW * SFO1, 0, null );
		jdfPar( b, at + 128, "X_OFFSET", 2, 5.0, 0, null );
		jdfPar( b, at + 192, "X_POINTS", 1, 0, xp, null );
		jdfPar( b, at + 256, "SCANS", 1, 0, 4, null );
		jdfPar( b, at + 320, "EXPERIMENT", 0, 0, 0, "single_pulse" );
		for( int k = 0; k < xp; k++ )
		{
			double[] v = point( k, 1e3 );
			b.putDouble( dataStart + 8 * k, v[0] );
			// The imaginary block follows the whole real block, at dataStart + 8*xp.
			b.putDouble( dataStart + 8 * ( xp + k ), -v[1] );   // JEOL stores the conjugate
		}
		Path f = folder.resolve( "test.jdf" );
		Files.createDirectories( folder );
		Files.write( f, b.array() );
		return f;
	}

	/** JCAMP-DX 1D spectrum of 'n' points (XYDATA in Hz, one Lorentzian at PEAK Hz) */
	public static Path jcampDX( Path folder, int n ) throws IOException
	{
		// X runs downwards from +2000.65 Hz in steps of 4001.3/n Hz.
		double first = SW * SFO1 / 2, step = SW * SFO1 / n;
		StringBuilder s = new StringBuilder( "##TITLE= jcamp test\n##JCAMP-DX= 5.00\n##DATA TYPE= NMR SPECTRUM\n"
				+ "##.OBSERVE FREQUENCY= " + SFO1 + "\n##.OBSERVE NUCLEUS= ^1H\n##XUNITS= HZ\n##YUNITS= ARBITRARY UNITS\n"
				+ "##FIRSTX= " + first + "\n##LASTX= " + ( first - ( n - 1 ) * step ) + "\n##XFACTOR= 1\n##YFACTOR= 1\n"
				+ "##NPOINTS= " + n + "\n##FIRSTY= 0\n##XYDATA= (X++(Y..Y))\n" );
		// Each XYDATA line starts with its X value and holds up to 8 Y values.
		for( int i = 0; i < n; i += 8 )
		{
			// Locale.US keeps a decimal point whatever the default locale.
			s.append( String.format( java.util.Locale.US, "%.4f", first - i * step ) );
			for( int j = i; j < i + 8 && j < n; j++ )
			{
				// A Lorentzian 20 Hz wide at half height, centred on PEAK and 1e5 high.
				double dx = ( first - j * step - PEAK ) / 10;
				s.append( ' ' ).append( Math.round( 1e5 / ( 1 + dx * dx ) ) );
			}
			s.append( '\n' );
		}
		s.append( "##END=\n" );
		write( folder.resolve( "spectrum.dx" ), s.toString() );
		return folder.resolve( "spectrum.dx" );
	}

	/** NMRPipe 2D spectrum 'name' (e.g. test.ft2) of 64 x 128 points, big endian, F2 1H, F1 13C */
	public static Path nmrPipe( Path folder, String name ) throws IOException
	{
		int si = 128, si1 = 64;
		// A 2048-byte header, then si1 rows of si floats each.
		ByteBuffer b = ByteBuffer.allocate( 2048 + 4 * si * si1 );
		b.putFloat( 4 * 2, 2.345f ).putFloat( 4 * 9, 2 ).putFloat( 4 * 96, si ).putFloat( 4 * 98, si1 );
		b.putFloat( 4 * 119, (float) SFO1 ).putFloat( 4 * 100, (float) ( SW * SFO1 ) ).putFloat( 4 * 101, -2000 ).putFloat( 4 * 66, 0 );
		b.putFloat( 4 * 218, 100.6f ).putFloat( 4 * 229, 8000 ).putFloat( 4 * 249, -4000 ).putFloat( 4 * 67, 0 );
		b.put( 4 * 16, (byte) 'H' ).put( 4 * 18, (byte) 'C' );
		for( int i = 0; i < si1; i++ )
			for( int j = 0; j < si; j++ )
				b.putFloat( 2048 + 4 * ( i * si + j ), ( i == 20 && j == 40 ) ? 1000f : 1f );
		Files.createDirectories( folder );
		Files.write( folder.resolve( name ), b.array() );
		return folder.resolve( name );
	}
}
