#!/bin/bash
# Starts one of the programs: bash run.sh <start class> [arguments]; under Xvfb: xvfb-run -a bash run.sh ...
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ ! -d target/classes ]; then
	mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
fi
mkdir -p log
exec java -cp "target/classes:$(cat target/classpath.txt)" "$@"
