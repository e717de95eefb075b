/*
 * Shows a vertical RecyclerView of contact names. ContactsAdapter reads contactsData for both the
 * row count and each row's text, and ContactsHolder keeps the TextView of the platform's one-line
 * item layout. New entries in contactsData appear only after the adapter is notified.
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
import android.widget.TextView;

import com.solririx.msy.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 通讯录: 联系人列表(和消息页一样, 数据还没有来源, 列表为空)
 */
public class FragmentContacts extends Fragment {
    private View view;
    private RecyclerView contactsList;
    private List<String> contactsData = new LinkedList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout params of the XML root are not applied.
        view = inflater.inflate(R.layout.fragment_contacts, null);
        contactsList = (RecyclerView) view.findViewById(R.id.contactsList);
        contactsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        contactsList.setAdapter(new ContactsAdapter());
        return view;
    }

    private class ContactsAdapter extends RecyclerView.Adapter<ContactsHolder> {
        @Override
        public ContactsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent with attachToRoot false, so the row gets proper layout
            // params while the RecyclerView does the attaching itself.
            return new ContactsHolder(LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(ContactsHolder holder, int position) {
            holder.name.setText(contactsData.get(position));
        }

        @Override
        public int getItemCount() {
            return contactsData.size();
        }
    }

    private class ContactsHolder extends RecyclerView.ViewHolder {
        TextView name;

        ContactsHolder(View itemView) {
            super(itemView);
            // android.R.id.text1 is the TextView inside simple_list_item_1.
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
