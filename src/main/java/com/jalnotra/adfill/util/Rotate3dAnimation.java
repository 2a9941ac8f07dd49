/*
 * Rotates a view about its vertical centre axis while moving it along the camera's depth axis,
 * giving a flip effect. When an animation carrying RotateAnimationListener ends, it posts a
 * RotateStartRunnable that swaps the bitmap into the group's first child and runs a second
 * rotation from 90 to 180 degrees. applyTransformation needs initialize to have run first, since
 * that is where the Camera is created.
 */
package com.jalnotra.adfill.util;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

public final class Rotate3dAnimation extends Animation {
	private final float depth;
	private final float centerX;
	private final float centerY;
	private final float fromDegrees;
	private final float toDegrees;
	private Camera camera;
	private final boolean reverse;

	public static final class RotateAnimationListener implements AnimationListener {
		private final ViewGroup viewGroup;
		private final Bitmap bitmap;

		public RotateAnimationListener(ViewGroup viewGroup, Bitmap bitmap) {
			this.viewGroup = viewGroup;
			this.bitmap = bitmap;
		}

		public final void onAnimationEnd(Animation animation) {
			// Posting defers the second half to the group's message queue instead of starting it
			// inside the end callback.
			viewGroup.post(new RotateStartRunnable(viewGroup, bitmap));
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}
	}

	static final class RotateStartRunnable implements Runnable {
		private final ViewGroup viewGroup;
		private final Bitmap bitmap;

		public RotateStartRunnable(ViewGroup viewGroup, Bitmap bitmap) {
			this.viewGroup = viewGroup;
			this.bitmap = bitmap;
		}

		public final void run() {
			final float centerX = viewGroup.getWidth() / 2.0f;
			final float centerY = viewGroup.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(90, 180,
					centerX, centerY, 410.0f, false);

			// Child 0 must be an ImageView or the cast throws; the swap happens at 90 degrees,
			// where the view is edge-on.
			ImageView imageView = (ImageView) viewGroup.getChildAt(0);
			imageView.setImageBitmap(bitmap);

			rotation.setDuration(400);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			viewGroup.startAnimation(rotation);
			viewGroup.invalidate();
		}
	}

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depth, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		// The depth argument is not stored; every instance uses 410.
		this.depth = 410.0f;
		this.reverse = reverse;
	}

	protected final void applyTransformation(float floatTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear interpolation: from 90 to 180 at time 0.5 gives 135 degrees.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * floatTime);
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		Camera camera = this.camera;
		final Matrix matrix = t.getMatrix();
		camera.save();
		// Without reverse the view starts 410 units away and closes to 0 by the end; with reverse
		// it moves from 0 out to 410.
		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * floatTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - floatTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the pivot to the origin before the camera matrix and back after it makes the
		// rotation turn about (centerX, centerY) rather than the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
