/*
 * Plays the sound for a tapped row of a dialog line list by reading that row's SoundItem from the
 * adapter and handing its path to CollectActivity.playSound.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.soldedor.dialect.gdh.adapter.DialogLineAdapter;
import cn.soldedor.dialect.gdh.model.SoundItem;

final class CollectItemClickListener implements AdapterView.OnItemClickListener
{

	final CollectActivity             activity;
	private final DialogLineAdapter listAdapter;

	CollectItemClickListener(CollectActivity activity, DialogLineAdapter listAdapter)
	{
		this.activity = activity;
		this.listAdapter = listAdapter;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {

		SoundItem item = (SoundItem) this.listAdapter.getItem(position);

		// A row with no item, or an item with no path, plays nothing instead of passing null on.
		if (item != null && item.getPath() != null)
			this.activity.playSound(item.getPath());
	}
}
