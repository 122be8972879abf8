/*
 * Keeps one registry of modules, keyed by their config name and held in config order, which other
 * SDK classes reach through getModule and getModules; CGDataControl resolves its "Module.method"
 * calls against it. initialize must run before any lookup, because until then the registry is
 * empty and getModule returns null. One lock guards every read and write of the registry, and
 * getModules hands out a copy, so forwarding loops see a fixed set of modules even if initialize
 * runs again on another thread.
 */
package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caltanix.sdk.db.bean.StringValuesBean;
import com.caltanix.sdk.rumproxy.CGRumProxy;
import com.caltanix.sdk.utils.LibIOUtils;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK start. initialize reads the SDK config (res/raw/cgsdk_config.json), starts RUM, then
 * creates each module the config lists ("modules": name and class) through the class's static
 * getInstance() and initializes it with the config section of the same name. Lifecycle calls of
 * the game's activity are forwarded to every initialized module. This runs once per application.
 */
public class CGSdk {
    private static final String TAG = "CGSdk";
    public static final String CONFIG_NAME = "cgsdk_config";
    /**
     * LinkedHashMap keeps config order, so modules receive events in the order the config lists
     * them; a repeated name replaces the earlier module but keeps its first position.
     */
    private static final Map<String, BaseModule> modules = new LinkedHashMap<>();
    /**
     * The application that initialize last ran for; a second call from the same application
     * returns early, while a new Application runs the whole setup again.
     */
    private static Application initializedFor;

    public static synchronized void initialize(Activity activity) {
        // The context and main activity are updated before the early return, so a recreated game
        // activity still becomes the one LifecycleForwarder treats as main.
        ContextConstantUtils.setApplicationContext(activity);
        ContextConstantUtils.setMainActivity(activity);
        if (initializedFor == activity.getApplication()) {
            return;
        }
        initializedFor = activity.getApplication();
        // Clearing first means a repeated setup never mixes modules from the earlier run with new
        // ones.
        synchronized (modules) {
            modules.clear();
        }
        JSONObject config = readConfig(activity);
        ContextConstantUtils.setConfig(config);
        // Without an "environment" key the SDK runs as "production"; with an unreadable config,
        // every lookup here falls back to its default.
        RuntimeConstantsUtils.setEnvironment(config.optString("environment", "production"));
        // RUM starts before the modules, and a missing "rum" section is passed on as null.
        CGRumProxy.getInstance().initialize(activity.getApplicationContext(), config.optJSONObject("rum"));
        // Because of the early return above, this is registered only on the first run per
        // application, so events are not forwarded twice.
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleForwarder());

        JSONArray list = config.optJSONArray("modules");
        // No "modules" array means no modules, because the loop condition checks for null on each
        // pass.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            String name = entry.optString("name");
            // getInstance is called with no arguments on the named class; a result that isn't a
            // BaseModule, null included, is logged and skipped.
            Object instance = ReflectionUtils.invokeStaticMethod(entry.optString("class"), "getInstance", null);
            if (!(instance instanceof BaseModule)) {
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, "module not installed: " + name);
                continue;
            }
            BaseModule module = (BaseModule) instance;
            try {
                JSONObject section = config.optJSONObject(name);
                // A module without its own section still gets an empty JSONObject, never null.
                module.initialize(section != null ? section : new JSONObject());
                // The flag is set and the module registered only after initialize returns; a
                // module that throws stays out of the registry and receives no events.
                module.moduleInitialized = true;
                synchronized (modules) {
                    modules.put(name, module);
                }
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "module initialized: " + name);
            } catch (Exception e) {
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, "module " + name + " initialize failed: " + e);
            }
        }
    }

    /** The config text with its "{server}" placeholders pointed at RuntimeConstantsUtils.getServerUrl(). */
    static JSONObject readConfig(Context context) {
        try {
            // getIdentifier gives 0 when the raw resource is missing; openRawResource then throws,
            // and the catch turns that into an empty config.
            int id = context.getResources().getIdentifier(CONFIG_NAME, "raw", context.getPackageName());
            InputStream in = context.getResources().openRawResource(id);
            String text = LibIOUtils.toString(in, "UTF-8");
            in.close();
            // The replacement works on the raw text before parsing, so every "{server}" anywhere,
            // e.g. "{server}/login", becomes the server url followed by "/login".
            return new JSONObject(text.replace("{server}", RuntimeConstantsUtils.getServerUrl()));
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "SDK config unreadable: " + e);
            // An empty object makes every later opt lookup return its default, so initialize sets
            // up no modules.
            return new JSONObject();
        }
    }

    public static BaseModule getModule(String name) {
        synchronized (modules) {
            // Null until initialize has registered that name, and also when that module failed to
            // initialize.
            return modules.get(name);
        }
    }

    public static List<BaseModule> getModules() {
        synchronized (modules) {
            // A copy, so callers can loop and call into modules without holding the lock, and
            // changes made to the registry during the loop don't affect it.
            return new ArrayList<>(modules.values());
        }
    }

    public static StringValuesBean getStringBean() {
        return LanguageResourceUtils.getStringBean();
    }

    /** The social sign-in types the game offers (config "social_types"). */
    public static List<String> getSocialTypeList() {
        List<String> types = new ArrayList<>();
        // Read from the current config on each call; with no "social_types" array the list is
        // empty.
        JSONArray array = ContextConstantUtils.getConfig().optJSONArray("social_types");
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString turns a number element into its text, e.g. 3 into "3".
            types.add(array.optString(i));
        }
        return types;
    }

    public static List<String> getSocialBindList() {
        return CGDataControl.getSocialBindList();
    }

    /**
     * Every registered module gets the result, in config order, so each one has to check
     * requestCode itself.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseModule module : getModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static class LifecycleForwarder implements Application.ActivityLifecycleCallbacks {
        /**
         * An identity compare with the activity stored by initialize; events of any other activity
         * are not forwarded to modules.
         */
        private boolean isMain(Activity activity) {
            return activity == ContextConstantUtils.getMainActivity();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Any activity, main or not, becomes the current one when created and again when
            // resumed, so the current activity follows the screen in front.
            ContextConstantUtils.setCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the main activity's start reaches the modules; the same check guards resume,
            // pause, stop and destroy.
            if (isMain(activity)) {
                for (BaseModule module : getModules()) module.onStart();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ContextConstantUtils.setCurrentActivity(activity);
            if (isMain(activity)) {
                for (BaseModule module : getModules()) module.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (isMain(activity)) {
                for (BaseModule module : getModules()) module.onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (isMain(activity)) {
                for (BaseModule module : getModules()) module.onStop();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (isMain(activity)) {
                for (BaseModule module : getModules()) module.onDestroy();
            }
        }
    }
}
