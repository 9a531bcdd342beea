/*
 * Shared button labels, plus a sound prompt with its on and off choices.
 */
package unnamed;

public final class UiLabels {
	public static final String[] confirmCancelLabels = { "确认", "返回" };
	public static final String[] optionLabels = { "开启音效?", "开启", "关闭" };
}
