package com.mf.mpos.pub.result;

/**
 * 基本结果
 */
public class NoopResult extends  BaseResult {

}
