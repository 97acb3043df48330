/*
 * Holds one server popup: its id, its shown state, up to two buttons with texts and actions, an
 * image url with its own action, and a type. The JSON constructor reads the server fields and
 * splits the combined button text and action strings at the first '#'. The Parcelable methods
 * carry a record from InformService to InformActivity in a fixed field order.
 */
package jb.activity.mbook.business.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowInfo implements Parcelable{
	private int popupId = 0;
	private int state = 0;//0：待展示，1：已经展示
	private String leftButtonText = null;
	private String rightButtonText = null;
	private String leftButtonAction = null;
	private String rightButtonAction = null;
	private String imageSrc = null;
	private String imageAction = null;
	private int type = 0;//弹窗类型
	private String reservedText = null;
	
	
	public PopupWindowInfo(){}

	/**
	 * buttonText and buttonAction each pack both buttons as left#right. For "Read#Later", the left
	 * text is "Read" and the right is "Later". With no '#', the whole string goes to the left and
	 * the right stays null, which hides the right button in InformActivity. Only the first '#'
	 * splits, so "a#b#c" gives "a" and "b#c". Texts and actions are split separately, so a right
	 * text without a right action gives a visible button whose click just finishes the screen.
	 */
	public PopupWindowInfo(JSONObject json) throws JSONException{
		popupId = DCBase.getInt("popUpWinId", json);
		String action = DCBase.getString("buttonText", json);
		int separatorIndex = action.indexOf("#");
		if (separatorIndex == -1) {
			leftButtonText = action;
		}else{
			leftButtonText = action.substring(0,separatorIndex);
			rightButtonText = action.substring(separatorIndex + 1);
		}
		action = DCBase.getString("buttonAction", json);
		separatorIndex = action.indexOf("#");
		if (separatorIndex == -1) {
			leftButtonAction = action;
		}else{
			leftButtonAction = action.substring(0,separatorIndex);
			rightButtonAction = action.substring(separatorIndex + 1);
		}
		
		imageSrc = DCBase.getString("image", json);
		imageAction = DCBase.getString("imageAction", json);
		type = DCBase.getInt("type", json);
	}
	
	/**
	 * Return image url
	 */
	public String getImageSrc() {
		return imageSrc;
	}
	
	/**
	 * Return the image click action
	 */
	public String getImageAction() {
		return imageAction;
	}

	public void setImageAction(String imageAction) {
		this.imageAction = imageAction;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}
	/**
	 * Returns the popup id
	 */
	public int getPopupId() {
		return popupId;
	}

	public void setPopupId(int popupId) {
		this.popupId = popupId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public String getLeftButtonText() {
		return leftButtonText;
	}
	
	
	public void setLeftButtonText(String leftButtonText) {
		this.leftButtonText = leftButtonText;
	}

	public String getRightButtonText() {
		return rightButtonText;
	}
	
	
	public void setRightButtonText(String rightButtonText) {
		this.rightButtonText = rightButtonText;
	}
	

	public String getLeftButtonAction() {
		return leftButtonAction;
	}

	public void setLeftButtonAction(String leftButtonAction) {
		this.leftButtonAction = leftButtonAction;
	}

	public String getRightButtonAction() {
		return rightButtonAction;
	}

	public void setRightButtonAction(String rightButtonAction) {
		this.rightButtonAction = rightButtonAction;
	}

	public int getType() {
		return type;
	}
	
	
	public void setType(int type) {
		this.type = type;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel field for field. reservedText is not carried.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(popupId);
		dest.writeInt(state);
		dest.writeString(leftButtonText);
		dest.writeString(leftButtonAction);
		dest.writeString(rightButtonText);
		dest.writeString(rightButtonAction);
		dest.writeString(imageSrc);
		dest.writeString(imageAction);
		dest.writeInt(type);
	}
	
	/**
	 * Raw Creator type: the typed helpers readFromParcel and newPopupArray do the work, and their
	 * results are returned as Object.
	 */
	public static final Parcelable.Creator<PopupWindowInfo> CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		@Override
		public Object[] newArray(int size) {
			return newPopupArray(size);
		}

		public PopupWindowInfo readFromParcel(Parcel in) {
			PopupWindowInfo info = new PopupWindowInfo();
			info.popupId = in.readInt();
			info.state = in.readInt();
			info.leftButtonText = in.readString();
			info.leftButtonAction = in.readString();
			info.rightButtonText = in.readString();
			info.rightButtonAction = in.readString();
			info.imageSrc = in.readString();
			info.imageAction = in.readString();
			info.type = in.readInt();
			return info;
		}

		public PopupWindowInfo[] newPopupArray(int size) {
			return new PopupWindowInfo[size];
		}
	};
	
	/**
	 * Debug text. The state is printed without a label, and imageAction is left out.
	 */
	@Override
	public String toString() {
		return "id:" + popupId + "|" + state 
				+ "|type:" + type
				+ "|leftButtonText:" + leftButtonText
				+ "|rightButtonText:" + rightButtonText
				+ "|leftButtonAction:" + leftButtonAction
				+ "|rightButtonAction:" + rightButtonAction
				+ "|imageSrc:" + imageSrc;

	}
}
