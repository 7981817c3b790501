#!/usr/bin/env bash
# Builds everything and runs every test. Starts a virtual display (Xvfb) when there is none, and
# the PostgreSQL that the ArcSDE client stand-in talks to (stubs/sde/postgres.sh, needs root).
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" bash "$0" "$@"
fi
bash stubs/sde/postgres.sh
mvn -B install "$@"
