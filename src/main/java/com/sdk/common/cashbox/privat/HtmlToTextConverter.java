/*
 * Reads receipt markup with an XmlPullParser, groups its text into PrintLine objects and joins
 * their rendered output into one string. convertHtmlToText walks the parser events in a single
 * loop and keeps three pieces of state: the line being built (currentLine), a lineClosed flag that
 * says whether that line is already in the result list, and a stack of ParseState values pushed on
 * start tags and popped on end tags. The is*Tag predicates choose the branch by tag name, and the
 * apply*Attributes helpers copy align, size and image attributes onto the current line. All state
 * is local to each call.
 */
package com.sdk.common.cashbox.privat;

import android.content.Context;

import com.torrovik.utils.logger.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.cardterminal.data.PrintLine;

/**
 * Преобразует HTML-разметку чека в текст для печати.
 */
public class HtmlToTextConverter {

    /**
     * Tag under which every parser event is logged at debug level.
     */
    private static final String LOG_TAG = "com.sdk.common.cashbox.privat.a";

    /**
     * Values pushed on start tags and popped on end tags. The value on top never changes the
     * output, because each branch is chosen by tag name alone.
     */
    enum ParseState {
        BOLD,
        PARAGRAPHS,
        FONT,
        IMAGE,
        IGNORED,
    }

    /**
     * Tag names are compared with exact, case-sensitive equals against parser.getName(). A start
     * tag that matches none of them opens no line and pushes no state.
     */
    private static final String SKIPPED_TAG = "";
    private static final String SKIPPED_TAG_ALT = "";
    private static final String PARAGRAPH_TAG = "";
    private static final String BOLD_TAG = "";
    private static final String EMPHASIS_TAG = "";
    private static final String SMALL_TAG = "small";
    private static final String SUB_TAG = "sub";
    private static final String SUPERSCRIPT_TAG = "";
    private static final String LINE_BREAK_TAG = "";
    private static final String BLOCK_TAG = "";
    private static final String SCRIPT_TAG = "";
    private static final String STYLE_TAG = "";
    private static final String FONT_TAG = "font";
    private static final String IMG_TAG = "img";

    /**
     * Attribute names are matched exactly and case-sensitively; any other attribute is ignored.
     */
    private static final String ALIGN_ATTR = "align";
    private static final String SIZE_ATTR = "size";
    private static final String WIDTH_ATTR = "width";
    private static final String HEIGHT_ATTR = "height";
    private static final String SRC_ATTR = "src";

