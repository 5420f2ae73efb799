/*
 * Stand-in for the resource helper that a GUI designer generates into projects (no registry serves it).
 * It holds only the members the dialogs call, and caches what it creates: callers never dispose the
 * returned colours and fonts, so they live until the program ends.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager
{
	private static final Map<RGB, Color> colorMap = new HashMap<>();
	private static final Map<String, Font> fontMap = new HashMap<>();
	private static final Map<Font, Font> boldMap = new HashMap<>();

	private static Display display()
	{
		Display display = Display.getCurrent();
		// This falls back to the default display, unlike WindowBuilder, which uses
		// Display.getCurrent() only.
		return display != null ? display : Display.getDefault();
	}

	/** An SWT system colour, such as SWT.COLOR_GREEN. */
	public static Color getColor( int systemColorID )
	{
		return display().getSystemColor( systemColorID );
	}

	public static Color getColor( int r, int g, int b )
	{
		return colorMap.computeIfAbsent( new RGB( r, g, b ), rgb -> new Color( display(), rgb ) );
	}

	public static Font getFont( String name, int height, int style )
	{
		return fontMap.computeIfAbsent( name + '|' + height + '|' + style, key -> new Font( display(), name, height, style ) );
	}

	public static Font getBoldFont( Font baseFont )
	{
		return boldMap.computeIfAbsent( baseFont, base -> {
			FontData[] fontData = base.getFontData();
			for( FontData data : fontData )
				data.setStyle( data.getStyle() | SWT.BOLD );
			return new Font( display(), fontData );
		} );
	}
}
