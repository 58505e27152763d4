/*
 * Makes a collect-screen text view react to touch like a button: press_color while held,
 * daily_in_fill after, and a click fired on release through performClick.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.MotionEvent;
import android.view.View;

import ikey.ayukyo.yueyuxd.R;

final class CollectTextTouchListener implements View.OnTouchListener
{

	final CollectActivity activity;
	private final View    textView;

	CollectTextTouchListener(CollectActivity activity, View textView)
	{
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			this.textView.setBackgroundResource(R.color.press_color);
			break;

		case MotionEvent.ACTION_UP:
			this.textView.setBackgroundResource(R.color.daily_in_fill);
			// The view's normal click handling never runs, since every event is consumed below, so
			// the click is raised here.
			this.textView.performClick();
			break;

		// On cancel the colour is reset and no click is fired.
		case MotionEvent.ACTION_CANCEL:
			this.textView.setBackgroundResource(R.color.daily_in_fill);
			break;
		}

		// Returning true claims every touch event for this listener.
		return true;
	}
}
