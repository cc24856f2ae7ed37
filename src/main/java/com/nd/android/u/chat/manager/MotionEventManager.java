/*
 * Turns the raw touch events of one view into gesture callbacks: down, move, up, click, long
 * click, four-way slips, two-finger zoom and three-finger zoom. The constructor installs a single
 * touch listener that keeps the gesture state in fields: start and current coordinates, start
 * time, and the click, long-click, double-touch and triple-touch flags. The listener reads that
 * state on each event to decide which protected hook to call. Subclasses override the no-op hooks,
 * and the boolean a hook returns becomes the listener's return value. Thresholds can be tuned
 * through setLongClickTime, setCriticalValues and setSourceComputeValue.
 */
package com.nd.android.u.chat.manager;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势事件管理
 *
 */
public abstract class MotionEventManager {
    private final static String tag = "debug";
    private View mView;
    private float mScale;// 缩放变换值，两指触碰时使用
    private float mTripleScale;// 缩放变换值，三指触碰时使用
    /**
     * The listener never changes this value; it is passed unchanged to onZoom together with every
     * two-finger scale.
     */
    private float mSourceComputeValue;// 计算系数
    /**
     * Start coordinates are captured only on ACTION_DOWN; current coordinates are refreshed on
     * every move and on release.
     */
    private float mStartX, mStartY, mNowX, mNowY;
    /**
     * Both values default to zero, so until setCriticalValues is called any movement along the
     * dominant axis counts as a slip.
     */
    private float mCriticalXValue, mCriticalYValue;// 最小判定滑动值
    private long mStartTime;// 开始时间
    private float mOriDistance;// 初始长度
    private float mOriArea;// 初始面积
    private float mNowArea;// 当前面积
    /**
     * While either multi-finger flag is set, moves report only zoom, and a release skips onUp,
     * click and slip handling.
     */
    private boolean mbIsDoubleTouch = false; // 是否两指操作
    private boolean mbIsTripleTouch = false; // 是否三指操作
    /**
     * Set on each ACTION_DOWN and cleared once the finger drifts more than CLICK_CRITICAL_VALUE px
     * from the start or a second or third finger lands; it gates both click and long click.
     */
    private boolean mbCanBeClick = false;
    /**
     * Keeps onLongClick to at most one call per gesture; it is reset on ACTION_UP.
     */
    private boolean mbLongClickNotified = false;
    private int mLongClickTime = 500; // 长按一定要大于500
    private final static int CLICK_CRITICAL_VALUE = 20;// 触动误差判断值
    private final static int LONG_CLICK_TIME = 500;// 长按点击

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Kept as a field across events, so a case that assigns nothing returns whatever the
        // previous event left here.
        boolean result = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Called before every event, whatever the action.
            MotionEventManager.this.onTouch();
            // getAction() is not masked, so it still carries the pointer index bits; each pointer
            // case below therefore matches one specific finger index.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mStartX = event.getX();
                    mStartY = event.getY();
                    result = onDown(mStartX, mStartY);
                    mbCanBeClick = true;
                    mStartTime = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mNowX = event.getX();
                    mNowY = event.getY();
                    mbLongClickNotified = false;
                    mbIsTripleTouch = false;
                    // A release that ends a double-touch gesture only clears the flag and reports
                    // nothing else.
                    if (mbIsDoubleTouch) {
                        mbIsDoubleTouch = false;
                        break;
                    }

