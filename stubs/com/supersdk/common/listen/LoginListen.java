/*
 * Stand-in for the sign-in and payment platform's SDK (com.supersdk), which no registry serves.
 * The platform is not rebuilt: this is only what the game's code calls.
 */
package com.supersdk.common.listen;

public interface LoginListen {
	void login_success(String login_success);

	void login_defeat(String login_defeat);

	void defeat(String defeat);
}
