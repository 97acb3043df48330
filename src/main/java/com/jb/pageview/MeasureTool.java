/*
 * Holds screen-wide text layout metrics in a lazily created singleton. initScreen must run first:
 * it reads the display size and scaled density, then sets the body and small font sizes, the
 * header and footer sizes and the content area. Each setter recomputes the values derived from it:
 * setFontSizeDp feeds setFontSizePx, which updates the paint's text size, baseline offset, line
 * spacing, line height and horizontal spacing, and setPageHorizontalSpacing then updates
 * contentWidth. Other classes read these cached values through the getters.
 */
package com.jb.pageview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norrobex.AppConfig;
import com.jb.cache.ThemeManager;
import com.jb.reader.ReaderControl;
import com.jb.theme.ThemeStyle;
import com.jb.util.UiConstants;

/** 
 * 尺寸转换工具类
 */
public class MeasureTool {

	private static MeasureTool instance = null;
	
	private float density = 0;
	
	private int screenHeight = 0;
	
	private int screenWidth = 0;
	
	/**
	 * Screen height minus the header and footer heights; it is set only in initScreen, so later
	 * font changes leave it as it is.
	 */
	private float contentHeight = 0;
	
	private float contentWidth = 0;
	
	private float headerHeight = 0;
	
	private float footerHeight = 0;
	
	//页眉，页脚与内容的间隔
	private float headerPadding = 0;
	private float footerPadding = 0;
	
	//字体大小(默认一般设置18pt)
	private float fontSize = 18;
	private float lineHeight = 18;
	
	//dp尺寸
	private float fontSizeDp = 18;
	
	//小字体
	private float smallFontSizeDp = 17f;
	private float smallFontSize = 17f;
	
	private int maxTitleLength = 15;
	
	//有效内容区域和整个view的水平内边距
	private float pageHorizontalSpacing = 0;
	
	//格式基线偏移距顶部高度
	private float baselineOffset = 0;
	
	//内容行间距(包括行高和间隙)
	private float lineSpacing = 0;
	
	//行与行之间的间隔
	private float lineGap = 0;
	//画笔
	private Paint paint = null;
	
	//主题样式
	private ThemeStyle pageConfig = null;
	
	//测量工具是否可用的标志
	private boolean enabled = true;
	
	//正常体
	private Typeface normalTypeface = Typeface.DEFAULT;
	
	//粗体
	private Typeface boldTypeface = Typeface.DEFAULT;
	
	/**
	 * initScreen replaces this value using UiConstants.offsetTop, so -38 holds only until then.
	 */
	private int offsetAdjust = -38;
	public Bitmap coverBitmap = null;
	
	private MeasureTool() {
		
	}
	
	public static MeasureTool getInstance() {
		if(instance == null) {
			instance = new MeasureTool();
		}
		return instance;
	}
	
	/**
	 * 初始化屏幕参数
	 * @param act
	 */
	public void initScreen(Activity act) {
		
		WindowManager wm= act.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		wm.getDefaultDisplay().getMetrics(dm);
		
		// scaledDensity includes the user's font scale, so every dp conversion here follows it as
		// well.
		density = dm.scaledDensity;
		
		
		// setFontSizeDp writes to the paint, so the paint must exist first.
		ensurePaint();
		
		setFontSizeDp(15);
		setSmallFontSizeDp(11.3f);
		headerHeight = dpToPx(30.5f);
		footerHeight = dpToPx(30.5f);
		// Scales a 15-character limit to the screen width: a 1080-pixel-wide screen gives (int)(15
		// * 2.25) = 33.
		maxTitleLength = (int)(15 * (screenWidth / 480f));
		headerPadding = dpToPx(12f);
		footerPadding = dpToPx(9.3f);
		contentHeight = screenHeight - (headerHeight + footerHeight);
		contentWidth = screenWidth - pageHorizontalSpacing * 2;
		// A non-negative offsetTop is scaled as it is; a negative one counts back from the screen
		// width, so offsetTop -20 with screenScaleX 2 on a 1080-pixel screen gives 1040.
		if(UiConstants.offsetTop >= 0){
			setOffsetAdjust((int)(UiConstants.offsetTop*AppConfig.screenScaleX));
		}else{
			setOffsetAdjust((int) (screenWidth + UiConstants.offsetTop*AppConfig.screenScaleX));
		}
		// Loaded only once; later initScreen calls keep the first bitmap.
		if (coverBitmap == null) {
			coverBitmap = ReaderControl.getInstance().callback.loadBitmap(0);
		}
	}
	
	/**
	 * 像素单位( dp -> pixel)
	 * @param dp
	 * @return
	 */
	public float dpToPx(float dp) {
		// The added 0.5 rounds to the nearest pixel once a caller casts to int; as a float the
		// result stays half a pixel larger, so 30.5 dp at density 2 gives 61.5.
		return (dp * density + 0.5f);
	}
	
