/*
 * Binds task history entries to taskhistory_ow rows using a view holder. When a row is first
 * built, its child views are looked up once, cached in a ViewHolder and stored as the row's tag;
 * recycled rows read that holder back. Each bind copies the TaskModel's text fields into the row,
 * shows or hides the reason line, and picks the icon and status colour from the status string. An
 * exception while binding is printed, and the row is returned as far as it was bound.
 */
package Adapters;

import Models.TaskModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrerio.csc.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<TaskModel> {
    Context context;
    public HistoryAdapter(Context a, ArrayList<TaskModel> itemsArrayList) {
        super(a, R.layout.taskhistory_ow, itemsArrayList);
        this.context = a;
        this.itemsArrayList = itemsArrayList;
    }

    /**
     * Caches the child views of one row so findViewById runs only when the row is first inflated.
     * The lat, lng and status1 fields hold values copied from the item bound most recently.
     */
    public static class ViewHolder {

        TextView id;
        TextView acctime;
        TextView workdetails;
        TextView mobile;
        TextView remarks;
        TextView location;
        TextView time;
        ImageView img;
        LinearLayout accepted_ll,rejected_ll,accptedtime,acrejectmain,viewline,viewreason;
        TextView radius;
        TextView status;
        String status1;
        String lat;
        String lng;
        TextView scheduletime,reason;
        Button submit;
        EditText reasontext;
    }

    /**
     * The list given to the constructor, which getView reads by position.
     */
    private final ArrayList<TaskModel> itemsArrayList;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {



        try {
            ViewHolder vi;
            // convertView is null only when the list has no recycled row to offer. Otherwise the
            // holder stored in its tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.taskhistory_ow, null);

                vi = new ViewHolder();
                vi.id = convertView.findViewById(R.id.taskid);
                vi.acctime = convertView.findViewById(R.id.acctime);
                vi.workdetails = convertView.findViewById(R.id.work);
                vi.location = convertView.findViewById(R.id.address);
                vi.time = convertView.findViewById(R.id.date_time);
                vi.status = convertView.findViewById(R.id.status);
                vi.img = convertView.findViewById(R.id.img);
                vi.remarks = convertView.findViewById(R.id.workdetail);
                vi.mobile = convertView.findViewById(R.id.mobile1);
                vi.reason = convertView.findViewById(R.id.reason);
                vi.radius = convertView.findViewById(R.id.destinationdistance);
                vi.accepted_ll = convertView.findViewById(R.id.accepted_ll);
                vi.rejected_ll = convertView.findViewById(R.id.rejected_ll);
                vi.accptedtime = convertView.findViewById(R.id.accptedtime);
                vi.acrejectmain= convertView.findViewById(R.id.acrejectmain);
                vi.viewreason= convertView.findViewById(R.id.viewreason);
                vi.submit= convertView.findViewById(R.id.submitreason);
                vi.reasontext= convertView.findViewById(R.id.reasontext);
                // Storing the holder as the tag is what lets the else branch cast getTag back to a
                // ViewHolder.
                convertView.setTag(vi);
            }

            else {
                vi = (ViewHolder) convertView.getTag();
            }

            TaskModel item = itemsArrayList.get(position);
            vi.workdetails.setText((item.getName()));
            vi.remarks.setText((item.getWorkdetails()));
            vi.location.setText((item.getLocation()));
            vi.mobile.setText((item.getMobile()));
            vi.id.setText((item.getId()));
            vi.time.setText((item.getTask_time()));
            vi.lat = item.getLatitude();
            vi.lng = item.getLongitiude();
            vi.status.setText((item.getStatus()));
            vi.status1=item.getStatus();
            // An empty reason hides the line. Because rows are recycled, the other branch must set
            // VISIBLE again, or a row that once showed an item without a reason would stay hidden
            // for later items.
            if(item.getReason().equals("")){
                vi.reason.setVisibility(View.GONE);
            }else {
                vi.reason.setVisibility(View.VISIBLE);
                vi.reason.setText("Reason: "+item.getReason());
                vi.reason.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
            }
            // The status string chooses the icon and the status colour. Statuses other than
            // "Done", "Rejected" and "Not Done" match no case and leave both untouched. For "Done"
            // the reason line is retitled "Remarks:", which overwrites the "Reason:" text set
            // above.
            switch (vi.status1) {
                case "Done":
                    vi.img.setImageResource(R.drawable.thumbup);
                    vi.status.setTextColor(getContext().getResources().getColor(R.color.green));
                    vi.reason.setText("Remarks: "+item.getReason());
                    break;
                case "Rejected":
                    vi.img.setImageResource(R.drawable.dislikethumb);
                    vi.status.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    break;
                case "Not Done":
                    vi.img.setImageResource(R.drawable.dislikethumb);
                    vi.status.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    break;
            }
        } catch (Exception e) {
            // The exception is only printed, and convertView is still returned with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Row ids are the positions, so an id follows the position rather than a particular task.
     */
    public long getItemId(int position) {
        return position;
    }
}
