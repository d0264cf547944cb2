/*
 * Right-to-left layout helpers: an instance lazily caches whether the default locale lays out
 * right to left, and static methods apply start/end gravity, margins and locale-based view
 * direction.
 */
package oracle.adfmf.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class DirectionUtil
{
  public DirectionUtil()
  {
    super();
  }

  private void initLayoutDirectionRtl()
  {
    // Null means not yet computed; once set, later locale changes are not seen by this instance.
    if (m_isLayoutDirectionRtl == null)
    {
      m_isLayoutDirectionRtl =
          TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
          View.LAYOUT_DIRECTION_RTL;
    }
  }

  public boolean isLayoutDirectionRtl()
  {
    initLayoutDirectionRtl();
    return m_isLayoutDirectionRtl;
  }


  public static int getGravityStart()
  {
    return Gravity.START;
  }

  public static int getGravityEnd()
  {
    return Gravity.END;
  }

  public static void setMargins(ViewGroup.MarginLayoutParams margin, int start,
                                int end)
  {
    margin.setMarginStart(start);
    margin.setMarginEnd(end);
  }

  public static void setViewDirection(View view)
  {
    view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    view.setTextDirection(View.TEXT_DIRECTION_LOCALE);
  }


  private Boolean m_isLayoutDirectionRtl = null;
}
