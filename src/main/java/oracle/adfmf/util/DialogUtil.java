/*
 * Shows alert and accept/reject dialogs from a background thread; the blocking variants park that
 * thread on a CountDownLatch until a button listener releases it. Every public entry point first
 * runs _checkThread, which rejects calls made on the main looper, because the UI thread must stay
 * free to show the dialog and deliver the click. Dialogs are built on the calling thread and shown
 * through runOnUiThread, and each shown dialog is stored in s_dialog under s_lock for
 * getCurrentDialog. The blocking accept/reject method reuses the asynchronous implementation and
 * turns its callback into a return value.
 */
package oracle.adfmf.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import oracle.adfmf.Container;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.logging.Trace;

public final class DialogUtil
{
  /**
   * Holds the most recently shown dialog from either show path; this class only ever replaces it
   * with a newly shown one and never resets it to null.
   */
  private static Dialog s_dialog; // always manipulated while holding s_lock
  /**
   * Dialog is main motivation for holding an explicit lock.
   */
  private static Object s_lock = new Object();

  private DialogUtil()
  {
  }

  /**
   * Get the currently shown Dialog.
   * @return s_dialog
   */
  static Dialog getCurrentDialog()
  {
    // Pairs with the writes inside the runOnUiThread runnables, so a caller on another thread sees
    // the latest assigned dialog; null until a first dialog has been shown.
    synchronized (s_lock)
    {
      return s_dialog;
    }
  }
  
  /**
   * Shows an alert dialog with ok button.
   * @param alertMessage The message to show.
   */
  public static void showAlertDialog( Container activity, String alertMessage)
  {
    showNativeAlert(activity, null, alertMessage, "info");
  }

