/*
 * Robolectric tests that request DialogUtil's native dialogs from a separate caller thread, while
 * the test thread acts as the main thread and plays the user. awaitDialog idles the main looper
 * until a new dialog is showing, press clicks a button and runs whatever that posts, and answer
 * collects the caller's result. A blocking call must still be pending while its dialog is open and
 * must return once a button is pressed or the dialog is cancelled. Waits on the caller are capped
 * at ten seconds, so a dialog that never releases its caller fails the test instead of hanging it.
 */
package oracle.adfmf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oracle.adfmf.Container;
import oracle.adfmf.framework.exception.AdfException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native dialogs on the running container, answered as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest
{
  private Container _container;
  /**
   * Thread the dialogs are requested from, since the main thread is refused. shutdownNow in stop
   * interrupts a caller still blocked on a dialog, such as the panic alert.
   */
  private final ExecutorService _caller = Executors.newSingleThreadExecutor();

  @Before
  public void start()
  {
    _container = Robolectric.buildActivity(Container.class).setup().get();
  }

  @After
  public void stop()
  {
    _caller.shutdownNow();
  }

  /**
   * ShadowAlertDialog keeps returning the latest dialog even after it is dismissed, so a later
   * step passes the earlier dialog as previous and waits for a newer one; null suits the first
   * dialog of a test.
   */
  private static AlertDialog awaitDialog(AlertDialog previous)
  {
    AlertDialog d;
    while ((d = ShadowAlertDialog.getLatestAlertDialog()) == null || d == previous)
    {
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(d.isShowing());
    return d;
  }

  private static void press(AlertDialog d, int which)
  {
    d.getButton(which).performClick();
    // Idles after the click so that listeners posted to the main looper run before the caller's
    // future is checked.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private <T> T answer(Future<T> f) throws Exception
  {
    return f.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void alertWaitsForOk() throws Exception
  {
    Future<?> plain = _caller.submit(() -> DialogUtil.showAlertDialog(_container, "Saved"));
    AlertDialog d = awaitDialog(null);
    assertEquals("Saved", shadowOf(d).getMessage().toString());
    Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals("OK", ok.getText().toString());
    // Still pending while the dialog is open, which shows that showAlertDialog blocks its caller
    // until OK is pressed.
    assertFalse(plain.isDone());
    press(d, DialogInterface.BUTTON_POSITIVE);
    answer(plain);

    // The titled native alert of type "warning" still carries an OK button, which releases the
    // caller.
    Future<?> titled = _caller.submit(() -> DialogUtil.showNativeAlert(_container, "Warning", "Low battery", "warning"));
    d = awaitDialog(d);
    assertEquals("Warning", shadowOf(d).getTitle().toString());
    press(d, DialogInterface.BUTTON_POSITIVE);
    answer(titled);
  }

  @Test
  public void panicAlertHasNoButton()
  {
    // A "panic" alert offers no visible button. Its caller is never released, so the future is not
    // awaited.
    _caller.submit(() -> DialogUtil.showNativeAlert(_container, null, "Fatal", "panic"));
    AlertDialog d = awaitDialog(null);
    Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(ok == null || ok.getVisibility() != android.view.View.VISIBLE);
  }

  @Test
  public void acceptRejectReturnsTheAnswer() throws Exception
  {
    Future<Boolean> accepted =
      _caller.submit(() -> DialogUtil.showAcceptRejectDialog("Title", "Delete?", "It cannot be undone.", "Yes", "No"));
    AlertDialog d = awaitDialog(null);
    assertEquals("Title", shadowOf(d).getTitle().toString());
    // The two message parts are joined by a space and a line break.
    assertEquals("Delete? \nIt cannot be undone.", shadowOf(d).getMessage().toString());
    assertEquals("Yes", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    press(d, DialogInterface.BUTTON_POSITIVE);
    assertTrue(answer(accepted));

    Future<Boolean> rejected = _caller.submit(() -> DialogUtil.showAcceptRejectDialog("Delete?", "Sure?", "Yes", "No"));
    d = awaitDialog(d);
    assertEquals("No", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    press(d, DialogInterface.BUTTON_NEGATIVE);
    assertFalse(answer(rejected));

    Future<Boolean> cancelled = _caller.submit(() -> DialogUtil.showAcceptRejectDialog("Delete?", "Sure?", "Yes", "No"));
    d = awaitDialog(d);
    // Cancelling without pressing a button counts as a rejection, so the result is false.
    d.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(answer(cancelled));
  }

  @Test
  public void asyncAcceptRejectCallsBack() throws Exception
  {
    BlockingQueue<Boolean> answers = new ArrayBlockingQueue<Boolean>(1);
    // The async form returns right away, so its future completes before any press; the answer
    // arrives later through the callback, in a queue sized for that single value.
    answer(_caller.submit(() -> DialogUtil.showAcceptRejectDialogAsync("Sync?", "Now", "Go", "Later", answers::add)));
    press(awaitDialog(null), DialogInterface.BUTTON_POSITIVE);
    assertEquals(Boolean.TRUE, answers.poll());
  }

  @Test
  public void mainThreadIsRefused()
  {
    // Each form is called on the main thread and must throw AdfException with resource message
    // ADF-MF-12906, formatted with the method name.
    Callable<?>[] calls = {
      () -> { DialogUtil.showAlertDialog(_container, "m"); return null; },
      () -> DialogUtil.showAcceptRejectDialog("m", "u", "a", "r"),
      () -> { DialogUtil.showAcceptRejectDialogAsync("m", "u", "a", "r", response -> { }); return null; } };
    String[] names = { "showAlertDialog", "showAcceptRejectDialog", "showAcceptRejectDialogAsync" };
    for (int i = 0; i < calls.length; i++)
    {
      try
      {
        calls[i].call();
        fail(names[i] + " ran on the main thread");
      }
      catch (Exception e)
      {
        assertTrue(e instanceof AdfException);
        assertEquals(Utility.getResourceString(ResourceBundleHelper.AND_ERROR_BUNDLE, "ADF-MF-12906",
                                               new Object[] { names[i] }), e.getMessage());
      }
    }
    // Idling runs anything posted; still no dialog, so the refusal came before any dialog was
    // built.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}
