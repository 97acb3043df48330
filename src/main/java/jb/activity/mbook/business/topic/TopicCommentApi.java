/*
 * Builds and submits the topic comment requests: fetching a page of comments, posting a comment or
 * reply, and praising a comment. Each call returns silently when the topic id is empty or no
 * callback is given. The two posting calls also stop when buildSign yields no signature, and in
 * all these cases the callback never fires. A signature is the MD5 hex of a string made from the
 * word android, the current user's ggid, the topic id, for praise the comment id, and a fixed
 * per-action suffix.
 */
package jb.activity.mbook.business.topic;

import android.content.Context;
import android.text.TextUtils;

import com.norrobex.account.UserManager;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.util.Md5Util;

import java.io.UnsupportedEncodingException;

import jb.activity.mbook.bean.user.GGUserInfo;

public class TopicCommentApi {
    /**
     * Single shared instance, created on the first getInstance call without any locking.
     */
    private static TopicCommentApi instance;

    private TopicCommentApi() {
    }

    public static TopicCommentApi getInstance() {
        if (instance == null) {
            instance = new TopicCommentApi();
        }
        return instance;
    }

    /**
     * GETs one page of the topic's comments, with page and size sent as integer parameters.
     */
    public void requestComments(Context context, String topicId, int page, int size, ControlCallback callback) {
        if (TextUtils.isEmpty(topicId) || callback == null) {
            return;
        }
        ApiRequest request = new ApiRequest();
        request.setMethod(ApiRequest.HttpMethod.GET);
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.setContentType("application/json;charset=utf-8");
        request.setPathSuffix("/v1/topic/" + topicId + "/comment?");
        request.putIntParam("page", page);
        request.putIntParam("size", size);
        request.setTag("topic_comment_data");
        request.setListener(callback);
        request.submit();
    }

    /**
     * replyCommentId is added only when non-empty, which makes the post a reply. The signature is
     * built from ggid and topic id only, so it does not cover replyCommentId.
     */
    public void deliverComment(String topicId, String replyCommentId, String content, ControlCallback callback) {
        if (TextUtils.isEmpty(topicId) || callback == null) {
            return;
        }
        String sign = buildSign("topic_deliver_comment", topicId, replyCommentId);
        if (TextUtils.isEmpty(sign)) return;
        ApiRequest request = new ApiRequest();
        request.setMethod(ApiRequest.HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.setPathSuffix("/v1/topic/" + topicId + "/comment?");
        request.addParam("content", content);
        request.addParam("sign", sign);
        if (!TextUtils.isEmpty(replyCommentId)) {
            request.addParam("replyCommentId", "" + replyCommentId);
        }
        request.setTag("topic_deliver_comment");
        request.setListener(callback);
        request.submit();
    }

    /**
     * The comment id goes both into the path and into the signature, and the signature is sent as
     * the JSON parameter data.
     */
    public void praiseComment(String topicId, String commentId, ControlCallback callback) {
        if (TextUtils.isEmpty(topicId) || callback == null) {
            return;
        }
        String sign = buildSign("topic_praise_comment", topicId, commentId);
        if (TextUtils.isEmpty(sign)) return;
        ApiRequest request = new ApiRequest();
        request.setMethod(ApiRequest.HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.setPathSuffix("/v1/topic/" + topicId + "/comment/praise/" + commentId + "?");
        request.addJsonParam("data", sign);
        request.setTag("topic_praise_comment");
        request.setListener(callback);
        request.submit();
    }

    /**
     * Returns null when no user with a ggid is logged in, when the action is empty or unknown, or
     * when hashing throws. The append order fixes the signed string: android, ggid, topic id, the
     * comment id for praise only, then the suffix.
     */
    private String buildSign(String action, String topicId, String commentId) {
        String ggid = null;
        UserManager userManager = UserManager.getInstance();
        if (userManager != null) {
            GGUserInfo gguser = userManager.getUserInfo();
            if (gguser != null && !TextUtils.isEmpty(gguser.getGgid())) {
                ggid = gguser.getGgid();
            }
        }
        String sign = null;
        if (!TextUtils.isEmpty(ggid)) {
            StringBuffer sb = new StringBuffer();
            sb.append("android");
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "topic_deliver_comment":
                        sb.append(ggid).append(topicId).append("YOUR_COMMENT_SIGN_SALT");
                        break;
                    case "topic_praise_comment":
                        sb.append(ggid).append(topicId).append(commentId).append("YOUR_PRAISE_SIGN_SALT");
                        break;
                    default:
                        return sign;
                }
                try {
                    sign = Md5Util.md5Hex(sb.toString(), false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return sign;
    }
}
