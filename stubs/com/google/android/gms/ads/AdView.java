package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads (not served by any registry): a banner view of the standard
// banner size. A filled banner draws a grey box labelled "Test ad". Its layout attributes adSize
// and adUnitId (stubs/res/values/attrs.xml) must both be set before loadAd, as in the SDK.

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String adSize;
    private final String adUnitId;
    private boolean filled;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adSize = attribute(attrs, "adSize");
        adUnitId = attribute(attrs, "adUnitId");
    }

    /** The value of the layout attribute name, references resolved; null when not set. */
    private String attribute(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        TypedArray values = getContext().obtainStyledAttributes(attrs, new int[] {id});
        String value = values.getString(0);
        values.recycle();
        return value;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException(
                    "The ad size and ad unit ID must be set before loadAd is called.");
        }
        filled = AdStandIn.load(getContext(), AdStandIn.BANNER) == null;
        setContentDescription(filled ? "Test ad" : null);
        invalidate();
    }

    /** A standard banner: 320 x 50 dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(320 * density), widthMeasureSpec),
                resolveSize(Math.round(50 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!filled) return;
        canvas.drawColor(Color.LTGRAY);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Test ad", getWidth() / 2f, getHeight() * 0.7f, paint);
    }
}
