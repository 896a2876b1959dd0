/*
 * Shared popup base. The constructor creates the PopupWindow and installs a touch interceptor that
 * dismisses it on ACTION_OUTSIDE. A subclass calls preShow before showing the window, so that
 * size, focus and background are set. setContentView must run before preShow, because preShow
 * hands the stored root view back to the window.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of QuickAction: holds the PopupWindow, which closes on a touch outside it, and the
 * WindowManager used to measure the screen.
 */
public class PopupWindows {
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;
    private View mRootView = null;

    public PopupWindows(Context context) {
        mWindow = new PopupWindow(context);
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives because preShow sets setOutsideTouchable; all other
                // events return false and go on to the content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Sets up the window before it is shown, with the root view given to setContentView.
     */
    protected void preShow() {
        // A background drawable is required for PopupWindow's outside-touch handling; being
        // transparent, it leaves the content's own look.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mRootView);
    }

    public void setContentView(View root) {
        mRootView = root;
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
