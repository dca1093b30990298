/*
 * Draws text and glyph strips at positions shifted by offsetX and offsetY, and sets the scissor
 * rectangle, all by recording commands into GlCommandQueue.instance. Text goes through the
 * TextRenderer chosen by fontIndex and is wrapped in a tint command and a reset command.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;

import java.nio.CharBuffer;

public final class Label {
	private int initialX;
	private int initialY;
	public int width;
	public int height;
	
	public int originX;
	public int screenHeight;
	public int offsetX = 0;
	public int offsetY = 0;
	public int fontIndex = 1;
	public int color = -1;
	public int colorAlpha = 0x10000;
	public int colorRed = 0x10000;
	public int colorGreen = 0x10000;
	public int colorBlue = 0x10000;
	
	public static Label instance = null;
	
	public final static void clearInstance() {
		Label.instance = null;
	}
	
	/**
	 * Example with scale 1.5, screenHeight 960 and offsetY 0: y = 100 and height = 40 give gy =
	 * 150 and height 60, so the scissor's bottom is 960 - 150 - 60 = 750. The width is always 572
	 * scaled.
	 */
	public final void setClip(int x, int y, int height) {
		float scale = GameFramework.scale;
		int gx = (int)((x + offsetX) * scale); 
		int gy = (int)((y + offsetY) * scale);
		height = (int)(height * scale);
		// Flips y to a bottom-up origin: the rectangle's bottom edge sits at screenHeight - gy -
		// height.
		GlCommandQueue.instance.setScissor(gx, screenHeight - gy - height, (int)(572 * scale), height);
	}
	
	public final void drawText(String text, int x, int y) {
		GlCommandQueue cmdQueue = GlCommandQueue.instance;
		cmdQueue.setTintColor(colorRed, colorGreen, colorBlue, colorAlpha);
		TextRenderer renderer = AbstractActivity.gameFramework.textPanels[this.fontIndex];
		renderer.cacheGlyphs(text);
		renderer.drawText(text, this.offsetX + x, this.offsetY + y);
		cmdQueue.resetState();
	}
	
	public final void drawStyledText(String s, int x, Sprite sprite) {
		x += this.offsetX;
		int y = this.offsetY + 10;
		// Right-aligns in a two-character field of 22 units each: one character moves right 22,
		// two stay put, three move left 22.
		x += (2 - s.length()) * 22;
		GlCommandQueue cmdQueue = GlCommandQueue.instance;
		
		cmdQueue.bindTexture(sprite.textureId);
		
		CharBuffer charbuf = CharBuffer.wrap(s);
		int texLeft = sprite.texLeft;
		int texTop = sprite.texTop;
		int glyphHeight = sprite.height;
		
		RenderCommand c = cmdQueue.commands[cmdQueue.commandCount++];
		c.opcode = 224;
		c.first = x;
		c.second = y;
		c.third = 20;
		c.fourth = glyphHeight;
		c.fifth = 22;
		c.spare1 = -48;
		c.x = texLeft;
		// Texture v of the glyph's bottom edge; scaledWidth below carries the top edge's v.
		c.y = (texTop + glyphHeight) * sprite.scaleV;
		c.z = sprite.scaleU;
		c.scaledWidth = texTop * sprite.scaleV;
		c.pointer = charbuf;
	}
	
	/**
	 * Uses originX, width and height as stored, without the scale that setClip applies.
	 */
	public final void resetClip() {
		GlCommandQueue.instance.setScissor(this.originX, 0, this.width, this.height);
	}
	
	public Label(int x, int y, int w, int h) {
		this.width = w;
		this.height = h;
		originX = 0;
		initialX = x;
		initialY = y;
	}
}
