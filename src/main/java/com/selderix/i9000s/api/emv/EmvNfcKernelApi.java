package com.selderix.i9000s.api.emv;

import android.content.Context;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.List;

import static com.selderix.i9000s.api.emv.ContantPara.CardSlot.ICC;
import static com.selderix.i9000s.api.emv.ContantPara.CardSlot.PICC;

/**
 * EMV/NFC内核统一API
 * External kernel API
 *
 */

public class EmvNfcKernelApi {

    /**
     * One shared facade. The kernel handles below are static, so every caller drives the same EMV
     * and NFC kernels.
     */
    private static volatile EmvNfcKernelApi KernelApi = null;
    private static EmvApi mEmvApi = null;
    private static PayPassApi mNfcApi=null;

    /**
     * Lazy creation. The null check is repeated inside the lock so that two threads racing on
     * first use still build only one instance.
     */
    public static EmvNfcKernelApi getInstance() {
        if (KernelApi == null) {
            synchronized (EmvNfcKernelApi.class) {
                if (KernelApi == null) {
                    KernelApi = new EmvNfcKernelApi();
                }
            }
        }
        return KernelApi;
    }

    /**
     * Private, so getInstance is the only entry point. The EMV kernel must exist before the NFC
     * kernel, because PayPassApi is built with it.
     */
    private EmvNfcKernelApi(){
        if (mEmvApi == null) {
            synchronized (EmvApi.class) {
                if (mEmvApi == null) {
                    mEmvApi = new EmvApi();
                    // SetModelName runs once, only when the EMV kernel is first created.
                    mEmvApi.SetModelName();
                }
            }
        }

        if (mNfcApi == null) {
            synchronized (PayPassApi.class) {
                if (mNfcApi == null) {
                    // Relies on mEmvApi already being set. Swapping these two blocks would hand
                    // PayPassApi a null.
                    mNfcApi = new PayPassApi(mEmvApi);
                }
            }
        }
    }

    /**
     * Initial and Set the event listener
     *
     * @param listener
     *         EmvListener listener
     */
    public void setListener(EmvListener listener) {
        // Both kernels get the same listener, so events from either card path reach one handler.
        mEmvApi.SetListener(listener);
        mNfcApi.SetListener(listener);
    }

    /**
     *  Set the context for the EMV kernel
     * @param context
     */
    public void setContext(Context context){
        // Only the EMV kernel receives the context.
        mEmvApi.emv_setContext(context);
    }

    /**
     * Update the AID parameters. Add/Clear AID params
     * @param operation The operation type
     * @param Aid The aid hashtable to be set
     * @return true/false
     */
    public boolean updateAID(ContantPara.Operation operation, Hashtable<String, String> Aid) {
        boolean boolRet = false;

        // Only ADD needs a table. The clear operations ignore Aid, so it may be null for them.
        if (operation == ContantPara.Operation.ADD && Aid == null) {
            return boolRet;
        }

        // CLEAR empties both kernels, while the CLEAR_* variants touch one kernel each. The NFC
        // kernel is cleared through updateAID with code 3 and no table.
        if (operation == ContantPara.Operation.CLEAR) {
            mEmvApi.clearAID();
            mNfcApi.updateAID(3, null);
            boolRet = true;
        } else if (operation == ContantPara.Operation.CLEAR_EMV_AID) {
            mEmvApi.clearAID();
            boolRet = true;
        } else if (operation == ContantPara.Operation.CLEAR_NFC_AID) {
            mNfcApi.updateAID(3, null);
            boolRet = true;
        } else if (operation == ContantPara.Operation.ADD) {
            // The "CardType" entry decides the target. Exactly "IcCard" (case-sensitive) goes to
            // EMV, and any other value goes to NFC. A missing entry returns false and stores
            // nothing.
            String CardType = Aid.get("CardType");
            if (CardType == null) {
                return boolRet;
            }

            if (CardType.equals("IcCard")){
                boolRet = mEmvApi.updateAID(Aid);
            }else{
                boolRet = mNfcApi.updateAID(Aid);
            }
        }

        // Any operation not handled above returns false.
        return boolRet;
    }

    /**
     * upate AID exception files
     *
     * @param dataSourceType The data source type.
     * @param exceptData
     *         The data to be set.
     * @return true/false
     */
    public boolean updateExceptFile(int dataSourceType, String exceptData) {
        return mEmvApi.updateExceptFile(dataSourceType, exceptData);
    }


