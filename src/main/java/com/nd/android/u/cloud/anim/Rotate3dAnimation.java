/*
 * Each frame it interpolates the angle linearly and builds a Camera matrix: a Z translation, then
 * a Y rotation, pivoted on the given centre.
 */
package com.nd.android.u.cloud.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画：角度从from转到to，中心为(centerX, centerY)；
 * reverse为true时视图随进度远离depthZ，为false时由depthZ拉近。
 */
public class Rotate3dAnimation extends Animation {
	private final float from, to, centerX, centerY, depthZ;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float from, float to, float centerX, float centerY, float depthZ, boolean reverse) {
		this.from = from;
		this.to = to;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so initialize must run before applyTransformation or camera
		// is null.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		// For example, from 0 to 90 at t = 0.5 gives 45 degrees.
		float degrees = from + (to - from) * t;
		Matrix m = trans.getMatrix();
		camera.save();
		// With reverse true the depth goes from 0 to depthZ as t goes from 0 to 1. With reverse
		// false it goes from depthZ back to 0.
		camera.translate(0, 0, depthZ * (reverse ? t : 1 - t));
		camera.rotateY(degrees);
		camera.getMatrix(m);
		camera.restore();
		// The pre-translate and post-translate move the rotation pivot from the view's origin to
		// (centerX, centerY).
		m.preTranslate(-centerX, -centerY);
		m.postTranslate(centerX, centerY);
	}
}
