/*
 * Shows notifications, each with a sender picture, the sender's first name, the message text and
 * the creation time as received. Rows are recycled through a ViewHolder kept in the view tag. When
 * both an English and a Thai version are present, the session language chooses between them;
 * otherwise the generic content is shown.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.model.NotificationResponse;

import java.util.List;

public class MyNotificationAdapter extends BaseAdapter {

    Context context;
    List<NotificationResponse.Result> list;
    ImageLoader imageLoader;

    public MyNotificationAdapter(Context context, List<NotificationResponse.Result> list) {
        this.context = context;
        this.list = list;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.row_notification, null);
            holder.ivProfileImage = convertView.findViewById(R.id.iv_profile_image);
            holder.tvProfileName = convertView.findViewById(R.id.tv_profile_name);
            holder.tvDesc = convertView.findViewById(R.id.tv_desc);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String strProfilePic = list.get(position).getProfilePic();
        String strFullName = list.get(position).getFullName();
        String strDesc = list.get(position).getContent();
        String strTime = list.get(position).getCreatedAt();

        String strNotificationEng = list.get(position).getContentEng();
        String strNotificationTh = list.get(position).getContentThai();

        String strNotification;

        // Both translations must be non-null and non-empty, or the generic content is used even
        // for a Thai session. Example: with Thai empty, English present and language "th",
        // getContent() is shown.
        if (strNotificationEng != null && strNotificationTh != null && !strNotificationEng.equals("") && !strNotificationTh.equals("")) {

            // A new SessionManager is built for each such row. Any language other than "th", in
            // any letter case, picks English.
            String strLang = new SessionManager(context).getLanguage();
            if (strLang.equalsIgnoreCase("th")) {
                strNotification = strNotificationTh;
            } else {
                strNotification = strNotificationEng;
            }
        } else {
            strNotification = strDesc;
        }

        imageLoader.displayImage(strProfilePic, holder.ivProfileImage, null, 64);
        // A limit of 2 splits at the first space only, so "A B C" gives "A". A name with no space
        // shows whole, and a null name throws.
        String profileName[] = strFullName.split(" ", 2);
        holder.tvProfileName.setText(profileName[0]);

        System.out.println("title>>" + list.get(position).getFullName() + ", content>>" + list.get(position).getContent());

        holder.tvDesc.setText(strNotification);
        // The raw getCreatedAt value, shown without formatting.
        holder.tvTime.setText(strTime);

        return convertView;
    }

    static class ViewHolder {
        ImageView ivProfileImage;
        TextView tvProfileName;
        TextView tvDesc;
        TextView tvTime;
    }
}
