#!/bin/sh
# Stops the server started by start.sh: the services stop in the JVM's shutdown, then it exits.
PIDFILE="$BIE_HOME$/logs/server.pid"
[ -f "$PIDFILE" ] || { echo "BIE is not running (no $PIDFILE)"; exit 1; }
PID=$(cat "$PIDFILE")
kill "$PID" 2>/dev/null || { echo "BIE is not running"; rm -f "$PIDFILE"; exit 1; }
while kill -0 "$PID" 2>/dev/null; do sleep 1; done
rm -f "$PIDFILE"
echo "BIE has stopped"
