/*
 * Loads one freight-price record, named by the "id" intent extra, into a form of spinners and text
 * fields, then saves the edited form back to the server. onCreate looks up the views, and
 * getInitData fills the fixed option lists and requests the coal-type and fleet lists. Once both
 * of those have arrived, GetDefaultData loads the record, selects the matching spinner entries
 * and, through changeYjlx, requests the supplier and receiving-place lists; their defaults are
 * picked when those replies return. Spinner choices pass through Selection into the *_value,
 * *_name and *_position fields, which check validates and commitData encrypts and posts; a
 * successful save stores the chosen ids in shared preferences so the next load lists them first.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinnerSelection;
import org.angmarch.views.NiceSpinnerSx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * The activity is the click listener for the date, time, save and bjmb views. Every network
 * callback is an inner class that writes straight into the fields below, so those fields are state
 * shared between user input and server replies.
 */
public class YJBJ_Aty extends ParentActivity implements View.OnClickListener{
	private View bjmb;
	/**
	 * Option lists for the ten spinners. Each list starts with a placeholder entry whose value is
	 * null, so a spinner left at index 0 yields a null *_value. The five fixed lists are built in
	 * getInitData. ghfmc, khmc, cdmc, mzmc and ejmk stay null until their reply arrives, and check
	 * relies on that.
	 */
	private List<DataClass> ghfmc;
	private List<DataClass> ejmk;
	private List<DataClass> khmc;
	private List<DataClass> cdmc;
	private List<DataClass> mzmc;
	private List<DataClass> jsyj;
	private List<DataClass> yjlx;
	private List<DataClass> sfyfjd;
	private List<DataClass> kkjejd;
	private List<DataClass> lhlx;
	/**
	 * Makes getDefaultData run only once: the first time both cdmc and mzmc are loaded. Without
	 * it, every later list reply would fetch the record again.
	 */
	private boolean isExcute = false;//是否已请求运价基础数据

	private EditText lhbz;
	private EditText kkbz;
	private EditText sjxm;
	private EditText yj;
	private EditText bz;
	private EditText pcdh;
	private Button timepick;
	private Button datepick;
	private String date,time;
	private Button save;
	private NiceSpinnerSx ghfmc_spinner;
	private NiceSpinnerSx ejmk_spinner;
	private NiceSpinnerSx khmc_spinner;
	private NiceSpinnerSx cdmc_spinner;
	private NiceSpinnerSx mzmc_spinner;
	private NiceSpinnerSx jsyj_spinner;
	private NiceSpinnerSx yjlx_spinner;
	private NiceSpinnerSx sfyfjd_spinner;
	private NiceSpinnerSx kkjejd_spinner;
	private NiceSpinnerSx lhlx_spinner;

	/**
	 * Selected id for each spinner, set by Selection or by the default-selection loops. Null means
	 * nothing is chosen or the placeholder is chosen.
	 */
	private String ghfmc_value;
	private String khmc_value;
	private String cdmc_value;
	private String mzmc_value;
	private String yjlx_value;
	private String ejmk_value;
	private String jsyj_value;
	private String kkjejd_value;
	private String lhlx_value;
	private String sfyfjd_value ;

	/**
	 * Display labels paired with the values above. commitData sends several of them alongside the
	 * ids.
	 */
	private String jsyj_name = "";
	private String yjlx_name = "";
	private String lhlx_name = "";
	private String kkjejd_name = "";
	private String sfyfjd_name = "";
	private String ghfmc_name = "";
	private String ejmk_name = "";
	private String khmc_name = "";
	private String cdmc_name = "";
	private String mzmc_name = "";

	/**
	 * Index of the current choice in the matching list. saveCommitOpt reads the list entry at this
	 * index, so it must refer to the list as reordered by changeList.
	 */
	private int ghfmc_position;
	private int ejmk_position;
	private int khmc_position;
	private int cdmc_position;
	private int mzmc_position;
	private int yjlx_position;
	private int jsyj_position;
	private int kkjejd_position;
	private int lhlx_position;
	private int sfyfjd_position;

	private ProgressDialog pd;
	private SharedPreferences sp;

	/**
	 * Record id from the launching intent. It is sent both when loading and when saving, so a save
	 * targets the same record.
	 */
	private String id;

	/**
	 * Values copied from the loaded record. fahuoId and shouhuoId are matched by id when the
	 * supplier and receiving-place lists arrive; the other values are matched by label or written
	 * into text fields.
	 */
	private String fahuoId;
	private String fahuoName;
	private String shouhuoId;
	private String shouhuoName;
	private String coalTypeName;
	private String carTeamName;
	private String inforCost;
	private String daohuoQx;
	private String strPriceType;
	private String jsyjStr;
	private String lhlxStr;
	private String strKouKuanJd;
	private String strTransMoneyJd;
	private String useDate;
	private String currPrice;
	private String remarks;
	private String lhbzStr;
	private String kkbzStr;


