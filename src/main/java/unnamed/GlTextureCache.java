/*
 * Owns a fixed table of 39 texture slots, a list of GL texture names waiting to be deleted, and
 * the direct buffers used for quad drawing. It replays a GlCommandQueue of RenderCommand records
 * onto a GL10 context. executeCommands walks the queue on the thread holding the context and maps
 * each opcode to a GL call. Along the way it uploads textures lazily on first bind and skips
 * repeated blend, color and texture-environment changes. reinitialize must run before any command
 * that uses the shared buffers, and it arms a one-time default-state setup that the next
 * executeCommands applies before the queue. Every public method except getOrCreateTexture is
 * synchronized on the instance, so those calls never overlap one another.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * The command queue reads textures and stripIndices directly through its textureManager back
 * reference.
 */
public final class GlTextureCache
{
  /**
   * Nothing in this class assigns it, so it stays null unless set elsewhere.
   */
  public static GlTextureCache instance = null;
  /**
   * Fixed at 39 in the constructor and sizes both textures and textureIds; slots 0 to 3 are
   * skipped by the release pass in executeCommands and by the re-upload marking in reinitialize.
   */
  public int slotCount;
  public Texture[] textures;
  /**
   * GL texture names queued by addTextureId and passed to glDeleteTextures in one batch; only the
   * first textureIdCount entries are live.
   */
  public int[] textureIds;
  private int textureIdCount;
  private int textureIdCapacity;
  /**
   * Direct native-order index buffers built once by reinitialize and dropped by releaseBuffers:
   * this one holds 0,1, emptyCharBuffer holds nothing, stripIndices holds 0,1,2,3 for four-vertex
   * triangle strips.
   */
  public CharBuffer indexCharBuffer;
  public CharBuffer emptyCharBuffer;
  public CharBuffer stripIndices;
  public GlCommandQueue commandList;
  /**
   * Bit 1 starts set and is toggled by setReloadPending; reinitialize clears bit 0.
   */
  private int stateFlags;
  /**
   * Set by markForRelease and consumed at the start of the next executeCommands.
   */
  private boolean pendingRelease;
  /**
   * Set to 1 by reinitialize; while positive, executeCommands applies startup GL state before
   * running the queue.
   */
  private int initCountdown;
  /**
   * Width and height of the scissor box applied during startup state.
   */
  public int viewWidth;
  public int viewHeight;

  public GlTextureCache()
  {
    // Starts with bit 1 set, the same state setReloadPending(true) leaves.
    stateFlags = 2;
    slotCount = 39;
    textures = new Texture[slotCount];
    textureIdCapacity = slotCount;
    // One deletable name per slot; addTextureId writes at textureIdCount.
    textureIds = new int[textureIdCapacity];
    Arrays.fill(textureIds, 0, textureIdCapacity, 0);
    textureIdCount = 0;
    // The queue keeps this cache as textureManager, which executeCommands reads for textures and
    // stripIndices.
    commandList = new GlCommandQueue(this);
  }

  private final void deleteTextures(GL10 gl)
  {
    // Deletes the first textureIdCount names; with a null context nothing is deleted, but the
    // count is still reset, so those names leave the list.
    if (gl != null) gl.glDeleteTextures(textureIdCount, textureIds, 0);
    textureIdCount = 0;
  }

  /**
   * Not synchronized, unlike loadTexture; index must lie in 0..slotCount-1 or the array access
   * throws.
   */
  public final Texture getOrCreateTexture(int index)
  {
    Texture texture = textures[index];
    if (texture == null)
    {
      texture = new Texture(index);
      textures[index] = texture;
    }
    return texture;
  }

  /**
   * Records the image source and its sizes but uploads nothing. The bitmap is decoded here only to
   * read width and height, then recycled, and the pixels are fetched again from source when opcode
   * 218 first binds the slot because needsUpload is set.
   */
  public final synchronized Texture loadTexture(int index, byte[] data, Bounds source)
  {
    Texture texture = textures[index];
    if (texture == null) texture = getOrCreateTexture(index);
    if (texture != null)
    {
        texture.source = source;

        // A null data array throws here, since its length is read directly.
        Bitmap bitmap = Texture.decodeBitmap(data, data.length);

        texture.width = bitmap.getWidth();
        texture.height = bitmap.getHeight();

        bitmap.recycle();

        // Padded sizes come from Texture.nextPowerOfTwo, and the scales are their reciprocals, so
        // a pixel coordinate times the scale gives a texture coordinate: with a padded width of
        // 128, scaleU is 0.0078125 and pixel 64 maps to u = 0.5.
        texture.paddedWidth = Texture.nextPowerOfTwo(texture.width);
        texture.scaleU = 1.0F / texture.paddedWidth;
        texture.paddedHeight = Texture.nextPowerOfTwo(texture.height);
        texture.scaleV = 1.0F / texture.paddedHeight;
        texture.needsUpload = true;
    }
    return texture;
  }

