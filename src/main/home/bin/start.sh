#!/bin/sh
# Starts the server in the background: the app-server stand-in, which deploys the server's
# services and web application. Output goes to logs/console.log, the process id to logs/server.pid.
cd "$BIE_HOME$" || exit 1
nohup "$BIE_JAVA_HOME$/java" --add-exports java.base/sun.security.action=ALL-UNNAMED \
  -cp "$BIE_HOME$/lib/*:$BIE_HOME$" -Dxbotts.home="$BIE_HOME$" -Dbie.home="$BIE_HOME$" \
  appserver.Launcher "$@" > logs/console.log 2>&1 < /dev/null &
echo $! > logs/server.pid
echo "BIE is starting (process $!); see $BIE_HOME$/logs/server.log"
