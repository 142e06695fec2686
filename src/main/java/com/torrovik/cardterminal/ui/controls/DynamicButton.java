/*
 * Builds a clickable button from an XML layout parser and an optional Option, and reports each
 * click to a FormResultCallback as a FormResult carrying the button's click code. parse only sets
 * up the button when there is no option or the option's control type is BUTTON or STATIC;
 * otherwise it hides it. applyAttributes sets the normal and pressed vector backgrounds, the
 * validation flag and the font. applyOptions then picks the text and installs the click listener.
 * Drawables and typefaces are shared by name through ResourceCache.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.AppConfig;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.LayoutAttributes;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.ActionSettable;
import com.sdk.common.ui.controls.FormResultCallback;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.ui.resources.ResourcesManager;

import java.util.List;

public class DynamicButton extends AppCompatButton implements XmlControl, ActionSettable
{
    /**
     * Control types from Option.getControlType() for which parse builds the button.
     */
    private static final String BUTTON_TYPE = "BUTTON";
    private static final String STATIC_TYPE = "STATIC";

    /**
     * Clicks on a button whose viewId contains this substring are reported with GO_TO_MENU_CODE as
     * the result code.
     */
    public static final String menuCode = "menu_00";
    public static final String GO_TO_MENU_CODE = "GO_TO_MENU";

    /**
     * Read when a click happens, so setAction may be called before or after parse; clicks before
     * it is set do nothing.
     */
    private FormResultCallback action;
    protected String viewId;
    /**
     * Becomes true on the first onLayout pass and is never reset.
     */
    private boolean laidOut = false;
    /**
     * Fetched on first use by getDrawableResources and kept for this view's lifetime.
     */
    private Resources drawableResources = null;

    public DynamicButton(Context context)
    {
        super(context);
    }

    public DynamicButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DynamicButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAction(FormResultCallback action)
    {
        this.action = action;
    }


    @Override
    public void setId(String id)
    {
        this.viewId = id;
    }

    @Override
    public void parse(XmlResourceParser parser, Option opt)
    {
        // A null option still gets the full setup, so plain layout buttons work without server
        // data.
        if (opt == null || BUTTON_TYPE.equals(opt.getControlType()) || STATIC_TYPE.equals(opt.getControlType()))
        {
            applyAttributes(parser);
            applyOptions(parser, opt);
        }
        else
        {
            // INVISIBLE still reserves the button's space in the layout, unlike GONE.
            this.setVisibility(INVISIBLE);
        }
    }

    private static final String EXTERNAL_VECTOR_BG_ATTR = "button_external_vectorBG";
    private static final String EXTERNAL_SELECTED_VECTOR_BG_ATTR = "button_external_selected_vectorBG";
    private static final String IGNORE_VALIDATION_ATTR = "can_ignore_validation";
    private boolean ignoreValidation = false;
    @SuppressLint("ClickableViewAccessibility")
    protected void applyAttributes(XmlResourceParser parser) {
        String externalVectorBgIdName = parser.getAttributeValue(ViewRegistry.attributeNamespace, EXTERNAL_VECTOR_BG_ATTR);
        String externalVectorBgSelectedIdName = parser.getAttributeValue(ViewRegistry.attributeNamespace, EXTERNAL_SELECTED_VECTOR_BG_ATTR);
        // Defaults to false and is copied into every FormResult the click listener sends.
        ignoreValidation = parser.getAttributeBooleanValue(ViewRegistry.attributeNamespace, IGNORE_VALIDATION_ATTR, false);

        setBackground(externalVectorBgIdName);
        // Swaps to the pressed background on ACTION_DOWN and back on UP or CANCEL; returning false
        // leaves the event unconsumed, so the normal click handling still runs.
        this.setOnTouchListener((v, event) ->
                                {
                                    int action = event.getAction();
                                    switch (action)
                                    {
                                        case MotionEvent.ACTION_DOWN:
                                            // A missing selected-background attribute gives null
                                            // here, which leaves the current background as it is.
                                            setBackground(externalVectorBgSelectedIdName);
                                            break;
                                        case MotionEvent.ACTION_UP:
                                        case MotionEvent.ACTION_CANCEL:
                                            setBackground(externalVectorBgIdName);
                                            break;
                                    }
                                    return false;
                                });

        setFont(parser);
    }

    private static final String CLICK_CODE_ATTR = "button_click_code";
    private static final String FORMATTED_TEXT_ATTR = "formatted_text";  //Si tiene esta etiqueta, el texto es similar al html, por ejemplo <br> salto de línea.
    private void applyOptions(XmlResourceParser parser, Option opt) {
        List<Option.Params> listParams = (opt == null) ? null : opt.getParams();
        // Only the first parameter is used; a null or empty list means no override.
        Option.Params param = (listParams == null || listParams.size() <= 0) ? null : listParams.get(0);

        // Translates the text the view already has, using that text as the lookup key.
        if(this.getText().length() != 0)
        {
            this.setText(Translator.getInstance().get(this.getText().toString()));
        }

        if(param != null)
        {
            if(param.getValue() != null && !param.getValue().isEmpty())
            {
                // A non-empty parameter value replaces the translated text and is shown
                // untranslated.
                this.setText(param.getValue());
            }
        }

        // Read once here and captured by the listener, so every click sends the same click code.
        String click_code = parser.getAttributeValue(ViewRegistry.attributeNamespace, CLICK_CODE_ATTR);
        this.setOnClickListener(v ->
                {
                    if(action != null)
                    {
                        // Example: viewId "menu_00_back" contains "menu_00", so the result code is
                        // GO_TO_MENU; any other id sends an empty code.
                        if(viewId.contains(menuCode))
                        {
                            action.onResult(new FormResult(GO_TO_MENU_CODE, "", click_code, false, ignoreValidation));
                        }
                        else
                        {
                            action.onResult(new FormResult("", "", click_code, false, ignoreValidation));
                        }
                    }
                });

        // Habilita el html de la vista, por ejemplo <br> salto de linea.
        String formatted_text = parser.getAttributeValue(ViewRegistry.attributeNamespace, FORMATTED_TEXT_ATTR );
        // Applied last, so formatted text overrides both the translated text and the parameter
        // value.
        if(formatted_text != null && !formatted_text.isEmpty())
        {
            //Deshabilita el all caps
            this.setAllCaps(false);
            // The attribute value is translated first and the translation is then parsed as HTML.
            this.setText(Html.fromHtml(Translator.getInstance().get(formatted_text)), TextView.BufferType.SPANNABLE);
        }

        // In Tap2Phone mode the layout height and text size from the XML are skipped.
        if(!AppConfig.isTap2Phone()) {
            LayoutAttributes.applyHeight(this, parser, getContext());
            LayoutAttributes.applyTextSize(this, parser, getContext());
        }
    }

    private static final String FONT_ATTR = "text_font_custom";
    /**
     * Loads the font file named by the attribute from the "conffiles" directory once, then reuses
     * it from ResourceCache. The current style, such as bold, is kept. A RuntimeException while
     * loading is printed and leaves the typeface unchanged.
     */
    private void setFont(XmlResourceParser parser) {
        Typeface type;
        if(parser == null) return;
        final String fontFileName = parser.getAttributeValue(ViewRegistry.attributeNamespace, FONT_ATTR);
        if(fontFileName != null && !fontFileName.isEmpty())
        {
            if(ResourceCache.getInstance().hasTypeface(fontFileName) ) {
                this.setTypeface(ResourceCache.getInstance().getTypeface(fontFileName), this.getTypeface().getStyle());
            } else{
                try {
                    type = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontFileName));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                // The result is cached even when it is null, so a later call for the same name
                // takes the cached branch.
                ResourceCache.getInstance().putTypeface(fontFileName, type);
                if(type != null)
                {
                    this.setTypeface(type, this.getTypeface().getStyle());
                }
            }
        }
    }

    /**
     * A null name leaves the current background unchanged. Drawables are looked up in the
     * "com.torrovik.svg_res" package of the drawable resources and cached by name in
     * ResourceCache.
     */
    private void setBackground(String externalVectorBgIdName)
    {
        if(externalVectorBgIdName == null) return;
        Drawable drawable;
        if(ResourceCache.getInstance().hasDrawable(externalVectorBgIdName))
        {
            drawable = ResourceCache.getInstance().getDrawable(externalVectorBgIdName);
        }
        else
        {
            // The first request for a name resolves and caches it, so later touches switch
            // backgrounds without a lookup.
            drawable = Utils.getCurrentDrawable(this.getDrawableResources(), externalVectorBgIdName, "com.torrovik.svg_res");
            ResourceCache.getInstance().putDrawable(externalVectorBgIdName, drawable);
        }
        this.setBackground(drawable);
    }

    /**
     * Lazily asks ResourcesManager for the drawable resource set; later calls return the stored
     * instance.
     */
    private Resources getDrawableResources()
    {
        if(this.drawableResources == null)
        {
            ResourcesManager resourcesManager = ResourcesManager.getInstance(getContext());
            this.drawableResources = resourcesManager.getResources(ResourcesManager.ResourceType.DRAWABLE);
        }
        return this.drawableResources;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
    }

    /**
     * True once the view has been through at least one layout pass.
     */
    public boolean wasLaidOut()
    {
        return laidOut;
    }
}
