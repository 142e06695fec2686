/*
 * Two-constant enum identifying a map platform, with no fields or behaviour.
 */
package com.dorvovan.oaf.apiv3.platform;

public enum MapPlatform {
    /**
     * 高德地图
     */
    MAP_AMAP,

    /**
     * 百度地图
     */
    MAP_BAIDU
}
