/*
 * Shows chat messages in a list, choosing a sent or a received row layout by comparing each
 * message's sender with the user id stored in SessionManager. Data enters only through
 * refreshAdapter, which swaps in a new list and key map, notifies the callback, then redraws.
 * getView casts every element to MessageModel, so T must be MessageModel or a subtype, whatever
 * modelClass holds. Tapping a row copies its message text to the clipboard through
 * copyToClipboard.
 */
package co.cymedor.Adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import co.cymedor.Callback.ActivityMessageCallback;
import co.cymedor.R;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.MessageModel;

import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter<T> extends BaseAdapter {
    private static final String TAG = MessageAdapter.class.getSimpleName();

    private Query ref;
    private List<T> list;
    Activity activity;
    Class<T> modelClass;
    public ActivityMessageCallback callback;
    public Map<String, T> modelNames;
    LayoutInflater inflater;
    Context context;
    SessionManager sessionManager;

    /**
     * Both collections start empty, so getCount is 0 until the first refreshAdapter call.
     */
    public MessageAdapter(Query ref, Class<T> modelClass, Activity activity) {
        sessionManager = new SessionManager(activity);
        this.ref = ref;
        this.modelClass = modelClass;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.list = new ArrayList<>();
        this.modelNames = new HashMap<>();
    }

    /**
     * Keeps the caller's list and map objects themselves, so the caller's later edits show at the
     * next notify. callback must be assigned before the first call, because onDataLoaded runs
     * before notifyDataSetChanged.
     */
    public void refreshAdapter(List<T> list, Map<String, T> modelNames) {
        this.list = list;
        this.modelNames = modelNames;
        callback.onDataLoaded();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position, so it does not follow a message when the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MessageModel model = (MessageModel) list.get(i);
        final ViewHolder holder;

        // A fresh row is inflated on every call and the passed-in view is ignored, so a row never
        // keeps the other direction's layout. A null sender throws here.
        if (model.getSender().equals(sessionManager.getUserDetail().get("user_id")))
            view = inflater.inflate(R.layout.row_message_sent, null);
        else
            view = inflater.inflate(R.layout.row_message_recieved, null);

        holder = new ViewHolder();
        holder.tvMessage = view.findViewById(R.id.tv_message);
        holder.tvTime = view.findViewById(R.id.tv_time);
        view.setTag(holder);

        holder.tvMessage.setText(model.getMessage());
        holder.tvTime.setText(model.getTime());

        // The listener reads this row's holder, so the copied text is whatever tvMessage shows at
        // the moment of the tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(ContextCompat.getColor(activity, R.color.colorBlack));
                SpannableString spannableString = new SpannableString(holder.tvMessage.getText());

                spannableString.setSpan(backgroundColorSpan, 0, holder.tvMessage.getText().toString().length(), Spannable
                        .SPAN_INCLUSIVE_INCLUSIVE);

                copyToClipboard(holder.tvMessage.getText().toString());

            }
        });

        return view;
    }

    public void copyToClipboard(String data) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is always "url" whatever the text is; a paste returns only the text.
        ClipData clip = ClipData.newPlainText("url", data);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
    }

    static class ViewHolder {
        TextView tvMessage;
        TextView tvTime;
    }
}