    /**
     * Get the Field55 data for SAMA.
     *
     * @return The Field55 data for SAMA.
     */
    public String GetField55ForSAMA() {
        return mEmvApi.GetField55ForSAMA();
    }

    /**
     * Get the Field55 data for JIO from the EMV or NFC kernel, depending on the card slot.
     */
    public Hashtable<String,String>  getField55ForJIO(int iMode) {
        // Routed by the slot the EMV kernel reports for the current card. Any value other than ICC
        // goes to the NFC kernel.
        if(ICC == mEmvApi.getCardSlot()){
            return mEmvApi.getField55ForJIO(iMode);
        }else{
            return mNfcApi.getField55ForJIO(iMode);
        }
    }

    /**
     * Update the CAPK parameters. Add/Clear CAPK
     * @param operation
     *            The operation Type
     * @param Capk
     *            The data hashtable to be set
     * @return true/false
     */
    public boolean updateCAPK(ContantPara.Operation operation, Hashtable<String, String> Capk) {
        boolean boolRet = false;
        boolean boolRet2 = false;

        // Only CLEAR may pass null. Operations other than CLEAR and ADD fall through and return
        // false, even with a table.
        if (operation != ContantPara.Operation.CLEAR && Capk == null) {
            return boolRet;
        }

        if (operation == ContantPara.Operation.CLEAR) {
            mEmvApi.clearCAPK();
            // The clear results are not checked; CLEAR always reports true.
            mNfcApi.updateCAPK(3, null);

            boolRet = true;

        } else if (operation == ContantPara.Operation.ADD) {
            String Rid = Capk.get("Rid");
            // A null or empty Rid is rejected before anything is stored in either kernel.
            if (TextUtils.isEmpty(Rid)){
                return boolRet;
            }

            //add for emvapi
            CAPK capk = new CAPK();
            // Only these five entries are copied for the EMV kernel. The NFC kernel receives the
            // whole table instead.
            capk.rid = Capk.get("Rid");
            capk.index = Capk.get("Index");
            capk.exponent = Capk.get("Exponent");
            capk.modulus = Capk.get("Modulus");
            capk.checksum = Capk.get("Checksum");

            String arithInd = Capk.get("ArithInd");
            // ArithInd "04" sends the key only to the EMV kernel's SM store. The NFC kernel is not
            // updated in that case.
            if (!TextUtils.isEmpty(arithInd) && arithInd.equals("04")) {
                boolRet = mEmvApi.updateCAPK_SM(capk);
                LOG.d("emvlog", "updateCAPK_SM:" + boolRet);
            } else {
                // The EMV kernel is written first, and on failure NFC is never tried. If NFC fails
                // after EMV succeeded, the EMV kernel keeps the key while false is returned.
                boolRet = mEmvApi.updateCAPK(capk);
                if (!boolRet) {
                    return boolRet;
                }

                // Keys whose Rid is exactly "A000000333" are kept out of the NFC kernel.
                if (!Rid.equals("A000000333")) {
                    boolRet2 = mNfcApi.updateCAPK(Capk);
                    if (!boolRet2) {
                        return boolRet2;
                    }
                }
                // Reached only when EMV succeeded and NFC either succeeded or was skipped.
                boolRet = true;
            }

        }
        return boolRet;
    }


