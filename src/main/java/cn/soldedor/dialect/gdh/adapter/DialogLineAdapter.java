/*
 * BaseAdapter listing SoundItem objects. Each row shows getName() and getCategory() in the
 * pagination_page_item layout on one fixed background. setItems replaces the list, even with null,
 * and notifies the view, and every accessor treats null or empty as no rows.
 */
package cn.soldedor.dialect.gdh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.model.SoundItem;

import ikey.ayukyo.yueyuxd.R;

import java.util.ArrayList;
import java.util.List;

public final class DialogLineAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public DialogLineAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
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
        // Returns null for an empty or null list. Otherwise position must be in range.
        return (this.items == null || this.items.size() <= 0) ? null : this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (this.items != null && this.items.size() > 0) {
            // A row is reused only if its id equals R.id.pagination_page_item; otherwise a new row
            // is inflated.
            if (view == null || view.getId() != R.id.pagination_page_item) {
                view = View.inflate(this.context, R.layout.pagination_page_item, null);
            }
            // Entries must be SoundItem, or the cast fails.
            SoundItem soundItem = (SoundItem) this.items.get(position);
            ((TextView) view.findViewById(R.id.pagination_page_text_c)).setText(soundItem.getName());
            ((TextView) view.findViewById(R.id.pagination_page_text_f)).setText(soundItem.getCategory());
            view.setBackgroundResource(R.drawable.listitem_background01);
        }
        return view;
    }
}
