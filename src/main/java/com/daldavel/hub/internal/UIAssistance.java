/*
 * Shows toasts and keeps at most one app-wide progress dialog and one loading dialog in static
 * fields, so each new one replaces the last. showProgressDialog() only registers and returns the
 * dialog it is given, leaving the caller to show it, while dismissProgressDialog() dismisses and
 * forgets it. openDialog() builds the loading dialog from hub resources and shows it, and
 * closeDialog() requires openDialog() to have run first.
 */
package com.daldavel.hub.internal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daldavel.hub.api.resource.Resource;

public class UIAssistance
{
    private static ProgressDialog mProgressDialog   = null;
    private static Dialog         mDialog           = null;
    private static Context        mDialogContext    = null;

    public static void showToast(Context context, String msg)
    {
        Toast mToast = new Toast(context);
        // makeText is static, so its result replaces the Toast constructed above; the toast is
        // centred on screen for the short duration.
        mToast = mToast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
    
    public static ProgressDialog showProgressDialog(ProgressDialog progressDialog)
    {
        if (mProgressDialog != null)
        {
            try
            {
                // The previous dialog is dismissed first; an IllegalArgumentException from
                // dismiss() only drops the reference.
                mProgressDialog.dismiss();
            }
            catch (java.lang.IllegalArgumentException e)
            {
                mProgressDialog = null;
            }
        }

        progressDialog.setOnKeyListener(new ProgressDialog.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {

                // Swallows the first press of the search key; repeats and all other keys fall
                // through.
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
                {
                    return true; // Pretend we processed it
                }

                return false; // Any other keys are still processed as normal
            }
        });

        // The new dialog is stored here but not shown.
        mProgressDialog = progressDialog;

        return mProgressDialog;

    }

    public static void dismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            try
            {
                mProgressDialog.dismiss();
                // The reference is cleared only when dismiss() succeeds, so it is kept after an
                // IllegalArgumentException.
                mProgressDialog = null;
            }
            catch (java.lang.IllegalArgumentException e)
            {

            }
        }
    }
    
    /**
     * The dialog is created with the context passed in, and reused on later calls with the same
     * context; a different context gets a new dialog.
     */
    public static void openDialog(Context context)
    {
        
        // Contexts are compared by reference, not with equals().
        if (mDialog == null || mDialogContext != context)
        {
            if (mDialog != null)
            {
                try
                {
                    mDialog.dismiss();
                }
                catch (java.lang.IllegalArgumentException e)
                {

                }
            }

            mDialog = new Dialog(context, Resource.R("R.style.HubLoading"));
            mDialogContext = context;

            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {

                }
            });

            // Cancelable, so the back key closes the dialog; the cancel listener does nothing
            // more.
            mDialog.setCancelable(true);

            mDialog.setContentView(Resource.R("R.layout.hub_native_loader"));
            ProgressBar progress = ((ProgressBar) mDialog.findViewById(Resource.R("R.id.hub_progress")));
            progress.setIndeterminate(true);
            progress.setIndeterminateDrawable(context.getResources().getDrawable(Resource.R("R.drawable.hub_native_loader_progress")));
        }
        
        mDialog.show();
    }
    
    public static void closeDialog()
    {
        // Throws NullPointerException if openDialog() was never called; the dialog object is kept
        // so the next openDialog() with the same context can reuse it.
        mDialog.dismiss();
    }
}
