/*
 * Wraps a raw string passed to the constructor, returning it unchanged from getReturnData and
 * reporting type 0 through the IControl interface.
 */
package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;

public class StatsticsData implements IControl  {
    private String returnData = null;
    
    public StatsticsData(String dataStr){
    	returnData = dataStr;
    }
    
    @Override
    public int getType() {
        return 0;
    }
    
    public String getReturnData(){
    	return returnData;
    }
}
