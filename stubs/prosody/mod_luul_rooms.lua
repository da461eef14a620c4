-- Part of the chat server stand-in (stubs/prosody): makes the app's group chat rooms exist, as the
-- product's chat server had them. Loaded on the MUC component; each entry of the option
-- luul_rooms (node = name) becomes a public, persistent room <node>@<component> with that name,
-- so that the room list (disco#items of the component) shows them. Rooms left over from an
-- earlier run keep their messages; only name and flags are set again.
local mod_muc = module:depends("muc");
local rooms = module:get_option("luul_rooms", {});

local function create_rooms()
	for node, name in pairs(rooms) do
		local jid = node .. "@" .. module.host;
		local room = mod_muc.get_room_from_jid(jid);
		if not room then
			room = mod_muc.create_room(jid);
		end
		room:set_name(name);
		room:set_public(true);
		room:set_persistent(true);
		room:save(true);
	end
end

if prosody.start_time then
	create_rooms();
else
	module:hook_global("server-started", create_rooms);
end
