/*
 * Browses folders below a fixed root, listing entries through a background FolderListTask and
 * letting the user pick files to import into the book database or pass to the scan screen. The
 * adapter's selected-position list is the shared selection: loadPath clears it, item clicks and
 * the batch-select toggle edit it, and startImport and the scan branch read it. Those positions
 * index both the adapter items and scanResults, which hold the same sorted list. The action
 * button's label doubles as its mode. topView is dereferenced by clicks, selection changes and
 * empty listings, so bindTopView must be called before any of these.
 */
package jb.activity.mbook.business.bookimport.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.BookItem;
import jb.activity.mbook.business.bookimport.ImportPaths;
import jb.activity.mbook.business.bookimport.activity.ScanAndResultActivity;
import jb.activity.mbook.business.bookimport.a.ImportAdapter;
import jb.activity.mbook.business.bookimport.d.FolderListTask;
import jb.activity.mbook.business.bookimport.until.BookSorter;
import jb.activity.mbook.business.setting.skin.SkinResources;

public class ImportCustomFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		ImportAdapter.SelectionListener {
	/**
	 * Browsing root; navigateUp will not go above it, and nothing after initViews changes it.
	 */
	private String currentPath = ImportPaths.getExternalStoragePath();
	private TextView pathView;
	private Button backButton;
	private Button actionButton;
	private ListView resultList;
	private TopView topView = null;
	private NotRecordView emptyView;
	private ArrayList<BookItem> scanResults = null;
	private ImportAdapter adapter = null;
	private boolean importing = false;
	private int alreadyImportedCount = 0;
	private Drawable unselectedIcon = null;
	private Drawable selectedIcon = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_book_import_custom, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	public void bindTopView(TopView topView, Drawable unselectedIcon, Drawable selectedIcon) {
		this.topView = topView;
		this.unselectedIcon = unselectedIcon;
		this.selectedIcon = selectedIcon;
		topView.getBatchSelect().setOnClickListener(this);
	}

