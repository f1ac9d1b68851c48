/*
 * Stand-in for the sign-in and payment platform's SDK (com.supersdk), which no registry serves.
 * The platform is not rebuilt: this is only what the game's code calls.
 */
package com.supersdk.common.listen;

public interface LogoutListen {
	void logout_success(String logout_success);

	void logout_defeat(String logout_defeat);

	void defeat(String defeat);
}
