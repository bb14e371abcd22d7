/*
 * Tests BlurUtils under Robolectric with native graphics, so bitmaps hold real pixels that can be
 * read back. Helpers build three things: a black 9 by 9 bitmap with one white centre pixel, a
 * bitmap that is red on its left half and blue on its right, and an overlay laid out over that
 * blue half. Most checks read the centre of the resulting background and expect blue. The last two
 * tests place views in a live activity and idle the main looper, so work deferred to the next draw
 * runs before the checks.
 */
package cn.zenrevik.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static Bitmap brightDot(Bitmap.Config config) {
		// Only (4,4) is white, so any light at a neighbour such as (5,4) can only come from
		// blurring.
		Bitmap bmp = Bitmap.createBitmap(9, 9, config);
		bmp.eraseColor(Color.BLACK);
		bmp.setPixel(4, 4, Color.WHITE);
		return bmp;
	}

	/** Left half red, right half blue. */
	private static Bitmap redBlue(int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// The rectangle's right edge is exclusive, so for a width of 120, columns 0 to 59 are red
		// and 60 to 119 stay blue.
		new Canvas(bmp).drawRect(0, 0, width / 2, height, red);
		return bmp;
	}

	private static View overlayOverRightHalf(Context context, int width, int height) {
		View overlay = new View(context);
		// The overlay is measured and laid out with no parent, so it is width / 2 by height and
		// sits at x = width / 2, exactly over the blue half of redBlue(width, height).
		overlay.measure(View.MeasureSpec.makeMeasureSpec(width / 2, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		overlay.layout(width / 2, 0, width, height);
		return overlay;
	}

	private static void assertBlue(int pixel) {
		// The bounds are loose to allow for blurring and scaling, and the hex value becomes the
		// failure message.
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
	}

	private static Bitmap backgroundOf(View view) {
		// The background must be a BitmapDrawable; a null background fails with
		// NullPointerException.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	@Test
	public void blurSpreadsABrightPixelOnACopy() {
		Bitmap bmp = brightDot(Bitmap.Config.ARGB_8888);
		// Passing false asks for a copy, so the source stays black at (5,4) while the result gains
		// red there and its centre dims.
		Bitmap out = BlurUtils.blurBitmap(bmp, 2, false, context);
		assertNotSame(bmp, out);
		assertEquals(Color.BLACK, bmp.getPixel(5, 4));
		assertTrue(Color.red(out.getPixel(5, 4)) > 0);
		assertTrue(Color.red(out.getPixel(4, 4)) < 255);
	}

	@Test
	public void blurInPlaceAndFromRgb565() {
		Bitmap bmp = brightDot(Bitmap.Config.ARGB_8888);
		assertSame(bmp, BlurUtils.blurBitmap(bmp, 2, true, context));
		assertTrue(Color.green(bmp.getPixel(4, 5)) > 0);
		// An RGB_565 source still yields an ARGB_8888 result.
		Bitmap out = BlurUtils.blurBitmap(brightDot(Bitmap.Config.RGB_565), 2, true, context);
		assertEquals(Bitmap.Config.ARGB_8888, out.getConfig());
		assertTrue(Color.blue(out.getPixel(3, 4)) > 0);
	}

	@Test
	public void refusedRadiusKeepsThePicture() {
		Bitmap bmp = brightDot(Bitmap.Config.ARGB_8888);
		// Radius 30 is refused, yet the call returns a picture with the source's size and pixels
		// instead of throwing.
		Bitmap out = BlurUtils.blurBitmap(bmp, 30, false, context);
		assertEquals(9, out.getWidth());
		assertTrue(out.sameAs(bmp));
		View overlay = overlayOverRightHalf(context, 90, 90);
		// The overlay here is 45 by 90, so (7,15) is the centre if the background is a third of
		// it, as the next test asserts for another size.
		BlurUtils.setBlurredBackground(context, redBlue(90, 90), overlay, 30);
		assertBlue(backgroundOf(overlay).getPixel(7, 15));
	}

	@Test
	public void overlayGetsTheBlurredPartUnderIt() {
		View overlay = overlayOverRightHalf(context, 120, 120);
		BlurUtils.setBlurredBackground(context, redBlue(120, 120), overlay, 4);
		Bitmap third = backgroundOf(overlay);
		// The overlay is 60 by 120, and 60 / 3 = 20 and 120 / 3 = 40, so (10,20) is the centre.
		assertEquals(20, third.getWidth());
		assertEquals(40, third.getHeight());
		assertBlue(third.getPixel(10, 20));

		BitmapDrawable drawable = (BitmapDrawable) BlurUtils.createBlurredDrawable(context,
				redBlue(120, 120), overlay, 4);
		// createBlurredDrawable gives 60 / 4 = 15 wide, and the assert below shows it also becomes
		// the overlay's background.
		assertEquals(15, drawable.getBitmap().getWidth());
		assertBlue(drawable.getBitmap().getPixel(7, 15));
		assertEquals(15, backgroundOf(overlay).getWidth());
	}

	@Test
	public void nullOrRecycledSourceChangesNothing() {
		View overlay = overlayOverRightHalf(context, 120, 120);
		Bitmap recycled = redBlue(120, 120);
		recycled.recycle();
		// Both calls must return quietly and leave the background null.
		BlurUtils.setBlurredBackground(context, null, overlay, 4);
		BlurUtils.setBlurredBackground(context, recycled, overlay, 4);
		assertNull(BlurUtils.createBlurredDrawable(context, null, overlay, 4));
		assertNull(BlurUtils.createBlurredDrawable(context, recycled, overlay, 4));
		assertNull(overlay.getBackground());
	}

	/** A red and blue screen with an overlay over its blue right half, shown in an activity. */
	private static FrameLayout show(View overlay, View other) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		View red = new View(activity);
		red.setBackgroundColor(Color.RED);
		root.addView(red, new FrameLayout.LayoutParams(120, 240));
		View blue = new View(activity);
		blue.setBackgroundColor(Color.BLUE);
		FrameLayout.LayoutParams right = new FrameLayout.LayoutParams(120, 240);
		// A left margin of 120 puts blue at x 120 to 239, beside the red view at 0 to 119, and the
		// overlay shares these params.
		right.leftMargin = 120;
		root.addView(blue, right);
		root.addView(overlay, right);
		if (other != null) {
			// This view sits at the top left over red, so a blue result proves the picture is
			// taken from under the overlay, not under this view.
			root.addView(other, new FrameLayout.LayoutParams(24, 24));
		}
		activity.setContentView(root);
		return root;
	}

	@Test
	public void applyBlurBackgroundOnNextDraw() {
		View overlay = new View(context);
		View background = new View(context);
		FrameLayout root = show(overlay, background);
		BlurUtils.applyBlurBackground(context, root, overlay, 4, background);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, overlay.getVisibility());
		// The overlay is 120 by 240, and 120 / 4 = 30, so (15,30) is the centre of a 30 by 60
		// bitmap.
		assertEquals(30, backgroundOf(background).getWidth());
		assertBlue(backgroundOf(background).getPixel(15, 30));
	}

	@Test
	public void blurViewOnPreDrawBlursWhatLiesUnder() {
		View view = new View(context);
		FrameLayout root = show(view, null);
		BlurUtils.blurViewOnPreDraw(context, root, view);
		shadowOf(Looper.getMainLooper()).idle();
		// 120 / 3 = 40 wide, so (20,40) is the centre of a 40 by 80 bitmap.
		assertEquals(40, backgroundOf(view).getWidth());
		assertBlue(backgroundOf(view).getPixel(20, 40));
	}
}
