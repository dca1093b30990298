/*
 * Named record holding a raw item list and a ContentValues map, both empty when created.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;

public final class Row {
	public String name;
	public ArrayList items;
	public ContentValues values;

	public Row(String name) {
		this.name = name;
		this.items = new ArrayList();
		this.values = new ContentValues();
	}
}
