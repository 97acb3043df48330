/*
 * Assigns screen coordinates to a page's controls in order, the way text flows: a shared cursor
 * (startX, startY) and the tallest height seen on the current line carry over from one control to
 * the next. layout() walks the page's control list and sends each control to a routine for its
 * numeric type code. Text and hyperlinks are split into per-line pieces by measuring each
 * character with one shared Paint, buttons are sized from their label, and images and input boxes
 * use their own sizes. Each routine places its control, wraps to a new line when the remaining
 * width is too small, moves the cursor and updates contentHeight, which layout() finally writes
 * back to the page.
 */
package com.norrobex.protocol;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.baseControl.BCButton;
import com.norrobex.protocol.control.baseControl.BCCountdown;
import com.norrobex.protocol.control.baseControl.BCHyperlink;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.baseControl.BCInputbox;
import com.norrobex.protocol.control.baseControl.BCText;
import com.norrobex.protocol.control.baseControl.BCTypeset;
import com.norrobex.protocol.control.baseControl.IBCInterface;
import com.norrobex.protocol.control.otherControl.OCCommonPage;

import java.util.ArrayList;
import java.util.List;

public class ProtocolLayout {
	/**
	 * Supplies the controls and maxWidth, and receives the final contentHeight.
	 */
	private OCCommonPage commonPage;
	private int lineSpace; // 行间距
	private int blankSpace; // 空格
	private int paddingHorizontal; // 左右边距
	private int width; // 内容宽度
	private int startX = 0; // 虚拟X，代表最后一行X坐标，一行开始时为paddingHorizontal
	private int startY = 0; // 虚拟Y，代表最后一行的Y坐标加上最后一行一行高，在一行末尾时为整体内容高加上最后一行的一行高
	private Paint paint; // 计算字符所占宽度的画笔（主要功能是根据字符属性和字符串计算每个字符宽度）
	private int maxControlHeightInOneLine = 0;// 记录一行控件最大高度
	private int contentHeight = 0; // 内容总高

	/**
	 * 带参数构造函数
	 * 
	 * @param commonPage
	 * @param lineSpace
	 * @param blankSpace
	 * @param paddingHorizontal
	 */
	public ProtocolLayout(OCCommonPage commonPage, int lineSpace,
			int blankSpace, int paddingHorizontal) {
		this.commonPage = commonPage;
		this.lineSpace = lineSpace;
		this.blankSpace = blankSpace;
		this.paddingHorizontal = paddingHorizontal;
		startX = this.paddingHorizontal;
		// width is the full page width including both paddings; a line's usable width is width - 2
		// * paddingHorizontal, and the cursor's right limit is width - paddingHorizontal.
		width = commonPage.maxWidth;
		// 创建画笔
		paint = new Paint();
		// The typeface stays fixed; before each measurement only fake-bold and text size are
		// changed, so every measuring routine sets both first.
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
	}

	/**
	 * 排版
	 */
	public void layout() {
		List<IControl> controls = commonPage.getControls();
		int size = controls.size();
		IControl control = null;
		for (int i = 0; i < size; i++) {
			control = controls.get(i);
			layoutBCControl(control);
		}
		// One extra lineSpace is added below the bottom of the last line, e.g. last line bottom
		// 480 with lineSpace 10 gives a page height of 490.
		commonPage.contentHeight = contentHeight + lineSpace;
	}

