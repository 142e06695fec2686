/*
 * Builds one line of printer text from a list of text and fill blocks plus style flags, and turns
 * it into a string with render(). render() puts marker characters for reversed and emphasized
 * lines first, then any image reference, then pads the text to a 32-character width by repeating
 * the fill blocks, and ends the line with CR LF. For a base64 bitmap image it first writes the
 * picture to a file in the app's files directory and refers to it by name. Alignment and size are
 * enums that map to and from short strings.
 */
package app.cardterminal.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrovik.cardterminal.hal.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

public class PrintLine {
    public Alignment alignment = Alignment.NONE;
    public boolean emphasized = false;
    public boolean reversed = false;
    public boolean blank = false;
    public LineSize size = LineSize._3;

    private List<TextBlock> blocks = new ArrayList<>();
    public Image2 image;

    /**
     * Width in characters that render() pads text to; markers and image text are not counted
     * against it.
     */
    public static final int lineWidth = 32;

    public PrintLine() {
    }
    /**
     * Copies the properties of the original instance. The text blocks list is shared with the original
     * only if addText is set to true.
     *
     * @param original The original PrintLine instance to copy
     * @param addText if set to true the original's text blocks are used, otherwise an empty list is kept
     */
    public PrintLine(PrintLine original, boolean addText) {
        // With addText the two lines share one list, so blocks added to either are seen by the
        // other. Without addText the list starts empty. The image reference is
        // always shared.
        if (addText) {
            this.blocks = original.blocks;
        }
        this.reversed = original.reversed;
        this.blank = original.blank;
        this.emphasized = original.emphasized;
        this.alignment = original.alignment;
        this.size = original.size;
        this.image = original.image;
    }

    /**
     * Decodes the base64 text into a Bitmap through BitmapUtils and writes it into
     * conffiles/CHECK.JPG under the app's files directory, creating the folder when absent. The
     * file name is fixed, so each call replaces the file written by the previous one, and render()
     * refers to it by that name.
     */
    private void saveImage(String value, Context context) throws IOException {
        Base64.decode(value);
        Bitmap imageBitmap = BitmapUtils.initFromBase64(value);

        String inDirPath = context.getFilesDir().getAbsolutePath()+ "/conffiles/";
        File inDir = new File(inDirPath);
        if (!inDir.exists()) {
            inDir.mkdirs();
        }

        File inFile = new File(inDir, "CHECK.JPG");
        FileOutputStream out = new FileOutputStream(inFile);
        try {
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
        } finally {
            // Closes the stream even when compress or flush throws, so the file handle is not left
            // open.
            out.close();
        }
    }
    /**
     * Render the entire line based on its properties
     */
    public String render(Context context) throws IOException {
        StringBuilder result = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();
        // A blank line ignores every other property and renders as CR LF alone.
        if (!blank) {
            if (reversed) {
                result.append("!");
            }
            if (emphasized) {
                result.append("&");
            }

            // When src is set, imageType must be set too, since a switch on a null enum throws
            // NullPointerException.
            if (image != null && image.getSrc() != null) {
                switch (image.getImageType()){
                    case FILE:
                        result.append(image.getSrc());
                        break;
                    case BITMAP :
                        // Strips the JPEG data URL prefix, if present, so only the base64 payload
                        // reaches saveImage.
                        String check = image.getSrc().replace("data:image/jpeg;base64,","");
                        saveImage(check, context);
                        // The tilde before the file name is the reference emitted for the saved
                        // image, whereas a FILE image's src is appended as given.
                        result.append("~CHECK.JPG");
                        break;
                }
            }

            // Fill blocks go into a copy of the line's list, so each render() gives the same layout.
            List<TextBlock> blocks = new ArrayList<>(this.blocks);
            // CENTER adds a fill on both sides, LEFT only after the text, RIGHT only before it;
            // NONE adds none, so unless the caller added FILL blocks the text is not padded.
            if (this.alignment == Alignment.CENTER) {
                blocks.add(0, new TextBlock(" ", TextBlock.BlockType.FILL));
                blocks.add(new TextBlock(" ",TextBlock.BlockType.FILL));
            }else if (this.alignment == Alignment.LEFT){
                blocks.add(new TextBlock(" ", TextBlock.BlockType.FILL));
            }else if (this.alignment == Alignment.RIGHT){
                blocks.add(0, new TextBlock(" ", TextBlock.BlockType.FILL));
            }

                for (TextBlock b : blocks) {
                    if (b.getType() == TextBlock.BlockType.TEXT) {
                        stringBuilder.append(b.getText());
                    }
                }

            int nFill = 0;

                for (TextBlock b : blocks) {
                    if (b.getType() == TextBlock.BlockType.FILL) {
                        nFill++;
                    }
                }

            // Only TEXT blocks count here. Example: CENTER with the single text block "TOTAL"
            // gives fillLen 32 - 5 = 27.
            int fillLen = lineWidth - stringBuilder.length();

            // Text wider than 32 characters is appended as it is, with no fill.
            if (fillLen>=0) {

                int fillBlockLen;
                if (nFill != 0) {
                    // Integer division spreads the gap evenly and drops the remainder: 27 / 2 =
                    // 13, so the centred line is 13 spaces, TOTAL and 13 spaces, 31 characters in
                    // all.
                    fillBlockLen = fillLen / nFill;
                } else {
                    // With no fill blocks this value has no effect, because the loop below repeats
                    // only FILL blocks.
                    fillBlockLen = fillLen;
                }

                for (TextBlock b : blocks) {
                    if (b.getType() == TextBlock.BlockType.FILL) {
                        for (int i = 0; i < fillBlockLen; i++) {
                            // Repeats the fill block's own text, so a fill of "-" draws a dashed
                            // gap; fill text longer than one character makes the line wider than
                            // 32.
                            result.append(b.getText());
                        }
                    } else {
                        result.append(b.getText());
                    }
                }
            } else {
                result.append(stringBuilder);
            }

        }
        result.append("\r\n");
        return result.toString();
    }


