package com.dorvovan.oaf.apiv3.device.serialport;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.Response2;

import java.io.ByteArrayOutputStream;

/**
 * RS232 port over the DDI com calls; the device index is the DDI port number.
 */
public class SerialPortImpl implements SerialDevice {

    private static final int ERR_PARAM = -2;
    private static final int ERR_OPEN = -4001;
    private static final int ERR_WRITE = -4002;
    private static final int ERR_NOT_OPEN = -4004;
    private static final int ERR_CLOSE = -4005;
    private static final int ERR_TIMEOUT = -4006;
    private static final int ERR_CONFIG = -4007;

    /** Ddi.ddi_com_read answers -1 while nothing has arrived */
    private static final int DDI_NO_DATA = -1;
    private static final int POLL_INTERVAL_MS = 10;

    private final int port;
    private boolean opened;
    /** bytes taken from the port by available() and not handed out yet */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    SerialPortImpl(Context context, int devIndex) {
        this.port = devIndex;
    }

    @Override
    public synchronized int open(SerialConfig serialConfig) {
        if (serialConfig == null) {
            return ERR_PARAM;
        }
        Response2 param = new Response2();
        param.setType(serialConfig.getBaudRate());
        param.setCode(serialConfig.getDataBits());
        param.setLength(serialConfig.getStopBits());
        switch (Character.toLowerCase(serialConfig.getParity())) {
            case 'n':
                param.setStatus(0);
                break;
            case 'o':
                param.setStatus(1);
                break;
            case 'e':
                param.setStatus(2);
                break;
            default:
                return ERR_CONFIG;
        }
        int ret = Ddi.comOpen(port, param);
        Logger2.debug("com {} open:{}", port, ret);
        if (ret != 0) {
            return ERR_OPEN;
        }
        opened = true;
        pending.reset();
        return 0;
    }

    @Override
    public synchronized int write(byte[] data, int len) {
        if (!opened) {
            return ERR_NOT_OPEN;
        }
        if (data == null || len < 0 || len > data.length) {
            return ERR_PARAM;
        }
        int ret = Ddi.ddi_com_write(port, data, len);
        return ret < 0 ? ERR_WRITE : ret;
    }

    @Override
    public int readTimeout(byte[] buff, int len, long msec) {
        long deadline = System.currentTimeMillis() + msec;
        while (true) {
            int ret = read(buff, len);
            if (ret != 0) {
                return ret;
            }
            if (System.currentTimeMillis() >= deadline) {
                return ERR_TIMEOUT;
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ERR_TIMEOUT;
            }
        }
    }

    @Override
    public synchronized int read(byte[] buff, int len) {
        if (!opened) {
            return ERR_NOT_OPEN;
        }
        if (buff == null || len <= 0 || len > buff.length) {
            return ERR_PARAM;
        }
        if (pending.size() > 0) {
            byte[] held = pending.toByteArray();
            int n = Math.min(len, held.length);
            System.arraycopy(held, 0, buff, 0, n);
            pending.reset();
            pending.write(held, n, held.length - n);
            return n;
        }
        int ret = Ddi.ddi_com_read(port, buff, len);
        if (ret == DDI_NO_DATA) {
            return 0;
        }
        return ret < 0 ? -1 : ret;
    }

    @Override
    public synchronized int available() {
        if (!opened) {
            return ERR_NOT_OPEN;
        }
        byte[] buffer = new byte[1024];
        int ret;
        while ((ret = Ddi.ddi_com_read(port, buffer, buffer.length)) > 0) {
            pending.write(buffer, 0, ret);
        }
        return pending.size();
    }

    @Override
    public synchronized void reset() {
        pending.reset();
        Ddi.ddi_com_clear(port);
    }

    @Override
    public synchronized int close() {
        if (!opened) {
            return ERR_NOT_OPEN;
        }
        opened = false;
        pending.reset();
        return Ddi.ddi_com_close(port) == 0 ? 0 : ERR_CLOSE;
    }
}
