/*
 * Hands out terminal device and card drivers, building each one on first request by looking up its
 * implementation class by name and calling its constructor through instantiate. Every driver and
 * the application context live in static fields, so all instances of this class share one cache
 * for the life of the process. Each driver getter takes the instance lock while it checks and
 * fills its field or map. The static initialiser brings up the native Ddi layer before any
 * constructor runs, and the constructor must receive a context before drivers can be built with
 * one. Device and version details are assembled on demand from system properties, /proc/version
 * and native calls.
 */
package com.dorvovan.oaf.apiv3;

import android.content.Context;
import app.device.DeviceApi;
import android.os.Build;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.card.cpu.CpuCard;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardDriver;
import com.dorvovan.oaf.apiv3.card.mifare.ApduChannel;
import com.dorvovan.oaf.apiv3.card.mifare.MifareCardOperations;
import com.dorvovan.oaf.apiv3.card.mifare.MifareCommandSet;
import com.dorvovan.oaf.apiv3.card.ntag.NtagCommands;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693Device;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightCardApi;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightDdiApi;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.led.LedController;
import com.dorvovan.oaf.apiv3.device.mdb.led.MdbLedController;
import com.dorvovan.oaf.apiv3.device.mdb.serialport.MdbSerialPort;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.printer.Printer2;
import com.dorvovan.oaf.apiv3.device.printer.PrinterWrapper;
import com.dorvovan.oaf.apiv3.device.reader.CardReaderApi;
import com.dorvovan.oaf.apiv3.device.reader.SlotType;
import com.dorvovan.oaf.apiv3.device.scanner.BarcodeScanner;
import com.dorvovan.oaf.apiv3.device.scanner.ScanEngine;
import com.dorvovan.oaf.apiv3.device.serialport.SerialDevice;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerialPort2;
import com.dorvovan.oaf.apiv3.emv.EmvKernel;
import com.dorvovan.oaf.apiv3.emv.LegacyEmvKernel;
import com.dorvovan.oaf.apiv3.executor.ExecutorHolder;
import com.dorvovan.oaf.apiv3.facedetect.FaceDetector;
import com.dorvovan.oaf.apiv3.hsm.HsmDevice;
import com.dorvovan.oaf.apiv3.platform.PlatformService;
import com.obmelio.ddiinterface.Ddi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link DeviceEngine}. Device objects are created lazily by reflection and cached.
 */
class DeviceEngineImpl implements DeviceEngine {

    /**
     * All driver references are static, so they outlive any one DeviceEngineImpl. A field stays
     * null until its getter succeeds; a getter whose construction fails leaves it null, so the
     * next call tries again.
     */
    private static ScanEngine scanner;
    private static BarcodeScanner scannerSecondary;
    private static Beeper beeper;
    private static LedController led;
    private static Printer printer;
    private static Printer2 printerV2;
    private static DeviceApi numberKeyboard;
    /**
     * Holds one serial driver per device index. A failed build stores null under that index, which
     * the getter treats the same as a missing entry.
     */
    private static Map<Integer, SerialDevice> serialPorts = new HashMap<>();
    private static CardReaderApi cardReader;
    /**
     * CPU and memory card drivers are kept one per slot, so asking for the same SlotType twice
     * returns the same object.
     */
    private static Map<SlotType, CpuCard> cpuCards = new HashMap<>();
    private static Map<SlotType, MemoryCardDriver> memoryCards = new HashMap<>();
    private static MifareCommandSet mifare;
    private static MifareCardOperations mifareOperator;
    private static HsmDevice hsm;
    private static PinpadController pinpad;
    /**
     * Holds the application context rather than the caller's context. Because it is static, a
     * later constructor call with a non-null context replaces it for drivers built afterwards.
     */
    private static Context context = null;
    private static FaceDetector faceDetect;
    /**
     * EMV kernels are cached per calling package name. emvHandlers2 serves getEmvHandler2 and
     * emvHandlers serves getEmvHandler, and the two never share entries.
     */
    private static Map<String, EmvKernel> emvHandlers2 = new HashMap<>();
    private static Map<String, LegacyEmvKernel> emvHandlers = new HashMap<>();
    private static Rf15693Device rf15693;
    private static PlatformService platform;
    private static UsbSerialPort2 usbSerial;
    private static UltralightDdiApi ultralight;
    private static UltralightCardApi ultralightTag;
    private static NtagCommands ntag;
    private static MdbLedController mdbLed;
    private static MdbSerialPort mdbSerialPort;
    private static ApduChannel mifarePlus;


