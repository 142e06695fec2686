/*
 * A RelativeLayout that cycles through its child views as animation frames. parse reads a
 * semicolon-separated list of ids and starts a Timer that shows the next frame every 500 ms. Each
 * tick posts to the main thread, where listed children are made VISIBLE for the current frame and
 * GONE otherwise, and unlisted children are left untouched. The timer is cancelled when a new list
 * is parsed, when all views are removed and when the view is detached.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sdk.common.AppConfig;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.LayoutAttributes;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.ui.resources.ResourcesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicAnimatedRelativeLayout extends RelativeLayout implements XmlControl {

    protected String elementId;

    private Timer animationTimer;

    private static final String animationListAttr = "image_external_animationList";
    /**
     * Index of the next frame; it is only touched on the timer thread, while the posted code uses
     * a captured copy of the id.
     */
    private int currentIndex = 0;

    public DynamicAnimatedRelativeLayout(Context context) {
        super(context);
    }

    public DynamicAnimatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicAnimatedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void showNextFrame(List<String> imagesIds) {
        // Resets a stale index, e.g. index 3 with a new two-frame list restarts at 0.
        if (currentIndex >= imagesIds.size()) {
            currentIndex = 0;
        }
        final String currentId = imagesIds.get(currentIndex);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                Resources resources = ResourcesManager.getInstance(getContext()).getResources(ResourcesManager.ResourceType.LAYOUT);
                String idName;
                try {
                    // getResourceName throws NotFoundException for ids with no resource, such as
                    // View.NO_ID, so such children are skipped.
                    idName = resources.getResourceName(view.getId());
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                if (idName != null && imagesIds.contains(idName)) {
                    if (idName.equals(currentId)) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Advanced right after posting, so with three frames successive ticks show 0, 1, 2, 0 and
        // so on.
        currentIndex++;
        if (currentIndex == imagesIds.size()) {
            currentIndex = 0;
        }

    }

    @Override
    public void setId(String elementId) {
        this.elementId = elementId;
    }

    @Override
    public void parse(XmlResourceParser parser, Option options) {
        final String animationIds = parser.getAttributeValue(ViewRegistry.attributeNamespace, animationListAttr);
        if (animationIds == null || animationIds.isEmpty()) {
            return;
        }
        String[] ids = animationIds.split(";");
        final List<String> frameIds = new ArrayList<>();

        for (String id : ids) {
            // Each entry gets the registry id prefix so it can match the full names returned by
            // getResourceName; "a;b" becomes two prefixed names.
            frameIds.add(ViewRegistry.idResourcePrefix + id);
        }
        if (animationTimer != null) {
            animationTimer.cancel();
        }
        animationTimer = new Timer();
        // The first frame runs at once (delay 0), then every 500 ms on the Timer's background
        // thread, which is why showNextFrame hands view changes to the main looper.
        animationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                showNextFrame(frameIds);
            }
        }, 0, 500);

        if (!AppConfig.isTap2Phone()) {
            LayoutAttributes.applyHeight(this, parser, getContext());
            LayoutAttributes.applyWidth(this, parser, getContext());
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        if (animationTimer != null) {
            animationTimer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationTimer != null) {
            animationTimer.cancel();
        }
    }
}
