package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.common.entities.Option;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.ActionSettable;
import com.sdk.common.ui.resources.ResourcesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a DynamicListView: one cell a param, inflated from the cell layout of the layouts
 * archive, its first text view showing the param's value and its background the drawable for its
 * place in the list (single, top, middle, bottom), switched to the selected one while pressed.
 * Controls inside a cell that report results report them with the cell's paramId.
 */
public class CellAdapter extends BaseAdapter {

    public interface CellResultListener {
        void onResult(String paramId, String value);
    }

    public static class ListConfig {
        private final List<Option.Params> params;
        private final String layoutName;
        private final CellBackgrounds backgrounds;

        public ListConfig(List<Option.Params> params, String layoutName, CellBackgrounds backgrounds) {
            this.params = params;
            this.layoutName = layoutName;
            this.backgrounds = backgrounds;
        }

        public static class CellBackgrounds {
            private final String single;
            private final String selectedSingle;
            private final String top;
            private final String selectedTop;
            private final String middle;
            private final String selectedMiddle;
            private final String bottom;
            private final String selectedBottom;

            public CellBackgrounds(String single, String selectedSingle, String top, String selectedTop,
                                   String middle, String selectedMiddle, String bottom, String selectedBottom) {
                this.single = single;
                this.selectedSingle = selectedSingle;
                this.top = top;
                this.selectedTop = selectedTop;
                this.middle = middle;
                this.selectedMiddle = selectedMiddle;
                this.bottom = bottom;
                this.selectedBottom = selectedBottom;
            }
        }
    }

    private final Context context;
    private final CellResultListener listener;
    private final ListConfig config;
    private final List<Option.Params> params;

    public CellAdapter(Context context, CellResultListener listener, ListConfig config) {
        this.context = context;
        this.listener = listener;
        this.config = config;
        this.params = config.params != null ? new ArrayList<>(config.params) : new ArrayList<>();
    }

    public Option.Params getParamsAt(int position) {
        return params.get(position);
    }

    @Override
    public int getCount() {
        return params.size();
    }

    @Override
    public Object getItem(int position) {
        return getParamsAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Option.Params param = params.get(position);
        View cell = convertView;
        if (cell == null) {
            Resources layouts = ResourcesManager.getInstance(context).getResources(ResourcesManager.ResourceType.LAYOUT);
            if (layouts != null) {
                cell = Utils.getCurrentView(layouts, config.layoutName, ViewRegistry.cardTerminalPackage, context);
            }
            if (cell == null) cell = new TextView(context);
        }

        TextView text = findText(cell);
        if (text != null) text.setText(param.getValue());

        bindActions(cell, param);

        Drawable background = background(position);
        if (background != null) cell.setBackground(background);
        return cell;
    }

    private TextView findText(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void bindActions(View view, Option.Params param) {
        if (view instanceof ActionSettable) {
            ((ActionSettable) view).setAction(result -> listener.onResult(param.getParamId(), result.getValue()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) bindActions(group.getChildAt(i), param);
        }
    }

    private Drawable background(int position) {
        ListConfig.CellBackgrounds b = config.backgrounds;
        if (b == null) return null;
        String normal;
        String selected;
        if (params.size() == 1) {
            normal = b.single;
            selected = b.selectedSingle;
        } else if (position == 0) {
            normal = b.top;
            selected = b.selectedTop;
        } else if (position == params.size() - 1) {
            normal = b.bottom;
            selected = b.selectedBottom;
        } else {
            normal = b.middle;
            selected = b.selectedMiddle;
        }
        Resources drawables = ResourcesManager.getInstance(context).getResources(ResourcesManager.ResourceType.DRAWABLE);
        if (drawables == null) return null;
        Drawable normalDrawable = Utils.getCurrentDrawable(drawables, normal, ViewRegistry.svgResourcesPackage);
        Drawable selectedDrawable = Utils.getCurrentDrawable(drawables, selected, ViewRegistry.svgResourcesPackage);
        if (selectedDrawable == null) return normalDrawable;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        if (normalDrawable != null) states.addState(new int[]{}, normalDrawable);
        return states;
    }
}
