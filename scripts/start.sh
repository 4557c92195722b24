#!/bin/bash
# Starts the app: builds it, then runs the device (src/test/java/device) with the backend
# stand-in. Keys are read from standard input; "--fresh" forgets the data of earlier runs.
set -e
cd "$(dirname "$0")/.."
[ "$1" = "--fresh" ] && rm -rf target/device-data
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/device.cp -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx2g -cp "target/test-classes:target/classes:$(cat target/device.cp)" device.Start
