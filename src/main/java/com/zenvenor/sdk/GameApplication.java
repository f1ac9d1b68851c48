/*
 * Application subclass that only inherits SuperApplication's behaviour and adds nothing of its
 * own.
 */
package com.zenvenor.sdk;

import com.supersdk.application.SuperApplication;

public class GameApplication extends SuperApplication {

}
