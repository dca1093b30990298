/*
 * Plays voice clips one after another on a worker thread. Callers queue either a query, which
 * becomes a WordQuery selection, or a ready item, and enqueue starts the worker when none is
 * running. For each entry the worker finds an item, waits for source 0 to go idle, tells the
 * listener, streams the clip to its end, then follows the item's relateTo chain through further
 * lookups. The semaphore guards the queue, the running flag and the listener.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.oal.ALDevice;
import com.cytezo.system.oal.ALSource;
import com.cytezo.system.oal.AbstractLoadHelper;
import com.cytezo.system.oal.AssetLoadHelper;
import com.cytezo.system.oal.FileLoadHelper;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public final class VoicePlayer implements Runnable {

  /**
   * Listener-relative offsets for the three positions chosen by save byte 20, paired by index.
   */
  private static final float[] X_OFFSETS = {0.0f, -0.5f, 0.5f};
  private static final float[] Z_OFFSETS = {0.5f, -0.5f, -0.5f};

  protected Semaphore lock;
  protected Thread worker;
  protected volatile boolean running;
  protected ArrayList queue;
  protected WordQuery searcher;
  protected MessageListener listener;
  /**
   * Time in two-second ticks; it bounds the recently filter and stamps the rows that get picked.
   */
  protected long lastQueryTime;

  public VoicePlayer() {
    lock = new Semaphore(1, true);
    worker = null;
    queue = new ArrayList();
    searcher = new WordQuery();
    running = false;
    listener = null;
    lastQueryTime = System.currentTimeMillis() / 2000L;
  }

  private final void enqueue(QueueEntry ent) {
    acquireLock();
    queue.add(ent);
    // The check and the start happen under the lock, and the worker clears running under the same
    // lock before it returns, so an added entry is never left without a worker.
    if (running == false) {
      running = true;
      worker = new Thread(this);
      worker.start();
    }
    releaseLock();
  }

  public static void positionVoice(boolean useChosenPosition, boolean full) {
    // Relies on the static device instance having been set.
    ALSource src = ALDevice.m_this.get_source(0);
    // full puts the voice at the origin whatever useChosenPosition says.
    if (full == true) {
      src.set_position(0.0f, 0.0f, 0.0f);
    }
    else {
      if (useChosenPosition == true) {
        // Save byte 20 must be 0, 1 or 2 to index the offset tables.
        int i = delusionvoice.saveData.bytes[20];
        src.set_position(X_OFFSETS[i], 0.0f, Z_OFFSETS[i]);
      }
      else {
        src.set_position(0.0f, 0.0f, 1.0f);
      }
    }
  }

  private final void acquireLock() {
    try { lock.acquireUninterruptibly(); } catch (Exception e) { ; }
  }

  private final void releaseLock() {
    try { lock.release(); } catch (Exception e) { ; }
  }

  public final void shutdown() {
    // cancel also clears the listener, so no message reaches it while the worker winds down.
    // Afterwards the queue, lock and searcher are null, so the player is not used again.
    cancel();
    try {
      awaitFinish();
    } catch (Exception e) {
      ;
    }
    worker = null;
    listener = null;
    if (searcher != null) {
      searcher.clear();
      searcher = null;
    }
    queue = null;
    lock = null;
  }

  public final void queueQuery(int item_class, String query, String[] args, boolean noDuplicate) {
    StringBuilder sb = new StringBuilder(64);
    ArrayList selectionArgs = new ArrayList();
    // With noDuplicate false the selection also requires recently below the previous tick, which
    // skips rows stamped by the latest query; class 3 then gives " recently<? AND item_class=?"
    // with the arguments tick and "3".
    if (noDuplicate == false) {
      sb.append(" recently<? AND ");
      selectionArgs.add(Long.toString(lastQueryTime));
    }
    sb.append("item_class=?");
    selectionArgs.add(Integer.toString(item_class));
    // query is appended as raw SQL, and its placeholders must match args in order, after the class
    // argument.
    if (query != null) {
      sb.append(" AND ");
      sb.append(query);
      if (args != null) {
        for (String s : args) {
          selectionArgs.add(s);
        }
      }
    }
    // The new tick both stamps this entry and becomes the bound for the next query's filter.
    lastQueryTime = System.currentTimeMillis() / 2000L;
    enqueue(new QueueEntry(lastQueryTime, sb.toString(), selectionArgs));
  }

  public final void queueItem(long lastRecent, ItemRecord item) {
    // The caller's value replaces the tick, so it stamps rows found through this item's relateTo
    // chain and bounds the next query's filter.
    this.lastQueryTime = lastRecent;
    enqueue(new QueueEntry(lastQueryTime, item));
  }

  public final void setListener(MessageListener l) {
    acquireLock();
    this.listener = l;
    releaseLock();
  }

  public final boolean isBusy() {
    acquireLock();
    boolean b = this.running;
    releaseLock();
    // Busy also counts a lookup that is still running.
    return b || searcher.isRunning();
  }

  public final void cancel() {
    setListener(null);
    // Stopping both sources makes is_playing false, so the worker's wait loops can end.
    if (isBusy() == true) {
      worker.interrupt();
      searcher.cancel();

      ALDevice dev = ALDevice.m_this;
      dev.get_source(0).stop();
      dev.get_source(1).stop();
    }
  }

  public final void awaitFinish() throws InterruptedException {
    if (isBusy() == true) {
      worker.join();
    }
  }

  @Override
  public final void run() {
    boolean interrupted = false;

    while (true) {
      // Once seen, the interrupt stays recorded for the rest of the loop.
      interrupted |= worker.isInterrupted();
      if (interrupted == true) {
        break;
      }

      QueueEntry qe;

      // The lock covers both the empty check and the running reset below, so an entry enqueued at
      // that moment is either taken here or starts a new worker.
      acquireLock();
      if (queue.size() > 0) {
        qe = (QueueEntry) queue.get(0);
      }
      else {
        qe = null;
      }
      if (qe != null) {
        long timestamp = qe.timestamp;
        String query = qe.query;
        ArrayList args = qe.args;
        ItemRecord item = qe.item;
        // The entry is removed before the lock is released, so the lookup and playback run
        // unlocked.
        queue.remove(0);
        releaseLock();

        if (item == null) {
          try {
            searcher.start(timestamp, query, args);
            searcher.awaitFinish();
            // getResult gives null while the lookup runs or when no row matched, and null skips
            // playback.
            item = searcher.getResult();
          } catch (Exception e) {
            interrupted = true;
          }
        }

        while (item != null) {
          // Items with source 0 or below have no clip; they only pass the interrupt check and
          // continue the chain.
          if (item.source > 0) {
            ALSource src = ALDevice.m_this.get_source(0);
            try {
              // Any sound already on source 0 must end before this item is announced.
              while (src.is_playing() == true) {
                Thread.sleep(33);
              }
              acquireLock();
              // The listener is read under the lock because setListener and cancel change it from
              // other threads.
              if (listener != null) {
                listener.onMessage(item);
              }
              releaseLock();
              AbstractLoadHelper h;
              // source 1 is a bundled asset, anything else a file
              if (item.source == 1) {
                h = new AssetLoadHelper(item.fileName);
              }
              else {
                h = new FileLoadHelper(item.fileName);
              }
              src.play_stream(item.fileName, h, true);
              // The code waits for playback to begin before it waits for the end, so a stream that
              // has not started yet is not taken as finished.
              while (src.is_playing() == false) {
                Thread.sleep(33);
              }
              while (src.is_playing() == true) {
                Thread.sleep(33);
              }
              // Half-second gap after each clip.
              Thread.sleep(500);
            } catch (Exception e) {
              interrupted = true;
            }
          }
          else {
            interrupted |= worker.isInterrupted();
          }

          // This break leaves only the clip loop; the outer loop's next check then exits to the
          // cleanup, which only an interrupt reaches.
          if (interrupted == true) {
            break;
          }

          // relateTo names the next clip's file; the next item is looked up in the same class and
          // stamped with the same timestamp.
          if (item.relateTo != null) {
            ArrayList nextArgs = new ArrayList();
            nextArgs.add(Integer.toString(item.itemClass));
            nextArgs.add(item.relateTo);
            searcher.start(timestamp, "item_class=? AND file_name=?", nextArgs);
            item = null;
            try {
              searcher.awaitFinish();
              item = searcher.getResult();
              // Two-second pause before a chained item of class 5.
              if (item != null && item.itemClass == 5) {
                Thread.sleep(2000);
              }
            } catch (Exception e) {
              interrupted = true;
            }
          }
          else {
            item = null;
          }
        }
      }
      else {
        running = false;
        releaseLock();
        return;
      }
    }

    // cleanup
    acquireLock();
    if (interrupted == true) {
      // Entries still pending are dropped after an interrupt.
      queue.clear();
    }
    running = false;
    releaseLock();
  }
}
