package com.mf.mpos.pub.result;

/**
 * 占位结果
 */
public class PlaceholderResult extends BaseResult {

}
