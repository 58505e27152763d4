/*
 * BaseAdapter for word search results made of VocabularyItem entries. Each row shows the word with
 * a voice icon, its translation, and a star that is filled when the item's id is in the collected
 * map. One shared click listener is set on both the star and the speaker view; the star carries
 * the row index and the speaker view carries the sound name as its tag.
 */
package cn.soldedor.dialect.gdh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.app.MyImageView;
import cn.soldedor.dialect.gdh.model.VocabularyItem;

import ikey.ayukyo.yueyuxd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MultipleResultAdapter extends BaseAdapter {

    Context context;
    private List items;
    private View.OnClickListener clickListener;
    /**
     * Keyed by VocabularyItem.getId(); a non-null value marks that word as collected. A null or
     * empty map means nothing is collected.
     */
    private HashMap collectedWords;
    /**
     * Stored only for callers through getWord and setWord; getView never reads it.
     */
    private String word;

    public MultipleResultAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.clickListener = onClickListener;
        this.items = new ArrayList();
    }

    public final String getWord() {
        return this.word;
    }

    public final void setWord(String str) {
        this.word = str;
    }

    /**
     * Stores the map without notifying, so rows already drawn keep their old stars until the next
     * redraw.
     */
    public final void setCollectedWords(HashMap hashMap) {
        this.collectedWords = hashMap;
    }

    public final void setItems(List list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return (this.items == null || this.items.size() <= 0) ? null : this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (this.items != null && this.items.size() > 0) {
            // A row is reused only if its id equals R.id.content_multiple_item; otherwise a new
            // row is inflated.
            if (view == null || view.getId() != R.id.content_multiple_item) {
                view = View.inflate(this.context, R.layout.content_multiple_item, null);
            }
            VocabularyItem vocabularyItem = (VocabularyItem) this.items.get(position);
            MyImageView myImageView = (MyImageView) view.findViewById(R.id.vocabulary_multiple_collect);
            // Records the row position on the star view, which is the view the shared listener
            // receives when the star is clicked.
            myImageView.setIndex(position);
            // Example: with the map {12: x}, an item whose id is 12 gets star02 and favorite set
            // to true. A null or empty map, or a missing entry, gives star01 and false.
            boolean collected = (this.collectedWords == null || this.collectedWords.isEmpty() || this.collectedWords.get(vocabularyItem.getId()) == null) ? false : true;
            if (collected) {
                myImageView.setImageResource(R.drawable.star02);
            } else {
                myImageView.setImageResource(R.drawable.star01);
            }
            myImageView.setFavorite(collected);
            // The word text set next is parsed as HTML with a voice.png image resolved by
            // VoiceImageGetter, so any markup in the word is rendered, not shown literally.
            myImageView.setOnClickListener(this.clickListener);
            ((TextView) view.findViewById(R.id.vocabulary_multiple_text_c)).setText(Html.fromHtml(new StringBuilder(String.valueOf(vocabularyItem.getWord())).append("&nbsp;<img src=\"voice.png\"/>").toString(), new VoiceImageGetter(this.context), null));
            ((TextView) view.findViewById(R.id.vocabulary_multiple_text_f)).setText(vocabularyItem.getTranslation());
            // Even positions get background01 and odd positions get background02.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.listitem_background01);
            } else {
                view.setBackgroundResource(R.drawable.listitem_background02);
            }
            // The speaker view carries getSoundName() as its tag, so clicks on it can be told apart
            // from star clicks.
            View findViewById = view.findViewById(R.id.vocabulary_multiple_view);
            findViewById.setTag(vocabularyItem.getSoundName());
            findViewById.setOnClickListener(this.clickListener);
        }
        return view;
    }
}
