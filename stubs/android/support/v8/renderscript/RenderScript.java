/* Stand-in for the RenderScript support library: does its work in Java, with no native runtime. */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	/**
	 * This does nothing here, unlike the support library, where it releases the RenderScript
	 * context.
	 */
	public void destroy() {
	}
}
