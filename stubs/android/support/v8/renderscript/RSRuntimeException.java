/* Stand-in for the RenderScript support library: does its work in Java, with no native runtime. */
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
	public RSRuntimeException(String message) {
		super(message);
	}
}
