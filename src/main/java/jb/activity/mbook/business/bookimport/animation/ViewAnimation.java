/*
 * Base for frame-stepped view animations that post themselves to the target view's queue every 10
 * ms. start applies progress 0 and schedules run, and each run applies the interpolated fraction
 * elapsed/duration. Once elapsed reaches duration, finish applies exactly 1.0. Subclasses supply
 * applyProgress.
 */
package jb.activity.mbook.business.bookimport.animation;

import android.view.View;
import android.view.animation.Interpolator;

public abstract class ViewAnimation
  implements Runnable
{
  protected long duration;
  protected long elapsed = 0L;
  protected AnimationListener listener;
  protected boolean running = false;
  protected View target;
  protected View indicator;
  protected Interpolator interpolator;
  
  public ViewAnimation(View target, View indicator, long duration, Interpolator interpolator)
  {
    this.duration = duration;
    this.target = target;
    this.indicator = indicator;
    this.interpolator = interpolator;
  }
  
  protected abstract void applyProgress(float progress);
  
  public interface AnimationListener
  {
    void onStart();
    void onStop();
    void onFinish();
  }
  
  public void start()
  {
    running = true;
    if (listener != null) {
      listener.onStart();
    }
    applyProgress(0.0F);
    // Elapsed starts one frame in because frame zero was just applied; with duration 200 the runs
    // apply 10/200 through 190/200, and the 20th run finishes.
    elapsed = 10L;
    target.postDelayed(this, 10L);
  }
  
  public void stop()
  {
    running = false;
    target.removeCallbacks(this);
    if (listener != null) {
      listener.onStop();
    }
  }
  
  public void finish()
  {
    // Going through stop means listeners get onStop before onFinish.
    stop();
    target.removeCallbacks(this);
    applyProgress(1.0F);
    if (listener != null) {
      listener.onFinish();
    }
  }
  
  // Advances one 10 ms frame until the duration has elapsed.
  @Override
  public void run()
  {
    if (elapsed < duration)
    {
      applyProgress(interpolator.getInterpolation((float)elapsed / (float)duration));
      elapsed += 10L;
      target.postDelayed(this, 10L);
    }
    else
    {
      finish();
    }
  }
}
