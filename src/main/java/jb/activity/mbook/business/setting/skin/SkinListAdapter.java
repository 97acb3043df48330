/*
 * Supplies grid cells for a list of skins, each with a logo loaded through the cached image base
 * class, a name, and marks for the active skin or for a skin not yet verified on disk. Each cell's
 * holder is stored as the view's tag, so callers holding the view can reach it to show download
 * progress. The progress overlay is a CircleProgressView that is made the first time it is needed
 * and added over the cell; bind hides it again when a cell is reused.
 */
package jb.activity.mbook.business.setting.skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.image.CachedImageAdapter;
import com.norrobex.util.Md5Util;
import com.norrobex.util.ScreenUtil;

import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;

public class SkinListAdapter extends CachedImageAdapter {

	private LayoutInflater inflater;
	private List<SkinInfo> skins;
	/**
	 * Points to the holder from the most recent getView call; each call overwrites it.
	 */
	SkinViewHolder currentHolder;
	public SkinListAdapter(Context context,List<SkinInfo> skins){
		this.context = context;
		inflater=LayoutInflater.from(context);
        this.skins=skins;	
	}

	/**
	 * Only swaps the list; callers must call notifyDataSetChanged themselves.
	 */
	public void setSkins(List<SkinInfo> skins){
		this.skins=skins; 
	}


	@Override
	public int getCount() {
		return skins==null?0:skins.size();
	}

	@Override
	public Object getItem(int position) {
		return skins==null?null:skins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if(convertView==null){
			// New rows get a holder attached as their tag and recycled rows reuse theirs, so the
			// view lookups run once per inflated view.
			convertView=inflater.inflate(R.layout.item_vpi_skin, parent,false);
			currentHolder=new SkinViewHolder(convertView);
			convertView.setTag(currentHolder);
		}else{
			currentHolder=(SkinViewHolder) convertView.getTag();
		}
		currentHolder.bind(position);
		return convertView;
	}

	public class SkinViewHolder{
		private ImageView logoView;
		private TextView nameView;
		private	ImageView downloadMark;
		private	ImageView currentMark;
		private FrameLayout container;
		private SkinInfo skin;
		private CircleProgressView progressView;

		private SkinViewHolder(View v) {
			// The cell layout's root must be a FrameLayout, because the progress view is later
			// added to it.
			container=(FrameLayout)v;

			logoView = (ImageView)v.findViewById(R.id.ivs_iv_logo);
			nameView = (TextView)v.findViewById(R.id.ivs_tv_name);
			currentMark = (ImageView)v.findViewById(R.id.ivs_iv_currect);
			downloadMark = (ImageView) v.findViewById(R.id.ivs_iv_download);
		}

		public void bind(int position) {
			skin = skins.get(position);

			loadImage(logoView, R.drawable.ic_skin_default, skin.getLogo());
			nameView.setText(skin.getName());

			// A skin is marked current only when the stored skin type is 1 and the stored id
			// matches this skin.
			if(NorroBexApplicationLike.getSkinType() == 1 && NorroBexApplicationLike.getSkinID() == skin
					.getSkinId() )
			{
				currentMark.setVisibility(View.VISIBLE);
				downloadMark.setVisibility(View.GONE);
			}
			else
			{
				currentMark.setVisibility(View.GONE);
				// hide the download mark when a verified copy is already on disk
				if(Md5Util.verifyMd5(AppConfig.skinDir + skin.getFileName() , skin.getMd5()))
					downloadMark.setVisibility(View.GONE);
				else 
					downloadMark.setVisibility(View.VISIBLE);
			}
			// A recycled cell may still show another skin's progress, so bind hides it; it
			// reappears on the next setProgress.
			if(progressView!=null){
				progressView.setVisibility(View.GONE);
			}

		}

		public void setName(String name){
			if(name!=null)
				nameView.setText(name);
		}

		public SkinInfo getSkin(){
			return skin;
		}

		/**
		 * The view ignores a value equal to its current one, so repeated callbacks with the same
		 * percent cause no redraw.
		 */
		public void setProgress(int progress){
			ensureProgressView();
			if(progressView.getVisibility()!=View.VISIBLE){
				setProgressVisibility(View.VISIBLE);
			}
			progressView.setProgress(progress);
		}

		public void setProgressVisibility(int visibility){
			// Hiding when no progress view exists yet does nothing, so a hide never creates the
			// view; any other visibility creates it first.
			if(progressView!=null||(visibility!=View.GONE&&visibility!=View.INVISIBLE)){
				ensureProgressView();
				progressView.setVisibility(visibility);
			}
		}

		public void showLoading(){
			ensureProgressView();
			progressView.startLoading();
		}

		/**
		 * Builds the overlay once per holder: translucent backdrop and ring, 8dp corner radius,
		 * 2dp ring line, 50dp ring box, and 33dp bottom padding so the clipped backdrop stops
		 * above the bottom of the cell.
		 */
		private void ensureProgressView(){
			if(progressView==null){
				progressView=new CircleProgressView(container.getContext());
				progressView.setRoundBackColor(0x90000000);
				progressView.setRoundColor(0x50FFFFFF);
				progressView.setPadding(0, 0, 0, ScreenUtil.dpToPx(progressView.getContext(), 33));
				progressView.setFilletRadius(ScreenUtil.dpToPx(progressView.getContext(), 8));
				progressView.setColors(0x50FFFFFF, 0x50FFFFFF);
				progressView.setLineSize(ScreenUtil.dpToPx(progressView.getContext(), 2));
				progressView.setSize(ScreenUtil.dpToPx(progressView.getContext(), 50));
				// Starting at 98 means the first real setProgress with any other value from 0 to
				// 100 is accepted.
				progressView.setProgress(98);
				container.addView(progressView);
			}
		}
	}


}
