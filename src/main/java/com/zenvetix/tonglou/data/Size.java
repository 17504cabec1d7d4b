/*
 * Holds a float width and height and converts to and from the "{w, h}" text form.
 */
package com.zenvetix.tonglou.data;

/**
 * A width and height. As a string it reads "{w, h}", the form the other clients use.
 */
public class Size {

	private float width;
	private float height;

	public Size() {
	}

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Takes ints, so sizeToString(640, 480) gives "{640, 480}".
	 */
	public static String sizeToString(int width, int height) {
		return "{" + width + ", " + height + "}";
	}

	static Size fromString(String str) {
		Size size = new Size();
		if (str != null) {
			// Braces and whitespace are stripped before splitting, so "{640, 480}" becomes
			// "640,480" and splits into 640 and 480.
			String[] parts = str.replaceAll("[{}\\s]", "").split(",");
			try {
				// Any other part count leaves 0 x 0. A non-number in either part also gives 0 x 0,
				// because the catch replaces a width already set with a fresh Size.
				if (parts.length == 2) {
					size.width = Float.parseFloat(parts[0]);
					size.height = Float.parseFloat(parts[1]);
				}
			} catch (NumberFormatException e) {
				size = new Size();
			}
		}
		return size;
	}
}
