/*
 * Wraps a Retrofit service for book chapters, content and ordering. Each load method passes its
 * arguments, plus a caller-built map of shared query parameters, to the matching BookService call
 * and returns it through the inherited observe(). The service comes from Http.http when the loader
 * is built, and getApi exposes it for calls that have no load wrapper, such as getContentCall.
 * Every endpoint is a GET on the root path, and the m, c and a query values pick the action.
 */
package jb.activity.mbook.api;

import io.reactivex.Observable;

import com.norrobex.protocol.control.dataControl.DCChapter;
import com.norrobex.protocol.control.dataControl.DCDirList;
import com.norrobex.protocol.control.dataControl.DCFeeList;

import java.util.Map;

import jb.activity.mbook.http.DataParse;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.ObjectLoader;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class BookLoader extends ObjectLoader {

    private BookService api = Http.http.createApi(BookService.class);

    public BookService getApi() {
        return api;
    }

	public Observable<DCDirList> loadMenuList(String book_id, String pageNo, int pageSize, Map<String, Object> baseParamsMap) {
		return observe(api.menuList(book_id, pageNo, pageSize, baseParamsMap));
	}

	/**
	 * The type argument is sent as the auto query value.
	 */
	public Observable<String> loadContent(String ggid, String bookid, String menuid, int type, Map<String, Object> baseParamsMap) {
		return observe(api.getContent(ggid, bookid, menuid, type, baseParamsMap));
	}

	public Observable<DCFeeList> loadOrderAlert(String book_id, int psize, String subno, int ver, Map<String, Object> paramMap) {
		return observe(api.orderAlert(book_id, psize, subno, ver, paramMap));
	}

	/**
	 * As in loadOrderAlert, keys follow the annotations by position: book_id is sent as ggid, ggid
	 * as bookid, psize as type and ver as num.
	 */
	public Observable<String> loadOrderPay(String book_id, String ggid, String subno, int psize, String ver, Map<String, Object> paramMap) {
		return observe(api.orderPay(book_id, ggid, subno, psize, ver, paramMap));
	}

	public Observable<DCChapter> loadDownloadList(String ggid, String book_id, Map<String, Object> baseParamsMap) {
		return observe(api.downloadList(ggid, book_id, baseParamsMap));
	}

    public interface BookService {

		@GET("/?m=home&c=BookInf&a=menuList")
		Observable<DCDirList> menuList(@Query("bookid") String book_id, @Query("pn") String pageNo,
                                             @Query("ps") int pageSize,
                                             @QueryMap Map<String, Object> baseParamsMap);

		/**
		 * Declared with DataParse NONE and a String result, unlike menuList, whose result is typed
		 * to DCDirList.
		 */
		@DataParse(DataParse.ParseType.NONE)
		@GET("/?m=home&c=BookOrder&a=getContent")
		Observable<String> getContent(@Query("ggid") String ggid, @Query("bookid") String bookid,
										@Query("menuid") String menuid,
										@Query("auto") int auto,
										@QueryMap Map<String, Object> baseParamsMap);

		@GET("/?m=home&c=BookOrder&a=orderAlert")
		Observable<DCFeeList> orderAlert(@Query("ggid") String book_id, @Query("bookid") int psize,
		                                @Query("menuid") String subno, @Query("num") int ver,
		                                @QueryMap Map<String, Object> paramMap);

		@DataParse(DataParse.ParseType.NONE)
		@GET("/?m=home&c=BookOrder&a=orderpay")
		Observable<String> orderPay(@Query("ggid") String book_id, @Query("bookid") String ggid,
		                                @Query("menuid") String subno, @Query("type") int psize,
		                                @Query("num") String ver,
		                                @QueryMap Map<String, Object> paramMap);

		@GET("/?m=home&c=BookInf&a=dowmloadList")
		Observable<DCChapter> downloadList(@Query("ggid") String ggid, @Query("bookid") String book_id,
		                                   @QueryMap Map<String, Object> baseParamsMap);

		/**
		 * Uses the same endpoint as getContent but returns a Call and sends no auto value, so
		 * callers reach it through getApi() and must execute or enqueue it themselves.
		 */
		@DataParse(DataParse.ParseType.NONE)
		@GET("/?m=home&c=BookOrder&a=getContent")
		retrofit2.Call<String> getContentCall(@Query("ggid") String ggid, @Query("bookid") String bookid,
		                @Query("menuid") String menuid,
		                @QueryMap Map<String, Object> baseParamsMap);


	}

}
