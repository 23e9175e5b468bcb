/*
 * Shows a feedback form and sends what the user types to a notice server, and also serves as a
 * holder for many game server requests. Each request builds RequestParams, sends them through
 * SNSHttpHelper, reshapes the JSON reply, and hands a 1 or 0 status flag plus a JSON string to a
 * matching SNSGameHelper callback through runOnGLThread. The form path runs through onCreate, then
 * init, then sendFeedback, then either a success dialog or processFailed. The failure dialogs read
 * the feedback field that init caches, so they need onCreate to have run. sendFeedbackHttp instead
 * shows its dialog on the activity stored by initFeedback, so initFeedback must come first. The
 * other request methods use no instance state and can run on the instance returned by getHelper.
 */
package com.evsara.snsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.toplib.R;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity so the feedback form can run as a screen; the same class also carries the
 * server request methods that other code reaches through getHelper.
 */
public class SNSFeedbackActivity extends Activity {
	/**
	 * Log tag used by the success branch of sendFeedbackHttp; it is an instance field, so each
	 * instance computes its own copy.
	 */
	private String TAG = SNSFeedbackActivity.class.getSimpleName();
	/**
	 * Shared instance made lazily by getHelper with new. The system does not start this instance,
	 * so its onCreate and init do not run on their own. Its view fields stay unset unless that
	 * happens.
	 */
	private static SNSFeedbackActivity mFeedbackActivity = null;
	/**
	 * One listener shared by the cancel and send buttons, which it tells apart by view id.
	 * getClickListener creates it, and init attaches it, so the listener must exist before init
	 * runs.
	 */
	private View.OnClickListener mClickListener;
	private EditText feedback;
	private Button send;
	private LoadingDialog loadingDialog;
	private String mText="";
	/**
	 * Host activity for the success dialog in sendFeedbackHttp. It is null until initFeedback sets
	 * it.
	 */
	private Activity mActivity = null;
    
    /**
     * Creates the shared instance on the first call and returns that same object on later calls
     * from the same thread.
     */
    public static SNSFeedbackActivity getHelper() {
		if (mFeedbackActivity == null) {
			mFeedbackActivity = new SNSFeedbackActivity();
		}
        return mFeedbackActivity;
    }
    /**
     * Stores the activity that sendFeedbackHttp later uses to build its success dialog; call this
     * before a sendFeedbackHttp reply can arrive.
     */
    public void initFeedback(Activity activity){
    	this.mActivity = activity;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because findViewById only searches the current
		// content view.
		setContentView(R.layout.layout_feedback);
		// getClickListener has to run before init, otherwise init would pass a null mClickListener
		// to both buttons and taps would do nothing.
		getClickListener();
		init();
		
	}
	
	/**
	 * Connects the two buttons to the shared listener, caches the text field that sendFeedback and
	 * both retry dialogs read, and creates the loading dialog whose showing state gates
	 * sendFeedback.
	 */
	private void init()
	{
		((Button)findViewById(R.id.cancle)).setOnClickListener(mClickListener);
		
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(mClickListener);
		
		feedback = (EditText)findViewById(R.id.feedback);
		loadingDialog = new LoadingDialog(this);
	}
	