	private void layoutBCControl(IControl control) {
		// Type codes map to routines as follows: 10001 text, 10002 hyperlink, 10003 image, 10004
		// button, 10005 typeset, 10006 input box, 10007 countdown (laid out as a button). Any
		// other code leaves the cursor untouched.
		switch (control.getType()) {
		case 10003:
			layoutImage((BCImage) control);
			break;
		case 10001:
			BCText textControl = (BCText) control;
			String valueStr = textControl.getValue();
			// A null or empty text gets no pieces and takes no space.
			if (valueStr != null && valueStr.length() != 0) {
				boolean isBold = textControl.getIsbold() == 1;
				List<int[]> subStringInfo = getSubStringInfos(
						textControl.getValue(), isBold,
						textControl.getFontsize());

				textControl.subStrings = getSubStrings(textControl.getValue(),
						subStringInfo);
				textControl.subStringLocations = layoutSubStrings(subStringInfo,
						textControl.getFontsize());
				// Only text that fits in one piece is aligned, because align shifts the whole
				// control's x and then closes the line.
				if (subStringInfo != null && 1 == subStringInfo.size()) {
					align(textControl);
				}
			}
			break;
		case 10002:
			BCHyperlink hyperLinkControl = (BCHyperlink) control;
			String hyperlinkValueStr = hyperLinkControl.getValue();
			if (hyperlinkValueStr != null && hyperlinkValueStr.length() != 0) {
				// Hyperlinks are always measured as non-bold.
				List<int[]> subStringInfo = getSubStringInfos(hyperlinkValueStr,
						false, hyperLinkControl.getFontsize());
				hyperLinkControl.subStrings = getSubStrings(
						hyperLinkControl.getValue(), subStringInfo);
				hyperLinkControl.subStringLocations = layoutSubStrings(
						subStringInfo, hyperLinkControl.getFontsize());
				if (subStringInfo != null && 1 == subStringInfo.size()) {
					align(hyperLinkControl);
				}
				hyperLinkControl.lineSpace = lineSpace;
			}
			break;
		case 10004:
			layoutButton((BCButton) control);
			break;
		case 10005:
			layoutTypeSet(((BCTypeset) control));
			break;
		case 10006:
			layoutInputBox((BCInputbox) control);
			break;
		case 10007:
			layoutButton((BCCountdown) control);
			break;
		}
	}

	/**
	 * 计算TypeSet坐标
	 * 
	 * @param bcTypeset
	 */
	private void layoutTypeSet(BCTypeset bcTypeset) {
		int dtype = bcTypeset.getDtype();
		int num = bcTypeset.getNum();
		switch (dtype) {
		case 1: // 回行
			startX = paddingHorizontal;
			// A line break moves down by the tallest control on the line plus lineSpace, and each
			// extra break adds one lineSpace. For example, num 3, tallest 20 and lineSpace 10 give
			// 30 + 20 = 50.
			startY += maxControlHeightInOneLine + lineSpace;
			maxControlHeightInOneLine = 0;
			if (num > 1) {
				startY += (num - 1) * lineSpace;
			}
			break;
		case 2: // 空格
			// Worked case for wrapping blanks: width 300, padding 10, startX 250, blankSpace 8 and
			// num 10 give 80 px of blanks against 40 free. Five blanks are used up on the current
			// line and a full line holds 280 / 8 = 35, so no full lines are skipped and the cursor
			// ends at x 10 + 5 * 8 = 50.
			int typesetBlankWidth = blankSpace * num;
			int firstLineAvailableWidth = width - paddingHorizontal - startX;
			int otherLineAvailableWidth = width - 2 * paddingHorizontal;
			if (firstLineAvailableWidth > typesetBlankWidth) {
				startX += typesetBlankWidth;
			} else {
				startX = paddingHorizontal;
				startY += maxControlHeightInOneLine + lineSpace;
				maxControlHeightInOneLine = 0;
				num -= (firstLineAvailableWidth / blankSpace);
				int fullLineNum = (num / (otherLineAvailableWidth / blankSpace));
				// Lines filled only with blanks add just lineSpace each, because they hold no
				// control height.
				startY += fullLineNum * lineSpace;
				int remainderNumNotInFullLine = num
						% (otherLineAvailableWidth / blankSpace);
				startX += remainderNumNotInFullLine * blankSpace;
			}
			int restWidth = width - paddingHorizontal - startX;
			// When blanks end exactly at the right limit, the cursor goes back to the line start
			// but startY is not moved here.
			if (0 == restWidth) {
				startX = paddingHorizontal;
				maxControlHeightInOneLine = 0;// 此处减去行高，本次排版在下次进行，由于本次排版为空格，所以此处不需管下次排版控件在本行还是强制换行
			}
			break;
		case 3: // 横线
			// A rule always starts on a fresh line, so a partly filled line is closed first.
			if (startX != paddingHorizontal) {
				startX = paddingHorizontal;
				startY += maxControlHeightInOneLine + lineSpace;
				maxControlHeightInOneLine = 0;
			}
			bcTypeset.x0 = paddingHorizontal;
			// The rule is drawn lineSpace below the line top and spans the usable width. The
			// cursor then moves past it by lineSpace above, lineSpace below and one more.
			bcTypeset.y0 = startY + lineSpace;
			bcTypeset.x1 = width - paddingHorizontal;
			bcTypeset.y1 = bcTypeset.y0;
			startY = startY + 2 * lineSpace + 1;
			break;
		default:
			break;
		}
		// After every control, contentHeight is the bottom of the current line.
		contentHeight = startY + maxControlHeightInOneLine;
	}

