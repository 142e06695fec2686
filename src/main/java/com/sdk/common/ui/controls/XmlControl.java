/*
 * Control that configures itself from its layout XML element and matching Option.
 */
package com.sdk.common.ui.controls;

import android.content.res.XmlResourceParser;

import com.sdk.common.entities.Option;

public interface XmlControl {
    void parse(XmlResourceParser parser, Option option);
    void setId(String formId);
}
