#!/usr/bin/env bash
# Starts the app here, in Robolectric, against the feed server stand-in: stubs/start.sh [drawer message]
set -eu
cd "$(dirname "$0")/.."
java stubs/feedserver/FeedServer.java stubs/feeds 8089 & server=$!
trap 'kill $server' EXIT
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dnav="${1:-}"
