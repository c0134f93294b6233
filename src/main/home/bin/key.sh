#!/bin/sh
# Creates the HTTPS connector's keystore, conf/server.keystore, unless it exists.
KEYSTORE="$BIE_HOME$/conf/server.keystore"
[ -f "$KEYSTORE" ] && exit 0
exec "$BIE_JAVA_HOME$/keytool" -genkeypair -alias tomcat -keyalg RSA -validity 3650 \
  -dname "CN=localhost" -keystore "$KEYSTORE" -storepass changeit -keypass changeit
