/*
 * Receives each loaded page's recommendation groups before the list adapter gets them.
 */
package com.norrobex.recom;

import com.norrobex.protocol.control.dataControl.DCRecList;

import java.util.List;

public interface RecomListCallback {
    public void onRecomListLoaded(List<DCRecList> recList);
}
