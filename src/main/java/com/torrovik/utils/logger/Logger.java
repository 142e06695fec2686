package com.torrovik.utils.logger;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Para utilizar este logger coloque o import abaixo na sua classe, <b>[import com.torrovik.utils.logger.Logger;]</b> Isto ira dar acesso as funcoes
 * de escrita do encapsulador Logger.
 * <p>Para escrever um log com Mensagem Customizada faça o seguinte:
 * <p>{@code Logger.instance().[NIVEL DESEJADO](TAG, MENSAGEM);}
 * <p> OU
 * <p> {@code Logger.instance().[NIVEL DESEJADO](TAG, OQ VOCE QUER LOGAR, (dado) -> "Mensagem [OQ VOCE QUER LOGAR]");}
 */
public class Logger {

    /**
     * Pending records, shared with LoggerThread and guarded by lock.
     */
    private final Queue<LogData> logData = new ArrayDeque<>();
    private final List<LogHandler> handlers  = new ArrayList<>();
    private static final String TAG = Logger.class.getCanonicalName();
    /**
     * A single lock guards the queue, the handler list and the thread start.
     */
    private static final Object lock = new Object();
    /**
     * Shared by every instance() call. Until init loads stored values, the logger is disabled at
     * ERROR with both outputs on.
     */
    private static final LoggerSettings loggerSettings = new LoggerSettings(false);

    protected static Logger instance = null;
    private LoggerThread loggerThread;

    /**
     * Keeps only a weak reference. Without a live context, settings are neither loaded nor saved
     * and FileHandler writes nothing.
     */
    public static Logger instance(final Context context){
        loggerSettings.setContext(new WeakReference<Context>(context));
        return instance();
    }

