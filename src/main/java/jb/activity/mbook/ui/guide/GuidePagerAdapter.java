/*
 * Pager adapter over a fixed list of pre-built views, where each page's key object is the view
 * itself.
 */
package jb.activity.mbook.ui.guide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<View> pages;

	public GuidePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return null == pages?0:pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	/**
	 * Adds the view at child index 0 and returns it, matching the identity check in
	 * isViewFromObject.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position),0);
		return pages.get(position);
	}
}
