/*
 * Renders two custom widgets with Robolectric's native graphics and saves each as a PNG under
 * target, so they can be viewed. layOut is shared with WidgetsTest, so both lay views out the same
 * way.
 */
package cn.garnera.lib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.garnera.lib.R;

/**
 * Draws a DashLineView into target/dash-line.png and a JustifyTextView into target/justify-text.png.
 * Run: mvn -B test -Dtest=WidgetExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetExample {

	/**
	 * The first paragraph opens with two ASCII spaces and ends in a newline; the second opens with
	 * two ideographic spaces (U+3000). Both kinds of indent are therefore shown justified.
	 */
	static final String TEXT = "  Two half-width spaces open this paragraph, which runs over a few lines of text.\n"
			+ "\u3000\u3000Full-width spaces open this, incomprehensibly.";

	@Test
	public void draw() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Blue dashes 8 dp long and 2 dp thick.
		write(new DashLineView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.itools_dash_line_color, "#0000ff")
				.addAttribute(R.attr.itools_dash_line_length, "8dp")
				.addAttribute(R.attr.itools_dash_line_width, "2dp").build()), "target/dash-line.png");
		// With no attributes, the view uses its defaults.
		JustifyTextView text = new JustifyTextView(context, null);
		text.setText(TEXT);
		write(text, "target/justify-text.png");
	}

	/** Lays the view out 300 pixels wide, as high as it wants (at least 4). */
	static void layOut(View view) {
		// The width is fixed at 300 px; an unspecified height lets the view report how tall it
		// needs to be.
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The floor of 4 px keeps the bitmap size positive even when the view measures zero
		// height.
		view.layout(0, 0, 300, Math.max(4, view.getMeasuredHeight()));
	}

	private static void write(View view, String file) throws Exception {
		layOut(view);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// An ARGB_8888 bitmap starts transparent, so it is filled white first.
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
