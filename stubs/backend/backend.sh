#!/bin/bash
# Starts and stops the backend stand-in: PostgreSQL on 127.0.0.1:5433 and parse-server (server.js)
# on 127.0.0.1:1337. "start" gives a fresh, seeded database each time; "reseed" resets the data of a
# running backend.
set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
PGDATA=/tmp/snapbook-pg
RUN_DIR=/tmp/snapbook-backend
PGPORT=5433
PGBIN="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)"
if [ "$(id -u)" = 0 ]; then AS_PG="runuser -u postgres --"; else AS_PG=""; fi

healthy() {
    node -e "fetch('http://127.0.0.1:1337/parse/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}

stop_node() {
    if [ -f "$RUN_DIR/server.pid" ]; then
        pid="$(cat "$RUN_DIR/server.pid")"
        kill "$pid" 2>/dev/null || true
        for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        rm -f "$RUN_DIR/server.pid"
    fi
}

case "$1" in
start)
    stop_node
    if [ ! -f "$PGDATA/PG_VERSION" ]; then
        mkdir -p "$PGDATA"
        [ -n "$AS_PG" ] && chown postgres "$PGDATA"
        chmod 700 "$PGDATA"
        $AS_PG "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --locale=C.UTF-8 >/dev/null
    fi
    if ! $AS_PG "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
        $AS_PG "$PGBIN/pg_ctl" -D "$PGDATA" -w -l "$PGDATA/server.log" \
            -o "-p $PGPORT -c listen_addresses=127.0.0.1 -k $PGDATA" start >/dev/null
    fi
    "$PGBIN/dropdb" -h 127.0.0.1 -p $PGPORT -U postgres --if-exists --force snapbook 2>/dev/null
    "$PGBIN/createdb" -h 127.0.0.1 -p $PGPORT -U postgres snapbook
    [ -d "$DIR/node_modules" ] || (cd "$DIR" && npm ci --no-audit --no-fund)
    rm -rf "$RUN_DIR"
    mkdir -p "$RUN_DIR"
    SNAPBOOK_RUN_DIR="$RUN_DIR" setsid nohup node "$DIR/server.js" >"$RUN_DIR/server.log" 2>&1 </dev/null &
    echo $! >"$RUN_DIR/server.pid"
    for i in $(seq 1 120); do
        healthy && break
        if ! kill -0 "$(cat "$RUN_DIR/server.pid")" 2>/dev/null; then
            cat "$RUN_DIR/server.log" >&2
            exit 1
        fi
        sleep 0.5
    done
    healthy || { cat "$RUN_DIR/server.log" >&2; exit 1; }
    node "$DIR/seed.js"
    echo "backend up: http://127.0.0.1:1337/parse/ (log $RUN_DIR/server.log)"
    ;;
stop)
    stop_node
    if [ -f "$PGDATA/PG_VERSION" ]; then
        $AS_PG "$PGBIN/pg_ctl" -D "$PGDATA" -m fast stop >/dev/null 2>&1 || true
    fi
    ;;
reseed)
    node "$DIR/seed.js"
    ;;
*)
    echo "usage: $0 start|stop|reseed" >&2
    exit 2
    ;;
esac
