package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads (not served by any registry): a banner view of the standard
// banner size. A filled banner draws a grey box labelled "Test ad".

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean filled;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest request) {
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
