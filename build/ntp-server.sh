#!/usr/bin/env bash
# Starts Debian's chrony as an NTP server on 127.0.0.1:123 that serves this machine's own clock
# (local stratum 8); -x leaves the system clock alone. The app's TimeSync is pointed at it with
# the system property ntp.host=127.0.0.1. Config, pid and drift files live in $NTP_SERVER_DIR.
# Usage: build/ntp-server.sh [start|stop]   (root for port 123; apt-get install -y chrony)
set -euo pipefail
DIR=${NTP_SERVER_DIR:-/tmp/ntp-server}
PID=$DIR/chronyd.pid
running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }

if [ "${1:-start}" = stop ]; then
  if running; then kill "$(cat "$PID")"; fi
  exit 0
fi
command -v chronyd >/dev/null || { echo "chronyd not found: apt-get install -y chrony" >&2; exit 1; }
if running; then echo "NTP server already running (pid $(cat "$PID"))"; exit 0; fi

mkdir -p "$DIR"
cat > "$DIR/chrony.conf" <<CONF
local stratum 8
allow 127.0.0.1
bindaddress 127.0.0.1
port 123
cmdport 0
pidfile $PID
driftfile $DIR/chrony.drift
CONF
chronyd -x -u root -f "$DIR/chrony.conf"
for _ in $(seq 50); do running && break; sleep 0.1; done
running || { echo "chronyd did not start" >&2; exit 1; }
echo "NTP server on 127.0.0.1:123 (pid $(cat "$PID"))"
