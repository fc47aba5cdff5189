"""Stand-in for the app's PHP backend (webServer/web/index.php), which can't be had.

Python 3 standard library only. Serves GET /webServer/web/index.php?r=<route>&... on
127.0.0.1:8080 (and 127.0.0.1:80 for the image hosts, when that port can be bound), plus the
images and media files its replies point at. State lives in memory for the life of the process;
the seed content comes from seed.json next to this file. Routes (the r parameter): site/*,
learn/*, store/*, false/*, news/*, law/index, book/info, face/index, video/index, video/author,
mukio/index, mukio/save; files: /res/images/<name> (PNG) and the media files the catalogue names.

Run: python3 stubs/server.py   (prints "ready" once listening; runs until killed)
"""

import html
import json
import os
import random
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_BASE = "http://appserver.example:8080/media/"
IMAGE_BASE = "http://appserver.example:8080/res/images/"
FACE_BASE = "http://www.images.example/res/images/"
CODE_TTL = 600

with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
	SEED = json.load(f)

LOCK = threading.Lock()
USERS = {}       # username -> user dict
SESSIONS = {}    # PHPSESSID -> username
CODES = {}       # phone -> (code, issued at)
DANMAKU = {}     # vid -> list of comments
COUNTER = {"uid": 0, "danmaku": 0}


def new_user(username, password, nickname=""):
	COUNTER["uid"] += 1
	USERS[username] = {"uid": COUNTER["uid"], "username": username, "password": password,
		"nickname": nickname, "favs": set(), "wrong": set(), "records": {}, "last": None,
		"answered": 0, "right": 0}


for u in SEED.get("users", []):
	new_user(u["username"], u["password"], u.get("nickname", ""))
for vid, items in SEED.get("danmaku", {}).items():
	for d in items:
		COUNTER["danmaku"] += 1
		DANMAKU.setdefault(int(vid), []).append(dict(d, id=COUNTER["danmaku"], mode=1))

# media file name -> size, from the catalogue and the extra files
MEDIA = dict(SEED.get("files", {}))
for groups in SEED["videos"].values():
	for items in groups.values():
		for v in items:
			MEDIA[v["file"]] = v["video_size"]
			MEDIA[v["song_name"]] = v["song_size"]


# ---------- helpers ----------

def to_int(s, default=None):
	try:
		return int(s)
	except (TypeError, ValueError):
		return default


def now_str():
	return time.strftime("%Y-%m-%d %H:%M:%S")


def group(first, second):
	return SEED["bank"].get(str(first), {}).get(str(second))


def chapter(first, second, third):
	g = group(first, second)
	if g is None or third is None or not 1 <= third <= len(g["chapters"]):
		return None
	return g["chapters"][third - 1]


def question(first, second, third, step):
	c = chapter(first, second, third)
	if c is None or step is None or not 1 <= step <= len(c["questions"]):
		return None
	return c["questions"][step - 1]


def item(user, first, second, third, step, q):
	flag = 1 if user and (first, second, third, step) in user["favs"] else 0
	return {"step": step, "flag": flag, "title": q["title"], "type": q["type"],
		"options": "#".join(q["options"])}


def chapter_tree(first, count):
	"""learn/first shape; count(second, third, questions) gives each chapter's max."""
	out = {}
	for second, g in SEED["bank"].get(str(first), {}).items():
		data = []
		for i, c in enumerate(g["chapters"]):
			data.append({"title": c["title"], "step": i + 1,
				"max": count(int(second), i + 1, c["questions"])})
		out[second] = {"title": g["title"], "data": data}
	return out


def letters(s):
	return set(ch for ch in s.upper() if "A" <= ch <= "Z")