  public final synchronized void markForRelease()
  {
    pendingRelease = true;
  }

  /**
   * Appends at textureIdCount; the names are deleted at the next release pass, releaseBuffers or
   * unloadTextures.
   */
  public final synchronized void addTextureId(int id)
  {
    textureIds[(textureIdCount++)] = id;
  }

  /**
   * Runs on the thread that owns the GL context in three stages: a deferred release of
   * unreferenced textures, the startup state armed by reinitialize, then one walk over the queued
   * commands from index 0 up to commandCount.
   */
  public final synchronized void executeCommands(GL10 gl)
  {
    if (pendingRelease)
    {
      pendingRelease = false;
      if (textures != null)
      {
        // Walks slots 38 down to 4, so slots 0 to 3 are never freed here; a slot whose refCount is
        // zero or less is destroyed and emptied, and a later getOrCreateTexture builds a fresh
        // Texture for it.
        int index = slotCount;
        while (--index >= 4)
          if (textures[index] != null)
            if (textures[index].refCount <= 0)
              if (textures[index] != null)
              {
                textures[index].destroy();
                textures[index] = null;
              }
      }
      // Queued names are deleted after the slots, in the same pass.
      if (textureIdCount > 0) deleteTextures(gl);
    }
    // Texturing and scissor are set on every pass while the countdown is positive, and the rest
    // runs only on the pass that brings it to 0; since reinitialize sets 1, the first pass after
    // it does everything and then also runs the queue.
    if (initCountdown > 0)
    {
       gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        gl.glScissor(0, 0, viewWidth, viewHeight);

        // A countdown still above 0 ends this call before any command runs.
        if (--initCountdown > 0) return;

        GlCommandQueue.resetBindings();

        gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_FOG_HINT, GL10.GL_FASTEST);

        gl.glFrontFace(GL10.GL_CCW);
        gl.glCullFace(GL10.GL_BACK);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_NORMALIZE);
        gl.glDisable(GL10.GL_LINE_SMOOTH);
        gl.glEnable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_STENCIL_TEST);
        gl.glDisable(GL10.GL_FOG);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_LIGHT0);
        gl.glDisable(GL10.GL_LIGHT1);
        gl.glDisable(GL10.GL_LIGHT2);
        gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 0.0F);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDepthMask(false);
        gl.glEnable(GL10.GL_BLEND);

        // The default blend treats source colors as already multiplied by alpha; 65536 is 1.0 in
        // 16.16 fixed point, so the current color starts as opaque white.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4x(65536, 65536, 65536, 65536);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        // Called only once the default state is complete, once per reinitialize.
        AbstractActivity.instance.onGameResume();
    }

    final GlCommandQueue queue = commandList;
    // Tracks GL state already set during this pass so redundant calls can be skipped.
    int stateCache = 0;
    for (int commandIndex = 0; commandIndex < queue.commandCount; commandIndex++)
    {
      RenderCommand command = queue.commands[commandIndex];
      // Opcodes below 200 pass command fields straight to the GL10 call of the same shape; 214 and
      // above are composite operations built from several calls.
      switch (command.opcode)
      {
        // Binds the texture in slot first, uploading it beforehand when needsUpload is set; the
        // slot must already hold a Texture, or the needsUpload read throws.
        case 218:
        {
          GlTextureCache manager = queue.textureManager;
          int index = command.first;
          Texture texture = manager.textures[index];
          // Upload pending texture data before the first bind.
          if (texture.needsUpload)
          {
            // Pixels are fetched only for a texture with a source and no bitmap yet; a texture
            // whose bitmap was set some other way uploads that bitmap as is.
            if (texture.source != null)
            if (texture.bitmap == null)
            {
              GameFramework framework = AbstractActivity.gameFramework;
              byte[] data = null;
              // source.bottom selects the reader: 0 reads through the resource table, any other
              // value through readVoiceBytes.
              if (texture.source.bottom == 0)
              {
                framework.loadResourceTable();
                data = GameFramework.readResourceBytes(texture.source);
              }
              else
              {
                framework.isVoiceReady();
                data = framework.readVoiceBytes(texture.source);
              }
              if (data != null)
              {
                // The bitmap has the padded size and the decoded image is drawn at its top-left,
                // so the image covers u from 0 to width*scaleU and v from 0 to height*scaleV.
                texture.bitmap = Bitmap.createBitmap(texture.paddedWidth, texture.paddedHeight, Bitmap.Config.ARGB_8888);
                if (texture.bitmap != null)
                {
                    Bitmap bitmap = Texture.decodeBitmap(data, data.length);
                    if (bitmap != null)
                    {
                        new Canvas(texture.bitmap).drawBitmap(bitmap, 0.0F, 0.0F, null);

                        bitmap.recycle();
                    }
                }
              }
            }
            // Retries until GL returns a nonzero name, yielding after an error; a name already
            // generated is kept, so a repeat upload reuses it.
            while (texture.textureNames[0] == 0)
            {
                gl.glGenTextures(1, texture.textureNames, 0);
                if (gl.glGetError() != 0) Thread.yield();
            }

            // Binding repeats until glGetError reports no error, so the upload below targets this
            // name.
            do gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureNames[0]);
            while (gl.glGetError() != 0);

            // Without a bitmap, needsUpload stays true and the next bind tries again to fetch the
            // data.
            if (texture.bitmap != null)
            {
              for (;;)
              {
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture.bitmap, 0);
                if (gl.glGetError() == 0) break;
                Thread.yield();
              }
              // Only bitmaps built from a source are recycled after upload, since they can be
              // rebuilt from it; others are kept so a later re-upload still has pixels.
              if (texture.source != null)
              {
                texture.bitmap.recycle();
                texture.bitmap = null;
              }
              // Linear filtering and edge clamping are set on the bound texture after each upload.
              gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
              gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
              gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
              gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

              texture.needsUpload = false;
            }
            // The upload path ends here because the texture is already bound.
            break;
          }
          gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureNames[0]);
          break;
        }
        case 219:
            // third selects the mode: 0 turns alpha testing off, anything else sets function first
            // and fixed-point reference second, then turns testing on.
            if (command.third == 0)
            {
                gl.glDisable(GL10.GL_ALPHA_TEST);
            }
            else
            {
                gl.glAlphaFuncx(command.first, command.second);

                gl.glEnable(GL10.GL_ALPHA_TEST);
            }
        break;
        case 9:
          gl.glClearDepthf(command.x);
          break;
        case 3:
          gl.glAlphaFuncx(command.first, command.second);
          break;
        case 32:
          gl.glEnable(command.first);
          break;
        case 28:
          gl.glDisable(command.first);
          break;
        case 224:
        {
          // Draws a run of glyphs from a strip texture, one quad per character.
          CharBuffer charBuffer = (CharBuffer) command.pointer;
          // Rewinding lets the same buffer be replayed on every pass; each character read moves
          // its position forward.
          charBuffer.rewind();
          int remaining = charBuffer.remaining();
          if (remaining > 0)
          {
            // third and fourth are glyph width and height in pixels and fifth is the pen advance,
            // shifted into 16.16 fixed point; x is the strip's left pixel, y and scaledWidth the
            // bottom and top v, and z the u scale.
            short width = (short)command.third;
            short height = (short)command.fourth;
            int step = command.fifth << 16;
            float stripLeft = command.x;
            float vBottom = command.y;
            float scaleU = command.z;
            float vTop = command.scaledWidth;
            queue.quadPositions.clear();

            ShortBuffer shorts = queue.quadPositions.asShortBuffer();

            // One quad serves every glyph: corners (0,-1), (0,height), (width,-1), (width,height)
            // in that order, drawn through stripIndices 0 to 3.
            shorts.put((short)0);
            shorts.put((short)-1);
            shorts.put((short)0);
            shorts.put(height);
            shorts.put(width);
            shorts.put((short)-1);
            shorts.put(width);
            shorts.put(height);
            
            gl.glPushMatrix();
            // first and second are pixel positions shifted into 16.16 fixed point for
            // glTranslatex.
            gl.glTranslatex(command.first << 16, command.second << 16, 0);

            while (--remaining >= 0)
            {
              // spare1 offsets the character code into the strip; a negative index draws nothing
              // but the pen still advances.
              int charIndex = charBuffer.get() + command.spare1;
              if (charIndex >= 0)
              {
                // u spans one glyph cell: with width 8, stripLeft 0, scaleU 1/128 and index 3, u
                // runs from 24/128 = 0.1875 to 32/128 = 0.25.
                float glyphStart = (charIndex * width + stripLeft) * scaleU;
                float glyphEnd = ((charIndex * width + stripLeft) + width) * scaleU;
                
                queue.quadTexCoords.clear();
                
                FloatBuffer floats = queue.quadTexCoords.asFloatBuffer();

                floats.put(glyphStart);
                floats.put(vTop);
                floats.put(glyphStart);
                floats.put(vBottom);
                floats.put(glyphEnd);
                floats.put(vTop);
                floats.put(glyphEnd);
                floats.put(vBottom);
                
                // Pointers are set again for each glyph because the tex coord buffer is refilled
                // through a fresh view for every character.
                gl.glVertexPointer(2, GL10.GL_SHORT, 0, queue.quadPositions);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, queue.quadTexCoords);
                gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, queue.textureManager.stripIndices);
              }
              // The advance happens for every character, drawn or not, and the pop below restores
              // the matrix from before the run.
              gl.glTranslatex(step, 0, 0);
            }
            gl.glPopMatrix();

          }
          break;
        }
        case 103:
          gl.glScissor(command.first, command.second, command.third, command.fourth);
          break;
        // Exposes bytes first to first+second of the shared tex coord buffer. The limit is set
        // before the position so a start beyond the old limit does not make position throw; with
        // first 32 and second 64, GL reads from byte 32 and the limit is 96.
        case 217:
          ((Buffer) queue.texCoordBuffer).limit(command.second + command.first);
          ((Buffer) queue.texCoordBuffer).position(command.first);
          gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, queue.texCoordBuffer);
          break;
        case 222:
          // Draws one quad from buffers carried in the command, indexed through the shared strip
          // indices.
          gl.glVertexPointer(2, GL10.GL_SHORT, 0, command.pointer);
          gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, command.secondPointer);
          gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, queue.textureManager.stripIndices);
          break;
        case 121:
          gl.glVertexPointer(command.first, command.second, command.third, command.pointer);
          break;
        // Same windowing as opcode 217, applied to the shared vertex buffer of 2D shorts.
        case 215:
          ((Buffer) queue.quadVertices).limit(command.second + command.first);
          ((Buffer) queue.quadVertices).position(command.first);
          gl.glVertexPointer(2, GL10.GL_SHORT, 0, queue.quadVertices);
          break;
        case 16:
          gl.glColorPointer(command.first, command.second, command.third, command.pointer);
          break;
        // Same windowing, applied to the shared color buffer read as four fixed-point components
        // per vertex.
        case 216:
          ((Buffer) queue.colorBuffer).limit(command.second + command.first);
          ((Buffer) queue.colorBuffer).position(command.first);
          gl.glColorPointer(4, GL10.GL_FIXED, 0, queue.colorBuffer);
          break;
        case 221:
        {
          // Draws one textured quad with the same corner layout as the glyph path, translated by
          // float offsets first and second, with u from x to z and v from y to scaledWidth taken
          // straight from the command.
          short width = (short)command.third;
          short height = (short)command.fourth;
          queue.quadPositions.clear();
          
          ShortBuffer shorts = queue.quadPositions.asShortBuffer();

          shorts.put((short)0);
          shorts.put((short)-1);
          shorts.put((short)0);
          shorts.put(height);
          shorts.put(width);
          shorts.put((short)-1);
          shorts.put(width);
          shorts.put(height);
          
          float uLeft = command.x;
          float vBottom = command.y;
          float uRight = command.z;
          float vTop = command.scaledWidth;

          queue.quadTexCoords.clear();
          
          FloatBuffer floats = queue.quadTexCoords.asFloatBuffer();
          
          floats.put(uLeft);
          floats.put(vTop);
          floats.put(uLeft);
          floats.put(vBottom);
          floats.put(uRight);
          floats.put(vTop);
          floats.put(uRight);
          floats.put(vBottom);

          gl.glPushMatrix();
          gl.glTranslatef(command.first, command.second, 0.0F);
          gl.glVertexPointer(2, GL10.GL_SHORT, 0, queue.quadPositions);
          gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, queue.quadTexCoords);
          gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, queue.textureManager.stripIndices);
          gl.glPopMatrix();
          break;
        }
        case 30:
          gl.glDrawArrays(command.first, command.second, command.third);
          break;
        case 7:
          gl.glClearColor(command.x, command.y, command.z, command.scaledWidth);
          break;
        case 6:
          gl.glClear(command.first);
          break;
        case 97:
          gl.glRotatef(command.x, command.y, command.z, command.scaledWidth);
          break;
        case 18:
          gl.glCompressedTexSubImage2D(command.first, command.second, command.third, command.fourth, command.fifth, command.spare1, command.spare2, command.spare3, command.pointer);
          break;
        case 31:
          gl.glDrawElements(command.first, command.second, command.third, command.pointer);
          break;
        case 68:
          // The matrix is read from intArgs starting at offset first.
          gl.glLoadMatrixx(command.intArgs, command.first);
          break;
        case 8:
          gl.glClearColorx(command.first, command.second, command.third, command.fourth);
          break;
        case 92:
          gl.glPolygonOffset(command.x, command.y);
          break;
        case 66:
          gl.glLoadMatrixf(command.floatArgs, command.first);
          break;
        case 74:
          gl.glMaterialx(command.first, command.second, command.third);
          break;
        case 122:
          gl.glViewport(command.first, command.second, command.third, command.fourth);
          break;
        case 21:
          gl.glCullFace(command.first);
          break;
        case 52:
          gl.glLightModelfv(command.first, command.floatArgs, command.second);
          break;
        case 5:
          gl.glBlendFunc(command.first, command.second);
          // A raw blend change clears the cached blend bits 0xF000, so the next preset opcode
          // issues its blend call again.
          stateCache &= -61441;
          break;
        case 115:
          // This and opcode 118 fix the target to GL_TEXTURE_2D and ignore first.
          gl.glTexImage2D(GL10.GL_TEXTURE_2D, command.second, command.third, command.fourth, command.fifth, command.spare1, command.spare2, command.spare3, command.pointer);
          break;
        case 87:
          gl.glOrthof(command.x, command.y, command.z, command.scaledWidth, command.scaledHeight, command.scale);
          break;
        case 77:
          gl.glMatrixMode(command.first);
          break;
        case 119:
          gl.glTranslatef(command.x, command.y, command.z);
          break;
        case 94:
          gl.glPopMatrix();
          break;
        case 84:
          gl.glNormal3f(command.x, command.y, command.z);
          break;
        case 33:
          gl.glEnableClientState(command.first);
          // Client-state changes clear the cached array-mode bits 0xF.
          stateCache &= -16;
          break;
        case 13:
          gl.glColor4f(command.x, command.y, command.z, command.scaledWidth);
          // Color changes clear the cached color bits 0xF00.
          stateCache &= -3841;
          break;
        case 37:
          gl.glFogfv(command.first, (FloatBuffer) command.pointer);
          break;
        case 24:
          gl.glDepthFunc(command.first);
          break;
        case 86:
          gl.glNormalPointer(command.first, command.second, command.pointer);
          break;
        case 120:
          gl.glTranslatex(command.first, command.second, command.third);
          break;
        case 59:
          gl.glLightfv(command.first, command.second, (FloatBuffer) command.pointer);
          break;
        case 82:
          gl.glMultiTexCoord4f(command.first, command.x, command.y, command.z, command.scaledWidth);
          break;
        case 64:
          gl.glLineWidthx(command.first);
          break;
        case 83:
          gl.glMultiTexCoord4x(command.first, command.second, command.third, command.fourth, command.fifth);
          break;
        case 88:
          gl.glOrthox(command.first, command.second, command.third, command.fourth, command.fifth, command.spare1);
          break;
        case 38:
          gl.glFogx(command.first, command.second);
          break;
        case 42:
          gl.glFrustumf(command.x, command.y, command.z, command.scaledWidth, command.scaledHeight, command.scale);
          break;
        case 14:
          gl.glColor4x(command.first, command.second, command.third, command.fourth);
          stateCache &= -3841;
          break;
        case 106:
          gl.glStencilMask(command.first);
          break;
        case 65:
          gl.glLoadIdentity();
          break;
        case 62:
          gl.glLightxv(command.first, command.second, (IntBuffer) command.pointer);
          break;
        case 102:
          gl.glScalex(command.first, command.second, command.third);
          break;
        case 108:
          gl.glTexCoordPointer(command.first, command.second, command.third, command.pointer);
          break;
        case 116:
          gl.glTexParameterf(command.first, command.second, command.x);
          break;
        case 118:
          gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, command.second, command.third, command.fourth, command.fifth, command.spare1, command.spare2, command.spare3, command.pointer);
          break;
        case 39:
          gl.glFogxv(command.first, command.intArgs, command.second);
          break;
        case 15:
          // Each int argument indexes GlCommandQueue.booleans to pick the GL boolean passed on.
          gl.glColorMask(GlCommandQueue.booleans[command.first], GlCommandQueue.booleans[command.second], GlCommandQueue.booleans[command.third], GlCommandQueue.booleans[command.fourth]);
          break;
        case 20:
          gl.glCopyTexSubImage2D(command.first, command.second, command.third, command.fourth, command.fifth, command.spare1, command.spare2, command.spare3);
          break;
        case 17:
          gl.glCompressedTexImage2D(command.first, command.second, command.third, command.fourth, command.fifth, command.spare1, command.spare2, command.pointer);
          break;
        case 76:
          gl.glMaterialxv(command.first, command.second, (IntBuffer) command.pointer);
          break;
        case 80:
          gl.glMultMatrixx(command.intArgs, command.first);
          break;
        case 85:
          gl.glNormal3x(command.first, command.second, command.third);
          break;
        case 107:
          gl.glStencilOp(command.first, command.second, command.third);
          break;
        case 43:
          gl.glFrustumx(command.first, command.second, command.third, command.fourth, command.fifth, command.spare1);
          break;
        case 54:
          gl.glLightModelx(command.first, command.second);
          break;
        case 75:
          gl.glMaterialxv(command.first, command.second, command.intArgs, command.third);
          break;
        case 73:
          gl.glMaterialfv(command.first, command.second, (FloatBuffer) command.pointer);
          break;
        case 70:
          gl.glLogicOp(command.first);
          break;
        case 101:
          gl.glScalef(command.x, command.y, command.z);
          break;
        case 98:
          gl.glRotatex(command.first, command.second, command.third, command.fourth);
          break;
        case 26:
          gl.glDepthRangef(command.x, command.y);
          break;
        case 41:
          gl.glFrontFace(command.first);
          break;
        case 50:
          gl.glHint(command.first, command.second);
          break;
        case 93:
          gl.glPolygonOffsetx(command.first, command.second);
          break;
        case 27:
          gl.glDepthRangex(command.first, command.second);
          break;
        case 60:
          gl.glLightx(command.first, command.second, command.third);
          break;
        case 72:
          gl.glMaterialfv(command.first, command.second, command.floatArgs, command.third);
          break;
        case 12:
          gl.glClientActiveTexture(command.first);
          break;
        case 109:
          gl.glTexEnvf(command.first, command.second, command.x);
          // Texture-environment changes clear the cached bits 0xF0.
          stateCache &= -241;
          break;
        case 105:
          gl.glStencilFunc(command.first, command.second, command.third);
          break;
        case 40:
          gl.glFogxv(command.first, (IntBuffer) command.pointer);
          break;
        case 67:
          gl.glLoadMatrixf((FloatBuffer) command.pointer);
          break;
        case 78:
          gl.glMultMatrixf(command.floatArgs, command.first);
          break;
        case 69:
          gl.glLoadMatrixx((IntBuffer) command.pointer);
          break;
        case 56:
          gl.glLightModelxv(command.first, (IntBuffer) command.pointer);
          break;
        case 61:
          gl.glLightxv(command.first, command.second, command.intArgs, command.third);
          break;
        case 1:
          gl.glActiveTexture(command.first);
          break;
        case 35:
          gl.glFogf(command.first, command.x);
          break;
        case 71:
          gl.glMaterialf(command.first, command.second, command.z);
          break;
        case 57:
          gl.glLightf(command.first, command.second, command.x);
          break;
        case 55:
          gl.glLightModelxv(command.first, command.intArgs, command.second);
          break;
        case 19:
          gl.glCopyTexImage2D(command.first, command.second, command.third, command.fourth, command.fifth, command.spare1, command.spare2, command.spare3);
          break;
        case 104:
          gl.glShadeModel(command.first);
          break;
        case 53:
          gl.glLightModelfv(command.first, (FloatBuffer) command.pointer);
          break;
        case 95:
          gl.glPushMatrix();
          break;
        case 29:
          gl.glDisableClientState(command.first);
          stateCache &= -16;
          break;
        case 51:
          gl.glLightModelf(command.first, command.x);
          break;
        case 25:
          gl.glDepthMask(GlCommandQueue.booleans[command.first]);
          break;
        case 81:
          gl.glMultMatrixx((IntBuffer) command.pointer);
          break;
        case 11:
          gl.glClearStencil(command.first);
          break;
        case 79:
          gl.glMultMatrixf((FloatBuffer) command.pointer);
          break;
        case 2:
          gl.glAlphaFunc(command.first, command.x);
          break;
        case 10:
          gl.glClearDepthx(command.first);
          break;
        case 36:
          gl.glFogfv(command.first, command.floatArgs, command.second);
          break;
        case 58:
          gl.glLightfv(command.first, command.second, command.floatArgs, command.third);
          break;
        case 63:
          gl.glLineWidth(command.x);
          break;
        case 214:
        {
          float[] lookAt = command.floatArgs;
          // Nine floats in three groups: eye position, center point and up vector.
          GLU.gluLookAt(gl, lookAt[0], lookAt[1], lookAt[2], lookAt[3], lookAt[4], lookAt[5], lookAt[6], lookAt[7], lookAt[8]);
          break;
        }
        // Presets from 225 to 231 keep four groups in stateCache: 0xF for array mode (0x1
        // textured, 0x2 color array without texture), 0xF0 for texture environment (0x10 replace,
        // 0x20 modulate), 0xF00 for current color (0x100 white, 0x200 per command, 0x400 one value
        // in all channels) and 0xF000 for blend (0x1000 alpha, 0x2000 premultiplied, 0x4000
        // additive). A group's GL calls are skipped when its bit is already set, and since
        // stateCache starts at 0 each pass, the first preset always issues them.
        case 229:
        {
          if ((stateCache & 0x1) == 0) {
            stateCache = stateCache & -16 | 0x1;
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          }
          if ((stateCache & 0x20) == 0) {
            stateCache = stateCache & -241 | 0x20;
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
          }
          // The color is set on every 229 because its value comes from the command; fourth fills
          // all four channels in fixed point, so 32768 gives half intensity at half alpha, added
          // to the target by the blend below.
          stateCache = stateCache & -3841 | 0x400;
          int intensity = command.fourth;
          gl.glColor4x(intensity, intensity, intensity, intensity);
          if ((stateCache & 0x4000) == 0) {
            stateCache = stateCache & -61441 | 0x4000;
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
          }
          break;
        }
        case 228:
          // Issues the same GL calls as opcode 226: modulated texture, per-command color and alpha
          // blending.
          if ((stateCache & 0x1) == 0) {
            stateCache = stateCache & -16 | 0x1;
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          }
          if ((stateCache & 0x20) == 0) {
            stateCache = stateCache & -17 | 0x20;
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
          }
          stateCache = stateCache & -3841 | 0x200;
          gl.glColor4x(command.first, command.second, command.third, command.fourth);
          if ((stateCache & 0x1000) == 0) {
            stateCache = stateCache & -61441 | 0x1000;
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          }
          break;
        case 227:
          // Textured, modulated, opaque white and premultiplied blending, matching the startup
          // defaults.
          if ((stateCache & 0x1) == 0) {
            stateCache = stateCache & -16 | 0x1;
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          }
          if ((stateCache & 0x20) == 0) {
            stateCache = stateCache & -241 | 0x20;
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
          }
          if ((stateCache & 0x100) == 0) {
            stateCache = stateCache & -3841 | 0x100;
            gl.glColor4x(65536, 65536, 65536, 65536);
          }
          if ((stateCache & 0x2000) == 0) {
            stateCache = stateCache & -61441 | 0x2000;
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
          }
          break;
        // Untextured drawing from per-vertex colors with alpha blending; the color array replaces
        // texture coordinates.
        case 231:
          if ((stateCache & 0x2) == 0) {
            stateCache = stateCache & -16 | 0x2;
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
          }
          if ((stateCache & 0x1000) == 0) {
            stateCache = stateCache & -61441 | 0x1000;
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          }
          break;
        case 226:
          if ((stateCache & 0x1) == 0) {
            stateCache = stateCache & -16 | 0x1;
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          }
          if ((stateCache & 0x20) == 0) {
            stateCache = stateCache & -241 | 0x20;
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
          }
          stateCache = stateCache & -3841 | 0x200;
          gl.glColor4x(command.first, command.second, command.third, command.fourth);
          if ((stateCache & 0x1000) == 0) {
            stateCache = stateCache & -61441 | 0x1000;
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          }
          break;
        // Replace mode ignores the current color, so texels are drawn as stored; white color and
        // alpha blending are still recorded.
        case 225:
          if ((stateCache & 0x1) == 0) {
            stateCache = stateCache & -16 | 0x1;
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          }
          if ((stateCache & 0x10) == 0) {
            stateCache = stateCache & -241 | 0x10;
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
          }
          if ((stateCache & 0x100) == 0) {
            stateCache = stateCache & -3841 | 0x100;
            gl.glColor4x(65536, 65536, 65536, 65536);
          }
          if ((stateCache & 0x1000) == 0) {
            stateCache = stateCache & -61441 | 0x1000;
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          }
          break;
        // Same array switch as 231, but it only clears the cached color and blend bits without any
        // GL call, so the next preset reissues both.
        case 230:
          if ((stateCache & 0x2) == 0) {
            stateCache = stateCache & -16 | 0x2;
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
          }
          stateCache &= -65281;
          break;
        default:
          // An unknown opcode ends processing of the queue.
          return;
      }
    }
  }

  /**
   * Toggles bit 1 of stateFlags; the 0xfd mask clears that bit and keeps only the low byte.
   */
  public final synchronized void setReloadPending(boolean pending)
  {
    if (pending) stateFlags |= 2;
    else stateFlags &= 0xfd;
  }

  /**
   * Prepares for drawing: builds the index buffers once, reallocates every shared queue buffer,
   * marks slots 4 and up for re-upload, and arms the one-pass startup state before calling
   * onGameStart. It must run before executeCommands reaches an opcode that uses these buffers.
   */
  public final synchronized void reinitialize()
  {
    // Java chars are 16-bit unsigned, matching the GL_UNSIGNED_SHORT index type these buffers are
    // drawn with.
    char[] stripIndexData = { '\000', '\001', '\002', '\003' };
    char[] emptyData = {};
    char[] lineIndexData = { '\000', '\001' };

    if (stripIndices == null)
    {
      // Eight bytes hold exactly four chars in native byte order; flip leaves position 0 and limit
      // 4 for glDrawElements.
      ByteBuffer buffer = ByteBuffer.allocateDirect(8);
      buffer = buffer.order(ByteOrder.nativeOrder());
      stripIndices = buffer.asCharBuffer();
      stripIndices.put(stripIndexData);
      stripIndices.flip();
    }

    if (emptyCharBuffer == null)
    {
      // Sixteen bytes are allocated but nothing is put, so after flip the limit is 0.
      ByteBuffer buffer = ByteBuffer.allocateDirect(16);
      buffer = buffer.order(ByteOrder.nativeOrder());
      emptyCharBuffer = buffer.asCharBuffer();
      emptyCharBuffer.put(emptyData);
      emptyCharBuffer.flip();
    }

    if (indexCharBuffer == null)
    {
      ByteBuffer buffer = ByteBuffer.allocateDirect(4);
      buffer = buffer.order(ByteOrder.nativeOrder());
      indexCharBuffer = buffer.asCharBuffer();
      indexCharBuffer.put(lineIndexData);
      indexCharBuffer.flip();
    }

    final GlCommandQueue queue = commandList;
    // Reallocated on every call, replacing earlier buffers; sizes are bytes per unit of
    // vertexCapacity: 16 for vertices, 64 for colors, 32 for tex coords, while quadPositions holds
    // 8 shorts and quadTexCoords 8 floats, one quad each.
    queue.quadVertices = ByteBuffer.allocateDirect(16 * queue.vertexCapacity).order(ByteOrder.nativeOrder());
    queue.colorBuffer = ByteBuffer.allocateDirect(64 * queue.vertexCapacity).order(ByteOrder.nativeOrder());
    queue.texCoordBuffer = ByteBuffer.allocateDirect(32 * queue.vertexCapacity).order(ByteOrder.nativeOrder());
    queue.quadPositions = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder());
    queue.quadTexCoords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
    queue.quadPositions.limit(queue.quadPositions.capacity());
    queue.quadTexCoords.limit(queue.quadTexCoords.capacity());
    
    if (textures != null)
    {
      int index = 4;
      while (index < slotCount)
      {
        Texture texture = textures[index];
        // Only existing slots from 4 up are flagged, and opcode 218 uploads each of them on its
        // next bind.
        if (texture != null) texture.needsUpload = true;
        index++;
      }
      // Bit 0 of stateFlags is cleared only when the texture table exists.
      stateFlags &= 0xfe;
    }
    // Set to 1 so the very next executeCommands applies all startup state in a single pass.
    initCountdown = 1;
    AbstractActivity.instance.onGameStart();
  }

  /**
   * Deletes queued names, then drops every direct buffer reference; the next reinitialize rebuilds
   * the index buffers because it checks them for null, and until then opcodes using these buffers
   * cannot run.
   */
  public final synchronized void releaseBuffers(GL10 gl)
  {
    if (textureIdCount > 0) deleteTextures(gl);
    GlCommandQueue queue = commandList;
    queue.quadPositions = null;
    queue.quadTexCoords = null;
    queue.quadVertices = null;
    queue.colorBuffer = null;
    queue.texCoordBuffer = null;
    indexCharBuffer = null;
    emptyCharBuffer = null;
    stripIndices = null;
  }

  /**
   * Unlike the release pass, this covers every slot including 0 to 3 and keeps the Texture objects
   * in place, calling deleteTexture on each before deleting queued names.
   */
  public final synchronized void unloadTextures(GL10 gl)
  {
    if (textures != null)
    {
      int index = slotCount;
      while (--index >= 0) if (textures[index] != null) textures[index].deleteTexture();
    }
    if (textureIdCount > 0) deleteTextures(gl);
  }
}
