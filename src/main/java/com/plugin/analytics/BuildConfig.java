package com.plugin.analytics;

public final class BuildConfig {
}
