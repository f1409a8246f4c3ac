/*
 * Shows and sends the messages of one chat channel stored in Firebase Realtime Database. The
 * arguments set by NPChatActivity supply a ChannelTag, a branch name and a branch tag. The role,
 * server id and message count come from the host activity in onAttach. Messages sit under
 * serverId/ChannelTag, with an extra BranchTag level when the channel has a non-empty branch name,
 * and the message query and the send handler apply this same rule. The list is driven by an
 * NPMessageAdapter, which is released in onDestroyView.
 */
package com.aldatia.chat_three;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.aldatia.auth.util.NPUtil;

public class NPChatFragment extends Fragment {
    private String button_open_channel_chat_send = "button_open_channel_chat_send";
    private String list_of_messages = "list_of_messages";
    private String edittext_chat_message = "edittext_chat_message";

    /**
     * Stays null when the channel has a branch name but no usable branch tag, in which case no
     * messages are listed.
     */
    private FirebaseListAdapter<NPChatMessage> WorldAdapter;

    private ListView WorldList;

    private Button WorldFab;

    private EditText WorldInput;

    private DatabaseReference WorldmFireRef;

    private String RoleID;

    private String ServerID;
    private Bundle bundle = null;
    /**
     * Number of newest messages the query keeps, taken from the host activity.
     */
    int count;
    NPChatActivity npChatMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before displayChatMessages and sendmessage, both of which depend on
        // bundle.
        bundle = getArguments();
        int layout_id = getActivity().getResources()
                .getIdentifier("np_chat_fragment_world", "layout", getActivity().getPackageName());

        View v = inflater.inflate(layout_id, container, false);

        WorldFab = (Button)v.findViewById(getResources().
                getIdentifier(button_open_channel_chat_send, "id", getActivity().getPackageName()));

        WorldList = (ListView)v.findViewById(getResources().
                getIdentifier(list_of_messages, "id", getActivity().getPackageName()));

        WorldInput = (EditText)v.findViewById(getResources().
                getIdentifier(edittext_chat_message, "id", getActivity().getPackageName()));

        // Writes go through the root of the default database instance, while reads in
        // displayChatMessages use a URL from resources.
        WorldmFireRef = FirebaseDatabase.getInstance().getReference();

        displayChatMessages();

        sendmessage();

        // On ACTION_DOWN over the list, the soft keyboard is hidden when some view has focus and a
        // window token; returning false leaves the touch to the ListView, so scrolling still
        // works.
        WorldList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {

                    manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        return v;
    }

    /**
     * The cast requires the host to be NPChatActivity. onAttach runs before onCreateView, so
     * RoleID, count and ServerID are ready when the query and send handler are built.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        RoleID = ((NPChatActivity)activity).getRoleID();

        count = ((NPChatActivity)activity).getCount();

        ServerID = ((NPChatActivity)activity).getServerID();
    }

    private void sendmessage(){
        WorldFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty branch name means the channel is branch-scoped and needs a valid
                // branch tag.
                if (bundle.getString("BranchName").compareTo("") != 0) {

                    // An empty tag or a tag of "0" counts as not joined and shows a toast instead
                    // of sending.
                    if (bundle.getString("BranchTag", "").compareTo("") != 0 && bundle.getString("BranchTag").compareTo("0") != 0) {
                        if (!WorldInput.getText().toString().isEmpty()) {
                            // push() adds a new child under a generated key; with server "5",
                            // ChannelTag "Channel1" and tag "A", the message lands under
                            // 5/Channel1/A/<key>.
                            WorldmFireRef
                                    .child(ServerID)
                                    .child(bundle.getString("ChannelTag", "err"))
                                    .child(bundle.getString("BranchTag", "err"))
                                    .push()
                                    .setValue(new NPChatMessage(WorldInput.getText().toString(),
                                            RoleID)
                                    );
                        }
                        // The input is cleared even when it was empty and nothing was written.
                        WorldInput.getText().clear();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "You've not joined the channel yet", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } else {
                    // Channels without a branch use the two-level path serverId/ChannelTag.
                    if (!WorldInput.getText().toString().isEmpty()) {
                        WorldmFireRef
                                .child(ServerID)
                                .child(bundle.getString("ChannelTag", "err"))
                                .push()
                                .setValue(new NPChatMessage(WorldInput.getText().toString(),
                                        RoleID)
                                );
                    }
                    WorldInput.getText().clear();
                }
            }
        });
    }


    private void displayChatMessages(){
        int layout_id = getActivity().getResources()
                .getIdentifier("np_chat_message", "layout", getActivity().getPackageName());

        // Reads use the database URL that NPUtil returns for the firebase_DataBaseUrl entry.
        String firebase_DataBaseUrlStr = NPUtil.getStringFromXml(getActivity(), "firebase_DataBaseUrl");
        // Applies the same branch rule as the send handler; with an invalid tag no adapter is
        // created, and the list gets a null adapter.
        if (bundle.getString("BranchName").compareTo("") != 0) {
            if (bundle.getString("BranchTag").compareTo("") != 0 && bundle.getString("BranchTag").compareTo("0") != 0) {
                WorldAdapter = new NPMessageAdapter(getActivity(), NPChatMessage.class, layout_id,
                        FirebaseDatabase.getInstance().getReferenceFromUrl(firebase_DataBaseUrlStr)
                        .child(ServerID)
                        .child(bundle.getString("ChannelTag", "err"))
                        .child(bundle.getString("BranchTag", "err"))
                        .limitToLast(count));
            }
        } else {
            // limitToLast(count) keeps only the newest count messages; with the default of 20,
            // older ones are not listed.
            WorldAdapter = new NPMessageAdapter(getActivity(), NPChatMessage.class, layout_id,
                    FirebaseDatabase.getInstance().getReferenceFromUrl(firebase_DataBaseUrlStr)
                    .child(ServerID)
                    .child(bundle.getString("ChannelTag", "err"))
                    .limitToLast(count));
        }

        WorldList.setAdapter(WorldAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cleanup stops the adapter listening to the database; the null check covers branch
        // channels that never got an adapter.
        if (WorldAdapter != null) {
            WorldAdapter.cleanup();
        }
    }

}
