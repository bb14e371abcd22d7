/* Stand-in for the RenderScript support library: does its work in Java, with no native runtime. */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
	private float radius = 5;
	private Allocation input;

	/**
	 * The element is ignored here, whereas the support library rejects elements other than U8_4
	 * and U8.
	 */
	public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		if (radius <= 0 || radius > 25) {
			throw new RSRuntimeException("Radius out of range (0 < r <= 25).");
		}
		this.radius = radius;
	}

	public void setInput(Allocation input) {
		this.input = input;
	}

	/** Gaussian blur of the input into the output, one pass a direction, edges clamped. */
	public void forEach(Allocation output) {
		int width = input.type.width;
		int height = input.type.height;
		int reach = (int) Math.ceil(radius);
		double sigma = 0.4 * radius + 0.6;
		float[] kernel = new float[2 * reach + 1];
		float total = 0;
		for (int k = -reach; k <= reach; k++) {
			kernel[k + reach] = (float) Math.exp(-k * k / (2 * sigma * sigma));
			total += kernel[k + reach];
		}
		for (int k = 0; k < kernel.length; k++) {
			kernel[k] /= total;
		}
		int[] rows = new int[width * height];
		pass(input.pixels, rows, height, width, width, 1, kernel);
		pass(rows, output.pixels, width, height, 1, width, kernel);
	}

	private static void pass(int[] src, int[] dst, int lines, int length,
			int lineStep, int step, float[] kernel) {
		int reach = kernel.length / 2;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				float[] sum = new float[4];
				for (int k = -reach; k <= reach; k++) {
					int at = Math.min(length - 1, Math.max(0, i + k));
					int pixel = src[line * lineStep + at * step];
					for (int c = 0; c < 4; c++) {
						sum[c] += (pixel >>> (8 * c) & 0xff) * kernel[k + reach];
					}
				}
				int blurred = 0;
				for (int c = 0; c < 4; c++) {
					blurred |= Math.min(255, Math.round(sum[c])) << (8 * c);
				}
				dst[line * lineStep + i * step] = blurred;
			}
		}
	}
}
