package com.calbetor.lib.base;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

/**
 * Sentry's options: the DSN and release set through setSentryDsn; native crash reporting only when
 * the Sentry native library ships.
 */
final class SentryOptionsConfigurator implements Sentry.OptionsConfiguration<SentryAndroidOptions> {
    final Context context;

    SentryOptionsConfigurator(Context context) {
        this.context = context;
    }

    @Override
    public void configure(SentryAndroidOptions options) {
        // The SentryManger fields are read when Sentry calls configure, so they must be set before
        // the init that uses this configurator.
        options.setDsn(SentryManger.DSN);
        options.setRelease(SentryManger.RELEASE);
        options.setEnableNdk(SentryManger.sentryNativeLibFound);
    }
}
