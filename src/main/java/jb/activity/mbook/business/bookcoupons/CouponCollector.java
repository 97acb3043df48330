/*
 * A single shared instance submits coupon collect POSTs. It turns each answer into listener
 * notifications, toasts and a stored per-user record, and on success it also adds books to the
 * shelf. collect saves the caller's contexts and maps each request object to its coupon id.
 * handleData takes that mapping back out, parses the body into a CollectResult on the main thread
 * and branches on its code. Listeners registered through the inherited CouponCache methods receive
 * every non-empty code, with SUCCESS rewritten to COLLECTED first. Network failures only clear the
 * mapping and show an error toast.
 */
package jb.activity.mbook.business.bookcoupons;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.stat.Statistics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.SettingsStore;

/**
 * 领取结果缓存器，一旦有优惠券被领取，通知注册了的接口 singleton
 * 
 */
public class CouponCollector extends CouponCache implements ControlCallback {
	private static CouponCollector instance;
	/**
	 * Holds the id from the latest collect call. It is used only when a response's request is not
	 * found in pendingIds.
	 */
	private int couponId;
	/**
	 * Set only when collect receives an Activity, and kept until a later Activity replaces it.
	 * appContext is refreshed on every call.
	 */
	private Activity activity;
	private Context appContext;
	/**
	 * Synchronized because the response callbacks may run on a different thread from collect.
	 */
	private final Map<Object, Integer> pendingIds = Collections.synchronizedMap(new HashMap<Object, Integer>());
	
	private CouponCollector() {}
	
	
	/**
	 * Creates the instance lazily on first use.
	 */
	public static CouponCollector getInstance(){
		if(instance == null) {
			instance = new CouponCollector(); 
		}
		return instance;
	}
	
	/**
	 * Toasts use the last Activity when there is one, and fall back to the application context.
	 */
	private Context uiContext() {
		return activity != null ? activity : appContext;
	}
	
	
    /**
     * A null context sends nothing. The "data" parameter carries the signature built from the user
     * and the coupon id.
     */
    public void collect(Context context, int couponId) {
        if(context != null) {
            this.couponId = couponId;
            appContext = context.getApplicationContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            
            ApiRequest request = new ApiRequest();
            request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
            request.setMethod(ApiRequest.HttpMethod.POST);
            request.setContentType("application/json;charset=utf-8");
            request.setPathSuffix("/v1/coupons/collection/" + couponId + "?");
            request.addParam("data", signCouponRequest(couponId + ""));
            request.setListener(this);
            // The mapping is stored before submit so that even a fast response finds its coupon
            // id.
            pendingIds.put(request, couponId);
            request.submit();
        }
    }
    
    /**
     * 领取过了此优惠券
     * */
    public void openCoupon(Context context, String couponId, String couponResult) {
        // Saves the result code under the per-user key built by buildCouponKey. An empty id saves
        // nothing.
        if(context != null && !TextUtils.isEmpty(couponId)) {
            SettingsStore.setCouponRecord(context, buildCouponKey(couponId), couponResult);
        }
    }