  /**
   * Shows the native alert dialog.
   *
   * @param title Optional alert title
   * @param message message text
   * @param style - info,warning,error,panic
   */
  public static void showNativeAlert(final Container container, final String title, String message, String style)
  {
    _checkThread("showAlertDialog");

    final CountDownLatch latch = new CountDownLatch(1);

    final DialogInterface.OnClickListener dialogClickListener =
      new DialogInterface.OnClickListener()
    {

      public void onClick(DialogInterface dialog, int which)
      {
        latch.countDown();
      }
    };

    final AlertDialog.Builder builder = new AlertDialog.Builder(container);

    if (Utility.isNotEmpty(title))
    {
      builder.setTitle(title);
    }
    builder.setMessage(message);
    //a panic error gets no positive button
    if (! "panic".equals(style))
    {
      // The label comes from ADF-MF-40099 in the info bundle; clicking it counts the latch down.
      builder.setPositiveButton(Utility.getResourceString(ResourceBundleHelper.AND_INFO_BUNDLE, "ADF-MF-40099",
                                                          new Object[0]), dialogClickListener);
    }
    // Not cancelable, so only a button releases the latch; a panic dialog has no button, so its
    // caller stays in the wait below until the thread is interrupted.
    builder.setCancelable(false);

    // runOnUiThread can return before the dialog appears, so the latch wait may begin while the
    // dialog is still pending.
    container.runOnUiThread(new Runnable()
    {
      public void run()
      {
        synchronized (s_lock)
        {
          s_dialog = builder.show();
        }
      }
    });

    try
    {
      // Returns once OK is pressed. An interrupt also ends the wait; it is logged and the thread's
      // interrupt status is restored.
      latch.await();
    }
    catch (InterruptedException e)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, DialogUtil.class,
                  "showAlertDialog",
                  "Exception thrown while waiting for dialog to show. Exception={0}",
                  new Object[] { e.getMessage() });
      }
      Thread.currentThread().interrupt();
    }
  }


  public interface AcceptRejectDialogCallback
  {
    void onResult(boolean response);
  }

  public static boolean showAcceptRejectDialog(String dialogMessage,
                                               String userMessage,
                                               String acceptLabel,
                                               String rejectLabel)
  {
    return showAcceptRejectDialog(null, dialogMessage, userMessage, acceptLabel, rejectLabel);
  }

  public static boolean showAcceptRejectDialog(String title,
                                               String dialogMessage,
                                               String userMessage,
                                               String acceptLabel,
                                               String rejectLabel)
  {
    _checkThread("showAcceptRejectDialog");
    final CountDownLatch latch = new CountDownLatch(1);
    // A one-element array lets the anonymous callback, which can only capture final locals, hand
    // the answer back; it starts false, so an interrupted wait returns false unless a button was
    // already pressed.
    final boolean[] confirmationDialogResponse = new boolean[] { false };

    AcceptRejectDialogCallback callback =
        new AcceptRejectDialogCallback()
        {
          public void onResult(boolean response)
          {
            confirmationDialogResponse[0] = response;
            // Written before countDown, so the value is visible to the thread returning from
            // await.
            latch.countDown();
          }
        };

    _showAcceptRejectDialogImpl(title, dialogMessage, userMessage, acceptLabel, rejectLabel, callback);

    try
    {
      latch.await();
    }
    catch (InterruptedException e)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, DialogUtil.class,
                  "showAcceptRejectDialog",
                  "Exception thrown while waiting for dialog to show. Exception={0}",
                  new Object[] { e.getMessage() });
      }
      Thread.currentThread().interrupt();
    }

    return confirmationDialogResponse[0];
  }

  public static void showAcceptRejectDialogAsync(String dialogMessage,
                                                 String rejectMessage,
                                                 String acceptLabel,
                                                 String rejectLabel,
                                                 AcceptRejectDialogCallback callback)
  {
    showAcceptRejectDialogAsync(null, dialogMessage, rejectMessage, acceptLabel, rejectLabel, callback);
  }

  public static void showAcceptRejectDialogAsync(String title,
                                                 String dialogMessage,
                                                 String rejectMessage,
                                                 String acceptLabel,
                                                 String rejectLabel,
                                                 AcceptRejectDialogCallback callback)
  {
    // Returns at once and the answer arrives later through callback; the thread check still
    // applies even though this path does not block.
    _checkThread("showAcceptRejectDialogAsync");
    _showAcceptRejectDialogImpl(title, dialogMessage, rejectMessage, acceptLabel, rejectLabel, callback);
  }

  private static void _showAcceptRejectDialogImpl(String title,
                                                 String dialogMessage,
                                                 String rejectMessage,
                                                 String acceptLabel,
                                                 String rejectLabel,
                                                 final AcceptRejectDialogCallback callback)
  {
    DialogInterface.OnClickListener dialogClickListener =
      new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Both buttons share this listener and only the positive one yields true; for example,
          // tapping rejectLabel passes BUTTON_NEGATIVE and reports false.
          boolean response = (which == DialogInterface.BUTTON_POSITIVE);
          callback.onResult(response);
        }
      };

    DialogInterface.OnCancelListener dialogCancelListener =
      new DialogInterface.OnCancelListener()
      {
        public void onCancel(DialogInterface dialog)
        {
          // Cancelling, for example with the back key, also releases a blocking caller, with
          // false.
          callback.onResult(false);
        }
      };

    Activity activity = Container.getContainer();
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    if (title != null)
    {
      builder.setTitle(title);
    }
    // Message and extra text are joined by a space and a line break; a null part prints as "null".
    // Unlike showNativeAlert, this dialog stays cancelable.
    builder.setMessage(dialogMessage + " \n" + rejectMessage)
           .setPositiveButton(acceptLabel, dialogClickListener)
           .setNegativeButton(rejectLabel, dialogClickListener)
           .setOnCancelListener(dialogCancelListener);


    activity.runOnUiThread(
      new Runnable()
      {
        @Override
        public void run()
        {
          synchronized (s_lock)
          {
            s_dialog = builder.show();
          }
        }
      });
  }

  private static void _checkThread(String methodName)
  {
    // On the UI thread a blocking wait would hold up the very click that ends it, so the call is
    // logged at SEVERE and rejected with AdfException ADF-MF-12906.
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      Trace.log(Utility.FrameworkLogger, Level.SEVERE, DialogUtil.class, methodName,
        ResourceBundleHelper.AND_ERROR_BUNDLE, "ADF-MF-12906", new Object[] { methodName });
      throw new AdfException("ERROR", ResourceBundleHelper.AND_ERROR_BUNDLE, "ADF-MF-12906",
                             new Object[] { methodName });
    }
  }
}
