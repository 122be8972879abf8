package start;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the program under Robolectric: the Application starts, the launcher activity (when the
 * build has it) is created and resumed, then each line of the calls file (system property
 * "calls") is called as the game's C# side would: a JSON array [class, method, args...].
 * Instance methods are called on the class's getInstance() (or one instance made by its no-argument
 * constructor); "null" is null for an object argument; an Activity argument is the launched
 * activity, an interface argument (the game's CGSDKUnityCallBack) prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    /**
     * Objects made for classes that have no getInstance() are kept here, so every line of a run
     * reaches the same object.
     */
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();
    private static final String LAUNCHER = "coloring.color.number.happy.paint.art.drawing.puzzle.UnityPlayerActivity";

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in publisher server: " + standin.publisher.PublisherServer.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        // A device has an id, which the CG SDK's guest login sends; the host gives this run one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong()));
        Activity activity = null;
        try {
            // The launcher is looked up by name so a build without it still runs. activity then
            // stays null, and Activity arguments get null.
            Class<? extends Activity> launcher = Class.forName(LAUNCHER).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(launcher).setup().get();
            System.out.println("Launcher activity started: " + launcher.getName());
        } catch (ClassNotFoundException e) {
            System.out.println("No launcher activity in this build");
        }
        String calls = System.getProperty("calls");
        // Without a calls file the run ends after startup.
        if (calls == null || calls.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            JSONArray call = JSON.parseArray(line);
            // The count of messages before the call means only the messages this call causes are
            // printed below.
            int sent = UnityPlayer.sentMessages.size();
            System.out.println("> " + line);
            Object ret;
            try {
                ret = call(call, activity);
            } catch (Throwable t) {
                // A failing call is printed, not rethrown, so later lines still run. invoke wraps
                // the method's own exception, so its cause is shown.
                ret = "threw " + (t.getCause() != null ? t.getCause() : t);
            }
            System.out.println("  returned: " + ret);
            // answers that come back over the (loopback) network arrive within a moment
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            List<String[]> messages = UnityPlayer.sentMessages;
            for (int i = sent; i < messages.size(); i++) {
                String[] m = messages.get(i);
                System.out.println("  to Unity: " + m[0] + "." + m[1] + "(" + m[2] + ")");
            }
        }
    }

    private static Object call(JSONArray call, Activity activity) throws Exception {
        // a purchase is made only by a test's own call, never by the start
        String method = call.getString(1);
        if (call.getString(0).startsWith("com.android.billingclient.") && (method.equals("queuePurchase") || method.equals("addOwnedPurchase"))) {
            throw new IllegalArgumentException("the start makes no purchase");
        }
        Class<?> cls = Class.forName(call.getString(0));
        String name = call.getString(1);
        // argc counts the JSON values after the class and method names.
        int argc = call.size() - 2;
        for (Method m : cls.getMethods()) {
            // Activity parameters are filled by the host, not by the line, so they are added to
            // the count. The first public method with that name and count is taken; overloads are
            // not told apart by type.
            if (!m.getName().equals(name) || m.getParameterCount() != argc + countActivities(m)) {
                continue;
            }
            Object[] args = new Object[m.getParameterCount()];
            Class<?>[] types = m.getParameterTypes();
            int next = 2;
            for (int i = 0; i < types.length; i++) {
                if (Activity.class.isAssignableFrom(types[i])) {
                    args[i] = activity;
                } else if (types[i].isInterface() && !types[i].getName().startsWith("java.")) {
                    args[i] = printingCallback(types[i]);
                    next++;
                } else {
                    args[i] = convert(call.getString(next++), types[i]);
                }
            }
            Object target = Modifier.isStatic(m.getModifiers()) ? null : instance(cls);
            return m.invoke(target, args);
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + argc + " arguments");
    }

    /** The class's getInstance(), or else one instance made by its no-argument constructor and kept. */
    private static Object instance(Class<?> cls) throws Exception {
        try {
            // getInstance must be public and take no arguments to be found here.
            return cls.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            Object made = INSTANCES.get(cls);
            if (made == null) {
                made = cls.getDeclaredConstructor().newInstance();
                INSTANCES.put(cls, made);
            }
            return made;
        }
    }

    private static int countActivities(Method m) {
        int n = 0;
        for (Class<?> t : m.getParameterTypes()) {
            if (Activity.class.isAssignableFrom(t)) {
                n++;
            }
        }
        return n;
    }

    private static Object printingCallback(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods on the proxy are not printed: equals compares identity, and any
            // other one gets the identity hash.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            System.out.println("  to the game's " + type.getSimpleName() + "." + method.getName() + ": "
                    + (args == null ? "" : java.util.Arrays.toString(args)));
            return null;
        });
    }

    private static Object convert(String value, Class<?> type) {
        // "null" gives null for any object type except String, where it stays the text "null". For
        // int it reaches parseInt and throws.
        if ("null".equals(value) && !type.isPrimitive() && type != String.class) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(value);
        if (type == long.class || type == Long.class) return Long.parseLong(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
        if (type == float.class || type == Float.class) return Float.parseFloat(value);
        if (type == double.class || type == Double.class) return Double.parseDouble(value);
        // Any other type is given the text unchanged.
        return value;
    }
}
