/*
 * Callback with success and done paths taking a metadata map, and a coded error path.
 */
package com.dorvovan.oaf.apiv3;

import java.util.Map;

public interface ResultCallback2 {
    void onSuccess(Map metaData);

    void onDone(Map metaData);

    void onError(int retCode, String resMessage);
}
