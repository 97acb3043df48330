/*
 * Collects the laid-out lines of one reader page and paints them onto a canvas, normally a pooled
 * PageBuffer held in surface. addLine decides whether each line still fits and tracks the page's
 * used height and the content-position range its text covers. draw sets up the header, footer and
 * background, paints each line by its owner's kind byte, checks the chapter's segment positions
 * for a highlight, and then paints notes and the cover overlay. An image that is not yet on disk
 * is requested from ImageLoader with this renderer as the callback, and onBitmapLoaded later
 * repaints only that item onto the retained surface. Call clear before refilling a page;
 * acquireSurface paints into a buffer and releaseSurface hands it back, after which callbacks
 * return early.
 */
package com.jb.text.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.norrobex.AppConfig;
import com.norrobex.notes.NoteManager;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ImageUrlConverter;
import com.jb.cache.ReadPageView;
import com.jb.kdbook.R;
import com.jb.bookmark.Book;
import com.jb.bookmark.model.Chapter;
import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.TextPosition;
import com.jb.reader.ReaderControl;
import com.jb.theme.ThemeStyle;
import com.jb.pageview.BitmapPool;
import com.jb.pageview.DrawUtils;
import com.jb.pageview.MeasureTool;
import com.jb.pageview.PageBuffer;
import com.jb.pageview.RemarkSelector;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImageLoader.ImageCallback so asynchronous image loads can repaint this page;
 * isRecycle tells the loader whether a surface is still held.
 */
public class PageRenderer implements ImageLoader.ImageCallback{
	public int pageIndex;
	/**
	 * When true, drawRectOutline and drawDebugText draw box outlines and labels for each item;
	 * otherwise they draw nothing.
	 */
	public static boolean debugDraw=false;
	public static boolean showTextBounds=false;
	/**
	 * Lazily filled divider thickness; a negative value means the dimension has not been read yet.
	 */
	private int lineHeight=-1;
	/**
	 * Top coordinate of the first line added; toScreenY subtracts it so that line lands at the
	 * page's baseline offset.
	 */
	private float pageTop=0;
	private boolean hasPicture=false;
	private List<NoteInfo> notes=null;
	/**
	 * All three stay -1 until a line whose span has a content position is added; isInRange and
	 * matchesHighlight treat the range as half-open [rangeStart, rangeEnd).
	 */
	private int rangeStart=-1;//本页文字起始位置
	private int rangeEnd=-1;//本页文字结束位置
	private int rangeLine=-1;//本页首个有位置的行index
	private Drawable labelIcon=null;
	private Drawable imageBackground=null;
	/**
	 * Lazily read padding around clickable images; -1 means not read yet.
	 */
	private int imagePadding=-1;
	protected List<TextLine> lines=new ArrayList<TextLine>();
	protected boolean matched;
	/**
	 * Largest line bottom, including descent and measured from pageTop, among the lines added so
	 * far.
	 */
	protected float contentHeight=0;
	/**
	 * contentHeight minus the descent of the line that last extended it (or minus its content
	 * height for kind 10); getRemainingHeight returns it when bottomAligned is set.
	 */
	protected float trailingGap=0;
	public TextParagraph paragraph;
	/**
	 * Pooled drawing buffer, null when none is held; acquireSurface and releaseSurface change it
	 * only inside synchronized(this).
	 */
	private PageBuffer surface=null;
	protected boolean loaded=false;
	protected boolean bottomAligned=false;
	protected int charCount=0;
	private boolean visible=true;
	/**
	 * Space kept free at the bottom of the usable content height when addLine decides whether a
	 * line fits.
	 */
	public float bottomMargin=MeasureTool.getInstance().getBaselineOffset(); 
	/**
	 * firstLineY and lastLineY cache reading-progress values for the first and last lines; -1
	 * means not computed, and clear resets both.
	 */
	protected float firstLineY=-1;
	protected float lastLineY=-1;
	public PageRenderer(TextParagraph paragraph){
		this.paragraph=paragraph;
	}
	public List<NoteInfo> getNotes() {
		return notes;
	}

	public boolean getHasPicture() {
		return hasPicture;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex=pageIndex;
	}

	public TextParagraph getParagraph() {
		return paragraph;
	}

