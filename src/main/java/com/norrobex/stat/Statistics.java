/*
 * Collects app usage analytics in local settings and uploads them to four server endpoints. Click
 * counters are stored as integers under string keys in LocalSettings. reportBehavior reads and
 * zeroes them in a fixed order and posts them as one semicolon-separated string. A browsing trail
 * is one growing string under the key "deep": markDeepStart appends a "#strt" boundary,
 * recordDeepIndex and recordDeepEvent append "#"-led steps, recordDeepStep appends steps without
 * "#", and flushDeepTrack splits on "#strt" and posts each piece. reportStartup sends an activity
 * ping and keeps the server's answer in two static flags for the life of the process, while the
 * public format helpers only build record strings.
 */
package com.norrobex.stat;

import android.content.Context;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.StatsticsData;
import com.norrobex.util.SystemUtils;

import jb.activity.mbook.device.AppInfo;

import java.net.URLEncoder;

/**
 * 用户行为分析
 */
public class Statistics {
    /**
     * All four endpoint URLs are built once, when the class is first loaded, from
     * AppConfig.serverHost, so a host value changed after that point does not reach them.
     */
    private static final String activeUrl = AppConfig.serverHost+"/book60/total/useractive.jsp";//用户活跃度接口
    private static final String deepUrl = AppConfig.serverHost+"/book60/total/userdeep.jsp";//用户纵深浏览数据接口
    private static final String behaviorUrl = AppConfig.serverHost+"/book60/total/userbehavior.jsp";//用户行为统计接口
    private static final String smsUrl = AppConfig.serverHost+"/book60/total/feesms.jsp";//短信数据接口


