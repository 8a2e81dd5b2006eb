#!/usr/bin/env bash
# Builds the app and runs all its tests, with stubs/backend.py serving on the port of the
# api_base_url setting for as long as they run. Extra arguments go to Maven.
set -u
cd "$(dirname "$0")/.."
port=$(sed -n 's#.*name="api_base_url"[^>]*>http://[^:]*:\([0-9]*\)/.*#\1#p' src/main/res/values/config.xml)
# The screen tests count on checks of 3 s and a cooldown longer than their 10 s poll.
python3 stubs/backend.py --port "$port" --check-seconds 3 --cooldown-seconds 60 &
export BACKEND_PID=$!
trap 'kill -CONT "$BACKEND_PID" 2>/dev/null; kill "$BACKEND_PID" 2>/dev/null' EXIT
mvn -B test "$@"