	public float getPageTop(){
		return pageTop;
	}
	/**
	 * A line is taken if its bottom falls inside the height already used (it shares a row already
	 * placed), or if contentHeight plus its content height stays below the usable height minus
	 * bottomMargin. Example: usable 1000, margin 60, contentHeight 880 and a 40-high line give 920
	 * < 940, so it is added; at contentHeight 900 the sum is 940, which is not below 940, so it is
	 * refused. Kinds 4 and 7 that fail the test are still accepted on an empty page, so an
	 * oversized item gets a page of its own. Returns whether the line was added.
	 */
	public boolean addLine(TextLine line){
		MeasureTool mt=MeasureTool.getInstance();
		// The first line fixes pageTop, and every later bottom is measured from it.
		if(lines.size()==0){
			pageTop=line.top;
		}
		TextSpan iu=line.owner;
		boolean added=false;
		float newHeight=contentHeight+line.contentHeight;
		// bi is the line's content bottom relative to pageTop; lineBottom adds the descent below
		// the baseline.
		float bi=line.top-pageTop+line.contentHeight;
		float lineBottom=bi+line.descent;
		if(lineBottom<=contentHeight||(newHeight<mt.getContentHeight()-bottomMargin)){
			lines.add(line);
			charCount+=line.endIndex-line.startIndex;
			added=true;
		}else if(iu.getKind()==4){
			//页面为空时仍放入
			if(lines.size()==0){
				lines.add(line);
				charCount+=line.endIndex-line.startIndex;
				added=true;
			}
		}else if(iu.getKind()==7){
			//页面为空时仍放入
			if(lines.size()==0){
				lines.add(line);
				charCount+=line.endIndex-line.startIndex;
				added=true;
			}
		}
		//仅当新增了行，才累加行高
		if(added&&lineBottom>contentHeight){
			// contentHeight only grows, so a line placed beside a taller one leaves it unchanged.
			// Example: lineBottom 500 with descent 8 gives trailingGap 492.
			contentHeight=lineBottom;
			float actualContentHeight=line.descent;
			if(iu.getKind()==10){
				actualContentHeight=line.contentHeight;
			}
			trailingGap=contentHeight-actualContentHeight;
		}
			
		if(added){
			if(iu.hasLink()){
				this.hasPicture=true;
			}
			// The position of this line's text is the span's content start plus the line's offset
			// inside the span. Example: content start 500, span startIndex 20 and line startIndex
			// 35 give rangeStart 515. The first positioned line also sets rangeEnd to the span's
			// content end; later lines move rangeEnd to their own end, except groups (kind 7),
			// which use the whole group's content end.
			int spanStart=iu.getContentStart();
			int startIndex=iu.getStartIndex();
			if(spanStart!=-1){
				if(rangeStart==-1){
					rangeStart=spanStart+line.startIndex-startIndex;
					rangeEnd=iu.getContentEnd();
					rangeLine=lines.size()-1;
				}else if(iu.getKind()==7){
					rangeEnd=iu.getContentEnd();
				}else{
					rangeEnd=spanStart+line.endIndex-startIndex;
				}
			}
		}
		return added;
	}
	/**
	 * Paints the full page in a fixed order: notes are fetched first, then background, header and
	 * footer (when MeasureTool is enabled), then every line, then notes on top, and the cover
	 * overlay last when a highlight matched.
	 */
	public void draw(Canvas canvas,Paint paint){
		loadNotes(null,null);
		// In secondary-queue mode matchesHighlight compares positions against the first and last
		// line progress, so both values must be cached before the line loop.
		if(ReaderControl.useSecondaryQueue&&lines.size()>0){
			firstLineY=computeFirstLineY(lines.get(0));
			lastLineY=computeLastLineY(lines.get(lines.size()-1));
		}
		DrawUtils.drawBackground(canvas,paint);
		MeasureTool mt=MeasureTool.getInstance();
		if(mt.isEnabled()){
			paint.setTextSize(mt.getSmallFontSize());
			paint.setColor(mt.getPageConfig().headerColor);
			drawFirstLineNote(canvas,paint);
			drawFooter(canvas,paint,mt);
		}
		// matched is recomputed on every draw; once one line matches, the remaining lines skip the
		// segment check.
		matched=false;
		Chapter c=ReaderControl.getInstance().getChapterData();
		boolean hasMatch=c!=null&&c.segments!=null&&c.segments.size()>0;
		for(int i=0;i<lines.size();i++){
			TextLine line=lines.get(i);
			drawLineItem(canvas,line,paint);
			if(hasMatch&&!matched){
				matched=matchesHighlight(c,line,lines.get(0),lines.get(lines.size()-1));
			}
		}
		if(MeasureTool.getInstance().isEnabled()){
			RemarkSelector.getInstance().drawNotes(canvas,this, 0, 0);
		}
		drawOverlay(canvas,paint,matched);
	}
	/**
	 * Fetches the notes again and repaints them onto the retained surface; does nothing while no
	 * surface is held.
	 */
	public void refreshNotes(){
		if(surface != null){
			loadNotes(surface.getCanvas(),surface.getPaint());
		}
	}
	/**
	 * Notes are looked up by the paragraph's start, passed as a string, and its end. With a null
	 * canvas, as draw passes, it only refreshes the notes list.
	 */
	private void loadNotes(Canvas canvas,Paint paint){
		notes = NoteManager.getNotes(String.valueOf(paragraph.metrics.getStart()),paragraph.metrics.getEnd());
		for(@SuppressWarnings("unused") NoteInfo ni : notes){
		}
		if(canvas != null && MeasureTool.getInstance().isEnabled()){//刷新canvas
			RemarkSelector.getInstance().drawNotes(canvas,this, 0,  0);
		}
	}
	/**
	 * Returns true as soon as one segment position falls on this page. In secondary-queue mode,
	 * book type 2 tests each position's progress against [firstLineY, lastLineY). Type 3 does the
	 * same only for positions whose chapter and segment ids are both -1. Any other position
	 * matches when the paragraph's end and length equal its chapter and segment ids and its char
	 * index lies within this line. Otherwise a position matches when its chapter id equals the
	 * paragraph end and its char index lies in [rangeStart, rangeEnd).
	 */
	protected boolean matchesHighlight(Chapter segment,TextLine line,TextLine first,TextLine last){
		int size=segment.segments.size();
		Node2 n=line.owner.getParagraph().metrics;
		int cid=ReaderControl.getInstance().getBookType();
		int c=n.getEnd();
		int d=n.getLength();
		
		for(int i=0;i<size;i++){
			TextPosition index=segment.segments.get(i);
			if(ReaderControl.useSecondaryQueue){
				boolean matched=false;
				if(cid==2){
					if(index.progress>=firstLineY&&index.progress<lastLineY){
						return true;
					}
					// For type 2 every position sets this flag, so the char-index comparison below
					// never runs for that book type.
					matched=true;
				}else if(cid==3){
					if(index.chapterId==-1&&index.segmentId==-1){
						if(index.progress>=firstLineY&&index.progress<lastLineY){
							return true;
						}
						matched=true;
					}
				}
				if(!matched&&c==index.chapterId&&d==index.segmentId){
					if(index.charIndex>=line.startIndex&&index.charIndex<line.endIndex){
						return true;
					}
				}
			}else{
				if(c==index.chapterId&&index.charIndex>=rangeStart&&index.charIndex<rangeEnd){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Applies the span's bold, italic skew and underline or strike-through to the shared paint,
	 * paints the line according to its kind, and then undoes the styling so the next line starts
	 * plain.
	 */
	private void drawLineItem(Canvas canvas,TextLine line,Paint paint){
		TextSpan ui=line.owner;
		boolean changed=false;
		if (ui.isBold()) {
			paint.setFlags(paint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			changed=true;
		}
		//提供一个自定义效果
		if (ui.isItalic()) {
			paint.setTextSkewX(ui.getSkewX());
			changed=true;
		}
		if(ui.getDecoration()==1){//下划线
			paint.setUnderlineText(true);
			changed=true;
		}else if(ui.getDecoration()==2){//删除线
			paint.setStrikeThruText(true);
			changed=true;
		}
		byte kind=ui.getKind();
		if(kind==4){//图片
			drawImageItem(canvas,line,paint,null);
		}else if(kind==5){//换行
			float top=toScreenY(line.top);
			drawRectOutline(canvas,line.left,top,line.left+line.advance,top+line.getHeight(),paint);
			drawDebugText(canvas,line.left,top+line.contentHeight,"br（换行）",paint);
		}else if(kind==10){//换页
			float top=toScreenY(line.top);
			drawRectOutline(canvas,line.left,top,line.left+line.advance,top+line.getHeight(),paint);
			drawDebugText(canvas,line.left,top+line.contentHeight,"pr（换页）",paint);
		}else if(kind==6){//分隔线
			applyTextColor(ui,paint);
			float top=toScreenY(line.top);
			float k=top+line.contentHeight/2;
			drawDivider(canvas,line.left,k,line.left+line.advance,ui.isBold(),paint);
		}else if(kind==7){//组
			// A group paints its own box and background, then every chunk of its children,
			// recursing through drawLineItem for nested items.
			LineGroup group=(LineGroup)ui;
			drawElement(canvas,line,paint,group,null);
			drawSubItems(canvas, paint, group);
		}else if(kind==8){//竖排
			drawVerticalText(canvas,(TextRun)ui,line,paint);
		}else if(kind==9){//占位
			drawPlaceholder(canvas,ui,line,paint);
		}else{
			drawTextItem(canvas,(TextRun)ui,line,paint);
		}

		if(changed){
			// setFlags replaces the whole flag set, so any flag other than kerning and
			// anti-aliasing set on the paint before this line is also cleared.
			paint.setFlags(Paint.DEV_KERN_TEXT_FLAG);
			paint.setAntiAlias(true);
			paint.setTextSkewX(0);
			paint.setUnderlineText(false);
			paint.setStrikeThruText(false);
		}
		
	}
	/**
	 * Paints every chunk of every child span in child order; a child that is itself a group
	 * recurses through drawLineItem.
	 */
	private void drawSubItems(Canvas canvas,Paint paint,LineGroup ui){
		for(int i=0;i<ui.children.size();i++){
			TextSpan su=ui.children.get(i);
			for(int j=0;j<su.chunks.size();j++){
				TextLine line=su.chunks.get(j);
				drawLineItem(canvas,line,paint);
			}
		}
	}
	/**
	 * A line exactly the screen's width and height is treated as a full-page element, drawn from
	 * the origin with fill mode; any other line uses its own box converted to screen coordinates.
	 */
	private void drawElement(Canvas canvas, TextLine line, Paint paint,TextSpan span,Bitmap bitmap) {
		String url=span.getBgImageUrl();
		int color=span.getBgColor();
		MeasureTool mt=MeasureTool.getInstance();
		if(line.advance==mt.getScreenWidth()&&line.contentHeight==mt.getScreenHeight()){
			//页面
			drawBox(canvas,url, bitmap, color, 0, 0, line.advance, line.contentHeight,paint,true);
		}else{
			float top=toScreenY(line.top);
			drawBox(canvas,url, bitmap,color,line.left,top,line.left+line.advance,top+line.contentHeight,paint,false);
		}
	}
	/**
	 * With no URL, only a non-zero theme color index is filled. With a URL, the given bitmap is
	 * used, or else loadBitmap is tried; if that starts an asynchronous load, nothing is drawn
	 * now. In fill mode the box is blacked out, and the bitmap is scaled to fit with its aspect
	 * kept and then centered.
	 */
	private void drawBox(Canvas canvas,String url,Bitmap bitmap,int color,float left, float top,float right, float bottom,Paint paint,boolean fill){
		drawRectOutline(canvas,left,top,right,bottom,paint);
		if(url==null||url.length()==0){
			MeasureTool mt=MeasureTool.getInstance();
			ThemeStyle theme=mt.getPageConfig();
			if(color!=0){
				paint.setColor(theme.getColor(color));
				canvas.drawRect(left,top,right,bottom,paint);
			}
		}else{
			Bitmap bmp=bitmap;
			if(bmp==null){
				bmp=loadBitmap(url);
			}
			if(bmp!=null){
				if(fill){
					//居中画
					//黑边
					paint.setColor(0xff000000);
					canvas.drawRect(left,top,right,bottom,paint);
					//图片
					float width=bmp.getWidth();
					float height=bmp.getHeight();
					float boxWidth=right-left;
					float boxHeight=bottom-top;
					// adjust enlarges a bitmap smaller than the box in both directions: 1 fits it
					// to the width, 2 to the height. Example: a 400x300 bitmap in a 1080x1920 box
					// has ratio 1.33 > 0.56, so adjust is 1, it scales by 2.7 to 1080x810, and it
					// is centered at top 555.
					int adjust=0;
					if(height<boxHeight&&width<boxWidth){
						if(width/height>boxWidth/boxHeight){
							adjust=1;
						}else{
							adjust=2;
						}
					}
					if(width>boxWidth||adjust==1){
						float ratio=boxWidth/width;
						// The int casts truncate, so scaled sizes can fall a fraction of a pixel
						// short of the box.
						width=(int)(width*ratio);
						height=(int)(height*ratio);
					}
					if(height>boxHeight||adjust==2){
						float ratio=boxHeight/height;
						width=(int)(width*ratio);
						height=(int)(height*ratio);
					}
					float centeredLeft=left+(boxWidth-width)/2;
					float centeredTop=top+(boxHeight-height)/2;
					left=centeredLeft;
					top=centeredTop;
					right=left+width;
					bottom=top+height;
				}
				RectF rect=new RectF(left,top,right,bottom);
				drawBitmapInRect(canvas, bmp, rect);
			}
		}
	}
	/**
	 * Tries the HD form of the URL on disk, then the original URL. If both miss, it queues an
	 * asynchronous load of the original URL, returns null, and the bitmap later reaches
	 * onBitmapLoaded.
	 */
	private Bitmap loadBitmap(String url){
		String nurl=ImageUrlConverter.toHdUrl(url);
		Bitmap bmp=ImageLoader.getInstance().loadFromDisk(AppConfig.coverCacheDir,nurl);
		if(bmp==null){
			bmp=ImageLoader.getInstance().loadFromDisk(AppConfig.coverCacheDir,url);
			if(bmp==null){
				ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir,url,this,false,false);
			}
		}
		return bmp;
	}
	/**
	 * Scales the bitmap into rect and then recycles it, so a bitmap passed here can be drawn only
	 * once; already recycled or null bitmaps are skipped.
	 */
	private void drawBitmapInRect(Canvas canvas,Bitmap bitmap,RectF rect){
		if(bitmap != null&&!bitmap.isRecycled()){
			canvas.drawBitmap(bitmap,null,rect,null);
			bitmap.recycle();
		}
	}
	/**
	 * The span text is the image URL. Book images are rendered by the current Book, and others
	 * come from loadBitmap. Without a bitmap only the debug outline is drawn. Linked images first
	 * draw a background drawable expanded by the padding on each side, then draw the bitmap inside
	 * it at the original box.
	 */
	private void drawImageItem(Canvas canvas,TextLine line,Paint paint,Bitmap bitmap){
		TextBlock block=(TextBlock)line.owner;
		String url=block.getSpanText();
		Bitmap bmp=bitmap;
		if(bmp==null){
			if(block.isBookImage()){
				bmp=loadScaledBitmap(url, block.paragraph.metrics);
			}else{
				bmp=loadBitmap(url);
			}
		}
		float top=toScreenY(line.top);
		float left,right,bottom;
		left=line.left;
		right=line.left+line.advance;
		bottom=top+line.contentHeight;
		if(bmp==null){
			drawRectOutline(canvas,left,top,right,bottom,paint);
			return;
		}
		RectF rect;
		if(block.hasLink()){
			Drawable draw=getImageBackground();
			int padding=getImagePadding();
			int l=(int)(left-padding),t=(int)(top-padding),
					r=(int)(right+padding),b=(int)(bottom+padding);
			draw.setBounds(l,t,r,b);
			draw.draw(canvas);
			left=l+padding;
			top=t+padding;
			right=r-padding;
			bottom=b-padding;
		}else{
			drawRectOutline(canvas,left,top,right,bottom,paint);
		}
		rect=new RectF(left,top,right,bottom);
		drawBitmapInRect(canvas, bmp, rect);
	}
	/**
	 * Returns null when the reading history has no source book.
	 */
	private Bitmap loadScaledBitmap(String url,Node2 info){
		Book book=ReaderControl.getInstance().getHistory().getSource();
		if(book!=null){
			return book.renderPage(url,-1,-1,info.getEnd(),info.getLength());
		}
		return null;
	}
	/**
	 * Like the other lazy getters below, it reads the resource once per renderer and reuses it
	 * afterwards.
	 */
	private Drawable getLabelIcon(){
		if(labelIcon==null){
			labelIcon=ReadPageView.getInstance().getContext().getResources().getDrawable(R.drawable.mb_readlib_label_icon);
		}
		return labelIcon;
	}
	private Drawable getImageBackground(){
		if(imageBackground==null){
			imageBackground=ReadPageView.getInstance().getResources().getDrawable(R.drawable.mb_readlib_img_clickable_bg);
		}
		return imageBackground;
	}
	private int getImagePadding(){
		if(imagePadding<0){
			imagePadding=ReadPageView.getInstance().getResources().getDimensionPixelSize(R.dimen.readlib_img_padding);
		}
		return imagePadding;
	}
	private int getLineHeight(){
		if(lineHeight<0){
			lineHeight=ReadPageView.getInstance().getResources().getDimensionPixelSize(R.dimen.readlib_line_heith);
		}
		return lineHeight;
	}
	/**
	 * Static so other painters can share it; it draws the four edges only while debugDraw is set.
	 */
	public static void drawRectOutline(Canvas canvas,float left,float top,float right,float bottom,Paint paint) {
		if(debugDraw){
			canvas.drawLine(left, top, right, top, paint);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(right, top, right, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}
	}
	private void drawDebugText(Canvas canvas,float left,float bottom,String text, Paint paint) {
		if(debugDraw){
			canvas.drawText(text, left, bottom,paint);
		}
	}
	/**
	 * Converts a layout y into canvas y. Example: pageTop 1200, y 1250 and baselineY 40 give 90.
	 * toLocalY below is its inverse.
	 */
	public float toScreenY(float y){
		MeasureTool mt=MeasureTool.getInstance();
		float adjusted=y-pageTop;
		//字底
		return adjusted+mt.getBaselineY();
	}
	public float toLocalY(float y) {
		MeasureTool mt=MeasureTool.getInstance();
		//字底
		return pageTop+y-mt.getBaselineY();
	}
	/**
	 * The background spans from left minus offsetStart to the end of the advance, and from one
	 * pixel above the top down to the descent. The text size equals the line's content height.
	 * Each word is drawn as a character range of the owner's raw text at the current x, which then
	 * moves by the word width plus extraSpacing.
	 */
	protected void drawTextItem(Canvas canvas,TextRun ui,TextLine line,Paint paint){
		float top=toScreenY(line.top);
		//字底
		float lineBottom=top+line.contentHeight;
		float x=line.left;
		float left=x-line.offsetStart;
		MeasureTool mt=MeasureTool.getInstance();
		int la=ui.getBgColor();
		ThemeStyle theme=mt.getPageConfig();
		if(la!=0){
			paint.setColor(theme.getColor(la));
			canvas.drawRect(left,top-1,x+line.advance,lineBottom+line.descent,paint);
		}
		drawRectOutline(canvas,left,top-1,x+line.advance,lineBottom+line.descent , paint);
		// With a non-bold typeface, fake bold follows useFullHeight; with a bold typeface, the
		// paint's fake-bold setting is left as it was.
		if(!ui.getTypeface().isBold()&&ui.useFullHeight){
			paint.setFakeBoldText(true);
		}else if(!ui.getTypeface().isBold()){
			paint.setFakeBoldText(false);
		}
		paint.setTypeface(ui.getTypeface());
		paint.setTextSize(line.contentHeight);
		applyTextColor(ui,paint);
		List<Word> spans=line.spans;
		for(int k=0;k<spans.size();k++){
			Word item=spans.get(k);
			String val=line.owner.getRawText();
			canvas.drawText(val, item.start, item.end,x, lineBottom, paint);
			x=item.width+x+line.extraSpacing;
		}
	}
	/**
	 * Stretches the label icon over textWidth by contentHeight at the line's position, with
	 * coordinates truncated to ints.
	 */
	protected void drawPlaceholder(Canvas canvas,TextSpan ui,TextLine line,Paint paint){
		int left=(int)line.left;
		int top=(int)toScreenY(line.top);
		int l,t,r,b;
		l=left;
		t=top;
		r=(int)(l+line.textWidth);
		b=(int)(t+line.contentHeight);
		Drawable icon=getLabelIcon();
		icon.setBounds(l,t,r,b);
		icon.draw(canvas);
		drawRectOutline(canvas,l,t,r,b,paint);
	}
	/**
	 * Draws one character per step down a column: advance is both the text size and the step, and
	 * the first baseline sits one advance below the top.
	 */
	protected void drawVerticalText(Canvas canvas,TextRun ui,TextLine line,Paint paint){
		float top=toScreenY(line.top);
		//字底
		float lineBottom=top+line.advance;
		float x=line.left;
		float left=x-line.offsetStart;
		float rectTop=top-line.leadingSpace;
		MeasureTool mt=MeasureTool.getInstance();
		int la=ui.getBgColor();
		ThemeStyle theme=mt.getPageConfig();
		if(la!=0){
			paint.setColor(theme.getColor(la));
			canvas.drawRect(left-1,rectTop,x+line.advance,top+line.contentHeight,paint);
		}
		drawRectOutline(canvas,x,rectTop,x+line.advance,top+line.contentHeight,paint);
		paint.setTypeface(ui.getTypeface());
		paint.setTextSize(line.advance);
		applyTextColor(ui,paint);
		int start=line.startIndex;
		int end=line.endIndex;
		//长度即是竖排字符的高度
		float y=lineBottom;
		for(int i=start;i<end;i++){
			String val=line.owner.getRawText();
			canvas.drawText(val, i, i+1, x, y, paint);
			y+=line.advance;
		}
	}
	/**
	 * Resets color, size and typeface to page defaults; acquireSurface calls it before drawing,
	 * and drawFooter calls it to undo the small header font.
	 */
	protected void applyDefaultPaint(Paint paint){
		paint.setColor(MeasureTool.getInstance().getPageConfig().textColor);
		paint.setTextSize(MeasureTool.getInstance().getFontSize());
		paint.setTypeface(MeasureTool.getInstance().getBoldTypeface());
	}
	/**
	 * A non-zero break-mode value takes priority over the span color, and both are theme color
	 * indexes; with neither set, the theme's default text color is used.
	 */
	private void applyTextColor(TextSpan ui,Paint paint){
		MeasureTool mt=MeasureTool.getInstance();
		int c=ui.getColor();
		int t=ui.getBreakMode();
		ThemeStyle theme=mt.getPageConfig();
		if(t!=0){
			paint.setColor(theme.getColor(t));
		}else if(c!=0){
			paint.setColor(theme.getColor(c));
		}else{
			paint.setColor(theme.textColor);
		}
	}
	/**
	 * The bar starts at the line's vertical middle and is twice the dimension thick when secondary
	 * is true (the span is bold).
	 */
	private void drawDivider(Canvas canvas,float left,float top,float right,boolean secondary,Paint paint){
		int height=getLineHeight();
		canvas.drawRect(left,top,right,top+(secondary?height*2:height),paint);
	}
	/**
	 * True once releaseSurface has dropped the buffer, or before any buffer was acquired.
	 */
	@Override
	public boolean isRecycle() {
		return surface==null;
	}
	/**
	 * Ignored unless a surface is held. Scans the lines for the first not-yet-drawn item whose
	 * background or image URL equals url, repaints it, and stops the scan. A match among a group's
	 * image children stops only that group's inner loop. Drawn flags are set only when external
	 * storage is mounted, so otherwise a later load may repaint the item.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap,String url) {
		if(bitmap==null||url==null||surface==null){
			return;
		}
		Canvas canvas=surface.getCanvas();
		Paint paint=surface.getPaint();
		boolean mounted=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		for(TextLine line:lines){
			TextSpan span=line.owner;
			byte kind=span.getKind();
			String ico=span.getBgImageUrl();
			if(ico!=null&&!span.isBgImageDrawn()&&url.compareTo(ico)==0){
				drawPageItem(span,canvas,paint,line,bitmap,true);
				if(mounted){
					span.setBgImageDrawn(true);
				}
				if (kind == 7) {
					drawSubItems(canvas,paint,(LineGroup)span);
				}
				break;
			}
			if (kind == 4) {
				TextBlock block = (TextBlock) line.owner;
				if (!block.isImageDrawn()
						&& url.compareTo(block.getSpanText()) == 0) {
					if (surface == null) {
						break;
					}
					drawPageItem(block, canvas, paint, line, bitmap, false);
					if (mounted) {
						block.setImageDrawn(true);
					}
					break;
				}
			}else if(kind == 7){
				LineGroup group = (LineGroup) line.owner;
				List<TextSpan> subs = group.getChildren();
				for (TextSpan child : subs) {
					if (child.getKind() == 4) {
						TextBlock block = (TextBlock) child;
						if (!block.isImageDrawn()
								&& url.compareTo(block.getSpanText()) == 0) {
							if (surface == null) {
								break;
							}
							// A group child image is repainted at its first chunk's position.
							drawPageItem(block, canvas, paint, block.getChunks()
									.get(0), bitmap,false);
							if (mounted) {
								block.setImageDrawn(true);
							}
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * Clears the item's area (down to its descent) with the page background, repaints the element
	 * or image over it, then posts an invalidate so the view shows the change made from the loader
	 * callback.
	 */
	private void drawPageItem(TextSpan span,Canvas canvas,Paint paint,TextLine line,Bitmap bitmap,boolean drawElement){
		float top=toScreenY(line.top)+line.contentHeight+line.descent;
		DrawUtils.drawBackgroundClip(canvas, paint, line.left,toScreenY(line.top), line.left+line.advance, top);
		if(drawElement){
			drawElement(canvas, line, paint, span, bitmap);
		}else{
			drawImageItem(canvas,line,paint,bitmap);
		}
		ReadPageView.getInstance().postInvalidate();
	}

	/**
	 * Returns null for an empty page or when no start line is found; otherwise returns {Integer
	 * position, String text}. Without a positioned line, the next positioned line after the page
	 * (or, failing that, the last one before it) supplies both values, and the text is that line's
	 * text alone. Otherwise the line at rangeLine, or the first child line of its group, gives the
	 * position, and getSelectedText supplies the text.
	 */
	public Object[] getSelectionInfo(){
		Object[] returns=null;
		if(lines.size()==0){
			return returns;
		}
		TextLine lineStart=null;
		boolean getText=rangeLine==-1;
		if(getText){
			lineStart=findNextLine(null);
		}else{
			lineStart=lines.get(rangeLine);
			if(lineStart.owner.getKind()==7){
				lineStart=findFirstLineOf((LineGroup)lineStart.owner);
			}
		}
		if(lineStart==null){
			return returns;
		}
		String selectedText=getText?lineStart.getText():getSelectedText();
		returns=new Object[2];
		//拼接段落首行位置和label起始位置
		returns[0]=lineStart.owner.getContentStart()+lineStart.startIndex-lineStart.owner.getStartIndex();
		returns[1]=selectedText;
		return returns;
	}
	/**
	 * Joins the text of every positioned line on the page. A group adds each non-image child's
	 * slice of the group's raw text, each followed by a newline. A plain line adds its slice, plus
	 * a newline when its owner differs from the previous line's owner.
	 */
	private String getSelectedText(){
		String retu="";
		if(lines.size()==0){
			return retu;
		}
		StringBuilder text=new StringBuilder();
		TextSpan para=null;
		for(TextLine line:lines){
			TextSpan span=line.owner;
			if(span.getContentStart()==-1){
				continue;
			}
			byte kind=span.getKind();
			if(kind==7){
				LineGroup group=(LineGroup)span;
				List<TextSpan> subs=group.getChildren();
				for(TextSpan child:subs){
					if(child.getContentStart()==-1){
						continue;
					}
					if(child.getKind()!=4){
						text.append(span.getRawText().substring(child.getStartIndex(),child.getEndIndex()));
						text.append("\n");
					}
				}
			}else{
				text.append(span.getRawText().substring(line.startIndex,line.endIndex));
			}
			if(para!=null&&!para.equals(span)&&kind!=7){
				text.append("\n");
			}
			para=span;
		}
		retu=text.toString();
		return retu;
	}
	/**
	 * Walks forward along next from the page's last owner to the first span with a position and
	 * chunks, and takes its first line. Failing that, it walks up parent from the first owner and
	 * takes the last line. It returns the argument unchanged, null in practice, when neither walk
	 * finds one.
	 */
	private TextLine findNextLine(TextLine line){
		boolean found=false;
		TextSpan span=lines.get(lines.size()-1).owner;
		while((span=span.next)!=null){
			if(span.getContentStart()!=-1&&span.getChunks().size()>0){
				if(span.getKind()==7){
					line=findFirstLineOf((LineGroup)span);
				}else{
					line=span.getChunks().get(0);
				}
				found=true;
				break;
			}
		}
		//向前查找最后一行
		if(!found){
			span=lines.get(0).owner;
			while((span=span.parent)!=null){
				if(span.getContentStart()!=-1&&span.getChunks().size()>0){
					if(span.getKind()==7){
						line=findLastLineOf((LineGroup)span);
					}else{
						line=span.getChunks().get(span.getChunks().size()-1);
					}
					break;
				}
			}
		}
		return line;
	}
	/**
	 * Falls back to a synthetic line owned by the group at its start index, so it never returns
	 * null.
	 */
	private TextLine findFirstLineOf(LineGroup group){
		List<TextSpan> subs=group.getChildren();
		TextLine first=null;
		for(TextSpan span:subs){
			if(span.getContentStart()!=-1&&span.getChunks().size()>0){
				first=span.getChunks().get(0);
				break;
			}
		}
		if(first==null){
			first=new TextLine();
			first.owner=group;
			first.startIndex=group.getStartIndex();
		}
		return first;
	}
	/**
	 * Unlike findFirstLineOf, it returns null when no child has a position and chunks.
	 */
	private TextLine findLastLineOf(LineGroup group){
		TextLine selected=null;
		List<TextSpan> subs=group.getChildren();
		for(int i=subs.size()-1;i>=0;i--){
			TextSpan span=subs.get(i);
			if(span.getContentStart()!=-1&&span.getChunks().size()>0){
				selected=span.getChunks().get(span.getChunks().size()-1);
				break;
			}
		}
		return selected;
	}
	/**
	 * Half-open test on the page's content range; always false while no positioned line has been
	 * added.
	 */
	public boolean isInRange(int i){
		return rangeStart!=-1&&i>=rangeStart&&i<rangeEnd;
	}
	public int getRangeStart(){
		return rangeStart;
	}
	/**
	 * True only when every line with an owner has kind 5 or 10; lines without an owner are
	 * skipped, and an empty page yields true.
	 */
	public boolean isTextOnly(){
		boolean yes=true;
		for(TextLine line:lines){
			if(line.owner==null){
				continue;
			}
			byte kind=line.owner.getKind();
			if(kind==7){
				yes=false;
				break;
			}
			if(!isBreakType(kind)){
				yes=false;
				break;
			}
		}
		return yes;
	}
	private boolean isBreakType(byte kind){
		return kind==5||kind==10;
	}
	/**
	 * The bottom-aligned case returns the gap left below content; otherwise the full usable height
	 * minus bottomMargin.
	 */
	public float getRemainingHeight(){
		MeasureTool mt=MeasureTool.getInstance();
		return bottomAligned?trailingGap:mt.getContentHeight()-bottomMargin;
	}
	public void setBottomAligned(boolean bottomAligned) {
		this.bottomAligned=bottomAligned;
	}
	public List<TextLine> getLines() {
		return lines;
	}

	public boolean getLoaded() {
		return loaded;
	}
	public void setLoaded(boolean loaded) {
		this.loaded=loaded;
	}
	public void onAttach() {
	}
	/**
	 * Resets layout and range state for refilling. pageTop is reset by the next addLine on an
	 * empty page, while the surface, notes and matched flag are kept.
	 */
	public void clear() {
		contentHeight=0;
		trailingGap=0;
		rangeStart=-1;
		rangeEnd=-1;
		rangeLine=-1;
		charCount=0;
		hasPicture=false;
		firstLineY=-1;
		lastLineY=-1;
		lines.clear();
	}
	/**
	 * Repaints only when a buffer is already held; it never acquires one.
	 */
	public void prepare(){
		if(surface!=null){
			acquireSurface();
		}
	}
	/**
	 * Forces matched and paints the cover overlay over the existing bitmap without repainting the
	 * lines.
	 */
	public void refreshSurface(){
		if(surface!=null){
			this.matched=true;
			drawOverlay(surface.getCanvas(),surface.getPaint(),matched);
		}
	}
	/**
	 * Synchronized with releaseSurface so a buffer is not returned to the pool while it is being
	 * painted. An existing buffer is reused; the paint is reset, then the whole page is drawn.
	 */
	public void acquireSurface(){
		synchronized(this){
			if(surface==null){
				surface=BitmapPool.getInstance().acquire();
			}
			applyDefaultPaint(surface.getPaint());
			draw(surface.getCanvas(),surface.getPaint());
		}
	}
	/**
	 * The field is cleared before the buffer goes back to the pool, so isRecycle and
	 * onBitmapLoaded already see no surface.
	 */
	public void releaseSurface(){
		synchronized(this){
			if(surface!=null){
				PageBuffer s=surface;
				surface=null;
				BitmapPool.getInstance().recycle(s);
			}
		}
	}
	/**
	 * The cover bitmap is drawn at a horizontal offset only when MeasureTool is enabled and a
	 * highlight matched.
	 */
	protected void drawOverlay(Canvas canvas, Paint paint, boolean matched) {
		MeasureTool mt=MeasureTool.getInstance();
		if(mt.isEnabled()&&matched){
            canvas.drawBitmap(mt.getCoverBitmap(),mt.getOffsetAdjust(),0,paint);
        }
	}
	/**
	 * Draws the first-line note, the corner title, the centered progress and the time on the
	 * footer baseline, then restores default paint. Example: progress 0.4567 prints --45.67%--. A
	 * negative progress (no usable first line) prints nothing.
	 */
	protected void  drawFooter(Canvas canvas, Paint paint,MeasureTool mt){
		paint.setTextSize(mt.getSmallFontSize());
		paint.setColor(mt.getPageConfig().headerColor);
		drawFirstLineNote(canvas,paint);
		paint.setTextSize(mt.getSmallFontSize());
		paint.setColor(mt.getPageConfig().headerColor);
		float y=mt.getScreenHeight()-mt.getFooterPaddingValue();
		//书名或者章节名
		DrawUtils.drawCorners(canvas,mt.getPageHorizontalSpacing(),y,paint);
		//进度
		float progress=computeFirstLineY(lines.size()>0?lines.get(0):null);
		String extra=null;
		if(progress>=0){
			extra="--"+new DecimalFormat("0.00").format(progress*100)+"%"+"--";
		}
		if(extra!=null&&extra.length()>0){
			DrawUtils.drawCenteredText(canvas,extra,y,paint);
		}
		//时间
		DrawUtils.drawTime(canvas,mt.getScreenWidth()-mt.getPageHorizontalSpacing(),y,paint);
		applyDefaultPaint(paint); 
	}
	/**
	 * Uses the cached value if present; otherwise it asks ReaderControl for progress at paragraph
	 * level plus the line's end index, with -1 as the first argument. line must not be null, which
	 * draw ensures by calling it only for a non-empty page.
	 */
	private float computeLastLineY(TextLine line){
		float progress=0;
		if(lastLineY!=-1){
			progress=lastLineY;
		}else{
			TextSpan s=line.owner;
			Node2 n=s.getParagraph().metrics;
			int level=n.level+line.endIndex;
			this.lastLineY=progress=ReaderControl.getInstance().getProgressAt(-1,level);
		}
		return progress;
	}
	/**
	 * Returns the cached value or -1 when the line, owner or paragraph is missing; otherwise it
	 * caches the progress at the paragraph end and level plus the line's start index.
	 */
	private float computeFirstLineY(TextLine line){
		float progress=0;
		if(firstLineY!=-1){
			progress=firstLineY;
		}else{
			if(line==null||line.owner==null||line.owner.getParagraph()==null){
				return firstLineY;
			}
			Node2 n=line.owner.getParagraph().metrics;
			int level=n.level+line.startIndex;
			firstLineY=progress=ReaderControl.getInstance().getProgressAt(n.getEnd(),level);
		}
		return progress;
	}
	public float getFirstLineY(){
		return firstLineY;
	}
	public void drawFirstLineNote(Canvas canvas,Paint paint){
		if(lines.size()>0){
			DrawUtils.drawNote(canvas,paint,lines.get(0));
		}
	}
	/**
	 * Requires a held surface; calling it after releaseSurface or before acquireSurface throws a
	 * NullPointerException.
	 */
	public Bitmap getBitmap(){
		return surface.getBitmap();
	}
	public boolean getMatched() {
		return matched;
	}
	public int getCharCount() {
		return charCount;
	}
	public boolean getVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * Debug dump: the content height, then one line of text per layout line, with two leading
	 * spaces on lines whose index is 0.
	 */
	@Override
	public String toString(){
		StringBuilder txt=new StringBuilder("Page:"+this.contentHeight);
		txt.append('\n');
		for(int i=0;i<this.lines.size();i++){
			TextLine tl=lines.get(i);
			if(tl.index==0){
				txt.append("  ");
			}
			txt.append(tl.getText());
			txt.append('\n');
		}
		return txt.toString();
	}
}