    public static Logger instance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new Logger();
                // Must run after instance is assigned: addHandlers dereferences it, and logging from
                // settings parsing calls instance() again.
                updateSettings();
            }

            return instance;
        }
    }

    /**
     * Reloads stored settings and rebuilds the handlers. The setters on LoggerSettings do not
     * touch the handler list, so they take effect only after this runs.
     */
    public static void updateSettings() {
        loggerSettings.init();
        addHandlers();
    }

    private <T> void preAddLog(String tag, Level level, T logData, LogFormatter<T> formatter){
        // Filters before formatting, so the formatter never runs for a dropped level. Null data
        // without a formatter is dropped.
        if(!checkSettings(level)) return;

        if(formatter != null){
            addLog(tag, formatter.format(logData), level, System.currentTimeMillis(), getClassOfHandlers());
        }else if(logData != null){
            addLog(tag, logData.toString(), level, System.currentTimeMillis(), getClassOfHandlers());
        }
    }

    /**
     * Lets through levels at or above the configured one. For example, WARN passes WARN and ERROR
     * and rejects INFO.
     */
    private boolean checkSettings(Level level) {
        boolean r = false;

        switch (loggerSettings.getLevel()){
            case VERBOSE:{
                r = true;
                break;
            }
            case DEBUG:{
                r = level == Level.ERROR || level == Level.WARN || level == Level.INFO || level == Level.DEBUG;
                break;
            }
            case INFO: {
                r = level == Level.ERROR || level == Level.WARN || level == Level.INFO;
                break;
            }
            case WARN:{
                r = level == Level.ERROR || level == Level.WARN;
                break;
            }
            case ERROR:{
                r = level == Level.ERROR;
                break;
            }
        }

        return r;
    }

    /**
     * Snapshot taken under the lock. At write time, only current handlers whose class is listed
     * here receive the record.
     */
    private List<Class<?>> getClassOfHandlers() {
        List<Class<?>> classes = null;
        synchronized (lock) {
            classes = new ArrayList<>();

            for (int i = 0; i < handlers.size(); ++i) {
                classes.add(handlers.get(i).getClass());
            }
        }

        return classes;
    }

    /**
     * Caller holds lock, so at most one consumer thread is started.
     */
    private void added() {
        if (loggerThread == null) {
            loggerThread = new LoggerThread();
            loggerThread.start();
        }
    }

    /**
     * Consumer: takes the head record under the lock, writes it to every matching handler, then
     * removes it, keeping records in order.
     */
    class LoggerThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (loggerThread.isAlive()) {
                synchronized (lock) {
                    LogData data = logData.peek();
                    if (data == null) continue;

                    List<LogHandler> handlersFiltred = new ArrayList<>();
                    for (LogHandler handler : handlers) {
                        for (Class<?> handlerData : data.getHandlers()) {
                            // Matching is by class name, so every registered instance of a listed
                            // class receives the record.
                            if (handler.getClass().getName().equals(handlerData.getName()))
                                handlersFiltred.add(handler);
                        }
                    }

                    for (LogHandler handler : handlersFiltred) {
                        handler.writeLog(data);
                    }

                    logData.remove();
                }
            }
        }
    }


    /**
     * The file handler is added before logcat, which sets the write order.
     */
    private static void addHandlers(){
        synchronized (lock) {
            instance.handlers.clear();

            if (loggerSettings.isToFile())
                instance.handlers.add(new FileHandler());

            if (loggerSettings.isToLogcat())
                instance.handlers.add(new LogcatHandler());
        }
    }

    public LoggerSettings getLoggerSettings() {
        return loggerSettings;
    }

    /**
     * Escreva um nivel VERBOSE
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data log gerado a partir de um objeto especificando formato do texto em formatter
     * @param <T>  Especifica o tipo de objeto a ser formatado em uma String
     * @param formatter define o texto apartir do objeto {@literal T} passado
     */
    public <T> void v(String tag, T data, LogFormatter<T> formatter){
        preAddLog(tag, Level.VERBOSE, data, formatter);
    }

    /**
     * Escreva um nivel VERBOSE
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data Mensagem do log
     */
    public void v(String tag, String data) {
        preAddLog(tag, Level.VERBOSE, data, null);
    }

    /**
     * Escreva um nivel DEBUG
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data log gerado a partir de um objeto especificando formato do texto em formatter
     * @param <T>  Especifica o tipo de objeto a ser formatado em uma String
     * @param formatter define o texto apartir do objeto {@literal T} passado
     */
    public <T> void d(String tag, T data, LogFormatter<T> formatter){
        preAddLog(tag, Level.DEBUG, data, formatter);
    }

    /**
     * Escreva um nivel DEBUG
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data Mensagem do log
     */
    public void d(String tag, String data) {
       preAddLog(tag, Level.DEBUG, data, null);
    }

    /**
     * Escreva um nivel INFO
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data log gerado a partir de um objeto especificando formato do texto em formatter
     * @param <T>  Especifica o tipo de objeto a ser formatado em uma String
     * @param formatter define o texto apartir do objeto {@literal T} passado
     */
    public <T> void i(String tag, T data, LogFormatter<T> formatter){
        preAddLog(tag, Level.INFO, data, formatter);
    }

    /**
     * Escreva um nivel INFO
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data Mensagem do log
     */
    public void i(String tag, String data) {
        preAddLog(tag, Level.INFO, data, null);
    }

    /**
     * Escreva um nivel WARN
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data log gerado a partir de um objeto especificando formato do texto em formatter
     * @param <T>  Especifica o tipo de objeto a ser formatado em uma String
     * @param formatter define o texto apartir do objeto {@literal T} passado
     */
    public <T> void w(String tag, T data, LogFormatter<T> formatter){
        preAddLog(tag, Level.WARN, data, formatter);
    }

    /**
     * Escreva um nivel WARN
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data Mensagem do log
     */
    public void w(String tag, String data) {
        preAddLog(tag, Level.WARN, data, null);
    }

    /**
     * Escreva um nivel ERROR
     *
     * @param tag  Tag tipicamente usada no logcat
     * @param data log gerado a partir de um objeto especificando formato do texto em formatter
     * @param <T>  Especifica o tipo de objeto a ser formatado em uma String
     * @param formatter define o texto apartir do objeto {@literal T} passado
     */
    public <T> void e(String tag, T data, LogFormatter<T> formatter){
        preAddLog(tag, Level.ERROR, data, formatter);
    }

    /**
     * Escreva um nivel ERROR
     *
     * @param tag Tag tipicamente usada no logcat
     * @param data  Mensagem do log
     */
    public void e(String tag, String data) {
        preAddLog(tag, Level.ERROR, data, null);
    }

    /**
     * Called on the logging thread, so threadId names the caller.
     */
    protected void addLog(String tag, String data, Level level, long timestamp, List<Class<?>> handlers) {
        String threadId = String.valueOf(Thread.currentThread().getId());


        SentryLevel slevel = null;
        switch (level) {
            case VERBOSE: {
                slevel = SentryLevel.INFO;
                break;
            }
            case DEBUG: {
                slevel = SentryLevel.INFO;
                break;
            }
            case INFO: {
                slevel = SentryLevel.INFO;
                break;
            }
            case WARN: {
                slevel = SentryLevel.WARNING;
                break;
            }
            case ERROR: {
                slevel = SentryLevel.ERROR;
                break;
            }
        }

        // WARN and ERROR go to Sentry even when the logger is disabled or both outputs are off.
        // VERBOSE, DEBUG and INFO map to INFO and are not sent.
        if(slevel.equals(SentryLevel.WARNING) || slevel.equals(SentryLevel.ERROR)){
            Sentry.captureMessage(data, slevel);
        }

        if(loggerSettings.isEnable()){
            synchronized (lock) {
                // Enqueue and thread start share one lock block, so the consumer cannot miss the
                // first record.
                logData.add(new LogData(tag, data, level, timestamp, handlers, threadId, this));
                added();
            }
        }
    }
}
