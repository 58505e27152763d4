/*
 * TextView that holds a position and phonetic, example, definition and translation strings next to
 * its displayed text, so that handlers can later read them back from the view.
 */
package cn.soldedor.dialect.gdh.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	private int position; // current textView's index
	private String phonetic;
	private String example;
	private String definition;
	private String translation;
	
	/**
	 * Both constructors pass straight through to TextView; the extra fields stay 0 or null until
	 * they are set.
	 */
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int getPosition() {
		return position;
	}

	/**
	 * The position is only stored, with no range check; callers give it its meaning.
	 */
	public final void setPosition(int index) {
		this.position = index;
	}

	/**
	 * The stored strings are separate from getText; setting them never changes what the view
	 * shows.
	 */
	public final void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public final String getPhonetic() {
		return phonetic;
	}

	public final void setExample(String content) {
		this.example = content;
	}

	public final String getExample() {
		return example;
	}

	public final void setDefinition(String definition) {
		this.definition = definition;
	}

	public final String getDefinition() {
		return definition;
	}

	public final void setTranslation(String translation) {
		this.translation = translation;
	}

	public final String getTranslation() {
		return translation;
	}
}
