#!/usr/bin/env bash
# Called by the build (generate-sources) with the JDK's home and the key store's password: takes the
# classes and res/ out of the AARs that copy-dependencies left in target/aar (main) and target/aar-test,
# makes R with Debian's aapt, tells Robolectric where the resources are, and makes the host name
# setting and key store that point stickers.example at this machine.
set -e
cd target
for d in aar aar-test; do
  dest=classes; [ $d = aar-test ] && dest=test-classes
  for a in $d/*.aar; do
    x=${a%.aar}; rm -rf $x; unzip -qo $a -d $x
    [ ! -f $x/classes.jar ] || unzip -qo $x/classes.jar -d $dest -x 'META-INF/*'
  done
done
# Debian's aapt reads <item type="id"/> where some AARs write <id/>.
grep -rl '<id name=' aar/*/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  $(ls -d aar/*/res | sed 's/^/-S /') -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:) \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.brivelor.cabelin\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
echo '127.0.0.1 stickers.example localhost' > hosts
rm -f stickers.p12
"$1/bin/keytool" -genkeypair -alias stickers -keyalg RSA -dname CN=stickers.example -ext SAN=dns:stickers.example \
  -storetype PKCS12 -keystore stickers.p12 -storepass "$2" -validity 3650 2>/dev/null
