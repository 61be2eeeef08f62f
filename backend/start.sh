#!/usr/bin/env bash
# Starts the app's backend on this machine: PostgreSQL (initialised on first use), then Parse Server
# with the app id of the parse_app_id string, and creates the VideoWallpapers class (schema.json)
# when the server lacks it. Stop: kill $(cat backend/parse-server.pid).
set -euo pipefail
cd "$(dirname "$0")"
PG_BIN=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
PG_DATA=${PG_DATA:-/tmp/video-wallpaper-pg}
PG_PORT=${PG_PORT:-5433}
APP_ID=$(sed -n 's:.*name="parse_app_id">\(.*\)</string>.*:\1:p' ../src/main/res/values/strings.xml)
MASTER_KEY=${PARSE_MASTER_KEY:-local-master-key}
SERVER_URL=http://localhost:1337/parse

as_postgres() { if [ "$(id -u)" = 0 ]; then su postgres -c "$*"; else sh -c "$*"; fi; }

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
if ! "$PG_BIN/pg_isready" -q -h 127.0.0.1 -p "$PG_PORT"; then
    if [ ! -f "$PG_DATA/PG_VERSION" ]; then
        mkdir -p "$PG_DATA"
        [ "$(id -u)" != 0 ] || chown postgres "$PG_DATA"
        as_postgres "$PG_BIN/initdb -D $PG_DATA -A trust -U postgres" > /dev/null
    fi
    as_postgres "$PG_BIN/pg_ctl -D $PG_DATA -o '-h 127.0.0.1 -p $PG_PORT' -l $PG_DATA/server.log -w start"
fi
psql -h 127.0.0.1 -p "$PG_PORT" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'wallpapers'" | grep -q 1 ||
    psql -h 127.0.0.1 -p "$PG_PORT" -U postgres -qc "CREATE DATABASE wallpapers"

if ! curl -sf "$SERVER_URL/health" > /dev/null; then
    nohup node_modules/.bin/parse-server --appId "$APP_ID" --masterKey "$MASTER_KEY" \
        --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/wallpapers" \
        --serverURL "$SERVER_URL" --port 1337 --host 127.0.0.1 > parse-server.log 2>&1 &
    echo $! > parse-server.pid
    for _ in $(seq 60); do
        curl -sf "$SERVER_URL/health" > /dev/null && break
        sleep 1
    done
fi
curl -sf "$SERVER_URL/health" > /dev/null || { cat parse-server.log; exit 1; }

HEADERS=(-H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY")
curl -sf "${HEADERS[@]}" "$SERVER_URL/schemas/VideoWallpapers" > /dev/null ||
    curl -sf "${HEADERS[@]}" -H "Content-Type: application/json" -d @schema.json \
        "$SERVER_URL/schemas/VideoWallpapers" > /dev/null
echo "Parse Server is up at $SERVER_URL (app id $APP_ID)"