	private void initViews() {
		View root = getView();

		pathView = (TextView) root.findViewById(R.id.import_tv_show_path);
		backButton = (Button) root.findViewById(R.id.import_btn_go_back);
		resultList = (ListView) root.findViewById(R.id.import_lsv_scan_result);
		adapter = new ImportAdapter(getActivity());
		adapter.setOnSelectionChangedListener(this);
		adapter.setBatchSelectViews(topView, unselectedIcon, selectedIcon);
		resultList.setAdapter(adapter);
		actionButton = (Button) root.findViewById(R.id.import_btn_scan_or_import);
		actionButton.setBackgroundDrawable(SkinResources.getImportScanButtonBackground(getActivity()));
		emptyView = (NotRecordView) root.findViewById(R.id.import_nrv_no_data);

		resultList.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			currentPath = ImportPaths.getCachedStoragePath();
		}
		loadPath(currentPath);
	}

	private void loadPath(String target) {

		pathView.setText(target);
		// The selection is cleared first so old positions never index into the new folder's list.
		adapter.getSelectedPositions().clear();
		adapter.notifyDataSetChanged();
		new FolderListTask(target) {
			@Override
			protected void onPostExecute(Object list) {
				onScanFinished((ArrayList<BookItem>) list);
			}

			protected void onScanFinished(ArrayList<BookItem> list) {
				super.onPostExecute(list);

				// An empty folder hides the list and batch-select and shows the tip; the other
				// branch does not re-show the list, which navigateUp does before loading.
				if (list.size() < 1) {
					resultList.setVisibility(View.GONE);
					emptyView.setTipsText(getString(R.string.book_import_nodata_tips));
					emptyView.setVisibility(View.VISIBLE);
					topView.setBatchselectVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				// Kept for onSelectionChanged, which leaves these entries out when deciding
				// whether everything is selected.
				alreadyImportedCount = getExistingCount();
				// scanResults and the adapter get the same sorted order, so one position indexes
				// both.
				scanResults = sortResults(list);
				ArrayList<BookItem> adapterContents = adapter.getItems();
				adapterContents.clear();
				adapterContents.addAll(scanResults);
				adapter.notifyDataSetChanged();
			}

		}.execute();
	}

	public ArrayList<BookItem> sortResults(ArrayList<BookItem> source) {
		return BookSorter.getInstance().sortByMode(0, source);
	}

	private void navigateUp(String target) {
		// A displayed path equal to the root has no parent to go to, so only a toast is shown.
		if (target.equals(currentPath)) {
			ToastUtils.showShortToast(getActivity(), R.string.book_import_goback_toast_tips);
		} else {
			resultList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Drops the last path segment, e.g. /sdcard/Books/novels becomes /sdcard/Books.
			String goPathTo = target.substring(0, target.lastIndexOf("/"));
			loadPath(goPathTo);
		}
	}

	private void updateActionText() {
		// With three picks the label becomes the import text followed by (3); the scan-or-import
		// branch in onClick tests for this text.
		if (adapter.getSelectedPositions().size() > 0) {
			actionButton.setText(getResources().getString(R.string.book_import_import_btn_tips) + "("
					+ adapter.getSelectedPositions().size() + ")");
		} else {
			actionButton.setText(R.string.book_import_begin_scan);
		}
	}

	protected void startImport() {
		// Guards against re-entry while an import runs; every exit path below resets it.
		if (importing) {
			ToastUtils.showShortToast(getActivity(), R.string.book_import_importing_warning_tips);
			return;
		}
		importing = true;
		ProgressDialog dlg = new ProgressDialog(getActivity());
		dlg.setMessage(getResources().getString(R.string.book_import_importing_warning_tips));
		dlg.setCancelable(false);
		if (!dlg.isShowing()) {
			dlg.show();
		}
		List<Integer> selectedIndexList = adapter.getSelectedPositions();
		final List<BookItem> contents = adapter.getItems();
		final ArrayList<BookRecord> records = new ArrayList<BookRecord>();

		// With nothing selected, the dialog closes and the guard is released without importing.
		if (selectedIndexList.size() < 1) {
			dlg.dismiss();
			importing = false;
			return;
		}

		for (int i = 0; i < selectedIndexList.size(); i++) {
			BookItem bookItem = contents.get(selectedIndexList.get(i));
			int bookType = bookItem.getFileType();
			String bookName = bookItem.getName();
			String bookPath = bookItem.getPath();
			// Folders (type -1) are not imported
			if (bookType != -1) {
				// Records are built on the UI thread; only the inserts run on the worker thread.
				BookRecord newBook = BookDatabase.getInstance().createBookRecordSimple(bookName,
						bookPath, bookType);
				records.add(newBook);
			}
		}

		// The toast, dialog dismissal and activity finish below do not wait for these inserts.
		new Thread() {
			@Override
			public void run() {
				for (BookRecord bookRecord : records) {
					BookDatabase.getInstance().insertBook(bookRecord);
				}
			}
		}.start();
		// The count is of records, not selections: three picks including one folder report 2.
		ToastUtils.showShortToast(getActivity(),
				getResources().getString(R.string.book_import_finish_toast_tips_head) + records.size()
						+ getResources().getString(R.string.book_import_finish_toast_tips_tail));
		dlg.dismiss();
		importing = false;
		getActivity().finish();
	}

	private void selectAll(boolean select) {

		// Select-all adds each non-folder position once, skipping those already present; deselect
		// clears the list.
		if (select) {
			List<BookItem> contents = adapter.getItems();
			List<Integer> selectedIndexList = adapter.getSelectedPositions();
			for (int i = 0; i < contents.size(); ++i) {
				if (contents.get(i).getFileType() == -1)
					continue;
				if (!selectedIndexList.contains(i)) {
					selectedIndexList.add(i);
				}
			}
		} else {
			List<Integer> selectedIndexList = adapter.getSelectedPositions();
			selectedIndexList.clear();
		}
		adapter.notifyDataSetChanged();
		updateActionText();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookItem target = (BookItem) parent.getAdapter().getItem(position);

		switch (target.getFileType()) {
		// Opening a folder first clicks batch select off when it is on, which goes through onClick
		// and clears the selection.
		case -1:
			if (topView.getBatchSelect().isSelected()) {
				topView.getBatchSelect().performClick();
			}
			loadPath(scanResults.get(position).getPath());
			break;
		default:
			adapter.toggleSelection(position, view);
			updateActionText();
		}

	}

	@Override
	public void onClick(View v) {
		// A batch-select tap flips its selected flag and icon, then applies the new state to every
		// entry; its id matches no case in the switch below.
		if (v == topView.getBatchSelect() && topView.getBatchSelect().isSelected()) {
			topView.getBatchSelectView().setImageDrawable(unselectedIcon);
			topView.getBatchSelect().setSelected(false);
			selectAll(topView.getBatchSelect().isSelected());
		} else if (v == topView.getBatchSelect() && !topView.getBatchSelect().isSelected()) {
			topView.getBatchSelectView().setImageDrawable(selectedIcon);
			topView.getBatchSelect().setSelected(true);
			selectAll(topView.getBatchSelect().isSelected());
		}
		switch (v.getId()) {
		case R.id.import_btn_go_back:
			// Batch select, hidden by an empty folder, is shown again and the selection is cleared
			// before leaving the folder.
			if (topView.getBatchSelect().getVisibility() == View.GONE) {
				topView.getBatchSelect().setVisibility(View.VISIBLE);
			}
			if (topView.getBatchSelect().isSelected()) {
				topView.getBatchSelect().performClick();
			} else {
				selectAll(false);
			}
			actionButton.setText(R.string.book_import_begin_scan);
			navigateUp(pathView.getText().toString().trim());
			break;
		case R.id.import_btn_scan_or_import:
			String btnTxt = actionButton.getText().toString().trim();
			// The button text picks the mode: import when it contains the import label, otherwise
			// forward the selected entries.
			if (btnTxt.contains(getString(R.string.book_import_import_btn_tips))) {
				startImport();
			} else {
				List<Integer> selectedIndexList = adapter.getSelectedPositions();
				if (selectedIndexList.size() < 1) {
					ToastUtils.showShortToast(getActivity(), R.string.book_import_scan_emtry_toast);
					return;
				}
				ArrayList<BookItem> targetScanResults = new ArrayList<BookItem>();
				for (Integer selectedIndex : selectedIndexList) {
					// The ArrayList goes through the Serializable extra overload, so each BookItem
					// must be serializable.
					targetScanResults.add(scanResults.get(selectedIndex));
				}
				Intent intent = new Intent(getActivity(), ScanAndResultActivity.class);
				intent.putExtra("scans", targetScanResults);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onSelectionChanged() {
		// Everything counts as selected when the selections equal the items minus those already
		// imported: 10 items with 2 imported need 8.
		if (adapter.getSelectedPositions().size() == adapter.getItems().size() - alreadyImportedCount) {
			topView.getBatchSelect().setSelected(true);
			topView.getBatchSelectView().setImageDrawable(selectedIcon);
		} else {
			topView.getBatchSelect().setSelected(false);
			topView.getBatchSelectView().setImageDrawable(unselectedIcon);
		}
	}

}
