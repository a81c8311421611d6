/*
 * Takes no arguments; only the moment of capture is reported.
 */
package com.lanranex;

/**
 * Told the moment the picture is captured.
 */
public interface ShutterListener {
  void onShutter();
}
