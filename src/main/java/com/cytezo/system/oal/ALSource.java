/*
 * Java face of a native audio source, where every operation is a native method tied to the private
 * handle. A clip is either realized or streamed from a loader, or played from a prepared ALStream.
 */
package com.cytezo.system.oal;

public final class ALSource {
  public native final void jni_alloc();
  public native final void jni_dealloc();
  public native final void pause();
  public native final void resume();
  public native final void rewind();
  public native final void stop();
  public native final void unrealize();

  public native final boolean is_playing();

  public native final void set_position(float x, float y, float z);
  public native final void set_loop(int loop);
  public native final void set_gain(float gain);

  public native final boolean poll();
  public native final float get_lip_sync();

  /**
   * Java picks among the three loader overloads by the argument's static type, so a loader held as
   * AbstractLoadHelper reaches the third.
   */
  public native final boolean realize(String name, AssetLoadHelper loader, boolean loop);
  public native final boolean realize(String name, FileLoadHelper loader, boolean loop);
  public native final boolean realize(String name, AbstractLoadHelper loader, boolean loop);


  public native final boolean play_stream(String name, AssetLoadHelper loader, boolean loop);
  public native final boolean play_stream(String name, FileLoadHelper loader, boolean loop);
  public native final boolean play_stream(String name, AbstractLoadHelper loader, boolean loop);
  public native final boolean play_prepared(ALStream stream);

  /**
   * Read only by native code; no Java code here touches it.
   */
  private long m_instance;
}
