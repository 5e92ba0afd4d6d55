#!/usr/bin/env bash
# Starts the app in Robolectric, its host: the stand-in servers on 127.0.0.1, the app's settings
# pointed at them, the launcher activity on screen; then commands from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
	-cp "$(cat target/classpath.txt):target/classes:target/test-classes:target/monitor/classes.jar" \
	com.fenvoria.fsymanage.StartApp
