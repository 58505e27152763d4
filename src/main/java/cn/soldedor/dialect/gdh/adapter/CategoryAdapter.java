/*
 * BaseAdapter that shows a list of ThreeFieldRow objects as single text rows in the vocabularyitem
 * layout. setItems swaps the backing list and notifies the view. getCount, getItem and getView all
 * treat a null or empty list as having no data.
 */
package cn.soldedor.dialect.gdh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldedor.dialect.gdh.model.ThreeFieldRow;

import ikey.ayukyo.yueyuxd.R;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends BaseAdapter {

    /**
     * Raw list of ThreeFieldRow. It can become null through setItems(null), and every accessor
     * checks for that.
     */
    private List items;
    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public final void setItems(List list) {
        // Replaced and notified even when null or empty, so the list drops its old rows.
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // A null or empty list yields null. For a non-empty list, position must be in range or get
        // throws.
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
            // A recycled view is reused only when its id equals R.layout.vocabularyitem. Any other
            // view, including null, is replaced by a fresh inflation.
            if (view == null || view.getId() != R.layout.vocabularyitem) {
                view = View.inflate(this.context, R.layout.vocabularyitem, null);
            }
            ((TextView) view.findViewById(R.id.vocabularyitem_text)).setText(((ThreeFieldRow) this.items.get(position)).getSecond());
            // Rows show getSecond() of each ThreeFieldRow, with backgrounds alternating on even
            // and odd positions.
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
