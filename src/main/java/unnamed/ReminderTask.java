/*
 * TimerTask that forwards each run to its listener and derives its interval from saved hours and
 * minutes.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

import java.util.TimerTask;

public final class ReminderTask extends TimerTask {

  public long intervalMillis;

  private TimerListener listener;

  public ReminderTask(TimerListener l) {
    listener = l;
    SaveData sd = delusionvoice.saveData;
    int h = sd.bytes[16];
    int m = sd.bytes[17];

    // Save bytes 16 and 17 hold hours and minutes; 1 and 30 give 90 minutes, or 5400000 ms.
    intervalMillis = 1000 * 60 * (m + (h * 60));
  }

  @Override
  public final void run() {
    if (listener != null) {
      listener.onTimer();
    }
  }

}
