package com.welbeto.songnote.components.bravevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welbeto.songnote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The waveform: one bar per sample, as high as the sample's level. A screen's width of space is
 * kept around the bars, so the centre of the screen marks the position of the scroll.
 */
public class AudioViewContent extends View {
    public final List<Short> samples = new ArrayList<>();
    public boolean drawOnAudioWindowOnly = false;
    public final float step;
    public final Paint paint = new Paint();

    public AudioViewContent(Context context) {
        super(context);
        // 3 dp per sample; at density 2 that is 6 px.
        step = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setDrawOnAudioWindowOnly(boolean drawOnAudioWindowOnly) {
        this.drawOnAudioWindowOnly = drawOnAudioWindowOnly;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half a screen of space on each side lets the first and last samples reach the centre.
        // Example: 100 samples, 6 px steps and a 1080 px screen give 1680 px.
        int width = (int) (samples.size() * step) + getResources().getDisplayMetrics().widthPixels;
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float middle = getHeight() / 2f;
        int first = 0;
        int last = samples.size();
        // While recording only the bars inside the visible window are drawn.
        if (drawOnAudioWindowOnly && getParent() instanceof View) {
            int scrollX = ((View) getParent()).getScrollX();
            // Sample i sits at half a screen plus i steps, so the visible ones lie within half a
            // screen of scrollX on either side. The +1 keeps a partly shown last bar.
            first = Math.max(0, (int) ((scrollX - screenWidth / 2f) / step));
            last = Math.min(last, (int) ((scrollX + screenWidth / 2f) / step) + 1);
        }
        for (int i = first; i < last; i++) {
            // Cast to int first, because the absolute value of -32768 is 32768. It is clamped to
            // 32767 so the level stays within 0 to 1.
            float level = Math.min(Math.abs((int) samples.get(i)), Short.MAX_VALUE) / (float) Short.MAX_VALUE;
            // At least 1 px, so silence still shows as a line.
            float height = Math.max(1f, level * middle);
            float x = screenWidth / 2f + i * step;
            // Bars fill two thirds of a step, leaving a gap between neighbours.
            canvas.drawRect(x, middle - height, x + step * 2 / 3, middle + height, paint);
        }
    }
}
