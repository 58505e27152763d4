/*
 * Reads text assets bundled with the app, GBK-decodes them and turns their CRLF-separated,
 * tab-delimited lines into arrays, rows or entry objects. All assets except the two list files are
 * first XOR-decoded through xorDecrypt with the same fixed key. The list loaders return
 * ThreeFieldRow objects whose third field is the asset name that loadDialogContent and
 * loadVocabularyContent then open. Every loader catches its own exceptions and reports failure by
 * returning null. The class also writes downloaded MP3 bytes to external storage and deletes
 * files.
 */
package cn.soldedor.dialect.gdh.data;

import android.content.res.AssetManager;
import android.util.Log;

import cn.soldedor.dialect.gdh.app.DictApplication;
import cn.soldedor.dialect.gdh.model.DailyContent;
import cn.soldedor.dialect.gdh.model.DictEntry;
import cn.soldedor.dialect.gdh.model.SoundItem;
import cn.soldedor.dialect.gdh.model.ThreeFieldRow;
import cn.soldedor.dialect.gdh.model.VocabularyItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DataManager {

	// 加载本地离线词库
	public static String[] loadLocalDict() {
		// Returns the dictionary asset as an array of its CRLF-separated lines, or null if opening
		// or reading fails; split drops trailing empty lines.
		final String XOR_KEY = "0582FBF970DFA974B5B35085666D83E8";
		Log.i("====DataManager====", "开始加载词库");

		long startTime = System.currentTimeMillis();

		String[] infoArray = null;
		AssetManager am = DictApplication.getInstance().getAssets();
		InputStream is = null;
		try {
			is = am.open("localDict.txt");
			// The buffer is sized from available(). Each chunk read is XOR-decoded and GBK-decoded
			// on its own, and only the count bytes actually read are passed on, so stale bytes
			// from a longer earlier read never reach the text.
			byte[] buffer = new byte[is.available()];
			int count = 0;
			boolean flag = true;
			StringBuffer sb = new StringBuffer();
			while (flag) {
				count = is.read(buffer);
				if (count != -1) {
					sb.append(new String(xorDecrypt(buffer, XOR_KEY, count),
							"GBK"));
				} else {
					is.close();
					flag = false;
				}
			}
			infoArray = sb.toString().split("\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		long endTime = System.currentTimeMillis();
		Log.i("====DataManager====", "本次加载词库耗时:" + (endTime - startTime)
				+ " ms");
		return infoArray;
	}

	// 加载句典语言列表
	public static List loadDialogList() {
		// Reads the list asset as plain GBK with no XOR step and builds a ThreeFieldRow from the
		// first three tab fields of each line. Extra fields are ignored, and a line with fewer
		// than three makes the method return null.
		AssetManager am = DictApplication.getInstance().getAssets();
		InputStream is = null;
		ThreeFieldRow row = null;
		List list = null;
		try {
			is = am.open("dialogList.txt");
			byte[] buffer = new byte[is.available()];
			int count = 0;
			boolean flag = true;
			StringBuffer sb = new StringBuffer();
			while (flag) {
				count = is.read(buffer);
				if (count != -1)
					sb.append(new String(buffer, 0, count, "GBK"));
				else {
					is.close();
					flag = false;
				}
			}
			String[] infoArray = sb.toString().split("\r\n");
			String[] temp = null;
			list = new ArrayList();
			for (int i = 0; i < infoArray.length; i++) {
				temp = infoArray[i].split("\t");
				row = new ThreeFieldRow();
				row.setFirst(temp[0]);
				row.setSecond(temp[1]);
				row.setThird(temp[2]);
				list.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	// 加载句典某语言类型的内容
	public static List loadDialogContent(ThreeFieldRow row) {
		// Opens the asset named by the row's third field, XOR-decodes it, and builds DictEntry
		// objects, each holding the SoundItems that follow it.
		AssetManager am = DictApplication.getInstance().getAssets();
		InputStream is = null;
		List list = null;
		final String XOR_KEY = "0582FBF970DFA974B5B35085666D83E8";
		try {
			is = am.open(row.getThird());
			byte[] buffer = new byte[is.available()];
			int count = 0;
			boolean flag = true;
			StringBuffer sb = new StringBuffer();
			while (flag) {
				count = is.read(buffer);
				if (count != -1)
					sb.append(new String(xorDecrypt(buffer, XOR_KEY, count),
							"GBK"));
				else {
					is.close();
					flag = false;
				}
			}
			String[] infoArray = sb.toString().split("\r\n");

			DictEntry entry = null;
			SoundItem item = null;
			list = new ArrayList();
			for (int i = 0; i < infoArray.length; i++) {
				// The text before the first tab decides the line type: exactly T starts a new
				// entry, and anything else becomes an item of the latest entry. A T line, two
				// other lines, then a T line give two entries, the first with two items. A line
				// with no tab, or a non-T line before any T line, throws, and the method returns
				// null.
				if ("T".equals(infoArray[i].substring(0, infoArray[i]
						.indexOf('\t')))) {
					entry = new DictEntry();
					entry.parseLine(infoArray[i]);
					list.add(entry);
				} else {
					item = new SoundItem();
					item.parseLine(infoArray[i]);
					entry.getItems().add(item);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	// 加载词汇分类列表
	public static List loadVocabularyList() {
		// Uses the same three-field plain-text parsing as loadDialogList; each row's third field
		// names the asset that loadVocabularyContent opens.
		AssetManager am = DictApplication.getInstance().getAssets();
		InputStream is = null;
		ThreeFieldRow row = null;
		List list = null;
		try {
			is = am.open("vocabularyList.txt");
			byte[] buffer = new byte[is.available()];
			int count = 0;
			boolean flag = true;
			StringBuffer sb = new StringBuffer();
			while (flag) {
				count = is.read(buffer);
				if (count != -1)
					sb.append(new String(buffer, 0, count, "GBK"));
				else {
					is.close();
					flag = false;
				}
			}
			String[] infoArray = sb.toString().split("\r\n");
			String[] temp = null;
			list = new ArrayList();
			for (int i = 0; i < infoArray.length; i++) {
				temp = infoArray[i].split("\t");
				row = new ThreeFieldRow();
				row.setFirst(temp[0]);
				row.setSecond(temp[1]);
				row.setThird(temp[2]);
				list.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	// 加载某词汇分类的内容
	public static List loadVocabularyContent(ThreeFieldRow row) {
		// Parses every XOR-decoded line of the named asset into its own VocabularyItem, with no
		// grouping; any exception while parsing returns null.
		AssetManager am = DictApplication.getInstance().getAssets();
		InputStream is = null;
		List list = null;
		final String XOR_KEY = "0582FBF970DFA974B5B35085666D83E8";
		try {

			is = am.open(row.getThird());

			byte[] buffer = new byte[is.available()];
			int count = 0;
			boolean flag = true;
			StringBuffer sb = new StringBuffer();
			while (flag) {
				count = is.read(buffer);
				if (count != -1)
					sb.append(new String(xorDecrypt(buffer, XOR_KEY, count),
							"GBK"));
				else {
					is.close();
					flag = false;
				}
			}

			String[] infoArray = sb.toString().split("\r\n");

			VocabularyItem item = null;

			list = new ArrayList();
			for (int i = 0; i < infoArray.length; i++) {
				item = new VocabularyItem();
				item.parseLine(infoArray[i]);
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	// 加载一天一词词条
	public static DailyContent loadDictEntry(String id) {
		// Parses the first line of the daily asset whose text before the first tab equals id; the
		// result is null when no line matches or anything fails.
		final String XOR_KEY = "0582FBF970DFA974B5B35085666D83E8";
		// An id of 0229 is searched as 0101, so both ids return the same line.
		if ("0229".equals(id))
			id = "0101";
		AssetManager am = DictApplication.getInstance().getAssets();
		InputStream is = null;
		DailyContent entry = null;
		boolean flag = true;
		String dailyFile = "365.txt";
		try {

			is = am.open(dailyFile);

			byte[] buffer = new byte[is.available()];
			int count = 0;
			StringBuffer sb = new StringBuffer();
			while (flag) {
				count = is.read(buffer);
				if (count != -1)
					sb.append(new String(xorDecrypt(buffer, XOR_KEY, count),
							"GBK"));
				else {
					is.close();
					flag = false;
				}
			}

			String[] linearray = sb.toString().split("\r\n");

			for (int i = 0; i < linearray.length; i++) {
				if (id.equals(linearray[i].substring(0, linearray[i].indexOf("\t")))) {
					entry = new DailyContent();
					entry.parseLine(linearray[i]);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			entry = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return entry;
	}

	// 加载指定文件中分类属于过滤列表的词条
	public static List loadFilteredTopics(String filterFile,
			List filterItems) {
		// Reads the same T-line and item-line layout as loadDialogContent, but keeps only entries
		// whose third tab field is an allowed value, together with their items.
		AssetManager am = DictApplication.getInstance().getAssets();
		InputStream is = null;
		List list = null;
		DictEntry entry = null;
		SoundItem item = null;
		final String XOR_KEY = "0582FBF970DFA974B5B35085666D83E8";
		boolean flag = true;
		try {
			HashMap filters = new HashMap();
			for (int i = 0; i < filterItems.size(); i++) {
				// Only the part after the first colon becomes an allowed value, so a:food allows
				// food. An item with no colon throws, and the method returns null.
				String[] temp = ((String) filterItems.get(i)).split(":");
				filters.put(temp[1], temp[1]);
			}
			is = am.open(filterFile);
			byte[] buffer = new byte[is.available()];
			int count = 0;
			StringBuffer sb = new StringBuffer();
			while (flag) {
				count = is.read(buffer);
				if (count != -1)
					sb.append(new String(xorDecrypt(buffer, XOR_KEY, count),
							"GBK"));
				else {
					is.close();
					flag = false;
				}
			}

			String[] infoArray = sb.toString().split("\r\n");

			list = new ArrayList();
			for (int i = 0; i < infoArray.length; i++) {
				if ("T".equals(infoArray[i].substring(0, infoArray[i]
						.indexOf('\t')))) {
					String[] temp = infoArray[i].split("\t");
					// For a line T, x, food, the entry is kept only if some filter item yielded
					// food. Otherwise entry becomes null, so the item lines under it are skipped
					// instead of being joined to the previous kept entry.
					if (filters.get(temp[2]) != null) {
						entry = new DictEntry();
						entry.parseLine(infoArray[i]);
						list.add(entry);
					} else
						entry = null;
				} else {
					if (entry != null) {
						item = new SoundItem();
						item.parseLine(infoArray[i]);
						entry.getItems().add(item);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	// 保存mp3音频文件到SDCard上
	public static String saveSound(String fileName, ByteArrayOutputStream baos) {
		// writeTo copies the whole buffer in one call. FileOutputStream does not create missing
		// directories, so without the sound folder the open fails and null is returned.
		try {
			// The path always ends in .mp3. The result is null if writing fails. baos is closed in
			// every case, the FileOutputStream once written.
			fileName = "/sdcard/.dialect.gdh/" + "/sound/" + fileName + ".mp3";
			File file = new File(fileName);
			FileOutputStream out = new FileOutputStream(file);
			baos.writeTo(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			fileName = null;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	// 删除指定文件
	public static void deleteFile(File file) {
		// A missing file is left alone, and the boolean result of delete is ignored.
		if (file.exists())
			file.delete();
	}

	/**
	 * XORs the first count bytes with the key's default-charset bytes in a repeating cycle;
	 * applying the same XOR again restores the input. The key position restarts at 0 on every
	 * call.
	 */
	private static byte[] xorDecrypt(byte[] dataBytes, String key, int count) {
		byte[] keyBytes = key.getBytes();
		byte[] retBytes = new byte[count];
		for (int i = 0, kw = 0; i < count; i++, kw++) {
			if ((i % keyBytes.length) == 0) {
				// Resetting kw at each multiple of the key length keeps kw equal to i modulo that
				// length; with this 32-character key, byte 33 uses key byte 1.
				kw = 0;
			}
			retBytes[i] = (byte) (dataBytes[i] ^ keyBytes[kw]);
		}
		return retBytes;
	}
}
