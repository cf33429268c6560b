#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class paths, makes R and target/resources.ap_ with aapt, and makes the house-ad
# server stand-in's certificate and the trust store that the tests and the start use.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case $d in */androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.google.android.gms.common:com.google.maps.android \
  -J $t/generated-sources/r -F $t/resources.ap_

keys=$t/adserver
if [ ! -f $keys/trust.jks ]; then
  mkdir -p $keys
  keytool -genkeypair -alias adserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:www.adhost.example -keystore $keys/server.jks -storepass changeit -keypass changeit
  keytool -exportcert -alias adserver -keystore $keys/server.jks -storepass changeit -file $keys/server.cer
  keytool -importcert -noprompt -alias adserver -file $keys/server.cer -keystore $keys/trust.jks -storepass changeit
fi
