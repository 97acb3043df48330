/*
 * Holds the five display strings for one comic in category and recommendation lists. The fields
 * are package-private so ComicInfo can fill them directly, and the JSON constructor reads the same
 * keys. A null object leaves every field null.
 */
package app.activity.mbook.business.comic;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画item，包含 分类和推荐漫画列表
 */
public class ComicItem
{

	String comicId;
	String comicName;
	String comicCover;
	String author;
	String latestChapter;
	
	/**
	 * Used when the caller sets the fields itself, as ComicInfo does for recommended comics.
	 */
	public ComicItem()
	{
	}

	public ComicItem(JSONObject obj) throws JSONException
	{
		if (obj != null)
		{
			comicId = DCBase.getString("comicId", obj);
			comicName = DCBase.getString("comicName", obj);
			comicCover = DCBase.getString("comicCover", obj);
			author = DCBase.getString("author", obj);
			latestChapter = DCBase.getString(
					"lattestChapter", obj);
		}
	}

	public String getComicId()
	{
		return comicId;
	}

	public String getComicName()
	{
		return comicName;
	}

	public String getComicCover()
	{
		return comicCover;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getLatestChapter()
	{
		return latestChapter;
	}

}
