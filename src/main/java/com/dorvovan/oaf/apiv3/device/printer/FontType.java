package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 打印点阵字体：ASC_ 为西文字体，CH_ 为中文字体。
 * 声明顺序即底层字体编号（ordinal），不可调整。
 */
public enum FontType {
    ASC_SONG_8X16(8, 16),
    ASC_SONG_BOLD_8X16(8, 16),
    ASC_SONG_BOLD_16X16(16, 16),
    ASC_SONG_12X24(12, 24),
    ASC_SONG_BOLD_12X24(12, 24),
    ASC_SONG_16X24(16, 24),
    ASC_SONG_BOLD_16X24(16, 24),
    ASC_SONG_16X32(16, 32),
    ASC_SONG_BOLD_16X32(16, 32),
    ASC_SONG_16X48(16, 48),
    ASC_SONG_BOLD_16X48(16, 48),
    ASC_SONG_24X48(24, 48),
    ASC_SONG_BOLD_24X48(24, 48),
    ASC_SONG_BOLD_28X48(28, 48),
    ASC_MYuen_12X24(12, 24),
    ASC_MYuen_BOLD_12X24(12, 24),
    ASC_MYuen_16X24(16, 24),
    ASC_MYuen_BOLD_16X24(16, 24),
    ASC_MYuen_16X32(16, 32),
    ASC_MYuen_BOLD_16X32(16, 32),
    ASC_MYuen_16X48(16, 48),
    ASC_MYuen_BOLD_16X48(16, 48),
    ASC_MYuen_BOLD_20X32(20, 32),
    CH_SONG_16X16(16, 16),
    CH_SONG_20X20(20, 20),
    CH_SONG_24X24(24, 24),
    CH_SONG_32X32(32, 32);

    private final int width;
    private final int height;

    FontType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
