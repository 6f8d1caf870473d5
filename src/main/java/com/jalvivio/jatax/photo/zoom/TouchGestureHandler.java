/*
 * Turns raw MotionEvent streams into drag, fling and pinch-scale callbacks on a GestureListener.
 * The static factory picks one of three nested handlers by SDK level, each extending the one
 * before it. The single-pointer handler owns drag detection and fling velocity. The multi-pointer
 * one only decides which pointer's coordinates that base logic reads. The scale handler feeds a
 * ScaleGestureDetector before passing the same event down. The caller forwards every touch event
 * to onTouchEvent and can poll isInProgress to tell whether a pinch is under way.
 */
package com.jalvivio.jatax.photo.zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 触摸手势事件接口类
 */
public abstract class TouchGestureHandler {
    /**
     * Receiver of all gesture callbacks; it is assigned only inside create, which is the only
     * place the private handlers are built.
     */
    GestureListener listener;
    /**
     * 手势监听器接口
     */
    public static interface GestureListener {
        /**
         * 滑动事件处理
         * @param dx：X坐标的滑动增量
         * @param dy：Y坐标的滑动增量
         */
        public void onDrag(float dx, float dy);

        /**
         * 手势速度事件处理
         * @param startX：开始X坐标
         * @param startY：开始Y坐标
         * @param velocityX：X坐标的速度
         * @param velocityY：Y坐标的速度
         */
        public void onFling(float startX, float startY, float velocityX, float velocityY);

        /**
         * 缩放事件处理
         * @param scaleFactor：放大量
         * @param focusX：缩放焦点X
         * @param focusY：缩放焦点Y
         */
        public void onScale(float scaleFactor, float focusX, float focusY);
    }

