/*
 * List adapter that shows each AddressInfo as a row. The row has a line with the name and phone
 * number, and a line with the address text.
 */
package com.jalralor.snacks.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.skel.utils.FontUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.AddressInfo;

import java.util.List;

public class AddressInfoAdapter extends PinBaseAdapter<AddressInfo> {
    public AddressInfoAdapter(List<AddressInfo> addressInfoList) {
        super(R.layout.item_map_address,addressInfoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when none is recycled; its holder is stored in the tag so
        // later binds skip the view lookups.
        if (convertView==null){
            convertView=mLayoutInflater.inflate(R.layout.item_map_address,null);
            holder=new ViewHolder();
            holder.nameTextView= (TextView) convertView.findViewById(R.id.name_textview);
            holder.addressTextView= (TextView) convertView.findViewById(R.id.address_textView);
            convertView.setTag(holder);
        } else {
            holder= (ViewHolder) convertView.getTag();
        }
        final AddressInfo addressInfo = getItem(position);
        // Name and mobile are joined with two spaces, for example "Li  13800000000".
        holder.nameTextView.setText(String.format("%s  %s", addressInfo.name, addressInfo.mobile));
        holder.addressTextView.setText(addressInfo.address);
        // Fonts are reapplied on every bind, recycled rows included.
        FontUtils.applyTo(convertView);
        return convertView;
    }

    public static class ViewHolder {
        TextView nameTextView;
        TextView addressTextView;
    }
}
