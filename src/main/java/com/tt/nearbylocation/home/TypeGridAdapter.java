/*
 * Fills a GridView with one cell per entry of Constants.TypeArray, showing the entry as a text
 * label and its icon glyph from Utils.getTypeIcon in the app's icon font. Each cell is inflated
 * once, then reused through a ViewHolder kept in the view tag. Taps are passed as the type string
 * to the ITypeClickListener given at construction; HomeActivity passes itself.
 */
package com.tt.nearbylocation.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.common.FontCache;
import com.tt.nearbylocation.common.Utils;

public class TypeGridAdapter extends BaseAdapter {

    private Context mContext;
    LayoutInflater layoutInflater;
    private ITypeClickListener listener;

    public TypeGridAdapter(Context context, ITypeClickListener listener) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count follows the shared type array, so every position getView receives indexes that
        // array directly.
        return Constants.TypeArray.length;
    }

    @Override
    public Object getItem(int position) {
        // Clicks carry the type string itself, so items and ids are not looked up here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String type = Constants.TypeArray[position];
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.type_grid_item_layout, null);
            holder.typeIcon = (TextView) convertView.findViewById(R.id.typeIcon);
            holder.typeLabel = (TextView) convertView.findViewById(R.id.typeLabel);
            // Typefaces are set only when a cell is created; recycled cells keep them.
            holder.typeIcon.setTypeface(FontCache.getTypeface(mContext, FontCache.NearByLocation));
            holder.typeLabel.setTypeface(FontCache.getTypeface(mContext, FontCache.ROBOTO_MEDIUM));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is rebound on every call because a recycled view may have shown another
        // position, and the captured type makes a tap report this cell's entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeClicked(type);
            }
        });
        holder.typeLabel.setText(type);
        holder.typeIcon.setText(Utils.getTypeIcon(type));
        return convertView;
    }

    private static class ViewHolder {
        public TextView typeIcon;
        public TextView typeLabel;
    }
}
