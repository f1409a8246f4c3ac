/*
 * Renders chat messages from a Firebase query into list rows. Each row gets a "mine" or "others"
 * layout, chosen by comparing the message's user with the host activity's role id. A row shows the
 * text, the user and an HH:mm time, plus a date header that appears only when its day differs from
 * the previous row's.
 */
package com.aldatia.chat_three;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.Query;

public class NPMessageAdapter extends FirebaseListAdapter<NPChatMessage> {

    private String textmessage_text = "message_text";
    private String textmessage_user = "message_user";
    private String textmessage_time = "message_time";

    private String textdate = "dateText";

    /**
     * Kept for layout lookups, for inflating rows and for the cast to NPChatActivity in getView.
     */
    private Activity activity;
    /**
     * Scratch fields overwritten on every getView and populateView call.
     */
    private NPChatMessage chatMessage;
    private NPChatMessage PreChatMessage;

    public NPMessageAdapter(Activity activity, Class<NPChatMessage> modelClass, int modelLayout, Query ref) {
        super(activity, modelClass, modelLayout, ref);
        this.activity = activity;
    }

    @Override
    protected void populateView(View v, NPChatMessage model, int position){
        TextView messageText = (TextView)v.findViewById(v.getResources()
                .getIdentifier(textmessage_text, "id", v.getContext().getPackageName()));

        TextView messageUser = (TextView)v.findViewById(v.getResources()
                .getIdentifier(textmessage_user, "id", v.getContext().getPackageName()));

        TextView messageTime = (TextView)v.findViewById(v.getResources()
                .getIdentifier(textmessage_time, "id", v.getContext().getPackageName()));

        TextView dateText = (TextView)v.findViewById(v.getResources()
                .getIdentifier(textdate, "id", v.getContext().getPackageName()));

        messageText.setText(model.getMessageText());
        messageUser.setText(model.getMessageUser());
        messageTime.setText(DateFormat.format("HH:mm", model.getMessageTime()));

        chatMessage = getItem(position);

        // The first row always shows its date header.
        if (position == 0) {
            dateText.setText(DateFormat.format("yyy-MM-dd", model.getMessageTime()));
        }else {
            PreChatMessage= getItem(position - 1);
            String chatMessageDate = DateFormat.format("yyyy-MM-dd", chatMessage.getMessageTime()).toString();
            String PrechatMessageDate = DateFormat.format("yyyy-MM-dd", PreChatMessage.getMessageTime()).toString();
            // Days are compared as formatted strings: 23:50 on one day followed by 00:10 the next
            // gives different strings, so the header shows.
            if (chatMessageDate.equals(PrechatMessageDate)) {
                // Because getView inflates a fresh view for every row, a hidden header never
                // carries over to another row.
                dateText.setVisibility(View.GONE);
            }else {
                dateText.setText(DateFormat.format("yyy-MM-dd", model.getMessageTime()));
            }
        }

    }

    /**
     * Ignores the recycled view and inflates a new row each time; the host activity must be an
     * NPChatActivity for the role comparison.
     */
    public View getView(int position, View view, ViewGroup viewGroup){
        int layout_id_mine = activity.getResources()
                .getIdentifier("np_chat_item_mine_message", "layout", activity.getPackageName());

        int layout_id_others = activity.getResources()
                .getIdentifier("np_chat_item_others_message", "layout", activity.getPackageName());

        chatMessage = getItem(position);

        if (chatMessage.getMessageUser().equals(((NPChatActivity)activity).getRoleID())) {
            view = activity.getLayoutInflater().inflate(layout_id_mine, viewGroup, false);
        }else {
            view = activity.getLayoutInflater().inflate(layout_id_others, viewGroup, false);
        }

        populateView(view, chatMessage, position);

        return view;
    }

    /**
     * Two view types, matching the mine and others layouts that getView chooses between.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

}
