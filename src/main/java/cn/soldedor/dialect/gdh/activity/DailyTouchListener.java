/*
 * Gives a DailyActivity button a pressed look: the background becomes press_color on touch down,
 * goes back to daily_in_fill on release or cancel, and a release fires the button's click.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.MotionEvent;
import android.view.View;

import ikey.ayukyo.yueyuxd.R;

final class DailyTouchListener implements View.OnTouchListener
{

	final DailyActivity activity;
	private final View  button;

	DailyTouchListener(DailyActivity activity, View button)
	{
		this.activity = activity;
		this.button = button;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			this.button.setBackgroundResource(R.color.press_color);
			break;

		case MotionEvent.ACTION_UP:
			this.button.setBackgroundResource(R.color.daily_in_fill);
			// Because all events are consumed, this call is the only way the button's click
			// listener runs on a touch.
			this.button.performClick();
			break;

		// Cancel restores the colour but skips the click.
		case MotionEvent.ACTION_CANCEL:
			this.button.setBackgroundResource(R.color.daily_in_fill);
			break;
		}

		return true;
	}
}
