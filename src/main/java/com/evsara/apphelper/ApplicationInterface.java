package com.evsara.apphelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What each game's activity tells the shared code about itself: its keyword and URL scheme, and
 * the selector it shows for a list of choices.
 */
public interface ApplicationInterface {
	public String getAppKeyword();

	public String getAppScheme();

	public void showSelectorTemplet(String notifyText, ArrayList<HashMap<String, Object>> items);
}
