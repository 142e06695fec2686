package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 搜索回调
 */
public interface SearchCallback {
    /**
     * 结果回调
     * 
     * @param slot 发现卡的卡槽任务
     * @param result 寻卡结果
     */
    void onResult(CardSlot slot, SearchResult result);
}
