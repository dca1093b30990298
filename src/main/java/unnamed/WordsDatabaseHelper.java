package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The words collection: one row per voice clip, read by WordQuery. The database words.db is
 * built on its first open from the asset words.tsv, whose first line names the columns and
 * each further line holds one row of tab-separated values (an empty value is NULL).
 */
public final class WordsDatabaseHelper extends SQLiteOpenHelper {

  private final Context context;

  public WordsDatabaseHelper(Context context) {
    super(context, "words.db", null, 1);
    this.context = context;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // The columns are in ItemRecord's cursor index order. INTEGER affinity makes the String
    // arguments of WordQuery's selections compare as numbers.
    db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_class INTEGER,"
      + " file_name TEXT, relate_to TEXT, weight INTEGER, source INTEGER, condition INTEGER,"
      + " recently INTEGER DEFAULT 0, tag TEXT)");
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("words.tsv"), "UTF-8"));
      try {
        String[] columns = in.readLine().split("\t");
        String line;
        while ((line = in.readLine()) != null) {
          if (line.length() == 0) {
            continue;
          }
          String[] values = line.split("\t", -1);
          ContentValues row = new ContentValues();
          for (int i = 0; i < columns.length; i++) {
            if (values[i].length() == 0) {
              row.putNull(columns[i]);
            }
            else {
              row.put(columns[i], values[i]);
            }
          }
          db.insertOrThrow("words", null, row);
        }
      } finally {
        in.close();
      }
    } catch (Exception e) {
      // The table stays, so a voice query finds nothing instead of failing.
      e.printStackTrace();
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS words");
    onCreate(db);
  }
}
