/*
 * Reads dimension attributes from the current element of a layout XML parser and applies them to
 * views. Each attribute's text names a dimen resource in ViewRegistry.svgResourcesPackage, and the
 * Context overloads take Resources from the DRAWABLE type of ResourcesManager. A missing attribute
 * gives -1, which the apply methods treat as leave unchanged.
 */
package com.sdk.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sdk.common.ui.resources.ResourcesManager;

public class LayoutAttributes {

    public enum DimenAttribute {
        HEIGHT("dimen_heights"),
        WIDTH("dimen_width"),
        TEXT_SIZE("dimen_textSize");

        private final String dimenName;

        DimenAttribute(String dimenName) {
            this.dimenName = dimenName;
        }

        public String getDimenName() {
            return dimenName;
        }
    }

    public static float getDimensionAttribute(DimenAttribute attr, XmlResourceParser parser, Resources resources) {
        String value = parser.getAttributeValue(ViewRegistry.attributeNamespace, attr.getDimenName());
        if (value != null) {
            // getIdentifier returns 0 for an unknown name, and getDimension then throws
            // Resources.NotFoundException.
            int dimenId = resources.getIdentifier(value, "dimen", ViewRegistry.svgResourcesPackage);
            // The result is already in pixels, scaled for the display density.
            return resources.getDimension(dimenId);
        } else {
            return -1f;
        }
    }

    public static float getDimensionAttribute(DimenAttribute attr, XmlResourceParser parser, Context context) {
        return getDimensionAttribute(
                attr,
                parser,
                ResourcesManager.getInstance(context).getResources(ResourcesManager.ResourceType.DRAWABLE)
        );
    }

    public static void applyTextSize(TextView textView, XmlResourceParser parser, Context context) {
        float textSize = getDimensionAttribute(DimenAttribute.TEXT_SIZE, parser, context);
        if (textSize >= 0) {
            // PX unit because the value is already in pixels; the default sp unit would scale it a
            // second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public static void applyHeight(View view, XmlResourceParser parser, Context context) {
        float height = getDimensionAttribute(DimenAttribute.HEIGHT, parser, context);
        if (height >= 0) {
            // Rounds to whole pixels, so 12.6 becomes 13; the view must already have layout
            // params.
            view.getLayoutParams().height = Math.round(height);
        }
    }

    public static void applyWidth(View view, XmlResourceParser parser, Context context) {
        float width = getDimensionAttribute(DimenAttribute.WIDTH, parser, context);
        if (width >= 0) {
            view.getLayoutParams().width = Math.round(width);
        }
    }

}
