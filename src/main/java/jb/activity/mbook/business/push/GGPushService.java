package jb.activity.mbook.business.push;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务, PushHelper.initPush 以它初始化个推
 */
public class GGPushService extends PushService {
}
