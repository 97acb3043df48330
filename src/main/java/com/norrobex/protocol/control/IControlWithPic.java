/*
 * Adds indexed image access to a control; BCButton and BCImage each report one image.
 */
package com.norrobex.protocol.control;

import com.norrobex.protocol.control.baseControl.BCImage;

public interface IControlWithPic extends IControl{
	
	public int getImageCount();
	
	public BCImage getImage(int index);

}
