/*
 * Holds one skin's metadata, which is either set from an id, type and name or read from a JSON
 * object key by key, and prints all of it in toString. Equality is decided by the md5 field.
 */
package jb.activity.mbook.business.setting.skin;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinInfo extends  DCBase {

	private int skinId;
	private int type;
	private String name;
	private String logo;
	private String zip;
	private String md5;
	private String fileName;
	private int version;

	public SkinInfo(){
		super();
	}
	public SkinInfo(int id,int type,String name){
		super();
		setSkinId(id);
		setType(type);
		setName(name);
	}
	public SkinInfo(JSONObject jso){
		super();
		// A null object leaves every field at its default; if a read throws, the fields after it
		// keep their defaults and the exception is only printed.
		if(jso!=null){
			try {
				skinId=getInt("id", jso);
				type=getInt("type", jso);
				name=getString("name", jso);
				logo=getString("logo", jso);
				zip=getString("zip", jso);
				md5=getString("md5", jso);
				fileName=getString("fileName", jso);
				version=getInt("version", jso);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getSkinId() {
		return skinId;
	}

	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}

	public void setType(int type){
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public String getZip() {
		return zip;
	}

	public String getMd5() {
		return md5;
	}

	public String getFileName() {
		return fileName;
	}

	// skins are identified by their md5
	@Override
	public boolean equals(Object other){
		// When the other md5 is set, the two strings decide; when it is null, they are equal only
		// if this md5 is null too and superclass equality also holds. Arguments that are not a
		// SkinInfo go straight to the superclass.
		if(other instanceof SkinInfo)
			return ((SkinInfo)other).md5 != null ? ((SkinInfo)other).md5.equals(md5) : md5 == null && super.equals(other);
		return super.equals(other);
	}
	@Override
	public String toString() {
		return "Skin [id=" + skinId + ", type=" + type + ", name=" + name + ", logo=" + logo
				+ ", zip=" + zip + ", md5=" + md5 + ", fileName=" + fileName + ", version=" + version
				+ "]";
	}

}
