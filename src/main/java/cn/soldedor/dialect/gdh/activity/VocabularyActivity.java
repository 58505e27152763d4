/*
 * Vocabulary screen: it lists categories, suggests words as the user types, looks up exact words
 * in the application's tab-separated word list, and stars words into gdh_vocabulary. Four panes
 * share one area — vocabularyList for categories, suggestionList, singleView for one word and
 * multipleList for a category's words — and each path that shows one hides the others, while Back
 * steps from any other pane to the category list. Sounds come from a cache folder on /sdcard, are
 * downloaded into it through an HttpTask, or are streamed when the folder is absent. soundTask
 * holds the one pending request and the task callbacks clear it; onResume re-reads star states for
 * whichever pane is showing.
 */
package cn.soldedor.dialect.gdh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.adapter.CategoryAdapter;
import cn.soldedor.dialect.gdh.adapter.MultipleResultAdapter;
import cn.soldedor.dialect.gdh.adapter.SuggestionAdapter;
import cn.soldedor.dialect.gdh.adapter.VoiceImageGetter;
import cn.soldedor.dialect.gdh.app.DictApplication;
import cn.soldedor.dialect.gdh.app.MyImageView;
import cn.soldedor.dialect.gdh.model.ThreeFieldRow;
import cn.soldedor.dialect.gdh.model.VocabularyItem;
import cn.soldedor.dialect.gdh.data.DataManager;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;
import cn.soldedor.dialect.gdh.data.DialogUtil;
import cn.soldedor.dialect.gdh.data.HttpTask;
import cn.soldedor.dialect.gdh.data.PlaybackCallback;
import cn.soldedor.dialect.gdh.data.SoundPlayer;
import cn.soldedor.dialect.gdh.data.TaskCallback;
import cn.soldedor.dialect.gdh.data.UrlBuilder;

import com.talmetec.agent.PageTracker;