                    // If onUp returns true the release is consumed: neither click nor slip is
                    // checked.
                    result = onUp(mNowX, mNowY);
                    if (!result) {
                        if (mbCanBeClick) {
                            // Example: down at t=1000 and up at t=1300 with the default 500 ms
                            // threshold gives 300 < 500, so onClick runs; if it returns true, slip
                            // detection is skipped.
                            float lInterval = System.currentTimeMillis() - mStartTime;
                            if (lInterval < mLongClickTime) {
                                result = onClick();
                                if (result) {
                                    break;
                                }
                            }
                        }

                        // Example: start (100,100) and end (40,110) give dx=-60 and dy=10;
                        // horizontal wins, and with a critical X of 50 this calls onSlipLeft(-60).
                        float lSlipXValue = mNowX - mStartX;
                        float lSlipYValue = mNowY - mStartY;

                        float lAbsSlipXValue = Math.abs(lSlipXValue);
                        float lAbsSlipYValue = Math.abs(lSlipYValue);

                        // Equal magnitudes fall to the vertical branch.
                        if (lAbsSlipXValue > lAbsSlipYValue) {
                            if (lAbsSlipXValue > mCriticalXValue) {
                                if (lSlipXValue > 0)
                                    result = onSlipRight(lSlipXValue);
                                else
                                    result = onSlipLeft(lSlipXValue);
                            }
                        } else {
                            if (lAbsSlipYValue > mCriticalYValue) {
                                if (lSlipYValue > 0)
                                    result = onSlipDown(lSlipYValue);
                                else
                                    result = onSlipUp(lSlipYValue);
                            }
                        }
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    mNowX = event.getX();
                    mNowY = event.getY();
                    // Measured from the down point, not from the previous move, so slow drifting
                    // still cancels the click once the total exceeds 20 px.
                    float lSlip = getDistance(mNowX, mNowY, mStartX, mStartY);
                    if (lSlip > CLICK_CRITICAL_VALUE)
                        mbCanBeClick = false;
                    // Runs on every move, including multi-finger moves, and its return value is
                    // ignored.
                    onMove(mStartX, mNowX, mStartY, mNowY);
                    // Triple touch is tested first, so it takes precedence over double touch.
                    if (mbIsTripleTouch) {
                        if (event.getPointerCount() > 2) {
                            mNowArea = getArea(event);
                            // Example: a baseline area of 2000 and a current area of 3000 give a
                            // scale of 1.5.
                            mTripleScale = mNowArea / mOriArea;
                            result = onTripleZoom(mTripleScale);
                        }
                        break;
                    }
                    if (mbIsDoubleTouch) {
                        if (event.getPointerCount() > 1) {
                            float lNowDistance = getDistance(event.getX(0), event.getY(0),
                                    event.getX(1), event.getY(1));
                            // Example: fingers 100 px apart at the second touch and 150 px apart
                            // now give a scale of 1.5.
                            mScale = lNowDistance / mOriDistance;
                            result = onZoom(mScale, mSourceComputeValue);
                        }
                        break;
                    }
                    // A long click is detected only when a move event arrives after the timeout; a
                    // finger held perfectly still produces no move and so no long click.
                    if (mbCanBeClick && !mbLongClickNotified) {
                        float lInterval = System.currentTimeMillis() - mStartTime;
                        if (lInterval > mLongClickTime) {
                            result = onLongClick(mNowX, mNowY);
                            mbLongClickNotified = true;
                            if (result)
                                break;
                        }
                    }
                    break;
                }

                // Falls through, so lifting either the first or the second finger ends
                // double-touch mode.
                case MotionEvent.ACTION_POINTER_UP: {
                }
                case MotionEvent.ACTION_POINTER_2_UP: {
                    mbIsDoubleTouch = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_2_DOWN: {
                    if (event.getPointerCount() >= 2) {
                        // The finger spacing at this moment is the baseline every later two-finger
                        // scale is divided by.
                        mOriDistance = getDistance(event.getX(0), event.getY(0), event.getX(1), event
                                .getY(1));
                        result = onDoubleTouchTown();
                        mbIsDoubleTouch = true;
                        mbCanBeClick = false;
                        break;
                    }
                    mbIsDoubleTouch = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_3_DOWN: {
                    int count = event.getPointerCount();
                    debug("touched " + count);
                    if (count >= 3) {
                        result = onTripleTouchTown();
                        mbIsDoubleTouch = false;
                        mbCanBeClick = false;
                        mbIsTripleTouch = true;
                        // The triangle area at the third touch is the baseline for onTripleZoom
                        // and getFinalTripleZoom.
                        mOriArea = getArea(event);
                        break;
                    }
                    mbIsTripleTouch = false;
                    mbIsDoubleTouch = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_3_UP: {
                    mbIsTripleTouch = false;
                    break;
                }

            }
            return result;
        }
    };

    public MotionEventManager(View pView) {
        mView = pView;
        // Replaces any touch listener already set on the view.
        mView.setOnTouchListener(onTouchListener);
    }

    public void setSourceComputeValue(float pSourceComputeValue) {
        mSourceComputeValue = pSourceComputeValue;
    }

    public void setLongClickTime(int pTime) {
        // Only values above 500 are accepted: 400 is ignored and the previous value stays, while
        // 800 is stored.
        if (pTime > LONG_CLICK_TIME) {
            mLongClickTime = pTime;
        }
    }

    /**
     * 设置最小判定值，单位为px
     *
     * @param pX
     * @param pY
     */
    public void setCriticalValues(float pX, float pY) {
        mCriticalXValue = pX;
        mCriticalYValue = pY;
    }

