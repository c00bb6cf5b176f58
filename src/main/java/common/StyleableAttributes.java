package common;

import com.galrivia.wastickerapps.emojidom.free.R;

/**
 * Attribute arrays for obtainStyledAttributes, from the declare-styleables of res/values/attrs.xml.
 */
public final class StyleableAttributes {
    /**
     * VerticalTextView's attributes; index 0 is app:verticalTextDirection (topToBottom 0,
     * bottomToTop 1, leftToRight 2, rightToLeft 3).
     */
    public static final int[] VERTICAL_TEXT_VIEW = R.styleable.VerticalTextView;

    private StyleableAttributes() {
    }
}
