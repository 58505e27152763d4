/*
 * Opens a dialog for the tapped list row: the row is read from the activity's list adapter by
 * position and given to DialogActivity.showDialog.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.soldedor.dialect.gdh.model.ThreeFieldRow;

final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final DialogActivity activity;

    DialogItemClickListener(final DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The cast assumes each adapter item is a ThreeFieldRow.
        final ThreeFieldRow row = (ThreeFieldRow) this.activity.listAdapter.getItem(position);
        DialogActivity.showDialog(this.activity, row);
    }
}
