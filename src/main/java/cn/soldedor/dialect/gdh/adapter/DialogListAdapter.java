/*
 * BaseAdapter that shows the getSecond() text of ThreeFieldRow entries in the dialogitem layout,
 * with backgrounds alternating on even and odd rows. Unlike the other list adapters, setItems
 * ignores null or empty input, so once rows are shown the list cannot be cleared through this
 * adapter.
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

public final class DialogListAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public DialogListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public final void setItems(List list) {
        // A null or empty list is ignored, so the previous rows stay on screen and no notification
        // is sent.
        if (list != null && list.size() > 0) {
            this.items = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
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
            // Reuse is keyed on the view id equalling R.layout.dialogitem; any other view is
            // replaced by a fresh inflation.
            if (view == null || view.getId() != R.layout.dialogitem) {
                view = View.inflate(this.context, R.layout.dialogitem, null);
            }
            ((TextView) view.findViewById(R.id.dialogitem_text)).setText(((ThreeFieldRow) this.items.get(position)).getSecond());
            // Example: positions 0, 2 and 4 get background01, and positions 1 and 3 get
            // background02.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.listitem_background01);
            } else {
                view.setBackgroundResource(R.drawable.listitem_background02);
            }
        }
        return view;
    }
}
