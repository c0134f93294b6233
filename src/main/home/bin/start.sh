#!/bin/sh
# Starts the server in the background: the app-server stand-in, which deploys the server's
# services and web application. Output goes to logs/console.log, the process id to logs/server.pid.
# The server's own connections go through the database server it starts first (BIEDatabase, on
# HSQLDB.port of conf/BIE_DB.properties), so that one process owns the database files.
cd "$BIE_HOME$" || exit 1
PORT=$(sed -n 's/^HSQLDB.port=//p' conf/BIE_DB.properties)
nohup "$BIE_JAVA_HOME$/java" --add-exports java.base/sun.security.action=ALL-UNNAMED \
  --add-opens java.base/jdk.internal.loader=ALL-UNNAMED \
  -cp "$BIE_HOME$/lib/*:$BIE_HOME$" -Dxbotts.home="$BIE_HOME$" -Dbie.home="$BIE_HOME$" \
  -Dbie.upgrade.jdbc.url=jdbc:hsqldb:hsql://localhost:$PORT \
  appserver.Launcher "$@" > logs/console.log 2>&1 < /dev/null &
echo $! > logs/server.pid
echo "BIE is starting (process $!); see $BIE_HOME$/logs/server.log"
