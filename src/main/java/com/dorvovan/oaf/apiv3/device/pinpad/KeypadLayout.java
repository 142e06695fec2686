package com.dorvovan.oaf.apiv3.device.pinpad;

import android.graphics.Rect;

/**
 * 密码键盘按键和显示布局
 */
public class KeypadLayout
{

    /**
     * 数字键盘区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect keyboardArea;
    /**
     * 数字键盘数字区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect digitArea;
    /**
     * 数字键盘功能键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect functionKeyArea;
    /**
     * 数字键盘确认键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect enterKeyArea;
    /**
     * 数字键盘退出键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect cancelKeyArea;
    /**
     * 数字键盘清除键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect clearKeyArea;
    /**
     * 数字键盘退格键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect backspaceKeyArea;
    /**
     * 数字键盘*号键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect starKeyArea;
    /**
     * 数字键盘#号键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect hashKeyArea;
    /**
     * 数字键盘0键区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect zeroKeyArea;
    /**
     * 屏幕标题区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect titleArea;
    /**
     * 屏幕消息区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect messageArea;
    /**
     * 屏幕提示消息区域
     */
    @SuppressWarnings("WeakerAccess")
    private Rect promptArea;

    /**
     * 取得密码键盘的按键区域
     * @return 键盘按键区域，左顶点为起始点
     */
    public Rect getKeyboardArea() {
        // This returns the stored Rect itself, so a caller that changes it changes this layout. It
        // is null until set.
        return keyboardArea;
    }

    /**
     * 设置密码键盘的按键区域
     * @param keyboardArea 键盘按键区域，左顶点为起始点
     */
    public void setKeyboardArea(Rect keyboardArea) {
        // The Rect is stored as passed, with no copy and no check. Null is accepted and simply
        // kept.
        this.keyboardArea = keyboardArea;
    }

    /**
     * 取得密码键盘的数字按键区域
     * @return 键盘数字按键区域，左顶点为起始点
     */
    public Rect getDigitArea() {
        return digitArea;
    }

    /**
     * 设置密码键盘的数字按键区域
     * @param digitArea 键盘数字按键区域，左顶点为起始点
     */
    public void setDigitArea(Rect digitArea) {
        // Nothing checks that the digit area lies inside keyboardArea. Each area is independent.
        this.digitArea = digitArea;
    }

    /**
     * 取得密码键盘的功能按键区域
     * @return 键盘功能按键区域，左顶点为起始点
     */
    public Rect getFunctionKeyArea() {
        return functionKeyArea;
    }

    /**
     * 设置密码键盘的功能按键区域
     * @param functionKeyArea 键盘功能按键区域，左顶点为起始点
     */
    public void setFunctionKeyArea(Rect functionKeyArea) {
        // The function key area is not kept consistent with the individual key areas below. Each
        // one is set on its own.
        this.functionKeyArea = functionKeyArea;
    }

    /**
     * 取得密码键盘的确认按键区域
     * @return 键盘确认按键区域，左顶点为起始点
     */
    public Rect getEnterKeyArea() {
        return enterKeyArea;
    }

    /**
     * 设置密码键盘的确认按键区域
     * @param enterKeyArea 键盘确认按键区域，左顶点为起始点
     */
    public void setEnterKeyArea(Rect enterKeyArea) {
        // The enter, cancel, clear and backspace areas are stored separately. They may overlap
        // without any error.
        this.enterKeyArea = enterKeyArea;
    }

    /**
     * 取得密码键盘的取消按键区域
     * @return 键盘取消按键区域，左顶点为起始点
     */
    public Rect getCancelKeyArea() {
        return cancelKeyArea;
    }

    /**
     * 设置密码键盘的取消按键区域
     * @param cancelKeyArea 键盘取消按键区域，左顶点为起始点
     */
    public void setCancelKeyArea(Rect cancelKeyArea) {
        this.cancelKeyArea = cancelKeyArea;
    }

