/*
 * Lists the camera source choices, internal or USB.
 */
package com.torrovik.cardterminal.hal.camera;

public enum Priority {
  INTERNAL,
  USB
}
