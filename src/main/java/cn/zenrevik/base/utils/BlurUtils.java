/*
 * Produces blurred backgrounds from snapshots of views that have been laid out. The pre-draw hooks
 * wait for layout, take a view's drawing cache as a bitmap, and pass it to setBlurredBackground or
 * createBlurredDrawable. Those cut out the region under a target view at reduced size and hand it
 * to blurBitmap, which runs the RenderScript blur intrinsic on it. The result is installed as a
 * view background using setBackground on API 16 and later, and setBackgroundDrawable before that.
 */
package cn.zenrevik.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class BlurUtils {
	private static final String TAG = BlurUtils.class.getSimpleName();

	private BlurUtils() {
	}

	public static void applyBlurBackground(final Context context,
			final View view, final View overlay, final float radius,
			final View background) {
		ViewTreeObserver observer = view.getViewTreeObserver();
		// The listener removes itself before doing any work, so the snapshot and blur happen on
		// the first pre-draw only, and returning true lets that frame draw. The overlay is visible
		// only while the snapshot is taken.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				overlay.setVisibility(View.VISIBLE);
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				view.buildDrawingCache();
				Bitmap bmp = view.getDrawingCache();
				// If the drawing cache is null, createBlurredDrawable returns null and the
				// background below is cleared.
				Drawable drawable = createBlurredDrawable(context, bmp, overlay, radius);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					background.setBackground(drawable);
				} else {
					background.setBackgroundDrawable(drawable);
				}
				overlay.setVisibility(View.GONE);
				return true;
			}
		});
	}

	public static void blurViewOnPreDraw(final Context context,
			final View overlay, final View view) {
		ViewTreeObserver observer = overlay.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				overlay.getViewTreeObserver().removeOnPreDrawListener(this);
				overlay.buildDrawingCache();
				Bitmap bmp = overlay.getDrawingCache();
				// The blur radius is fixed at 20, and the region cut from the overlay snapshot is
				// placed by view's own left and top.
				setBlurredBackground(context, bmp, view, 20.0f);
				return true;
			}
		});
	}

	/**
	 * Does nothing for a null or recycled source and swallows any failure. The overlay then keeps
	 * its old background, for example when its measured size is under 3 pixels and createBitmap
	 * rejects a zero dimension.
	 */
	public static void setBlurredBackground(Context context,
			Bitmap sourceBitmap, View overlay, float radius) {
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		try {
			float scaleFactor = 3;
			Bitmap overlayBitmap = Bitmap.createBitmap(
					(int) (overlay.getMeasuredWidth() / scaleFactor),
					(int) (overlay.getMeasuredHeight() / scaleFactor),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlayBitmap);
			// getLeft and getTop are relative to the overlay's parent, so the source bitmap is
			// read in the parent's coordinates. Translating before scaling maps source x to (x -
			// left) / 3: with left 30, source column 30 lands on column 0 of the third-size
			// bitmap.
			canvas.translate(-overlay.getLeft() / scaleFactor,
					-overlay.getTop() / scaleFactor);
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			canvas.drawBitmap(sourceBitmap, 0, 0, paint);
			overlayBitmap = blurBitmap(overlayBitmap, (int) radius, true,
					context);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				overlay.setBackground(new BitmapDrawable(
						context.getResources(), overlayBitmap));
			} else {
				overlay.setBackgroundDrawable(new BitmapDrawable(
						context.getResources(), overlayBitmap));
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Does the same cut-out and blur as setBlurredBackground, but at quarter size. Besides
	 * returning a drawable, it sets overlay's background to a second drawable over the same
	 * bitmap, and it returns null for a missing source or any failure.
	 */
	public static Drawable createBlurredDrawable(Context context,
			Bitmap sourceBitmap, View overlay, float radius) {
		BitmapDrawable overlayDrawable = null;
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return overlayDrawable;
		}
		try {
			float scaleFactor = 4;
			Bitmap overlayBitmap = Bitmap.createBitmap(
					(int) (overlay.getMeasuredWidth() / scaleFactor),
					(int) (overlay.getMeasuredHeight() / scaleFactor),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlayBitmap);
			canvas.translate(-overlay.getLeft() / scaleFactor,
					-overlay.getTop() / scaleFactor);
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			canvas.drawBitmap(sourceBitmap, 0, 0, paint);
			overlayBitmap = blurBitmap(overlayBitmap, (int) radius, true,
					context);

			overlayDrawable = new BitmapDrawable(context.getResources(),
					overlayBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				overlay.setBackground(new BitmapDrawable(
						context.getResources(), overlayBitmap));
			} else {
				overlay.setBackgroundDrawable(new BitmapDrawable(
						context.getResources(), overlayBitmap));
			}
		} catch (Exception ignore) {
			overlayDrawable = null;
		}
		return overlayDrawable;
	}

	/**
	 * When canReuseInBitmap is true, the blur writes into bmp itself, and both callers pass a
	 * bitmap they have just created. radius must fall in the range the blur intrinsic accepts,
	 * above 0 and at most 25.
	 */
	public static Bitmap blurBitmap(Bitmap bmp, int radius,
			boolean canReuseInBitmap, Context context) {
		Bitmap in = canReuseInBitmap ? bmp : bmp.copy(bmp.getConfig(), true);
		Bitmap out;

		if (in.getConfig() == Bitmap.Config.RGB_565) { // ARGB_8888 recommended,
														// so
														// forcing a convert
			out = copyAsArgb8888(in);
		} else {
			out = in;
		}
		// A RenderScript context is created for each call and destroyed in finally, even when the
		// blur fails. On RSRuntimeException the message is logged and out is returned unblurred.
		RenderScript renderScript = null;
		try {
			renderScript = RenderScript.create(context);
			Element elemInt8_4 = Element.U8_4(renderScript);
			Allocation input = Allocation.createFromBitmap(renderScript,
					out, Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT);
			Allocation output = Allocation.createTyped(renderScript,
					input.getType());
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(
					renderScript, elemInt8_4);
			blur.setRadius(radius);
			blur.setInput(input);
			blur.forEach(output);
			output.copyTo(out);
		} catch (RSRuntimeException ignored) {
			Log.e(TAG,
					"RenderScript known error : https://code.google.com/p/android/issues/detail?id=71347 continue with the FastBlur approach.");
		} finally {
			if (renderScript != null) {
				renderScript.destroy();
			}
		}
		return out;
	}

	private static Bitmap copyAsArgb8888(Bitmap src) {
		return src.copy(Bitmap.Config.ARGB_8888, true);
	}

}
