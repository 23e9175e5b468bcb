/*
 * Grants the rewards from a prize dialog to the game when its first button is pressed, then runs
 * an optional follow-up command. The values are fixed when the handler is built, and every grant
 * goes through the game data listener from SNSConfigManager. The coin, leaf, experience and level
 * types are handed over one by one, each only if positive. The item list is then handed over pair
 * by pair, and the follow-up command runs last.
 */
package com.evsara.snsutils;

public class SNSPrizeDialogHandler implements SNSDialogListener {

	private int prizeCoin = 0;
	private int prizeLeaf = 0;
	private int prizeEXP = 0;
	private int nSetLevel = 0;
	private String finishAction = null;
	private String prizeItems = null;
	
	public SNSPrizeDialogHandler(int coins, int leafs, int score, String action, String items, int nLevel)
	{
		prizeCoin = coins;
		prizeLeaf = leafs;
		prizeEXP = score;
		finishAction = action;
		prizeItems = items;
		nSetLevel = nLevel;
	}

	@Override
	public void onButtonClick(int buttonIndex) {
		switch(buttonIndex)
		{
		case 0:
			{
				SNSGameDataListener dataListener = SNSConfigManager.getConfigManager().getGameDataListener();
				if(prizeCoin > 0)
				{
					dataListener.addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_COIN, prizeCoin);
				}
				
				if(prizeLeaf > 0)
				{
					dataListener.addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEAF, prizeLeaf);
				}
				
				if(prizeEXP > 0)
				{
					dataListener.addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_EXP, prizeEXP);
				}
				
				if(nSetLevel > 0)
				{
					dataListener.addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEVEL, nSetLevel);
				}
				
				if(prizeItems != null && prizeItems.length() > 0)
				{
					// The items text is a comma list of "id:count" pairs. For example "12:3,5:1"
					// calls addGameResource(12, 3) and then addGameResource(5, 1). A pair with
					// fewer than two parts is skipped, parts after the second are ignored, and a
					// non-numeric part makes Integer.valueOf throw NumberFormatException.
					String[] prizes = prizeItems.split(",");
					for(int i=0; i<prizes.length; ++i)
					{
						String[] resPrize = prizes[i].split(":");
						if(resPrize.length >= 2)
						{
							int resID = Integer.valueOf(resPrize[0]);
							int resVal = Integer.valueOf(resPrize[1]);
							if(resID > 0 && resVal > 0)
								dataListener.addGameResource(resID, resVal);
						}
					}
				}
				
				// The command runs only after all rewards have been added, so the command sees the
				// updated resources.
				if(finishAction != null && finishAction.length() > 0)
				{
					SNSConfigManager.getConfigManager().runCommand(finishAction);
				}
			}
			return;
		}
	}
}
