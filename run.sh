#!/usr/bin/env bash
# Starts the game under Robolectric and plays the calls file: ./run.sh CALLS_FILE [FIREBASE_DATA_DIR]
set -e
cd "$(dirname "$0")"
calls=$(realpath "${1:?usage: ./run.sh CALLS_FILE [FIREBASE_DATA_DIR]}")
data=$(realpath "${2:-examples/firebase-data}")
exec mvn -q test -Dtest=CallsLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="$calls" -Dfirebase.stub.dir="$data"
