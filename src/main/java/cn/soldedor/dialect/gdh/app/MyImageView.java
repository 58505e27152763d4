/*
 * ImageView that also holds a page index, a favourite flag and a chosen flag for its owner;
 * DialogPageChangeListener sets the favourite flag together with the star image.
 */
package cn.soldedor.dialect.gdh.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	private int index;
	private boolean favorite;
	/**
	 * Backs isChosen and setChosen only; it is separate from View's own selected state.
	 */
	private boolean selected;
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setIndex(int pageIndex) {
		this.index = pageIndex;
	}
	
	public final void setFavorite(boolean fav) {
		this.favorite = fav;
	}
	
	public final boolean isFavorite() {
		return this.favorite;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	/**
	 * The flag is only stored and does not change how the image is drawn.
	 */
	public final void setChosen(boolean otParam) {
		this.selected = otParam;
	}
	
	public final boolean isChosen() {
		return this.selected;
	}
}
