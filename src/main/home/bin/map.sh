#!/bin/sh
# Starts the Map Builder.
cd "$BIE_HOME$" && exec "$BIE_JAVA_HOME$/java" -cp "lib/*:." -Dxbotts.home="$BIE_HOME$" -Dbie.home="$BIE_HOME$" \
  com.aldetec.xbotts.Mapping.maptool.MapToolController "$@"
