/*
 * Holds a fixed-depth stack of 4x4 matrices in one float array; offset indexes the current top's
 * first element.
 */
package unnamed;

public final class MatrixStack {
	public float[] values;
	public int offset;
	float[] scratch;

	public MatrixStack(int depth) {
		values = new float[depth * 16];
		scratch = new float[32];
		offset = 0;
		loadIdentity();
	}
	
	public final void loadIdentity() {
		android.opengl.Matrix.setIdentityM(values, offset);
	}
}
