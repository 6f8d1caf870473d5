/*
 * Handles a click on one grid menu item by matching the item's title against four title arrays
 * read from resources, then starting the activity paired with that position through IntentUtil and
 * passing the title along. The first xtsz entry has two uses: with login info present it runs
 * LogoutAsynTask, which reports through the hosting BaseActivity's common message handling;
 * otherwise it opens LoginActivity. The xtsz entry at index 4 opens AmendPasswordActivity only
 * when logged in. A title matching no entry shows an error toast.
 */
package com.jalvivio.jatax.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalvivio.jatax.AboutActivity;
import com.jalvivio.jatax.AmendPasswordActivity;
import com.jalvivio.jatax.BaseActivity;
import com.jalvivio.jatax.BsdzActivity;
import com.jalvivio.jatax.CalculatorActivity;
import com.jalvivio.jatax.CalendarActivity;
import com.jalvivio.jatax.CheckUpdateActivity;
import com.jalvivio.jatax.FczcActivity;
import com.jalvivio.jatax.FeedBackActivity;
import com.jalvivio.jatax.FphdcxActivity;
import com.jalvivio.jatax.GrfcjyMainActivity;
import com.jalvivio.jatax.InvoiceInfoActivity;
import com.jalvivio.jatax.JHYYActivity;
import com.jalvivio.jatax.LlcxActivity;
import com.jalvivio.jatax.LoginActivity;
import com.jalvivio.jatax.QSCXSearchActivity;
import com.jalvivio.jatax.QyjbxxInfoActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.SSZCActivity;
import com.jalvivio.jatax.SWGGActivity;
import com.jalvivio.jatax.SZZSActivity;
import com.jalvivio.jatax.SystemNoticeActivity;
import com.jalvivio.jatax.SzhdcxActivity;
import com.jalvivio.jatax.TaxMatterQueryActivity;
import com.jalvivio.jatax.ZXYYActivity;
import com.jalvivio.jatax.adapter.GridViewAdapter;
import com.jalvivio.jatax.asynctasks.LogoutAsynTask;
import com.jalvivio.jatax.bean.GridViewItemBean;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;

public class GridMenuClickListener implements View.OnClickListener{

	/**
	 * Used for resources, toasts and activity starts; on the logout path it is cast to
	 * BaseActivity, so it must be one there.
	 */
	private Context context;
	
	/**
	 * Fixed for each listener; its title is read again on every click rather than kept.
	 */
	private GridViewItemBean menuItem;
	/**
	 * Positions in these arrays, not their text, pick the target activity, so reordering a
	 * resource array reroutes the menu. Indexes up to 10, 3, 2 and 4 are read, so a shorter array
	 * throws once a click gets that far down the chain.
	 */
	private String[] ssxxTitles;
	private String[] bsfwTitles;
	private String[] sfxcTitles;
	private String[] xtszTitles;
	
	public GridMenuClickListener(Context context, GridViewItemBean menuItem, GridViewAdapter gridViewAdapter) {
		this.context = context;
		this.menuItem = menuItem;
		loadModuleTitles();
	}

	private void loadModuleTitles() {
		ssxxTitles = context.getResources().getStringArray(R.array.ssxx_module);
		bsfwTitles = context.getResources().getStringArray(R.array.bsfw_module);
		sfxcTitles = context.getResources().getStringArray(R.array.sfxc_module);
		xtszTitles = context.getResources().getStringArray(R.array.xtsz_module);
	}

