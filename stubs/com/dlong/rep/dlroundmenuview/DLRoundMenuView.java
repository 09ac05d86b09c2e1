/*
 * Draws a fixed four-sector round menu in which a touch only darkens the sector under the finger
 * until release. Unlike the library, it reads no layout attributes and reports no menu clicks to a
 * listener.
 */
package com.dlong.rep.dlroundmenuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dlong.rep.dlroundmenuview.utils.DLMathUtils;

/**
 * Stand-in for the DLRoundMenuView library, which is not served here: a round menu of four
 * sectors, sector 0 at the top and the rest clockwise, each drawn with its icon turned with its
 * sector (so an up arrow in sector 0 points down in sector 2). The pressed sector is drawn darker.
 */
public class DLRoundMenuView extends View {
    private static final int MENU_NUMBER = 4;
    private final Drawable[] drawables = new Drawable[MENU_NUMBER];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int pressed = -1;

    public DLRoundMenuView(Context context) {
        this(context, null);
    }

    public DLRoundMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs reach View only, so round-menu attributes set in layout XML, such as the menu number
     * or colours, do nothing in this stub.
     */
    public DLRoundMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundMenuDrawable(int index, Drawable drawable) {
        drawables[index] = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float sweep = 360f / MENU_NUMBER;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        for (int i = 0; i < MENU_NUMBER; i++) {
            // Canvas angles start at 3 o'clock; sector 0 is centred on 12 o'clock.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == pressed ? 0xFF07665A : 0xFF0B8978);
            canvas.drawArc(oval, -90 + i * sweep - sweep / 2, sweep, true, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
            canvas.drawArc(oval, -90 + i * sweep - sweep / 2, sweep, true, paint);
            if (drawables[i] != null) {
                int half = (int) (radius / 5);
                float iconCenterY = cy - radius * 0.62f;
                canvas.save();
                canvas.rotate(i * sweep, cx, cy);
                drawables[i].setBounds((int) cx - half, (int) iconCenterY - half, (int) cx + half, (int) iconCenterY + half);
                drawables[i].draw(canvas);
                canvas.restore();
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.25f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            double rotation = DLMathUtils.getRotationBetweenLines(cx, cy, event.getX(), event.getY());
            pressed = (int) (((rotation + 45) % 360) / 90);
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = -1;
            invalidate();
        }
        return true;
    }
}
