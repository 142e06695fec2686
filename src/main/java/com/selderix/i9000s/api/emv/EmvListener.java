/*
 * Declares the callbacks an EMV transaction flow uses to ask its host for input, such as amount,
 * application choice, PIN entry and confirmations, and to report card data, online requests and
 * results. An implementer must supply every method, since none has a default body.
 */
package com.selderix.i9000s.api.emv;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Hashtable;

public interface EmvListener {
  public void onRequestSetAmount();
  public void onReturnCheckCardResult(ContantPara.CheckCardResult cardResult, Hashtable<String, String> decodeData);
  public void onRequestSelectApplication(ArrayList<String> aidList);
  public void onRequestPinEntry(ContantPara.PinEntrySource source);
  public void onRequestOfflinePinEntry(ContantPara.PinEntrySource source, int remainCounter);
  public void onRequestConfirmCardno();
  public void onRequestFinalConfirm();
  public void onRequestOnlineProcess(String tlvData, String tlvPrivate);
  public void onReturnBatchData(String tlv);
  public void onReturnTransactionResult(ContantPara.TransactionResult  result);
  public void onRequestDisplayText(ContantPara.DisplayText text);
  /**
   * Besides the source and remaining tries, the offline PIN request passes a Bundle for the
   * result.
   */
  public void onRequestOfflinePINVerify(ContantPara.PinEntrySource source, int remainTimes, Bundle result);
  public void onReturnIssuerScriptResult(ContantPara.IssuerScriptResult result, String tlvPrivate);
  
  /**
   * The NFC-prefixed callbacks below handle contactless events; card data arrives as a
   * tag-to-value map instead of a single TLV string.
   */
  public void onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID messageID,String strInfo );
  public void onReturnNfcCardData(Hashtable<String, String> TlvMap);
  public void onNFCrequestOnline();
  public void onNFCrequestImportPin(int offlinePinPad, int onlinePinPad,  String pan);
  public void onNFCTransResult(ContantPara.NfcTransResult result);
  public void onNFCErrorInfor(ContantPara.NfcErrMessageID errCode, String errMsg);
}
