package com.norrobex.protocol.data;

/**
 * 数据操作类的数据接口
 */
public interface DataInfo {

}
