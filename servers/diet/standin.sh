#!/usr/bin/env bash
# Starts the DIET stand-in (naming service, Master Agent and SeD, stubs/diet/standin) in the
# background on 127.0.0.1, port $1 (default 12809), and waits until it answers.
# Its output goes to target/diet-standin.log and its process id to target/diet-standin.pid.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=${1:-12809}
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/diet-cp.txt
nohup java -cp "target/classes:$(cat target/diet-cp.txt)" diet.standin.DietStandIn "$port" > target/diet-standin.log 2>&1 &
echo $! > target/diet-standin.pid
for i in $(seq 1 60); do
  if (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; then exit 0; fi
  sleep 1
done
echo "the DIET stand-in did not start; see target/diet-standin.log" >&2
exit 1
