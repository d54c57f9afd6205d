/*
 * Implements every AppAdapter callback by forwarding the call, with the same argument, to the
 * MainActivity given at construction; toLeaderBoard alone does nothing.
 */
package com.game.flow;

public class AndroidAppAdapter extends AppAdapter {

    /**
     * Stays null until the constructor assigns it, and every forwarding method dereferences it, so
     * a null activity makes those calls throw NullPointerException.
     */
    private MainActivity activity = null;

    public AndroidAppAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void toLeaderBoard(int gameType) {

    }

    @Override
    public void showMoreApp() {
        activity.moreApp();
    }

    @Override
    public void gameExit() {
        activity.gameExit();
    }

    @Override
    public void showRate() {
        activity.showRate();
    }

    @Override
    public void getMoreHint() {
        activity.getMoreHint();
    }

    @Override
    public void addAdmob(int position) {
        activity.addAdmob(position);
    }

    @Override
    public void removeAdmob(int position) {
        activity.removeAdmob(position);
    }

    @Override
    public void showRateDialog() {
        activity.showRateDialog();
    }

    @Override
    public String getDate() {
        // Returns the activity's string unchanged.
        return activity.getDate();
    }

}
