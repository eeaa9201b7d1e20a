package utils;

import org.json.JSONObject;

/**
 * An integer rectangle in pixels: top-left corner, width and height. Equal fields give equal
 * rectangles, so it can be used as a cache key.
 */
public class RectangleInt {

	private static final String X = "X";
	private static final String Y = "Y";
	private static final String WIDTH = "Width";
	private static final String HEIGHT = "Height";

	private final int x;
	private final int y;
	private int width;
	private int height;

	public RectangleInt(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Reads what toJson writes.
	 */
	public RectangleInt(JSONObject json) {
		this(json.getInt(X), json.getInt(Y), json.getInt(WIDTH), json.getInt(HEIGHT));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(X, x);
		json.put(Y, y);
		json.put(WIDTH, width);
		json.put(HEIGHT, height);
		return json;
	}

	@Override
	public int hashCode() {
		int result = x;
		result = 31 * result + y;
		result = 31 * result + width;
		return 31 * result + height;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RectangleInt))
			return false;
		RectangleInt other = (RectangleInt) obj;
		return x == other.x && y == other.y && width == other.width && height == other.height;
	}

	@Override
	public String toString() {
		return "[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
	}
}
