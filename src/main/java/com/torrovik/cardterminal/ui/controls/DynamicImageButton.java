/*
 * Image button built from XML form attributes that reports clicks to a FormResultCallback. parse
 * hides the button unless the option is null or its control type is BUTTON or STATIC. Otherwise
 * readAttributes stores the drawable names, click code and validation flag, and
 * applyParserAttributes sets handleClick as the click listener and applies the height. Touch-down
 * shows the selected background and icon, and up or cancel restores the defaults. Drawables load
 * through the shared ResourceCache. Click code "555" makes the button a toggle whose new state is
 * sent as the result value.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.ActionSettable;
import com.sdk.common.ui.controls.FormResultCallback;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.ui.resources.ResourcesManager;

public class DynamicImageButton extends AppCompatImageButton implements XmlControl, ActionSettable {

    private static final String BUTTON_CONTROL_TYPE = "BUTTON";
    private static final String STATIC_CONTROL_TYPE = "STATIC";
    private static final String EXTERNAL_BG_ATTR = "button_external_vectorBG";
    private static final String EXTERNAL_SELECTED_BG_ATTR = "button_external_selected_vectorBG";
    private static final String CAN_IGNORE_VALIDATION_ATTR = "can_ignore_validation";
    private static final String EXTERNAL_ICON_ATTR = "button_external_vectorIcon";
    private static final String EXTERNAL_SELECTED_ICON_ATTR = "button_external_selected_vectorIcon";
    private static final String CLICK_CODE_ATTR = "button_click_code";
    private final String logTag = DynamicImageButton.class.getCanonicalName();
    protected FormResultCallback action;
    protected String viewId;
    /**
     * Loaded on first use by getDrawableResources and reused after that.
     */
    private Resources cachedResources = null;
    private boolean ignoreValidation = false;
    private String code;
    private String defaultIcon;
    private String selectedIcon;
    private boolean toggled = false;
    /**
     * Set on ACTION_DOWN so that up or cancel restore the defaults only after a down was seen.
     */
    private boolean pressed = false;
    private String defaultBackground;
    private String selectedBackground;

    public DynamicImageButton(Context context) {
        super(context);
    }

    public DynamicImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyParserAttributes(XmlResourceParser parser) {
        // With this listener set, hasOnClickListeners is true, so performClick skips its own
        // toggle and callback and handleClick does that work.
        this.setOnClickListener(this::handleClick);

        float height = this.readDimension("dimen_heights", parser);//Height
        // readDimension returns -1 when the attribute is missing, and the height is left alone.
        // When it is present, the view must already have layout params.
        if (height >= 0) {
            getLayoutParams().height = Math.round(height);
        }
    }

    /**
     * A null name leaves the current background in place, so a missing selected background does
     * not clear the default one.
     */
    private void setBackground(String background) {
        if (background == null) {
            return;
        }
        super.setBackground(this.loadDrawable(background));
    }

    private void setIcon(String icon) {
        if (icon == null) {
            return;
        }
        this.setImageDrawable(this.loadDrawable(icon));
    }

    private Drawable loadDrawable(String resourceName) {
        Drawable d;
        // The cache is keyed by resource name and shared process-wide, so views with the same name
        // get the same Drawable instance.
        if (ResourceCache.getInstance().hasDrawable(resourceName)) {
            // Reuse previous drawable allocation
            d = ResourceCache.getInstance().getDrawable(resourceName);
        } else {
            d = Utils.getCurrentDrawable(this.getDrawableResources(), resourceName, "com.torrovik.svg_res");
            ResourceCache.getInstance().putDrawable(resourceName, d);
        }
        return d;
    }

    private float readDimension(String dimension, XmlResourceParser parser) {
        float imageHeight;
        String dimens = parser.getAttributeValue(ViewRegistry.attributeNamespace, dimension);
        if (dimens != null) {
            Resources resources = this.getDrawableResources();
            // getIdentifier returns 0 for an unknown name, and getDimension then throws
            // Resources.NotFoundException.
            int idDimension = resources.getIdentifier(dimens, "dimen", "com.torrovik.svg_res");

            imageHeight = resources.getDimension(idDimension);
        } else {
            imageHeight = -1;
        }
        return (imageHeight);
    }

    private Resources getDrawableResources() {
        if (cachedResources == null) {
            cachedResources = ResourcesManager.getInstance(this.getContext()).getResources(ResourcesManager.ResourceType.DRAWABLE);
        }
        return cachedResources;
    }

    @Override
    public void setAction(FormResultCallback action) {
        this.action = action;
    }

    @Override
    public void setId(String id) {
        this.viewId = id;
    }

    /**
     * Parser building
     *
     * @param parser view parser
     */
    @Override
    public void parse(XmlResourceParser parser, Option option) {
        // INVISIBLE keeps the button's layout space, and since no attributes are read, no click
        // listener is set either.
        if (option != null && !BUTTON_CONTROL_TYPE.equals(option.getControlType()) && !STATIC_CONTROL_TYPE.equals(option.getControlType())) {
            this.setVisibility(View.INVISIBLE);
        } else {
            this.readAttributes(parser);
            applyParserAttributes(parser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs the platform's click detection, but its return value is ignored; the switch
        // below decides what is returned.
        super.onTouchEvent(event);

        // ACTION_DOWN always returns true so later events of the gesture are delivered. Moves and
        // any other action return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                setBackground(selectedBackground);
                setIcon(selectedIcon);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    setBackground(defaultBackground);
                    setIcon(defaultIcon);
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * On button click call back form
     */
    @Override
    public boolean performClick() {
        // When handleClick is set as the listener, super.performClick runs it, and both checks
        // below then fail, so this returns false.
        super.performClick();

        String value = "";

        // If a toggle button was clicked -> exec his clickAble code
        if ("555".equals(this.code) && !this.hasOnClickListeners()) {
            this.toggled = !this.toggled;
            value = String.valueOf(this.toggled);
            if (this.toggled) {
                this.setIcon(this.selectedIcon);
            } else {
                this.setIcon(this.defaultIcon);
            }
        }

        if (this.action != null && !this.hasOnClickListeners()) {
            Logger.instance().d(this.logTag, "click view action, value=" + value);
            // The value is "" for a normal button, or "true"/"false" for the toggle code.
            this.action.onResult(new FormResult("", value, this.code, false, this.isIgnoreValidation()));
            return true;
        } else {
            Logger.instance().d(this.logTag, "click view");
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void readAttributes(XmlResourceParser parser) {
        // Any missing attribute becomes null; setBackground and setIcon ignore null, and a null
        // code never matches "555".
        this.defaultBackground = parser.getAttributeValue(ViewRegistry.attributeNamespace, EXTERNAL_BG_ATTR);//BG default
        this.selectedBackground = parser.getAttributeValue(ViewRegistry.attributeNamespace, EXTERNAL_SELECTED_BG_ATTR);//BG selected
        this.defaultIcon = parser.getAttributeValue(ViewRegistry.attributeNamespace, EXTERNAL_ICON_ATTR);//Button icon default
        this.selectedIcon = parser.getAttributeValue(ViewRegistry.attributeNamespace, EXTERNAL_SELECTED_ICON_ATTR);//Button icon selected
        this.ignoreValidation = parser.getAttributeBooleanValue(ViewRegistry.attributeNamespace, CAN_IGNORE_VALIDATION_ATTR, false);//can_ignore_validation
        this.code = parser.getAttributeValue(ViewRegistry.attributeNamespace, CLICK_CODE_ATTR);//click code

        // The default background and icon are shown as soon as the attributes are read.
        this.setBackground(defaultBackground);
        this.setIcon(defaultIcon);
    }

    /**
     * Click listener installed by applyParserAttributes. It toggles for code "555" and reports the
     * click to the action when one is set, using the same FormResult fields as performClick.
     */
    protected void handleClick(View view) {
        String value = "";

        // If a toggle button was clicked -> exec his clickAble code
        if ("555".equals(this.code)) {
            this.toggled = !this.toggled;
            value = String.valueOf(this.toggled);
            if (this.toggled) {
                this.setIcon(this.selectedIcon);
            } else {
                this.setIcon(this.defaultIcon);
            }
        }

        if (this.action != null) {
            this.action.onResult(new FormResult("", value, this.code, false, this.ignoreValidation));
        }
    }

    public boolean isIgnoreValidation() {
        return this.ignoreValidation;
    }

    public String getCode() {
        return this.code;
    }
}
