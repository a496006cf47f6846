// Stand-in for the Cocos Creator engine's CocosJavascriptJavaBridge (not served by any registry here).
// There is no script engine: each evaluated line goes to the sink the game-script console sets,
// by default printed to standard output.
package com.cocos.lib;

import java.util.function.Consumer;

public class CocosJavascriptJavaBridge {
    public static volatile Consumer<String> sink = s -> System.out.println("evalString: " + s);

    public static void evalString(String value) {
        sink.accept(value);
    }
}
