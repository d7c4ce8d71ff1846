package com.norvimex.fwk.util.time;

/**
 * Defines the behavior of classes to be allerted when
 * a given time-based Object times out.
 *
 */

public interface TimeoutListener {
 
 /**
  * Timeout of the watched object. Its unit is set by the implementation.
  */
 public int getTimeout();
}
