/*
 * Supplies one image for every img tag of a formatted text: whatever the source string,
 * getDrawable loads the voice drawable from the context's resources and gives it bounds equal to
 * its intrinsic size.
 */
package cn.soldedor.dialect.gdh.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import ikey.ayukyo.yueyuxd.R;

/**
 * Gives the voice icon for the <img> that follows a word.
 */
public final class VoiceImageGetter implements Html.ImageGetter {

    private final Context context;

    public VoiceImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public final Drawable getDrawable(String source) {
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.voice);
        // A drawable draws nothing until it has bounds, so they are set here, at intrinsic size
        // and with no scaling.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
