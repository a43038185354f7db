/*
 * Double-tap listener for a PhotoViewAttacher that turns confirmed single taps into photo-tap or
 * view-tap events. A tap inside the displayed image is reported as a fraction of the image's size.
 * Any other tap goes to the view-tap listener with raw view coordinates.
 */
package org.torvotro.difference.util;

import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GestureListener implements GestureDetector.OnDoubleTapListener {

	private PhotoViewAttacher controller;

	public GestureListener(PhotoViewAttacher controller) {
		this.setController(controller);
	}

	public void setController(PhotoViewAttacher controller) {
		this.controller = controller;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double taps are never consumed here, with or without a controller.
		if (controller == null) {
			return false;
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// This stays false unless the photo-tap listener was called.
		boolean handled = false;
		Log.d("HI", "OnSignleTapConfirmed");
		if (controller != null) {
			ImageView iv = controller.getImageView();
			if (controller.getOnPhotoTapListener() != null) {
				RectF r = controller.getDisplayRect();
				if (r != null) {
					float x = e.getX();
					float y = e.getY();
					// Taps outside the image rectangle, such as letterbox margins, skip the photo
					// listener.
					if (r.contains(x, y)) {
						// Tap position relative to the displayed rect
						float dx = (x - r.left) / r.width();
						// For example, with left 100, width 400 and x 300, dx is (300-100)/400 =
						// 0.5.
						float dy = (y - r.top) / r.height();
						controller.getOnPhotoTapListener().onPhotoTap(iv, dx, dy);
						handled = true;
					}
				}
			}
			// Reached when no photo listener exists, no rectangle is known or the tap fell outside
			// the image. The coordinates here are in view pixels, not fractions.
			if (!handled && controller.getOnViewTapListener() != null) {
				controller.getOnViewTapListener().onViewTap(iv, e.getX(), e.getY());
			}
		}
		return handled;
	}

}
