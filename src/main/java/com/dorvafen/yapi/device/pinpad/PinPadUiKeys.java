/*
 * Collects the string keys for configuring the PIN entry screen; the block comment inside the
 * interface lists each key with its meaning. As interface fields they are implicitly public,
 * static and final. Lookups by them are case-sensitive, so the mix of lowercase, camelCase and
 * uppercase values must be used exactly as written.
 */
package com.dorvafen.yapi.device.pinpad;

public interface PinPadUiKeys {
        /**
         * show_title_head,                       是否显示提示界面
         * title_head_content,                    提示界面显示信息
         * show_password_box,                     是否显示密码框
         * common_text_number                 普通用户显示内容
         * common_ok_text                     普通用户点击确认的显示内容
         * common_is_random                   普通用户是否使用随机按键
         * common_cancel_text                 普通用户点击取消的显示内容
         * common_delete_text                 普通用户点击删除键盘的显示内容
         * common_new_layout                  普通用户的键盘布局方式
         * common_support_KeyVoice            普通用户的键盘是否有声音
         * common_lock_statusBar              普通用户的键盘是否使状态栏可见
         * common_support_bypass              普通用户的键盘显示是否支持ByPass
         * common_text_color                  普通用户的数字键盘上按键的内容颜色
         * common_style_id                    普通用户的键盘样式配置
         * common_background_color            普通用户背景图的颜色
         * common_use_apkey                   普通用户使用apkey的开关
         * common_shield_return               普通用户屏蔽返回键开关
         * COMMON_IS_PHYSICAL_KEYBOARD        是否启用物理键盘
         * common_layout_id                   键盘布局风格
         *
         * TYPEFACE_PATH,                       按键字体的路径
         * NUMBER_TEXT_COLOR,                   数字键盘上按键的内容颜色
         * COMMON_LINE1_TEXT_CONTENT,           第一行显示文本内容
         * COMMON_LINE2_TEXT_CONTENT,           第二行显示文本内容
         * COMMON_LINE3_TEXT_CONTENT,           第三行显示文本内容
         * COMMON_LINE4_TEXT_CONTENT,           第四行显示文本内容
         * COMMON_OFFLINE_PIN_CONTENT,         离线PIN显示文本内容
         * COMMON_LINE1_TEXT_SIZE,              第一行显示文本大小
         * COMMON_LINE2_TEXT_SIZE,              第二行显示文本大小
         * COMMON_LINE3_TEXT_SIZE,              第三行显示文本大小
         * COMMON_LINE4_TEXT_SIZE,              第四行显示文本大小
         * COMMON_OFFLINE_PIN_TEXT_SIZE,       离线PIN显示文本大小
         * COMMON_LINE1_TEXT_COLOR,             第一行显示文本颜色
         * COMMON_LINE2_TEXT_COLOR,             第二行显示文本颜色
         * COMMON_LINE3_TEXT_COLOR,             第三行显示文本颜色
         * COMMON_LINE4_TEXT_COLOR,            第四行显示文本颜色
         * COMMON_OFFLINE_PIN_TEXT_COLOR,      离线PIN显示文本颜色
         */

        String SHOW_TITLE_HEAD = "show_title_head";
        /**
         * Holds the text shown on the prompt that SHOW_TITLE_HEAD switches on, per the block
         * comment above.
         */
        String TITLE_HEAD_CONTENT = "title_head_content";
        String SHOW_PASSWORD_BOX = "show_password_box";

        /**
         * Same string as SHOW_PASSWORD_BOX, so both names address one entry, and a value stored
         * under either is seen under the other.
         */
        String SHOW_PASSWORD_BOX_ALIAS = "show_password_box";

        /**
         * The value is the camelCase "typefacePath", not the constant's name.
         */
        String TYPEFACE_PATH = "typefacePath";
        String NUMBER_TEXT_COLOR = "number_text_color";
        String COMMON_TEXT_NUMBER = "common_text_number";
        String COMMON_OK_TEXT = "common_ok_text";
        String COMMON_IS_RANDOM = "common_is_random";
        String COMMON_CANCEL_TEXT = "common_cancel_text";
        String COMMON_DELETE_TEXT = "common_delete_text";
        String COMMON_NEW_LAYOUT = "common_new_layout";
        /**
         * The mixed case in the value ("KeyVoice") is part of the key and must be kept.
         */
        String COMMON_SUPPORT_KEY_VOICE = "common_support_KeyVoice";
        String COMMON_LOCK_STATUS_BAR = "common_lock_statusBar";
        String COMMON_SUPPORT_BYPASS = "common_support_bypass";

        /**
         * Per the block comment, this sets the color of the characters on the digit keys.
         * NUMBER_TEXT_COLOR is documented the same way but uses a different string, so the two are
         * separate entries.
         */
        String COMMON_TEXT_COLOR = "common_text_color";
        String COMMON_STYLE_ID = "common_style_id";
        String COMMON_BACKGROUND_COLOR = "common_background_color";
        String COMMON_USE_APKEY = "common_use_apkey";
        String COMMON_SHIELD_RETURN = "common_shield_return";
        /**
         * Unlike the lowercase common_ keys above, this key and the line and offline-PIN keys
         * below use the constant name itself as the value.
         */
        String COMMON_IS_PHYSICAL_KEYBOARD = "COMMON_IS_PHYSICAL_KEYBOARD";
        String COMMON_LAYOUT_ID = "common_layout_id";
        /**
         * Content, size and color each have four numbered line keys plus one offline PIN key,
         * arranged in parallel groups.
         */
        String COMMON_LINE1_TEXT_CONTENT = "COMMON_LINE1_TEXT_CONTENT";
        String COMMON_LINE2_TEXT_CONTENT = "COMMON_LINE2_TEXT_CONTENT";
        String COMMON_LINE3_TEXT_CONTENT = "COMMON_LINE3_TEXT_CONTENT";
        String COMMON_LINE4_TEXT_CONTENT = "COMMON_LINE4_TEXT_CONTENT";
        String COMMON_OFFLINE_PIN_CONTENT = "COMMON_OFFLINE_PIN_CONTENT";
        String COMMON_LINE1_TEXT_SIZE = "COMMON_LINE1_TEXT_SIZE";
        String COMMON_LINE2_TEXT_SIZE = "COMMON_LINE2_TEXT_SIZE";
        String COMMON_LINE3_TEXT_SIZE = "COMMON_LINE3_TEXT_SIZE";
        String COMMON_LINE4_TEXT_SIZE = "COMMON_LINE4_TEXT_SIZE";
        String COMMON_OFFLINE_PIN_TEXT_SIZE = "COMMON_OFFLINE_PIN_TEXT_SIZE";
        String COMMON_LINE1_TEXT_COLOR = "COMMON_LINE1_TEXT_COLOR";
        String COMMON_LINE2_TEXT_COLOR = "COMMON_LINE2_TEXT_COLOR";
        String COMMON_LINE3_TEXT_COLOR = "COMMON_LINE3_TEXT_COLOR";
        String COMMON_LINE4_TEXT_COLOR = "COMMON_LINE4_TEXT_COLOR";
        String COMMON_OFFLINE_PIN_TEXT_COLOR = "COMMON_OFFLINE_PIN_TEXT_COLOR";


}
