#!/usr/bin/env bash
# Starts the backend stand-in, then MainActivity under Robolectric, and prints what its first screen shows.
set -euo pipefail
cd "$(dirname "$0")"
bash run-tests.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
