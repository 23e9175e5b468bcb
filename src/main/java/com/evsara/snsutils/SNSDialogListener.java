package com.evsara.snsutils;

/**
 * Told which button closed an alert dialog: 0 for the first button, 1 and 2 for the next ones,
 * -1 when Back closed it.
 */
public interface SNSDialogListener {
	public void onButtonClick(int buttonIndex);
}
