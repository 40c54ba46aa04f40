package com.wiyun.game.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * Draws the image through baseMatrix, which fits it to the view, followed by suppMatrix, which
 * holds the user's pan and zoom.
 */
public abstract class ZoomImageView extends ImageView {
    /**
     * Listener interface that receives the previous bitmap after a
     * ZoomImageView bitmap has been replaced.
     */
    public interface BitmapListener {
        void onBitmapChanged(Bitmap oldBitmap);
    }

    private BitmapListener callback;
    
    /** Matrix to transform image to View **/
    protected Matrix baseMatrix = new Matrix();
    
    /** Matrix for User's Pan and Zoom operations **/
    protected Matrix suppMatrix = new Matrix();
    
    /** Calculated from Base and Supp matrix **/
    private final Matrix displayMatrix  = new Matrix();
    
    /** Values used inside calculation of displayMatrix **/
    private final float matrixValues[] = new float[9];
    
    /** The bitmap and its rotation angle */
    protected final RotatableBitmap image = new RotatableBitmap(null);

    /** Desired maximum scale of current image */
    float maxScale;

    /** Dimensions of View */
    int viewWidth = -1
            , viewHeight = -1;

    /** Location of View */
    public int viewLeft, viewRight, viewTop, viewBottom;
    /**
     * Bound to the thread that constructs the view. ZoomAnimation reposts itself here, and
     * ProgressJob is handed a handler of the same kind.
     */
    protected Handler handler = new Handler();
    /**
     * Holds at most one deferred setImage(). A second call before layout replaces the first.
     */
    private Runnable pendingLayoutAction = null;

    public ZoomImageView(Context context) {
    	super(context);

    	// The ZoomImageView class implements its zooming and scrolling functionality itself,
        // so ImageView should not do any preprocessing.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);

    	// The ZoomImageView class implements its zooming and scrolling functionality itself,
        // so ImageView should not do any preprocessing.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBitmapInternal(bitmap, 0);
    }

    /**
     * The superclass call must come first so getDrawable() returns the new drawable for dithering.
     * The old bitmap is read before it is replaced.
     */
    private void setBitmapInternal(Bitmap bitmap, int rotation) {
    	super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }

        Bitmap old = image.getBitmap();
        image.setBitmap(bitmap);
        image.setRotation(rotation);

