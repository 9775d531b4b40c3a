// Stand-in for the OpenAccount UI kit's letter side bar: draws A-Z and #, one under the other with
// interval dp between them, and reports the letter under a touch.
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SiderBar extends View {
    private static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".split("(?!^)");
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float interval;
    private OnTouchingLetterChangedListener listener;
    private int current = -1;

    public SiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    private float cell() {
        float wanted = paint.getTextSize() + interval * getResources().getDisplayMetrics().density;
        return Math.min(wanted, getHeight() / (float) LETTERS.length);
    }

    private float top() {
        return (getHeight() - cell() * LETTERS.length) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, top() + cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            current = -1;
            return true;
        }
        int index = (int) ((event.getY() - top()) / cell());
        if (index >= 0 && index < LETTERS.length && index != current) {
            current = index;
            if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
