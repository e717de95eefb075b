/*
 * Lets the user choose which of twelve fields are switched on and saves each choice as a boolean
 * in the private preference file "com.solririx.msy". init binds the views, wires each row's tap to
 * onClick, and then defaultstate copies the stored flags onto the checkboxes. save first checks
 * that the mkmc, mzmc and khmc flags have matching default values ("default_mk", "default_mz",
 * "default_shdd") in a second preference file named by Config.HCID. Only when those checks pass
 * does it write all twelve flags in one commit.
 */
package com.solririx.msy.Aty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;

/**
 * 装车单字段设置
 */

public class ZCDFieldset_activity extends ParentActivity implements View.OnClickListener {
    /**
     * Each checkbox is stored under a key with the same name as its field; mzmc is bound to view
     * id mzxz but is still saved under "mzmc".
     */
    private CheckBox ejmk,tmdh,sjxm,pcdh,cdmc,yj,bz,khmc,mkmc,mzmc,sjdh,xzch;
    /**
     * Row containers whose taps go to onClick, which flips the matching checkbox, so the whole row
     * works as the tap target.
     */
    private View ejmkLayout,tmdhLayout,sjxmLayout,pcdhLayout,cdmcLayout,yjLayout,bzLayout,khmcLayout,mkmcLayout,mzmcLayout,sjdhLayout,xzchLayout;
    private Button save;
    private SharedPreferences sp;
    /**
     * One editor is created in init and reused by every save; nothing reaches storage until save
     * calls commit.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcdfieldset_activity);
        init();
    }

    private void init(){
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {  //关闭
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sp = getSharedPreferences("com.solririx.msy", Context.MODE_PRIVATE);
        editor = sp.edit();
        ejmk = (CheckBox) findViewById(R.id.ejmk);
        tmdh = (CheckBox) findViewById(R.id.tmdh);
        sjxm = (CheckBox) findViewById(R.id.sjxm);
        pcdh = (CheckBox) findViewById(R.id.pcdh);
        cdmc = (CheckBox) findViewById(R.id.cdmc);
        yj = (CheckBox) findViewById(R.id.yj);
        bz = (CheckBox) findViewById(R.id.bz);
        khmc = (CheckBox) findViewById(R.id.khmc);
        mkmc = (CheckBox) findViewById(R.id.mkmc);
        mzmc = (CheckBox) findViewById(R.id.mzxz);
        sjdh = (CheckBox) findViewById(R.id.sjdh);
        xzch = (CheckBox) findViewById(R.id.xzch);

        xzchLayout = findViewById(R.id.xzchLayout);
        xzchLayout.setOnClickListener(this);
        sjdhLayout = findViewById(R.id.sjdhLayout);
        sjdhLayout.setOnClickListener(this);
        ejmkLayout = findViewById(R.id.ejmkLayout);
        ejmkLayout.setOnClickListener(this);
        tmdhLayout = findViewById(R.id.tmdhLayout);
        tmdhLayout.setOnClickListener(this);
        sjxmLayout = findViewById(R.id.sjxmLayout);
        sjxmLayout.setOnClickListener(this);
        pcdhLayout = findViewById(R.id.pcdhLayout);
        pcdhLayout.setOnClickListener(this);
        cdmcLayout = findViewById(R.id.cdmcLayout);
        cdmcLayout.setOnClickListener(this);
        yjLayout = findViewById(R.id.yjLayout);
        yjLayout.setOnClickListener(this);
        bzLayout = findViewById(R.id.bzLayout);
        bzLayout.setOnClickListener(this);
        khmcLayout = findViewById(R.id.khmcLayout);
        khmcLayout.setOnClickListener(this);
        mkmcLayout = findViewById(R.id.mkmcLayout);
        mkmcLayout.setOnClickListener(this);
        mzmcLayout = findViewById(R.id.mzmcLayout);
        mzmcLayout.setOnClickListener(this);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Must run after all twelve checkboxes are bound, because defaultstate reads every
        // checkbox field.
        defaultstate();
    }
    //读取默认设定状态
    private void defaultstate(){
        // A missing key reads as false, and only true values are applied, so a stored false leaves
        // a checkbox in the state the layout gave it.
        if(sp.getBoolean("ejmk",false)){
            ejmk.setChecked(true);
        }
        if(sp.getBoolean("tmdh",false)){
            tmdh.setChecked(true);
        }
        if(sp.getBoolean("sjxm",false)){
            sjxm.setChecked(true);
        }
        if(sp.getBoolean("pcdh",false)){
            pcdh.setChecked(true);
        }
        if(sp.getBoolean("cdmc",false)){
            cdmc.setChecked(true);
        }
        if(sp.getBoolean("yj",false)){
            yj.setChecked(true);
        }
        if(sp.getBoolean("bz",false)){
            bz.setChecked(true);
        }
        if(sp.getBoolean("sjdh",false)){
            sjdh.setChecked(true);
        }
        if(sp.getBoolean("mkmc",false)){
            mkmc.setChecked(true);
        }
        if(sp.getBoolean("mzmc",false)){
            mzmc.setChecked(true);
        }
        if(sp.getBoolean("khmc",false)){
            khmc.setChecked(true);
        }
        if(sp.getBoolean("xzch",false)){
            xzch.setChecked(true);
        }
    }

    /**
     * The three checks run in order (mk, mz, shdd), and the first failure shows a toast and
     * returns before any put. For example, with mkmc checked and no "default_mk", only the first
     * toast appears and all twelve stored flags keep their old values, including flags the user
     * just changed.
     */
    private void save(){
        // Defaults come from a different preference file than sp, named by Config.HCID, so they
        // must already be set there for the checks to pass.
        SharedPreferences defaults = getSharedPreferences(Config.HCID, Context.MODE_PRIVATE);
        String default_mk = defaults.getString("default_mk",null);
        String default_mz = defaults.getString("default_mz",null);
        String default_shdd = defaults.getString("default_shdd",null);
        if(mkmc.isChecked()){
            if(default_mk==null){
                Toast.makeText(this,"未选择默认煤矿,无法设置",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(mzmc.isChecked()){
            if(default_mz==null){
                Toast.makeText(this,"未选择默认煤种,无法设置",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(khmc.isChecked()){
            if(default_shdd==null){
                Toast.makeText(this,"未选择默认收货地点,无法设置",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // All twelve flags are written whether checked or not, so unchecking a box stores false
        // instead of leaving an earlier true in place.
        editor.putBoolean("khmc",khmc.isChecked());
        editor.putBoolean("mkmc",mkmc.isChecked());
        editor.putBoolean("mzmc",mzmc.isChecked());
        editor.putBoolean("ejmk",ejmk.isChecked());
        editor.putBoolean("tmdh",tmdh.isChecked());
        editor.putBoolean("sjxm",sjxm.isChecked());
        editor.putBoolean("pcdh",pcdh.isChecked());
        editor.putBoolean("cdmc",cdmc.isChecked());
        editor.putBoolean("yj",yj.isChecked());
        editor.putBoolean("bz",bz.isChecked());
        editor.putBoolean("sjdh",sjdh.isChecked());
        editor.putBoolean("xzch",xzch.isChecked());
        // commit writes to storage synchronously before the success toast is shown.
        editor.commit();
        Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onClick(View v) {
        // Each case flips the checkbox tied to the tapped row. Only the row layouts registered in
        // init are routed here, while a tap on a checkbox itself toggles it directly.
        switch (v.getId()){
            case R.id.khmcLayout:
                khmc.setChecked(!khmc.isChecked());
                break;
            case R.id.mkmcLayout:
                mkmc.setChecked(!mkmc.isChecked());
                break;
            case R.id.mzmcLayout:
                mzmc.setChecked(!mzmc.isChecked());
                break;
            case R.id.ejmkLayout:
                ejmk.setChecked(!ejmk.isChecked());
                break;
            case R.id.tmdhLayout:
                tmdh.setChecked(!tmdh.isChecked());
                break;
            case R.id.sjxmLayout:
                sjxm.setChecked(!sjxm.isChecked());
                break;
            case R.id.pcdhLayout:
                pcdh.setChecked(!pcdh.isChecked());
                break;
            case R.id.cdmcLayout:
                cdmc.setChecked(!cdmc.isChecked());
                break;
            case R.id.yjLayout:
                yj.setChecked(!yj.isChecked());
                break;
            case R.id.bzLayout:
                bz.setChecked(!bz.isChecked());
                break;
            case R.id.sjdhLayout:
                sjdh.setChecked(!sjdh.isChecked());
                break;
            case R.id.xzchLayout:
                xzch.setChecked(!xzch.isChecked());
                break;
        }
    }
}