	@Override
	public void notNetConnection(ProtocolRequest arg0) {
		// Drops the pending mapping and posts the toast to the main looper, because the callback
		// thread is not known. error() sends failures here too.
		pendingIds.remove(arg0);
		final Context activity = uiContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ToastUtils.showShortToast(
						activity,
						activity.getResources().getString(R.string.net_error_tip));
			}
		});

	}

	@Override
	public void error(ProtocolRequest request) {
		notNetConnection(request);
	}

	@Override
	public void finish(ProtocolRequest request) {

	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
    public void handleData(ProtocolRequest arg0, final IControl control) {
    	// The mapping is removed first, so it is cleared even when the control is not a RawControl
    	// and the response is dropped.
    	final Integer reqId = pendingIds.remove(arg0);
    	if (control != null && control instanceof RawControl) {
    		final Context activity = uiContext();
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// Falls back to the id from the latest collect call when this request was not
					// in the map.
					final int couponId = reqId != null ? reqId : CouponCollector.this.couponId;
					RawControl rControl = (RawControl) control;
					CollectResult lastResult = new CollectResult(rControl.getDatas());
            		
					String code = lastResult.getCode();
					lastResult.couponId = couponId;
	                // SUCCESS is rewritten to "COLLECTED" before notifying, so listeners and the
	                // stored record see the same state as a coupon collected earlier. Only SUCCESS
	                // adds books to the shelf. The other known codes keep their code and differ
	                // only in the toast, and an unknown code gets the generic failure toast.
	                if(!TextUtils.isEmpty(code)) {
			    		if(code.equalsIgnoreCase("SUCCESS")) {
			    			lastResult.code = "COLLECTED";
			    			notifyListeners(couponId, lastResult);
			    			
			    			addBooksToShelf(lastResult);
			    			ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_success_msg));
			    		} else if(code.equalsIgnoreCase("COLLECTED")) {
			    			lastResult.code = lastResult.getCode();
			    			notifyListeners(couponId, lastResult);
			    			
			    			ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_collected_msg));
			    		} else if(code.equalsIgnoreCase("NO_QUALIFICATION")) {
			    			lastResult.code = lastResult.getCode();
			    			notifyListeners(couponId, lastResult);
			    			
			    			ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_no_qualification_msg));
			    		} else if(code.equalsIgnoreCase("NO_EFFICIENT")) {
			    			lastResult.code = lastResult.getCode();
			    			notifyListeners(couponId, lastResult);
			    			
			    			ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_no_efficient_msg));
			    		} else if(code.equalsIgnoreCase("NO_REMAINED")) {
			    			lastResult.code = lastResult.getCode();
			    			notifyListeners(couponId, lastResult);
			    			
			    			ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_no_remained_msg));
			    		} else if(code.equalsIgnoreCase("EXPIRED")) {
			    			lastResult.code = lastResult.getCode();
			    			notifyListeners(couponId, lastResult);
			    			
			    			ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_expired_msg));
			    		} else {
			    			lastResult.code = lastResult.getCode();
			    			notifyListeners(couponId, lastResult);
			    			ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_fail_msg));
			    		}
			    		// A record is saved for every non-empty code. For example, "NO_REMAINED"
			    		// for coupon 17 is stored under "coup<ggid>_17".
			    		openCoupon(activity, ""+lastResult.couponId, lastResult.code);
	                } else {
	                	// An empty code, which includes a body that failed to parse, only shows
	                	// the failure toast: listeners are not notified and no record is saved.
	                	ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_fail_msg));
	                }
				}
			});
        }
    }
    
    /**
     * Each book not yet in the database is added with its name and cover, and an existing book
     * whose source is not 6 is updated to 6. After that it flags a pending upload, syncs only when
     * an Activity is known, and counts the statistic once per call. Null or empty books do
     * nothing.
     */
    protected void addBooksToShelf(CollectResult lastResult) {
    	if(lastResult != null) {
    		List<BookInfo> books = lastResult.getBooks();
    		if(books != null && books.size() > 0) {
    			for (BookInfo bInfo:books) {
        			BookRecord bookRecord = BookDatabase.getInstance().findOnlineBook(bInfo.getBookId());
        			if (bookRecord == null) {
        			    BookDatabase.getInstance().getOrAddBook(bInfo.getBookId(), bInfo.getBookName(), bInfo.imageScr);
                    } else if (bookRecord.source != 6) {
                        BookDatabase.getInstance().updateBookType(bookRecord.bookId, 6);
        			}
        		}
    			BookshelfManager.getInstance().setPendingNetUpload(true);
    			if(activity != null) {
    				BookshelfManager.getInstance().sync(activity, false);
    			}
    			Statistics.incrementBehaviorCount("intro_add_to_bs");
    		}
    	}
    }
}
