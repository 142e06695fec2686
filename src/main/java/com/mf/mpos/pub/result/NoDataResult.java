package com.mf.mpos.pub.result;

/**
 * 无数据返回处理
 */
public class NoDataResult extends  BaseResult{

}
