/*
 * Gathers this terminal's key-slot handlers into the shared AbstractKeyManager base and names the
 * slot indexes they use. Every handler is fetched through its own getInstance with the same
 * security handle, so the manager and its handlers are singletons tied to the first handle given.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

/** Clase que implementa la gestión de las claves.
 * 
 *   6         LOG_KEY_IDX
 *   7         DUKPT_KEY_IDX
 *   
*/
public class KeyManager extends AbstractKeyManager {
	private static final String TAG = "KeyManager";
    private static final Object instanceLock = new Object();
    private static KeyManager ourInstance;
	
	/**
	 * These indexes are not read by the handlers, which write their own literal values (KLK 1, LOG
	 * 6, DK 12). A change here has to be repeated in those bundles.
	 */
	static final int KLK_KEY_IDX = 1;
	static final int MPIN_KEY_IDX = 2;
	static final int MMAC_KEY_IDX = 3;
	static final int SYMMETRIC_KEY_IDX = 4;
	static final int TEMP_KEY_IDX = 5;
	static final int LOG_KEY_IDX = 6;
	static final int DUKPT_KEY_IDX = 7;
	static final int SPIN_KEY_IDX = 10;
	static final int SMAC_KEY_IDX = 11;
	static final int DK_KEY_IDX = 12;

	/**
	 * Only the first call builds the manager and its handlers. Later calls return it and ignore
	 * their argument.
	 */
	public static KeyManager getInstance(SecurityOptV2 securityOptV2) {
		if (KeyManager.ourInstance == null) {
			synchronized (instanceLock) {
			 if (KeyManager.ourInstance == null) {
				 KeyManager.ourInstance = new KeyManager(securityOptV2);
			 }
			}
		}
		return KeyManager.ourInstance;
	}




    private KeyManager(SecurityOptV2 securityOptV2) {
		// Thirteen positional arguments. The symmetric, DK and SMAC handlers each appear twice,
		// and because every getInstance returns a singleton, each pair of positions shares one
		// object. One position is null.
		super(
				TempKeyOperationHandler.getInstance(securityOptV2),
				KLKKeyOperationHandler.getInstance(securityOptV2),
				MMACKeyOperationHandler.getInstance(securityOptV2),
				MPINKeyOperationHandler.getInstance(securityOptV2),
				SMACKeyOperationHandler.getInstance(securityOptV2),
				DKKeyOperationHandler.getInstance(securityOptV2),
				SPINKeyOperationHandler.getInstance(securityOptV2),
				SymmetricKeyOperationHandler.getInstance(securityOptV2),
				LogKeyOperationHandler.getInstance(securityOptV2),
				SymmetricKeyOperationHandler.getInstance(securityOptV2),
				null,
				DKKeyOperationHandler.getInstance(securityOptV2),
				SMACKeyOperationHandler.getInstance(securityOptV2)
		);
	}

    @Override
    public boolean format() {
        Logger.instance().e(TAG, "format is not implemented");
        return true;
    }

}
