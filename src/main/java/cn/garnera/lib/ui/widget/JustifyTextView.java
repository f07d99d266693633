/*
 * Redraws a TextView's wrapped lines so that each line ending in a soft wrap is stretched to the
 * full content width. The leftover space is spread evenly after each character. Line breaks come
 * from the TextView's own Layout, and each glyph is drawn at a computed x position. Lines that end
 * in a newline, and the final line, are drawn unstretched at the left padding. Until a layout
 * exists, drawing falls back to the normal TextView path.
 */
package cn.garnera.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}

		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();

		String textStr = getText().toString();

		float x = getPaddingLeft();
		// The first baseline is approximated as top padding plus text size rather than read from
		// the layout.
		int y = (int) (getPaddingTop() + getTextSize());
		int oneLineHeight = 0;
		float lineStartX = x;

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

		if (layout.getLineCount() > 1) {
			// With several lines, the step between lines is the distance between the first two
			// baselines. With one line, it is the font height scaled by the layout's spacing
			// settings.
			oneLineHeight = layout.getLineBaseline(1) - layout.getLineBaseline(0);
		} else {
			oneLineHeight = (int) ((fontHeight * layout.getSpacingMultiplier()) + layout.getSpacingAdd());
		}

		for (int i = 0; i < layout.getLineCount(); i++) {
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);

			float lineWidth = StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, getPaint());

			String lineString = textStr.substring(lineStart, lineEnd);

			boolean isLastLine = false;
			// An empty line, or one that reaches the end of the text, counts as last, so the final
			// line is never stretched.
			if (lineString == null || lineString.length() == 0 || lineEnd == getText().length()) {
				isLastLine = true;
			}

			char lastCh = 0;
			if (!isLastLine)
				lastCh = lineString.charAt(lineString.length() - 1);

			boolean needScale = false;
			// A line ending in a newline ends a paragraph, so it stays ragged like the last line.
			if (!isLastLine && lastCh != '\n')
				needScale = true;

			if (!needScale) {
				canvas.drawText(lineString, getPaddingLeft(), y, paint);
			} else {
				x = lineStartX;
				// 行首为两个半角空格时先单独画出
				boolean needReplace = false;
				if (lineString.length() > 3) {
					if (lineString.charAt(0) == ' ' && lineString.charAt(1) == ' ') {
						needReplace = true;
					}
				}

				if (needReplace) {
					// getPaint returns the same object as paint, so the color and drawable state
					// set above also apply here.
					canvas.drawText("  ", x, y, getPaint());
					x += StaticLayout.getDesiredWidth("  ", getPaint());
					lineString = lineString.substring(2);
				}

				// 将每行首的两个全角空格先画出来再画后续的文字
				int lastFirstPostion = lineString.length() - 1;
				int removedCount = 0;
				float firstWordWidth = 0f;
				String firstWord = "";
				// 行首的两个全角空格
				if (lineString.length() > 2) {
					// 12288 is U+3000, the ideographic space.
					if (lineString.charAt(0) == 12288 && lineString.charAt(1) == 12288) {
						removedCount = 2;
						firstWord = lineString.substring(0, removedCount);
						firstWordWidth = StaticLayout.getDesiredWidth(firstWord, getPaint());
						canvas.drawText(firstWord, x, y, getPaint());
						x += firstWordWidth;
					}
				}

				// 每行剩余的宽度
				float laveLineWidth = getMeasuredWidth() - lineWidth - getPaddingLeft() - getPaddingRight();

				// The leftover width is shared among the gaps between characters. For example, 30
				// px spare on a 7-character line with no leading full-width spaces gives
				// lastFirstPostion 6, so 5 px is added after each character.
				float average = laveLineWidth / (lastFirstPostion - removedCount);
				for (int j = removedCount; j < lineString.length(); j++) {
					char currentChar = lineString.charAt(j);
					String currentCharacter = String.valueOf(currentChar);
					float currentWidth = StaticLayout.getDesiredWidth(currentCharacter, getPaint());
					canvas.drawText(currentCharacter, x, y, getPaint());
					// Each character advances by its own width plus the shared extra, so the extra
					// after the final character falls past the text.
					x += (currentWidth + average);
				}

			}
			y += oneLineHeight;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
