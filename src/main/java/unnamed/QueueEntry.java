/*
 * Work item for VoicePlayer's queue: either a selection string with its arguments to look up, or a
 * ready ItemRecord, with the other pair left null.
 */
package unnamed;

import java.util.ArrayList;

public final class QueueEntry {
  public long timestamp;
  public String query;
  public ArrayList args;
  public ItemRecord item;

  public QueueEntry(long timestamp, String query, ArrayList args) {
    this.timestamp = timestamp;
    this.query = query;
    this.args = args;
    item = null;
  }

  public QueueEntry(long timestamp, ItemRecord item) {
    this.timestamp = timestamp;
    query = null;
    args = null;
    this.item = item;
  }

}
