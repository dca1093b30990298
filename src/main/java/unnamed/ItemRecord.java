/*
 * One row of the words table read by column position from a cursor, skipping columns 0 and 7.
 * toString joins the fields between bars, as in |3|a.ogg|null|1|1|0|x|.
 */
package unnamed;

import android.database.Cursor;

public final class ItemRecord {
  public int itemClass;
  public String fileName;
  public String relateTo;
  public int weight;
  public int source;
  public int condition;
  public String tag;
  
  /**
   * The cursor must already sit on a row; WordQuery calls this right after moveToFirst.
   */
  public ItemRecord(Cursor cursor) {
    this.itemClass = cursor.getInt(1);
    this.fileName = cursor.getString(2);
    this.relateTo = cursor.getString(3);
    this.weight = cursor.getInt(4);
    this.source = cursor.getInt(5);
    this.condition = cursor.getInt(6);
    this.tag = cursor.getString(8);
  }
  
  @Override
  public final String toString() {
    return "|" +
      this.itemClass + "|" +
      this.fileName + "|" +
      this.relateTo + "|" +
      this.weight + "|" +
      this.source + "|" +
      this.condition + "|" +
      this.tag + "|";
  }
}
