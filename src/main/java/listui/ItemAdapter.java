/*
 * Supplies rows for a list view from a list of title and content items, building each row from one
 * of two layouts chosen by a_2.i and filling that row's tv_title and tv_content views.
 */
package listui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.R;

import java.util.List;

import sunmi.sunmiui.utils.a_2;

public class ItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as given, not copied, so the caller's later edits to this list are what getCount and
     * getView read.
     */
    private List<ListItem> items;

    public ItemAdapter(final Context context, final List<ListItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row passed in is reused as is; only a null convertView costs an inflate.
        if(convertView == null){
            convertView = createItemView();
        }


        TextView titleView = convertView.findViewById(R.id.tv_title);
        TextView contentView = convertView.findViewById(R.id.tv_content);

        titleView.setText(items.get(position).title);
        contentView.setText(items.get(position).content);

        return convertView;
    }

    // Picks the item layout matching the device type
    public View createItemView(){
        // Values 3 and 4 give item_list_t1_16_9; 1, 2 and any other value give item_list_v1_9_16.
        int deviceType = a_2.i;
        switch (deviceType) {
            case 1:
                return View.inflate(context, R.layout.item_list_v1_9_16, null);
            case 2:
                return View.inflate(context, R.layout.item_list_v1_9_16, null);
            case 3:
                return View.inflate(context, R.layout.item_list_t1_16_9, null);
            case 4:
                return View.inflate(context, R.layout.item_list_t1_16_9, null);
            default:
                return View.inflate(context, R.layout.item_list_v1_9_16, null);
        }
    }
}
