/*
 * Round menu view that reports which of four sectors a press landed in. On a press, onTouchEvent
 * lets the parent view handle the event first. It then converts the touch point's angle around the
 * view centre into a sector index from 0 to 3 and passes it to OnMenuDownListener. On release it
 * passes -2 to OnMenuUpListener. Both listeners are optional and are set through their setters.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dlong.rep.dlroundmenuview.DLRoundMenuView;
import com.dlong.rep.dlroundmenuview.utils.DLMathUtils;

public class DLRoundMenu extends DLRoundMenuView {
    private OnMenuUpListener onMenuUpListener;

    private OnMenuDownListener onMenuDownListener;

    public DLRoundMenu(Context context) {
        super(context);
    }

    public DLRoundMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DLRoundMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent still processes the event, but this method always returns true so the view
        // keeps receiving the rest of the gesture.
        super.onTouchEvent(event);
        float mobileX;
        float mobileY;
        float mViewCenterX = (float) getWidth() / 2;
        float mViewCenterY = (float) getHeight() / 2;
        int mTouchState;
        // Sector count and angle offset are fixed here rather than read from the parent view.
        int mRoundMenuNumber = 4;//菜单栏的个数

        float mRoundMenuDeviationDegree = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://当事件为按下时
                mobileX = event.getX();
                mobileY = event.getY();//触摸点的坐标
                double mTouchDistance = DLMathUtils.getDistanceFromTwoSpot(mViewCenterX,mViewCenterY,mobileX,mobileY);//距离中心点的距离

                // The limit is the full view width rather than a radius, so nearly any point
                // inside the view maps to a sector.
                if (mTouchDistance <= getWidth()){//点击的位置，所在的菜单位置
                    float mDegree = (float) 360 / (float) mRoundMenuNumber;//中心角度
                    double nowRotation = DLMathUtils.getRotationBetweenLines(mViewCenterX,mViewCenterY,mobileX,mobileY);//触摸点所在角度
                    // Adding half a sector centres each sector on its boundary angle. Example with
                    // 4 sectors (90° each): a rotation of 350 gives (360+350+45)%360 = 35, which
                    // is sector 0. A rotation of 100 gives 145, which is sector 1.
                    double mTouchEndRotation = (360 + nowRotation + mDegree / 2 - (int)mRoundMenuDeviationDegree) % 360;
                    mTouchState = (int)(mTouchEndRotation / mDegree);
                    // Folds an index that lands on the upper bound back to sector 0.
                    if (mTouchState >= mRoundMenuNumber)mTouchState = 0;
                } else
                {
                    // -2 marks a touch outside the accepted distance, the same value used for
                    // release.
                    mTouchState = -2;
                }
                if(onMenuDownListener!=null)
                    onMenuDownListener.OnMenuDown(mTouchState);
                break;
            case MotionEvent.ACTION_UP://当事件为放开时
                // A release carries no sector; listeners get -2 for every up event.
                mTouchState = -2;//无效值
                if (onMenuUpListener != null)
                    onMenuUpListener.OnMenuUp(mTouchState);
        }
        return true;
    }

    public OnMenuUpListener getOnMenuUpListener() {
        return onMenuUpListener;
    }

    public void setOnMenuUpListener(OnMenuUpListener onMenuUpListener) {
        this.onMenuUpListener = onMenuUpListener;
    }

    public interface OnMenuUpListener {
        public void OnMenuUp(int state);
    }

    public interface OnMenuDownListener {
        public void OnMenuDown(int state);
    }

    public OnMenuDownListener getOnMenuDownListener() {
        return onMenuDownListener;
    }

    public void setOnMenuDownListener(OnMenuDownListener onMenuDownListener) {
        this.onMenuDownListener = onMenuDownListener;
    }
}
