package com.evsara.apphelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSLoadItemsRequest;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.TopNoticeHelper;
import com.evsara.snsutils.WeiXinListener;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

// Members used here but declared elsewhere in the class:
//   public int getExtraInfoInt(String key)
//   public void setExtraInfoInt(String key, int value)
//   public int getGameResource(int index)
//   public void onAddFreeCoins(int amount)
//   public String getLanguageCode()
//   public void runOnUIThread(Runnable runnable)
//   public boolean getFacebookMessages(boolean flag)
public final class SNSGameHelper implements SNSGameDataListener, SNSFacebookListener, WeiXinListener, SNSApplicationListener {

	private AppBaseActivity 	slotsCasino = null;
	private SplashActivity splashActivity = null;
	private JSONObject      extraInfo = null;
	private JSONObject		m_remoteMachines = null;
	private SNSConfigManager mgr2 = null;
	Handler prizeHandler = new Handler();
	
	int m_popupShown = 0;

	public int getDeviceHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		// Requires slotsCasino to be set.
		slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	return dm.heightPixels ;
	}

	public int getTotalPayment(){
		return getExtraInfoInt("totalPay");
	}

	private String pendingParam = null;

	public void openDownloadLink(){
		Thread dl = new Thread("openDownloadLink"){
			public void run() {
				mgr2.openDownloadLink();
			}
		};
		dl.start();
	}

	public void showEmailLinkPrize(){
		// prizeHandler posts to the looper of the thread that built this helper, so the prize
		// shows 2 seconds later on that thread.
		prizeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SNSServerHelper.getHelper().showEmailLinkPrize();
			}
		}, 2000);
	}

	public boolean showPopupOfferOfType(String offerType) {
		return SNSServerHelper.getHelper().showPopupOfferOfType(offerType);
	}
	
	public void showRandomPopupOffer() {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
                // Debug builds show the offer every time. Otherwise it shows at most once per
                // calendar day, tracked by kChartboostPopTime.
                if (SNSConfigManager.DEBUG_MODE) {
					SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper","showPopupOffer");
                } else {
                    SNSConfigManager configManager = SNSConfigManager.getConfigManager();
                    int lastDate = configManager
                            .getNSDefaultInt("kChartboostPopTime");
                    int today = configManager.getTodayDate();
                    if (today != lastDate) {
						SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper","showPopupOffer");
                        configManager.setNSDefaultInt(
                                "kChartboostPopTime", today);
                    }
                }
			}
		});		
	}
	public void showSpin5PopupOffer() {
		String orderlist = mgr2.getConfigValue("kPopupOfferSpin5List");
		// Falls back to the general offer list when no spin-5 list is configured.
		if (orderlist == null || orderlist.length() == 0) {
            orderlist = mgr2.getConfigValue("kPopupOfferList");
		}
		if (orderlist == null || orderlist.length() == 0)
			return;
		
		String[] offerList = orderlist.split(",");
		// Math.random() is below 1, so idx stays within 0 to length-1.
		int idx = (int)(offerList.length * Math.random());
		
		showPopupOfferOfType(offerList[idx]);
	}
	
	public void showPopupOffer() { 
		PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("colorsweet");
		// Cross-game notices are shown alongside the offer rotation, not in place of it.
		if (TopNoticeHelper.helper().getCrossGameCount() > 0) {
			slotsCasino.runOnUiThread(new Runnable() {
		        public void run() {
		        	slotsCasino.showPopupNotice();
		        }
		    });
		}
		String orderlist = mgr2
                .getConfigValue("kPopupOfferList");
        if (orderlist == null || orderlist.length() == 0)
            return;
        String[] offerList = orderlist.split(",");

        // try each offer at most once, starting after the last one shown
        for (int trys = 0; trys < offerList.length && m_popupShown < offerList.length; ++trys) {
            String popupItem = offerList[m_popupShown];
            m_popupShown++;
            if (m_popupShown >= offerList.length)
                m_popupShown = 0;

            if (showPopupOfferOfType(popupItem))
                break;
        }
	}
	
	public void showNotices() {
		// Either cross-game or ordinary notices are enough to show the popup.
		if (TopNoticeHelper.helper().getCrossGameCount() > 0 || TopNoticeHelper.helper().getNoticeCount() > 0) {
			slotsCasino.runOnUiThread(new Runnable() {
		        public void run() {
		            slotsCasino.showPopupNotice();
		        }
		    });
		    return;
		}
	}

	public String getReportPath(){
		return mgr2.getReportPath();
	}

	public String getRemoteFolderPath(){
		return mgr2.getItemImagePath();
	}

	public String getRemoteFilePath(String fileName){
		return getRemoteFolderPath() + "/" + fileName;
	}

	public String getRemoteSubFolderFilePath(String folder_name, String fileName){
		return getRemoteFolderPath() + "/" + folder_name + "/" + fileName;
	}
	
	public boolean isAssetsFileExist(String file){
		int idx;
		mgr2.logErrorInfo("-------file=-----" + file);
		if (file == null || file.length() == 0)
			return false;
		// Paths under /data/ are checked on the file system, not in the APK assets.
		if (file.startsWith("/data/")) {
	        File f = new File(file);
	        return f.exists();
	    } else {
			// AssetManager paths are relative to the assets root, so everything up to and
			// including "assets/" (7 characters) is cut. "x/assets/img/a.png" becomes "img/a.png".
			idx = file.indexOf("assets/");
			if (idx > -1) {
				file = file.substring(idx + 7);
			}
			
			try {
				Context c = slotsCasino;
	            AssetManager amgr = c.getAssets();
	            // open throws when the asset is absent, which is how a missing file is reported.
	            amgr.open(file);
	            return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;       
	        }
	    }
	}
	

	public boolean isRemoteFileExists(String fileName){
		File f;

		// fileName must be non-empty. A relative name is resolved under the remote image folder.
		if (fileName.charAt(0) != '/')
			f = new File(getRemoteFilePath(fileName));
		else
			f = new File(fileName);
		mgr2.logErrorInfo(fileName + ":" + (f.exists() ? "exist!" : "no exist!"));
		if (!f.exists())
			return false;
		// The remotefilenames table is keyed by bare file name, so an absolute path is cut to its
		// last segment before lookup.
		if (fileName.charAt(0) == '/')
			fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		return isRemoteFileLoaded(fileName);
	}

	boolean isRemoteMachineFileLoaded(String machineId, int fmtVer) {
		if (m_remoteMachines == null || machineId == null)
			return false;
		if (!m_remoteMachines.has(machineId))
			return false;

		JSONObject machine = m_remoteMachines.optJSONObject(machineId);
		if (machine == null)
			return false;
		String fileName = machine.optString("RemoteFile");
		// Names shorter than 3 characters count as no remote file.
		if (fileName == null || fileName.length() < 3)
			return false;
		fileName = getRemoteFilePath(fileName);

		File f = new File(fileName);
		if (!f.exists())
			return false;

		// A required version of 0 or less skips the format check.
		if (fmtVer <= 0)
			return true;

		// FormatVer must parse as an integer. A parse failure propagates to isRemoteFileLoaded,
		// whose catch turns it into false.
		int remoteFmtVer = Integer.parseInt(machine.optString("FormatVer"));
		return (remoteFmtVer >= fmtVer);
	}

	/**
	 * True only if the file is listed in the remotefilenames raw resource and its machine's remote
	 * file exists with at least the listed minFormatVer.
	 */
	boolean isRemoteFileLoaded(String fileName) {
		try {
			 SNSConfigManager configManager = SNSConfigManager.getConfigManager();
			 int ifileid = configManager.getResourceID("remotefilenames", "raw");
			 InputStream ins =  configManager.getContext().getResources().openRawResource(ifileid);
			 if (ins == null)
				 return false;
			 InputStreamReader in = new InputStreamReader(ins, "UTF-8");

			JSONObject jsObj = CSVReader.readCSVFileIntoDictionary(in, ',');
			JSONObject item = jsObj.optJSONObject(fileName);
			if (item == null)
				return false;

			String machineId = item.optString("MachineID");
			int fmtVer = Integer.parseInt(item.optString("minFormatVer"));

			ins.close();
			in.close();

			return isRemoteMachineFileLoaded(machineId, fmtVer);

		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any read or parse failure counts as not loaded.
		return false;
	}
	
	public boolean checkDailyBonus()	{
		int today = getExtraInfoInt("kSlotDailyBonusDate");
		int date = mgr2.getTodayDate();
		
		if (today != date) {
			// The date is stored before the dialog appears, so the bonus is offered once per day
			// even if the dialog is dismissed.
			setExtraInfoInt("kSlotDailyBonusDate", date);
			
			int totalMoney = getTotalPayment();
			
			int count = 500;

			// Tiers rise, so the last matching line wins. A totalPay of 5000 passes 900 and 4900
			// but not 9900, giving 3000.
			if (totalMoney >= 900) count = 1000;
			if (totalMoney >= 4900) count = 3000;
			if (totalMoney >= 9900) count = 5000;
			if (totalMoney >= 29000) count = 10000;
			if (totalMoney >= 49000) count = 15000;
			if (totalMoney >= 99000) count = 20000;
			if (totalMoney >= 149000) count = 25000;
			if (totalMoney >= 199000) count = 30000;
			if (totalMoney >= 249000) count = 35000;
			if (totalMoney >= 299000) count = 40000;
			
			if (mgr2.getPackageID().indexOf("slotsvegas") >= 0) {
				// slotsvegas packages scale the bonus by game resource 4
				int resource = getGameResource(4);
				
				// Integer division steps the multiplier every 5 units of the resource. Resource 12
				// gives 12/5+1 = 3, so 3000 becomes 9000; resources 0 to 4 leave the count
				// unchanged.
				count = count * (resource / 5 + 1);
			}
			
			final int coins = count; 
			SNSDialogListener listener = new SNSDialogListener(){

				@Override
				public void onButtonClick(int buttonIndex) {
					// Only button 0 credits the coins; the dialog has just the one "ok" button.
					if (buttonIndex == 0) {
						onAddFreeCoins(coins);
					}
				}
				
			};
			
			SNSConfigManager.getConfigManager().showAlertDialog(
					 "System Message",
					 String.format("To thank you for having made purchases from the in-game store, we are giving you %s bonus coins. Come back tomorrow to collect this bonus again. The more purchases you make, the higher your daily bonus will be.", coins),
					 new String[]{"ok"},
					 listener
					 );
			
			return true;
		}
		
		return false;
	}

	public void openURL(final String url){
		// The browser is launched off the calling thread.
		pendingParam = url;
		new Thread(){
			@Override
			public void run() {
				mgr2.openURLByBrowser(pendingParam);
			}
		}.start();
	}

	public void showTinyMobi(){
		new Thread(){
			@Override
			public void run() {
			}
		}.start();
	}
	
	public void onBackPressed(){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (slotsCasino != null)
					slotsCasino.onBackPressed();
			}
		});
	}