import ikey.ayukyo.yueyuxd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VocabularyActivity extends Activity implements TextWatcher,
		View.OnClickListener, PlaybackCallback, TaskCallback {

	EditText searchInput;
	ImageView searchButton;

	/**
	 * Category list: shown when the search box is empty, and the pane Back returns to.
	 */
	ListView vocabularyList;
	CategoryAdapter categoryAdapter;
	/**
	 * Holds up to 20 words whose fields contain the typed text.
	 */
	ListView suggestionList;
	SuggestionAdapter suggestionAdapter;
	/**
	 * Words of a tapped category, each row with its own star button.
	 */
	ListView multipleList;
	MultipleResultAdapter multipleAdapter;

	/**
	 * Shows one word, its translation and collectButton.
	 */
	View singleView;
	private MyImageView collectButton;
	private TextView contentText;
	private TextView translationText;

	/**
	 * Overlay shown while a sound downloads; Back hides it and cancels that download.
	 */
	private View waitView;
	private TextView waitTips;

	/**
	 * The word in singleView; the single star and onResume use its id, so it is set whenever a
	 * word is shown through search or a suggestion.
	 */
	VocabularyItem currentItem;
	/**
	 * The one pending request: a sound download with task id 1 or a stats request with task id 3.
	 */
	private HttpTask soundTask = null;

	/**
	 * Only onTextChanged reacts to typing; this hook and beforeTextChanged are empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.vocabulary_search:

			// Exact search scans every word-list line, splits it on tabs and compares field 1 with
			// the whole input, untrimmed; the first match wins, so "abc " finds nothing even if
			// "abc" exists.
			VocabularyItem item = null;
			String content = searchInput.getText().toString();
			if (content != null && !"".equals(content.trim())) {
				String[] itemCollection = DictApplication.getInstance()
						.getWordList();
				if (itemCollection != null && itemCollection.length > 0) {
					String[] itemArray;
					for (int i = 0; i < itemCollection.length; i++) {
						itemArray = itemCollection[i].split("\t");
						if (itemArray[1].equals(content)) {
							item = new VocabularyItem();
							item.parseLine(itemCollection[i]);
							break;
						}
					}
				}
			}
			// A failed search keeps the word that is shown; only a found item replaces it.
			if (item != null) {
				currentItem = item;
			}
			showWord(item);
			break;

		case R.id.vocabulary_collect:
			// The star flips on each tap: a saved word is deleted by id, an unsaved one is
			// inserted with id, category id, category name and content, and the flag is negated
			// after the write so icon and flag stay in step.
			if (collectButton.isFavorite()) {
				collectButton.setImageResource(R.drawable.star01);
				DatabaseHelper.execute("dictcn_gdh.ddb",
						"DELETE FROM gdh_vocabulary WHERE id = ?",
						new String[] { currentItem.getId() });
				collectButton.setFavorite(!collectButton.isFavorite());
				DialogUtil.getInstance().showToast(getApplicationContext(),
						R.string.uncollected);
			} else {
				collectButton.setImageResource(R.drawable.star02);
				DatabaseHelper
						.execute("dictcn_gdh.ddb",
								"INSERT INTO gdh_vocabulary(id,categoryId,categoryName,vocabularyContent) VALUES(?,?,?,?)",
								new Object[] { currentItem.getId(),
										currentItem.getCategoryId(), currentItem.getCategoryName(),
										currentItem.getVocabularyContent() });
				collectButton.setFavorite(!collectButton.isFavorite());
				DialogUtil.getInstance().showToast(getApplicationContext(),
						R.string.collected);
			}
			break;

		case R.id.vocabulary_multiple_view:

			// The row's tag holds its sound name; a row without a tag plays nothing.
			String fileName = (String) v.getTag();
			if (fileName != null) {
				this.playSound(fileName);
			}
			break;

		case R.id.vocabulary_multiple_collect:

			// The star's index is used as the row position in multipleAdapter; the same
			// delete-or-insert toggle as the single-word star follows, on that row's item.
			MyImageView collectButtonTemp = (MyImageView) v;
			VocabularyItem itemTemp = (VocabularyItem) multipleAdapter
					.getItem(collectButtonTemp.getIndex());
			if (itemTemp != null) {
				if (collectButtonTemp.isFavorite()) {
					collectButtonTemp.setImageResource(R.drawable.star01);
					DatabaseHelper.execute("dictcn_gdh.ddb",
							"DELETE FROM gdh_vocabulary WHERE id = ?",
							new String[] { itemTemp.getId() });
					collectButtonTemp.setFavorite(!collectButtonTemp
							.isFavorite());
					DialogUtil.getInstance().showToast(getApplicationContext(),
							R.string.uncollected);
				} else {
					collectButtonTemp.setImageResource(R.drawable.star02);
					DatabaseHelper
							.execute("dictcn_gdh.ddb",
									"INSERT INTO gdh_vocabulary(id,categoryId,categoryName,vocabularyContent) VALUES(?,?,?,?)",
									new Object[] { itemTemp.getId(),
											itemTemp.getCategoryId(), itemTemp.getCategoryName(),
											itemTemp.getVocabularyContent() });
					collectButtonTemp.setFavorite(!collectButtonTemp
							.isFavorite());
					DialogUtil.getInstance().showToast(getApplicationContext(),
							R.string.collected);
				}
			}
			break;

		case R.id.vocabulary_text_c:

			// The tag holds the sound name set by showWord.
			String noteTemp = (String) contentText.getTag();
			if (noteTemp != null) {
				this.playSound(noteTemp);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		// Volume keys on this screen then adjust the music stream instead of the ringer.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.vocabulary);

		waitView = findViewById(R.id.requstingWaitView);
		waitTips = (TextView) findViewById(R.id.requstingWaitTips);

		searchInput = (EditText) findViewById(R.id.vocabulary_input);
		searchInput.setSelectAllOnFocus(true);
		searchInput.addTextChangedListener(this);
		// Enter or the D-pad centre, on key release, runs the same search as the button; returning
		// false lets the EditText still handle the key.
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					searchButton.performClick();
				}
				return false;
			}
		});
		// A tap on non-empty input selects all of it, so the next typing replaces the old word.
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable input = searchInput.getEditableText();
				if (input.length() > 0) {
					searchInput.selectAll();
				}
			}
		});

		searchButton = (ImageView) findViewById(R.id.vocabulary_search);
		searchButton.setOnClickListener(this);

		vocabularyList = (ListView) this
				.findViewById(R.id.vocabularyListView);
		// A category tap loads its words; if any exist, the saved ids are read in one query so
		// each row can show its star, then the multiple pane replaces the others. An empty
		// category leaves the list as it is.
		vocabularyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {

				ThreeFieldRow categoryItem = (ThreeFieldRow) categoryAdapter
						.getItem(position);
				List vocabularyItems = DataManager
						.loadVocabularyContent(categoryItem);
				if (vocabularyItems != null && vocabularyItems.size() > 0) {

					HashMap recordMap = DatabaseHelper.queryMap(
							"dictcn_gdh.ddb",
							"SELECT id FROM gdh_vocabulary");
					multipleAdapter.setCollectedWords(recordMap);

					multipleAdapter.setItems(vocabularyItems);

					singleView.setVisibility(View.GONE);
					suggestionList.setVisibility(View.GONE);
					vocabularyList.setVisibility(View.GONE);
					multipleList.setVisibility(View.VISIBLE);
				}
			}
		});
		categoryAdapter = new CategoryAdapter(this);
		vocabularyList.setAdapter(categoryAdapter);

		// The category list is filled once, when the screen is created.
		categoryAdapter.setItems(DataManager.loadVocabularyList());

		suggestionList = (ListView) this
				.findViewById(R.id.suggestionListView);
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {

				// The tapped suggestion becomes the current word before the text change below
				// runs.
				currentItem = (VocabularyItem) suggestionAdapter.getItems()
						.get(position);

				// keep the text change below from refreshing the suggestions
				suggestionAdapter.setSuggestionsEnabled(false);
				searchInput.setText(currentItem.getWord());
				searchInput.selectAll();
				showWord(currentItem);
				suggestionAdapter.setSuggestionsEnabled(true);
			}
		});
		suggestionAdapter = new SuggestionAdapter(this);
		suggestionList.setAdapter(suggestionAdapter);

		multipleList = (ListView) this
				.findViewById(R.id.contentMultipleView);
		multipleAdapter = new MultipleResultAdapter(this, this);
		multipleList.setAdapter(multipleAdapter);

		singleView = this.findViewById(R.id.contentSingleView);
		collectButton = (MyImageView) this
				.findViewById(R.id.vocabulary_collect);
		collectButton.setOnClickListener(this);
		// The word text is also clickable; a tap on it plays the word's sound.
		contentText = (TextView) this.findViewById(R.id.vocabulary_text_c);
		contentText.setOnClickListener(this);
		translationText = (TextView) this
				.findViewById(R.id.vocabulary_text_f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the top layer in a fixed order: the download overlay with its task, then
		// suggestions, the single word, the category's words, and only when the category list
		// alone is showing, a quit confirmation. Each branch returns true, so the default Back
		// handling never finishes the activity.
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (waitView.getVisibility() == View.VISIBLE) {
				waitView.setVisibility(View.INVISIBLE);
				waitTips.setText(null);
				if (this.soundTask != null) {
					this.soundTask.cancel(true);
					this.soundTask = null;
				}
				flag = true;
			} else if (suggestionList.getVisibility() == View.VISIBLE) {
				suggestionList.setVisibility(View.GONE);
				vocabularyList.setVisibility(View.VISIBLE);
				flag = true;
			} else if (singleView.getVisibility() == View.VISIBLE) {
				singleView.setVisibility(View.GONE);
				vocabularyList.setVisibility(View.VISIBLE);
				flag = true;
			} else if (multipleList.getVisibility() == View.VISIBLE) {
				multipleList.setVisibility(View.GONE);
				vocabularyList.setVisibility(View.VISIBLE);
				flag = true;
			} else {
				// Quitting is left to QuitConfirmListener; the cancel button's listener is empty.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(R.string.tips));
				alertDialog.setMessage(getString(R.string.quit_confirmation));
				alertDialog.setButton(getString(R.string.ok),
						new QuitConfirmListener(this));

				alertDialog.setButton2(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
				flag = true;
			}
		} else {
			// Other keys keep the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Hides the overlay and clears its tip only if it is showing; both task callbacks use it.
	 */
	private void hideWaitView() {

		if (waitView.getVisibility() == View.VISIBLE) {
			waitView.setVisibility(View.INVISIBLE);
			waitTips.setText(null);
		}
	}

	private void playSound(String fileName) {

		// without the local sound folder the sound is streamed, otherwise it is cached there first
		if (new File("/sdcard/.dialect.gdh//sound").exists()) {
			// Cached files are named by the sound name plus .mp3, so the name word01 maps to
			// /sdcard/.dialect.gdh//sound/word01.mp3.
			String filePath = "/sdcard/.dialect.gdh//sound/" + fileName + ".mp3";
			if (new File(filePath).exists()) {
				// Any sound already playing is stopped before the cached file starts.
				SoundPlayer.stopPlayback();
				SoundPlayer.playAlternate(filePath, this);
			} else {
				// A new download replaces any pending request, a stats request included.
				if (soundTask != null) {
					soundTask.cancel(true);
					soundTask = null;
				}
				if (waitView.getVisibility() == View.INVISIBLE) {
					waitView.setVisibility(View.VISIBLE);
				}
				waitTips.setText(R.string.sound_requesting);
				// Task id 1 marks the download, and the file name rides along as the argument
				// onDownloaded reads back as args[0].
				soundTask = new HttpTask(this, 1,
						new Object[] { fileName });
				soundTask
						.execute(new String[] { UrlBuilder.mp3Url(fileName) });
			}
		} else {
			// Streaming goes straight to the URL and nothing is saved.
			SoundPlayer.stopPlayback();
			SoundPlayer.play(UrlBuilder.mp3Url(fileName), this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		PageTracker.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		PageTracker.onResume(this);

		// Each resume sends a stats request unless a sound download is still pending, which is kept
		// so its sound still plays.
		if (this.soundTask == null) {
			soundTask = new HttpTask(this, 3);
			soundTask
					.execute(new String[] { UrlBuilder
							.statsUrl("D/PHONE/AND/GDH/VOCABULARY/START") });
		}

		// Only the pane on screen is refreshed: singleView rechecks currentItem's id, while
		// multipleList reloads every saved id and redraws its rows.
		if (singleView.getVisibility() == View.VISIBLE) {
			boolean flag = DatabaseHelper
					.exists("dictcn_gdh.ddb",
							"SELECT * FROM gdh_vocabulary WHERE id = ?",
							new String[] { currentItem.getId() });
			if (flag) {
				collectButton.setImageResource(R.drawable.star02);
			} else {
				collectButton.setImageResource(R.drawable.star01);
			}
			collectButton.setFavorite(flag);
		} else if (multipleList.getVisibility() == View.VISIBLE) {

			HashMap recordMap = DatabaseHelper.queryMap(
					"dictcn_gdh.ddb",
					"SELECT id FROM gdh_vocabulary");
			multipleAdapter.setCollectedWords(recordMap);
			multipleAdapter.notifyDataSetChanged();
		} else if (singleView.getVisibility() == View.VISIBLE) {
			boolean flag = DatabaseHelper
					.exists("dictcn_gdh.ddb",
							"SELECT * FROM gdh_vocabulary WHERE id = ?",
							new String[] { currentItem.getId() });
			if (flag) {
				collectButton.setImageResource(R.drawable.star02);
			} else {
				collectButton.setImageResource(R.drawable.star01);
			}
			collectButton.setFavorite(flag);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Clearing the input returns to the category list, whatever pane was showing.
		if (s.length() == 0) {

			vocabularyList.setVisibility(View.VISIBLE);
			suggestionList.setVisibility(View.GONE);
			singleView.setVisibility(View.GONE);
			multipleList.setVisibility(View.GONE);
		} else {

			// When setSuggestionsEnabled(false) is in effect, the text changes and the panes stay as they
			// are.
			if (suggestionAdapter.getSuggestionsEnabled()) {

				// Substring search over field 1 or field 2 of each line, stopping once 20 matches
				// are collected; typing "ab" gathers lines whose word or second field contains
				// "ab" until the twentieth.
				List searchList = null;

				VocabularyItem item;
				String content = s.toString();
				if (content != null
						&& !"".equals(content.trim())) {
					String[] itemCollection = DictApplication.getInstance()
							.getWordList();
					if (itemCollection != null && itemCollection.length > 0) {
						searchList = new ArrayList();
						String[] itemArray;
						for (int i = 0; i < itemCollection.length; i++) {
							itemArray = itemCollection[i].split("\t");
							if (itemArray[1].contains(content)
									|| itemArray[2].contains(content)) {
								item = new VocabularyItem();
								item.parseLine(itemCollection[i]);
								searchList.add(item);
							}
							if (searchList.size() == 20) {
								break;
							}
						}
					}
				}

				// With no match, every pane is left as it was.
				if (searchList != null && searchList.size() > 0) {
					suggestionAdapter.setItems(searchList);
					suggestionList.setVisibility(View.VISIBLE);
					vocabularyList.setVisibility(View.GONE);
					singleView.setVisibility(View.GONE);
					multipleList.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows an item in singleView with its saved state and sound tag, or for null only toasts
	 * search_fail.
	 */
	private void showWord(VocabularyItem item) {

		if (item != null) {
			boolean flag = DatabaseHelper
					.exists("dictcn_gdh.ddb",
							"SELECT * FROM gdh_vocabulary WHERE id = ?",
							new String[] { item.getId() });
			if (flag) {
				collectButton.setImageResource(R.drawable.star02);
			} else {
				collectButton.setImageResource(R.drawable.star01);
			}
			collectButton.setFavorite(flag);

			// The word is followed by an inline image whose source voice.png is resolved by
			// VoiceImageGetter.
			contentText.setText(Html
					.fromHtml(item.getWord() + "&nbsp;<img src=\"voice.png\"/>",
							new VoiceImageGetter(this), null));
			contentText.setTag(item.getSoundName());
			translationText.setText(item.getTranslation());

			// When the word wraps to more than one line, the star's top padding shrinks from 8 to
			// 2.
			if (contentText.getLineCount() > 1) {
				collectButton.setPadding(10, 2, 10, 10);
			} else {
				collectButton.setPadding(10, 8, 10, 10);
			}

			singleView.setVisibility(View.VISIBLE);
			suggestionList.setVisibility(View.GONE);
			vocabularyList.setVisibility(View.GONE);
			multipleList.setVisibility(View.GONE);
		} else {
			DialogUtil.getInstance().showToast(getApplicationContext(), R.string.search_fail);
		}
	}

	@Override
	public final void onStatusChanged(int status, int taskId) {

		this.soundTask = null;
		hideWaitView();
		// Task 1, the sound download, is reported as a sound failure. Either way, the task
		// reference is cleared and the wait view is hidden.
		if (taskId == 1) {
			DialogUtil.getInstance().showToast(getApplicationContext(), R.string.sound_fail);
		}
	}

	@Override
	public final void onDownloaded(ByteArrayOutputStream baos, int taskId,
			Object[] args) {

		// Any finished task clears soundTask and the overlay; only task 1 carries sound bytes.
		this.soundTask = null;
		hideWaitView();

		if (taskId == 1) {
			String fileName = (String) args[0];

			if (fileName != null && !"".equals(fileName)) {

				// The bytes are saved and played only if saving returned a path; a null path plays
				// nothing.
				String filePath = DataManager.saveSound(fileName, baos);
				if (filePath != null) {
					SoundPlayer.playAlternate(filePath, this);
				}
			}
		}
	}

	@Override
	public final void onRetry(String source) {
		// Deletes the failed file, so the next tap downloads it again.
		new File(source).delete();
	}

	/**
	 * Playback callbacks with nothing to do on this screen.
	 */
	@Override
	public final void onReady() {
	}

	@Override
	public final void onCompleted() {
	}
}
