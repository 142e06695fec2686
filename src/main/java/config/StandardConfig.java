package config;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.router.Router;

/**
 * Configuration of the standalone app's logics: the activity, the router that shows its screens
 * and the intent the activity was started with.
 */
public class StandardConfig extends LogicConfig {

    private final Router router;
    private final Intent intent;

    public StandardConfig(final AppCompatActivity activity, final Router router, final Intent intent) {
        super(activity);
        this.router = router;
        this.intent = intent;
    }

    public Router getRouter() {
        return router;
    }

    public Intent getIntent() {
        return intent;
    }
}
