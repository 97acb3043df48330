/*
 * Carries a single Bitmap given at construction, replaceable by setImg, and reports the fixed type
 * code 80001 through the IControl interface.
 */
package com.norrobex.protocol.control.otherControl;

import android.graphics.Bitmap;

import com.norrobex.protocol.control.IControl;

public class VerificationCodeInfo implements IControl{
    private Bitmap img;
    
    public VerificationCodeInfo(Bitmap bim){
        img = bim;
    }
    public int getType(){
    	return 80001;
    }
    
    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }
    
}
