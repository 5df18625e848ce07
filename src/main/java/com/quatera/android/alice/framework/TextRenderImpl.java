/*
 * Renders text with Android's Canvas into a libGDX Pixmap that must be RGBA4444. Text is drawn
 * white into an ARGB_4444 bitmap, or in given fill and outline colours, and writeBuffer then
 * repacks it pixel by pixel into the Pixmap. getLines splits on a literal backslash-n sequence
 * and, when width is positive, wraps each piece with Paint.breakText. y values are text baselines,
 * and each line advances by font size plus 2 pixels.
 */
package com.quatera.android.alice.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.android.alice.gameobject.common.TextObject;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextRenderImpl {
	/**
	 * Shortcut: vertically centred, no extra spacing, all characters.
	 */
	public static void render(Pixmap pmap4444, String text, float fontSize, TextObject.TextAlign textAlign, int width) {
		render(pmap4444, text, fontSize, textAlign, TextObject.TextVAlign.CENTER, width, 0, -1);
	}

	/**
	 * renderTextCount limits how many characters are drawn in total across lines; a negative value
	 * means no limit.
	 */
	public static void render(Pixmap pmap4444, String text, float fontSize, TextObject.TextAlign textAlign, TextObject.TextVAlign vTextAlign, int width, float spacing, int renderTextCount) {
		int w = pmap4444.getWidth();
		int h = pmap4444.getHeight();

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);

		int sumDrawCount = 0;
		if(renderTextCount < 0) {
			renderTextCount = 999999;
		}

		List<String> lines = getLines(paint, text, width);
		float fontHeight = paint.getTextSize();
		float maxheight = lines.size()*fontHeight;
		float y;

		switch(vTextAlign) {
		case TOP:
			y = fontHeight - 2;
			break;
		case BOTTOM:
			// Puts the last baseline about 2 px above the bottom. For h=100, fontSize 20 and 2
			// lines: 100 + 20 - 40 - 20 - 2 = 58, then 80.
			y = h + fontHeight - maxheight - fontHeight - 2;
			break;
		case CENTER:
		default:
			// Centres the block; h/2 is integer division. For h=100, fontSize 20 and 2 lines: 50 +
			// 20 - 20 - 2 = 48, then 70.
			y = h/2 + fontHeight - maxheight/2 - 2;
			break;
		}

		for(String line : lines) {
			float text_x;
			// Clamps the line to the characters still allowed. With a limit of 7 and lines "Hello"
			// and "World", it draws "Hello" then "Wo", reaches 7 and stops.
			int lastCharCount = (renderTextCount - sumDrawCount) > line.length() ? line.length() : renderTextCount - sumDrawCount;
			line = line.substring(0, lastCharCount);
			float textWidth = paint.measureText(line);
			switch(textAlign) {
			case LEFT:
				text_x = 0;
				canvas.drawText(line, text_x, y, paint);
				break;
			case RIGHT:
				text_x = w - textWidth;
				canvas.drawText(line, text_x, y, paint);
				break;
			case CENTER:
			default:
				text_x = w/2 - (textWidth/2);
				canvas.drawText(line, text_x, y, paint);
				break;
			}
			sumDrawCount  += line.length();
			if(sumDrawCount >= renderTextCount) {
				break;
			}
			y += 2 + fontHeight + spacing;
		}

		writeBuffer(pmap4444, w, h, bmp);
	}

	public static void render(Pixmap pmap4444, String text, float fontSize, TextObject.TextAlign textAlign, int width, int textColor, int edgeColor) {
		int w = pmap4444.getWidth();
		int h = pmap4444.getHeight();

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		// RGBA -> ARGB
		textColor = ((textColor >>8)&0x00ffffff) | (textColor<<24);
		edgeColor = ((edgeColor >>8)&0x00ffffff) | (edgeColor<<24);

		float text_x;

		List<String> lines = getLines(paint, text, width);
		float fontHeight = paint.getTextSize();

		float maxheight = lines.size()*fontHeight;
		// This variant always centres vertically and adds no extra line spacing.
		float y = h/2 + fontHeight - maxheight/2 - 2;

		for(String line : lines) {
			float textWidth = paint.measureText(line);
			float text_y = y;
			switch(textAlign) {
			case LEFT:
				text_x = 0;
				break;
			case RIGHT:
				text_x = w - textWidth;
				break;
			case CENTER:
			default:
				text_x = w/2 - (textWidth/2);
				break;
			}

			// The outline is stroked first at a tenth of the font size, and the fill is drawn over
			// it, so only the outer part of the stroke stays visible.
			paint.setColor(edgeColor);
			paint.setStrokeWidth(fontSize/10f);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawText(line, text_x, text_y, paint);

			// fill normal color
			paint.setColor(textColor);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(line, text_x, text_y, paint);
			y += 2 + fontHeight;
		}

		writeBuffer(pmap4444, w, h, bmp);
	}

	private static void writeBuffer(Pixmap pmap4444, int w, int h, Bitmap bmp) {
		// Requires the Pixmap to hold exactly w*h 16-bit pixels. The bitmap is recycled once its
		// pixels are copied, so it must not be used after this.
		int[] array = new int[w*h];
		bmp.getPixels(array, 0, w, 0, 0, w, h);
		bmp.recycle();

		// Native byte order matches how the Pixmap's 16-bit pixels are read. Rewinding before and
		// after leaves the buffer at position 0.
		final ShortBuffer reisesedBuffer = pmap4444.getPixels().order(ByteOrder.nativeOrder()).asShortBuffer();
		((Buffer) reisesedBuffer).rewind();
		for(int y=0;y<h;y++) {
			for(int x=0;x<w;x++) {
				int argb = array[x+y*w];
				// ARGB8888 -> RGBA4444
				short rgba = (short) (((argb>>8)&0xf000) | ((argb>>4)&0xf00) | (argb&0xf0) | ((argb>>28)&0xf));
				reisesedBuffer.put(rgba);
			}
		}
		((Buffer) reisesedBuffer).rewind();
	}

	private static List<String> getLines(Paint paint, String text, int width) {
		List<String> list = new ArrayList<String>();
		List<String> result = list;

		// The regex matches the two characters backslash and n, not a real newline character.
		String[] lines = text.split("\\\\n");

		// A width of 0 or less disables wrapping, and each split piece becomes one line.
		if(width > 0) {
			for(String baseCopy : lines) {
				int index = 0;

				while(true) {
					String subStr = baseCopy.substring(index);
					int breakCount = paint.breakText(subStr, true, width, null);
					// breakText returns 0 at the end of the piece, which ends wrapping; an empty
					// piece adds no line.
					if(breakCount == 0) break;
					subStr = subStr.substring(0, breakCount);
					list.add(subStr);
					index += breakCount;
				}
			}
		} else {
			result = Arrays.asList(lines);
		}
		return result;
	}
}
