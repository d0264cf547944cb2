/*
 * Robolectric tests of the shared utilities against a started Container activity: CryptoUtil round
 * trips and key persistence, KXmlUtil loaders, the MafClass reflection cache, the Loggers
 * catalogue, DirectionUtil layout direction and Utility's resource, class and thread helpers. Some
 * tests change the JVM default locale, so the locale captured at construction is put back after
 * each test.
 */
package oracle.adfmf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.adfmf.Container;
import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.exception.AdfException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The utilities: encryption, XML loading, reflection, loggers, layout direction, platform services.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest
{
  /**
   * Captured when JUnit builds the instance, that is, before the test body changes the default.
   */
  private final Locale _locale = Locale.getDefault();
  private Container _container;

  @Before
  public void start()
  {
    _container = Robolectric.buildActivity(Container.class).setup().get();
  }

  @After
  public void restoreLocale()
  {
    Locale.setDefault(_locale);
  }

  @Test
  public void encryptionRoundTripsAndSurvivesRestart()
  {
    String secret = "sécret text";
    String once = CryptoUtil.encryptStringBase64(secret);
    // Encrypting the same text twice gives different output, so a ciphertext cannot be compared
    // against a fresh encryption.
    assertNotEquals(once, CryptoUtil.encryptStringBase64(secret));
    // Seventeen arbitrary bytes must survive a byte-level round trip unchanged.
    byte[] data = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
    assertArrayEquals(data, CryptoUtil.decryptBytes(CryptoUtil.encryptBytes(data)));
    assertNull(CryptoUtil.encryptStringBase64(null));

    // The key is read before a second Container is built. The restarted app must produce the same
    // key, and text encrypted before the restart must still decrypt.
    byte[] key = Utility.getSecretKey().getEncoded();
    Robolectric.buildActivity(Container.class).setup();
    assertArrayEquals(key, Utility.getSecretKey().getEncoded());
    assertEquals(secret, CryptoUtil.decryptStringBase64(once));
  }

  @Test
  public void decryptionOfBrokenMessagesFails()
  {
    byte[] msg = CryptoUtil.encryptBytes(Utility.stringToBytes("some text to protect"));
    // A message cut short by one byte and a five-byte array must both raise AdfException instead
    // of returning data.
    for (byte[] broken : new byte[][] { Arrays.copyOf(msg, msg.length - 1), new byte[5] })
    {
      try
      {
        CryptoUtil.decryptBytes(broken);
        fail("decrypted a broken message");
      }
      catch (AdfException expected)
      {
      }
    }
  }

  private static XmlPullParser parser(String xml) throws Exception
  {
    // nextTag leaves the parser on the root start tag, where the loaders expect to begin.
    XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
    xpp.setInput(new StringReader(xml));
    xpp.nextTag();
    return xpp;
  }

  @Test
  public void xmlLoading() throws Exception
  {
    KXmlUtil util = KXmlUtil.getInstance();
    // Every i element counts, including one nested inside g, in document order; an i without v
    // contributes null.
    assertEquals(Arrays.asList("a", "b", null),
                 util.loadXmlIntoList(parser("<l><i v='a'/><g><i v='b'/></g><i/></l>"), "l", "i", "v"));
    // A root other than "l" yields an empty list rather than an error.
    assertTrue(util.loadXmlIntoList(parser("<m/>"), "l", "i", "v").isEmpty());
    Map<String, String> map = new HashMap<String, String>();
    map.put("a", "1");
    map.put("b", "3");
    // Duplicate keys keep the last value, so b maps to "3", not "2".
    assertEquals(map, util.loadXmlIntoMap(parser("<m><e k='a' v='1'/><e k='b' v='2'/><e k='b' v='3'/></m>"),
                                          "m", "e", "k", "v"));

    String xml = "<application springboard='s'><feature id='f' available='TRUE' framework='yes'/></application>";
    // The same XML is loaded without a root name, with one and from a stream, and all three must
    // agree. available="TRUE" reads as true, while framework="yes" reads as false.
    ApplicationInformation a = (ApplicationInformation) util.loadFromXml(parser(xml), ApplicationInformation.class);
    ApplicationInformation b =
      (ApplicationInformation) util.loadFromXml(parser(xml), ApplicationInformation.class, "application");
    InputStream is = new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    ApplicationInformation c = (ApplicationInformation) util.loadFromXml(is, ApplicationInformation.class, "application");
    for (ApplicationInformation ai : new ApplicationInformation[] { a, b, c })
    {
      assertEquals("s", ai.getSpringboard());
      assertTrue(ai.getFeature("f").isAvailable());
      assertFalse(ai.getFeature("f").isFrameworkFeature());
    }

    XmlPullParser xpp = parser("<x t='True' f='false' o='1'/>");
    // "True" reads as true whatever its case, and "false" stays false even with a default of true.
    // "1" with default true gives true, and a missing attribute with no default gives false.
    assertTrue(util.getAttributeValueAsBoolean(xpp, null, "t"));
    assertFalse(util.getAttributeValueAsBoolean(xpp, null, "f", true));
    assertTrue(util.getAttributeValueAsBoolean(xpp, null, "o", true));
    assertFalse(util.getAttributeValueAsBoolean(xpp, null, "missing"));
  }

  @Test
  public void xmlWithWrongRootFails() throws Exception
  {
    try
    {
      // A wrong root gives IllegalArgumentException in the parser form, and a RuntimeException
      // mentioning "Unexpected element" in the stream form.
      KXmlUtil.getInstance().loadFromXml(parser("<other/>"), ApplicationInformation.class, "application");
      fail("wrong root accepted");
    }
    catch (IllegalArgumentException expected)
    {
    }
    InputStream is = new java.io.ByteArrayInputStream("<other/>".getBytes(StandardCharsets.UTF_8));
    try
    {
      KXmlUtil.getInstance().loadFromXml(is, ApplicationInformation.class, "application");
      fail("wrong root accepted");
    }
    catch (RuntimeException expected)
    {
      assertTrue(expected.getMessage().contains("Unexpected element"));
    }
  }

  /**
   * Base and Bean provide an inherited call(Number), a declared call(), a plain field and a
   * transient field for the reflection lookups.
   */
  public static class Base
  {
    public void call(Number n)
    {
    }
  }

  public static class Bean extends Base
  {
    private String name;
    private transient int cache;

    public void call()
    {
    }
  }

  @Test
  public void reflectionCache() throws Exception
  {
    MafClass mc = MafClass.getInstance(Bean.class);
    // getInstance keeps one MafClass per class.
    assertSame(mc, MafClass.getInstance(Bean.class));
    // Field names match whatever their case, and a null name gives null.
    assertEquals("name", mc.getCaseInsensitiveDeclaredFieldInClass("NAME").getName());
    assertNull(mc.getCaseInsensitiveDeclaredFieldInClass(null));
    assertTrue(mc.isFieldTransient("Cache"));
    assertFalse(mc.isFieldTransientIfExists("name"));
    assertFalse(mc.isFieldTransientIfExists("missing"));
    try
    {
      // The strict check throws NoSuchFieldException for an unknown field, while the IfExists
      // variant simply answers false.
      mc.isFieldTransient("missing");
      fail("missing field is transient");
    }
    catch (NoSuchFieldException expected)
    {
    }

    // Integer finds call(Number) on Base, so the lookup accepts assignable parameter types and
    // searches superclasses; null parameter types select the declared no-argument call.
    Method inherited = mc.getMethodIfExists("call", new Class<?>[] { Integer.class });
    assertEquals(Base.class, inherited.getDeclaringClass());
    assertEquals(Bean.class, mc.getMethodIfExists("call", null).getDeclaringClass());
    assertFalse(mc.doesMethodExist("call", new Class<?>[] { String.class }));
    // hashCode exists on Object but takes no String, so it does not match.
    assertFalse(mc.doesMethodExist("hashCode", new Class<?>[] { String.class }));
  }

  @Test
  public void loggerCatalogue()
  {
    // Loggers are looked up by Java name; unknown and null names give null.
    assertSame(Loggers.PerfMonReported, Loggers.getLogger("oracle.maf.performance.monitor.reported"));
    assertNull(Loggers.getLogger("oracle.adfmf.unknown"));
    assertNull(Loggers.getLogger(null));
    assertEquals("adf.mf.log.AMX", Loggers.AMX.getJavaScriptName());
    assertEquals(Loggers.Framework.getJavaName(), Utility.FrameworkLogger.getName());
  }

  @Test
  public void layoutDirection()
  {
    Locale.setDefault(new Locale("ar"));
    // The direction is fixed when the DirectionUtil is built. One built under Arabic stays RTL
    // after the locale changes, and a new one built under English is not RTL.
    DirectionUtil rtl = new DirectionUtil();
    assertTrue(rtl.isLayoutDirectionRtl());
    Locale.setDefault(Locale.ENGLISH);
    assertTrue(rtl.isLayoutDirectionRtl());
    assertFalse(new DirectionUtil().isLayoutDirectionRtl());
    assertEquals(Gravity.START, DirectionUtil.getGravityStart());
    assertEquals(Gravity.END, DirectionUtil.getGravityEnd());

    ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(10, 10);
    // Sets the start and end margins, so the values follow the layout direction rather than left
    // and right.
    DirectionUtil.setMargins(margins, 3, 7);
    assertEquals(3, margins.getMarginStart());
    assertEquals(7, margins.getMarginEnd());

    // Arabic again, so setViewDirection sees a right-to-left locale.
    Locale.setDefault(new Locale("ar"));
    // the manifest's supportsRtl, which Robolectric's manifest reading leaves out
    _container.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
    View view = new View(_container);
    // The direction is set before the view has a parent. It resolves once the view is attached and
    // the looper has run, giving RTL with text direction following the locale.
    DirectionUtil.setViewDirection(view);
    FrameLayout parent = _container.findViewById(oracle.adfmf.R.id.realtabcontent);
    parent.addView(view);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.LAYOUT_DIRECTION_RTL, view.getLayoutDirection());
    assertEquals(View.TEXT_DIRECTION_LOCALE, view.getTextDirection());
  }

  @Test
  public void platformServices() throws Exception
  {
    // Resources come from the app's classpath; an unknown name gives an empty enumeration, not
    // null.
    assertNotNull(Utility.getResourceAsStream("application.xml"));
    assertTrue(Utility.getResources("application.xml").hasMoreElements());
    assertFalse(Utility.getResources("no/such/resource").hasMoreElements());
    File file = File.createTempFile("adfmf", ".txt");
    Files.write(file.toPath(), Utility.stringToBytes("on disk"));
    // Reads a file by absolute path; a path that does not exist throws FileNotFoundException.
    try (InputStream in = Utility.getResourceAsStreamFromDisk(file.getAbsolutePath()))
    {
      assertEquals("on disk", Utility.bytesToString(in.readAllBytes()));
    }
    try
    {
      Utility.getResourceAsStreamFromDisk(file.getAbsolutePath() + ".missing");
      fail("missing file opened");
    }
    catch (FileNotFoundException expected)
    {
    }
    // loadClass by name gives back the very Class object already loaded.
    assertSame(KXmlUtilImpl.class, Utility.loadClass("oracle.adfmf.util.KXmlUtilImpl"));
    assertEquals(_container.getApplicationInfo().dataDir, Utility.getDataDir());

    final int[] priority = new int[1];
    // onBackgroundThreadRun lowers the priority of the calling thread to
    // THREAD_PRIORITY_BACKGROUND. The array carries the value out of the thread, and join makes
    // the write visible before it is checked.
    Thread t = new Thread(new Runnable()
    {
      public void run()
      {
        Utility.onBackgroundThreadRun();
        priority[0] = Process.getThreadPriority(Process.myTid());
      }
    });
    t.start();
    t.join();
    assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority[0]);
  }
}
