package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 开关
 */
public class ConfigToggle {

    /**
     * 开关标志，true for on；false for off
     */
    private boolean enabled = false;

    /**
     * 开关是否已打开
     *
     * @return enabled true for on；false for off
     */
    public boolean isEnabled() {
        // Off by default, so a new toggle reads false until setEnabled(true) is called.
        return enabled;
    }

    /**
     * 打开或关闭标志
     *
     * @param enabled enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
