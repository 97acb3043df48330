/*
 * Runs a book-file scan, shows the books found in a selectable list and imports the chosen ones
 * into the book database. With no "scans" list in the intent it starts a FileScanTask using the
 * extension list, minimum size and sort mode from the intent; with such a list it runs a
 * TextBookScanTask over those items. Both tasks refresh a ScanDialog and the adapter while the
 * screen is in the foreground. On completion they show either the sorted list or an empty view,
 * then drop the dialog and the task. isScanning blocks select-all and import while a task runs,
 * and pause/resume hide and reshow the dialog.
 */
package jb.activity.mbook.business.bookimport.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.BookItem;
import jb.activity.mbook.business.bookimport.a.ScanResultAdapter;
import jb.activity.mbook.business.bookimport.d.FileScanTask;
import jb.activity.mbook.business.bookimport.d.TextBookScanTask;
import jb.activity.mbook.business.bookimport.dialog.ScanDialog;
import jb.activity.mbook.business.bookimport.until.BookSorter;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 扫描进行显示结果界面的Activity
 */

@SuppressWarnings("ConstantConditions")
public class ScanAndResultActivity extends BaseActivity implements View.OnClickListener {
    private ScanDialog progressDialog;
    /**
     * True between onResume and onPause. Progress callbacks refresh the dialog and the list only
     * while it is set.
     */
    private boolean isForeground;
    /**
     * Set when either task starts and cleared in its result handler. While true, import is refused
     * and select-all leaves the selection unchanged.
     */
    private boolean isScanning;
    private boolean isImporting;

    private TopView topView;
    private LinearLayout resultLayout = null;
    private NotRecordView emptyView = null;
    private ListView resultList = null;

    private Button importButton = null;
    private Drawable buttonBackground;

    private ArrayList<String> extensions = null;
    private long minFileSize = 0;
    private int orderType = 0;
    /**
     * Number of scanned books already in the library, taken from the finished task. It lets "all
     * selected" mean every importable item.
     */
    private int alreadyImportedCount = 0;

    private ScanResultAdapter adapter = null;

    private FileScanTask scanTask = null;
    private TextBookScanTask importListTask = null;

    private ArrayList<BookItem> scannedBooks = null;

    private View maskView;


