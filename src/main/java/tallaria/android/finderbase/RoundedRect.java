/*
 * LinearLayout that paints its own rounded background: a white fill, or a highlight colour while
 * pressed, with a thin grey border, both with corner radius 10. Children are drawn on top because
 * super.dispatchDraw runs last. The pressed flag comes from touch events and only changes the
 * drawing.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RoundedRect extends LinearLayout {
    private boolean pressed;

    public RoundedRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint p = new Paint();
        RectF rect = new RectF();

        // Fill rect
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (pressed) {
            p.setColor(0xFFFE9900);
        } else {
            p.setARGB(255, 255, 255, 255);
        }
        // The fill paint has no anti-aliasing, unlike the border paint.
        canvas.drawRoundRect(rect, 10, 10, p);

        // Stroke rect
        p = new Paint();
        p.setColor(0xFFA8ABAD);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        rect = new RectF();
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The border is drawn over the fill with the same bounds and radius.
        canvas.drawRoundRect(rect, 10, 10, p);

        // Called last so child views draw over the background and border.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down sets the highlight, up and cancel clear it, and invalidate forces the redraw.
        if (isClickable()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
                invalidate();
            }
        }
        // Returning the parent's result keeps normal click handling; the highlight is purely
        // visual.
        return super.onTouchEvent(event);
    }
}
