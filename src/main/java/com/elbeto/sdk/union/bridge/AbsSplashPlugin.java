/*
 * Holds launch-screen settings passed in through the setters for a subclass to use: the target
 * activity name, orientation and full-screen flag as raw strings, plus a delay time and extra
 * text.
 */
package com.elbeto.sdk.union.bridge;

/**
 * 启动界面插件，设置来自jz_splash_plugin.cfg
 */
public abstract class AbsSplashPlugin {
    protected String gameLaunchActivity;
    protected String screenOrientation;
    protected String isFullScreen;
    /**
     * Stored as given; no unit or range is checked here.
     */
    protected long delayTime;
    protected String extra;

    public void setGameLaunchActivityString(String gameLaunchActivity) {
        this.gameLaunchActivity = gameLaunchActivity;
    }

    public void setScreenOrientationString(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setIsFullScreen(String isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
