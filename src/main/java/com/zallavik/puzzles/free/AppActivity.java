/*
 * Game entry activity that fills the base class's resource id fields with this package's generated
 * R values, then starts ad loading. It also supplies the URL scheme and keyword the base class
 * asks for, choosing the scheme by the game's language code.
 */
package com.zallavik.puzzles.free;

import android.os.Bundle;

import com.evsara.apphelper.AppBaseActivity;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSThinkMobileHelper;

public class AppActivity extends AppBaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Runs before super.onCreate, so the resource ids are already set when the base onCreate
		// executes.
		initResource();

		super.onCreate(savedInstanceState);

		SNSThinkMobileHelper.getHelper().loadAds();
		SNSThinkMobileHelper.getHelper().setContext(this);
	}

	private void initResource() {
		r_string_appname = R.string.app_name;
		r_drawable_icon = R.drawable.icon;
		r_layout_fb_list_users = R.layout.fb_list_users;
		r_drawable_close = R.drawable.close;
		r_id_button_close = R.id.button_close;
        r_id_fb_listView = R.id.fb_listView;
        R_id_FB_USER_ItemImage = R.id.FB_USER_ItemImage;
        R_layout_fb_list_items = R.layout.fb_list_items;
        R_id_FB_USER_ItemTitle = R.id.FB_USER_ItemTitle;
        R_id_FB_USER_ItemText = R.id.FB_USER_ItemText;
        R_id_button_send = R.id.button_send;
        R_id_FB_USER_CheckBox1 = R.id.FB_USER_CheckBox1;

		R_layout_activity_splash = R.layout.activity_splash;
		R_menu_activity_splash = R.menu.activity_splash;
	}

	@Override
	public String getAppScheme() {
		// Language code "zh" selects the separate scheme. Any other code gets the default.
		if (SNSGameHelper.getHelper().getLanguageCode().equals("zh")) {
			return "toptetrisbattlecn";
		}
		return "toptetrisbattle";
	}

	@Override
	public String getAppKeyword() {
		return "tetrisbattle";
	}
}
