/*
 * Hosts the main screen: four pages of module grids inside a GridViewSwitchView, chosen by a
 * bottom radio group, plus a header that shows the signed-in user. onCreate builds the views,
 * starts a TCGGAsynTask, registers LoginReceiver for the login broadcast and starts the push
 * service, and onDestroy unregisters the receiver. One handler is shared by the task, the grid
 * adapters and the switch view. Message 14 with a non-empty list opens NoticeActivity, and message
 * 100001 with a page index in arg1 syncs the radio button, title and settings menu. onStart stores
 * screen metrics in AppConfig.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.jalvivio.jatax.adapter.GridViewAdapter;
import com.jalvivio.jatax.asynctasks.TCGGAsynTask;
import com.jalvivio.jatax.bean.GridViewItemBean;
import com.jalvivio.jatax.bean.LoginInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.common.Constants;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.DialogUtils;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.view.GridViewSwitchView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	private Activity activity;

	private LinearLayout viewPagerLayout;
	private LinearLayout menuLayout;

	private RadioGroup bottomMenu;
	private ImageButton backButton;
	
	private TextView titleView;

	private TextView userView;
	private TextView userInfoView;
	private TextView userIdView;
	
	private RadioButton ssxxRadio;
	private RadioButton bsfwRadio;
	private RadioButton sfxcRadio;
	private RadioButton xtszRadio;

	private String[] ssxxModules;
	private String[] bsfwModules;
	private String[] sfxcModules;
	private String[] xtszModules;
	
	private Integer[] ssxxIcons;
	private Integer[] bsfwIcons;
	private Integer[] sfxcIcons;
	private Integer[] settingsIcons;

	private List<GridViewItemBean> ssxxItems = new ArrayList<GridViewItemBean>();
	private List<GridViewItemBean> bsfwItems = new ArrayList<GridViewItemBean>();
	private List<GridViewItemBean> sfxcItems = new ArrayList<GridViewItemBean>();
	private List<GridViewItemBean> xtszItems = new ArrayList<GridViewItemBean>();

	private List<GridViewAdapter> pagerAdapters = new ArrayList<GridViewAdapter>();
	private GridViewSwitchView switchView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		
		// Registered after initViews so the header views exist before any broadcast can arrive; it
		// pairs with the unregister call in onDestroy.
		registerLoginReceiver();
		
		startPushService();
	}

	private LoginReceiver loginReceiver;
	
	private void registerLoginReceiver() {
		loginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalvivio.jatax.login_receiver");
		registerReceiver(loginReceiver, intentFilter);
	}
	
	private void startPushService() {
		// Uses the application context, which outlives this activity, together with the API key
		// held in Constants.
		PushManager.startWork(getApplicationContext(),
                0, 
                Constants.apiKey);
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		// Unregistering before super.onDestroy matches the registration in onCreate; without it
		// Android reports the receiver as leaked.
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	private void initViews() {
		activity = this;
		viewPagerLayout = (LinearLayout) findViewById(R.id.viewpager_ll);
		menuLayout = (LinearLayout) findViewById(R.id.LinearLayout2);
		bottomMenu = (RadioGroup) findViewById(R.id.bottom_menu);
		backButton = (ImageButton) findViewById(R.id.head_back);
		backButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText(getString(R.string.ssxx));
		
		userView = (TextView) findViewById(R.id.user);
		userInfoView = (TextView) findViewById(R.id.userinfo);
		userIdView = (TextView) findViewById(R.id.userId);
		
		ssxxRadio = (RadioButton) findViewById(R.id.rb_ssxx);
		bsfwRadio = (RadioButton) findViewById(R.id.rb_bsfw);
		sfxcRadio = (RadioButton) findViewById(R.id.rb_sfxc);
		xtszRadio = (RadioButton) findViewById(R.id.rb_xtsz);
		
		ssxxRadio.setOnClickListener(this);
		bsfwRadio.setOnClickListener(this);
		sfxcRadio.setOnClickListener(this);
		xtszRadio.setOnClickListener(this);
		
		// The first page is checked at the start to match the title set above and the pager's
		// initial item.
		ssxxRadio.setChecked(true);
		initGridViews();
        // The task answers through handler; a message with what 14 and a non-empty list opens the
        // notice screen.
        new TCGGAsynTask(activity, handler).execute();
	}


	@Override
	public void onClick(View v) {
		// Radio ids map to pager indexes 0 to 3, which must stay aligned with the adapter order in
		// initGridViews and the arg1 cases of message 100001.
		switch (v.getId()) {
		case R.id.rb_ssxx:
			switchView.getViewPager().setCurrentItem(0);
			break;
		case R.id.rb_bsfw:
			switchView.getViewPager().setCurrentItem(1);
			break;
		case R.id.rb_sfxc:
			switchView.getViewPager().setCurrentItem(2);
			break;
		case R.id.rb_xtsz:
			switchView.getViewPager().setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	private void initGridViews() {
		Resources resources = activity.getResources();
		ssxxModules = resources.getStringArray(R.array.ssxx_module);
		bsfwModules = resources.getStringArray(R.array.bsfw_module);
		sfxcModules = resources.getStringArray(R.array.sfxc_module);
		xtszModules = resources.getStringArray(R.array.xtsz_module);
		
		// Icons pair with module names by position, so name i of each resource array gets icon i
		// of its array.
		ssxxIcons  = new Integer[] {
				R.drawable.xx_swgg2,
				R.drawable.xx_sb2,
				R.drawable.xx_llcx2,
				R.drawable.xx_fpxx2,
				R.drawable.xx_sssx2,
				R.drawable.xx_bsdz2,
				R.drawable.xx_qyxx2,
				R.drawable.xx_qysz2,
				R.drawable.xx_fphd2,
				R.drawable.xx_qsxx2,
				R.drawable.system_notice
		};
		bsfwIcons  = new Integer[] {
				R.drawable.bs_zxyy2,
				R.drawable.bs_jhyy2,
				R.drawable.bs_fc2,
				R.drawable.bs_jsq2,
		};
		sfxcIcons = new Integer[] {
				R.drawable.sf_zs2,
				R.drawable.sf_zc2,
				R.drawable.sf_fc2,
		};
		settingsIcons = new Integer[] {
				R.drawable.sz_login2,
				R.drawable.sz_sj2,
				R.drawable.sz_yjfk2,
				R.drawable.sz_about2,
				R.drawable.amend_pwd
		};


		// Each loop indexes the icon array with the names' index, so a resource array longer than
		// its icon array throws ArrayIndexOutOfBoundsException; a shorter one just leaves icons
		// unused.
		for (int i = 0; i < ssxxModules.length; i++) {
			ssxxItems.add(new GridViewItemBean(ssxxModules[i], ssxxIcons[i], null));
		}
		for (int i = 0; i < bsfwModules.length; i++) {
			bsfwItems.add(new GridViewItemBean(bsfwModules[i], bsfwIcons[i], null));
		}
		for (int i = 0; i < sfxcModules.length; i++) {
			sfxcItems.add(new GridViewItemBean(sfxcModules[i], sfxcIcons[i], null));
		}
		for (int i = 0; i < xtszModules.length; i++) {
			xtszItems.add(new GridViewItemBean(xtszModules[i], settingsIcons[i], null));
		}
		// Adapter order fixes page order: index 0 is ssxx, 1 bsfw, 2 sfxc and 3 xtsz.
		pagerAdapters.add(new GridViewAdapter(activity, ssxxItems, handler));
		pagerAdapters.add(new GridViewAdapter(activity, bsfwItems, handler));
		pagerAdapters.add(new GridViewAdapter(activity, sfxcItems, handler));
		pagerAdapters.add(new GridViewAdapter(activity, xtszItems, handler));
		
		switchView = new GridViewSwitchView(activity, pagerAdapters, handler);
		viewPagerLayout.addView(switchView);
	}

	@Override
	protected void onStart() {
		// This runs before super.onStart on every start, so the values in AppConfig are reread
		// each time the activity becomes visible. LoginActivity sizes its banner from the screen width.
		initDeviceInfo();
		super.onStart();
	}

	private void initDeviceInfo() {
		// Kept in the AppConfig singleton so other screens can read the metrics without a Context.
		int screenHeight = IntentUtil.getScreenHeight(this);
		AppConfig.getInstance().setScreenHeight(screenHeight);

		int screenWidth = IntentUtil.getScreenWidth(this);
		AppConfig.getInstance().setScreenWidth(screenWidth);

		int screenDensity = IntentUtil.getScreenDensity(this);
		AppConfig.getInstance().setScreenDensity(screenDensity);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 14:
				// obj arrives as a raw ArrayList; putParcelableArrayListExtra below needs its
				// elements to be Parcelable.
				ArrayList beans = (ArrayList) msg.obj;
				AppLog.info(tag, "beans:"+beans);
				// A null or empty list opens nothing, so the user stays on the main screen.
				if (beans != null && beans.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(activity, NoticeActivity.class);
					intent.putParcelableArrayListExtra("noticeList", beans);
					IntentUtil.start(activity, intent);
					activity.overridePendingTransition(R.anim.activity_open, 0);
				}
				break;
			case 100001:
				// arg1 is the page index; only page 3 shows menuLayout, and an index outside 0 to
				// 3 changes nothing.
				switch (msg.arg1) {
				case 0:
					ssxxRadio.setChecked(true);
					titleView.setText(getString(R.string.ssxx));
					menuLayout.setVisibility(View.GONE);
					break;
				case 1:
					bsfwRadio.setChecked(true);
					titleView.setText(getString(R.string.bsfw));
					menuLayout.setVisibility(View.GONE);
					break;
				case 2:
					sfxcRadio.setChecked(true);
					titleView.setText(getString(R.string.sfxc));
					menuLayout.setVisibility(View.GONE);
					break;
				case 3:
					xtszRadio.setChecked(true);
					titleView.setText(getString(R.string.xtsz));
					menuLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		};
	};


	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back only shows the exit dialog and does not
		// close the screen by itself.
		DialogUtils.showExitDialog(activity);
	}

	//用户登陆广播接收器
	public class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			AppLog.info(tag, "onReceive "+"用户登陆");

			// The bean comes from AppState rather than the intent, since LoginActivity's broadcast
			// intent carries no extras.
			LoginInfoBean loginBean = AppState.getInstance().getLoginInfo();

			AppLog.info(tag, "loginBean:"+loginBean);

			// With no login info (after a log-out), the header goes back to its state before any
			// login. An empty description or id clears its view, but an empty nickname keeps the
			// previous text.
			if (loginBean != null) {
				String id = loginBean.getId();
				String nickname = loginBean.getNickname();
				String description = loginBean.getDescription();
				if (!TextUtils.isEmpty(description)) {
					userView.setText(description);
				}else {
					userView.setText("");
				}
				if (!TextUtils.isEmpty(nickname)) {
					// With an empty nickname the old text remains; if an earlier null-bean
					// broadcast set not_logged_in, that text stays.
					userInfoView.setText(nickname);
				}
				if (!TextUtils.isEmpty(id)) {
					// The id gets a prefix with a full-width colon, so an id of 42 shows as ID：42.
					userIdView.setText("ID："+id);
				}else {
					userIdView.setText("");
				}
			} else {
				userInfoView.setText(R.string.not_logged_in);
				userView.setText("");
				userIdView.setText("");
			}
		}
	}
}
