/*
 * When the collect screen's pager settles on a page, updates the page counter, records the index
 * as the activity's current dialog and sets the star image from whether that dialog is saved in
 * gdh_dialog.
 */
package cn.soldedor.dialect.gdh.activity;

import cn.soldedor.dialect.gdh.model.DictEntry;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;

import ikey.ayukyo.yueyuxd.R;

final class CollectPageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener
{

	final CollectActivity activity;

	CollectPageChangeListener(CollectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int arg0)
	{

		// Pages are zero-based, so selecting page 0 of 5 dialogs shows "1 / 5".
		this.activity.paginationTitleText.setText((arg0 + 1) + " / " + this.activity.dialogCount);

		this.activity.dialogIndex = arg0;
		// The index is stored before the lookup so the entry read is the one now on screen.
		DictEntry dictEntry = (DictEntry) this.activity.dialogItems.get(this.activity.dialogIndex);

		// The entry's title and subtitle are matched against parentId and dialogId; any matching
		// row counts as saved.
		boolean flag = DatabaseHelper.exists("dictcn_gdh.ddb",
				"SELECT * FROM gdh_dialog WHERE parentId = ? and dialogId = ?", new String[] { dictEntry.getTitle(),
						dictEntry.getSubtitle() });
		if (flag)
		{
			this.activity.paginationImage.setImageResource(R.drawable.star02);
		}
		else
		{
			this.activity.paginationImage.setImageResource(R.drawable.star01);
		}
		// The saved flag is kept on the image together with the star it shows, star02 for saved
		// and star01 for not.
		this.activity.paginationImage.setFavorite(flag);
	}
}
