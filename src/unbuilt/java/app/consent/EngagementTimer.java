/*
 * Times how long a screen stays exposed and turns that time into engagement events, using the
 * owning ScreenEngagementTracker held in source and a timeout task held in sink. recordEngagement
 * measures from startMillis and lastMillis, logs the "_e" event through the host's components,
 * then restarts the timer and reschedules the timeout. The same fields also serve a seeking role:
 * startSeek stores a pending position in lastMillis, read hands it out, and createSeekMap builds
 * an index from sink and startMillis. Which role the fields play depends on the constructor used.
 */
package app.consent;

import android.os.Bundle;

public final class EngagementTimer implements seek.Seeker {
  public long startMillis;
  public long lastMillis;
  public Object sink;
  public Object source;

  /**
   * lastMillis starts at startMillis plus length, e.g. start 500 and length 200 give 700.
   */
  public EngagementTimer(long startMillis, int length) {
    checks.Checks.checkState((container.Entry) this.sink == null);
    this.startMillis = startMillis;
    lastMillis = startMillis + length;
  }

  /**
   * Returns false when an unforced exposure is too short, otherwise records it and returns true;
   * must run initialized on the worker thread.
   */
  public boolean recordEngagement(
      long elapsedRealtimeMs, boolean forceRecord, boolean progressEvent) {
    ScreenEngagementTracker tracker = (ScreenEngagementTracker) this.source;
    tracker.checkInitialized();
    tracker.checkWorkerThread();
    MeasurementHost appMeasurement = (MeasurementHost) tracker.host;
    boolean enabled = appMeasurement.isEnabled();
    MeasurementLogger logger = appMeasurement.logger;
    // The wall-clock last-active time is stored only while measurement is enabled.
    if (enabled) {
      PreferenceStore preferences = appMeasurement.preferences;
      MeasurementHost.checkStore(preferences);
      LongPreference lastActiveTime = preferences.lastActiveTime;
      appMeasurement.clock.getClass();
      lastActiveTime.set(System.currentTimeMillis());
    }
    long screenExposedDuration = elapsedRealtimeMs - this.startMillis;
    // Example: startMillis 5000, elapsed 5600 gives 600 ms; unforced, it is dropped and no timer
    // state changes.
    if (!forceRecord && screenExposedDuration < 1000L) {
      MeasurementHost.checkLogger(logger);
      logger.verboseLog.logValue(screenExposedDuration, "Screen exposed for less than 1000 ms. Event not sent. time");
      return false;
    }
    // Progress events report the full time since startMillis; regular events report the time since
    // lastMillis, e.g. lastMillis 8000, elapsed 9500 gives 1500.
    long now = progressEvent ? screenExposedDuration : elapsedRealtimeMs - this.lastMillis;
    if (!progressEvent) {
      // Only regular events move lastMillis, so their reported intervals never overlap.
      this.lastMillis = elapsedRealtimeMs;
    }
    MeasurementHost.checkLogger(logger);
    logger.verboseLog.logValue(now, "Recording user engagement, ms");
    Bundle bundle = new Bundle();
    bundle.putLong("_et", now);
    boolean settingOff = !appMeasurement.config.checkSetting();
    ScreenTracker eventInterceptor = appMeasurement.screens;
    MeasurementHost.checkComponent(eventInterceptor);
    EventUtils.addScreenParams(eventInterceptor.getCurrentScreen(settingOff), bundle, true);
    // Progress events only fill the bundle; the timer below still restarts.
    if (!progressEvent) {
      EventLogger eventEmitter = appMeasurement.events;
      MeasurementHost.checkComponent(eventEmitter);
      eventEmitter.logEvent("auto", "_e", bundle);
    }
    // Restarting from now makes the next exposure count from this record; the timeout is cancelled
    // before rescheduling, so only one is pending.
    this.startMillis = elapsedRealtimeMs;
    ScheduledTask timer = (EngagementTimeoutTask) this.sink;
    timer.cancel();
    timer.schedule(((Long) MeasurementFlags.engagementInterval.get(null)).longValue());
    return true;
  }

  // A pending position is handed out once, encoded as -(position + 2).
  @Override
  public long read(extract.InputSource input) {
    // Example: lastMillis 300 returns -302 once, then -1 on later calls.
    if (lastMillis >= 0) {
      long offset = lastMillis;
      lastMillis = -1;
      return -(offset + 2);
    }
    return -1;
  }

  @Override
  public extract.SeekIndex createSeekMap() {
    // startMillis must already hold a value other than -1, and sink must hold the stream info.
    checks.Checks.checkState(startMillis != -1);
    return new extract.TableSeekIndex((extract.StreamInfo) sink, startMillis, 0);
  }

  @Override
  public void startSeek(long position) {
    long[] points = (long[]) ((support.DataHolder) source).data;
    // Floor search in the point table picks the stored position that read returns next.
    lastMillis = points[search.ArraySearch.binarySearchFloor(points, position, true)];
  }

  /**
   * Here sink and source carry a string and bytes rather than the engagement objects.
   */
  public EngagementTimer(String sink, byte[] source, long startMillis, long lastMillis) {
    this.sink = sink;
    this.source = source;
    this.startMillis = startMillis;
    this.lastMillis = lastMillis;
  }

  /**
   * Left empty so ScreenEngagementTracker can wire source, sink and timestamps itself.
   */
  public EngagementTimer() {}
}
