/*
 * Three quality levels carried by CameraSettings; neither camera class reads them.
 */
package com.torrovik.cardterminal.hal.camera;

public enum Quality {
  LOW,
  MEDIUM,
  HIGHT
}
