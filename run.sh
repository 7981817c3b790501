#!/usr/bin/env bash
# Starts an applet through the browser stand-in (stubs/), as a page would:
#   ./run.sh WWJApplet  bbox=121.0,40.5,124.0,42.5 layerUrl=http://127.0.0.1:8081/layers.txt
#   ./run.sh WWJApplet1 wmsServer=http://127.0.0.1:8081/geoserver/shwy/wms
# Parameters are name=value; page=FILE sets the page script (default stubs/page.js).
set -e
cd "$(dirname "$0")"
cp=pelvevex/target/classpath.txt
if [ ! -f "$cp" ] || [ ! -d pelvevex/target/classes ]; then
  mvn -q install -DskipTests
  mvn -q -pl pelvevex dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
exec java --limit-modules java.se,jdk.unsupported,jdk.dynalink,jdk.httpserver \
  --add-exports java.desktop/sun.awt=ALL-UNNAMED --add-exports java.desktop/sun.java2d=ALL-UNNAMED \
  -cp "pelvevex/target/classes:$(cat "$cp")" browser.AppletHost "$@"
