/*
 * Wraps a SystemSettingService in calls that never throw RemoteException. Each remote method is
 * forwarded once. A failed transaction is printed and turned into false, null or nothing, and
 * calls that take a listener report it through that listener instead. Path and package arguments
 * are checked in this process and rejected with RuntimeException before any remote call. The IP
 * and MAC lookups do not use the service; they read the local NetworkInterface table by interface
 * name.
 */
package com.pos.sdk.sys;

import android.os.RemoteException;

import androidx.annotation.RequiresPermission;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Objects;

public class SystemSettingClient {
    /**
     * Target of every forwarded call; set once in the constructor and never null.
     */
    private final SystemSettingService service;

    public SystemSettingClient(SystemSettingService service) {
        // A null service fails here at construction rather than at the first forwarded call.
        Objects.requireNonNull(service);
        this.service = service;
    }

    public boolean flush() {
        try {
            return service.flush();
        } catch (RemoteException e) {
            e.printStackTrace();
            // False here can mean the transaction failed, not only that the service answered
            // false.
            return false;
        }
    }

    public boolean installApk(String apkPath) {
        if (apkPath == null) throw new RuntimeException("'apkPath' should not be null");
        File f = new File(apkPath);
        // The existence check runs against this process's view of the path; the service receives
        // only the path string.
        if(!f.exists()) throw new RuntimeException("'apkPath' file not found");
        try {
            return service.installApk(apkPath);

        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void installApkWithListener(String apkPath, FinishListener listener) {
        if (apkPath == null) throw new RuntimeException("'apkPath' should not be null");
        File f = new File(apkPath);
        if(!f.exists()) throw new RuntimeException("'apkPath' file not found");
        try {
            service.installApkWithListener(apkPath, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The transaction failed, so the listener is told directly in this process with the
            // fixed code -202 and the exception message. With a null listener the failure shows
            // only in the log.
            if(listener != null) {
                try {
                    listener.onError(-202, e.getMessage());
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public boolean setIdleTimeout(long timeout) {
        try {
            return service.setIdleTimeout(timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isPackageInstalled(String pkgName) {
        if(pkgName == null) throw new RuntimeException("'pkgName' should not be null");
        try {
            return service.isPackageInstalled(pkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void deletePackage(String pkgName, FinishListener listener) {
        if(pkgName == null) throw new RuntimeException("'pkgName' should not be null");
        try {
            service.deletePackage(pkgName, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Same local error report as installApkWithListener.
            if(listener != null) {
                try {
                    listener.onError(-202, e.getMessage());
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void reboot() {
        try {
            service.reboot();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean registerTouchListener(TouchListener listener) {
        try {
            return service.registerTouchListener(listener);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void shutdown() {
        try {
            service.shutdown();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void factoryReset() {
        try {
            service.factoryReset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearUserData() {
        try {
            service.clearUserData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getSystemInfo(SystemInfoType type) {
        try {
            // The enum ordinal is the value sent, so SN goes as 0 and VERSION_ROM as 5. A null
            // type throws NullPointerException before any call.
            return service.getSystemInfoCode(type.ordinal());
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    public String getWlanIp() {
        return getIpAddress("wlan0");
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    public String getEthIp() {
        return getIpAddress("eth0");
    }

    /**
     * Returns the first IPv4 address the interface lists, in dotted form, and skips IPv6 entries.
     * Null covers an unknown interface name, an interface with no IPv4 address, and a
     * SocketException.
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public String getIpAddress(String iface) {
        Objects.requireNonNull(iface);

        try {
            NetworkInterface nic = NetworkInterface.getByName(iface);
            if (nic == null) return null;

            Enumeration<InetAddress> addrs = nic.getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress addr = addrs.nextElement();
                if (addr instanceof Inet4Address) {
                    return addr.getHostAddress();
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    public String getWlanMac() {
        return getMacAddress("wlan0");
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    public String getEthMac() {
        return getMacAddress("eth0");
    }

    /**
     * Formats the hardware address as upper-case hex pairs joined by colons: bytes 0x0A, 0xFF,
     * 0x01 give "0A:FF:01". Returns null when the interface is unknown, has no hardware address,
     * or the lookup throws.
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public String getMacAddress(String iface) {
        Objects.requireNonNull(iface);

        try {
            NetworkInterface nic = NetworkInterface.getByName(iface);
            if (nic == null) return null;

            byte[] mac = nic.getHardwareAddress();
            if (mac == null) return null;

            StringBuilder buf = new StringBuilder();
            for (byte b : mac) {
                // Formatting a Byte with %X uses its unsigned value, so -1 prints as FF.
                buf.append(String.format("%02X:", b));
            }
            // Removes the trailing colon. An empty address array skips this and returns an empty
            // string.
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();

        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * getSystemInfo sends ordinal(), so constant order is part of the exchange with the service;
     * inserting or reordering constants changes the code each one sends.
     */
    public enum SystemInfoType {
        SN, IMEI, IMSI, VERSION_EMV, VERSION_1902, VERSION_ROM
    }

}
