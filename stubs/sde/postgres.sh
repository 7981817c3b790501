#!/usr/bin/env bash
# Starts the PostgreSQL that the ArcSDE client stand-in (stubs/, com.esri.sde.sdk.client) talks to:
# a cluster "sde" on port 5151 with role sde (password sde) and database sde, loaded with sample.sql.
# Run as root on Debian 12; installs Debian's postgresql when missing. Running it again is harmless.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=5151

if ! command -v pg_createcluster >/dev/null || ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
ver=$(ls /usr/lib/postgresql | sort -V | tail -n 1)

if ! pg_lsclusters -h | awk '$1 == v && $2 == "sde" { found = 1 } END { exit !found }' v="$ver"; then
	pg_createcluster --locale C.UTF-8 "$ver" sde -p "$port"
fi
pg_ctlcluster "$ver" sde status >/dev/null || pg_ctlcluster "$ver" sde start

sql() { runuser -u postgres -- psql -p "$port" -d postgres -v ON_ERROR_STOP=1 -tAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'sde'")" = 1 ] || sql "CREATE ROLE sde LOGIN PASSWORD 'sde'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'sde'")" = 1 ] || sql "CREATE DATABASE sde OWNER sde"

PGPASSWORD=sde PGOPTIONS='-c client_min_messages=warning' \
	psql -h localhost -p "$port" -U sde -d sde -v ON_ERROR_STOP=1 -q -f "$here/sample.sql"
echo "PostgreSQL for the ArcSDE stand-in: localhost:$port, database sde, user sde"
