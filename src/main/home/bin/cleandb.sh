#!/bin/sh
# Drops every table of the server's database (util/drop.sql).
cd "$BIE_HOME$" && exec "$BIE_JAVA_HOME$/java" -cp "lib/*:." -Dxbotts.home="$BIE_HOME$" \
  com.aldetec.bie.persistent.CleanDB
