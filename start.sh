#!/usr/bin/env bash
# Starts the app: the stub API server, then the launcher activity under Robolectric; prints the first
# screen's visible texts and writes its screenshot to target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
