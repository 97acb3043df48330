/*
 * Parses a bundle detail JSON body into id, title, price, capacity, link, original price, user
 * count, status and image fields, using the int, double and string readers inherited from DCBase.
 * getType reports 20023, the same value as DCMonthlyBookList.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DCMonthlyDetail extends DCBase implements IControl {

    private int bundleid;
    /**
     * These initial values hold only until the constructor assigns each field from the parsed
     * JSON.
     */
    private String title = "";
    private double price = 0;
    private int capacity = 0;
    private String href = "";
    private int original = 0;
    private int users = 0;
    private int status = 0;
    private String imgSrc = "";
    private String imgid;
    
    public DCMonthlyDetail(byte[] body) throws JSONException {
        // Runs DCBase's no-argument constructor before parsing starts.
        super();
        String json = new String(body);
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                bundleid = getInt("bundleid", jo);
                title = getString("title", jo);
                price = getDouble("price", jo);
                capacity = getInt("capacity", jo);
                href = getString("href", jo);
                // original is read as a double and cut toward zero, so 9.9 becomes 9 and -2.5
                // becomes -2.
                original = (int) getDouble("original", jo);
                users = getInt("users", jo);
                status = getInt("status", jo);
                imgid = getString("imgid", jo);
                imgSrc = getString("imgsrc", jo);
            }
        } catch (Exception ex) {
            throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
        }
    }

    public int getType() {
        return 20023;
    }
    
    public String getImgid() {
        return imgid;
    }
    
    public String getImgSrc() {
        return imgSrc;
    }

    public int getBundleid() {
        return bundleid;
    }


    public String getTitle() {
        return title;
    }


    public double getPrice() {
        return price;
    }


    public int getCapacity() {
        return capacity;
    }


    public String getHref() {
        return href;
    }

    public int getOriginal() {
        return original;
    }


    public int getUsers() {
        return users;
    }


    public int getStatus() {
        return status;
    }

}
