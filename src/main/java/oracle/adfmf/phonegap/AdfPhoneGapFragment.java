/*
 * A fragment whose whole view is a JavaScript-enabled web view for one feature, kept hidden until
 * content is chosen. The feature id travels in the fragment's arguments, so it survives
 * re-creation. Once the view exists, the feature's NativeFeatureContext decides what to show and
 * may call showMainContent, which looks up the feature's content URL and loads it.
 */
package oracle.adfmf.phonegap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.NativeFeatureContext;

/**
 * Shows one feature: its view is a web view that loads the feature's content.
 */
public class AdfPhoneGapFragment
  extends Fragment
{
  private static final String FEATURE_ID = "featureId";

  private WebView _webView;

  /**
   * @param featureId the feature to show
   * @return a fragment for that feature
   */
  public static AdfPhoneGapFragment newInstance(String featureId)
  {
    AdfPhoneGapFragment f = new AdfPhoneGapFragment();
    Bundle args = new Bundle();
    // Stored in the arguments rather than in a field, so getFeatureId still works after the
    // platform re-creates the fragment.
    args.putString(FEATURE_ID, featureId);
    f.setArguments(args);
    return f;
  }

  /**
   * @return the feature shown
   */
  public String getFeatureId()
  {
    return getArguments().getString(FEATURE_ID);
  }

  /**
   * @return the web view, or null while the fragment has no view
   */
  public WebView getWebView()
  {
    return _webView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    _webView = new WebView(getActivity());
    _webView.getSettings().setJavaScriptEnabled(true);
    // Invisible until showMainContent runs, so nothing shows before the content URL is loaded.
    _webView.setVisibility(View.INVISIBLE);
    return _webView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    NativeFeatureContext fc =
      (NativeFeatureContext) FeatureContextManager.getInstance().getFeatureContext(getFeatureId());
    // Runs after onCreateView, so _webView is already set when the context calls back into this
    // fragment.
    fc.determineActivityContent(this);
  }

  /**
   * Shows the web view and loads the feature's content URL.
   */
  public void showMainContent()
  {
    String url = FeatureContextManager.getInstance().getApplicationInformation()
                                      .getFeature(getFeatureId()).getFeatureContent().getUrl();
    _webView.setVisibility(View.VISIBLE);
    _webView.loadUrl(url);
  }
}
