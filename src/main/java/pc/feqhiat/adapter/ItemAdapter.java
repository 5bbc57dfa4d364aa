/*
 * Binds a list of MainVO rows to list rows showing a description, an optional count badge and an
 * image view. Inflated rows are reused through a ViewHolder kept in each view's tag. The type
 * string given at construction, together with the global admin flag, decides whether one
 * particular row is hidden.
 */
package pc.feqhiat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pc.feqhiat.R;
import pc.feqhiat.model.MainVO;
import pc.feqhiat.utils.ApplicationConstant;

public class ItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<MainVO> items;
    LayoutInflater inflater;
    /**
     * Compared against "item" in getView; only that value turns on the row-hiding rule.
     */
    String type;


    public ItemAdapter(Context c, String type, List<MainVO> l_item) {
        mContext = c;

        this.type = type;

        // The inflater is fetched once from the context and reused by every getView call.
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = l_item;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the three child views found in a freshly inflated row, so a recycled row skips the
     * findViewById lookups; getView attaches it with setTag and reads it back with getTag.
     */
    public static class ViewHolder {
        public TextView text;
        public TextView tvCount;
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // With no parent passed, the row is inflated without the list's layout parameters; the
            // list attaches the returned view itself.
            vi = inflater.inflate(R.layout.main_item, null);


            holder = new ViewHolder();

            holder.text = (TextView) vi.findViewById(R.id.tv_itmName);
            holder.tvCount = (TextView) vi.findViewById(R.id.tv_count);
            holder.image = (ImageView) vi.findViewById(R.id.iv_item);

            vi.setTag(holder);
        } else {

            holder = (ViewHolder) vi.getTag();
        }

        // With an empty list only the text is set, to a fixed message; the badge and row
        // visibility keep whatever state the view already had.
        if (items.size() <= 0) {
            holder.text.setText("لا يوجد بيانات");

        } else {


            MainVO subItemDB = items.get(position);
            holder.text.setText(subItemDB.getDesc());

            // Both branches set visibility because a recycled row carries the previous row's
            // state: a row that showed a count of 5 and is reused for a count of 0 must lose its
            // badge.
            if (subItemDB.getCount() == 0)
                holder.tvCount.setVisibility(View.GONE);
            else {
                holder.tvCount.setText(String.valueOf(subItemDB.getCount()));
                holder.tvCount.setVisibility(View.VISIBLE);
            }

            // item 6 is hidden from non-admin users; a recycled row is shown again for any other
            if (this.type.equals("item") && !ApplicationConstant.is_admin && subItemDB.getItemID() == 6)
                vi.setVisibility(View.GONE);
            else
                vi.setVisibility(View.VISIBLE);

        }


        return vi;
    }


}
