/*
 * Turns an XML element and the current Option's parameter list into a list whose rows come from
 * CellAdapter, and reports row results through a FormResultCallback. setId and setAction store the
 * id and the callback. parse reads the row layout and background attribute names, then builds the
 * adapter and the item-click listener. Both the adapter callback and the click listener read
 * action and componentId only when they fire, so setAction may come before or after parse.
 */
package com.torrovik.cardterminal.ui.controls;

import adapters.CellAdapter;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sdk.common.AppConfig;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.ActionSettable;
import com.sdk.common.ui.controls.FormResultCallback;
import com.sdk.common.ui.controls.XmlControl;

/**
 * A custom ListView that inflates rows based on an XML layout and a parameter list.
 */
public class DynamicListView extends ListView implements XmlControl, ActionSettable {

    /**
     * Attribute names read from ViewRegistry.attributeNamespace: one for the row layout and eight
     * for cell backgrounds, a normal and a selected one for each row position (single, top, middle
     * and bottom).
     */
    private static final String CELL_LAYOUT_ATTR = "list_cell_layout";
    private static final String CELL_BG_SINGLE_ATTR = "list_cell_background_single";
    private static final String CELL_BG_SELECTED_SINGLE_ATTR = "list_cell_background_selected_single";
    private static final String CELL_BG_TOP_ATTR = "list_cell_background_top";
    private static final String CELL_BG_SELECTED_TOP_ATTR = "list_cell_background_selected_top";
    private static final String CELL_BG_MIDDLE_ATTR = "list_cell_background_middle";
    private static final String CELL_BG_SELECTED_MIDDLE_ATTR = "list_cell_background_selected_middle";
    private static final String CELL_BG_BOTTOM_ATTR = "list_cell_background_bottom";
    private static final String CELL_BG_SELECTED_BOTTOM_ATTR = "list_cell_background_selected_bottom";

    /**
     * Stays null until parse receives a non-null params list.
     */
    private CellAdapter cellAdapter;
    /**
     * Receives FormResults; while it is null, taps and adapter callbacks send nothing.
     */
    private FormResultCallback action;
    protected String componentId;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAction(FormResultCallback action) {
        this.action = action;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requests focus on every draw pass, so the list takes focus back whenever it is redrawn.
        requestFocus();
    }

    @Override
    public void setId(String id) {
        // String overload that only stores the id; it becomes the first field of every FormResult
        // this list sends.
        this.componentId = id;
    }

    @Override
    public void parse(XmlResourceParser parser, Option currentOption) {
        // With no option or no params the list gets no adapter and no click listener, so it stays
        // empty and never reports.
        if (currentOption == null || currentOption.getParams() == null) return;

        String ns = ViewRegistry.attributeNamespace;

        // An absent attribute yields null, which is passed on to ListConfig unchanged.
        String layoutName = parser.getAttributeValue(ns, CELL_LAYOUT_ATTR);
        String bgSingle = parser.getAttributeValue(ns, CELL_BG_SINGLE_ATTR);
        String bgSelectedSingle = parser.getAttributeValue(ns, CELL_BG_SELECTED_SINGLE_ATTR);
        String bgTop = parser.getAttributeValue(ns, CELL_BG_TOP_ATTR);
        String bgSelectedTop = parser.getAttributeValue(ns, CELL_BG_SELECTED_TOP_ATTR);
        String bgMiddle = parser.getAttributeValue(ns, CELL_BG_MIDDLE_ATTR);
        String bgSelectedMiddle = parser.getAttributeValue(ns, CELL_BG_SELECTED_MIDDLE_ATTR);
        String bgBottom = parser.getAttributeValue(ns, CELL_BG_BOTTOM_ATTR);
        String bgSelectedBottom = parser.getAttributeValue(ns, CELL_BG_SELECTED_BOTTOM_ATTR);

        CellAdapter.ListConfig config = new CellAdapter.ListConfig(
                currentOption.getParams(),
                layoutName,
                new CellAdapter.ListConfig.CellBackgrounds(
                        bgSingle, bgSelectedSingle,
                        bgTop, bgSelectedTop,
                        bgMiddle, bgSelectedMiddle,
                        bgBottom, bgSelectedBottom
                )
        );

        // Values reported from inside a cell arrive here as (paramId, value) and are forwarded
        // unchanged with this list's componentId.
        cellAdapter = new CellAdapter(
                getContext(),
                (paramId, value) -> {
                    // A result is sent only when the hosting context's class equals the configured
                    // activity class and an action has been set.
                    if (getContext().getClass().equals(AppConfig.getActivityClass()) && action != null) {
                        action.onResult(new FormResult(componentId, paramId, value));
                    }
                },
                config
        );
        setAdapter(cellAdapter);

        setOnItemClickListener((parent, view, position, id) -> {
            if (cellAdapter == null) return;

            Option.Params selectedParam = cellAdapter.getParamsAt(position);
            if (getContext().getClass().equals(AppConfig.getActivityClass()) && action != null) {
                // The reported value is 8000 plus the row position: row 0 sends "8000" and row 3
                // sends "8003".
                action.onResult(new FormResult(
                        componentId,
                        selectedParam.getParamId(),
                        String.valueOf(1000 + position + 7000)
                ));
            }
        });
    }
}
