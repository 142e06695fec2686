/*
 * Builds the SDK configuration for an activity by filling its Application descriptor when the
 * object is constructed. The id, version and build type come from string resources, and the
 * flavor, activity class, service flag and finish action are fixed values. Each resource read goes
 * through getValue, so a failed lookup logs an error and leaves an empty string instead of
 * stopping construction.
 */
package com.sdk.pos;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.utils.logger.Logger;
import com.sdk.R;
import com.sdk.common.logics.sdk.AriaPaymentActivity;

public class SDKConfig extends com.sdk.common.logics.sdk.SDKConfig {

    private static final String TAG = SDKConfig.class.getSimpleName();

    public SDKConfig(AppCompatActivity activity) {
        super(activity);
        buildApplication();
    }

    private void buildApplication() {
        setApplication(new com.sdk.common.logics.sdk.SDKConfig.Application()
                .setId(getValue(R.string.sdk_pos_application_id))
                .setFlavor("multihal")
                .setActivityClass(AriaPaymentActivity.class)
                .setFlagStartService("START_FROM_SERVICE")
                .setFinishActivityAction("com.torrovik.cardterminal.FINISH_ACTIVITY_ACTION")
                .setVersion(getValue(R.string.sdk_pos_version_name))
                .setBuildType(getValue(R.string.sdk_pos_build_type)));
    }

    private String getValue(int key) {
        try {
            return getActivity().getResources().getString(key);
        } catch (Exception exception) {
            // The raw resource id is printed with %d because its name could not be resolved.
            Logger.instance().e(TAG, String.format("Failed get property %d. Error: %s", key, exception.toString()));
            return "";
        }
    }

    @Override
    public String toString() {
        return "SDKConfig()";
    }
}
