package com.dalneno.corelib.util.config;

/**
 * Keys into the online_switch preferences read by OnlineSwitch.isEnabled.
 */
public class OnlineSwitchKeys {
    /** Whether a tip is shown before a video plays over a mobile network. */
    public static final String MOBILE_NETWORK_TIPS = "mobile_network_tips";
}
