// Replacement for the RateThisApp library, which no registry here serves: the members that the
// app calls. It counts launches, keeps the first launch's date, and asks for a rating once the
// configured days or launches are reached, until the user rates or declines.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_STOP_ASKING = "stop_asking";
    private static final long DAY_MSECS = 24L * 60 * 60 * 1000;

    private static Config config;

    public static class Config {
        private final int days;
        private final int launches;
        private int titleId;
        private int messageId;
        private int yesButtonTextId;
        private int noButtonTextId;
        private int cancelButtonTextId;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setTitle(int titleId) {
            this.titleId = titleId;
        }

        public void setMessage(int messageId) {
            this.messageId = messageId;
        }

        public void setYesButtonText(int yesButtonTextId) {
            this.yesButtonTextId = yesButtonTextId;
        }

        public void setNoButtonText(int noButtonTextId) {
            this.noButtonTextId = noButtonTextId;
        }

        public void setCancelButtonText(int cancelButtonTextId) {
            this.cancelButtonTextId = cancelButtonTextId;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Counts a launch; the first one also keeps its date.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_FIRST_LAUNCH))
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /**
     * Shows the dialog when the configured days have passed since the first launch or the
     * configured launches are reached, unless the user has rated or declined.
     */
    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_STOP_ASKING, false))
            return false;
        long days = (System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())) / DAY_MSECS;
        if (days < config.days && prefs.getInt(KEY_LAUNCHES, 0) < config.launches)
            return false;
        showRateDialog(context);
        return true;
    }

    /**
     * Yes opens the app's store page and stops asking, no stops asking, cancel starts the count
     * again so that it asks later.
     */
    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(config.titleId)
                .setMessage(config.messageId)
                .setPositiveButton(config.yesButtonTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs(context).edit().putBoolean(KEY_STOP_ASKING, true).apply();
                    }
                })
                .setNegativeButton(config.noButtonTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(context).edit().putBoolean(KEY_STOP_ASKING, true).apply();
                    }
                })
                .setNeutralButton(config.cancelButtonTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(context).edit().remove(KEY_FIRST_LAUNCH).putInt(KEY_LAUNCHES, 0).apply();
                    }
                })
                .show();
    }
}
