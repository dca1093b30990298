/*
 * Holds one textured quad for a cached texture and records draw commands for it. loadTexture or
 * the id constructor ties the sprite to a Texture in GlTextureCache and copies its u,v scale;
 * setRegion then builds the position and u,v buffers once. The draw methods wrap each quad in
 * pushMatrix and popMatrix and place it with 16.16 translations and scales. release gives up the
 * texture reference, while refCount with addRef and releaseRef counts users of the sprite itself.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class Sprite {

	public int refCount;
	public int textureId;
	float scaleU;
	float scaleV;
	public boolean uploaded;
	public ByteBuffer positionBuffer;
	public ByteBuffer texCoordBuffer;
	protected int height;
	
	protected int width;
	protected int texTop;
	protected int texLeft;
	protected int texRight;
	protected int texBottom;
	
	{
		refCount = 1;
		textureId = 0;
		scaleU = 0.0F;
		scaleV = 0.0F;
		uploaded = false;
		positionBuffer = ByteBuffer.allocateDirect(16).order
		(ByteOrder.nativeOrder());
		positionBuffer.limit(positionBuffer.capacity());
		texCoordBuffer = ByteBuffer.allocateDirect(32).order
		(ByteOrder.nativeOrder());
		texCoordBuffer.limit(texCoordBuffer.capacity());
	}

	public Sprite(int texId) {
		this.textureId = texId;
		GlTextureCache manager = GlTextureCache.instance;
		Texture texture = manager.textures[texId];
		this.scaleU = texture.scaleU;
		this.scaleV = texture.scaleV;
	}
	public Sprite() {}
	
	/**
	 * Clearing textureId makes a second call skip the texture step. The texture's count is
	 * dropped, and the cache is asked to mark for release once it reaches zero or below.
	 */
	public final void release() {
		texCoordBuffer = null;
		positionBuffer = null;
		if (textureId != 0) {
			GlTextureCache manager = GlTextureCache.instance;
			if (manager != null) {
				Texture texture = manager.textures[textureId];
				textureId = 0;
				if (texture != null) {
					texture.refCount--;
					if (texture.refCount <= 0) manager.markForRelease();
				}
			}
		}
	}
	
	public final void setRegion(int width, int height, int texLeft, int texTop, int texRight, int texBottom) {
		this.width = width;
		this.height = height;
		this.texLeft = texLeft;
		this.texTop = texTop;
		this.texRight = texRight;
		this.texBottom = texBottom;
		// Buffers are written only on the first call made after a texture scale is known; later
		// calls update the fields but leave the buffers as they were.
		if (!uploaded && scaleU > 0)
		{
			uploaded = true;
			
			float u0 = this.scaleU * this.texLeft;
			float v0 = this.scaleV * this.texTop;
			float u1 = this.scaleU * this.texRight;
			float v1 = this.scaleV * this.texBottom;
			short shortWidth = (short) this.width;
			short shortHeight = (short) this.height;
			
			ShortBuffer sbuf = positionBuffer.asShortBuffer();
			sbuf.put((short) 0);
			sbuf.put((short) 0);
			sbuf.put((short) 0);
			sbuf.put(shortHeight);
			sbuf.put(shortWidth);
			sbuf.put((short) 0);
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

	public final void drawMirrored(GlCommandQueue gl, int x)
	{
		int tt = this.texTop;
		int tb = this.texBottom;
		int tr = this.texRight;
		int tl = this.texLeft;
		
		gl.pushMatrix();
		// x is shifted into 16.16 fixed point and used as the x translation.
		gl.translateFixed(x << 0x10, 0);
		MatrixStack stack = gl.currentStack;
		
		float rad = 0;
		float axisX = 0, axisY = 0, axisZ = 1.0F;
		android.opengl.Matrix.setRotateM(stack.scratch, 0, rad, axisX, axisY, axisZ);
		// multiplyMM must not write over its own inputs, so the current matrix is copied into
		// scratch first and the product, current times rotation, is written back. With an angle of
		// 0 the rotation is the identity and the matrix is unchanged.
		System.arraycopy(stack.values, stack.offset, stack.scratch, 16, 16);
		android.opengl.Matrix.multiplyMM(stack.values, stack.offset, stack.scratch, 16, stack.scratch, 0);
		RenderCommand c = gl.commands[gl.commandCount++];
		c.opcode = 98;
		c.first = 0;
		c.second = 0;
		c.third = 0;
		c.fourth = 0x10000;
		
		gl.setVertexPointer(this.positionBuffer);
		// Left and right u are swapped relative to setRegion's buffer, which flips the image
		// horizontally.
		float uRight = this.scaleU * tr;
		float vTop = this.scaleV * tt;
		float uLeft = this.scaleU * tl;
		float vBottom = this.scaleV * tb;
		c = gl.commands[gl.commandCount++];
		c.opcode = 217;
		c.second = 8;
		// The u,v data goes into the queue's shared texCoordBuffer at its current position, 8
		// floats or 32 bytes, so the position is moved past them for the next writer.
		int position = gl.texCoordBuffer.position();
		c.first = position;
		FloatBuffer fbuf = gl.texCoordBuffer.asFloatBuffer();
		fbuf.put(uRight);
		fbuf.put(vTop);
		fbuf.put(uRight);
		fbuf.put(vBottom);
		fbuf.put(uLeft);
		fbuf.put(vTop);
		fbuf.put(uLeft);
		fbuf.put(vBottom);
		gl.texCoordBuffer.position(position + 32);
		gl.drawStrip();
		gl.popMatrix();
	}
	
	public final void drawAt(GlCommandQueue gl, int x, int y) {
		gl.pushMatrix();
		gl.translateFixed(x << 0x10, y << 0x10);
		gl.drawQuad(this.positionBuffer, this.texCoordBuffer);
		gl.popMatrix();
	}
	
	public final void drawScaled(GlCommandQueue gl, int x, int y, int xScale, int yScale) {
		// Center point in pixels: for width 100 and x = 10 this is 60.
		int halfWidth = (this.width >> 1) + x;
		int halfHeight = (this.height >> 1) + y;
		gl.pushMatrix();
		gl.translateFixed(halfWidth << 0x10, halfHeight << 0x10);
		MatrixStack stack = gl.currentStack;
		// xScale and yScale are 16.16 scale factors: 0x10000 draws at 1x.
		float scaleX = xScale * 1.52587891E-005F;
		float scaleY = yScale * 1.52587891E-005F;
		float scaleZ = 1.0F;
		android.opengl.Matrix.scaleM(stack.values, stack.offset, scaleX, scaleY, scaleZ);
		RenderCommand c = gl.commands[gl.commandCount++];
		c.opcode = 102;
		c.first = xScale;
		c.second = yScale;
		c.third = 0x10000;
		// width << 15 equals (width / 2) << 16. For width = 100 this translates back by -50.0, so
		// the scale is centered on the sprite.
		halfWidth = this.width << 15;
		halfHeight = this.height << 15;
		gl.translateFixed(-halfWidth, -halfHeight);
		gl.drawQuad(this.positionBuffer, this.texCoordBuffer);
		gl.popMatrix();
	}
	
	/**
	 * Resets the scale and id first, so a failed load leaves the sprite without a texture. A
	 * cached texture gains a reference; otherwise the cache loads it. On success the region covers
	 * the whole texture, for 64x32 from (0,0) to (63,31).
	 */
	public final boolean loadTexture(int texId, byte[] textureData, Bounds bounds) {
		this.scaleU = 0.0F;
		this.scaleV = 0.0F;
		this.textureId = 0;
		GlTextureCache manager = GlTextureCache.instance;
		Texture texture = manager.textures[texId];
		if (texture == null) {
			texture = manager.loadTexture(texId, textureData, bounds);
		} else if (texture != null) {
			texture.refCount++;
		}
		if (texture != null) {
			this.textureId = texId;
			this.scaleU = texture.scaleU;
			this.scaleV = texture.scaleV;
			texture.needsUpload = true;
			int width = texture.width;
			int height = texture.height;
			this.setRegion(width, height, 0, 0, width - 1, height - 1);
			return true;
		} else {
			return false;
		}
	}
	
	public final void addRef() {
		this.refCount++;
	}
	
	/**
	 * At zero or below, this only sets AbstractActivity.spriteReleasePending, and the sprite keeps its
	 * buffers.
	 */
	public final void releaseRef() {
		--refCount;
		if (refCount <= 0) {
			AbstractActivity.spriteReleasePending = true;
		}
	}
}