	/**
	 * 计算按钮坐标
	 * 
	 * @param bcButton
	 */
	private void layoutButton(BCButton bcButton) {
		int firstLineAvailableWidth = width - paddingHorizontal - startX;
		int btnWidth = bcButton.w;
		int btnHeight = bcButton.h;
		int btnTextFontSize = bcButton.getFontsize();

		paint.setFakeBoldText(bcButton.isBold());
		paint.setTextSize(btnTextFontSize);
		String btnValue = bcButton.getValue();
		int btnActualShowWidth = (int) paint.measureText(btnValue, 0,
				btnValue.length());

		// The button never ends up smaller than its label. A width of 0 or less than the measured
		// text becomes the text width, and the height becomes at least the font size.
		if (0 == btnWidth || btnWidth < btnActualShowWidth) {
			bcButton.w = btnWidth = btnActualShowWidth;
		}
		if (0 == btnHeight || btnHeight < btnTextFontSize) {
			bcButton.h = btnHeight = btnTextFontSize;
		}

		// If the button fits on the current line it sits at the cursor, and an exact fit closes
		// the line. Otherwise it starts the next line, where a button as wide as the usable width
		// closes that line at once and a narrower one sets that line's height.
		if (firstLineAvailableWidth >= btnWidth) {
			bcButton.x = startX;
			bcButton.y = startY;
			if (maxControlHeightInOneLine < btnHeight) {
				maxControlHeightInOneLine = btnHeight;
			}
			if (firstLineAvailableWidth == btnWidth) {
				startX = paddingHorizontal;
				startY += maxControlHeightInOneLine + lineSpace;
				maxControlHeightInOneLine = 0;
			} else {
				startX += bcButton.w;
			}
		} else {
			startX = paddingHorizontal;
			startY += maxControlHeightInOneLine + lineSpace;
			bcButton.x = startX;
			bcButton.y = startY;
			if (width - 2 * paddingHorizontal == btnWidth) {
				startY += btnHeight + lineSpace;
				maxControlHeightInOneLine = 0;
			} else {
				startX += bcButton.w;
				maxControlHeightInOneLine = btnHeight;
			}
		}
		// Alignment runs before contentHeight and the bounds are computed, so a shifted x and a
		// line closed by align are both reflected.
		align(bcButton);
		contentHeight = startY + maxControlHeightInOneLine;
		// The label is centred horizontally, and textY is a baseline: top + fontSize + half the
		// spare height. For example, y 100, h 40 and font 20 give 100 + 20 + 10 = 130.
		bcButton.textX = bcButton.x + (btnWidth - btnActualShowWidth) / 2;
		bcButton.textY = bcButton.y
				+ (btnTextFontSize + (btnHeight - btnTextFontSize) / 2);
		bcButton.right = bcButton.x + btnWidth;
		bcButton.bottom = bcButton.y + btnHeight;
	}

