package com.dh.play.assetspack.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The asset packs' download bar: the part downloaded in blue, amber while the packs are
 * transferred, green once they are installed.
 */
public class DHProgressBar extends View {
    private final Paint paint = new Paint();
    private float progress;

    public DHProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLUE);
    }

    /** @param percent 0 to 100 */
    public void setProgress(float percent) {
        progress = percent;
        invalidate();
    }

    public void setTransferIndex() {
        paint.setColor(Color.rgb(255, 191, 0));
        setProgress(100);
    }

    public void finishLoad() {
        paint.setColor(Color.GREEN);
        setProgress(100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
    }
}
