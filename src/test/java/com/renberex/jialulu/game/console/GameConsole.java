package com.renberex.jialulu.game.console;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.renberex.jialulu.game.MainActivity;
import com.renberex.jialulu.game.MyReflex;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.ServerStandIn;

/**
 * The game-script console of the README's start command (start.sh runs it; its name keeps it out
 * of mvn test). It starts the server stand-in, launches MyApplication and MainActivity under
 * Robolectric, then reads the script's calls from standard input, one per line: a MyReflex public
 * static method and its arguments (int, float, boolean or String), split on blanks; an argument
 * with blanks goes in '...' or "..." (a backslash keeps that quote). "# ..." and blank lines are
 * skipped; "!back" presses the back key, "!restart" closes MainActivity and starts it anew (the app's
 * stored state stays), and the other "!" lines act as the user (UiCommands, WebCommands). Between lines it runs the main looper and prints each
 * return value; every evalString line and server request is printed as it happens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private static final AtomicInteger evals = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the test: Robolectric creates MyApplication before the test method runs.
        ServerStandIn.start();
    }

    @Test
    public void run() throws Exception {
        Consumer<String> print = CocosJavascriptJavaBridge.sink;
        CocosJavascriptJavaBridge.sink = s -> { evals.incrementAndGet(); print.accept(s); };
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();
        System.out.println("console: MainActivity started; reading MyReflex calls from standard input");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (line.equals("!back")) activity.onBackPressed();
                else if (line.startsWith("!page") || line.startsWith("!push")) PageCommands.run(activity, split(line));
                else if (line.startsWith("!activity")) ActivityCommand.run(activity, split(line));
                else if (line.startsWith("!facebook ")) FacebookCommands.run(activity, split(line));
                else if (line.startsWith("!link ") || line.startsWith("!js ")) WebCommands.run(split(line));
                else if (line.equals("!restart")) {
                    controller.pause().stop().destroy();
                    controller = Robolectric.buildActivity(MainActivity.class).setup();
                    activity = controller.get();
                }
                else if (line.startsWith("!")) UiCommands.run(activity, split(line));
                else call(split(line));
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
        System.out.println("console: end of input");
    }

    /** Runs the main looper, 50 ms of clock per round, until nothing new happened for 0.5 s (10 s at most). */
    private static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0, last = -1;
        for (int round = 0; round < 200 && quiet < 10; round++) {
            try {
                main.idleFor(Duration.ofMillis(50));
            } catch (RuntimeException e) {
                System.out.println("error (main looper): " + e);
            }
            Thread.sleep(50);
            int now = evals.get() + ServerStandIn.seen.size();
            quiet = now == last ? quiet + 1 : 0;
            last = now;
        }
    }

    private static void call(List<String> words) throws Exception {
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        for (Method m : MyReflex.class.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != args.size()) continue;
            Object[] values = convert(m.getParameterTypes(), args);
            if (values == null) continue;
            Object r = m.invoke(null, values);
            if (m.getReturnType() != void.class) {
                System.out.println("return: " + (r instanceof String ? JSONObject.quote((String) r) : r));
            }
            return;
        }
        System.out.println("error: MyReflex has no public static " + name + " taking these " + args.size() + " argument(s)");
    }

    /** The arguments as the parameter types take them (jsb passes int, float, boolean, String), or null. */
    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String a = args.get(i);
            try {
                if (types[i] == String.class) values[i] = a;
                else if (types[i] == int.class) values[i] = Integer.parseInt(a);
                else if (types[i] == float.class) values[i] = Float.parseFloat(a);
                else if (types[i] == boolean.class && (a.equals("true") || a.equals("false"))) values[i] = Boolean.parseBoolean(a);
                else return null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return values;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0, n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            StringBuilder w = new StringBuilder();
            if (c == '\'' || c == '"') {
                for (i++; i < n && line.charAt(i) != c; i++) {
                    if (line.charAt(i) == '\\' && i + 1 < n && line.charAt(i + 1) == c) i++;
                    w.append(line.charAt(i));
                }
                i++;
            } else {
                while (i < n && !Character.isWhitespace(line.charAt(i))) w.append(line.charAt(i++));
            }
            words.add(w.toString());
        }
        return words;
    }
}