    /**
     * Appends to the current list, which may be shared with another PrintLine built with addText.
     */
    public void addBlock(TextBlock block) {
        blocks.add(block);
    }
    public List<TextBlock> getBlocks() {
        return blocks;
    }
    public void setBlocks(List<TextBlock> blocks) {
        this.blocks = blocks;
    }

    /**
     * Also counts FILL blocks, one character each, unlike the text measure in render(). render()
     * adds its fills to a copy, so the result does not change after rendering.
     */
    public int getTextWidth() {
        int width = 0;
        for (TextBlock block : getBlocks()) {
            width += block.getText().length();
        }
        return width;
    }

    public static enum LineSize {
        _1("1"), _2("2"), _3("3"), _4("4"), _5("5"), _6("6"), _7("7");

        private String value;

        LineSize(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        private static final Map<String, LineSize> BY_VALUE = new HashMap<>();

        static {
            for (LineSize e : values()) {
                BY_VALUE.put(e.getValue(), e);
            }
        }

        /**
         * Looks up the string in a map filled once from values(); an unknown string gives null,
         * not an exception.
         */
        public static LineSize fromValue(String value) {
            return BY_VALUE.get(value);
        }
    }

    public static enum Alignment {
        NONE(""), LEFT("left"), RIGHT("right"), CENTER("center");

        private String value;

        Alignment(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        private static final Map<String, Alignment> BY_VALUE = new HashMap<>();

        static {
            for (Alignment e : values()) {
                BY_VALUE.put(e.getValue(), e);
            }
        }

        /**
         * As with LineSize, an unknown string gives null; the empty string maps to NONE.
         */
        public static Alignment fromValue(String value) {
            return BY_VALUE.get(value);
        }
    }

    public static class TextBlock {
        private String text;
        private BlockType type;

        public static enum BlockType {
            TEXT, FILL
        }

        public TextBlock(String text, BlockType type) {
            this.text = text;
            this.type = type;
        }

        public String getText() {
            return this.text;
        }

        public BlockType getType() {
            return this.type;
        }

    }
    /**
     * Holds an image for render(): src is a file reference for FILE, or base64 image data,
     * optionally with a JPEG data URL prefix, for BITMAP.
     */
    public static class Image2{
        private String width;

        private String height;

        private String src;

        private ImageType imageType;

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getSrc() {
            return src;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public ImageType getImageType() {
            return imageType;
        }

        public void setImageType(ImageType imageType) {
            this.imageType = imageType;
        }

        public enum ImageType{
            FILE, BITMAP
        }
    }
}
