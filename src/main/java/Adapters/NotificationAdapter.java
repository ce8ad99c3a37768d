/*
 * Lists notifications in notification_alert rows, loads each thumbnail with Picasso, and tracks
 * read state through a colour stored on each item. A row is grey when the server status is "read"
 * or the item was already tapped, and white otherwise. Tapping a white unread row starts a
 * background DwnloadJSON task that posts the user id and notification id to URL.READ, then turns
 * the item and row grey. Tapping the thumbnail opens ImageShow with the full image.
 * mCollapsedStatus remembers the collapsed state of each expandable message by position.
 */
package Adapters;

import Models.NotificationConstructor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.norrerio.csc.ImageShow;
import com.norrerio.csc.R;
import com.norrerio.csc.SimpleHttpClient;
import com.norrerio.csc.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationAdapter extends ArrayAdapter<NotificationConstructor> implements View.OnClickListener{

    // View lookup cache
    public static class ViewHolder {

        public TextView textView;
        public TextView remarks;
        public TextView date;
        RelativeLayout rl_main;
        String type;
        ImageView alertimage,banner;
        ExpandableTextView expTv1;
    }
    /**
     * User id given to the constructor and sent with every read request.
     */
    String id;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int COMPLETED = 2;
    private List<NotificationConstructor> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private TreeSet<Integer> sectionHeadercompleted = new TreeSet<>();
    /**
     * Collapsed state keyed by position, handed to ExpandableTextView so a recycled row shows the
     * state of the item it now displays.
     */
    private final SparseBooleanArray mCollapsedStatus;
    Context mContext;
    /**
     * Endpoint used to mark a notification as read.
     */
    String url=URL.READ;
    /**
     * Overwritten on each bind, so these hold the values of the most recently bound row rather
     * than of any particular row.
     */
    String read,color;

    public NotificationAdapter(Context context, ArrayList<NotificationConstructor> data, String id) {
        super(context, R.layout.notification_alert, data);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = data;
        mContext = context;
        this.id=id;
        mCollapsedStatus = new SparseBooleanArray();
    }

    /**
     * Counts mData, the same list the constructor handed to ArrayAdapter.
     */
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(final int pos, View convertView,final ViewGroup viewGroup) {
        // Final so the click listeners below can reach the item bound to this row.
        final NotificationConstructor item = getItem(pos);
        ViewHolder holder = null;
        // The holder is built only for a newly inflated row; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notification_alert, viewGroup, false);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.alerttime);
            holder.remarks = convertView.findViewById(R.id.alertresponse);
            holder.expTv1 = convertView.findViewById(R.id.expand_text_view);
            holder.alertimage = convertView.findViewById(R.id.alertimage);
            holder.banner = convertView.findViewById(R.id.banner);
            holder.rl_main = convertView.findViewById(R.id.rl_main);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(item!=null){
            // Every occurrence of "00:00" is cut from the creation time before it is shown.
            holder.textView.setText(item.getCreated_on().replace("00:00",""));
            holder.remarks.setText(item.getTitle());
            // The message is parsed as HTML. Passing mCollapsedStatus and pos lets the view
            // restore this position's collapsed state.
            holder.expTv1.setText(Html.fromHtml(item.getMessage()),mCollapsedStatus,  pos);
            holder.type = item.getType();
            // The full-size image URL is kept for the thumbnail's click handler, while the row
            // itself loads only the thumbnail.
            final String img1 =item.getTop_image();

            // fit() sizes the load to the ImageView's measured bounds and centerCrop fills them,
            // cropping any overflow. Picasso also cancels a pending load into a recycled
            // ImageView.
            Picasso.get().load(item.getTop_image_thumb())
                    .fit()
                    .centerCrop()
                    .into(holder.alertimage);
            read= item.getReadstatus();
            // Only the exact value "read", or a row already tapped (its item's colour is grey),
            // turns the row grey; every other value, including "unread", shows white. The colour is
            // also stored on the item for the click handler.
            if(read.equals("read") || item.getColor().equals("grey")){
                color = "grey";
                item.setColor("grey");

                holder.rl_main.setBackgroundColor(getContext().getResources().getColor(R.color.bggrey));
            }
            else {
                color = "white";
                item.setColor("white");
                holder.rl_main.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            }

            // Tapping the thumbnail opens ImageShow, passing the full image URL as the "img"
            // extra.
            holder.alertimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), ImageShow.class);
                    i.putExtra("img",img1);
                    v.getContext().startActivity(i);

                }
            });

            // Types other than "notification" or "news" show no banner image.
            if(holder.type.equals("notification")){
                holder.banner.setImageResource(R.drawable.bell);
            }
            else if (holder.type.equals("news")){
                holder.banner.setImageResource(R.drawable.megaphone);
            }
            else {
                holder.banner.setImageDrawable(null);
            }
            // The position is stored on the row so the listener resolves the item for the row's
            // current position. rl_main is the row's root, whose plain tag holds the ViewHolder, so
            // the position goes under its own key.
            holder.rl_main.setTag(R.id.rl_main, pos);
            // Copied into a final local so the anonymous listener can reach this row's holder.
            final ViewHolder finalHolder = holder;
            holder.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the position from the tag resolves the item bound last, which
                    // getItem then returns.
                    int position = (Integer) v.getTag(R.id.rl_main);
                    NotificationConstructor notice = getItem(position);
                    Integer tag = (Integer) v.getTag(R.id.rl_main);
                    if(notice!=null){
                        String _id=  notice.getId();
                        // Only items whose status is exactly "unread" and that are not yet tapped
                        // (still white) trigger the request, which runs off the main thread.
                        if(notice.getReadstatus().equals("unread") && notice.getColor().equals("white")){
                            // execute runs doInBackground on AsyncTask's worker thread, with the
                            // notification id as its single argument.
                            new DwnloadJSON().execute(_id);
                        }

                    }
                    // Whatever the server status, the first tap on a white row marks its item
                    // grey, so the next tap sends no request and later binds show grey. A tap on a
                    // row that is already grey just reapplies the grey background.
                    if(item.getColor().equals("white")){
                        item.setColor("grey");
                        finalHolder.rl_main.setBackgroundColor(getContext().getResources().getColor(R.color.bggrey));
                    }
                    if(item.getColor().equals("grey")){
                        finalHolder.rl_main.setBackgroundColor(getContext().getResources().getColor(R.color.bggrey));
                    }
                }
            });
        }

        return convertView;
    }



    /**
     * Marks one notification read on a background thread: arg0[0] is the notification id, and the
     * user id comes from the adapter. It returns no result to the UI thread, and a failure is only
     * printed.
     */
    public class DwnloadJSON extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... arg0) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", id));
            nameValuePairs.add(new BasicNameValuePair("notification_id", arg0[0]));
            try {
                SimpleHttpClient.executeHttpPost(url, nameValuePairs);
                SimpleHttpClient.executeHttpPost(url,nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }



    /**
     * Row ids are simply the positions.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Empty body required by the View.OnClickListener interface the adapter implements; rows use
     * their own listeners.
     */
    @Override
    public void onClick(View view) {

    }
}
