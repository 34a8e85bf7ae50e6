#!/usr/bin/env bash
# Build step: the backend stand-in's self-signed certificate for localhost (target/tls/server.p12)
# and a trust store holding it (target/tls/truststore.p12) for the JVM that runs the app.
set -euo pipefail
DIR=$1/tls
[ -f "$DIR/truststore.p12" ] && exit 0
mkdir -p "$DIR"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext san=dns:localhost,ip:127.0.0.1 \
  -keystore "$DIR/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias localhost -keystore "$DIR/server.p12" -storepass changeit -file "$DIR/server.crt"
keytool -importcert -noprompt -alias localhost -file "$DIR/server.crt" \
  -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass changeit
