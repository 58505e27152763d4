/*
 * Plays the sound of a tapped dialog line: it reads the row's SoundItem from the adapter by
 * position and hands the item's path to DialogActivity.playSound.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.soldedor.dialect.gdh.adapter.DialogLineAdapter;
import cn.soldedor.dialect.gdh.model.SoundItem;

final class DialogAdapterItemClickListener implements AdapterView.OnItemClickListener {
    final DialogActivity activity;
    private final DialogLineAdapter adapter;

    DialogAdapterItemClickListener(final DialogActivity activity, final DialogLineAdapter adapter) {
        this.activity = activity;
		this.adapter = adapter;
    }

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The cast assumes every item in this adapter is a SoundItem.
		final SoundItem item = (SoundItem) this.adapter.getItem(position);
		// Rows with no item or no sound path are skipped rather than passed to the player.
		if (item == null || item.getPath() == null) {
			return;
		}
		
		DialogActivity.playSound(this.activity, item.getPath());
	}
}
