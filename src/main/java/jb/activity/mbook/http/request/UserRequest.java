/*
 * Declares the Retrofit service for user, shelf and bookstore calls, each an RxJava Observable.
 * Every method hits the same path "/", so the server action is chosen only by the c, m and a
 * entries in the @QueryMap, which callers build with RequestImpl; for example, login needs the
 * buildLogin() map to send a=login. Values specific to a call go as @Field form entries on the
 * @FormUrlEncoded POSTs or as @Query entries, with pn and ps carrying paging. Methods marked
 * DataParse NOT_DATA yield the reply as a String; the rest yield parsed beans. Retrofit rejects a
 * null map or a null map value, so every AppInfo field that buildBase copies must be set.
 */
package jb.activity.mbook.http.request;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.SearchDataBean;
import jb.activity.mbook.bean.SubjectListBean;
import jb.activity.mbook.bean.book.GGFullBookInfo;
import jb.activity.mbook.bean.book.GGSimpleBookInfo;
import jb.activity.mbook.bean.book.GGSimpleBookSortInfo;
import jb.activity.mbook.bean.book.ShelfBannerBean;
import jb.activity.mbook.bean.book.ShelfBookListBean;
import jb.activity.mbook.bean.book.ShelfLastChaptersBean;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.bean.main.FeedSortDataBean;
import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.bean.user.SignBean;
import jb.activity.mbook.bean.user.UserAvatarListBean;
import jb.activity.mbook.bean.user.UserConsumeRecordList;
import jb.activity.mbook.bean.user.UserGiftRecordList;
import jb.activity.mbook.bean.user.UserRechargeRecordList;
import jb.activity.mbook.http.DataParse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 用户相关请求
 */
public interface UserRequest {
    /**
     * 获取短信验证码
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("/")
    Observable<String> getSmsCode(@Field("mobile") String mobile, @Field("type") String type, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/")
    Observable<GGLoginInfo> login(@Field("login_name") String loginName, @Field("login_pwd") String loginPwd, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * qq和微信第三方登录
     */
    @FormUrlEncoded
    @POST("/")
    Observable<GGLoginInfo> thirdLogin(@Field("open_id") String openId, @Field("nickname") String nickname, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 自动登录
     */
    @GET("/")
    Observable<GGLoginInfo> autoLogin(@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 绑定手机号
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("/")
    Observable<String> bindPhone(@Field("mobile") String mobile, @Field("checkCode") String verifyCode, @Field("mobileCode") String smsCode, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/")
    Observable<GGLoginInfo> register(@Field("login_name") String phone, @Field("login_pwd") String pwd, @Field("checkCode") String verifyCode, @Field("mobileCode") String smsCode, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 修改密码
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("/")
    Observable<String> changeUserPwd(@Field("newpwd") String newPwd, @Field("newpwdtwo") String confirmPwd, @Field("oldpwd") String oldPwd, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取用户信息
     */
    @GET("/")
    Observable<GGUserInfo> loadUserInfo(@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 重置密码
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("/")
    Observable<String> resetPwd(@Field("mobile") String phone, @Field("checkCode") String checkCode, @Field("mobileCode") String smsCode, @Field("newpwd") String newPwd, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取消费记录
     */
    @GET("/")
    Observable<UserConsumeRecordList> getConsumeRecord(@Query("pn") int pageNum, @Query("ps") int pageSize, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取充值记录
     */
    @GET("/")
    Observable<UserRechargeRecordList> getChargeRecord(@Query("pn") int pageNum, @Query("ps") int pageSize, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取赠送记录
     */
    @GET("/")
    Observable<UserGiftRecordList> getGiftRecord(@Query("pn") int pageNum, @Query("ps") int pageSize, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取书籍详情
     */
    @FormUrlEncoded
    @POST("/")
    Observable<GGFullBookInfo> getBookInfo(@Field("bookid") int bookId, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 批量获取最新章节
     */
    @FormUrlEncoded
    @POST("/")
    Observable<List<ShelfLastChaptersBean>> getLatestChapters(@Field("bookids") String bookIds, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 阅读书籍相关列表
     */
    @FormUrlEncoded
    @POST("/")
    Observable<List<GGSimpleBookInfo>> getRelativeBookList(@Field("bookid") int bookId, @Query("pn") int pageNum, @Query("ps") int pageSize, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 设置自动订阅
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("/")
    Observable<String> updateAutoSubscribe(@Field("type") int type, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 更新头像
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @GET("/")
    Observable<String> updateAvatar(@Query("faceid") String imgId, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取可选头像列表
     */
    @GET("/")
    Observable<UserAvatarListBean> getUserAvatars(@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 修改姓名
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @GET("/")
    Observable<String> changeName(@Query("nickname") String name, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 修改性别
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @GET("/")
    Observable<String> updateGender(@Query("sex") int gender, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取账户咕丽余额
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @GET("/")
    Observable<String> getUserGuli(@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 反馈信息
     *
     * @param title         标题
     * @param feedback      反馈内容
     * @param contact       联系方式
     * @param baseParamsMap 基础参数
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @GET("/")
    Observable<String> feedback(@Query("mTitle") String title, @Query("mContent") String feedback, @Query("mContact") String contact, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取签到记录
     */
    @GET("/")
    Observable<SignBean> sign(@Query("date") String date, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 经验下发
     */
    @GET("/")
    Observable<GGExperienceBean> getExperience(@QueryMap Map<String, Object> baseParamsMap);
    /**
     * 上传阅读时长
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @GET("/")
    Observable<String> recordDuration(@Query("read_duration") String duration,@Query("bookid") int bookId, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取书架书籍
     */
    @GET("/")
    Observable<ShelfBookListBean> getShelfInfo(@Query("page") int page,@QueryMap Map<String, Object> baseParamsMap);

    /**
     * Pair with RequestImpl.getSearch(), which sets c=Search and a=sealist; keyword and page are
     * appended as keyword and pn before the map entries, and Retrofit URL-encodes the keyword. If
     * the map also held keyword or pn, both copies would be sent.
     */
    @GET("/")
    Observable<SearchDataBean> search(@Query("keyword") String keyword,@Query("pn") int page, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 获取书架轮播
     */
    @GET("/")
    Observable<List<ShelfBannerBean>>getShelfBanner(@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 上传用户书架
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @GET("/")
    Observable<String> uploadShelfInfo(@Query("datas")String shelfData,@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 修改绑定手机
     */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("/")
    Observable<String> modifyBindPhone(@Field("uid") String uid, @Field("mobile") String mobile, @Field("newmobile") String newMobile, @Field("checkCode") String verifyCode, @Field("mobileCode") String smsCode, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 书城首页区块
     */
    @GET("/")
    Observable<List<FeedDataBean>> loadHomeFeed(@Query("category") int category, @Query("pn") int page, @Query("feedparam") String feedParam, @QueryMap Map<String, Object> baseParamsMap);

    /**
     * 书城分类
     */
    @GET("/")
    Observable<FeedSortDataBean> loadHomeSort(@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 分类书籍列表，筛选条件在参数里
     */
    @GET("/")
    Observable<List<GGSimpleBookSortInfo>> loadSortList(@QueryMap Map<String, Object> baseParamsMap);

    /**
     * 专题列表
     */
    @GET("/")
    Observable<SubjectListBean> loadSubjectList(@QueryMap Map<String, Object> baseParamsMap);

}