    static {
        // Runs once when the class is first loaded, before any constructor or getter, so the
        // native Ddi layer is initialised and its timeout set before this class builds any driver.
        Ddi.ddi_ddi_sys_init();
        Ddi.ddi_sys_set_timeout(30000);

        Bootstrap.BootstrapInit.init();
        // getInstance is called here only for its side effect and its result is discarded; the
        // same holder later runs the package checks.
        com.dorvovan.oaf.apiv3.executor.ExecutorHolder.getInstance();

    }

    /**
     * @param context any context; its application context is kept for the device objects
     */
    public DeviceEngineImpl(Context context) {
        // A null argument leaves any context stored by an earlier instance in place.
        if(context != null){
            this.context = context.getApplicationContext();
        }
        // With no context from this call or an earlier one, the constructor stops here. No system
        // service client or configuration thread is started, and the getters that check the
        // context will throw.
        if (this.context == null) {
            return;
        }
        // setSystemClock later goes through this same SystemServiceClient instance.
        SystemServiceClient.getInstance().init(this.context);

        final String packageName = this.context.getPackageName();
        Logger2.debug("Package name:{}", packageName);

        // Configuration for the calling package runs on a new thread, so the constructor returns
        // without waiting. Nothing here joins the thread or reports its result, and each
        // construction with a context starts another such thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceConfigurator configurator = new DeviceConfigurator();
                DeviceConfigurator.ConfigRequest request = new DeviceConfigurator.ConfigRequest();
                request.setPackageName(packageName);
                request.setParams(configurator.getParams());
                configurator.getHandler().handle(request);
            }
        }).start();

    }

    // Looks a device class up by name; a class not in the build gives null, which instantiate turns into null
    private static Class<?> classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Calls a possibly non-public constructor; returns null on any reflection failure
    private <T> T instantiate(Class<T> type, Class<?>[] args, Object[] values){
        T t = null;
        if (type == null) {
            return null;
        }
        try {
            // getDeclaredConstructor needs the exact parameter types. That is why callers pass
            // int.class for the serial index while the value array holds a boxed Integer, which
            // newInstance unwraps.
            Constructor<T> constructor = type.getDeclaredConstructor(args);
            // Lets a non-public constructor be called; access is reset to false after a successful
            // call.
            constructor.setAccessible(true);
            t = type.cast(constructor.newInstance(values));
            constructor.setAccessible(false);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e){
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Reads /proc/version in full and extracts the word after "version ". For example, text
     * starting "Linux version 4.9.113 (build@host)" gives "4.9.113". A missing file gives an empty
     * string, and if no space follows the version the IndexOutOfBoundsException is caught and the
     * empty string is kept.
     */
    private String readKernelVersion() {
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        String line;
        String result = "";
        BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream), 8 * 1024);
        try {
            // Lines are joined with no separator, so a multi-line file becomes one string before
            // parsing.
            while ((line = br.readLine()) != null) {
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String kernelVersion = "";
        try {
            if (!TextUtils.isEmpty(result)) {
                // Skips the 8 characters of "version " so the result starts at the version number
                // itself.
                result = result.substring(result.indexOf("version ") + 8);
                kernelVersion = result.substring(0, result.indexOf(" "));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return kernelVersion;
    }

    /**
     * Maps a model name, compared without case, to fixed version strings for each payment and
     * reader module. A null or empty model, or one outside the listed families, gives null, and
     * getDeviceInfo stores that null unchanged.
     */
    private ModuleVersions buildVersionInfo(String model){
        if(TextUtils.isEmpty(model)){
            return null;
        }
        ModuleVersions info = new ModuleVersions();
        // This preset is overwritten by every matching branch and dropped when no branch matches.
        info.ifmVersion = "N3-IFM Version V1.0";
        if(model.equalsIgnoreCase("N3") || model.equalsIgnoreCase("CM3")){
            info.ifmVersion        = "N3-IFM Version V1.0";
            info.pcdVersion        = "N3-PCD Version V1.0";
            info.emvVersion        = "XGD-EMVL2 Version V4.3f";
            info.mclVersion        = "MCLKERNEL V3.1.1";
            info.vcpsVersion       = "XGDVCPS Version 1.0";
            // Modules with no version string for a model are set to an empty string rather than
            // left at their default.
            info.jspeedyVersion    = "";
            info.expresspayVersion = "XGD Expresspay L2 V3.1";
            info.dpasVersion       = "XGD-DPAS";
            info.qpbocVersion      = "XGD qpboc L2";
            info.qsparcVersion     = "";
            info.pureVersion       = "";
            info.softwareVersion   = "XGDN3SW V1.0";
        }else if(model.equalsIgnoreCase("N5") || model.equalsIgnoreCase("CM5")) {
            info.ifmVersion        = "N5-IFM Version V1.0";
            info.pcdVersion        = "N5 PCD Version V1.0";
            info.emvVersion        = "XGD-EMVL2 Version V4.3f";
            info.mclVersion        = "XGD-MCL V3.1";
            info.vcpsVersion       = "XGDVCPS V1.0";
            info.jspeedyVersion    = "XGD-J/Speedy";
            info.expresspayVersion = "XGD Expresspay L2 V3.1";
            info.dpasVersion       = "XGD-DPAS";
            info.qpbocVersion      = "XGD qPBOC L2 Ver 2018";
            info.qsparcVersion     = "XGD qSPARC";
            info.pureVersion       = "PURE CL v1.0";
            info.softwareVersion   = "XGDN5SW V1.0";
        }else if(model.equalsIgnoreCase("N86")){
            info.ifmVersion        = "N86 V1.0";
            info.pcdVersion        = "N86 V1.0";
            info.emvVersion        = "XGD-EMVL2 Version V4.3f";
            info.mclVersion        = "XGD-MCL V3.1";
            info.vcpsVersion       = "XGDVCPS 1.0";
            info.jspeedyVersion    = "XGD-J/Speedy";
            info.expresspayVersion = "XGD Expresspay L2 V3.1";
            info.dpasVersion       = "XGDN86SWV10 V1.0";
            info.qpbocVersion      = "XGD qPBOC L2 Ver 2018";
            info.qsparcVersion     = "";
            info.pureVersion       = "";
            info.softwareVersion   = "";
        }else if(model.equalsIgnoreCase("N6") || model.equalsIgnoreCase("CM5-x")) {
            info.ifmVersion        = "N6-IFM Version V1.0";
            info.pcdVersion        = "N6 Version V1.0";
            info.emvVersion        = "XGD-EMVL2 Version V4.3f";
            info.mclVersion        = "MCLKERNEL V3.1.2";
            info.vcpsVersion       = "XGDVCPS V1.0";
            info.jspeedyVersion    = "XGD-J/Speedy";
            info.expresspayVersion = "XGD Expresspay L2 V3.1";
            info.dpasVersion       = "XGD-DPAS";
            info.qpbocVersion      = "XGD qPBOC L2 Ver 2018";
            info.qsparcVersion     = "";
            info.pureVersion       = "";
            info.softwareVersion   = "";
        }else if(model.equalsIgnoreCase("UN20")){
            info.ifmVersion        = "UN20 V1.0";
            info.pcdVersion        = "UN20-PCD V1.0";
            info.emvVersion        = "XGD-EMVL2 Version V4.3f";
            info.mclVersion        = "XGD-MCL V3.1";
            info.vcpsVersion       = "XGDVCPS V1.0";
            info.jspeedyVersion    = "XGD-J/Speedy";
            info.expresspayVersion = "XGD Expresspay L2 V3.1";
            info.dpasVersion       = "XGDUN20SW-PCD V1.0";
            info.qpbocVersion      = "XGD qPBOC L2 Ver 2018";
            info.qsparcVersion     = "";
            info.pureVersion       = "";
            info.softwareVersion   = "";
        }else{
            info = null;
        }
        return info;
    }

    /**
     * Prefers the vendor model property and falls back to Build.MODEL when it is empty. Any name
     * whose upper-case form contains N5 is reduced to exactly N5, so n5-pro becomes N5 and then
     * matches the N5 branch of buildVersionInfo.
     */
    private String getModel(){
        String model = SystemProperties2.getProperty("ro.xgd.type");
        Logger2.debug("getModel model = {}", model);
        if(TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            Logger2.debug("getModel ro.xgd.type == null");
        }
        if(model.toUpperCase().contains("N5")) {
            model = "N5";
        }
        Logger2.debug("getModel model = {}", model);
        return model;
    }

    /**
     * Builds the firmware version, an underscore, then the custom name or model, then the custom
     * version, with no separator between the last two. With all three properties empty and model
     * N5 the result is v1.0.0_N5000001; with firmware 2.1, custom name CUST and custom version
     * 000007 it is 2.1_CUST000007.
     */
    private String getFirmwareVersion(){
        String firmwareVersion = SystemProperties2.getProperty("ro.product.firmware");
        String customName = SystemProperties2.getProperty("ro.xgd.custom.name");
        String customVersion = SystemProperties2.getProperty("ro.custom.version");
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.isEmpty(firmwareVersion) ? "v1.0.0" : firmwareVersion);
        sb.append("_");
        sb.append(TextUtils.isEmpty(customName) ? getModel() : customName);
        sb.append(TextUtils.isEmpty(customVersion) ? "000001" : customVersion);
        Logger2.debug("getFirmwareFullVersion firmware version = {}",sb.toString());
        return sb.toString();
    }

    //================= implementation of interface =====================

    @Override
    public Beeper getBeeper() {
        // Each driver getter follows the same pattern: under the instance lock, build the driver
        // once with the stored context and keep it in its static field. If the class is absent or
        // its constructor fails, the field stays null, the getter returns null and a later call
        // retries.
        synchronized (this) {
            if (beeper == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.beeper.BeeperImpl2");
                    // Class.cast passes a null from instantiate straight through, so a failed
                    // build returns null here rather than throwing.
                    beeper = Beeper.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return beeper;
    }

    @Override
    public LedController getLed() {
        synchronized (this) {
            if (led == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.led.LedControllerImpl");
                    led = LedController.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return led;
    }

    @Override
    public Printer getPrinter() {
        synchronized (this) {
            if (printer == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.printer.PrinterImpl");
                    printer = Printer.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return printer;
    }

    @Override
    public Printer2 getPrinterV2() {
        synchronized (this) {
            if(printerV2 == null){
                // The class is referenced directly, so no name lookup can fail here; only a
                // constructor failure leaves printerV2 null.
                Class<?> clazz = PrinterWrapper.class;
                printerV2 = Printer2.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
            }
        }
        return printerV2;
    }

    @Override
    public SerialDevice getSerialPort(int devIndex) {
        synchronized (this) {
            SerialDevice si = serialPorts.get(devIndex);
            if (si == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.serialport.SerialPortImpl");
                    si = SerialDevice.class.cast(instantiate(clazz,new Class<?>[]{Context.class, int.class},new Object[]{context, devIndex}));
                    serialPorts.put(devIndex, si);
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        // Returns the map entry rather than the local variable. The result is null both when the
        // class is missing, since nothing was stored, and when construction failed, since null was
        // stored.
        return serialPorts.get(devIndex);
    }

    @Override
    public CardReaderApi getCardReader() {
        synchronized (this) {
            if (cardReader == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.reader.DdiCardReader");
                    cardReader = CardReaderApi.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return cardReader;
    }

    @Override
    public CpuCard getCpuCard(SlotType slotType) {
        synchronized (this) {
            // A null slot is rejected before any map access, so no driver is ever cached under a
            // null key.
            if (slotType == null) {
                return null;
            }
            CpuCard cpuCard = cpuCards.get(slotType);
            if (cpuCard == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.card.cpu.CpuCardDriver");
                    cpuCard = CpuCard.class.cast(instantiate(clazz,new Class<?>[]{Context.class, SlotType.class},new Object[]{context, slotType}));
                    cpuCards.put(slotType, cpuCard);
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return cpuCards.get(slotType);
    }

    @Override
    public MifareCommandSet getMifareCard() {
        synchronized (this) {
            if (mifare == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler");

                    mifare = MifareCommandSet.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));

                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return mifare;
    }

    @Override
    public MemoryCardDriver getMemoryCard(SlotType slotType) {
        synchronized (this) {
            if (slotType == null) {
                return null;
            }
            // One memory card driver is built per slot on first request, and later calls for that
            // slot reuse it.
            MemoryCardDriver demoryCard = memoryCards.get(slotType);
            if (demoryCard == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.card.memory.DdiMemoryCard");
                    demoryCard = MemoryCardDriver.class.cast(instantiate(clazz,new Class<?>[]{Context.class, SlotType.class},new Object[]{context, slotType}));
                    memoryCards.put(slotType, demoryCard);
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return memoryCards.get(slotType);
    }

    @Override
    public MifareCardOperations getMifareOperator() {
        synchronized (this) {
            if (mifareOperator == null) {
                // classForName already absorbs a missing class, so this getter needs no try block;
                // a null class makes instantiate return null.
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.card.mifare.MifareDesfireCard");
                mifareOperator = MifareCardOperations.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
            }
        }
        return mifareOperator;
    }

    @Override
    public HsmDevice getHsm() {
        synchronized (this) {
            if (hsm == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.hsm.HsmServiceImpl");
                    hsm = HsmDevice.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return hsm;
    }

    @Override
    public PinpadController getPinpad() {
        synchronized (this) {
            if (pinpad == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.pinpad.PinpadDevice");
                    pinpad = PinpadController.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return pinpad;
    }

    @Override
    public DeviceApi getNumberKeyboard() {
        // Logs before taking the lock, so the message appears on every call, not only the first.
        Logger2.info("getNumberKeyborad");
        synchronized (this) {
            if (numberKeyboard == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.numberkeyboard.NumberKeyboardImpl");
                    numberKeyboard = DeviceApi.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {
                    ignore.getException().printStackTrace();
                    Logger2.info("ClassNotFoundException");
                }
            }
        }
        return numberKeyboard;
    }

    @Override
    public LegacyEmvKernel getEmvHandler(String appPackageName) {
        Logger2.info("getEmvHandler");
        synchronized (this) {
            // EMV kernels are never built without a stored context; the getter throws instead of
            // returning null.
            if (context == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }

            // A null or empty package name returns null without creating or caching anything.
            if (TextUtils.isEmpty(appPackageName)) {
                return null;
            }

            // Each package name gets its own kernel instance, and a second call with the same name
            // returns the cached one.
            LegacyEmvKernel emvHandler = emvHandlers.get(appPackageName);
            if (emvHandler == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.emv.EmvService");
                    emvHandler = LegacyEmvKernel.class.cast(instantiate(clazz,new Class<?>[]{Context.class, String.class},new Object[]{context, appPackageName}));
                    emvHandlers.put(appPackageName, emvHandler);
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return emvHandlers.get(appPackageName);
    }

    @Override
    public EmvKernel getEmvHandler2(String appPackageName) {
        Logger2.info("getEmvHandler2");
        synchronized (this) {
            if (context == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }

            if (TextUtils.isEmpty(appPackageName)) {
                return null;
            }

            // Kept apart from getEmvHandler's cache, so the same package can hold one kernel of
            // each kind.
            EmvKernel emvHandler2 = emvHandlers2.get(appPackageName);
            if (emvHandler2 == null) {
                try {
                    Logger2.info("====new EmvHandler2=====");
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.emv.EmvServiceImpl");
                    emvHandler2 = EmvKernel.class.cast(instantiate(clazz,new Class<?>[]{Context.class, String.class},new Object[]{context, appPackageName}));
                    emvHandlers2.put(appPackageName, emvHandler2);
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return emvHandlers2.get(appPackageName);
    }

    @Override
    public ScanEngine getScanner() {
        synchronized (this) {
            // The scanner and face detector getters share this guard with the EMV getters. The
            // other driver getters build with whatever context is stored, even null.
            if (context == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (scanner == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.scanner.ScannerImpl");
                    scanner = ScanEngine.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return scanner;
    }

    @Override
    public BarcodeScanner getScannerSecondary() {
        synchronized (this) {
            if (context == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (scannerSecondary == null) {
                try {
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.scanner.g");
                    scannerSecondary = BarcodeScanner.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore) {

                }
            }
        }
        return scannerSecondary;
    }

    @Override
    public FaceDetector getFaceDetect() {
        synchronized (this) {
            if (context == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (faceDetect == null) {
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.facedetect.FaceDetectorImpl");
                faceDetect = FaceDetector.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
            }
        }
        return faceDetect;
    }


    @Override
    public void setSystemClock(String timestamp) {
        // The context check comes first, so a missing context throws even when the timestamp would
        // have been ignored.
        if(context != null) {
            // A null timestamp, or one shorter than 14 characters, is dropped silently with no
            // error to the caller.
            if(timestamp == null || timestamp.length() < 14){
                return;
            }
            try {
                // The timestamp is passed to the system interface's isAllowed call. Any exception
                // from that service is logged and swallowed, so the caller cannot tell whether it
                // took effect.
                SystemServiceClient.getInstance().getSystemInterface().isAllowed(timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.info("setSystemClock service error");
            }
        }else{
            throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
        }
    }


    @Override
    public int checkPackageAsync(final String path, final ResultCallback callback) {
        // Returns -2 at once for an empty path or a missing callback, and 0 once the check is
        // queued. The callback later receives 0 when PackageOps.checkPackage returns true and -1
        // otherwise.
        if(TextUtils.isEmpty(path) || callback == null){
            return -2;
        }

        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The static context is read when the task runs, not when it is queued.
                int ret = PackageOps.checkPackage(context, path) ? 0 : -1;
                callback.onResult(ret);
            }
        });
        return 0;
    }

    @Override
    public int verifyPackageAsync(final String path, final ResultCallback callback) {
        // Uses the same return codes as checkPackageAsync: -2 for bad arguments and 0 for queued,
        // and the callback gets 0 or -1 from PackageOps.verifyPackage.
        if(TextUtils.isEmpty(path) || callback == null){
            return -2;
        }

        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int ret = PackageOps.verifyPackage(context, path) ? 0 : -1;
                callback.onResult(ret);
            }
        });
        return 0;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Collects identity and version fields on every call; nothing is cached, so each call
        // rereads the properties, /proc/version and the native serial number.
        DeviceInfo deviceInfo = new DeviceInfo();
        String sdkVersion = "3.06.001";
        String sdn = "";
        String osVersion = Build.VERSION.RELEASE;
        String modeNo = getModel();
        byte []buffer = new byte[64];
        // The serial number is read into a 64-byte buffer and converted only when the native call
        // returns 0; any other result leaves sn empty.
        if ( Ddi.ddi_sys_read_dsn(buffer) == 0){
            sdn =ByteUtils2.bytesToString(buffer);
        }
        String buildType = SystemInfo.getBuildType();
        // The raw firmware property is stored as it is, possibly empty, while firmwareFullVersion
        // below substitutes defaults for empty parts.
        String firmwareVersion = SystemProperties2.getProperty("ro.product.firmware");
        String kernelVersion  = readKernelVersion();
        deviceInfo.sn = sdn;
        deviceInfo.buildType = buildType;
        deviceInfo.osVersion = osVersion;
        deviceInfo.model = modeNo;
        deviceInfo.firmwareVersion = firmwareVersion;
        deviceInfo.kernelVersion = kernelVersion;
        deviceInfo.sdkVersion = sdkVersion;
        deviceInfo.vendor = "dorvovan";
        try{
            // NoSuchMethodError is caught alongside Exception. A native library without this call
            // then leaves hasThk88 at its initial value instead of failing the whole method.
            deviceInfo.hasThk88 = Ddi.ddi_thk88_read_version(new byte[64], 64) == 0;
        } catch (Exception | NoSuchMethodError ignore){

        }
        // Can be null for an empty or unlisted model, since buildVersionInfo returns null for
        // those.
        deviceInfo.moduleVersions = buildVersionInfo(modeNo);
        deviceInfo.firmwareFullVersion = getFirmwareVersion();
        return deviceInfo;
    }

    @Override
    public UltralightDdiApi getUltralight() {
        synchronized (this) {
            if (ultralight == null) {
                // getUltralight and getUltralightTag build different classes and cache them in
                // separate fields, so the two never return the same object.
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.card.ultralight.UltralightDdiApiImpl");
                ultralight = UltralightDdiApi.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
            }
        }
        return ultralight;
    }

    @Override
    public Rf15693Device getRf15693Card() {
        synchronized (this) {
            if (rf15693 == null) {
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.card.rf15693.Iso15693Reader");
                rf15693 = Rf15693Device.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
            }
        }
        return rf15693;
    }

    @Override
    public PlatformService getPlatform() {
        synchronized (this){
            if(platform == null) {
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.platform.PlatformServiceImpl");
                platform = PlatformService.class.cast(instantiate(clazz, new Class<?>[]{Context.class}, new Context[]{context}));
            }
        }
        return platform;
    }

    @Override
    public UsbSerialPort2 getUsbSerial() {
        synchronized (this){
            if(usbSerial == null){
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.device.usbserial.UsbCdcSerialPort");
                usbSerial = UsbSerialPort2.class.cast(instantiate(clazz, new Class<?>[]{Context.class}, new Context[]{context}));
            }
        }
        return usbSerial;
    }

    @Override
    public UltralightCardApi getUltralightTag() {
        synchronized (this) {
            if (ultralightTag == null) {
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.card.ultralight.UltralightCardApiImpl");
                ultralightTag = UltralightCardApi.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
            }
        }
        return ultralightTag;
    }

    @Override
    public NtagCommands getNtag() {
        synchronized (this){
            if(ntag == null){
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.card.ntag.NtagCommandsImpl");
                ntag = NtagCommands.class.cast(instantiate(clazz, new Class<?>[]{Context.class},new Context[]{context}));
            }
        }
        return ntag;
    }


    @Override
    public MdbLedController getMdbLed(){
        synchronized (this){
            if(mdbLed == null){
                try{
                    // The MDB getters look classes up with Class.forName and ignore a missing
                    // class without a printed trace, giving the same null result as the
                    // classForName path.
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.mdb.led.MdbLedControllerImpl");
                    mdbLed = MdbLedController.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore){

                }
            }
        }

        return mdbLed;
    }

    @Override
    public MdbSerialPort getMdbSerialPort(){
        synchronized (this){
            if(mdbSerialPort == null){
                try{
                    Class<?> clazz = Class.forName("com.dorvovan.oaf.apiv3.device.mdb.serialport.MdbSerialPortImpl");
                    mdbSerialPort = MdbSerialPort.class.cast(instantiate(clazz,new Class<?>[]{Context.class},new Context[]{context}));
                } catch (ClassNotFoundException ignore){

                }
            }
        }

        return mdbSerialPort;
    }

    @Override
    public ApduChannel getMifarePlus(){
        synchronized (this){
            if(mifarePlus == null){
                // Cached under mifarePlus and built from the class named here, separately from the
                // mifare and mifareOperator drivers.
                Class<?> clazz = classForName("com.dorvovan.oaf.apiv3.card.mifare.MifareCardImpl");
                mifarePlus = ApduChannel.class.cast(instantiate(clazz, new Class<?>[]{Context.class},new Context[]{context}));
            }
        }

        return mifarePlus;
    }
}
