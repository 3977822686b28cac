/*
 * Screen that scans for trash files with the shared CacheScanner and deletes what it finds.
 * onCreate builds a confirm dialog and a delete-progress dialog, shows storage totals, registers
 * this screen's handler with the scanner and starts a scan if none is running. Confirming the
 * clean starts a DeleteRunnable on its own thread, with this activity as its DeleteCallback. The
 * callbacks only send messages 5 (progress) and 6 (deleted path) to the handler, so screen updates
 * happen on the handler's thread and not on the delete thread. Each button action also posts a
 * FileActionTask, labelled with that action, 2000 ms later.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileMeta;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.CacheScanner;
import com.mirovik.star.filemanager.task.DeleteCallback;
import com.mirovik.star.filemanager.task.DeleteRunnable;
import com.mirovik.star.filemanager.task.FileActionTask;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.ui.TempView;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.StorageInfo;

public class TempFileCleanActivity extends Activity
    implements android.view.View.OnClickListener, DeleteCallback
{

    /**
     * The handler is created here, on the thread that constructs the activity, so its messages run
     * on that thread.
     */
    public TempFileCleanActivity()
    {
        trashAdapter = null;
        unitSize = 0;
        firstClean = false;
        handler = new TempFileCleanHandler(this);
    }

    /** Shows the first entry of a six-part scan status in the scan text. */
    static void showScanStatus(TempFileCleanActivity activity, String[] parts)
    {
        // A null array, or one that is not exactly six long, is ignored; only parts[0] is shown
        // and the other five entries are not read here.
        if (parts != null && parts.length == 6)
            activity.scanText.setText(parts[0]);
    }

    /**
     * Clears the in-memory flag only; the "firstClean" preference that onCreate reads is not
     * written back.
     */
    static void clearFirstClean(TempFileCleanActivity activity)
    {
        activity.firstClean = false;
    }

    /**
     * Reported as message 6 with the absolute path, the same message onFileDeleted sends; an entry
     * with no file sends nothing.
     */
    @Override
    public final void onItemDeleted(FileInfo fileinfo)
    {
        if (fileinfo.getFile() != null)
            HandlerUtil.sendMessageWithObj(handler, 6, fileinfo.getFile().getAbsolutePath());
    }

    @Override
    public final void onProgress(int i)
    {
        // The progress value travels as the message argument of code 5.
        HandlerUtil.sendMessageWithArg(handler, 5, i);
    }

    @Override
    public final void onFileDeleted(String s)
    {
        HandlerUtil.sendMessageWithObj(handler, 6, s);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        // Stops the scanner before leaving, so it does not keep posting to this screen's handler.
        case R.id.backButton:
            CacheScanner.getInstance().stop();
            onBackPressed();
            finish();
            break;

        case R.id.closeDeleteButton:
            // Asks the running delete task to stop through onRefresh, closes the progress dialog
            // and disables the clean button.
            if (cleanTask != null)
                cleanTask.onRefresh();
            if (!isFinishing())
                deleteDialog.dismiss();
            cleanButton.setEnabled(false);
            // The FileActionTask runs 2000 ms later on the handler with two label strings for this
            // action.
            handler.postDelayed(new FileActionTask(getBaseContext(), "Enter OnClick", "Stop Clean Trash File"), 2000L);
            break;

        case R.id.okButton:
            if (!isFinishing())
                cleanDialog.dismiss();
            // The task receives the scan results as they stand at confirmation, along with this
            // activity as callback, the file database and the application.
            cleanTask = new DeleteRunnable(CacheScanner.getInstance().getResults(), this, trashScanner, app);
            // A back key press in the progress dialog is routed to the delete task.
            deleteDialog.setBackKeyListener(cleanTask);
            if (!isFinishing())
                deleteDialog.show();
            // Deletion runs off the handler's thread; its progress comes back only through the
            // callback messages.
            cleanThread = new Thread(cleanTask);
            cleanThread.start();
            handler.postDelayed(new FileActionTask(getBaseContext(), "Enter OnClick", "Clean Trash File"), 2000L);
            break;

        case R.id.cancelButton:
            if (!isFinishing())
                cleanDialog.dismiss();
            break;

        case R.id.startButton:
            // A new scan drops the previous result adapter and chart, starts the scanner only if
            // it is idle, swaps start for stop and resets the result text to zero counts.
            trashAdapter = null;
            tempDataImage.clear();
            if (!CacheScanner.getInstance().isRunning())
                CacheScanner.getInstance().start();
            stopButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            cleanButton.setEnabled(false);
            scanText.setVisibility(View.VISIBLE);
            // The two zero Integers are passed as a varargs Object array to fill both placeholders
            // of the format string.
            resultScanText.setText(getString(R.string.trach_file_folder_desc, (Object[])new Integer[] {
                Integer.valueOf(0), Integer.valueOf(0)
            }));
            handler.postDelayed(new FileActionTask(getBaseContext(), "Enter OnClick", "Scan Trash File"), 2000L);
            break;

        case R.id.stopButton:
            // Stopping only swaps the buttons back; the results gathered so far stay in place.
            CacheScanner.getInstance().stop();
            stopButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            handler.postDelayed(new FileActionTask(getBaseContext(), "Enter OnClick", "Stop Scan Trash File"), 2000L);
            break;

        case R.id.cleanButton:
            // The confirm dialog opens only if it exists and the activity is not finishing.
            if (cleanDialog != null && !isFinishing())
                cleanDialog.show();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.tempfilescanlayout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tempDataImage = (TempView)findViewById(R.id.tempDataImage);
        // The chart is sized to the display's pixel width.
        tempDataImage.setViewWidth(getWindowManager().getDefaultDisplay().getWidth());
        app = (FileManagerApplication)getApplication();
        trashScanner = new FileDatabase(app.getBaseContext());
        deleteDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
        deleteDialogView = getLayoutInflater().inflate(R.layout.deleteprogresslayout, null);
        deleteText = (TextView)deleteDialogView.findViewById(R.id.deleteText);
        closeDeleteButton = (Button)deleteDialogView.findViewById(R.id.closeDeleteButton);
        closeDeleteButton.setOnClickListener(this);
        deleteDialog.setContentView(deleteDialogView);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content.
        deleteDialog.getWindow().setLayout(-1, -2);
        scanText = (TextView)findViewById(R.id.scanText1);
        startButton = (Button)findViewById(R.id.startButton);
        stopButton = (Button)findViewById(R.id.stopButton);
        resultScanText = (TextView)findViewById(R.id.resultScanText);
        resultScanText.setText(getString(R.string.trach_file_folder_desc, (Object[])new Integer[] {
            Integer.valueOf(0), Integer.valueOf(0)
        }));
        cleanDialog = new Dialog(this, R.style.NotTitleDialog);
        cleanDialogView = getLayoutInflater().inflate(R.layout.tempdialoglayout, null);
        okButton = (Button)cleanDialogView.findViewById(R.id.okButton);
        cancelButton = (Button)cleanDialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cleanDialog.setContentView(cleanDialogView);
        cleanDialog.getWindow().setLayout(-1, -2);
        // With no stored value, the screen counts as a first clean.
        firstClean = prefs.getBoolean("firstClean", true);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        cleanButton = (Button)findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(this);
        // The handler is registered before the scan starts at the end of onCreate, so scan
        // messages reach this screen.
        CacheScanner.getInstance().setHandler(handler);
        backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        app = (FileManagerApplication)getApplication();
        pieBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.piechart_cover);
        scanText.setTextSize(12F);
        // A valid decoded bitmap is recycled and cleared right away, so pieBitmap is null once
        // onCreate returns.
        if (pieBitmap != null && !pieBitmap.isRecycled())
        {
            pieBitmap.recycle();
            pieBitmap = null;
        }
        availableSdcardText = (TextView)findViewById(R.id.availableSDcardText);
        unavailableSdcardText = (TextView)findViewById(R.id.unAvailableSDcardText);
        totalSdcardText = (TextView)findViewById(R.id.totalSDcardText);
        long total = StorageInfo.getTotalStorage();
        long available = StorageInfo.getAvailableStorage();
        availableSdcardText.setText(Formatter.formatFileSize(this, available));
        unavailableSdcardText.setText(Formatter.formatFileSize(this, total - available));
        totalSdcardText.setText(Formatter.formatFileSize(this, total));
        // One unit is a five-hundredth of the used space: with 16,000,000,000 bytes total and
        // 6,000,000,000 free, the 10,000,000,000 used bytes give 20,000,000. The long is cast to
        // int, so used space above Integer.MAX_VALUE times 500 bytes (about 1.07 TB) does not fit.
        unitSize = (int)((total - available) / 500L);
        trashAdapter = null;
        // The same guard as the start button, so a scan that is already running is not started
        // twice.
        if (!CacheScanner.getInstance().isRunning())
            CacheScanner.getInstance().start();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Key code 4 is KEYCODE_BACK: the scan is stopped, then the default back handling runs.
        if (i == 4)
            CacheScanner.getInstance().stop();
        return super.onKeyDown(i, keyevent);
    }

    /**
     * Set to null whenever a new scan starts.
     */
    FileMeta trashAdapter;
    protected SharedPreferences prefs;
    protected FileDatabase trashScanner;
    TextView scanText;
    Button startButton;
    Button stopButton;
    Button cleanButton;
    TextView resultScanText;
    TextView deleteText;
    BackAwareDialog deleteDialog;
    TempView tempDataImage;
    private Thread cleanThread;
    private DeleteRunnable cleanTask;
    private TextView availableSdcardText;
    private TextView unavailableSdcardText;
    private TextView totalSdcardText;
    private Button backButton;
    private Bitmap pieBitmap;
    private FileManagerApplication app;
    private View deleteDialogView;
    private Button closeDeleteButton;
    private Dialog cleanDialog;
    private View cleanDialogView;
    private Button okButton;
    private Button cancelButton;
    private Handler handler;
    /**
     * Used storage in bytes divided by 500, set in onCreate.
     */
    int unitSize;
    /**
     * Loaded from the "firstClean" preference, default true.
     */
    boolean firstClean;
}
