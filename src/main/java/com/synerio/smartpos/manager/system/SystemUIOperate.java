package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 系统界面操作接口（系统服务 binder 1 号以外的界面服务）
 */
public interface SystemUIOperate extends IInterface {

    abstract class Stub extends Binder implements SystemUIOperate {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.ISystemUIOperate";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SystemUIOperate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof SystemUIOperate) ? (SystemUIOperate) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements SystemUIOperate {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
