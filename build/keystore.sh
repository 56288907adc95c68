#!/bin/bash
# Key for the stand-in cloud server (stubs/java/cloudstub), made once: usage build/keystore.sh <file.p12>
set -e
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$1" -storepass changeit -keypass changeit
