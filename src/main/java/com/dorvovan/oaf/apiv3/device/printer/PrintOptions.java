package com.dorvovan.oaf.apiv3.device.printer;

/**
 *  Print options class.
 */
public class PrintOptions {
    /**
     * All flags default to false and fontSize to 0. The setters accept any value without range
     * checks.
     */
    private boolean bold;
    private int fontSize;
    private boolean underline;
    private boolean doubleWidth;
    private boolean doubleHeight;

    /**
     * Check whether enable bold text.
     *
     * @return
     */
    public boolean isBold() {
        return bold;
    }

    /**
     * Enable bold text.
     *
     * @param bold
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * Get print font size.
     *
     * @return Font size value.
     */
    public int getFontSize() {
        return fontSize;
    }


    /**
     * Set print font size.
     *
     * @param fontSize Font size value.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Check whether enable underline.
     *
     * @return
     */
    public boolean isUnderline() {
        return underline;
    }

    /**
     * Enable underline.
     *
     * @param underline
     */
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * Check whether enable double width.
     *
     * @return
     */
    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    /**
     * Enable double width.
     *
     * @param doubleWidth
     */
    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    /**
     * Check whether enable double height.
     *
     * @return
     */
    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    /**
     * Enable double height.
     *
     * @param doubleHeight
     */
    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    /**
     * Unset fields keep the same defaults as PrintOptions: false flags and fontSize 0.
     */
    public static class Builder {
        private boolean bold;
        private int fontSize;
        private boolean underline;
        private boolean doubleWidth;
        private boolean doubleHeight;

        public PrintOptions.Builder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public PrintOptions.Builder setFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public PrintOptions.Builder setUnderline(boolean underline) {
            this.underline = underline;
            return this;
        }

        public PrintOptions.Builder setDoubleWidth(boolean doubleWidth) {
            this.doubleWidth = doubleWidth;
            return this;
        }

        public PrintOptions.Builder setDoubleHeight(boolean doubleHeight) {
            this.doubleHeight = doubleHeight;
            return this;
        }

        /**
         * Creates a new PrintOptions on every call, so later setter calls on the Builder do not
         * change options already built.
         */
        public PrintOptions build() {
            PrintOptions printOptions = new PrintOptions();
            printOptions.setBold(this.bold);
            printOptions.setFontSize(this.fontSize);
            printOptions.setUnderline(this.underline);
            printOptions.setDoubleWidth(this.doubleWidth);
            printOptions.setDoubleHeight(this.doubleHeight);
            return printOptions;
        }
    }
}
