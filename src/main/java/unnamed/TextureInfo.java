package unnamed;

/**
 * One entry of the texture table (img_texcoord.bin) as GameFramework.parseTextureTable reads it:
 * the texture slot, the archive entry holding its image, then six values handed in this order to
 * Sprite.setRegion (quad width and height, then the texel rectangle left, top, right, bottom).
 */
public final class TextureInfo {
	public int textureId;
	public int boundsIndex;
	public int width;
	public int height;
	public int texLeft;
	public int texTop;
	public int texRight;
	public int texBottom;
}
