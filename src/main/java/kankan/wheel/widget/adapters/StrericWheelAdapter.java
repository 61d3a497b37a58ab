/*
 * Wraps a string array for a wheel; the count and the bounds-checked lookup read the array
 * directly, and the longest non-null entry's length is found by a linear scan.
 */
package kankan.wheel.widget.adapters;

/**
 * 字符串数组的滚轮数据
 */
public class StrericWheelAdapter {

	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	public int getItemsCount() {
		return strContents.length;
	}

	public String getItem(int index) {
		if (index >= 0 && index < strContents.length) {
			return strContents[index];
		}
		return null;
	}

	/**
	 * 最长一项的字符数，用来确定滚轮宽度
	 */
	public int getMaximumLength() {
		int max = 0;
		for (String s : strContents) {
			if (s != null && s.length() > max) {
				max = s.length();
			}
		}
		return max;
	}
}
