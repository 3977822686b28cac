package com.mirovik.star.filemanager.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps ApplicationActivity's list current: an installed package is added to it and a removed one
 * taken out. The data string is "package:<name>".
 */
final class PackageReceiver extends BroadcastReceiver {

    final ApplicationActivity activity;

    PackageReceiver(ApplicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            ApplicationActivity.addPackage(activity, intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            ApplicationActivity.removePackage(activity, intent.getDataString());
        }
    }
}