def png(name, width=160, height=100):
	h = zlib.crc32(name.encode("utf-8"))
	rgb = bytes(((h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF))
	row = b"\x00" + rgb * width
	raw = row * height

	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def media_bytes(name, size):
	pattern = (name.encode("utf-8") + b"\n") * 4
	return (pattern * (size // len(pattern) + 1))[:size]


def page(title, paragraphs):
	body = "".join("<p>%s</p>" % html.escape(p) for p in paragraphs)
	return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
		"<body><h1>%s</h1>%s</body></html>" % (html.escape(title), html.escape(title), body))


# ---------- routes ----------
# Each takes (query dict, user or None, handler) and returns (status, content type, body[, headers]).

def jr(obj, status=200):
	return status, "application/json; charset=UTF-8", json.dumps(obj, ensure_ascii=False)


def hr(title, paragraphs, status=200):
	return status, "text/html; charset=UTF-8", page(title, paragraphs)


def site_applogin(q, user, h):
	sid = "%032x" % random.getrandbits(128)
	name, pw = q.get("username", ""), q.get("password", "")
	if name == "" or pw == "":
		res = {"result": 0}
	elif name not in USERS:
		res = {"result": -1}
	elif USERS[name]["password"] != pw:
		res = {"result": -2}
	else:
		SESSIONS[sid] = name
		res = {"result": 1, "uid": USERS[name]["uid"]}
	return jr(res) + ([("Set-Cookie", "PHPSESSID=%s; path=/" % sid)],)


def site_appsign(q, user, h):
	name, pw = q.get("username", ""), q.get("password", "")
	if len(name) < 6 or len(pw) < 6:
		return jr({"result": 0})
	if name in USERS:
		return jr({"result": -1})
	new_user(name, pw)
	return jr({"result": 1})


def site_phone_code(q, user, h):
	phone = q.get("phone", "")
	if not (len(phone) == 11 and phone.isdigit()):
		return jr({"result": 0})
	code = "%04d" % random.randint(0, 9999)
	CODES[phone] = (code, time.time())
	print("SMS %s %s" % (phone, code), flush=True)
	return jr({"result": 1})


def site_appreset(q, user, h):
	name, pw, code = q.get("username", ""), q.get("password", ""), q.get("code", "")
	if not (len(name) == 11 and name.isdigit()):
		return jr({"result": -3})
	if name not in USERS:
		return jr({"result": -2})
	if len(pw) < 6:
		return jr({"result": -1})
	if name not in CODES:
		return jr({"result": -5})
	sent, at = CODES[name]
	if code != sent:
		return jr({"result": -6})
	if time.time() - at > CODE_TTL:
		return jr({"result": -7})
	if USERS[name]["password"] == pw:
		return jr({"result": -4})
	USERS[name]["password"] = pw
	del CODES[name]
	return jr({"result": 1})


def site_nickname(q, user, h):
	nick = q.get("nickname", "").strip()
	if user is None:
		return jr({"result": -1})
	if nick == "":
		return jr({"result": -2})
	if len(nick) > 6:
		return jr({"result": -3})
	if any(u is not user and u["nickname"] == nick for u in USERS.values()):
		return jr({"result": -4})
	user["nickname"] = nick
	return jr({"result": 1})


def site_reset(q, user, h):
	old, new, again = q.get("old", ""), q.get("new", ""), q.get("again", "")
	if old == "" or new == "" or again == "":
		return jr({"result": -1})
	if new != again:
		return jr({"result": -2})
	if user is None:
		return jr({"result": -3})
	if user["password"] != old:
		return jr({"result": -4})
	user["password"] = new
	return jr({"result": 1})


def site_applogout(q, user, h):
	if user is None:
		return jr({"result": 0})
	SESSIONS.pop(h.sid, None)
	return jr({"result": 1})


def site_userinfo(q, user, h):
	res = {}
	if user is None:
		return jr(res)
	res["username"] = user["nickname"] or user["username"]
	if user["last"]:
		first, second, third = user["last"]
		res["first"] = "历年真题" if first == 1 else "随堂练习"
		res["second"] = group(first, second)["title"]
		res["third"] = chapter(first, second, third)["title"]
	if user["answered"]:
		res["num"] = user["right"] * 100 // user["answered"]
	return jr(res)


def learn_first(q, user, h):
	first = to_int(q.get("first"))
	return jr({"second": chapter_tree(first, lambda s, t, qs: len(qs))})


def learn_banner(q, user, h):
	names = SEED["banners"]
	return jr({"num": len(names), "data": {str(i + 1): IMAGE_BASE + n for i, n in enumerate(names)}})


def learn_question(q, user, h):
	first, second, third = to_int(q.get("first"), 0), to_int(q.get("second"), 0), to_int(q.get("third"), 0)
	step = to_int(q.get("step"), 0)
	c = chapter(first, second, third)
	data = []
	if c is not None:
		for i, qu in enumerate(c["questions"]):
			if i + 1 >= step:
				data.append(item(user, first, second, third, i + 1, qu))
	return jr({"first": first, "second": second, "third": third, "data": data})


def learn_answer(q, user, h):
	first, second, third = to_int(q.get("first"), 0), to_int(q.get("second"), 0), to_int(q.get("third"), 0)
	flag = to_int(q.get("flag"), 1)
	res = {}
	graded = []
	parts = [p for p in q.get("answer", "").split(",") if p != ""]
	for pos, part in enumerate(parts):
		step_s, _, given = part.partition(":")
		step = to_int(step_s.strip())
		qu = question(first, second, third, step)
		if letters(given) == set():
			v = -1
		elif qu is not None and letters(given) == letters(qu["answer"]):
			v = 1
		else:
			v = 0
		res[str(pos + 1) if flag == 2 else str(step)] = v
		if qu is not None:
			graded.append((step, v))
	if user is not None:
		answered = [(s, v) for s, v in graded if v != -1]
		for s, v in graded:
			key = (first, second, third, s)
			if v == 0:
				user["wrong"].add(key)
			elif v == 1 and flag == 2:
				user["wrong"].discard(key)
		if answered:
			right = sum(1 for s, v in answered if v == 1)
			user["last"] = (first, second, third)
			user["answered"] += len(answered)
			user["right"] += right
			user["records"][(first, second, third)] = {"time": now_str(),
				"upto": max(s for s, v in answered), "answered": len(answered), "right": right}
	return jr(res)


def learn_resolve(q, user, h):
	qu = question(to_int(q.get("first")), to_int(q.get("second")), to_int(q.get("third")), to_int(q.get("step")))
	if qu is None:
		return jr({"result": 0})
	return jr({"result": 1, "data": {"answer": qu["answer"], "desc": qu["desc"]}})


def learn_store(q, user, h):
	if user is None:
		return jr({"result": -2})
	key = (to_int(q.get("first")), to_int(q.get("second")), to_int(q.get("third")), to_int(q.get("step")))
	if question(*key) is None:
		return jr({"result": 0})
	if key in user["favs"]:
		user["favs"].discard(key)
	else:
		user["favs"].add(key)
	return jr({"result": 1})


def learn_recordnew(q, user, h):
	key = (to_int(q.get("first")), to_int(q.get("second")), to_int(q.get("third")))
	rec = user["records"].get(key) if user else None
	if rec is None:
		return jr({"result": -1})
	return jr({"result": 1, "data": {
		"1": "%s 做到第%d题" % (rec["time"], rec["upto"]),
		"2": "答对%d题，共答%d题" % (rec["right"], rec["answered"])}})


def learn_clear(q, user, h):
	if user is None:
		return jr({"result": -1})
	user["records"].clear()
	user["last"] = None
	user["answered"] = 0
	user["right"] = 0
	return jr({"result": 1})


def make_second(which):
	def route(q, user, h):
		first = to_int(q.get("first"))
		if user is None or first not in (1, 2):
			return jr({"result": -1})
		keys = user[which]
		if not any(k[0] == first for k in keys):
			return jr({"result": -2})
		return jr({"result": 1, "second": chapter_tree(first, lambda s, t, qs: sum(
			1 for i in range(len(qs)) if (first, s, t, i + 1) in keys))})
	return route


def make_info(which):
	def route(q, user, h):
		first, second, third = to_int(q.get("first")), to_int(q.get("second")), to_int(q.get("third"))
		c = chapter(first, second, third)
		if user is None or c is None:
			return jr({"result": -1})
		data = [item(user, first, second, third, i + 1, qu) for i, qu in enumerate(c["questions"])
			if (first, second, third, i + 1) in user[which]]
		return jr({"result": 1 if data else -2, "first": first, "second": second, "third": third, "data": data})
	return route


def news_index(q, user, h):
	local = max(to_int(q.get("local"), 0), 0)
	return jr([{"id": n["id"], "appimage": n["appimage"], "time": n["time"], "title": n["title"]}
		for n in SEED["news"][local:local + 10]])


def news_info(q, user, h):
	nid = to_int(q.get("id"))
	for n in SEED["news"]:
		if n["id"] == nid:
			return hr(n["title"], [n["time"], n["body"]])
	return hr("资讯不存在", ["没有编号为 %s 的资讯。" % q.get("id", "")], 404)


def news_company(q, user, h):
	return hr(SEED["company"]["title"], SEED["company"]["text"])


def law_index(q, user, h):
	key = q.get("key", "").strip()
	laws = SEED["laws"]
	found = [l for l in laws if l["title"] == key] or [l for l in laws if key and (key in l["title"] or l["title"] in key)]
	if not found:
		return hr("未找到法规", ["没有找到与“%s”相符的法规。" % key], 404)
	return hr(found[0]["title"], found[0]["text"])


def book_info(q, user, h):
	return jr({c: [{"id": b["id"], "order": b["order"], "url": b["url"], "appimage": b["appimage"]} for b in items]
		for c, items in SEED["books"].items()})


def face_index(q, user, h):
	return jr({city: FACE_BASE + name for city, name in SEED["face"].items()})


def entry(v, full):
	e = {"aid": v["aid"], "title": v["title"], "file": v["file"], "play": quote(MEDIA_BASE + v["file"], safe="")}
	if full:
		e.update({"song_name": v["song_name"], "song_down": quote(MEDIA_BASE + v["song_name"], safe=""),
			"video_size": v["video_size"], "song_size": v["song_size"]})
	return e


def catalogue(groups, full):
	out = {k: [entry(v, full) for v in items] for k, items in groups.items()}
	out["new"] = max([int(k) for k, items in groups.items() if items] or [0])
	return out


def video_index(q, user, h):
	return jr({a: catalogue(groups, True) for a, groups in SEED["videos"].items()})


def video_author(q, user, h):
	groups = SEED["videos"].get(str(to_int(q.get("author"))))
	return jr(catalogue(groups, False) if groups else {})


def mukio_index(q, user, h):
	vid = to_int(q.get("id"))
	return jr({"data": [{"stime": d["stime"], "color": d["color"], "mode": d["mode"], "size": d["size"],
		"id": d["id"], "time": d["time"], "message": d["message"]} for d in DANMAKU.get(vid, [])]})


def mukio_save(q, user, h):
	vid, message = to_int(q.get("vid")), q.get("message", "")
	try:
		stime = float(q.get("stime", "0")) / 1000
		size = int(float(q.get("size", "25")))
	except ValueError:
		return jr({"result": 0})
	if vid is None or message == "":
		return jr({"result": 0})
	COUNTER["danmaku"] += 1
	DANMAKU.setdefault(vid, []).append({"stime": int(stime) if stime == int(stime) else round(stime, 3),
		"color": to_int(q.get("color"), 16777215), "mode": to_int(q.get("mode"), 1), "size": size,
		"id": COUNTER["danmaku"], "time": now_str(), "message": message})
	return jr({"result": 1})


ROUTES = {
	"site/applogin": site_applogin, "site/appsign": site_appsign, "site/phone_code": site_phone_code,
	"site/appreset": site_appreset, "site/nickname": site_nickname, "site/reset": site_reset,
	"site/applogout": site_applogout, "site/userinfo": site_userinfo,
	"learn/first": learn_first, "learn/banner": learn_banner, "learn/question": learn_question,
	"learn/answer": learn_answer, "learn/resolve": learn_resolve, "learn/store": learn_store,
	"learn/recordnew": learn_recordnew, "learn/clear": learn_clear,
	"store/second": make_second("favs"), "store/info": make_info("favs"),
	"false/second": make_second("wrong"), "false/info": make_info("wrong"),
	"news/index": news_index, "news/info": news_info, "news/company": news_company,
	"law/index": law_index, "book/info": book_info, "face/index": face_index,
	"video/index": video_index, "video/author": video_author,
	"mukio/index": mukio_index, "mukio/save": mukio_save,
}


class Handler(BaseHTTPRequestHandler):
	server_version = "StandIn/1.0"

	def log_message(self, format, *args):
		pass

	def do_HEAD(self):
		self.handle_get(head=True)

	def do_GET(self):
		self.handle_get(head=False)

	def send(self, status, ctype, body, headers=(), head=False):
		if isinstance(body, str):
			body = body.encode("utf-8")
		self.send_response(status)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		for k, v in headers:
			self.send_header(k, v)
		self.end_headers()
		if not head:
			self.wfile.write(body)

	def handle_get(self, head):
		parts = urlsplit(self.path)
		path = parts.path
		name = path.rsplit("/", 1)[-1]
		if path.endswith("/index.php"):
			q = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
			route = ROUTES.get(q.get("r", ""))
			if route is None:
				return self.send(*jr({"error": "no such route"}, 404), head=head)
			self.sid = self.cookie("PHPSESSID")
			with LOCK:
				user = USERS.get(SESSIONS.get(self.sid)) if self.sid else None
				res = route(q, user, self)
			return self.send(*res, head=head)
		if path.startswith("/res/images/") and name:
			return self.send(200, "image/png", png(name), head=head)
		if name in MEDIA:
			return self.send_media(name, MEDIA[name], head)
		self.send(404, "text/plain; charset=UTF-8", "not found", head=head)

	def cookie(self, key):
		for part in (self.headers.get("Cookie") or "").split(";"):
			k, _, v = part.strip().partition("=")
			if k == key and v:
				return v
		return None

	def send_media(self, name, size, head):
		ctype = "audio/mpeg" if name.endswith(".mp3") else "video/mp4"
		data = media_bytes(name, size)
		rng = self.headers.get("Range")
		if rng and rng.startswith("bytes="):
			a, _, b = rng[6:].split(",")[0].strip().partition("-")
			start = to_int(a)
			end = min(to_int(b, size - 1), size - 1)
			if start is None or start >= size or end < start:
				return self.send(416, ctype, b"", [("Content-Range", "bytes */%d" % size)], head)
			return self.send(206, ctype, data[start:end + 1],
				[("Content-Range", "bytes %d-%d/%d" % (start, end, size)), ("Accept-Ranges", "bytes")], head)
		self.send(200, ctype, data, [("Accept-Ranges", "bytes")], head)


class Server(ThreadingHTTPServer):
	request_queue_size = 64


def main():
	servers = [Server(("127.0.0.1", 8080), Handler)]
	try:
		servers.append(Server(("127.0.0.1", 80), Handler))
	except OSError as e:
		print("port 80 not bound (%s); image hosts on port 80 unavailable" % e, file=sys.stderr, flush=True)
	for s in servers:
		threading.Thread(target=s.serve_forever, daemon=True).start()
	print("ready", flush=True)
	try:
		threading.Event().wait()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
