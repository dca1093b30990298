/*
 * Runs one random lookup in the words table on its own thread and stamps the chosen row. start
 * stores the selection, forces RANDOM() order with limit 1, and launches a worker. run queries,
 * builds an ItemRecord from the first row, writes the timestamp into that row's recently column in
 * a transaction, then publishes the result. The semaphore guards the query fields, the result, the
 * worker and the running flag.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytezo.delusionvoice.delusionvoice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public final class WordQuery implements Runnable {

  protected volatile long timestamp;
  protected String[] columns;
  protected String selection;
  protected String[] selectionArgs;
  protected String groupBy;
  protected String having;
  protected String orderBy;
  protected String limit;

  protected ItemRecord result;

  protected Thread worker;
  protected boolean running;
  protected Semaphore lock;

  {
    lock = new Semaphore(1, true);
    worker = null;
    running = false;
    columns = null;
    selection = null;
    selectionArgs = null;
    groupBy = null;
    having = null;
    orderBy = null;
    limit = null;
    result = null;
  }

 /**
  * Applies each row update to the words table in one transaction. */
  private static int updateBatch(ArrayList rows) {
    // Returns the total number of rows changed; an empty list returns 0 without opening the
    // database. Success is marked only after the loop, so any failure rolls back the whole batch.
    int r = 0;
    if (rows.size() > 0) {
      SQLiteDatabase db = delusionvoice.wordsDatabase.getWritableDatabase();
      db.beginTransaction();
      try {
        Iterator i = rows.iterator();
        while (i.hasNext() == true) {
          Row row = (Row) i.next();
          // Each Row supplies the where clause, its arguments and the new column values.
          r += db.update("words", row.values, row.name, (String[]) row.items.toArray(new String[row.items.size()]));
        }
        db.setTransactionSuccessful();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        db.endTransaction();
      }
    }
    return r;
  }

  private final void acquireLock() {
    try { lock.acquireUninterruptibly(); } catch (Exception e) { ; }
  }

  private final void releaseLock() {
    try { lock.release(); } catch (Exception e) { ; }
  }

  public final ItemRecord getResult() {
    acquireLock();
    ItemRecord i = null;
    // A result is handed out only once the worker has finished; while it runs, callers get null.
    if (running != true) {
      i = result;
    }
    releaseLock();
    return i;
  }

  public final void clear() {
    // VoicePlayer.shutdown calls this after cancelling and waiting.
    worker = null;
    lock = null;
  }

  public final void start(long timestamp, String selection, ArrayList selectionArgs) {
    acquireLock();
    this.timestamp = timestamp;
    this.selection = selection;
    // Both VoicePlayer call sites pass a list; the list is copied into the array that the query
    // binds.
    this.selectionArgs = (String[]) selectionArgs.toArray(new String[selectionArgs.size()]);
    this.orderBy = "RANDOM()";
    this.limit = "1";
    // running is set before the thread starts, so isRunning and awaitFinish see the lookup at
    // once.
    running = true;
    worker = new Thread(this);
    worker.start();
    releaseLock();
  }

  public final boolean isRunning() {
    acquireLock();
    boolean b = this.running;
    releaseLock();
    return b;
  }

  public final void cancel() {
    Thread t;
    // The worker is read once into t because run clears the field when it ends.
    if (isRunning() == true && (t = worker) != null) {
      t.interrupt();
    }
  }

  public final void awaitFinish() throws InterruptedException {
    Thread t;
    // Joins only while running, so a finished lookup returns at once.
    if (isRunning() == true && (t = worker) != null) {
      t.join();
    }
  }

  @Override
  public final void run() {
    ItemRecord item;
    // Opened writable because the chosen row is updated below.
    SQLiteDatabase db = delusionvoice.wordsDatabase.getWritableDatabase();
    acquireLock();
    // The timestamp is copied under the same lock as the query fields, so a concurrent start
    // cannot mix them.
    long timestamp = this.timestamp;
    // Null columns select every column, which ItemRecord then reads by position.
    Cursor c = db.query("words", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    releaseLock();
    if (c != null) {
      ArrayList updates = new ArrayList();
      if (c.moveToFirst() == true) {
        item = new ItemRecord(c);
        // The update matches by file name, so every row sharing that name gets the new recently
        // value.
        Row row = new Row("file_name=?");
        row.items.add(item.fileName);
        row.values.put("recently", Long.valueOf(timestamp));
        updates.add(row);
      }
      else {
        item = null;
      }
      c.close();
      updateBatch(updates);
    }
    else {
      item = null;
    }
    acquireLock();
    // The result, the worker and running change together under the lock, so getResult never sees
    // running false alongside an old result.
    result = item;
    worker = null;
    running = false;
    releaseLock();
  }
}
