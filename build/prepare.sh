#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (target/classes), and runs
# Debian's aapt over src/main/res and the AARs' res/ to make R and the resource apk
# that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
fwres=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res_args=(-S "$base/src/main/res")
pkgs=com.evtania.app
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
for a in "$t"/aars/*.aar; do
	n=$(basename "$a" .aar)
	d=$t/aar/$n
	if [ ! -f "$d/.done" ] || [ "$a" -nt "$d/.done" ]; then
		rm -rf "$d"; mkdir -p "$d"
		unzip -qo "$a" -d "$d"
		for j in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'
		done
		touch "$d/.done"
	fi
	[ -d "$d/assets" ] && assets+=(-A "$d/assets")
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res_args+=(-S "$d/res")
	fi
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	[ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors "${assets[@]}" \
	-M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
	-I "$fwres" -J "$t/generated-sources/r" \
	--extra-packages "$pkgs" -F "$t/resources.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.android.TongDagov
PROPS
