/*
 * Plain holder for thirteen android.graphics.Rect layout regions. Each region is read and written
 * through its own getter and setter, with no checks, defaults or links between regions.
 */
package app.input;

import android.graphics.Rect;

/**
 * 图层矩形区域
 */
public class LayoutRects {
    /**
     * Every field starts null until its setter runs, so callers must handle null from any getter.
     */
    private Rect ScreenRect;
    private Rect TitleRect;
    private Rect InputRect;
    private Rect KeyRect;
    private Rect ButtonRect;
    private Rect LabelRect;
    private Rect BorderRect;
    private Rect MarginRect;
    private Rect IconRect;
    private Rect HintRect;
    private Rect BoundsRect;
    private Rect CursorRect;
    private Rect FooterRect;

    /**
     * Getters return the stored Rect itself. Because Rect is mutable, calling offset or set on the
     * returned object changes the region held here.
     */
    public Rect getScreenRect() {
        return ScreenRect;
    }

    /**
     * Setters keep the caller's reference without copying it, so later changes to that Rect also
     * show up here.
     */
    public void setScreenRect(Rect screenRect) {
        // The fields are capitalized, so the bare name here is the field and the lowercase
        // parameter is the argument, and no this is needed.
        ScreenRect = screenRect;
    }

    public Rect getTitleRect() {
        return TitleRect;
    }

    public void setTitleRect(Rect titleRect) {
        TitleRect = titleRect;
    }

    public Rect getInputRect() {
        return InputRect;
    }

    public void setInputRect(Rect inputRect) {
        InputRect = inputRect;
    }

    public Rect getKeyRect() {
        return KeyRect;
    }

    public void setKeyRect(Rect keyRect) {
        KeyRect = keyRect;
    }

    public Rect getButtonRect() {
        return ButtonRect;
    }

    public void setButtonRect(Rect buttonRect) {
        ButtonRect = buttonRect;
    }

    public Rect getLabelRect() {
        return LabelRect;
    }

    public void setLabelRect(Rect labelRect) {
        LabelRect = labelRect;
    }

    public Rect getBorderRect() {
        return BorderRect;
    }

    public void setBorderRect(Rect borderRect) {
        BorderRect = borderRect;
    }

    public Rect getMarginRect() {
        return MarginRect;
    }

    public void setMarginRect(Rect marginRect) {
        MarginRect = marginRect;
    }

    public Rect getIconRect() {
        return IconRect;
    }

    public void setIconRect(Rect iconRect) {
        IconRect = iconRect;
    }

    public Rect getHintRect() {
        return HintRect;
    }

    public void setHintRect(Rect hintRect) {
        HintRect = hintRect;
    }

    public Rect getBoundsRect() {
        return BoundsRect;
    }

    public void setBoundsRect(Rect boundsRect) {
        BoundsRect = boundsRect;
    }

    public Rect getCursorRect() {
        return CursorRect;
    }

    public void setCursorRect(Rect cursorRect) {
        CursorRect = cursorRect;
    }

    public Rect getFooterRect() {
        return FooterRect;
    }

    public void setFooterRect(Rect footerRect) {
        FooterRect = footerRect;
    }
}
