package unnamed;

import android.database.Cursor;

public final class ItemRecord {
  public int itemClass;
  public String fileName;
  public String title;
  public int weight;
  public int source;
  public int flags;
  public String tag;
  
  public ItemRecord(Cursor cursor) {
    this.itemClass = cursor.getInt(1);
    this.fileName = cursor.getString(2);
    this.title = cursor.getString(3);
    this.weight = cursor.getInt(4);
    this.source = cursor.getInt(5);
    this.flags = cursor.getInt(6);
    this.tag = cursor.getString(8);
  }
  
  @Override
  public final String toString() {
    return "|" +
      this.itemClass + "|" +
      this.fileName + "|" +
      this.title + "|" +
      this.weight + "|" +
      this.source + "|" +
      this.flags + "|" +
      this.tag + "|";
  }
}