	/**
	 * 计算图片坐标
	 * 
	 * @param bcImage
	 */
	private void layoutImage(BCImage bcImage) {
		// Uses the same placement rule as buttons, but the image's width is used as given and its
		// height is boxHeight.
		int firstLineAvailableWidth = width - paddingHorizontal - startX;
		int imageWidth = bcImage.w;
		if (firstLineAvailableWidth >= imageWidth) {
			bcImage.x = startX;
			bcImage.y = startY;
			if (maxControlHeightInOneLine < bcImage.boxHeight) {
				maxControlHeightInOneLine = bcImage.boxHeight;
			}
			if (firstLineAvailableWidth == imageWidth) {
				startX = paddingHorizontal;
				startY = startY + maxControlHeightInOneLine + lineSpace;
				maxControlHeightInOneLine = 0;
			} else {
				startX += bcImage.w;
			}
		} else {
			startX = paddingHorizontal;
			startY += maxControlHeightInOneLine + lineSpace;
			bcImage.x = startX;
			bcImage.y = startY;
			if (width - 2 * paddingHorizontal == imageWidth) {
				startY += bcImage.boxHeight + lineSpace;
				maxControlHeightInOneLine = 0;
			} else {
				startX += bcImage.w;
				maxControlHeightInOneLine = bcImage.boxHeight;
			}
		}
		align(bcImage);
		contentHeight = startY + maxControlHeightInOneLine;
		bcImage.right = bcImage.x + bcImage.w;
		bcImage.bottom = bcImage.y + bcImage.boxHeight;
	}

	/**
	 * 计算输入框坐标
	 * 
	 * @param bcInputbox
	 */
	private void layoutInputBox(BCInputbox bcInputbox) {
		int inputboxFontSize = bcInputbox.getFontsize();
		// Width is font size times columns, capped at the usable width. For example, font 16 and
		// 30 columns give 480, which is capped to 280 when width is 300 and padding is 10.
		int inputboxWidth = inputboxFontSize * bcInputbox.getCol();
		int maxWidt = width - 2 * paddingHorizontal;
		inputboxWidth = inputboxWidth > maxWidt ? maxWidt : inputboxWidth;

		int firstLineAvailableWidth = width - paddingHorizontal - startX;
		int rowNum = bcInputbox.getRow();
		// A box that does not fit, or that has more than one row, starts a new line unless the
		// cursor is already at the line start. The new line's height starts at the box's font
		// size.
		if ((firstLineAvailableWidth < inputboxWidth || 1 < rowNum)
				&& startX != paddingHorizontal) {
			startX = paddingHorizontal;
			startY += maxControlHeightInOneLine + lineSpace;
			maxControlHeightInOneLine = inputboxFontSize;
		} else if (maxControlHeightInOneLine < inputboxFontSize) {
			maxControlHeightInOneLine = inputboxFontSize;
		}
		bcInputbox.x = startX;
		bcInputbox.y = startY;
		bcInputbox.w = inputboxWidth;
		// Each row is as tall as the current line height plus lineSpace, so taller controls before
		// it on the same line make every row taller.
		bcInputbox.h = (maxControlHeightInOneLine + lineSpace) * rowNum;
		startX += inputboxWidth;
		// startY moves below all rows, while startX stays at the box's right edge.
		for (int i = 0; i < rowNum; i++) {
			startY += maxControlHeightInOneLine + lineSpace;
		}
		int restWidth = width - paddingHorizontal - startX;
		// A box that reaches the right limit also closes the line.
		if (startX != paddingHorizontal && restWidth <= 0) {
			startX = paddingHorizontal;
			startY += maxControlHeightInOneLine + lineSpace;
			maxControlHeightInOneLine = 0;
		}
		align(bcInputbox);
		contentHeight = startY + maxControlHeightInOneLine;
	}

