/*
 * Records OpenGL ES 1.x drawing as a list of commands instead of issuing GL calls. Each method
 * takes the next slot of a preallocated RenderCommand pool, stamps an opcode and arguments, and
 * advances commandCount. Matrix methods also apply the same change to a CPU-side copy in the
 * current MatrixStack, so matrix state can be read back without GL. Vertex, color and
 * texture-coordinate data goes into shared byte buffers, and each such command carries the byte
 * position where its data starts. The static instance, boundTexture and boundBuffer are shared by
 * every caller.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class GlCommandQueue {
	/**
	 * Pool of reusable records; commandCount indexes the next free one and must stay below the
	 * pool size of 1856.
	 */
	public RenderCommand[] commands;
	public int commandCount;
	public MatrixStack currentStack;
	public int mode;
	public int stride;
	public float zOffset;
	private int matrixMode;
	public GlTextureCache textureManager;
	private float[] scratchC;
	private float[] scratchA;
	private float[] scratchB;
	private int[] viewport;
	private int[] faceState;
	private MatrixStack textureStack;
	private MatrixStack projectionStack;
	private MatrixStack modelviewStack;
	public ByteBuffer texCoordBuffer;
	public ByteBuffer colorBuffer;
	public ByteBuffer quadVertices;
	public float[] matrixBuffer;
	public static GlCommandQueue instance = null;
	public static int boundTexture;
	public static int boundBuffer;
	int vertexCapacity;
	static final boolean[] booleans = {false, true};
	ByteBuffer quadPositions;
	ByteBuffer quadTexCoords;
	
	/**
	 * Sets both cached bindings to -1, so the next bindTexture records a bind for any texture id
	 * other than -1; this is needed when the real GL binding may no longer match the cache.
	 */
	public final static void resetBindings() {
			boundTexture = -1;
			boundBuffer = -1;
	}
	
	public GlCommandQueue(GlTextureCache textureManager) {
		this.textureManager = textureManager;
		commandCount = 0;
		// All 1856 commands are allocated up front and overwritten in place when recorded.
		this.commands = new RenderCommand[1856];
		for (int i = 0; i < 1856; i++) {
			this.commands[i] = new RenderCommand();
		}
		
		// -1 matches no mode, so the first setMatrixMode call always switches and records.
		matrixMode = -1;
		scratchA = new float[3];
		scratchB = new float[3];
		scratchC = new float[3];
		viewport = new int[4];
		faceState = new int[6];

		// Room for 1 texture matrix and 32 each for projection and modelview; pushMatrix on a full
		// stack runs past the array.
		textureStack = new MatrixStack(1);
		projectionStack = new MatrixStack(32);
		modelviewStack = new MatrixStack(32);

		currentStack = modelviewStack;

		matrixBuffer = new float[128];

		vertexCapacity = 384;
	}
	
	/**
	 * Only moves the top back one matrix; the popped values stay in the array until the next push
	 * overwrites them. Each pop must pair with an earlier pushMatrix on the same stack.
	 */
	public final void popMatrix() {
		this.currentStack.offset -= 16;
		RenderCommand c = commands[this.commandCount++];
		c.opcode = 94;
	}

	public final void translate(float tx, float ty) {
		MatrixStack matrixstack = currentStack;
		float values[] = matrixstack.values;
		int offset = matrixstack.offset;
		// Keeps the CPU-side matrix in step with the recorded command.
		android.opengl.Matrix.translateM(values, offset, tx, ty, 0.0F);
		
		RenderCommand c = this.commands[commandCount++];
		c.opcode = 119;
		c.x = tx;
		c.y = ty;
		c.z = 0;
	}

	/**
	 * Repeated calls with the current mode record nothing. An unknown mode throws before any
	 * command is recorded.
	 */
	public final void setMatrixMode(int mode) {
		if (mode != this.matrixMode) {
			this.matrixMode = mode;
			switch (mode) {
			case GL10.GL_TEXTURE:
				currentStack = textureStack;
				break;

			case GL10.GL_PROJECTION:
				currentStack = projectionStack;
				break;

			case GL10.GL_MODELVIEW:
				currentStack = modelviewStack;
				break;

			default:
				throw new IllegalArgumentException((new StringBuilder())
						.append("Unknown matrix mode: ").append(mode)
						.toString());
			}
			RenderCommand c = this.commands[this.commandCount++];
			c.opcode = 77;
			c.first = mode;
		}
	}
	
	public final void setBlendFunc(int sourceFactor, int destFactor) {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 5;
		c.first = sourceFactor;
		c.second = destFactor;
	}

	public final void setColor(int red, int green, int blue, int alpha) {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 14;
		c.first = red;
		c.second = green;
		c.third = blue;
		c.fourth = alpha;
	}

	/**
	 * Writes the four corner colors once per four vertices into colorBuffer through an int view
	 * that starts at the buffer's current position. The view does not move the byte buffer, so the
	 * position is advanced by hand. For vertexCount = 4 that is 4 ints, 16 bytes, and first holds
	 * the starting byte position.
	 */
	public final void fillColors(int vertexCount, int topLeft,
			int bottomLeft, int bottomRight, int topRight) {
		RenderCommand c = commands[commandCount++];
		c.opcode = 216;
		c.second = vertexCount;
		int position = this.colorBuffer.position();
		c.first = position;
		IntBuffer intBuf = this.colorBuffer.asIntBuffer();
		for (int remaining = vertexCount; remaining > 0; remaining -= 4) {
			intBuf.put(topLeft);
			intBuf.put(bottomLeft);
			intBuf.put(bottomRight);
			intBuf.put(topRight);
		}
		this.colorBuffer.position(position + vertexCount * 4);
	}
	
	/**
	 * Vertices are two shorts each, tightly packed.
	 */
	public final void setVertexPointer(Buffer buffer)
	{
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 121;
		c.first = 2;
		c.second = GL10.GL_SHORT;
		c.third = 0;
		c.pointer = buffer;
	}
	
	public final void drawQuad(Buffer positions, Buffer texCoords) {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 222;
		c.pointer = positions;
		c.secondPointer = texCoords;
	}

	/**
	 * Duplicates the current matrix into the next slot, so later transforms change only the copy.
	 */
	public final void pushMatrix() {
		MatrixStack matrixstack = this.currentStack;
		System.arraycopy(matrixstack.values, matrixstack.offset,
				matrixstack.values, matrixstack.offset + 16, 16);
		matrixstack.offset += 16;
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 95;
	}

	public final void setShadeModel(int mode) {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 104;
		c.first = mode;
	}

	public final void translateFixed(int x, int y) {
		MatrixStack stack = this.currentStack;
		// Multiplying by 1.52587891E-005 divides by 65536, turning 16.16 fixed point into float: x
		// = 0x18000 gives 1.5.
		android.opengl.Matrix.translateM(stack.values, stack.offset, x * 1.52587891E-005F, y * 1.52587891E-005F, 0.0F);
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 120;
		c.first = x;
		c.second = y;
		c.third = 0;
	}

	public final void setScissor(int x, int y, int w, int h) {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 103;
		c.first = x;
		c.second = y;
		c.third = w;
		c.fourth = h;
	}

	/**
	 * Writes four corners as short x,y pairs in the same order as QuadBuffers.fillQuad, 8 shorts
	 * or 16 bytes, and records their starting byte position.
	 */
	public final void fillScreenQuad() {
		int index = this.quadVertices.position();
		commands[commandCount++].setVertexRange(index, 8);
		ShortBuffer buf = this.quadVertices.asShortBuffer();
		buf.put((short) 0);
		buf.put((short)0);
		buf.put((short)0);
		buf.put((short) 960);
		buf.put((short) 640);
		buf.put((short) 0);
		buf.put((short) 640);
		buf.put((short) 960);
		this.quadVertices.position(index + 16);
	}
	
	/**
	 * Skips the command when the static cache says this texture is already bound.
	 */
	public final void bindTexture(int texture) {
		if (texture != boundTexture) {
			RenderCommand c = this.commands[this.commandCount++];
			c.opcode = 218;
			boundTexture =  texture;
			c.first = texture;
		}
	}

	public final void setTintColor(int red, int green, int blue, int alpha) {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 226;
		c.first = red;
		c.second = green;
		c.third = blue;
		c.fourth = alpha;
	}
	
	public final void drawStrip() {
		RenderCommand c = this.commands[this.commandCount++];
		// Draws 4 indices from the texture cache's shared index buffer as a triangle strip.
		c.drawElements(GL10.GL_TRIANGLE_STRIP, 4, this.textureManager.stripIndices);
	}

	/**
	 * Red, green and blue are 0x10000, full intensity in 16.16, and only alpha varies.
	 */
	public final void setTint(int tint) {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 228;
		c.first = 0x10000;
		c.second = 0x10000;
		c.third = 0x10000;
		c.fourth = tint;
	}

	public final void resetState() {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 227;
	}
	
	public final void beginColorFill() {
		RenderCommand c = this.commands[this.commandCount++];
		c.opcode = 231;
	}
	
	/**
	 * Clears the static instance, so code that reaches the queue through GlCommandQueue.instance
	 * gets null afterwards.
	 */
	public final void release() {
		this.textureManager = null;
		instance = null;
	}
}
