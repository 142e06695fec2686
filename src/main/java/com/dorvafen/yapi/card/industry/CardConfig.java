/*
 * Holds the settings for one card operation as bytes and ints, together with a 256-byte send
 * buffer and a 256-byte receive buffer. It carries them across Binder calls as a Parcelable.
 * writeToParcel fixes the order of the values in the parcel. readFromParcel reads them back into
 * an existing object, and CREATOR reads them into a new one, so all three must keep that same
 * order.
 */
package com.dorvafen.yapi.card.industry;

import android.os.Parcel;
import android.os.Parcelable;

public class CardConfig implements Parcelable {
	private byte type;// 功能类型
	private byte subType;// 类型
	private int timeout;// 卡命令执行超时
	private int maxLength;// 卡片返回数据的最大长度
	private byte protocol;// 卡的类型
	private byte sam;// SAM卡卡槽
	private byte slot;
	private byte voltage;// 电压
	private int baudRate;// 波特率
	private int retries;// 重试次数
	/**
	 * Both buffers start at 256 bytes. readFromParcel and CREATOR fill the current arrays in
	 * place, and Parcel.readByteArray throws when the incoming length differs. A buffer replaced
	 * through a setter therefore has to match the length the receiving object holds.
	 */
	private byte[] sendBuffer = new byte[256];
	private byte[] recvBuffer = new byte[256];

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getSubType() {
		return subType;
	}

	public void setSubType(byte subType) {
		this.subType = subType;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public byte getProtocol() {
		return protocol;
	}

	public void setProtocol(byte protocol) {
		this.protocol = protocol;
	}

	public byte getSam() {
		return sam;
	}

	public void setSam(byte sam) {
		this.sam = sam;
	}

	public byte getSlot() {
		return slot;
	}

	public void setSlot(byte slot) {
		this.slot = slot;
	}

	public byte getVoltage() {
		return voltage;
	}

	public void setVoltage(byte voltage) {
		this.voltage = voltage;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public byte[] getSendBuffer() {
		return sendBuffer;
	}

	public void setSendBuffer(byte[] sendBuffer) {
		this.sendBuffer = sendBuffer;
	}

	public byte[] getRecvBuffer() {
		return recvBuffer;
	}

	public void setRecvBuffer(byte[] recvBuffer) {
		this.recvBuffer = recvBuffer;
	}

	@Override
	public int describeContents() {
		// Returns 0 because nothing written here holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format: two bytes, two ints, four bytes, two ints, then the two
		// arrays. If a reader reads one value out of place, every value after it lands in the
		// wrong field.
		dest.writeByte(type);
		dest.writeByte(subType);
		dest.writeInt(timeout);
		dest.writeInt(maxLength);
		dest.writeByte(protocol);
		dest.writeByte(sam);
		dest.writeByte(slot);
		dest.writeByte(voltage);
		dest.writeInt(baudRate);
		dest.writeInt(retries);
		dest.writeByteArray(sendBuffer);
		dest.writeByteArray(recvBuffer);

	}

	/**
	 * Overwrites this object from a parcel without creating a new one. Proxy.configure uses it to
	 * copy the service's returned config into the caller's object; the arrays are filled into the
	 * existing buffers rather than replaced.
	 */
	public void readFromParcel(Parcel source) {
		type = source.readByte();
		subType = source.readByte();
		timeout = source.readInt();
		maxLength = source.readInt();
		protocol = source.readByte();
		sam = source.readByte();
		slot = source.readByte();
		voltage = source.readByte();
		baudRate = source.readInt();
		retries = source.readInt();
		source.readByteArray(sendBuffer);
		source.readByteArray(recvBuffer);
	}

	public static final Parcelable.Creator<CardConfig> CREATOR = new Parcelable.Creator<CardConfig>() {
		public CardConfig createFromParcel(Parcel in) {
			// A new object already holds two 256-byte buffers, so each array in the parcel must be
			// exactly 256 bytes long for the reads below to succeed.
			CardConfig p = new CardConfig();
			p.type = in.readByte();
			p.subType = in.readByte();
			p.timeout = in.readInt();
			p.maxLength = in.readInt();
			p.protocol = in.readByte();
			p.sam = in.readByte();
			p.slot = in.readByte();
			p.voltage = in.readByte();
			p.baudRate = in.readInt();
			p.retries = in.readInt();
			in.readByteArray(p.sendBuffer);
			in.readByteArray(p.recvBuffer);
			return p;
		}

		public CardConfig[] newArray(int size) {
			return new CardConfig[size];
		}

	};
}
