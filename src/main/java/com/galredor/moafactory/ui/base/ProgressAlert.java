/*
 * Manages one app-wide spinner ProgressDialog held in a static field. The other methods reach that
 * shared dialog to change its text, hide it or dismiss it.
 */
package com.galredor.moafactory.ui.base;

import android.app.ProgressDialog;
import android.content.Context;

import com.galredor.moafactory.R;

public class ProgressAlert {
    public static ProgressDialog mProgress;

    public static void show(Context context, String title, String msg, boolean cancelable) {
        // dismiss() always leaves mProgress null, so each call builds and shows a fresh dialog
        // with the given context.
        dismiss();
        if(mProgress == null) {
            mProgress = new ProgressDialog(context);
            mProgress.setIcon(R.mipmap.ic_launcher);
            mProgress.setTitle(title);
            mProgress.setCancelable(cancelable);
            mProgress.setMessage(msg);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.show();
        }
        else {
            mProgress.setTitle(title);
            mProgress.setMessage(msg);
        }

    }

    public static void setMessage(String msg) {
        if(mProgress != null) {
            mProgress.setMessage(msg);
        }
    }

    /**
     * hide keeps the dialog object, so setMessage still reaches it; only dismiss clears the
     * reference.
     */
    public static void hide() {
        if (mProgress != null) {
            if(mProgress.isShowing()) {
                mProgress.hide();
            }
        }
    }

    public static void dismiss() {
        if (mProgress != null) {
            if(mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
        mProgress = null;
    }
}