    /**
     * 获取两点之间的长度
     *
     * @param pStartX
     * @param pStartY
     * @param pEndX
     * @param pEndY
     * @return
     */
    private float getDistance(float pStartX, float pStartY, float pEndX, float pEndY) {
        float lXValue = pEndX - pStartX;
        float lYValue = pEndY - pStartY;
        return (float) Math.sqrt(lXValue * lXValue + lYValue * lYValue);
    }

    /**
     * Builds a triangle from pointers 0, 1 and 2, so the event must hold at least three pointers;
     * both callers check the count first.
     */
    private float getArea(MotionEvent event) {
        float lX1 = event.getX(0);
        float lY1 = event.getY(0);
        float lX2 = event.getX(1);
        float lY2 = event.getY(1);
        float l1 = getDistance(lX1, lY1, lX2, lY2);
        lX2 = event.getX(2);
        lY2 = event.getY(2);
        float l2 = getDistance(lX1, lY1, lX2, lY2);
        lX1 = event.getX(1);
        lY1 = event.getY(1);
        float l3 = getDistance(lX1, lY1, lX2, lY2);

        return getArea(l1, l2, l3);
    }

    /**
     * Heron's formula: sides 3, 4 and 5 give p=6 and sqrt(6*3*2*1)=6.
     */
    private float getArea(float pL1, float pL2, float pL3) {
        float p = (pL1 + pL2 + pL3) / 2;
        float res = (float) Math.sqrt(p * (p - pL1) * (p - pL2) * (p - pL3));
        return res;
    }

    private void debug(String text) {
        Log.d(tag, text);
    }

    /************************ 事件回调函数 *********************************/

    /**
     * 当手指按到屏幕上时通知的事件
     *
     * @param pStartX
     * @param pStartY
     */
    protected boolean onDown(float pStartX, float pStartY) {
        return false;
    }

    /**
     * 当手指在屏幕上移动时的事件
     *
     * @param pStartX 开始时X坐标
     * @param pNowX   当前X坐标
     * @param pStartY 开始时Y坐标
     * @param pNowY   当前Y坐标
     * @return
     */
    protected boolean onMove(float pStartX, float pNowX, float pStartY, float pNowY) {
        return false;
    }

    /**
     * 当手指离开屏幕时响应的事件
     *
     * @param pReleasedX 离开时的X坐标
     * @param pReleasedY 离开时的Y坐标
     */
    protected boolean onUp(float pReleasedX, float pReleasedY) {
        return false;
    }

    /**
     * 当两个手指缩放屏幕时回调此函数
     *
     * @param pScale 缩放值
     * @return
     */
    protected boolean onZoom(float pScale, float pSourceValue) {
        return false;
    }

    /**
     * 当三个手指缩放屏幕时回调此函数
     *
     * @param pScale 缩放值
     * @return
     */
    protected boolean onTripleZoom(float pScale) {
        return false;
    }

    /**
     * 当两个手指放到屏幕上时响应的回调函数
     */
    protected boolean onDoubleTouchTown() {
        return false;
    }

    /**
     * 当三个手指放到屏幕上时响应的回调函数
     */
    protected boolean onTripleTouchTown() {
        return false;
    }

    /**
     * 当屏幕向左滑动时的回调函数
     *
     * @param pSlipXValue
     */
    protected boolean onSlipLeft(float pSlipXValue) {
        return false;
    }

    /**
     * 当前屏幕向右滑动时的回调函数
     *
     * @param pSlipXValue
     */
    protected boolean onSlipRight(float pSlipXValue) {
        return false;
    }

    /**
     * 当屏幕向上滑动时的回调函数
     *
     * @param pSlipYValue
     */
    protected boolean onSlipUp(float pSlipYValue) {
        return false;
    }

    /**
     * 当屏幕向下滑动时的回调函数
     *
     * @param pSlipYValue
     */
    protected boolean onSlipDown(float pSlipYValue) {
        return false;
    }

    /**
     * 当屏幕被点击时的回调函数
     */
    protected boolean onClick() {
        return false;
    }

    /**
     * 当屏幕被长按时的回调函数
     *
     * @param pX 当前X位置
     * @param pY 当前Y位置
     */
    protected boolean onLongClick(float pX, float pY) {
        return false;
    }

    protected void onTouch() {
    }

    /**
     * Ratio of the last area measured on a three-finger move to the baseline area; it keeps its
     * value after the gesture ends.
     */
    public float getFinalTripleZoom() {
        return mNowArea / mOriArea;
    }
}
