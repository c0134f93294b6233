#!/bin/sh
# 5.7 keystore script, installed with its paths
keytool -genkey -alias bie -keystore /opt/bie/conf/bie.keystore
