/*
 * Turns text into two Option entries. One holds the whole text, and the other names a logo file
 * taken from the first line that begins with '~'. Lines are classified by their first character.
 */
package com.sdk.common.utils;

import com.sdk.common.entities.Option;

import java.util.ArrayList;

public class OptionsParser {

    public static ArrayList<Option> parseOptions(String text) {
        // Only CRLF separates lines, so text using bare LF is treated as a single line.
        String[] lines = text.split("\r\n", -1);
        String logoId = null;
        for (String line : lines) {
            // Empty lines are skipped because getLineType reads charAt(0), which throws on an
            // empty string.
            if (line.isEmpty()) {
                continue;
            }
            LineType type = getLineType(line);

            if (type == LineType.IMAGE) {
                // Removes every '~' and trims, so "~ logo1 " gives "logo1"; '$' lines are never
                // picked.
                logoId = line.replaceAll("~", "").trim();
                break;
            }
        }

        // The value is copied into a final local because logoId is reassigned, and the anonymous
        // Params subclass can capture only effectively final variables. FILE is null when no '~'
        // line exists.
        final String logoFile = logoId;
        ArrayList<Option> options = new ArrayList<>();
        options.add(createOption("check", new Option.Params() {{
            setParamId("CHECK_VALUE");
            setValue(text);
        }}));
        options.add(createOption("check_logo", new Option.Params() {{
            setParamId("FILE");
            setValue(logoFile);
        }}));

        return options;
    }

    public static LineType getLineType(String line) {
        char c = line.charAt(0);
        switch (c) {
            case '!':
            case '&':
                return LineType.BOLD;
            case '~':
                return LineType.IMAGE;
            case '$':
                return LineType.IMAGE_BASE64;
            case '#':
                return LineType.BOLD;
            default:
                return LineType.NORMAL;
        }
    }

    private static Option createOption(String controlId, Option.Params param) {
        Option option = new Option();
        option.setControlId("com.torrovik.cardterminal:id/" + controlId);
        option.setParams(new ArrayList<Option.Params>() {{
            add(param);
        }});

        return option;
    }

    public enum LineType {
        NORMAL,
        BOLD,
        IMAGE,
        IMAGE_BASE64
    }
}
