package com.dorvovan.oaf.apiv3.device.mdb.serialport;

/**
 * MDB 工作模式: 主、从模式
 *
 */
public enum  MdbMode {
    // MDB作为 主
    MDB_MODE_MASTER,
    // MDB作为 从
    MDB_MODE_SLAVE,
}
