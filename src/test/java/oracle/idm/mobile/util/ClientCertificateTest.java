/*
 * Robolectric tests of client-certificate selection over mutual TLS. Before each test a local
 * HttpsServer is started on a free port, demanding client authentication and answering with the
 * subject of the certificate it was shown, and clients.p12 is imported into an OMCertService.
 * presented opens a connection through an OMConnectionHandler and returns that answer, which shows
 * which alias was chosen: by default, by a callback, or by an SDKX509KeyManager whose answer
 * arrives late from another thread.
 */
package oracle.idm.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.security.KeyChainException;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import oracle.idm.mobile.callback.OMClientCertCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Mutual TLS against a server on 127.0.0.1 that requires a client certificate: the server
 * trusts the certificates alice and bob of clients.p12 and answers with the one it was shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCertificateTest
{
  /**
   * The password for every store, key and the trust store property below.
   */
  private static final char[] PASSWORD = "changeit".toCharArray();

  private HttpsServer _server;
  private OMCertService _certs;

  @BeforeClass
  public static void trustServer()
  {
    // The JVM reads these properties when it first builds its default SSL context, so they are set
    // once before any test connects; client connections then trust the server's certificate.
    System.setProperty("javax.net.ssl.trustStore", ClientCertificateTest.class.getResource("/certs/client-trust.p12").getPath());
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
  }

  private static KeyStore store(String name) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = ClientCertificateTest.class.getResourceAsStream("/certs/" + name))
    {
      ks.load(in, PASSWORD);
    }
    return ks;
  }

  @Before
  public void start() throws Exception
  {
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store("server.p12"), PASSWORD);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(store("server-trust.p12"));
    final SSLContext context = SSLContext.getInstance("TLS");
    // The server presents its key from server.p12 and trusts client certificates through
    // server-trust.p12; a null random source leaves the default.
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

    // Port 0 lets the system pick a free port, which presented reads back; backlog 0 takes the
    // system default.
    _server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    _server.setHttpsConfigurator(new HttpsConfigurator(context)
    {
      public void configure(HttpsParameters params)
      {
        SSLParameters ssl = context.getDefaultSSLParameters();
        // Requires a client certificate, so a handshake without one fails instead of reaching the
        // handler.
        ssl.setNeedClientAuth(true);
        params.setSSLParameters(ssl);
      }
    });
    _server.createContext("/", exchange -> {
      // The body is the client certificate's subject, for example "CN=bob".
      byte[] body = ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName()
                                                .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(body);
      }
    });
    _server.start();

    _certs = new OMCertService(RuntimeEnvironment.getApplication());
    try (InputStream in = getClass().getResourceAsStream("/certs/clients.p12"))
    {
      // Imports the client certificates so handlers can present them by alias.
      _certs.importClientCertificate(in, PASSWORD);
    }
  }

  @After
  public void stop()
  {
    _server.stop(0);
  }

  private String presented(OMConnectionHandler handler) throws IOException
  {
    HttpsURLConnection c = handler.openConnection(new URL("https://127.0.0.1:" + _server.getAddress().getPort() + "/"));
    try (InputStream in = c.getInputStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void defaultAliasIsPresented() throws Exception
  {
    assertEquals("CN=bob", presented(new OMConnectionHandler(_certs, "bob")));
    // A named alias is presented as given; with a null alias one of the two imported certificates
    // is presented.
    assertTrue(presented(new OMConnectionHandler(_certs, (String) null)).matches("CN=(alice|bob)"));
  }

  @Test
  public void selectedAliasIsPresented() throws Exception
  {
    final List<OMConnectionHandler.OMClientCertChallenge> challenges =
      new ArrayList<OMConnectionHandler.OMClientCertChallenge>();
    // Records each challenge and answers alice in app-only storage. The connection must raise
    // exactly one challenge carrying its socket, at least one key type and an issuer list.
    OMClientCertCallback chooseAlice = (challenge, input) -> {
      challenges.add(challenge);
      input.processClientCertChallengeResponse("alice", CredentialStorage.APPLICATION_ONLY);
    };
    assertEquals("CN=alice", presented(new OMConnectionHandler(_certs, chooseAlice, CredentialStorage.APPLICATION_ONLY)));
    assertEquals(1, challenges.size());
    assertNotNull(challenges.get(0).getSocket());
    assertTrue(challenges.get(0).getKeyTypes().length > 0);
    assertNotNull(challenges.get(0).getIssuers());

    OMClientCertCallback chooseUnknown =
      (challenge, input) -> input.processClientCertChallengeResponse("nobody", CredentialStorage.APPLICATION_ONLY);
    try
    {
      presented(new OMConnectionHandler(_certs, chooseUnknown, CredentialStorage.APPLICATION_ONLY));
      fail("the server accepted a connection without a certificate");
    }
    catch (IOException expected)
    {
    }
  }

  @Test
  public void selectionWaitsForItsAnswer() throws Exception
  {
    final CountDownLatch lookingUp = new CountDownLatch(1);
    OMCertService slow = new OMCertService(RuntimeEnvironment.getApplication())
    {
      // Signals when a lookup starts, then sleeps 300 ms, so the lookup is still running when the
      // callback returns.
      public KeyStore.PrivateKeyEntry getPrivateEntry(String alias, CredentialStorage storage)
        throws GeneralSecurityException, InterruptedException, KeyChainException
      {
        lookingUp.countDown();
        Thread.sleep(300);
        return super.getPrivateEntry(alias, storage);
      }
    };
    // the app answers on another thread, which is still looking the entry up when the callback returns
    final CredentialStorage[] storage = { CredentialStorage.APPLICATION_ONLY };
    OMClientCertCallback fromAnotherThread = (challenge, input) -> {
      // The answer is given on a new thread; the callback returns once that lookup has begun, or
      // after 500 ms at most.
      new Thread(() -> input.processClientCertChallengeResponse("bob", storage[0])).start();
      try
      {
        lookingUp.await(500, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e)
      {
        throw new IllegalStateException(e);
      }
    };
    SDKX509KeyManager km = new SDKX509KeyManager(slow, slow.getAppKeyManager(), fromAnotherThread, null);
    String[] rsa = { "RSA" };
    // chooseClientAlias must wait for the late answer instead of returning when the callback does;
    // the key type is RSA, and issuers and socket are null.
    assertEquals("bob", km.chooseClientAlias(rsa, null, null));
    assertEquals("CN=bob", km.getCertificateChain("bob")[0].getSubjectX500Principal().getName());

    // a lookup that fails leaves no certificate of an earlier answer
    storage[0] = CredentialStorage.ANDROID_KEYSTORE;
    // With storage set to ANDROID_KEYSTORE, the same answer yields no alias, and the chain for a
    // null alias is null.
    assertNull(km.chooseClientAlias(rsa, null, null));
    assertNull(km.getCertificateChain(null));
  }

  @Test
  public void credentialStorageFromStoredValue()
  {
    // Stored values match without regard to case, for example "SYSTEMONLY" and
    // "androidKeyStoreAndSystem"; null and unknown values give null.
    assertEquals(CredentialStorage.SYSTEM_ONLY, CredentialStorage.getCredentialStorage("SYSTEMONLY"));
    assertEquals(CredentialStorage.ANDROID_KEYSTORE_AND_SYSTEM,
                 CredentialStorage.getCredentialStorage("androidKeyStoreAndSystem"));
    assertNull(CredentialStorage.getCredentialStorage(null));
    assertNull(CredentialStorage.getCredentialStorage("cloud"));
  }
}
