/*
 * Plain holder of one swipe outcome, filled field by field by CardSwiper. Which fields are set
 * depends on the path: magnetic reads fill track and service-code fields, chip reads fill icData,
 * cardSn and the PAN, expiry and track 2 data. toString renders every field for display and needs
 * status to be non-null.
 */
package com.mf.mpos.pub.swiper;

import com.mf.mpos.util.ByteUtils3;

public class SwipeResult {
	/**
	 * Overwritten at each step of startSwipe, so it holds the code of the last Controller call or
	 * an override.
	 */
	public SwipeStatus status;
	public boolean isIcCard;
	public boolean isMagCard;
	public boolean isRf;
	public boolean isFallBack;
	public boolean isForceIc;

	public String mainAccount;
	public String cardValidity;
	public String serviceCode;
	public int track2Length;
	public int track3Length;
	public String track2Data;
	public String track3Data;
	public byte[] randomData;

	public String cardSn;
	public byte[] icData;
	public int icDataLength;
	public byte[] extraData;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Result:" + status.toDisplayName() + "\n");
		sb.append("Whether magnetic stripe card:" + (isMagCard ? "Yes" : "No")
				+ "\n");
		sb.append("Whether to force ic card:" + (isForceIc ? "Yes" : "No")
				+ "\n");
		sb.append("Whether IC card:" + (isIcCard ? "Yes" : "No") + "\n");
		sb.append("Whether RF:" + (isRf ? "Yes" : "No") + "\n");
		sb.append("Whether FallBack:" + (isFallBack ? "Yes" : "No") + "\n");
		
		sb.append("main account:" + mainAccount + "\n");
		sb.append("Card validity:" + cardValidity + "\n");
		sb.append("Service code:" + serviceCode + "\n");
		sb.append("Track 2 length:" + track2Length + "\n");
		sb.append("Track 2 message:" + track2Data + "\n");
		sb.append("Track 3 length:" + track3Length + "\n");
		sb.append("Track 3 message:" + track3Data + "\n");
		sb.append("Random data:" + ByteUtils3.toHex(randomData) + "\n");
		
		sb.append("Card sn:" + cardSn + "\n");
		// Only the first icDataLength bytes of icData are rendered as hex.
		sb.append("IC Card Data:"
				+ ByteUtils3.bytesToHex(icData, icDataLength, 0) + "\n");

		return sb.toString();
	}

}
