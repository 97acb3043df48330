/*
 * Holds a function id and a book-id string that the caller passes in directly rather than parsed
 * from a response, reporting control type 20023.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

public class DCMonthlyBookList implements IControl {

    private int funid;
    private String bookids;
    
    public DCMonthlyBookList(int type, int funid, String bookids) {
        
        this.funid = funid;
        this.bookids = bookids;
    }

    public int getType() {
        return 20023;
    }
    
    public int getFunid() {
        return funid;
    }

    public void setFunid(int funid) {
        this.funid = funid;
    }

    public String getBookids() {
        return bookids;
    }

    public void setBookids(String bookids) {
        this.bookids = bookids;
    }
    
}
