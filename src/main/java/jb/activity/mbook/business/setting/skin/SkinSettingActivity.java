/*
 * Lets the user pick a skin from a grid made of a built-in default header cell plus skins listed
 * by a server request; the JSON reply refills the list that the adapter shares. Tapping a listed
 * skin starts a SkinInstaller, which reports back through the listener methods here. Most of those
 * methods post to the UI thread, find the tapped cell's holder and update its progress, loading
 * bars or name. onSkinDownloaded runs a verify task on the download folder, and onSkinReady stores
 * the skin's id, type and folder; when setSkinId returns true, it also broadcasts a change and
 * deletes other unpacked skins. The header's current mark is refreshed at creation, in the
 * applySkin override and after each list reload.
 */
package jb.activity.mbook.business.setting.skin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.TopView;

import java.io.File;
import java.util.ArrayList;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.FileUtils;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.widget.supergridview.HeaderFooterGridView;

import org.json.JSONArray;
import org.json.JSONException;

public class SkinSettingActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, ControlCallback, SkinInstaller.SkinInstallListener{

	private SkinSettingActivity activity = this;
	private HeaderFooterGridView gridView;
	private ProtocolRequest request = null;
	private View defaultSkinView;
	private SkinListAdapter adapter;
	private ArrayList<SkinInfo> skins;
	private TopView topView;
	private String skinDir;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skinsetting);
		topView = (TopView)findViewById(R.id.topview);
		TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.setting_skin);
        topView.setBaseActivity(activity);
        topView.setRightButtomsVisibility(View.GONE);
		// Unpack folder under internal storage; it is handed to SkinInstaller and is the same
		// folder that applySkin cleans.
		skinDir = getBaseContext().getFilesDir().getPath()+"/Skin/";

		// Download folder; the adapter checks files here against their md5, and the verify task
		// uses it as its root.
		File downloadDir = new File(AppConfig.skinDir);
		if (!downloadDir.exists())
			downloadDir.mkdirs();

		File unpackDir = new File(skinDir);
		if (!unpackDir.exists())
			unpackDir.mkdirs();
		
		// This runs before the adapter exists, which is why applySkin checks adapter for null.
		applySkin();
		
		gridView=(HeaderFooterGridView)findViewById(R.id.setting_gv_skins);
		skins = new ArrayList<SkinInfo>();
		requestSkinList();
		// The adapter gets the same list object that handleData clears and refills, so the grid
		// shows new data after notifyDataSetChanged.
		adapter=new SkinListAdapter(activity,skins);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		// Header cell for the built-in skin with id 0; it has no holder tag, and its click goes to
		// its own listener rather than onItemClick.
		defaultSkinView = createSkinView(0,this.getResources().getDrawable(R.drawable.ic_skin_02),getString(R.string.skin_type_01));
		gridView.addHeaderView(defaultSkinView);
		
		updateCurrentSkinMark();

		Statistics.incrementBehaviorCount("skin_into_skinsettingactivity");
		maskView=new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}
	private View createSkinView(final int skinid,Drawable icon,String name){
		View view = LayoutInflater.from(activity).inflate(R.layout.item_vpi_skin,gridView, false);

		((ImageView)view.findViewById(R.id.ivs_iv_logo)).setImageDrawable(icon);

		((TextView)view.findViewById(R.id.ivs_tv_name)).setText(name);
		view.findViewById(R.id.ivs_iv_download).setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Applies type 0 with an empty folder name; no directory entry matches it, so the
				// cleanup in applySkin keeps only id.txt.
				applySkin(skinid,0,"");
			}
		});
		return view;
	}
    
	protected void updateCurrentSkinMark()
	{
		// Only type 0 with id 0 shows the header's current mark; both other branches hide it.
		if(NorroBexApplicationLike.getSkinType() == 0 && NorroBexApplicationLike.getSkinID() == 0)
		{
			if(defaultSkinView != null)
				defaultSkinView.findViewById(R.id.ivs_iv_currect).setVisibility(View.VISIBLE);
		}
		else if(NorroBexApplicationLike.getSkinType() == 0 && NorroBexApplicationLike.getSkinID() == 1)
		{
			if(defaultSkinView != null)
				defaultSkinView.findViewById(R.id.ivs_iv_currect).setVisibility(View.GONE);
		}
		else
		{
			if(defaultSkinView != null)
				defaultSkinView.findViewById(R.id.ivs_iv_currect).setVisibility(View.GONE);
		}
	}
	
	

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity), SkinResources.getSearchIcon(activity));
		updateCurrentSkinMark();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
	private void requestSkinList() {
		// The request is built once and resubmitted on later calls, keeping its parser type, save
		// flag and listener.
		if (request== null) {
			request = new ProtocolRequest(4621);
			request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			request.SetSaveRes(true);
			request.setListener(this);
		}
		request.submit();
	}
	@Override
	public void onSkinReady(final SkinInfo skin,final int position) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SkinListAdapter.SkinViewHolder holder=getHolderAt(position);
				// The cell at this index may now show another skin, so the md5-based equals guards
				// the update.
				if(holder!=null&&holder.getSkin().equals(skin))
					holder.setProgressVisibility(View.GONE);

			}
		});

		String filename = skin.getFileName();

		// A file name such as blue.zip becomes blue, which is the folder name that is stored and
		// kept by cleanup.
		applySkin(skin.getSkinId(), 1, filename.replace(".zip", ""));
	}

	@Override
	public void onSkinFailed(final SkinInfo skin,final int position) {
		runOnUiThread(new Runnable() {
			public void run() {
				ToastUtils.showShortToast(activity, R.string.mb_skinsetting_fail);
				SkinListAdapter.SkinViewHolder holder=getHolderAt(position);
				if(holder!=null&&holder.getSkin().equals(skin))
					holder.setProgressVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onSkinGiveUp(final SkinInfo skin,final int position) {
		// Switches the cell's ring to the two-bar loading picture until the next accepted progress
		// value.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				SkinListAdapter.SkinViewHolder holder=getHolderAt(position);
				if(holder!=null&&holder.getSkin().equals(skin))
					holder.showLoading();
			}
		});
	}
	@Override
	public void onSkinFailedWithMessage(SkinInfo skin,int position,int msgId) {
	}

	@Override
	public void onSkinProgress(final SkinInfo skin,final int position,final int progress) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				SkinListAdapter.SkinViewHolder holder=getHolderAt(position);
				if(holder!=null&&holder.getSkin().equals(skin)){
					// Replaces the name with the download label plus the percent, so progress 40
					// appends 40%; the next bind restores the skin name.
					holder.setName(getString(R.string.mb_download)+progress+"%");
					holder.setProgress(progress);
					
				}
				
			}
		});
	}

	private void applySkin(int skinId, int type, String name) {
		// Type and folder are stored before the id; the broadcast, cleanup and statistics step
		// runs only when setSkinId returns true.
		SettingsStore.setSkinType(activity, type);
		SettingsStore.setOnlineSkinDir(activity, name);
		
		if(SettingsStore.setSkinId(activity, skinId)) {
			broadcastAction("jb.activity.mbook.action.SKIN_CHANGTO_NEW");
			// remove every other unpacked skin, keeping the id file and the active one
			File dir = new File(getFilesDir().getPath()+"/Skin/");
			if (dir.exists()) {
				for (File file : dir.listFiles()) {
					// id.txt and the entry named after the new skin's folder are kept; every other
					// file or folder is removed recursively.
					if(!file.getName().equals("id.txt")){
						if(!file.getName().equals(name)){
							FileUtils.deleteRecursively(file);
						}
					}
				}
			}
			
			Statistics.incrementBehaviorCount("skinsettingactivity_skin_1");
		}
	}


	private SkinListAdapter.SkinViewHolder getHolderAt(int position) {
		// The index is used among the grid's current child views, and the holder comes from the
		// child's tag; the header cell has no tag, so it yields null.
		View childView = gridView.getChildAt(position);
		if(childView != null) {
			if(childView.getTag() != null) {
				return (SkinListAdapter.SkinViewHolder)childView.getTag();
			}
		}
		return null;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest req) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showShortToast(activity, activity.getString(R.string.no_net));
			}
		});
	}

	@Override
	public void error(ProtocolRequest req) {
		// Request errors show the same no-network toast.
		notNetConnection(req);
	}

	@Override
	public void handleData(ProtocolRequest req, final IControl iControl) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				RawControl rc=(RawControl)iControl;
				try {
					// The reply data is a JSON array with one skin object per entry, and the list
					// is cleared first, so three entries give exactly three skins; on a parse
					// error, skins added before it stay and the grid still refreshes.
					JSONArray skinArray=new JSONArray(rc.getDatas());
					skins.clear();
					for(int i=0;i<skinArray.length();i++){
						skins.add(new SkinInfo(skinArray.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.setSkins(skins);
				adapter.notifyDataSetChanged();
				updateCurrentSkinMark();
			}
		});
	}



	@Override
	public void finish(ProtocolRequest req) {
		
	}
	@Override
	public void onSkinDownloaded(final  SkinVerifyTask.SkinVerifyListener listener, final String workDir, final SkinInfo skin) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A new verify task is made for each download, rooted at the download folder,
				// working in the folder passed in, and reporting to the listener given by the
				// installer.
				SkinVerifyTask verifyTask = new SkinVerifyTask();
				verifyTask.rootDir = AppConfig.skinDir;
				verifyTask.workDir = workDir;
				verifyTask.setListener(listener);
				verifyTask.execute(new SkinInfo[]{ skin });
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position counts header cells, so the position of the first wrapped item is
		// subtracted before the skin is looked up; anything that is not a SkinInfo is ignored.
		Object item=parent.getAdapter().getItem(position-gridView.getFristWrappedAdapterItemPosition());
		if(item==null||!(item instanceof SkinInfo))
			return;
		SkinInfo skin=(SkinInfo)item;
		// The grid position is passed on so the installer callbacks can find this cell later
		// through getHolderAt.
		new SkinInstaller(activity, skin, position, skinDir, this).installSkin(true);
		if(view!=null&&view.getTag()!=null){
			SkinListAdapter.SkinViewHolder holder=(SkinListAdapter.SkinViewHolder)view.getTag();
			// The tapped cell shows its progress view at once, before any progress callback
			// arrives.
			if(holder!=null&&holder.getSkin().equals(skin))
				holder.setProgressVisibility(View.VISIBLE);
		}

	}

}
