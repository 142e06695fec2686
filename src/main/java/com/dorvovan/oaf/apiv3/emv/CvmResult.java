package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 持卡人验证方法结果
 */
public enum CvmResult {
    /**
     * {@code Not available.}
     */
    EMV_CVMR_NA,
    /**
     * {@code No cvm required.}
     */
    EMV_CVMR_NOCVM,
    /**
     * {@code Signature.}
     */
    EMV_CVMR_SIGNATURE,
    /**
     * {@code Online pin.}
     */
    EMV_CVMR_ONLINEPIN,
    /**
     * {@code Conf verified.}
     */
    EMV_CVMR_CONFVERIFIED,
    /**
     * {@code Cdcvm.}
     */
    EMV_CVMR_CDCVM,
    /**
     * {@code 脱机明文密码}
     */
    EMV_CVMR_OFFLINEPIN_PLAINTEXT,
    /**
     * {@code 脱机密文密码}
     */
    EMV_CVMR_OFFLINEPIN_ENCIPHER,
    /**
     * {@code 签名与脱机明文密码}
     */
    EMV_CVMR_OFFLINEPIN_PLAINTEXT_SIGNATURE,
    /**
     * {@code 签名与脱机密文密码}
     */
    EMV_CVMR_OFFLINEPIN_ENCIPHER_SIGNATURE,
    /**
     * {@code 跳过cvm.}
     */
    EMV_CVMR_SKIP_CVM
}
