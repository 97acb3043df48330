/*
 * Parses an order response JSON body into an href, two order-id strings and a message, reporting
 * control type 20012.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DCOrderNumber implements IControl {

    private String href;
    /**
     * The empty-string starting values are overwritten by whatever DCBase.getString returns once
     * the body parses.
     */
    private String orderid = "";
    private String orderid2 = "";
    private String msg;

    public DCOrderNumber(byte[] body) throws JSONException {
        // new String(byte[]) decodes with the platform default charset.
        String json = new String(body);
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                this.href = DCBase.getString("href", jo);
                this.orderid = DCBase.getString("orderid", jo);
                this.orderid2 = DCBase.getString("orderid2", jo);
                this.msg = DCBase.getString("msg", jo);
            }
        } catch (JSONException ex) {
            // Parse failures are rethrown with a fixed message that does not carry the original
            // cause.
            throw new JSONException("!!!!!OrderIdInfo解释JSON数据异常!!!!!");
        }
    }

    /**
     * @return the href
     */
    public String getHref() {
        return href;
    }

    /**
     * @param href the href to set
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * @return the orderid
     */
    public String getOrderid() {
        return orderid;
    }

    /**
     * @param orderid the orderid to set
     */
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderid2() {
        return orderid2;
    }

    public void setOrderid2(String orderid2) {
        this.orderid2 = orderid2;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int getType() {
        return 20012;
    }

}
