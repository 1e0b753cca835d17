#!/usr/bin/env bash
# Installs what the build needs, starts the backend stand-in, builds and runs the tests.
set -euo pipefail
cd "$(dirname "$0")"
export DEBIAN_FRONTEND=noninteractive
if ! command -v aapt >/dev/null || [ ! -e /usr/share/android-framework-res/framework-res.apk ] \
        || ! command -v unzip >/dev/null || [ ! -x /usr/lib/postgresql/15/bin/initdb ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res unzip postgresql >/dev/null
fi
bash stubs/backend/backend.sh start
trap 'bash stubs/backend/backend.sh stop' EXIT
mvn -B test "$@"