	private void getClickListener()
	{
		// A cancel tap closes the screen. A send tap either warns about empty text or starts
		// sendFeedback. Only length zero counts as empty, so two spaces (length 2) are still sent.
		mClickListener = new View.OnClickListener() {
			@Override
			
			public void onClick(View v) {
				if (v.getId() == R.id.cancle) {
					finish();
				} else if (v.getId() == R.id.send) {
					String suggestion = feedback.getText().toString();
					if (suggestion.length() == 0) {
						SNSConfigManager configManager = SNSConfigManager.getConfigManager();
						Builder builder = new Builder(
								SNSFeedbackActivity.this);
						builder.setTitle(configManager.getLocalizedString("Failed", "Failed"))
						.setMessage(configManager.getLocalizedString("feedback_content", "Please type more words."))
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						});
						// The warning dialog only closes itself on OK; no request is made and the
						// typed text stays in the field.
						builder.create().show();
					} else {
						sendFeedback(suggestion);
					}
				}
			}
		};

	}
	private void beginWait() {
	}

	private void endWait() {
	}
	/**
	 * Posts the text to the notice server with fifteen device, account and game parameters. A
	 * reply with status 200, a non-empty body and a JSON success value of 1 reports the raw body
	 * to the game and shows a thank-you dialog. Every other result, including a transport failure,
	 * goes to processFailed, which reports 0 through gameFeedCallBack and offers retry.
	 */
	private void sendFeedback(final String text) {
		// Returns without sending while the loading dialog is showing, so a tap at that moment
		// cannot start a second post.
		if(loadingDialog.isShowing())
		{
			return;
		}
		beginWait();
		
		String url = "http://notice.example/postAdvise.php";
		String language  = SNSMiscUtil.getDeviceLanguage();
		// Only the exact language code "zh" switches to the regional host; any other value,
		// including a longer form such as "zh-CN", keeps the default host.
		if(language.equals("zh"))
		{
			Log.i("dev", "dev getDeviceLanguage = "+SNSMiscUtil.getDeviceLanguage());
			url = "http://notice-cn.example/postAdvise.php";
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String packageID = configManager.getPackageID();
		String osVersion = SNSMiscUtil.getOSVersion();
		String clientVersion =  configManager.getPackageVersion();
		int level = SNSGameHelper.getHelper().getGameLevel();
		// Despite its name, this local holds the save file serial number and is sent as serialNum;
		// the saveID parameter below comes from getCurrentSaveID instead.
		String saveID = SNSGameHelper.getHelper().getSerialNumberOfSaveFile();
		RequestParams mParams = new RequestParams();		
		mParams.put("gameID", configManager.getTopAppID());
		mParams.put("userID",configManager.getCurrentUserID());
		mParams.put("packageID",packageID);
		mParams.put("osType","2");
		mParams.put("osVersion",osVersion);
		mParams.put("deviceModel",SNSMiscUtil.getDeviceModel());
		// brand is sent empty and paymentCount is sent as the fixed text "0"; the game level is
		// turned into decimal text, so level 12 is sent as "12".
		mParams.put("brand","");
		mParams.put("saveID",configManager.getCurrentSaveID());
		mParams.put("country",SNSMiscUtil.getDeviceCountry());
		mParams.put("language",SNSMiscUtil.getDeviceLanguage());
		mParams.put("message", text);
		mParams.put("clientVer",clientVersion);
		mParams.put("gamelevel",""+level);
		mParams.put("paymentCount",0+"");
		mParams.put("serialNum",saveID);				
		SNSHttpHelper.post(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				endWait();
				// onSuccess covers every 2xx status, but only 200 is accepted here. A 201 reply
				// whose body is {"success":1} still reaches processFailed.
				if (statusCode == 200 && content != null
						&& content.length() != 0) {
					try {
						JSONObject json = new JSONObject(content);
						// optInt gives 0 when the key is missing or not numeric, so a body without
						// success, or with a non-numeric value, is treated as a failure.
						int success = json.optInt("success");
						if (success == 1) {
							// The game side is notified on its render thread, while the dialog
							// below is built on the thread that runs this handler.
							SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
								
								@Override
								public void run() {
									SNSGameHelper.getHelper().petGameFeedCallBack(1, content);
								}
							});
							
							Builder builder = new Builder(SNSFeedbackActivity.this);
							builder.setTitle(SNSConfigManager.getConfigManager().getLocalizedString("Success", "Success"))
									.setMessage(SNSConfigManager.getConfigManager().getLocalizedString("feedback_success", "Thank you very much for your recommendation, we will keep working to improve our game!"))
									.setNegativeButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// OK closes the dialog and then finishes this
													// activity, ending the feedback screen.
													finish();
												}
											});
							builder.create().show();
							// Returning here skips processFailed; a JSONException instead falls
							// through the catch to processFailed, so malformed JSON counts as a
							// failure.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				processFailed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				endWait();
				processFailed();
			}
			
		});
	}
	
	/**
	 * Sends the same fifteen parameters as sendFeedback without the loading gate or any view field
	 * of this screen, so it can run on the getHelper instance. The game is told sendEmailReslut(1,
	 * id) on success and sendEmailReslut(0, -1) on every other outcome. The status code is not
	 * checked here, so any 2xx reply with {"success":1} counts.
	 */
	public void sendFeedbackHttp(final String suggestion)
	{
		String url = "http://notice.example/postAdvise.php";
		String language  = SNSMiscUtil.getDeviceLanguage();
		if(language.equals("zh"))
		{
			Log.i("dev", "dev getDeviceLanguage = "+SNSMiscUtil.getDeviceLanguage());
			url = "http://notice-cn.example/postAdvise.php";
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String packageID = configManager.getPackageID();
		String osVersion = SNSMiscUtil.getOSVersion();
		String clientVersion =  configManager.getPackageVersion();
		int level = SNSGameHelper.getHelper().getGameLevel();
		String saveID = SNSGameHelper.getHelper().getSerialNumberOfSaveFile();
		RequestParams mParams = new RequestParams();		
		mParams.put("gameID", configManager.getTopAppID());
		mParams.put("userID",configManager.getCurrentUserID());
		mParams.put("packageID",packageID);
		mParams.put("osType","2");
		mParams.put("osVersion",osVersion);
		mParams.put("deviceModel",SNSMiscUtil.getDeviceModel());
		mParams.put("brand","");
		mParams.put("saveID",configManager.getCurrentSaveID());
		mParams.put("country",SNSMiscUtil.getDeviceCountry());
		mParams.put("language",SNSMiscUtil.getDeviceLanguage());
		mParams.put("message", suggestion);
		mParams.put("clientVer",clientVersion);
		mParams.put("gamelevel",""+level);
		mParams.put("paymentCount",0+"");
		mParams.put("serialNum",saveID);				
		SNSHttpHelper.post(url, mParams, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
					if (responseString != null
							&& responseString.length() != 0) {
						try {
							JSONObject json = new JSONObject(responseString);
							int res = json.optInt("success");
							// optInt defaults to 0, so a success reply with no id reports
							// sendEmailReslut(1, 0).
							final int id = json.optInt("id");
							Log.i(TAG, "dev mailid = "+id);
							if (res == 1) {
								SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
									
									@Override
									public void run() {
										SNSGameHelper.getHelper().sendEmailReslut(1, id);
									}
								});
								// The dialog is built on mActivity, which must have been set by
								// initFeedback.
								AlertDialog myDialog = new AlertDialog.Builder(mActivity).setTitle(SNSConfigManager.getConfigManager().getLocalizedString("Success", "Success"))
										.setMessage(SNSConfigManager.getConfigManager().getLocalizedString("feedback_success", "Thank you very much for your recommendation, we will keep working to improve our game!"))
										.setNegativeButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// After OK, immersive full-screen flags are applied
														// again to the content root of the game activity
														// from SNSGameHelper, not to mActivity.
														hideSystemUI(SNSGameHelper.getHelper().getActivity().findViewById(android.R.id.content));
													}
												}).create();
								// Touches outside the dialog do not dismiss it, so its OK handler,
								// which restores full screen, runs only through the button.
								myDialog.setCanceledOnTouchOutside(false);
								myDialog.show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Reached for an empty body, unparsable JSON, or a success value other than 1;
					// each case reports id -1.
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							SNSGameHelper.getHelper().sendEmailReslut(0, -1);
						}
					});
					
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().sendEmailReslut(0, -1);
					}
				});
			}
			
		});
	}
	
	/**
	 * Reports an error text to the error endpoint on the default host, with no language switch,
	 * using the same fifteen parameters. The text is URL-encoded here and form-encoded again by
	 * the library, so "a b" becomes "a+b" here, travels as "a%2Bb", and the server reads "a+b". If
	 * encoding threw, the message would go out empty.
	 */
	public void sendErrorMessage(String msg) {
		String encodedMsg = "";
		try {
			encodedMsg = URLEncoder.encode(msg, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String packageID = configManager.getPackageID();
		String osVersion = SNSMiscUtil.getOSVersion();
		String clientVersion =  configManager.getPackageVersion();
		int level = SNSGameHelper.getHelper().getGameLevel();
		String saveID = SNSGameHelper.getHelper().getSerialNumberOfSaveFile();
		RequestParams mParams = new RequestParams();		
		mParams.put("gameID", configManager.getTopAppID());
		mParams.put("userID",configManager.getCurrentUserID());
		mParams.put("packageID",packageID);
		mParams.put("osType","2");
		mParams.put("osVersion",osVersion);
		mParams.put("deviceModel",SNSMiscUtil.getDeviceModel());
		mParams.put("brand","");
		mParams.put("saveID",configManager.getCurrentSaveID());
		mParams.put("country",SNSMiscUtil.getDeviceCountry());
		mParams.put("language",SNSMiscUtil.getDeviceLanguage());
		mParams.put("message", encodedMsg);
		mParams.put("clientVer",clientVersion);
		mParams.put("gamelevel",""+level);
		mParams.put("paymentCount",0+"");
		mParams.put("serialNum",saveID);				
		SNSHttpHelper.post("http://notice.example/postError.php", mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				// Any 2xx reply clears the stored error record; a failed request leaves it
				// unchanged.
				SNSGameHelper.getHelper().setErrorFileRecord("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
			
		});
	}
	/**
	 * Fetches replies to earlier feedback by adviseID and reshapes the list into
	 * {"userData":[...]} for queryFeedbackCallback. A non-200 status, an empty body or a JSON
	 * error ends without calling the game back; only a transport failure reports flag 0 with null.
	 */
	public void queryFeedback(String msg) {
		String url = "http://notice.example/queryAdvise.php";
		String language  = SNSMiscUtil.getDeviceLanguage();
		if(language.equals("zh"))
		{
			Log.i("dev", "dev getDeviceLanguage = "+SNSMiscUtil.getDeviceLanguage());
			url = "http://notice-cn.example/queryAdvise.php";
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		RequestParams mParams = new RequestParams();
		mParams.put("gameID", configManager.getTopAppID());
		mParams.put("userID", configManager.getCurrentUserID());
		mParams.put("adviseID",msg);
		SNSHttpHelper.get(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				
				if(content==null||content.length()==0)
				{
					return ;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject result = new JSONObject();
					// getJSONArray throws when "list" is missing, and the catch then returns with
					// no callback.
					JSONArray list = json.getJSONArray("list");
					JSONArray entries = new JSONArray();
					
					result.put("userData", entries);
					
					  
					int count  = list.length();
					for(int i=0;i<count;i++)
					{
						JSONObject item = list.getJSONObject(i);
						// The -1 values mark "no reply object". A reply that exists but lacks gold
						// or gem yields 0 from optInt, and that 0 is kept.
						int gold = -1,gem =-1;
						String text ="";
						String msgid = item.optString("id"); 
						String message = item.optString("message"); 
						JSONObject reply =item.optJSONObject("reply"); 
						if(reply!=null)
						{
							gold = reply.optInt("gold"); 
							gem = reply.optInt("gem"); 
							text = reply.optString("text"); 
						}
						JSONObject entry = new JSONObject();
						entry.put("id", msgid);
						// optString yields an empty string for a missing key, so each entry
						// carries a message field, possibly empty. For example,
						// {"id":"7","message":"hi","reply":{"gem":5}} becomes
						// {"id":"7","message":"hi","gold":0,"gem":5}.
						if(message!=null)
						{
							entry.put("message", message);
						}
						if(gold!=-1)
						{
							entry.put("gold", gold);
						}
						if(gem!=-1)
						{
							entry.put("gem", gem);
						}
						
						// Reply text is copied only when non-empty, so an empty reply text leaves
						// the field out.
						if(text!=null&&text.length()>0)
						{
							entry.put("text", text);
						}
						
						entries.put(entry);
					}
					// result is not reassigned after creation, so the Runnable can capture it; it
					// already holds every entry added in the loop.
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							SNSGameHelper.getHelper().queryFeedbackCallback(1, result.toString());
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().queryFeedbackCallback(0, null);
					}
				});
			}
			
		});
	}
	
	/**
	 * Reports failure through petGameFeedCallBack(0, null) and offers three choices. Cancel has an
	 * empty handler and relies on the dialog closing itself. Retry runs sendFeedback again. Send
	 * By Email passes the text to writeEmailToSupport.
	 */
	private void petProcessFailed() {
		SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				SNSGameHelper.getHelper().petGameFeedCallBack(0, null);
			}
		});
		new Builder(this)
				.setTitle("Error")
				.setMessage("Send content failed, retry?")
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				})
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The text is read again when Retry is tapped, so edits made since the
						// failed attempt are what gets sent.
						String suggestion = feedback.getText().toString();
						sendFeedback(suggestion);
						
					}
				})
				.setNeutralButton ( "Send By Email" , new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int which) {
						 String suggestion = feedback.getText().toString();
						 SNSConfigManager.getConfigManager().writeEmailToSupport(suggestion);
					}
				})
				.create().show();
	}
	
	/**
	 * Used by sendFeedback for each failed outcome. The game is told through gameFeedCallBack(0),
	 * then the same three-button retry dialog as petProcessFailed is shown.
	 */
	private void processFailed() {
		SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				SNSGameHelper.getHelper().gameFeedCallBack(0);
			}
		});
		new Builder(this)
				.setTitle("Error")
				.setMessage("Send content failed, retry?")
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				})
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Retry goes back through sendFeedback, so a new failure reports 0 again
						// and opens another dialog of this kind.
						String suggestion = feedback.getText().toString();
						sendFeedback(suggestion);
						
					}
				})
				.setNeutralButton ( "Send By Email" , new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int which) {
						 String suggestion = feedback.getText().toString();
						 SNSConfigManager.getConfigManager().writeEmailToSupport(suggestion);
					}
				})
				.create().show();
	}
	/**
	 * Fetches system mail for the current user from the configured server, passing payment,
	 * registration, login and level values. The reply is extended with a userData array and
	 * forwarded through getSystemMessageCallback. A non-200 status, an empty list or a JSON error
	 * produces no callback; only a transport failure reports flag 0 with null.
	 */
	public void querySystemMsg(final int regAt,final int loginAt,final int level,final int mailCursor,final int totalPay) {
		
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String serverName =  configManager.getServerName();
		String url_id = "http://"+serverName+"/api/mail.php?";
		// The cursor is added to the URL only when positive: 35 gives "?cursor=35", while 0 or a
		// negative value leaves a bare "?". The library adds the other parameters after either
		// form.
		if(mailCursor>0)
		{
			url_id = "http://"+serverName+"/api/mail.php?cursor="+mailCursor;
		}
		final String url = url_id;
		RequestParams mParams = new RequestParams();
		mParams.put("uid", SNSConfigManager.getConfigManager().getCurrentUserID());
		mParams.put("total_pay", ""+totalPay);
		mParams.put("reg_at", ""+regAt);
		mParams.put("login_at", ""+loginAt);
		mParams.put("level", ""+level);
		
		SNSHttpHelper.get(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					// the mail entries are added to the server response itself
					JSONArray entries = new JSONArray();	
					// userData is added to the server's own object, so the game receives the
					// original list together with the reshaped entries.
					json.put("userData", entries);
					String cursor = json.getString("cursor");
					// getString turns a numeric cursor into text, so a reply with "cursor":35 is
					// passed on as "cursor":"35". A missing cursor throws and ends in the catch.
					json.put("cursor", cursor);
					JSONArray jsonlistArray = json.getJSONArray("list");
					int length = jsonlistArray.length();
					// An empty list returns before any callback, so the game hears nothing rather
					// than getting an empty result.
					if(length==0)
					{
						return;
					}
					for(int i=0;i<length;i++)
					{
						JSONObject item = jsonlistArray.getJSONObject(i);
						// getString throws for any missing field, so one mail lacking, say,
						// expire_at aborts the whole batch with no callback. getString does not
						// return null, so each entry gets all six fields.
						String mid = item.getString("id");
						String  subject = item.getString("subject");
						String  body = item.getString("body");
						String  jsonattach = item.getString("attach");
						// The timestamps are renamed: start_at becomes start and expire_at becomes
						// expire in each entry.
						String  start = item.getString("start_at");
						String  expire = item.getString("expire_at");
						
						JSONObject entry = new JSONObject();
						entry.put("id", mid);
						if(subject!=null)
						{
							entry.put("subject", subject);
						}
						if(body!=null)
						{
							entry.put("body", body);
						}
						
						if(jsonattach!=null)
						{
							entry.put("attach", jsonattach);
						}
						
						if(start!=null)
						{
							entry.put("start", start);
						}
						if(expire!=null)
						{
							entry.put("expire", expire);
						}
						entries.put(entry);
					}
					final String jsonstr = json.toString();
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							SNSGameHelper.getHelper().getSystemMessageCallback(1, jsonstr);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().getSystemMessageCallback(0, null);
					}
				});
			}
			
		});
	}
	
	/**
	 * Sends one smash reward to the sync action and reshapes the reply's smashRewardList and
	 * bestData arrays into smashRewardList and bestRewardList for syncSmashRewardCallback. A
	 * non-200 status, a JSON error or a transport failure sends nothing to the game.
	 */
	public void syncSmashReward(int itemID, int itemNum, String data, int isBestReward) {
		String url_id = "http://"+SNSConfigManager.getConfigManager().getServerName()+"/api/smash.php?action=sync";
		// When the LOCAL_TIME flag is set, the request goes to the fixed local server instead of
		// the configured server name.
		if(SNSConfigManager.LOCAL_TIME)
		{
			url_id = "http://local-server.example/api/smash.php?action=sync";
		}
		
		RequestParams mParams = new RequestParams();
		mParams.put("itemID", itemID+"");
		mParams.put("itemNum", itemNum+"");
		mParams.put("data", data);
		mParams.put("isBestReward", isBestReward+"");
		
		SNSHttpHelper.get(url_id, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject rewardListItem = new JSONObject();
					
					// getJSONArray throws when the key is missing or not an array, so a reply
					// without smashRewardList, or later without bestData, ends in the catch with
					// no callback.
					JSONArray jsonlistArray = json.getJSONArray("smashRewardList");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray rewardListArray = new JSONArray();
						rewardListItem.put("smashRewardList", rewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							// optString gives an empty string for missing keys, so an item without
							// itemID or data is still copied, with empty text in those fields.
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward  = new JSONObject();
							rewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							// An itemNum that is 0 or missing becomes 1. For example,
							// {"itemID":"4","itemNum":0,"cdate":0} becomes
							// {"data":"","itemID":"4","itemNum":1}.
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							// cdate is copied as cDate only when present and nonzero; optDouble
							// falls back to 0 when the key is missing.
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
					
					
					// bestData goes through the same per-item rules and is stored under
					// bestRewardList.
					jsonlistArray = json.getJSONArray("bestData");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray bestRewardListArray = new JSONArray();
						rewardListItem.put("bestRewardList", bestRewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward  = new JSONObject();
							bestRewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
					
					
					
					final String  rewardContent = rewardListItem.toString();
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().syncSmashRewardCallback(1, rewardContent);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A transport failure is not reported to the game, so the caller gets no callback in
			// that case.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}
	
	/**
	 * Fetches the current smash reward lists with no parameters. The reply is reshaped with the
	 * same per-item rules as syncSmashReward and passed to querySmashRewardsCallback. A non-200
	 * status, a JSON error or a transport failure ends without a callback.
	 */
	public void querySmashRewards() {
		String serverUrl = SNSConfigManager.getConfigManager().getServerName();
		serverUrl =  "http://"+serverUrl+"/api/smash.php";
		if(SNSConfigManager.LOCAL_TIME)
		{
			serverUrl =  "http://local-server.example/api/smash.php";
		}
		// With null params the library sends the request to the bare URL with no query added.
		RequestParams mParams = null;
		SNSHttpHelper.get(serverUrl, mParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject rewardListItem = new JSONObject();
					
					JSONArray jsonlistArray = json.getJSONArray("smashRewardList");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray rewardListArray = new JSONArray();
						rewardListItem.put("smashRewardList", rewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward  = new JSONObject();
							rewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
					
					
					jsonlistArray = json.getJSONArray("bestData");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray bestRewardListArray = new JSONArray();
						rewardListItem.put("bestRewardList", bestRewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward  = new JSONObject();
							bestRewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
					
					final String rewardString = rewardListItem.toString();
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().querySmashRewardsCallback(1, rewardString);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
			
		});
	}
	
	/**
	 * Asks the server to post a help request for one item. A 200 reply is passed on as {"res":n}
	 * with flag 1, and n is 0 when res is missing. A transport failure reports flag 0 with
	 * {"res":1}. Any other 2xx status, or unparsable JSON, produces no callback.
	 */
	public void requestHelpOrderCar(int helpIndex, int itemID, int itemCount, int endTime, int saveID) {
		String serverUrl = SNSConfigManager.getConfigManager().getServerName();
		serverUrl =  "http://"+serverUrl+"/api/bakery_help.php?action=request";
		if(SNSConfigManager.LOCAL_TIME)
		{
			serverUrl =  "http://local-server.example/api/bakery_help.php?action=request";
		}
		RequestParams mParams = new RequestParams();
		mParams.put("helpIndex", helpIndex+"");
		mParams.put("itemID", itemID+"");
		mParams.put("itemCount", itemCount+"");
		mParams.put("endTime", endTime+"");
		mParams.put("saveID", saveID+"");
		SNSHttpHelper.get(serverUrl, mParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode == 200) {
					try {
						JSONObject json = new JSONObject(content);
						final JSONObject res = new JSONObject();
						res.put("res", json.optInt("res"));
						
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							@Override
							public void run() {
								SNSGameHelper.getHelper().requestHelpOrderCarCallBack(1, res.toString());
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				final JSONObject res = new JSONObject();
				try {
					res.put("res", Integer.parseInt("1"));
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().requestHelpOrderCarCallBack(0, res.toString());
						}
					});
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Queries help entries for the given index list and save, and passes
	 * queryHelpsOrderCarCallBack an array of entries with numeric fields. A res other than 0
	 * yields flag 1 with an empty array. A JSON error calls onFailure directly, so the game gets
	 * flag 0 with "[]".
	 */
	public void queryHelpsOrderCar(String helpIndexs, int saveID) {
		String serverUrl = SNSConfigManager.getConfigManager().getServerName();
		serverUrl =  "http://"+serverUrl+"/api/bakery_help.php?action=query";
		if(SNSConfigManager.LOCAL_TIME)
		{
			serverUrl =  "http://local-server.example/api/bakery_help.php?action=query";
		}
		RequestParams mParams = new RequestParams();
		mParams.put("helpIndexs", helpIndexs+"");
		mParams.put("saveID", saveID+"");
		SNSHttpHelper.get(serverUrl, mParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject listItem = new JSONObject();
					JSONArray helpListArray = new JSONArray();;
					// optInt gives 0 when res is missing, so a reply without res takes the success
					// path and must then contain helpDatas.
					int res = Integer.valueOf(json.optInt("res"));
					if (res == 0) {
						JSONArray helpDatas = json.getJSONArray("helpDatas");
						int length = helpDatas.length();
						JSONObject  itemData;
						JSONObject	helpItem;
						String index, saveID, iconID, itemID, itemCount;
						
						for (int i = 0; i<length; i++) {
							itemData = helpDatas.optJSONObject(i);
							helpItem = new JSONObject();
							// The two-argument optString returns null only when the key is absent;
							// entries missing helpIndex or helpSaveID are skipped.
							index = itemData.optString("helpIndex", null);
							saveID = itemData.optString("helpSaveID", null);
							if (index == null || saveID == null) {
								continue;
							}
							
							// Text values are parsed into integers, and helpIndex is renamed
							// index. For example,
							// {"helpIndex":"2","helpSaveID":"900","itemID":"15"} becomes
							// {"index":2,"helpSaveID":900,"itemID":15}.
							helpItem.put("index", Integer.parseInt(index));
							helpItem.put("helpSaveID", Integer.parseInt(saveID));
							// The entry is added to the array before the optional fields are
							// filled, so later puts still appear in the output because the array
							// holds this same object.
							helpListArray.put(helpItem);
							
							iconID = itemData.optString("helpIconID", null);
							if (iconID != null) {
								helpItem.put("helpIconID", Integer.parseInt(iconID));
							}
							
							itemID = itemData.optString("itemID", null);
							if (itemID != null) {
								helpItem.put("itemID", Integer.parseInt(itemID));
							}
							
							itemCount = itemData.optString("itemCount", null);
							if (itemCount != null) {
								helpItem.put("itemCount", Integer.parseInt(itemCount));
							}
						}
					}
					
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().queryHelpsOrderCarCallBack(1, helpListArray.toString());
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode, headers, content, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				final JSONArray listItem = new JSONArray();
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						SNSGameHelper.getHelper().queryHelpsOrderCarCallBack(0, listItem.toString());
					}
				});
			}
		});
	}
	
	/**
	 * Sends a help action from the current save to a target save with item, icon and name details.
	 * A 200 reply is passed to helpOrderCarCarCallBack as {"code":res} with flag 1, and res is 0
	 * when missing. A transport failure reports flag 0 with {"code":3}. Any other 2xx status or
	 * unparsable JSON gives no callback.
	 */
	public void helpOrderCar(final int curSaveID, final int tarSaveID, final int helpIndex, final int itemID, final int itemNum, final int iconID, final String cnName) {
		Log.i("dev", "dev helpOrderCar tarSaveID = "+tarSaveID);
		
		String serverUrl = SNSConfigManager.getConfigManager().getServerName();
		serverUrl =  "http://"+serverUrl+"/api/bakery_help.php?action=help";
		if(SNSConfigManager.LOCAL_TIME)
		{
			serverUrl =  "http://local-server.example/api/bakery_help.php?action=help";
		}
		RequestParams mParams = new RequestParams();
		mParams.put("curSaveID", curSaveID+"");
		mParams.put("tarSaveID", tarSaveID+"");
		mParams.put("helpIndex", helpIndex+"");
		mParams.put("itemID", itemID+"");
		mParams.put("itemCount", itemNum+"");
		mParams.put("name", cnName);
		mParams.put("iconID", iconID+"");
		SNSHttpHelper.get(serverUrl, mParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject listItem = new JSONObject();
					listItem.put("code", json.optInt("res"));
					final JSONObject list = listItem;
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().helpOrderCarCarCallBack(1, list.toString());
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				try {
					JSONObject listItem = new JSONObject();
					listItem.put("code", Integer.parseInt("3"));
					final JSONObject list = listItem;;
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().helpOrderCarCarCallBack(0, list.toString());
						}
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	/**
	 * Works like syncSmashReward against the smash_copy endpoint and reports through
	 * syncGGLRewardCallback. Unlike syncSmashReward, a transport failure here does report flag 0,
	 * with the empty object "{}".
	 */
	public void syncGGLReward(int itemID, int itemNum, String data, int isBestReward) {
		String url_id = "http://"+SNSConfigManager.getConfigManager().getServerName()+"/api/smash_copy.php?action=sync";
		if(SNSConfigManager.LOCAL_TIME)
		{
			url_id = "http://local-server.example/api/smash_copy.php?action=sync";
		}
		
		RequestParams mParams = new RequestParams();
		mParams.put("itemID", itemID+"");
		mParams.put("itemNum", itemNum+"");
		// String concatenation turns a null data argument into the text "null" rather than leaving
		// the value null.
		mParams.put("data", data+"");
		mParams.put("isBestReward", isBestReward+"");
		
		SNSHttpHelper.get(url_id, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject json1 = new JSONObject();
					JSONObject rewardListItem = new JSONObject();
					
					JSONArray jsonlistArray = json.getJSONArray("smashRewardList");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray rewardListArray = new JSONArray();
						rewardListItem.put("smashRewardList", rewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward = new JSONObject();
							rewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
			
					
					jsonlistArray = json.getJSONArray("bestData");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray bestRewardListArray = new JSONArray();
						rewardListItem.put("bestRewardList", bestRewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward = new JSONObject();
							bestRewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
					
					
					final String rewardLists = rewardListItem.toString();
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().syncGGLRewardCallback(1, rewardLists);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				final JSONObject rewardListItem = new JSONObject();
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						SNSGameHelper.getHelper().syncGGLRewardCallback(0, rewardListItem.toString());
					}
				});
			}
		});
	}
	
	/**
	 * Fetches the smash_copy reward lists with no parameters and reshapes them like
	 * querySmashRewards. A transport failure reports flag 0 with "{}", while a non-200 status or a
	 * JSON error sends nothing.
	 */
	public void queryGGLList() {
		String serverUrl = SNSConfigManager.getConfigManager().getServerName();
		serverUrl =  "http://"+serverUrl+"/api/smash_copy.php";
		if(SNSConfigManager.LOCAL_TIME)
		{
			serverUrl =  "http://local-server.example/api/smash_copy.php";
		}
		RequestParams mParams = null;
		SNSHttpHelper.get(serverUrl, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject json1 = new JSONObject();
					JSONObject rewardListItem = new JSONObject();
					
					JSONArray jsonlistArray = json.getJSONArray("smashRewardList");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray rewardListArray = new JSONArray();
						rewardListItem.put("smashRewardList", rewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward = new JSONObject();
							rewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
			
					
					jsonlistArray = json.getJSONArray("bestData");
					if (jsonlistArray != null) {
						int length = jsonlistArray.length();
						JSONArray bestRewardListArray = new JSONArray();
						rewardListItem.put("bestRewardList", bestRewardListArray);
						for (int i = 0; i<length; i++) {
							JSONObject jsonRewardItem = jsonlistArray.getJSONObject(i);
							String itemID1 = jsonRewardItem.optString("itemID");
							String itemData = jsonRewardItem.optString("data");
							if (itemID1 == null || itemData == null) {
								continue;
							}
							
							JSONObject smashReward = new JSONObject();
							bestRewardListArray.put(smashReward);
							
							if(itemData != null) {
								smashReward.put("data", itemData);
							}
							smashReward.put("itemID", itemID1);
							
							int itemnum = jsonRewardItem.optInt("itemNum");
							if (itemnum != 0) {
								smashReward.put("itemNum", itemnum);
							} else {
								smashReward.put("itemNum", 1);
							}
							
							double cdate = jsonRewardItem.optDouble("cdate", 0);
							if (cdate != 0) {
								smashReward.put("cDate", cdate);
							}
						}
					}
					
					
					final String rewardString = rewardListItem.toString();
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().queryGGLListCallback(1, rewardString);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				final JSONObject rewardListItem = new JSONObject();
				String rewardString = rewardListItem.toString();
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						SNSGameHelper.getHelper().queryGGLListCallback(0, rewardString);
					}
				});
			}
		});
	}
	
	/**
	 * Fetches group purchase counts for the given index list and passes
	 * {"itemList":[{"index":i,"num":n},...]} to queryGroupPurchaseListCallback. A JSON error is
	 * routed to onFailure, so the game gets flag 0 with null; a non-200 2xx status returns
	 * silently.
	 */
	public void queryGroupPurchaseList(String indexs) {
		String url_id = "http://"+SNSConfigManager.getConfigManager().getServerName()+"/api/bakery_buy.php?action=query";
		if(SNSConfigManager.LOCAL_TIME)
		{
			url_id = "http://local-server.example/api/bakery_buy.php?action=query";
		}
		
		RequestParams mParams = new RequestParams();
		mParams.put("indexs", indexs+"");
		
		SNSHttpHelper.get(url_id, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject itemlistItem = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					itemlistItem.put("itemList", jsonArray);
					
					JSONArray jsonlistArray = json.getJSONArray("list");
					int length = jsonlistArray.length();
					JSONObject listItem;
					Object index, num;
					for (int i = 0; i<length; i++) {
						listItem = jsonlistArray.optJSONObject(i);
						// get throws when the key is missing, so one incomplete item turns the
						// whole reply into a failure report.
						index = listItem.get("index");
						num = listItem.get("num");
						
						JSONObject smashReward = new JSONObject();
						jsonArray.put(smashReward);

						// Converting through toString before parsing accepts both 3 and "3" for
						// the same value.
						smashReward.put("index", Integer.parseInt(index.toString()));
						smashReward.put("num", Integer.parseInt(num.toString()));
					}
			
					final String rewardString = itemlistItem.toString();
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().queryGroupPurchaseListCallback(1, rewardString);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode, headers, content, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						SNSGameHelper.getHelper().queryGroupPurchaseListCallback(0, null);
					}
				});
			}
		});
	}
	
	/**
	 * Buys num units of one group purchase item. The reply must hold integer res and num; getInt
	 * throws otherwise, and the catch reports flag 0 with null. On success num is renamed count,
	 * so {"res":0,"num":5} becomes {"res":0,"count":5}.
	 */
	public void buyGroupPruchaseItem(int index, int num) {
		String url_id = "http://"+SNSConfigManager.getConfigManager().getServerName()+"/api/bakery_buy.php?action=buy";
		if(SNSConfigManager.LOCAL_TIME)
		{
			url_id = "http://local-server.example/api/bakery_buy.php?action=buy";
		}
		
		RequestParams mParams = new RequestParams();
		mParams.put("index", index+"");
		mParams.put("count", num+"");
		
		SNSHttpHelper.get(url_id, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONObject json1 = new JSONObject();
					JSONObject listItem = new JSONObject();
					
					listItem.put("res", json.getInt("res"));
					listItem.put("count", json.getInt("num"));
					final String rewardString = listItem.toString();
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().buyGroupPruchaseItemCallback(1, rewardString);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode, headers, content, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						SNSGameHelper.getHelper().buyGroupPruchaseItemCallback(0, null);
					}
				});
			}
		});
	}
	/**
	 * Queries feedback replies like queryFeedback, but passes the raw reply body to
	 * petQueryFeedbackHttpCallBack when it has success 1. Every other outcome, including a non-200
	 * status, an empty body or bad JSON, reports flag 0 with null.
	 */
	public void petQueryFeedbackHttp(String msg) {
		String url = "http://notice.example/queryAdvise.php";
		String language  = SNSMiscUtil.getDeviceLanguage();
		if(language.equals("zh"))
		{
			Log.i("dev", "dev getDeviceLanguage = "+SNSMiscUtil.getDeviceLanguage());
			url = "http://notice-cn.example/queryAdvise.php";
		}
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		RequestParams mParams = new RequestParams();
		mParams.put("gameID", configManager.getTopAppID());
		mParams.put("userID", configManager.getCurrentUserID());
		mParams.put("adviseID",msg);
		SNSHttpHelper.get(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (statusCode == 200 && content != null && content.length() != 0) {
					try {
						JSONObject json = new JSONObject(content);
						// optString does not return null, so this test depends only on optInt
						// giving 1; a missing key or a value of 0 falls through to the failure
						// report below.
						if(json.optString("success")!=null&&json.optInt("success")==1)
						{
							SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
								
								@Override
								public void run() {
									SNSGameHelper.getHelper().petQueryFeedbackHttpCallBack(1, content.toString());
								}
							});
							return ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().petQueryFeedbackHttpCallBack(0, null);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().petQueryFeedbackHttpCallBack(0, null);
					}
				});
			}
			
		});
	}
	/**
	 * Creates a help operation on the configured server and hands the raw body to funcCallback on
	 * status 200, or null otherwise. All values travel in the formatted URL, so the RequestParams
	 * object stays empty. name and nick are escaped with Uri.encode, and the integers are written
	 * with %d. funcCallback may be null, in which case the reply is dropped.
	 */
	public static void createHelpOprWithsaveID(final int uid,String nick,final String name,final int hour , final int type,final int expire,final int count,final SNSFBFuncCallback funcCallback)
	{
		 String url = String.format("http://%s/api/bakery_assit.php?action=create&uid=%d&type=%d&expire=%d&count=%d&name=%s&nick=%s&hour=%d",
         		SNSConfigManager.getConfigManager().getServerName(),
		     	 uid,type,expire,count,Uri.encode(name),Uri.encode(nick),hour);
		RequestParams mParams = new RequestParams();
		SNSHttpHelper.get(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,final  String content) {
				if(statusCode == 200){
					if(funcCallback != null){
						funcCallback.onFuncCompleted(content, null);
					}
				}else{
					if(funcCallback != null){
						funcCallback.onFuncCompleted(null, null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(funcCallback != null){
					funcCallback.onFuncCompleted(null, null);
				}
			}
		});
	}
	public static void queryHelpOprWithUUID(String uuid,final SNSFBFuncCallback funcCallback)
	{
		// uuid is placed in the URL as given, with no encoding, so it must contain only characters
		// valid in a query string. The callback then receives the raw body on status 200 and null
		// otherwise.
		String url = String.format("http://%s/api/bakery_assit.php?action=query&uuid=%s",
         		SNSConfigManager.getConfigManager().getServerName(),uuid
		     	 );
		RequestParams mParams = new RequestParams();
		SNSHttpHelper.get(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				if(statusCode == 200){
					if(funcCallback != null){
						funcCallback.onFuncCompleted(content, null);
					}
				}else{
					if(funcCallback != null){
						funcCallback.onFuncCompleted(null, null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(funcCallback != null){
					funcCallback.onFuncCompleted(null, null);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void hideSystemUI(View root) {
		// The immersive flags are applied only on API 19 and above, where the sticky immersive
		// flag exists, and only for a non-null root. The bars are then hidden, the layout stays
		// stable, and a swipe shows the bars only briefly.
		if ((Build.VERSION.SDK_INT > 18) && (root != null)) {
			root.setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
		}
	}}
