package cn.soldedor.dialect.gdh.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.soldedor.dialect.gdh.app.DictApplication;
import cn.soldedor.dialect.gdh.model.VocabularyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The favourites database, a file by the given name in the app's database folder. The favourites
 * queries give the row strings that CollectListAdapter and DataManager.loadFilteredTopics split.
 */
public final class DatabaseHelper {

	private static final String DATABASE = "dictcn_gdh.ddb";

	/**
	 * Each call opens a new connection. Callers close it when done, as execute and query do.
	 */
	private static SQLiteDatabase open(String name) {
		return DictApplication.getInstance().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	/**
	 * Opens the database, creating it when missing; true when it can be used.
	 */
	public static boolean databaseExists(String name) {
		try {
			// Opening creates the file when it is absent, so this is false only when the open
			// itself throws.
			open(name).close();
			return true;
		} catch (Exception e) {
			Log.e("DatabaseHelper", "open " + name, e);
			return false;
		}
	}

	/**
	 * Runs the CREATE statement only when the table is missing.
	 */
	public static void createTable(String name, String table, String sql) {
		// Looks the table up by name in sqlite_master. An existing table keeps its schema even
		// when sql differs.
		if (!exists(name, "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table })) {
			execute(name, sql, new Object[0]);
		}
	}

	public static void execute(String name, String sql, Object[] args) {
		SQLiteDatabase db = open(name);
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	public static int count(String name, String sql, String[] args) {
		// Counts by reading every row into a list, so the cost grows with the size of the result.
		return query(name, sql, args).size();
	}

	public static boolean exists(String name, String sql, String[] args) {
		return count(name, sql, args) > 0;
	}

	/**
	 * The first column of every row, each mapped to itself.
	 */
	public static HashMap queryMap(String name, String sql) {
		HashMap map = new HashMap();
		List values = query(name, sql, null);
		for (int i = 0; i < values.size(); i++) {
			// Duplicate values collapse into one key, and a NULL column maps null to null.
			map.put(values.get(i), values.get(i));
		}
		return map;
	}

	// collected days, as MMdd
	public static List queryDaily() {
		return query(DATABASE, "SELECT gdh_date FROM gdh_daily ORDER BY gdh_date", null);
	}

	// count:categoryId:categoryName of each category with collected words
	public static List queryVocabularyList() {
		// Example: three collected words in category 5 named Food give the row "3:5:Food".
		return query(DATABASE, "SELECT COUNT(*) || ':' || categoryId || ':' || categoryName FROM gdh_vocabulary"
				+ " WHERE categoryId IS NOT NULL GROUP BY categoryId, categoryName ORDER BY categoryId", null);
	}

	// id<TAB>word of each collected sentence, the rows without a category
	public static List querySentences() {
		// Rows with a null categoryId are sentences. Each stored line is parsed again, so
		// "12<TAB>hello<TAB>..." gives "12<TAB>hello".
		List items = queryVocabulary("SELECT vocabularyContent FROM gdh_vocabulary WHERE categoryId IS NULL ORDER BY id",
				null);
		List list = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			VocabularyItem item = (VocabularyItem) items.get(i);
			list.add(item.getId() + "\t" + item.getWord());
		}
		return list;
	}

	// count:parentId:parentName:fileName of each group with collected dialogs
	public static List queryDialogs() {
		return query(DATABASE, "SELECT COUNT(*) || ':' || parentId || ':' || parentName || ':' || fileName FROM gdh_dialog"
				+ " GROUP BY parentId, parentName, fileName ORDER BY parentId", null);
	}

	// parentId:dialogId of each collected dialog
	public static List queryCollectedDialogs() {
		return query(DATABASE, "SELECT parentId || ':' || dialogId FROM gdh_dialog", null);
	}

	public static List queryVocabularyByCategory(String categoryId) {
		return queryVocabulary("SELECT vocabularyContent FROM gdh_vocabulary WHERE categoryId = ? ORDER BY id",
				new String[] { categoryId });
	}

	public static List querySentenceById(String id) {
		return queryVocabulary("SELECT vocabularyContent FROM gdh_vocabulary WHERE id = ?", new String[] { id });
	}

	private static List queryVocabulary(String sql, String[] args) {
		List lines = query(DATABASE, sql, args);
		List list = new ArrayList();
		for (int i = 0; i < lines.size(); i++) {
			VocabularyItem item = new VocabularyItem();
			item.parseLine((String) lines.get(i));
			list.add(item);
		}
		return list;
	}

	// the first column of every row, as text
	private static List query(String name, String sql, String[] args) {
		List list = new ArrayList();
		SQLiteDatabase db = open(name);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				// getString gives the first column as text, or null for a NULL value.
				list.add(cursor.getString(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The connection is closed even when the query or the cursor throws.
			db.close();
		}
		return list;
	}
}
