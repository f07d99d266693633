/*
 * Checks the two custom widgets by drawing them onto a canvas that records text and path calls
 * instead of painting. The dash-line test reads the path's bounds and paint. The justify test
 * groups text calls into lines by their baseline and compares them with the view's Layout.
 */
package cn.garnera.lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.garnera.lib.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Keeps the drawText and drawPath calls. */
	private static final class RecordingCanvas extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<float[]> positions = new ArrayList<>();
		final RectF pathBounds = new RectF();
		int pathColor;
		float strokeWidth;
		boolean dashed;

		RecordingCanvas() {
			// A real 300x300 bitmap backs the canvas, so methods that are not overridden still
			// work.
			super(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			positions.add(new float[] { x, y });
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			// Exact bounds: a horizontal line across the view gives the rectangle 0,0 to 300,0.
			path.computeBounds(pathBounds, true);
			pathColor = paint.getColor();
			strokeWidth = paint.getStrokeWidth();
			dashed = paint.getPathEffect() != null;
		}
	}

	private static RecordingCanvas draw(android.view.View view) {
		WidgetExample.layOut(view);
		RecordingCanvas canvas = new RecordingCanvas();
		view.draw(canvas);
		return canvas;
	}

	@Test
	public void dashLineRunsAcrossItsWidthInItsColourAndWidthOrOpaqueBlack() {
		// Red, 3 px thick, with no dash length given.
		RecordingCanvas red = draw(new DashLineView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.itools_dash_line_color, "#ff0000")
				.addAttribute(R.attr.itools_dash_line_width, "3px").build()));
		assertEquals(new RectF(0, 0, 300, 0), red.pathBounds);
		assertEquals(Color.RED, red.pathColor);
		assertEquals(3f, red.strokeWidth, 0f);
		assertTrue(red.dashed);

		// With no attributes, the line still spans the width and is opaque black.
		RecordingCanvas plain = draw(new DashLineView(context, null));
		assertEquals(new RectF(0, 0, 300, 0), plain.pathBounds);
		assertEquals(Color.BLACK, plain.pathColor);
	}

	@Test
	public void justifyTextSpreadsEachLineButTheLastToTheRightEdgeAndDrawsEveryCharacter() {
		JustifyTextView view = new JustifyTextView(context, null);
		// Padding of 10 px left and 20 px right leaves text between x = 10 and x = 300 - 20 = 280.
		view.setPadding(10, 0, 20, 0);
		view.setText(WidgetExample.TEXT);
		RecordingCanvas canvas = draw(view);
		Layout layout = view.getLayout();

		// call walks the recorded calls in order and carries over from one layout line to the
		// next.
		int call = 0;
		for (int i = 0; i < layout.getLineCount(); i++) {
			String line = WidgetExample.TEXT.substring(layout.getLineStart(i), layout.getLineEnd(i));
			StringBuilder drawn = new StringBuilder();
			float y = canvas.positions.get(call)[1];
			String last = null;
			float lastX = 0;
			// Consecutive calls with the same baseline y form one line; a new y starts the next
			// line.
			for (; call < canvas.texts.size() && canvas.positions.get(call)[1] == y; call++) {
				last = canvas.texts.get(call);
				lastX = canvas.positions.get(call)[0];
				drawn.append(last);
			}
			// The joined pieces must equal the line's source text, so every character is drawn
			// exactly once.
			assertEquals(line, drawn.toString());
			// A last line, or one ending in a newline, must be drawn as a single call starting at
			// the left padding.
			if (line.endsWith("\n") || i == layout.getLineCount() - 1) {
				assertEquals(line, last);
				assertEquals(10f, lastX, 0f);
			} else {
				// On any other line, the last piece must end at the right edge, 280, within 1.5
				// px.
				assertEquals(300 - 20, lastX + view.getPaint().measureText(last), 1.5f);
			}
		}
		// Every recorded call must have been assigned to a line.
		assertEquals(canvas.texts.size(), call);
	}
}
