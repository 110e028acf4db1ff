#!/usr/bin/env bash
# Android build step that Maven has no plugin for: unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (main ones in target/classes, test ones in
# target/test-classes) and packages the app's and the AARs' resources with Debian's aapt into
# target/resources.apk, generating R.java for com.cyrovik and for each library package.
set -euo pipefail
base=$1
target=$base/target
res=(-S "$base/src/main/res")
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aars/*/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in */test/*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
