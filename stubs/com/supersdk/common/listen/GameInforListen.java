/*
 * Stand-in for the sign-in and payment platform's SDK (com.supersdk), which no registry serves.
 * The platform is not rebuilt: this is only what the game's code calls.
 */
package com.supersdk.common.listen;

public interface GameInforListen {
	void game_info_success(String game_info_success);

	void game_info_defeat(String game_info_defeat);

	void defeat(String defeat);
}