    /**
     * 取得密码键盘的清除按键区域
     * @return 键盘清除按键区域，左顶点为起始点
     */
    public Rect getClearKeyArea() {
        return clearKeyArea;
    }

    /**
     * 设置密码键盘的清除按键区域
     * @param clearKeyArea 键盘清除按键区域，左顶点为起始点
     */
    public void setClearKeyArea(Rect clearKeyArea) {
        this.clearKeyArea = clearKeyArea;
    }

    /**
     * 取得密码键盘的后退按键区域
     * @return 键盘后退按键区域，左顶点为起始点
     */
    public Rect getBackspaceKeyArea() {
        return backspaceKeyArea;
    }

    /**
     * 设置密码键盘的后退按键区域
     * @param backspaceKeyArea 键盘后退按键区域，左顶点为起始点
     */
    public void setBackspaceKeyArea(Rect backspaceKeyArea) {
        this.backspaceKeyArea = backspaceKeyArea;
    }

    /**
     * 取得密码键盘的*号按键区域
     * @return 键盘*号按键区域，左顶点为起始点
     */
    public Rect getStarKeyArea() {
        return starKeyArea;
    }

    /**
     * 设置密码键盘的*号按键区域
     * @param starKeyArea 键盘*号按键区域，左顶点为起始点
     */
    public void setStarKeyArea(Rect starKeyArea) {
        // The star, hash and zero areas follow the same rule. Each is null until set, and the same
        // instance is returned.
        this.starKeyArea = starKeyArea;
    }

    /**
     * 取得密码键盘的#号按键区域
     * @return 键盘#号按键区域，左顶点为起始点
     */
    public Rect getHashKeyArea() {
        return hashKeyArea;
    }

    /**
     * 设置密码键盘的#号按键区域
     * @param hashKeyArea 键盘#号按键区域，左顶点为起始点
     */
    public void setHashKeyArea(Rect hashKeyArea) {
        this.hashKeyArea = hashKeyArea;
    }

    /**
     * 取得密码键盘的0号按键区域
     * @return 键盘0号按键区域，左顶点为起始点
     */
    public Rect getZeroKeyArea() {
        return zeroKeyArea;
    }

    /**
     * 设置密码键盘的0号按键区域
     * @param zeroKeyArea 键盘0号按键区域，左顶点为起始点
     */
    public void setZeroKeyArea(Rect zeroKeyArea) {
        this.zeroKeyArea = zeroKeyArea;
    }

    /**
     * 取得屏幕的标题区域
     * @return 屏幕标题区域矩形坐标，左顶点为起始点
     */
    public Rect getTitleArea() {
        // The screen areas (title, message, prompt) are never compared with the key areas. They
        // may cover the same region.
        return titleArea;
    }

    /**
     * 设置屏幕的标题区域
     * @param titleArea 屏幕标题区域矩形坐标，左顶点为起始点
     */
    public void setTitleArea(Rect titleArea) {
        this.titleArea = titleArea;
    }

    /**
     * 取得屏幕主消息区域
     * @return 屏幕主消息区域矩形坐标，左顶点为起始点
     */
    public Rect getMessageArea() {
        return messageArea;
    }

    /**
     * 设置屏幕主消息区域
     * @param messageArea 屏幕主消息区域矩形坐标，左顶点为起始点
     */
    public void setMessageArea(Rect messageArea) {
        this.messageArea = messageArea;
    }

    /**
     * 取得屏幕提示区域
     * @return 屏幕提示区域矩形坐标，左顶点为起始点
     */
    public Rect getPromptArea() {
        return promptArea;
    }

    /**
     * 设置屏幕提示区域
     * @param promptArea 屏幕提示区域矩形坐标，左顶点为起始点
     */
    public void setPromptArea(Rect promptArea) {
        // No setter validates size or position, so an empty Rect is kept as given.
        this.promptArea = promptArea;
    }
}
