/*
 * Callback that ReminderTask invokes each time its timer fires.
 */
package unnamed;

public interface TimerListener {
  public void onTimer();
}
