/*
 * Shares a book or page to WeChat, to a chat or to Moments, from a dialog anchored at the bottom
 * of the screen. setShareTarget must be called before show: it enables the dialog and stores
 * either a book id or ready share info. A button click records scene and shareType, then either
 * shares the stored info directly or requests it from the server; the reply reaches handleData and
 * is forwarded through infoHandler to shareToWechat. shareToWechat fetches the thumbnail in the
 * background, builds the webpage message, sends it through the WeChat SDK and dismisses the
 * dialog.
 */
package jb.activity.mbook.business.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.norrobex.AppConfig;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.PackageChecker;
import com.norrobex.util.ToastUtils;
import com.jb.http.NetUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.SocialConfig;
import jb.activity.mbook.utils.LogUtil;

/**
 * 分享弹窗
 */
public class ShareDialog extends Dialog implements View.OnClickListener, ControlCallback, ImageLoader.ImageCallback {
    private TextView friendButton;
    private TextView momentsButton;
    private ImageLoader imageLoader;
    /**
     * show() does nothing while this is false; only setShareTarget sets it.
     */
    private boolean enabled = false;
    private String bookId;
    private int action;
    private int shareType;
    private Bitmap thumbnail;
    private int scene = 0;
    private ShareInfo shareInfo;

    /**
     * Created with the dialog, so it runs on the constructing thread; handleData posts here after
     * a server reply to start shareToWechat.
     */
    private Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            shareToWechat(shareInfo);
        }
    };

    public ShareDialog(Context context) {
        super(context, R.style.dialog_tran);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_share_dialog, null);
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        friendButton = (TextView) view.findViewById(R.id.tv_share_friend);
        momentsButton = (TextView) view.findViewById(R.id.tv_share_moments);
        friendButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        imageLoader = AsyncImageLoader.getInstance();
    }


    /**
     * Action 1 keeps desc[0] as a book id for a later server request; action 2 parses desc[0] as
     * share info JSON at once. Action -1 or an empty desc disables the dialog, and other actions
     * enable it without storing anything.
     */
    public void setShareTarget(int action, String... desc) {
        if (action == -1 || desc == null || desc.length <= 0) {
            enabled = false;
            return;
        }
        enabled = true;
        this.action = action;
        if (this.action == 1) {
            bookId = desc[0];
        } else if (this.action == 2) {
            shareInfo = new ShareInfo(desc[0]);
        }
        DebugLog.logError("Share2Dialog", "action = " + action + " bookId = " + bookId);
    }

    /**
     * Sends a GET for the share link with action, bookId and the shareType set by the last click;
     * the reply comes back through this listener in handleData or error.
     */
    public void requestShareInfo() {
        ApiRequest request = new ApiRequest();
        request.setMethod(ApiRequest.HttpMethod.GET);
        request.setUrl(AppConfig.serverHost + AppConfig.restApiPath + "/H5/shareUrl");
        request.addJsonParam("action", action);
        request.putParam("bookId", bookId);
        request.addJsonParam("shareType", shareType);
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.setListener(this);
        DebugLog.logError("Share2Dialog", "url : " + request.buildUrl());
        request.submit();
    }

    /**
     * 生成微信请求的 transaction 标识：前缀加当前时间
     */
    private String buildTransactionId(String type) {
        // For example type "webpage" at 1234 ms gives "webpage1234"; a null type gives the bare
        // time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    protected void shareToWechat(final ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getUrl();
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.getSpecialTitle();
        msg.description = shareInfo.getBookDetail();
        // The thumbnail is downloaded on an io thread while the WeChat request is built and sent
        // on the main thread; both the success and the error path send the share and then dismiss
        // the dialog.
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                try {
                    e.onNext(NetUtils.downloadBytes(shareInfo.getBookImgmid()));
                } catch (Exception ex) {
                    e.onError(ex);
                }
                e.onComplete();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) throws Exception {
                // Images over 32 * 1024 = 32768 bytes, or none at all, are replaced by the bundled
                // push drawable encoded as PNG.
                byte[] thumbData = (bytes == null || bytes.length > 32 * 1024) ?
                        NetUtils.bitmapToPngBytes(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.push), true) :
                        bytes;
                msg.thumbData = thumbData;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransactionId("webpage");
                req.message = msg;
                req.scene = scene;
                WXAPIFactory.createWXAPI(getContext(), SocialConfig.getWxAppId()).sendReq(req);
                LogUtil.log("thread name>>" + Thread.currentThread().getName());
                Thread.currentThread().getName();
                dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed download still shares, with the bundled drawable as thumbnail.
                LogUtil.log("shareToWechat>>" + throwable.getMessage());
                byte[] thumbData = NetUtils.bitmapToPngBytes(BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.push), true);
                msg.thumbData = thumbData;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransactionId("webpage");
                req.message = msg;
                req.scene = scene;
                WXAPIFactory.createWXAPI(getContext(), SocialConfig.getWxAppId()).sendReq(req);
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // Without a prior valid setShareTarget call the dialog silently stays hidden.
        if (!enabled) {
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        // scene 0: 微信会话, 1: 朋友圈
        if (v == friendButton) {
            scene = 0;
            shareType = 1;
        } else if (v == momentsButton) {
            scene = 1;
            shareType = 2;
        }
        // Without WeChat only a toast is shown. With it, action 2 shares stored info at once,
        // action 1 fetches info from the server first, and other actions do nothing.
        if (PackageChecker.isWeChatInstalled()) {
            if (action == 2 && shareInfo != null) {
                shareToWechat(shareInfo);
            } else if (action == 1) {
                requestShareInfo();
            }
        } else {
            ToastUtils.showLongToast(getContext(), "要安装微信客户端才能进行分享哦！");
        }
    }

    @Override
    public void handleData(ProtocolRequest protocolRequest, IControl iControl) {
        // Replies that are null or not a RawControl are ignored, so no share happens.
        if (iControl == null || !(iControl instanceof RawControl)) {
            return;
        }
        RawControl control = (RawControl) iControl;
        // Replaces any earlier info; the message then starts shareToWechat through infoHandler.
        shareInfo = new ShareInfo(control.getDatas());
        infoHandler.obtainMessage().sendToTarget();
        DebugLog.logError("Share2Dialog", "data : " + shareInfo.toString());
    }

    @Override
    public void notNetConnection(ProtocolRequest protocolRequest) {
    }

    @Override
    public void error(ProtocolRequest protocolRequest) {
        DebugLog.logError("Share2Dialog", "code : " + protocolRequest.getStatusCode());
    }

    @Override
    public void finish(ProtocolRequest protocolRequest) {
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String s) {
        if (bitmap != null) {
            thumbnail = bitmap;
        }
    }
}
