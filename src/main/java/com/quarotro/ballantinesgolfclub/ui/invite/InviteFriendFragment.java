/*
 * Shows one network's friends (device email contacts or Weibo friends) as a selectable list inside
 * InviteFriendActivity and reports each selection back to that activity. The network name comes in
 * through the fragment arguments and decides where friends are loaded from and which key (email or
 * Weibo id) is sent with each selection. Email contacts are loaded at once when the view is
 * created. Weibo friends arrive later through a UserFriendsEventBus event, and a SelectAllEventBus
 * event selects or clears every row. The fragment listens on the default EventBus from onAttach
 * until onDetach.
 */
package com.quarotro.ballantinesgolfclub.ui.invite;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.FriendAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.FriendAdapter;
import com.quarotro.ballantinesgolfclub.bus.SelectAllEventBus;
import com.quarotro.ballantinesgolfclub.bus.UserFriendsEventBus;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.quarotro.ballantinesgolfclub.ui.invite.util.InviteFriendsUtil;
import com.quarotro.ballantinesgolfclub.ui.listeners.ListTipsFragmentCommunicator;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link InviteFriendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InviteFriendFragment extends Fragment implements View.OnClickListener, FriendAdapterDelegate, ListTipsFragmentCommunicator {
    /**
     * Panel shown instead of the list when the Weibo friends cannot be fetched; a tap on it starts
     * the Weibo login through the activity.
     */
    RelativeLayout login_to_invite;
    // the fragment initialization parameters
    private static final String ARG_TYPE = "type";

    /**
     * Log tag for this fragment.
     */
    public static final String tag = "InviteFriendFragment";
    /**
     * Network name from the arguments, compared with InviteFriendActivity.NETWORK_NAME_EMAIL and
     * NETWORK_NAME_WEIBO; any other value loads no friends and ignores selections.
     */
    private String mType;

    private RecyclerView mListView;
    FriendAdapter adapter;
    /**
     * The same list object is handed to the adapter, so rows are changed by editing this list and
     * then notifying the adapter.
     */
    private ArrayList<FriendUser> users_list;

    LinearLayoutManager mLayoutManager;
    InviteFriendActivity activity;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    boolean didScrolled=false;

    private boolean loading =false;
    private boolean endOfList = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type The friend network type.
     * @return A new instance of fragment InviteFriendFragment.
     */

    public static InviteFriendFragment newInstance(String type) {
        // Passing the type through the arguments Bundle rather than a constructor lets onCreate
        // read it again after the system recreates the fragment.
        InviteFriendFragment fragment = new InviteFriendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public InviteFriendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_friends_list, container, false);
        // The cast requires the host to be an InviteFriendActivity; loading, login and selection
        // are all forwarded to it.
        activity = (InviteFriendActivity) getActivity();
        mListView = (RecyclerView) v.findViewById(R.id.friends_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mListView.setHasFixedSize(true);
        // The list is kept across view recreation, so only a first creation makes an empty one.
        if(users_list == null) {
            users_list = new ArrayList<>();
        }
        // The adapter receives this fragment as its FriendAdapterDelegate, so row taps come back
        // through onFriendSelected.
        adapter = new FriendAdapter(activity, users_list, this, mType);

        mLayoutManager = new LinearLayoutManager(activity);
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        login_to_invite = (RelativeLayout) v.findViewById(R.id.login_to_get_friends);
        mListView.setOnClickListener(this);

        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                didScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        login_to_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("trying 1","login1");
                // Login is only offered for Weibo; for other types the tap just logs.
                if(TextUtils.equals(mType,InviteFriendActivity.NETWORK_NAME_WEIBO))
                {
                    loginWeibo();
                }
            }
        });

        // A recreated view shows the rows this fragment already holds, with their selection.
        if (users_list.isEmpty()) {
            getFriends();
        }

        return v;
    }

    public void loginWeibo()
    {
        LogUtils.LOGD("trying ","login");
        activity.loginWeibo();
    }

    public void getFriends()
    {
        // Contacts are read on the calling thread, between showing and dismissing the activity's
        // loading indicator.
        if(TextUtils.equals(mType,InviteFriendActivity.NETWORK_NAME_EMAIL)){
            activity.showLoading();
            users_list.addAll( InviteFriendsUtil.getContacts(activity));
            activity.dismissLoading();
        }
        else if(TextUtils.equals(mType,InviteFriendActivity.NETWORK_NAME_WEIBO))
        {
            // A false result hides the list and shows the login panel; on true, the friends are
            // expected later through onEvent(UserFriendsEventBus).
            if(!activity.getFriends())
            {
                mListView.setVisibility(View.GONE);
                login_to_invite.setVisibility(View.VISIBLE);
            }
        }

        // Runs for both branches, so the email contacts added above appear right away.
        adapter.notifyDataSetChanged();
    }

    public  void registerEventBus(){
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus_togetFriends(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Appends the received friends, swaps the login panel for the list, dismisses the activity's
     * loading indicator and sets the type to Weibo.
     */
    public void showFriendsWeibo(List<FriendUser> _friends)
    {
        users_list.addAll(_friends);
        mListView.setVisibility(View.VISIBLE);
        login_to_invite.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        activity.dismissLoading();
        setmType(InviteFriendActivity.NETWORK_NAME_WEIBO);
    }


    /**
     * Clears the loading flag, then builds and attaches an adapter if none exists; otherwise it
     * scrolls to the top when moveTop is true and refreshes the rows.
     */
    public void updatelist(boolean moveTop) {
        loading = false;
        if (adapter == null) {
            adapter = new FriendAdapter(activity.getApplicationContext(), users_list, this, mType);
            mListView.setAdapter(adapter);
        }
        else {
            if (moveTop) {
                clearScroll();
            }
            adapter.notifyDataSetChanged();
        }
    }


    public String getmType()
    {
        return mType;
    }

    public void setmType(String _mType)
    {
        mType = _mType;
    }

    public void clearScroll() {
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }

    public void setEndOfList(boolean endList) {
        endOfList = endList;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registering here and unregistering in onDetach limits event delivery to the time the
        // fragment is attached to its activity.
        registerEventBus();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEventBus_togetFriends();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the rows on return, in case selection flags in the shared list changed while the
        // fragment was paused.
        if(adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onClick(View v)
    {

    }

    /**
     * The identifier sent to the activity is the contact's email for the email network and the
     * Weibo id string for Weibo; other types send nothing.
     */
    @Override
    public void onFriendSelected(int position, boolean is_Add) {
        if(TextUtils.equals(mType,InviteFriendActivity.NETWORK_NAME_EMAIL)){
            activity.add_remove_friend(mType, is_Add, users_list.get(position).getEmail());
        }
        else if(TextUtils.equals(mType,InviteFriendActivity.NETWORK_NAME_WEIBO))
        {
            activity.add_remove_friend(mType, is_Add, users_list.get(position).getIdstr());
        }
    }


    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String data);
    }

    @Override
    public void passFilteredTipsToFragment(ArrayList<Card> _tips, String filter) {

    }

    /**
     * Friend lists are accepted only by the Weibo fragment, so the email fragment ignores these
     * events.
     */
    public void onEvent(UserFriendsEventBus event)
    {
        if(TextUtils.equals(mType,InviteFriendActivity.NETWORK_NAME_WEIBO)){
            showFriendsWeibo(event.getFriends());
        }
    }


    /**
     * Each fragment handles only the event whose network equals its own type, so a select-all on
     * one tab leaves the other tab untouched.
     */
    public void onEvent(SelectAllEventBus event)
    {
        LogUtils.LOGD("on event", "getNetwork " + event.getNetwork());
        LogUtils.LOGD("on event", "mType " + mType);
        LogUtils.LOGD("on event", "event.isSelectedall() " + event.isSelectedall());
        if(TextUtils.equals(mType, event.getNetwork())) {
            // Every row gets the new selection flag and is reported to the activity one at a time,
            // so the activity's invite set matches the list; with 3 friends and isSelectedall
            // true, add_remove_friend is called 3 times with true.
            for (int i = 0; i < users_list.size(); i++) {
                users_list.get(i).setSelected(event.isSelectedall());
                if (TextUtils.equals(mType, InviteFriendActivity.NETWORK_NAME_EMAIL)) {
                    activity.add_remove_friend(mType, event.isSelectedall(), users_list.get(i).getEmail());
                } else if (TextUtils.equals(mType, InviteFriendActivity.NETWORK_NAME_WEIBO)) {
                    activity.add_remove_friend(mType, event.isSelectedall(), users_list.get(i).getIdstr());
                }
            }
            // The adapter also keeps a select-all flag of its own, set here before the redraw.
            adapter.setAllselected(event.isSelectedall());
            adapter.notifyDataSetChanged();
        }
    }

}
