#!/usr/bin/env bash
# Builds the MIDlet jar, starts the stand-in score server and the game in MicroEmulator's phone window.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
port=${SCORE_SERVER_PORT:-8765}
java stubs/ScoreServer.java "$port" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp target/microemulator-2.0.4.jar org.microemu.app.Main --quit --appclasspath target/crashs2.jar CrashS2
