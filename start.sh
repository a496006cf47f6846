#!/bin/bash
# Starts the app under Robolectric with the server stand-in and takes the game script's MyReflex
# calls from standard input, one per line (see GameConsole), e.g.  ./start.sh < calls.txt
set -e
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt):target/aar/monitor/classes.jar" \
  org.junit.runner.JUnitCore com.renberex.jialulu.game.console.GameConsole