    /**
     * Set the Terminal Parameters, supporting kernel for both contact and contactless; with any other slot this will set to EMV/NFC kernel at the same time.
     * @param icMode   ICC ---> it will set EMV kernel parameters<br>
     *                 PICC  ---------> it will set NFC kernel parameters<br>
     *  <br> The Tag List:<br>
     * 9F01	Acquirer Id<br>
     * 9F1E	IFD Serial Number<br>
     * 9F40	Additional Terminal Capabilities<br>
     * 9F33	Terminal Capabilities<br>
     * 9F1A	Terminal Country Code<br>
     * 9F35	Terminal Type<br>
     * 9F1C	Terminal Id<br>
     * 9F15 Merchant Category Code<br>
     * 9F16 Merchant Identifier<br>
     * 9F4E Merchant name and location
     * @param tlvParamsStr  The set of TLV data to be set to EMV/NFC kernel.
     */
    public boolean updateTerminalParamters(ContantPara.CardSlot icMode, String tlvParamsStr) {
        boolean boolRet = false;
         // Any slot other than ICC or PICC, including null, takes the last branch and sets both
         // kernels.
         if (icMode == ContantPara.CardSlot.ICC) {

            return mEmvApi.updateTerminalSetting(tlvParamsStr);
        }else if (icMode == ContantPara.CardSlot.PICC){
            // The NFC kernel takes no raw TLV. The ten listed tags are pulled out one by one.
            // Absent or empty tags stay unset, and other tags in the string never reach NFC.
            TermParaData dataTLV = new TermParaData();
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F01",tlvParamsStr))){
                dataTLV.setAcquirerIdentifier_9F01(Funs.TLV_Find("9F01",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1E",tlvParamsStr))){
                dataTLV.setIFDsn_9F1E(Funs.TLV_Find("9F1E",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F40",tlvParamsStr))){
                dataTLV.setTermAddCap_9F40(Funs.TLV_Find("9F40",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F33",tlvParamsStr))){
                dataTLV.setTermCap_9F33(Funs.TLV_Find("9F33",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1A",tlvParamsStr))){
                dataTLV.setTermCode_9F1A(Funs.TLV_Find("9F1A",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F35",tlvParamsStr))){
                dataTLV.setTermTpye_9F35(Funs.TLV_Find("9F35",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1C",tlvParamsStr))){
                dataTLV.setTerminalId_9F1C(Funs.TLV_Find("9F1C",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F15",tlvParamsStr))){
                dataTLV.setMerchantCategoryCode_9F15((Funs.TLV_Find("9F15",tlvParamsStr)));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F16",tlvParamsStr))){
                dataTLV.setMerchantIdentifier_9F16((Funs.TLV_Find("9F16",tlvParamsStr)));
            }


            if (!TextUtils.isEmpty(Funs.TLV_Find("9F4E",tlvParamsStr))){
                dataTLV.setMerchantName_9F4E(Funs.TLV_Find("9F4E",tlvParamsStr));
            }

            // setTermPara returns 0 on success. Any other code becomes false.
            int iRet = mNfcApi.setTermPara(dataTLV);
            if (iRet != 0){
                boolRet = false;
            }else {
                boolRet = true;
            }
            return boolRet;
        }else{
            // EMV is applied first, and if it fails NFC is left untouched. If NFC then fails, EMV
            // keeps the new settings while false is returned. The tag list below must stay in step
            // with the PICC branch.
            boolRet = mEmvApi.updateTerminalSetting(tlvParamsStr);
            if (!boolRet){
                return boolRet;
            }
            TermParaData dataTLV = new TermParaData();
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F01",tlvParamsStr))){
                dataTLV.setAcquirerIdentifier_9F01(Funs.TLV_Find("9F01",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1E",tlvParamsStr))){
                dataTLV.setIFDsn_9F1E(Funs.TLV_Find("9F1E",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F40",tlvParamsStr))){
                dataTLV.setTermAddCap_9F40(Funs.TLV_Find("9F40",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F33",tlvParamsStr))){
                dataTLV.setTermCap_9F33(Funs.TLV_Find("9F33",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1A",tlvParamsStr))){
                dataTLV.setTermCode_9F1A(Funs.TLV_Find("9F1A",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F35",tlvParamsStr))){
                dataTLV.setTermTpye_9F35(Funs.TLV_Find("9F35",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1C",tlvParamsStr))){
                dataTLV.setTerminalId_9F1C(Funs.TLV_Find("9F1C",tlvParamsStr));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F15",tlvParamsStr))){
                dataTLV.setMerchantCategoryCode_9F15((Funs.TLV_Find("9F15",tlvParamsStr)));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F16",tlvParamsStr))){
                dataTLV.setMerchantIdentifier_9F16((Funs.TLV_Find("9F16",tlvParamsStr)));
            }

            if (!TextUtils.isEmpty(Funs.TLV_Find("9F4E",tlvParamsStr))){
                dataTLV.setMerchantName_9F4E(Funs.TLV_Find("9F4E",tlvParamsStr));
            }

            int iRet = mNfcApi.setTermPara(dataTLV);
            if (iRet != 0){
                boolRet = false;
            }else {
                boolRet = true;
            }
        }

        return boolRet;
    }

    /**
     * Start the External kernel process
     * @param transData The transaction parameters, passed to both the NFC and the EMV kernel.
     */
    public synchronized void startKernel(Hashtable<String, Object> transData) {

        // 1. set trans parameters
        mNfcApi.setTransParams(transData);
        // Both kernels receive the same table before the start call, so whichever path the card
        // takes has its parameters. Only the NFC kernel is started here. The method is
        // synchronized so two starts cannot interleave.
        mEmvApi.setTransParams(transData);

        // 2. starting ic
        mNfcApi.startNfcKernel(transData);
        LOG.d("emvlog", "startKernel end------");
    }

    /**
     * Abort the ic transaction
     */
    public void abortKernel() {
        // Only the NFC kernel's abort is called.
        mNfcApi.abortPayPass();
    }


    /**
     * caculate the mac.
     * @param key_type key type
     * @param key_index The index of key
     * @param mode The algorithm mode to be used
     * @param indata The input data for MAC caculating
     * @param outdata The output data for MAC caculating
     * @param len  The len of the indata
     * @return The result of the EMV kernel
     */
    public int calcMac(int key_type, int key_index, int mode, byte[] indata,
                       byte[] outdata, int len) {
        int iret;
        // The kernel fills outdata, and its return code is passed through unchanged.
        iret = mEmvApi.calcMac(key_type, key_index, mode, indata, outdata, len);
        return iret;
    }

    /**
     * Input PIN again. EMV/NFC
     */
    public void ProcOnlinePinAgain() {
        // The slot is read on every call. If it is neither ICC nor PICC, nothing happens.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.ProcOnlinePinAgain();
        }else if (mEmvApi.getCardSlot() == ContantPara.CardSlot.PICC){
            mNfcApi.ProcOnlinePinAgain();
        }
    }

    /**
     * Bypass the PIN Entry. EMV/NFC
     */
    public void bypassPinEntry() {

        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            // Each ICC PIN path here closes the card-out check before handing control to the EMV
            // kernel. Keep that order when adding another.
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            mEmvApi.bypassPinEntry();
        }else{
            // Unlike ProcOnlinePinAgain, every non-ICC slot lands here, not only PICC.
            mNfcApi.bypassPinEntry();
        }
    }

    /**
     * Cancel the PIN Entry. EMV/NFC
     */
    public void cancelPinEntry() {

        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            mEmvApi.cancelPinEntry();
        }else{
            mNfcApi.cancelPinEntry();
        }
    }

    /**
     * Cancel the application selection, for EMV only.
     */
    public void cancelSelectApplication() {

        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.cancelSelectApplication();
        }
    }

    /**
     * Send the PIN entry result to the EMV kernel, or import the PIN to the NFC kernel.
     */
    public void sendPinEntry(){

        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            mEmvApi.sendPinEntryResult("");
        }else if (mEmvApi.getCardSlot() == ContantPara.CardSlot.PICC){
            // A fixed literal is imported, not anything entered by the user.
            String pin = "303030303030";
            mNfcApi.importPin(pin); // Input online PIN
        }
    }

    /**
     * sendOfflinePINVerifyResult, only for emv icc.
     *
     * @param sw
     * the sw value of input pin.
     * @return The result of the EMV kernel, -1 if the card is not in the ICC slot.
     */
    public int sendOfflinePINVerifyResult(int sw){

        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            return  mEmvApi.sendOfflinePINVerifyResult(sw);
        }
        else {
            return  -1;
        }
    }


    /**
     * Get the EMV AID detail info.
     *
     * @return terminal Aid information.（a List of EmvAidData）
     */
    public List<EmvAidData> getEmvAIDDetail() {
        return mEmvApi.getAIDDetail();
    }

    /**
     * Get the NFC AID detail info.
     *
     * @return terminal nfc Aid information.（a List of ContactlessAidData）
     */
    public List<ContactlessAidData> getNfcAIDDetail() {
        return  mNfcApi.getAIDDetail();
    }

    /**
     * Get the AID list of the combined kernel lib. EMV/NFC AID List
     *
     * @return all loading AID list.
     */
    public List<String> getAIDList(ContantPara.CardSlot slot) {
        // Returns null for slots other than ICC and PICC, so callers must check for null.
        // getCAPKDetail and getCAPKList behave the same.
        if (slot == ICC) {
            return mEmvApi.getAIDList();
        } else if (slot == PICC) {
            return mNfcApi.getAIDList();
        } else {
            return null;
        }
    }


    /**
     * Get the EMV/NFC CAPK detail info.
     *
     * @return terminal CAPK information.（a List of CAPK）
     */
    public List<CAPK> getCAPKDetail(ContantPara.CardSlot slot) {
        if (slot == ICC) {
            return mEmvApi.getCAPKDetail();
        } else if (slot == PICC) {
            return mNfcApi.getCAPKDetail();
        } else {
            return null;
        }
    }

    /**
     * Get the CAPK list. EMV NFC
     *
     * @return all loading CAPK list.
     */
    public List<Hashtable<String, String>> getCAPKList(ContantPara.CardSlot slot) {
        if (slot == ICC) {
            return mEmvApi.getCAPKList();
        } else if (slot == PICC) {
            return mNfcApi.getCAPKList();
        } else {
            return null;
        }
    }

    /**
     * get the jar info.
     *
     * @return terminla EMV INFO
     */
    public String getEMVjarVers(){
        return mEmvApi.getEMVjarVers();
    }

    /**
     * get the EMV/NFC lib info.
     *
     * @param slot  The designate card slot.
     * @return  input ICC, return EMV lib version<br>
     *          otherwise, return NFC version<br>
     */
    public String getEMVLibVers(ContantPara.CardSlot slot) {
        // Any slot other than ICC, including null, reads the version from the NFC kernel.
        if (slot == ICC) {
            return mEmvApi.getNewEMVLibVers();
        }
        else {
            return mNfcApi.getEMVjarVers();
        }
    }

    /**
     * Get the card transaction type.
     *
     * @return  EMV IC Card:  0 <br>
     *          otherwise the card type of the NFC kernel <br>
     */
    public int getDeviceType() {
        // 0 is returned for ICC without asking any kernel. NFC values come straight from the NFC
        // kernel.
        if (mEmvApi.getCardSlot() == ICC) {
            return 0;
        }else{
            return mNfcApi.getCardType();
        }
    }


    /**
     *
     * @param type
     *            The lib type index.
     * @return   The kernel version.
     */
    public String getNFCLibVers(byte type){

        return mNfcApi.getNFCLibVers(type);
    }

    /**
     * Get the issuer script process result. EMV only.
     */
    public boolean getIssuerScriptResult() {
        if (mEmvApi.getCardSlot() == ICC) {
            // Only kernel code 0 gives true. A nonzero code and a non-ICC slot both give false, so
            // a caller cannot tell them apart.
            if (mEmvApi.getIssuerScriptResult() == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * only for emv, Get the retry times of verifying the PIN plain text offline.
     */
    public int getOfflinePinTryTimes(){

        if (mEmvApi.getCardSlot() == ICC) {
            return mEmvApi.getOfflinePinTryTimes();
        }else{
            // Returns 0 for non-ICC slots, the same value as a card with zero tries reported.
            return 0;
        }
    }

    /**
     * EMV, Check whether the IC Card is Out.
     *
     * @param waittime
     *            The time check whether the card is out.
     * @return true      Card is out,<br> false      Card is  not out.
     */
    public boolean CheckCardIsOut(long waittime) {
        return mEmvApi.CheckCardIsOut(waittime);
    }

    /**
     * EMV, Check the IC card is out or not out during transaction.
     *
     * @param waitTime
     *            The time check whether the card is out.
     * @return true       Card is out,<br> false      Card is  not out.
     */
    synchronized public boolean CheckCardIsOutDuringTrans(long waitTime) {
        // Non-ICC slots report false, meaning "not out".
        if (mEmvApi.getCardSlot() == ICC) {
            return mEmvApi.CheckCardIsOutDuringTrans(waitTime);
        } else {
            return false;
        }
    }


    /**
     * EMV, Close CloseCheckCardIsOutDuringTrans.
     *
     * @return true Successful operation,<br>
     *         false Failed to operate.
     */
    public boolean CloseCheckCardIsOutDuringTrans() {
        return mEmvApi.CloseCheckCardIsOutDuringTrans();
    }

    /**
     * Get the Tlv Data by the TlvList
     * @param tagList
     *        The tags to be got.
     *        转换大写情况
     * @return The TLV data.
     */
    public String getTlvByTagLists(List<String> tagList){
        String value = null;

        value = mEmvApi.getTlvByTagLists(tagList);

        // Upper-casing is applied only to non-empty results. Null or empty values are returned as
        // they are.
        if (!TextUtils.isEmpty(value)){
            value = value.toUpperCase();
        }

        return value;
    }

    /**
     * get Tag value.
     * @param Tag
     *           The tag to be queried.
     *           转换大写情况
     * @return Tag value.
     */
     public String getValByTag(int Tag){
        String value = null;

        // Same case normalisation as getTlvByTagLists.
        value = mEmvApi.getValByTag(Tag);
        if (!TextUtils.isEmpty(value)){
            value = value.toUpperCase();
        }

        return value;
    }


    /**
     * NFC get MStripe Flag.
     * @return 0 for the ICC slot, otherwise the flag of the NFC kernel
     */
    public int getMstripFlag() {

        if (mEmvApi.getCardSlot() == ICC) {
            return 0;
        } else {
            return mNfcApi.GetMstripFlag();
        }
    }

    /**
     * Enabel the kernel log.
     * lv: The log level to be set.
     * */
    public void LogOutEnable(int lv){
        mEmvApi.LogOutEnable(lv);
        mNfcApi.LogOutEnable(lv);
    }

    /**
     * select Application,Only for emv operation.
     * @param nPosition，  The index of the aid EmvApp selected
     */
    public void selectApplication(final int nPosition) {
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            // Selection runs on a new thread per call, so this method returns before selection
            // finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEmvApi.selectApplication(nPosition);

                }
            }).start();
        }
    }

    /**
     *only for emv ,Send the card number confirm result.
     * @param bResult  true - Continue,  false - Abort
     */
    public void sendConfirmCardnoResult(boolean bResult) {
        if (mEmvApi.getCardSlot() == ICC) {
            mEmvApi.sendConfirmCardnoResult(bResult);
        }
    }

    /**
     *  send the final confirm result, only for emv.
     *  @param bResult  true--continue <br>
     *                  false--terminate <br>
     */
    public void sendFinalConfirmResult(boolean bResult) {
        if (mEmvApi.getCardSlot() == ICC) {
            mEmvApi.sendFinalConfirmResult(bResult);
        }
    }

    /**
     * Send the online process result to the kernel. For NFC it is sent asynchronously.
     *
     * @param bOnlineResult
     *            The Online Result.
     *            true: get a response from the server.<br>
     *            false: No response from the server.
     * @param tlv
     *            The TLV data of the server response
     *
     * @return true: Correct.<br>
     *         false: Incorrect.
     */
    public Boolean sendOnlineProcessResult(final Boolean bOnlineResult,
                                           final String tlv) {
        if (mEmvApi.getCardSlot() == ICC) {
            int iRet = mEmvApi.sendOnlineProcessResult(bOnlineResult, tlv);
            if (iRet==0){
                return true;
            }else{
                return false;
            }

        } else if (mEmvApi.getCardSlot() == PICC) {

            // The NFC result is handed off on a new thread. The true below means only that it was
            // dispatched, not that the kernel accepted it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The value of tag 8A is taken from the response and converted from hex to a
                    // string as the auth code. The full tlv is passed as well.
                    String AuthCode = Funs.TLV_Find("8A",tlv);
                    AuthCode = Funs.convertHexToString(AuthCode);
                    mNfcApi.importOnlineResp(bOnlineResult, AuthCode,tlv);
                }
            }).start();
            // Any slot other than ICC or PICC returns false, and nothing is sent.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the  emv amount.
     *
     * @param szAmountStr
     *            The amount value in the string array.
     * @param szCashbackStr
     *            The cash back value in the string array.
     *
     * @return true: Correct.
     *         false: Incorrect.
     */
    public boolean setAmountEx(String szAmountStr, String szCashbackStr) {

        // Amounts go only to the EMV kernel. Other slots return false without storing anything.
        if (mEmvApi.getCardSlot() == ICC) {
            return mEmvApi.setAmountEx(szAmountStr, szCashbackStr);
        } else {
            return false;
        }
    }

    /**
     * Set the  emv amount.
     *
     * @param longAmount
     *            The amount value in the long.
     * @param longCashbackAmount
     *            The cash back value in the long.
     *
     * @return true: Correct.
     *         false: Incorrect.
     */
    public boolean setAmountEx(Long longAmount, Long longCashbackAmount) {

        if (mEmvApi.getCardSlot() == ICC) {
            return mEmvApi.setAmountEx(longAmount, longCashbackAmount);
        } else {
            return false;
        }
    }

    /**
     * emv,  Set  a tag to the TlV DataList.
     * @param tag,  tag number
     * @param data， data to be set
     * @param datalen , data length to be set
     * @return The result of the EMV kernel, -1 if the card is not in the ICC slot.
     */
    public int SetTLV(int tag, byte[] data, int datalen) {
        // -1 marks a non-ICC slot. The tag is not stored anywhere in that case.
        if (mEmvApi.getCardSlot() == ICC) {
            return mEmvApi.SetTLV(tag, data, datalen);
        } else {
            return -1;
        }
    }
}
