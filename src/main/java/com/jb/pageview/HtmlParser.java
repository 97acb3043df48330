/*
 * Runs HtmlHandler over markup with a SAX parser and builds span lists for the reader in three
 * ways: from markup, as a single image placeholder, or by splitting plain text at separator
 * characters. Each builder returns an Object array whose first element is the span list and second
 * the id map; loadContent adds the image source list as a third.
 */
package com.jb.pageview;

import android.app.Activity;
import android.widget.Toast;

import com.norrobex.util.PacketWriter;
import com.norrobex.util.StorageUtil;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.TextBlock;
import com.jb.text.layout.TextParagraph;
import com.jb.text.layout.TextRun;
import com.jb.text.layout.TextSpan;
import com.jb.reader.ReaderControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HtmlParser
{
	public static boolean parseHtml(final Activity activity, String input,
			List<TextSpan> blockElements, HashMap<String, TextSpan> elementsById,
			List<String> imageSources)
	{
		HtmlHandler handler = new HtmlHandler(blockElements, elementsById, imageSources);
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(handler);
			// 外部实体一律解析为空内容
			reader.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					// Every external entity resolves to empty input, so nothing outside the given
					// string is read while parsing.
					return new InputSource(new StringReader(""));
				}
			});
			ByteArrayInputStream ins = new ByteArrayInputStream(input.getBytes());
			reader.parse(new InputSource(ins));
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			// The error message is shown as a short toast posted through runOnUiThread so it can
			// be raised from any calling thread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// An exception leaves parsedOk false because endDocument never finished, and on any
		// failure the caller's collections are emptied so no partial result survives.
		if (!handler.parsedOk)
		{
			blockElements.clear();
			elementsById.clear();
			imageSources.clear();
		}
		return handler.parsedOk;
	}

	public static Object[] loadContent(Activity context, String str, int bookId, int chapterIndex)
	{
		String tempString = str;
			ArrayList<TextSpan> elements = new ArrayList<>();
			HashMap<String, TextSpan> elementsById = new HashMap<String, TextSpan>();
			ArrayList<String> imageSources = new ArrayList<String>();
			// 测试代码添加开始：
			if (PageRenderer.debugDraw && bookId == 224275)
			{
				try
				{
					String mSourcePath = StorageUtil.getSdcardPath() + "/NorroBex/testread.html";
					PacketWriter bao = new PacketWriter();
					DataInputStream ds = null;
					FileInputStream fins = null;
					try
					{
						fins = new FileInputStream(mSourcePath);
						ds = new DataInputStream(fins);
						byte[] buffer = new byte[10240];
						int len;
						try
						{
							// Copies the file in 10240-byte chunks until read returns -1; an
							// IOException mid-read keeps the bytes copied so far.
							while (true)
							{
								len = ds.read(buffer);
								if (len == -1)
								{
									break;
								}
								bao.write(buffer, 0, len);
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						byte[] bookData = bao.toByteArray();
						// Bytes are decoded with the platform default charset.
						tempString = new String(bookData);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						return null;
					}
					finally
					{
						try
						{
							if (ds != null)
							{
								ds.close();
							}
							if (bao != null)
							{
								bao.close();
							}
							if (fins != null)
							{
								fins.close();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The array is returned even when parsing fails, in which case its three collections
			// are empty.
			parseHtml(context, tempString, elements, elementsById, imageSources);
			return new Object[] { elements, elementsById, imageSources };
	}

	/**
	 * Builds a one-span layout for an image: a TextBlock whose text is the single character 图
	 * unless content is given, in which case content's string becomes the text and is fully
	 * selected.
	 */
	public static Object[] createPlaceholder(int iWidth, int iHeigth, Object content)
	{
		List<TextSpan> tSpanList = new ArrayList<TextSpan>();
		HashMap<String, TextSpan> span = new HashMap<String, TextSpan>();
		// 构造placeholder的block
		TextBlock pBlock = new TextBlock("图", 0, 1);
		pBlock.setBookImage(true);
		if (content != null)
		{
			pBlock.setText(content.toString());
			pBlock.setSelection(0, pBlock.getRawText().length());
		}
		pBlock.setWeight(2);
		// Both dimensions are converted with the same weight 2 the block carries, and the block
		// holds content position 0..1.
		float wf = TextSpan.sizeFor(2, iWidth);
		float hf = TextSpan.sizeFor(2, iHeigth);
		pBlock.setWidthScale(wf);
		pBlock.setHeightScale(hf);
		pBlock.setContentStart(0);
		pBlock.setContentEnd(1);
		tSpanList.add(pBlock);
		return new Object[] { tSpanList, span };
	}

	/**
	 * Splits str into TextRuns at every character TextParagraph.isSpaceChar accepts, chained
	 * behind an optional title run; the returned id map is always empty.
	 */
	public static Object[] splitText(String title, String str)
	{
		List<TextSpan> textList = new ArrayList<TextSpan>();
		HashMap<String, TextSpan> textMap = new HashMap<String, TextSpan>();
		TextRun first = null;
		if (title != null && title.length() > 0)
		{
			TextRun textRun = new TextRun(title, 0, title.length());
			MeasureTool measure = MeasureTool.getInstance();
			// The title is scaled by the ratio of line height to font size and marked to use the
			// full height.
			textRun.setSizeRatio(measure.getLineHeight() / measure.getFontSize());
			textRun.setColor(-1);
			textList.add(textRun);
			textRun.setContentStart(0);
			textRun.setContentEnd(title.length());
			textRun.setUseFullHeight(true);
			first = textRun;
		}
		int last = 0;
		for (int i = 0; i < str.length(); ++i)
		{
			char c = str.charAt(i);
			if (TextParagraph.isSpaceChar(c))
			{
				// Consecutive separators produce no empty runs: for "ab  cd" the segments are 0..2
				// and 4..6.
				if (i - last > 0)
				{
					first = appendSegment(str, textList, first, last, i);
				}
				last = i + 1;
			}
		}
		// Text after the last separator becomes the final run.
		if (last < str.length())
		{
			first = appendSegment(str, textList, first, last, str.length());
		}
		return new Object[] { textList, textMap };
	}

	/**
	 * Creates the run for str from begin to end with a first-line indent of -2, links it after
	 * firstRun and returns it as the new tail.
	 */
	private static TextRun appendSegment(String str, List<TextSpan> textList,
			TextRun firstRun, int begin, int end)
	{
		TextRun textRun = new TextRun(str, begin, end);
		textRun.setFirstLineIndent(-2);
		TextSpan.link(firstRun, textRun);
		textList.add(textRun);
		// With the secondary queue the content start is the character offset; otherwise it follows
		// the previous run's content end, or 0 for the very first run.
		if (ReaderControl.useSecondaryQueue)
		{
			// 设置TextRun的逻辑顺序
			textRun.setContentStart(begin);
		}
		else
		{
			if (firstRun == null)
			{
				// 处理了第一个
				textRun.setContentStart(0);
			}
			else
			{
				textRun.setContentStart(firstRun.getContentEnd());
			}
		}
		return textRun;
	}
}
