/*
 * Wraps an existing crypto device, reusing its key manager and DUKPT operator but sending online
 * PIN entry through the shared OnlinePinEntryHandler. Remote key loading is read from and written
 * to the wrapped device.
 */
package pinentry

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice

/**
 * Crypto device that delegates to [cryptoDevice] and uses [OnlinePinEntryHandler] for online PIN entry.
 */
class PinCryptoDevice(
    private val cryptoDevice: BaseCryptoDevice,
    private val onPinEntered: (length: Int) -> Unit,
    private val calcPinBlock: ((pin: ByteArray, pan: ByteArray) -> ByteArray),
) : AbstractCryptoDevice(
    cryptoDevice.keyManager,
    OnlinePinEntryHandler.getInstance(cryptoDevice, onPinEntered, calcPinBlock),
    cryptoDevice.dukptOperator
) {
    /**
     * Stored on the wrapped device, so the wrapper and the device share one value.
     */
    override fun setRKL(remoteKeyLoadingRealization: BaseCryptoDevice.RemoteKeyLoading?) {
        cryptoDevice.rkl = remoteKeyLoadingRealization
    }

    override fun getRKL(): BaseCryptoDevice.RemoteKeyLoading? = cryptoDevice.rkl
}
