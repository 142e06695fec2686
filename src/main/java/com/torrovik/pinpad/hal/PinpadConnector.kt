/*
 * Keeps a Controller link to the pinpad open, trying USB first and falling back to Bluetooth.
 * Construction puts Controller in HID mode, then on an IO coroutine registers the USB and
 * Bluetooth receivers, tries USB and starts a loop that restarts Bluetooth discovery while nothing
 * is connected. Discovered devices whose name contains "MF67" are connected by address, while USB
 * attach and detach broadcasts switch Controller between HID and Bluetooth modes. Every connect
 * attempt first drops any existing connection. sendEncodedMessage decodes Base64 text before
 * sending it, or cancels communication when given null.
 */
package com.torrovik.pinpad.hal

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager

import com.torrovik.utils.logger.Logger
import com.mf.mpos.pub.Controller
import com.mf.mpos.pub.PosConstants

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handles the connection between the application and the MF67 device.
 *
 * @constructor Creates a new instance of [PinpadConnector] and initializes the connection.
 */

@OptIn(ExperimentalEncodingApi::class)
class PinpadConnector(private val context: Context) {
    /**
     * Assigned in registerBluetoothReceiver before registerReceiver is called, so it is set even
     * if that registration throws.
     */
    private var bluetoothReceiver: BluetoothFoundReceiver? = null
    /**
     * Fetched once at construction and shared by the discovery loop, both receivers and the USB
     * fallback.
     */
    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    companion object {
        // Falls back to "Mf67Connector" when the class has no canonical name.
        val TAG = PinpadConnector::class.java.canonicalName ?: "Mf67Connector"
    }

    init {

        // HID mode is set before the coroutine below starts, so the first connectPos call in
        // connectUsbOrFallback runs in that mode.
        Controller.init(context, PosConstants.ConnectType.HID, 0)
        // These calls run in order on one coroutine, but connectUsbOrFallback and toggleDiscovery
        // each launch their own coroutine, so the discovery loop can start before the USB attempt
        // has finished.
        CoroutineScope(Dispatchers.IO).launch {
            registerUsbReceiver()
            registerBluetoothReceiver()
            connectUsbOrFallback(context)
            toggleDiscovery()
        }
    }

    // Scans for devices every 10 seconds while no device is connected.
    private fun toggleDiscovery(){
        CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                if (!Controller.isConnected()) {
                    bluetoothAdapter.startDiscovery()
                } else if (bluetoothAdapter.isDiscovering) {
                     bluetoothAdapter.cancelDiscovery()
                }
               // Each pass checks the connection once and then waits 10000 ms, so discovery is
               // restarted at most once every 10 seconds.
               delay(10000)
            }
        }
    }

    @Suppress("MissingPermission")
    private fun connectBluetoothDevice(address: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Same order as the USB path: Controller.disconnectPos() runs first when Controller.isConnected() holds, then Controller.connectPos is
            // called with this address.
            if (Controller.isConnected()) Controller.disconnectPos()
            // On failure nothing is logged or retried here; a later ACTION_FOUND broadcast for the
            // same device starts a new attempt.
            if (Controller.connectPos(address).connected) {
                Logger.instance().v(TAG, "Connected by bluetooth")
                Controller.sendData("connected by bluetooth", 5, false, true)
            }
        }
    }

    private inner class BluetoothFoundReceiver : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent){
            try {
                // Only ACTION_FOUND is handled, and any exception while reading the device or
                // starting the connection is printed and swallowed.
                if (android.bluetooth.BluetoothDevice.ACTION_FOUND == intent.action) {
                    val device: android.bluetooth.BluetoothDevice? = intent.getParcelableExtra(
                        android.bluetooth.BluetoothDevice.EXTRA_DEVICE)
                    device?.let {
                        // The match is a case-sensitive substring test: "MF67-1234" connects,
                        // while "mf67" or a device with no name does not. Each matching broadcast
                        // starts a new attempt that drops any current connection first.
                        if (device.name?.contains("MF67") == true) {
                            connectBluetoothDevice(device.address)
                        }
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    private fun registerBluetoothReceiver() {
        try {
            bluetoothReceiver = BluetoothFoundReceiver()
            val filter = IntentFilter()
            filter.addAction(BluetoothDevice.ACTION_FOUND)
            // Any exception during registration is ignored, leaving found devices unhandled.
            context.registerReceiver(bluetoothReceiver, filter)
        } catch (e: Exception) { }
    }

    /**
     * Inner so it can reach bluetoothAdapter and connectUsbOrFallback.
     */
    inner class UsbAttachReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    Logger.instance().d(TAG, "ACTION_USB_DEVICE_ATTACHED")
                    // Order: Controller.destroy(), radio off, HID mode, then the USB attempt, which itself
                    // falls back to Bluetooth.
                    Controller.destroy()
                    bluetoothAdapter.disable()
                    Controller.init(context, PosConstants.ConnectType.HID, 0)
                    connectUsbOrFallback(context)
                }
                // Detach only re-enables the radio and switches Controller to Bluetooth mode. The
                // connection itself is left to the discovery loop and BluetoothFoundReceiver.
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    Logger.instance().d(TAG, "ACTION_USB_DEVICE_DETACHED")
                    bluetoothAdapter.enable()
                    Controller.init(context, PosConstants.ConnectType.BLUETOOTH, 0)
                }
            }
        }
    }

    private fun registerUsbReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            // The instance is held only in this local and is not stored in a field.
            val mUsbReceiver = UsbAttachReceiver()
            context.registerReceiver(mUsbReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun connectUsbOrFallback(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            if (Controller.isConnected()) Controller.disconnectPos()
            // Success is read from the connected flag of the connectPos result.
            if (Controller.connectPos("").connected) {
                Logger.instance().v(TAG, "Connected by USB")
                Controller.sendData("connected by usb", 5, false, true)
            } else {
                Logger.instance().v(TAG, "Connection by USB failed")
                // After a failed USB attempt, the radio is enabled and Controller is reinitialized
                // in Bluetooth mode, so later matches from BluetoothFoundReceiver connect over
                // Bluetooth.
                bluetoothAdapter.enable()
                Controller.init(context, PosConstants.ConnectType.BLUETOOTH, 0)
            }


        }
    }

    /**
     * Returns at once while decoding and sending happen on a new IO coroutine for each call, so
     * calls made close together are not guaranteed to send in call order.
     */
    fun sendEncodedMessage(message: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            // Null calls Controller.cancelComm() instead of sending. Input is Base64 of UTF-8 text, e.g. "SGk=" is
            // sent as "Hi". Invalid Base64 is logged and nothing is sent.
            message?.let {
                try {
                    val data = Base64.Default.decode(message).toString(Charsets.UTF_8)
                    Controller.sendDataNoResp(data, 30)
                } catch (e: IllegalArgumentException) {
                    Logger.instance().v(TAG, "Message is not valid Base64")
                }
            } ?: run {
                Controller.cancelComm()
            }
        }
    }


}
