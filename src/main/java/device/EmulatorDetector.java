/*
 * Scores how many telephony values from the device's TelephonyManager equal fixed values held in
 * the lists below, and reports an emulator once that score reaches the threshold. isEmulator
 * fetches the TelephonyManager on its first call and caches it in a field. It then runs four
 * counters and sums them; each counter compares one value case-insensitively against its own list.
 */
package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class EmulatorDetector {

  /**
   * Each list's entries are distinct, so each counter adds 0 or 1 and the sum ranges from 0 to 4.
   * For example, a matching line number plus operator name gives 1 + 1 = 2, which reports an
   * emulator.
   */
  private final int threshold = 2;

  private final String[] fakePhoneNumbers = {
      "15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564",
      "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576",
      "15555215578", "15555215580", "15555215582", "15555215584"};
  private final String[] fakeDeviceIds = {"000000000000000", "e21833235b6eef10", "012345678912345"};
  private final String[] fakeSubscriberIds = {"310260000000000"};
  private final String emulatorOperatorName = "android";
  private TelephonyManager telephonyManager;


  @SuppressLint({"MissingPermission", "HardwareIds"})
  private int countFakePhoneNumbers() {
    int count = 0;
    // Any exception from the telephony call, such as a denied permission, leaves the count at 0. A
    // null number never equals an entry, so it also yields 0.
    try {
      String phoneNumber = telephonyManager.getLine1Number();
      for (String fakePhoneNumber : fakePhoneNumbers) {
        if (fakePhoneNumber.equalsIgnoreCase(phoneNumber)) {
          count++;
        }
      }
    } catch (Exception ignored) {
    }

    return count;
  }

  private int countEmulatorOperator() {
    // Unlike the other counters, this one has no try block, so an exception here propagates out of
    // isEmulator.
    String operatorName = telephonyManager.getNetworkOperatorName();
    if (operatorName.equalsIgnoreCase(emulatorOperatorName)) {
      return 1;
    }
    return 0;
  }

  @SuppressLint({"MissingPermission", "HardwareIds"})
  private int countFakeSubscriberIds() {
    int count = 0;
    try {
      String subscriberId = telephonyManager.getSubscriberId();
      for (String fakeSubscriberId : fakeSubscriberIds) {
        if (fakeSubscriberId.equalsIgnoreCase(subscriberId)) {
          count++;
        }
      }
    } catch (Exception ignored) {

    }
    return count;
  }

  @SuppressLint({"MissingPermission", "HardwareIds"})
  private int countFakeDeviceIds() {
    int count = 0;
    try {
      String deviceId = telephonyManager.getDeviceId();
      for (String fakeDeviceId : fakeDeviceIds) {
        if (fakeDeviceId.equalsIgnoreCase(deviceId)) {
          count++;
        }
      }
    } catch (Exception ignored) {
    }
    return count;
  }

  // Reports an emulator when at least two telephony values match known emulator defaults.
  @SuppressLint("MissingPermission")
  public boolean isEmulator(Context ctx) {
    // The manager is cached on the first call, so the ctx passed on later calls is not used.
    if (telephonyManager == null) {
      telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }
    int countFakePhoneNumbers = countFakePhoneNumbers();
    int countFakeDeviceIds = countFakeDeviceIds();
    int countFakeSubscriberIds = countFakeSubscriberIds();
    int countEmulatorOperator = countEmulatorOperator();
    int count = countFakePhoneNumbers + countFakeDeviceIds + countFakeSubscriberIds
        + countEmulatorOperator;
    return count >= threshold;
  }
}
