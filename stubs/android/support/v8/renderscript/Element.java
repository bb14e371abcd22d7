/* Stand-in for the RenderScript support library: does its work in Java, with no native runtime. */
package android.support.v8.renderscript;

public class Element {
	/**
	 * This returns a new, empty Element on each call; the support library returns a cached element
	 * for four unsigned 8-bit channels.
	 */
	public static Element U8_4(RenderScript rs) {
		return new Element();
	}
}
