/*
 * Swaps the arrow icon on a collect-screen group header when that header is tapped, while the
 * expanding or collapsing itself is left to the ExpandableListView.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.View;
import android.widget.ExpandableListView;

import cn.soldedor.dialect.gdh.app.MyImageView;

import ikey.ayukyo.yueyuxd.R;

final class CollectGroupClickListener implements ExpandableListView.OnGroupClickListener
{

	final CollectActivity activity;

	CollectGroupClickListener(CollectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onGroupClick(ExpandableListView v, View view, int group, long i)
	{

		// Only headers with the id expandinfo change their icon; other group views are ignored.
		if (view.getId() == R.id.expandinfo)
		{

			MyImageView imageView = (MyImageView) view.findViewById(R.id.collect_image);

			// isChosen is read before the toggle, so an expanded group gets the collapse icon.
			if (imageView.isChosen())
			{
				imageView.setImageResource(R.drawable.collapse);
			}
			else
			{
				imageView.setImageResource(R.drawable.expanded);
			}
		}

		// False lets ExpandableListView go on to expand or collapse the group after the icon has
		// been set.
		return false;
	}
}
