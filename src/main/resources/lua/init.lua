-- The Lua runtime of one scratchpad. math.Kernel runs it once per engine; user lines arrive
-- through __exec (already passed through Bridge.encode: Greek letters are U__n__ names).

local Kernel = luajava.bindClass("math.Kernel")
local Bridge = luajava.bindClass("math.Bridge")
local LTable = luajava.bindClass("org.luaj.vm.LTable")
local LA = luajava.bindClass("org.math.array.LinearAlgebra")
local JMath = luajava.bindClass("java.lang.Math")
local JDouble = luajava.bindClass("java.lang.Double")
local k = Kernel.currentKernel
local G = _G
setmetatable(G, nil) -- each eval points new globals at the engine's Bindings; keep them in _G
local builtin = {}   -- name -> value of every global this file leaves (filled at the end)
local sources = {}   -- name -> {src = chunk that defined the function, n = definition order}
local counter = 0
local loaded = {}    -- packages loaded with require, in order
local deg = k:getDefaultAngleFormat()
local torad = math.pi / 180

---------------------------------------------------------------- values

-- A user variable: not a helper and not a built-in left as it was.
local function isuser(name, v)
	return type(name) == "string" and name:sub(1, 2) ~= "__" and not rawequal(builtin[name], v)
end

local function count(t) local c = 0 for _ in pairs(t) do c = c + 1 end return c end

local function isvector(t)
	if type(t) ~= "table" then return false end
	for i = 1, #t do if type(t[i]) ~= "number" then return false end end
	return count(t) == #t
end

local function ismatrix(t)
	if type(t) ~= "table" or #t == 0 or count(t) ~= #t then return false end
	local c = type(t[1]) == "table" and #t[1] or 0
	if c == 0 then return false end
	for i = 1, #t do if not isvector(t[i]) or #t[i] ~= c then return false end end
	return true
end

local Mat = {}

-- Vectors and matrices of the user's globals get the arithmetic metatable.
local function tag1(t)
	if getmetatable(t) == nil and (isvector(t) or ismatrix(t)) then
		setmetatable(t, Mat)
		for i = 1, #t do if type(t[i]) == "table" and getmetatable(t[i]) == nil then setmetatable(t[i], Mat) end end
	end
	return t
end

local function tag()
	setmetatable(G, nil)
	for name, v in pairs(G) do if type(v) == "table" and isuser(name, v) then tag1(v) end end
end

-- A Java double[] or double[][] (sizes through Kernel.getSize) as a Lua table.
local function fromjava(a)
	local t = {}
	for i = 1, k:getSize(a) do
		local r = a[i]
		if type(r) == "number" then t[i] = r
		else t[i] = {} for j = 1, k:getSize(r) do t[i][j] = r[j] end setmetatable(t[i], Mat) end
	end
	return setmetatable(t, Mat)
end

local function elementwise(a, b, op)
	local t = {}
	if type(a) == "number" then for i = 1, #b do t[i] = type(b[i]) == "table" and elementwise(a, b[i], op) or op(a, b[i]) end
	elseif type(b) == "number" then for i = 1, #a do t[i] = type(a[i]) == "table" and elementwise(a[i], b, op) or op(a[i], b) end
	else
		if #a ~= #b then error("sizes do not match", 3) end
		for i = 1, #a do t[i] = type(a[i]) == "table" and elementwise(a[i], b[i], op) or op(a[i], b[i]) end
	end
	return setmetatable(t, Mat)
end

Mat.__add = function(a, b) return elementwise(a, b, function(x, y) return x + y end) end
Mat.__sub = function(a, b) return elementwise(a, b, function(x, y) return x - y end) end
Mat.__div = function(a, b)
	if type(b) ~= "number" then error("a matrix can only be divided by a number", 2) end
	return elementwise(a, b, function(x, y) return x / y end)
