/*
 * Draws text for screens and offers small string helpers. drawScrollingText and drawWrappedText
 * keep their layout in parallel five-element arrays but use only slot 0, each in its own set of
 * arrays. Both rebuild the layout only when the text or the area changes, so repeated calls every
 * frame advance the scroll or keep the current page. scroll moves the page that drawWrappedText
 * shows, and the scrolling routine draws through drawOutlinedText. split and replace are stateless
 * string utilities.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 文本绘制 */
public final class TextDrawer {
	/** 自动滚动区域 */
	private String[] texts = {"","","","","" };
	private int[] lefts = new int[5];
	private int[] tops = new int[5];
	private int[] widths = new int[5];
	private int[] lineHeights = new int[5];
	private int[] scrollDelays = new int[5];
	private long[] scrollStartTimes = new long[5];
	private long[] scrollNowTimes = new long[5];
	/**
	 * Pixels the scrolling text moves per advance.
	 */
	private int scrollStep = 3;
	private int[] scrollOffsets = new int[5];
	private int[] textWidths = new int[5];
	private int[] textRed = new int[5];
	private int[] textGreen = new int[5];
	private int[] textBlue = new int[5];
	private int[] outlineRed = new int[5];
	private int[] outlineGreen = new int[5];
	private int[] outlineBlue = new int[5];
	private boolean[] scrolling = new boolean[5];

	/** 单行描边文字绘制,文字宽度超过区域宽度时横向滚动(只使用第0个区域) */
	public final void drawScrollingText(Graphics g, final String text, int x, int y, final int width,
			int textRed, int textGreen, int textBlue, int outlineRed, int outlineGreen, int outlineBlue,
			final int legibleMode, final int offsetX) {
		final int index = 0;
		final int mode = 0;
		// 位置和颜色使用固定值,参数中只有宽度生效
		final int left = 2;
		final int top = 1;
		this.textRed[index] = 255;
		this.textGreen[index] = 255;
		this.textBlue[index] = 125;
		this.outlineRed[index] = 100;
		this.outlineGreen[index] = 100;
		this.outlineBlue[index] = 100;
		// Layout is rebuilt only when the trimmed text or the area changes, so calling this every
		// frame with the same text keeps it scrolling, while a new text restarts from the right
		// edge. A null text throws NullPointerException on trim.
		if (!this.texts[index].trim().equals(text.trim()) || 
				this.lefts[index] != left || this.tops[index] != top || this.widths[index] != width) {
			this.texts[index] = text.trim();
			this.lefts[index] = left;
			this.tops[index] = top;
			this.widths[index] = width;
			this.lineHeights[index] = g.getFont().getHeight();
			// Starting at minus the width places the text at x = left + width, just past the right
			// edge; each advance moves it left by scrollStep until it is fully off the left side,
			// then it wraps. Example: width 172 and text width 400 take 191 advances per cycle
			// (-172 + 3 * 191 = 401 >= 400).
			this.scrollOffsets[index] = -this.widths[index];
			this.scrollStartTimes[index] = System.currentTimeMillis();
			this.textWidths[index] = g.getFont().stringWidth(this.texts[index]);
			// Text that fits the width is centred instead of scrolled.
			if (this.textWidths[index] > this.widths[index]) {
				this.scrolling[index] = true;
			} else {
				this.scrolling[index] = false;
			}
		}
		if ((mode & 4) != 0) {
			this.scrolling[index] = true;
		}
		if (this.scrolling[index]) {
			// With a zero delay the offset advances on every call; otherwise it advances only once
			// the delay has passed since the last advance.
			if (this.scrollDelays[index] == 0) {
				this.scrollOffsets[index] += this.scrollStep;
				if (this.scrollOffsets[index] >= this.textWidths[index]) {
					this.scrollOffsets[index] = -this.widths[index];
				}
			} else {
				this.scrollNowTimes[index] = System.currentTimeMillis();
				if (this.scrollNowTimes[index] - this.scrollStartTimes[index] >= this.scrollDelays[index]) {
					this.scrollStartTimes[index] = this.scrollNowTimes[index];
					this.scrollOffsets[index] += this.scrollStep;
					if (this.scrollOffsets[index] >= this.textWidths[index]) {
						this.scrollOffsets[index] = -this.widths[index];
					}
				}
			}
		}
		// The clip is one pixel larger on each side so the outline, drawn one pixel off the text,
		// stays visible.
		g.setClip(this.lefts[index] - 1, this.tops[index] - 1, this.widths[index] + 2, this.lineHeights[index] + 2);
		if (this.scrolling[index]) {
			drawOutlinedText(g, this.texts[index], this.lefts[index] - this.scrollOffsets[index], this.tops[index], 
					this.textRed[index], this.textGreen[index], this.textBlue[index], 
					this.outlineRed[index], this.outlineGreen[index], this.outlineBlue[index], Graphics.LEFT | Graphics.TOP);
		} else {
			// Centred start: for width 100 and text width 60, x = 2 + 50 - 30 = 22.
			drawOutlinedText(g, this.texts[index], this.lefts[index] + this.widths[index] / 2 - this.textWidths[index] / 2, this.tops[index], 
					this.textRed[index], this.textGreen[index], this.textBlue[index], 
					this.outlineRed[index], this.outlineGreen[index], this.outlineBlue[index], Graphics.LEFT | Graphics.TOP);
		}
		// Resets the clip to the full screen, discarding any clip the caller had set.
		g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
	}

