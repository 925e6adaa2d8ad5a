/*
 * Each public call goes through runOnMain and then ends in a toast, in showDialog with a
 * DialogFactory that fills an AlertDialog.Builder, or in the progress path. The only shared state
 * is mProgress. When a message dialog is shown, or a new progress dialog is started, the current
 * progress dialog is dismissed first. Resource ids are turned into text at once on the calling
 * thread through getText, but dialogs are built later on the main thread.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.library.util.Log;

/**
 * Dialogs, toasts and the progress dialog of the app. Every method may be called from any thread:
 * the work is done on the main looper. A context that is not an activity (or null, as from a
 * detached fragment) falls back to the current DriverActivity; without any activity a message is
 * shown as a toast.
 */
public final class Messages {

    private static final String TAG = "Messages";

    public interface Listener {
        void onClick();
    }

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The progress dialog: there is at most one, closed by closeMessage.
     */
    private static volatile ProgressDialog mProgress;

    private Messages() {
    }

    /**
     * On the main thread the work runs at once, before the call returns. From other threads it is
     * queued, so the dialog or toast may not exist yet when the call returns.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Walks the chain of wrappers, e.g. a theme wrapper around an activity, to reach the activity.
     * Null, an application context, or a chain without an activity ends at the DriverActivity
     * fallback, which can itself be null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return DriverActivity.getInstance();
    }

    private static Context findContext(Context context) {
        return context != null ? context : DriverActivity.getInstance();
    }

    /**
     * Returns null when there is neither a context nor a DriverActivity to read the string from.
     */
    private static String getText(Context context, int resId) {
        Context c = findContext(context);
        return c != null ? c.getString(resId) : null;
    }

