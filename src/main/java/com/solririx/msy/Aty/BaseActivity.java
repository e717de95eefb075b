/*
 * Hosts the main screen: a bottom menu of four entries, each tied to one of four fragments that
 * share one container and are switched by hiding the others. On first creation initFragment adds
 * the fragments under their class names as tags. After recreation the same tags are used to find
 * them again, so both paths set the four fields before selection(work) shows the work tab. A menu
 * click goes through MenuClickListener to selection, which resets every icon and text colour,
 * highlights the chosen entry and calls selection_fragment. The activity also compares the update
 * service's version code with getVersionCode at start and in update(), and closes each activity in
 * activityList on a quick second back press or on moderate memory trimming.
 */
package com.solririx.msy.Aty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.solririx.msy.Frag.FragmentContacts;
import com.solririx.msy.Frag.FragmentMessage;
import com.solririx.msy.Frag.FragmentMy;
import com.solririx.msy.Frag.FragmentWork;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;

/*
 * 主页面
 * */
public class BaseActivity extends ParentActivity {

    /**
     * One listener instance is shared by all four menu layouts; it tells them apart by view id.
     */
    private View.OnClickListener menuClickListener;

    private LinearLayout message, contacts, work, my;
    private ImageView message_image, contacts_image, work_image, my_image;
    private TextView message_text, contacts_text, work_text, my_text;

    /**
     * Id of the menu view now shown; it starts at 0, which no generated resource id equals, so the
     * first selection(work) call always runs in full.
     */
    private int selection_menu_id;

