/*
 * Routes a child tap in the collect screen's expandable list to one of four CollectActivity
 * display methods, chosen by the position number stored on the row's MyTextView, and passes that
 * view's stored texts along.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.View;
import android.widget.ExpandableListView;

import cn.soldedor.dialect.gdh.app.MyTextView;

import ikey.ayukyo.yueyuxd.R;

final class CollectChildClickListener implements ExpandableListView.OnChildClickListener
{

	final CollectActivity activity;

	CollectChildClickListener(CollectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onChildClick(ExpandableListView v, View view, int groupPosition, int childPosition, long i)
	{

		// Only child rows with the id expandinfoitem are handled; any other child view does
		// nothing here.
		if (view.getId() == R.id.expandinfoitem)
		{

			MyTextView textView = (MyTextView) view.findViewById(R.id.collect_item_text);

			// Positions 0 and 2 pass only the phonetic, 1 passes example and translation, 3 also
			// passes the definition; any other value shows nothing.
			switch (textView.getPosition())
			{

			case 0:
				CollectActivity.showDaily(activity, textView.getPhonetic());
				break;
			
			case 1:
				CollectActivity.showVocabularyList(activity, textView.getExample(), textView.getTranslation());
				break;

			case 2:
				CollectActivity.showSentence(activity, textView.getPhonetic());
				break;
			
			case 3:
				CollectActivity.showDialogs(activity, textView.getExample(), textView.getTranslation(), textView.getDefinition());
				break;
			}
		}

		// Returning false leaves the click unconsumed, so the list's own child-click handling
		// still runs.
		return false;
	}
}