	/**
	 * 计算子字符串坐标
	 * 
	 * @param subStringInfo
	 * @param fontSize
	 * @return int[n][3] n:字符串行数，3:三列分别为横坐标x、纵坐标y、字符串宽width
	 */
	private int[][] layoutSubStrings(List<int[]> subStringInfo, int fontSize) {
		// Each result row is {x, baseline y, width}, and the baseline is the line top plus
		// fontSize. The first piece always sits at the cursor, middle pieces start at the line
		// start, and the last piece leaves the cursor after its own width.
		int size = subStringInfo.size();
		int[][] result = new int[size][3];
		// The list is never empty here, because getSubStringInfos always adds a first entry for a
		// non-null string.
		int[] substringI = subStringInfo.get(0);
		result[0] = new int[] { startX, startY + fontSize, substringI[2] };
		if (1 == size) {
			startX += substringI[2];
			if (this.maxControlHeightInOneLine < fontSize) {
				this.maxControlHeightInOneLine = fontSize;
			}
			int restWidth = width - paddingHorizontal - startX;
			if (0 == restWidth) {
				startX = paddingHorizontal;
				startY += this.maxControlHeightInOneLine + lineSpace;
				this.maxControlHeightInOneLine = 0;
			}
			contentHeight = startY + this.maxControlHeightInOneLine;
		} else {
			startX = paddingHorizontal;
			if (this.maxControlHeightInOneLine < fontSize) {
				// Leaving the first line steps down by whichever is larger, the font size or the
				// line's tallest control; later lines are fontSize tall.
				startY += fontSize + lineSpace;
			} else {
				startY += this.maxControlHeightInOneLine + lineSpace;
			}
			this.maxControlHeightInOneLine = fontSize;
			int i = 1;
			for (; i < size - 1; i++) {
				substringI = subStringInfo.get(i);
				result[i] = new int[] { startX, startY + fontSize,
						substringI[2] };
				startY += this.maxControlHeightInOneLine + lineSpace;
			}
			// This is always true after the loop, since size is at least 2 and i stops at size -
			// 1.
			if (i == size - 1) {
				substringI = subStringInfo.get(i);
				result[i] = new int[] { startX, startY + fontSize,
						substringI[2] };
				startX += substringI[2];
				int restWidth = width - paddingHorizontal - startX;
				if (0 == restWidth) {
					startX = paddingHorizontal;
					startY += this.maxControlHeightInOneLine + lineSpace;
					this.maxControlHeightInOneLine = 0;
				}
			}
			contentHeight = startY + this.maxControlHeightInOneLine;
		}
		return result;
	}

	/**
	 * 获取子字符串
	 * 
	 * @param text
	 * 
	 * @param subStringInfo
	 * @return
	 */
	private String[] getSubStrings(String text, List<int[]> subStringInfo) {
		String[] result = null;
		int length = subStringInfo.size();
		result = new String[length];
		for (int i = 0; i < length; i++) {
			int[] info = subStringInfo.get(i);
			// Each entry holds a start index (inclusive) and an end index (exclusive) into text.
			result[i] = text.substring(info[0], info[1]);
		}
		return result;
	}

