/*
 * Native stream made by a static factory overload, one for each loader type, and played through
 * ALSource.play_prepared; is_finished asks the native side whether it has ended.
 */
package com.cytezo.system.oal;

public final class ALStream {
  public static native ALStream factory(String name, AssetLoadHelper loader, boolean loop);
  public static native ALStream factory(String name, FileLoadHelper loader, boolean loop);
  public static native ALStream factory(String name, AbstractLoadHelper loader, boolean loop);

  public native final boolean is_finished();
  public native final void jni_alloc();
  public native final void jni_dealloc();

  private long m_instance;
}
