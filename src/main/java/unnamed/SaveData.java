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
    try { lock.acquire(); } catch (Exception e) { ; }
    return bytes;
  }

  public final int getMode() {
    return 0x000000ff & bytes[12];
  }

  public final void setMode(int mode) {
    bytes[12] = (byte) (mode);
  }

  // stores the score little-endian in bytes 29..32
  public final int setScore(int score) {
    bytes[29] = (byte) (score);
    bytes[30] = (byte) (score >> 8);
    bytes[31] = (byte) (score >> 16);
    bytes[32] = (byte) (score >> 24);

    return score;
  }

  public final void setByte(int index, int u8) {
    bytes[index] = (byte) (u8);
  }

  public final boolean saveToFile(int index, int count) {
    return FileUtils.writeBytes("delusionvoice.sav", index, bytes, index, count);
  }

}
