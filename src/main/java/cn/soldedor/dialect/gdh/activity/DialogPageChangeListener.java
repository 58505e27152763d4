/*
 * Keeps the dialog pager's header in step with the selected page: it shows a one-based title,
 * stores the page index on the activity, and sets the star image and favourite flag from whether
 * the entry has a gdh_dialog row.
 */
package cn.soldedor.dialect.gdh.activity;

import ikey.ayukyo.yueyuxd.R;

import cn.soldedor.dialect.gdh.model.DictEntry;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;

final class DialogPageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
    final DialogActivity activity;

    DialogPageChangeListener(final DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(final int position) {
		// The position is zero-based, so page 0 of 5 shows as "1 / 5".
		activity.pageTitleText.setText((position + 1) + " / " + activity.pageCount);
		activity.currentPage = position;
    	final DictEntry entry = (DictEntry) activity.dialogItems.get(activity.currentPage);
    	// A row must match both the entry's title as parentId and its subtitle as dialogId.
    	final int favorite = DatabaseHelper.exists("dictcn_gdh.ddb",
    			"SELECT * FROM gdh_dialog WHERE parentId = ? and dialogId = ?",
    			new String[] { entry.getTitle(), entry.getSubtitle() }) ? 1 : 0;
    	if (favorite != 0) {
    		activity.pageStarView.setImageResource(R.drawable.star02);
    	} else {
    		activity.pageStarView.setImageResource(R.drawable.star01);
    	}
    	activity.pageStarView.setFavorite(favorite != 0);
	}
}
