/*
 * Keeps per-coupon lists of weakly held collect listeners, keyed by coupon id, and hands a parsed
 * collect response to each live listener of that id. CollectResult turns a response body into an
 * error code, a message and a list of books. Whoever notifies stamps the coupon id on it. The
 * class also builds the per-user storage key for a coupon and the MD5 signature sent with a
 * collect request, and both depend on the signed-in user's ggid.
 */
package jb.activity.mbook.business.bookcoupons;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norrobex.account.UserManager;
import com.norrobex.util.Md5Util;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.protocol.data.BookInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券缓存器，按优惠券 id 保存监听并通知领取结果
 */
public class CouponCache {
    /**
     * onCollected runs on whatever thread calls notifyListeners.
     */
    public interface CollectListener {
        public void onCollected(CollectResult result);
    }
    
    /**
     * The fields are package-private so that CouponCollector can overwrite code and couponId after
     * parsing.
     */
    public class CollectResult {
        String code;
        String message;
        int couponId;
        List<BookInfo> books;

        /**
         * A missing "error" object throws, and the catch leaves code, message and books null.
         * books is created only for a non-empty "data" array, so it is either null or holds at
         * least one entry, each with id, name and cover.
         */
        public CollectResult(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject error = json.getJSONObject("error");
                this.code = DCBase.getString("errorCode", error);
                this.message = DCBase.getString("errorMsg", error);
                
                JSONArray data = DCBase.getJSONArray("data", json);
                if(data != null && data.length() > 0) {
                	books = new ArrayList<BookInfo>();
                	BookInfo bookInfo= null;
                	for (int i = 0; i < data.length(); i++) {
                		bookInfo = new BookInfo();
                		JSONObject b = data.getJSONObject(i);
                		bookInfo.setBookId(DCBase.getInt("bookId", b));
            			bookInfo.setBookName(DCBase.getString("bookName", b));
            			bookInfo.setImageScr(DCBase.getString("bookCover", b));
                		books.add(bookInfo);
                	}
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }

        public int getCouponId() {
            return couponId;
        }

		public List<BookInfo> getBooks() {
			return books;
		}
    }
    private CollectResult lastResult;
    /**
     * Maps a coupon id to its listeners. Weak references mean a registration alone does not keep a
     * listener alive, so the caller must hold its own reference.
     */
    private SparseArray<List<WeakReference<CollectListener>>> callbacks = new SparseArray<List<WeakReference<CollectListener>>>();


    /**
     * 设置listener
     * */
	public void registerListener(int couponId, CollectListener listener) {
        // A null listener is ignored. A listener already registered for this id, compared by
        // identity, is not added twice.
        if(listener != null) {
            List<WeakReference<CollectListener>> listeners = callbacks.get(couponId);
            if(listeners != null) {
            	for(WeakReference<CollectListener> cl : listeners) {
            		if(cl.get() == listener) {
            			return;
            		}
            	}
                listeners.add(new WeakReference<CollectListener>(listener));
                callbacks.put(couponId, listeners);
            } else {
                List<WeakReference<CollectListener>> temp = new ArrayList<WeakReference<CollectListener>>();
                temp.add(new WeakReference<CollectListener>(listener));
                callbacks.put(couponId, temp);
            }
        }
    }

    /**
     * 通知
     * */
	public void notifyListeners(int couponId, CollectResult lastResult) {
        // A null result is ignored. The loop runs over a copy, so a listener can unregister inside
        // onCollected without breaking iteration. Cleared references are skipped.
        if(callbacks != null && lastResult != null) {
            this.lastResult = lastResult;
            this.lastResult.couponId = couponId;
            List<WeakReference<CollectListener>> listeners = callbacks.get(couponId);
            if (listeners != null) {
                for (WeakReference<CollectListener> cl : new ArrayList<WeakReference<CollectListener>>(listeners)) {
                    if (cl != null) {
                        CollectListener temp = cl.get();
                        if (temp != null) {
                            temp.onCollected(this.lastResult);
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    public void unregisterListener(int couponId, CollectListener listener) {
        List<WeakReference<CollectListener>> listeners = callbacks
                .get(couponId);
        // Removes every entry for this id that points at the listener.
        if (listeners != null && listener != null) {
            Iterator<WeakReference<CollectListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == listener) {
                    iterator.remove();
                }
            }
        }
    }
    
    
    
    /**
     * 生成标识coupon的key，
     * */
    public String buildCouponKey(String id) {
        UserManager um = UserManager.getInstance();
        String productKey = "";
        if(um != null && um.getUserInfo() != null && um.getUserInfo().getGgid() != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("coup").append(um.getUserInfo().getGgid()).append("_");
            if(!TextUtils.isEmpty(id)) {
                sb.append(id);
            }
            productKey =  sb.toString();
        }
        return productKey;
    }
    
    
    @SuppressLint("DefaultLocale")
	public String signCouponRequest(String couponId) {
        UserManager um = UserManager.getInstance();
        String signResult = "";
        if(TextUtils.isEmpty(couponId)) {
            return "";
        }
        if(um != null) {
            if(TextUtils.isEmpty(um.getUserInfo().getGgid())) {
                return "";
            }
            String str = "android" + um.getUserInfo().getGgid() + couponId + "YOUR_COUPON_SIGN_SALT";
            signResult = null;
            try {
                signResult = Md5Util.md5Hex(str, true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return signResult;
    }
}
