-- XMPP server of the pool client (Debian's prosody), on this machine only: Smack 3.1 logs in
-- without TLS with plain authentication. Started by start.sh.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s"; "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
data_path = "/tmp/telnovel-prosody/data"
pidfile = "/tmp/telnovel-prosody/prosody.pid"
log = { info = "/tmp/telnovel-prosody/prosody.log" }
certificates = "/tmp/telnovel-prosody"

VirtualHost "localhost"
