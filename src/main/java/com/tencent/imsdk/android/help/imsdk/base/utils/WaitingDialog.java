package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class WaitingDialog {
    private static volatile WaitingDialog instance = null;

    private WaitingDialog() {
    }

    private static Context mContext;//上下文对象

    /**
     * Double-checked locking. The volatile field stops other threads from seeing a half-built
     * instance.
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

    /**
     * Call this before show(), which builds the dialog from mContext. It also dismisses any dialog
     * tied to the earlier context.
     */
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
                // Indeterminate and not cancelable, so only dismiss() or onDestroyDialog() removes
                // it.
                dialog = ProgressDialog.show(mContext, null,
                        null, true, false);
                dialog.show();
                dialog.setContentView(R.layout.progressdialog);
            }
    }

    public  void dismiss()
    {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void scheduleHideDialog() {
    }

    public void showDialog() {
    }

}
