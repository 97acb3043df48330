/*
 * Contract for recommendation row views that are fed a DCRecList and refreshed on demand.
 */
package com.norrobex.recom;

import com.norrobex.protocol.control.dataControl.DCRecList;

public interface RecomItemView {
    public void refresh();

    public int getItemType();

    public void setData(DCRecList data);
}
