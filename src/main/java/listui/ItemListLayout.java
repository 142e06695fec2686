/*
 * Builds a titled list by inflating one of two layouts, chosen by a_2.i, into this LinearLayout
 * and keeping that layout's tv_title and list_view views. Callers then set the title text, hand
 * over ListItem rows, which get wrapped in a new ItemAdapter on each call, and attach a click
 * listener; all three act on the views found during construction.
 */
package listui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.R;

import java.util.List;

import sunmi.sunmiui.utils.a_2;

public class ItemListLayout extends LinearLayout {

    private ListView listView;
    private TextView titleView;


    public ItemListLayout(Context context) {
        super(context);
        initViews();
    }

    public ItemListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Every constructor runs this, so the child views exist before any setter can be called; the
     * inflated layout must contain tv_title and list_view, or the setters fail on a null view.
     */
    private void initViews(){
        View adapterView = getAdapterView();
        addView(adapterView);

        titleView = adapterView.findViewById(R.id.tv_title);
        listView = adapterView.findViewById(R.id.list_view);
    }

    // Picks the layout matching the device type
    private View getAdapterView(){
        // Values 3 and 4 select list_t1_16_9; 1, 2 and any other value select list_v1_9_16.
        int deviceType = a_2.i;
        switch (deviceType) {
            case 1:
                return View.inflate(getContext(), R.layout.list_v1_9_16, null);
            case 2:
                return View.inflate(getContext(), R.layout.list_v1_9_16, null);
            case 3:
                return View.inflate(getContext(), R.layout.list_t1_16_9, null);
            case 4:
                return View.inflate(getContext(), R.layout.list_t1_16_9, null);
            default:
                return View.inflate(getContext(), R.layout.list_v1_9_16, null);
        }
    }

    public void setTitleText(final String text){
        titleView.setText(text);
    }


    public void setListAdapter(List<ListItem> listItems){
        listView.setAdapter(new ItemAdapter(getContext(), listItems));
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }
}
