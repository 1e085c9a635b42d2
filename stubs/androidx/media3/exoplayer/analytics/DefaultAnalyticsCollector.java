package androidx.media3.exoplayer.analytics;

import analytics.ControllerTask;

// Stand-in for Media3's DefaultAnalyticsCollector (the implementation lives in
// analytics.ControllerTask, the name the engine's release task uses).
public final class DefaultAnalyticsCollector extends ControllerTask {
}
