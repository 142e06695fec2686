package com.mf.mpos.pub.result;

/**
 * 空结果
 */
public class EmptyHolder {
}
