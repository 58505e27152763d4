/*
 * Switches MainActivity's tab once the tab animation ends: the activity's selectedTab id picks the
 * tab tag to show, and all four tab icons are set again, so only the chosen tab shows its _p
 * drawable and the others show their _n drawables.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.animation.Animation;

import ikey.ayukyo.yueyuxd.R;

final class TabAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    TabAnimationListener(final MainActivity activity) {
    	super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
		// selectedTab is read only when the animation ends, so it must hold the target tab by
		// then; an id matching none of tab1 to tab4 changes neither the tab nor the icons.
		switch (activity.selectedTab) {
		case R.id.tab1:
			// tab1 shows the daily page; tab2, tab3 and tab4 show the dialog, vocabulary and
			// collect tags below.
			activity.tabHost.setCurrentTabByTag("tab_tag_daily");
			activity.tab1View.setImageResource(R.drawable.radio_dictionary_p);
			activity.tab2View.setImageResource(R.drawable.radio_memo_n);
			activity.tab3View.setImageResource(R.drawable.radio_translation_n);
			activity.tab4View.setImageResource(R.drawable.radio_more_n);
			break;
		
		case R.id.tab2:
			activity.tabHost.setCurrentTabByTag("tab_tag_dialog");
			activity.tab1View.setImageResource(R.drawable.radio_dictionary_n);
			activity.tab2View.setImageResource(R.drawable.radio_memo_p);
			activity.tab3View.setImageResource(R.drawable.radio_translation_n);
			activity.tab4View.setImageResource(R.drawable.radio_more_n);
			break;
		
		case R.id.tab3:
			activity.tabHost.setCurrentTabByTag("tab_tag_vocabulary");
			activity.tab1View.setImageResource(R.drawable.radio_dictionary_n);
			activity.tab2View.setImageResource(R.drawable.radio_memo_n);
			activity.tab3View.setImageResource(R.drawable.radio_translation_p);
			activity.tab4View.setImageResource(R.drawable.radio_more_n);
			break;
		
		case R.id.tab4:
			activity.tabHost.setCurrentTabByTag("tab_tag_collect");
			activity.tab1View.setImageResource(R.drawable.radio_dictionary_n);
			activity.tab2View.setImageResource(R.drawable.radio_memo_n);
			activity.tab3View.setImageResource(R.drawable.radio_translation_n);
			activity.tab4View.setImageResource(R.drawable.radio_more_p);
			break;
		}
    }

    /**
     * Start and repeat need no action; all of the switching waits for the end of the animation.
     */
    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
