/*
 * Shows nearby tasks in maplist rows with cached view holders and wires two actions on each row.
 * The direction icon passes the task's latitude and longitude to the AdapterCallback supplied by
 * the host, and tapping the mobile number opens the dialer. Both listeners are set again on every
 * bind, replacing those of the row's previous item. Exceptions during binding are printed and the
 * row is still returned.
 */
package Adapters;

import Models.TaskModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerio.csc.AdapterCallback;
import com.norrerio.csc.R;

import java.util.List;

public class NearByListAdapter extends ArrayAdapter<TaskModel> {

    private Activity activity;
    /**
     * Receives the coordinates from direction taps; what is done with them is up to the host that
     * passes it in.
     */
    AdapterCallback icallback;
    private final List<TaskModel> itemsArrayList;
    public NearByListAdapter(Activity a, List<TaskModel> itemsArrayList, AdapterCallback icallback) {
        super(a, R.layout.maplist, itemsArrayList);
        this.activity = a;
        this.itemsArrayList = itemsArrayList;
        this.icallback = icallback;
    }

    /**
     * Caches the row's child views in the row's tag, so only newly inflated rows pay for the
     * findViewById lookups.
     */
    public static class ViewHolder {

        TextView id;
        TextView time;
        TextView task;
        TextView mobile;
        ImageView direction;
        TextView landline;


        TextView mTitleView;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder vi;
            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder created; otherwise the tag gives back the existing holder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.maplist, null);

                vi = new ViewHolder();
                vi.id = convertView.findViewById(R.id.taskid);
                vi.task = convertView.findViewById(R.id.taskdetail);
                vi.time = convertView.findViewById(R.id.tasktime);
                vi.landline = convertView.findViewById(R.id.landline);
                vi.mobile = convertView.findViewById(R.id.mobile1);
                vi.direction = convertView.findViewById(R.id.direction);
                convertView.setTag(vi);
            } else {
                vi = (ViewHolder) convertView.getTag();
            }
            // Id, in-time, work details and mobile are copied from the item at this position on
            // every bind, so a recycled row shows the new item.
            vi.id.setText((itemsArrayList.get(position).getId()));
            vi.time.setText((itemsArrayList.get(position).getIntime()));
            vi.task.setText((itemsArrayList.get(position).getWorkdetails()));
            vi.mobile.setText((itemsArrayList.get(position).getMobile()));
            // The listener captures this bind's position, and setting it replaces the previous
            // one, so a recycled row acts on the item it now shows.
            vi.direction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String lat = itemsArrayList.get(position).getLatitude();
                    String lng = itemsArrayList.get(position).getLongitiude();
                    // Both coordinates must be non-empty for the callback to run. If either is
                    // empty, for example a latitude with a blank longitude, a toast is shown
                    // instead.
                    if(!lat.isEmpty() & !lng.isEmpty()){
                        icallback.onMethodCallback(lat,lng);
                    }
                    else {
                        Toast.makeText(v.getContext(),"cannot Show this addressn on Map!!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            vi.mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobile = itemsArrayList.get(position).getMobile();
                    if(!mobile.isEmpty()){
                        // ACTION_DIAL needs no CALL_PHONE permission: the dialer opens with the
                        // number and the user places the call.
                        Intent dialintent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobile));
                        v.getContext().startActivity(dialintent);
                    }
                    else {
                        Toast.makeText(v.getContext(),"Cannot Dial!!",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Row ids are simply the positions.
     */
    public long getItemId(int position) {
        return position;
    }
}
