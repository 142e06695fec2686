/*
 * Connects a native EMV kernel (EmvCore) to the EmvKernel interface: it loads terminal, AID, CAPK,
 * reader-limit and scheme parameters, runs a card transaction on its own handler thread, and turns
 * kernel events into EmvCallback calls. startEmvProcess posts the whole flow to that thread,
 * powers the card on and calls runEmvProcessFlow with kernelListener, which wraps each kernel
 * event in a ProcessRequest that handleRequest sends on to the app callback. The app answers
 * through the onSet...Response methods, each of which forwards to the matching emvCore response
 * call. An online result comes back through onSetOnlineProcResponse, which runs the second flow on
 * the same thread. Per-transaction state such as the cancel flag, the callback, the contactless
 * flag and the QPS amount and limit is reset at each start and read by the callbacks, and
 * mapResultCode turns kernel statuses into this API's codes.
 */
package com.dorvovan.oaf.apiv3.emv;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.dorvovan.oaf.apiv3.emv.Listener;

import app.model.CryptoBlock;
import app.model.DeviceConfig;
import app.model.Label;
import app.model.NamePair;
import app.model.StatusByte;
import app.model.TransactionData;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.common.TlvCodec;
import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.DynamicReaderLimitForExpressPay;
import com.dorvovan.libpboc.EmvCore;
import com.dorvovan.libpboc.EmvTransData;
import com.dorvovan.libpboc.InnerRupayPRMACQKEY_L;
import com.dorvovan.libpboc.InnerRupayPRMACQKEY_NL;
import com.dorvovan.libpboc.InnerRupayServiceCommParam;
import com.dorvovan.oaf.apiv3.card.cpu.CpuCardRegistry;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPadSupport;
import com.dorvovan.oaf.apiv3.device.reader.AntennaLocation;
import com.dorvovan.oaf.apiv3.device.reader.CardInfo2;
import com.dorvovan.oaf.apiv3.device.reader.ComCardReader;
import com.dorvovan.oaf.apiv3.device.reader.SlotType;
import com.dorvovan.oaf.apiv3.device.reader.TrackParser;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class EmvServiceImpl implements EmvKernel {

    /**
     * Handler on the EmvThread2 looper. Kernel init, the transaction flow and the online second
     * step are all posted here, so they run one at a time in the order they were posted.
     */
    private final Handler handler;
    private final String serviceName = "EmvService";
    /**
     * Shared kernel singleton. Every parameter, transaction and response call in this class goes
     * through it.
     */
    private EmvCore emvCore;
    /**
     * Set by cancelEmvProcess and abortEmvProcess from any thread and cleared by startEmvProcess.
     * The kernel callbacks and handleRequest check it, either to answer the kernel negatively or
     * to finish with -8020.
     */
    private volatile boolean cancelled;
    /**
     * App callback for the current transaction. It is set on the handler thread when each run
     * starts and cleared by abortEmvProcess, and handleRequest drops every request while it is
     * null.
     */
    private volatile EmvCallback callback;
    /**
     * True when the transaction entry mode is contactless. It decides which slot powerOnCard and
     * powerOffCard use, and it gates the QPS and transit checks.
     */
    private boolean contactless;
    /**
     * Amount string zero-padded to 12 characters by buildTransData and compared as a string
     * against unionPayQpsLimit. It is null until a transaction sets it.
     */
    private String transAmount;
    private ComCardReader readerDevice;
    private AntennaLocation readerMode;
    /**
     * Both fields are filled from the transaction's EmvOptions in buildTransData and reset at the
     * start of each run. With the all-zero default limit, only a zero amount passes the comparison
     * in isUnionPayQpsNoCvm.
     */
    private boolean unionPayQpsSupported = false;
    private String unionPayQpsLimit = "000000000000";
    /**
     * Taken from config.getCallbackHandler() and passed to PinPadSupport.getTrack2 whenever track
     * 2 is read from the pinpad.
     */
    private Listener pinKeyType = null;
    /**
     * Sampled from PinPadSupport.isSupported() at the start of each run. When it is true, track 2
     * comes from the pinpad instead of kernel tags, and getReaderParam leaves the service code and
     * expiry fields unset.
     */
    private boolean pinpadEnabled = false;
    /**
     * Copied from config.getEmvSupported(). Together with contactless it enables the TTQ change in
     * applyTransitTtq.
     */
    private boolean contactlessTransitKernel = false;

    /**
     * Starts the background thread at priority -10 and posts emvCore.init() as its first message,
     * so initialization runs before any transaction posted later to the same handler.
     */
    private EmvServiceImpl() {
        emvCore = EmvCore.getInstance();
        HandlerThread handlerThread = new HandlerThread("EmvThread2", -10);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("====EmvHandler2Impl start====", new Object[0]);
                emvCore.init();
                Logger2.debug("====EmvHandler2Impl end ====", new Object[0]);

            }
        });
    }

    /**
     * Chains to the private constructor, then points the kernel at a parameter directory. An empty
     * appId throws IllegalArgumentException. An appId containing File.separator is used as the
     * full path. Any other appId becomes filesDir/emv/<appId>/EmvCore/, so "bank1" gives
     * .../files/emv/bank1/EmvCore/.
     */
    EmvServiceImpl(Context context, String appId) {
        this();
        String dirPath;
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId can not be empty");
        } else {
            if (TextUtils.isEmpty(appId)) {
                dirPath = context.getFilesDir().getAbsolutePath()
                        + File.separator + EMV_DIR
                        + File.separator + "common" + File.separator;
                emvCore.setAppId(dirPath);
                Logger2.debug("emv param path {}", dirPath);
            } else {
                if (appId.contains(File.separator)) {
                    emvCore.setAppId(appId);
                    Logger2.debug("emv param path {}", appId);
                } else {
                    dirPath = context.getFilesDir().getAbsolutePath()
                            + File.separator + EMV_DIR
                            + File.separator + appId + File.separator;
                    // The kernel gets the EmvCore subdirectory, not the appId directory itself,
                    // and the path keeps its trailing separator.
                    String path = dirPath + "EmvCore" + File.separator;
                    Logger2.debug("emv param path start {}", path);
                    emvCore.setAppId(path);
                    Logger2.debug("emv param path end {}", path);
                }
            }
        }
    }

    /**
     * Sends one kernel event, already wrapped in a ProcessRequest, to the app callback, or answers
     * the kernel directly. A null callback drops the request with no kernel answer and no
     * power-off. When cancelled is set, the -8020 outcome replaces every step: user-set tags are
     * cleared, the outcome is reported and the card is powered off.
     */
    private void handleRequest(final ProcessRequest processRequest, final EmvCallback emvCallback) {
        if (emvCallback == null) {
            return;
        }

        if (cancelled) {
            emvCore.initUserSetTag();
            emvCallback.onOutcome(-8020, null);
            powerOffCard();
            return;
        }

        // Each case maps one step to one action. CONFIRM_EC_SWITCH and CONFIRM_CERT are answered
        // true here without asking the app, and REQUEST_AMOUNT triggers no callback.
        switch (processRequest.step) {
            case REQUEST_AMOUNT:

                break;
            case SELECT_APP:
                emvCallback.onAppSelect(processRequest.names, processRequest.items, processRequest.enabled);

                break;
            case CONFIRM_EC_SWITCH:
                Logger2.info("call onSetConfirmEcSwitchResponse");
                emvCore.onConfirmEcSwitchResponse(true);

                break;
            case CONFIRM_CARD_NO:
                emvCallback.onCardInfo(processRequest.cardInfo);

                break;
            case REQUEST_INPUT_PIN:
                emvCallback.onPinResult(processRequest.flag, processRequest.pinLength);

                break;
            case CONFIRM_CERT:
                Logger2.info("call onSetCertVerifyResponse");
                emvCore.onDecisionResponse(true);

                break;
            case REQUEST_ONLINE:
                emvCallback.onRequestOnline();

                break;
            // The card is powered off before the amount is requested again.
            // onSetContactlessTapCardResponse powers it back on before answering the kernel.
            case READ_CARD_AGAIN:
                powerOffCard();
                emvCallback.onRequestAmount();

                break;
            case AFTER_FINAL_SELECTED_APP:
                emvCallback.onProcessFinish();

                break;
            // Finishing step. It clears the kernel's user-set tags, reports the result code and
            // outcome, then powers the card off, in that order.
            case PROCESS_FINISH:
                emvCore.initUserSetTag();
                emvCallback.onOutcome(processRequest.resultCode, processRequest.outcome);
                powerOffCard();

                break;
            // Prompt codes 0 to 3 map to EmvStatus values. Any other code reaches onStatus as
            // null.
            case PROMPT:
                EmvStatus status = null;

                switch (processRequest.promptCode) {
                    case 0x00:
                        status = EmvStatus.APP_SELECTION_IS_NOT_ACCEPTED;

                        break;
                    case 0x01:
                        status = EmvStatus.OFFLINE_PIN_INCORRECT;

                        break;
                    case 0x02:
                        status = EmvStatus.OFFLINE_PIN_CORRECT;

                        break;
                    case 0x03:
                        status = EmvStatus.OFFLINE_PIN_INCORRECT_TRY_AGAIN;

                        break;
                    default:
                        break;
                }

                emvCallback.onStatus(status);

                break;
            case REMOVE_CARD:
                emvCallback.onRemoveCard();

                break;
            default:
                break;
        }
    }

    /**
     * Checks the arguments, clears the cancel flag on the calling thread and posts the whole flow,
     * returning 0 at once; results arrive only through the callback. A null config or callback
     * returns -2 and posts nothing. Because cancelled is cleared before the post, a cancel made
     * after this call but before the flow runs still takes effect.
     */
    @Override
    public int startEmvProcess(final TransactionConfig config, final EmvCallback cb) {
        Logger2.info("call emvProcess");

        if (cb == null || config == null) {
            return -2;
        }

        cancelled = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.info("emvProcess thread ：{}", Thread.currentThread());
                // Per-transaction state is reset here, before buildTransData sets transAmount and
                // the QPS fields again from this config.
                callback = cb;
                unionPayQpsSupported = false;
                transAmount = null;
                unionPayQpsLimit = "000000000000";
                contactlessTransitKernel = config.getEmvSupported();
                pinKeyType = config.getCallbackHandler();

                pinpadEnabled = PinPadSupport.isSupported();

                Logger2.info("before initEmvConfiguration");
                if (emvCore != null) {
                    emvCore.initEmvConfiguration();
                }
                Logger2.info("after initEmvConfiguration");
                // inputPinRequired copies contactless and is passed to mapResultCode. Kernel codes
                // 201, 211 and 301 therefore become -8002 on contactless and -8007 on contact.
                contactless = config.getTerminalInfo() == EntryMode.EMV_ENTRY_MODE_CONTACTLESS;
                boolean inputPinRequired = contactless;

                Logger2.info("before powerOn");

                // If power-on fails, the transaction ends with -8014 and the kernel flow never
                // runs.
                if (!powerOnCard()) {
                    ProcessRequest processRequest = new ProcessRequest();
                    processRequest.step = ProcessStep.PROCESS_FINISH;
                    processRequest.resultCode = -8014;
                    processRequest.outcome = null;
                    handleRequest(processRequest, callback);
                    return;
                }

                Logger2.info("after powerOn");
                // For contact entry, the system timeout is raised to 120 seconds while the kernel
                // flow runs and set back to 30 seconds once it returns.
                if (EntryMode.EMV_ENTRY_MODE_CONTACT.equals(config.getTerminalInfo())) {
                    Ddi.ddi_sys_set_timeout(120 * 1000);
                }
                Logger2.info("emvProcessFlow1 start");
                // kernelListener receives the kernel's events during this call. The returned
                // kernel status is then translated into this API's result codes.
                int resultFlow = emvCore.runEmvProcessFlow(buildTransData(config), kernelListener);
                if (EntryMode.EMV_ENTRY_MODE_CONTACT.equals(config.getTerminalInfo())) {
                    Ddi.ddi_sys_set_timeout(30 * 1000);
                }
                int resultCode = mapResultCode(resultFlow, false, inputPinRequired);

                // -8019, which comes from kernel codes 203 or 303, asks the app to go online and
                // leaves the card powered; the transaction continues in onSetOnlineProcResponse.
                // Any other code finishes the transaction with no outcome object.
                if (resultCode == -8019) {
                    ProcessRequest processRequest = new ProcessRequest();
                    processRequest.step = ProcessStep.REQUEST_ONLINE;
                    handleRequest(processRequest, callback);
                } else {
                    ProcessRequest processRequest = new ProcessRequest();
                    processRequest.step = ProcessStep.PROCESS_FINISH;
                    processRequest.resultCode = resultCode;
                    processRequest.outcome = null;
                    handleRequest(processRequest, callback);
                }
            }
        });

        return 0;
    }

    /**
     * Marks the transaction cancelled and tells the kernel to stop. The next callback or finish
     * path then reports -8020 to the callback, which is still registered.
     */
    @Override
    public void cancelEmvProcess() {
        Logger2.info("call emvProcessCancel");

        cancelled = true;
        emvCore.cancelTransaction();
    }

    /**
     * Works like cancelEmvProcess but also clears the callback. handleRequest then drops every
     * later request, and the app receives no outcome.
     */
    @Override
    public void abortEmvProcess() {
        Logger2.info("call emvProcessAbort");

        cancelled = true;
        callback = null;
        emvCore.cancelTransaction();
    }

    /**
     * Passes the raw terminal attribute bytes to the kernel. A null array returns -2; the kernel's
     * result is not checked, so any non-null array returns 0.
     */
    @Override
    public int initTermConfig(byte[] config) {
        Logger2.info("call initTermConfig");

        if (config == null) {
            return -2;
        }

        emvCore.setTerminalAttribute(config, config.length);

        return 0;
    }

    /**
     * Loads each entry into the kernel in list order: a byte[] as is, an AppConfig through
     * buildAidTlv, a String hex-decoded. A null or empty list returns -2. An unsupported element
     * type returns -2 and a kernel result other than 1 returns -1; either one ends the loop with
     * the earlier entries already loaded. The method is synchronized with the other AID and CAPK
     * methods, so loads and deletes on this instance do not interleave.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> int setAidParaList(List<T> aids) {
        Logger2.info("call setAidParaList");

        if (aids == null || aids.size() == 0) {
            return -2;
        }

        for (T tmp : aids) {
            byte[] value;

            if (tmp instanceof byte[]) {
                value = (byte[]) tmp;
            } else if (tmp instanceof AppConfig) {
                value = ByteUtils2.hexToBytes(buildAidTlv((AppConfig) tmp));
            } else if (tmp instanceof String) {
                value = ByteUtils2.hexToBytes((String) tmp);
            } else {
                return -2;
            }

            if (emvCore.setAid(value, value.length) != 1) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Builds one DynamicReaderLimit per TerminalConfig and passes the whole array to the kernel in
     * a single call. A null or empty list returns -2; a kernel result of 1 gives 0, anything else
     * -1.
     */
    @Override
    public int setPaywaveDrl(List<TerminalConfig> configs) {
        if (configs == null || configs.size() == 0) {
            return -2;
        }

        DynamicReaderLimit[] drls = new DynamicReaderLimit[configs.size()];

        for (int i = 0; i < drls.length; i++) {
            final TerminalConfig term = configs.get(i);

            drls[i] = new DynamicReaderLimit();
            drls[i].aidLen = (byte) term.getAid().length;

            // The AID and the three limits are each copied only up to the size of their
            // destination field. Longer input is cut; shorter input leaves the rest of the field
            // as it was allocated.
            System.arraycopy(term.getAid(), 0, drls[i].aid, 0, Math.min(term.getAid().length, drls[i].aid.length));

            // drlFlags[0] bits from high to low: 0x80 online-only, 0x40 cashback, 0x20 non-zero
            // floor limit, 0x10 status check, 0x08 zero amount, 0x04 amount check. For example,
            // online-only plus status check gives 0x90, which the 0x0F step below turns into 0x9F.
            drls[i].drlFlags[0] |= (byte) (term.isOnlineOnly() ? (1 << 7) : 0);
            drls[i].drlFlags[0] |= (byte) (term.isCashback() ? (1 << 6) : 0);
            drls[i].drlFlags[0] |= (byte) (term.getFloorLimit() > 0 ? (1 << 5) : 0);
            drls[i].drlFlags[0] |= (byte) (term.isStatusCheck() ? (1 << 4) : 0);
            drls[i].drlFlags[0] |= (byte) (term.isZeroAmount() ? (1 << 3) : 0);
            drls[i].drlFlags[0] |= (byte) (term.isAmountCheck() ? (1 << 2) : 0);
            // The low four bits are set in every entry, whatever the config holds.
            drls[i].drlFlags[0] |= (byte) 0x0F;

            System.arraycopy(term.getLimitA(), 0, drls[i].limitA, 0, Math.min(term.getLimitA().length, drls[i].limitA.length));
            System.arraycopy(term.getLimitB(), 0, drls[i].limitB, 0, Math.min(term.getLimitB().length, drls[i].limitB.length));
            System.arraycopy(term.getLimitC(), 0, drls[i].limitC, 0, Math.min(term.getLimitC().length, drls[i].limitC.length));
        }

        return emvCore.setPaywaveDrl(drls) == 1 ? 0 : -1;
    }

    /**
     * Builds one DynamicReaderLimitForExpressPay per config. Each boolean becomes 1 or 0, and each
     * limit stores its copied length. The kernel receives null for the separate null-DRL entry.
     * Return codes follow setPaywaveDrl.
     */
    @Override
    public int setExpresspayDrl(List<TerminalConfig> configs) {
        if (configs == null || configs.size() == 0) {
            return -2;
        }

        DynamicReaderLimitForExpressPay[] drls = new DynamicReaderLimitForExpressPay[configs.size()];

        for (int i = 0; i < drls.length; i++) {
            final TerminalConfig term = configs.get(i);

            drls[i] = new DynamicReaderLimitForExpressPay();
            if (term.isFlagStatus()) {
                drls[i].flagStatus = 1;
            } else {
                drls[i].flagStatus = 0;
            }

            if (term.isStatusCheck()) {
                drls[i].statusCheck = 1;
            } else {
                drls[i].statusCheck = 0;
            }
            if (term.isZeroAmount()) {
                drls[i].zeroAmount = 1;
            } else {
                drls[i].zeroAmount = 0;
            }
            if (term.isAmountCheck()) {
                drls[i].amountCheck = 1;
            } else {
                drls[i].amountCheck = 0;
            }

            System.arraycopy(term.getAid(), 0, drls[i].aid, 0, Math.min(term.getAid().length, drls[i].aid.length));

            // The stored length equals the number of bytes copied. A 6-byte limit in a larger
            // field gives limitALen 6; a longer limit is cut to the field size, and the length
            // follows the cut.
            drls[i].limitALen = (byte) Math.min(term.getLimitA().length, drls[i].limitA.length);
            System.arraycopy(term.getLimitA(), 0, drls[i].limitA, 0, drls[i].limitALen);

            drls[i].limitBLen = (byte) Math.min(term.getLimitB().length, drls[i].limitB.length);
            System.arraycopy(term.getLimitB(), 0, drls[i].limitB, 0, drls[i].limitBLen);

            drls[i].limitCLen = (byte) Math.min(term.getLimitC().length, drls[i].limitC.length);
            System.arraycopy(term.getLimitC(), 0, drls[i].limitC, 0, drls[i].limitCLen);
        }

        return emvCore.setExpresspayDrl(drls, null) == 1 ? 0 : -1;
    }

    /**
     * Builds the same per-AID array as the one-argument overload, plus a one-element array from
     * nullPara, and passes both to the kernel. A null nullPara returns -2 before anything is
     * built.
     */
    @Override
    public int setExpresspayDrl(TerminalConfig nullPara, List<TerminalConfig> configs) {
        if (configs == null || configs.size() == 0 || nullPara == null) {
            return -2;
        }

        DynamicReaderLimitForExpressPay[] drls = new DynamicReaderLimitForExpressPay[configs.size()];

        for (int i = 0; i < drls.length; i++) {
            final TerminalConfig term = configs.get(i);

            drls[i] = new DynamicReaderLimitForExpressPay();
            if (term.isFlagStatus()) {
                drls[i].flagStatus = 1;
            } else {
                drls[i].flagStatus = 0;
            }

            if (term.isStatusCheck()) {
                drls[i].statusCheck = 1;
            } else {
                drls[i].statusCheck = 0;
            }
            if (term.isZeroAmount()) {
                drls[i].zeroAmount = 1;
            } else {
                drls[i].zeroAmount = 0;
            }
            if (term.isAmountCheck()) {
                drls[i].amountCheck = 1;
            } else {
                drls[i].amountCheck = 0;
            }

            System.arraycopy(term.getAid(), 0, drls[i].aid, 0, Math.min(term.getAid().length, drls[i].aid.length));

            drls[i].limitALen = (byte) Math.min(term.getLimitA().length, drls[i].limitA.length);
            System.arraycopy(term.getLimitA(), 0, drls[i].limitA, 0, drls[i].limitALen);

            drls[i].limitBLen = (byte) Math.min(term.getLimitB().length, drls[i].limitB.length);
            System.arraycopy(term.getLimitB(), 0, drls[i].limitB, 0, drls[i].limitBLen);

            drls[i].limitCLen = (byte) Math.min(term.getLimitC().length, drls[i].limitC.length);
            System.arraycopy(term.getLimitC(), 0, drls[i].limitC, 0, drls[i].limitCLen);
        }

        // The single entry is filled by the same field rules as the per-AID entries above.
        DynamicReaderLimitForExpressPay[] drls_nulldrl = new DynamicReaderLimitForExpressPay[1];

        {
            /* the single null DRL entry */
            drls_nulldrl[0] = new DynamicReaderLimitForExpressPay();
            if (nullPara.isFlagStatus()) {
                drls_nulldrl[0].flagStatus = 1;
            } else {
                drls_nulldrl[0].flagStatus = 0;
            }

            if (nullPara.isStatusCheck()) {
                drls_nulldrl[0].statusCheck = 1;
            } else {
                drls_nulldrl[0].statusCheck = 0;
            }
            if (nullPara.isZeroAmount()) {
                drls_nulldrl[0].zeroAmount = 1;
            } else {
                drls_nulldrl[0].zeroAmount = 0;
            }
            if (nullPara.isAmountCheck()) {
                drls_nulldrl[0].amountCheck = 1;
            } else {
                drls_nulldrl[0].amountCheck = 0;
            }

            System.arraycopy(nullPara.getAid(), 0, drls_nulldrl[0].aid, 0, Math.min(nullPara.getAid().length, drls_nulldrl[0].aid.length));

            drls_nulldrl[0].limitALen = (byte) Math.min(nullPara.getLimitA().length, drls_nulldrl[0].limitA.length);
            System.arraycopy(nullPara.getLimitA(), 0, drls_nulldrl[0].limitA, 0, drls_nulldrl[0].limitALen);

            drls_nulldrl[0].limitBLen = (byte) Math.min(nullPara.getLimitB().length, drls_nulldrl[0].limitB.length);
            System.arraycopy(nullPara.getLimitB(), 0, drls_nulldrl[0].limitB, 0, drls_nulldrl[0].limitBLen);

            drls_nulldrl[0].limitCLen = (byte) Math.min(nullPara.getLimitC().length, drls_nulldrl[0].limitC.length);
            System.arraycopy(nullPara.getLimitC(), 0, drls_nulldrl[0].limitC, 0, drls_nulldrl[0].limitCLen);
        }

        return emvCore.setExpresspayDrl(drls, drls_nulldrl) == 1 ? 0 : -1;
    }


    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> int setCapkList(List<T> cakeys) {
        Logger2.info("call setCAPKList");

        if (cakeys == null || cakeys.size() == 0) {
            return -2;
        }

        // This follows the same rules as setAidParaList: byte[], CardInfo2 (emv) or hex string.
        // Processing stops at the first bad entry, and earlier keys stay loaded.
        for (T tmp : cakeys) {
            byte[] value;

            if (tmp instanceof byte[]) {
                value = (byte[]) tmp;
            } else if (tmp instanceof com.dorvovan.oaf.apiv3.emv.CardInfo2) {
                value = ByteUtils2.hexToBytes(buildCapkTlv((com.dorvovan.oaf.apiv3.emv.CardInfo2) tmp));
            } else if (tmp instanceof String) {
                value = ByteUtils2.hexToBytes((String) tmp);
            } else {
                return -2;
            }

            if (emvCore.setCapk(value, value.length) != 1) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Reads one tag. DataSource.FROM_CARD selects card data; any other value, including null,
     * selects kernel data. A null or empty tag returns null without a kernel call, and a tag the
     * kernel lacks also gives null.
     */
    @Override
    public byte[] getTlv(byte[] tag, DataSource ds) {
        Logger2.info("call getTlv");

        if (tag == null || tag.length == 0) {
            return null;
        }

        Logger2.debug("tag {} form {}", ByteUtils2.bytesToHex(tag),
                ds == DataSource.FROM_CARD ? "card" : "kernel");

        byte[] data = emvCore.getIccReadTLV(tag, ds == DataSource.FROM_CARD);
        if (data == null) {
            Logger2.debug("data null");
        } else {
            Logger2.debug("tag {},data {}", ByteUtils2.bytesToHex(tag), ByteUtils2.bytesToHex(data));
        }

        return data;
    }

    /**
     * Writes a tag value into the kernel. A null or empty tag, or a null value, returns -2; kernel
     * result 1 gives 0, anything else -1. An empty value array is passed through with length 0.
     */
    @Override
    public int setTlv(byte[] tag, byte[] value) {
        Logger2.info("call setTlv");

        if (tag == null || tag.length == 0 || value == null) {
            return -2;
        } else if (emvCore.setIccConfigTLV(tag, value, value.length) == 1) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 whatever the kernel did; its result is not read.
     */
    @Override
    public int clearLog() {
        emvCore.clearLog();

        return 0;
    }

    /**
     * Answers the application-selection event raised through onCardInfoRequest. When cancelled,
     * kernelListener sends -1 to the same kernel call itself.
     */
    @Override
    public void onSetSelAppResponse(int appValue) {
        Logger2.info("call onSetSelAppResponse");

        emvCore.onSetSelAppResponse(appValue);
    }

    /**
     * Answers the kernel event that kernelListener.onPinEntry turns into AFTER_FINAL_SELECTED_APP.
     * The transit TTQ bit is set first, so it is in place when the kernel resumes, and the kernel
     * then receives true.
     */
    @Override
    public void onSetTransInitBeforeGPOResponse(boolean flag) {
        Logger2.info("call onSetTransInitBeforeGPOResponse");

        applyTransitTtq();
        emvCore.onBoolResponse(true);
    }

    /**
     * Answers the CONFIRM_CARD_NO step that onCardNoRequest raises.
     */
    @Override
    public void onSetConfirmCardNoResponse(boolean enabled) {
        Logger2.info("call onSetConfirmCardNoResponse");

        emvCore.onConfirmResponse(enabled);
    }

    /**
     * Answers the REMOVE_CARD step that onCancel raises.
     */
    @Override
    public void onSetRemoveCardResponse() {
        Logger2.info("call onSetRemoveCardResponse");

        emvCore.onAcknowledge();
    }

    /**
     * Runs the second kernel flow on the handler thread after the app's online authorisation, so
     * it cannot overlap the first flow. user 0 means approve, any other value decline. When
     * onlineResult is given, its non-empty tag and value strings are passed as rejCode and
     * authCode bytes, and its raw bytes as recvF55.
     */
    @Override
    public void onSetOnlineProcResponse(final int user, final EmvRecord2 onlineResult) {
        Logger2.info("call onSetOnlineProcResponse");

        Logger2.debug("mHandler:{}", handler);

        boolean res = handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("call onSetOnlineProcResponse handler");

                int approve = user == 0 ? 1 : 0;
                byte[] rejCode = null;
                byte[] authCode = null;
                byte[] recvF55 = null;

                if (onlineResult != null) {
                    Logger2.debug("rejCode {}", onlineResult.getTag());
                    Logger2.debug("authCode {}", onlineResult.getValue());
                    Logger2.debug("recvF55 {}", ByteUtils2.bytesToHex(onlineResult.getRawBytes()));
                    if (!TextUtils.isEmpty(onlineResult.getTag())) {
                        rejCode = onlineResult.getTag().getBytes();
                    }
                    if (!TextUtils.isEmpty(onlineResult.getValue())) {
                        authCode = onlineResult.getValue().getBytes();
                    }
                    recvF55 = onlineResult.getRawBytes();
                }
                // The second flow's status is mapped with inputRequired false, so 201, 211 or 301
                // give -8007 here, even for contactless.
                int flow2Res = emvCore.emvProcessFlow2((byte) approve, rejCode, authCode, recvF55);
                Logger2.debug("二次授权结果 {}", flow2Res);
                int resultCode = mapResultCode(flow2Res, false, false);

                // DF31 is read from kernel data after the second flow. A non-empty value becomes
                // the outcome's rawResponse.
                byte[] scriptResult = emvCore.getIccReadTLV(new byte[]{(byte) 0xdf, (byte) 0x31}, false);
                Logger2.debug("scriptResult {}", ByteUtils2.bytesToHex(scriptResult));
                EmvOutcome outcome = new EmvOutcome();
                if (scriptResult != null && scriptResult.length > 0) {
                    outcome.rawResponse = scriptResult;
                }

                // There are four endings: success without script failure gives 0, success with
                // script failure -8026, failure with script failure -8022, and any other failure
                // the mapped code. Only the two success endings carry the outcome object. For
                // example, flow2Res 1 maps to 0, and with the script failure bits set it is
                // reported as -8026.
                if (resultCode == 0) {
                    if (hasScriptFailure()) {
                        ProcessRequest processRequest = new ProcessRequest();
                        processRequest.step = ProcessStep.PROCESS_FINISH;
                        processRequest.resultCode = -8026;
                        processRequest.outcome = outcome;
                        handleRequest(processRequest, callback);
                    } else {
                        ProcessRequest processRequest = new ProcessRequest();
                        processRequest.step = ProcessStep.PROCESS_FINISH;
                        processRequest.resultCode = 0;
                        processRequest.outcome = outcome;
                        handleRequest(processRequest, callback);
                    }
                } else {
                    if (hasScriptFailure()) {
                        ProcessRequest processRequest = new ProcessRequest();
                        processRequest.step = ProcessStep.PROCESS_FINISH;
                        processRequest.resultCode = -8022;
                        processRequest.outcome = null;
                        handleRequest(processRequest, callback);
                    } else {
                        ProcessRequest processRequest = new ProcessRequest();
                        processRequest.step = ProcessStep.PROCESS_FINISH;
                        processRequest.resultCode = resultCode;
                        processRequest.outcome = null;
                        handleRequest(processRequest, callback);
                    }
                }
            }
        });

        Logger2.debug("onSetOnlineProcResponse mHandler return:{}", res);

    }

    /**
     * Answers the REQUEST_INPUT_PIN step that onAmountInput raises.
     */
    @Override
    public void onSetPinInputResponse(boolean bypassed, boolean used) {
        Logger2.info("call onSetPinInputResponse");

        emvCore.onOptionalResponse(bypassed, used);
    }

    /**
     * Answers the READ_CARD_AGAIN step. handleRequest powered the card off for that step, so it is
     * powered back on before the kernel is told whether to continue.
     */
    @Override
    public void onSetContactlessTapCardResponse(boolean next) {
        Logger2.info("call onSetContactlessTapCardResponse");

        powerOnCard();
        emvCore.onFlagResponse(next);
    }

    /**
     * Answers the PROMPT step that onIntSelection raises.
     */
    @Override
    public void onSetPromptResponse(boolean enabled) {
        Logger2.info("call onSetPromptResponse");

        emvCore.onChoiceResponse(enabled);
    }

    @Override
    public synchronized void delAllAid() {
        Logger2.info("call delAllAid");

        emvCore.delAllAid();
    }

    @Override
    public synchronized void delAllCapk() {
        Logger2.info("call delAllCapk");

        emvCore.delAllCapk();
    }

    /**
     * A null AID returns false without a kernel call; otherwise the result is true only when the
     * kernel returns 1.
     */
    @Override
    public synchronized boolean delOneAid(byte[] aid) {
        Logger2.info("call delOneAid");

        return aid != null && emvCore.delOneAid(aid, aid.length) == 1;
    }

    /**
     * A null RID returns false without a kernel call. index is passed to the kernel unchecked.
     */
    @Override
    public synchronized boolean delOneCapk(byte[] rid, int index) {
        Logger2.info("call delOneCapk");

        return rid != null && emvCore.delOneCapk(rid, index) == 1;
    }

    /**
     * Builds one concatenated TLV hex string from kernel data for the listed tags, in list order.
     * Each tag string is hex-decoded, tags with missing or empty data are skipped, and each tag
     * found is encoded with TlvCodec. Output collects in a 512-byte buffer, so more than 512
     * encoded bytes makes ByteBuffer throw BufferOverflowException.
     */
    @Override
    public String getTlvList(String[] tagList) {
        String tlvStr;
        byte[] data;
        byte[] tagBuf;

        ByteBuffer tdol = ByteBuffer.allocate(512);

        for (String tag : tagList) {
            tagBuf = ByteUtils2.hexToBytes(tag);
            data = getTlv(tagBuf, DataSource.FROM_KERNEL);
            if (data == null || data.length <= 0) {
                continue;
            }

            tlvStr = tag;
            tdol.put(TlvCodec.encodeTlv(tlvStr, data));
        }

        // Only the bytes written so far, up to position(), are returned. If no tag is found, the
        // result is an empty string.
        return ByteUtils2.bytesToHex(Arrays.copyOfRange(tdol.array(),
                0, tdol.position()));
    }

    @Override
    public void setEmvDebugLog(boolean enable) {
        emvCore.emvDebugLog(enable);
    }

    /**
     * Kernel mode 0 gives UNDEF, 2 gives MSD, 3 gives LEGACY, and every other value, including 1,
     * gives EMV.
     */
    @Override
    public EmvKind getContactlessMode() {
        EmvKind contactLessMode;

        switch (emvCore.getEmvContectLessMode()) {
            case 0:
                contactLessMode = EmvKind.UNDEF;
                break;
            case 2:
                contactLessMode = EmvKind.MSD;
                break;
            case 3:
                contactLessMode = EmvKind.LEGACY;
                break;
            default:
                contactLessMode = EmvKind.EMV;
                break;
        }

        return contactLessMode;
    }

    /**
     * Starts from the kernel's contactless CVM. ONLINEPIN or SIGNATURE becomes NA when
     * isUnionPayQpsNoCvm holds; any other result is read from the kernel again and returned.
     */
    @Override
    public CvmResult getCvmResult() {
        CvmResult cvmResult = getContactlessCvmResult();

        if ((cvmResult == CvmResult.EMV_CVMR_ONLINEPIN || cvmResult == CvmResult.EMV_CVMR_SIGNATURE)
                && isUnionPayQpsNoCvm()) {
            cvmResult = CvmResult.EMV_CVMR_NA;
        } else {
            cvmResult = getContactlessCvmResult();
        }
        return cvmResult;
    }

    /**
     * The kernel's signature flag is cleared when isUnionPayQpsNoCvm holds. A false kernel flag is
     * returned without running that check.
     */
    @Override
    public boolean isSignNeed() {
        boolean mSignNeed = emvCore.getSignNeed();
        if (mSignNeed) {
            if (isUnionPayQpsNoCvm()) {
                mSignNeed = false;
            }
        }

        return mSignNeed;
    }

    @Override
    public synchronized int getAidNum() {
        return emvCore.getAidNum();
    }

    @Override
    public synchronized int getCapkNum() {
        return emvCore.getCapkNum();
    }

    /**
     * Converts each stored AID TLV blob back to an AppConfig through parseAid. A null kernel list
     * returns null; an empty one returns an empty list.
     */
    @Override
    public synchronized List<AppConfig> getAidList() {
        List<AppConfig> configs = new ArrayList<AppConfig>();
        List<byte[]> aids = emvCore.getAidList();

        if (aids == null) {
            return null;
        }

        for (byte[] aid : aids) {
            configs.add(parseAid(ByteUtils2.bytesToHex(aid)));
        }

        return configs;
    }

    /**
     * Works like getAidList, except that an empty kernel list also returns null.
     */
    @Override
    public synchronized List<com.dorvovan.oaf.apiv3.emv.CardInfo2> getCapkList() {
        List<com.dorvovan.oaf.apiv3.emv.CardInfo2> capkeys = new ArrayList<com.dorvovan.oaf.apiv3.emv.CardInfo2>();
        List<byte[]> cakeys = emvCore.getCapkList();

        if (cakeys == null || cakeys.size() == 0) {
            return null;
        }

        for (byte[] capkey : cakeys) {
            capkeys.add(parseCapk(ByteUtils2.bytesToHex(capkey)));
        }

        return capkeys;
    }

    /**
     * Returns -2 for a key id below 5 or for fewer than 5 data bytes. byte is signed, so ids 0x80
     * to 0xFF are negative and rejected as well. Otherwise the kernel result is returned
     * unchanged.
     */
    @Override
    public int selectAidFirst(byte bPinKeyID, byte[] szTempERaw) {
        if (bPinKeyID < 5 || szTempERaw == null || szTempERaw.length < 5)
            return -2;
        else
            return emvCore.selectAidFirst(bPinKeyID, szTempERaw);

    }

    @Override
    public void setPureImplOptions(byte unsigned) {
        emvCore.setPureImplOptions(unsigned);
    }

    /**
     * Needs at least 5 capability bytes, otherwise it returns -2. The kernel result is returned
     * without mapping.
     */
    @Override
    public int setPureKernelCapab(byte[] config) {
        if (config == null || (config != null && config.length < 5))
            return -2;

        int ret = emvCore.setPureKernelCapab(config);
        Logger2.info("EmvService setPureKernelCapab {}", ret);
        return ret;
    }

    /**
     * Accepts up to 128 bytes, an empty array included. A null or longer array returns -2.
     */
    @Override
    public int setPureMtol(byte[] config) {
        if (config == null || (config != null && config.length > 128))
            return -2;
        return emvCore.setPureMTOL(config, config.length);
    }

    @Override
    public int setPureTransTypeValueForAat(byte transTypeValue) {
        emvCore.setPureTransTypeValueForAAT(transTypeValue);
        return 0;
    }

    /**
     * The kernel status goes through mapResultCode with both flags false, so 201, 211 and 301 give
     * -8007.
     */
    @Override
    public int setContactAac() {
        int status = emvCore.setContactAAC();
        Logger2.info("EmvService setContactAAC {}", status);
        return mapResultCode(status, false, false);

    }

    @Override
    public void setReaderMode(AntennaLocation location) {
    }

    @Override
    public void setMbcardCertSupport(boolean support) {
        EmvCore.setMbcardCertSupport(support);
    }

    /**
     * Expects exactly 7 bytes from the kernel: the first 5 go to recordTags and the last 2 to
     * recordData. A null record or any other length returns null.
     */
    @Override
    public EmvRecord getPayWaveResult() {
        byte[] record = emvCore.getPayWaveResult();
        byte[] tvr = new byte[5];
        byte[] tsi = new byte[2];

        if (record == null || record.length != 7) {
            return null;
        }

        Logger2.debug("getPayWaveResult result {}", ByteUtils2.bytesToHex(record));

        EmvRecord wave = new EmvRecord();

        System.arraycopy(record, 0, tvr, 0, 5);
        System.arraycopy(record, 5, tsi, 0, 2);
        wave.recordTags = tvr;
        wave.recordData = tsi;

        Logger2.debug("getPayWaveResult tvr {}", ByteUtils2.bytesToHex(wave.recordTags));
        Logger2.debug("getPayWaveResult tsi {}", ByteUtils2.bytesToHex(wave.recordData));

        return wave;
    }

    @Override
    public boolean isPagoBancomatBTS() {
        return emvCore.isPagoBancomatBTS();
    }

    /**
     * termK needs at least 5 bytes and mbcardRid at least 1, otherwise the method returns -2. Each
     * array is passed with its full length.
     */
    @Override
    public int setDigitBancomatKernelId(byte[] termK, byte[] mbcardRid) {
        if (termK == null || termK.length < 5) {
            return -2;
        }
        if (mbcardRid == null || mbcardRid.length <= 0) {
            return -2;
        }

        return emvCore.setDigitBANCOMATKernelId(termK, termK.length, mbcardRid, mbcardRid.length);
    }

    @Override
    public byte[] getContactlessKernelId() {
        return emvCore.getEmvContactlessKernelId();
    }

    /**
     * Builds reader info from kernel tags. The slot is RF or ICC1 depending on contactless, atr
     * comes from getPan (tag 5F34), cardNo from the extended track 2, and uid from TrackParser's
     * account number. When the pinpad path is active, track3 and track2 are left unset.
     */
    @Override
    public CardInfo2 getReaderParam() {
        CardInfo2 cardInfo2 = new CardInfo2();

        if (contactless) {
            cardInfo2.setSlotType(SlotType.RF);
        } else {
            cardInfo2.setSlotType(SlotType.ICC1);
        }

        cardInfo2.setAtr(getPan());

        String track2 = getTrack2Ex();

        cardInfo2.setCardNo(track2);

        if (!pinpadEnabled) {
            cardInfo2.setTrack3(TrackParser.getServiceCode(track2));
            cardInfo2.setTrack2(TrackParser.getExpiryDate(track2));
        }

        cardInfo2.setActive(true);
        cardInfo2.setUid(TrackParser.getAccountNumber(track2));

        return cardInfo2;
    }

    @Override
    public void setJcbTip(byte[] tip) {
        emvCore.setJcbTIP(tip);
    }

    @Override
    public byte[] getJcbTip() {
        return emvCore.getJcbTIP();
    }

    @Override
    public void setRupayTransType(RupayTransType type) {
        emvCore.setRupayTransType(type.getTranType());
    }

    /**
     * Uses the same input rules as selectAidFirst and also needs a non-null brand. The brand is
     * passed by ordinal, so reordering EmvCardBrand changes the value the kernel receives.
     */
    @Override
    public int contactlessAppendAidIntoKernel(EmvCardBrand brand, byte BPinKeyID, byte[] SZParamEx) {
        if (BPinKeyID < 5 || SZParamEx == null || SZParamEx.length < 5 || brand == null)
            return -2;
        return emvCore.contactlessAppendAidIntoKernel(brand.ordinal(), BPinKeyID, SZParamEx);
    }

    /**
     * Kernel type 1 gives ENUM_GPO, 2 gives ENUM_TERMINAL, and anything else keeps ENUM_UNKNOW.
     */
    @Override
    public ProcessStage getBancomatSwitchInterface() {
        ProcessStage bancomatSwitchInterfaceEnum = ProcessStage.ENUM_UNKNOW;
        int type = emvCore.getBancomatSwitchInterface();

        Logger2.debug("getBancomatSwitchInterface type{}", type);
        switch (type) {
            case 1:
                bancomatSwitchInterfaceEnum = ProcessStage.ENUM_GPO;
                break;
            case 2:
                bancomatSwitchInterfaceEnum = ProcessStage.ENUM_TERMINAL;
                break;
        }

        Logger2.debug("getBancomatSwitchInterface bancomatSwitchInterfaceEnum{}", bancomatSwitchInterfaceEnum);
        return bancomatSwitchInterfaceEnum;
    }

    /**
     * A null key or a keyLen of zero or less returns -2. Otherwise the kernel result is returned
     * as is.
     */
    @Override
    public int setOfflineEncipherPinPkData(byte[] keyData, int keyLen) {
        if (keyData == null || keyLen <= 0)
            return -2;

        return emvCore.setOfflineEncipherPinPkData(keyData, keyLen);
    }

    @Override
    public int enableMbcardCertSupport(boolean support) {
        EmvCore.setMbcardCertSupport(support);
        return 0;
    }

    /**
     * Packs the service parameters into the kernel's three structures. Each byte array is copied
     * up to its destination field size, and commParam.flag stores the number of payload bytes
     * copied, so 20 track bytes in a larger field give 20. A null parameter returns -2; kernel
     * result 1 gives 0, anything else -1.
     */
    @Override
    public int setRupayServiceParam(EmvTransactionData rupayParam) {
        if (rupayParam == null) {
            return -2;
        }
        InnerRupayPRMACQKEY_L prmacqkey_l = null;
        InnerRupayPRMACQKEY_NL[] prmacqkey_nls = null;
        InnerRupayServiceCommParam commParam = new InnerRupayServiceCommParam();

        System.arraycopy(rupayParam.getIccData(), 0, commParam.commandCode, 0, Math.min(rupayParam.getIccData().length, commParam.commandCode.length));
        System.arraycopy(rupayParam.getPanData(), 0, commParam.header, 0, Math.min(rupayParam.getPanData().length, commParam.header.length));

        System.arraycopy(rupayParam.getTrackData(), 0, commParam.payload, 0, Math.min(rupayParam.getTrackData().length, commParam.payload.length));
        commParam.flag = (byte) Math.min(rupayParam.getTrackData().length, commParam.payload.length);

        System.arraycopy(rupayParam.getCryptogramData(), 0, commParam.mac, 0, Math.min(rupayParam.getCryptogramData().length, commParam.mac.length));

        // Without app data, prmacqkey_l stays null and reaches the kernel as null.
        if (rupayParam.getAppData() != null) {
            prmacqkey_l = new InnerRupayPRMACQKEY_L();
            prmacqkey_l.keyData = rupayParam.getAppData().getAppId().clone();
            prmacqkey_l.indexBytes = rupayParam.getAppData().getAppLabel().clone();
            prmacqkey_l.checkBytes = rupayParam.getAppData().getAppVersion().clone();

            System.arraycopy(rupayParam.getAppData().getAppId(), 0, prmacqkey_l.keyData, 0, Math.min(rupayParam.getAppData().getAppId().length, prmacqkey_l.keyData.length));
            System.arraycopy(rupayParam.getAppData().getAppLabel(), 0, prmacqkey_l.indexBytes, 0, Math.min(rupayParam.getAppData().getAppLabel().length, prmacqkey_l.indexBytes.length));
            System.arraycopy(rupayParam.getAppData().getAppVersion(), 0, prmacqkey_l.checkBytes, 0, Math.min(rupayParam.getAppData().getAppVersion().length, prmacqkey_l.checkBytes.length));
        }

        int nl_len = 0;
        if (rupayParam.getTagInfos() != null && rupayParam.getTagInfos().size() > 0) {
            nl_len = rupayParam.getTagInfos().size();

            Logger2.debug("nl_size: {}", nl_len);
        }
        // At most 10 tag entries are sent. With 12 in the list, only the first 10 are converted;
        // with none, the array stays null.
        if (nl_len > 0) {
            if (nl_len > 10) {
                nl_len = 10;
            }
            prmacqkey_nls = new InnerRupayPRMACQKEY_NL[nl_len];
            for (int i = 0; i < nl_len; i++) {
                TagInfo rupayNl = rupayParam.getTagInfos().get(i);

                prmacqkey_nls[i] = new InnerRupayPRMACQKEY_NL();
                prmacqkey_nls[i].keyIndex = rupayNl.getTagId();

                System.arraycopy(rupayNl.getTagValue(), 0, prmacqkey_nls[i].keyData, 0, Math.min(rupayNl.getTagValue().length, prmacqkey_nls[i].keyData.length));
                System.arraycopy(rupayNl.getTagRaw(), 0, prmacqkey_nls[i].checkBytes, 0, Math.min(rupayNl.getTagRaw().length, prmacqkey_nls[i].checkBytes.length));

                Logger2.debug("prmacqkey_nls keyIndex: {}", prmacqkey_nls[i].keyIndex);
                Logger2.debug("prmacqkey_nls PRMacqKCV: {}", ByteUtils2.bytesToHex(prmacqkey_nls[i].checkBytes));
            }
        }

        Logger2.debug("commParam serviceId: {}", ByteUtils2.bytesToHex(commParam.commandCode));
        Logger2.debug("commParam serviceQualifier: {}", ByteUtils2.bytesToHex(commParam.header));
        Logger2.debug("commParam serviceDataLen: {}", commParam.flag);
        Logger2.debug("commParam serviceData: {}", ByteUtils2.bytesToHex(commParam.payload));
        if (prmacqkey_l != null) {
            Logger2.debug("prmacqkey_l PRMacqKCVPermanent: {}", ByteUtils2.bytesToHex(prmacqkey_l.indexBytes));
            Logger2.debug("prmacqkey_l PRMacqKCVTemporary: {}", ByteUtils2.bytesToHex(prmacqkey_l.checkBytes));
        }
        return emvCore.setRupayServiceParam(commParam, prmacqkey_l, prmacqkey_nls) == 1 ? 0 : -1;
    }

    @Override
    public void setRupayParameter(ConfigFlags rupayParameter) {
        if (rupayParameter != null) {
            emvCore.setRupayParameter(rupayParameter.getPrimaryFlag(), rupayParameter.getSecondaryFlag());
        }
    }

    @Override
    public void setRupayForceOnline(boolean isForceOnline) {
        EmvCore.setRupayForceOnline(isForceOnline);
    }

    /**
     * Activates the card for the current entry mode. If CpuCardRegistry already marks the slot
     * active, it returns true without touching the hardware. RF uses ddi_rf_activate; contact
     * powers slot 0 with a 64-byte ATR buffer. The registry is marked active only on status 0, and
     * the method returns true exactly when the status is 0.
     */
    private boolean powerOnCard() {
        Logger2.debug("准备激活卡片", new Object[0]);
        int status;

        if (contactless) {
            if (CpuCardRegistry.getInstance().isEnabled(SlotType.RF)) {
                Logger2.debug("RF卡片已激活", new Object[0]);

                return true;
            }

            Logger2.debug("RF卡片未激活，自动激活", new Object[0]);
            status = Ddi.ddi_rf_activate();
            Logger2.debug("激活{}", (status == 0 ? "成功" : "失败"));

            if (status == 0) {
                CpuCardRegistry.getInstance().setEnabled(SlotType.RF, true);
            }
        } else {
            if (CpuCardRegistry.getInstance().isEnabled(SlotType.ICC1)) {
                Logger2.debug("ICC卡片已上电", new Object[0]);

                return true;
            }

            Logger2.debug("ICC卡片未上电，自动上电", new Object[0]);
            byte[] atr = new byte[64];
            status = Ddi.ddi_iccpsam_poweron(0, atr);
            Logger2.debug("上电{}", (status == 0 ? "成功" : "失败"));
            Logger2.debug("ddi_iccpsam_poweron{}", status);
            Logger2.debug("ddi_iccpsam_poweron atr{}", ByteUtils2.bytesToHex(atr));

            if (status == 0) {
                CpuCardRegistry.getInstance().setEnabled(SlotType.ICC1, true);
            }
        }

        if (status != 0) {
            return false;
        }

        return true;
    }

    /**
     * Powers down the slot for the current entry mode and clears its registry flag, so the next
     * powerOnCard activates the card again. Contactless uses readerDevice when readerMode is OUTER
     * and otherwise removes, powers off and closes the RF field; contact powers off and closes
     * slot 0.
     */
    private void powerOffCard() {
        Logger2.debug("准备下电", new Object[0]);

        if (contactless) {
            Logger2.debug("非接卡槽关闭", new Object[0]);
            if (readerMode == AntennaLocation.OUTER) {
                readerDevice.powerOff();
            } else {
                Ddi.ddi_rf_remove();
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            }
            CpuCardRegistry.getInstance().setEnabled(SlotType.RF, false);
        } else {
            Logger2.debug("接触卡槽关闭", new Object[0]);
            Ddi.ddi_iccpsam_poweroff(0);
            Ddi.ddi_iccpsam_close(0);
            CpuCardRegistry.getInstance().setEnabled(SlotType.ICC1, false);
        }
    }

    /**
     * Track 2 for CONFIRM_CARD_NO: from the pinpad when enabled, otherwise tag 57 from kernel
     * data, otherwise tag 9F6B. The do/while(false) serves as a breakable block, so a missing 9F6B
     * skips to the return with null.
     */
    private String getTrack2() {
        if (pinpadEnabled) {
            return PinPadSupport.getTrack2(pinKeyType);
        }

        byte[] track2Data;
        String track2;
        do {
            track2 = null;
            track2Data = getTlv(new byte[]{(byte) 0x57}, DataSource.FROM_KERNEL);
            if (track2Data != null) {
                track2 = ByteUtils2.bytesToHex(track2Data).toUpperCase();
            } else {
                track2Data = getTlv(ByteUtils2.hexToBytes("9f6b"), DataSource.FROM_KERNEL);
                if (track2Data == null) {
                    break;
                }

                Logger2.info("call getTk2Ex PAYPASS MSD");

                track2 = ByteUtils2.bytesToHex(track2Data).toUpperCase();
            }
        } while (false);

        // Hex track 2 may end in one padding F nibble, which is dropped; only one trailing F is
        // removed, so "...D1234F" becomes "...D1234".
        if (track2 != null && track2.endsWith("F")) {
            track2 = track2.substring(0, track2.length() - 1);
        }

        return track2;
    }

    /**
     * Extended track 2 for getReaderParam. In contactless MSD mode it picks the source by the AID
     * in tag 4F: A000000004 reads tag 9F6B as hex, and A000000025 reads tag DF812B as ASCII text.
     * A missing tag or any other AID falls through to tag 57, as for contact cards.
     */
    private String getTrack2Ex() {
        Logger2.info("call getTk2Ex");

        byte[] track2Data;
        String track2;

        if (pinpadEnabled) {
            return PinPadSupport.getTrack2(pinKeyType);
        }

        if (contactless && getContactlessMode() == EmvKind.MSD) {
            byte[] aidData;

            do {
                aidData = getTlv(new byte[]{0x4f}, DataSource.FROM_KERNEL);
                if (aidData == null) {
                    break;
                }

                if (ByteUtils2.bytesToHex(aidData).toUpperCase().contains("A000000004")) {
                    track2Data = getTlv(ByteUtils2.hexToBytes("9f6b"), DataSource.FROM_KERNEL);
                    if (track2Data == null) {
                        break;
                    }

                    Logger2.info("call getTk2Ex PAYPASS MSD");

                    track2 = ByteUtils2.bytesToHex(track2Data).toUpperCase();

                    if (track2 != null && track2.endsWith("F")) {
                        track2 = track2.substring(0, track2.length() - 1);
                    }

                    return track2;
                } else if (ByteUtils2.bytesToHex(aidData).toUpperCase().contains("A000000025")) {
                    track2Data = getTlv(ByteUtils2.hexToBytes("df812b"), DataSource.FROM_KERNEL);
                    if (track2Data == null) {
                        break;
                    }

                    Logger2.info("call getTk2Ex EXPRESSPAY MSD");

                    // DF812B is treated as text: ';' and '?' are removed and '=' becomes 'D', so
                    // ";4111=1234?" turns into "4111D1234".
                    track2 = new String(track2Data).toUpperCase();
                    track2 = track2.replace(";", "");
                    track2 = track2.replace("?", "");
                    track2 = track2.replace("=", "D");

                    if (track2 != null && track2.endsWith("F")) {
                        track2 = track2.substring(0, track2.length() - 1);
                    }

                    return track2;
                }
            } while (false);
        }

        track2 = null;
        track2Data = getTlv(new byte[]{(byte) 0x57}, DataSource.FROM_KERNEL);
        if (track2Data != null) {
            track2 = ByteUtils2.bytesToHex(track2Data).toUpperCase();
            if (track2 != null && track2.endsWith("F")) {
                track2 = track2.substring(0, track2.length() - 1);
            }
        }

        return track2;
    }

    /**
     * Returns tag 5F34 from kernel data as an upper-case hex string, or null when the tag is
     * absent.
     */
    private String getPan() {
        byte[] panData = getTlv(new byte[]{(byte) 0x5f, (byte) 0x34}, DataSource.FROM_KERNEL);

        return panData == null ? null : ByteUtils2.bytesToHex(panData).toUpperCase();
    }

    /**
     * Encodes an AppConfig as one concatenated TLV hex string in a fixed tag order; parseAid reads
     * the same tags back. TACs are written as 10 hex digits (5 bytes), so 0x0010000000 becomes
     * 0010000000. Floor limit and threshold are hex padded to 8 digits, so 5000 becomes 00001388
     * (4 bytes).
     */
    private String buildAidTlv(AppConfig tmp) {
        StringBuilder aid = new StringBuilder();

        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("9f06", ByteUtils2.hexToBytes(tmp.getAid()))));

        byte[] asi = new byte[1];
        asi[0] = (byte) tmp.getAsi();
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df01", asi)));

        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("9f09", ByteUtils2.hexToBytes(tmp.getAppVersion()))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df11", ByteUtils2.hexToBytes(String.format(Locale.ENGLISH, "%010X", tmp.getTacDenial())))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df12", ByteUtils2.hexToBytes(String.format(Locale.ENGLISH, "%010X", tmp.getTacOnline())))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df13", ByteUtils2.hexToBytes(String.format(Locale.ENGLISH, "%010X", tmp.getTacDefault())))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("9f1b",
                ByteUtils2.hexToBytes(padLeft(Integer.toHexString((int) tmp.getFloorLimit()), 8, '0')))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df15",
                ByteUtils2.hexToBytes(padLeft(Integer.toHexString(tmp.getThresholdValue()), 8, '0')))));

        byte[] tmp1 = new byte[1];
        // Percentages and the risk flag are cast to one byte each, so values above 255 keep only
        // their low 8 bits.
        tmp1[0] = (byte) tmp.getMaxPercent();
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df16", tmp1)));

        tmp1 = new byte[1];
        tmp1[0] = (byte) tmp.getTargetPercent();
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df17", tmp1)));

        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df14", ByteUtils2.hexToBytes(tmp.getDdol()))));

        tmp1 = new byte[1];
        tmp1[0] = (byte) tmp.getRiskFlag();
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df18", tmp1)));

        // The four amounts are written as 12 decimal digits, so 1500 becomes 000000001500, which
        // is 6 bytes once hex-decoded. A value longer than 12 digits gives a longer field.
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("9f7b",
                ByteUtils2.hexToBytes(String.format(Locale.ENGLISH, "%012d", tmp.getMaxAmount())))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df21",
                ByteUtils2.hexToBytes(String.format(Locale.ENGLISH, "%012d", tmp.getCvmLimit())))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df20",
                ByteUtils2.hexToBytes(String.format(Locale.ENGLISH, "%012d", tmp.getOfflineLimit())))));
        aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df19",
                ByteUtils2.hexToBytes(String.format(Locale.ENGLISH, "%012d", tmp.getContactlessLimit())))));

        // df22 and df23 are written only when set. df23 holds the entry-mode ordinal, which
        // parseAid reads back as 1 for contact, 2 for contactless, and anything else for both.
        if (tmp.getExtra() != null) {
            aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df22", ByteUtils2.hexToBytes(tmp.getExtra()))));
        }

        if (tmp.getEntryMode() != null) {
            tmp1 = new byte[1];
            tmp1[0] = (byte) tmp.getEntryMode().ordinal();

            aid.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df23", tmp1)));
        }

        return aid.toString().toUpperCase();
    }

    /**
     * Left-pads with flag up to len characters. Input that is already at least len long is
     * returned unchanged, and null counts as empty. padLeft("123", 6, '0') gives "000123".
     */
    private String padLeft(String in, int len, char flag) {
        if (in != null && in.length() >= len) {
            return in;
        }

        StringBuilder str = new StringBuilder(in != null ? in : "");

        while (str.length() < len) {
            str.insert(0, flag);
        }

        return str.toString();
    }

    /**
     * Encodes a CardInfo2 as CAPK TLV hex in a fixed tag order, using its getters as they stand:
     * card number to 9F06, card format to 9F22, expiry to DF05, slot number to DF06, retry count
     * to DF07, track 2 data to DF02, track 3 data to DF04 and holder name to DF03. parseCapk
     * reverses the same mapping.
     */
    private String buildCapkTlv(com.dorvovan.oaf.apiv3.emv.CardInfo2 tmp) {
        StringBuilder capk = new StringBuilder();

        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("9f06", ByteUtils2.hexToBytes(tmp.getCardNumber()))));

        byte[] index = new byte[1];
        index[0] = (byte) tmp.getCardFormat();
        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("9f22", index)));
        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df05", ByteUtils2.hexToBytes(tmp.getExpiryDate()))));

        byte[] algo = new byte[1];
        algo[0] = (byte) tmp.getSlotNumber();
        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df06", algo)));

        byte[] hashAlgo = new byte[1];
        hashAlgo[0] = (byte) tmp.getRetryCount();
        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df07", hashAlgo)));

        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df02", ByteUtils2.hexToBytes(tmp.getTrack2Data()))));
        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df04", ByteUtils2.hexToBytes(tmp.getTrack3Data()))));
        capk.append(ByteUtils2.bytesToHex(TlvCodec.encodeTlv("df03", ByteUtils2.hexToBytes(tmp.getHolderName()))));

        return capk.toString().toUpperCase();
    }

    /**
     * Applies only to contactless with the transit kernel flag set. If tag 4F contains one of the
     * four listed AID prefixes, tag 9F66 is read, bit 0 of its first byte is set and the value is
     * written back with setTlv, so 36 00 40 00 becomes 37 00 40 00. A missing 4F or 9F66, or any
     * other AID, leaves the kernel data unchanged.
     */
    private void applyTransitTtq() {
        Log.d("EmvTransit", "isContactlessTransitKernel:" + contactlessTransitKernel);
        if (contactless && contactlessTransitKernel) {
            byte[] aidData;

            do {
                aidData = getTlv(new byte[]{0x4f}, DataSource.FROM_KERNEL);
                if (aidData == null) {
                    break;
                }

                if (ByteUtils2.bytesToHex(aidData).toUpperCase().contains("A000000003") ||
                        ByteUtils2.bytesToHex(aidData).toUpperCase().contains("A000000099") ||
                        ByteUtils2.bytesToHex(aidData).toUpperCase().contains("A000000098") ||
                        ByteUtils2.bytesToHex(aidData).toUpperCase().contains("A0000001211010")) {
                    aidData = getTlv(ByteUtils2.hexToBytes("9F66"), DataSource.FROM_KERNEL);
                    if (aidData == null) {
                        break;
                    }
                    Log.d("EmvTransit", "SetPayWaveTransitKernel, TTQ" + ByteUtils2.bytesToHex(aidData));
                    // set the lowest bit of the first TTQ byte for the transit kernel
                    aidData[0] |= 1;
                    Log.d("EmvTransit", "SetPayWaveTransitKernel, TTQ" + ByteUtils2.bytesToHex(aidData));
                    setTlv(ByteUtils2.hexToBytes("9F66"), aidData);
                    return;
                }
            } while (false);
        }
    }

    /**
     * Reverses buildAidTlv for one stored AID. Each tag found sets its field, and a missing tag
     * leaves the default. TACs, floor limit, threshold, percentages and risk flag are parsed as
     * hex, and the four amounts as decimal, so 000000001500 under 9F7B gives 1500. Only the first
     * value found for each tag is used.
     */
    private AppConfig parseAid(String aidM) {
        AppConfig aid = new AppConfig();
        List<String> values;

        values = TlvCodec.findTlvValues(aidM, "9f06");
        if (!values.isEmpty()) {
            aid.setAid(values.get(0));
        }

        values = TlvCodec.findTlvValues(aidM, "df01");
        if (!values.isEmpty()) {
            aid.setAsi(Integer.valueOf(values.get(0)).intValue());
        }

        values = TlvCodec.findTlvValues(aidM, "9f09");
        if (!values.isEmpty()) {
            aid.setAppVersion(values.get(0));
        }

        values = TlvCodec.findTlvValues(aidM, "df11");
        if (!values.isEmpty()) {
            aid.setTacDenial(Long.parseLong(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "df12");
        if (!values.isEmpty()) {
            aid.setTacOnline(Long.parseLong(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "df13");
        if (!values.isEmpty()) {
            aid.setTacDefault(Long.parseLong(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "9f1b");
        if (!values.isEmpty()) {
            aid.setFloorLimit((long) Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "df15");
        if (!values.isEmpty()) {
            aid.setThresholdValue(Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "df16");
        if (!values.isEmpty()) {
            aid.setMaxPercent(Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "df17");
        if (!values.isEmpty()) {
            aid.setTargetPercent(Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "df14");
        if (!values.isEmpty()) {
            aid.setDdol(values.get(0));
        }

        values = TlvCodec.findTlvValues(aidM, "df18");
        if (!values.isEmpty()) {
            aid.setRiskFlag(Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(aidM, "9f7b");
        if (!values.isEmpty()) {
            aid.setMaxAmount(Long.valueOf(values.get(0)).longValue());
        }

        values = TlvCodec.findTlvValues(aidM, "df21");
        if (!values.isEmpty()) {
            aid.setCvmLimit(Long.valueOf(values.get(0)).longValue());
        }

        values = TlvCodec.findTlvValues(aidM, "df20");
        if (!values.isEmpty()) {
            aid.setOfflineLimit(Long.valueOf(values.get(0)).longValue());
        }

        values = TlvCodec.findTlvValues(aidM, "df19");
        if (!values.isEmpty()) {
            aid.setContactlessLimit(Long.valueOf(values.get(0)).longValue());
        }

        values = TlvCodec.findTlvValues(aidM, "df22");
        if (!values.isEmpty()) {
            aid.setExtra(values.get(0));
        }

        values = TlvCodec.findTlvValues(aidM, "df23");
        if (!values.isEmpty()) {
            int mode = Integer.parseInt(values.get(0), 16);

            if (mode == 0x01) {
                aid.setEntryMode(AidEntryMode.AID_ENTRY_CONTACT);
            } else if (mode == 0x02) {
                aid.setEntryMode(AidEntryMode.AID_ENTRY_CONTACTLESS);
            } else {
                aid.setEntryMode(AidEntryMode.AID_ENTRY_CONTACT_CONTACTLESS);
            }
        }

        return aid;
    }

    /**
     * Reverses buildCapkTlv. 9F22, DF06 and DF07 are parsed as hex integers and the other tags
     * kept as hex strings. A missing tag leaves the default, and only the first value of each tag
     * is used.
     */
    private com.dorvovan.oaf.apiv3.emv.CardInfo2 parseCapk(String key) {
        com.dorvovan.oaf.apiv3.emv.CardInfo2 capk = new com.dorvovan.oaf.apiv3.emv.CardInfo2();
        List<String> values;

        values = TlvCodec.findTlvValues(key, "9f06");
        if (!values.isEmpty()) {
            capk.setCardNumber(values.get(0));
        }

        values = TlvCodec.findTlvValues(key, "9f22");
        if (!values.isEmpty()) {
            capk.setCardFormat(Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(key, "df05");
        if (!values.isEmpty()) {
            capk.setExpiryDate(values.get(0));
        }

        values = TlvCodec.findTlvValues(key, "df06");
        if (!values.isEmpty()) {
            capk.setSlotNumber(Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(key, "df07");
        if (!values.isEmpty()) {
            capk.setRetryCount(Integer.parseInt(values.get(0), 16));
        }

        values = TlvCodec.findTlvValues(key, "df02");
        if (!values.isEmpty()) {
            capk.setTrack2Data(values.get(0));
        }

        values = TlvCodec.findTlvValues(key, "df04");
        if (!values.isEmpty()) {
            capk.setTrack3Data(values.get(0));
        }

        values = TlvCodec.findTlvValues(key, "df03");
        if (!values.isEmpty()) {
            capk.setHolderName(values.get(0));
        }

        return capk;
    }

    /**
     * Translates a kernel status into this API's codes. The listed success codes, such as 1 or
     * 202, give 0, and 203 and 303 give -8019, the online request. 201, 211 and 301 give -8002
     * when inputRequired, else -8006 when emv, else -8007. Each listed negative code has a fixed
     * error, so -314 and -213 both give -8014, and any unlisted value gives -1.
     */
    private int mapResultCode(int in, boolean emv, boolean inputRequired) {
        int ret;

        switch (in) {
            case -326:
            case 1:
            case 202:
            case 208:
            case 209:
            case 210:
            case 212:
            case 213:
            case 214:
            case 302:
            case 304:
                ret = 0;
                break;
            case -325:
            case -242:
            case -109:
                ret = -8027;
                break;
            case -401:
                ret = -8031;
                break;
            case -321:
            case -301:
            case -229:
                ret = -8025;
                break;
            case -319:
                ret = -8001;
                break;
            case -308:
                ret = -8012;
                break;
            case -307:
            case -306:
            case -305:
                ret = -8009;
                break;
            case -304:
            case -302:
                ret = -8021;
                break;
            case -303:
                ret = -8028;
                break;
            case -231:
                ret = -8015;
                break;
            case -331:
                ret = -8030;
                break;
            case -330:
                ret = -8032;
                break;
            case -329:
                ret = -8033;
                break;
            case -316:
                ret = -8024;
                break;
            case -315:
                ret = -8013;
                break;
            case -314:
                ret = -8014;
                break;
            case -313:
                ret = -8029;
                break;
            case -312:
                ret = -8010;
                break;
            case -311:
                ret = -8020;
                break;
            case -310:
                ret = -8021;
                break;
            case -225:
                ret = -8017;
                break;
            case -224:
                ret = -8016;
                break;
            case -223:
                ret = -8001;
                break;
            case -222:
            case -219:
                ret = -8021;
                break;
            case -221:
                ret = -8028;
                break;
            case -220:
                ret = -8025;
                break;
            case -215:
                ret = -8024;
                break;
            case -214:
                ret = -8013;
                break;
            case -213:
                ret = -8014;
                break;
            case -212:
                ret = -8029;
                break;
            case -211:
                ret = -8010;
                break;
            case -210:
                ret = -8020;
                break;
            case -209:
                ret = -8021;
                break;
            case -207:
                ret = -8012;
                break;
            case -206:
            case -205:
            case -204:
                ret = -8009;
                break;
            case -203:
                ret = -8021;
                break;
            case -202:
                ret = -8025;
                break;
            case 203:
            case 303:
                ret = -8019;
                break;
            case 201:
            case 211:
            case 301:
                if (inputRequired) {
                    ret = -8002;
                } else if (emv) {
                    ret = -8006;
                } else {
                    ret = -8007;
                }
                break;
            default:
                ret = -1;
                break;
        }

        Logger2.debug("resultFliter in {} out {}", in, ret);

        return ret;
    }

    // TVR byte 5 bits 0x30 (script failed before or after final GENERATE AC) and TSI bit 0x04 (script processing performed)
    private boolean hasScriptFailure() {
        // Both tags are read from kernel data, not from the card, and both conditions must hold.
        // With TVR byte 5 at 0x20 and TSI byte 1 at 0xE4, both 0x20 & 0x30 and 0xE4 & 0x04 are
        // non-zero, so the result is true. If either tag is absent, the result is false.
        boolean result = false;
        byte[] ret;

        if ((ret = emvCore.getIccReadTLV(new byte[]{(byte) 0x95}, false)) != null) {
            result = (ret[4] & 0x30) != 0;
        }

        if (result) {
            result = false;

            if ((ret = emvCore.getIccReadTLV(new byte[]{(byte) 0x9B}, false)) != null) {
                result = (ret[0] & 0x04) == 0x04;
            }
        }

        return result;
    }

    /**
     * Converts the TransactionConfig into the kernel's EmvTransData. As a side effect it sets
     * transAmount, unionPayQpsSupported and unionPayQpsLimit for this transaction. Empty string
     * fields leave their kernel fields at the defaults.
     */
    private EmvTransData buildTransData(TransactionConfig config) {
        EmvTransData trans = new EmvTransData();

        // A null process flow leaves processFlow at its default. EMV_PROCESS_FLOW_READ_APPDATA gives
        // 1, and every other value gives 0.
        if (config.getProcessFlow() != null) {
            switch (config.getProcessFlow()) {
                case EMV_PROCESS_FLOW_STANDARD:
                    trans.processFlow = 0;
                    break;
                case EMV_PROCESS_FLOW_READ_APPDATA:
                    trans.processFlow = 1;

                    break;
                default:
                    trans.processFlow = 0;

                    break;
            }
        }

        if (!TextUtils.isEmpty(config.getTransactionRef())) {
            // Padded to 8 hex digits and then decoded, so "123" becomes 00 00 01 23.
            trans.transactionRef = ByteUtils2.hexToBytes(padLeft(config.getTransactionRef(), 8, '0'));
        }

        if (!TextUtils.isEmpty(config.getMerchantName())) {
            // Unlike the reference, the 12-digit value is sent as ASCII bytes rather than
            // hex-decoded: "1500" becomes the 12 characters 000000001500.
            trans.amount = padLeft(config.getMerchantName(),
                    12, '0').getBytes();
            // The same 12-digit value is kept for the QPS limit comparison in isUnionPayQpsNoCvm.
            // If this value is empty, transAmount stays unset for this transaction.
            transAmount = padLeft(config.getMerchantName(), 12, '0');

        }

        if (!TextUtils.isEmpty(config.getCurrencyCode())) {
            trans.currencyCode = padLeft(config.getCurrencyCode(),
                    12, '0').getBytes();
        }

        if (!TextUtils.isEmpty(config.getTransactionDate())) {
            // Date and time are padded to 6 hex digits and decoded to 3 bytes, so "93015" becomes
            // 09 30 15.
            trans.transactionDate = ByteUtils2.hexToBytes(padLeft(config.getTransactionDate(), 6, '0'));
        }

        if (!TextUtils.isEmpty(config.getTransactionTime())) {
            trans.transactionTime = ByteUtils2.hexToBytes(padLeft(config.getTransactionTime(), 6, '0'));
        }

        if (config.getExtraData() != null) {
            // Extra data is cut to its first 40 bytes; shorter data is copied whole.
            int extraLen = Math.min(config.getExtraData().length, 40);
            trans.extraData = Arrays.copyOfRange(config.getExtraData(), 0, extraLen);
        }

        if (!TextUtils.isEmpty(config.getLanguage())) {
            trans.language = padLeft(config.getLanguage(), 15, '0').getBytes();
        }

        if (!TextUtils.isEmpty(config.getReferenceNumber())) {
            trans.referenceNumber = padLeft(config.getReferenceNumber(),
                    8, '0').getBytes();
        }

        trans.transactionType = config.getTransactionType();
        trans.baseFlag = 0;
        // entryMode is the ordinal of the terminal entry-mode enum, so reordering that enum
        // changes the value the kernel receives.
        trans.entryMode = (byte) config.getTerminalInfo().ordinal();
        trans.qpsEnabled = (byte) (config.getQpsEnabled() ? 1 : 0);
        trans.auxFlag = 0;
        // optionMask stays 0 without EmvOptions and becomes 0xFF when options are given.
        trans.optionMask = 0;

        if (!TextUtils.isEmpty(config.getAccountType())) {
            trans.accountType = padLeft(config.getAccountType(),
                    3, '0').getBytes();
        }

        if (!TextUtils.isEmpty(config.getMerchantCategory())) {
            trans.merchantCategory = padLeft(config.getMerchantCategory(),
                    3, '0').getBytes();
        }

        EmvOptions options = config.getPinPolicy();

        if (options != null) {
            // Each option becomes 1 or 0 in the field it is assigned to, with the names as they
            // stand. isManualEntry also enables the QPS check, and a non-empty getMerchantHint,
            // padded to 12 digits, replaces the all-zero limit.
            trans.onlineCheck = (byte) (options.isForceOnline() ? 1 : 0);
            trans.pinRequired = (byte) (options.isCdaEnabled() ? 1 : 0);
            trans.optionFlag = 0;
            trans.optionMask = (byte) 0xFF;
            trans.signatureRequired = (byte) (options.isPartialAuth() ? 1 : 0);

            unionPayQpsSupported = options.isManualEntry();

            if (!TextUtils.isEmpty(options.getMerchantHint())) {
                unionPayQpsLimit = padLeft(options.getMerchantHint(),
                        12, '0');
            }
        }

        OperationResult or = config.getContactlessMode();

        // A null OperationResult, ResultInfo or ConfigToggle leaves its kernel fields at their
        // defaults. Non-empty messages are padded to 12 characters and sent as ASCII.
        if (or != null) {
            trans.operationSuccess = (byte) (or.isSuccess() ? 1 : 0);

            if (!TextUtils.isEmpty(or.getMessage())) {
                trans.operationMessage = padLeft(or.getMessage(), 12, '0').getBytes();
            }
        }

        ResultInfo ri = config.getCvmMode();

        if (ri != null) {
            trans.resultInfoEnabled = (byte) (ri.isSuccess() ? 1 : 0);

            if (!TextUtils.isEmpty(ri.getMessage())) {
                trans.resultInfoValue = padLeft(ri.getMessage(), 12, '0').getBytes();
            }
        }

        ConfigToggle ct = config.getKernelId();

        if (ct != null) {
            trans.kernelIdEnabled = (byte) (ct.isEnabled() ? 1 : 0);
        }

        trans.cdaRequired = (byte) (config.getCdaRequired() ? 1 : 0);
        trans.emvSupported = (byte) (config.getEmvSupported() ? 1 : 0);

        return trans;
    }

    /**
     * Decides whether cardholder verification can be skipped. It applies only to contactless, and
     * tag 4F from kernel data must contain A000000333. It returns true when the first byte of tag
     * 9F27 is 0x40, or when the AID contains one of the two longer listed values, the QPS flag is
     * on and the amount string does not exceed the limit.
     */
    private boolean isUnionPayQpsNoCvm() {
        boolean ret = false;
        byte[] value;

        if (!contactless) {
            return false;
        }

        value = emvCore.getIccReadTLV(new byte[]{0x4F}, false);
        if (value == null) {
            return false;
        }

        Logger2.debug("4f {}", ByteUtils2.bytesToHex(value));
        Logger2.debug("mTransAmount {}", transAmount);
        Logger2.debug("mUnionPayConactlessQpsLimit {}",
                unionPayQpsLimit);
        Logger2.debug("mIsSupportUnionPayConactlessQps {}",
                unionPayQpsSupported);

        if ((ByteUtils2.bytesToHex(value).toUpperCase().contains("A000000333"))) {
            byte[] tacValue = emvCore.getIccReadTLV(new byte[]{(byte) 0x9f, 0x27}, false);

            if (tacValue != null && tacValue[0] == 0x40) {
                Logger2.debug("offline approve, do not need cvm ", new Object[0]);

                ret = true;
            } else {
                if ((ByteUtils2.bytesToHex(value).toUpperCase().contains("A000000333010102")
                        || ByteUtils2.bytesToHex(value).toUpperCase().contains("A000000333010103"))
                        && (unionPayQpsSupported)) {
                    // Both strings are zero-padded to 12 digits, so string order matches numeric
                    // order. 000000001500 against a limit of 000000003000 passes, and with the
                    // default 000000000000 only a zero amount passes. A null transAmount fails.
                    if (transAmount != null && transAmount.compareToIgnoreCase(unionPayQpsLimit) <= 0) {
                        Logger2.debug("UPI Qps free pwd", new Object[0]);
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Kernel codes 1 to 10 map to the CvmResult values listed. 0 and any other value give
     * EMV_CVMR_NA.
     */
    private CvmResult getContactlessCvmResult() {
        CvmResult cvmResult;

        int status = emvCore.getEmvContactlessCvmResult();

        switch (status) {
            case 1:
                cvmResult = CvmResult.EMV_CVMR_NOCVM;
                break;
            case 2:
                cvmResult = CvmResult.EMV_CVMR_SIGNATURE;
                break;
            case 3:
                cvmResult = CvmResult.EMV_CVMR_ONLINEPIN;
                break;
            case 4:
                cvmResult = CvmResult.EMV_CVMR_CONFVERIFIED;
                break;
            case 5:
                cvmResult = CvmResult.EMV_CVMR_CDCVM;
                break;
            case 6:
                cvmResult = CvmResult.EMV_CVMR_OFFLINEPIN_PLAINTEXT;
                break;
            case 7:
                cvmResult = CvmResult.EMV_CVMR_OFFLINEPIN_ENCIPHER;
                break;
            case 8:
                cvmResult = CvmResult.EMV_CVMR_OFFLINEPIN_PLAINTEXT_SIGNATURE;
                break;
            case 9:
                cvmResult = CvmResult.EMV_CVMR_OFFLINEPIN_ENCIPHER_SIGNATURE;
                break;
            case 0x0A:
                cvmResult = CvmResult.EMV_CVMR_SKIP_CVM;
                break;
            case 0:
            default:
                cvmResult = CvmResult.EMV_CVMR_NA;
                break;
        }

        Logger2.debug("getEmvContactlessCvmResultEnum {}", cvmResult);
        return cvmResult;
    }

    /**
     * Receives the kernel's events during runEmvProcessFlow. When cancelled is set, each handler
     * answers the kernel at once with a negative or empty response so the flow can end; otherwise
     * it wraps the event in a ProcessRequest for handleRequest. The app later answers through the
     * onSet...Response method that calls the same emvCore response.
     */
    private EmvCore.EmvCallback kernelListener = new EmvCore.EmvCallback() {

        @Override
        public void onAmountRequest() {
            Logger2.info("call onRequestAmount");

            // On cancel the amount is answered with null. Otherwise REQUEST_AMOUNT reaches
            // handleRequest, which makes no callback for it.
            if (cancelled) {
                emvCore.onAmountResponse(null);
            } else {
                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.REQUEST_AMOUNT;
                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onCardInfoRequest(TransactionData record) {
            Logger2.info("call onSelApp");

            // On cancel, -1 declines the selection. Otherwise the app's choice arrives through
            // onSetSelAppResponse.
            if (cancelled) {
                emvCore.onSetSelAppResponse(-1);
            } else {
                List<EmvTlvRecord> items = new ArrayList<EmvTlvRecord>();

                // Each CryptoBlock is copied field by field into an EmvTlvRecord as paired here,
                // getData to tagBytes, getStatus to typeCode and so on. The app receives the
                // names, these items and the enabled flag.
                for (CryptoBlock src : record.getItems()) {
                    EmvTlvRecord dest = new EmvTlvRecord();

                    dest.tagBytes = src.getData();
                    dest.typeCode = src.getStatus();
                    dest.valueBytes = src.getCipher();
                    dest.flags = src.getMode();
                    dest.lengthBytes = src.getIv();

                    items.add(dest);
                }

                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.SELECT_APP;
                processRequest.names = record.getNames();
                processRequest.items = items;
                processRequest.enabled = record.isEnabled();

                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onRefer() {
            Logger2.info("call onConfirmEcSwitch");

            // On cancel the switch is declined. Otherwise handleRequest confirms it with true
            // without involving the app.
            if (cancelled) {
                emvCore.onConfirmEcSwitchResponse(false);
            } else {
                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.CONFIRM_EC_SWITCH;
                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onCardNoRequest(Label record) {
            Logger2.info("call onConfirmCardNo");

            if (cancelled) {
                emvCore.onConfirmResponse(false);
            } else {
                // The card info is filled through the declared fields "uid", "cardNo", "atr",
                // "track3", "track2" and "active" of CardInfo2. If a field is missing, the
                // exception is printed and no CONFIRM_CARD_NO request is sent.
                try {
                    CardInfo2 cardInfo2 = new CardInfo2();
                    Class<?> cardClass = CardInfo2.class;
                    Field field = cardClass.getDeclaredField("uid");

                    field.setAccessible(true);
                    field.set(cardInfo2, record.getLabel());
                    field.setAccessible(false);

                    // getTrack2 is read once and reused for the card number, service code and
                    // expiry, so all three come from the same source.
                    String track2 = getTrack2();
                    field = cardClass.getDeclaredField("cardNo");
                    field.setAccessible(true);
                    field.set(cardInfo2, track2);
                    field.setAccessible(false);

                    field = cardClass.getDeclaredField("atr");
                    field.setAccessible(true);
                    field.set(cardInfo2, getPan());
                    field.setAccessible(false);

                    field = cardClass.getDeclaredField("track3");
                    field.setAccessible(true);
                    field.set(cardInfo2, TrackParser.getServiceCode(track2));
                    field.setAccessible(false);

                    field = cardClass.getDeclaredField("track2");
                    field.setAccessible(true);
                    field.set(cardInfo2, TrackParser.getExpiryDate(track2));
                    field.setAccessible(false);

                    field = cardClass.getDeclaredField("active");
                    field.setAccessible(true);
                    field.set(cardInfo2, true);
                    field.setAccessible(false);

                    ProcessRequest processRequest = new ProcessRequest();

                    processRequest.step = ProcessStep.CONFIRM_CARD_NO;
                    processRequest.cardInfo = cardInfo2;

                    handleRequest(processRequest, callback);
                } catch (IllegalAccessException | NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAmountInput(DeviceConfig record) {
            Logger2.info("call onCardHolderInputPin");

            if (cancelled) {
                emvCore.onOptionalResponse(false, false);
            } else {
                // When isUnionPayQpsNoCvm holds, the PIN step is answered with (true, true)
                // directly and the app is never asked.
                if (isUnionPayQpsNoCvm()) {
                    emvCore.onOptionalResponse(true, true);

                    return;
                }

                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.REQUEST_INPUT_PIN;
                // flag is true when the record height is 0, and pinLength is the record width.
                processRequest.flag = record.getHeight() == 0;
                processRequest.pinLength = record.getWidth();

                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onSelectionRequest(NamePair record) {
            Logger2.info("call onCertVerify");

            if (cancelled) {
                emvCore.onDecisionResponse(false);
            } else {
                // CONFIRM_CERT is answered true inside handleRequest without a callback to the
                // app.
                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.CONFIRM_CERT;
                processRequest.certFirst = record.getFirst();
                processRequest.certSecond = record.getSecond();

                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onByteRequest(StatusByte record) {
            Logger2.info("call onReadCardAgain");

            if (cancelled) {
                emvCore.onFlagResponse(false);
            } else {
                // READ_CARD_AGAIN powers the card off and asks the app for the amount.
                // onSetContactlessTapCardResponse powers the card on again and answers through
                // onFlagResponse.
                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.READ_CARD_AGAIN;
                processRequest.flagByte = record.getFlag();

                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onPinEntry() {
            Logger2.info("call onAfterFinalSelectedApp");

            // On cancel, onBoolResponse gets false. Otherwise the app is told through
            // onProcessFinish and answers through onSetTransInitBeforeGPOResponse, which sends
            // true.
            if (cancelled) {
                emvCore.onBoolResponse(false);
            } else {
                ProcessRequest processRequest = new ProcessRequest();
                processRequest.step = ProcessStep.AFTER_FINAL_SELECTED_APP;

                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onIntSelection(int data) {
            Logger2.info("call onPrompt");

            // The prompt code goes through handleRequest's PROMPT mapping, and onSetPromptResponse
            // answers with onChoiceResponse.
            if (cancelled) {
                emvCore.onChoiceResponse(false);
            } else {
                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.PROMPT;
                processRequest.promptCode = data;

                handleRequest(processRequest, callback);
            }
        }

        @Override
        public void onCancel() {
            Logger2.info("call onRemoveCard");

            // On cancel the removal is acknowledged at once. Otherwise the app answers through
            // onSetRemoveCardResponse.
            if (cancelled) {
                emvCore.onAcknowledge();
            } else {
                ProcessRequest processRequest = new ProcessRequest();

                processRequest.step = ProcessStep.REMOVE_CARD;
                handleRequest(processRequest, callback);
            }
        }
    };

    /**
     * Holds one kernel event for handleRequest. Only the fields its step uses are filled; the rest
     * keep Java defaults.
     */
    private class ProcessRequest {
        ProcessStep step;
        List<String> names;
        List<EmvTlvRecord> items;
        boolean enabled;
        CardInfo2 cardInfo;
        boolean flag;
        int pinLength;
        String certFirst;
        String certSecond;
        int resultCode;
        byte flagByte;
        int promptCode;
        EmvOutcome outcome;

        private ProcessRequest() {
        }
    }

    /**
     * Steps handleRequest switches on. Each request built in this class sets exactly one.
     */
    enum ProcessStep {
        REQUEST_AMOUNT,
        SELECT_APP,
        CONFIRM_EC_SWITCH,
        CONFIRM_CARD_NO,
        REQUEST_INPUT_PIN,
        CONFIRM_CERT,
        REQUEST_ONLINE,
        READ_CARD_AGAIN,
        AFTER_FINAL_SELECTED_APP,
        PROCESS_FINISH,
        PROMPT,
        REMOVE_CARD
    }

    /**
     * Directory under the app's files dir that holds the per-appId kernel parameter directories.
     */
    private static final String EMV_DIR = "emv";
}