    /**
     * 创建事件监控构造
     * @param context ： 上下文
     * @param listener ：手势事件类
     * @return ：事件监控构造对象
     */
    public static TouchGestureHandler create(Context context, GestureListener listener) {
        // API levels below 5 get the single-pointer handler, 5 to 7 the multi-pointer one, and 8
        // and above the one that also scales; for example, SDK 7 yields MultiTouchHandler.
        TouchGestureHandler handler;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 5) {
            handler = new SingleTouchHandler(context);
        } else if (sdkVersion < 8) {
            handler = new MultiTouchHandler(context);
        } else {
            handler = new ScaleTouchHandler(context);
        }
        // Assigning after construction works because no handler calls the listener until events
        // arrive, and the scale callback reads this field only when it fires.
        handler.listener = listener;
        return handler;
    }

    /**
     * 触摸事件监控抽象接口
     * @param event：事件封装
     * @return ：true：事件处理成功；false：事件处理失败
     */
    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * 缩放事件监听
     * @return ：是否缩放中
     */
    public abstract boolean isInProgress();

    

    /**
     * 触摸事件快速处理
     */
    private static class SingleTouchHandler extends TouchGestureHandler {
    	/**最小滑动速度*/
        final float minFlingVelocity;
        /**触摸移动阈值*/
        final float touchSlop;

        /**
         * Anchor point that drag deltas are measured from. It is not advanced until dragging
         * starts, so the slop test measures total distance from the down point.
         */
        float lastX;
        float lastY;

        private VelocityTracker velocityTracker;
        private boolean dragging;

        /**
         * The fling threshold and touch slop come from the device's ViewConfiguration, already
         * scaled to screen density, so both are in pixels.
         */
        public SingleTouchHandler(Context context) {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
            touchSlop = viewConfiguration.getScaledTouchSlop();
        }

        /**
         * 获取X坐标
         * @param event：触摸事件
         * @return ：X坐标
         */
        float getPrimaryX(MotionEvent event) {
            return event.getX();
        }

        /**
         * 获取Y坐标
         * @param event：触摸事件
         * @return ：Y坐标
         */
        float getPrimaryY(MotionEvent event) {
            return event.getY();
        }

        /**
         * 缩放事件监听
         * @return ：是否缩放中
         */
        public boolean isInProgress() {
            return false;
        }

        /**
         * 触摸事件处理
         * @param event：触摸事件
         * @return ：true：事件处理成功；false：事件处理失败
         */
        public boolean onTouchEvent(MotionEvent event) {
        	// The raw action is compared without masking, so secondary-pointer actions, which
        	// carry index bits, match no case here.
        	switch(event.getAction()) {
        		case MotionEvent.ACTION_DOWN:
        			// A fresh tracker is obtained for each gesture and recycled on up or cancel.
        			velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);

                    lastX = getPrimaryX(event);
                    lastY = getPrimaryY(event);
                    dragging = false;
                    break;
        		case MotionEvent.ACTION_UP:
        			// A fling only follows a real drag; a tap that never crossed the slop ends
        			// without onFling.
        			if (dragging && velocityTracker != null) {
                        lastX = getPrimaryX(event);
                        lastY = getPrimaryY(event);

                        velocityTracker.addMovement(event);
                        // Units of 1000 give velocities in pixels per second, the same unit as
                        // minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();

                        // Either axis alone can qualify. With minFlingVelocity 50, vX -300 and vY
                        // 20 pass, since max(300, 20) is at least 50.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are negated, so a finger moving right reports a negative
                            // X velocity. The start point passed is the lift-off position.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
        			
        			if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
        		break;
        		case MotionEvent.ACTION_MOVE:
        			//触摸点坐标
        			float x = getPrimaryX(event);
                    float y = getPrimaryY(event);

                    //触摸点坐标偏移量
                    float dx = x - lastX;
                    float dy = y - lastY;

                    //如果移动，根据移动距离处理
                    if (!dragging) {
                    	// Dragging starts once the straight-line distance from the anchor reaches
                    	// the slop, and stays on until the next down. For example, with a slop of
                    	// 8, dx 5 and dy 6 give about 7.81, so there is no drag yet and the anchor
                    	// stays put.
                    	dragging = FloatMath.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        // The first delta includes the distance travelled from the down point.
                        // Later deltas run from the previous reported point, because the anchor
                        // moves just below.
                        listener.onDrag(dx, dy);

                        lastX = x;
                        lastY = y;

                        if (velocityTracker != null) {
                            // Only dragging moves reach the tracker, so the velocity reflects the
                            // drag and not movement before the slop was crossed.
                            velocityTracker.addMovement(event);
                        }
                    }
        		break;
        		case MotionEvent.ACTION_CANCEL:
        			if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
        		break;
        	}
        	// Always true, so the view keeps receiving the rest of the gesture.
        	return true;
        }
    }

    /**
     * 多触摸点事件处理
     */
    @TargetApi(5)
    private static class MultiTouchHandler extends SingleTouchHandler {
    	/**当前触摸点ID*/
    	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        /**触摸点索引*/
    	private int activePointerIndex = 0;

        public MultiTouchHandler(Context context) {
            super(context);
        }

        /**
         * 获取X坐标
         * @param event：触摸事件
         * @return ：X坐标
         */
        float getPrimaryX(MotionEvent event) {
            // Reads the tracked pointer. When activePointerIndex is -1 (that pointer is absent
            // from this event) and getX rejects it, the first pointer's X is used instead.
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        /**
         * 获取Y坐标
         * @param event：触摸事件
         * @return ：Y坐标
         */
        float getPrimaryY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }

        /**
         * 触摸事件处理
         * @param event：触摸事件
         * @return ：true：事件处理成功；false：事件处理失败
         */
        public boolean onTouchEvent(MotionEvent event) {
        	// Masking strips the pointer-index bits, so ACTION_POINTER_UP is recognised whichever
        	// finger lifts.
        	switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN:
	                activePointerId = event.getPointerId(0);
	            break;
	            case MotionEvent.ACTION_POINTER_UP:
	            	// Index of the lifting pointer, taken from the action's index bits.
	            	int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	                if (event.getPointerId(pointerIndex) == activePointerId) {
	                    // When the tracked finger lifts, tracking moves to another finger: index
	                    // 1, or 0 when index 0 lifted. The anchor jumps to that finger's position,
	                    // so the next delta does not include the gap between fingers.
	                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	                    activePointerId = event.getPointerId(newPointerIndex);
	
	                    lastX = event.getX(newPointerIndex);
	                    lastY = event.getY(newPointerIndex);
	                }
	            break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	// Clearing the id makes the index lookup below fall back to pointer id 0.
	            	activePointerId = MotionEvent.INVALID_POINTER_ID;
	            break;
        	}
        	
        	// The index is resolved for every event before the base logic runs, because pointer
        	// indices can change between events while ids stay fixed.
        	activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        	return super.onTouchEvent(event);
        }
    }

    /**
     * 缩放触摸事件监听器
     */
    @TargetApi(8)
    private static class ScaleTouchHandler extends MultiTouchHandler {
		private final ScaleGestureDetector scaleDetector;
        /**
         * Adapts the detector's callbacks to GestureListener.onScale.
         */
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() { 
        	/**
        	 * 放大缩小
        	 */
        	public boolean onScale(ScaleGestureDetector detector) {
        		// Returning true marks the event handled, so each factor is relative to the
        		// previous callback. For example, 1.1 followed by 1.1 means about 1.21 overall.
        		listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            } 
        	
        	/**
        	 * 开始缩放
        	 */
        	public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector begin the scale gesture.
                return true;
            } 
        	
        	/**
        	 * 缩放结束
        	 */
        	public void onScaleEnd(ScaleGestureDetector detector) {
            
            } 
    	};

        public ScaleTouchHandler(Context context) {
            super(context);
            // The detector can take scaleListener here because field initializers have already run
            // after super returned.
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        /**
         * 缩放事件监听
         * @return ：是否缩放中
         */
        public boolean isInProgress() {
            return scaleDetector.isInProgress();
        }

        /**
         * 触摸事件处理
         * @param event：触摸事件
         * @return ：true：事件处理成功；false：事件处理失败
         */
        public boolean onTouchEvent(MotionEvent event) {
            // Every event goes to the detector first and then to drag handling, so a two-finger
            // pinch can produce both onScale and onDrag from the same events.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }
}
