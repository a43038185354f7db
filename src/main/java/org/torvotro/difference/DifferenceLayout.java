/*
 * Shows a level's two images side by side, each in its own square and zoom handler, and checks
 * taps against the level's differences. setLevel numbers and resets the differences, clears both
 * images and starts ImageLoadTask. When the load ends, ImageLoadTask either reports
 * showNoNetworkDialog or installs mutable copies of the images and reports onLevelReady. From then
 * on, onPhotoTap and showHint go through find, which draws the mark with markFound and reports to
 * GameCallbacks. markFound draws into the bitmaps field, so it must not run before a load has
 * filled it.
 */
package org.torvotro.difference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

import org.torvotro.difference.model.Difference;
import org.torvotro.difference.model.Level;
import org.torvotro.difference.util.GestureListener;
import org.torvotro.difference.util.LevelCache;
import org.torvotro.difference.util.SquareRelativeLayout;

/**
 * The playing field: the level's two images side by side, each zoomable. A tap near a difference
 * on either image marks it on both.
 */
public class DifferenceLayout extends LinearLayout implements PhotoViewAttacher.OnPhotoTapListener {

    /**
     * A tap this close to a difference, as a fraction of the image, finds it.
     */
    private static final float TAP_RADIUS = 0.06f;

    /**
     * Index 0 is the left image and index 1 the right one, and the same index is used in attachers
     * and bitmaps.
     */
    private final ImageView[] images = new ImageView[2];
    private final PhotoViewAttacher[] attachers = new PhotoViewAttacher[2];
    /**
     * Mutable copies of the images, so the marks drawn on them follow the zoom.
     */
    private final Bitmap[] bitmaps = new Bitmap[2];
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GameCallbacks callbacks;
    private Level level;

    public DifferenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.RED);
        // Each image gets width 0 and weight 1, so the two squares split the row evenly.
        for (int n = 0; n < 2; n++) {
            SquareRelativeLayout square = new SquareRelativeLayout(context);
            images[n] = new ImageView(context);
            square.addView(images[n], new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 4, 4);
            addView(square, params);
            attachers[n] = new PhotoViewAttacher(images[n]);
            attachers[n].setOnDoubleTapListener(new GestureListener(attachers[n]));
            // Both attachers report to this one listener, so a tap on either image is checked
            // against the same fractional coordinates.
            attachers[n].setOnPhotoTapListener(this);
        }
    }

    public void setCallbacks(GameCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Clears the images, which also blocks taps, and loads the level's images in the background.
     */
    public void setLevel(Level level) {
        this.level = level;
        // Each difference's index is set to its list position, which find and markFound rely on.
        // Resetting found starts every level with nothing found, even if the Level object is
        // reused.
        for (int i = 0; i < level.diff.size(); i++) {
            level.diff.get(i).index = i;
            level.diff.get(i).found = false;
        }
        for (ImageView image : images) {
            image.setImageDrawable(null);
        }
        new ImageLoadTask().execute(level.id);
    }

    /**
     * Throws if no level has been set yet.
     */
    public int getTotalDifferences() {
        return level.diff.size();
    }

    public int getNumFoundDifferences() {
        int ret = 0;
        for (Difference d : level.diff) {
            if (d.found) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Marks the difference on both images, with no callback.
     */
    public void markFound(int i) {
        // markFound can be called again for a difference that is already found. In that case it
        // draws the circle a second time and changes no count.
        Difference d = level.diff.get(i);
        d.found = true;
        for (int n = 0; n < 2; n++) {
            int w = bitmaps[n].getWidth();
            // The stroke scales with the image width, with a floor of 2 px. For example, 600 px
            // wide gives 12 and 80 px wide gives 1.6, which is raised to 2.
            markPaint.setStrokeWidth(Math.max(2, w / 50f));
            // The radius uses the width on both axes, so on a 600 px wide image it is 0.06 * 600 =
            // 36 px, which matches the tap radius in image width.
            new Canvas(bitmaps[n]).drawCircle((float) d.x * w, (float) d.y * bitmaps[n].getHeight(),
                    TAP_RADIUS * w, markPaint);
            // The canvas draws on the bitmap the ImageView already shows, so invalidate is what
            // makes the change visible.
            images[n].invalidate();
        }
    }

    /**
     * Finds the first difference not yet found, as a tap would; a solve it makes is not manual.
     */
    public void showHint() {
        // The hint picks the first unfound difference in list order. If every difference is found,
        // showHint does nothing.
        for (Difference d : level.diff) {
            if (!d.found) {
                find(d, false);
                return;
            }
        }
    }

    private void find(Difference d, boolean manual) {
        // found is set before the count is checked, so the find that completes the level is the
        // one that triggers onLevelSolved.
        markFound(d.index);
        callbacks.onDifferenceFound(d.index);
        if (getNumFoundDifferences() == getTotalDifferences()) {
            callbacks.onLevelSolved(manual);
        }
    }

    /**
     * x and y are fractions of the tapped image. A tap on a difference already found does nothing.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        for (Difference d : level.diff) {
            // Distance is measured in fractions of the image. A difference at (0.5, 0.5) is hit by
            // a tap at (0.53, 0.54), since hypot(0.03, 0.04) = 0.05, but not by one at (0.55,
            // 0.55), since the distance there is about 0.071. The first difference in list order
            // within range decides the outcome.
            if (Math.hypot(d.x - x, d.y - y) < TAP_RADIUS) {
                if (!d.found) {
                    find(d, true);
                }
                // Returning here keeps a tap near a found difference from counting as a wrong tap.
                return;
            }
        }
        callbacks.onWrongTap();
    }

    /**
     * Fetches and decodes the two images of a level id; the result is null when either fails.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap[]> {

        @Override
        protected Bitmap[] doInBackground(String... params) {
            // Images 1 and 2 are fetched in order. A failure on the first one skips the second.
            Bitmap[] ret = new Bitmap[2];
            try {
                for (int n = 0; n < 2; n++) {
                    InputStream in = LevelCache.openImage(params[0], n + 1);
                    try {
                        ret[n] = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed whether decoding succeeds or throws.
                        in.close();
                    }
                    // decodeStream returns null for data it cannot decode. That case is reported
                    // the same way as a network failure.
                    if (ret[n] == null) {
                        return null;
                    }
                }
            } catch (Exception e) {
                Log.w("DifferenceLayout", "Loading level " + params[0] + " failed", e);
                return null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            if (result == null) {
                callbacks.showNoNetworkDialog();
                return;
            }
            for (int n = 0; n < 2; n++) {
                // Decoded bitmaps may be immutable and a Canvas needs a mutable one, so each image
                // is copied as ARGB_8888 before marks are drawn on it.
                bitmaps[n] = result[n].copy(Bitmap.Config.ARGB_8888, true);
                images[n].setImageBitmap(bitmaps[n]);
                // update makes the zoom handler refit to the new drawable.
                attachers[n].update();
            }
            callbacks.onLevelReady();
        }
    }
}
