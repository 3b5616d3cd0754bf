# Run by Maven: unpacks the AARs and links all resources for Robolectric.
set -e
mvn -q dependency:copy-dependencies -DincludeTypes=aar
cd target
rm -rf aar r && mkdir -p classes r aar
for f in dependency/*.aar; do
  d=aar/$(basename $f) && unzip -qo $f -d $d && (unzip -qo $d/classes.jar -d classes || true)
  [ -d $d/res ] && S="$S -S $d/res" && P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
rm -rf aar/*/res/*-v3*
sed -i 's/<id name=/<item type="id" name=/;/android:lStar/d' $(find aar -path '*/values*/*.xml')
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk
javac -d classes $(find r -name '*.java')