end
Mat.__unm = function(a) return elementwise(-1, a, function(x, y) return x * y end) end
-- Matrix product through the multiplier the Kernel installs. A vector is a row on the left and
-- a column on the right, so a vector times a vector is their dot product.
Mat.__mul = function(a, b)
	if type(a) == "number" or type(b) == "number" then return elementwise(a, b, function(x, y) return x * y end) end
	local av, bv = isvector(a), isvector(b)
	local l = av and {a} or a
	local r = b
	if bv then r = {} for i = 1, #b do r[i] = {b[i]} end end
	if #l[1] ~= #r then error("matrix sizes do not match for the product", 2) end
	local p = fromjava(LTable.matrixMultiplier:multiply(l, r))
	if av and bv then return p[1][1] end
	if bv then local v = {} for i = 1, #p do v[i] = p[i][1] end return setmetatable(v, Mat) end
	if av then return setmetatable(p[1], Mat) end
	return p
end

local function numlit(v)
	if v ~= v then return "0/0" elseif v == 1/0 then return "1/0" elseif v == -1/0 then return "-1/0" end
	return JDouble:toString(v)
end

-- Lua text that recreates a value (tables nested; functions and Java objects left out).
local function literal(v, seen)
	if type(v) == "number" then return numlit(v)
	elseif type(v) == "string" then return string.format("%q", v)
	elseif type(v) == "boolean" then return tostring(v)
	elseif type(v) == "table" and not seen[v] then
		seen[v] = true
		local out, n = {}, #v
		for i = 1, n do out[#out + 1] = literal(v[i], seen) or "nil" end
		for key, x in pairs(v) do
			local isidx = type(key) == "number" and key >= 1 and key <= n and key % 1 == 0
			local lx = literal(x, seen)
			if not isidx and lx and (type(key) == "string" or type(key) == "number") then
				out[#out + 1] = "[" .. literal(key, seen) .. "] = " .. lx
			end
		end
		seen[v] = nil
		return "{" .. table.concat(out, ", ") .. "}"
	end
	return nil
end

-- Short text of a value for the Workspace table and print.
local function describe(v)
	if type(v) == "number" then return k:fmtNumberRaw(v)
	elseif type(v) == "string" then return v
	elseif ismatrix(v) then return "matrix [" .. #v .. "x" .. #v[1] .. "]"
	elseif isvector(v) then
		local out = {}
		for i = 1, math.min(#v, 5) do out[i] = k:fmtNumberRaw(v[i]) end
		if #v > 5 then out[6] = "\226\128\166" end
		return "{" .. table.concat(out, ", ") .. "}"
	elseif type(v) == "table" then return literal(v, {}) or "table"
	elseif type(v) == "function" then return "function"
	end
	return tostring(v)
end

---------------------------------------------------------------- running lines

-- LuaJ 3.0.1 names tokens by number in syntax errors ("unexpected symbol 286 (...)").
local tokens = {"and", "break", "do", "else", "elseif", "end", "false", "for", "function", "goto", "if",
	"in", "local", "nil", "not", "or", "repeat", "return", "then", "true", "until", "while", "..", "...",
	"==", ">=", "<=", "~=", "::", "<eof>", "<number>", "<name>", "<string>"}

local function fixtokens(err)
	return (tostring(err):gsub("\nstack traceback.*", ""):gsub("symbol (%d+) %b()", function(n)
		n = tonumber(n)
		return "symbol near '" .. (n < 256 and string.char(n) or tokens[n - 256] or n) .. "'"
	end))
end

-- The message without its chunk and line ("line:1: ...").
local function clean(err)
	return (fixtokens(err):gsub("^%S-:%d+:?%s+", ""))
end

-- Runs a compiled chunk and keeps its text as the source of every function it (re)defines;
-- a nested run that already recorded a source wins.
local function tracked(f, src)
	local before, start = {}, counter
	for name, v in pairs(G) do if type(v) == "function" then before[name] = v end end
	local r = f()
	for name, v in pairs(G) do
		if type(v) == "function" and before[name] ~= v and isuser(name, v)
			and not (sources[name] and sources[name].n > start) then
			counter = counter + 1
			sources[name] = {src = src, n = counter}
		end
	end
	return r
end

local function define(src, chunkname)
	local f, err = load(src, "=" .. chunkname)
	if not f then error(fixtokens(err), 0) end
	return tracked(f, src)
end

local function argsof(name)
	local s = sources[name]
	return s and s.src:match("^%s*function%s+" .. name .. "%s*(%b())") or s and s.src:match("^%s*" .. name .. "%s*=%s*function%s*(%b())") or "(...)"
end

local function show(v, name)
	if v == nil then k:setAnsString("", name) return end
	if type(v) == "function" then k:setAnsString("function" .. argsof(name ~= "" and name or "?"), name) return end
	G.ans = v
	if type(v) == "number" then k:setAnsNumber(v, name)
	elseif type(v) == "string" then k:setAnsString(v, name)
	elseif ismatrix(v) then k:setAnsMatrix(v, name)
	elseif isvector(v) then k:setAnsArray(v, name)
	else k:setAnsString(describe(v), name) end
end

local statements = {["local"] = 1, ["function"] = 1, ["for"] = 1, ["while"] = 1, ["if"] = 1,
	["repeat"] = 1, ["do"] = 1, ["return"] = 1}

local function runline(src)
	-- name(args) = expr defines a function
	local fname, args, body = src:match("^%s*([%a_][%w_]*)%s*(%b())%s*=%s*(.-)%s*$")
	if fname and not body:match("^=") and args:match("^%(%s*[%w_,%s]*%)$") then
		define("function " .. fname .. args .. "\n\treturn " .. body .. "\nend", "line")
		return true, fname .. args, body
	end
	local f, err = load("return " .. src, "=line")
	if f then return false, "", (f()) end
	local f2, err2 = load(src, "=line")
	if not f2 then
		local stmt = src:match("^%s*[%a_][%w_%.%[%]]*%s*=[^=]") or statements[src:match("^%s*(%a*)")]
		error(clean(stmt and err2 or err), 0)
	end
	tracked(f2, src)
	local an = src:match("^%s*([%a_][%w_]*)%s*=[^=]")
	if an then return false, an, G[an] end
	return false, "", nil
end

function __exec(src)
	-- Stays as the message only when View.stop ends the thread before this returns.
	k:setError(true, "Calculation stopped.")
	tag()
	local ok, isfun, name, value = pcall(runline, src)
	if not ok then k:setError(true, clean(isfun)) return end
	k:setError(false, "")
	tag()
	if isfun then k:setAnsString(value, name) else show(value, name) end
end

function __execraw(src)
	tag()
	local f, err = load(src, "=line")
	if not f then error(clean(err), 0) end
	tracked(f, src)
	tag()
end

function __def(src)
	define(src, "function")
end

function __insertlongfun(src)
	tag()
	define(src, "function")
	tag()
end

function __listvars()
	local keys, vals = {}, {}
	for name, v in pairs(G) do
		if isuser(name, v) then
			keys[#keys + 1] = name
			vals[#vals + 1] = type(v) == "function" and "function" .. argsof(name) or describe(v)
		end
	end
	k:updateVars(keys, vals)
end

local function longstring(s)
	local eq = ""
	while s:find("]" .. eq .. "]", 1, true) do eq = eq .. "=" end
	return "[" .. eq .. "[" .. s .. "]" .. eq .. "]"
end

function __serialize()
	local out = {'mode("' .. (deg and "deg" or "rad") .. '")'}
	for _, p in ipairs(loaded) do out[#out + 1] = "require(" .. string.format("%q", p) .. ")" end
	local chunks, done = {}, {}
	for name, v in pairs(G) do
		if isuser(name, v) and type(v) == "function" and sources[name] and not done[sources[name].src] then
			done[sources[name].src] = true
			chunks[#chunks + 1] = sources[name]
		end
	end
	table.sort(chunks, function(a, b) return a.n < b.n end)
	for _, c in ipairs(chunks) do out[#out + 1] = "__def(" .. longstring(c.src) .. ")" end
	for name, v in pairs(G) do
		local lv = isuser(name, v) and type(v) ~= "function" and literal(v, {})
		if lv then out[#out + 1] = name .. " = " .. lv end
	end
	k:setSerialization(table.concat(out, "\n"))
end

function __unserialize()
	local s = k:getSerialization()
	if s == nil or s == "" then return end
	local f, err = load(s, "=snapshot")
	if not f then error(err, 0) end
	f()
	tag()
end

-- Expression body in the variable var as a math.Function for plots.
local function fproxy(f, name, body, var, data)
	return luajava.createProxy("math.Function", {
		f = function(x)
			local ok, y = pcall(f, x)
			if ok and type(y) == "number" then return y end
			return 0/0
		end,
		name = function() return name end,
		body = function() return body end,
		var = function() return var end,
		data = function() return data end,
	})
end

local function compile(body, var)
	local f, err = load("return function(" .. var .. ") return " .. body .. " end", "=function")
	if not f then error(clean(err), 3) end
	return f()
end

function __function(body, var)
	var = var or "x"
	return fproxy(compile(body, var), body, body, var, nil)
end

local function globalname(f)
	for name, v in pairs(G) do if v == f and type(name) == "string" and name:sub(1, 2) ~= "__" then return name end end
	return "function"
end

---------------------------------------------------------------- contract functions

function plot(...)
	local args, n = {...}, select("#", ...)
	local xmin, xmax = -10, 10
	if n >= 2 and type(args[n]) == "number" and type(args[n - 1]) == "number" then
		xmin, xmax, n = args[n - 1], args[n], n - 2
	end
	local fs = {}
	for i = 1, n do
		local fi = args[i]
		if type(fi) == "string" then
			fs[#fs + 1] = fproxy(compile(fi, "x"), fi, fi, "x", nil)
		elseif type(fi) == "function" then
			local name = globalname(fi)
			fs[#fs + 1] = fproxy(fi, name, name ~= "function" and name .. "(x)" or "", "x", nil)
		elseif ismatrix(fi) and (#fi[1] == 2 or #fi[1] == 3) then
			fs[#fs + 1] = fproxy(function() return 0/0 end, "data", "", "x", fi)
		else
			error("plot: argument " .. i .. " is not a function, an expression or an n*2 matrix", 2)
		end
	end
	if #fs == 0 then error("plot: nothing to plot", 2) end
	k:plot(fs, {xmin, xmax}, "x")
end

local function equation(eq)
	local i = 1
	while true do
		local p = eq:find("=", i, true)
		if not p then return eq end
		local before, after = eq:sub(p - 1, p - 1), eq:sub(p + 1, p + 1)
		if after == "=" then i = p + 2
		elseif before:match("[<>~=]") then i = p + 1
		else return "(" .. eq:sub(1, p - 1) .. ")-(" .. eq:sub(p + 1) .. ")" end
	end
end

function solve(eq, a, b, c)
	if type(eq) == "table" then
		-- linear system A x = b
		local rhs = b and {} or a
		if isvector(a) then rhs = {} for i = 1, #a do rhs[i] = {a[i]} end end
		local x = fromjava(LA:solve(eq, rhs))
		if isvector(a) then local v = {} for i = 1, #x do v[i] = x[i][1] end return setmetatable(v, Mat) end
		return x
	end
	local var = "x"
	if type(a) == "string" then var, a, b = a, b, c end
	a, b = a or -10, b or 10
	local f = eq
	if type(eq) == "string" then f = compile(equation(eq), var) end
	local uf = luajava.createProxy("org.apache.commons.math.analysis.UnivariateRealFunction", {
		value = function(x) return f(x) end
	})
	local r = k:solve(uf, a, b, (a + b) / 2, 1e-10, 100)
	return tonumber(r) or r
end

function require(name)
	if loaded[name] then return end
	local src = k:loadFile(name)
	if src == nil or src == "" then error("package " .. name .. " not found", 2) end
	local f, err = load(src, "=" .. name)
	if not f then error(err, 2) end
	local before = {}
	for key in pairs(G) do before[key] = true end
	local r = f()
	loaded[name] = true
	loaded[#loaded + 1] = name
	-- what a package defines counts as built in
	for key, v in pairs(G) do if not before[key] then builtin[key] = v end end
	return r
end

function print(...)
	local out = {}
	for i = 1, select("#", ...) do
		local v = select(i, ...)
		out[i] = type(v) == "number" and k:fmtNumberRaw(v) or describe(v)
	end
	k:printLabel(table.concat(out, "    "))
end

function help(name)
	k:help(name or "")
end

function mode(m)
	if m ~= nil then
		if m ~= "deg" and m ~= "rad" then error('mode: "deg" or "rad" expected', 2) end
		deg = m == "deg"
		k:setDeg(deg)
		return
	end
	k:setDeg(deg)
	return deg and "deg" or "rad"
end

function edit(name)
	local v = G[name]
	local shown = Bridge:decode(name)
	if type(v) == "number" or type(v) == "string" then Bridge:edit(shown, v)
	elseif ismatrix(v) then Bridge:editMatrix(shown, v)
	elseif isvector(v) then Bridge:editVector(shown, v)
	elseif type(v) == "function" then
		local src = sources[name] and sources[name].src or ""
		local fn, args, body = src:match("^%s*function%s+([%w_%.:]+)%s*(%b())(.-)%s*end%s*$")
		if not fn then fn, args, body = name, argsof(name), "\t" .. src end
		body = body:gsub("^[ \t]*\n", ""):gsub("^%s*", "\t")
		Bridge:editFunction(fn, args, body)
	else
		error("edit: " .. shown .. " is not a number, string, vector, matrix or function", 2)
	end
end

function clear(name)
	if type(name) ~= "string" then error("clear: a variable name is expected, e.g. clear('x')", 2) end
	G[name] = nil
	sources[name] = nil
end

---------------------------------------------------------------- math

pi = math.pi
U__960__ = math.pi
e = math.exp(1)

function sqrt(x) return math.sqrt(x) end
function exp(x) return math.exp(x) end
function ln(x) return math.log(x) end
function log10(x) return JMath:log10(x) end
function abs(x) return math.abs(x) end
function floor(x) return math.floor(x) end
function ceil(x) return math.ceil(x) end
max = math.max
min = math.min

local function fromangle(x) return deg and x * torad or x end
local function toangle(x) return deg and x / torad or x end
function sin(x) return math.sin(fromangle(x)) end
function cos(x) return math.cos(fromangle(x)) end
function tan(x) return math.tan(fromangle(x)) end
function asin(x) return toangle(math.asin(x)) end
function acos(x) return toangle(math.acos(x)) end
function atan(x) return toangle(math.atan(x)) end

function vector(n, v)
	local t = {}
	for i = 1, n do t[i] = v or 0 end
	return setmetatable(t, Mat)
end

function matrix(r, c, v)
	local t = {}
	for i = 1, r do t[i] = vector(c, v) end
	return setmetatable(t, Mat)
end

function identity(n)
	local t = matrix(n, n, 0)
	for i = 1, n do t[i][i] = 1 end
	return t
end

local function checkmatrix(a, fname)
	if not ismatrix(a) then error(fname .. ": a matrix is expected", 3) end
end

function transpose(a)
	if isvector(a) then local t = {} for i = 1, #a do t[i] = {a[i]} end return tag1(t) end
	checkmatrix(a, "transpose")
	local t = matrix(#a[1], #a, 0)
	for i = 1, #a do for j = 1, #a[1] do t[j][i] = a[i][j] end end
	return t
end

function det(a) checkmatrix(a, "det") return LA:det(a) end
function inverse(a) checkmatrix(a, "inverse") return fromjava(LA:inverse(a)) end
function trace(a) checkmatrix(a, "trace") return LA:trace(a) end
function rank(a) checkmatrix(a, "rank") return LA:rank(a) end
function eigenvalues(a) checkmatrix(a, "eigenvalues") return fromjava(LA:eigen(a):getRealEigenvalues()) end

function time() return Kernel:getTimeMillis() end
local ticked = Kernel:getTimeMillis()
function tic() ticked = Kernel:getTimeMillis() end
function toc() return (Kernel:getTimeMillis() - ticked) / 1000 end

for name, v in pairs(G) do builtin[name] = v end
