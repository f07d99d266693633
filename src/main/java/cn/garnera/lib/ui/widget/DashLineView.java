/*
 * Draws a horizontal dashed line along the top edge of the view. The constructor reads the color,
 * dash length and stroke width from XML attributes and falls back to black and the field defaults.
 * It then builds a single Paint and DashPathEffect, which every call to draw reuses.
 */
package cn.garnera.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import cn.garnera.lib.Attrs;
import cn.garnera.lib.appbase.AppInfo;

public class DashLineView extends View {

	private Paint		paint;
	private Path		path;
	private PathEffect	pathEffect;
	private int			color;
	private int			dashLength = 4;
	private int			strokeWidth = 1;

	public DashLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, Attrs.attrs);
        color = a.getColor(Attrs.colorIndex, Color.BLACK);
        // The field default goes through AppInfo.dpToPx only as the fallback. A value given as an
        // attribute is used as the pixel offset that TypedArray returns.
        dashLength = a.getDimensionPixelOffset(Attrs.dashIndex, AppInfo.dpToPx(dashLength));
        strokeWidth = a.getDimensionPixelOffset(Attrs.widthIndex, AppInfo.dpToPx(strokeWidth));
        a.recycle();

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		path = new Path();

		// Dashes and gaps have equal lengths, for example 8 px drawn then 8 px skipped. Phase 0
		// makes every line start with a dash.
		pathEffect = new DashPathEffect(new float[] { dashLength, dashLength
				, dashLength, dashLength }, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Resetting the path clears the last segment, so lines do not pile up in the reused path
		// across redraws.
		path.reset();

		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);

		paint.setPathEffect(pathEffect);

		canvas.drawPath(path, paint);
	}
}
