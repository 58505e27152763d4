/*
 * BaseAdapter that shows one VocabularyItem word per row in the vocabulary_suggestion_item layout,
 * with backgrounds alternating on even and odd rows. It also holds a suggestionsEnabled flag that
 * it never reads itself; it only stores the flag and hands it back to callers. setItems replaces
 * the list, even with null, and notifies the view.
 */
package cn.soldedor.dialect.gdh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.model.VocabularyItem;

import ikey.ayukyo.yueyuxd.R;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends BaseAdapter {

    private List items;
    private Context context;
    /**
     * Starts true and is only stored and returned here; the rows drawn do not depend on it.
     */
    private boolean suggestionsEnabled;

    public SuggestionAdapter(Context context) {
        this.suggestionsEnabled = true;
        this.context = context;
        this.items = new ArrayList();
    }

    public final List getItems() {
        // Returns the live list, not a copy, so a caller's changes show up without
        // notifyDataSetChanged being called.
        return this.items;
    }

    public final void setItems(List list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public final void setSuggestionsEnabled(boolean enabled) {
        this.suggestionsEnabled = enabled;
    }

    public final boolean getSuggestionsEnabled() {
        return this.suggestionsEnabled;
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise position must be in range.
        if (this.items == null || this.items.size() <= 0) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (this.items != null && this.items.size() > 0) {
            // Reuse is keyed on the view id equalling R.layout.vocabulary_suggestion_item; any
            // other view is replaced by a fresh inflation.
            if (view == null || view.getId() != R.layout.vocabulary_suggestion_item) {
                view = View.inflate(this.context, R.layout.vocabulary_suggestion_item, null);
            }
            ((TextView) view.findViewById(R.id.vocabulary_c)).setText(((VocabularyItem) this.items.get(position)).getWord());
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.listitem_background01);
            } else {
                view.setBackgroundResource(R.drawable.listitem_background02);
            }
        }
        // With no items, the view passed in is returned unchanged, and it may be null.
        return view;
    }
}
