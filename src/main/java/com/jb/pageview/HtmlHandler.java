/*
 * Turns the SAX events of a small HTML-like markup into layout spans for the page view. Each start
 * tag reads shared attributes, falling back to the CSS class values from CssManager, and appends
 * attribute strings to one shared text buffer, recording their ranges on the span. Character data
 * goes into the same buffer and extends the open inline span. Spans go either into the caller's
 * block list or onto an inline stack that endElement pops, and closing a div moves the blocks
 * after it into its LineGroup. At the end of the document every block receives the whole buffer as
 * its text and is chained to the next, and parsedOk is set only when no inline span is left open.
 */
package com.jb.pageview;

import com.norrobex.util.UrlParams;
import com.jb.text.layout.FillBlock;
import com.jb.text.layout.FlowTextRun;
import com.jb.text.layout.LineGroup;
import com.jb.text.layout.RangeTextBlock;
import com.jb.text.layout.ReplacementSpan;
import com.jb.text.layout.SpacerBlock;
import com.jb.text.layout.TextBlock;
import com.jb.text.layout.TextRun;
import com.jb.text.layout.TextSpan;
import com.jb.css.CssManager;
import com.jb.css.StyleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HtmlHandler extends DefaultHandler
{
	// 解析是否成功
	boolean parsedOk = false;
	/**
	 * Single text store for the document: attribute strings (id, href, image sources, tips, alt,
	 * font) and character data are all appended here, and spans keep only start/end offsets into
	 * it.
	 */
	StringBuffer textBuffer = new StringBuffer();
	/**
	 * Caller-owned list that receives each non-empty bgsrc and img src in the order the tags are
	 * met.
	 */
	List<String> imageSources = null;

	HashMap<String, TextSpan> elementsById;
	List<TextSpan> blockElements;
	/**
	 * Most recent span given a content position (img, p, or an empty div); inheritIndent starts
	 * the next such span at its content end.
	 */
	TextSpan lastElement = null;

	// 用于匹配标签对的堆栈
	List<TextSpan> inlineElements = new ArrayList<TextSpan>();

	public HtmlHandler(List<TextSpan> blockElements, HashMap<String, TextSpan> elementsById,
			List<String> imageSources)
	{
		this.blockElements = blockElements;
		this.elementsById = elementsById;
		this.imageSources = imageSources;
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		// An inline span still on the stack means a start tag was never matched by its end tag, so
		// the parse is marked failed and the block list is left for the caller to clear.
		parsedOk = inlineElements.size() == 0;
		int count = blockElements.size();
		if (parsedOk && count > 0)
		{
			String text = textBuffer.toString();
			TextSpan element = blockElements.get(0);
			element.setText(text);
			// Each block shares the same buffer text and is linked to the one before it, so blocks
			// A, B, C form the chain A→B→C in document order.
			for (int i = 1; i < count; ++i)
			{
				TextSpan groupChild = blockElements.get(i);
				groupChild.setText(text);
				TextSpan.link(element, groupChild);
				element = groupChild;
			}
		}
	}

	/**
	 * Resolution order: an explicit attribute wins (parsed by UrlParams.parseInt with ini passed
	 * along), then a non-null CSS style value, then ini; with no color attribute and no style,
	 * color stays 0.
	 */
	private int parseIntAttr(String str, Integer defVale,int ini){
		if (str != null)
		{
			ini = UrlParams.parseInt(str, ini);
		} else {
			if(defVale!=null)
				ini = defVale;
		}
		return ini;
	}
	
	private float parseFloatAttr(String str,Float defVale,float ini){
		if (str != null)
		{
			ini = UrlParams.parseFloat(str, ini);
		} else {
			if(defVale!=null)
				ini = defVale;
		}
		return ini;
	}
	
	/**
	 * Same lookup as parseIntAttr but yields true only for the value 1, so an attribute of 2 or a
	 * style value of 0 both give false.
	 */
	private boolean parseBoolAttr(String str,Integer defVale,int ini){
		if (str != null)
		{
			ini = UrlParams.parseInt(str, ini);
		} else {
			if(defVale!=null)
				ini = defVale;
		}
		return ini ==1;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		TextSpan tSpan = null;
		//判断上一个值
		TextSpan lastPsan = lastInline();
		// A new tag may start only when no inline span is pending or the pending one is kind 7;
		// otherwise a SAXException aborts the whole parse.
		if(lastPsan!=null){
			if(lastPsan.getKind()!=7){
				String info = "错误的布局，当前有一个非DIV标签解析没有结束。"+qName;
				throw new SAXException(info);
			}
		}
		//解析公共属性
		StyleItem style = CssManager.getItem(atts.getValue("class"));
		
		// Margin top, margin bottom and bgcolor have no CSS fallback, and size, width and height
		// default to 1 when neither source gives a value.
		int color = parseIntAttr(atts.getValue("color"),style == null ? null : style.getColor(),0);
		float size = parseFloatAttr(atts.getValue("size"),style == null ? null : style.getSize(),1f);
		float marginLeft = parseFloatAttr(atts.getValue("marginleft"),style == null ? null : style.getMarginLeft(),0);
		float marginRight = parseFloatAttr(atts.getValue("marginright"),style == null ? null : style.getMarginRight(),0);
		float marginTop = parseFloatAttr(atts.getValue("margintop"),null,0);
		float marginBottom = parseFloatAttr(atts.getValue("marginbottom"),null,0);
		int sizeType = parseIntAttr(atts.getValue("sizetype"),style == null ? null : style.getSizeType(),1);
		boolean canmix = parseBoolAttr(atts.getValue("canmix"),style == null ? null : style.getCanmix(),0);//可以和上一个节点混排
		int align = parseIntAttr(atts.getValue("align"),style == null ? null : style.getAlign(),1);
		int bgColor = parseIntAttr(atts.getValue("bgcolor"),null,0);
		float width = parseFloatAttr(atts.getValue("width"),style == null ? null : style.getWidth(),1f);
		float height = parseFloatAttr(atts.getValue("height"),style == null ? null : style.getHeight(),1f);
		//分类处理
		String id = atts.getValue("id");//ID保存在CLIPRANGE
		int idStart = 0;
		int idEnd = 0;
		// Each non-empty string attribute is appended to the buffer before the span is built and
		// its start/end range is stored on the span afterwards; an absent attribute keeps the
		// empty range 0..0.
		if(id!=null && id.length()!=0){
			idStart = textBuffer.length();
			textBuffer.append(id);
			idEnd = textBuffer.length();
		}
		String link = atts.getValue("href");
		int linkStart = 0;
		int linkEnd = 0;
		if(link!=null && link.length()!=0){
			linkStart = textBuffer.length();
			textBuffer.append(link);
			linkEnd = textBuffer.length();
		}
		String bgimg = atts.getValue("bgsrc");//bg图片保存在wordRange
		int bg_start = 0;
		int bg_end = 0;
		if(bgimg!=null && bgimg.length()!=0){
			imageSources.add(bgimg);
			bg_start = textBuffer.length();
			textBuffer.append(bgimg);
			bg_end = textBuffer.length();
		}
		String nextTips = atts.getValue("alignleft");//下一个tips保存在NEXT
		int nextStart = 0;
		int nextEnd = 0;
		if(nextTips!=null && nextTips.length()!=0){
			nextStart = textBuffer.length();
			textBuffer.append(nextTips);
			nextEnd = textBuffer.length();
		}
		String prevTips = atts.getValue("alignright");//上一个tips保存在PREV
		int prevStart = 0;
		int prevEnd = 0;
		if(prevTips!=null && prevTips.length()!=0){
			prevStart = textBuffer.length();
			textBuffer.append(prevTips);
			prevEnd = textBuffer.length();
		}
		switch(qName){
		case "img":
			// Images re-read sizetype with a default of 2 instead of 1 when neither attribute nor
			// style supplies it.
			sizeType = parseIntAttr(atts.getValue("sizetype"),style == null ? null : style.getSizeType(),2);
			float spacing = parseFloatAttr(atts.getValue("spacing"),null,-1f);
			int src_start = 0;
			int src_end = 0;
			String src = atts.getValue("src");
			if(src!=null && src.length()!=0){
				imageSources.add(src);
				src_start = textBuffer.length();
				textBuffer.append(src);
				src_end = textBuffer.length();
			}
			int txt_start = 0;//alt
			int txt_end = 0;
			String alt = atts.getValue("alt");
			if(alt!=null && alt.length()!=0){
				txt_start = textBuffer.length();
				textBuffer.append(alt);
				txt_end = textBuffer.length();
			}
			// The alt text range becomes the block's range and the src range its selection.
			TextBlock img = new TextBlock(null,txt_start, txt_end);
			img.setSelection(src_start,src_end);
			img.setWidthScale(width);
			img.setHeightScale(height);
			img.setColor(color);
			img.setSpacingRatio(spacing);
			inheritIndent(img);
			// An image occupies exactly one content position after the previous positioned span,
			// e.g. after a paragraph whose content ends at 5 it takes 5..6.
			img.setContentEnd(img.getContentStart() + 1);
			lastElement = tSpan = img;
			addElement(img);
			break;
		case "br":
			tSpan = new ReplacementSpan(null,0, 0);
			addElement(tSpan);
			break;
		case "hr":
			boolean hrvid = parseBoolAttr(atts.getValue("bold"),style == null ? null : style.getBold(),0);
			SpacerBlock hr = new SpacerBlock(null, 0, 0);
			tSpan = hr;
			hr.setColor(color);
			hr.setBold(hrvid);
			addElement(tSpan);
			break;
		case "div":
			int gravity = parseIntAttr(atts.getValue("gravity"),style == null ? null : style.getGravity(),1);
			// The group starts with range -1..-1; its children are attached only when its end tag
			// is seen.
			LineGroup lGroup = new LineGroup(null,-1, -1);
			tSpan = lGroup;
			lGroup.setWidthScale(width);
			lGroup.setHeightScale(height);
			lGroup.setAlign(gravity);
			addElement(tSpan);
			break;
		case "pr":
		{
			FillBlock pFill = new FillBlock(null,0, 0);
			tSpan = pFill;
			addElement(tSpan);
			break;
		}
		case "p":
			//文本相关的属性
			TextRun run;
			if (true) {
				//文本注释
				String word = null;
				int start1 = 0;
				int end1 = 0;
				int start2 = 0;
				int end2 = 0;
				word = atts.getValue("alt");
				//alt文本之后追加“注”
				if(word!=null){
					if(word.length()!=0){
						start1 = textBuffer.length();
						textBuffer.append(word);
						word = "注";
						start2 = textBuffer.length();
						textBuffer.append(word);
						end2 = textBuffer.length();
						end1 = start2;
					}
				}
				String fontName = null;
				int font_start = 0;
				int font_end = 0;
				fontName = atts.getValue("font");
				if(fontName!=null){
					if(fontName.length()!=0){
						font_start = textBuffer.length();
						textBuffer.append(fontName);
						font_end = textBuffer.length();
					}
				}
				boolean vertical = parseBoolAttr(atts.getValue("vertical"),style == null ? null : style.getVertical(),0);
				boolean italic = parseBoolAttr(atts.getValue("italic"),style == null ? null : style.getItalic(),0);
				boolean bold = parseBoolAttr(atts.getValue("bold"),style == null ? null : style.getBold(),0);
				int decoration = parseIntAttr(atts.getValue("line"),style == null ? null : style.getLine(),0);
				float lineSpacing = parseFloatAttr(atts.getValue("linespace"),null,-1f);
				float paragraphSpacing = parseFloatAttr(atts.getValue("paragraphspace"),null,-1f);
				// Vertical wins over an alt note; a plain run starts at the current buffer end
				// with end -1, which characters later raises to the buffer length.
				if (vertical)
				{
					run = new FlowTextRun(null,textBuffer.length(), -1);
				}
				else if (end1 > start1)
				{
					RangeTextBlock tip = new RangeTextBlock(null,
							start2, end2);
					tip.setSelection(start1, end1);
					run = tip;
				}
				else
				{
					run = new TextRun(null,textBuffer.length(), -1);
				}
				tSpan = run;
				run.setColor(color);
				run.setBold(bold);
				run.setItalic(italic);
				run.setDecoration(decoration);
				run.setFixedLineSpacing(lineSpacing);
				run.setFixedParagraphSpacing(paragraphSpacing);
				run.setFontRange(font_start, font_end);
				// Skew is applied only to italic runs, with -0.25 passed as the fallback value to
				// UrlParams.parseFloat.
				if(italic){
					float skewx = UrlParams.parseFloat(atts.getValue("skew"),-0.25f);
					run.setSkewX(skewx);
				}
			}
			
			// paddingleft is used as the first-line indent and defaults to -2 when neither
			// attribute nor style sets it; padding bottom has no CSS fallback.
			float paddingleft = parseFloatAttr(atts.getValue("paddingleft"),style == null ? null : style.getPaddingLeft(),-2f);
			float paddingright = parseFloatAttr(atts.getValue("paddingright"),style == null ? null : style.getPaddingRight(),0f);
			float paddingtop = parseFloatAttr(atts.getValue("paddingtop"),style == null ? null : style.getPaddingTop(),0f);
			float paddingbottom = parseFloatAttr(atts.getValue("paddingbottom"),null,0f);
			run.setFirstLineIndent(paddingleft);
			run.setPaddingRightRatio(paddingright);
			run.setPaddingTopRatio(paddingtop);
			run.setPaddingBottomRatio(paddingbottom);
			inheritIndent(tSpan);
			lastElement = tSpan;
			addElement(tSpan);
			break;
		case "html":
			//不用解析
			break;
		default://TEXT
		{
			//创建text对象
			TextRun textRun = new TextRun(null,textBuffer.length(),-1);
			tSpan = textRun;
			// Unknown tags become plain text runs of kind 100, which is not a block kind, so they
			// wait on the inline stack and collect character data until their end tag.
			textRun.setKind((byte) 100);
			addElement(tSpan);
			break;
		}
		}
		//赋予公共属性,记录起始坐标
		if(tSpan!=null){
			tSpan.setTag(qName);
			//公共属性
			tSpan.setVisible(canmix);
			tSpan.setMode(align);
			tSpan.setLinkRange(linkStart, linkEnd);
			tSpan.setBgColor(bgColor);
			tSpan.setBgImageRange(bg_start, bg_end);
			tSpan.setSizeRatio(size);
			tSpan.setWeight(sizeType);
			
			tSpan.setMarginLeftRatio(marginLeft);
			tSpan.setMarginRightRatio(marginRight);
			tSpan.setMarginTopRatio(marginTop);
			tSpan.setMarginBottomRatio(marginBottom);
			tSpan.setNextRange(nextStart,nextEnd);
			tSpan.setPrevRange(prevStart,prevEnd);
			tSpan.setClipRange(idStart,idEnd);
			//解析ID
			if(idEnd > idStart){
				elementsById.put(id,tSpan);
			}
		}
	}

	/**
	 * Gives span the next logical content position: 0 for the first positioned span, otherwise the
	 * content end of lastElement; callers set the span's content end afterwards.
	 */
	private void inheritIndent(TextSpan span)
	{
		if (lastElement == null)
		{
			span.setContentStart(0);
		}
		else
		{
			span.setContentStart(lastElement.getContentEnd());
		}
	}

	/**
	 * Block kinds go straight into the caller's list; every other span waits on the inline stack
	 * until its matching end tag.
	 */
	private void addElement(TextSpan span)
	{
		if (isBlockElement(span))
		{
			blockElements.add(span);
		}
		else
		{
			inlineElements.add(span);
		}
	}

	private TextSpan lastInline()
	{
		return inlineElements.size() == 0 ? null : inlineElements.get(inlineElements.size() - 1);
	}

	/**
	 * Searches from the end so the innermost open div is found; returns -1 when no block is kind
	 * 7.
	 */
	private int findDivIndex()
	{
		int index = blockElements.size() - 1;
		for (; index >= 0; index--)
		{
			if (blockElements.get(index).getKind() == 7)
			{
				return index;
			}
		}
		return index;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		
		//检查当前是不是PAGE结束标签
		
		if (qName.equals("div"))
		{
			int index = findDivIndex();
			if (index < 0)
			{
				String  msg = "错误的布局，当前正处理page标签的结束流程，但在标队列里面找不到。";
				throw new SAXException(msg+qName);
			}
			// Removing at i and stepping i and textCount back keeps i on the next element, so
			// every block after the div moves into the group in order; with blocks [D, a, b] the
			// group gets a then b and the list becomes [D].
			int textCount = blockElements.size();
			LineGroup iGroup = (LineGroup) blockElements.get(index);
			int count = 0;
			for (int i = index + 1; i < textCount; ++i)
			{
				TextSpan tSpan = blockElements.remove(i);
				iGroup.addChild(tSpan);
				textCount--;
				i--;
				++count;
			}
			// A div with no child blocks takes one content position of its own, like an image.
			if (count == 0)
			{
				inheritIndent(iGroup);
				iGroup.setContentEnd(iGroup.getContentStart() + 1);
				lastElement = iGroup;
			}
		}
		else
		{
			TextSpan oldSpan = null;
			int count = inlineElements.size();
			if (count > 0)
			{
				oldSpan = inlineElements.get(count - 1);
				String tag = oldSpan.getTag();
				// Only the top of the stack is closed and only when its tag matches; a mismatched
				// end tag leaves the span open, which later makes endDocument report failure.
				if (!isBlockElement(oldSpan) && qName != null && tag != null
						&& qName.compareTo(tag) == 0)
				{
					// A span whose end is not before its start is promoted to the block list; a
					// text run that got no characters still has end -1, so its range is collapsed
					// to start..start and it is dropped.
					if (oldSpan.getStartIndex() <= oldSpan.getEndIndex())
					{
						blockElements.add(oldSpan);
					}
					else
					{
						oldSpan.setEndIndex(oldSpan.getStartIndex());
					}
					inlineElements.remove(count - 1);
				}
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
		// A chunk that is a lone newline or carriage return is skipped, so line breaks between
		// tags add no text.
		if ((start >= 0) && (length == 1) && ((ch[start] == '\n') || (ch[start] == '\r')))
		{
			return;
		}
		TextSpan txt = lastInline();
		// 不是块元素时，内容会追加到文字缓存中。
		if (txt != null && !isBlockElement(txt))
		{
				// Text with no open inline span, such as text directly inside a div, is not
				// stored; otherwise the span's end follows the buffer so consecutive chunks extend
				// one range.
				textBuffer.append(ch,start,length);
				txt.setEndIndex(textBuffer.length());
		}
	}

	/**
	 * Kinds 4, 5, 6, 7, 9 and 10 count as block spans; any other kind, including the 100 given to
	 * unknown tags, is inline.
	 */
	private boolean isBlockElement(TextSpan txt)
	{
		return txt.getKind() == 4 || txt.getKind() == 5
				|| txt.getKind() == 6
				|| txt.getKind() == 10 
				|| txt.getKind() == 7
				|| txt.getKind() == 9;
	}

}
