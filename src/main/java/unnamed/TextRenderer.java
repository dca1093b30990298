/*
 * Builds a glyph atlas on one texture page and draws strings from it. The constructor sizes the
 * page's bitmap to powers of two. cacheGlyphs draws each character not yet in glyphs once, outline
 * then fill, at a cursor that moves right and wraps to new rows, and stores a quad per character.
 * drawText then emits those quads, advancing the matrix by each quad's width. lineHeight and baseY
 * must be set before caching. Every character passed to drawText must already be cached, since an
 * unknown one has no quad.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.FloatMath;

import java.util.HashMap;

public final class TextRenderer {
	public int pageIndex;
	public Texture page;
	public HashMap glyphs;
	public Paint strokePaint;
	public Paint fillPaint;
	public int cursorX;
	public int cursorY;
	public int digitWidth;
	/**
	 * Set on a row wrap when the following row would not fit; it is not consulted here.
	 */
	public boolean pageFull;
	/**
	 * Offset from a row's top to the text baseline; like lineHeight, it stays zero until set.
	 */
	public int baseY;
	public int dashWidth;
	public int lineHeight;
			
	public TextRenderer(int pageIndex, int width, int height, Bitmap.Config bitmapConfig) {
		GlTextureCache cache = GlTextureCache.instance;
		Texture texture = cache.textures[pageIndex];
		if(texture == null) {
			texture = cache.getOrCreateTexture(pageIndex);
		}
		if(texture != null) {
			texture.width = width;
			// The bitmap size is padded to powers of two; scaleU and scaleV are its reciprocals.
			texture.paddedWidth = Texture.nextPowerOfTwo(width);
			texture.scaleU = 1.0f / texture.paddedWidth;

			texture.height = height;
			texture.paddedHeight = Texture.nextPowerOfTwo(height);
			texture.scaleV = 1.0f / texture.paddedHeight;

			// The previous bitmap is recycled before it is replaced; sizes 100 by 40 give a 128 by
			// 64 bitmap with scaleU 1/128.
			if(texture.bitmap != null) {
				texture.bitmap.recycle();
				texture.bitmap = null;
			}

			texture.bitmap = Bitmap.createBitmap(
					texture.paddedWidth, texture.paddedHeight,
					bitmapConfig);
		}
		this.page = texture;
		this.pageIndex = pageIndex;
		this.glyphs = new HashMap();
		this.cursorX = 0;
		this.cursorY = 0;
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		fillPaint.setStrokeWidth(2.0f);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		strokePaint.setStrokeWidth(2.5f);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	public final float measureWidth(String text) {
		return this.strokePaint.measureText(text);
	}
	
	public final void cacheGlyphs(String text) {
		int length = text.length();
		if(length > 0) {
			char[] charBuffer = text.toCharArray();
			char letter;
			int i = 0;
			do {
				letter = charBuffer[i];
				if((!glyphs.containsKey(letter))) {
					int currentX = this.cursorX;
					int currentY = this.cursorY;
					float scaleU = page.scaleU;
					float scaleV = page.scaleV;
					Canvas canvas = new Canvas(page.bitmap);
					int charWidth;
					QuadBuffers quad;
					for(;;) {
						charWidth = (int)
								FloatMath.ceil(this.strokePaint.measureText(charBuffer, i, 1));
						// Wrapping uses >=. On a 128-wide page with x at 120, an 8-pixel glyph
						// starts a new row lineHeight+1 lower. pageFull then checks for room for
						// one more row: lineHeight 20 and new y 42 give 82, which is full on a
						// 64-high page.
						if(currentX + charWidth >= page.paddedWidth) {
							currentX = 0;
							currentY += lineHeight + 1;
							pageFull = lineHeight + currentY + lineHeight >= page.paddedHeight;
						}
						quad = new QuadBuffers();
						quad.fillQuad(
								charWidth, lineHeight,
								currentX, currentY,
								currentX + charWidth, currentY + lineHeight,
								scaleU, scaleV);
						// Stroke first, then fill, so the filled letter sits on top of its
						// outline.
						canvas.drawText(charBuffer, i, 1, currentX, baseY + currentY, this.strokePaint);
						canvas.drawText(charBuffer, i, 1, currentX, baseY + currentY, this.fillPaint);
						glyphs.put(letter, quad);
						currentX += charWidth + 1;
						// Skips characters already cached, including repeats of letters just
						// drawn, and stops on the next uncached one so the outer loop draws it.
						for(;;) {
							++i;
							if(i >= length) {
								break;
							}
							letter = charBuffer[i];
							if(!glyphs.containsKey(letter)) break;
						}
						break;
					}
					cursorX = currentX;
					cursorY = currentY;
					page.needsUpload = true;
				} else {
					++i;
				}
			} while(i < length);
		}
	}
	
	public final void drawText(String text, int x, int y) {
		int length = text.length();
		if(length > 0) {
			char[] charBuffer = text.toCharArray();
			GlCommandQueue q = GlCommandQueue.instance;
			q.bindTexture(pageIndex);
			q.pushMatrix();
			q.translate(x, y);
			char letter;
			QuadBuffers quad;
			int i = 0;
			do {
				letter = charBuffer[i];
				quad = (QuadBuffers) glyphs.get(letter);
				q.drawQuad(quad.positionBuffer, quad.texCoordBuffer);
				q.translate(quad.width, 0.0f);
				++i;
			} while(i<length);
			q.popMatrix();
		}
	}

}
