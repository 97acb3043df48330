/*
 * Parses one comment page JSON string into a hot list, a latest list and a total page count, all
 * read from its data object. The hot array is read from hotComments and the latest array from
 * lattestComments. A list stays null when its array is absent. Any parse exception is caught and
 * logged, keeping whatever was parsed before it.
 */
package jb.activity.mbook.business.topic;

import android.text.TextUtils;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicComments implements IControl
{
	private boolean hasHotComments;
	private ArrayList<TopicComment> hotComments;
	private ArrayList<TopicComment> latestComments;
	private int totalPages = 0;
	private String rawJson;
	/**
	 * Leaves both lists null and totalPages at 0.
	 */
	public TopicComments()
	{
		hasHotComments = true;
	}

	public TopicComments(String jsonString)
	{
		hasHotComments = true;
		if (!TextUtils.isEmpty(jsonString))
		{
			rawJson = jsonString;
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray hotJsonArray = null;
				JSONArray latestJsonArray = null;
				if (null != jsonObject)
				{
					JSONObject data = null;
					data = jsonObject.getJSONObject("data");
					hotJsonArray = DCBase.getJSONArray("hotComments", data);
					latestJsonArray = DCBase.getJSONArray("lattestComments",
							data);
					if (hotJsonArray != null)
					{
						hotComments = new ArrayList<TopicComment>();
						TopicComment hotComment = null;
						for (int j = 0; j < hotJsonArray.length(); j++)
						{
							hotComment = new TopicComment(
									hotJsonArray.getJSONObject(j));
							hotComment
									.setDataType(TopicComment.DATA_TYPE_HOT);
							// Only the first hot item is flagged as first.
							if(j == 0)
								hotComment.setFirst(true);
							hotComments.add(hotComment);
						}
					} else
					{
						// Recorded so the first latest item is flagged only when a hot array was
						// present.
						hasHotComments = false;
					}

					if (latestJsonArray != null)
					{
						latestComments = new ArrayList<TopicComment>();
						TopicComment latestComment = null;
						for (int k = 0; k < latestJsonArray.length(); k++)
						{

							latestComment = new TopicComment(
									latestJsonArray.getJSONObject(k));
							latestComment
									.setDataType(TopicComment.DATA_TYPE_LATEST);
							// Flagged first only when a hot array existed.
							if(k == 0 && hasHotComments)
								latestComment.setFirst(true);
							latestComments.add(latestComment);
						}
					}
					// Stays 0 if parsing threw before this line.
					totalPages = DCBase.getInt("totalPages", data);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getType()
	{
		return 0;
	}

	public int getTotalPages()
	{
		return totalPages;
	}

	public ArrayList<TopicComment> getHotComments()
	{
		return hotComments;
	}

	public ArrayList<TopicComment> getLatestComments()
	{
		return latestComments;
	}

}
