/*
 * Colours a view while it is pressed and restores its fill colour on release or cancel; a release
 * also fires the view's click.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.MotionEvent;
import android.view.View;

import ikey.ayukyo.yueyuxd.R;

final class DailyButtonTouchListenerAlt implements View.OnTouchListener {
    final DailyActivity activity;
    private final View view;

    DailyButtonTouchListenerAlt(final DailyActivity activity, final View view) {
        this.activity = activity;
		this.view = view;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent motionEvent) {
		// Only down, up and cancel are handled; move and other actions keep the current colour.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.view.setBackgroundResource(R.color.press_color);
			break;
		
		case MotionEvent.ACTION_UP:
			this.view.setBackgroundResource(R.color.daily_in_fill);
			this.view.performClick();
			break;
		
		case MotionEvent.ACTION_CANCEL:
			this.view.setBackgroundResource(R.color.daily_in_fill);
			break;
		
		default:
			break;
		}

		// Returning true consumes each event, so the view's own click detection never runs and
		// performClick is the only source of clicks.
		return true;
	}
}
