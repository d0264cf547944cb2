/*
 * Robolectric tests that start a Container activity before each test and drive
 * AdfmfContainerUtilities the way plugin code would. They cover the storage directory roots, calls
 * to Plugin's static methods by class and method name in four argument forms, and script calls
 * into the container's web view. Calls that are refused on the main thread run on one worker
 * thread through submit or inBackground, which hand back the task's own exception. Script calls
 * finish only after the test idles the main looper until the shadow web view has recorded the
 * script, then answers through its callback. Plugin.calls is reset before each test so a test can
 * prove that refused calls never reached the plugin.
 */
package oracle.adfmf.framework.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import oracle.adfmf.Container;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.NativeFeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.util.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The calls plugins make through AdfmfContainerUtilities, with the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerUtilitiesTest
{
  /**
   * Class name the invoke calls receive, so the utilities find Plugin by name rather than by a
   * class reference.
   */
  private static final String PLUGIN = Plugin.class.getName();

  private Container _container;
  /**
   * One worker thread, so background calls in a test run one after another and never on the main
   * thread; stop shuts it down after each test.
   */
  private final ExecutorService _background = Executors.newSingleThreadExecutor();

  /**
   * Bean passed through echo. equals also compares the transient secret, so the round-trip check
   * only holds once secret is null on both sides; hashCode leaves secret out.
   */
  public static class Person
  {
    private String name;
    private int age;
    private transient String secret;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getSecret() { return secret; }
    public void setSecret(String secret) { this.secret = secret; }

    public boolean equals(Object o)
    {
      return o instanceof Person && Objects.equals(name, ((Person) o).name) && age == ((Person) o).age &&
             Objects.equals(secret, ((Person) o).secret);
    }

    public int hashCode()
    {
      return Objects.hash(name, age);
    }
  }

  /**
   * Static targets of the invoke calls. calls counts only repeat invocations, so zero after a test
   * means every repeat call was refused before the method ran.
   */
  public static class Plugin
  {
    static int calls;

    public static String repeat(String s, int times)
    {
      calls++;
      // For example repeat("ab", 3) gives "ababab" and repeat("xy", 2) gives "xyxy".
      return s.repeat(times);
    }

    public static long twice(long n)
    {
      // Takes a long, so an Integer argument such as 21 must be widened by the invoker; the result
      // comes back boxed as the Long 42.
      return 2 * n;
    }

    public static Person echo(Person p)
    {
      return p;
    }

    public static Object context()
    {
      // Returns whatever feature context is current on the invoking thread, which lets the test
      // see which context a call was bound to.
      return NativeFeatureContext.getInstance();
    }

    public static void refuse(String message)
    {
      // Throws so the test can check that the plugin's exception reaches the caller unwrapped,
      // with its message intact.
      throw new IllegalStateException(message);
    }
  }

  @Before
  public void start()
  {
    // setup takes the activity through create, start and resume, so the container counts as
    // started before every test.
    _container = Robolectric.buildActivity(Container.class).setup().get();
    // Static counter, so it would otherwise carry counts over from an earlier test.
    Plugin.calls = 0;
  }

  @After
  public void stop()
  {
    _background.shutdownNow();
  }

  /**
   * Like Callable but allowed to throw any Throwable, so lambdas can wrap invoke calls whatever
   * they declare.
   */
  interface Call
  {
    Object call() throws Throwable;
  }

  /**
   * A Callable may throw only Exception, so Errors and other Throwables are wrapped; ordinary
   * exceptions pass through unchanged and end up as the cause of the Future's ExecutionException.
   */
  private Future<Object> submit(Call call)
  {
    return _background.submit(() -> {
      try
      {
        return call.call();
      }
      catch (Exception e)
      {
        throw e;
      }
      catch (Throwable t)
      {
        throw new Exception(t);
      }
    });
  }

  /**
   * Blocks until the task ends and rethrows the cause, so a test can catch the plugin's
   * IllegalStateException or an AdfException directly instead of an ExecutionException.
   */
  private Object inBackground(Call call) throws Throwable
  {
    try
    {
      return submit(call).get();
    }
    catch (java.util.concurrent.ExecutionException e)
    {
      throw e.getCause();
    }
  }

  @Test
  public void directories()
  {
    // The document root is the internal files directory. Cache and temp both resolve to the
    // external cache directory, and downloads to the external Downloads files directory.
    assertEquals(_container.getFilesDir().getAbsolutePath(), AdfmfContainerUtilities.getDocumentRoot());
    assertEquals(_container.getExternalCacheDir().getAbsolutePath(), AdfmfContainerUtilities.getCacheRoot());
    assertEquals(_container.getExternalCacheDir().getAbsolutePath(), AdfmfContainerUtilities.getTempRoot());
    assertEquals(_container.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                 AdfmfContainerUtilities.getDownloadRoot());
  }

  @Test
  public void javaMethodInAllForms() throws Throwable
  {
    // JSONArray form: index 0 and index 1 become the two parameters of repeat(String, int).
    JSONArray params = new JSONArray();
    params.put(0, "ab");
    params.put(1, 3);
    assertEquals("ababab", inBackground(() -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "repeat", params)));
    // The cast picks the single-argument overload rather than the Object[] one.
    assertEquals(42L, inBackground(() -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "twice", (Object) 21)));

    Person p = new Person();
    p.setName("Ann");
    p.setAge(40);
    p.setSecret("hidden");
    // Object[] form. The returned Person must equal p after p's secret is cleared, so the
    // transient field does not travel through the call.
    Person back = (Person) inBackground(() -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "echo", new Object[] { p }));
    p.setSecret(null);
    assertEquals(p, back);

    // Map form, keyed by featureId, classname and method, with no parameters.
    Map<String, Object> def = new HashMap<String, Object>();
    def.put("featureId", "orders");
    def.put("classname", PLUGIN);
    def.put("method", "context");
    // The context is read again in the same background task after the call returns.
    // getCurrentFeatureContext then throws AdfException, which shows the "orders" context was
    // bound only for the duration of the call.
    Object[] seen = (Object[]) inBackground(() -> {
      Object bound = AdfmfContainerUtilities.invokeJavaMethod(def);
      try
      {
        return new Object[] { bound, Utility.getCurrentFeatureContext() };
      }
      catch (AdfException unbound)
      {
        return new Object[] { bound, unbound };
      }
    });
    assertSame(FeatureContextManager.getInstance().getFeatureContext("orders"), seen[0]);
    assertTrue(seen[1] instanceof AdfException);
  }

  @Test
  public void javaMethodErrors() throws Throwable
  {
    try
    {
      // refuse's IllegalStateException must arrive as itself, with the message "no".
      inBackground(() -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "refuse", (Object) "no"));
      fail("no exception");
    }
    catch (IllegalStateException e)
    {
      assertEquals("no", e.getMessage());
    }
    try
    {
      // NaN cannot become a long, so the call fails with an IllegalArgumentException whose message
      // is "singleParam".
      inBackground(() -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "twice", (Object) Double.NaN));
      fail("NaN accepted");
    }
    catch (IllegalArgumentException e)
    {
      assertEquals("singleParam", e.getMessage());
    }
    try
    {
      // An unknown feature id makes the call fail with AdfException before repeat runs.
      inBackground(() -> AdfmfContainerUtilities.invokeJavaMethod("nope", PLUGIN, "repeat", new Object[] { "a", 1 }));
      fail("unknown feature accepted");
    }
    catch (AdfException expected)
    {
    }
    // Zero, because the only repeat call above (feature "nope") was refused before the method ran.
    assertEquals(0, Plugin.calls);
  }

  @Test
  public void javaMethodRefusedOnMainThread() throws Throwable
  {
    // The test thread is Robolectric's main thread, so each form is called directly and must throw
    // AdfException before any plugin code runs.
    Call[] forms = {
      () -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "repeat", new JSONArray(new Object[] { "a", 1 })),
      () -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "repeat", (Object) "a"),
      () -> AdfmfContainerUtilities.invokeJavaMethod("home", PLUGIN, "repeat", new Object[] { "a", 1 }),
      () -> AdfmfContainerUtilities.invokeJavaMethod(Collections.<String, Object>singletonMap("method", "repeat")) };
    for (Call form : forms)
    {
      try
      {
        form.call();
        fail("called on the main thread");
      }
      catch (AdfException e)
      {
        // The message must name both the main thread and the method, even for the map form, which
        // carries nothing but the method key.
        assertTrue(e.getMessage(), e.getMessage().contains("main thread") && e.getMessage().contains("repeat"));
      }
    }
    assertEquals(0, Plugin.calls);
  }

  @Test
  public void containerJavaScriptFunction() throws Throwable
  {
    // The shadow keeps the last script passed to evaluateJavascript together with its result
    // callback.
    ShadowWebView web = shadowOf(_container.getTestUtil().getClient().getWebView());
    Map<String, Object> arg = Collections.singletonMap("k", "v");
    // The arguments become JSON literals: the quote in a"b is escaped, 1 stays a number and the
    // map becomes {"k":"v"}.
    Future<Object> direct = submit(
      () -> AdfmfContainerUtilities.invokeContainerJavaScriptFunction("home", "fn", new Object[] { "a\"b", 1, arg }));
    // The script is evaluated through the main looper, so the test idles it until the script shows
    // up; meanwhile the background call stays blocked.
    while (web.getLastEvaluatedJavascript() == null)
    {
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("fn(\"a\\\"b\",1,{\"k\":\"v\"})", web.getLastEvaluatedJavascript());
    // The string handed to the callback is parsed as JSON and becomes the call's result.
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"ok\":true}");
    assertTrue(((JSONObject) direct.get()).getBoolean("ok"));

    Future<Object> viaPlatform = submit(() -> Utility.invokeContainerJavaScriptFunction("home", "g", null));
    // The loop waits for "g()" itself, because the last evaluated script is still the previous fn
    // call. A null argument list gives empty parentheses.
    while (!"g()".equals(web.getLastEvaluatedJavascript()))
    {
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The answer "null" gives a null result.
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
    assertNull(viaPlatform.get());
  }

  @Test
  public void containerJavaScriptFunctionErrors() throws Throwable
  {
    Future<Object> notShown = submit(
      () -> AdfmfContainerUtilities.invokeContainerJavaScriptFunction("orders", "fn", null));
    // Idles until the call completes, because it may need main-thread work before it can fail.
    while (!notShown.isDone())
    {
      shadowOf(Looper.getMainLooper()).idle();
    }
    try
    {
      notShown.get();
      fail("feature not shown");
    }
    catch (java.util.concurrent.ExecutionException e)
    {
      // "orders" is not the feature on show, so the call fails with AdfException.
      assertTrue(e.getCause() instanceof AdfException);
    }
    try
    {
      AdfmfContainerUtilities.invokeContainerJavaScriptFunction("home", "fn", null);
      fail("called on the main thread");
    }
    catch (AdfException expected)
    {
    }
  }

  @Test
  public void containerMethod() throws Throwable
  {
    // Called straight from the main thread without being refused, unlike the other invoke calls.
    assertEquals("xyxy", AdfmfContainerUtilities.invokeContainerMethod("home", PLUGIN, "repeat", new Object[] { "xy", 2 }));
  }
}
