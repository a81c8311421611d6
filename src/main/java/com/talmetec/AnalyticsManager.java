/*
 * Lazily created singleton that forwards app analytics to FlurryAgent. init starts a session for a
 * context, endSession ends it, and logEvent records an event with or without parameters.
 * logSwitchValue wraps one name and value pair as a "SwitchView" event.
 */
package com.talmetec;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsManager {

  private static AnalyticsManager instance;

  private AnalyticsManager() {
    super();
  }

  public static AnalyticsManager getInstance() {
    if (instance == null) {
      instance = new AnalyticsManager();
    }
    return instance;
  }

  public void init(final Context context) {
    FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
  }

  public void logSwitchValue(String name, String value) {
    Map<String, String> data = new HashMap<String, String>();
    data.put(name, value);
    logEvent("SwitchView", data);
  }

  /**
   * A null map logs the bare event id.
   */
  public void logEvent(String id, Map<String, String> values) {
    if (values == null) {
      FlurryAgent.logEvent(id);
    } else {
      FlurryAgent.logEvent(id, values);
    }
  }

  public void endSession(final Context context) {
    FlurryAgent.onEndSession(context);
  }
}
