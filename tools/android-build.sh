#!/usr/bin/env bash
# Build step run by Maven (generate-sources), from the project folder; $1 is the JDK's home.
# Unpacks the AARs that Maven copied to target/aar/{main,test} and puts their classes on the class
# paths, compiles all resources with Debian's aapt into the R sources and the resource apk that
# Robolectric loads, writes Robolectric's test config, and builds the native bridge stand-in.
set -euo pipefail
T=target
X=$T/aar-exploded
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" $T/generated-sources/aapt
mkdir -p "$X" $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt $T/native

res=()
packages=com.dramevo.onboarding:com.dramevo.rating:xyz.klinker.android.floating_tutorial
for scope in main test; do
  out=$T/classes
  [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$X/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ $scope = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt 1 reads no aapt2 <id name="x"/> tags.
      find "$dir/res" -path '*values*' -name '*.xml' \
        -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
    fi
    # Code of an AAR with a non-empty R.txt reads its own R class.
    if [ -s "$dir/R.txt" ]; then
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done
done

# androidx.core 1.7+ names android:attr/lStar (API 31), which Debian's API 29 framework lacks.
mkdir -p $T/lstar/res/values
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $T/lstar/res/values/lstar.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk

# The app's res comes first: aapt 1 gives the leftmost folder precedence.
if ! aapt package -f -m -J $T/generated-sources/aapt -M src/main/AndroidManifest.xml \
  -S src/main/res -S stubs/res "${res[@]}" --auto-add-overlay --extra-packages "$packages" \
  -I $FRAMEWORK -I $T/lstar.apk -F $T/resources.ap_ > $T/aapt.log 2>&1; then
  grep -v 'entry count inconsistent' $T/aapt.log >&2
  exit 1
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.selvolio.android
EOF

gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" stubs/native/androidbridge.c \
  -o $T/native/libandroidbridge.so
