/*
 * Renders one attendance row per Book item: each call inflates a fresh att_list row, fills the
 * name field with the user id given to the constructor, prefixes the item's getTym value with
 * "Date:", and picks a Check In or Check Out status from the item's start status.
 */
package Adapters;

import Models.Book;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrerio.csc.R;

import java.util.ArrayList;
import java.util.List;

public class AttendenceAdapter extends ArrayAdapter<Book> {
    List<Book>item_list = new ArrayList<>();
    String user_id;
    public AttendenceAdapter(Context context, int resource, List<Book>items, String user_id){
        super(context,resource,items);
        // The caller's list is kept as a reference, so getView reads the same items that
        // ArrayAdapter was given.
        this.item_list=items;
        this.user_id=user_id;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row is ever
        // reused.
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.att_list, null);
        TextView user_name = v.findViewById(R.id.user_name);
        TextView date = v.findViewById(R.id.date);
        TextView time = v.findViewById(R.id.time);
        TextView status = v.findViewById(R.id.location);
        RelativeLayout main=v.findViewById(R.id.main);
        user_name.setText(user_id);
        date.setText("Date:"+item_list.get(position).getTym());
        // Only a start status of exactly "stop" shows Check Out; any other value shows Check In.
        // Html.fromHtml makes the "Status:" label bold.
        if(item_list.get(position).getStart_status().equals("stop")){
            status.setText((Html.fromHtml("<b>"+"Status: "+"</b>"+"Check Out")));
        }else {
            status.setText((Html.fromHtml("<b>"+"Status: "+"</b>"+"Check In")));
        }
        return v;
    }

    public long getItemId(int position) {
        return position;
    }
}
