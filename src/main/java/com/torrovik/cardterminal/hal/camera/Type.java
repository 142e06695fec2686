/*
 * Selects the camera side; Camera2 maps BACK to ID "0" and FRONT to "1".
 */
package com.torrovik.cardterminal.hal.camera;

public enum Type {
  FRONT,
  BACK
}
