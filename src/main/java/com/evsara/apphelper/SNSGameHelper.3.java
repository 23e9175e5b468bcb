package com.evsara.apphelper;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFeedbackActivity;
import com.evsara.snsutils.SNSFileUtil;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSMiscUtil;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.WeiXinListener;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSGameHelper implements SNSGameDataListener,
		SNSFacebookListener, WeiXinListener, SNSApplicationListener {

	private SNSConfigManager mgr2 = null;

	public String getIAPItemDes(String productID) {
		// 如果配置文件没有读取，读取
		if (iapItemList == null) {
			loadIapItemList();
		}

		// 获取商品名称
		String itemName = iapItemList.optJSONObject(productID).optString(
				"ItemName");

		// An item name outside the fixed set below gives an empty description. Names must match
		// exactly.
		String des = "";
		if (itemName.equals("超级星星")) {
			des = "超级星星可以购买收获加成和水壶道具";
		} else if (itemName.equals("宝石")) {
			des = "宝石可以购买道具";
		} else if (itemName.equals("体力")) {
			des = "体力从5个升级到8个";
		} else if (itemName.equals("钥匙")) {
			des = "购买钥匙可以立即解锁新章节";
		}
		else if (itemName.equals("额外的移动步数")) {
			des = "5步额外的移动步数";
		}
		
		return des;
	}

	@Override
	public String getIAPItemPrice(String productID) {
		// 如果配置文件没有读取，读取
		if (iapItemList == null) {
			loadIapItemList();
		}
		
		// A price from the Google billing helper wins over the local price list whenever it is
		// non-null.
		String local_price = SNSGoogleBillingHelper.getHelper().getItemPrice(productID);
		mgr2.logErrorInfo("getIAPItemPrice(" + productID + "):" + local_price);
		if (local_price != null) {
			return local_price;
		}

		// 获取本地所存的价格
		JSONObject item = iapItemList.optJSONObject(productID);
		if (item == null) {
			return null;
		}
		int price = item.optInt("Price");

		// The local price is shown as one dollar less plus ".99", so a stored Price of 3 displays
		// as "$2.99".
		return "$" + String.valueOf(price - 1) + ".99";
	}

	private JSONObject iapItemList = null;
	private JSONObject extraInfo = null;
	private SplashActivity splashActivity = null;
	private AppBaseActivity slotsCasino = null;

    @Override
    public ArrayList<String> getStoredTransactionIDList() {
    	// Returns null, not an empty list, when extInfo has no "iapList". Entries that are not
    	// objects are skipped, and an entry without "tid" adds an empty string.
    	JSONArray array = extraInfo.optJSONArray("iapList");
    	if (array == null) {
    		return null;
    	}
    	ArrayList<String> tidList = new ArrayList<String>();
    	
    	for (int i = 0; i < array.length(); i++) {
    		JSONObject item = array.optJSONObject(i);
    		if (item != null) {
    			tidList.add(item.optString("tid"));
    		}
    	}
    	
    	return tidList;
    }
    
	@Override
	public void saveGame() {

		// Without extraInfo nothing is saved at all, not even the game data.
		if (extraInfo == null) {
			return;
		}

		
		int cnt = 0;
		String cntStr = extraInfo.optString("cnt");
		if (cntStr != null && cntStr.length() > 0) {
			cnt = Integer.parseInt(cntStr);
		}

		try {
			// A missing, empty or zero "cnt" counts as 1, so the first save stores "2"; a stored
			// "5" becomes "6". The counter is kept as a string, not a number.
			cnt = cnt == 0 ? 1 : cnt;
			extraInfo.put("cnt", "" + (cnt + 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Passing null makes saveGame(String) rebuild the save string through exportToString.
		saveGame(null);
	}

	private void setSaveId(int id) {
		String strid = "" + id;
		mgr2.setCurrentSaveId(strid);
	}

	public void saveGame(String saveStr) {
		// A hash is added only when neither the first nor the third character is '|'; a string
		// with '|' in either place is written as given. A non-null saveStr must have at least one
		// character, and at least three unless it starts with '|', or charAt throws.
		if (saveStr != null && saveStr.charAt(0) != '|' && saveStr.charAt(2) != '|') {
			saveStr = mgr2.addHashToSaveData(saveStr);
		}

		mgr2.logErrorInfo("save game now");

		// A null argument means the save string is rebuilt from the current game state. If that
		// also yields null or an empty string, the file is not touched.
		if (saveStr == null) {
			saveStr = exportToString();
		}

		if (saveStr != null && saveStr.length() > 0) {
			saveToLocalFile(saveStr);
		}
	}

	public void facebookLogin() {
		SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "login");
	}

	public void facebookLogout() {
		// Logout runs on the UI thread and signs out of both Facebook helpers in turn.
		Runnable runLogout = new Runnable() {

			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "logout");
				SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper", "logout");
			}
		};

		runOnUIThread(runLogout);
	}
	
	public void publishFeedToFriendCircle(){
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishFeedToFriendCircle");
	}

	public boolean isWeixinConnected() {
		Boolean result = (Boolean) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "hasConnected");
		// A null result from the plugin call counts as not connected; the count getters below
		// treat null as 0 in the same way.
		return result != null ? result : false;
	}

	public int getWeixinInviteCount() {
		Integer ret = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"getTodayInviteCount");
		return ret != null ? ret : 0;
	}

	public int getWeixinPublishNoteStatus() {
		Integer ret = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"getTodayPublishCount");
		return ret != null ? ret : 0;
	}

	public void weixinOpen() {
		Integer result = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"weixinOpen");
	}

	public void weixinInviteFriends() {
		Integer result = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"inviteFriend");
	}

	public void weixinAddFriend() {
		Log.i("helper", "helper weixinAddFriend");
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"addFriend");
	}

	public void weixinPublishNote() {
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"publishNote", null);
	}

	public void weixinPublishNoteFeed(String feed) {
		Log.i("helper", "helper weixinPublishNoteFeed = " + feed);
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"publishNote", feed);
	}

	public void weixinUnlimitLife() {
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "unlimitLife");
	}

	public void weixinPublishNoteFeed() {
		// Despite its name, this overload calls the plugin's "weixinOpen" and sends no feed.
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"weixinOpen");
	}

	public boolean ifGotFacebookConnectPrize() {
		Boolean prized = (Boolean) SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper",
				"ifGotFacebookConnectPrize");
		return prized != null && prized;
	}

	public boolean isFacebookLoggedIn() {
		if ("ko".equals(getLanguageCode())) {
			return (Boolean) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
		} else if ("zh".equals(getLanguageCode())) {
			return false;
		}
		Boolean ret = (Boolean) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "isLoggedIn");
		if (ret != null && ret) {
			return true;
		}
		Boolean ret2 = (Boolean) SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper", "isLoggedIn");
		return ret2 != null && ret2;
	}

	/* 流水线分类游戏数据域 */
	public String gameDataFieldStr() {
		// Only the farmwar, icecream and farmfree packages use "gameData"; every other package
		// uses "data".
		return "farmwar".equals(PackageType.instance().getPackageAppKeyword())
				|| "icecream".equals(PackageType.instance().getPackageAppKeyword())
				|| "farmfree".equals(PackageType.instance().getPackageAppKeyword())
				? "gameData" : "data";
	}

	@Override
	public String exportToString() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String saveStr = null;

		try {
			saveStr = getGameData();
		} catch (Exception e) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord("SNSGameHelper_line_1317"+e.toString());
				SNSFeedbackActivity.getHelper().sendErrorMessage(
						e.toString() + "SNSGameHelper_line_1318="
								+ saveStr);
			}
		}

		// When the game data is empty or fails validation, no string is built and null is
		// returned. saveGame then writes nothing, so save.dat keeps its previous content.
		if (saveStr == null || saveStr.length() == 0 || !isGameDataValid(saveStr)) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord("SNSGameHelper_line_1320");
				SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_1320");
			}
			return null;
		}

		JSONObject result = new JSONObject();
		try {
			result.put("extInfo", this.extraInfo);
			// The key for the game data depends on the package keyword. It must match the key that
			// the loading side expects for this package.
			result.put(gameDataFieldStr(), saveStr);
		} catch (Exception e) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord("SNSGameHelper_line_1330"+e.toString());
				SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_1330"+e.toString());
			}
			manager.logException(e);
		}

		saveStr = result.toString();
		
		// The hash is computed over the whole JSON text, including extInfo, so the result must not
		// be changed after this step.
		saveStr = manager.addHashToSaveData(saveStr);
		return saveStr;
	}

	@Override
	public String exportToString1() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String saveStr = getGameData();
		if (saveStr == null || saveStr.length() == 0) {
			return null;
		}

		// When kFacebookLoginFlag is 0, the exported data carries goldbar set to -1. If saveStr is
		// not valid JSON, it is kept unchanged.
		if (manager.getNSDefaultInt("kFacebookLoginFlag") == 0) {
			try {
				JSONObject jo = new JSONObject(saveStr);
				jo.put("goldbar", -1);
				saveStr = jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject result = new JSONObject();
		try {
			// This variant always uses "gameData" whatever gameDataFieldStr returns, and skips
			// isGameDataValid.
			result.put("gameData", saveStr);
			result.put("extInfo", this.extraInfo);
		} catch (Exception e) {
			manager.logException(e);
		}

		saveStr = result.toString();
		saveStr = manager.addHashToSaveData(saveStr);
		return saveStr;
	}

	@Override
	public boolean importFromString(String saveStr) {
		// The imported string is written to save.dat as given, with no hash or validity check.
		return this.saveToLocalFile(saveStr);
	}

	public boolean saveToLocalFile(String saveStr, String filename) {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		try {
			OutputStream os = manager.getContext().openFileOutput(filename,
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(os, saveStr);
			os.close();
			return true;
		} catch (Exception e) {
			manager.logException(e);
			return false;
		}
	}

	@Override
	public boolean saveToLocalFile(String saveStr)
	{
		SNSConfigManager manager = SNSConfigManager.getConfigManager();
		try {
			// MODE_PRIVATE replaces save.dat completely on each write. Any failure returns false
			// after logging.
			OutputStream os = manager.getContext().openFileOutput("save.dat",
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(os, saveStr);
			os.close();
			return true;
		} catch (Exception e) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord(e.toString() +"saveStr="
						+ saveStr);
				SNSFeedbackActivity.getHelper().sendErrorMessage(
						e.toString() + "SNSGameHelper_line_1398=" + saveStr);
			}
			manager.logException(e);
			return false;
		}
	}

	@Override
	public String loadSaveFileData() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String data = null;
		try {
			FileInputStream is = manager.getContext()
					.openFileInput("save.dat");
			data = SNSFileUtil.readTextFromInputStream(is);
			is.close();
		} catch (Exception e) {
			manager.logException(e);
		}
		// Returns null when save.dat is missing or cannot be read.
		return data;
	}
	
	public String getErrorFileRecord() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String data = null;
		try {
			FileInputStream is = manager.getContext()
					.openFileInput("errorrecord.dat");
			data = SNSFileUtil.readTextFromInputStream(is);
			is.close();
		} catch (Exception e) {
			manager.logException(e);
		}
		return data;
	}
	
	public void setErrorFileRecord(String errorstr)
	{
		SNSConfigManager manager = SNSConfigManager.getConfigManager();
		try {
			// Each call overwrites errorrecord.dat, so only the latest error text is kept.
			OutputStream os = manager.getContext().openFileOutput("errorrecord.dat",
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(os, errorstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		SNSServerHelper.getHelper().onActivityResult(requestCode, resultCode, data);
	}
	
	public void onDestroy() {
		// Pending purchase handling is finished first, then the server helper is destroyed, and
		// the native side is torn down last.
		this.onBuyIAPItemFinished();
		SNSServerHelper.getHelper().onDestroy();
        this.onDestroyNative();
	}

	@Override
	public int getServerKey() {
		return this.getServerKey(splashActivity);
	}
	
	public void buyGooglePlayItem(String productId) {
		SNSGoogleBillingHelper.getHelper().buyItem((String) productId);
	}

	
	/** 一些依赖于 configManager 模块提供的方法（项目特定） **/

	/**
	 * 读取配置中的整型值
	 * 
	 * @param key
	 * @return 返回key 对应的值
	 */
	public int getConfigInt(String key) {
		return SNSConfigManager.getConfigManager().getConfigInt(key);
	}

	public String getConfigString(String key) {
		return mgr2.getConfigValue(key);
	}

	/**
	 * 设置整型数据 
	 * 
	 * @param key
	 * @param value
	 */
	public void setConfigInt(String key, int value) {
		SNSConfigManager.getConfigManager().setConfigInt(key, value);
	}


	/**
	 * 获取当前用户的ID
	 * 
	 * @return 返回当前用户ID
	 */
	public String getCurrentUserID() {
		return SNSConfigManager.getConfigManager().getCurrentUserID();
	}
	
	public int getCurrentUserID2() {
		// The current user ID must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		return Integer.valueOf(SNSConfigManager.getConfigManager().getCurrentUserID());
	}
	
	public String getLocalizedString(String id) {
		return mgr2.getLocalizedString(id, id);
	}
	
	@Override
	public String getUID() {
		return getUIDNative();
	}
	
	@Override
	public String getUserName() {
		return getUserNameNative();
	}
	
	@Override
	public int getUserIcon() {
		return getUserIconNative();
	}

	@Override
	public String getResolutionDir() {
		return getResolutionDirNative();
	}

	@Override
	public void purchaseAlipay(String productId) {
		purchaseAlipayNative(productId);
	}
	
	@Override
	public void updateWorldMapUI() {
		this.updateWorldMapUINative();
	}
	
	@Override
	public void updateWorldMapNodeUI(final String param) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				SNSGameHelper.this.updateWorldMapNodeUINative(param);
			}
		};
		
		// The native node update runs on the GL thread, not on the caller's thread.
		this.slotsCasino.runOnGLThread(task);
	}
	
	public String getLocalMacAddress() {
		return mgr2.getLocalMacAddress();
	}

	public void showRatingHint()
	{
		SNSConfigManager.getConfigManager().showRatingHint();
	}

	public void writeEmailToSupport() {
		// 韩国包打开网页版客服页面，其他包发送邮件
		if (PackageType.instance().getPackageType() == 10){
			Runnable runn = new Runnable() {
				
				@Override
				public void run() {
					String kakaoId = mgr2.getNSDefaultValue("kakaouid");
					String kakaoNickName = mgr2.getNSDefaultValue("kakaoname");
					int gold = mgr2.getGameDataListener().getGameResource(2);
					int level = (int)mgr2.getGameDataListener().getGameResource(4);
					
					String data = "?kakao_id=" + kakaoId +
							"&device=" + SNSMiscUtil.getDeviceModel() +
							"&nickname=" + kakaoNickName +
							"&gold=" + gold +
							"&level=" + level;
					String url = "http://static.studio.example/jellymania/html/faq.php" + data;
					mgr2.openURLByBrowser(url);
				}
			}; 
			runOnUIThread(runn);
		}else{
			Thread thread = new Thread(){
				public void run() {
					SNSConfigManager.getConfigManager().writeEmailToSupport();
				}
			};
			
			thread.start();
		}
	}
	
	/**
	 * 获取最后一次退出游戏时间
	 * 
	 * @return 返回最后一次退出游戏时间
	 */
	public int getLastExitTime() {
		return mgr2.getNSDefaultInt("kLastExitTime");
	}

	///////////////////////////////////////读取游戏相关信息////////////////////////////////////

	// 获取游戏版本号
	public String getClientVersion() {
		return mgr2.getPackageVersion();
	}

	// 获取当前时间
	public long getCurrentTime() {
		return mgr2.getCurrentTime();
	}

	// 获取当前小时的数字
	public int getCurrentHour() {
		return mgr2.getCurrentHour();
	}
	
	public int getCurrentHour(int arg){
		return mgr2.getCurrentHour(arg);
	}
	//当前分钟的数字
	public int getCurrentMinute() {
		return mgr2.getCurrentMinute();
	}
	
	public int getCurrentMinute(int arg){
		return mgr2.getCurrentMinute(arg);
	}
	
	//当前秒钟
	public int getCurrentSecond() {
		return mgr2.getCurrentSecond();
	}
	
	// 获取当前日期
	public int getTodayDate() {
		return mgr2.getTodayDate();
	}

	public int getCurDayUseTime(int arg) {
	return mgr2.getTodayDate(arg);
	}

	
	// 获取今年
	public int getTodayYear() {
		return mgr2.getTodayYear();
	}

	// 获取今天
	public int getTodayDay() {
		return mgr2.getTodayDay();
	}
	
	public int getTodayDay(int arg){
		return mgr2.getTodayDay(arg);
	}

	// 获取本月
	public int getTodayMonth() {
		return mgr2.getTodayMonth();
	}

	//当前星期几
	public int getCurrentWeekDay() {
		return mgr2.getCurrentWeekDay();
	}

	/**
	 * 获取当前的运行平台的类型
	 * 
	 * @return 返回该数值
	 */
	public int getPlatformType() {
		return SNSConfigManager.PLATFORM_CURRENT;
	}
	
	public String getLanguagePath() {		
		if ((PackageType.instance().getPackageType() == 4)
				|| (PackageType.instance().getPackageType() == 16)
				|| (PackageType.instance().getPackageType() == 2)
				|| (PackageType.instance().getPackageType() == 6)
				|| (PackageType.instance().getPackageType() == 9)
				|| (PackageType.instance().getPackageType() == 19)
				|| (PackageType.instance().getPackageType() == 24)
				|| (PackageType.instance().getPackageType() == 25) 
				|| (PackageType.instance().getPackageType() == 26) 
				|| (PackageType.instance().getPackageType() == 27) 
				|| (PackageType.instance().getPackageType() == 28) 
				|| (PackageType.instance().getPackageType() == 30) 
				|| (PackageType.instance().getPackageType() == 31) 
				|| (PackageType.instance().getPackageType() == 32)) {
			return "zh-Hans";
		} else if ((PackageType.instance().getPackageType() == 3)) {
			return "zh-Hant";
		} else if ((PackageType.instance().getPackageType() == 10)) {
			return "ko";
		} else if ((PackageType.instance().getPackageType() == 12)) {
			return "th";
		}else if((PackageType.instance().getPackageType() == 23)){
			return "zh-Hans";
		}else {
			return "en";
		}
	}

	// 根据包类型获取语言类型
	@Override
	public String getLanguageCode() {
		// 中文包
		if ((PackageType.instance().getPackageType() == 4)
				|| (PackageType.instance().getPackageType() == 16)
				|| (PackageType.instance().getPackageType() == 2)
				|| (PackageType.instance().getPackageType() == 3)
				|| (PackageType.instance().getPackageType() == 6)
				|| (PackageType.instance().getPackageType() == 9)) {
			return "zh";
			// 韩国
		} else if ((PackageType.instance().getPackageType() == 10)) {
			return "ko";
		}else if ((PackageType.instance().getPackageType() == 12)) {
			return "th";
		}else if ((PackageType.instance().getPackageType() == 23)
				|| (PackageType.instance().getPackageType() == 27)
				|| (PackageType.instance().getPackageType() == 28)
				|| (PackageType.instance().getPackageType() == 30)
				|| (PackageType.instance().getPackageType() == 31)
				|| (PackageType.instance().getPackageType() == 32)
				|| (PackageType.instance().getPackageType() == 24)
				|| (PackageType.instance().getPackageType() == 25)
				|| (PackageType.instance().getPackageType() == 26)){
			return "zh-Hans";
		}else if (PackageType.instance().getPackageAppKeyword().equals("tetrisbattle") && PackageType.instance().getPackageType() == 1){
			// Only the tetrisbattle build of package type 1 follows the device locale, in
			// Locale.toString form such as "en_US".
			return Locale.getDefault().toString();
		}else {
			return "en";
		}
	}

	// 获取当前设备的型号
	public String getDeviceModel() {
		return Cocos2dxHelper.getDeviceModel();
	}

	/**
	 * 获取设备的宽度
	 * 
	 * @return 返回当前设备宽度
	 */
	public int getDeviceWidth() {
		// The width is the default display's width in pixels, read through slotsCasino's window
		// manager.
		DisplayMetrics dm = new DisplayMetrics();
		slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
