/*
 * One reusable slot of the command queue: opcode decides how the generic int, float and buffer
 * fields are read, and the helper methods fill a slot for a vertex range or for an indexed draw of
 * unsigned-short indices.
 */
package unnamed;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public final class RenderCommand {
	public int opcode;
	public int first;
	public int second;
	public int third;
	public int fourth;
	public int fifth;
	public int spare1;
	public int spare2;
	public int spare3;
	public float scaledWidth;
	public float scaledHeight;
	public float scale;
	public float x;
	public float y;
	public float z;
	public float floatArgs[];
	public int intArgs[];
	public Buffer pointer;
	public Buffer secondPointer;
	
	public final void setVertexRange(int offset, int length) {
		this.opcode = 215;
		this.first = offset;
		this.second = length;
	}
	
	public final void drawElements(int mode, int count, Buffer indices) {
		this.opcode = 31;
		this.first = mode;
		this.second = count;
		this.third = GL10.GL_UNSIGNED_SHORT;
		this.pointer = indices;
	}
}
