/*
 * Callback contract fired when the user-info content URI reports a change.
 */
package com.alibaba.ailabs.genie.assistant.sdk.account;

public interface IUserInfoUpdate {
	void onUserinfUpdate();
}