	private void ensurePaint() {
		if(paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
	}

	/**
	 * 获取有效内容区域的高度
	 * @return
	 */
	public float getContentHeight() {
		return contentHeight;
	}

	/**
	 * 获取有效内容区域的宽度
	 * @return
	 */
	public float getContentWidth() {
		return contentWidth;
	}

	public float getFontSize() {
		return fontSize;
	}
	
	public float getLineHeight(){
		return lineHeight;
	}

	/**
	 * Needs paint, which initScreen creates through ensurePaint. For 15 dp at density 2 (30.5 px)
	 * this gives lineGap 61, a baseline offset of about 12.7, line spacing 1.48 × 30.5 ≈ 45.1,
	 * line height about 41.2, and a 40.5-pixel horizontal spacing that leaves contentWidth =
	 * screenWidth - 81.
	 */
	private void setFontSizePx(float fontSize) {
		this.fontSize = fontSize;
		paint.setTextSize(fontSize);
		lineGap = fontSize * 2;
		//计算文本基线位置
		baselineOffset = computeBaselineOffset(fontSize);
		//计算不同字体对应的行间距(不考虑行高了)
		computeLineSpacing(fontSize, -1);
		lineHeight=fontSize*1.35f;
		setPageHorizontalSpacing(dpToPx(20));
	}
	
	/**
	 * 设置字体大小
	 * @param fontSize
	 */
	public void setFontSizeDp(float fontSize) {
		fontSizeDp = fontSize;
		setFontSizePx(fontSizeDp * density + 0.5f);
	}

	public float getDensity() {
		return density;
	}

	public float getPageHorizontalSpacing() {
		return pageHorizontalSpacing;
	}

	public void setPageHorizontalSpacing(float pageHorizontalSpacing) {
		this.pageHorizontalSpacing = pageHorizontalSpacing;
		this.contentWidth = screenWidth - pageHorizontalSpacing * 2;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public Paint getPaint() {
		return paint;
	}
	
	public float getHeaderHeight() {
		return headerHeight;
	}
	
	/**
	 * 获取锚点文字基线（加上baselineOffset一起）
	 * @return
	 */
	public float getBaselineY() {
		// Distance from the view top to the first text baseline: with a 61.5-pixel header and a
		// 12.7 offset, about 74.2.
		return headerHeight + baselineOffset;
	}
	
	public float getFooterHeight() {
		return footerHeight;
	}
	
	public float getBaselineOffset() {
		return baselineOffset;
	}

	/**
	 * A fixed ratio, separate from the 1.48 default that setFontSizePx gets by passing -1 to
	 * computeLineSpacing.
	 */
	public float getLineSpacingRatio() {
		return 1.6f;
	}
	
	@Override
	public String toString() {
		return ("MeasureTool [" 
				+ "screenHeight=" + screenHeight 
				+ ", screenWidth=" + screenWidth 
				+ ", fontSize=" + fontSize 
				+ ", pageHorizontalSpacing=" + pageHorizontalSpacing 
				+ "]");
	}

	public ThemeStyle getPageConfig() {
		// Reads the current theme on first use, and again after setPageConfig(null).
		if(this.pageConfig == null) {
			this.pageConfig = ThemeManager.getCurrentTheme();
		}
		return pageConfig;
	}

	public void setPageConfig(ThemeStyle pageConfig) {
		this.pageConfig = pageConfig;
	}

	/**
	 * 设置小字体
	 * @param smallFontSizeDp
	 */
	public void setSmallFontSizeDp(float smallFontSizeDp) {
		this.smallFontSizeDp = smallFontSizeDp;
		// Only the pixel size is stored; unlike setFontSizeDp, nothing else is derived from it.
		setSmallFontSizePx(smallFontSizeDp * density + 0.5f);
	}
	
	public float getSmallFontSize() {
		return smallFontSize;
	}

	private void setSmallFontSizePx(float smallFontSize) {
		this.smallFontSize = smallFontSize;
	}

	/**
	 * 计算基线（文本基线和顶部顶部距离的差值）
	 * @param fontSize
	 */
	public float computeBaselineOffset(float fontSize) {
		return fontSize / 2.4f;
	}
	
	/**
	 * 计算行间距(不实现设置行高，行间距直接基于字体大小计算得出)
	 * @param fontSize
	 * @param lineSpacingRatio
	 * @return
	 */
	public float computeLineSpacing(float fontSize, float lineSpacingRatio) {
		// Any negative ratio selects the default of 1.48. The result is also cached in
		// lineSpacing, so this call changes state.
		lineSpacing = (lineSpacingRatio < 0 ? (1.48f * fontSize) : (lineSpacingRatio * fontSize));
		return lineSpacing;
	}
	
	/**
	 * 判断测量工具类是否可用
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Typeface getNormalTypeface() {
		return normalTypeface;
	}

	public void setNormalTypeface(Typeface normalTypeface) {
		this.normalTypeface = normalTypeface;
	}

	public Typeface getBoldTypeface() {
		return boldTypeface;
	}

	public void setBoldTypeface(Typeface boldTypeface) {
		this.boldTypeface = boldTypeface;
	}

	public void setOffsetAdjust(int offsetAdjust) {
		this.offsetAdjust = offsetAdjust;
	}

	public int getOffsetAdjust() {
		return offsetAdjust;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}
	
	/**
	 * 获取页眉，页脚与内容的间隔
	 * @return
	 */
	public float getHeaderPaddingValue() {
		return headerPadding;
	}

	/**
	 * 获取页眉，页脚与内容的间隔
	 * @return
	 */
	public float getFooterPaddingValue() {
		return footerPadding;
	}
	
	public String truncateTitle(String title) {
		// Cuts longer titles to maxTitleLength characters and appends "...": with a limit of 15, a
		// 20-character title becomes 15 characters plus the dots. Null and shorter titles pass
		// through unchanged.
		if(title != null && title.length() > maxTitleLength) {
			return title.substring(0, maxTitleLength) + "...";
		}
		return title;
	}
}
