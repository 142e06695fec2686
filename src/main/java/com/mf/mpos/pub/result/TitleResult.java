/*
 * Wraps a single title string alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class TitleResult extends  BaseResult {

    /**
     * 标题
     */
    public String title;

}
