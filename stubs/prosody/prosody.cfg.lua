-- Chat server for this machine: Debian's prosody, standing in for the app's XMPP server.
-- Loopback only; accounts are created by in-band registration (the backend replacement makes one
-- per registered user); group chat rooms on conference.localhost.
-- Start: prosody -F --config stubs/prosody/prosody.cfg.lua  (data_path from PROSODY_DATA, default /tmp)
-- The rooms the app shows (Africa ... Under 18s, "7" being the under-18 room) are made at start by
-- mod_luul_rooms.lua beside this file.
local data = os.getenv("PROSODY_DATA") or "/tmp/luul-prosody"
os.execute("mkdir -p " .. data)
data_path = data
pidfile = data .. "/prosody.pid"
certificates = "/etc/prosody/certs"
run_as_root = true
log = { { levels = { min = "warn" }, to = "console" } }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("PROSODY_PORT") or "5222") }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "private", "vcard", "ping", "register", "offline", "posix" }
modules_disabled = { "s2s", "tls" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
-- the directory of this file (made absolute: prosody resolves plugin paths from elsewhere)
plugin_paths = { CFG_CONFIGDIR:sub(1, 1) == "/" and CFG_CONFIGDIR or require("lfs").currentdir() .. "/" .. CFG_CONFIGDIR }

VirtualHost "localhost"

Component "conference.localhost" "muc"
    restrict_room_creation = false
    modules_enabled = { "luul_rooms" }
    luul_rooms = { ["1"] = "Africa", ["2"] = "Europe", ["3"] = "Asia", ["4"] = "Australia",
        ["5"] = "North America", ["6"] = "South America", ["7"] = "Under 18s" }