    /**
     * Set either by initFragment or by the tag lookup in onCreate; selection_fragment hides all
     * four, so every one must be non-null before any tab is selected.
     */
    private Fragment fragment_message, fragment_contacts, fragment_work, fragment_my;
    private IFlytekUpdate update;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_base);
        //启动7.0系统兼容模式
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        menuClickListener = new MenuClickListener();
        //findView
        message = (LinearLayout) findViewById(R.id.message);
        contacts = (LinearLayout) findViewById(R.id.contacts);
        work = (LinearLayout) findViewById(R.id.work);
        my = (LinearLayout) findViewById(R.id.my);

        //menu top TextView
        message_text = (TextView) findViewById(R.id.message_text);
        contacts_text = (TextView) findViewById(R.id.contacts_text);
        work_text = (TextView) findViewById(R.id.work_text);
        my_text = (TextView) findViewById(R.id.my_text);

        //menu top ImageView
        message_image = (ImageView) findViewById(R.id.message_image);
        contacts_image = (ImageView) findViewById(R.id.contacts_image);
        work_image = (ImageView) findViewById(R.id.work_image);
        my_image = (ImageView) findViewById(R.id.my_image);
        //bindEvent
        message.setOnClickListener(menuClickListener);
        contacts.setOnClickListener(menuClickListener);
        work.setOnClickListener(menuClickListener);
        my.setOnClickListener(menuClickListener);

        // After recreation the fragment manager already holds the fragments added before, so they
        // are looked up by the class-name tags that initFragment used instead of adding a second
        // set to the container.
        if (savedInstanceState != null) {
            fragment_message = getSupportFragmentManager().findFragmentByTag(FragmentMessage.class.getName());
            fragment_contacts = getSupportFragmentManager().findFragmentByTag(FragmentContacts.class.getName());
            fragment_work = getSupportFragmentManager().findFragmentByTag(FragmentWork.class.getName());
            fragment_my = getSupportFragmentManager().findFragmentByTag(FragmentMy.class.getName());
        } else {
            initFragment();
        }
        // The work tab is the one shown at start.
        selection(work);

        //检查版本更新
        update = IFlytekUpdate.getInstance(getApplicationContext());
        update.setDebugMode(false);
        //设置自动更新
        update.setParameter("update_wifi", "true");
        update.setParameter("update_icon", "true");
        update.setParameter("update_style", "dialog");
        //设置检测版本更新
        //step 1
        update.forceUpdate(getApplicationContext(), new IFlytekUpdateListener() {
            //step 2
            @Override
            public void onResult(int errorcode, UpdateInfo result) {
                // Without a version code there is nothing to compare, so the start-up check stops
                // silently; update() shows a toast in this case instead.
                if (result.getUpdateVersionCode() == null) {
                    return;
                }
                // The remote code arrives as a string and is parsed; e.g. "12" against an
                // installed 11 shows the update dialog, while "11" or lower does nothing.
                int versionCode = Integer.valueOf(result.getUpdateVersionCode()).intValue();//获取version
                int nowCode = getVersionCode(BaseActivity.this);//获取当前应用版本
                if (nowCode < versionCode) {
                    //step 3
                    update.showUpdateInfo(BaseActivity.this, result);
                }
            }
        });
    }

    /**
     * Manual version check with the same flow as the start-up check, but it reports both a failed
     * check and an already-current version to the user with a toast.
     */
    public void update() {
        update.forceUpdate(getApplicationContext(), new IFlytekUpdateListener() {
            //step 2
            @Override
            public void onResult(int errorcode, UpdateInfo result) {
                if (result.getUpdateVersionCode() == null) {
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.this, "检查更新失败,请重试", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                int versionCode = Integer.valueOf(result.getUpdateVersionCode()).intValue();//获取version
                int nowCode = getVersionCode(BaseActivity.this);//获取当前应用版本
                if (nowCode < versionCode) {
                    //step 3
                    update.showUpdateInfo(BaseActivity.this, result);
                } else {
                    Toast.makeText(BaseActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Creates all four fragments and adds them to fragment_content in one transaction, each tagged
     * with its class name so onCreate can find them after recreation; all four stay visible until
     * selection_fragment hides three.
     */
    private void initFragment() {
        fragment_message = new FragmentMessage();
        fragment_contacts = new FragmentContacts();
        fragment_work = new FragmentWork();
        fragment_my = new FragmentMy();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_content, fragment_message, fragment_message.getClass().getName());
        fragmentTransaction.add(R.id.fragment_content, fragment_contacts, fragment_contacts.getClass().getName());
        fragmentTransaction.add(R.id.fragment_content, fragment_work, fragment_work.getClass().getName());
        fragmentTransaction.add(R.id.fragment_content, fragment_my, fragment_my.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * Hides all four fragments and then shows the given one in a single transaction, so exactly
     * one of the four is visible afterwards; the argument is expected to be one of the four
     * fields.
     */
    private void selection_fragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(fragment_message);
        fragmentTransaction.hide(fragment_contacts);
        fragmentTransaction.hide(fragment_work);
        fragmentTransaction.hide(fragment_my);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * A click on the tab already shown returns at once; otherwise every icon and text colour is
     * reset to default before the chosen one is highlighted.
     */
    private void selection(View view) {
        if (selection_menu_id == view.getId()) {
            return;
        } else {
            message_image.setImageResource(R.drawable.message);
            contacts_image.setImageResource(R.drawable.contacts);
            work_image.setImageResource(R.drawable.work);
            my_image.setImageResource(R.drawable.my);
            message_text.setTextColor(ContextCompat.getColor(this, R.color.menuDefaultColor));
            contacts_text.setTextColor(ContextCompat.getColor(this, R.color.menuDefaultColor));
            work_text.setTextColor(ContextCompat.getColor(this, R.color.menuDefaultColor));
            my_text.setTextColor(ContextCompat.getColor(this, R.color.menuDefaultColor));

            switch (view.getId()) {
                case R.id.message: {
                    message_image.setImageResource(R.drawable.message_selection);
                    message_text.setTextColor(ContextCompat.getColor(this, R.color.menuSelection));
                    selection_fragment(fragment_message);
                    break;
                }
                case R.id.contacts: {
                    contacts_image.setImageResource(R.drawable.contacts_selection);
                    contacts_text.setTextColor(ContextCompat.getColor(this, R.color.menuSelection));
                    selection_fragment(fragment_contacts);
                    break;
                }
                case R.id.work: {
                    work_image.setImageResource(R.drawable.work_selection);
                    work_text.setTextColor(ContextCompat.getColor(this, R.color.menuSelection));
                    selection_fragment(fragment_work);
                    break;
                }
                case R.id.my: {
                    my_image.setImageResource(R.drawable.my_selection);
                    my_text.setTextColor(ContextCompat.getColor(this, R.color.menuSelection));
                    selection_fragment(fragment_my);
                    break;
                }
                // An unknown id leaves every entry in its default look and the fragments
                // unchanged, yet its id is still recorded below.
                default:
                    break;
            }
            selection_menu_id = view.getId();
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long nowTime = 0;

    /**
     * A back press more than 3000 ms after the last hint shows the hint and restarts the window;
     * one within it finishes each activity in activityList. E.g. hint at t=10000: a press at 12500
     * gives 2500 and exits, a press at 14000 shows the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long differTime = System.currentTimeMillis() - nowTime;
            if (differTime > 3000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                nowTime = System.currentTimeMillis();
                return false;
            } else {
                for (int i = 0; i < activityList.size(); i++) {
                    activityList.get(i).finish();
                }
            }
        }
        return false;
    }


    /**
     * Passes the clicked layout to selection, where its id picks the tab.
     */
    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selection(view);
        }
    }

    /**
     * Reads the installed versionCode from the package manager; if the lookup throws, it returns
     * 0, so any positive remote code counts as newer.
     */
    public int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Only TRIM_MEMORY_MODERATE finishes the activities in activityList; other levels reach the
     * superclass only.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_MODERATE) {
            for (int i = 0; i < activityList.size(); i++) {
                activityList.get(i).finish();
            }
        }
    }
}
