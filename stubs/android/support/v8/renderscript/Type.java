/* Stand-in for the RenderScript support library: does its work in Java, with no native runtime. */
package android.support.v8.renderscript;

/**
 * This holds only a size; the support library's Type also has an element and is built with
 * Type.Builder.
 */
public class Type {
	final int width;
	final int height;

	Type(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
