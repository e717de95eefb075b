/*
 * Lists a fixed set of eight form rows in a vertical RecyclerView, and tapping a row opens
 * CopyFormInnerAty. The adapter binds no data from any source, so every row looks and behaves the
 * same.
 */
package com.solririx.msy.Aty;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;

public class CopyFormAty extends ParentActivity {
    private RecyclerView recyclerview;
    /**
     * Created when the field is initialised, so it exists before init attaches it to the list.
     */
    private RecyclerView.Adapter adapter = new mAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_copyform);
        init();
    }

    private void init() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview.setAdapter(adapter);
    }

    private class mAdapter extends RecyclerView.Adapter<mHolder> {
        @Override
        public mHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new mHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.copyform_item, parent, false));
        }

        @Override
        public void onBindViewHolder(mHolder holder, int position) {
            // The listener is set again on each bind, replacing the one from a recycled holder;
            // position is not used, so every row starts the same screen with no extras.
            holder.view.findViewById(R.id.clickitem).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CopyFormAty.this, CopyFormInnerAty.class);
                            startActivity(intent);
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            // The row count is fixed at eight.
            return 8;
        }
    }

    /**
     * Keeps the row's root view so binding can find clickitem inside it.
     */
    private class mHolder extends RecyclerView.ViewHolder {
        View view;

        mHolder(View itemview) {
            super(itemview);
            view = itemview;
        }
    }

}
