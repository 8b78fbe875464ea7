package xiaoying.utils;

/**
 * A rectangle by its edges; width is right - left, height is bottom - top.
 */
public class QRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public QRect(int left, int top, int right, int bottom)
	{
		set(left, top, right, bottom);
	}

	public void set(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