    /**
     * 行为统计，次数自加一
     * @param tag
     */
    public static void incrementBehaviorCount(String tag){
        // While behavior statistics are switched off, the click is dropped, not queued, so it is
        // never counted later.
        if(AppConfig.startGetDataTask.isStatisUserBehavior()){
            // A tag that was never counted reads as 0, so its first click stores 1.
            int i = LocalSettings.getInstance().getInt(tag, 0);
            i++;
            LocalSettings.getInstance().putInt(tag, i);
        }
    }
    /**
     * 行为统计，直接设置指定次数
     * @param tag
     */
    public static void setBehaviorCount(String tag,int i){
        // Overwrites any stored count rather than adding to it; storing 0 makes the tag show up as
        // an empty field on the next upload.
        if(AppConfig.startGetDataTask.isStatisUserBehavior()){
            LocalSettings.getInstance().putInt(tag, i);
        }
    }
    /**
     * Reads the count and resets the key to 0 before returning, so each counted click is handed to
     * at most one reportBehavior call; a stored 3 yields "3" and leaves 0 behind.
     */
    private static String takeBehaviorCount(String tag){
    	int i = LocalSettings.getInstance().getInt(tag, 0);
        LocalSettings.getInstance().putInt(tag, 0);
        return formatCount(i);
    }
    /**
     * Zero becomes the empty string so unused counters add nothing between the separators: 0 gives
     * "", 12 gives "12", and a negative value is printed as is.
     */
    private static String formatCount(int i){
    	return i==0?"":i+"";
    }
    /**
     * String counterpart of takeBehaviorCount: returns the stored text, or "" when absent, and
     * blanks the key so the same text is not sent twice.
     */
    private static String takeStoredString(String tag){
    	String str = LocalSettings.getInstance().getString(tag, "");
    	LocalSettings.getInstance().putString(tag, "");
    	return str;
    }
    /**
     * 上传用户行为数据
     */
    public static void reportBehavior(){
    	// When statistics are off nothing is read or reset, so counts stored earlier stay in place
    	// for a later upload once the switch is on again.
    	if(AppConfig.startGetDataTask.isStatisUserBehavior()){
	        // Fields carry no names, only their position between semicolons, so reordering or
	        // removing a line shifts every later field; appending at the end keeps all earlier
	        // positions unchanged.
	        StringBuffer sbf = new StringBuffer();
	        // Version and user agent lead the record and are read, not reset, so they appear in
	        // every upload.
	        sbf.append(AppConfig.versionName).append(";");//客户端安装的版本
	        sbf.append(AppInfo.userAgent).append(";");//用户ID
	        sbf.append(takeBehaviorCount("bs_BC")).append(";");//书架点击书城按钮次数
	        sbf.append(takeBehaviorCount("bs_login")).append(";");//书架登录按钮点击次数
	        sbf.append(takeBehaviorCount("bs_import")).append(";");//书架点击导入本地书按钮
	        sbf.append(takeBehaviorCount("bs_syn")).append(";");//书架点击同步按钮的次数
	        // A bare separator writes an empty field so that every counter after it keeps its
	        // position.
	        sbf.append(";");//上传的入会渠道 (已作废)
	        sbf.append(takeBehaviorCount("bs_check_update")).append(";");//书架检查更新按钮点击次数
	        sbf.append(takeBehaviorCount("bs_quit")).append(";");//书架退出按钮的点击次数
	        // This value is stored as a string rather than an int, so it is taken with
	        // takeStoredString and sent verbatim, empty when never set.
	        sbf.append(takeStoredString("import_count")).append(";");//导入本地书籍成功数
	        sbf.append(takeBehaviorCount("bs_book_Count")).append(";");//书架点击导入本地书籍按钮次数
	        sbf.append(takeBehaviorCount("ip_all_scan")).append(";");//导入页面’全部扫描‘按钮的次数
	        sbf.append(takeBehaviorCount("ip_import_manual")).append(";");//导入页面手动查找按钮次数
	        sbf.append(takeBehaviorCount("bc_help")).append(";");//书城帮助按钮的点击次数
	        sbf.append(takeBehaviorCount("bc_quit")).append(";");//书城退出按钮点击次数
	        sbf.append(takeBehaviorCount("bc_BS")).append(";");//书城书架按钮点击次数
	        sbf.append(takeBehaviorCount("bc_search")).append(";");//书城搜索按钮点击次数
	        sbf.append(takeBehaviorCount("bc_recom")).append(";");//书城推荐点击次数
	        sbf.append(takeBehaviorCount("bc_rank")).append(";");//书城排行点击次数
	        sbf.append(takeBehaviorCount("bc_category")).append(";");//书城分类点击次数
	        sbf.append(takeBehaviorCount("bc_found")).append(";");//书城发现点击次数
	        sbf.append(takeBehaviorCount("bc_account")).append(";");//书城账户管理点击次数
	        sbf.append(takeBehaviorCount("intro_read")).append(";");//介绍页阅读按钮点击次数
	        sbf.append(takeBehaviorCount("intro_add_to_bs")).append(";");//介绍页收藏按钮点击次数
	        sbf.append(takeBehaviorCount("intro_buy")).append(";");//介绍页购买按钮点击次数
	        sbf.append(takeBehaviorCount("intro_recom")).append(";");//介绍页推荐到书城按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_go_to_bs")).append(";");//阅读页退出按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_add_mark")).append(";");//阅读页添加书签按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_dir")).append(";");//阅读页目录按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_check_mode")).append(";");//阅读页选中模式按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_font")).append(";");//阅读页字体栏设置按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_light")).append(";");//阅读页亮度调节栏点击次数 
	        sbf.append(takeBehaviorCount("read_page_day_night_mode")).append(";");//阅读页日夜间模式按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_setting")).append(";");//阅读页设置按钮点击次数
	        sbf.append(takeBehaviorCount("read_page_use_volume")).append(";");//阅读页音量键翻页按钮点击次数
	        sbf.append(takeBehaviorCount("search_search_button")).append(";");//搜索页查资按钮点击次数 
	        // Three empty fields in a row keep the positions of the counters that follow.
	        sbf.append(";");//搜索的内容 (已作废)
	        sbf.append(";");//搜索结果个数 (已作废)
	        sbf.append(";");//访问搜索请求的耗时 (已作废)
	        sbf.append(takeBehaviorCount("search_hot_word")).append(";");//搜索页热词按钮点击数量
	        sbf.append(takeBehaviorCount("setting_wifi_down_img")).append(";");//设置页仅wifi动态加载图片按钮点击次数
	        sbf.append(takeBehaviorCount("setting_all_down_img")).append(";");//设置页加载内容按钮点击次数
	        sbf.append(takeBehaviorCount("setting_on_volume")).append(";");//设置页音量翻页打开按钮点击次数
	        sbf.append(takeBehaviorCount("setting_off_volume")).append(";");//设置页音量翻页关闭按钮点击次数
	        sbf.append(takeBehaviorCount("setting_page_3d")).append(";");//设置页的翻页效果为3D按钮点击次数
	        sbf.append(takeBehaviorCount("setting_page_vertical")).append(";");//设置页的翻页效果为仿真按钮点击次数
	        sbf.append(takeBehaviorCount("setting_page_horizontal")).append(";");//设置页的翻页效果为平移按钮点击次数 
	        sbf.append(takeBehaviorCount("setting_bg_light_one_min")).append(";");//设置页屏幕常亮1分钟按钮点击次数
	        sbf.append(takeBehaviorCount("setting_bg_light_three_min")).append(";");//设置页屏幕常亮3分钟按钮点击次数
	        sbf.append(takeBehaviorCount("setting_bg_light_five_min")).append(";");//设置页屏幕常亮5分钟按钮点击次数 
	        sbf.append(takeBehaviorCount("setting_bg_light_forever")).append(";");//设置页屏幕常亮常亮按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg1")).append(";");//设置页背景设置-经典按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg2")).append(";");//设置页背景设置-橄榄按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg3")).append(";");//设置页背景设置-护眼按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg4")).append(";");//设置页背景设置-咖啡按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg5")).append(";");//设置页背景设置-天青按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg6")).append(";");//设置页背景设置-素雅按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg7")).append(";");//设置页背景设置-背景1按钮点击次数
	        sbf.append(takeBehaviorCount("setting_read_bg8")).append(";");//设置页背景设置-背景2按钮点击次数
	        sbf.append(takeBehaviorCount("account_charge_list")).append(";");//账户充值记录按钮点击次数
	        sbf.append(takeBehaviorCount("account_consume_list")).append(";");//账户消费记录按钮点击次数
	        sbf.append(takeBehaviorCount("account_bind_phone")).append(";");//账户绑定手机按钮点击次数
	        // Two more empty placeholder fields, for the same positional reason.
	        sbf.append(";");//账户申请成为vip按钮点击次数 (已作废)
	        sbf.append(";");//账户会员升级按钮点击次数 (已作废)
	        sbf.append(takeBehaviorCount("account_logout")).append(";");//账户退出按钮点击次数
	        sbf.append(takeBehaviorCount("account_cancel_renew")).append(";");//自动续订取消按钮的点击数
	        sbf.append(takeBehaviorCount("login_pw_not_show")).append(";");//登录页密码明文按钮点击次数
	        sbf.append(takeBehaviorCount("login_pw_show")).append(";");//登录页密码暗文按钮点击次数
	        sbf.append(takeBehaviorCount("bc_recent_read")).append(";");//书城最近阅读按钮的点击次数
	        sbf.append(takeBehaviorCount("bc_setting")).append(";");//书城设置按钮的点击次数
	        sbf.append(takeBehaviorCount("account_app_cen")).append(";");//账户应用中心按钮点击次数
	        sbf.append(takeBehaviorCount("account_msg_cen")).append(";");//账户消息中心按钮点击次数
	        sbf.append(takeBehaviorCount("account_modify_pw")).append(";");//账户修改密码按钮点击次数
	        sbf.append(takeBehaviorCount("account_find_pw")).append(";");//账户找回密码按钮的点击数
	        sbf.append(takeBehaviorCount("account_chg_mon")).append(";");//账户充值中心按钮点击数
	        sbf.append(takeBehaviorCount("account_my_baoyue")).append(";");//账户我的包月
	        sbf.append(takeBehaviorCount("buy_get_mon")).append(";");//购买时获取元宝点击次数
	        sbf.append(takeBehaviorCount("but_download")).append(";");//购买时下载按钮点击次数
	        sbf.append(takeBehaviorCount("slidemenu_t")).append(";");//滑动菜单按钮点击次数
	        sbf.append(takeBehaviorCount("slidemenu_n")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_l")).append(";");//滑动菜单登录按钮点击次数
	        sbf.append(takeBehaviorCount("slidemenu_r")).append(";");//滑动菜单注册按钮点击次数
	        sbf.append(takeBehaviorCount("slidemenu_f")).append(";");//滑动菜单反馈按钮点击次数
	        sbf.append(takeBehaviorCount("FREE_C")).append(";");//新用户免费领取按钮点击次数
	        sbf.append(takeBehaviorCount("FREE_A")).append(";");//免费看内容的次数
	        sbf.append(takeBehaviorCount("refresh_hot_word")).append(";");
	        sbf.append(takeBehaviorCount("recharge_from_dialog")).append(";");
	        sbf.append(takeBehaviorCount("buy_cancel_auto")).append(";");
	        sbf.append(takeBehaviorCount("buy_count_one")).append(";");
	        sbf.append(takeBehaviorCount("buy_count_ten")).append(";");
	        sbf.append(takeBehaviorCount("buy_count_fifty")).append(";");
	        sbf.append(takeBehaviorCount("account_modify_pw_dialog")).append(";");
	        sbf.append(takeBehaviorCount("auto_login")).append(";");
	        sbf.append(takeBehaviorCount("login_success")).append(";");
	        sbf.append(takeBehaviorCount("login_failure")).append(";");
	        sbf.append(takeBehaviorCount("account_charge")).append(";");
	        sbf.append(takeBehaviorCount("account_read_ex")).append(";");
	        sbf.append(takeBehaviorCount("account_grade")).append(";");
	        sbf.append(takeBehaviorCount("account_face")).append(";");
	        sbf.append(takeBehaviorCount("account_nickname")).append(";");
	        sbf.append(takeBehaviorCount("account_sign")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_recharge")).append(";");
	        sbf.append(takeBehaviorCount("unlogin_bs_login")).append(";");
	        sbf.append(takeBehaviorCount("note_from_account")).append(";");
	        sbf.append(takeBehaviorCount("note_mynote_detail")).append(";");
	        sbf.append(takeBehaviorCount("note_delete_one")).append(";");
	        sbf.append(takeBehaviorCount("note_delete_all")).append(";");
	        sbf.append(takeBehaviorCount("note_edit_one")).append(";");
	        sbf.append(takeBehaviorCount("note_read_line")).append(";");
	        sbf.append(takeBehaviorCount("note_read_copy")).append(";");
	        sbf.append(takeBehaviorCount("note_read_mark")).append(";");
	        sbf.append(takeBehaviorCount("note_read_color1")).append(";");
	        sbf.append(takeBehaviorCount("note_read_color2")).append(";");
	        sbf.append(takeBehaviorCount("note_read_color3")).append(";");
	        sbf.append(takeBehaviorCount("note_read_color4")).append(";");
	        sbf.append(takeBehaviorCount("note_read_clean")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_headicon")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_readex")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_userlevel")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_readnote")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_feedback")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_setting")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_item_01")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_item_02")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_item_03")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_item_04")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_item_05")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_item_06")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_app_01")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_app_02")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_app_03")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_app_04")).append(";");
	        sbf.append(takeBehaviorCount("slidemenu_app_05")).append(";");
	        sbf.append(takeBehaviorCount("about_help")).append(";");
	        sbf.append(takeBehaviorCount("about_about")).append(";");
	        sbf.append(takeBehaviorCount("about_update")).append(";");
	        sbf.append(takeBehaviorCount("about_feedback")).append(";");
	        sbf.append(takeBehaviorCount("shelf_menu_icon")).append(";");
	        sbf.append(takeBehaviorCount("shelf_book_mgr")).append(";");
	        sbf.append(takeBehaviorCount("shelf_change_skin")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_01")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_02")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_03")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_04")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_05")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_06")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_07")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_08")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_09")).append(";");
	        sbf.append(takeBehaviorCount("appcenter_app_10")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more_import")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more_item1")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more_item2")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more_item3")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more_item4")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more_item5")).append(";");
	        sbf.append(takeBehaviorCount("shelf_more_item6")).append(";");
	        sbf.append(takeBehaviorCount("userlogin_registration")).append(";");
	        sbf.append(takeBehaviorCount("userlogin_facebook_login")).append(";");
	        sbf.append(takeBehaviorCount("about_changelanguage_zh")).append(";");
	        sbf.append(takeBehaviorCount("about_changelanguage_tw")).append(";");
	        sbf.append(takeBehaviorCount("about_changelanguage_system")).append(";");
	        sbf.append(takeBehaviorCount("import_intelligent_scann")).append(";");
	        sbf.append(takeBehaviorCount("import_diy_scann")).append(";");
	        sbf.append(takeBehaviorCount("import_select_txt")).append(";");
	        sbf.append(takeBehaviorCount("import_select_epub")).append(";");
	        sbf.append(takeBehaviorCount("import_select_umd")).append(";");
	        sbf.append(takeBehaviorCount("import_select_0k")).append(";");
	        sbf.append(takeBehaviorCount("import_select_50k")).append(";");
	        sbf.append(takeBehaviorCount("import_select_100k")).append(";");
	        sbf.append(takeBehaviorCount("import_select_500k")).append(";");
	        sbf.append(takeBehaviorCount("import_select_1m")).append(";");
	        sbf.append(takeBehaviorCount("import_order_by_time")).append(";");
	        sbf.append(takeBehaviorCount("import_order_by_name")).append(";");
	        sbf.append(takeBehaviorCount("import_order_by_size")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_on")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_reduction")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_add")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_show")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_off")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_volume_click")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_direction_top")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_direction_bottom")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_direction_left")).append(";");
	        sbf.append(takeBehaviorCount("menu_auto_read_direction_right")).append(";");
	        sbf.append(takeBehaviorCount("skin_into_skinsettingactivity")).append(";");
	        sbf.append(takeBehaviorCount("skinsettingactivity_skin_1")).append(";");
	        sbf.append(takeBehaviorCount("skinsettingactivity_skin_2")).append(";");
	        sbf.append(takeBehaviorCount("skinsettingactivity_skin_3")).append(";");
	        sbf.append(takeBehaviorCount("skinsettingactivity_skin_4")).append(";");
	        sbf.append(takeBehaviorCount("skinsettingactivity_skin_5")).append(";");
	        sbf.append(takeBehaviorCount("user_guide_page_skip")).append(";");
	        sbf.append(takeBehaviorCount("user_guide_page_into")).append(";");
	        
	        sbf.append(takeBehaviorCount("bookshelf_banner1")).append(";");//bookshelf_banner1
	        sbf.append(takeBehaviorCount("bookshelf_banner2")).append(";");//bookshelf_banner2
	        sbf.append(takeBehaviorCount("bookshelf_banner3")).append(";");//bookshelf_banner3
	        
	        sbf.append(takeBehaviorCount("bookrecom_banner1")).append(";");//bookrecom_banner1
	        sbf.append(takeBehaviorCount("bookrecom_banner2")).append(";");//bookrecom_banner2
	        sbf.append(takeBehaviorCount("bookrecom_tab1")).append(";");//bookrecom_tab1
	        sbf.append(takeBehaviorCount("bookrecom_tab2")).append(";");//bookrecom_tab2
	        sbf.append(takeBehaviorCount("bookrecom_tab3")).append(";");//bookrecom_tab3
	        sbf.append(takeBehaviorCount("bookrecom_tab4")).append(";");//bookrecom_tab4
	        
	        sbf.append(takeBehaviorCount("sign_banner")).append(";");//sign_banner
	        
	        sbf.append(takeBehaviorCount("free_banner1")).append(";");//free_banner1
	        sbf.append(takeBehaviorCount("free_banner2")).append(";");//free_banner2
	        sbf.append(takeBehaviorCount("free_lump1")).append(";");//free_lump1
	        sbf.append(takeBehaviorCount("free_lump2")).append(";");//free_lump2
	        sbf.append(takeBehaviorCount("free_lump3")).append(";");//free_lump3
	        sbf.append(takeBehaviorCount("free_lump4")).append(";");//free_lump4
	        
	        sbf.append(takeBehaviorCount("category_banner1")).append(";");//category_banner1
	        sbf.append(takeBehaviorCount("category_banne2")).append(";");//category_banne2
	        
	        sbf.append(takeBehaviorCount("start_activity_click")).append(";");//启动页-banner被点击次数
	        sbf.append(takeBehaviorCount("start_activity_skip")).append(";");//启动页-跳过被点击次数
	        sbf.append(takeBehaviorCount("fullscreen_ad_click_bc")).append(";");//全屏广告-书城-被点次数
	        sbf.append(takeBehaviorCount("fullscreen_ad_click_bs")).append(";");//全屏广告-书架-被点次数
	        sbf.append(takeBehaviorCount("fullscreen_ad_click_br")).append(";");//全屏广告-详情-被点次数
	        sbf.append(takeBehaviorCount("sign_dialog_click_book")).append(";");//签到弹出-点击图书次数
	        sbf.append(takeBehaviorCount("sign_re_sign_click")).append(";");//续订弹出-点击断签补签的次数
	        sbf.append(takeBehaviorCount("sign_re_sign_2_recharge")).append(";");//续订弹出-点击断签，充值的次数
	        sbf.append(takeBehaviorCount("setting_push_switch")).append(";");//推送开关-点击次数
	        sbf.append(takeBehaviorCount("push_jump2_times")).append(";");//push页面-跳转次数
	        
	        sbf.append(takeBehaviorCount("book_city_filter_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_1_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_2_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_3_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_4_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_5_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_6_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_7_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_category_tab_8_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_banner_1_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_banner_2_click_count")).append(";");
	        sbf.append(takeBehaviorCount("book_city_gifts_banner_3_click_count")).append(";");
	        sbf.append(takeBehaviorCount("filter_click_count")).append(";");
	        sbf.append(takeBehaviorCount("bc_gifts")).append(";");//书城打赏
	        sbf.append(takeBehaviorCount("intro_want_reward_click_count")).append(";");//介绍页 - 点击打赏
	        sbf.append(takeBehaviorCount("reward_dialog_100_click_count")).append(";");//打赏点击次数-100
	        sbf.append(takeBehaviorCount("reward_dialog_200_click_count")).append(";");//打赏点击次数-200
	        sbf.append(takeBehaviorCount("reward_dialog_500_click_count")).append(";");//打赏点击次数-500
	        sbf.append(takeBehaviorCount("reward_dialog_1000_click_count")).append(";");//打赏点击次数-1000
	        sbf.append(takeBehaviorCount("reward_dialog_2000_click_count")).append(";");//打赏点击次数-2000
	        
	        sbf.append(takeBehaviorCount("reward_dialog_diy_click_count")).append(";");//打赏点击次数-DIY
	        sbf.append(takeBehaviorCount("reward_dialog_want_charge_click_count")).append(";");//打赏点击次数-去充值
	        sbf.append(takeBehaviorCount("read_page_reward_click_count")).append(";");//阅读页-打赏
	        sbf.append(takeBehaviorCount("read_page_comment_click_count")).append(";");//阅读页-评论
	        sbf.append(takeBehaviorCount("informactivity_click1_count")).append(";");//通知页-按钮一
	        sbf.append(takeBehaviorCount("informactivity_click2_count")).append(";");//通知页-按钮二
	        sbf.append(takeBehaviorCount("informactivity_click3_count")).append(";");//通知页-按钮三
	        sbf.append(takeBehaviorCount("btnintro_in_pageread_click_count")).append(";");//阅读页-（跳转）介绍
	        sbf.append(takeBehaviorCount("btnread_in_pageintro_click_count")).append(";");//介绍页-（跳转）阅读
	        
	        sbf.append(takeBehaviorCount("custom_buy_click")).append(";");//点击自定义购买确认次数
	        sbf.append(takeBehaviorCount("custom_buy_click_decrease")).append(";");//点击自定义购买-减少
	        sbf.append(takeBehaviorCount("custom_buy_click_increase")).append(";");//点击自定义购买-增加
	        
	        // The whole record travels in one POST parameter named behavior; all counters above
	        // were already zeroed before the request is submitted.
	        HttpRequest req = new HttpRequest(behaviorUrl, ProtocolParserType.NOTPARSER);
	        req.putPostParam("behavior", sbf.toString());
	        req.submit();
    	}
    }
    /**
     * 短信数据上传
     * @param i
     * @param paycode
     * @param reslut
     */
    public static void reportSms(int i,String paycode,String reslut,Context context){
    	// No statistics switch is checked here, so every call posts a record. Four fields each end
    	// in ";", e.g. (3, "P1", "ok") gives "3;<phone id>;P1;ok;", and a null paycode or result
    	// is appended as the text "null" by StringBuffer.
    	StringBuffer sbf = new StringBuffer();
    	sbf.append(i).append(";");//统计点数编号
    	sbf.append(SystemUtils.getPhoneId(context)).append(";");//用户手机号
    	sbf.append(paycode).append(";");//支付代码
    	sbf.append(reslut).append(";");//支付结果
    	HttpRequest req = new HttpRequest(smsUrl, ProtocolParserType.NOTPARSER);
        req.putPostParam("sms", sbf.toString());
        req.submit();
    }
    /*****用户活跃度统计接口  start************/
    private static boolean readConfirmed = false;
    /**
     * Both flags start false, live only in memory and are never cleared in this class; once one is
     * set, the matching kind of startup report stops until the process restarts.
     */
    private static boolean readDenied = false;
    /**
     * 上传用户使用数据
     */
    public static void reportStartup(boolean acitveStats){
        // The two kinds of report are gated separately: a true report is skipped after
        // readConfirmed is set, a false report after readDenied is set.
        if(acitveStats && readConfirmed ) 
            return;
        if(!acitveStats && readDenied)
            return;
        // Each of the three values is kept in its own buffer and ends with ";", e.g. isread
        // becomes "true;" or "false;".
        StringBuffer sbf = new StringBuffer();
        sbf.append(AppConfig.versionName).append(";");//客户端软件版本
        StringBuffer vps = new StringBuffer();
        vps.append(AppInfo.userAgent).append(";");//vps标识
        StringBuffer isread = new StringBuffer();
        isread.append(acitveStats).append(";");

        // Unlike the other uploads, this request uses the STATSICS parser type and a callback,
        // because the reply decides which flag gets set.
        HttpRequest req = new HttpRequest(activeUrl, ProtocolParserType.STATSICS);
        req.putPostParam("ver", sbf.toString());
        req.putPostParam("vps", vps.toString());
        req.putPostParam("isread", isread.toString());
        req.setListenerRef(new ControlCallback() {

            @Override
            public void finish(ProtocolRequest request) {
            }

            @Override
            public void error(ProtocolRequest request) {
            }

            @Override
            public void handleData(ProtocolRequest request, IControl control) {
                if(control!=null && control instanceof StatsticsData){
                    StatsticsData data = (StatsticsData)control;
                    String returnData = data.getReturnData();
                    // An empty or null reply sets neither flag, so the next call with the same
                    // argument sends again.
                    if(isNotEmpty(returnData)){
                        // Checks run in this order and match substrings, so a reply containing
                        // "false" or "0" sets readDenied even if it also contains "true" or "1";
                        // for example a reply of "10" sets readDenied.
                        if(returnData.contains("false") || returnData.contains("0")){
                            readDenied = true;
                        }else if( returnData.contains("true") || returnData.contains("1")){
                            readConfirmed = true;
                        }else{
                            // When the reply has none of those markers, the request's own isread
                            // value decides: "true;" stripped of ";" parses as true and sets
                            // readConfirmed, while "false" or any other text sets readDenied,
                            // since parseBoolean accepts only "true" in any case.
                            Object isRead = request.getParam("isread");
                            if(isRead!=null){
                                if(Boolean.parseBoolean(isRead.toString().replace(";", "")))
                                    readConfirmed = true;
                                else
                                    readDenied = true;
                            }
                        }
                    }
                }
            }

            @Override
            public boolean isRecycle() {
                return false;
            }

            @Override
            public void notNetConnection(ProtocolRequest request) {
            }
        }, true);
        req.submit();
    }
    /*****用户活跃度统计接口  end************/

    /*****用户纵深浏览数据  start************/
    private static String lastHourKey = "MMddHH";//记录小时
    //纵深初始标识
    public static void markDeepStart(){
        // Adds a "#strt" boundary, which is what flushDeepTrack splits on; an empty trail becomes
        // "#strt", otherwise the marker is appended to the end.
        if(AppConfig.startGetDataTask.isStatisDeep()){
            String deep = LocalSettings.getInstance().getString("deep","");
            String str = deep==null || deep.equals("") ? "#"+"strt" : deep+"#strt";
            LocalSettings.getInstance().putString("deep",str);
        }
    }
    /**
     * 在纵深记录末尾追加一步，sId为0时不记录
     */
    public static void recordDeepStep(int sId,String step){
        // sId only gates the call; the text recorded is step. No "#" is added, so the step joins
        // the current "#"-led segment instead of opening a new one.
        if(sId==0 || !AppConfig.startGetDataTask.isStatisDeep())return;
        String deep = LocalSettings.getInstance().getString("deep","");
        String str = deep + formatStep(step);
        LocalSettings.getInstance().putString("deep",str);
    }
    /**
     * Returns the step, a "$", a time stamp and a final "$". lastHourKey is shared static state
     * holding the last six-character month-day-hour prefix, so all deep-tracking calls share it.
     */
    private static String formatStep(String sId){
        String date = SystemUtils.formatNow("MMddHHmmss");
        // It starts as the pattern text itself, so unless the formatted time begins with those
        // letters, the first call takes the else branch. From then on, a call in the same hour
        // keeps only the four minute-second digits.
        if(date.startsWith(lastHourKey)){//同一小时内只保留分秒
            date = date.substring(lastHourKey.length(),date.length());
        }else{
            // The new prefix is the first six characters, month, day and hour; its length stays
            // six because the initial value also has six characters.
            lastHourKey = date.substring(0, lastHourKey.length());
        }
        // An empty step still gets its separator, so the result is "$" plus the time plus "$", and
        // a step "7" gives "7$" plus the time plus "$".
        return join(join("",sId),date);
    }
    /**
     * The part is appended only when it is non-empty, and a "$" is always added: ("", "") gives
     * "$", and ("a", "b") gives "ab$".
     */
    private static String join(String text,String part){
        if(isNotEmpty(part))
            text 	+=part;
        return text + "$";
    }
    private static boolean isNotEmpty(String str){
        return (str!=null && str.length()>0);
    }
    /**
     * The search runs as plain text from the last "#" to the end, not as a whole-step match, so a
     * trail with no "#" returns false and "5" is also found in "15$".
     */
    private static boolean containsInLastSegment(String sId,String deep){
        //检查对应地址标识后面的标识段里是否已经上传过sId这一段
        int aIndex = deep.lastIndexOf("#");
        return (aIndex != -1 && deep.indexOf(sId,aIndex) != -1);
    }
    /**
     * Without the duplicate check, the same index is recorded every time it is passed in.
     */
    public static void recordDeepIndex(final int index){
        recordDeepIndexOnce(index, false);
    }
    public static void recordDeepIndexOnce(final int index,boolean checkLast){
        // Index 0 is ignored, just as recordDeepStep ignores sId 0.
        if(index==0)return;
        recordDeepEvent(index+"",checkLast);
    }
    private static void recordDeepEvent(String sId,boolean checkLast){
        if(AppConfig.startGetDataTask.isStatisDeep()){
            String deep = LocalSettings.getInstance().getString("deep", "");
            String str = null;
            // An empty trail starts with "#" and the first step, e.g. index 9 becomes "#9$"
            // followed by the time and "$".
            if(deep==null || deep.equals(""))
                str = "#" + formatStep(sId);
            else{
                // The duplicate check needs an existing trail; on an empty trail the step is
                // always written.
                if(checkLast){
                    if(containsInLastSegment(sId, deep)){//检查地址标识后面是否已经上传过sId这一段
                        return;
                    }
                }
                str = deep + "#" + formatStep(sId);
            }
            LocalSettings.getInstance().putString("deep",str);
        }
    }

    /**
     * Example with allFlush false: "#3$t$#strt#4$t$" splits into "#3$t$" and "#4$t$". The loop
     * runs from the end, keeps the newest piece, posts the older one and stores "#4$t$" back. A
     * leading "#strt" yields an empty first piece, which is skipped.
     */
    public static void flushDeepTrack(boolean allFlush){
        //上传纵深浏览数据，allFlush为false时保留最后一段
        if(AppConfig.startGetDataTask.isStatisDeep()){
            try {
                String deep = LocalSettings.getInstance().getString("deep", "");
                String[] deeps = deep.split("#strt");
                if(allFlush){
                    // Storage is cleared before any request is built, so these entries are not in
                    // the trail when the posts go out.
                    LocalSettings.getInstance().putString("deep", "");
                    for(int i= 0; i<deeps.length ; i++){
                        sendDeepEntry(deeps[i]);
                    }
                }else{
                    //检查字符串最后是否有个strt
                    boolean flag = deep.endsWith("strt");
                    // A null delStr means "keep the next piece seen", which is the last element,
                    // because the loop walks backwards.
                    String delStr = flag? "": null;
                    for(int i= deeps.length-1 ; i>=0 ; i--){
                        if(delStr==null){
                            delStr = deeps[i];
                        }else{
                            //上传 deeps[i]
                            if(deeps[i]!=null && deeps[i].length()>0){
                                sendDeepEntry(deeps[i]);
                            }
                        }
                    }
                    // Only the newest open segment goes back into storage, without its leading
                    // "#strt" marker, which split removed; an empty trail splits into one empty
                    // piece and stays "".
                    LocalSettings.getInstance().putString("deep", delStr);
                }
            } catch (Exception e) {
                // An exception here is only printed; whatever was already written to storage
                // stays, and with allFlush that may already be the cleared trail.
                e.printStackTrace();
            }
        }
    }
    private static void sendDeepEntry(String strEntry){
        // Empty pieces produced by split are dropped here, so no request ever carries an empty
        // deep value.
        if(strEntry==null || strEntry.length()==0)return;
        HttpRequest req = new HttpRequest(deepUrl, ProtocolParserType.NOTPARSER);
        req.putPostParam("deep", strEntry);
        req.submit();
    }
    /*****用户纵深浏览数据  end************/
    
    /**
     * Build a record segment with a URL-encoded text field; zero counts are left empty.
     */
    public static String formatEncodedRecord(String text, int field1, int field2, int field3, int count1, int count2) {
        // Only the text is URL-encoded, using the single-argument URLEncoder.encode with the
        // platform default charset. The three fields print even when zero, and only the two counts
        // are blanked: ("a b",1,0,2,0,5) gives "a+b;1;0;2;;5".
        StringBuffer str = new StringBuffer();
        str.append(URLEncoder.encode(text)).append(";");
        str.append(field1).append(";");
        str.append(field2).append(";");
        str.append(field3).append(";");
        str.append(formatCount(count1));
        str.append(";");
        str.append(formatCount(count2));
        return str.toString();
    }

    /**
     * Build a record segment holding only an id.
     */
    public static String formatIdRecord(final int id) {
        // For id 7 the result is "7;;;;;;", six separators with all count fields empty; id -1
        // gives only the six separators.
        return formatIntRecord(id, 0,0,0,0,0,0);
    }

    /**
     * Build an integer-field record segment; zero counts are left empty.
     */
    public static String formatIntRecord(int id, int count1, int count2, int count3, int count4, int count5, int count6) {
        // The id follows the -1-to-empty rule and the counts follow the zero-to-empty rule, and
        // the record has no trailing separator.
        StringBuffer str = new StringBuffer();
        str.append(formatNullableCode(id)).append(";");
        str.append(formatCount(count1)).append(";");
        str.append(formatCount(count2)).append(";");
        str.append(formatCount(count3)).append(";");
        str.append(formatCount(count4)).append(";");
        str.append(formatCount(count5)).append(";");
        str.append(formatCount(count6));
        return str.toString();
    }

    /**
     * Build a string-plus-counter record segment; zero counts are left empty.
     */
    public static String formatStringRecord(String text, int count1, int count2, int count3, int count4) {
        // Unlike the integer record, this one ends with a trailing ";" and the text is not
        // encoded: ("k",1,0,0,2) gives "k;1;;;2;".
        StringBuffer str = new StringBuffer();
        str.append(text).append(";");
        str.append(formatCount(count1)).append(";");
        str.append(formatCount(count2)).append(";");
        str.append(formatCount(count3)).append(";");
        str.append(formatCount(count4)).append(";");
        return str.toString();
    }

    /**
     * Build a named counter record segment; a zero count is left empty.
     */
    public static String formatNamedRecord(String name, int count) {
        // For example ("x",0) gives "x;;" and ("x",4) gives "x;4;".
        StringBuffer str = new StringBuffer();
        str.append(name).append(";");
        str.append(formatCount(count));
        str.append(";");
        return str.toString();
    }

    /**
     * Encode a nullable code for the analytics payload; -1 becomes empty.
     */
    public static String formatNullableCode(int code) {
        // Only -1 is blanked, unlike formatCount, which blanks 0: 0 gives "0", -1 gives "", and -2
        // gives "-2".
        return (code==-1)?"":code+"";
    }

    /**
     * Build a text-plus-field record segment; zero counts are left empty.
     */
    public static String formatTextRecord(String text1, String text2, String text3, int count1, int count2) {
        StringBuffer str = new StringBuffer();
        str.append(text1).append(";");
        str.append(text2).append(";");
        str.append(text3).append(";");
        str.append(formatCount(count1)).append(";");
        str.append(formatCount(count2));
        return str.toString();
    }

    /**
     * Encode a nullable rank for the analytics payload; -1 becomes empty.
     */
    public static String formatNullableRank(int rank) {
        // Same rule as formatNullableCode, written out separately: only -1 becomes "".
        return (rank==-1)?"":rank+"";
    }

    /**
     * Encode a nullable level for the analytics payload; -1 becomes empty.
     */
    public static String formatNullableLevel(int level) {
        // Levels follow the code rule exactly, so -1 becomes "" and every other value prints as a
        // number.
        return formatNullableCode(level);
    }

    /**
     * Delegates to {@link #prepare(Context)}.
     */
    public static void initialize(Context context) {
        prepare(context);
    }

    /**
     * Does nothing.
     */
    public static void prepare(Context context) {
    }
}
