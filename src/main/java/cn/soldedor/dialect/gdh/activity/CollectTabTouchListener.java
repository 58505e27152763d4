/*
 * Handles touches on a collect-screen tab header: the header shows press_color while pressed,
 * returns to daily_in_fill when the gesture ends, and a lift triggers its click listener.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.MotionEvent;
import android.view.View;

import ikey.ayukyo.yueyuxd.R;

final class CollectTabTouchListener implements View.OnTouchListener
{

	final CollectActivity activity;
	private final View    tabHeader;

	CollectTabTouchListener(CollectActivity activity, View tabHeader)
	{
		this.activity = activity;
		this.tabHeader = tabHeader;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			this.tabHeader.setBackgroundResource(R.color.press_color);
			break;

		case MotionEvent.ACTION_UP:
			this.tabHeader.setBackgroundResource(R.color.daily_in_fill);
			// performClick is needed because returning true below stops the header's own touch
			// handling, which would otherwise detect the click.
			this.tabHeader.performClick();
			break;

		// A cancel, such as a parent taking over the gesture, only resets the colour.
		case MotionEvent.ACTION_CANCEL:
			this.tabHeader.setBackgroundResource(R.color.daily_in_fill);
			break;
		}

		// Consuming each event keeps this header the target of the rest of the gesture.
		return true;
	}
}
