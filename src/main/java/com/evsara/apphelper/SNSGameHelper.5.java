package com.evsara.apphelper;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFeedbackActivity;
import com.evsara.snsutils.SNSFriendMultiListenner;
import com.evsara.snsutils.SNSFriendMultiReqsHelper;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.WeiXinListener;
import java.io.File;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game and the plugin helpers. Plugins are reached by class and method name
 * through callPluginMethod, and results go back to native code on the GL thread.
 */
public final class SNSGameHelper implements SNSGameDataListener, SNSFacebookListener, WeiXinListener, SNSApplicationListener {
    private AppBaseActivity slotsCasino = null; //AppBaseActivity
    private SplashActivity splashActivity = null;
    private JSONObject iapItemList = null;
    private SNSConfigManager mgr2 = null;
    private boolean isGameLoaded = false;//游戏是否完全加载
    /**
     * Both Handlers bind to the Looper of the thread that builds this helper, so construction must
     * happen on a thread with a Looper. Work posted to them runs on that thread.
     */
    Handler postHandle = new Handler();
    boolean shouldExit = false;

    @Override
    public boolean isGameLoaded() {
        return isGameLoaded;
    }

    @Override
    public JSONObject getIAPItems() {
        return iapItemList;
    }

    public int onAppstoreEnter() {
        // Only platform 5 requests the pay config, one second after entry. The return value is
        // always 0.
        if (SNSConfigManager.PLATFORM_CURRENT == 5) {
            postHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "requestConfig");
                }
            }, 1000);
        }
        return 0;
    }

    /**
     * Both thread hops need slotsCasino to be set; before that they throw.
     */
    @Override
    public void runOnGLThread(Runnable r) {
        slotsCasino.runOnGLThread(r);
    }

    @Override
    public void runOnUIThread(Runnable r) {
        this.slotsCasino.runOnUiThread(r);
    }


    public boolean showMinigame() {
        // Package types 5 and 15 always show the minigame. Otherwise the stored flag decides, and
        // any nonzero value means shown.
        if (PackageType.instance().getPackageType() == 5 || PackageType.instance().getPackageType() == 15) {
            return true;
        }
        return mgr2.getNSDefaultInt("showMiniGame") == 0 ? false : true;
    }

    public long convertStringDateTo1970Sec(String dateStr) {
        Date date = SNSStringUtil.convertStringToDate(dateStr);
        long res = 0;
        if (date != null) {
            res = date.getTime();
        }
        return res;
    }

    public long convertStringDateTo1970SecWithGMT(String dateStr) {
        Date date = SNSStringUtil.convertStringToDate(dateStr);
        long res = 0;
        if (date != null) {
            res = date.getTime();
        }
        return res;
    }

    public String getFBNameWithId(String uid) {
        // Korean-language users get their name from the Kakao friend list instead of the
        // WeiXinHelper plugin.
        if ("ko".equals(getLanguageCode())) {
            return SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(uid);
        }

        String fbname = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFBNameWithId", uid);
        // A null from the plugin becomes "" so callers never see null.
        return fbname == null ? "" : fbname;
    }

    public boolean postRequest(final int requestId, final int type, final String data, final int status) {
        SNSConfigManager.getConfigManager().logErrorInfo("postRequest will be called, type is " + type);
        return SNSFriendMultiReqsHelper.getHelper().start(requestId, type, data, status, new SNSFriendMultiListenner() {
            @Override
            public void onRequestFinished(final int errCode, final int reqId, final String decDataStr) {
                if (type == 4) {
                    //关闭加载框
                    closeKakaoLoadingDialog();
                    if (shouldExit) {
                        // The uid is read before the logout data is cleared, so the renamed save
                        // carries the uid of the account being left.
                        String prevUid = getFacebookUid();
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
                        // The game is saved before the rename, so the per-account copy holds the
                        // latest state.
                        saveGame();
                        File newfile = new File(slotsCasino.getFilesDir(), "save.dat");
                        if (newfile.exists()) {
                            // The current save is kept as "save.dat" plus the previous uid. A
                            // fresh save.dat then starts for the next login.
                            newfile.renameTo(new File(slotsCasino.getFilesDir(), "save.dat" + prevUid));
                        }
                        // On this logout-and-exit path the native onRequestFinished callback is
                        // never reached.
                        exit();
                        return;
                    }
                } else if (type == 14) {
                    //关闭加载框
                    closeKakaoLoadingDialog();
                } else if (type == 15) {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLocalData");
                    // Type 15 always clears local data and exits without reporting to native code.
                    exit();

                    return;
                }

                // All other results, including type 4 without shouldExit, are reported to native
                // code on the GL thread.
                slotsCasino.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("onRequestFinished", "type:" + type + " reqId:" + reqId + " decDataStr:" + decDataStr);
                        onRequestFinishedNative(errCode, reqId, decDataStr);
                    }
                });

            }
        });
    }

    Handler handler = new Handler();

    /**
     * Dismissal is posted to the handler's thread, not run inline on the caller's thread.
     */
    private void closeKakaoLoadingDialog() {
        //关闭加载框
        handler.post(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "dismissLoadingDialog");

            }
        });
    }

    public void trackTutorial(final int step) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackTutorial", step);
            }
        });
    }

    public void trackBuyBooster(final String name, final int cost, final String location, final int count, final int totalCount) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The Korean path sends every booster field. The other path sends only name and
                // cost.
                if ("ko".equals(getLanguageCode())) {
                    SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackBuyBooster", name, cost, location, count, totalCount);
                } else {
                    SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackBuyBooster", name, cost);
                }
            }
        });
    }

    public void trackLevelFinish(final String level, final boolean complete, final int score, final int star) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Every level result goes to both trackers.
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLevelFinish", level, complete);
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackGameOver", level, complete, score, star);
            }
        });
    }

    public void trackLoginFb(final String gender, final String dob) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginFb", gender, dob);
            }
        });
    }

    public void trackPurchase(final String item, final double price) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The price is cut to a whole number before sending, so 4.99 is sent as "4".
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackPurchase", item, String.valueOf((int) price));
            }
        });
    }

    public void trackLoginSuccess() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginSuccess");
            }
        });
    }

    public void publishWeiXinCustomerFeed(String imgePath) {
        final String param = imgePath;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishCustomerFeed", param);
            }
        });
    }

    public void clockRewardNote() {
        int hour = mgr2.getCurrentHour();
        int min  = mgr2.getCurrentMinute();
        int sec  = mgr2.getCurrentSecond();

        int nextTimer = 0;
        String message = "";
        if (hour >= 12 && hour < 18) {
            // Seconds until 18:00:00 today. For example, at 14:30:20 this gives 3*3600 + 29*60 +
            // 40 = 12580, which is 3h29m40s. A seconds value of 0 adds a full 60, so the total
            // still lands exactly on the hour.
            nextTimer = (18-1-hour)*60*60+(60-1-min)*60 +(60-sec);
            message = mgr2.getLocalizedString("time_attack2", "\uc824\ub9ac\ub9e4\ub2c8\uc544 \ud0c0\uc784 \uc774\ubca4\ud2b8! \uc9c0\uae08\ubd80\ud130 2\uc2dc\uac04 \ub3d9\uc548 5\ubc88 \ud50c\ub808\uc774 \ud558\uba74 \ub7ed\ud0a4 \ubcf4\ub108\uc2a4 \ud2f0\ucf13 100% \uc9c0\uae09!");
        } else {
            if (hour < 12) {
                // Before noon the target is 12:00:00 today, with the same minute and second carry
                // as above.
                nextTimer = (12-1-hour)*60*60+(60-1-min)*60 +(60-sec);
            } else {
                // From 18:00 onward the target is noon of the next day, written as hour 36. For
                // example, at 20:00:00 this gives 15*3600 + 59*60 + 60 = 57600, which is 16 hours.
                nextTimer = (36-1-hour)*60*60+(60-1-min)*60 +(60-sec);
            }
            message = mgr2.getLocalizedString("time_attack1", "\uc9c0\uae08\ubd80\ud130 2\uc2dc\uac04! \uc824\ub9ac\ub9e4\ub2c8\uc544 \ud0c0\uc784 \uc774\ubca4\ud2b8~~  2\uc2dc\uac04 \ub3d9\uc548 5\ubc88 \ud50c\ub808\uc774 \ud558\uba74 \uc544\uc774\ud15c 100% \uc9c0\uae09!");
        }

        AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, message, nextTimer, 3);
    }

    public void freeSpinNote() {
        Date date = new Date(System.currentTimeMillis());
        String text = SNSConfigManager.getConfigManager().getLocalizedString("daily_bonus", "Your daily spin is ready! Try your luck now!");
        int secondElpased = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
        int targetSeconds = 8 * 60 * 60;
        // Seconds until 08:00 local time. At 09:00:00 this is 28800 - 32400 = -3600, and adding a
        // day makes it 82800. At exactly 08:00:00 it stays 0 and the reminder is scheduled with no
        // delay.
        int secondsUntilNextAlarm = targetSeconds - secondElpased;
        if (secondsUntilNextAlarm < 0)
            secondsUntilNextAlarm += 24 * 60 * 60;
        AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, text, secondsUntilNextAlarm, 1);
    }


    public void livesRefillNote(final int delaySeconds) {
        // Without the main activity no refill reminder is scheduled.
        if (slotsCasino == null) {
            return;
        }
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
                String text = mgr2.getLocalizedString("lives_refilled", "Lives have been refilled. Come on! Let's play! ");
                AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, text, delaySeconds, 2);
            }
        });
    }

    public void connectToFacebook() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Korean-language users log in through Kakao, and onFacebookLoginFinished runs
                // only for a non-null result. Everyone else starts both Facebook helper logins.
                if ("ko".equals(getLanguageCode())) {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "loginKakao", new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(Object result, Object data) {
                            if (result != null)
                                onFacebookLoginFinished();
                        }
                    });
                } else {
                    SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "login");
                    SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper", "login", slotsCasino);
                }
            }
        });
    }

    //邀请好友
    public void fbInvite() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbInvite();
            }
        });

    }

    public void fbInvitewithuid(final String uid) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbInviteWithUid(uid, new SNSFBFuncCallback() {
                    @Override
                    public void onFuncCompleted(Object obj, Object info) {
                        // The invite result reaches the game only when the plugin reports a
                        // non-null result.
                        if (obj != null) {
                            String[] selectedFriendsIDs = uid.split(",");
                            if (selectedFriendsIDs != null) {
                                slotsCasino.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processFacebookInviteCallback();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    public void fbAskForLife() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbAskForLife();
            }
        });
    }

    public void sendLifeToFriend(final int reqId, final String uid) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbSendLife(uid, new SNSFBFuncCallback() {
                    @Override
                    public void onFuncCompleted(Object obj, Object info) {
                        if (obj != null) {
                            // uid may hold several comma-separated ids. Each one gets its send
                            // interval set to 1 before the game is notified.
                            String[] selectedFriendsIDs = uid.split(",");
                            if (selectedFriendsIDs != null) {
                                for (int i = 0; i < selectedFriendsIDs.length; i++) {
                                    SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(selectedFriendsIDs[i], 1);
                                }
                                slotsCasino.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The farmfree package gets a callback that carries the
                                        // request id; other packages use the generic one.
                                        if ("farmfree".equals(PackageType.instance().getPackageAppKeyword()))  {
                                            processCallbackFunc0(reqId);
                                        } else {
                                            processSendLifeCallback();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

            }
        });
    }

    public boolean getFacebookMessages(boolean value) {
        boolean readfromKaKao = false;
        if ("ko".equals(getLanguageCode())) {
            readfromKaKao = SNSFriendMultiReqsHelper.getHelper().getKakaoMsgs();
        } else {
            // The flag is inverted: passing true keeps message fetching running. The Korean path
            // ignores it.
            SNSFriendMultiReqsHelper.getHelper().stopGetMsgs(!value);
            readfromKaKao = SNSFriendMultiReqsHelper.getHelper().getFBMsgs();
        }
        return readfromKaKao;
    }

    public int facebookFrdCount() {
        return SNSFriendMultiReqsHelper.getHelper().getFBFrdCount();
    }

    public void deleteAppRequest(final String requestId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void publicFBPassLevel(final String level, final String score, final int star) {
        if ("ko".equals(SNSConfigManager.getConfigManager().getGameDataListener().getLanguageCode())) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    boolean loggedin = (Boolean) (SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin"));
                    if (loggedin == false) {
                        // When not logged in, the story post is sent from the login callback
                        // whatever the login result.
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "loginKakao", new SNSFBFuncCallback() {
                            @Override
                            public void onFuncCompleted(Object result, Object data) {
                                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory", String.format("\uc557\uc2f8~~ %s\ub808\ubca8\uc5d0\uc11c %s\uc810 \ud68d\ub4dd! %d \uc2a4\ud0c0 \ub2ec\uc131!!!", level, score, star),
                                        "kakao_levelpass.jpg", "game complete");
                            }
                        });
                    } else {
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory", String.format("\uc557\uc2f8~~ %s\ub808\ubca8\uc5d0\uc11c %s\uc810 \ud68d\ub4dd! %d \uc2a4\ud0c0 \ub2ec\uc131!!!", level, score, star),
                                "kakao_levelpass.jpg", "game complete");
                    }
                }
            });

        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Boolean bSuccess = (Boolean)SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "isLoggedIn");
                    // A null login state ends the share silently, with no dialog shown.
                    if (bSuccess == null) {
                        return;
                    }
                    boolean loggedin = bSuccess;
                    if (loggedin) {
                        String url = SNSConfigManager.getConfigManager().getSystemInfoValue("kFacebookRequestLink") + "swf/feedjellys/jelly1.png";
                        "farmwar".equals(PackageType.instance().getPackageAppKeyword());
                        if (!"farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
                            "colorsweet".equals(PackageType.instance().getPackageAppKeyword());
                        }
                    } else {
                        SNSConfigManager.getConfigManager().showAlertDialog("Facebook", "You need to login Facebook to share this level!", new String[]{"No", "Yes"}, new SNSDialogListener() {
                            @Override
                            public void onButtonClick(int atButtonIndex) {
                                // Index 1 is "Yes" and index 0 is "No"; "No" and any other index
                                // do nothing.
                                switch (atButtonIndex) {
                                    case 1: {
                                        // The login callback is registered before login starts, so
                                        // it is in place when login completes. It then shares only
                                        // level and score, not star.
                                        SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "setLoginCallback", new SNSFBFuncCallback() {
                                            @Override
                                            public void onFuncCompleted(Object obj, Object info) {
                                                SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "publicFBPassLevel", level, score);
                                            }
                                        });
                                        SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "login");
                                    }
                                    break;

                                    case 0:
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 无限体力
     *
     * @return 是否还有无限体力
     */
    public boolean showUnlimitLife() {
        Log.d("showUnlimitLife", "showUnlimitLife called");
        return SNSFriendMultiReqsHelper.getHelper().showUnlimitLife();
    }

    public int getChristmasEndTime() {
        return SNSFriendMultiReqsHelper.getHelper().getChristmasEndTime();
    }

    public boolean isInChristmas() {
        return SNSFriendMultiReqsHelper.getHelper().isInChristmas();
    }

    public void addFBMsgCheckTimes(final String uidstr, final String typestr) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().addFBMsgCheckTimes(uidstr, typestr);
            }
        });
    }

    public void keyBackClickedInRootLayer() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                slotsCasino.onBackPressed();
            }
        });
    }

    public String getApkPath() {
        // Falls back to the splash activity while the main activity is not yet set.
        Activity curActivity = slotsCasino == null ? splashActivity : slotsCasino;
        String apkPath = curActivity.getApplicationInfo().sourceDir;
        File file = new File(apkPath);
        // A missing APK file yields "" rather than the path.
        if (!file.exists()) {
            return "";
        } else {
            return apkPath;
        }
    }

    @Override
    public boolean isGameDataValid(String localData) {
        // Data under 50 characters is rejected without parsing. localData must be non-null.
        if (localData.length() < 50) {
            if (whetherSendErrorMessage()) {
                setErrorFileRecord("SNSGameHelper_line_2956_gameData.length()<50");
                SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_2956_gameData.length()<50");
            }
            return false;
        } else {
            try {
                // Longer data counts as valid only if it parses as a JSON object. Errors are
                // reported only when whetherSendErrorMessage allows it.
                JSONObject json = new JSONObject(localData);
                return true;
            } catch (JSONException e) {
                if (whetherSendErrorMessage()) {
                    setErrorFileRecord("SNSGameHelper_line_2969=" + e.toString());
                    SNSFeedbackActivity.getHelper().sendErrorMessage(e.toString() + "SNSGameHelper_line_2969");
                }
                e.printStackTrace();
                return false;
            }
        }
    }

    public void openAchievement() {
        SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Achievements exist only on platform 0; elsewhere these calls do nothing.
                if (SNSConfigManager.PLATFORM_CURRENT == 0) {
                    SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "loginOrOpenAchievement");
                }
            }
        });
    }

    public void unlockAchievement(final int level) {
        SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (SNSConfigManager.PLATFORM_CURRENT == 0) {
                    SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "unlockAchievement", level);
                }
            }
        });
    }

    public void googlePlayLogout() {
        SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "logout");
    }

    public boolean isGooglePlayLogin() {
        return (Boolean) SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "isLogin");
    }
}
