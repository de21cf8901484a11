#!/bin/bash
# Starts the game app on its Android host (Robolectric) with the stand-in server on loopback,
# driven from standard input (see README: "Start"); `./start.sh example` runs the example of the SDK calls instead.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2 < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)" com.lorberix.dgs.Start "$@"