	/**
	 * init must run before getInitData, because getInitData attaches data to the spinners that
	 * init looks up.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjtz_activity);
		init();
		getInitData();
	}

	private void init() {
		id = getIntent().getStringExtra("id");
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {		//关闭
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This one preference file holds both the field-visibility flags read by defaultstate and
		// the pre_* ids written by saveCommitOpt.
		sp = getSharedPreferences("com.solririx.msy",Context.MODE_PRIVATE);
		// A single listener instance serves all ten spinners and tells them apart by the parent
		// view id.
		NiceSpinnerSelection<DataClass> selection = new Selection();

		pd = new ProgressDialog(this);
		// The back key cannot close this dialog; CommitHttp.onResult dismisses it after both
		// successful and failed replies.
		pd.setCancelable(false);
		pd.setTitle(R.string.app_name);
		pd.setMessage("加载中...");

		bjmb = findViewById(R.id.bjmb);


		ghfmc_spinner = (NiceSpinnerSx) findViewById(R.id.xzgys);
		khmc_spinner = (NiceSpinnerSx) findViewById(R.id.shdd);
		cdmc_spinner = (NiceSpinnerSx) findViewById(R.id.cdmc);
		mzmc_spinner = (NiceSpinnerSx) findViewById(R.id.mzmc);
		ejmk_spinner = (NiceSpinnerSx) findViewById(R.id.xzejmk);

		jsyj_spinner = (NiceSpinnerSx) findViewById(R.id.jsyj);
		yjlx_spinner = (NiceSpinnerSx) findViewById(R.id.yjlx);
		lhlx_spinner = (NiceSpinnerSx) findViewById(R.id.lhlx);

		kkjejd_spinner = (NiceSpinnerSx) findViewById(R.id.kkjejd);
		sfyfjd_spinner = (NiceSpinnerSx) findViewById(R.id.sfyfjd);

		sjxm = (EditText) findViewById(R.id.sjxm);
		yj = (EditText) findViewById(R.id.yj);
		bz = (EditText) findViewById(R.id.bz);
		pcdh = (EditText) findViewById(R.id.pcdh);
		lhbz = (EditText) findViewById(R.id.lhbz);
		kkbz = (EditText) findViewById(R.id.kkbz);

		jsyj_spinner.setSpinnerSelection(selection);
		yjlx_spinner.setSpinnerSelection(selection);
		lhlx_spinner.setSpinnerSelection(selection);
		kkjejd_spinner.setSpinnerSelection(selection);
		sfyfjd_spinner.setSpinnerSelection(selection);
		ghfmc_spinner.setSpinnerSelection(selection);
		ejmk_spinner.setSpinnerSelection(selection);
		khmc_spinner.setSpinnerSelection(selection);
		mzmc_spinner.setSpinnerSelection(selection);
		cdmc_spinner.setSpinnerSelection(selection);

		datepick = (Button) findViewById(R.id.datepick);
		timepick = (Button) findViewById(R.id.timepick);

		bjmb.setOnClickListener(this);
		datepick.setOnClickListener(this);
		timepick.setOnClickListener(this);

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	/**
	 * A flag set to true hides its layout; false or absent shows it. Because onResume calls this
	 * method, changed flags take effect each time the screen returns to the front.
	 */
	private void defaultstate() {
		if(sp.getBoolean("mkmc",false)) {
			findViewById(R.id.mkmcLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.mkmcLayout).setVisibility(View.VISIBLE);
		}

		if(sp.getBoolean("mzmc",false)) {
			findViewById(R.id.mzmcLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.mzmcLayout).setVisibility(View.VISIBLE);
		}

		if(sp.getBoolean("ejmk",false)) {
			findViewById(R.id.ejmkLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ejmkLayout).setVisibility(View.VISIBLE);
		}

		if(sp.getBoolean("sjxm",false)) {
			findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
		}

		if(sp.getBoolean("pcdh",false)) {
			findViewById(R.id.pcdhLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.pcdhLayout).setVisibility(View.VISIBLE);
		}

		if(sp.getBoolean("cdmc",false)) {
			findViewById(R.id.cdmcLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.cdmcLayout).setVisibility(View.VISIBLE);
		}

		if(sp.getBoolean("yj",false)) {
			findViewById(R.id.yjLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.yjLayout).setVisibility(View.VISIBLE);
		}

		if(sp.getBoolean("bz",false)) {
			findViewById(R.id.bzLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests the supplier (ghfmc) and receiving-place (khmc) lists that fit the chosen price
	 * type. The four cases differ only in the methodType each request sends and in whether pid is
	 * added. A null value, as from the placeholder, or any value outside the four cases sends
	 * nothing and leaves the current lists in place.
	 */
	private void changeYjlx(String value) {
		if(value == null){
			return;
		}
		try {
			// One cipher object encrypts both payloads. If it throws, the rest of the case is
			// abandoned, so the second request may not be sent.
			DESUtil des = new DESUtil(Config.INTERFACE_KEY);
			switch (value){
				case "0":{//采购
					InitDataHttp cgGhfmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject cgGhfmcParam = new JsonObject();
					cgGhfmcHttp.setType("ghfmc");
					cgGhfmcHttp.add("userId", Config.U_ID);
					cgGhfmcParam.addProperty("methodType", "1");
					cgGhfmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					// userId is added in the clear, while the JSON parameters travel encrypted in
					// data. The reply is routed by the type set with setType.
					cgGhfmcHttp.add("data",des.encrypt(cgGhfmcParam.toString()));
					cgGhfmcHttp.startHttp();

					InitDataHttp cgKhmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject cgKhmcParam = new JsonObject();
					cgKhmcHttp.setType("khmc");
					cgKhmcHttp.add("userId", Config.U_ID);
					cgKhmcParam.addProperty("methodType", "4");
					cgKhmcParam.addProperty("pid", "0");
					cgKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					cgKhmcHttp.add("data",des.encrypt(cgKhmcParam.toString()));
					cgKhmcHttp.startHttp();
					break;
				}
				case "1":{//销售
					InitDataHttp xsGhfmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject xsGhfmcParam = new JsonObject();
					xsGhfmcHttp.setType("ghfmc");
					xsGhfmcHttp.add("userId", Config.U_ID);
					xsGhfmcParam.addProperty("methodType", "4");
					xsGhfmcParam.addProperty("pid", "0");
					xsGhfmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					xsGhfmcHttp.add("data",des.encrypt(xsGhfmcParam.toString()));
					xsGhfmcHttp.startHttp();

					InitDataHttp xsKhmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject xsKhmcParam = new JsonObject();
					xsKhmcHttp.setType("khmc");
					xsKhmcHttp.add("userId", Config.U_ID);
					xsKhmcParam.addProperty("methodType", "7");
					xsKhmcParam.addProperty("pid", "0");
					xsKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					xsKhmcHttp.add("data",des.encrypt(xsKhmcParam.toString()));
					xsKhmcHttp.startHttp();

					break;
				}
				case "2":{//调拨
					InitDataHttp dbGhfmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject dbGhfmcParam = new JsonObject();
					dbGhfmcHttp.setType("ghfmc");
					dbGhfmcHttp.add("userId", Config.U_ID);
					dbGhfmcParam.addProperty("methodType", "4");
					dbGhfmcParam.addProperty("pid", "0");
					dbGhfmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					dbGhfmcHttp.add("data",des.encrypt(dbGhfmcParam.toString()));
					dbGhfmcHttp.startHttp();

					InitDataHttp dbKhmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject dbKhmcParam = new JsonObject();
					dbKhmcHttp.setType("khmc");
					dbKhmcHttp.add("userId", Config.U_ID);
					dbKhmcParam.addProperty("methodType", "4");
					dbKhmcParam.addProperty("pid", "0");
					dbKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					dbKhmcHttp.add("data",des.encrypt(dbKhmcParam.toString()));
					dbKhmcHttp.startHttp();
					break;
				}
				case "3":{//直销
					InitDataHttp zxGhfmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject zxGhfmcParam = new JsonObject();
					zxGhfmcHttp.setType("ghfmc");
					zxGhfmcHttp.add("userId", Config.U_ID);
					zxGhfmcParam.addProperty("methodType", "1");
					zxGhfmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					zxGhfmcHttp.add("data",des.encrypt(zxGhfmcParam.toString()));
					zxGhfmcHttp.startHttp();

					InitDataHttp zxKhmcHttp = new InitDataHttp(YJBJ_Aty.this);
					JsonObject zxKhmcParam = new JsonObject();
					zxKhmcHttp.setType("khmc");
					zxKhmcHttp.add("userId", Config.U_ID);
					zxKhmcParam.addProperty("methodType", "7");
					zxKhmcParam.addProperty("pid", "0");
					zxKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);
					zxKhmcHttp.add("data",des.encrypt(zxKhmcParam.toString()));
					zxKhmcHttp.startHttp();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("===YJBJ_Aty:363===","改变运价类型接口加密异常!");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		defaultstate();
	}

	/**
	 * Builds the five fixed option lists, then requests the coal-type and fleet lists. Each fixed
	 * entry pairs a display label with the code sent to the server. Index 0 holds the placeholder,
	 * so codes start at index 1; for example, 销售 sits at index 2 with value "1".
	 */
	private void getInitData() {
		jsyj = new LinkedList<>();
		jsyj.add(new DataClass("",null,"",	""));
		jsyj.add(new DataClass("原发净重","0","",""));
		jsyj.add(new DataClass("收货净重","1","",""));
		jsyj.add(new DataClass("原发净重减扣吨","2","",""));
		jsyj.add(new DataClass("收货净重减扣吨","3","",""));
		jsyj.add(new DataClass("从收货净重和原发净重减最小吨数","4","",""));
		// GetDefaultData later finds the loaded record's settings by comparing labels against
		// these lists. A label here must equal the server's text exactly, or that setting is not
		// preselected.
		jsyj_spinner.attachDataSource(jsyj);

		yjlx = new LinkedList<>();
		yjlx.add(new DataClass("",null,"",	""));
		yjlx.add(new DataClass("采购","0","",""));
		yjlx.add(new DataClass("销售","1","",""));
		yjlx.add(new DataClass("调拨","2","",""));
		yjlx.add(new DataClass("直销","3","",""));
		yjlx_spinner.attachDataSource(yjlx);

		lhlx = new LinkedList<>();
		lhlx.add(new DataClass("",null,"",	""));
		lhlx.add(new DataClass("百分比或千分比","0","",""));
		lhlx.add(new DataClass("吨数","1","",""));
		lhlx.add(new DataClass("不计路耗","2","",""));
		lhlx_spinner.attachDataSource(lhlx);

		kkjejd = new LinkedList<>();
		kkjejd.add(new DataClass("",null,"",	""));
		kkjejd.add(new DataClass("小数位四舍五入到个位","0","",""));
		kkjejd.add(new DataClass("小数进位到10位","1","",""));
		kkjejd.add(new DataClass("小数位全抹","2","",""));
		kkjejd.add(new DataClass("保留两位小数","3","",""));
		kkjejd.add(new DataClass("个位10以下全抹","4","",""));
		kkjejd_spinner.attachDataSource(kkjejd);


		sfyfjd = new LinkedList<>();
		sfyfjd.add(new DataClass("",null,"",	""));
		sfyfjd.add(new DataClass("小数位四舍五入到个位","0","",""));
		sfyfjd.add(new DataClass("10位舍9.9元以下","1","",""));
		sfyfjd.add(new DataClass("小数位全抹","2","",""));
		sfyfjd.add(new DataClass("保留两位小数","3","",""));
		sfyfjd_spinner.attachDataSource(sfyfjd);

		// These two replies are what trigger getDefaultData in InitDataHttp.onResult. If
		// encryption fails here, the record is never loaded.
		try {
			DESUtil des = new DESUtil(Config.INTERFACE_KEY);

			InitDataHttp mzmcdata = new InitDataHttp(YJBJ_Aty.this);//获取煤种名称
			JsonObject mzmc = new JsonObject();
			mzmcdata.setType("mzmc");
			mzmcdata.add("userId", Config.U_ID);
			mzmc.addProperty("methodType", "3");
			mzmc.addProperty("dataBaseName", Config.DATABASENAME);
			mzmcdata.add("data",des.encrypt(mzmc.toString()));
			mzmcdata.startHttp();


			InitDataHttp cdmcdata = new InitDataHttp(YJBJ_Aty.this);//获取车队名称
			JsonObject cdmc = new JsonObject();
			cdmcdata.setType("cdmc");
			cdmcdata.add("userId", Config.U_ID);
			cdmc.addProperty("methodType", "2");
			cdmc.addProperty("dataBaseName", Config.DATABASENAME);
			cdmcdata.add("data",des.encrypt(cdmc.toString()));
			cdmcdata.startHttp();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("===YJBJ_Aty:507===","加密异常!");
		}
	}

	/**
	 * Requests the second-level module list for the given parent id; InitDataHttp handles the
	 * reply under the mkinfo_ej type. Unlike the other lookups, this request adds no userId.
	 */
	private void getEjmkData(String pid) {//获取二级模块数据
		try {
			DESUtil des = new DESUtil(Config.INTERFACE_KEY);
			JsonObject ejmkParam = new JsonObject();
			InitDataHttp ejmkHttp = new InitDataHttp(YJBJ_Aty.this);//获取二级模块数据
			ejmkHttp.setType("mkinfo_ej");
			ejmkParam.addProperty("methodType", "mkinfo_ej");
			ejmkParam.addProperty("pid", pid);
			ejmkParam.addProperty("typeAndroid", "json");
			ejmkParam.addProperty("dataBaseName", Config.DATABASENAME);
			ejmkHttp.add("data",des.encrypt(ejmkParam.toString()));
			ejmkHttp.startHttp();
		} catch (Exception e) {
		}
	}


	@Override
	public void onClick(View v) {
		// The current date and time seed both pickers.
		Calendar c = Calendar.getInstance();
		switch (v.getId()) {
			case R.id.datepick:
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. Month and day are not
						// zero-padded.
						date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
						datepick.setText(date);
					}
				},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.timepick:
				new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Parts are not zero-padded: hour 9 and minute 5 give "9:5:00".
						time = hourOfDay+":"+minute+":00";
						timepick.setText(time);
					}
				},c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),true).show();
				break;
			case R.id.save:
				// Nothing is sent unless every required choice and the price are present.
				if(check()) {
					commitData();
				}
				break;
		}
	}

	/**
	 * Stops at the first missing item and shows a toast naming it. A list is null until its reply
	 * arrives, and a value is null when the placeholder is chosen; both count as unselected. Price
	 * type, coal type and module are not checked here, and commitData sends "0" for the first two
	 * when they are missing. The price field is checked only for non-blank text.
	 */
	private boolean check() {
		if(ghfmc == null || ghfmc_value == null) {
			Toast.makeText(this,"请选择供应商",Toast.LENGTH_LONG).show();
			return false;
		} else if(khmc == null || khmc_value == null) {
			Toast.makeText(this,"请选择收货地点",Toast.LENGTH_LONG).show();
			return false;
		} else if(cdmc == null || cdmc_value == null) {
			Toast.makeText(this,"请选择车队",Toast.LENGTH_LONG).show();
			return false;
		} else if(sfyfjd == null || sfyfjd_value == null) {
			Toast.makeText(this,"请选择实付运费精度",Toast.LENGTH_LONG).show();
			return false;
		} else if(kkjejd == null || kkjejd_value == null) {
			Toast.makeText(this,"请选择扣款金额精度",Toast.LENGTH_LONG).show();
			return false;
		} else if(lhlx == null || lhlx_value == null) {
			Toast.makeText(this,"请选择路耗类型",Toast.LENGTH_LONG).show();
			return false;
		} else if(jsyj == null || jsyj_value == null) {
			Toast.makeText(this,"请选择结算依据",Toast.LENGTH_LONG).show();
			return false;
		} else if(yj.getText().toString().trim().equals("")) {
			Toast.makeText(this,"请录入运价",Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Fetches the record being edited. InitDataHttp calls it once, after the coal-type and fleet
	 * lists exist; GetDefaultData reads mzmc and cdmc directly, so both must already be loaded.
	 */
	private void getDefaultData() {//获取基础数据
		try {
			DESUtil des = new DESUtil(Config.INTERFACE_KEY);
			JsonObject priceUpdateData = new JsonObject();
			HttpInterface_new getDefaultData = new GetDefaultData(this);
			priceUpdateData.addProperty("id", id);
			priceUpdateData.addProperty("dataBaseName", Config.DATABASENAME);
			getDefaultData.setUrl(Config.SERVER_ADDRESS + "/coaltrans/yunjia");
			getDefaultData.add("data",des.encrypt(priceUpdateData.toString()));
			getDefaultData.startHttp();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("===TJBJ_Aty:732===","获取基础数据加密异常!");
		}
	}

	/**
	 * Moves the entry whose value equals labelHead to index 1, directly after the placeholder, so
	 * the last saved choice is listed first. Example: [placeholder, A "5", B "7", C "9"] with
	 * labelHead "9" becomes [placeholder, C, A, B]. Null-valued entries are skipped, and only the
	 * first match moves. A null labelHead or no match leaves the list unchanged. The list is
	 * changed in place.
	 */
	private void changeList(List<DataClass> data,String labelHead) {
		if(labelHead == null) {
			return;
		}
		for(int i=0;i<data.size();i++) {
			if(data.get(i).value == null) {
				continue;
			}
			if(data.get(i).value.equals(labelHead)) {
				DataClass d = data.get(i);
				data.remove(i);
				data.add(1,d);
				break;

			}
		}
	}

	/**
	 * Builds the save payload from the selected values and names plus the text fields, encrypts it
	 * and posts it; CommitHttp handles the reply. The progress dialog is shown first and is closed
	 * only in that reply.
	 */
	private void commitData() {
		try {
			pd.show();
			CommitHttp commit = new CommitHttp(this);
			DESUtil des = new DESUtil(Config.INTERFACE_KEY);
			JsonObject postObj = new JsonObject();
			commit.setUrl(Config.SERVER_ADDRESS + "/coaltrans/yunjiaSave");
			postObj.addProperty("id", id);
			// Fields that check does not enforce fall back to "0" when nothing is chosen.
			postObj.addProperty("priceType", yjlx_value==null?"0":yjlx_value);
			postObj.addProperty("fahuoId", ghfmc_value);
			postObj.addProperty("fahuoName", ghfmc_name);
			postObj.addProperty("shouhuoId", khmc_value);

			postObj.addProperty("shouhuoName", khmc_name);
			postObj.addProperty("mtMateriel.id", mzmc_value==null?"0":mzmc_value);
			postObj.addProperty("coalTypeName", mzmc_name);
			postObj.addProperty("mtCarteam.id", cdmc_value);
			postObj.addProperty("carTeamName", cdmc_name);
			postObj.addProperty("currPrice",yj.getText().toString().trim());
			// useDate is sent only when both a date and a time are set; otherwise it is sent as
			// empty text. For a loaded record, both parts come from its stored useDate.
			postObj.addProperty("useDate", date==null||time==null?"":date+" "+time);
			postObj.addProperty("yfLuhao", lhbz.getText().toString().trim());
			postObj.addProperty("inforCost", sjxm.getText().toString().trim());
			postObj.addProperty("daohuoQx", pcdh.getText().toString().trim());
			postObj.addProperty("yfLuhaoType", lhlx_value==null?"0":lhlx_value);//路耗类型
			postObj.addProperty("yfjsType", jsyj_value==null?"0":jsyj_value);//运费结算依据
			postObj.addProperty("remarks", bz.getText().toString());
			// isStop, status and checkFlag are sent as "0" on every save.
			postObj.addProperty("isStop", "0");
			postObj.addProperty("status", "0");
			postObj.addProperty("checkFlag", "0");
			postObj.addProperty("kkbz", kkbz.getText().toString().trim());
			postObj.addProperty("kouKuanJd", kkjejd_value==null?"0":kkjejd_value);//扣款金额精度
			postObj.addProperty("transMoneyJd", sfyfjd_value==null?"0":sfyfjd_value);//实付运费精度
			postObj.addProperty("dataBaseName", Config.DATABASENAME);
			commit.add("data",des.encrypt(postObj.toString()));
			commit.startHttp();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("=====YJBJ_Aty:818=====","运价新增接口加密异常!");
		}
	}

	/**
	 * Stores the saved ids for supplier, module, receiving place, fleet and coal type under pre_*
	 * keys; InitDataHttp passes them to changeList on later loads. A key is written only if its
	 * list is loaded and the stored position is not the placeholder; otherwise the previous value
	 * stays. commit writes synchronously.
	 */
	private void saveCommitOpt() {
		SharedPreferences.Editor editor = sp.edit();
		if(ghfmc != null && ghfmc.get(ghfmc_position).value != null) {
			editor.putString("pre_ghfmc",ghfmc.get(ghfmc_position).value);
		}
		if(ejmk != null && ejmk.get(ejmk_position).value != null) {
			editor.putString("pre_ejmk",ejmk.get(ejmk_position).value);
		}
		if(khmc != null && khmc.get(khmc_position).value != null) {
			editor.putString("pre_khmc",khmc.get(khmc_position).value);
		}
		if(cdmc != null && cdmc.get(cdmc_position).value != null) {
			editor.putString("pre_cdmc",cdmc.get(cdmc_position).value);
		}
		if(mzmc != null && mzmc.get(mzmc_position).value != null) {
			editor.putString("pre_mzmc",mzmc.get(mzmc_position).value);
		}
		editor.commit();
	}
	/**
	 * Lookup request to the base-info endpoint. setType must be called before startHttp, because
	 * onResult switches on that type to decide which list and spinner the reply fills.
	 */
	private class InitDataHttp extends HttpInterface_new {
		private String methodType;
		void setType(String methodType) {
			this.methodType = methodType;
		}
		public InitDataHttp(Activity act) {
			super(act);
			setUrl(Config.SERVER_ADDRESS+"/baseInfo/getBaseInfo");
		}
		@Override
		public void onResult(String data,boolean isok) {
			System.out.println(methodType+":"+data);
			if(isok) {
				List<DataClass> result = handleItemData(data);
				switch (methodType) {
					case "ghfmc"://供应商
						ghfmc = result;
						// The last saved id is moved to index 1 before attaching, so the spinner
						// shows the reordered list and later positions refer to it.
						changeList(ghfmc,sp.getString("pre_ghfmc",null));
						ghfmc_spinner.attachDataSource(ghfmc);
						break;
					case "khmc"://收货地点
						khmc = result;
						changeList(khmc,sp.getString("pre_khmc",null));
						khmc_spinner.attachDataSource(khmc);
						break;
					case "cdmc"://车队
						cdmc = result;
						changeList(cdmc,sp.getString("pre_cdmc",null));
						cdmc_spinner.attachDataSource(cdmc);
						break;
					case "mzmc"://煤种
						mzmc = result;
						changeList(mzmc,sp.getString("pre_mzmc",null));
						mzmc_spinner.attachDataSource(mzmc);
						break;
					case "mkinfo_ej"://二级模块
						ejmk = result;
						changeList(ejmk,sp.getString("pre_ejmk",null));
						ejmk_spinner.attachDataSource(ejmk);
						break;
				}
				// cdmc and mzmc are both requested in getInitData. Whichever reply arrives second
				// triggers the single record fetch.
				if(cdmc != null && mzmc != null && !isExcute) {
					isExcute = true;
					getDefaultData();
				}
				// Runs on every reply once both lists exist. fahuoId and shouhuoId come from the
				// loaded record. If these lists arrive before the record, both ids are null and
				// nothing is selected. Each later reply, for example after the user changes the
				// price type, selects the record's supplier and receiving place again if the new
				// list contains them.
				if(ghfmc != null && khmc != null) {
					for(int i=0;i<ghfmc.size();i++) {
						if(ghfmc.get(i).value == null) {
							continue;
						}
						if(ghfmc.get(i).value.equals(fahuoId)) {//默认供应商
							ghfmc_spinner.setSelectedIndex(i);
							ghfmc_name = ghfmc.get(i).label;
							ghfmc_value = ghfmc.get(i).value;
							ghfmc_position = i;
							break;
						}
					}
					for(int i=0;i<khmc.size();i++) {
						if(khmc.get(i).value == null) {
							continue;
						}
						if(khmc.get(i).value.equals(shouhuoId)) {//默认收货地点
							khmc_spinner.setSelectedIndex(i);
							khmc_name = khmc.get(i).label;
							khmc_value = khmc.get(i).value;
							khmc_position = i;
							break;
						}
					}
				}
			}
		}

		/**
		 * Parses {"data":[{"label":…,"value":…}, …]} into DataClass entries after a leading
		 * placeholder with a null value. On a parse error, the entries read so far are kept, so a
		 * bad reply still yields at least the placeholder list rather than null.
		 */
		private  List<DataClass> handleItemData(String data) {
			List<DataClass> result = new LinkedList<>();
			result.add(new DataClass("",null,"",""));
			try {
				JSONObject obj = new JSONObject(data);
				JSONArray thedata = obj.getJSONArray("data");
				for(int i=0;i<thedata.length();i++){
					JSONObject d = (JSONObject) thedata.get(i);
					result.add(new DataClass(d.getString("label"),
							d.getString("value"),
							"",
							""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	private class GetDefaultData extends HttpInterface_new {//获取运价基础数据
		public GetDefaultData(Activity act) {
			super(act);
		}

		@Override
		public void onResult(String data, boolean isok) {
			System.out.println(data);
			if(isok) {
				try {
					JSONObject obj = new JSONArray(data).getJSONObject(0);
					strPriceType = obj.getString("strPriceType");
					fahuoName = obj.getString("fahuoName");
					fahuoId = obj.getString("fahuoId");
					shouhuoId = obj.getString("shouhuoId");
					shouhuoName = obj.getString("shouhuoName");
					coalTypeName = obj.getString("coalTypeName");
					// A JSON null comes back from getString as the text "null", which is shown
					// here as an empty field. The remaining text fields are copied as they come.
					inforCost = obj.getString("inforCost").equals("null")?"":obj.getString("inforCost");
					daohuoQx = obj.getString("daohuoQx").equals("null")?"":obj.getString("daohuoQx");
					lhbzStr = obj.getString("yfLuhao");
					kkbzStr = obj.getString("kkbz");
					jsyjStr = obj.getString("strYfjsType");
					lhlxStr = obj.getString("strYfLuhaoType");
					strKouKuanJd = obj.getString("strKouKuanJd");
					strTransMoneyJd = obj.getString("strTransMoneyJd");
					carTeamName = obj.getString("carTeamName");
					useDate = obj.getString("useDate");
					currPrice = obj.getString("currPrice");
					remarks = obj.getString("remarks");
					for(int i=0;i<yjlx.size();i++) {
						if(yjlx.get(i).label.equals(strPriceType)) {
							yjlx_spinner.setSelectedIndex(i);
							yjlx_name = yjlx.get(i).label;
							yjlx_value = yjlx.get(i).value;
							yjlx_position = i;
							break;
						}
					}
					// Requests the supplier and receiving-place lists for the loaded price type.
					// If no label matched and no type was chosen before, yjlx_value is null and
					// nothing is requested.
					changeYjlx(yjlx_value);
					// mzmc is non-null here because this request starts only after mzmc and cdmc
					// have loaded.
					for(int i=0;i<mzmc.size();i++) {
						if(mzmc.get(i).label.equals(coalTypeName)) {
							mzmc_spinner.setSelectedIndex(i);
							mzmc_name = mzmc.get(i).label;
							mzmc_value = mzmc.get(i).value;
							mzmc_position = i;
							break;
						}
					}
					sjxm.setText(inforCost);
					pcdh.setText(daohuoQx);
					lhbz.setText(lhbzStr);
					kkbz.setText(kkbzStr);
					for(int i=0;i<jsyj.size();i++) {
						if(jsyj.get(i).label.equals(jsyjStr)) {
							jsyj_spinner.setSelectedIndex(i);
							jsyj_position = i;
							jsyj_name = jsyj.get(i).label;
							jsyj_value = jsyj.get(i).value;
							break;
						}
					}
					for(int i=0;i<lhlx.size();i++) {
						if(lhlx.get(i).label.equals(lhlxStr)) {
							lhlx_spinner.setSelectedIndex(i);
							lhlx_name = lhlx.get(i).label;
							lhlx_value = lhlx.get(i).value;
							lhlx_position = i;
							break;
						}
					}
					for(int i=0;i<kkjejd.size();i++) {
						if(kkjejd.get(i).label.equals(strKouKuanJd)) {
							kkjejd_spinner.setSelectedIndex(i);
							kkjejd_name = kkjejd.get(i).label;
							kkjejd_value = kkjejd.get(i).value;
							kkjejd_position = i;
							break;
						}
					}

					for(int i=0;i<sfyfjd.size();i++) {
						if(sfyfjd.get(i).label.equals(strTransMoneyJd)) {
							sfyfjd_spinner.setSelectedIndex(i);
							sfyfjd_name = sfyfjd.get(i).label;
							sfyfjd_value = sfyfjd.get(i).value;
							sfyfjd_position = i;
							break;
						}
					}


					for(int i=0;i<cdmc.size();i++) {
						if(cdmc.get(i).label.equals(carTeamName)) {
							cdmc_spinner.setSelectedIndex(i);
							cdmc_name = cdmc.get(i).label;
							cdmc_value = cdmc.get(i).value;
							cdmc_position = i;
							break;
						}
					}

					yj.setText(currPrice);
					bz.setText(remarks);

					// The value is split at spaces into a date part and a time part. A value
					// without a space keeps the whole text as the date and uses "00:00:00" as the
					// time.
					if(!useDate.equals("null")) {
						String[] date_r = useDate.split(" ");
						date = date_r[0];
						time = date_r.length > 1 ? date_r[1] : "00:00:00";
						datepick.setText(date);
						timepick.setText(time);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On a failed request, no fields are changed.
				Toast.makeText(YJBJ_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
			}
		}
	}

	private class CommitHttp extends HttpInterface_new {
		public CommitHttp(Activity act) {
			super(act);
		}

		@Override
		public void onResult(String data,boolean isok) {
			pd.dismiss();
			if(isok){
				try {
					JSONObject obj = new JSONObject(data);
					if(obj.getBoolean("success"))
						saveCommitOpt();
					Toast.makeText(YJBJ_Aty.this,obj.getString("msg"),Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(YJBJ_Aty.this,"网络连接失败",Toast.LENGTH_LONG).show();
			}
		}
	}

	private class Selection implements NiceSpinnerSelection<DataClass> {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id, DataClass result) {
			switch (parent.getId()) {
				case R.id.xzgys://供应商
					ghfmc_position = position;
					ghfmc_value = result.value;
					ghfmc_name = result.label;
					break;
				case R.id.shdd://收货地点
					khmc_position = position;
					khmc_value = result.value;
					khmc_name = result.label;
					break;
				case R.id.cdmc://车队名称
					cdmc_position = position;
					cdmc_value = result.value;
					cdmc_name = result.label;
					break;
				case R.id.mzmc://煤种名称
					mzmc_position = position;
					mzmc_value = result.value;
					mzmc_name = result.label;
					break;
				case R.id.xzejmk://二级模块名称
					ejmk_position = position;
					ejmk_value = result.value;
					ejmk_name = result.label;
					break;
				case R.id.jsyj://结算依据
					jsyj_position = position;
					jsyj_value = result.value;
					jsyj_name = result.label;
					break;
				case R.id.yjlx://运价类型
					yjlx_position = position;
					yjlx_value = result.value;
					yjlx_name = result.label;
					// Choosing a price type requests new supplier and receiving-place lists. Their
					// replies replace ghfmc and khmc and rerun the default selection of the
					// record's supplier and receiving place.
					changeYjlx(yjlx_value);//改变运价类型

					break;
				case R.id.sfyfjd://实付运费精度
					sfyfjd_position = position;
					sfyfjd_value = result.value;
					sfyfjd_name = result.label;
					break;
				case R.id.kkjejd://扣款金额精度
					kkjejd_position = position;
					kkjejd_value = result.value;
					kkjejd_name = result.label;
					break;
				case R.id.lhlx://路耗类型
					lhlx_position = position;
					lhlx_value = result.value;
					lhlx_name = result.label;
					break;
			}
		}

	}
}
