-- An example Lua app: its listener prints every event of the ad plug-in, and each event leads to
-- the next call.
local ads = require "plugin.adrally"

local loadedEvents = 0

local function listener(event)
	local fields = {}
	for key, value in pairs(event) do
		fields[#fields + 1] = key .. "=" .. tostring(value)
	end
	table.sort(fields)
	print("event: " .. table.concat(fields, " "))
	if event.phase == "init" and not event.isError then
		ads.register("currency", {currency = 1, balance = 250})
		ads.register("level", {level = 3})
		ads.register("currency", {currency = 9, balance = 1}) -- a mistake: currency is 1 to 4
		ads.load("interstitial", {zone = "main"})
	elseif event.phase == "loaded" and not event.isError then
		loadedEvents = loadedEvents + 1
		if loadedEvents == 1 then
			ads.checkLoaded("interstitial", {zone = "main"})
		else
			ads.show("interstitial", {zone = "main"})
		end
	end
end

print("init returned " .. tostring(ads.init("adrally", "example-app-key", listener)))
print("values of hide: " .. select("#", ads.hide()) .. ", of isLoaded: " .. select("#", ads.isLoaded()) .. ", height: " .. ads.height())
