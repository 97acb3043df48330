/*
 * Animates a dropdown list open or closed by blending its bottom margin and rotating an indicator
 * view in step. expand and collapse set the direction, then stop reads the current margin and
 * rotation as the new start values, and start runs from there, so reversing mid-run carries on
 * from where the list is.
 */
package jb.activity.mbook.business.bookimport.animation;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.evrotia.animation.ViewPropertyHelper;

public class BottomMarginAnimation
  extends ViewAnimation
{
  private boolean expanded = false;
  private int startMargin;
  private int endMargin;
  private float startValue;
  private float endValue;
  
  public BottomMarginAnimation(View target, View indicator, long duration, Interpolator interpolator)
  {
    super(target, indicator, duration, interpolator);
  }
  
  @Override
  protected void applyProgress(float progress)
  {
    ViewPropertyHelper.setRotation(indicator, startValue + (endValue - startValue) * progress);
    // The cast requires the target's parent to be a LinearLayout.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)target.getLayoutParams();
    // Linear blend of the margins: collapsing a 120 px list from margin 0 gives -60 at progress
    // 0.5.
    params.bottomMargin = (int)(startMargin + (endMargin - startMargin) * progress);
    target.setLayoutParams(params);
  }
  
  // Captures the current state as the start of the next run.
  @Override
  public void stop()
  {
    super.stop();
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)target.getLayoutParams();
    if (expanded)
    {
      startValue = ViewPropertyHelper.getRotation(indicator);
      endValue = 90.0f;
      startMargin = params.bottomMargin;
      endMargin = 0;
    }
    else
    {
      startValue = ViewPropertyHelper.getRotation(indicator);
      endValue = 0.0f;
      startMargin = params.bottomMargin;
      // A negative bottom margin as large as the list's layout height pulls the following views up
      // over it.
      endMargin = -params.height;
    }
  }
  
  public void expand()
  {
    expanded = true;
    stop();
    start();
  }
  
  public boolean isExpanded()
  {
    return expanded;
  }
  
  public void collapse()
  {
    expanded = false;
    stop();
    start();
  }
}
