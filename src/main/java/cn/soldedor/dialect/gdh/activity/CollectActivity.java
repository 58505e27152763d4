/*
 * Shows the user's saved items from a local database: the daily quiz item, vocabulary by category,
 * single sentences and dialogs. They are first listed in a grouped list, and each kind opens its
 * own detail view in the same layout. Which of the list, the four detail views and the empty
 * notice is visible serves as the screen's state: the static show methods hide the list and reveal
 * one view, and both back paths and onResume read those visibilities to decide what to close or
 * recheck. Sounds come from a cached mp3 when one exists. Otherwise a download runs through an
 * HttpTask held in the single soundTask slot, and onDownloaded or onStatusChanged ends it. Star
 * and collect buttons insert or delete rows at once, and refreshCollectList rebuilds the groups
 * each time the list comes back.
 */
package cn.soldedor.dialect.gdh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.adapter.CollectListAdapter;
import cn.soldedor.dialect.gdh.adapter.DialogLineAdapter;
import cn.soldedor.dialect.gdh.adapter.DialogPagerAdapter;
import cn.soldedor.dialect.gdh.adapter.MultipleResultAdapter;
import cn.soldedor.dialect.gdh.adapter.VoiceImageGetter;
import cn.soldedor.dialect.gdh.app.MyImageView;
import cn.soldedor.dialect.gdh.model.DailyContent;
import cn.soldedor.dialect.gdh.model.DictEntry;
import cn.soldedor.dialect.gdh.model.SearchResult;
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

/**
 * Acts as its own listener for clicks, player events and HTTP task results, so every callback
 * works on the same view fields and the single soundTask slot.
 */
