/*
 * Callback that runs once a role id lookup succeeds; SDK's charge and game-info upload paths use
 * it.
 */
package com.zenvenor.sdk;

public interface IRoleCallback {
	public void  	roleCallback();
}
