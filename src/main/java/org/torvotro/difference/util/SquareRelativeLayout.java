/*
 * Relative layout that always stays square. It measures itself with the width constraint passed
 * for both dimensions, so its height follows its width whatever the height spec asks for, which
 * suits grid tiles such as level pack cells.
 */
package org.torvotro.difference.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@SuppressLint("Override")
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a width spec of EXACTLY 300px, the layout comes out 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
