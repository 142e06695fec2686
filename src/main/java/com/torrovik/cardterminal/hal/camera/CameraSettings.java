/*
 * Holds a mutable priority, camera type and quality; Camera2 reads only the type, once in its
 * constructor, so later setType calls leave an existing camera unchanged.
 */
package com.torrovik.cardterminal.hal.camera;

public class CameraSettings {
  private Priority priority;
  private Type type;
  private Quality quality;

  public CameraSettings(Priority priority, Type type, Quality quality) {
    this.priority = priority;
    this.type = type;
    this.quality = quality;
  }

  public Priority getPriority() {
    return priority;
  }

  public Type getType() {
    return type;
  }

  public Quality getQuality() {
    return quality;
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public void setQuality(Quality quality) {
    this.quality = quality;
  }
}
