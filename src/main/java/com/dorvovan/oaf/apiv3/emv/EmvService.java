/*
 * Adapts the callback-driven EmvL2 kernel to the LegacyEmvCallback API. Transaction, log and
 * balance jobs are posted to a single HandlerThread. Each job activates the card, runs the kernel
 * flow, and maps the kernel result to an API code; a PROCESS_FINISH dispatch then closes the card.
 * During a flow, kernel prompts arrive at the EmvL2.EmvListener and become EmvRequest objects that
 * dispatchRequest hands to the caller. The caller answers through the matching set...Response
 * method. A volatile cancel flag is checked at every prompt and dispatch, while AID, CAPK and
 * reader-limit tables are encoded and loaded into the kernel synchronously.
 */
package com.dorvovan.oaf.apiv3.emv;

import app.model.CryptoBlock;
import app.model.DeviceConfig;
import app.model.Label;
import app.model.NamePair;
import app.model.StatusByte;
import app.model.TransactionData;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.FileUtils;
import com.dorvovan.common.Logger2;
import com.dorvovan.common.TlvCodec;
import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.EmvTransData;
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

/**
 * Per-run state such as callback, isPicc, transAmount and the QPS limit lives in instance fields
 * that each posted job overwrites, so jobs posted back to back see them in posting order on the
 * one handler thread.
 */
class EmvService implements LegacyEmvKernel {

    private static final String TAG = "emv";

    private final String serviceName = "EmvService";

    /**
     * Chooses closeCard's contactless power-off path. Only setReaderType assigns it, so until that
     * is called it stays null and closeCard uses the Ddi RF calls.
     */
    private AntennaLocation readerType;

