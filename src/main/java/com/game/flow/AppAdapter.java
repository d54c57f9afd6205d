/*
 * Declares nine abstract callbacks, one returning a String, which a platform subclass such as
 * AndroidAppAdapter must implement.
 */
package com.game.flow;

public abstract class AppAdapter{

    public abstract void toLeaderBoard(int gameType);
    public abstract void showMoreApp();
    public abstract void gameExit();
    public abstract void showRate();
    public abstract void getMoreHint();
    public abstract void addAdmob(int position);
    public abstract void removeAdmob(int position);
    public abstract void showRateDialog();
    public abstract String getDate();
}
