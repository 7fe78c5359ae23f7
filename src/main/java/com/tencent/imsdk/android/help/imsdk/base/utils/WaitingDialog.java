/*
 * Shows one app-wide blocking progress dialog and counts nested show requests, so the dialog stays
 * up until each request has been matched by a hide. showDialog and scheduleHideDialog post their
 * work to the main thread, where the count is changed and the dialog is created or dismissed.
 * onResumeDialog must be called first to supply the context for the dialog; it also dismisses any
 * open dialog and resets the count.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class WaitingDialog {
    private static volatile WaitingDialog instance = null;

    private WaitingDialog() {
    }

    private static Context mContext;//上下文对象
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * several threads call this at the same time.
     */
    public static WaitingDialog getInstance() {
        if (instance == null) {
            synchronized (WaitingDialog.class) {
                if (instance == null) {
                    return instance = new WaitingDialog();
                }
            }
        }
        return instance;
    }

    public void onResumeDialog(Context context) {
        mContext = context;
        onDestroyDialog();
    }

    public void onDestroyDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            count = 0;
        }
    }

    public ProgressDialog dialog = null;//进度条对话框
    public static int count;

    public void show() {
            if (dialog == null) {
                IMLogger.d("WaitingDialog is null" + mContext);
                dialog = new ProgressDialog(mContext);
                dialog.setProgress(0);
            }
            if (dialog != null) {
                // With indeterminate set to true and cancelable set to false, this returns a new
                // dialog that is already showing and can't be cancelled by the user; its content
                // is then replaced by the progressdialog layout.
                dialog = ProgressDialog.show(mContext, null,
                        null, true, false);
                dialog.show();
                dialog.setContentView(R.layout.progressdialog);
            }
    }

    /**
     * Closes the dialog without changing count; the counted path calls this only once the count
     * reaches zero.
     */
    public  void dismiss()
    {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Ends one showDialog call; the dialog goes when the last open call ends.
     */
    public void scheduleHideDialog() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The count > 0 check turns an extra hide into a no-op. For example, two
                // showDialog calls raise count to 2, and only the second hide brings it to 0 and
                // dismisses the dialog.
                if (count > 0 && --count == 0) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Shows the dialog on the main thread with the context given to onResumeDialog; nested calls
     * are counted.
     */
    public void showDialog() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the call that raises count from 0 shows the dialog; later calls just add to
                // the count. Without a context the count still rises, but nothing is shown.
                if (count++ == 0 && mContext != null) {
                    show();
                }
            }
        });
    }

}
