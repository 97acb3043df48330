/*
 * Keeps the list of downloadable font sets and the currently chosen set, loading its two font
 * files from external storage and downloading any that are missing. Each set has a primary file at
 * url and a secondary one at reurl. selectTypeface stores the choice, clears both faces and calls
 * loadCurrentTypeface, which loads the primary first and only then the secondary. Each finished
 * download re-enters loadCurrentTypeface, so a selection advances step by step until both faces
 * exist and the callback gets onLoaded. The list comes from a protocol request and is cached as
 * JSON in shared preferences, so init can restore it together with the last choice.
 */
package com.norrobex.typeface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;

import com.norrobex.download.DownloadManager;
import com.norrobex.download.DownloadListener2;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.TypefaceDownloadTask;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.util.Md5Util;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCTypeFaceList;
import com.norrobex.protocol.data.TypefaceInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TypefaceManager implements DownloadListener2,ControlCallback {

	/**
	 * Zero-length array used only as the monitor for the double-checked creation in getInstance.
	 */
	static private byte[] LOCK = new byte[0];
	static private TypefaceManager instance = null;
	static private String PREF_NAME = "TypefaceManager";
	static private String KEY_TYPEFACE_LIST = PREF_NAME+".typefaceList";
	static private String KEY_CURRENT_TYPEFACE = PREF_NAME+".currtypeface";
	/**
	 * Null until init runs; every preference write checks it, so calls made before init change
	 * memory only.
	 */
	private SharedPreferences prefs = null;
	private List<TypefaceInfo> typefaceInfos = null;
	private Typeface primaryTypeface = null;
	private Typeface secondaryTypeface = null;
	/**
	 * Keyed by the same id-variant strings given to getTypeface; nothing in this class removes
	 * entries.
	 */
	private Map<String,Typeface> typefaceCache = new HashMap<String,Typeface>();
	private TypefaceInfo currentInfo = null;
	/**
	 * The selection whose downloads still report progress; cleared once onLoaded has been
	 * delivered to a listener.
	 */
	private TypefaceInfo pendingInfo = null;
	private String separator = "-";
	/**
	 * Limits onLoading to one call per selection; selectTypeface resets it.
	 */
	private boolean loadingNotified = false;
	/**
	 * Held weakly, so this process-wide singleton does not keep the caller alive; a collected
	 * callback simply stops receiving events.
	 */
	private WeakReference<TypefaceCallback> listener = null;
	private TypefaceManager(){
	}
	/**
	 * 返回TypefaceManager实例
	 * @return 返回TypefaceManager实例
	 */
	static public TypefaceManager getInstance(){
		if (instance==null){
			synchronized (LOCK) {
				if (instance==null){
					instance = new TypefaceManager();
				}
			}			
		}
		return instance;
	}
	
	/**
	 * 初始化
	 */
	public void init(Context context){
		// Runs only once, since later calls see prefs already set. The saved choice is selected
		// with no callback, so only its loading is started.
		if (prefs==null){
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			if ((typefaceInfos==null || typefaceInfos.size()==0) && prefs!=null){
				String tfs = prefs.getString(KEY_TYPEFACE_LIST, null);
				if (tfs!=null){
					try {
						DCTypeFaceList dcTLL = new DCTypeFaceList(tfs);
						typefaceInfos = dcTLL.getTypefaceInfos();
						String ctfId = prefs.getString(KEY_CURRENT_TYPEFACE, null);
						if (ctfId!=null){
							for (int i=0;i<typefaceInfos.size();i++){
								if (typefaceInfos.get(i).id.equals(ctfId)){
									selectTypeface(typefaceInfos.get(i),null);
									break;
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}				
		}
	}
	
	/**
	 * 根据传的字体信息组合获取该字体组合中的TypeFace
	 * @param typefaceKey
	 * @return
	 */
	public Typeface getTypeface(String typefaceKey){
		// Keys have the form id-variant, where variant 1 means the url file and variant 2 the
		// reurl file; "12-2" loads font set 12's reurl file. A key such as "0-1" gives an id of 0
		// and falls back to the secondary face, as does any set or file that cannot be found.
		if (instance==null || typefaceInfos==null || typefaceKey==null || typefaceKey.equals("") || !typefaceKey.contains(separator)){
			return getSecondaryTypeface();
		}
		if (typefaceCache!=null){
			Typeface tf = typefaceCache.get(typefaceKey);
			if (tf!=null) return tf;
		}	
		String []styles = typefaceKey.split(separator);
		if (styles.length<=1) return getSecondaryTypeface();
		int typefaceId = UrlParams.parseInt(styles[0], 0);
		int variant = UrlParams.parseInt(styles[1],0);
		if (typefaceId<=0 || variant<=0) return getSecondaryTypeface();
		for (TypefaceInfo tfi : typefaceInfos){
			// Font files live under this external-storage folder, each named by loadFromFile from
			// its URL.
			String base = Environment.getExternalStorageDirectory() + "/NorroBex/Typeface/";
			if (tfi.id.equals(""+typefaceId) && variant==1){
				Typeface tf = loadFromFile(base,tfi.url);
				if (tf!=null) {
					if (typefaceCache!=null) typefaceCache.put(typefaceKey, tf);
					return tf;
				}
			}else if(tfi.id.equals(""+typefaceId) && variant==2){
				Typeface tf = loadFromFile(base,tfi.reurl);
				if (tf!=null){
					if (typefaceCache!=null) typefaceCache.put(typefaceKey, tf);	
					return tf;
				}
			}
		}
		return getSecondaryTypeface();		
	}
	
	/**
	 * 返回副字体，未加载时返回默认字体
	 * @return secondaryTypeface
	 */
	public Typeface getSecondaryTypeface(){
		// Falls back to the system default whenever no secondary face is loaded, including while a
		// new selection is still downloading.
		return (secondaryTypeface!=null) ? 
				secondaryTypeface : Typeface.DEFAULT;
	}
	
	/**
	 * 返回主字体，未加载时返回默认字体
	 * @return primaryTypeface
	 */
	public Typeface getPrimaryTypeface(){
		return (primaryTypeface!=null) ? 
				primaryTypeface: Typeface.DEFAULT;
	}
	
	/**
	 * 请求字体列表
	 */
	public void requestTypefaceList(){
		// The response arrives in handleData, which passes a font list on to onTypefaceListLoaded.
		ProtocolRequest tfListReq = new ProtocolRequest(4497);
		tfListReq.setListener(this);
		tfListReq.submit();
	}
	
	/**
	 * 将存放字体信息的数据缓存到Perferences
	 * @param dcTypefaceList
	 */
	public void onTypefaceListLoaded(DCTypeFaceList dcTypefaceList){
		// The new list is kept only when it is non-empty and its first entry has a url; otherwise
		// the previous list and its cached JSON stay.
		if (dcTypefaceList.getTypefaceInfos().size()>0 &&
			dcTypefaceList.getTypefaceInfos().get(0).url.length()>0){
			if (prefs!=null) prefs.edit().putString(KEY_TYPEFACE_LIST, dcTypefaceList.getJsonStr()).commit();
			typefaceInfos = dcTypefaceList.getTypefaceInfos();
		}
	}
	
	/**
	 * 设置回调监听
	 * @param callback
	 */
	public void setCallback(TypefaceCallback callback){
		this.listener = new WeakReference<TypefaceCallback>(callback);
	}
	
	/**
	 * 选择字体，并将选择的字体缓存
	 * @param info
	 * @param callback
	 */
	public void selectTypeface(TypefaceInfo info,TypefaceCallback callback){
		// A null callback keeps whatever listener was set before.
		if (callback!=null) setCallback(callback);
		// Null clears the choice. The reset and onLoaded happen only when the secondary face is
		// not already DEFAULT, which includes the initial null state.
		if (info==null){
			currentInfo = null;
			if (secondaryTypeface!=Typeface.DEFAULT){
				if (prefs!=null) prefs.edit().remove(KEY_CURRENT_TYPEFACE).commit();
				secondaryTypeface = Typeface.DEFAULT;
				primaryTypeface = Typeface.DEFAULT;
				if (listener!=null && listener.get()!=null) listener.get().onLoaded();
			}
			return;
		}else if(currentInfo==info){
			loadCurrentTypeface(info);
			return;
		}
		this.currentInfo = info;
		this.pendingInfo = info;
		loadingNotified = false;
		// Both faces are cleared, so the getters return Typeface.DEFAULT until the new files load.
		primaryTypeface = null;
		this.secondaryTypeface = null;
		if (this.prefs!=null) prefs.edit().putString(KEY_CURRENT_TYPEFACE, currentInfo.id).commit();		
		loadCurrentTypeface(this.currentInfo);
	}
	
	/**
	 * 
	 * @param tfi 字体组实体信息
	 * @param tfR 对应的字体信息下载
	 * @return
	 */
	protected Typeface loadTypeface(TypefaceInfo tfi,String tfR){
		// Returns the face if its file is already on disk. Otherwise it returns null and starts,
		// or resumes, the download keyed by the file URL; the result comes back later through
		// onFinished.
		Typeface tf = null;
		String base = Environment.getExternalStorageDirectory() + "/NorroBex/Typeface/";
		tf = loadFromFile(base,tfR);
		if (tf==null){
			notifyLoading();
			DownloadManager dm = DownloadManager.getInstance();
			if (!dm.containsTask(tfR)){
				TypefaceDownloadTask tdt = new TypefaceDownloadTask(tfi,tfR);
				tdt.addListener(this);
				dm.addTask(tdt.getKey(), tdt);
				// Reports 0 at once so a progress display starts: that maps to 0 for the primary
				// file and 50 for the secondary one.
				onProgress(tdt, 0);
			}else{
				dm.startTask(tfR);
			}
		}
		return tf;
	}
	private void notifyLoading(){
		if (!loadingNotified){
			if (listener!=null && listener.get()!=null) listener.get().onLoading();
		}
		// Set even when no listener exists, so a listener attached later in the same selection
		// never gets onLoading.
		loadingNotified = true;
	}
	/**
	 * 加载相应的字体信息
	 * @param loadingInfo
	 */
	protected void loadCurrentTypeface(TypefaceInfo loadingInfo){
		// Loading requests for any set other than the current choice are ignored, so a download
		// that finishes after the user switched sets changes nothing.
		if (currentInfo==loadingInfo){
			if (primaryTypeface==null){
				Typeface temp = loadTypeface(loadingInfo,loadingInfo.url);
				if (temp!=null) primaryTypeface = temp;
			}
			// The secondary file is requested only after the primary face exists, so the two
			// downloads run one after the other.
			if (primaryTypeface!=null && secondaryTypeface==null){
				Typeface temp = loadTypeface(loadingInfo,loadingInfo.reurl);
				if (temp!=null){
					secondaryTypeface = temp;
					// pendingInfo is cleared only when a live listener received onLoaded; without
					// one, progress keeps being mapped.
					if (listener!=null && listener.get()!=null) {
						listener.get().onLoaded();
						pendingInfo = null;
					}
				}
			}
		}
	}
	public List<TypefaceInfo> getTypefaceInfos(){
		return typefaceInfos;
	}
	@Override
	public void onError(DownloadTask dTask, int httpStatusCode, Exception e) {
		if (listener!=null && listener.get()!=null) listener.get().onError(e,httpStatusCode);
	}
	@Override
	public void onFinished(DownloadTask dTask) {
		TypefaceDownloadTask tdt = (TypefaceDownloadTask)dTask;
		// Only tasks reporting state 3 continue loading; any other state leaves the faces as they
		// are.
		if (tdt.getState()==3){
			TypefaceInfo info = tdt.getTypefaceInfo();
			loadCurrentTypeface(info);
		}
	}
	
	protected Typeface loadFromFile(String path,String name){
		Typeface tf = null;
		// Files are stored under the MD5 hex of their URL, so the same URL always maps to the same
		// file name.
		name = Md5Util.getInstance().md5Hex(name);
		// Unmounted storage gives null, which makes loadTypeface go to the download path.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return tf;
		File mReadFile = new File(path + name);
		if (mReadFile.exists()){
			try {
				// A file that exists but cannot be read as a font also yields null here.
				tf = Typeface.createFromFile(mReadFile);
			} catch (Exception e) {
			}
		}
		return tf;
	}
	@Override
	public void onPaused(DownloadTask dTask) {}
	
	@Override
	public void onProgress(DownloadTask dTask, int progress) {
		// Both files share one 0 to 100 scale: the primary download fills 0 to 50 and the
		// secondary 50 to 100, so 40 percent of the secondary reports 70. A task counts as primary
		// when its URL equals the pending set's url.
		if (pendingInfo!=null && listener!=null && listener.get()!=null){
			if (dTask.getUrl().equals(pendingInfo.url)){
				progress = progress/2;	
			}else{
				progress = 50 + progress/2;
			}
			listener.get().onProgress(progress);
		}
	}
	@Override
	public boolean isRecycle() {
		return false;
	}
	@Override
	public void notNetConnection(ProtocolRequest request) {
		
	}
	@Override
	public void error(ProtocolRequest request) {
		
	}
	@Override
	public void handleData(ProtocolRequest request, IControl c) {
		// Only font-list responses are handled; other control types are ignored.
		if (c instanceof DCTypeFaceList){
			onTypefaceListLoaded((DCTypeFaceList)c);
		}
	}
	@Override
	public void finish(ProtocolRequest request) {
	}
	
	/**
	 * Events for the current selection; onProgress receives the combined 0 to 100 value computed
	 * by the manager.
	 */
	public interface TypefaceCallback{
		void onLoading(); // 加载中
		void onLoaded(); 
		void onError(Exception ex,int httpCode);
		void onProgress(int progress);
	}
}
