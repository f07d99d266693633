/*
 * Holds the ids of the dash line color, length and width attributes. Each index constant must
 * equal the position of its id in the array.
 */
package cn.garnera.lib;

public final class Attrs {

	public final static int	colorIndex	= 0
			, dashIndex	= 1
			, widthIndex = 2;
	public final static int[] attrs = new int[] { R.attr.itools_dash_line_color
			, R.attr.itools_dash_line_length
			, R.attr.itools_dash_line_width
	};
}
