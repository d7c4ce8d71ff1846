/*
 * A callback that a Timer invokes on its own thread once time elapses.
 */
package com.norvimex.fwk.util.file4690.util;

public interface TimerListener {
  public void performAction();
}