    /**
     * Batch-select images from the skin, swapped on the top bar as the select-all state changes.
     */
    Drawable unselectedDrawable = null;
    Drawable selectedDrawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_import_scan_and_result);

        initViews();
        applySkin();

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawable(SkinResources.getToolbarBackground(this));
        unselectedDrawable = SkinResources.getBatchSelectAllBackground(this);
        topView.getBatchSelectView().setBackgroundDrawable(unselectedDrawable);
        selectedDrawable = SkinResources.getBatchSelectAllIcon(this);
        buttonBackground = SkinResources.getDeleteDialogOkBackground(this);
        importButton.setBackgroundDrawable(buttonBackground);
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    private void initViews() {
        topView = (TopView) findViewById(R.id.topview);
        topView.setBacktTitle(R.string.book_import_title_tips_1);

        TopViewUtil.setup(this, topView);
        topView.getBatchSelect().setOnClickListener(this);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setBaseActivity(this);

        resultLayout = (LinearLayout) findViewById(R.id.import_llyt_have_data);
        emptyView = (NotRecordView) findViewById(R.id.import_nrv_no_data);

        resultList = (ListView) findViewById(R.id.import_lsv_scan_result);
        adapter = new ScanResultAdapter(this);
        adapter.setOnSelectionChangedListener(new ScanResultAdapter.ScanResultListener() {
            @Override
            public void onSelectionChanged() {
                // Select-all looks checked only when every not-yet-imported item is selected.
                // Example: with 10 items and 3 already imported, 7 selected positions turn it on
                // and 6 turn it off.
                if (adapter.getSelectedPositions().size() == (adapter.getItems().size() - alreadyImportedCount)) {
                    topView.getBatchSelect().setSelected(true);
                    topView.getBatchSelectView().setImageDrawable(selectedDrawable);
                } else {
                    topView.getBatchSelect().setSelected(false);
                    topView.getBatchSelectView().setImageDrawable(unselectedDrawable);
                }
            }
        });

        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Toggles that row in the adapter, then refreshes the count on the import button.
                adapter.toggleSelection(position, view);
                updateImportButton();
            }
        });

        importButton = (Button) findViewById(R.id.import_btn_import_into_bs);
        importButton.setVisibility(View.VISIBLE);
        importButton.setOnClickListener(this);

        // A list passed under "scans" skips the file scan and goes straight to processing those
        // items.
        scannedBooks = (ArrayList<BookItem>) getIntent().getSerializableExtra("scans");

        if (scannedBooks == null) {
            startScan();
        } else {
            loadScanResults(scannedBooks);
        }
    }

    private void startScan() {
        isScanning = true;

        Intent intent = getIntent();

        this.extensions = intent.getStringArrayListExtra("extendstions");
        // Defaults apply when the extras are absent: a minimum size of 50 * 1024 = 51200 bytes and
        // sort mode 2.
        this.minFileSize = intent.getLongExtra("minScanFileSize", 50 * 1024);
        this.orderType = intent.getIntExtra("orderType", 2);

        progressDialog = new ScanDialog(this);
        // Back cannot dismiss the dialog. Its cancel button routes to onClick, which stops the
        // task.
        progressDialog.setCancelable(false);
        progressDialog.getCancelButton().setOnClickListener(this);

        // 开始扫描任务
        scanTask = new FileScanTask(extensions, minFileSize) {

            // The task's untyped callbacks are forwarded to typed helpers through casts, so
            // results must be BookItem lists and progress values must be Integers.
            protected void onPostExecute(Object result) {
                handleResult((ArrayList<BookItem>) result);
            }

            ;

            protected void onProgressUpdate(Object[] result) {
                handleProgress((Integer[]) result);
            }

            ;

            // While the task runs and the screen is visible, this updates the per-type counters
            // and replaces the list with the partial results. The selection is cleared because old
            // positions may no longer point to the same books.
            protected void handleProgress(Integer... progDialogData) {
                super.onProgressUpdate(progDialogData);
                if (isRunning()) {
                    if (isForeground && progressDialog != null) {
                        progressDialog.updateCounts(getScannedCount(), getEpubCount(), getTxtCount(), getUmdCount());

                        ArrayList<BookItem> items = adapter.getItems();
                        items.clear();
                        adapter.getSelectedPositions().clear();
                        items.addAll(getResults());
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            ;

            // Empty results show the no-data tips and hide batch select. Otherwise the list
            // appears, and the already-imported count is read before showResults, which depends on
            // it.
            protected void handleResult(ArrayList<BookItem> result) {
                super.onPostExecute(result);
                isScanning = false;
                if (result.size() == 0) {
                    resultLayout.setVisibility(View.GONE);
                    emptyView.setTipsText(getResources().getString(R.string.book_import_nodata_tips));
                    emptyView.setVisibility(View.VISIBLE);
                    topView.getBatchSelect().setVisibility(View.GONE);
                } else {
                    resultLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    topView.getBatchSelect().setVisibility(View.VISIBLE);
                    alreadyImportedCount = getExistingCount();
                    showResults(result);
                }

                // The dialog and task references are cleared so that pause, resume, cancel and
                // onDestroy no longer act on a finished task.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                scanTask = null;
            }

            ;
        };
        scanTask.execute();
        progressDialog.show();
    }

    private void loadScanResults(ArrayList<BookItem> items) {
        isScanning = true;
        // Sort mode is fixed at 2 here instead of being read from the intent.
        orderType = 2;

        progressDialog = new ScanDialog(this);
        progressDialog.getCancelButton().setOnClickListener(this);

        // 开始扫描任务
        importListTask = new TextBookScanTask(items) {

            protected void onPostExecute(Object result) {
                handleResult((ArrayList<BookItem>) result);
            }

            ;

            protected void onProgressUpdate(Object[] result) {
                handleProgress((Integer[]) result);
            }

            ;

            // Same refresh as in startScan: the counters update and the list is fully replaced
            // with its selection cleared, only while running and in the foreground.
            protected void handleProgress(Integer... progDialogData) {
                super.onProgressUpdate(progDialogData);
                if (isRunning()) {
                    if (isForeground && progressDialog != null) {
                        progressDialog.updateCounts(getScannedCount(), getEpubCount(), getTxtCount(), getUmdCount());

                        ArrayList<BookItem> items = adapter.getItems();
                        items.clear();
                        adapter.getSelectedPositions().clear();
                        items.addAll(getResults());
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            ;

            // Same completion handling as in startScan, except that importListTask is cleared
            // instead of scanTask.
            protected void handleResult(ArrayList<BookItem> result) {
                super.onPostExecute(result);
                isScanning = false;
                if (result.size() == 0) {
                    resultLayout.setVisibility(View.GONE);
                    emptyView.setTipsText(getResources().getString(R.string.book_import_nodata_tips));
                    emptyView.setVisibility(View.VISIBLE);
                    topView.getBatchSelect().setVisibility(View.GONE);
                } else {
                    resultLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    topView.getBatchSelect().setVisibility(View.VISIBLE);
                    alreadyImportedCount = getExistingCount();
                    showResults(result);
                }

                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                importListTask = null;
            }

            ;
        };
        importListTask.execute();
        progressDialog.show();
    }

    protected void showResults(ArrayList<BookItem> items) {
        // If every scanned book is already imported there is nothing to select, so batch select is
        // hidden. For example, 5 items with an already-imported count of 5 hide it.
        if (alreadyImportedCount == items.size()) {
            topView.getBatchSelect().setVisibility(View.GONE);
        }
        // Sorted with the current orderType, then copied into the adapter's own list. This
        // replaces earlier partial results, clears the selection and scrolls back to the first
        // row.
        items = sortResults(items);
        ArrayList<BookItem> adapterItems = adapter.getItems();
        adapterItems.clear();
        adapter.getSelectedPositions().clear();
        adapterItems.addAll(items);
        ((ScanResultAdapter) resultList.getAdapter()).notifyDataSetChanged();
        resultList.setSelection(0);
    }
    public ArrayList<BookItem> sortResults(ArrayList<BookItem> books) {
        // Delegates to BookSorter with orderType, which is the intent value or 2.
        return BookSorter.getInstance().sortByMode(orderType, books);
    }

    protected void importSelected() {
        // Import is refused with a toast while a task is scanning, while an import is under way,
        // or when nothing is selected.
        if (isScanning) {
            ToastUtils.showShortToast(this, R.string.book_import_scaning_warning_tips);
            return;
        } else if (isImporting) {
            ToastUtils.showShortToast(this, R.string.book_import_importing_warning_tips);
            return;
        }
        if (adapter.getSelectedPositions().isEmpty()) {
            ToastUtils.showShortToast(this, R.string.book_import_import_emtry_toast);
            return;
        } else {
            isImporting = true;
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getResources().getString(R.string.book_import_importing_warning_tips));
            progress.setCancelable(false);
            if (!progress.isShowing()) {
                progress.show();
            }

            List<Integer> indexes = adapter.getSelectedPositions();

            final ArrayList<BookItem> items = adapter.getItems();
            final ArrayList<BookRecord> records = new ArrayList<>();
            if (indexes.size() >= 1) {
                BookRecord record = null;
                BookItem item;
                // Records are built on the calling thread from each selected position's name, path
                // and file type. Only the database inserts move to the background thread.
                for (int i = 0; i < indexes.size(); i++) {
                    item = items.get(indexes.get(i));
                    record = BookDatabase.getInstance().createBookRecordSimple(item.getName(), item.getPath(), item.getFileType());
                    records.add(record);
                }

                Thread th = new Thread() {
                    @Override
                    public void run() {
                        for (BookRecord record : records) {
                            BookDatabase.getInstance().insertBook(record);
                        }
                    }
                };
                th.start();
                // The toast reports records.size(), so three selected books give head text + 3 +
                // tail text. The activity finishes right after starting the thread, without
                // waiting for the inserts.
                ToastUtils.showShortToast(this, getResources().getString(R.string.book_import_finish_toast_tips_head)
                        + records.size() + getResources().getString(R.string.book_import_finish_toast_tips_tail));
                progress.dismiss();
                isImporting = false;
                finish();
            }
        }
    }

    private void setAllSelected(boolean select) {
        // While scanning, the selection is left as it is, but the adapter is still notified below.
        if (!isScanning) {
            if (select) {
                ArrayList<BookItem> items = adapter.getItems();
                List<Integer> indexes = adapter.getSelectedPositions();
                for (int i = 0; i < items.size(); i++) {
                    // Selects every not-yet-imported row and skips positions already present, so
                    // no index is added twice. Example: with 4 items, item 1 imported and
                    // selection [0], the selection becomes [0, 2, 3].
                    if (!items.get(i).isAlreadyImported() && !indexes.contains(i)) {
                        indexes.add(i);
                    }
                }
            } else {
                adapter.getSelectedPositions().clear();
            }
            updateImportButton();
        }
        adapter.notifyDataSetChanged();
    }

    private void updateImportButton() {
        if(adapter.getSelectedPositions().size() > 0) {
            // Shows the selection count in brackets after the label, such as label(3). With
            // nothing selected it shows the plain label.
            importButton.setText(getResources().getString(R.string.book_import_import_btn_tips) + "(" + String.valueOf(adapter.getSelectedPositions().size()) + ")");
        } else {
            importButton.setText(R.string.book_import_import_btn_tips);
        }
    }

    private void setProgressVisible(boolean visible) {
        // Records visibility so progress callbacks skip UI work while paused. The dialog is hidden
        // on pause and shown again on resume, but only while a task still holds one.
        isForeground = visible;
        if (progressDialog != null) {
            if (!visible) {
                progressDialog.cancel();
            } else {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The batch-select view acts as a toggle. From the selected state it switches off and
        // clears the selection; from the unselected state it switches on and selects all
        // importable rows.
        if (v == topView.getBatchSelect() && topView.getBatchSelect().isSelected() == true) {
            topView.getBatchSelectView().setImageDrawable(unselectedDrawable);
            topView.getBatchSelect().setSelected(false);
            setAllSelected(topView.getBatchSelect().isSelected());
        } else if (v == topView.getBatchSelect() && topView.getBatchSelect().isSelected() == false) {
            topView.getBatchSelectView().setImageDrawable(selectedDrawable);
            topView.getBatchSelect().setSelected(true);
            setAllSelected(topView.getBatchSelect().isSelected());
        } else {
            switch (v.getId()) {
                case R.id.import_btn_import_into_bs:
                    importSelected();
                    return;
                case R.id.cancel_scan:

                    // Either task may be the one running, so whichever is still referenced is
                    // asked to stop.
                    if (scanTask != null) {
                        scanTask.stop();
                    }
                    if (importListTask != null) {
                        importListTask.stop();
                    }
                    return;
                default:
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProgressVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setProgressVisible(false);
    }

    @Override
    protected void onDestroy() {
        // Any task still referenced is stopped before super.onDestroy tears the activity down.
        if (scanTask != null) {
            scanTask.stop();
        }
        if (importListTask != null) {
            importListTask.stop();
        }
        super.onDestroy();
    }

}
