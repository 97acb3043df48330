/*
 * Collects scan options, namely which of txt, epub and umd to include, a minimum file size and a
 * sort order, and starts ScanAndResultActivity with them. Each option lives in a field mirrored
 * into the selected state of its views. The size and order pickers are radio-style lists, shown
 * and hidden by two BottomMarginAnimation instances. Choosing an option updates its field, summary
 * label and statistics counter, then toggles its list. The defaults in the fields (all types, 50
 * KB, by time) must agree with the views initViews marks.
 */
package jb.activity.mbook.business.bookimport.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.stat.Statistics;
import com.norrobex.util.ToastUtils;

import java.util.ArrayList;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.activity.ScanAndResultActivity;
import jb.activity.mbook.business.bookimport.animation.BottomMarginAnimation;
import jb.activity.mbook.business.setting.skin.SkinInfo;
import jb.activity.mbook.business.setting.skin.SkinResources;

public class ImportIntelligentFragment extends Fragment implements View.OnClickListener {

	private SkinInfo skin;
	private RelativeLayout txtLayout;
	private RelativeLayout epubLayout;
	private RelativeLayout umdLayout;
	private View txtCheck;
	private View epubCheck;
	private View umdCheck;
	private Button scanButton;
	private ArrayList<TextView> sizeOptions;
	private TextView size0k;
	private TextView size50k;
	private TextView size100k;
	private TextView size500k;
	private TextView size1m;
	/**
	 * Minimum size in bytes: 50 * 1024 = 51200, matching the 50k option marked at start.
	 */
	private long minSize = 50 * 1024L;
	private RelativeLayout sizeChooser;
	private TextView sizeLabel;
	private LinearLayout sizeList;
	private ImageView sizeArrow;
	private ArrayList<TextView> orderOptions;
	private RelativeLayout orderChooser;
	private LinearLayout orderList;
	private TextView orderLabel;
	private TextView orderByTime;
	private TextView orderByName;
	private TextView orderBySize;
	private ImageView arrowOrder;
	private BottomMarginAnimation sizeAnimation;
	private BottomMarginAnimation orderAnimation;