    /**
     * True for a contactless card. It is set at the start of each posted job and read later by
     * activateCard, closeCard, needsNoCvm, getTrack2 and buildReaderCardInfo.
     */
    private boolean isPicc;
    /**
     * Copied from KernelConfig.getCdcvmAllowed in startProcess and handed to mapResultCode, where
     * it picks -8006 over -8007 for kernel codes 201, 211 and 301 outside QPASS mode.
     */
    private boolean forceOnline;
    /**
     * Created anew by every setReaderType call. It is used for APDU exchange and power-off only
     * when readerType is OUTER.
     */
    private ComCardReader outerReader;
    /**
     * Zero-padded amount of at least twelve digits. It is set by toTransData or
     * setRequestAmountResponse and compared as text against unionPayQpsLimit in needsNoCvm.
     */
    private String transAmount;
    private boolean supportsUnionPayQps = false;
    /**
     * Written from caller threads by the start and cancel methods, and read on the handler thread
     * and inside the listener methods. Being volatile makes a cancel visible to a flow that is
     * already running.
     */
    private volatile boolean cancelled;
    /**
     * Twelve-digit text limit for the no-CVM shortcut. With the default of all zeros, only an
     * amount of all zeros passes the comparison in needsNoCvm.
     */
    private String unionPayQpsLimit = "000000000000";
    /**
     * Comes from KernelConfig.getCallback and is passed to PinPadSupport.getTrack2 whenever
     * usePinpad is set.
     */
    private Listener pinpadKey = null;
    /**
     * Receiver of the current run, replaced by each posted job. cancelAndReset clears it, after
     * which dispatchRequest silently drops every request until a new job sets it again.
     */
    private LegacyEmvCallback callback;
    /**
     * Each method handles one kernel prompt. When cancelled, it answers the kernel at once with a
     * refusing value instead of asking the caller. Otherwise it wraps the prompt in an EmvRequest
     * for dispatchRequest, and the caller's answer comes back through the paired set...Response
     * method. For example, onStart pairs with setRequestAmountResponse and onStringResult, and
     * onCancel pairs with setRemoveCardResponse and onGResult.
     */
    private EmvL2.EmvListener kernelCallback = new EmvL2.EmvListener() {
        @Override
        public void onStart() {
            Logger2.debug("call onRequestAmount");
            if (cancelled) {
                kernel.onStringResult(null);
            } else {
                // The caller answers through setRequestAmountResponse, which also keeps a padded
                // copy of the amount for needsNoCvm before passing the raw input to the kernel.
                EmvRequest req = new EmvRequest();
                req.step = Step.REQUEST_AMOUNT;
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onTransStart(TransactionData data) {
            Logger2.debug("call onSelApp");
            if (cancelled) {
                kernel.onIntResult(-1);
            } else {
                // Each CryptoBlock is copied field by field into an EmvTlvRecord: data to
                // tagBytes, status to typeCode, cipher to valueBytes, mode to flags and iv to
                // lengthBytes. The chosen index returns through setSelAppResponse to onIntResult.
                List<EmvTlvRecord> items = new ArrayList<>();

                for (CryptoBlock item : data.getItems()) {
                    EmvTlvRecord record = new EmvTlvRecord();
                    record.tagBytes = item.getData();
                    record.typeCode = item.getStatus();
                    record.valueBytes = item.getCipher();
                    record.flags = item.getMode();
                    record.lengthBytes = item.getIv();
                    items.add(record);
                }

                EmvRequest req = new EmvRequest();
                req.step = Step.SELECT_APP;
                req.names = data.getNames();
                req.items = items;
                req.enabled = data.isEnabled();
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onStop() {
            Logger2.debug("call onConfirmEcSwitch");
            if (cancelled) {
                kernel.onDResult(false);
            } else {
                // Dispatched as callback.onStart. The answer returns through
                // setConfirmEcSwitchResponse to onDResult.
                EmvRequest req = new EmvRequest();
                req.step = Step.CONFIRM_EC_SWITCH;
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onTextRequest(Label label) {
            Logger2.debug("call onConfirmCardNo");
            if (cancelled) {
                kernel.onCResult(false);
            } else {
                // The CardInfo2 fields are written by name through reflection. If a named field
                // does not exist, the exception is printed and no CONFIRM_CARD_NO request is
                // dispatched, so renaming those fields changes this path at runtime rather than at
                // compile time.
                try {
                    CardInfo2 info = new CardInfo2();
                    Class<?> clazz = info.getClass();
                    Field field = clazz.getDeclaredField("uid");
                    field.setAccessible(true);
                    field.set(info, label.getLabel());
                    field.setAccessible(false);

                    // The service code and expiry set below are parsed from this same card-number
                    // string, so a null card number reaches TrackParser as null.
                    String cardNo = getCardNo();
                    field = clazz.getDeclaredField("cardNo");
                    field.setAccessible(true);
                    field.set(info, cardNo);
                    field.setAccessible(false);

                    // The field names are used as they stand: atr receives the PAN sequence hex,
                    // track3 receives the service code and track2 receives the expiry date.
                    field = clazz.getDeclaredField("atr");
                    field.setAccessible(true);
                    field.set(info, getPanSequence());
                    field.setAccessible(false);

                    field = clazz.getDeclaredField("track3");
                    field.setAccessible(true);
                    field.set(info, TrackParser.getServiceCode(cardNo));
                    field.setAccessible(false);

                    field = clazz.getDeclaredField("track2");
                    field.setAccessible(true);
                    field.set(info, TrackParser.getExpiryDate(cardNo));
                    field.setAccessible(false);

                    field = clazz.getDeclaredField("active");
                    field.setAccessible(true);
                    field.set(info, true);
                    field.setAccessible(false);

                    EmvRequest req = new EmvRequest();
                    req.step = Step.CONFIRM_CARD_NO;
                    req.cardInfo = info;
                    dispatchRequest(req, callback);
                } catch (IllegalAccessException | NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAmountRequest(DeviceConfig cfg) {
            Logger2.debug("call onCardHolderInputPin");
            if (cancelled) {
                kernel.onPairResult(false, false);
            } else if (needsNoCvm()) {
                kernel.onPairResult(true, true);
            } else {
                EmvRequest req = new EmvRequest();
                req.step = Step.REQUEST_INPUT_PIN;
                // pinFree is true when the config height is zero; the width is passed through
                // unchanged to onPinResult.
                req.pinFree = cfg.getHeight() == 0;
                req.width = cfg.getWidth();
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onMessageRequest(NamePair message) {
            Logger2.debug("call onCertVerify");
            if (cancelled) {
                kernel.onBResult(false);
            } else {
                EmvRequest req = new EmvRequest();
                req.step = Step.CONFIRM_CERT;
                req.first = message.getFirst();
                req.second = message.getSecond();
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onByteRequest(StatusByte statusByte) {
            Logger2.debug("call onReadCardAgain");
            if (cancelled) {
                kernel.onFResult(false);
            } else {
                EmvRequest req = new EmvRequest();
                // dispatchRequest powers the card off before calling onReadCardAgain.
                // setReadCardAgainResponse then reactivates it before answering the kernel through
                // onFResult.
                req.step = Step.READ_CARD_AGAIN;
                req.flag = statusByte.getFlag();
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onComplete() {
            Logger2.debug("call onAfterFinalSelectedApp");
            if (cancelled) {
                kernel.onAResult(false);
            } else {
                EmvRequest req = new EmvRequest();
                req.step = Step.AFTER_FINAL_SELECTED_APP;
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onCode(int code) {
            Logger2.debug("call onPrompt");
            if (cancelled) {
                kernel.onEResult(false);
            } else {
                EmvRequest req = new EmvRequest();
                req.step = Step.PROMPT;
                // The raw code is kept here and only turned into an EmvStatus inside
                // dispatchRequest. Codes outside 0 to 3 reach the caller as null.
                req.prompt = code;
                dispatchRequest(req, callback);
            }
        }

        @Override
        public void onCancel() {
            Logger2.debug("call onRemoveCard");
            if (cancelled) {
                kernel.onGResult();
            } else {
                EmvRequest req = new EmvRequest();
                req.step = Step.REMOVE_CARD;
                dispatchRequest(req, callback);
            }
        }
    };
    private Context context;
    private final Handler handler;
    private boolean usePinpad = false;

    /**
     * Shared setup for the public constructor. It takes the EmvL2 singleton and starts a dedicated
     * looper thread at video priority.
     */
    private EmvService() {
        kernel = EmvL2.getInstance();
        HandlerThread handlerThread = new HandlerThread("EmvThread", Process.THREAD_PRIORITY_VIDEO);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // kernel.init is the first job posted, so it runs before setAppId and any transaction job,
        // because a Handler runs posted Runnables in order on its one looper thread.
        handler.post(new Runnable() {
            @Override  // java.lang.Runnable
            public void run() {
                kernel.init();
            }
        });
    }

    /**
     * Rejects an empty appid synchronously, then posts the parameter-path setup so it runs after
     * kernel.init on the handler thread.
     */
    EmvService(final Context context, final String appid) {
        this();
        if (TextUtils.isEmpty(appid)) {
            throw new IllegalArgumentException("appId can not be empty");
        }
        this.context = context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appid)) {
                    //采用默认共用配置
                    String absPath = context.getFilesDir().getAbsolutePath() + File.separator + "emv" + File.separator + "common" + File.separator;
                    kernel.setAppId(absPath);
                    Logger2.info("emv param path {}", absPath);
                } else if (appid.contains(File.separator)) {
                    //绝对路径
                    kernel.setAppId(appid);
                    Logger2.info("emv param path {}", appid);
                } else {
                    //存放于项目文件目录
                    String absPath = context.getFilesDir().getAbsolutePath() + File.separator + "emv" + File.separator + appid + File.separator;
                    //存放于外置SD卡配置文件
                    String externalPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "emv" + File.separator + appid + File.separator;
                    // If the same appid folder exists on external storage, it is copied over the
                    // internal folder first, so external parameter files take precedence at
                    // construction time.
                    if (FileUtils.exists(externalPath)) {
                        FileUtils.copy(externalPath, absPath);
                    }
                    kernel.setAppId(absPath);
                    Logger2.info("emv param path {}", absPath);
                }
            }
        });
    }

    /**
     * Single exit toward the caller. A null callback drops the request. A pending cancel overrides
     * any step: it clears the kernel's user-set tags, reports -8020 and powers the card off.
     * Otherwise each Step maps to one callback method.
     */
    private void dispatchRequest(EmvRequest context, LegacyEmvCallback callback) {
        if (callback == null) {
            return;
        }
        if (cancelled) {
            //初始化EMV内部标记
            kernel.initUserSetTag();
            callback.onOutcome(-8020, null);
            closeCard();
            return;
        }
        // REQUEST_ONLINE leaves the card powered so that setOnlineProcResponse can finish the
        // flow. PROCESS_FINISH and READ_CARD_AGAIN power it off.
        switch (context.step) {
            case REQUEST_AMOUNT:
                callback.onRequestAmount();
                break;
            case SELECT_APP:
                callback.onAppSelect(context.names, context.items, context.enabled);
                break;
            case CONFIRM_EC_SWITCH:
                callback.onStart();
                break;
            case CONFIRM_CARD_NO:
                callback.onCardInfo(context.cardInfo);
                break;
            case REQUEST_INPUT_PIN:
                callback.onPinResult(context.pinFree, context.width);
                break;
            case CONFIRM_CERT:
                callback.onPrompt(context.first, context.second);
                break;
            case REQUEST_ONLINE:
                callback.onRequestOnline();
                break;
            case READ_CARD_AGAIN:
                closeCard();
                callback.onReadCardAgain();
                break;
            case AFTER_FINAL_SELECTED_APP:
                callback.onProcessFinish();
                break;
            case PROMPT:
                EmvStatus promptCode;
                // Maps kernel prompt codes to EmvStatus values: 0 is app selection not accepted, 1
                // is offline PIN incorrect, 2 is offline PIN correct and 3 is incorrect with a
                // retry allowed.
                switch (context.prompt) {
                    case 0:
                        promptCode = EmvStatus.APP_SELECTION_IS_NOT_ACCEPTED;
                        break;
                    case 1:
                        promptCode = EmvStatus.OFFLINE_PIN_INCORRECT;
                        break;
                    case 2:
                        promptCode = EmvStatus.OFFLINE_PIN_CORRECT;
                        break;
                    case 3:
                        promptCode = EmvStatus.OFFLINE_PIN_INCORRECT_TRY_AGAIN;
                        break;
                    default:
                        promptCode = null;
                }
                callback.onStatus(promptCode);
                break;
            case REMOVE_CARD:
                callback.onRemoveCard();
                break;
            // This is the same cleanup as the cancel branch: the tags are reset before the outcome
            // is reported, and the card is closed after the callback returns.
            case PROCESS_FINISH:
                //初始化EMV内部标记
                kernel.initUserSetTag();
                callback.onOutcome(context.code, context.outcome);
                closeCard();
                break;
        }
    }

    /**
     * With a pinpad, the track comes from PinPadSupport. Otherwise it reads tag 57 from the kernel
     * as uppercase hex and drops one trailing F pad. It returns null when the kernel has no such
     * tag.
     */
    private String getCardNo() {
        if (usePinpad) {
            return PinPadSupport.getTrack2(pinpadKey);
        }

        byte[] tag = new byte[]{(byte) 0x57};
        byte[] data = getTlv(tag, DataSource.FROM_KERNEL);
        String cardNo = null;
        if (data != null) {
            cardNo = ByteUtils2.toHex(data).toUpperCase();
            // Only a single trailing F is removed. For example, data 12 34 5F becomes "12345F" and
            // then "12345".
            if (cardNo.endsWith("F")) {
                cardNo = cardNo.substring(0, cardNo.length() - 1);
            }
        }
        return cardNo;
    }

    /**
     * Reads tag 5F34 from the kernel as uppercase hex, or returns null when it is absent.
     */
    private String getPanSequence() {
        byte[] tag = new byte[]{(byte) 0x5F, (byte) 0x34};
        byte[] data = getTlv(tag, DataSource.FROM_KERNEL);
        String sequence = null;
        if (data != null) {
            sequence = ByteUtils2.toHex(data).toUpperCase();
        }
        return sequence;
    }

    /**
     * Returns true without touching hardware when CpuCardRegistry already marks the slot as
     * enabled. Otherwise it activates the RF field or powers on contact slot 0, and marks the slot
     * as enabled only on a zero result.
     */
    private boolean activateCard() {
        int result;
        if (isPicc) {
            if (CpuCardRegistry.getInstance().isEnabled(SlotType.RF)) {
                Logger2.info("卡片已激活", new Object[0]);
                return true;
            }
            Logger2.info("卡片未激活，自动激活", new Object[0]);
            result = Ddi.ddi_rf_activate();
            Logger2.info("激活{}", result == 0 ? "成功" : "失败");
            Logger2.info("ddi_rf_activate{}", result);
            if (result == 0) {
                CpuCardRegistry.getInstance().setEnabled(SlotType.RF, true);
            }
        } else {
            if (CpuCardRegistry.getInstance().isEnabled(SlotType.ICC1)) {
                return true;
            }
            Logger2.info("卡片未上电，自动上电", new Object[0]);
            // The ATR is read into a fixed 64-byte buffer that is logged in full and then
            // discarded.
            byte[] atr = new byte[64];
            result = Ddi.ddi_iccpsam_poweron(0, atr);
            Logger2.info("上电{}", result == 0 ? "成功" : "失败");
            Logger2.info("ddi_iccpsam_poweron{}", result);
            Logger2.info("ddi_iccpsam_poweron atr{}", ByteUtils2.toHex(atr));
            if (result == 0) {
                CpuCardRegistry.getInstance().setEnabled(SlotType.ICC1, true);
            }
        }

        return result == 0;
    }

    /**
     * Powers off the slot chosen by isPicc and clears its CpuCardRegistry flag, so the next
     * activateCard performs a real activation again.
     */
    private void closeCard() {
        if (isPicc) {
            Logger2.info("非接卡槽关闭", new Object[0]);
            // An OUTER reader is powered off through ComCardReader. Any other readerType,
            // including null, uses the Ddi remove, power-off and close sequence.
            if (readerType == AntennaLocation.OUTER) {
                outerReader.powerOff();
            } else {
                Ddi.ddi_rf_remove();
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            }
            CpuCardRegistry.getInstance().setEnabled(SlotType.RF, false);
        } else {
            Ddi.ddi_iccpsam_poweroff(0);
            Ddi.ddi_iccpsam_close(0);
            CpuCardRegistry.getInstance().setEnabled(SlotType.ICC1, false);
        }
    }

    /**
     * Builds one AID entry as concatenated TLVs in uppercase hex; parseAid reads the same tags
     * back. Values of one byte (ASI, percentages and risk flag) keep only the low eight bits of
     * the int.
     */
    private String buildAidTlv(AppConfig appConfig) {
        StringBuilder builder = new StringBuilder();
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("9f06", ByteUtils2.fromHex(appConfig.getAid()))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df01", new byte[]{(byte) appConfig.getAsi()})));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("9f09", ByteUtils2.fromHex(appConfig.getAppVersion()))));
        // Each TAC becomes ten hex digits, which is five bytes. For example, 0x0010000000 gives
        // "0010000000".
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df11", ByteUtils2.fromHex(String.format(Locale.ENGLISH, "%010X", appConfig.getTacDenial())))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df12", ByteUtils2.fromHex(String.format(Locale.ENGLISH, "%010X", appConfig.getTacOnline())))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df13", ByteUtils2.fromHex(String.format(Locale.ENGLISH, "%010X", appConfig.getTacDefault())))));
        // The floor limit and threshold are binary: for example, 5000 becomes hex "1388", which is
        // padded to "00001388" and gives four bytes.
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("9f1b", ByteUtils2.fromHex(padLeft(Integer.toHexString((int) appConfig.getFloorLimit()), 8, '0')))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df15", ByteUtils2.fromHex(padLeft(Integer.toHexString(appConfig.getThresholdValue()), 8, '0')))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df16", new byte[]{(byte) appConfig.getMaxPercent()})));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df17", new byte[]{(byte) appConfig.getTargetPercent()})));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df14", ByteUtils2.fromHex(appConfig.getDdol()))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df18", new byte[]{(byte) appConfig.getRiskFlag()})));
        // The amount limits are written as twelve decimal digits read as hex, which is six BCD
        // bytes. For example, 10000 gives "000000010000".
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("9f7b", ByteUtils2.fromHex(String.format(Locale.ENGLISH, "%012d", appConfig.getMaxAmount())))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df21", ByteUtils2.fromHex(String.format(Locale.ENGLISH, "%012d", appConfig.getCvmLimit())))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df20", ByteUtils2.fromHex(String.format(Locale.ENGLISH, "%012d", appConfig.getOfflineLimit())))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df19", ByteUtils2.fromHex(String.format(Locale.ENGLISH, "%012d", appConfig.getContactlessLimit())))));
        return builder.toString().toUpperCase();
    }

    /**
     * Pads on the left only and never truncates, so an input at or beyond len comes back
     * unchanged. A null input becomes all filler; for example, padLeft("123", 6, '0') gives
     * "000123".
     */
    private String padLeft(String in, int len, char filling) {
        if (in != null && in.length() >= len) {
            return in;
        }
        in = null == in ? "" : in;
        StringBuilder builder = new StringBuilder(in);
        while (builder.length() < len) {
            builder.insert(0, filling);
        }
        return builder.toString();
    }

    /**
     * The getter names are used as they stand and map to the tags in the order listed above.
     * parseCapk reads the same tags back. The index and the two algorithm values keep only their
     * low byte.
     */
    private String buildCapkTlv(com.dorvovan.oaf.apiv3.emv.CardInfo2 rawData) {
        // 1: RID
        // 2: 公钥索引
        // 3: 证书有效期
        // 4: 哈希算法
        // 5: 非对称算法
        // 6: 模
        // 7: 指数
        // 8: 校验值
        StringBuilder builder = new StringBuilder();
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("9f06", ByteUtils2.fromHex(rawData.getCardNumber()))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("9f22", new byte[]{(byte) rawData.getCardFormat()})));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df05", ByteUtils2.fromHex(rawData.getExpiryDate()))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df06", new byte[]{(byte) rawData.getSlotNumber()})));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df07", new byte[]{(byte) rawData.getRetryCount()})));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df02", ByteUtils2.fromHex(rawData.getTrack2Data()))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df04", ByteUtils2.fromHex(rawData.getTrack3Data()))));
        builder.append(ByteUtils2.toHex(TlvCodec.encodeTlv("df03", ByteUtils2.fromHex(rawData.getHolderName()))));
        return builder.toString().toUpperCase();
    }

