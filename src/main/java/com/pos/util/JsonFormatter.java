/*
 * Pretty-prints a JSON string character by character, without parsing it. It adds a newline after
 * every opening brace, bracket and comma, puts each closing brace or bracket on its own line, and
 * indents with one tab per nesting level. For example, {"a":1} becomes three lines: {, then a tab
 * and "a":1, then }.
 */
package com.pos.util;

/*** 
  Description: 格式化字符串为json格式
 **/
public class JsonFormatter {
    public static String format(String jsonStr) {
        int level = 0;
        StringBuilder jsonForMatStr = new StringBuilder(jsonStr.length());

        for (int i = 0; i < jsonStr.length(); i++) {
            char c = jsonStr.charAt(i);
            // Indentation is written lazily, before the first character after a newline, so the
            // closing branch can write its own, lower indent instead.
            if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                jsonForMatStr.append(indent(level));
            }
            switch (c) {
                case '{':
                case '[':
                    jsonForMatStr.append(c).append("\n");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c).append("\n");
                    break;
                case '}':
                case ']':
                    jsonForMatStr.append("\n");
                    jsonForMatStr.append(indent(--level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }

        return jsonForMatStr.toString();
    }

    private static String indent(int number) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < number; i++) {
            result.append("\t");
        }
        return result.toString();
    }
}
