/*
 * A text view that draws its text along a straight path in one of four directions, read from the
 * first styled attribute or set later with setDirection. onMeasure stores the text's bounding box
 * in textBounds. For the two vertical directions it swaps the roles of width and height, so the
 * view is as tall as the text is long. onDraw then reuses those bounds to place the path centred
 * in the view, and changing the direction requests both a new layout and a redraw.
 */
package com.galrivia.wastickerapps.emojidom.free.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import common.StyleableAttributes;

public class VerticalTextView extends AppCompatTextView {

    /**
     * Values 0–3 mean the directions listed on setDirection. Any other value leaves every path
     * coordinate in onDraw at zero, so the path collapses to one point.
     */
    private int orientation;
    /**
     * Filled by onMeasure and read by onDraw, so drawing uses the bounds from the latest measure
     * pass.
     */
    Rect textBounds = new Rect();

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttributes.VERTICAL_TEXT_VIEW);

        // Index 0 of StyleableAttributes.VERTICAL_TEXT_VIEW, defaulting to 0 (top to bottom) when
        // the attribute is unset.
        orientation = attributes.getInt(0, 0);
        attributes.recycle();
        requestLayout();
        invalidate();
    }

    /**
     * An EXACTLY spec is used as is. Otherwise the result is the text width plus horizontal
     * padding, capped at the spec size under AT_MOST. For example, bounds 120 wide with padding 8
     * on each side give 136, and an AT_MOST 100 spec cuts that to 100.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int result;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);

        if(widthMode == MeasureSpec.EXACTLY){
            result = widthSize;
        }else{
            result = textBounds.width() + this.getPaddingLeft() + this.getPaddingRight();
            if(widthMode == MeasureSpec.AT_MOST){
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY){
            result = heightSize;
        }else{
            // Mirrors measureWidth, using the text height plus vertical padding.
            result = textBounds.height() + this.getPaddingTop() + this.getPaddingBottom();
            if(heightMode == MeasureSpec.AT_MOST){
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The TextView's own drawing is never invoked. Only the text on this path is drawn, using
        // the shared paint set to the current text color, and padding does not move the path.
        canvas.save();

        final Path p = new Path();

        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

        switch (orientation) {
            case 0:
                // Case 0 runs downward on a vertical line centred on the text length. The line is
                // shifted left by half the text height because glyphs rise to the right of a
                // downward path, and >> 1 halves each sum. For example, a 20x100 view with 100x20
                // bounds gives x=0 from y=0 to y=100.
                x1 = (getWidth() - textBounds.height()) >> 1;
                y1 = (getHeight() - textBounds.width()) >> 1;

                x2 = (getWidth() - textBounds.height()) >> 1;
                y2 = (getHeight() + textBounds.width()) >> 1;
                break;

            case 1:
                // Case 1 runs upward, shifted right of centre because glyphs rise to the left of
                // an upward path. The same example gives x=20, from y=100 to y=0.
                x1 = (getWidth() + textBounds.height()) >> 1;
                y1 = (getHeight() + textBounds.width()) >> 1;

                x2 = (getWidth() + textBounds.height()) >> 1;
                y2 = (getHeight() - textBounds.width()) >> 1;
                break;

            case 2:
                // Case 2 is ordinary left-to-right text, with the baseline half the text height
                // below centre. Case 3 runs right to left above centre, so its text appears upside
                // down.
                x1 = (getWidth() - textBounds.width()) >> 1;
                y1 = (getHeight() + textBounds.height()) >> 1;

                x2 = (getWidth() + textBounds.width()) >> 1;
                y2 = (getHeight() + textBounds.height()) >> 1;
                break;

            case 3:
                x1 = (getWidth() + textBounds.width()) >> 1;
                y1 = (getHeight() - textBounds.height()) >> 1;

                x2 = (getWidth() - textBounds.width()) >> 1;
                y2 = (getHeight() - textBounds.height()) >> 1;

        }

        p.moveTo(x1, y1);
        p.lineTo(x2, y2);

        // set text color
        getPaint().setColor(getCurrentTextColor());

        // draw text
        canvas.drawTextOnPath(getText().toString(), p, 0, 0, getPaint());
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get its bounds
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);

        switch(orientation){
            case 2:
            case 3:{
                int measuredWidth = measureWidth(widthMeasureSpec);
                int measuredHeight = measureHeight(heightMeasureSpec);
                // set dimensions
                setMeasuredDimension(measuredWidth, measuredHeight);
            }break;

            case 0:
            case 1:{
                // For directions 0 and 1 the specs are crossed with the text axes: the width spec
                // is filled from the text height and the height spec from the text length. For
                // example, 100x20 bounds, no padding and UNSPECIFIED specs give a view 20 wide and
                // 100 tall.
                int measuredWidth = measureHeight(widthMeasureSpec);
                int measuredHeight = measureWidth(heightMeasureSpec);
                // set dimensions
                setMeasuredDimension(measuredWidth, measuredHeight);
            }
        }
    }

    /**
     * Sets the direction in which the text is drawn.
     *
     * @param orientation orientation - 0 -> top to bottom
     *                    1 -> bottom to top
     *                    2 -> left to right
     *                    3 -> right to left
     */
    public void setDirection(final int orientation) {
        this.orientation = orientation;
        // Both calls are needed because the size swap in onMeasure and the path in onDraw each
        // depend on the direction.
        requestLayout();
        invalidate();
    }
}
