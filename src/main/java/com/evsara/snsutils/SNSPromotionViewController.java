/*
 * Keeps a list of promotion notices, steps through it for display, and acts on the notice the
 * player picks. The notices live in a static JSONArray that is persisted to "notice.plist" under
 * the document root. addNotice and loadNoticeList fill the list and raise the count of unshown
 * notices. getCurrentNotice, nextNotice and previousNotice move a shared index, and setViewStatus
 * marks the notice at that index as shown and saves the list. doNoticeAction works on the object
 * last returned by getCurrentNotice, so getCurrentNotice must run first; it grants or defers the
 * notice's prizes and then removes it.
 */
package com.evsara.snsutils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSPromotionViewController {
	
	private static SNSPromotionViewController controller;
	private static JSONArray _promotionNoticeList = new JSONArray(); // 推广公告列表
	/**
	 * The notice last returned by getCurrentNotice. doNoticeAction reads it and returns at once
	 * while it is null.
	 */
	private static JSONObject noticeInfo = null;
	/**
	 * Raised by addNotice and by loadNoticeList, lowered by setViewStatus, and never allowed below
	 * zero.
	 */
	static int _promotionNewNoticeCount = 0;		// 新公告个数
	static int _promotionCurrentNoticeIndex = 0;	// 当前选中的活动下标
	
	public static SNSPromotionViewController getController()
	{
		if(controller == null)
		{
			controller = new SNSPromotionViewController();
		}
		
		return controller;
	}
	
	public static SNSPromotionViewController createAndShow()
	{
		return getController();
	}
	
	public void addNotice(JSONObject noticeInfo)
	{
		// The notice's version is stored under "noticeVer-<id>", for example "noticeVer-7" for id
		// 7. When auto_update is 1, today's date value is stored in place of noticeVer.
		int id = noticeInfo.optInt("id");
		int noticeVer = noticeInfo.optInt("noticeVer");
		String cfgKey = String.format("noticeVer-%d", id);
		int autoUpdate = noticeInfo.optInt("auto_update");
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// 检查版本信息
		if(autoUpdate == 1)
		{
			configManager.setNSDefaultInt(cfgKey, configManager.getTodayDate()); // 用今天的日期作为版本标识
		}
		else
		{
			configManager.setNSDefaultInt(cfgKey, noticeVer);
		}
		
		if(_promotionNoticeList == null)
			_promotionNoticeList = new JSONArray();
		
		// The unshown count goes up even when the notice replaces an existing entry below.
		_promotionNewNoticeCount++;
		
		// 检查新通知与已有通知里面是否有重复？
		boolean hasSame = false;
		// Notices with id 0 skip the duplicate check and are always appended. A matching id
		// replaces the old entry in place, so its position in the list is kept.
		if(id != 0)
		{
			for(int i=0; i<_promotionNoticeList.length(); ++i)
			{
				JSONObject notice = _promotionNoticeList.optJSONObject(i);
				if(notice.optInt("id") == id)
				{
					try {
						_promotionNoticeList.put(i, noticeInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					hasSame = true;
					break;
				}
			}
		}
		
		if(!hasSame)
			_promotionNoticeList.put(noticeInfo);
	}
	
	public void deleteNotice(JSONObject noticeInfo)
	{
		// Entries are compared with ==, so only the very same object is dropped; a separately
		// parsed copy with equal content stays. The change is not written to disk until
		// saveNoticeList runs again.
		JSONArray newList = new JSONArray();
		
		// 从列表中移除该公告
		for(int i=0; i<_promotionNoticeList.length(); ++i)
		{
			JSONObject notice = _promotionNoticeList.optJSONObject(i);
			if(notice == noticeInfo)
			{
				continue;
			}
			
			newList.put(notice);
		}
		
		_promotionNoticeList = newList;
	}
	
	public void setViewStatus(JSONObject viewInfo)
	{
		// An already-shown notice returns early, so the unshown count drops at most once per
		// notice.
		if(viewInfo.optInt("shown") == 1)
			return;
		
		try {
			// The passed object is written at the current index, so callers should pass the notice
			// that getCurrentNotice returned. Setting "shown" afterwards still reaches the list
			// because the list holds that same reference.
			_promotionNoticeList.put(_promotionCurrentNoticeIndex, viewInfo);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		try {
			viewInfo.put("shown", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		_promotionNewNoticeCount--;
		if(_promotionNewNoticeCount < 0)
		{
			_promotionNewNoticeCount = 0;
		}
		
		saveNoticeList();
	}
	
	public int getNoticeCount()
	{
		if(_promotionNoticeList == null)
			return 0;
		
		return _promotionNoticeList.length();
	}
	
	public int getNewNoticeCount()
	{
		return _promotionNewNoticeCount;
	}
	
	public void saveNoticeList()
	{
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String fileName = configManager.getDocumentRootPath() + "/notice.plist";
		
		// A null list deletes the saved file instead of writing an empty one.
		if(_promotionNoticeList == null)
		{
			File file = new File(fileName);
			if(file.exists())
			{
				file.delete();
			}
			
			return;
		}
		
		String noticeData = _promotionNoticeList.toString();
		
		SNSFileUtil.writeTextToFile(fileName, noticeData);
	}
	
	public void loadNoticeList()
	{
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String fileName = configManager.getDocumentRootPath() + "/notice.plist";
		
		File file = new File(fileName);
		if(!file.exists())
		{
			return;
		}
		
		// A missing file, empty content or text that fails to parse leaves the in-memory list
		// untouched.
		String content = SNSFileUtil.readTextFromFile(fileName);
		
		if(content == null ||content.length() == 0)
			return;
		
		JSONArray noticeArray = null;
		try {
			noticeArray = new JSONArray(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(noticeArray == null)
			return;
		
		int expiredNoticeCount = 0;
		for(int i=0; i<noticeArray.length(); ++i)
		{	
			// Entries for which isNoticeValid returns non-zero are dropped. Entries without a
			// "shown" key read as 0 and count as unshown. Loaded entries are appended to whatever
			// is already in memory.
			JSONObject noticeInfo = noticeArray.optJSONObject(i);
			
			// 验证过期
			if(configManager.isNoticeValid(noticeInfo) != 0)
			{
				// 有过期通知需要保存文件
				expiredNoticeCount++;
				continue;
			}
			
			if(noticeInfo.optInt("shown") == 0)
				_promotionNewNoticeCount++;
			
			// 不需要去重
			_promotionNoticeList.put(noticeInfo);
		}
		
		// The file is rewritten only when entries were dropped, so they are gone on the next load.
		if(expiredNoticeCount > 0)
		{
			saveNoticeList();
		}
	}
	
	public JSONObject getCurrentNotice(boolean nextShow)
	{
		
		if(_promotionNoticeList == null || _promotionNoticeList.length() == 0)
			return null;
		
		// With nextShow, the index jumps to the first unshown notice. For example, with three
		// notices shown as 1, 0, 0 and a count of 2, the index becomes 1.
		if(nextShow)
		{
			// 有未显示的，从未显示的开始显示
			if(_promotionNewNoticeCount > 0)
			{
				int i=0;
				for(;i<_promotionNoticeList.length(); ++i)
				{
					JSONObject notice = _promotionNoticeList.optJSONObject(i);
					if(notice.optInt("shown") == 0)
					{
						break;
					}
				}
				
				if(i < _promotionNoticeList.length())
				{
					_promotionCurrentNoticeIndex = i;
				}
			}
			
			// An index left past the end, for example after deleteNotice shrank the list, wraps to
			// 0. Without nextShow no such bound fix happens, and optJSONObject returns null for an
			// index out of range.
			if(_promotionCurrentNoticeIndex >= _promotionNoticeList.length())
			{
				_promotionCurrentNoticeIndex = 0;
			}
		}
		
		noticeInfo = _promotionNoticeList.optJSONObject(_promotionCurrentNoticeIndex);
		
		return noticeInfo;
	}
	
	public void nextNotice()
	{
		if(_promotionNoticeList == null || _promotionNoticeList.length() == 0)
			return;
		
		// Wraps around; with three notices, index 2 moves to 0.
		_promotionCurrentNoticeIndex++;
		if(_promotionCurrentNoticeIndex >= _promotionNoticeList.length())
		{
			_promotionCurrentNoticeIndex = 0;
		}
	}
	
	public void previousNotice()
	{
		if(_promotionNoticeList == null || _promotionNoticeList.length() == 0)
			return;
		
		// Wraps backwards; with three notices, index 0 moves to 2.
		_promotionCurrentNoticeIndex--;
		if(_promotionCurrentNoticeIndex < 0)
		{
			_promotionCurrentNoticeIndex = _promotionNoticeList.length() - 1;
		}
	}
	
	public void doNoticeAction()
	{
		if(noticeInfo == null)
			return;
		
		// 检查跳转条件
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		int prizeCoins = noticeInfo.optInt("prizeGold");
		int prizeLeafs = noticeInfo.optInt("prizeLeaf");
		int prizeExp = noticeInfo.optInt("prizeExp");
		int setLevel = noticeInfo.optInt("setLevel");
		int nid = noticeInfo.optInt("id");
		String action = noticeInfo.optString("action");
		String items = noticeInfo.optString("prizeItems");
		
		// waitInstallPrize marks the prizes as deferred. openAction is cleared when the click is
		// reported to the server in place of opening the URL.
		boolean waitInstallPrize = false;
		boolean openAction = true;
		// 延迟处理跳转操作
		String preClickAction = noticeInfo.optString("urlScheme");
		// When the notice has any prize and a non-empty "urlScheme", the prize is deferred. The
		// whole notice is saved under "prizeNotice-<id>", and items, coins and leaves are cleared,
		// but experience and level are still granted below.
		if((prizeCoins > 0 || prizeLeafs > 0 || prizeExp > 0 || setLevel > 0 || (items != null && items.length() > 0)) && preClickAction != null && preClickAction.length() > 0)
		{
			// 延迟发放奖励，保存通知信息
			items = null;
			String noticeData = noticeInfo.toString();
			configManager.setNSDefaultValue("prizeNotice-" + nid, noticeData);
			prizeCoins = 0;
			prizeLeafs = 0;
			waitInstallPrize = true;
		}
		
		// 先处理道具
		if(items != null && items.length() > 0)
		{
			String[] allItems = items.split(",");
			for(int i=0; i<allItems.length; ++i)
			{
				String[] itemInfo = allItems[i].split(":");
				// Unlike the dialog handler, exactly two parts are needed. Integer.parseInt throws
				// NumberFormatException on non-numeric text.
				if(itemInfo.length == 2)
				{
					int itemID = Integer.parseInt(itemInfo[0]);
					int itemCount = Integer.parseInt(itemInfo[1]);
					if(itemID > 0 && itemCount > 0)
						configManager.getGameDataListener().addGameResource(itemID, itemCount);
				}
			}
		}
		
		if(prizeCoins > 0)
		{
			configManager.getGameDataListener().addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_COIN, prizeCoins);
		}
		
		if(prizeLeafs > 0)
		{
			configManager.getGameDataListener().addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEAF, prizeLeafs);
		}
		
		if(prizeExp > 0)
		{
			configManager.getGameDataListener().addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_EXP, prizeExp);
		}
		
		if(setLevel > 0)
		{
			configManager.getGameDataListener().addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEVEL, setLevel);
		}
		
		// Deferred prizes of a notice with a positive id are tracked. With prizeCond "install",
		// the id is appended to the comma list "pendingInstallPrize", for example "4" and then
		// "4,9". Otherwise the click is flagged and reported, and the URL is not opened.
		if(waitInstallPrize && nid > 0)
		{
			String prizeCond = noticeInfo.optString("prizeCond");
			if(prizeCond != null && prizeCond.equals("install"))
			{
				// 保存下id
				String pendingInstallPrize = configManager.getNSDefaultValue("pendingInstallPrize");
				pendingInstallPrize = (pendingInstallPrize == null || pendingInstallPrize.length() == 0)?("" + nid): (pendingInstallPrize + "," + nid);
				configManager.setNSDefaultValue("pendingInstallPrize", pendingInstallPrize);
			}
			else
			{
				// 设置点击标记
				String extraInfoKey = String.format("prizeClick_%d", nid);
				configManager.getGameDataListener().setExtraInfo(extraInfoKey, "1");
				// 向服务器上报
				SNSServerHelper.getHelper().startCrossPromoTask(noticeInfo);
				openAction = false;
			}
		}

		// 然后在跳转
		if(openAction && action.length() > 3)
		{
			// Only actions longer than three characters are opened, so an empty action from
			// optString is skipped.
			configManager.openURLByBrowser(action);
		}
		
		// 公告点击上传
		if(nid > 0)
		{
			SNSNoticeInfoRequest.getSNSNoticeInfoRequest().reportNoticeRequest("" + nid, "2");
		}
		
		// The notice is removed by reference, which matches because noticeInfo is the list's own
		// element.
		deleteNotice(noticeInfo); // 删除已经读过的推广活动
	}
	
	public static void closePromotionView()
	{
		
	}
	
	public static void addMessageNotice(String text, String status)
	{
		
	}
	
	/**
	 * Always reports true.
	 */
	public static boolean isShowing()
	{
		return true;
	}
	
}
