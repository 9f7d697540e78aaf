#!/usr/bin/env bash
# Build step (Maven, generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path (target/classes), makes R for the app and for every
# library with Debian's aapt, writes the resource APK and Robolectric's test_config.properties,
# and makes the TLS key and trust stores for the data servers' replacement in stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/stubs

pakketten=()
res_args=()
for aar in $T/aars/*.aar; do
  naam=$(basename "$aar" .aar)
  d=$T/aar/$naam
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      # aapt v1 reads no aapt2-only forms: <id name=".."/>, format= on android: attrs, forward @id/
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$pkg" ]; then
    pakketten+=("$pkg")
    res_args+=(-S "$d/res")
  fi
done

extra=$(IFS=:; echo "${pakketten[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FW --extra-packages "$extra" -J $T/generated-sources/r -F $T/hetgetij.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/hetgetij.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.callafen.hetgetij
PROPS

# Key and trust stores for the HTTPS server in stubs/server (made once per build tree).
if [ ! -f $T/stubs/keystore.jks ]; then
  namen="dns:localhost,ip:127.0.0.1"
  for h in $(awk '!/^#/ {for (i = 2; i <= NF; i++) print $i}' stubs/hosts); do namen="$namen,dns:$h"; done
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$namen" -keystore $T/stubs/keystore.jks -storepass geheim -keypass geheim -noprompt
  keytool -exportcert -alias server -keystore $T/stubs/keystore.jks -storepass geheim -file $T/stubs/server.cer
  keytool -importcert -alias server -file $T/stubs/server.cer -keystore $T/stubs/truststore.jks -storepass geheim -noprompt
fi
