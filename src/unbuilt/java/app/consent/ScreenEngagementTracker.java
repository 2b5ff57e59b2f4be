/*
 * Owns a screen engagement timer whose source points back to this tracker and whose sink is a
 * timeout task, starting both timestamps at the current elapsed realtime. Initialization reports
 * false, and a main-looper handler is created lazily on request.
 */
package app.consent;

import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.internal.measurement.X2_2;

public final class ScreenEngagementTracker extends MeasurementComponent {
  public boolean enabled;
  public final EngagementTimer timer;
  public X2_2 mainHandler;
  public final common.TaskRunnable tickTask;
  public final support.DataHolder listener;

  public ScreenEngagementTracker(MeasurementHost appMeasurement) {
    super(appMeasurement);
    this.enabled = true;

    this.tickTask = new common.TaskRunnable(4, this);
    this.timer = new EngagementTimer();
    this.timer.source = this;
    this.timer.sink = new EngagementTimeoutTask(timer, (MeasurementHost) this.host, 0);
    ((MeasurementHost) this.host).clock.getClass();
    this.timer.startMillis = SystemClock.elapsedRealtime();
    // Equal timestamps make the first regular event's delta cover the whole exposure.
    this.timer.lastMillis = this.timer.startMillis;
    this.listener = new support.DataHolder();
    this.listener.owner = this;
  }

  @Override
  public final boolean performInitialization() {
    return false;
  }

  public final void ensureMainHandler() {
    checkInitialized();
    // The handler is built only once and reused on later calls.
    if (this.mainHandler == null) {
      this.mainHandler = new X2_2(Looper.getMainLooper(), 0);
    }
  }
}