    /**
     * A null listener gives a button that only closes the dialog.
     */
    private static DialogInterface.OnClickListener onClick(final Listener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    /**
     * Builds the dialog on the main thread and shows it on a live activity.
     */
    private static void showDialog(final Context context, final String text, final DialogFactory factory) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up when the posted work runs, not when the call is made,
                // so it reflects the screen at that moment.
                Activity activity = findActivity(context);
                if (activity == null || activity.isFinishing()) {
                    Log.e(TAG, "no activity for dialog: " + text);
                    if (text != null) {
                        toast(findContext(context), text, true);
                    }
                    return;
                }
                // A message takes the place of the progress dialog: the wait it showed is over.
                dismissProgress();
                // The factory sets the content, and the builder is tied to the live activity found
                // above.
                factory.create(new AlertDialog.Builder(activity)).show();
            }
        });
    }

    private interface DialogFactory {
        AlertDialog create(AlertDialog.Builder builder);
    }

    /**
     * A toast with null text or no context is silently dropped.
     */
    private static void toast(Context context, String text, boolean isLong) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(final Context context, final int resId, final boolean isLong) {
        // Resolved on the calling thread; with no context and no activity the text is null and no
        // toast appears.
        showToast(context, getText(context, resId), isLong);
    }

    public static void showToast(final Context context, final String text, final boolean isLong) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                toast(findContext(context), text, isLong);
            }
        });
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, getText(context, resId), null);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, int resId, Listener listener) {
        showMessage(context, getText(context, resId), listener);
    }

    /**
     * With a listener the dialog cannot be cancelled, so the user leaves it only through OK, which
     * runs the listener. Without a listener, back or an outside touch may close it.
     */
    public static void showMessage(Context context, final String message, final Listener listener) {
        showDialog(context, message, new DialogFactory() {
            @Override
            public AlertDialog create(AlertDialog.Builder builder) {
                return builder.setMessage(message)
                        .setCancelable(listener == null)
                        .setPositiveButton(android.R.string.ok, onClick(listener))
                        .create();
            }
        });
    }

    /**
     * A No / Yes question; Yes calls onYes.
     */
    public static void showMessageConfirm(Context context, int resId, Listener onYes) {
        // The signature takes negative before positive, so No is the negative button with no
        // action, and Yes is the positive one.
        showMessageConfirm(context, resId, R.string.no, R.string.yes, null, onYes);
    }

    /**
     * A No / Yes question; Yes calls onYes, No calls onNo.
     */
    public static void showMessageConfirm(Context context, int resId, Listener onYes, Listener onNo) {
        // onNo and onYes swap places here because the full overload takes the negative listener
        // first.
        showMessageConfirm(context, resId, R.string.no, R.string.yes, onNo, onYes);
    }

    public static void showMessageConfirm(Context context, int resId, int negative, int positive, Listener onPositive) {
        showMessageConfirm(context, resId, negative, positive, null, onPositive);
    }

    public static void showMessageConfirm(Context context, String message, int negative, int positive, Listener onPositive) {
        showConfirm(context, message, null, null, negative, positive, null, onPositive);
    }

    public static void showMessageConfirm(Context context, View view, int negative, int positive, Listener onPositive) {
        showConfirm(context, null, null, view, negative, positive, null, onPositive);
    }

    public static void showMessageConfirm(Context context, int resId, int negative, int positive,
                                          Listener onNegative, Listener onPositive) {
        showConfirm(context, getText(context, resId), null, null, negative, positive, onNegative, onPositive);
    }

    /**
     * A question whose text is the title, e.g. the phone number to call.
     */
    public static void showMessageTitleConfirm(Context context, String title, int negative, int positive, Listener onPositive) {
        showConfirm(context, null, title, null, negative, positive, null, onPositive);
    }

    private static void showConfirm(Context context, final String message, final String title, final View view,
                                    final int negative, final int positive,
                                    final Listener onNegative, final Listener onPositive) {
        // The text for the fallback toast is the message, else the title. A confirm built only
        // from a view has no text, so nothing is toasted.
        showDialog(context, message != null ? message : title, new DialogFactory() {
            @Override
            public AlertDialog create(AlertDialog.Builder builder) {
                if (message != null) builder.setMessage(message);
                if (title != null) builder.setTitle(title);
                if (view != null) builder.setView(view);
                // Never cancelable, so the user must pick one of the two buttons.
                return builder.setCancelable(false)
                        .setNegativeButton(negative, onClick(onNegative))
                        .setPositiveButton(positive, onClick(onPositive))
                        .create();
            }
        });
    }

    public static void showProgress(Context context) {
        showProgress(context, R.string.utils_please_wait);
    }

    public static void showProgress(final Context context, final int resId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Dismissing first keeps at most one progress dialog, even when showProgress is
                // called twice in a row.
                dismissProgress();
                Activity activity = findActivity(context);
                // With no activity nothing is shown, and mProgress stays null, so isShowing
                // reports false.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ProgressDialog progress = new ProgressDialog(activity);
                progress.setMessage(activity.getString(resId));
                progress.setCancelable(false);
                progress.show();
                // Stored only after show returns, so closeMessage can find and close it.
                mProgress = progress;
            }
        });
    }

    /**
     * Closes the progress dialog, if one is shown.
     */
    public static void closeMessage() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    public static boolean isShowing() {
        // The volatile field is read once into a local, so a dismiss on the main thread cannot
        // null it between the check and the use.
        ProgressDialog progress = mProgress;
        return progress != null && progress.isShowing();
    }

    /**
     * Clears the field before dismissing, so even if dismiss throws, later calls do not try the
     * same dialog again. Each caller here reaches it inside runOnMain.
     */
    private static void dismissProgress() {
        ProgressDialog progress = mProgress;
        mProgress = null;
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (IllegalArgumentException e) {
                // its activity is already gone
                Log.e(TAG, "dismiss: " + e.getMessage());
            }
        }
    }

    /**
     * A builder for the screens' own dialogs (call on the main thread).
     */
    public static android.support.v7.app.AlertDialog.Builder getBuilder(Context context) {
        // Unlike the other methods, this one does no thread switch and no activity fallback: the
        // context is used as given.
        return new android.support.v7.app.AlertDialog.Builder(context);
    }
}
