/*
 * Gives a collect-screen row pressed feedback by hand: touch down turns its background to
 * press_color, a lift or cancel turns it back to daily_in_fill, and only a lift fires the row's
 * click.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.MotionEvent;
import android.view.View;

import ikey.ayukyo.yueyuxd.R;

final class CollectRowTouchListener implements View.OnTouchListener
{

	final CollectActivity activity;
	private final View    item;

	CollectRowTouchListener(CollectActivity activity, View item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			this.item.setBackgroundResource(R.color.press_color);
			break;

		case MotionEvent.ACTION_UP:
			this.item.setBackgroundResource(R.color.daily_in_fill);
			// The click is fired here because this listener consumes every event, so the view's
			// own click detection never sees the touch.
			this.item.performClick();
			break;

		// A cancelled gesture restores the colour without a click.
		case MotionEvent.ACTION_CANCEL:
			this.item.setBackgroundResource(R.color.daily_in_fill);
			break;
		}

		// True on every event keeps the whole gesture here.
		return true;
	}
}
