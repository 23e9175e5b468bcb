package com.evsara.apphelper;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFriendMultiListenner;
import com.evsara.snsutils.SNSFriendMultiReqsHelper;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.WeiXinListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSGameHelper implements SNSGameDataListener, SNSFacebookListener, WeiXinListener, SNSApplicationListener {	

	private AppBaseActivity slotsCasino = null;
	private SNSConfigManager mgr2 = null;
	public String loadedGameData = null;
	boolean popupStatus = true;
	
	public void setlastRateTime(){
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	    			final int time = (int) mgr2.getCurrentTime();
	    			mgr2.setNSDefaultInt("kLastRateTime", time);
	    		}
	        });
	}
	
	public int getLastRateTime(){
		int packageType = PackageType.instance().getPackageType();
		
		if(packageType == 7 || packageType == 11 || packageType == 8){
			return (int) mgr2.getCurrentTime();
		}
		
		return mgr2.getNSDefaultInt("kLastRateTime");
	}
	
	public void toRateIt(){
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	    			String link = mgr2.getAppRateLink();
	    			if(link==null || link.length()==0){return;}
	    			mgr2.openURLByBrowser(link);
	    		}
	        });
	}
	
	public void recommendApp(){
		 runOnUIThread(new Runnable()
		{
			public void run() {
				String link = mgr2.getAppRecommendLink();
				if(link==null || link.length()==0){return;}
				mgr2.openURLByBrowser(link);
			}
		});
	}
   
	public void sendMsgtoKakaoFriend(final String fid, final String amsg, final int type){
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	                String message;
	                String image;
	                String templateId;
	                
	                if (type == 1) {
	                    message = "사랑의 하트를 보냅니다~ 어서 게임에 접속해서 귀여운 젤리 친구들을 만나보세요~";
	                    image   = "kakao_sendlife.jpg";
	                    templateId = "3472";
	                }
	                else {
	                    message = amsg;
	                    image   = "kakao_askforlife.jpg";
	                    templateId = "3473";
	                }
	                
	                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postMsgToKakaoFriend", fid,
	                                                  message, image, type, templateId);
	    		}
	        });
	}
		
	public void showWeb(final String url){		
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	    			if (url.contains("jelly_invite_event.php")) {
	    				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showAWebview", url);
	    			}else{
	    				showWebInner(url);
	    			}
	    		}
	        });
		
	}	

	public void showWebInner(final String url){

		LinearLayout layout = new LinearLayout(slotsCasino);
		layout.setGravity(Gravity.TOP);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		DisplayMetrics metrics = new DisplayMetrics();
		slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dimen = metrics.density;
		
		Button btn = new Button(slotsCasino);
		btn.setBackgroundResource(AppBaseActivity.resourceId("R.drawable.pageheader_more"));
		final Dialog dialog = new Dialog(slotsCasino);
        
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		int width = metrics.widthPixels;
		int height= metrics.heightPixels;
		layout.addView(btn,new LinearLayout.LayoutParams(
				   LinearLayout.LayoutParams.FILL_PARENT, (int)(((float)width-20)/15.8f)));
		
		
		WebView view = new WebView(slotsCasino);
		layout.addView(view, new LinearLayout.LayoutParams(
		        		   LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
	    view.getSettings().setSupportZoom(true);
	    view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    view.getSettings().setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		view.loadUrl(url);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		
		// set dialog size
	    WindowManager.LayoutParams lp;
	    Window window = dialog.getWindow();
	    lp = window.getAttributes();
	    Display d = slotsCasino.getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    d.getMetrics(outMetrics);
	    lp.height = (int) (0.90 * outMetrics.heightPixels);
	    lp.width = (int) (1 *outMetrics.widthPixels);
	    
	    window.setAttributes(lp);
		
		dialog.show();
		
	}
	
	public void showAlert(final int tag, final String title, final String des, final String cancel, final String other){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				mgr2.showDialog(title, des, cancel, other, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, final int which) {
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								alertCallback(which == -2, tag);		
							}
						});
					}
					
				});
			}
		});
	}
	
	public void showAlert(final String msg, final String title, final String positive, final String negative, final boolean isTextField){		
		runOnUIThread(new Runnable() {
			
			public void run() {
				DialogInterface.OnClickListener clickListener = null;
				clickListener  = new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						final String text = mgr2.getShowDialogEditTextValue();
						final int i = which;
						runOnGLThread(new Runnable() {
							
							public void run() {
								int code = 0;
								if(i == -3){
									code = 1;
								}
								try {
									alertCallBackNative(code,text);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
					}
				};
				mgr2.showDialog(title, msg, negative , positive, isTextField, clickListener);								
			}
		});

	}
	
	public boolean isKakaoBlocked(){
		int ret = mgr2.getNSDefaultInt("kakaomsgblocked");
		return ret == 1;
	}
	
	public boolean isKakaoBlockedInGame(){
		int ret = mgr2.getNSDefaultInt("kakaoblockedingame");
		return ret == 1;
	}
	
	public boolean isNeedShowKakaoDialog(){
		int ret = mgr2.getNSDefaultInt("showkakaodialog");
		boolean isShow = (ret != 1);
		if(isShow){
			mgr2.setNSDefaultInt("showkakaodialog", 1);
		}
		
		return isShow;
	}
	
	public void logoutKakao(){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
		        int getFriendRelType = 4;
		        
		        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "showLoadingDialog", "로그아웃중 ...");

		        
		        SNSFriendMultiReqsHelper.getHelper().start(0, getFriendRelType, null,
		           2, new SNSFriendMultiListenner() {
		        	public void onRequestFinished(int status, int failedRequestCount, String msg) {
		        		if (status == 0) {
		        			
		        			SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "logoutKakao", new SNSFBFuncCallback() {
							
							@Override
							public void onFuncCompleted(Object result, Object extra) {
								if (result != null) {
		                            closeKakaoLoadingDialog();
		                            getFacebookUid();
		                            
		                            SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
		                            
		                            runOnGLThread(new Runnable() {
		                                @Override
		                                public void run() {
		                                    onKakaoLogoutSeccess();
		                                }
		                            });
		                        } else {
		                            closeKakaoLoadingDialog();
		                        }	
							}
						});
		        		} else {
		                                closeKakaoLoadingDialog();
		                            }
		            }
		        });

		    }
		});
	
	}

	public void RegLogoutKakao(){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
		        int getFriendRelType = 15;
		        
		        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "showLoadingDialog", "로그아웃중 ...");

		        SNSFriendMultiReqsHelper.getHelper().start(0, getFriendRelType, null,
		           2, new SNSFriendMultiListenner() {
		        	public void onRequestFinished(int status, int failedRequestCount, String msg) {
		        		 if (status == 0) {
		        			 
		        			 SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "unregisterKakao", new SNSFBFuncCallback() {
									
									@Override
									public void onFuncCompleted(Object result, Object extra) {
										if (result != null) {
				                            closeKakaoLoadingDialog();
				                            
				                            SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUnregist");
				                            SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLocalData");
				                            exit();
				                         }else{
				                        	 closeKakaoLoadingDialog();
				                         }
										
									}
								});									
		        		 	}else {
		        		 		closeKakaoLoadingDialog();
		        		 	}            
				}
		    });
		  }
		});
	}
	
	public int getSendMsgInterval(String userID, int actionType){
		return SNSFriendMultiReqsHelper.getHelper().getSendMsgInterval(userID, actionType);
	}
		
	public void inviteKakaoFriend(final String fid, final boolean bInvite){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(bInvite){
					showDialog("", "카카오톡 메시지 수신을 거부한 유저입니다.");
					return;
				}
				
				String nickName = SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(fid);
				
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "InviteFriend", fid, nickName, new SNSFBFuncCallback() {
					
					@Override
					public void onFuncCompleted(final Object result, Object extra) {
						if (extra != null) {									
							SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(fid, 3, 30 * 24 * 3600);
						}
						
	                runOnGLThread(new Runnable() {
	                    @Override
	                        public void run() {
	                            onKakaoInviteSend(fid, result != null);
	                    }
	                });						
					}
				}, "3474");
			}
		});
	}	
	
	public void exit(){
		runOnUIThread(new Runnable() {
			
			public void run() {
				slotsCasino.exit();
			}
		});
	}
	
	@Override
	public void kakaoLogoutFinishedFile(){
		kakaoLogoutFinished();			
	}
	
    public void onEnterInvite() {
         runOnUIThread(new Runnable() {
            @Override
                public void run() {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getAppFriends", SNSFriendMultiReqsHelper.getHelper());
                }
         });
    }
    
    public void trackReceiveSystemItem(final String slotName, final String suid, final String itemName, final int itemCount, final int remaining){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveSystemItem", slotName, suid, itemName, itemCount, remaining);
			}
		});
    	
    }
    
    public void trackLevelStart(final String lvlName){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackStartGameStage", lvlName);
			}
		});
    }

    public void trackUseItem(final String itemName){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUseItem", itemName);
			}
		});
    }

    public void trackSendItem(final String suid, final String itemName){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackSendItem", suid, itemName);
			}
		});
    }    

    public void trackReceiveItem(final String suid, final String itemName, final int remaining){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveItem", suid, itemName, remaining);
			}
		});
    }
    
    public void openKakaoNotice(){    	
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showANotice");
			}
		});
    }
    
    public void onEnterWorldMapNode(){    	
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showABanner");
			}
		});
    }
    
    public int getCurrentYear(){
    	return getTodayYear();
    }
    
    public int getCurrentMonth(){
    	return getTodayMonth();
    }
    
    public void setPopupStatus(boolean status){
    	popupStatus = status;
    }
    
    private boolean value = false;
    public boolean isKakaoIAPOffer(){
    	return value;
    }
    
    @Override
    public boolean getKakaoIAPOffer(){
    	int packageType = PackageType.instance().getPackageType();
		
		if(packageType != 10) {return false;}
		
		
		if(mgr2 == null){return false;}
		
		String re = mgr2.getConfigValue("kKakaoIAPOffer");
		if(re == null || re.length() == 0){return false;}
		
		JSONObject json = null;
		try {
			json = new JSONObject(re);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(json == null){return false;}
		long currentTime = getCurrentTime();
		String startDate = json.optString("start");
		String endDate = json.optString("end");
		Date sDate = SNSStringUtil.convertStringToDate(startDate);
		Date eDate = SNSStringUtil.convertStringToDate(endDate);
		
		long sTime = sDate.getTime()/1000;
		long eTime = eDate.getTime()/1000;
		
		value =(sTime <= currentTime && eTime >= currentTime);
		
		
		return value;
		
    }

    
    public void loadGameData(){
    	loadSaveData();
    	setGameData(loadedGameData);
    }
    

		
	public void sendEmail(final String subject, final String content,final String target,final String attachmentFilePath){
		Thread thread = new Thread(){
			@Override
			public void run() {
				 mgr2.sendEmailWithAccessory(subject,content,target,attachmentFilePath);
			}
		};
		thread.start();
	}
	
	public String httpParametersEncode(String targetUrlString, String parameterJsonString) {
		try {
			JSONObject jsonObject = new JSONObject(parameterJsonString);
			JSONArray jsonArray = jsonObject.names();
			if (jsonArray == null) {
				return null;
			}
			
			ArrayList<String> jsonNameArray = new ArrayList<String>();
			for(int i = 0; i < jsonArray.length(); i++){
				String name = jsonArray.optString(i);
				jsonNameArray.add(name);				
			}
			
			Collections.sort(jsonNameArray);
			
			SecretKey secretKey = new SecretKeySpec(targetUrlString.getBytes(), "HmacMD5");
			Mac mac = Mac.getInstance(secretKey.getAlgorithm());
			mac.init(secretKey);						
			
			for (String name : jsonNameArray) {
				String value = jsonObject.optString(name);
				mac.update(value.getBytes());
			}
			
			byte[] digest = mac.doFinal();
			String result = MD5Util.bufferToHex(digest);
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			
			return null;
		}
	}
	
	public int getUserDataCnt(){
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();		
		try {
			int cnt = 1;
			String string = configManager.getSaveDataFromLocalFile();
			if(string == null) {return cnt;}
			
			String gameDataString = configManager.stripHashFromSaveData(string);
			JSONObject extInfo = new JSONObject(gameDataString).optJSONObject("extInfo");
			if(extInfo == null){return cnt;}
			String ret = extInfo.optString("cnt");
			if(ret != null && ret.length() > 0){	
				cnt = Integer.parseInt(ret);			
			}
			return cnt;
		} catch (Exception e) {
			configManager.logException(e);
		}
		
		return 1;

	}
	
	public String getGameDataString(){
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();		
		String gameDataString = "";
		try {
			gameDataString = configManager.getSaveDataFromLocalFile();
			if(gameDataString == null) {
				gameDataString = "";
				return gameDataString;
			};
		} catch (Exception e) {
			configManager.logException(e);
			gameDataString = "";
		}
		return gameDataString;
	}
	
	public void setNSDefaultInt(String key,int value){
		SNSConfigManager.getConfigManager().setNSDefaultInt(key, value);
	}
	
	public int getNSDefaultInt(String key){
		return SNSConfigManager.getConfigManager().getNSDefaultInt(key);
	}
	
	public void setNSDefaultString(String key,String value){
		SNSConfigManager.getConfigManager().setNSDefaultValue(key, value);
	}
	
	public String getNSDefaultString(String key){
		return SNSConfigManager.getConfigManager().getNSDefaultValue(key);
	}
	
	public void bindSNSId(final String previousSnsid,final String previousPlatform){
		runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				bindSNSIdNative(previousSnsid, previousPlatform);
				
			}
		});
	}

	@Override
	public int[] getKeyValuesFromSaveData(String saveData) {
		int [] ret = new int [1];
		ret[0] = 0;
		return ret;
	}
	
	public void setExtraInfoString(String key,String value){
		setExtraInfo(key, value);
	}
	
	public String getExtraInfoString(String key){
		return (String)getExtraInfo(key);
	}
	
	public void setCnt(int cnt){
		setExtraInfo("cnt", cnt);
		saveGame();
	}
	
	
	public String parseSaveStringFromData(String saveData){
		return mgr2.parseSaveStringFromData(saveData);
	}
	
}
