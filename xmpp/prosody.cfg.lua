-- The XMPP server that the messenger's runs and tests log in to: loopback only, plain
-- SASL without TLS, its data under /tmp/unnamed-prosody. Started by xmpp/start.
run_as_root = true
daemonize = false
pidfile = "/tmp/unnamed-prosody/prosody.pid"
data_path = "/tmp/unnamed-prosody/data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster"; "saslauth"; "disco"; "presence"; "message"; "iq"; "offline"; "posix"; }
modules_disabled = { "s2s"; "tls"; }
log = { info = "/tmp/unnamed-prosody/prosody.log"; error = "/tmp/unnamed-prosody/prosody.err"; }
VirtualHost "localhost"
