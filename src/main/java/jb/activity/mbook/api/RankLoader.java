/*
 * Loads a ranking book list: loadBookList forwards lid as the id query, plus type, page and a
 * shared parameter map, to one GET endpoint and returns the String response through the inherited
 * observe(), using a service created from Http.http.
 */
package jb.activity.mbook.api;

import io.reactivex.Observable;

import java.util.Map;

import jb.activity.mbook.http.DataParse;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.ObjectLoader;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 排行榜
 */

public class RankLoader extends ObjectLoader {

    private RankService api = Http.http.createApi(RankService.class);

    public Observable<String> loadBookList(int lid, int type, int page, Map<String, Object> param) {
        return observe(api.getBookList(lid, type, page, param));
    }


    public interface RankService {

        @DataParse(DataParse.ParseType.NONE)
        @GET("/?m=home&c=Rank&a=getbooklist")
        Observable<String> getBookList(@Query("id") int lid, @Query("type") int type,
                                    @Query("page") int page
                , @QueryMap Map<String, Object> baseParamsMap);
    }
}