    /**
     * Returns -2 for a null argument, otherwise returns 0 as soon as the job is posted; the real
     * result arrives later through callback.onOutcome or onRequestOnline. The posted job resets
     * per-run state, activates the card, runs the kernel flow and dispatches either REQUEST_ONLINE
     * or PROCESS_FINISH.
     */
    @Override
    public int startProcess(final KernelConfig kernelConfig, final LegacyEmvCallback callback) {
        Logger2.debug("call emvProcess");
        if (null == callback || kernelConfig == null) {
            return -2;
        }

        cancelled = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                EmvService.this.callback = callback;
                // Per-run state is reset on the handler thread, so a previous run's amount or QPS
                // limit does not carry over. toTransData sets the limit again only when a
                // reference is given. The cancel flag is reset before the post, so a cancel that
                // comes before this job runs still holds.
                transAmount = null;
                supportsUnionPayQps = false;
                unionPayQpsLimit = "000000000000";

                isPicc = kernelConfig.getCardSource() == CardSource.FROM_PICC;

                forceOnline = kernelConfig.getCdcvmAllowed();
                // qpass is passed to mapResultCode, where it changes how kernel codes 201, 211,
                // 301, 203 and 303 are translated.
                boolean qpass = kernelConfig.getTransactionMode() == TransactionMode.QPASS;

                pinpadKey = kernelConfig.getCallback();
                // usePinpad is decided per run and governs whether getCardNo and getTrack2 read
                // the pinpad track or the kernel's tags.
                usePinpad = PinPadSupport.isSupported();

                // An activation failure finishes with -8014, the same code mapResultCode gives
                // kernel codes -314 and -213.
                if (!activateCard()) {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = -8014;
                    req.outcome = null;
                    dispatchRequest(req, EmvService.this.callback);
                    return;
                }

                boolean contactProcess = CardSource.FROM_ICC.equals(kernelConfig.getCardSource());
                // contact cards get a longer device timeout while the kernel runs
                if (contactProcess) {
                    Ddi.ddi_sys_set_timeout(120_000);
                }
                // toTransData also sets transAmount and the QPS fields as a side effect. Listener
                // prompts raised during the flow go through kernelCallback, and the returned
                // kernel code is mapped right after the timeout is restored.
                int result1 = kernel.runFlow1(toTransData(kernelConfig), kernelCallback);
                if (contactProcess) {
                    Ddi.ddi_sys_set_timeout(30_000);
                }
                result1 = mapResultCode(result1, forceOnline, qpass);
                // -8019 means the transaction needs online authorisation. No PROCESS_FINISH is
                // sent here, because the finish comes from the job that setOnlineProcResponse
                // posts.
                if (result1 == -8019) {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.REQUEST_ONLINE;
                    dispatchRequest(req, EmvService.this.callback);
                    return;
                }
                EmvRequest req = new EmvRequest();
                req.step = Step.PROCESS_FINISH;
                req.code = result1;
                req.outcome = null;
                dispatchRequest(req, EmvService.this.callback);
            }
        });
        return 0;
    }

    /**
     * Sets the flag and wakes a kernel wait. The current callback stays set, so the next dispatch
     * reports -8020 to it and closes the card.
     */
    @Override
    public void cancelProcess() {
        Logger2.debug("call emvProcessCancel");
        cancelled = true;
        kernel.cancelWait();
    }

    /**
     * Like cancelProcess, but it also clears callback, so the cancel outcome and any later request
     * of this run are dropped without reaching anyone.
     */
    @Override
    public void cancelAndReset() {
        Logger2.debug("call emvProcessCancel");
        cancelled = true;
        callback = null;
        kernel.cancelWait();
    }

    /**
     * Hands the terminal attribute bytes to the kernel unchanged; only a null array is rejected.
     */
    @Override
    public int setTermConfig(byte[] value) {
        Logger2.debug("call initTermConfig");
        if (value == null) {
            return -2;
        }
        kernel.setTerminalAttribute(value, value.length);
        return 0;
    }

    /**
     * Each element may be raw TLV bytes, an AppConfig or a hex string. Loading stops at the first
     * unsupported element (-2) or the first kernel refusal (-1). Entries loaded before that point
     * stay in the kernel.
     */
    @Override
    public synchronized <T> int setAidList(List<T> aids) {
        Logger2.debug("call setAidParaList");
        if (aids == null || aids.size() == 0) {
            return -2;
        }
        byte[] bytes = null;
        for (T aid : aids) {
            if (aid instanceof byte[]) {
                bytes = (byte[]) aid;
            } else if (aid instanceof AppConfig) {
                bytes = ByteUtils2.fromHex(buildAidTlv((AppConfig) aid));
            } else if (aid instanceof String) {
                bytes = ByteUtils2.fromHex((String) aid);
            } else {
                return -2;
            }
            // The kernel reports success as 1.
            if (kernel.setAid(bytes, bytes.length) != 1) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Builds one DynamicReaderLimit per TerminalConfig and loads the whole array with setDrl using
     * selector 1. It returns 0 when the kernel reports 1, -1 otherwise, and -2 for a null or empty
     * list.
     */
    @Override
    public int setReaderLimits1(List<TerminalConfig> tcfgs) {
        if (tcfgs == null || tcfgs.size() == 0) {
            return -2;
        }

        DynamicReaderLimit[] drl = new DynamicReaderLimit[tcfgs.size()];
        DynamicReaderLimit r;
        TerminalConfig config;

        for (int i = 0; i < drl.length; i++) {
            config = tcfgs.get(i);
            r = drl[i] = new DynamicReaderLimit();

            // The AID length is cast to a byte. Each copy is cut to the smaller of the source and
            // destination lengths, so oversized inputs are truncated silently.
            r.aidLen = (byte) config.getAid().length;
            System.arraycopy(config.getAid(), 0, drl[i].aid, 0, Math.min(config.getAid().length, drl[i].aid.length));
            // Capability bits are ORed into the first byte together with the fixed 0x0F, e.g.
            // online-only and cashback give 0x80 | 0x40 | 0x0F = 0xCF.
            drl[i].drlFlags[0] |= config.isOnlineOnly() ? 0x80 : 0x00;
            drl[i].drlFlags[0] |= config.isCashback() ? 0x40 : 0x00;
            drl[i].drlFlags[0] |= config.getFloorLimit() > 0 ? 0x20 : 0x00;
            drl[i].drlFlags[0] |= config.isStatusCheck() ? 0x10 : 0x00;
            drl[i].drlFlags[0] |= config.isZeroAmount() ? 0x08 : 0x00;
            drl[i].drlFlags[0] |= config.isAmountCheck() ? 0x04 : 0x00;

            drl[i].drlFlags[0] |= 0x0F;

            System.arraycopy(config.getLimitA(), 0, drl[i].limitA, 0, Math.min(config.getLimitA().length, drl[i].limitA.length));

            System.arraycopy(config.getLimitB(), 0, drl[i].limitB, 0, Math.min(config.getLimitB().length, drl[i].limitB.length));

            System.arraycopy(config.getLimitC(), 0, drl[i].limitC, 0, Math.min(config.getLimitC().length, drl[i].limitC.length));
        }

        return kernel.setDrl(drl, 1) == 1 ? 0 : -1;
    }

    /**
     * Identical to setReaderLimits1 except that setDrl receives selector 2.
     */
    @Override
    public int setReaderLimits2(List<TerminalConfig> tcfgs) {
        if (tcfgs == null || tcfgs.size() == 0) {
            return -2;
        }

        DynamicReaderLimit[] drl = new DynamicReaderLimit[tcfgs.size()];
        DynamicReaderLimit r;
        TerminalConfig config;

        for (int i = 0; i < drl.length; i++) {
            config = tcfgs.get(i);
            r = drl[i] = new DynamicReaderLimit();

            r.aidLen = (byte) config.getAid().length;
            System.arraycopy(config.getAid(), 0, drl[i].aid, 0, Math.min(config.getAid().length, drl[i].aid.length));
            drl[i].drlFlags[0] |= config.isOnlineOnly() ? 0x80 : 0x00;
            drl[i].drlFlags[0] |= config.isCashback() ? 0x40 : 0x00;
            drl[i].drlFlags[0] |= config.getFloorLimit() > 0 ? 0x20 : 0x00;
            drl[i].drlFlags[0] |= config.isStatusCheck() ? 0x10 : 0x00;
            drl[i].drlFlags[0] |= config.isZeroAmount() ? 0x08 : 0x00;
            drl[i].drlFlags[0] |= config.isAmountCheck() ? 0x04 : 0x00;

            // Because 0x0F is ORed in last, bits 0x08 and 0x04 end up set whatever isZeroAmount
            // and isAmountCheck return; for example, all options false still give 0x0F.
            drl[i].drlFlags[0] |= 0x0F;

            System.arraycopy(config.getLimitA(), 0, drl[i].limitA, 0, Math.min(config.getLimitA().length, drl[i].limitA.length));

            System.arraycopy(config.getLimitB(), 0, drl[i].limitB, 0, Math.min(config.getLimitB().length, drl[i].limitB.length));

            System.arraycopy(config.getLimitC(), 0, drl[i].limitC, 0, Math.min(config.getLimitC().length, drl[i].limitC.length));
        }

        return kernel.setDrl(drl, 2) == 1 ? 0 : -1;
    }

    /**
     * Same loading rules as setAidList, with CAPK entries built by buildCapkTlv when given as the
     * emv CardInfo2 type.
     */
    @Override
    public synchronized <T> int setCapkList(List<T> capks) {
        Logger2.debug("call setCAPKList");
        if (capks == null || capks.size() == 0) {
            return -2;
        }
        byte[] bytes = null;
        for (T capk : capks) {
            if (capk instanceof byte[]) {
                bytes = (byte[]) capk;
            } else if (capk instanceof com.dorvovan.oaf.apiv3.emv.CardInfo2) {
                bytes = ByteUtils2.fromHex(buildCapkTlv((com.dorvovan.oaf.apiv3.emv.CardInfo2) capk));
            } else if (capk instanceof String) {
                bytes = ByteUtils2.fromHex((String) capk);
            } else {
                return -2;
            }
            if (kernel.setCapk(bytes, bytes.length) != 1) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns null for a null or empty tag. FROM_CARD is passed to the kernel as true and every
     * other source as false; the result is null when the kernel has no data.
     */
    @Override
    public byte[] getTlv(byte[] tag, DataSource source) {
        Logger2.debug("call getTlv");
        if (tag == null || tag.length == 0) {
            return null;
        }
        Logger2.info("tag {} form {}", ByteUtils2.toHex(tag), source == DataSource.FROM_CARD ? "card" : "kernel");

        byte[] tlv = kernel.getIccReadTLV(tag, source == DataSource.FROM_CARD);
        if (tlv != null) {
            Logger2.info("tag {},data {}", ByteUtils2.toHex(tag), ByteUtils2.toHex(tlv));
        } else {
            Logger2.info("data null");
        }
        return tlv;
    }

    /**
     * Returns -2 for a null or empty tag or null data, 0 when the kernel reports 1, and -1
     * otherwise.
     */
    @Override
    public int setTlv(byte[] tag, byte[] data) {
        Logger2.debug("call setTlv");
        if (tag == null || tag.length == 0 || null == data) {
            return -2;
        }
        boolean result = kernel.setIccConfigTLV(tag, data, data.length) == 1;
        return result ? 0 : -1;
    }

    /**
     * Posts a job that activates the card, runs kernel flow 4 and, on success, reads the
     * transaction log and returns the parsed records in outcome.tagEntries. A kernel log of null
     * finishes with -1, and a flow failure finishes with its mapped code.
     */
    @Override
    public int readEcLog(final CardSource source, final LegacyEmvCallback callback) {
        Logger2.debug("call getEmvCardLog");
        if (callback == null || source == null) {
            return -2;
        }
        cancelled = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                isPicc = (source == CardSource.FROM_PICC);

                EmvService.this.callback = callback;

                if (!activateCard()) {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = -8014;
                    req.outcome = null;
                    dispatchRequest(req, EmvService.this.callback);
                    return;
                }

                EmvTransData transData = new EmvTransData();
                transData.processFlow = 4;
                // Entry mode 0 is used for the contact source and 1 for anything else.
                transData.entryMode = (byte) (CardSource.FROM_ICC.equals(source) ? 0 : 1);
                int result = kernel.runFlow1(transData, kernelCallback);
                // With both flags false, kernel codes 201, 211 and 301 map to -8007 here.
                result = mapResultCode(result, false, false);
                if (result == 0) {
                    // The kernel fills this 100-byte buffer with the tag and length layout shared
                    // by every log record; parseCardInfo stops at its first zero byte.
                    byte[] format = new byte[100];
                    List<byte[]> kernelRecords = kernel.readEcLog(isPicc, format);
                    if (kernelRecords != null) {
                        Logger2.info("logFormat {}", ByteUtils2.toHex(format));
                        List<CardExtData> records = new ArrayList<>();
                        for (byte[] record : kernelRecords) {
                            Logger2.info("log {}", ByteUtils2.toHex(record));
                            records.add(parseCardInfo(format, record));
                        }

                        EmvOutcome outcome = new EmvOutcome();
                        outcome.tagEntries = records;

                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = 0;
                        req.outcome = outcome;
                        dispatchRequest(req, EmvService.this.callback);
                    } else {
                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = -1;
                        req.outcome = null;
                        dispatchRequest(req, EmvService.this.callback);
                    }
                } else {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = result;
                    req.outcome = null;
                    dispatchRequest(req, EmvService.this.callback);
                }
            }
        });
        return 0;
    }

    /**
     * Parses one transaction log record; the format holds tag and length pairs, the record holds the values.
     */
    private CardExtData parseCardInfo(byte[] format, byte[] source) {
        if (format == null || source == null) {
            return null;
        }

        int formatIndex = 0, sourceIndex = 0;
        CardExtData cardExtData = new CardExtData();
        // The loop ends at the end of either array or at a zero format byte, which marks the end
        // of the layout.
        while (sourceIndex < source.length && formatIndex < format.length && format[formatIndex] != (byte) 0x00) {
            byte[] tag;
            byte[] data;

            // A first tag byte whose low five bits are all set takes two bytes; for example, 0x9F
            // gives tagLen 2 and 0x9A gives 1.
            int tagLen = (format[formatIndex] & 0x1F) == 0x1F ? 2 : 1;
            // This bound leaves room for the length byte after the tag, so the format index read
            // that follows stays inside the array.
            if (formatIndex + tagLen >= format.length) {
                break;
            }
            if (tagLen == 2) {
                tag = Arrays.copyOfRange(format, formatIndex, formatIndex + 2);
                formatIndex += 2;
            } else {
                tag = Arrays.copyOfRange(format, formatIndex, formatIndex + 1);
                formatIndex += 1;
            }

            // Arrays.copyOfRange pads with zeros when the declared length runs past the record.
            // sourceIndex then passes the end and the loop stops.
            data = Arrays.copyOfRange(source, sourceIndex, sourceIndex + (format[formatIndex++] & 0xFF));
            sourceIndex += data.length;
            // The date value gets a "20" prefix; for example, data 01 02 03 gives "20010203".
            // Unknown tags are skipped, but their bytes are still consumed.
            if (Arrays.equals(tag, new byte[]{(byte) 0x9A})) {
                cardExtData.icData = "20" + ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x21})) {
                cardExtData.pinBlock = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x02})) {
                cardExtData.cvmData = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x03})) {
                cardExtData.issuerData = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x1A})) {
                cardExtData.atcValue = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x5F, (byte) 0x2A})) { // 交易货币代码 5F2A
                cardExtData.unpredictable = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x4E})) {
                cardExtData.extBytes = data;
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9C})) {
                cardExtData.cryptogram = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x36})) {
                cardExtData.tvrValue = ByteUtils2.toHex(data);
            }

        }
        return cardExtData;
    }

    /**
     * Follows the readEcLog flow but reads the load log through kernel.readEcLoadLog, parses each
     * record with parseEcLogRecord, and returns the list in outcome.scriptEntries.
     */
    @Override
    public int readEcLoadLog(final CardSource source, final LegacyEmvCallback callback) {
        Logger2.debug("call getEmvCardLoadLog");
        if (callback == null || source == null) {
            return -2;
        }
        cancelled = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                isPicc = (source == CardSource.FROM_PICC);

                EmvService.this.callback = callback;

                if (!activateCard()) {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = -8014;
                    req.outcome = null;
                    dispatchRequest(req, EmvService.this.callback);
                    return;
                }

                EmvTransData transData = new EmvTransData();
                transData.processFlow = 4;
                transData.entryMode = (byte) (CardSource.FROM_ICC.equals(source) ? 0 : 1);
                int result;
                result = kernel.runFlow1(transData, kernelCallback);
                result = mapResultCode(result, false, false);
                if (result == 0) {
                    byte[] format = new byte[100];
                    List<byte[]> kernelRecords = kernel.readEcLoadLog(isPicc, format);
                    if (kernelRecords != null) {
                        Logger2.info("logFormat {}", ByteUtils2.toHex(format));
                        List<CardTrackData> records = new ArrayList<>();
                        for (byte[] record : kernelRecords) {
                            Logger2.info("log {}", ByteUtils2.toHex(record));
                            CardTrackData cardTrackData = parseEcLogRecord(format, record);
                            records.add(cardTrackData);
                            // The log labels show which CardTrackData field carries which item,
                            // for example track1Data for the date and serviceCode for the amount
                            // before the load.
                            Logger2.info("TransDate {}", cardTrackData.getTrack1Data());
                            Logger2.info("TransTime {}", cardTrackData.getTrack2Data());
                            Logger2.info("CntCode {}", cardTrackData.getTrack3Data());
                            Logger2.info("MerName {}", cardTrackData.getRawTrackBytes());
                            Logger2.info("P1 {}", cardTrackData.getCardNumber());
                            Logger2.info("P2 {}", cardTrackData.getExpiryDate());
                            Logger2.info("before {}", cardTrackData.getServiceCode());
                            Logger2.info("after {}", cardTrackData.getCardholderName());
                        }

                        EmvOutcome outcome = new EmvOutcome();
                        outcome.scriptEntries = records;

                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = 0;
                        req.outcome = outcome;
                        dispatchRequest(req, EmvService.this.callback);
                    } else {
                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = -1;
                        req.outcome = null;
                        dispatchRequest(req, EmvService.this.callback);
                    }
                } else {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = result;
                    req.outcome = null;
                    dispatchRequest(req, EmvService.this.callback);
                }
            }
        });
        return 0;
    }

    /**
     * Reads the fixed 14-byte prefix first, then walks the remaining bytes with the same tag and
     * length layout rules as parseCardInfo. Copies past the record's end are zero padded.
     */
    private CardTrackData parseEcLogRecord(byte[] format, byte[] source) {
        if (format == null || source == null) {
            return null;
        }

        int formatIndex = 0, sourceIndex = 14;
        CardTrackData cardTrackData = new CardTrackData();
        // the first 14 bytes hold P1, P2 and the amounts before and after the load
        byte[] splits = Arrays.copyOfRange(source, 0, 14);
        // The single bytes are converted without padding, so 0x05 becomes "5" rather than "05".
        cardTrackData.cardNumber = Integer.toHexString(splits[0] & 0xFF);
        cardTrackData.expiryDate = Integer.toHexString(splits[1] & 0xFF);
        cardTrackData.serviceCode = ByteUtils2.toHex(Arrays.copyOfRange(splits, 2, 8));
        cardTrackData.cardholderName = ByteUtils2.toHex(Arrays.copyOfRange(splits, 8, 14));

        // Values start at offset 14 because the prefix was already consumed. Only the five tags
        // below are kept, and other tags only advance the offset.
        while (sourceIndex < source.length && formatIndex < format.length && format[formatIndex] != (byte) 0x00) {
            byte[] tag;
            byte[] data;

            int tagLen = (format[formatIndex] & 0x1F) == 0x1F ? 2 : 1;
            if (formatIndex + tagLen >= format.length) {
                break;
            }
            if (tagLen == 2) {
                tag = Arrays.copyOfRange(format, formatIndex, formatIndex + 2);
                formatIndex += 2;
            } else {
                tag = Arrays.copyOfRange(format, formatIndex, formatIndex + 1);
                formatIndex += 1;
            }

            data = Arrays.copyOfRange(source, sourceIndex, sourceIndex + (format[formatIndex++] & 0xFF));
            sourceIndex += data.length;
            if (Arrays.equals(tag, new byte[]{(byte) 0x9A})) {
                cardTrackData.track1Data = "20" + ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x21})) {
                cardTrackData.track2Data = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x1A})) {
                cardTrackData.track3Data = ByteUtils2.toHex(data);
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x4E})) {
                cardTrackData.rawTrackBytes = data;
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x36})) {
                cardTrackData.discretionaryData = ByteUtils2.toHex(data);
            }
        }

        return cardTrackData;
    }

    /**
     * Clears the kernel's stored log and always returns 0.
     */
    @Override
    public int clearLog() {
        kernel.clearLog();
        return 0;
    }

    /**
     * Posts a flow-3 job and, on success, copies four balance and limit tags from the kernel into
     * EmvOutcome fields, whose names are used as they stand. A missing tag leaves its field unset.
     * Only a null callback is rejected up front.
     */
    @Override
    public int getEcBalance(final CardSource source, final LegacyEmvCallback callback) {
        Logger2.debug("call emvGetEcBalance");
        if (callback == null) {
            return -2;
        }

        cancelled = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                isPicc = (source == CardSource.FROM_PICC);
                EmvService.this.callback = callback;

                if (!activateCard()) {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = -8014;
                    req.outcome = null;
                    dispatchRequest(req, EmvService.this.callback);
                    return;
                }

                EmvTransData transData = new EmvTransData();
                transData.processFlow = 3;
                transData.entryMode = (byte) (CardSource.FROM_ICC.equals(source) ? 0 : 1);

                int result = kernel.runFlow1(transData, kernelCallback);
                result = mapResultCode(result, false, false);
                if (result == 0) {
                    EmvOutcome outcome = new EmvOutcome();
                    // 9F51 goes to rawResponse and 9F79 to icData; DF71 and DF79 below go to afl
                    // and tvr.
                    byte[] preBalance = kernel.getIccReadTLV(new byte[]{(byte) 0x9F, 0x51}, false);
                    byte[] preTransLimit = kernel.getIccReadTLV(new byte[]{(byte) 0x9F, 0x79}, false);
                    Logger2.info("balance {}", ByteUtils2.toHex(preTransLimit));
                    if (preBalance != null) {
                        outcome.rawResponse = preBalance;
                    }
                    if (preTransLimit != null) {
                        outcome.icData = preTransLimit;
                    }

                    byte[] bankBalance = kernel.getIccReadTLV(new byte[]{((byte) 0xDF), 0x71}, false);
                    byte[] bankTransLimit = kernel.getIccReadTLV(new byte[]{((byte) 0xDF), 0x79}, false);
                    if (bankBalance != null) {
                        outcome.afl = bankBalance;
                    }
                    if (bankTransLimit != null) {
                        outcome.tvr = bankTransLimit;
                    }

                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = 0;
                    req.outcome = outcome;
                    dispatchRequest(req, EmvService.this.callback);
                } else {
                    EmvRequest req = new EmvRequest();
                    req.step = Step.PROCESS_FINISH;
                    req.code = result;
                    req.outcome = null;
                    dispatchRequest(req, EmvService.this.callback);
                }
            }
        });
        return 0;
    }

    /**
     * The kernel gets the raw input. The zero-padded copy is kept so that needsNoCvm compares
     * equal-width strings; for example, "500" is stored as "000000000500".
     */
    @Override
    public void setRequestAmountResponse(String input) {
        Logger2.debug("call onSetRequestAmountResponse");
        transAmount = padLeft(input, 12, '0');
        kernel.onStringResult(input);
    }

    @Override
    public void setSelAppResponse(int result) {
        Logger2.debug("call onSetSelAppResponse");
        kernel.onIntResult(result);
    }

    @Override
    public void setConfirmEcSwitchResponse(boolean result) {
        Logger2.debug("call onSetConfirmEcSwitchResponse");
        kernel.onDResult(result);
    }

    @Override
    public void setConfirmCardNoResponse(boolean result) {
        Logger2.debug("call onSetConfirmCardNoResponse");
        kernel.onCResult(result);
    }

    @Override
    public void setCertVerifyResponse(boolean result) {
        Logger2.debug("call onSetCertVerifyResponse");
        kernel.onBResult(result);
    }

    @Override
    public void setRemoveCardResponse() {
        Logger2.debug("call onSetRemoveCardResponse");
        kernel.onGResult();
    }

    /**
     * Runs on the handler thread after the startProcess job, so it uses the callback and isPicc of
     * that run. It passes the host reply to the kernel's second flow, attaches the DF31 script
     * result, and finishes with a code that also reflects whether script processing failed.
     */
    @Override
    public void setOnlineProcResponse(int approve, final EmvRecord2 record) {
        Logger2.debug("call onSetOnlineProcResponse");
        handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                EmvRecord2 emvRecord2 = record;
                byte[] rejCode = null;
                byte[] authCode = null;
                byte[] f55 = null;
                if (emvRecord2 != null) {
                    Logger2.info("rejCode {}", emvRecord2.getTag());
                    Logger2.info("authCode {}", record.getValue());
                    Logger2.info("recvF55 {}", ByteUtils2.toHex(record.getRawBytes()));

                    // Empty strings become null, and the others are encoded with the platform's
                    // default charset.
                    rejCode = TextUtils.isEmpty(record.getTag()) ? null : record.getTag().getBytes();
                    authCode = TextUtils.isEmpty(record.getValue()) ? null : record.getValue().getBytes();
                    f55 = record.getRawBytes();
                }

                // The kernel receives 1 when approve is 0 and 0 for any other value.
                int result = kernel.emvProcessFlow2((byte) (approve == 0 ? 1 : 0), rejCode, authCode, f55);
                Logger2.info("二次授权结果 {}", result);
                result = mapResultCode(result, false, false);

                byte[] scriptResult = kernel.getIccReadTLV(new byte[]{((byte) 0xDF), 0x31}, false);
                Logger2.info("scriptResult {}", ByteUtils2.toHex(scriptResult));

                EmvOutcome outcome = new EmvOutcome();
                if (scriptResult != null && scriptResult.length > 0) {
                    outcome.cvmResults = scriptResult;
                }
                // A success with a failed script becomes -8026 and keeps the outcome. A failure
                // with a failed script becomes -8022 without an outcome, and any other failure
                // passes its mapped code through.
                if (result == 0) {
                    if (isScriptFailed()) {
                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = -8026;
                        req.outcome = outcome;
                        dispatchRequest(req, EmvService.this.callback);
                    } else {
                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = 0;
                        req.outcome = outcome;
                        dispatchRequest(req, EmvService.this.callback);
                    }
                } else {
                    if (isScriptFailed()) {
                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = -8022;
                        req.outcome = null;
                        dispatchRequest(req, EmvService.this.callback);
                    } else {
                        EmvRequest req = new EmvRequest();
                        req.step = Step.PROCESS_FINISH;
                        req.code = result;
                        req.outcome = null;
                        dispatchRequest(req, EmvService.this.callback);
                    }
                }
            }
        });
    }

    /**
     * Answers onAmountRequest's PIN request through the kernel's onPairResult.
     */
    @Override
    public void setPinInputResponse(boolean result, boolean isotype) {
        Logger2.debug("call onSetPinInputResponse");
        kernel.onPairResult(result, isotype);
    }

    /**
     * The card was powered off when READ_CARD_AGAIN was dispatched, so it is reactivated before
     * the kernel resumes; the activation result is not checked.
     */
    @Override
    public void setReadCardAgainResponse(boolean result) {
        Logger2.debug("call onSetReadCardAgainResponse");
        activateCard();
        kernel.onFResult(result);
    }

    @Override
    public void setAfterFinalSelectedAppResponse(boolean result) {
        Logger2.debug("call onSetAfterFinalSelectedAppResponse");
        kernel.onAResult(result);
    }

    @Override
    public void setPromptResponse(boolean result) {
        Logger2.debug("call onSetPromptResponse");
        kernel.onEResult(result);
    }

    /**
     * The table-management methods all synchronize on this instance, so loading, deleting and
     * listing do not interleave with one another.
     */
    @Override
    public synchronized void delAllAid() {
        Logger2.debug("call delAllAid");
        kernel.delAllAid();
    }

    @Override
    public synchronized void delAllCapk() {
        Logger2.debug("call delAllCapk");
        kernel.delAllCapk();
    }

    /**
     * Returns false for a null AID without calling the kernel, otherwise true only when the kernel
     * reports 1.
     */
    @Override
    public synchronized boolean delOneAid(byte[] aid) {
        Logger2.debug("call delOneAid");
        return aid != null && kernel.delOneAid(aid, aid.length) == 1;
    }

    @Override
    public synchronized boolean delOneCapk(byte[] rid, int index) {
        Logger2.debug("call delOneCapk");
        return rid != null && kernel.delOneCapk(rid, index) == 1;
    }

    /**
     * Tags with no data or empty data are skipped. A null tag array throws, and output longer than
     * 512 bytes makes ByteBuffer.put throw BufferOverflowException.
     */
    @Override
    public String buildTlvFromTags(String[] tags) {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        for (String item : tags) {
            String tagName = item;
            byte[] data = getTlv(ByteUtils2.fromHex(item), DataSource.FROM_KERNEL);
            if (data != null && data.length > 0) {
                buffer.put(TlvCodec.encodeTlv(tagName, data));
            }
        }
        return ByteUtils2.toHex(Arrays.copyOfRange(buffer.array(), 0, buffer.position()));
    }

    @Override
    public LegacyProcessStage getQpbocErrorCode() {
        int qpbocErrCode = kernel.getQPBOCErrCode();
        // The kernel code is used as an index into LegacyProcessStage, so the enum order must match
        // the kernel's numbering, and an out-of-range code throws ArrayIndexOutOfBoundsException.
        return LegacyProcessStage.values()[qpbocErrCode];
    }

    @Override
    public void setEmvDebugLog(boolean enable) {
        kernel.emvDebugLog(enable);
    }

    /**
     * A kernel mode of 0 is reported as EMV, and any other value as MSD.
     */
    @Override
    public EmvKind getContactlessMode() {
        return kernel.getEmvContectLessMode() == 0 ? EmvKind.EMV : EmvKind.MSD;
    }

    @Override
    public boolean isSignNeeded() {
        return kernel.getSignNeed();
    }

    /**
     * Uses tag 84 when present and falls back to 9F06. It matches the RID A000000333 anywhere in
     * the uppercase hex.
     */
    private boolean isUnionPayAid() {
        byte[] rid = getTlv(new byte[]{(byte) 0x84}, DataSource.FROM_KERNEL);
        if (rid == null) {
            rid = getTlv(new byte[]{((byte) 0x9F), 0x06}, DataSource.FROM_KERNEL);
        }
        return ByteUtils2.toHex(rid).toUpperCase().contains("A000000333");
    }

    /**
     * Maps a kernel result code to the API result code.
     */
    private int mapResultCode(int code, boolean forceOnline, boolean qpass) {

        int result;

        // Most kernel codes have a fixed API code. Successes map to 0, and unlisted codes map to
        // -1. Some pairs such as -314 and -213 share one API code.
        switch (code) {
            case 1:
            case 202:
            case 208:
            case 209:
            case 210:
            case 212:
            case 213:
            case 214:
            case 302:
            case 305:
                result = 0;
                break;
            // For these codes, QPASS mode wins over forceOnline. For example, code 211 with qpass
            // false and forceOnline true gives -8006.
            case 201:
            case 211:
            case 301:
                if (qpass) {
                    result = -8002;
                } else if (forceOnline) {
                    result = -8006;
                } else {
                    result = -8007;
                }
                break;
            case 203:
            case 303:
                // For example, code 303 in QPASS mode with a UnionPay AID gives -8003, so
                // startProcess finishes instead of requesting online processing; without QPASS it
                // gives -8019.
                result = qpass ? (isUnionPayAid() ? -8003 : -8019) : -8019;
                break;
            case 306:
            case -242:
            case -109:
                result = -8027;
                break;
            case -321:
            case -229:
            case -301:
            case -220:
            case -202:
                result = -8025;
                break;
            case -319:
            case -223:
                result = -8001;
                break;
            case -231:
                result = -8015;
                break;
            case -316:
            case -215:
                result = -8024;
                break;
            case -315:
            case -214:
                result = -8013;
                break;
            case -314:
            case -213:
                result = -8014;
                break;
            case -313:
            case -212:
                result = -8029;
                break;
            case -312:
            case -211:
                result = -8010;
                break;
            case -311:
            case -210:
                result = -8020;
                break;
            case -310:
            case -304:
            case -302:
            case -222:
            case -219:
            case -209:
            case -203:
                result = -8021;
                break;
            case -308:
            case -207:
                result = -8012;
                break;
            case -307:
            case -306:
            case -305:
            case -206:
            case -205:
            case -204:
                result = -8009;
                break;
            case -303:
            case -221:
                result = -8028;
                break;
            case -225:
                result = -8017;
                break;
            case -224:
                result = -8016;
                break;
            default:
                result = -1;
                break;
        }

        Logger2.info("resultFliter in {} out {}", code, result);
        return result;
    }

    /**
     * True only when TVR byte 5 has bit 0x20 or 0x10 set and TSI byte 1 has bit 0x04 set. A TVR shorter
     * than five bytes throws ArrayIndexOutOfBoundsException.
     */
    private boolean isScriptFailed() {
        byte[] tvr = kernel.getIccReadTLV(new byte[]{((byte) 0x95)}, false);
        boolean result = false;
        if (tvr != null && (tvr[4] & 0x30) != 0) {
            result = true;
        }
        if (result) {
            result = false;
            byte[] tsi = kernel.getIccReadTLV(new byte[]{((byte) 0x9B)}, false);
            if ((null != tsi) && (0x04 == (tsi[0] & 0x04))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only when TVR byte 5 lacks bit 0x10, TSI byte 1 has bit 0x04 set, and every
     * five-byte script result starts with a high nibble of 2. A script result shorter than five
     * bytes leaves the result false.
     */
    private boolean checkScriptResult(byte[] scriptResult) {
        Logger2.info("scriptResult {}", ByteUtils2.toHex(scriptResult));
        boolean flag = false;
        byte[] tvr = kernel.getIccReadTLV(new byte[]{((byte) 0x95)}, false);
        Logger2.info("95 {}", ByteUtils2.toHex(tvr));
        if (tvr != null && 0x10 != (tvr[4] & 0x10)) {
            flag = true;
        }
        if (flag) {
            flag = false;
            byte[] tsi = kernel.getIccReadTLV(new byte[]{((byte) 0x9B)}, false);
            Logger2.info("9B {}", ByteUtils2.toHex(tsi));
            if ((tsi != null) && (0x04 == (tsi[0] & 0x04))) {
                flag = true;
            }
        }
        if (flag) {
            flag = false;
            int dataLen = scriptResult.length;
            // Trailing bytes beyond a multiple of five are ignored; for example, 12 bytes give two
            // results, at offsets 0 and 5.
            int ser_num = dataLen / 5;
            int i;
            // every 5-byte script result must carry 0x2X in its first byte
            for (i = 0; i < ser_num; i++)
            {
                if (0X20 == (scriptResult[i * 5] & 0xF0)) {
                    flag = true;
                } else {
                    flag = false;
                    break;
                }
            }
        }
        return flag;

    }

    /**
     * Converts the transaction config into the kernel's transaction data.
     */
    private EmvTransData toTransData(KernelConfig from) {
        EmvTransData res = new EmvTransData();

        if (from.getCryptoAlgorithm() != null) {
            // RSA maps to 0 and any other algorithm to 1; a null algorithm leaves the field
            // untouched.
            if (KeyAlgorithm.RSA.equals(from.getCryptoAlgorithm())) {
                res.algorithm = 0;
            } else {
                res.algorithm = 1;
            }
        }

        if (from.getTransactionMode() != null) {
            // FULL maps to 0, QPASS to 1 and SIMPLE to 2. Any other mode falls back to 0.
            switch (from.getTransactionMode()) {
                case FULL: {
                    res.processFlow = 0;
                    break;
                }
                case QPASS: {
                    res.processFlow = 1;
                    break;
                }
                case SIMPLE: {
                    res.processFlow = 2;
                    break;
                }
                default:
                    res.processFlow = 0;
            }
        }

        // Padded to eight hex digits, which is four bytes; for example, "1234" becomes 00 00 12
        // 34. Longer input is not cut.
        if (!TextUtils.isEmpty(from.getTerminalId())) {
            res.transactionRef = ByteUtils2.fromHex(padLeft(from.getTerminalId(), 8, '0'));
        }

        // The kernel amount is twelve ASCII digit bytes, not BCD.
        if (!TextUtils.isEmpty(from.getAmount())) {
            res.amount = padLeft(from.getAmount(), 12, '0').getBytes();
            transAmount = padLeft(from.getAmount(), 12, '0');
        }

        if (!TextUtils.isEmpty(from.getOtherAmount())) {
            res.currencyCode = padLeft(from.getOtherAmount(), 12, '0').getBytes();
        }

        // The trace and batch numbers are padded to six hex digits, which is three BCD bytes each.
        if (!TextUtils.isEmpty(from.getTraceNumber())) {
            res.transactionDate = ByteUtils2.fromHex(padLeft(from.getTraceNumber(), 6, '0'));
        }

        if (!TextUtils.isEmpty(from.getBatchNumber())) {
            res.transactionTime = ByteUtils2.fromHex(padLeft(from.getBatchNumber(), 6, '0'));
        }

        // Only the first 40 bytes of the extra data are passed on.
        if (from.getExtraData() != null) {
            int extraBytesLen = Math.min(from.getExtraData().length, 40);
            res.extraData = Arrays.copyOfRange(from.getExtraData(), 0, extraBytesLen);
        }

        if (!TextUtils.isEmpty(from.getMerchantId())) {
            res.language = padLeft(from.getMerchantId(), 15, '0').getBytes();
        }

        if (!TextUtils.isEmpty(from.getTerminalSerial())) {
            res.referenceNumber = padLeft(from.getTerminalSerial(), 8, '0').getBytes();
        }

        res.transactionType = from.getTxType();
        res.baseFlag = (byte) (from.getCdcvmAllowed() ? 1 : 0);
        // The enum ordinal is sent as-is, so reordering CardSource changes the entry mode the
        // kernel receives.
        res.entryMode = (byte) (from.getCardSource().ordinal());
        res.qpsEnabled = (byte) (from.getForcedOnline() ? 1 : 0);
        res.auxFlag = (byte) (from.getCdaEnabled() ? 1 : 0);
        res.optionMask = (byte) (from.getOnlineAllowed() ? 1 : 0);
        res.ecashEnabled = (byte) (from.getEcashEnabled() ? 1 : 0);


        LegacyCardBrand[] schemes = from.getCardSchemes();
        // A null scheme array sends -1. Otherwise the bits are ORed together; for example, QPBOC
        // and PAYPASS give 0x05, and an empty array gives 0.
        res.cardSchemes = -1;
        if (schemes != null) {
            res.cardSchemes = 0;
            for (LegacyCardBrand item : schemes) {
                switch (item) {
                    case QPBOC: {
                        res.cardSchemes |= 0x01;
                        break;
                    }
                    case PAYWAVE: {
                        res.cardSchemes |= 0x02;
                        break;
                    }
                    case PAYPASS: {
                        res.cardSchemes |= 0x04;
                        break;
                    }
                    case AMEX: {
                        res.cardSchemes |= 0x08;
                        break;
                    }
                    case DISCOVER: {
                        res.cardSchemes |= 0x10;
                        break;
                    }
                    case JCB: {
                        res.cardSchemes |= 0x20;
                        break;
                    }
                }
            }
        }
        res.tipAllowed = (byte) (from.tipAllowed ? 1 : 0);
        res.refundAllowed = (byte) (from.refundAllowed ? 1 : 0);
        res.cdcvmRequired = (byte) (from.cdcvmRequired ? 1 : 0);

        // Short names are left-padded with '0' to twelve characters; for example, "SHOP" becomes
        // "00000000SHOP".
        if (!TextUtils.isEmpty(from.getMerchantName())) {
            res.merchantName = padLeft(from.getMerchantName(), 12, '0').getBytes();
        }
        if (!TextUtils.isEmpty(from.getMerchantAddress())) {
            res.merchantAddress = padLeft(from.getMerchantAddress(), 12, '0').getBytes();
        }

        // The QPS switch and limit are read here for needsNoCvm. The limit keeps its reset value
        // when no reference is given.
        supportsUnionPayQps = from.getManualMode();

        if (!TextUtils.isEmpty(from.getReference())) {
            unionPayQpsLimit = padLeft(from.getReference(), 12, '0');
        }

        return res;
    }

    /**
     * Applies only to contactless cards whose AID 4F carries the UnionPay RID. It returns true for
     * a CID byte of 0x40, or for the two listed AIDs when QPS is enabled and the amount is within
     * the limit.
     */
    private boolean needsNoCvm() {
        if (!isPicc) {
            return false;
        }
        byte[] aid = kernel.getIccReadTLV(new byte[]{0x4F}, false);
        if (aid == null) {
            return false;
        }
        Logger2.info("4f {}", ByteUtils2.toHex(aid));
        Logger2.info("mTransAmount {}", transAmount);
        Logger2.info("mUnionPayConactlessQpsLimit {}", unionPayQpsLimit);
        Logger2.info("mIsSupportUnionPayConactlessQps {}", supportsUnionPayQps);
        boolean result = false;

        if (!ByteUtils2.toHex(aid).toUpperCase().contains("A000000333")) {
            return false;
        }
        byte[] cti = kernel.getIccReadTLV(new byte[]{(byte) 0x9F, 0x27}, false);

        if (cti != null && cti[0] == 0x40) {
            Logger2.info("offline approve, do not need cvm ", new Object[0]);
            result = true;
        } else if ((ByteUtils2.toHex(aid).toUpperCase().contains("A000000333010102") || ByteUtils2.toHex(aid).toUpperCase().contains("A000000333010103"))
                && supportsUnionPayQps) {
            // Text comparison matches numeric order for equal-width digit strings; for example,
            // "000000000500" against the limit "000000030000" gives a negative result, so no CVM
            // is asked.
            if (transAmount != null && transAmount.compareToIgnoreCase(unionPayQpsLimit) <= 0) {
                Logger2.info("UPI Qps free pwd", new Object[0]);
                result = true;
            }
        }

        return result;
    }

    /**
     * The pinpad track comes first. For contactless MSD cards, a scheme-specific tag is used when
     * present. All other cases, and MSD cards whose tag is missing, fall back to tag 57 with one
     * trailing F dropped.
     */
    private String getTrack2() {
        Logger2.debug("call getTk2Ex");
        if (usePinpad) {
            return PinPadSupport.getTrack2(pinpadKey);
        }
        if (isPicc && getContactlessMode() == EmvKind.MSD) {
            byte[] tag = new byte[]{(byte) 0x4F};
            byte[] ic55 = getTlv(tag, DataSource.FROM_KERNEL);
            if (ic55 != null) {
                String hex2 = ByteUtils2.toHex(ic55).toUpperCase();
                byte[] tag9f6b;
                // For AID prefix A000000004, tag 9F6B is used as hex.
                if (hex2.contains("A000000004")) {
                    tag9f6b = getTlv(ByteUtils2.fromHex("9f6b"), DataSource.FROM_KERNEL);
                    if (tag9f6b != null) {
                        Logger2.debug("call getTk2Ex PAYPASS MSD");
                        String pan = ByteUtils2.toHex(tag9f6b).toUpperCase();
                        if (pan.endsWith("F")) {
                            return pan.substring(0, pan.length() - 1);
                        }
                        return pan;
                    }
                } else if (hex2.contains("A000000025")) {
                    tag9f6b = getTlv(ByteUtils2.fromHex("df812b"), DataSource.FROM_KERNEL);
                    if (tag9f6b != null) {
                        Logger2.debug("call getTk2Ex EXPRESSPAY MSD");
                        // Tag DF812B holds track text: ';' and '?' are removed and '=' becomes
                        // 'D', so ";1234=5678?" gives "1234D5678".
                        String track2 = new String(tag9f6b).toUpperCase();
                        String track22 = track2.replace(";", "").replace("?", "").replace("=", "D");
                        if (track22.endsWith("F")) {
                            return track22.substring(0, track22.length() - 1);
                        }
                        return track22;
                    }
                }
            }
        }

        byte[] tag2 = new byte[]{(byte) 0x57};
        byte[] tag57 = getTlv(tag2, DataSource.FROM_KERNEL);
        String track23 = null;
        if (tag57 != null) {
            track23 = ByteUtils2.toHex(tag57).toUpperCase();
            if (track23.endsWith("F")) {
                return track23.substring(0, track23.length() - 1);
            }
            return track23;
        }
        return track23;
    }

    /**
     * Assigned once in the private constructor. The listener refers to it only inside its methods,
     * so declaring it after kernelCallback is harmless.
     */
    private EmvL2 kernel;

    /**
     * The inverse of buildAidTlv, reading only the first value of each tag and leaving missing
     * tags at the AppConfig defaults. TACs, the floor limit, the threshold, the percentages and
     * the risk flag are parsed as hex; ASI and the amount limits are parsed as decimal text.
     */
    private AppConfig parseAid(String aidLittleAsi) {
        AppConfig aidBean = new AppConfig();
        List<String> aids = TlvCodec.findTlvValues(aidLittleAsi, "9f06");
        if (!aids.isEmpty()) {
            aidBean.setAid(aids.get(0));
        }
        List<String> asis = TlvCodec.findTlvValues(aidLittleAsi, "df01");
        if (!asis.isEmpty()) {
            aidBean.setAsi(Integer.valueOf(asis.get(0)));
        }
        List<String> versions = TlvCodec.findTlvValues(aidLittleAsi, "9f09");
        if (!versions.isEmpty()) {
            aidBean.setAppVersion(versions.get(0));
        }
        List<String> tacDenials = TlvCodec.findTlvValues(aidLittleAsi, "df11");
        if (!tacDenials.isEmpty()) {
            aidBean.setTacDenial(Long.parseLong(tacDenials.get(0), 16));
        }
        List<String> tacOnlines = TlvCodec.findTlvValues(aidLittleAsi, "df12");
        if (!tacOnlines.isEmpty()) {
            aidBean.setTacOnline(Long.parseLong(tacOnlines.get(0), 16));
        }
        List<String> tacDefaults = TlvCodec.findTlvValues(aidLittleAsi, "df13");
        if (!tacDefaults.isEmpty()) {
            aidBean.setTacDefault(Long.parseLong(tacDefaults.get(0), 16));
        }
        List<String> floorLimits = TlvCodec.findTlvValues(aidLittleAsi, "9f1b");
        if (!floorLimits.isEmpty()) {
            aidBean.setFloorLimit((long) Integer.parseInt(floorLimits.get(0), 16));
        }
        List<String> thresholds = TlvCodec.findTlvValues(aidLittleAsi, "df15");
        if (!thresholds.isEmpty()) {
            aidBean.setThresholdValue(Integer.parseInt(thresholds.get(0), 16));
        }
        List<String> maxPercents = TlvCodec.findTlvValues(aidLittleAsi, "df16");
        if (!maxPercents.isEmpty()) {
            aidBean.setMaxPercent(Integer.parseInt(maxPercents.get(0), 16));
        }
        List<String> targetPercents = TlvCodec.findTlvValues(aidLittleAsi, "df17");
        if (!targetPercents.isEmpty()) {
            aidBean.setTargetPercent(Integer.parseInt(targetPercents.get(0), 16));
        }
        List<String> defaultDdols = TlvCodec.findTlvValues(aidLittleAsi, "df14");
        if (!defaultDdols.isEmpty()) {
            aidBean.setDdol(defaultDdols.get(0));
        }
        List<String> optionFlags = TlvCodec.findTlvValues(aidLittleAsi, "df18");
        if (!optionFlags.isEmpty()) {
            aidBean.setRiskFlag(Integer.parseInt(optionFlags.get(0), 16));
        }
        List<String> statusLimits = TlvCodec.findTlvValues(aidLittleAsi, "9f7b");
        if (!statusLimits.isEmpty()) {
            // The BCD digits read back as decimal; for example, "000000010000" gives 10000.
            aidBean.setMaxAmount(Long.valueOf(statusLimits.get(0)));
        }
        List<String> onlineLimits = TlvCodec.findTlvValues(aidLittleAsi, "df21");
        if (!onlineLimits.isEmpty()) {
            aidBean.setCvmLimit(Long.valueOf(onlineLimits.get(0)));
        }
        List<String> offlineLimits = TlvCodec.findTlvValues(aidLittleAsi, "df20");
        if (!offlineLimits.isEmpty()) {
            aidBean.setOfflineLimit(Long.valueOf(offlineLimits.get(0)));
        }
        List<String> ctlsLimits = TlvCodec.findTlvValues(aidLittleAsi, "df19");
        if (!ctlsLimits.isEmpty()) {
            aidBean.setContactlessLimit(Long.valueOf(ctlsLimits.get(0)));
        }
        return aidBean;
    }

    /**
     * The inverse of buildCapkTlv into the same setters. The index and the two algorithm values
     * are parsed as hex, and the other values stay hex strings.
     */
    private com.dorvovan.oaf.apiv3.emv.CardInfo2 parseCapk(String capkLittleAsi) {
        com.dorvovan.oaf.apiv3.emv.CardInfo2 capkBean = new com.dorvovan.oaf.apiv3.emv.CardInfo2();
        List<String> rids = TlvCodec.findTlvValues(capkLittleAsi, "9f06");
        if (!rids.isEmpty()) {
            capkBean.setCardNumber(rids.get(0));
        }
        List<String> indexes = TlvCodec.findTlvValues(capkLittleAsi, "9f22");
        if (!indexes.isEmpty()) {
            capkBean.setCardFormat(Integer.parseInt(indexes.get(0), 16));
        }
        List<String> expires = TlvCodec.findTlvValues(capkLittleAsi, "df05");
        if (!expires.isEmpty()) {
            capkBean.setExpiryDate(expires.get(0));
        }
        List<String> hashAlgorithms = TlvCodec.findTlvValues(capkLittleAsi, "df06");
        if (!hashAlgorithms.isEmpty()) {
            capkBean.setSlotNumber(Integer.parseInt(hashAlgorithms.get(0), 16));
        }
        List<String> rsaAlgorithms = TlvCodec.findTlvValues(capkLittleAsi, "df07");
        if (!rsaAlgorithms.isEmpty()) {
            capkBean.setRetryCount(Integer.parseInt(rsaAlgorithms.get(0), 16));
        }
        List<String> modulus = TlvCodec.findTlvValues(capkLittleAsi, "df02");
        if (!modulus.isEmpty()) {
            capkBean.setTrack2Data(modulus.get(0));
        }
        List<String> exponent = TlvCodec.findTlvValues(capkLittleAsi, "df04");
        if (!exponent.isEmpty()) {
            capkBean.setTrack3Data(exponent.get(0));
        }
        List<String> checkSum = TlvCodec.findTlvValues(capkLittleAsi, "df03");
        if (!checkSum.isEmpty()) {
            capkBean.setHolderName(checkSum.get(0));
        }
        return capkBean;
    }

    @Override
    public synchronized int getAidCount() {
        return kernel.getAidNum();
    }

    @Override
    public synchronized int getCapkCount() {
        return kernel.getCapkNum();
    }

    /**
     * Returns null when the kernel list is null, but an empty list when the kernel returns no
     * entries.
     */
    @Override
    public synchronized List<AppConfig> getAidList() {
        List<AppConfig> paraList = new ArrayList<>();
        List<byte[]> listValue = kernel.getAidList();
        if (listValue == null) {
            return null;
        }
        for (byte[] bytes : listValue) {
            paraList.add(parseAid(ByteUtils2.toHex(bytes)));
        }
        return paraList;
    }

    /**
     * Unlike getAidList, this also returns null for an empty kernel list.
     */
    @Override
    public synchronized List<com.dorvovan.oaf.apiv3.emv.CardInfo2> getCapkList() {
        List<com.dorvovan.oaf.apiv3.emv.CardInfo2> capkList = new ArrayList<>();
        List<byte[]> capks = kernel.getCapkList();
        if (capks == null || capks.size() == 0) {
            return null;
        }
        for (byte[] bytes : capks) {
            capkList.add(parseCapk(ByteUtils2.toHex(bytes)));
        }
        return capkList;
    }

    /**
     * Same element handling and stop rules as setAidList, but entries go through the kernel's
     * newSetAid call.
     */
    @Override
    public synchronized <T> int newSetAidList(List<T> aids) {
        Logger2.debug("call newSetAidParaList");
        if (aids == null || aids.size() == 0) {
            return -2;
        }
        byte[] bytes = null;
        for (T aid : aids) {
            if (aid instanceof byte[]) {
                bytes = (byte[]) aid;
            } else if (aid instanceof AppConfig) {
                bytes = ByteUtils2.fromHex(buildAidTlv((AppConfig) aid));
            } else if (aid instanceof String) {
                bytes = ByteUtils2.fromHex((String) aid);
            } else {
                return -2;
            }
            if (kernel.newSetAid(bytes, bytes.length) != 1) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Same as setCapkList, loading through the kernel's newSetCapk call.
     */
    @Override
    public synchronized <T> int newSetCapkList(List<T> capks) {
        Logger2.debug("call newSetCAPKList");
        if (capks == null || capks.size() == 0) {
            return -2;
        }
        byte[] bytes = null;
        for (T capk : capks) {
            if (capk instanceof byte[]) {
                bytes = (byte[]) capk;
            } else if (capk instanceof com.dorvovan.oaf.apiv3.emv.CardInfo2) {
                bytes = ByteUtils2.fromHex(buildCapkTlv((com.dorvovan.oaf.apiv3.emv.CardInfo2) capk));
            } else if (capk instanceof String) {
                bytes = ByteUtils2.fromHex((String) capk);
            } else {
                return -2;
            }
            if (kernel.newSetCapk(bytes, bytes.length) != 1) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public synchronized void newDelAllAid() {
        Logger2.debug("call newDelAllAid");
        kernel.newDelAllAid();
    }

    @Override
    public synchronized void newDelAllCapk() {
        Logger2.debug("call newDelAllCapk");
        kernel.newDelAllCapk();
    }

    @Override
    public synchronized boolean newDelOneAid(byte[] aid) {
        Logger2.debug("call newDelOneAid");
        return aid != null && kernel.newDelOneAid(aid, aid.length) == 1;
    }

    @Override
    public synchronized boolean newDelOneCapk(byte[] rid, int index) {
        Logger2.debug("call newDelOneCapk");
        return rid != null && kernel.newDelOneCapk(rid, index) == 1;
    }

    @Override
    public synchronized int newGetAidCount() {
        return kernel.newGetAidNum();
    }

    @Override
    public synchronized int newGetCapkCount() {
        return kernel.newGetCapkNum();
    }

    @Override
    public synchronized List<AppConfig> newGetAidList() {
        List<AppConfig> paraList = new ArrayList<>();
        List<byte[]> listValue = kernel.newGetAidList();
        if (listValue == null) {
            return null;
        }
        for (byte[] bytes : listValue) {
            paraList.add(parseAid(ByteUtils2.toHex(bytes)));
        }
        return paraList;
    }

    @Override
    public synchronized List<com.dorvovan.oaf.apiv3.emv.CardInfo2> newGetCapkList() {
        List<com.dorvovan.oaf.apiv3.emv.CardInfo2> capkList = new ArrayList<>();
        List<byte[]> capks = kernel.newGetCapkList();
        if (capks == null || capks.size() == 0) {
            return null;
        }
        for (byte[] bytes : capks) {
            capkList.add(parseCapk(ByteUtils2.toHex(bytes)));
        }
        return capkList;
    }

    /**
     * The AID and its stated length must both be at least five bytes. The stated length is not
     * checked against the array length.
     */
    @Override
    public int selectAidFirst(boolean isForce, byte len, byte[] aid) {
        if (len < 5 || aid == null || aid.length < 5) {
            return -2;
        }
        return kernel.selectAidFirst(isForce, len, aid);
    }

    @Override
    public void setPureImplOptions(byte val) {
        kernel.setPureImplOptions(val);
    }

    /**
     * Requires at least five capability bytes and returns the kernel result unmapped, unlike
     * setContactAac.
     */
    @Override
    public int setPureKernelCapab(byte[] kernelCapa) {
        if (kernelCapa == null || kernelCapa.length < 5) {
            return -2;
        }
        int result = kernel.setPureKernelCapab(kernelCapa);
        Logger2.debug("EmvService setPureKernelCapab {}", Integer.valueOf(result));
        return result;
    }

    /**
     * The kernel result goes through mapResultCode without the QPASS or forceOnline adjustments.
     */
    @Override
    public int setContactAac() {
        int result = kernel.setContactAAC();
        Logger2.debug("EmvService setContactAAC {}", Integer.valueOf(result));
        return mapResultCode(result, false, false);
    }

    /**
     * Every call creates a new ComCardReader. Only OUTER installs an EmvL2 card reader that routes
     * the kernel's APDUs through it; other types leave whatever reader EmvL2 already has.
     */
    @Override
    public void setReaderType(AntennaLocation reader) {
        this.readerType = reader;
        outerReader = new ComCardReader();
        if (reader == AntennaLocation.OUTER) {
            EmvL2.setCardReader(new EmvL2.EmvCardReader() {
                @Override
                public int readCard(byte[] cmds, int cmdsLen, byte[] response, int[] respLen) {
                    // Only the first cmdsLen bytes are sent, with a timeout value of 10000 passed
                    // to exchangeApdu.
                    return outerReader.exchangeApdu(Arrays.copyOf(cmds, cmdsLen), response, respLen, 10000);
                }

                @Override
                public int readSimple(byte[] simple, int len) {
                    return 0;
                }
            });
        }
    }

    /**
     * Same length checks as selectAidFirst before appending the AID to the contactless kernel.
     */
    @Override
    public int appendPureAidIntoKernel(byte len, byte[] aid) {
        if (len < 5 || aid == null || aid.length < 5) {
            return -2;
        }
        return kernel.contactlessAppendPureAidIntoKernel(len, aid);
    }

    @Override
    public void setMbcardCertSupport(boolean val) {
        EmvL2.setMbcardCertSupport(val);
    }

    /**
     * Expects exactly seven bytes from the kernel: the first five become recordTags and the last
     * two recordData. Any other length, or null, returns null.
     */
    @Override
    public EmvRecord getPayWaveResult() {
        byte[] result = kernel.getPayWaveResult();
        byte[] tvr = new byte[5];
        byte[] tsi = new byte[2];
        if (result == null || (result.length) != (tvr.length + tsi.length)) {
            return null;
        }
        Logger2.info("getPayWaveResult result {}", ByteUtils2.toHex(result));
        EmvRecord emvRecord = new EmvRecord();
        System.arraycopy(result, 0, tvr, 0, tvr.length);
        System.arraycopy(result, tvr.length, tsi, 0, tsi.length);
        emvRecord.recordTags = tvr;
        emvRecord.recordData = tsi;
        Logger2.info("getPayWaveResult tvr {}", ByteUtils2.toHex(tvr));
        Logger2.info("getPayWaveResult tsi {}", ByteUtils2.toHex(emvRecord.recordData));
        return emvRecord;
    }

    /**
     * A null flags object is ignored.
     */
    @Override
    public void setRupayParameter(ConfigFlags flags) {
        if (flags != null) {
            kernel.setRupayParameter(flags.getPrimaryFlag(), flags.getSecondaryFlag());
        }
    }

    @Override
    public void setRupayTransType(RupayTransType type) {
        kernel.setRupayTransType(type.getTranType());
    }

    /**
     * Unlike onTextRequest, it uses getTrack2, so MSD tags are considered. The uid is the account
     * number parsed from the track, and service code and expiry are left unset when a pinpad is
     * used.
     */
    @Override
    public CardInfo2 buildReaderCardInfo() {
        CardInfo2 result = new CardInfo2();

        if (isPicc) {
            result.setSlotType(SlotType.RF);
        } else {
            result.setSlotType(SlotType.ICC1);
        }

        result.setAtr(getPanSequence());

        String tk2 = getTrack2();
        result.setCardNo(tk2);
        if (!usePinpad) {
            result.setTrack3(TrackParser.getServiceCode(tk2));
            result.setTrack2(TrackParser.getExpiryDate(tk2));
        }
        result.setActive(true);
        result.setUid(TrackParser.getAccountNumber(tk2));
        return result;
    }

    /**
     * Carries one prompt or result to dispatchRequest. Only the fields read by its step's branch
     * are filled in.
     */
    private class EmvRequest {
        Step step;
        List<String> names;
        List<EmvTlvRecord> items;
        boolean enabled;
        CardInfo2 cardInfo;
        boolean pinFree;
        int width;
        String first;
        String second;
        int code;
        EmvOutcome outcome;
        byte flag;
        int prompt;
    }

    /**
     * PROCESS_FINISH and REQUEST_ONLINE are created by the service's own jobs. The other steps
     * come from kernel listener prompts.
     */
    enum Step {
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

}