    /**
     * Creates a new parser for each call and loops until the current event is END_DOCUMENT,
     * calling next() at the bottom of each pass, so START_DOCUMENT is the first event handled.
     * Parse errors propagate as XmlPullParserException or IOException. Example: for <img
     * src="x"/>, the start tag opens a line holding an image and the end tag adds it to lines. The
     * result is that line's render output followed by five CRLF pairs.
     */
    public static String convertHtmlToText(String content, Context context) throws XmlPullParserException, IOException {
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setFeature("", true);
        parser.setInput(new StringReader(content));
        // Holds the lines in output order. A line is added when it is closed, and lineClosed
        // ensures no line is added twice.
        List<PrintLine> lines = new ArrayList<>();
        // currentLine stays null until a paragraph, block or image tag opens one. Until then, text
        // and bold, emphasis or font attributes are dropped. lineClosed starts as true so the
        // first line-opening tag does not add a null line.
        PrintLine currentLine = null;
        boolean lineClosed = true;
        Stack<ParseState> stateStack = new Stack<>();
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_DOCUMENT:
                    Logger.instance().d(LOG_TAG, "START_DOCUMENT");
                    break;
                case XmlPullParser.START_TAG:
                    Logger.instance().d(LOG_TAG, "START_TAG: name = " + parser.getName() + ", depth = " + parser.getDepth() + ", attrCount = " + parser.getAttributeCount());
                    // Skipped tags push IGNORED, but their text is still appended to the current
                    // line, because the TEXT case never looks at the stack.
                    if (isSkippedTag(parser)) {
                        stateStack.push(ParseState.IGNORED);
                        break;
                    }
                    // A paragraph first adds the still-open previous line, then starts a new open
                    // line and applies its alignment. No end-tag branch tests for a paragraph, so
                    // the line stays open until a later line-opening tag, the end of a bold,
                    // emphasis, font or image tag, or the end of the document. The push followed
                    // at once by popState leaves the stack as it was.
                    if (isParagraphTag(parser)) {
                        if (!lineClosed) {
                            lines.add(currentLine);
                        }
                        stateStack.push(ParseState.PARAGRAPHS);
                        currentLine = new PrintLine();
                        lineClosed = false;
                        applyParagraphAttributes(parser, currentLine);
                        popState(stateStack);
                        break;
                    }
                    // Bold does not start a line. When a line exists, it applies the tag's align
                    // and marks the whole line reversed; with no line open, it only pushes a
                    // state.
                    if (isBoldTag(parser)) {
                        stateStack.push(ParseState.BOLD);
                        if (currentLine != null) applyBoldAttributes(parser, currentLine);
                        break;
                    }
                    // Emphasis is handled exactly like bold, including pushing the BOLD state.
                    if (isEmphasisTag(parser)) {
                        stateStack.push(ParseState.BOLD);
                        if (currentLine != null) applyEmphasisAttributes(parser, currentLine);
                        break;
                    }
                    // Small, subscript, superscript and line-break tags only push IGNORED; their
                    // text joins the current line unchanged.
                    if (isSmallTag(parser)) {
                        stateStack.push(ParseState.IGNORED);
                        break;
                    }
                    if (isSubscriptTag(parser)) {
                        stateStack.push(ParseState.IGNORED);
                        break;
                    }
                    if (isSuperscriptTag(parser)) {
                        stateStack.push(ParseState.IGNORED);
                        break;
                    }
                    if (isLineBreakTag(parser)) {
                        stateStack.push(ParseState.IGNORED);
                        break;
                    }
                    // A block closes any open line, then creates a new line, applies its alignment
                    // and adds it to the result at once with lineClosed set to true. Text that
                    // follows is still appended to that listed line object until another line
                    // opens.
                    if (isBlockTag(parser)) {
                        if (!lineClosed) {
                            lines.add(currentLine);
                        }
                        stateStack.push(ParseState.PARAGRAPHS);
                        currentLine = new PrintLine();
                        lineClosed = true;
                        applyBlockAttributes(parser, currentLine);
                        lines.add(currentLine);
                        popState(stateStack);
                        break;
                    }
                    // The text inside script and style tags is not filtered out either; these tags
                    // only push IGNORED.
                    if (isScriptTag(parser) || isStyleTag(parser)) {
                        stateStack.push(ParseState.IGNORED);
                        break;
                    }
                    // Font alignment and size are applied only when a line already exists.
                    if (isFontTag(parser)) {
                        stateStack.push(ParseState.FONT);
                        if (currentLine != null) applyFontAttributes(parser, currentLine);
                        break;
                    }
                    // An image closes the open line and starts a new open line, whose image is
                    // built from the tag's attributes. Unlike a paragraph, the IMAGE state stays
                    // on the stack until the image end tag pops it.
                    if (isImageTag(parser)) {
                        if (!lineClosed) {
                            lines.add(currentLine);
                        }
                        stateStack.push(ParseState.IMAGE);
                        currentLine = new PrintLine();
                        lineClosed = false;
                        applyImageAttributes(parser, currentLine);
                        break;
                    }
                    // An unrecognised start tag pushes nothing. Its end tag matches no end-tag
                    // branch either, so pushes and pops stay balanced.
                    break;
                // Each text event becomes a TEXT block on the current line when one exists; text
                // before the first line-opening tag is lost.
                case XmlPullParser.TEXT:
                    Logger.instance().d(LOG_TAG, "text = " + parser.getText());
                    String text = parser.getText();
                    if (text != null && currentLine != null) {
                        currentLine.addBlock(new PrintLine.TextBlock(text, PrintLine.TextBlock.BlockType.TEXT));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    Logger.instance().d(LOG_TAG, "END_TAG: name = " + parser.getName());
                    if (isSkippedTag(parser)) {
                        popState(stateStack);
                        break;
                    }
                    // Closing a bold, emphasis, font or image tag adds the open line and marks it
                    // closed. currentLine is kept, so later text still lands on that listed line
                    // until a new line opens.
                    if (isBoldTag(parser)) {
                        if (currentLine != null && !lineClosed) {
                            lines.add(currentLine);
                            lineClosed = true;
                        }
                        popState(stateStack);
                        break;
                    }
                    if (isEmphasisTag(parser)) {
                        if (currentLine != null && !lineClosed) {
                            lines.add(currentLine);
                            lineClosed = true;
                        }
                        popState(stateStack);
                        break;
                    }
                    // These end tags only pop the state their start tag pushed.
                    if (isSmallTag(parser) || isSubscriptTag(parser) || isSuperscriptTag(parser) ||
                            isScriptTag(parser) || isStyleTag(parser)) {
                        popState(stateStack);
                        break;
                    }
                    if (isFontTag(parser)) {
                        if (currentLine != null && !lineClosed) {
                            lines.add(currentLine);
                            lineClosed = true;
                        }
                        popState(stateStack);
                        break;
                    }
                    if (isImageTag(parser)) {
                        if (currentLine != null && !lineClosed) {
                            lines.add(currentLine);
                            lineClosed = true;
                        }
                        popState(stateStack);
                        break;
                    }
                    // End tags that no branch above matches change nothing.
                    break;
            }
            // next() is called only here, so every branch must end with break rather than return
            // for the loop to advance.
            parser.next();
        }
        Logger.instance().d(LOG_TAG, "END_DOCUMENT");
        // Adds a line left open at the end, so a trailing paragraph or image without a closing tag
        // still prints.
        if (currentLine != null && !lineClosed) {
            lines.add(currentLine);
        }

