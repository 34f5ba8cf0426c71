#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into TARGET/aars (classes.jar, res/ and the manifest of each), then
# links the app's resources with theirs, and makes R.java for the app, for each AAR's package and for
# the project's own library packages, and writes the navigation map into TARGET/assets.
# Run by Maven (exec-maven-plugin) in generate-sources; TARGET is the build directory.
set -euo pipefail
target=${1:-target}
for file in "$target"/aars/*.aar; do
	[ -d "${file%.aar}" ] || unzip -q -o "$file" classes.jar 'res/*' AndroidManifest.xml -d "${file%.aar}" >/dev/null || true
done
res=(-S src/main/res)
packages=butterknife:com.obvitro.addon:com.obvitro.chips:com.obvitro.features.base:com.obvitro.holdem
for aar in "$target"/aars/*/; do
	[ -d "$aar/res" ] && res+=(-S "$aar/res")
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
	[ -n "$package" ] && [ "$package" != butterknife ] && packages+=":$package"
done
# The assets are src/main/assets plus the navigation map, written from src/main/navigation.yml.
rm -rf "$target/assets"
mkdir -p "$target/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets"
java -cp "$target/navigation-tools/*" build/WriteNavigation.java src/main/navigation.yml "$target/assets/navigation.kryo"
assets=(-A "$target/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
# The sources carry the app's Manifest class (src/main/java/com/cybetor/obvitro/plus/Manifest.java), so
# aapt's copy of it is dropped to keep one definition.
rm -f "$target/generated-sources/r/com/cybetor/obvitro/plus/Manifest.java"
