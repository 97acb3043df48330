/*
 * Parses a comic catalog response whose "data" object holds a "chapters" array, "totalPages",
 * "updateTime" and an optional "lattestChapter" object. The constructor reads the first page, and
 * appendChapters adds later pages' chapters to the same list. Any exception is caught and printed,
 * so fields read before the failure keep their values and the rest stay null.
 */
package app.activity.mbook.business.comic;

import android.text.TextUtils;

import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  ＊　漫画目录数据Model
 */
public class ComicDirModel
{

	/**
	 * Stays null until a non-empty chapters array has been parsed.
	 */
	private ArrayList<Chapter> chapters;
	private String totalPages;
	private Chapter latestChapter;
	private String updateTime;

	public ComicDirModel(String jsonStr)
	{
		if (!TextUtils.isEmpty(jsonStr))
		{
			try
			{
				JSONObject json = new JSONObject(jsonStr);
				JSONObject data = json.getJSONObject("data");
				// getJSONArray throws when "chapters" is missing, which skips every field read
				// after it, including totalPages and latestChapter.
				JSONArray chaptersArray = data.getJSONArray("chapters");
				if (chaptersArray != null && chaptersArray.length() > 0)
				{
					chapters = new ArrayList<Chapter>();
					for (int i = 0; i < chaptersArray.length(); i++)
					{
						JSONObject chapterObj = chaptersArray.getJSONObject(i);
						String chapterId = DCBase.getString(
								"chapter", chapterObj);
						String title = DCBase.getString("title",
								chapterObj);
						String url = DCBase.getString("url",
								chapterObj);
						chapters.add(new Chapter(chapterId, title, url));
					}
				}
				totalPages = DCBase.getString("totalPages", data);
				updateTime = DCBase.getString("updateTime", data);
				
				// optJSONObject gives null when the key is absent or not an object, so a missing
				// latest chapter leaves latestChapter null without aborting the parse.
				JSONObject latestChpObj = data.optJSONObject("lattestChapter");
				if (latestChpObj != null)
				{
					String chapterId = DCBase.getString("chapter",
							latestChpObj);
					String title = DCBase.getString("title",
							latestChpObj);
					String url = DCBase.getString("url",
							latestChpObj);
					latestChapter = new Chapter(chapterId, title, url);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Chapters are added at the end in the order received, with no check for duplicates; the list
	 * is created here if the constructor left it null, and the other fields are left unchanged.
	 */
	public void appendChapters(String jsonStr)
	{
		if (!TextUtils.isEmpty(jsonStr))
		{
			try
			{
				JSONObject json = new JSONObject(jsonStr);
				JSONObject data = json.getJSONObject("data");
				JSONArray chaptersArray = data.getJSONArray("chapters");
				if (chaptersArray != null && chaptersArray.length() > 0)
				{
					if(chapters == null)
					{
						chapters = new ArrayList<Chapter>();
					}
					for (int i = 0; i < chaptersArray.length(); i++)
					{
						JSONObject chapterObj = chaptersArray.getJSONObject(i);
						String chapterId = DCBase.getString(
								"chapter", chapterObj);
						String title = DCBase.getString("title",
								chapterObj);
						String url = DCBase.getString("url",
								chapterObj);
						chapters.add(new Chapter(chapterId, title, url));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<Chapter> getChapters()
	{
		return chapters;
	}

	public String getTotalPages()
	{
		return totalPages;
	}

	public Chapter getLatestChapter()
	{
		return latestChapter;
	}

	/**
	 * One catalog entry: the "chapter" value, its title and the url it opens.
	 */
	class Chapter
	{
		private String chapter;
		private String title;
		private String url;

		public Chapter(String chapter, String title, String url)
		{
			this.chapter = chapter;
			this.title = title;
			this.url = url;
		}

		public String getTitle()
		{
			return title;
		}

		public String getUrl()
		{
			return url;
		}

		@Override
		public String toString()
		{
			return "Chapter{" + "chapter='" + chapter + '\'' + ", title='"
					+ title + '\'' + ", url='" + url + '\'' + '}';
		}
	}

	@Override
	public String toString()
	{
		return "ComicDirModel{" + "chapters=" + chapters + ", totalPage='"
				+ totalPages + '\'' + ", lattestChapter=" + latestChapter
				+ ", updateTime='" + updateTime + '\'' + '}';
	}

}