	/** 考虑换行和分页绘制  */
	private String[] wrapSource = {"","","","","" };
	private int[] lineCounts = new int[5];
	private int[] linesPerPage = new int[5];
	private int[] pageCounts = new int[5];
	private String[][] wrappedLines = new String[5][];
	private int[] currentPages = new int[5];
	private int[] areaLeft = new int[5];
	private int[] areaTop = new int[5];
	private int[] areaWidth = new int[5];
	private int[] areaHeight = new int[5];
	private int[] lineStarts = new int[5];
	private int[] lineEnds = new int[5];
	private int[] lineWidths = new int[5];
	private int[] pageStarts = new int[5];
	private int[] pageEnds = new int[5];
	private int[] pageLengths = new int[5];
	/**
	 * Pixels reserved at the right of the area for the page scrollbar.
	 */
	private int scrollbarWidth = 5;
	/** 在固定区域内绘制自动换行、分页的文字,可选显示分页滚动条(只使用第0个区域)
	 * @param g
	 * @param text		显示文字,使用*加入文本中进行手动换行
	 * @param x
	 * @param y
	 * @param width
	 * @param height		显示区域
	 * @param legibleMode	位1:水平居中,位2:显示滚动条
	 * @param ext			未使用
	 */
	public final void drawWrappedText(Graphics g, final String text, int x, int y, int width, int height, 
			final int legibleMode, final int ext) {
		final int index = 0;
		boolean doCenter = false;
		boolean doScroll = false;
		if ((legibleMode & 1) != 0) {
			doCenter = true;
		}
		if ((legibleMode & 2) != 0) {
			doScroll = true;
		}
		// The scrollbar strip is taken from the width before the change check, so the stored
		// areaWidth is the text width and the bar sits just right of it.
		if (doScroll) {
			width -= this.scrollbarWidth;
		}
		if (!this.wrapSource[index].trim().equals(text.trim()) || 
				this.areaLeft[index] != x || this.areaTop[index] != y || 
				this.areaWidth[index] != width || this.areaHeight[index] != height) {
			this.areaLeft[index] = x;
			this.areaTop[index] = y;
			this.areaWidth[index] = width;
			this.areaHeight[index] = height;
			this.lineCounts[index] = 0;
			this.linesPerPage[index] = 0;
			this.pageCounts[index] = 0;
			// A new text or area restarts at the first page.
			this.currentPages[index] = 0;
			this.wrapSource[index] = text.trim();
			// 获取行数
			this.lineStarts[index] = 0;
			// Counting pass: it must follow exactly the same break rules as the filling pass
			// below, because its count sizes the array that pass writes into.
			for (this.lineEnds[index] = 0; this.lineEnds[index] < this.wrapSource[index].length(); this.lineEnds[index]++) {
				if (this.wrapSource[index].charAt(this.lineEnds[index]) == '*') {
					this.lineStarts[index] = this.lineEnds[index] + 1;
					this.lineCounts[index]++;
				} else {
					// A line grows one character at a time; when the width from lineStart through
					// this character exceeds the area, the line breaks before this character,
					// which starts the next line, and the last character closes the final line.
					// Example: width 30, 10-pixel characters, "abcdef": at index 3 "abcd" is 40
					// wide, so "abc" ends and "def" follows, two lines.
					this.lineWidths[index] = g.getFont().stringWidth(this.wrapSource[index].substring(this.lineStarts[index], this.lineEnds[index] + 1));
					if (this.lineWidths[index] > this.areaWidth[index]) {
						this.lineStarts[index] = this.lineEnds[index];
						this.lineCounts[index]++;
					}
					if (this.lineEnds[index] == this.wrapSource[index].length() - 1) {
						this.lineCounts[index]++;
					}
				}
			}
			// 获取每行文本
			this.wrappedLines[index] = new String[this.lineCounts[index]];
			this.lineCounts[index] = 0;
			this.lineStarts[index] = 0;
			for (this.lineEnds[index] = 0; this.lineEnds[index] < this.wrapSource[index].length(); this.lineEnds[index]++) {
				if (this.wrapSource[index].charAt(this.lineEnds[index]) == '*') {
					// An asterisk ends the line and is itself dropped; an asterisk as the last
					// character adds no trailing empty line.
					this.wrappedLines[index][this.lineCounts[index]] = this.wrapSource[index].substring(this.lineStarts[index], this.lineEnds[index]);
					this.lineStarts[index] = this.lineEnds[index] + 1;
					this.lineCounts[index]++;
				} else {
					this.lineWidths[index] = g.getFont().stringWidth(this.wrapSource[index].substring(this.lineStarts[index], this.lineEnds[index] + 1));
					if (this.lineWidths[index] > this.areaWidth[index]) {
						this.wrappedLines[index][this.lineCounts[index]] = this.wrapSource[index].substring(this.lineStarts[index], this.lineEnds[index]);
						this.lineStarts[index] = this.lineEnds[index];
						this.lineCounts[index]++;
					}
					if (this.lineEnds[index] == this.wrapSource[index].length() - 1) {
						this.wrappedLines[index][this.lineCounts[index]] = this.wrapSource[index].substring(this.lineStarts[index]);
						this.lineCounts[index]++;
					}
				}
			}
			// 获取页数
			this.linesPerPage[index] = this.areaHeight[index] / g.getFont().getHeight();
			this.pageCounts[index] = this.wrappedLines[index].length / this.linesPerPage[index];
			if (this.wrappedLines[index].length % this.linesPerPage[index] != 0) {
				this.pageCounts[index]++;
			}
		}
		// Only the current page is drawn: lines from currentPage * linesPerPage onward, skipping
		// slots past the last line on a short final page.
		if (this.wrappedLines[index] != null) {
			for (int j = 0; j < this.linesPerPage[index]; j++) {
				if (this.currentPages[index] * this.linesPerPage[index] + j < this.wrappedLines[index].length) {
					// 水平居中或起始对齐
					if (doCenter) {
						// Centred lines start at left + (areaWidth - lineWidth) / 2.
						g.drawString(this.wrappedLines[index][this.currentPages[index] * this.linesPerPage[index] + j], 
								this.areaLeft[index] + (this.areaWidth[index] - g.getFont().stringWidth(
										this.wrappedLines[index][this.currentPages[index] * this.linesPerPage[index] + j])) / 2, 
								this.areaTop[index] + j * g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
					} else {
						g.drawString(this.wrappedLines[index][this.currentPages[index] * this.linesPerPage[index] + j], 
								this.areaLeft[index], 
								this.areaTop[index] + j * g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		if (doScroll) {
			// The scrollbar appears only when there is more than one page.
			if (this.pageCounts[index] > 1) {
				g.drawRect(this.areaLeft[index] + this.areaWidth[index], this.areaTop[index], 
						this.scrollbarWidth, this.areaHeight[index]);
				// The thumb is the height divided by the page count, plus the remainder, at an
				// offset proportional to the page: height 60 with 2 pages gives a 30-pixel thumb
				// at the top on page 0 and at top + 30 on page 1.
				g.fillRect(this.areaLeft[index] + this.areaWidth[index], this.areaTop[index] + 
						this.currentPages[index] * this.areaHeight[index] / this.pageCounts[index], 
						this.scrollbarWidth, this.areaHeight[index] / this.pageCounts[index] + this.areaHeight[index] % this.pageCounts[index]);
			}
		}
	}
	
	/**
	 * 滚动分页(始终作用于第0个区域)
	 * @param index	未使用
	 * @param value	翻页数
	 * @return 翻过最后一页回到第一页时返回true
	 */
	public final boolean scroll(int index, int value) {
		// The index argument is ignored; the page of slot 0 changes. Moving past the last page
		// wraps to the first and returns true, so before any layout (0 pages) every non-negative
		// value returns true; moving below the first page goes to the last, or to 0 with no pages,
		// and returns false. Example: 3 pages, on page 2, scroll(0, 1) gives page 0 and true.
		this.currentPages[0] += value;
		if (this.currentPages[0] >= pageCounts[0]) {
			this.currentPages[0] = 0;
			return true;
		} else if (this.currentPages[0] < 0) {
			if ((this.pageCounts[0] - 1) >= 0) {
				this.currentPages[0] = this.pageCounts[0] - 1;
			} else {
				this.currentPages[0] = 0;
			}
		}
		return false;
	}

	/**
	 * 解析一个字符串为字符串数组
	 * @param source
	 * @param key
	 * @return
	 */
	public static String[] split(String source, String key) {
		Vector v = new Vector(); // 保存中间结果的向量
		// 开始分析
		int pos = 0; // 查找替换位置
		int len = key.length(); // 关健词长度
		// Each found key adds the text between pos and it, empty when the key sits right at pos,
		// and pos then skips past the key. Example: split("a,,b,", ",") yields "a", "", "b" and,
		// for the trailing key, "".
		while (source.indexOf(key, pos) >= pos) {
			int num = source.indexOf(key, pos);
			// 发现一个关健词
			if (num == pos) {
				// 当关健词前面无内容时
				v.addElement("");
			} else {
				v.addElement(source.substring(pos, num));
			}
			pos = num + len;
		}
		// 加上最后关健词剩余部分
		if (pos < source.length()) {
			v.addElement(source.substring(pos));
		} else {
			// 当源串最后有一个关健词
			v.addElement("");
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * 替换字符串中的特殊字符
	 * 
	 * @param str
	 *            源串
	 * @param pattern
	 *            要替换字符串
	 * @param replace
	 *            替换后的字符串
	 * @return 结果字符串
	 */
	public final String replace(String str, String pattern, String replace) {
		String result = str;
		Vector vector = new Vector(); // 保存中间结果的向量
		// Cuts the string at each occurrence of pattern from the left and collects the pieces;
		// joining them with replace then replaces every non-overlapping occurrence. Example:
		// replace("a-b-c", "-", "+") collects a, b, c and returns "a+b+c".
		while (result.indexOf(pattern) != -1) {
			vector.addElement(result.substring(0, result.indexOf(pattern)));
			result = result.substring(result.indexOf(pattern) + pattern.length());
		}
		vector.addElement(result);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < vector.size(); i++) {
			sb.append(vector.elementAt(i));
			if (i != vector.size() - 1) {
				sb.append(replace);
			}
		}
		return sb.toString();
	}

	public static void drawOutlinedText(Graphics g, final String text, final int x, final int y,
			final int textColorRed, final int textColorGreen, final int textColorBlue,
			final int outlineColorRed, final int outlineColorGreen, final int outlineColorBlue,
			final int anchor) {
		// 先画一个描边
		g.setColor(outlineColorRed, outlineColorGreen, outlineColorBlue);
		// The eight one-pixel neighbours in the outline colour form a border; the text colour is
		// drawn last so it sits on top, and it stays the graphics colour afterwards.
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		// 再画真实颜色的文字
		g.setColor(textColorRed, textColorGreen, textColorBlue);
		g.drawString(text, x, y, anchor);
	}

}
