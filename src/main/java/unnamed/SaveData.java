/*
 * In-memory copy of the 45-byte save record, with single-byte accessors and a method that writes a
 * byte range to the save file. lockBytes and unlock bracket exclusive use through a fair
 * one-permit semaphore, which the setters do not take.
 */
package unnamed;

import java.util.concurrent.Semaphore;

public final class SaveData {
  public byte[] bytes;
  private Semaphore lock;

  {
    lock = new Semaphore(1, true);
    bytes = new byte[1 + 4 + 4 + 36];
  }

  public final void unlock() {
    try { lock.release(); } catch (Exception e) { ; }
  }

  public final byte[] lockBytes() {
    // An interrupted acquire is swallowed and the bytes are returned anyway.
    try { lock.acquire(); } catch (Exception e) { ; }
    return bytes;
  }

  public final int getVolume() {
    // Masking reads the byte as unsigned, so a stored (byte) 200 returns 200 rather than -56.
    return 0x000000ff & bytes[12];
  }

  public final void setVolume(int volume) {
    bytes[12] = (byte) (volume);
  }

  // stores the month index (year*12+month) of the next reset date little-endian in bytes 29..32
  public final int setResetMonth(int month) {
    bytes[29] = (byte) (month);
    bytes[30] = (byte) (month >> 8);
    bytes[31] = (byte) (month >> 16);
    bytes[32] = (byte) (month >> 24);

    return month;
  }

  public final void setByte(int index, int u8) {
    bytes[index] = (byte) (u8);
  }

  public final boolean saveToFile(int index, int count) {
    return FileUtils.writeBytes("delusionvoice.sav", index, bytes, index, count);
  }

}