        // Setting the same bitmap object again, or replacing nothing, does not fire the callback.
        if (old != null && old != bitmap && callback != null) {
            callback.onBitmapChanged(old);
        }
    }

    /**
     * Calculates the matrix that transforms the specified bitmap to fit
     * inside of the view, centered.
     *
     * @param	source	the bitmap to be transformed
     * @param	m		the matrix to be filled in
     */
    private void computeFitMatrix(RotatableBitmap source, Matrix m) {
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        float bmWidth = source.getRotatedWidth();
        float bmHeight = source.getRotatedHeight();

        m.reset();

        // Each axis ratio is capped at 2, so small images are enlarged at most twice. Example:
        // rotated 1000x500 in a 480x800 view gives ratios 0.48 and 1.6, so scale is 0.48, the
        // image is drawn 480x240 and offset by (0,280).
        final float widthScale = Math.min(viewWidth / (float)bmWidth, 2.0f);
        final float heightScale = Math.min(viewHeight / (float)bmHeight, 2.0f);
        final float scale = Math.min(widthScale, heightScale);

        // Rotation goes first, so scaling and centring work on the rotated width and height.
        m.postConcat(source.getMatrix());
        m.postScale(scale, scale);
        m.postTranslate((viewWidth - (bmWidth * scale)) / 2F,
                (viewHeight - (bmHeight * scale)) / 2F);
    }

    /**
     * Combines the baseMatrix and suppMatrix to transform a source bitmap into the image
     * that is displayed to the user.
     *
     * @return the displayMatrix value
     */
    private Matrix getCombinedMatrix() {
        // Returns the same shared object on every call; the next call overwrites it.
        displayMatrix .set(baseMatrix);
        displayMatrix .postConcat(suppMatrix);
        return displayMatrix ;
    }

    /**
     * Returns the scale value from the supplemental transformation.
     * @return	the scale value
     */
    public float getScale() {
        // Reads only suppMatrix, so 1 means the fitted size whatever baseMatrix scales by. This
        // assumes uniform scaling with no rotation in suppMatrix.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Performs the specified translation on the supplemental matrix.
     */
    protected void translateBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    /**
     * Performs the specified zoom on the supplemental matrix.
     */
    protected void zoomAt(float scale, float cx, float cy) {
    	// Only the upper bound is clamped. The target is turned into a relative factor, e.g.
    	// current 2 and target 3 post-scales by 1.5 about (cx, cy).
    	if (scale > maxScale) {
    		scale = maxScale;
    	}
    	
		float current = getScale();
		float deltaScale = scale / current;
    	
    	suppMatrix.postScale(deltaScale, deltaScale, cx, cy);
        setImageMatrix(getCombinedMatrix());
        centerImage(true, true);
    }
    
    /**
     * Sets the specified bitmap as the image represented by this ZoomImageView.
     * The callback function (if non-null) is invoked if and when this is a
     * different bitmap from the one previously being displayed.
     */
    public void setBitmap(Bitmap image, boolean resetSupp) {
    	setImage(new RotatableBitmap(image), resetSupp);
    }

    public void setImage(RotatableBitmap source, boolean resetSupp) {
        // Before layout the view has no width to fit against, so the call is replayed from
        // onLayout().
        if (getWidth() <= 0) {
            // layout hasn't occurred. Defer till layout occurs by
            // stashing it into the pendingLayoutAction variable,
            // which is checked by onLayout()
            pendingLayoutAction = new PendingImageSet(this, source, resetSupp);
            return;
        }

        // baseMatrix is fitted from source before the image field is replaced.
        if (source.getBitmap() != null) {
            computeFitMatrix(source, baseMatrix);
            setBitmapInternal(source.getBitmap(), source.getRotation());

        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }

        if (resetSupp) {
            suppMatrix.reset();
        }

        setImageMatrix(getCombinedMatrix ());

        // Four times the larger ratio of rotated bitmap size to view size. Example: 1000x500 in
        // 480x800 gives max(2.083, 0.625) x 4 = 8.33. Without a bitmap the value is 1.
        maxScale = (image.getBitmap() != null)
                ? 4f * Math.max(
                    (float) image.getRotatedWidth() / (float) viewWidth,
                    (float) image.getRotatedHeight() / (float) viewHeight)
                : 1f;
    }

    /**
     * Performs the specified centering translation of the image so that
     * it is roughly within the bounds of the view if it is not already so.
     *
     * @param	horizontal	if true, the horizontal position is adjusted
     * @param	vertical	if true, the vertical position is adjusted
     */
    public void centerImage(boolean horizontal, boolean vertical) {
        // An image smaller than the view on an axis is centred on it. A larger image is shifted
        // only enough to close a gap at one edge.
        if (image.getBitmap() == null) {
            return;
        }

        Matrix m = getCombinedMatrix();
        // Raw bitmap dimensions are used because the combined matrix already includes the
        // rotation.
        RectF  rect = new RectF(0, 0, image.getBitmap().getWidth(), image.getBitmap().getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width  = rect.width();

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height)/2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width)/2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        translateBy(deltaX, deltaY);
        setImageMatrix(getCombinedMatrix());
    }

    /**
     * Translates the image by the given offsets and applies the result.
     */
    protected final void panBy(float dx, float dy) {
        translateBy(dx, dy);
        setImageMatrix(getCombinedMatrix());
    }

    /**
     * dScale is the scale change per millisecond over 300 ms, e.g. zooming from 1 to 4 gives 0.01
     * per ms.
     */
    protected final void animateZoom(float endScale, final float cx, final float cy) {
        long duration = 300;
        float dScale = (endScale - getScale()) / duration;
        float startScale = getScale();
        Runnable job = new ZoomAnimation(this,
            System.currentTimeMillis(), startScale, dScale, cx, cy);
        handler.post(job);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;

        // While zoomed in, BACK returns the zoom to unity scale
        // instead of being passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1F) {
            zoomAt(1F, getWidth()/2F, getHeight()/2F);
            consumed = true;
        }
        else consumed = super.onKeyDown(keyCode, event);

        return consumed;
    }

    /**
     * Records the view bounds, runs a deferred setImage() operation if
     * there is one and refits the current image.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewLeft = left;
        viewRight = right;
        viewTop = top;
        viewBottom = bottom;
        viewWidth = right - left;
        viewHeight = bottom - top;

        // Cleared before running, so the job runs once. setImage() now sees a width and does not
        // defer again.
        Runnable job = pendingLayoutAction;
        if (job != null) {
            pendingLayoutAction = null;
            job.run();
        }

        // Refitted on every layout so baseMatrix follows the new size; the user's pan and zoom in
        // suppMatrix are kept.
        if (image.getBitmap() != null) {
            computeFitMatrix(image, baseMatrix);
            setImageMatrix(getCombinedMatrix());
        }
    }
}
