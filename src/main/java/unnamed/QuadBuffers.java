/*
 * Builds one textured quad in direct, native-order buffers: four corners as short x,y positions
 * and matching float u,v coordinates, in triangle-strip order.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class QuadBuffers {
	public ByteBuffer texCoordBuffer;
	protected int width;
	public ByteBuffer positionBuffer;

	public QuadBuffers() {
		positionBuffer =  ByteBuffer.allocateDirect(16).order
		(ByteOrder.nativeOrder());
		positionBuffer.limit(positionBuffer.capacity());
		texCoordBuffer = ByteBuffer.allocateDirect(32).order
		(ByteOrder.nativeOrder());
		texCoordBuffer.limit(texCoordBuffer.capacity());
	}

	/**
	 * The views start at byte 0 and the buffers' own positions are not moved, so each call
	 * overwrites the same quad. With scaleU = 1/256, w = 0 and tw = 64, u runs from 0 to 0.25.
	 */
	public final void fillQuad(int quadWidth, int quadHeight, int w, int h, int tw, int th, float scaleU, float scaleV) {
		width = quadWidth;
		float u0 = w * scaleU;
		float v0 = h * scaleV;
		float u1 = tw * scaleU;
		float v1 = th * scaleV;
		
		short shortWidth = (short)quadWidth;
		short shortHeight = (short)quadHeight;
		
		ShortBuffer sbuf = positionBuffer.asShortBuffer();
		sbuf.put((short)0);
		sbuf.put((short)0);
		sbuf.put((short)0);
		sbuf.put(shortHeight);
		sbuf.put(shortWidth);
		sbuf.put((short)0);
		sbuf.put(shortWidth);
		sbuf.put(shortHeight);
		
		FloatBuffer fbuf = texCoordBuffer.asFloatBuffer();
		fbuf.put(u0);
		fbuf.put(v0);
		fbuf.put(u0);
		fbuf.put(v1);
		fbuf.put(u1);
		fbuf.put(v0);
		fbuf.put(u1);
		fbuf.put(v1);
	}
}