        // Each line renders itself with the given Context, and the results are concatenated in
        // list order.
        StringBuilder builder = new StringBuilder();
        for (PrintLine l : lines) {
            builder.append(l.render(context));
        }
        // Five CRLF pairs always end the output, even when no line was produced.
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        return builder.toString();
    }

    /**
     * getName() is non-null for START_TAG and END_TAG events, the only events on which the loop
     * calls these predicates.
     */
    private static boolean isSkippedTag(XmlPullParser parser) {
        String name = parser.getName();
        return name.equals(SKIPPED_TAG) || name.equals(SKIPPED_TAG_ALT);
    }

    private static boolean isParagraphTag(XmlPullParser parser) {
        return parser.getName().equals(PARAGRAPH_TAG);
    }

    private static boolean isBoldTag(XmlPullParser parser) {
        return parser.getName().equals(BOLD_TAG);
    }

    private static boolean isEmphasisTag(XmlPullParser parser) {
        return parser.getName().equals(EMPHASIS_TAG);
    }

    private static boolean isSmallTag(XmlPullParser parser) {
        return parser.getName().equals(SMALL_TAG);
    }

    private static boolean isSubscriptTag(XmlPullParser parser) {
        return parser.getName().equals(SUB_TAG);
    }

    private static boolean isSuperscriptTag(XmlPullParser parser) {
        return parser.getName().equals(SUPERSCRIPT_TAG);
    }

    private static boolean isLineBreakTag(XmlPullParser parser) {
        return parser.getName().equals(LINE_BREAK_TAG);
    }

    private static boolean isBlockTag(XmlPullParser parser) {
        return parser.getName().equals(BLOCK_TAG);
    }

    private static boolean isScriptTag(XmlPullParser parser) {
        return parser.getName().equals(SCRIPT_TAG);
    }

    private static boolean isStyleTag(XmlPullParser parser) {
        return parser.getName().equals(STYLE_TAG);
    }

    private static boolean isFontTag(XmlPullParser parser) {
        return parser.getName().equals(FONT_TAG);
    }

    private static boolean isImageTag(XmlPullParser parser) {
        return parser.getName().equals(IMG_TAG);
    }

    /**
     * Only align affects a paragraph line; its other attributes are ignored.
     */
    private static void applyParagraphAttributes(XmlPullParser parser, PrintLine currentLine) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
        }
    }

    /**
     * Sets reversed on the whole line, not just the bold span. Nothing in this class clears it, so
     * the line stays reversed after the bold tag ends.
     */
    private static void applyBoldAttributes(XmlPullParser parser, PrintLine currentLine) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
        }
        currentLine.reversed = true;
    }

    /**
     * A block line likewise takes only its alignment from the tag.
     */
    private static void applyBlockAttributes(XmlPullParser parser, PrintLine currentLine) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
        }
    }

    private static void applyEmphasisAttributes(XmlPullParser parser, PrintLine currentLine) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
        }
        currentLine.reversed = true;
    }

    /**
     * Each attribute is passed to both the align and the size setter. Each setter checks the
     * attribute name, so only the matching one acts, and a repeated attribute overwrites the
     * earlier value.
     */
    private static void applyFontAttributes(XmlPullParser parser, PrintLine currentLine) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
            applySizeAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
        }
    }

    /**
     * The image is created before the loop because the width, height and src setters write into
     * currentLine.image.
     */
    private static void applyImageAttributes(XmlPullParser parser, PrintLine currentLine) {
        currentLine.image = new PrintLine.Image2();
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
            applyWidthAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
            applyHeightAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
            applySrcAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), currentLine);
        }
    }

    /**
     * Width, height and src are stored as the raw attribute strings, without parsing.
     */
    private static void applyWidthAttribute(String name, String value, PrintLine currentLine) {
        if (name.equals(WIDTH_ATTR) && value != null) {
            currentLine.image.setWidth(value);
        }
    }

    private static void applyHeightAttribute(String name, String value, PrintLine currentLine) {
        if (name.equals(HEIGHT_ATTR) && value != null) {
            currentLine.image.setHeight(value);
        }
    }

    private static void applySrcAttribute(String name, String value, PrintLine currentLine) {
        if (name.equals(SRC_ATTR) && value != null) {
            currentLine.image.setSrc(value);
        }
    }

    /**
     * A later align attribute on this tag, or on a later bold, emphasis or font tag, overwrites
     * the line's alignment.
     */
    private static void applyAlignAttribute(String name, String value, PrintLine currentLine) {
        if (name.equals(ALIGN_ATTR) && value != null) {
            currentLine.alignment = PrintLine.Alignment.fromValue(value);
        }
    }

    private static void applySizeAttribute(String name, String value, PrintLine currentLine) {
        if (name.equals(SIZE_ATTR) && value != null) {
            currentLine.size = PrintLine.LineSize.fromValue(value);
        }
    }

    /**
     * Pops the top state. An end tag that finds nothing on the stack makes pop throw
     * EmptyStackException out of convertHtmlToText. The peek that follows discards both its result
     * and any exception, so it leaves the stack unchanged.
     */
    private static void popState(Stack<ParseState> stateStack) {
        stateStack.pop();
        try {
            stateStack.peek();
        } catch (Exception ex) {

        }
    }
}