	// 0 = by name, 1 = by size, 2 = by time
	private int orderType = 2;
	/**
	 * All three types start included; a scan needs at least one.
	 */
	private boolean txtSelected = true;
	private boolean epubSelected = true;
	private boolean umdSelected = true;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_book_import_intelligent, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		skin = SkinResources.getSkinOption(getResources(), NorroBexApplicationLike.getSkinID());
		initViews();
	}

	private void initViews() {
		View root = getView();
		txtLayout = (RelativeLayout) root.findViewById(R.id.layout_txt);
		epubLayout = (RelativeLayout) root.findViewById(R.id.layout_epub);
		umdLayout = (RelativeLayout) root.findViewById(R.id.layout_umd);
		txtCheck = root.findViewById(R.id.select_txt);
		epubCheck = root.findViewById(R.id.select_epud);
		umdCheck = root.findViewById(R.id.select_umd);
		// The check views are synced from the flags so the screen starts in the state the scan
		// will use.
		txtCheck.setSelected(txtSelected);
		epubCheck.setSelected(epubSelected);
		umdCheck.setSelected(umdSelected);

		sizeChooser = (RelativeLayout) root.findViewById(R.id.ly_size_chooses);
		sizeList = (LinearLayout) root.findViewById(R.id.ly_size);
		sizeLabel = (TextView) root.findViewById(R.id.show_size);
		// This label and the option marked below must match minSize's default, since neither is
		// derived from the other.
		sizeLabel.setText(getResources().getString(R.string.book_import_filesize_limit_50k));

		sizeOptions = new ArrayList<TextView>();
		sizeOptions.add(size0k = (TextView) root.findViewById(R.id.filesize_limit_0k));
		sizeOptions.add(size50k = (TextView) root.findViewById(R.id.filesize_limit_50k));
		sizeOptions.add(size100k = (TextView) root.findViewById(R.id.filesize_limit_100k));
		sizeOptions.add(size500k = (TextView) root.findViewById(R.id.filesize_limit_500k));
		sizeOptions.add(size1m = (TextView) root.findViewById(R.id.filesize_limit_1m));
		selectSizeOption(size50k);

		orderChooser = (RelativeLayout) root.findViewById(R.id.ly_order_chooses);
		orderList = (LinearLayout) root.findViewById(R.id.ly_order);
		orderLabel = (TextView) root.findViewById(R.id.show_order);
		// Likewise the time label and option must match orderType's default of 2.
		orderLabel.setText(getResources().getString(R.string.book_import_order_by_time));

		orderOptions = new ArrayList<TextView>();
		orderOptions.add(orderByTime = (TextView) root.findViewById(R.id.order_by_time));
		orderOptions.add(orderByName = (TextView) root.findViewById(R.id.order_by_name));
		orderOptions.add(orderBySize = (TextView) root.findViewById(R.id.order_by_size));
		selectOrderOption(orderByTime);

		sizeArrow = (ImageView) root.findViewById(R.id.arrow_1);
		arrowOrder = (ImageView) root.findViewById(R.id.arrow_2);
		scanButton = (Button) root.findViewById(R.id.import_btn_scan);

		txtLayout.setOnClickListener(this);
		epubLayout.setOnClickListener(this);
		umdLayout.setOnClickListener(this);
		sizeChooser.setOnClickListener(this);
		size0k.setOnClickListener(this);
		size50k.setOnClickListener(this);
		size100k.setOnClickListener(this);
		size500k.setOnClickListener(this);
		size1m.setOnClickListener(this);
		orderChooser.setOnClickListener(this);
		orderByTime.setOnClickListener(this);
		orderByName.setOnClickListener(this);
		orderBySize.setOnClickListener(this);
		scanButton.setOnClickListener(this);

		// Each picker has its own animation so the two lists open and close independently, each
		// over 200 ms with ease in and out.
		sizeAnimation = new BottomMarginAnimation(sizeList, sizeArrow, 200,
				new AccelerateDecelerateInterpolator());
		orderAnimation = new BottomMarginAnimation(orderList, arrowOrder, 200,
				new AccelerateDecelerateInterpolator());

		LinearLayout container = (LinearLayout) root.findViewById(R.id.import_llyt_option);
		container.setBackgroundDrawable(SkinResources.getImportBackground(getActivity()));
		scanButton.setBackgroundDrawable(SkinResources.getImportScanButtonBackground(getActivity()));
	}

	private void selectSizeOption(View selectedOption) {
		// Radio behaviour: the chosen option is marked and the others cleared, compared by view
		// id; picking the current option changes nothing.
		if (!selectedOption.isSelected()) {
			selectedOption.setSelected(true);
			for (View option : sizeOptions) {
				if (option.getId() != selectedOption.getId()) {
					option.setSelected(false);
				}
			}
		}
	}

	/**
	 * Same radio scheme as the size options, over the order list.
	 */
	private void selectOrderOption(View selectedOption) {
		if (!selectedOption.isSelected()) {
			selectedOption.setSelected(true);
			for (View option : orderOptions) {
				if (option.getId() != selectedOption.getId()) {
					option.setSelected(false);
				}
			}
		}
	}

	public boolean hasFileTypeSelected() {
		return txtSelected || epubSelected || umdSelected;
	}

	/**
	 * The animation is chosen by identity of the list, and any other layout is ignored; each call
	 * reverses the current direction.
	 */
	public void toggleDropdown(LinearLayout target) {
		if (target == sizeList) {
			if (!sizeAnimation.isExpanded()) {
				sizeAnimation.expand();
			} else {
				sizeAnimation.collapse();
			}
		} else if (target == orderList) {
			if (!orderAnimation.isExpanded()) {
				orderAnimation.expand();
			} else {
				orderAnimation.collapse();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_txt:
			// Type rows toggle their flag, mirror it into the check view and count the tap under a
			// per-type statistics key, deselections included.
			if (txtSelected) {
				txtSelected = false;
			} else {
				txtSelected = true;
			}
			txtCheck.setSelected(txtSelected);
			Statistics.incrementBehaviorCount("import_select_txt");
			break;
		case R.id.layout_epub:
			if (epubSelected) {
				epubSelected = false;
			} else {
				epubSelected = true;
			}
			epubCheck.setSelected(epubSelected);
			Statistics.incrementBehaviorCount("import_select_epub");
			break;
		case R.id.layout_umd:
			if (umdSelected) {
				umdSelected = false;
			} else {
				umdSelected = true;
			}
			umdCheck.setSelected(umdSelected);
			Statistics.incrementBehaviorCount("import_select_umd");
			break;
		case R.id.ly_size_chooses:
			toggleDropdown(sizeList);
			break;
		case R.id.filesize_limit_0k:
			selectSizeOption(size0k);
			// A minimum of 0 bytes admits every file.
			minSize = 0L;
			sizeLabel.setText(getResources().getString(R.string.book_import_filesize_limit_0k));
			// Picking a size toggles the size list again, which closes it when it is open.
			toggleDropdown(sizeList);
			Statistics.incrementBehaviorCount("import_select_0k");
			break;
		case R.id.filesize_limit_50k:
			selectSizeOption(size50k);
			minSize = 50 * 1024L;
			sizeLabel.setText(getResources().getString(R.string.book_import_filesize_limit_50k));
			toggleDropdown(sizeList);
			Statistics.incrementBehaviorCount("import_select_50k");
			break;
		case R.id.filesize_limit_100k:
			selectSizeOption(size100k);
			// Sizes use 1024 bytes per kilobyte: 100 KB is 102400, 500 KB is 512000 and 1 MB is
			// 1048576.
			minSize = 100 * 1024L;
			sizeLabel.setText(getResources().getString(R.string.book_import_filesize_limit_100k));
			toggleDropdown(sizeList);
			Statistics.incrementBehaviorCount("import_select_100k");
			break;
		case R.id.filesize_limit_500k:
			selectSizeOption(size500k);
			minSize = 500 * 1024L;
			sizeLabel.setText(getResources().getString(R.string.book_import_filesize_limit_500k));
			toggleDropdown(sizeList);
			Statistics.incrementBehaviorCount("import_select_500k");
			break;
		case R.id.filesize_limit_1m:
			selectSizeOption(size1m);
			minSize = 1024 * 1024L;
			sizeLabel.setText(getResources().getString(R.string.book_import_filesize_limit_1m));
			toggleDropdown(sizeList);
			Statistics.incrementBehaviorCount("import_select_1m");
			break;
		case R.id.ly_order_chooses:
			toggleDropdown(orderList);
			break;
		case R.id.order_by_time:
			selectOrderOption(orderByTime);
			// The code follows the mapping on the field, and the label and marked view change with
			// it.
			orderType = 2;
			orderLabel.setText(getResources().getString(R.string.book_import_order_by_time));
			toggleDropdown(orderList);
			Statistics.incrementBehaviorCount("import_order_by_time");
			break;
		case R.id.order_by_name:
			selectOrderOption(orderByName);
			orderType = 0;
			orderLabel.setText(getResources().getString(R.string.book_import_order_by_name));
			toggleDropdown(orderList);
			Statistics.incrementBehaviorCount("import_order_by_name");
			break;
		case R.id.order_by_size:
			selectOrderOption(orderBySize);
			orderType = 1;
			orderLabel.setText(getResources().getString(R.string.book_import_order_by_size));
			toggleDropdown(orderList);
			Statistics.incrementBehaviorCount("import_order_by_size");
			break;
		case R.id.import_btn_scan:
			// With no type selected only a toast is shown and no scan starts.
			if (hasFileTypeSelected()) {
				// Extensions are added in a fixed order: txt and umd selected gives [txt, umd].
				ArrayList<String> extensions = new ArrayList<String>();
				if (txtSelected) {
					extensions.add("txt");
				}
				if (epubSelected) {
					extensions.add("epub");
				}
				if (umdSelected) {
					extensions.add("umd");
				}
				Intent intent = new Intent(getActivity(), ScanAndResultActivity.class);
				// The keys and value types (string list, long, int) must match what
				// ScanAndResultActivity reads.
				intent.putStringArrayListExtra("extendstions", extensions);
				intent.putExtra("minScanFileSize", minSize);
				intent.putExtra("orderType", orderType);
				startActivity(intent);
			} else {
				ToastUtils.showShortToast(getActivity(), R.string.import_no_filetype_sel);
			}
			break;
		}
	}

}
