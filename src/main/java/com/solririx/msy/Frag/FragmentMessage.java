/*
 * Shows a vertical list of message rows inside a pull-to-refresh wrapper. onCreateView inflates
 * the layout and then runs init, which creates an empty LinkedList for the rows, wraps it in
 * MessageAdapter and attaches that adapter to the RecyclerView taken from the refresh widget. The
 * adapter reads the fragment's messageData field for its row count, so the list follows that
 * list's size.
 */
package com.solririx.msy.Frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.solririx.msy.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FragmentMessage extends Fragment {
    private View view;
    private PullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView messageList;

    private List<Map<String, String>> messageData;
    private RecyclerView.Adapter messageAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, null);
        // init must run after the inflate because it looks up child views inside view; run
        // earlier, view would still be null.
        init();
        return view;
    }

    private void init(){
        messageData = new LinkedList<>();
        messageAdapter = new MessageAdapter();
        refreshRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.messageList);
        // The pull-to-refresh widget wraps the real RecyclerView, so the layout manager and
        // adapter go on the inner view returned here, not on the wrapper.
        messageList = refreshRecyclerView.getRefreshableView();
        messageList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        messageList.setAdapter(messageAdapter);
    }

    private  class MessageAdapter extends RecyclerView.Adapter<MessageHolder>{

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false the row takes its layout params from parent, but the
            // RecyclerView itself adds the row later.
            return new MessageHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_message,parent,false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // Row count equals messageData's size, so after init creates the list empty, zero rows
            // show until entries are added to it.
            return messageData.size();
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder{
        public MessageHolder(View itemView) {
            super(itemView);
        }
    }
}
