/*
 * A Gallery that makes the centred item look nearest by moving each child along the camera's Z
 * axis according to its distance from the gallery's centre. Enabling static transformations makes
 * the framework call getChildStaticTransformation for each child when drawing. The centre used
 * there is cached in onSizeChanged. Every child must be a RelativeLayout, because the transform
 * casts to that type.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.RelativeLayout;

public class GalleryFlow extends Gallery {
	
	/**
	 * </p> 3D变换相机
	 */
	private Camera camera = new Camera();
	
	/**
	 * </p> 最大旋转角度
	 */
	private int maxRotationAngle = 20;
	
	/**
	 * </p> 最大缩放量
	 */
	private int maxZoom = -150;
	
	/**
	 * </p> 控件中心X坐标
	 */
	private int centerX;
	
	/**
	 * GalleryFlow.
	 * 构造函数
	 * @param context
	 */
	public GalleryFlow(Context context) {
        super(context);
        // Without this, the framework never asks for per-child transformations.
        this.setStaticTransformationsEnabled(true);
    }

	/**
	 *  GalleryFlow.
	 * @param context
	 * @param attrs
	 */
    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    /**
     *  GalleryFlow.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }
    
    /**
     * setMaxRotationAngle.
     * @param maxRotationAngle
     */
    public void setMaxRotationAngle(int maxRotationAngle) {
    	this.maxRotationAngle = maxRotationAngle;
    }
    
    /**
     * setMaxZoom.
     * @param maxZoom the maxZoom to set
     */
    public void setMaxZoom(int maxZoom) {
    	this.maxZoom = maxZoom;
    }
    
    /**
     * computeCenterX.
     * 中心位置
     * @return
     */
    private int computeCenterX() {
    	final int paddingLeftAndRight = getPaddingLeft() + getPaddingRight();
        return (getWidth() - paddingLeftAndRight) / 2 + getPaddingLeft();
    }
    
    /**
     * getViewCenterX.
     * 单元中心位置
     * @param v
     * @return
     */
    private static int getViewCenterX(View v) {
        return v.getLeft() + v.getWidth() / 2;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation outTransformation) {
        final int childCenterX = getViewCenterX(child);
        final int childWidth = child.getWidth();

        outTransformation.clear();
        outTransformation.setTransformationType(Transformation.TYPE_MATRIX);

        //缩放
        final int zoomAmount = (int) ((centerX - childCenterX) / ((getWidth() - childWidth) / 2.0f) * maxZoom);
        int clampedZoom = zoomAmount; 
        // The magnitude is capped at |maxZoom| and made non-positive, so 75 becomes -75 and
        // anything past 150 becomes -150.
        if (Math.abs(zoomAmount) > Math.abs(maxZoom)) {
        	clampedZoom = -Math.abs(maxZoom);
        } else {
        	clampedZoom = -Math.abs(zoomAmount);
        }
        // Subtracting gives the Z offset: -150 for the centred child, -75 for the sample child and
        // 0 for far children. A negative Z translation moves toward the camera, so items nearer
        // the centre draw larger.
        this.applyZoomTransform((RelativeLayout) child, outTransformation, maxZoom - clampedZoom); 
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // centerX is cached here, so it stays 0 until the first size change.
        centerX = computeCenterX();
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    private void applyZoomTransform(RelativeLayout r, Transformation t, int zoomAmount) {
    	// Saving and restoring keeps each child's translation from piling up on the shared camera.
    	camera.save();
        final Matrix matrix = t.getMatrix();
        //取得ItemView高度
        int height = r.getLayoutParams().height;
        //取得ItemView宽度
        int width = r.getLayoutParams().width;
        //设置移动量Z轴
        camera.translate(0, 0, zoomAmount);
        //获取设置后Matrix
        camera.getMatrix(matrix);
        //设置中心点坐标
        matrix.preTranslate(-(width/2), -(height/2));
        // The pre- and post-translations move the pivot to the item's centre, using layout-param
        // sizes rather than measured ones.
        matrix.postTranslate(width/2, height/2);
    	camera.restore();
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are not passed on to Gallery, so a quick swipe does not scroll through several
		// items.
		return false;
	}
}
