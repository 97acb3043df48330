package jb.activity.mbook.pop_dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 多用途弹窗信息（对应表 MultiPurposeDialogs）：按钮文字与链接、图片、展示次数及是否不再显示
 */
public class MultiPurposeDialogInfo implements Parcelable {
    private int dialogId;
    private int type;
    private String gg;
    private int showCount;
    private String leftHref;
    private String leftText;
    private String rightHref;
    private String rightText;
    private String picHref;
    private int noLongerDisplay;
    private String insertDate;

    public MultiPurposeDialogInfo() {
    }

    protected MultiPurposeDialogInfo(Parcel in) {
        dialogId = in.readInt();
        type = in.readInt();
        gg = in.readString();
        showCount = in.readInt();
        leftHref = in.readString();
        leftText = in.readString();
        rightHref = in.readString();
        rightText = in.readString();
        picHref = in.readString();
        noLongerDisplay = in.readInt();
        insertDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialogId);
        dest.writeInt(type);
        dest.writeString(gg);
        dest.writeInt(showCount);
        dest.writeString(leftHref);
        dest.writeString(leftText);
        dest.writeString(rightHref);
        dest.writeString(rightText);
        dest.writeString(picHref);
        dest.writeInt(noLongerDisplay);
        dest.writeString(insertDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultiPurposeDialogInfo> CREATOR = new Creator<MultiPurposeDialogInfo>() {
        @Override
        public MultiPurposeDialogInfo createFromParcel(Parcel in) {
            return new MultiPurposeDialogInfo(in);
        }

        @Override
        public MultiPurposeDialogInfo[] newArray(int size) {
            return new MultiPurposeDialogInfo[size];
        }
    };

    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGg() {
        return gg;
    }

    public void setGg(String gg) {
        this.gg = gg;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public String getLeftHref() {
        return leftHref;
    }

    public void setLeftHref(String leftHref) {
        this.leftHref = leftHref;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightHref() {
        return rightHref;
    }

    public void setRightHref(String rightHref) {
        this.rightHref = rightHref;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getPicHref() {
        return picHref;
    }

    public void setPicHref(String picHref) {
        this.picHref = picHref;
    }

    public int getNoLongerDisplay() {
        return noLongerDisplay;
    }

    public void setNoLongerDisplay(int noLongerDisplay) {
        this.noLongerDisplay = noLongerDisplay;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    @Override
    public String toString() {
        return "MultiPurposeDialogInfo{" + "dialogId=" + dialogId + ", type=" + type + ", gg=" + gg + ", showCount=" + showCount + ", leftHref=" + leftHref + ", leftText=" + leftText + ", rightHref=" + rightHref + ", rightText=" + rightText + ", picHref=" + picHref + ", noLongerDisplay=" + noLongerDisplay + ", insertDate=" + insertDate + "}";
    }
}
