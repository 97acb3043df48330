/*
 * Shows a bottom-anchored progress dialog for a book scan, with a looping animation and four
 * counters for files, epub, txt and umd found. A scanner calls updateCounts with running totals,
 * which are stored in fields. A refresh message is then posted to a Handler created in onCreate,
 * whose handleMessage copies all four fields into the text views. Counts passed in before onCreate
 * are kept and shown by the refresh that onCreate schedules itself. Callers attach their own
 * cancel action through getCancelButton.
 */
package jb.activity.mbook.business.bookimport.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;

public class ScanDialog extends AlertDialog {
    
    private View contentView;
    private ImageView scanProgress;
    private TextView fileText;
    private TextView epubText;
    private TextView txtText;
    private TextView umdText;
    private Button cancelButton;
    
    private long fileCount;
    private long epubCount;
    private long txtCount;
    private long umdCount;
    
    private Handler updateHandler;
    
    @SuppressLint("InflateParams")
    public ScanDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.mb_book_import_scan_dialog, null);
        // The scan_progress image must hold an AnimationDrawable or the cast below throws
        // ClassCastException; the animation starts here, before the dialog is shown.
        scanProgress = (ImageView)contentView.findViewById(R.id.scan_progress);
        ((AnimationDrawable)scanProgress.getDrawable()).start();
        fileText = (TextView)contentView.findViewById(R.id.scan_file);
        epubText = (TextView)contentView.findViewById(R.id.scan_epub);
        txtText = (TextView)contentView.findViewById(R.id.scan_txt);
        umdText = (TextView)contentView.findViewById(R.id.scan_umd);
        cancelButton = (Button)contentView.findViewById(R.id.cancel_scan);
        cancelButton.setBackgroundDrawable(SkinResources.getImportScanButtonBackground(getContext()));
    }
    
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, since Android rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Created here, so it is bound to the looper of the thread running onCreate; until then
        // updateHandler is null and scheduleRefresh does nothing.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                fileText.setText(String.valueOf(fileCount));
                epubText.setText(String.valueOf(epubCount));
                txtText.setText(String.valueOf(txtCount));
                umdText.setText(String.valueOf(umdCount));
            }
        };
        setContentView(contentView);
        scheduleRefresh();
    }
    
    public void updateCounts(long fileCount, long epubCount, long txtCount, long umdCount) {
        this.fileCount = fileCount;
        this.epubCount = epubCount;
        this.txtCount = txtCount;
        this.umdCount = umdCount;
        scheduleRefresh();
    }
    
    private void scheduleRefresh() {
        // Only one refresh is queued at a time: several updateCounts calls before it runs collapse
        // into one message, which reads the latest field values.
        if (updateHandler != null && !updateHandler.hasMessages(0)) {
            updateHandler.sendEmptyMessage(0);
        }
    }
    
    public Button getCancelButton() {
        return cancelButton;
    }
    
}
