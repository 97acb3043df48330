package jb.activity.mbook.bean.rxbus;

/**
 * Desc: 广告墙
 */
public class AdWallEvent {
}
