/*
 * Builds the application descriptor as KXmlUtil walks an application element. The springboard
 * attribute is kept, and each feature child becomes a FeatureInformationImpl indexed by its
 * position among the features. Callers get the features in document order as a read-only view and
 * look one up by id. Feature contexts consult this object for availability and framework status.
 */
package oracle.adfmf.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.adfmf.container.FeatureContent;
import oracle.adfmf.util.KXmlUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * The application descriptor: the springboard feature and the features in order, read from
 * an &lt;application&gt; element whose &lt;feature&gt; children carry the attributes id, name,
 * content, available and framework.
 */
public class ApplicationInformation
  implements KXmlUtil.KXmlParsableElement
{
  private String _springboard;
  private final List<FeatureInformation> _features = new ArrayList<FeatureInformation>();

  /**
   * {@inheritDoc}
   */
  public void parseAttributes(XmlPullParser xpp)
  {
    _springboard = xpp.getAttributeValue(null, "springboard");
  }

  /**
   * Reads a &lt;feature&gt; child and leaves the parser on the child's end tag.
   * {@inheritDoc}
   */
  public void parseChild(XmlPullParser xpp)
  {
    if ("feature".equals(xpp.getName()))
    {
      KXmlUtil util = KXmlUtil.getInstance();
      FeatureInformationImpl fi = new FeatureInformationImpl();
      fi.setId(xpp.getAttributeValue(null, "id"));
      fi.setName(xpp.getAttributeValue(null, "name"));
      fi.setFeatureContent(new FeatureContent(xpp.getAttributeValue(null, "content")));
      fi.setAvailable(util.getAttributeValueAsBoolean(xpp, null, "available"));
      fi.setFrameworkFeature(util.getAttributeValueAsBoolean(xpp, null, "framework"));
      // The first feature gets 0, the second 1, whatever other children lie between them.
      fi.setIndex(_features.size());
      _features.add(fi);
    }

    try
    {
      // Skips the rest of any child. An end tag reports the same depth as its start tag, so
      // stopping at an end tag of the starting depth passes over nested elements and text.
      // Example: a feature at depth 2 holding an x element passes x's end tag at depth 3 and stops
      // at its own.
      int depth = xpp.getDepth();
      while (xpp.next() != XmlPullParser.END_TAG || xpp.getDepth() != depth)
      {
      }
    }
    catch (Exception e)
    {
      // Checked parser errors are wrapped because parseChild declares none.
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void parseText(XmlPullParser xpp)
  {
  }

  /**
   * @return the springboard feature's id, or null
   */
  public String getSpringboard()
  {
    return _springboard;
  }

  /**
   * @return the features, in the descriptor's order
   */
  public List<FeatureInformation> getFeatures()
  {
    return Collections.unmodifiableList(_features);
  }

  /**
   * @param id a feature id
   * @return that feature, or null
   */
  public FeatureInformation getFeature(String id)
  {
    // Linear search; with duplicate ids, the first in document order wins.
    for (FeatureInformation fi : _features)
    {
      if (fi.getId().equals(id))
      {
        return fi;
      }
    }
    return null;
  }
}