public class CollectActivity extends Activity implements View.OnClickListener, 
PlaybackCallback,TaskCallback{
	
	/**
	 * Overlay shown while a sound download runs; it toggles between VISIBLE and INVISIBLE, and
	 * both back paths dismiss it and cancel the task before doing anything else.
	 */
	private View requestingWaitView;
	private TextView requestingWaitTips;
	
	TextView titleText;
	ImageView backButton;
	
	private CollectListAdapter collectListAdapter;
	
	/**
	 * Top-level grouped list of collections; it is hidden whenever a detail view is showing and
	 * shown again when one closes.
	 */
	ExpandableListView collectListView;
	
	//daily
	View dailyContentView;
	
	private ImageView dailySoundButton;
	AnimationDrawable dailySoundAnimation;
	
	ImageView dailyCollectButton;
	
	private ImageView ansASelectIcon;
	TextView ansAText;
	private ImageView ansARightIcon;
	
	private ImageView ansBSelectIcon;
	TextView ansBText;
	private ImageView ansBRightIcon;
	
	private ImageView ansCSelectIcon;
	TextView ansCText;
	private ImageView ansCRightIcon;
	
	/**
	 * Set by showDaily; every later daily action (sound, collect toggle, answer check, onResume
	 * recheck) reads this entry.
	 */
	DailyContent dailyEntry;
	/**
	 * Mirrors whether gdh_daily holds a row for dailyEntry's date; showDaily and onResume set it
	 * from the database and the collect button flips it after each insert or delete, which keeps
	 * inserts from repeating.
	 */
	boolean dailyCollected;
	
	//vocabulary
	View contentSingleView;
	MyImageView vocabularyCollectButton;
	TextView vocabularyTextView;
	TextView vocabularyMeaning;
	
	ListView vocabularyListView;
	MultipleResultAdapter vocabularyAdapter;
	
	/**
	 * The sentence shown in the single view; its id keys both the star toggle and the onResume
	 * recheck in gdh_vocabulary.
	 */
	VocabularyItem  currentVocabulary;

	//dialog
	LinearLayout dialogContentView;
	TextView paginationTitleText;
	MyImageView paginationImage;
	ViewPager dialogPager;
	DialogPagerAdapter dialogPagerAdapter;
	String dialogName;
	/**
	 * Entries are read as DictEntry; dialogIndex picks which one the pagination star inserts or
	 * deletes and which one onResume rechecks.
	 */
	List dialogItems;
	/**
	 * Reset to 0 by showDialogs, which builds the pager starting at its first page.
	 */
	int dialogIndex;
	int dialogCount;
	
	//no collect
	private View noCollectView;
	
	/**
	 * One slot holds whichever HttpTask runs, either the sound download (task id 1) or the stats
	 * ping (task id 3); both task callbacks clear it, and starting a sound download cancels
	 * whatever is held.
	 */
	private HttpTask soundTask=null;
	
	/*
	 * 显示每日内容
	 */
	static void showDaily(CollectActivity activity, String date){
		activity.dailyEntry = DataManager.loadDictEntry(date);
		// The check uses the loaded entry's date, not the argument; any row count above 0 counts
		// as collected and sets both the icon and the flag.
		if(DatabaseHelper.count("dictcn_gdh.ddb", "SELECT * FROM gdh_daily WHERE gdh_date = ?", new String[]{activity.dailyEntry.getDate()})>0){
			activity.dailyCollectButton.setImageResource(R.drawable.collected);
			activity.dailyCollected = true;
		}else{
			activity.dailyCollectButton.setImageResource(R.drawable.uncollected);
			activity.dailyCollected = false;
		}
		// each option is shown after its own first '='
		activity.ansAText.setText(activity.dailyEntry.getOptionA().substring(activity.dailyEntry.getOptionA().indexOf('=')+1));
		// As with option A, an option with no '=' gives indexOf -1, so substring(0) shows the
		// whole text; "B=hello" shows "hello".
		activity.ansBText.setText(activity.dailyEntry.getOptionB().substring(activity.dailyEntry.getOptionB().indexOf('=')+1));
		activity.ansCText.setText(activity.dailyEntry.getOptionC().substring(activity.dailyEntry.getOptionC().indexOf('=')+1));
		activity.collectListView.setVisibility(View.GONE);
		activity.dailyContentView.setVisibility(View.VISIBLE);
		
		// date must hold a two-digit month followed by the day: "0315" gives month 3 and day 15,
		// so the title reads "3 月 15 日"; fewer than three characters makes the substring calls
		// throw.
		int month = Integer.parseInt(date.substring(0, 2));
		int day = Integer.parseInt(date.substring(2));
		activity.titleText.setText(month+" 月 "+day+" 日");
		activity.backButton.setVisibility(View.VISIBLE);
	}
	
	/*
	 * 显示某一分类的收藏词汇
	 */
	static void showVocabularyList(CollectActivity activity, String category, String categoryName){
		// If the category has no rows, nothing changes and the grouped list stays up. The category
		// is stored in the adapter as its word so that onResume can query the same category again.
		List vocabularyList = DatabaseHelper.queryVocabularyByCategory(category);
		if(vocabularyList!=null && vocabularyList.size()>0){
			// The ids of all collected vocabulary are passed to the adapter along with the items,
			// so it can tell which rows are collected.
			HashMap collectIds = DatabaseHelper.queryMap("dictcn_gdh.ddb", "SELECT id FROM gdh_vocabulary");
			activity.vocabularyAdapter.setWord(category);
			activity.vocabularyAdapter.setCollectedWords(collectIds);
			activity.vocabularyAdapter.setItems(vocabularyList);
			activity.collectListView.setVisibility(View.GONE);
			activity.vocabularyListView.setVisibility(View.VISIBLE);
			activity.titleText.setText(activity.getResources().getString(R.string.vocabulary)+" - "+categoryName);
			activity.backButton.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * 显示收藏的对话
	 */
	static void showDialogs(CollectActivity activity, String name, String title, String fileName){
		// Stored before the emptiness checks, so it is updated even when no dialog view opens.
		activity.dialogName = name;
		// Two filters must both yield rows: the collected dialogs from the database, then the
		// topics from fileName that match them; if either is empty, the method returns with the
		// list unchanged.
		List collectDialogs = DatabaseHelper.queryCollectedDialogs();
		if(collectDialogs!=null && collectDialogs.size()>0){
			activity.dialogItems = DataManager.loadFilteredTopics(fileName, collectDialogs);
			if(activity.dialogItems!=null && activity.dialogItems.size()>0){
				activity.dialogCount = activity.dialogItems.size();
				// Title starts at "1 / n" to match dialogIndex 0. The star starts filled and
				// flagged favorite without a database lookup; onResume is where it is checked
				// against gdh_dialog.
				activity.paginationTitleText.setText("1 / "+activity.dialogCount);
				activity.paginationImage.setImageResource(R.drawable.star02);
				activity.paginationImage.setFavorite(true);
				activity.dialogIndex = 0;
				
				// One page view per entry, each with its own ListView, DialogLineAdapter and click
				// listener, so the pages keep separate line lists.
				List pages = new ArrayList();
				for(int i=0;i<activity.dialogItems.size();i++){
					DictEntry entry = (DictEntry)activity.dialogItems.get(i);
					View page = View.inflate(activity, R.layout.paginationpage, null);
					ListView pageList = (ListView)page.findViewById(R.id.pagination_page_list);
					DialogLineAdapter pageAdapter = new DialogLineAdapter(activity);
					pageList.setAdapter(pageAdapter);
					pageList.setOnItemClickListener(new CollectItemClickListener(activity, pageAdapter));
					pageAdapter.setItems(entry.getItems());
					pages.add(page);
				}
				
				// A new pager is created on each call and added to dialogContentView; both back
				// paths and onResume remove it when the view closes, and that removal must happen
				// before the next call or two pagers would share the container.
				activity.dialogPager = new ViewPager(activity);
				activity.dialogPager.setOnPageChangeListener(new CollectPageChangeListener(activity));
				activity.dialogPagerAdapter = new DialogPagerAdapter();
				activity.dialogPager.setAdapter(activity.dialogPagerAdapter);
				activity.dialogPagerAdapter.setPages(pages);
				activity.dialogContentView.addView(activity.dialogPager);
				activity.dialogContentView.setVisibility(View.VISIBLE);
				activity.collectListView.setVisibility(View.GONE);
				activity.titleText.setText(activity.getResources().getString(R.string.dialog)+" - "+title);
				activity.backButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/*
	 * 显示收藏的单个句子
	 */
	static void showSentence(CollectActivity activity, String id){
		// Only the first row of the result is shown; an empty or null result leaves the screen
		// unchanged.
		List sentenceList = DatabaseHelper.querySentenceById(id);
		if(sentenceList!=null && sentenceList.size()>0){
			activity.currentVocabulary = (VocabularyItem)sentenceList.get(0);
			// The star image and the favorite flag are both set from this one lookup so they
			// agree.
			boolean collected = DatabaseHelper.exists("dictcn_gdh.ddb", "SELECT * FROM gdh_vocabulary WHERE id = ?", new String[]{activity.currentVocabulary.getId()});
			if(collected){
				activity.vocabularyCollectButton.setImageResource(R.drawable.star02);
			}else{
				activity.vocabularyCollectButton.setImageResource(R.drawable.star01);
			}
			activity.vocabularyCollectButton.setFavorite(collected);
			
			// The word is followed by an inline voice image loaded through VoiceImageGetter; the
			// view's tag keeps the sound name that a tap on the text plays.
			String html = activity.currentVocabulary.getWord()+"&nbsp;<img src=\"voice.png\"/>";
			activity.vocabularyTextView.setText(Html.fromHtml(html, new VoiceImageGetter(activity), null));
			activity.vocabularyTextView.setTag(activity.currentVocabulary.getSoundName());
			activity.vocabularyMeaning.setText(activity.currentVocabulary.getTranslation());
			
			// A wrapped word gets top padding 2 on the star instead of 8; this depends on the line
			// count the TextView reports at this point.
			if(activity.vocabularyTextView.getLineCount()>1){
				activity.vocabularyCollectButton.setPadding(10, 2, 10, 10);
			}else{
				activity.vocabularyCollectButton.setPadding(10, 8, 10, 10);
			}
			activity.collectListView.setVisibility(View.GONE);
			activity.contentSingleView.setVisibility(View.VISIBLE);
			activity.titleText.setText(activity.getResources().getString(R.string.sentence));
			activity.backButton.setVisibility(View.VISIBLE);
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No data is loaded here; the grouped list is first filled by refreshCollectList in
        // onResume's final branch.
        super.onCreate(savedInstanceState);
        
        // Volume keys adjust the music stream while this screen is up.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.collect);
        
        requestingWaitView = findViewById(R.id.requstingWaitView);
        requestingWaitTips = (TextView)findViewById(R.id.requstingWaitTips);
        
        titleText = (TextView)findViewById(R.id.collectTitleText);
        backButton = (ImageView)findViewById(R.id.collectBackBtn);
        backButton.setOnClickListener(this);
        
        collectListAdapter = new CollectListAdapter(this);
        collectListView = (ExpandableListView)findViewById(R.id.collectListView);
        collectListView.setAdapter(collectListAdapter);
        // Group and child taps are handed to separate listener objects built with this activity.
        collectListView.setOnGroupClickListener(new CollectGroupClickListener(this));
        collectListView.setOnChildClickListener(new CollectChildClickListener(this));
        
        dailyContentView = findViewById(R.id.dailyContentView);
        // The daily background is a tiled, dithered bitmap repeated on both axes; the dialog view
        // gets its own drawable built the same way further down.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.daily_content_bg); 
        BitmapDrawable bmpDraw = new BitmapDrawable(bitmap); 
        bmpDraw.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT); 
        bmpDraw.setDither(true); 
        dailyContentView.setBackgroundDrawable(bmpDraw);
        
        this.dailySoundButton = (ImageView) findViewById(R.id.daily_soundIv);
        this.dailySoundButton.setOnClickListener(this);
        
        this.dailyCollectButton = (ImageView) findViewById(R.id.dailyCollect_Iv);
        this.dailyCollectButton.setOnClickListener(this);
        
        ansASelectIcon = (ImageView)findViewById(R.id.ansA_selectIV);
        ansAText = (TextView)findViewById(R.id.ansA_text);
		ansARightIcon = (ImageView)findViewById(R.id.ansA_rightIV);
		// Right/wrong marks start hidden and appear only on the row the user picks.
		ansARightIcon.setVisibility(View.INVISIBLE);
        
		ansBSelectIcon = (ImageView)findViewById(R.id.ansB_selectIV);
        ansBText = (TextView)findViewById(R.id.ansB_text);
		ansBRightIcon = (ImageView)findViewById(R.id.ansB_rightIV);
		ansBRightIcon.setVisibility(View.INVISIBLE);
		
		ansCSelectIcon = (ImageView)findViewById(R.id.ansC_selectIV);
        ansCText = (TextView)findViewById(R.id.ansC_text);
		ansCRightIcon = (ImageView)findViewById(R.id.ansC_rightIV);
		ansCRightIcon.setVisibility(View.INVISIBLE);
		
		// Tapping anywhere on the sound row is forwarded to the sound button by performClick in
		// onClick.
		this.findViewById(R.id.dailySoundView).setOnClickListener(this);
		View view=this.findViewById(R.id.ansAView);
		view.setOnClickListener(this);
		// Each answer row takes both a click listener (this activity) and its own touch listener
		// bound to that row.
		view.setOnTouchListener(new CollectTextTouchListener(this,view));
	    view=this.findViewById(R.id.ansBView);
	    view.setOnClickListener(this);
	    view.setOnTouchListener(new CollectTabTouchListener(this,view));
	    view=this.findViewById(R.id.ansCView);
	    view.setOnClickListener(this);
	    view.setOnTouchListener(new CollectRowTouchListener(this,view));
		
		vocabularyListView = (ListView)findViewById(R.id.vocabularyListView);
		// Besides the ids set up here, onClick handles vocabulary_multiple_view and
		// vocabulary_multiple_collect, the ids used by this list's rows.
		vocabularyAdapter = new MultipleResultAdapter(this, this);
		vocabularyListView.setAdapter(vocabularyAdapter);
		
		contentSingleView = findViewById(R.id.contentSingleView);
		vocabularyCollectButton = (MyImageView) findViewById(R.id.vocabulary_collect);
		vocabularyCollectButton.setOnClickListener(this);
		vocabularyTextView = (TextView)findViewById(R.id.vocabulary_text_c);
		vocabularyTextView.setOnClickListener(this);
	    vocabularyMeaning = (TextView)findViewById(R.id.vocabulary_text_f);
	    
	    dialogContentView = (LinearLayout)findViewById(R.id.dialogContentView);
	    Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.daily_content_bg); 
        BitmapDrawable bmpDraw2 = new BitmapDrawable(bitmap2); 
        bmpDraw2.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT); 
        bmpDraw2.setDither(true); 
        dialogContentView.setBackgroundDrawable(bmpDraw2);
        
		paginationTitleText = (TextView)findViewById(R.id.paginationTitle_text);
		paginationImage = (MyImageView)findViewById(R.id.paginationTitle_image);
		paginationImage.setOnClickListener(this);
		
        // Shown by refreshCollectList only when all four collection queries come back empty.
        noCollectView = findViewById(R.id.noCollectView);
    }

    /*
     * 播放声音
     */
    final void playSound(String audioId){
		// There are three paths. If the sound directory exists, a cached mp3 is played directly,
		// or else a download is started. If the directory is missing, the URL is streamed and
		// nothing is cached.
		File soundDir=new File("/sdcard/.dialect.gdh//sound");
		if(soundDir.exists()){
			String soundFile="/sdcard/.dialect.gdh//sound/"+audioId+".mp3";
			if(new File(soundFile).exists()){
				SoundPlayer.stopPlayback();
				SoundPlayer.playAlternate(soundFile, this);
			}else{
				// Cancels the task in the slot, whether it is an earlier download or the stats
				// ping, so only one task is held at a time.
				if(soundTask!=null){
					soundTask.cancel(true);
					soundTask = null;
				}
				
				if(requestingWaitView.getVisibility()==View.INVISIBLE){
					requestingWaitView.setVisibility(View.VISIBLE);
				}
				requestingWaitTips.setText(R.string.sound_requesting);
				
				// Task id 1 marks this as a sound download; audioId goes in args so onDownloaded
				// can name the saved file.
				soundTask = new HttpTask(this, 1, new Object[]{audioId});
				soundTask.execute(UrlBuilder.mp3Url(audioId));
			}
		}else{
			SoundPlayer.stopPlayback();
			SoundPlayer.play(UrlBuilder.mp3Url(audioId), this);
		}
    }
    
	@Override
	public final void onReady(){
    	// The playing animation is shown only while the daily view is up; sounds played from other
    	// views start with no icon change.
    	if(dailyContentView.getVisibility() == View.VISIBLE){
	    	dailySoundButton.setBackgroundResource(R.drawable.daily_sound);
	    	dailySoundAnimation = (AnimationDrawable)dailySoundButton.getBackground();
	    	dailySoundAnimation.start();
    	}
    }
	@Override
	public final void onRetry(String fileName){
		if(dailyContentView.getVisibility() == View.VISIBLE){
			// A null check is needed because this can arrive before onReady has ever created the
			// animation.
			if(dailySoundAnimation!=null){
				dailySoundAnimation.stop();
			}
			dailySoundButton.setBackgroundResource(R.drawable.sound01);
		}
    	// The bad file is deleted at once, so the next playSound downloads it again.
    	new File(fileName).delete();
    }
	@Override
	public final void onCompleted(){
		// Resets the daily sound icon when playback ends normally, the same way onRetry does on
		// failure.
		if(dailyContentView.getVisibility() == View.VISIBLE){
			if(dailySoundAnimation!=null){
				dailySoundAnimation.stop();
			}
			dailySoundButton.setBackgroundResource(R.drawable.sound01);
		}
    }
    @Override
    public void onClick(View v) {
    	// Handles every clickable view on the screen, including list-row views, by switching on
    	// the view id.
    	switch(v.getId()){
		case  R.id.collectBackBtn://单击返回按钮
			// Unlike the back key, the back button dismisses the wait overlay and cancels the
			// download, then also closes the detail view in the same tap.
			if(requestingWaitView.getVisibility()==View.VISIBLE){
				requestingWaitView.setVisibility(View.INVISIBLE);
				requestingWaitTips.setText(null);
				
				if(soundTask!=null){
					soundTask.cancel(true);
					soundTask=null;
				}
			}
			// Only the first visible detail view is closed; for dialogs, the pager is removed so
			// the next showDialogs starts with an empty container.
			if(this.dailyContentView.getVisibility()== View.VISIBLE){
				this.dailyContentView.setVisibility(View.GONE);
				
			}else if(vocabularyListView.getVisibility()== View.VISIBLE){
				this.vocabularyListView.setVisibility(View.GONE);
				
			}else if(this.contentSingleView.getVisibility()==View.VISIBLE){
				this.contentSingleView.setVisibility(View.GONE);
				
			}else if(this.dialogContentView.getVisibility()==View.VISIBLE){
				dialogContentView.removeView(dialogPager);
				dialogContentView.setVisibility(View.GONE);
			}
			
			this.collectListView.setVisibility(View.VISIBLE);
			titleText.setText(this.getResources().getString(R.string.collect_title_text));
			
			backButton.setVisibility(View.GONE);
			
			// The groups are rebuilt because toggles made in the detail view may have added or
			// removed collections.
			refreshCollectList();
			
			break;
		case R.id.dailySoundView:
			dailySoundButton.performClick();
			break;
		case R.id.daily_soundIv:
			// A null or empty sound name does nothing rather than requesting a file named only
			// ".mp3".
			if(dailyEntry.getSoundName()!=null && dailyEntry.getSoundName().length()!=0){
				playSound(dailyEntry.getSoundName());
			}
			break;
		case R.id.dailyCollect_Iv:
			// The image and toast change first, then the row is deleted or inserted with date and
			// content, and the flag flips last; this relies on dailyCollected matching the
			// database.
			if(dailyCollected){
				this.dailyCollectButton.setImageResource(R.drawable.uncollected);
				DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.uncollected);
				DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_daily WHERE gdh_date = ?", new String[]{dailyEntry.getDate()});
			}else{
				this.dailyCollectButton.setImageResource(R.drawable.collected);
				DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.collected);
				DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_daily(gdh_date,gdh_content) VALUES(?,?)", new Object[]{dailyEntry.getDate(),dailyEntry.getContent()});
			}
			dailyCollected=!dailyCollected;
			break;
			
		case R.id.ansAView:
			// Picking an answer fills that row's selector and clears the other two. Only the
			// picked row shows a mark, either right or wrong. For example, if the answer is "B"
			// and A is tapped, A shows the wrong mark and B shows nothing.
			ansASelectIcon.setImageResource(R.drawable.choose02);
			ansBSelectIcon.setImageResource(R.drawable.choose01);
			ansCSelectIcon.setImageResource(R.drawable.choose01);
			
			if("A".equals(dailyEntry.getAnswer())){
				ansARightIcon.setImageResource(R.drawable.right);
			}else{
				ansARightIcon.setImageResource(R.drawable.wrong);
			}
			ansARightIcon.setVisibility(View.VISIBLE);
			ansBRightIcon.setVisibility(View.INVISIBLE);
			ansCRightIcon.setVisibility(View.INVISIBLE);
			break;
		case R.id.ansBView:
			ansASelectIcon.setImageResource(R.drawable.choose01);
			ansBSelectIcon.setImageResource(R.drawable.choose02);
			ansCSelectIcon.setImageResource(R.drawable.choose01);
			
			if("B".equals(dailyEntry.getAnswer())){
				ansBRightIcon.setImageResource(R.drawable.right);
			}else{
				ansBRightIcon.setImageResource(R.drawable.wrong);
			}
			ansARightIcon.setVisibility(View.INVISIBLE);
			ansBRightIcon.setVisibility(View.VISIBLE);
			ansCRightIcon.setVisibility(View.INVISIBLE);
			
			break;
		case R.id.ansCView:
			ansASelectIcon.setImageResource(R.drawable.choose01);
			ansBSelectIcon.setImageResource(R.drawable.choose01);
			ansCSelectIcon.setImageResource(R.drawable.choose02);
			
			if("C".equals(dailyEntry.getAnswer())){
				ansCRightIcon.setImageResource(R.drawable.right);
			}else{
				ansCRightIcon.setImageResource(R.drawable.wrong);
			}
			ansARightIcon.setVisibility(View.INVISIBLE);
			ansBRightIcon.setVisibility(View.INVISIBLE);
			ansCRightIcon.setVisibility(View.VISIBLE);
			
			break;
		case R.id.paginationTitle_image://单项收藏或取消收藏
			// Acts on the entry at dialogIndex, keyed in gdh_dialog by its title and subtitle as
			// parentId and dialogId. An insert also stores author and url as parentName and
			// fileName. The favorite flag flips after the database call.
			if(paginationImage.isFavorite()){
				paginationImage.setImageResource(R.drawable.star01);
				DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.uncollected);
				DictEntry item = (DictEntry)dialogItems.get(dialogIndex);
				DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[]{item.getTitle(),item.getSubtitle()});
			}else{
				paginationImage.setImageResource(R.drawable.star02);
				DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.collected);
				DictEntry item = (DictEntry)dialogItems.get(dialogIndex);
				DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_dialog(parentId,dialogId,parentName,fileName) VALUES(?,?,?,?)", new Object[]{item.getTitle(),item.getSubtitle(),item.getAuthor(),item.getUrl()});
			}
			paginationImage.setFavorite(!paginationImage.isFavorite());
			break;
			
		case R.id.vocabulary_collect://单项的收藏或取消收藏
			// The same toggle for the single sentence, keyed by its id; an insert stores category
			// id, category name and content with it.
			if(vocabularyCollectButton.isFavorite()){
				this.vocabularyCollectButton.setImageResource(R.drawable.star01);
				DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_vocabulary WHERE id = ?", new String[]{currentVocabulary.getId()});
				vocabularyCollectButton.setFavorite(!vocabularyCollectButton.isFavorite());
				DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.uncollected);
			}else{
				this.vocabularyCollectButton.setImageResource(R.drawable.star02);
				DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_vocabulary(id,categoryId,categoryName,vocabularyContent) VALUES(?,?,?,?)", new Object[]{currentVocabulary.getId(),currentVocabulary.getCategoryId(),currentVocabulary.getCategoryName(),currentVocabulary.getVocabularyContent()});
				vocabularyCollectButton.setFavorite(!vocabularyCollectButton.isFavorite());
				DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.collected);
			}
			break;
		case R.id.vocabulary_text_c:
			// The tag was set to the sound name by showSentence.
			String soundName = (String) vocabularyTextView.getTag();
			if(soundName!=null){
				playSound(soundName);
			}
			
			break;
		case R.id.vocabulary_multiple_view:
			// List rows carry their sound name in the tag of the clicked view.
			soundName = (String) v.getTag();
			if(soundName!=null){
				playSound(soundName);
			}
			break;
		case R.id.vocabulary_multiple_collect://单项的收藏或取消收藏
			// The star's stored index picks the adapter row; a null item leaves the star and the
			// database untouched.
			MyImageView image = (MyImageView)v;
			VocabularyItem item = (VocabularyItem) vocabularyAdapter.getItem(image.getIndex());
			if(item!=null){
				if(image.isFavorite()){
					image.setImageResource(R.drawable.star01);
					DatabaseHelper.execute("dictcn_gdh.ddb", "DELETE FROM gdh_vocabulary WHERE id = ?", new String[]{item.getId()});
					image.setFavorite(!image.isFavorite());
					DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.uncollected);
				}else{
					image.setImageResource(R.drawable.star02);
					DatabaseHelper.execute("dictcn_gdh.ddb", "INSERT INTO gdh_vocabulary(id,categoryId,categoryName,vocabularyContent) VALUES(?,?,?,?)", new Object[]{item.getId(),item.getCategoryId(),item.getCategoryName(),item.getVocabularyContent()});
					image.setFavorite(!image.isFavorite());
					DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.collected);
				}
			}
			break;
    	}
    }
    
	private void refreshCollectList(){
		 // Only used for the log line that reports how long the four queries took.
		 long start=System.currentTimeMillis();
		 // results stays null until some group has rows. Groups are added in a fixed order: daily,
		 // vocabulary, sentence, dialog. Each setCount stores a fixed code (0 to 3) for the kind,
		 // not the number of items, so with only vocabulary and dialogs collected the two groups
		 // carry codes 1 and 3.
		 List results = null;
    	 List dailyList = DatabaseHelper.queryDaily();
    	if(dailyList!=null && dailyList.size()>0){
    		results = new ArrayList();
    		SearchResult result = new SearchResult();
    		result.setCount(0);
    		result.setItems(dailyList);
    		result.setTitle(this.getResources().getString(R.string.daily));
    		results.add(result);
    	}

    	List vocabularyList = DatabaseHelper.queryVocabularyList();
    	if(vocabularyList!=null && vocabularyList.size()>0){
    		if(results == null){
    			results = new ArrayList();
    		}
    		SearchResult result = new SearchResult();
    		result.setCount(1);
    		result.setItems(vocabularyList);
    		result.setTitle(this.getResources().getString(R.string.vocabulary));
    		results.add(result);
    	}

    	List sentenceList = DatabaseHelper.querySentences();
    	if(sentenceList!=null && sentenceList.size()>0){
    		if(results == null){
    			results = new ArrayList();
    		}
    		SearchResult result = new SearchResult();
    		result.setCount(2);
    		result.setItems(sentenceList);
    		result.setTitle(this.getResources().getString(R.string.sentence));
    		results.add(result);
    	}

    	List dialogList = DatabaseHelper.queryDialogs();
    	if(dialogList!=null && dialogList.size()>0){
    		if(results == null){
    			results = new ArrayList();
    		}
    		SearchResult result = new SearchResult();
    		result.setCount(3);
    		result.setItems(dialogList);
    		result.setTitle(this.getResources().getString(R.string.dialog));
    		results.add(result);
    	}
    	
		long elapsed=System.currentTimeMillis()-start;
		Log.i("=======获取数据=======",elapsed+"");
		
		// The adapter receives null when nothing is collected.
		collectListAdapter.setGroups(results);
			
		if(results!= null && results.size()>0){
			noCollectView.setVisibility(View.GONE);
			// The branch is left empty on purpose: if a detail view is still up, the list stays
			// hidden behind it, and the list and title are restored only when no detail view is
			// visible.
			if( this.dailyContentView.getVisibility()==View.VISIBLE
					|| this.vocabularyListView.getVisibility()==View.VISIBLE
					|| this.contentSingleView.getVisibility()==View.VISIBLE
					|| this.dialogContentView.getVisibility()==View.VISIBLE){
			}else{
				this.collectListView.setVisibility(View.VISIBLE);
				titleText.setText(this.getResources().getString(R.string.collect_title_text));
			}
		}else{
			// With nothing collected, the empty notice replaces the list, and the daily,
			// vocabulary and single views are hidden as well.
			titleText.setText(this.getResources().getString(R.string.collect_title_text));
			noCollectView.setVisibility(View.VISIBLE);
    		collectListView.setVisibility(View.GONE);
    		this.vocabularyListView.setVisibility(View.GONE);
			this.dailyContentView.setVisibility(View.GONE);
			this.contentSingleView.setVisibility(View.GONE);
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // The back key steps back one level per press. A pending download is only cancelled and
	     // the view stays. Otherwise the visible detail view closes to the list. With nothing
	     // open, a quit confirmation is shown.
	     if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(requestingWaitView.getVisibility()==View.VISIBLE){
				requestingWaitView.setVisibility(View.INVISIBLE);
				requestingWaitTips.setText(null);
				
				if(soundTask!=null){
					soundTask.cancel(true);
					soundTask=null;
				}
			}else if(this.dailyContentView.getVisibility()== View.VISIBLE){
				this.dailyContentView.setVisibility(View.GONE);
				
				this.collectListView.setVisibility(View.VISIBLE);
				titleText.setText(this.getResources().getString(R.string.collect_title_text));
				backButton.setVisibility(View.GONE);
				
				refreshCollectList();
				
				
			}else if(this.vocabularyListView.getVisibility()==View.VISIBLE){
				this.collectListView.setVisibility(View.VISIBLE);
				this.vocabularyListView.setVisibility(View.GONE);
				
				titleText.setText(this.getResources().getString(R.string.collect_title_text));
				backButton.setVisibility(View.GONE);
				
				refreshCollectList();
				
			}else if(this.contentSingleView.getVisibility()==View.VISIBLE){
				this.collectListView.setVisibility(View.VISIBLE);
				this.contentSingleView.setVisibility(View.GONE);
				
				titleText.setText(this.getResources().getString(R.string.collect_title_text));
				backButton.setVisibility(View.GONE);
				
				refreshCollectList();
			}else if(this.dialogContentView.getVisibility()==View.VISIBLE){
				dialogContentView.removeView(dialogPager);
				this.collectListView.setVisibility(View.VISIBLE);
				this.dialogContentView.setVisibility(View.GONE);
				
				titleText.setText(this.getResources().getString(R.string.collect_title_text));
				backButton.setVisibility(View.GONE);
				
				refreshCollectList();
			}else{
		         AlertDialog ad = new AlertDialog.Builder(this).create();
		         ad.setTitle(this.getString(R.string.tips));
		         ad.setMessage(this.getString(R.string.quit_confirmation));//是否退出?
		         ad.setButton(this.getString(R.string.ok), new QuitConfirmListener(this));
		         ad.setButton2(this.getString(R.string.cancel), new CollectCancelDialogListener(this));
		         ad.show();
			}
		     // Returning true consumes every back press, so the activity never finishes here by
		     // default.
		     return true;
	     } else {
	          return super.onKeyDown(keyCode, event);
	     }
	}
	
    @Override
	protected void onPause() {
        super.onPause();
        // Page tracking is paired with the call in onResume.
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
		// Each resume rechecks the open detail view against the database, because collections may
		// have changed while the screen was away; a view whose item is no longer collected is
		// closed.
		super.onResume();
		PageTracker.onResume(this);
		
		// The stats ping reuses soundTask only when no sound download is pending, so that one
		// still plays. A later sound request cancels the ping.
		if(soundTask==null){
			soundTask=new HttpTask(this,3);
			soundTask.execute(UrlBuilder.statsUrl("D/PHONE/AND/GDH/COLLECT/START"));
		}
		
		if(this.dailyContentView.getVisibility()==View.VISIBLE){
			// If the daily item is still collected, only the icon and flag are refreshed;
			// otherwise the view closes and the list is rebuilt.
			if(DatabaseHelper.count("dictcn_gdh.ddb", "SELECT * FROM gdh_daily WHERE gdh_date = ?", new String[]{dailyEntry.getDate()})>0){  //判断数据库中是否存在“daily”
				dailyCollectButton.setImageResource(R.drawable.collected);
				dailyCollected = true;
			}else{
				dailyCollectButton.setImageResource(R.drawable.uncollected);
				dailyCollected = false;
				this.dailyContentView.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				refreshCollectList();
			}
		}else if(this.vocabularyListView.getVisibility()==View.VISIBLE){
			// Queries again with the category stored in the adapter by showVocabularyList; an
			// empty result closes the list view.
			List vocabularyList = DatabaseHelper.queryVocabularyByCategory(vocabularyAdapter.getWord());
    		if(vocabularyList!=null && vocabularyList.size()>0){
    			HashMap collectIds = DatabaseHelper.queryMap("dictcn_gdh.ddb", "SELECT id FROM gdh_vocabulary");
    			vocabularyAdapter.setCollectedWords(collectIds);
    			vocabularyAdapter.setItems(vocabularyList);
    		}else{
    			vocabularyListView.setVisibility(View.GONE);
    			backButton.setVisibility(View.GONE);
    			refreshCollectList();
    		}
		}else if(this.contentSingleView.getVisibility()==View.VISIBLE){
			// A sentence that is still collected stays open with its star refreshed; once removed,
			// the view closes, but the flag is still set from the lookup.
			boolean collected =  DatabaseHelper.exists("dictcn_gdh.ddb", "SELECT * FROM gdh_vocabulary WHERE id = ?", new String[]{currentVocabulary.getId()});
    		if(collected){
    			vocabularyCollectButton.setImageResource(R.drawable.star02);
    		}else{
    			vocabularyCollectButton.setImageResource(R.drawable.star01);
    			this.contentSingleView.setVisibility(View.GONE);
    			backButton.setVisibility(View.GONE);
    			refreshCollectList();
    		}
    		this.vocabularyCollectButton.setFavorite(collected);
		}else if(this.dialogContentView.getVisibility()==View.VISIBLE){
			String category=dialogName;
			// While any dialog is collected, only the star for the current page is rechecked; with
			// none left, the pager is removed and the view closes.
			List collectDialogs = DatabaseHelper.queryCollectedDialogs();
    		if(collectDialogs!=null && collectDialogs.size()>0){
    			DictEntry item = (DictEntry)dialogItems.get(dialogIndex);
    			boolean isFavorite = DatabaseHelper.exists("dictcn_gdh.ddb", "SELECT * FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[]{item.getTitle(),item.getSubtitle()});
				if(isFavorite){
					paginationImage.setImageResource(R.drawable.star02);
				}else{
					paginationImage.setImageResource(R.drawable.star01);
				}
				paginationImage.setFavorite(isFavorite);
    		}else{
    			dialogContentView.removeView(dialogPager);
    			dialogContentView.setVisibility(View.GONE);
    			backButton.setVisibility(View.GONE);
    			refreshCollectList();
    		}
		}else{
			// With no detail view open, this is where the grouped list is filled, including the
			// first time after onCreate.
			refreshCollectList();
		}
    }

    @Override
	public final void onStatusChanged(int status,int taskId){
    	// Freeing the slot and hiding the overlay happen for every task id, before the id-specific
    	// toast.
    	soundTask=null;
		hideRequestingWait();
    	
    	// Task 1, the sound download, shows the sound-fail toast. Other tasks only clear the wait
    	// view.
    	if(taskId == 1){
        	DialogUtil.getInstance().showToast(this.getApplicationContext(), R.string.sound_fail);
    	}
    }

	@Override
	public final void onDownloaded(ByteArrayOutputStream res,int taskId,Object[] args){
		// Clears the slot and overlay for any finished task; only task 1 carries a sound to save.
		soundTask=null;
		
		hideRequestingWait();
		
    	if(taskId == 1){
    		// args[0] is the audioId passed in by playSound.
    		String soundName = (String)args[0];
    		
    		if(soundName != null && !"".equals(soundName)){
    			// saveSound returns the saved path, or null, in which case nothing plays.
    			String soundFile = DataManager.saveSound(soundName, res);
    			if(soundFile != null){
        			SoundPlayer.playAlternate(soundFile, this);
    			}
        	}
    	}
    }
    
	private void hideRequestingWait(){
		// Only acts while the overlay is visible; the tip text is cleared along with it.
		if(requestingWaitView.getVisibility()==View.VISIBLE){
			requestingWaitView.setVisibility(View.INVISIBLE);
			requestingWaitTips.setText(null);
		}
	}
}
