/*
 * A TextView that shrinks its own text size until the text fits the view. The size drops one pixel
 * at a time until the one-line text width and the font height both fit, and it never shrinks below
 * MIN_TEXT_SIZE. resize runs after every layout pass. Once it has run at least once, each later
 * text change schedules another resize on the main thread. Each pass starts from the largest size
 * seen so far, so text that gets shorter can grow back.
 */
package elnenia.com.stock365.mobile.common;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 *
 * 自動縮小TextView
 * TextViewを継承する。
 *
 * */
public class AutoShrinkTextView extends TextView {
    /**
     * This is in pixels, because resize applies the final size with COMPLEX_UNIT_PX.
     */
    private static final float    MIN_TEXT_SIZE = 5;    //テキストサイズの最低値
    /**
     * Stays false until the first layout has run resize, so text set before then does not trigger
     * a resize.
     */
    private       boolean resized            = false;
    /**
     * The largest text size in px read from getTextSize. It only grows. Each pass starts from it,
     * so a value that was already shrunk is never the starting point.
     */
    private       float   baseTextSize;

    public AutoShrinkTextView(Context context) {
        super(context);
        // Ellipsizing is turned off so the whole text is always measured and drawn; shrinking
        // takes its place.
        this.setEllipsize(null);
    }

    public AutoShrinkTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setEllipsize(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.resize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (this.resized) {
            // The resize is posted as a later main-thread message rather than run inside the
            // text-change callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resize();
                }
            });
        }
    }

    private void resize() {
        this.resized = true;
        baseTextSize = baseTextSize > this.getTextSize() ? baseTextSize : this.getTextSize();
        Paint textPaint       = new Paint();
        int   availableHeight = this.getHeight();
        // Width leaves out the left and right padding, while height is the full view height.
        int   availableWidth  =  this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight());

        float baseTextSize    = this.baseTextSize;
        textPaint.setTextSize(baseTextSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        // For example, ascent -28 and descent 7 give a text height of 35.
        float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        float textWidth = textPaint.measureText(this.getText().toString());

        // 表示領域に収まるまでテキストサイズを1ずつ小さくする
        while (availableHeight < textHeight || availableWidth < textWidth) {
            // The loop stops at the minimum even if the text still overflows. A base below 5 that
            // does not fit is raised to 5.
            if (MIN_TEXT_SIZE >= baseTextSize) {
                baseTextSize = MIN_TEXT_SIZE;
                break;
            }

            // For example, if text 240 px wide at size 30 must fit in 200 px, the loop tries 29,
            // 28 and so on until the measured width is 200 or less.
            baseTextSize--;
            textPaint.setTextSize(baseTextSize);
            fm = textPaint.getFontMetrics();
            textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            textWidth  = textPaint.measureText(this.getText(), 0, this.getText().length());
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }
}
