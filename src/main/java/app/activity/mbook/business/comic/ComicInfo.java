/*
 * Holds a comic's detail-page data read from a JSON "data" object. The string constructor parses
 * the whole response: the scalar fields, a "previewImages" string array and a "recommendComics"
 * list built into ComicItem objects. The JSONObject constructor reads only the scalar fields and
 * preview images, leaving introduction, firstChapterUrl and recommendComics null. In both,
 * exceptions are caught and printed, so fields parsed before a failure are kept.
 */
package app.activity.mbook.business.comic;

import android.text.TextUtils;

import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  ＊简介页信息model
 */
public class ComicInfo
{

	private String comicId;
	private String comicName;
	private String comicCover;
	private String author;
	private String price;
	private String status;
	private String latestChapter;
	private String introduction;
	private String firstChapterUrl;
	private String[] previewImages; // 预览图
	private ArrayList<ComicItem> recommendComics;

	/**
	 * Fields are read in order, so a missing "previewImages" array throws before "recommendComics"
	 * is reached and leaves that list null.
	 */
	public ComicInfo(String jsonStr)
	{
		if (!TextUtils.isEmpty(jsonStr))
		{
			try
			{
				JSONObject json = new JSONObject(jsonStr);
				JSONObject data = json.getJSONObject("data");
				comicId = DCBase.getString("comicId", data);
				comicName = DCBase.getString("comicName", data);
				comicCover = DCBase.getString("comicCover", data);
				author = DCBase.getString("author", data);
				price = DCBase.getString("price", data);
				status = DCBase.getString("status", data);
				latestChapter = DCBase.getString("lattestChapter", data);
				introduction = DCBase.getString("introduction", data);
				firstChapterUrl = DCBase.getString("firstChapterUrl", data);
				JSONArray imagesJsonArr = data.getJSONArray("previewImages");
				if (imagesJsonArr != null && imagesJsonArr.length() > 0)
				{
					// The array is sized to the JSON length, so index i in the JSON lands at index
					// i here; an empty array leaves previewImages null.
					previewImages = new String[imagesJsonArr.length()];
					for (int i = 0; i < imagesJsonArr.length(); i++)
					{
						String imageUrl = imagesJsonArr.getString(i);
						previewImages[i] = imageUrl;
					}
				}
		
				JSONArray recommendComicsArray = data.getJSONArray("recommendComics");
				if (recommendComicsArray != null && recommendComicsArray.length() > 0)
				{
					recommendComics = new ArrayList<ComicItem>();
					for (int i = 0; i < recommendComicsArray.length(); i++)
					{
						JSONObject comicobj = recommendComicsArray.getJSONObject(i);
						// ComicItem's fields are package-private, so they are set directly here
						// instead of through its JSON constructor.
						ComicItem comic = new ComicItem();
						comic.comicId = DCBase.getString("comicId", comicobj);
						comic.comicName = DCBase.getString("comicName", comicobj);
						comic.comicCover = DCBase.getString("comicCover", comicobj);
						comic.author = DCBase.getString("author", comicobj);
						comic.latestChapter = DCBase.getString("lattestChapter", comicobj);
						recommendComics.add(comic);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null object returns at once and leaves every field null.
	 */
	public ComicInfo(JSONObject data)
	{
		if (data == null)
		{
			return;
		}
		try
		{
			comicId = DCBase.getString("comicId", data);
			comicName = DCBase.getString("comicName", data);
			comicCover = DCBase.getString("comicCover", data);
			author = DCBase.getString("author", data);
			price = DCBase.getString("price", data);
			status = DCBase.getString("status", data);
			latestChapter = DCBase.getString("lattestChapter", data);
			JSONArray imagesJsonArr = data.getJSONArray("previewImages");
			if (imagesJsonArr != null && imagesJsonArr.length() > 0)
			{
				previewImages = new String[imagesJsonArr.length()];
				for (int i = 0; i < imagesJsonArr.length(); i++)
				{
					String imageUrl = imagesJsonArr.getString(i);
					previewImages[i] = imageUrl;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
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

	public String getPrice()
	{
		return price;
	}

	public String getLatestChapter()
	{
		return latestChapter;
	}

	public String getIntroduction()
	{
		return introduction;
	}
	
	public String getFirstChapterUrl()
	{
		return firstChapterUrl;
	}
	
	public ArrayList<ComicItem> getRecommendComics()
	{
		return recommendComics;
	}

}
