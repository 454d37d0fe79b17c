-- Logo: turtle graphics drawn in a uicomponents.Canvas window (x and y from -100 to 100).
-- Loaded with require("logo"). The turtle starts at (0, 0) heading up; angles are in degrees
-- whatever the scratchpad's angle mode.
local canvas = luajava.newInstance("uicomponents.Canvas")
canvas:title("Logo")
local sin, cos, rad = math.sin, math.cos, math.rad
local x, y, heading, down = 0, 0, 90, true

-- Shows the window at the first line drawn, and again if it was closed. Right after loading the
-- window may still be in the making on the event thread; showing it is queued after that.
local function show()
	local ok, v = pcall(function() return canvas:visible() end)
	if not (ok and v) then canvas:visible(true) end
end

local function move(d)
	local nx, ny = x + d * cos(rad(heading)), y + d * sin(rad(heading))
	if down then
		show()
		canvas:line(x, y, nx, ny)
	end
	x, y = nx, ny
end

function forward(d) move(d) end
function back(d) move(-d) end
function left(a) heading = (heading + a) % 360 end
function right(a) heading = (heading - a) % 360 end
function penup() down = false end
function pendown() down = true end
function pensize(s) canvas:pen(math.floor(s)) end
function home() x, y, heading = 0, 0, 90 end
function clearscreen() canvas:clear() home() end

-- pencolor("red") takes a colour name, pencolor(r, g, b) channels from 0 to 255.
function pencolor(r, g, b)
	if g then canvas:pen(math.floor(r), math.floor(g), math.floor(b)) else canvas:pen(r) end
end
