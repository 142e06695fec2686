/*
 * Sets the shared SupportedVersions.certsLoaded flag to the given presence value.
 */
package com.torrovik.cardterminal.hal;

import com.sdk.common.rkl.onboarding.tap2phone.SupportedVersions;

public class Tap2PhoneFlags {
  public static void setTap2PhoneFlag(boolean present) {
    SupportedVersions.certsLoaded.set(present);
  }
}
