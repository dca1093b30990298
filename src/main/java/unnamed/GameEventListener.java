/*
 * Receives TouchButton events and reports through isFinished whether it is done.
 */
package unnamed;

public interface GameEventListener {
   void onEvent(TouchButton event);

   boolean isFinished();
}