	@Override
	public void onClick(View v) {
		// The title must not be null, since every branch calls equals on it.
		String title = menuItem.getTitle();
		// This is tested before the chain below, so while logged in the xtsz[0] branch that opens
		// LoginActivity is never reached.
		if(AppState.getInstance().getLoginInfo() != null && title.equals(xtszTitles[0])){
			// 已登录时点击登录项即注销，结果（71）由界面的公共消息处理；注销失败（9，arg1 为错误码）时登录保持
			new LogoutAsynTask(context, new Handler() {
				public void handleMessage(Message msg) {
					// A toast appears only when handleCommonMessage returns false and what is 9.
					// It joins the get_fail text with the text OwnException resolves for arg1.
					if (!((BaseActivity) context).handleCommonMessage(msg, this) && msg.what == 9) {
						ToastUtil.showToast(context, context.getString(R.string.get_fail) + OwnException.resolveMessage(context, msg.arg1, null));
					}
				}
			}).execute();
			return;
		}
		// The first match wins, so a title present in two arrays, or twice in one, always goes to
		// the earliest branch. For example, a bsfw title equal to ssxxTitles[3] opens
		// InvoiceInfoActivity.
		if(title.equals(ssxxTitles[0])){
			IntentUtil.startActivity(context, SWGGActivity.class, title);
		}else if(title.equals(ssxxTitles[1])){
			IntentUtil.startActivity(context, CalendarActivity.class, title);
		}else if(title.equals(ssxxTitles[2])){
			IntentUtil.startActivity(context, LlcxActivity.class, title);
		}else if(title.equals(ssxxTitles[3])){
			IntentUtil.startActivity(context, InvoiceInfoActivity.class, title);
		}else if(title.equals(ssxxTitles[4])){
			IntentUtil.startActivity(context, TaxMatterQueryActivity.class, title);
		}else if(title.equals(ssxxTitles[5])){
			IntentUtil.startActivity(context, BsdzActivity.class, title);
		}else if(title.equals(ssxxTitles[6])){
			IntentUtil.startActivity(context, QyjbxxInfoActivity.class, title);
		}else if(title.equals(ssxxTitles[7])){
			IntentUtil.startActivity(context, SzhdcxActivity.class, title);
		}else if(title.equals(ssxxTitles[8])){
			IntentUtil.startActivity(context, FphdcxActivity.class, title);
		}else if(title.equals(ssxxTitles[9])){
			IntentUtil.startActivity(context, QSCXSearchActivity.class, title);
		}else if(title.equals(ssxxTitles[10])){
			IntentUtil.startActivity(context, SystemNoticeActivity.class, title);
		}
		
		else if(title.equals(bsfwTitles[0])){
			IntentUtil.startActivity(context, ZXYYActivity.class, title);
		}else if(title.equals(bsfwTitles[1])){
			IntentUtil.startActivity(context, JHYYActivity.class, title);
		}else if(title.equals(bsfwTitles[2])){
			IntentUtil.startActivity(context, GrfcjyMainActivity.class, title);
		}else if(title.equals(bsfwTitles[3])){
			IntentUtil.startActivity(context, CalculatorActivity.class, title);
		}
		
		else if(title.equals(sfxcTitles[0])){
			IntentUtil.startActivity(context, SZZSActivity.class, title);
		}else if(title.equals(sfxcTitles[1])){
			IntentUtil.startActivity(context, SSZCActivity.class, title);
		}else if(title.equals(sfxcTitles[2])){
			IntentUtil.startActivity(context, FczcActivity.class, title);
		}
		
		
		else if(title.equals(xtszTitles[0])){
			// Unlike the other entries, LoginActivity is started without the title.
			IntentUtil.startActivity(context, LoginActivity.class);
		}else if(title.equals(xtszTitles[1])){
			IntentUtil.startActivity(context, CheckUpdateActivity.class, title);
		}else if(title.equals(xtszTitles[2])){
			IntentUtil.startActivity(context, FeedBackActivity.class, title);
		}else if(title.equals(xtszTitles[3])){
			IntentUtil.startActivity(context, AboutActivity.class, title);
		}else if(title.equals(xtszTitles[4])){
			// Login state is read at click time, as in the logout test above.
			if(AppState.getInstance().getLoginInfo() == null){
				ToastUtil.showToast(context, "您尚未登录，请先登录");
			}else{
				IntentUtil.startActivity(context, AmendPasswordActivity.class, title);
			}
		}else{
			ToastUtil.showToast(context, "操作错误");
		}
	}
}
