/*
 * Tracks one decoded bitmap, its single GL texture name, a reference count, and its size and u,v
 * scale.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class Texture {
	public int[] textureNames;
	public Bitmap bitmap;
	Bounds source;
	public int width;
	public int height;
	public float scaleU;
	public float scaleV;
	public int paddedHeight;
	public int refCount;
	private int id;
	public int paddedWidth;
	boolean needsUpload;
	
	/**
	 * Rounds up to a power of two by smearing the highest set bit of n - 1 downward: 100 gives 127
	 * then 128, 64 stays 64, and 0 gives 0.
	 */
	public final static int nextPowerOfTwo(int n) {
		int y;
		y = n - 1;
		y = y | (y >> 1);
		y = y | (y >> 2);
		y = y | (y >> 4);
		y = y | (y >> 8);
		y = y | (y >> 16);
		y = y + 1;
		return y;
	}

	public final static Bitmap decodeBitmap(byte[] textureData, int length)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return BitmapFactory.decodeByteArray(textureData, 0, length, opts);
	}
	
	public Texture(int id) {
		this.id = id;
		textureNames = new int[1];
		textureNames[0] = 0;
		refCount = 1;
		bitmap = null;
		source = null;
		needsUpload = false;
	}
	
	public final void destroy() {
		deleteTexture();
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.source = null;
	}

	public final void retain() {
		refCount++;
	}
	
	/**
	 * Hands the GL name to the cache's addTextureId and zeroes it, so repeat calls and destroy do
	 * nothing more.
	 */
	public final void deleteTexture() {
		if (textureNames != null && textureNames[0] != 0) {
			GlTextureCache gtc = GlTextureCache.instance;
			if (gtc != null) {
				gtc.addTextureId(textureNames[0]);
			}
			textureNames[0] = 0;
		}
	}
}
