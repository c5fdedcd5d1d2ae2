# Unzips the copied AARs (classes into target/classes), runs aapt over the app's res, the stand-ins'
# res and every library's res, and points Robolectric at the resource package it writes.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=""; P="b.c.a"
for f in $T/aars/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aar/$n
  (cd $T/aar/$n && unzip -qo ../../aars/$n.aar)
  if [ -f $T/aar/$n/classes.jar ]; then (cd $T/classes && unzip -qo ../aar/$n/classes.jar -x 'META-INF/*'); fi
  if [ -d $T/aar/$n/res ]; then S="$S -S $T/aar/$n/res"; fi
  P="$P:$(grep -o 'package="[^"]*"' $T/aar/$n/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S stubs/res $S --extra-packages $P -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=in.quanoren.apollo
EOP
