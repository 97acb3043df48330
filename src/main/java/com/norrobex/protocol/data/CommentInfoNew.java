/*
 * Holds one comment read from a JSON object: ids, author, text, vote counts, floor, reply count,
 * time, source address, status, avatar, level name and VIP flag. The constructor fills the fields
 * once through DCBase. getShowName derives a masked author name from userName and userId and
 * caches it in showName; the rest are plain getters and setters. Being Serializable lets the whole
 * record, the cache included, be written out as Java objects.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentInfoNew implements DataInfo, Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable as long as the field layout
     * stays compatible.
     */
    final private static long serialVersionUID = 7727166501898971688L;
    
    public static final int AGREEABLE =1;
    public static final int DISAGREEABLE =0;

    /**
     * Cache for the masked name; the empty string means getShowName has not computed it yet.
     */
    private String showName = "";
    
    private String id;
    private long key;
    private long topicId;
    private String userId;
    private String userName;
    private String commentContent;
    private int parentId;
    private int upCount;
    private int isAgreed;
    private int downCount;
    private int floor;
    private int commentCount;
    private String pubTime;
    private String userIp;
    private int pubType;
    private int status;
    private int sid;
    private String imgsrc;
    private String levelname;
    private int isVip;

    /**
     * A null object leaves all fields unset. The key "_id" feeds id, and the vote flag is read
     * from "isGood" into isAgreed. On a JSONException only the trace is printed, so fields after
     * the failing read stay at their defaults.
     */
    public CommentInfoNew(JSONObject bjo){
        if (bjo == null) return;

        try {
            id = DCBase.getString("_id", bjo);
            key = DCBase.getLong("key", bjo);
            topicId = DCBase.getLong("topicId", bjo);
            userId = DCBase.getString("userId", bjo);
            userName = DCBase.getString("userName", bjo);
            // A missing or empty name is replaced by a fixed placeholder, so later code such as
            // getShowName sees a non-empty userName.
            if(userName==null||"".equals(userName)){
            	userName="3G网友";
            }
            commentContent = DCBase.getString("commentContent", bjo);
            parentId = DCBase.getInt("parentId", bjo);
            upCount = DCBase.getInt("upCount", bjo);
            isAgreed = DCBase.getInt("isGood", bjo);
            downCount = DCBase.getInt("downCount", bjo);
            floor = DCBase.getInt("floor", bjo);
            commentCount = DCBase.getInt("commentCount", bjo);
            pubTime = DCBase.getString("pubTime", bjo);
            userIp = DCBase.getString("userIp", bjo);
            pubType = DCBase.getInt("pubType", bjo);
            status = DCBase.getInt("status", bjo);
            
            sid = DCBase.getInt("sid", bjo);
            imgsrc = DCBase.getString("imgsrc", bjo);
            levelname = DCBase.getString("levelname", bjo);
            isVip = DCBase.getInt("isVip", bjo); 
            
        } catch (JSONException e) {
            e.printStackTrace();
        }        

    }

    public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getShowName() {
		String userN = getUserName();
		// Both userName and userId must be non-null here. Masking happens only when the name
		// contains the whole userId and that id is longer than 8 characters; otherwise the name is
		// returned as is. Example: userId "abcdefghij" gives sub = substring(4, 7) = "efg", so the
		// name "abcdefghij" shows as "abcd**hij".
		if (userN.contains(userId)) {
			// 用户名含有较长的用户ID时，用**遮住其中间部分
			if (userId.length() > 8) {

				// Once showName holds a value, every later call returns it without checking
				// userName or userId again.
				if (showName != null && !showName.equals("")) {
					userN = showName;
				} else {
					String sub = userId.substring(4, userId.length() - 3);
					showName = userN.replace(sub, "**");
					userN = showName;
				}
			}
		}
		return userN;
	}

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public int getIsAgreed() {
        return isAgreed;
    }

    public void setIsAgreed(int isAgreed) {
        this.isAgreed = isAgreed;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public int getPubType() {
        return pubType;
    }

    public void setPubType(int pubType) {
        this.pubType = pubType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}


}
