#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies has put
# the AARs in target/aar (main) and target/test-aar (test only, e.g. androidx.test:monitor).
#  1) unzips each AAR's classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes)
#  2) runs aapt over src/main/res + every AAR's res/: R.java for the app and for each AAR package
#     into target/generated-sources/r, and target/resources.ap_ (manifest, resources, assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res); pkgs=()
for aar in $T/aar/*.aar $T/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case $aar in $T/test-aar/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ $out = $T/classes ] && [ -d "$d/res" ]; then
    # aapt2-only forms that Android 10's aapt rejects: <id name=".."/>, a format on an android: attr
    # inside declare-styleable, and @id/x used before the @+id/x that declares it
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
# copy-dependencies refills these next build: no stale AAR of an older version is left behind
rm -rf $T/aar $T/test-aar
