package jb.activity.mbook.business.topic;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicComment {
    private int commentId;
    private String commenterGg;
    private String commenterNickName;

    private String commenterAvatar;
    private String commenterScoreLevel;
    private String commenterStorey;

    private String commentContent;
    private String replyTo;
    private String replyToUserNickName;
    private String replyToUserScoreLevel;

    private String replyCommentContent;
    private String replyToUserStorey;
    private int praiseNum;

    private int replyNum;
    private String commentTime;
    private int dataType = DATA_TYPE_HOT;
    public static final int DATA_TYPE_HOT = 0x01;
    public static final int DATA_TYPE_LATEST = 0x02;

    private boolean isFirst = false;
    private boolean isPraise = false;

    public TopicComment(JSONObject j) throws JSONException {
        if (j != null) {
            commentId = DCBase.getInt("commentId", j);
            commenterGg = DCBase.getString("commenterGg", j);
            commenterNickName = DCBase.getString("commenterNickName", j);

            commenterScoreLevel = DCBase.getString("commenterScoreLevel", j);
            commenterStorey = DCBase.getString("commenterStorey", j);
            commenterAvatar = DCBase.getString("commenterAvatar", j);

            commentContent = DCBase.getString("content", j);

            replyTo = DCBase.getString("replyTo", j);
            replyToUserNickName = DCBase.getString("replyToUserNickName", j);
            replyToUserScoreLevel = DCBase.getString("replyToUserScoreLevel", j);
            replyCommentContent = DCBase.getString("replyCommentContent", j);
            replyToUserStorey = DCBase.getString("replyToUserStorey", j);

            praiseNum = DCBase.getInt("praiseNum", j);
            replyNum = DCBase.getInt("replyNum", j);
            commentTime = DCBase.getString("commentTime", j);
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void incrementPraiseNum() {
        this.praiseNum += 1;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getCommenterGg() {
        return commenterGg;
    }

    public String getCommenterAvatar() {
        return commenterAvatar;
    }

    public String getCommenterScoreLevel() {
        return commenterScoreLevel;
    }

    public String getCommenterStorey() {
        return commenterStorey;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getReplyToUserStorey() {
        return replyToUserStorey;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getDataType() {
        return dataType;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public String getCommenterNickName() {
        return commenterNickName;
    }

    public String getReplyToUserNickName() {
        return replyToUserNickName;
    }

    @Override
    public String toString() {
        return "TopicCommentsModel{" +
                "commentId=" + commentId +
                ", commenterGg='" + commenterGg + '\'' +
                ", commenterNickName='" + commenterNickName + '\'' +
                ", commenterAvatar='" + commenterAvatar + '\'' +
                ", commenterScoreLevel='" + commenterScoreLevel + '\'' +
                ", commenterStorey='" + commenterStorey + '\'' +
                ", commentContent='" + commentContent + '\'' +
                ", replyTo='" + replyTo + '\'' +
                ", replyToUserNickName='" + replyToUserNickName + '\'' +
                ", replyToUserScoreLevel='" + replyToUserScoreLevel + '\'' +
                ", replyToUserStorey='" + replyToUserStorey + '\'' +
                ", replyCommentContent='" + replyCommentContent + '\'' +
                ", praiseNum=" + praiseNum +
                ", replyNum=" + replyNum +
                ", commentTime='" + commentTime + '\'' +
                ", dataType=" + dataType +
                ", isFirst=" + isFirst +
                ", isPraise=" + isPraise +
                '}';
    }
}
