/*
 * A text line with an optional icon on its left: callers pass the font size in pixels, the text
 * color and the icon, and call onDestroy to take the icon off again.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

//闹钟一行：图标在前，文字在后，大小随内容
public class AlphaTextView extends TextView {

	public AlphaTextView(Context context) {
		super(context);
	}

	// size已是像素
	public void setFontSize(int size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setFontColor(int color) {
		setTextColor(color);
	}

	public void setDrawable(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	public void onDestroy() {
		setCompoundDrawables(null, null, null, null);
	}
}
