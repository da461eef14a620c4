/*
 * Lists the user's Facebook friends with the list adapter that StateManager keeps, and sends the
 * invitation through StateManager when a row is tapped. The fragment holds no state of its own;
 * both the data and the action live in StateManager.
 */
package com.belvevik.luul.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;

/**
 * The user's Facebook friends (StateManager's friends list adapter). Tapping a friend opens the
 * Facebook message dialog with the invitation to the app.
 */
public class InviteFacebookFriendsFragment extends BaseNavigationFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.invite_facebook_friends));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invite_facebook_friends_list, container, false);

        ListView friendsList = (ListView) view.findViewById(R.id.facebook_friends_list);
        // The adapter is shared through StateManager, so this list shows whatever that adapter
        // currently holds.
        friendsList.setAdapter(StateManager.getInstance().getFacebookFriendsListAdapter());
        friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position and id are not passed on; the same call is made whichever
                // friend is tapped.
                StateManager.getInstance().sendMessagetoFriends();
            }
        });

        return view;
    }
}
