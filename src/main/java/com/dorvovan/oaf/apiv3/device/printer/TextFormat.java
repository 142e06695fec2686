/*
 * Holds the fonts and style flags for formatted printing. DotMatrixRenderer uses the primary font
 * for single-byte characters and the secondary font for all others, and passes the secondary
 * font's height and the primary font's position in FontType to the native draw. The two-font
 * constructors store their first argument as the secondary font and their second as the primary.
 * Builder instead assigns each font by its setter name.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Text format class.
 */
public class TextFormat {
    private FontType primaryFont;
    private FontType secondaryFont;
    private boolean bold;
    private boolean underline;
    /**
     * No constructor sets this, so it stays false unless setInverted or the builder sets it.
     */
    private boolean inverted;

    /**
     * One font fills both slots, so single-byte and other characters share the same cell size.
     */
    public TextFormat(FontType primary) {
        this.secondaryFont = primary;
        this.primaryFont = primary;
    }

    /**
     * For example new TextFormat(a, b) gives getPrimaryFont() == b and getSecondaryFont() == a.
     */
    public TextFormat(FontType primary, FontType secondary ) {
        this.primaryFont = secondary;
        this.secondaryFont = primary;
    }

    /**
     * Same slot assignment as the two-font constructor, and inverted stays false.
     */
    public TextFormat(FontType primary, FontType secondary, boolean bold, boolean underline) {
        this.primaryFont = secondary;
        this.secondaryFont = primary;
        this.bold = bold;
        this.underline = underline;
    }
    /**
     * Get primary font type.
     *
     * @return
     */
    public FontType getPrimaryFont() {
        return primaryFont;
    }

    /**
     * Set primary font type.
     *
     * @param primaryFont
     */
    public void setPrimaryFont(FontType primaryFont) {
        this.primaryFont = primaryFont;
    }

    /**
     * Get secondary font type.
     *
     * @return
     */
    public FontType getSecondaryFont() {
        return secondaryFont;
    }

    /**
     * Set secondary font type.
     *
     * @param secondaryFont
     */
    public void setSecondaryFont(FontType secondaryFont) {
        this.secondaryFont = secondaryFont;
    }

    /**
     * Check whether text is bold.
     *
     * @return
     */
    public boolean isBold() {
        return bold;
    }

    /**
     *
     * Set text bold or not.
     *
     * @param bold
     */
    public void setBold(boolean bold) {
        this.bold = bold;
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
     * Set underline or not.
     *
     * @param underline
     */
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * Check whether inverted.
     *
     * @return
     */
    public boolean isInverted() {
        return inverted;
    }

    /**
     * Set inverted or not.
     *
     * @param inverted
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public static class Builder {
        private FontType primaryFont;
        private FontType secondaryFont;
        private boolean bold;
        private boolean underline;
        private boolean inverted;

        public TextFormat.Builder setPrimaryFont(FontType primaryFont) {
            this.primaryFont = primaryFont;
            return this;
        }

        public TextFormat.Builder setSecondaryFont(FontType secondaryFont) {
            this.secondaryFont = secondaryFont;
            return this;
        }

        public TextFormat.Builder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public TextFormat.Builder setUnderline(boolean underline) {
            this.underline = underline;
            return this;
        }

        public TextFormat.Builder setInverted(boolean inverted) {
            this.inverted = inverted;
            return this;
        }

        public TextFormat build() {
            // The one-argument constructor first puts the secondary font in both slots, then the
            // next line overwrites the primary. An unset primary therefore ends up null, not a
            // copy of the secondary.
            TextFormat textFormat = new TextFormat(this.secondaryFont);
            textFormat.setPrimaryFont(this.primaryFont);
            textFormat.setBold(this.bold);
            textFormat.setUnderline(this.underline);
            textFormat.setInverted(this.inverted);
            return textFormat;
        }
    }
}
