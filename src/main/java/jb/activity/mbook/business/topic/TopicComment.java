/*
 * Holds one topic comment read from a JSON object, plus adapter-side flags for its section,
 * whether it heads that section, and whether the current user has praised it. The constructor
 * reads the server fields through DCBase helpers. The section type and first flag are set
 * afterwards by whoever builds the hot and latest lists. The praise flag and count can also be
 * changed locally.
 */
package jb.activity.mbook.business.topic;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicComment {
    /**
     * Server id, and the key under which the adapter looks up locally recorded praise counts.
     */
    private int commentId;
    /**
     * Commenter account string; the adapter shows it masked when there is no nickname.
     */
    private String commenterGg;
    private String commenterNickName;

    private String commenterAvatar;
    private String commenterScoreLevel;
    private String commenterStorey;

    private String commentContent;
    /**
     * The reply fields describe the comment being answered. replyTo, replyCommentContent and
     * replyToUserStorey must all be non-empty for the adapter to show the quote.
     */
    private String replyTo;
    private String replyToUserNickName;
    private String replyToUserScoreLevel;

    private String replyCommentContent;
    private String replyToUserStorey;
    /**
     * Count shown on the praise button; the adapter may overwrite it with a locally recorded
     * count.
     */
    private int praiseNum;

    private int replyNum;
    private String commentTime;
    /**
     * Section the comment belongs to, one of the two constants below; hot unless set otherwise.
     */
    private int dataType = DATA_TYPE_HOT;
    public static final int DATA_TYPE_HOT = 0x01;
    public static final int DATA_TYPE_LATEST = 0x02;

    /**
     * True for the first comment of its section, which makes the adapter draw a header above it.
     */
    private boolean isFirst = false;
    /**
     * True once the comment counts as praised by the current user; the adapter then disables its
     * praise button.
     */
    private boolean isPraise = false;

    /**
     * With a null object every field keeps its default: ids and counts 0, strings null, hot
     * section, both flags false. The comment text is read from the key content, while the other
     * fields use keys matching their own names.
     */
    public TopicComment(JSONObject json) throws JSONException {
        if (json != null) {
            commentId = DCBase.getInt("commentId", json);
            commenterGg = DCBase.getString("commenterGg", json);
            commenterNickName = DCBase.getString("commenterNickName", json);

            commenterScoreLevel = DCBase.getString("commenterScoreLevel", json);
            commenterStorey = DCBase.getString("commenterStorey", json);
            commenterAvatar = DCBase.getString("commenterAvatar", json);

            commentContent = DCBase.getString("content", json);

            replyTo = DCBase.getString("replyTo", json);
            replyToUserNickName = DCBase.getString("replyToUserNickName", json);
            replyToUserScoreLevel = DCBase.getString("replyToUserScoreLevel", json);
            replyCommentContent = DCBase.getString("replyCommentContent", json);
            replyToUserStorey = DCBase.getString("replyToUserStorey", json);

            praiseNum = DCBase.getInt("praiseNum", json);
            replyNum = DCBase.getInt("replyNum", json);
            commentTime = DCBase.getString("commentTime", json);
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

    /**
     * Adds one to the shown count, for example 4 becomes 5.
     */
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