	/**
	 * 返回子字符串坐标信息描述
	 * 
	 * @param s
	 *            需要布局的字符串
	 * @param isBold
	 *            是否粗体
	 * @param btFontSize
	 *            控件字体
	 * @return 每行子字符串的起始位置、结束位置和宽度
	 */
	private List<int[]> getSubStringInfos(String s, boolean isBold,
			int btFontSize) {
		// Callers check for null before calling, but would fail on a null result.
		if (null == s) {
			return null;
		}
		int maxContentWidth = width;
		int paddingHorizontal_ = paddingHorizontal;
		int firstLineAvailableWidth = maxContentWidth - paddingHorizontal_ - startX;// 第一行可用宽度
		int subWidth = maxContentWidth - 2 * paddingHorizontal_;// 除第一行外的可用宽度
		int totalWidth = 0;
		int lineNum = 0;
		int strLen = s.length();
		paint.setFakeBoldText(isBold);
		paint.setTextSize(btFontSize);
		List<int[]> list = new ArrayList<int[]>();
		int[] one = new int[3];// 第一个元素为起始位置，第二个元素为结束位置，第三个元素为column宽度
		list.add(one);
		int w = 0;
		int i = 0;
		for (; i < strLen; ++i) {
			// Widths are summed one character at a time and truncated to int, so a piece's width
			// may differ slightly from measuring the whole piece at once.
			w = (int) paint.measureText(s, i, i + 1);
			totalWidth += w;
			if (isOverFlowOneLine(totalWidth, firstLineAvailableWidth)) {
				// The character that overflows becomes the end of the first piece and is left out
				// of its width. If even the first character does not fit, the first piece is
				// empty, e.g. {0, 0, 0}.
				one[1] = i;
				one[2] = totalWidth - w;
				lineNum++;
				i++;
				break;
			}
		}
		if (lineNum == 0) {
			one[1] = strLen;
			one[2] = totalWidth;
		}
		// 溢出的字符计入下一行宽度
		totalWidth = w;
		for (; i < strLen; ++i) {
			w = (int) paint.measureText(s, i, i + 1);
			totalWidth += w;
			if (isOverFlowOneLine(totalWidth, subWidth)) {
				one = list.get(lineNum);
				one[1] = i;
				one[2] = totalWidth - w;
				totalWidth = w;
				lineNum++;
				continue;
			}
			if (lineNum >= list.size()) {
				one = new int[3];
				// i - 1 is the character that overflowed the previous line, which was already
				// counted in totalWidth.
				one[0] = i - 1;
				list.add(one);
			}
		}
		// This handles an overflow on the very last character, which is left as a one-character
		// final piece.
		if (lineNum >= list.size()) {
			one = new int[3];
			one[0] = strLen - 1;
			list.add(one);
		}
		int size = list.size();
		if (1 < size) {
			one = list.get(size - 1);
			one[1] = strLen;
			one[2] = totalWidth;
		}
		return list;
	}

	/**
	 * 居中居右
	 * 
	 * @param btCtrl
	 *            需要居中或居右的控件
	 */
	private void align(IBCInterface btCtrl) {
		int align = btCtrl.getAlign();
		// Code 3 shifts the control by all the remaining width and code 2 by half of it. For
		// example, width 300, padding 10, startX 200 and x 150 give x 240 or 195. The line is then
		// closed so nothing else shares an aligned line. Nothing moves when the cursor is at the
		// line start or at the right limit.
		if ((3 == align || 2 == align)
				&& startX < width - paddingHorizontal && startX != paddingHorizontal) {
			if (3 == align) {
				btCtrl.setX(btCtrl.getX() + width - paddingHorizontal - startX);
			} else {
				btCtrl.setX(btCtrl.getX()
						+ (width - paddingHorizontal - startX) / 2);
			}
			this.startX = paddingHorizontal;
			this.startY += this.maxControlHeightInOneLine + lineSpace;
			this.maxControlHeightInOneLine = 0;
		}
	}

	/**
	 * 控件所占宽度是否超过了一行
	 * 
	 * @param currentW
	 * @param width
	 * @return
	 */
	private boolean isOverFlowOneLine(int currentW, int width) {
		// The comparison is strict, so content that exactly fills the width still counts as
		// fitting.
		return currentW > width ? true : false;
	}

	/**
	 * Drops the page reference, so call it only after layout() has finished, since layout() reads
	 * the page.
	 */
	public void recycle() {
		commonPage = null;
	}

}
