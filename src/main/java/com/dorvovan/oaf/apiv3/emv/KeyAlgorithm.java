package com.dorvovan.oaf.apiv3.emv;

/**
 * Deprecated; only RSA and SM2 are defined, so a switch needs just those two cases.
 */
@Deprecated
public enum KeyAlgorithm {
	/**
	 * {@code RSA}
	 */
	RSA,
	/**
	 * {@code SM2}
	 */
	SM2
}
