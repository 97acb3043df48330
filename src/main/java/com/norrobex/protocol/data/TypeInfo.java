/*
 * Parses a ranking or category entry from JSON: id, name, cover image, an optional list of books,
 * two numeric ids, a color, a css value and an image source. Fields are filled in a fixed order
 * inside one try block, so a JSONException stops the remaining assignments and leaves them at
 * their defaults.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜，小说分类
 */
public class TypeInfo implements DataInfo {

	
	public static final int TYPE_1 = 1;// 排行榜
	public static final int TYPE_2 = 2;// 类别榜
	private int id;
	private String name;
	private BCImage cover;
	private List<BookInfo> bookList;
	private int midid;
	private int largeid;

	public int getMidid() {
		return midid;
	}

	public int getLargeid() {
		return largeid;
	}

	public long getColor() {
		return color;
	}

	public int getCss() {
		return css;
	}

	public void setMidid(int midid) {
		this.midid = midid;
	}

	public void setLargeid(int largeid) {
		this.largeid = largeid;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCss(int css) {
		this.css = css;
	}

	private long color;
	private int css;
	private String imgSrc;

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public TypeInfo(JSONObject object) {
		if (object != null){
			try {
				id = DCBase.getInt("id", object);
				name = DCBase.getString("name", object);
				cover = DCBase.getBCImage(object);
				// A failure inside the book list skips everything after it, so midid, largeid, css
				// and imgSrc stay 0 or null and color stays 0 rather than receiving the fallback
				// value.
				setBookList(object);
				midid = DCBase.getInt("midid", object);
				largeid = DCBase.getInt("largeid", object);
				
				color = DCBase.getLong("color", object);
				// 未下发颜色时使用默认色
				if(color == -1)
					color = 1249329L;
				
				css = DCBase.getInt("css", object);
				imgSrc = DCBase.getString("imgsrc", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one BookInfo per array element in array order; when the booklist key is absent or
	 * JSON null, the existing list is left untouched, which after construction means null.
	 */
	public void setBookList(JSONObject object) throws JSONException {
			
			if(!object.isNull("booklist")){
				JSONArray arr = object.getJSONArray("booklist");
				List<BookInfo> books = new ArrayList<BookInfo>();
				JSONObject bObj = null;
				BookInfo book = null;
				for(int i = 0, len = arr.length(); i < len; i++){
					bObj = arr.getJSONObject(i);
					book = new BookInfo(bObj);
					books.add(book);
				}
				setBookList(books);
			}
			
		} 
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BCImage getCover() {
		return cover;
	}

	public void setCover(BCImage cover) {
		this.cover = cover;
	}

	public List<BookInfo> getBookList() {
		return bookList;
	}

	public void setBookList(List<BookInfo> bookList) {
		this.bookList = bookList;
	}
}
