#!/bin/bash
# 资源构建：aar 的类解到 target/classes，aapt 生成 R（应用与各库）和资源包 target/resources.ap_，
# 再写出 Robolectric 读取的 test_config.properties。由 pom.xml 的 generate-sources 调用。
set -e
aars=target/aars gen=target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes $gen
res=(-S src/main/res) pkgs=()
for a in $aars/*.aar; do
  d=${a%.aar}
  rm -rf $d && mkdir -p $d && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -x 'META-INF/*' -d target/classes; fi
  done
  # androidx 的资源与 support 的 appcompat 冲突，且无人使用
  case $(basename $d) in appcompat-1*|appcompat-resources-*|core-1*|fragment-1*|activity-1*|vectordrawable-*|drawerlayout-*|viewpager-*|customview-*|lifecycle-*|savedstate-*|loader-*|cursoradapter-*|interpolator-*|versionedparcelable-*|core-runtime-*|monitor-*|espresso-*) continue;; esac
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I $framework -J $gen \
  -F target/resources.ap_ -A src/main/assets
# com.fenbevik.easysale.Manifest 已在源码中
rm -f $gen/com/fenbevik/easysale/Manifest.java
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.fenbevik.easysale\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > target/test-classes/com/android/tools/test_config.properties
