#!/usr/bin/env bash
# Starts prosody on 127.0.0.1:5222 (XMPP domain localhost) with the accounts of the pool client's
# defaults: client/client and pool/pool.
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
mkdir -p /tmp/telnovel-prosody/data
chown -R prosody:prosody /tmp/telnovel-prosody
prosodyctl --config "$cfg" register client localhost client
prosodyctl --config "$cfg" register pool localhost pool
prosodyctl --config "$cfg" status >/dev/null 2>&1 || prosodyctl --config "$cfg" start
for i in $(seq 50); do
  (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody did not start" >&2
exit 1
