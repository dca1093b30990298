/*
 * Java handle to a native audio device: the constructor calls jni_alloc to fill the native handle,
 * and get_source returns sources by index.
 */
package com.cytezo.system.oal;

public final class ALDevice {
  public static ALDevice m_this = null;
  
  public static native boolean startUp();
  
  public static native void shutdown();
  
  public native final void jni_alloc();
  public native final void pause();
  public native final void resume();
  
  public native final ALSource get_source(int n);
  
  private long m_instance;

  public ALDevice() {
    jni_alloc();
  }
}
