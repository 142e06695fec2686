package com.dorvovan.oaf.apiv3.device.reader;

import java.util.HashSet;

/**
 * 读卡器设备功能接口
 *
 **/
public interface CardReaderApi {

	/**
	 * 在指定的卡槽中寻卡，结果通过listener回调<br>
	 * 
	 * @param slotTypes 入参，卡槽的类型集合，不可包含PSAM卡槽
	 * @param timeout 入参，监听超时时间
	 * @param listener 入参，监听回调listener
	 * @return 调用状态码<br>
	 * 		0:调用成功 <br>
	 * 		-1:调用失败 <br>
	 * 		-2:入参错误<br>
	 */
	int findCards(HashSet<SlotType> slotTypes, int timeout, SlotListener listener);

	/** 停止检测<br> */
	void release();

	/**
	 * 在指定卡槽中供电<br>
	 * 
	 * @param slotType 入参，为指定的卡槽
	 */
	void powerOn(SlotType slotType);
	
	/** 
	 * 停止在指定卡槽中供电
	 * 
	 * @param slotType
	 *            入参，为指定的卡槽
	 */
	void powerOff(SlotType slotType);

	/**
	 * 检测指定卡槽内是否有卡片，先对指定槽进行上电，然后进行检测，未检测到卡时对其掉电
	 * 
	 * @param slotType 入参，指定的卡槽
	 * @return 有卡返回true，无卡返回false
	 */
	boolean detectCard(SlotType slotType);

	/**
	 * 获取非接卡类型
	 * 
	 * @param slotType 入参，指定的卡槽
	 * @return 返回卡类型，非RF卡槽或未识别时返回null
	 */
	RfCardType getCardType(SlotType slotType);

	/**
	 * 读取射频卡信息<br>
	 * 
	 * @param responseData 出参，读取到的信息
	 * @return 错误码<br>
	 * 		0:成功 <br>
	 * 		-1:失败 <br>
	 */
	int readRfInfo(ResponseData responseData);

	/**
	 * 读取卡片信息<br>
	 * 
	 * @param interValue 出参，读取到的两部分数据
	 * @return 错误码<br>
	 * 		0:成功 <br>
	 * 		-1:失败 <br>
	 */
	int readIccInfo(ByteArrayPair interValue);

	/**
	 * 设置卡槽参数<br>
	 * 
	 * @param slotType 入参，指定的卡槽
	 * @param keyIdx 入参，参数值
	 */
	void setSlotParam(SlotType slotType, int keyIdx);

	/**
	 * 设置是否为扩展的读卡方式<br>
	 * 
	 * @param extended true为扩展方式，false为普通方式
	 */
	void setExtendedMode(boolean extended);

	/**
	 * 设置密钥，扩展方式下射频上电时使用<br>
	 * 
	 * @param key 密钥数据
	 */
	void setPreKey(byte[] key);

	/**
	 * 设置初始化参数，扩展方式下射频上电时使用<br>
	 * 
	 * @param val 初始化参数
	 */
	void setPreParam(byte val);

	/**
	 * 设置需要寻找的射频卡类型<br>
	 * 
	 * @param type 卡类型<br>
	 */
	void setRfCardType(RfCardType type);

	/**
	 * 设置原始读卡模式<br>
	 * 
	 * @param flag 是否开启原始读卡模式，true为开启，false为关闭<br>
	 */
	void setRawMagReading(boolean flag);

	/**
	 * 设置天线位置<br>
	 * 
	 * @param antennaLocation 天线位置<br>
	 * @return 错误码<br>
	 * 		0:成功<br>
	 */
	int setWorkMode(AntennaLocation antennaLocation);

	/**
	 * 设置电源方式
	 * 
	 * @return 错误码<br>
	 * 		0:成功 <br>
	 * 		-1:失败 <br>
	 */
	int setPowerOptions(PowerOptions options);

	/**
	 * 获取射频驱动版本号
	 * 
	 * @return 射频驱动版本号 <br>
	 */
	String getRfDriverVersion();

	/**
	 * 获取接触式驱动版本号
	 * 
	 * @return 接触式驱动版本号 <br>
	 */
	String getIccDriverVersion();

}
