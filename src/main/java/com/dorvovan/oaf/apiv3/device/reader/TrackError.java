package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 磁道错误信息枚举
 */
public enum TrackError {
	/**
	 * 磁道读取失败
	 */
	READ_ERROR,
	/**
	 * 磁道LRC错误
	 */
	LRC_ERROR,
	/**
	 * 该磁道无刷卡信息
	 */
	NO_STRIPE,
	/**
	 * 奇偶校验错误
	 */
	PARITY_ERROR,
	/**
	 * 其它错误
	 */
	OTHER_ERROR;
	
}
