package com.jb.error;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 对平台 XML pull 解析器的简单封装；文本事件按 6 报告，解析错误转为 ErrorCodeException。
 * 标签名和属性名按小写读取（调用方以小写比较，如 navpoint、playorder）。
 */
public class XmlTokenReader {

	/** 文本事件 */
	public static final int TEXT = 6;

	private XmlPullParser parser;

	public XmlTokenReader() throws ErrorCodeException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			throw new ErrorCodeException((byte) 1, e.getMessage());
		}
	}

	public void setInput(InputStream is, String encoding) throws ErrorCodeException {
		try {
			parser.setInput(is, encoding);
		} catch (XmlPullParserException e) {
			throw new ErrorCodeException((byte) 1, e.getMessage());
		}
	}

	private int map(int type) {
		return type == XmlPullParser.TEXT ? TEXT : type;
	}

	public int getEventType() throws ErrorCodeException {
		try {
			return map(parser.getEventType());
		} catch (XmlPullParserException e) {
			throw new ErrorCodeException((byte) 2, e.getMessage());
		}
	}

	public int next() throws ErrorCodeException, IOException {
		try {
			return map(parser.next());
		} catch (XmlPullParserException e) {
			throw new ErrorCodeException((byte) 2, e.getMessage());
		}
	}

	public String getName() {
		String name = parser.getName();
		return name == null ? null : name.toLowerCase();
	}

	public String getAttributeValue(String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase(name)) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	public String getText() {
		return parser.getText();
	}
}
