package com.evsara.apphelper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import com.evsara.snsutils.SNSActivityOparationsHelper;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSClassCaller;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFeedbackActivity;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSlocaitonHelper;
import com.evsara.snsutils.WeiXinListener;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game and Java plugins. Plugins are reached by class name through
 * SNSConfigManager.callPluginMethod, with "getHelper" as the accessor. UI work is posted with
 * runOnUIThread, and results go back to the game through runOnGLThread.
 */
public final class SNSGameHelper  implements SNSGameDataListener,SNSFacebookListener,WeiXinListener,SNSApplicationListener
{

    private AppBaseActivity slotsCasino = null;


    
    /**
     * Platform 15 routes interstitials through AggregationHelper, and all others through
     * VideoAdHelper, as in videoBtnCanShow.
     */
    public void showChaPingAd() {
    	Log.i("zhang","zhang showChaPingAd");
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if(SNSConfigManager.PLATFORM_CURRENT==15)
				{
				    SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "showChaPingAd");					
				}
				else
				{
			        SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "showChaPingAd");			
				}
			}
		});      
    }
    public void showMoreGames() {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
			    SNSConfigManager.callPluginMethod("MoreGameHelper", "getHelper", "showMoreGame");		
			}
		});      
    }
    /**
     * Platform 15 asks AggregationHelper and platform 14 always answers false. Every other
     * platform asks VideoAdHelper.
     */
    public boolean videoBtnCanShow() {
        Boolean canShow = false;
        if(SNSConfigManager.PLATFORM_CURRENT == 15)
        {
            canShow =  (Boolean)SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "videoBtnCanShow");
        }
        else if(SNSConfigManager.PLATFORM_CURRENT != 14)
        {
            canShow =  (Boolean)SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "videoBtnCanShow");
        }
        return canShow;
    }

    @Override
    public void postNewCrossGameCountChangedNotification()
    {
    	// Notifications into native code are posted to the GL thread rather than run on the
    	// calling thread.
    	runOnGLThread(new Runnable() {
    		@Override
    		public void run() 
    		{
    			postNewCrossGameCountChangedNotificationNative();
    		}
    	});
    }

    public void show2DBCode(final String pContent)
    {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSZBarHelper", "getHelper", "show2DBCode",pContent);		
			}
		});
    }
    public void scan2DBCode()
    {
    	runOnUIThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			SNSConfigManager.callPluginMethod("SNSZBarHelper", "getHelper", "scan2DBCode");		
    		}
    	});
    }

    /**
     * Runs on the caller's thread and reaches SNSZBarViewActivity by class name through
     * SNSClassCaller.
     */
    public String get2DBSprite(String pFileName)
    {
    	return (String)SNSClassCaller.callStaticMethod("com.evsara.snsutils.SNSZBarViewActivity", "getZbPath",pFileName);
    }
    

    public void sendFeedback()
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
		        // The intent is built from this helper's activity, and getHelper() is used to
		        // start it.
		        Intent mIntent = new Intent(getActivity(), SNSFeedbackActivity.class);
		        SNSGameHelper.getHelper().getActivity().startActivity(mIntent);
			}
		});
    }

    public void petSendFeedback()
    {
        runOnUIThread(new Runnable() {

                @Override
                public void run() {
                	Log.i("zhang","zhang snsgamehelper sendFeedback pet startActivity");
                    Intent mIntent = new Intent(getActivity(), SNSFeedbackActivity.class);
                    SNSGameHelper.getHelper().getActivity().startActivity(mIntent);
                }
            });
    }

    public void sendFeedback(final String content)
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().sendFeedbackHttp(content);		
			}
		});
    }
    
    public void updateLocation()
    {
    	SNSlocaitonHelper.getHelper().updateLocation();
    }
    public void stopUpdateLocation()
    {
    	SNSlocaitonHelper.getHelper().stopUpdateLocation();
    }
    public String getCurrentLanguage()
    {
    	return SNSConfigManager.getConfigManager().getCurrentLanguage();
    }

    public void queryFeedback(final String adviseID)
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().queryFeedback(adviseID);				
			}
		});
    }



    public void getActivityList()
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSActivityOparationsHelper.getHelper().activityListCallback();				
			}
		});
    }



    public void getSystemMessageData(final int startID,final int len,final int chatServerID,final int chatLocalID,final int saveID)
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().querySystemMsg( startID, len, chatServerID, chatLocalID, saveID);
			}
		});
    }

    /**
     * SNSFeedbackActivity takes jsonData before isBestReward, so the argument order differs from
     * this method's signature.
     */
    public void syncSmashRewards(final int itemID,final int itemNum,final int isBestReward,final String jsonData)
    {
    	Log.i("zhang","zhang snsgmaehhelper syncSmashReward");
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().syncSmashReward(itemID,itemNum,jsonData,isBestReward);
			}
		});
    }
    public void querySmashRewards()
    {
    	runOnUIThread(new Runnable() {

			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().querySmashRewards();			
			}
		});
    }

    public String getOriginCountryCode()
    {
    	return SNSConfigManager.getConfigManager().getOriginalCountryCode();
    }
	
	/**
	 * The match is case-sensitive, so "MI 8" gives true and "Redmi Note" gives false.
	 */
	public boolean whetherXiaoMi()
	{
		return Build.MODEL.contains("MI");
	}

    public void getMyWeiXinRedData(final int getMyWeiXinRed,final int expireBoxTime, final int issure)
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			SNSActivityOparationsHelper.getHelper().queryRedBoxExpireSaveId(getMyWeiXinRed, expireBoxTime, issure);
    		}
    	});	
    }
    public void weixinPublishUuid(final String uuid, final String title)
    {    	
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			// The leading int is 0 here and 1 in sendWeixinMessageToFriend, which call
    			// different plugin methods.
    			SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishAppLinkNew", 0, uuid, title);
    		}
    	});	
    }

    public void getFriendWeiXinRedData(final String uuid, final int issure)
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			SNSActivityOparationsHelper.getHelper().receiveRedBoxSaveIdCallback( uuid,  issure);
    		}
    	});
    }
    public void sendErrorMessage()
    {
        String sendString = SNSGameHelper.getHelper().getErrorFileRecord();
        // Records of two characters or fewer are not sent.
        if(sendString!=null && sendString.length()>2)
            SNSFeedbackActivity.getHelper().sendErrorMessage(sendString);
    }

    public void saveDocumentJson(String jsonString)
    {
        SNSConfigManager.getConfigManager().saveDocumentJson(jsonString);
    }

    public String readDocumentJson()
    {
        return SNSConfigManager.getConfigManager().readDocumentJson();
    }
    
    
    /**
     * Limits error reports to one per window. The timestamp is stored only when this returns true,
     * so refused calls do not push the window back.
     */
    private boolean whetherSendErrorMessage()
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	
		String strTime = mgr.getNSDefaultValue("sendErrorTime");
		// A missing, empty or unparseable stored value leaves lastTime at 0, so the first check
		// after install passes.
		if(strTime==null || strTime.length()==0)
			strTime ="0";
		long lastTime = 0;
		try{
			lastTime = Long.parseLong(strTime);
		}catch (Exception e){}
		long currentTime = mgr.getCurrentTime();
		// 3600*12 = 43200 units of getCurrentTime. The test is strictly greater, so a gap of
		// exactly 43200 is refused.
		if(currentTime - lastTime > 3600*12)//超过12小时才发一次；
		{
			mgr.setNSDefaultValue("sendErrorTime", currentTime+"");
			return true; 
		}
		return false;
    }
    public boolean isNetworkEnabled()
    {
    	return SNSConfigManager.getConfigManager().isNetworkAvailable(slotsCasino);
    }
    
   

    /**
     * The methods from here to buyGroupPruchaseItem call SNSFeedbackActivity on the caller's
     * thread instead of posting to the UI thread.
     */
    public void requestHelpOrderCar(int saveID, int helpType, int helpCount,int isReward, int reqID)
    {
    	SNSFeedbackActivity.getHelper().requestHelpOrderCar(saveID, helpType, helpCount, isReward, reqID);
    }

    public void helpOrderCar(int whoID,int lvlOrder,int isReward, int lvlParker,int reqID, int saveID, String nickName)
    {
    	Log.i("zhang","zhang helpOrderCar tarSaveID 1= " + lvlOrder);
    	SNSFeedbackActivity.getHelper().helpOrderCar(whoID, lvlOrder, isReward, lvlParker, reqID, saveID, nickName);
    }
    public void queryHelpsOrderCar(String helpID, int isReward)
    {
	    SNSFeedbackActivity.getHelper().queryHelpsOrderCar(helpID, isReward);
    }
    
    public void syncGGLReward(final int itemID,final int itemNum,final String jsonData,final int isBestReward)
    {
    	SNSFeedbackActivity.getHelper().syncGGLReward(itemID, itemNum, jsonData, isBestReward);
    }
    
    public void queryGGLList()
    {
    	SNSFeedbackActivity.getHelper().queryGGLList();
    }

    public void queryGroupPurchaseList(String startString)
    {
    	SNSFeedbackActivity.getHelper().queryGroupPurchaseList(startString);
    }

    public void buyGroupPruchaseItem(int buyID, int saveID)
    {
    	SNSFeedbackActivity.getHelper().buyGroupPruchaseItem(buyID, saveID);
    }
    
    
    public void petQueryFeedback(final String adviseID)
    {
    	SNSFeedbackActivity.getHelper().petQueryFeedbackHttp(adviseID);
    }

    public void writeEmail(String strLog)
    {
		SNSConfigManager.getConfigManager().writeEmailToSupport(strLog);
    }
    public void sendWeixinMessageToFriend(String title)
    {
    	SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishAppLink",1,title);
    }
    public void shareMessageToWeibo(String title)
    {
    	SNSConfigManager.callPluginMethod("SNSSinaWeiboHelper", "getHelper", "shareMessageToWeibo",title);
    }

    public void publishInviteCodeFeedToFacebook(final String code)
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    		}
    	});
    }
    
    public void weixinLogin()
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "login");
    		}
    	});
    }
    
    public boolean weixinisLogin()
    {
        Boolean result = (Boolean)SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "islogin");
        // A null plugin result is reported as not logged in.
        if(result==null)
           result = false;
    	return result;
    }
    
    public void wixinSendAppLink(final String title,final String url, final int reqID)
    {
    	runOnUIThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "wixinSendAppLink",title,url,new SNSFBFuncCallback(){

					@Override
					public void onFuncCompleted(Object arg0, Object arg1) {
						// The plugin's first callback argument is an Integer result, reported
						// under the caller's reqID.
						Integer integer = (Integer)arg0;
		    			processFuncCallback(reqID, integer);
					}});		
    		}
    	});
    }

    public String getDownloadLink()
    {
        return SNSConfigManager.getConfigManager().getDownloadLink();
    }

    /**
     * Entry point for calls from the game that carry a JSON object. The integer "func" picks the
     * action. Only case 104 returns a value. Every other case, malformed JSON and an unknown code
     * all return null. Most cases post their work and return before it runs.
     */
    public String doJavaFunction(final String jsonValue)
    {
        try {
            final JSONObject fobj = new JSONObject(jsonValue);
            // optInt yields 0 when "func" is missing or not a number, and no case matches 0, so
            // such input does nothing.
            switch(fobj.optInt("func"))
            {
                case 100:
                    final String name = fobj.optString("name");
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            // Interstitials are requested only while the config value
                            // kCloseSpotAdAndroid is 0. Every listed provider is then asked in
                            // turn.
                            if(SNSConfigManager.getConfigManager().getConfigInt("kCloseSpotAdAndroid") == 0) {
                                SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showInterstitialAd", name);
                                SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showInterstitialAd");
                                SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showSpotAd");
                                SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "showInterstitialAd");
                                SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "showInterstitialAd");
                            }
                        }
                    });
                    break;
                case 101:
                    runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // All five providers are asked to show a video, each with its own
                            // callback. Every callback hops to the GL thread before reporting
                            // under the same "reqId", so the game may get more than one result for
                            // one request.
                            SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // ThinkMobile and AdMob report a String here. Only
                                            // "rewarded" maps to 0; any other text maps to -1.
                                            String res = (String)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res.equals("rewarded") ? 0 : -1);
                                        }
                                    });
                                }
                            });

                            SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            String res = (String)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res.equals("rewarded") ? 0 : -1);
                                        }
                                    });
                                }
                            });

                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // YouMi, Oppo and Tencent report an Integer, which
                                            // goes to the game unchanged.
                                            Integer res = (Integer)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res);
                                        }
                                    });
                                }
                            });

                            SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Integer res = (Integer)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res);
                                        }
                                    });
                                }
                            });
                            SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Integer res = (Integer)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    break;
                case 102:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showOfferWall");
                        }
                    });
                    break;
                case 103:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showBanner");
                        }
                    });
                    break;
                case 104:
                    // This case runs on the caller's thread because its value is returned
                    // directly. The Float is truncated, so 12.7 points gives "12", and a null
                    // result gives "0".
                    Float points = (Float)SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "qureyPoints");
                    return String.valueOf(points!=null ? points.intValue() : 0);
                    
                case 105:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "spendPoints", fobj.optInt("points"));
                        }
                    });
                    break;
                case 106:
                    // The "hours" key feeds the lvlOrder argument. helpCount 1, areaCode 86400 and
                    // creditValue 10 are fixed values for every request of this kind.
                    int saveID = fobj.optInt("saveid");
                    int lvlOrder = fobj.optInt("hours");
                    final String nick = fobj.optString("nick");
                    final String strType = fobj.optString("name");
                    int helpCount = 1;
                    int areaCode = 86400;
                    int creditValue = 10;
                    SNSFeedbackActivity.createHelpOprWithsaveID(saveID, nick, strType, lvlOrder, helpCount, areaCode, creditValue, new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(Object result, Object callBackID)
                        {
                            final String uuid = (String)result;
                            runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    int reqId = fobj.optInt("reqId");
                                    // The flag is 1 with the uuid when one came back, and 0 with a
                                    // null uuid otherwise.
                                    processFuncCallbackISS(reqId, uuid!=null ? 1 : 0, uuid);
                                }
                            });
                        }
                    });
                    break;
                case 107:
                    SNSFeedbackActivity.queryHelpOprWithUUID(fobj.optString("uuid"), new SNSFBFuncCallback() {

                        @Override
                        public void onFuncCompleted(Object result, Object other)
                        {
                            final String strJSON = (String)result;
                            runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    int reqId = fobj.optInt("reqId");
                                    // As in case 106, the flag is 1 only when a JSON string came
                                    // back.
                                    processFuncCallbackIIV(reqId, strJSON!=null ? 1 : 0, strJSON);
                                }
                            });
                        }
                    });
                    break;
                case 108:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            // With an "image" path, the background and the image are combined,
                            // saved to the gallery and shared by content URI. With an empty
                            // "image", only the title and url text are shared.
                            String imagePath = fobj.optString("image");
                            String subject = fobj.optString("title");
                            String content = fobj.optString("url");
                            String bkpath = fobj.optString("bkimage");
                            if(imagePath.length() > 0) {
                                Intent msg = new Intent(Intent.ACTION_SEND);
                                Bitmap bk;
                                // A path starting with "assets" is read from the APK. substring(7)
                                // drops the 7 characters of "assets/", so "assets/share/bg.png"
                                // opens "share/bg.png".
                                if(bkpath.startsWith("assets"))
                                    bk = getImageFromAssetsFile(bkpath.substring(7));
                                else
                                    bk = BitmapFactory.decodeFile(bkpath);
                                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                                Bitmap fg = drawImageToImage(bk, bm);
                                // Every image share adds a new entry to the device gallery.
                                String shotImageInGallery = MediaStore.Images.Media.insertImage(slotsCasino.getContentResolver(), fg, "screenshot", "screenshot");
                                // When the gallery insert returns null, nothing is shared and the
                                // game is not told.
                                if (null == shotImageInGallery) {
                                } else {
                                    // shotImageInGallery 为图片在相册中的地址，比如：content://media/external/images/media/2270
                                    msg.putExtra(Intent.EXTRA_STREAM, Uri.parse(shotImageInGallery));
                                    msg.putExtra(Intent.EXTRA_SUBJECT, subject); // 分享内容的标题
                                    msg.putExtra(Intent.EXTRA_TEXT, content); // 分享的附加文字
                                    msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    msg.setType("image/*");
                                    slotsCasino.startActivity(Intent.createChooser(msg, "分享到"));
                                }
                            }
                            else {
                                Intent msg = new Intent(Intent.ACTION_SEND);
                                msg.putExtra(Intent.EXTRA_SUBJECT, subject);
                                msg.putExtra(Intent.EXTRA_TEXT, content);
                                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                msg.setType("text/plain");
                                slotsCasino.startActivity(Intent.createChooser(msg, "分享到"));
                            }
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        AssetManager am = slotsCasino.getResources().getAssets();
        Bitmap image = null;
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }
    
    
}