//////////////////////////////////////////////////////
//////////////////////////////////////////////////////
/////////////////  WeiXin
//////////////////////////////////////////////////////
//////////////////////////////////////////////////////
	@Override
	public Bitmap getNativeThumbBitmap(String nativePath) {
		
		Log.i("morrow", "morrow getNativeThumbBitmap = " + nativePath);
		if (nativePath.equals("weixin-feed-thumb.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_feed_thumb"));
		} else if (nativePath.equals("weixin-invite-icon.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_invite_icon"));
		} else if (nativePath.equals("weixin-passlevel-thumb.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel_thumb"));
		} else if (nativePath.equals("weixin-passlevel.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel"));
		} else if (nativePath.equals("weixin-addfrd-icon.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_addfrd_icon"));
		} else {
			return null;
		}
	}

	@Override
	public String getGameConfigParam(int param) {
		
		if (param == 1) {
			return "GPA";
		} else if (param == 2) {
			// channel id chosen by package type, then by platform
			if(PackageType.instance().getPackageType() == 10) {
				return "80";
			} else if (PackageType.instance().getPackageType() == 12) {
				return "65";
			} else if (PackageType.instance().getPackageType() == 18) {
				return "66";
			} else if (PackageType.instance().getPackageType() == 19) {
				return "67";
			} else if (PackageType.instance().getPackageType() == 22) {
				return "68";
			} else if (PackageType.instance().getPackageType() == 23 
					||PackageType.instance().getPackageType() == 27
					||PackageType.instance().getPackageType() == 28 
					||PackageType.instance().getPackageType() == 30
					||PackageType.instance().getPackageType() == 31
					||PackageType.instance().getPackageType() == 32) {
				return "0";
			} else if (PackageType.instance().getPackageType() == 24
					||PackageType.instance().getPackageType() == 25
					||PackageType.instance().getPackageType() == 26) {
				return "0";
			} else if(SNSConfigManager.PLATFORM_CURRENT == 1) {
				return "30";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 2) {
				return "41";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 4) {
					return "60";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 7) {
				return "62";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 8) {
				return "63";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 9) {
				return "64";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 3 || SNSConfigManager.PLATFORM_CURRENT == 6) {
				// For platforms 3 and 6 the value comes from the billing plugin and may be null.
				return (String) SNSConfigManager.callPluginMethod("SNSMMBillingHelper",  "getHelper", "getSubAppIDByChannelId");
			} else  if (SNSConfigManager.PLATFORM_CURRENT == 10) {
				return "52";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 0) {
				if (PackageType.instance().getPackageType() == 3) {
					return "1";
				}
				return "20";
			} else if (SNSConfigManager.PLATFORM_CURRENT == 5) {
				return "61";
			}
			return "20";
		} else if (param == 3)	{
			return (String) readManifestMeta("APP_APPSCHEME");
		} else if (param == 6)	{
			String gameName = (String) readManifestMeta("APP_KEYWORD");
			// Only the "jellymania" keyword gives "1"; this comparison is case-sensitive.
			if (gameName.equals("jellymania"))
				return "1";
			return "0";
		} else if (param == 5)	{
			return (String) readManifestMeta("APP_KEYWORD");
		} else if (param == 4)	{
			return "1";
		} else if (param == 7)	{
			return "jigsaw_journey_us";
		} 
		
		return null;
	}
	
	@Override
	public String getGoogleLicenseKey() {
		int idx = 12;
		// Keywords are matched case-sensitively except "cookingqueen". Unlisted keywords pick an
		// index from the package type, defaulting to 1.
		if ("fruitsplash".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 3;
		} else if ("Jigsaw".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 6;
		} else if ("farmwar".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 7;
		} else if ("icecream".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 8;
			if (PackageType.instance().getPackageType() == 22)
				idx = 10;
		} else if ("restaurant".equals(PackageType.instance().getPackageAppKeyword()))
			idx = 11;
		else if (PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("cookingqueen"))
			idx = 13;
		else if ("farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 9;
		} else if ("petgarden".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 12;
		} else {
			idx = 1;
			if (PackageType.instance().getPackageType() == 3) {
				idx = 2;
			} else if (PackageType.instance().getPackageType() == 10) {
				idx = 4;
			} else if (PackageType.instance().getPackageType() == 12) {
				idx = 5;
			} else {
				idx = 1;
			}
		}
		return SNSGLKey.getInstance().getGoogleLicenseKey(idx);
	}

	public void showFreeGamesOffer(){
		Log.d("","SNSServerHelper.getHelper().showPopupOfferOfType");
		SNSServerHelper.getHelper().showPopupOfferOfType("metaps");
	}
	
	public int getPackageType() {
		return PackageType.instance().getPackageType();
	}
	
	public int getSkipIAPCount(){
		return extraInfo.optInt("iapSkipCount");
	}
	
	public String getFacebookUsername() {
		// Korean users get the Kakao name stored in defaults instead of the plugin's Facebook
		// name.
		if ("ko".equals(getLanguageCode())) {
			return mgr2.getNSDefaultValue("kakaoname"); 
		}
		String fbName = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFacebookName");
		// A null plugin result becomes "" so callers never get null.
		return fbName == null ? "" : fbName;
	}

	public String getFacebookIcon(String pic) {
		if ("ko".equals(getLanguageCode())) {
			String kakaouid = pic;
			// Without an explicit uid, the stored Kakao uid is used.
			if (kakaouid == null) {
				kakaouid = mgr2.getNSDefaultValue("kakaouid");
			}
			return (String)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getKakaoIconPath", kakaouid);
		}
		String fbIcon = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFacebookIconLocal");
		return fbIcon == null ? "" : fbIcon;
	}

	public String getFacebookUid() {
		if ("ko".equals(getLanguageCode())) {
			String uid = mgr2.getNSDefaultValue("kakaouid");
			// A missing or empty Kakao uid is returned as "".
			if (uid == null || uid.length() ==0)
				return "";
			return uid;
		}
		String fbId = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFacebookUid");
		return fbId == null ? "" : fbId;
	}



	/**
	 * Uses the splash activity when the main activity is not set yet. Returns null if the package
	 * lookup fails.
	 */
	public Object readManifestMeta(String key) {
		Context act = slotsCasino;
        if (act == null) {
            if (splashActivity != null) act = splashActivity;
        }
		try {
			 ApplicationInfo ai = act.getPackageManager().getApplicationInfo(
					 act.getPackageName(), PackageManager.GET_META_DATA);
			 Bundle bundle = ai.metaData;
			 
			 return bundle.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public int getTopFarmCurAPIVersion() {
		// The meta-data entry must exist and hold an integer, or the unboxing cast throws.
		return (Integer)readManifestMeta("TOPFARM_CURRENT_APIVER");
	}

	@Override
	public void showFaceBookInviteFriendsList(
			String fbId,
			ArrayList<HashMap<String, Object>> fbFriends,
			SNSFBFriendListListener listener,
			Object object
            ){
		
		slotsCasino.showFaceBookInviteFriendsList(fbId, fbFriends, listener, object);
	}

    private boolean isGameLoaded = false;
    
    public void onGameLoadCompleted() {
    	if(PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("restaurant") 
    			|| PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("cookingqueen")) {
    		TopNoticeHelper.helper().addRestaurantNotice();
    	}
    	// Load completion is handled on the UI thread. isGameLoaded and the loading view change
    	// only there.
    	slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
                isGameLoaded = true;
                SNSLoadItemsRequest.getSNSLoadItemsRequest().start(SNSGameHelper.this);
                getFacebookMessages(true);
                slotsCasino.removeLoadingView();
				// This handler is created on the UI thread, so notices and banners run there 1
				// second after the loading view is removed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showNotices();
						// Every ad plugin is asked to show a banner; only plugins present in the
						// build respond.
						if(SNSConfigManager.s_hasBanner) {
							SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "showBanner");
							SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "showBanner");
							SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showBanner");
							SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showBanner");
						}									
					}
				}, 1000);
                
            }
        });
    }
}
