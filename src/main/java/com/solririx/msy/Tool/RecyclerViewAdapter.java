/*
 * Raw-typed RecyclerView adapter that builds row holders by reflection and appends a null footer
 * entry when the user scrolls near the end. The constructor fixes the row layout, the holder
 * class, the shared data list, the object passed as the holder's first constructor argument, and
 * the page size. Subclasses bind rows and load the next page in onScrollCallBack. Callers must
 * attach onScrollListener to the RecyclerView themselves and call setIsloading(false) once a page
 * has arrived.
 */
package com.solririx.msy.Tool;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solririx.msy.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter {
    private static final int FOOTER = 2;
    private static final int NORMAL = 1;

    private List datalist;
    private int layoutid;
    private Class holderClass;
    private Object outClass;
    private boolean isloading=false;
    private int datacount;

    /**
     * Must be reset to false after each load, or the listener never requests another page.
     */
    public void setIsloading(boolean isloading) {
        this.isloading = isloading;
    }

    /**
     * data is kept by reference, so the footer null added while scrolling lands in the caller's
     * own list.
     */
    public RecyclerViewAdapter(int id, Class holder, List data, Object outClass, int datacount){
        this.layoutid=id;
        this.holderClass=holder;
        this.datalist=data;
        this.outClass=outClass;
        this.datacount=datacount;
    }

    @Override
    public int getItemViewType(int position) {
        if (datalist.get(position) == null){
            return FOOTER;
        } else {
            return NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER){
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, parent, false));
        } else {
            RecyclerView.ViewHolder viewHolder=null;
            try {
                // Looks up a constructor that takes the exact runtime class of outClass and a
                // View, the shape of an inner ViewHolder class declared in that object's class;
                // setAccessible allows a private constructor.
                Constructor cstr = holderClass.getDeclaredConstructor(new Class[]{outClass.getClass(), View.class});
                cstr.setAccessible(true);
                viewHolder=(RecyclerView.ViewHolder) cstr.newInstance(outClass,LayoutInflater.from(parent.getContext()).inflate(layoutid, parent, false));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // On any of these reflection exceptions, the stack trace is printed and viewHolder
                // stays null.
                e.printStackTrace();
            }
            return viewHolder;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datalist==null?0:datalist.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders of exactly holderClass are bound, so footers and subclasses of it are
        // skipped.
        if (holder.getClass()==holderClass){
            BindViewHolder(holder,position);
        }
    }

    public abstract void BindViewHolder(RecyclerView.ViewHolder holder, int position);

    class FooterHolder extends RecyclerView.ViewHolder{
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public class onScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // 接近底部时追加底部加载项并请求下一页
            if (!isloading&&totalCount < lastVisibleItem + 3&&totalCount>=datacount) {
                isloading = true;
                // getItemViewType turns this null into the footer row.
                datalist.add(null);
                // The refresh is posted rather than run directly, because RecyclerView does not
                // accept adapter changes from inside its own scroll callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                onScrollCallBack();
            }
        }
    }

    public abstract void onScrollCallBack();
}
