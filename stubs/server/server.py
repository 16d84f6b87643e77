#!/usr/bin/env python3
"""Stand-in for the site's servers, which cannot be had here: api.evrorel.net, i.evrorel.net,
api.feed.example, api.donate.example, api.app-server.example, updates.example, picupload.weibo.com,
m.weibo.cn and the image hosts wx1..wx4.sinaimg.cn.

One local HTTP (port 80) and HTTPS (port 443) server, Python 3 standard library only. It tells the
hosts apart by the Host header and answers from the seed in seed.json plus what the app sends it
(kept in memory): lists page by start_id, votes change the counts, comments and tucao append, WeChat
login issues auth codes, donate registration and trade checks sign with md5, uploads store the image
under a pid, and the image hosts draw JPEG/PNG/GIF placeholders for any path.
Started and stopped by ./ctl (which also makes the certificate and the JVM trust store).
"""
import argparse
import base64
import datetime
import email.parser
import email.policy
import hashlib
import html
import json
import os
import random
import re
import secrets
import ssl
import struct
import threading
import time
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SALT = "<sign-salt>"
TZ = datetime.timezone(datetime.timedelta(hours=8))
BASE_TIME = datetime.datetime(2025, 6, 1, 12, 0, 0, tzinfo=TZ)
# board post id -> number of seeded items; 55592 is the joke board
BOARDS = {"26402": 60, "21183": 40, "102312": 30, "108629": 40, "55592": 30}
PICTURE_BOARDS = ("26402", "21183", "108629")
TIMELINE_PAGE, BOARD_PAGE, TUCAO_PAGE, TUCAO_LIST_PAGE, HOT_SIZE = 10, 25, 20, 100, 20
POST_INTERVAL = 5  # seconds between two tucao of one auth code
VERSION = {"versionCode": 1, "versionName": "1.0", "changelog": "修复了一些问题", "apk": "evrorel-1.0.apk",
           "force": False}
UPDATE_DIR = "/p/tera/tera1/myapp/evrorel/"
MIN_APK = b"PK\x05\x06" + b"\x00" * 18  # an empty zip
REPLY_TAG = re.compile(r"^#@\[(.*?)\](\d+)#\s*")


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def comment_date(dt):
    return dt.astimezone(TZ).strftime("%Y-%m-%dT%H:%M:%S+0800")


class Store:
    """Everything the server serves; every access holds the lock."""

    def __init__(self, seed):
        self.lock = threading.Lock()
        rng = random.Random(2024)
        self.seed = seed
        self.next_comment_id = 5000000
        self.next_tucao_id = 9000000
        self.next_user_id = 10001
        self.articles = []      # newest first
        self.boards = {}        # post id -> items, newest first
        self.comments = {}      # comment id -> item
        self.threads = {}       # ("p", article id) / ("c", comment id) -> tucao, oldest first
        self.tucao = {}         # tucao id -> tucao
        self.users = {}         # auth code -> user
        self.wx_users = {}      # weixin code -> user
        self.last_post = {}     # auth code -> time of the last tucao
        self.donors = {}        # donate user id -> device id
        self.donor_by_device = {}
        self.trades = {}        # donate user id -> cdkey
        self.uploads = {}       # pid -> (bytes, content type)
        self._seed_articles(rng)
        self._seed_boards(rng)

    # ---- seed ----
    def _image(self, rng, prefix, seg, tall=False, gif=False):
        w, h = (440, 4400) if tall else (rng.choice((440, 600, 690)), rng.randrange(300, 900, 20))
        return "https://wx%d.sinaimg.cn/%s/%s_%dx%d.%s" % (rng.randint(1, 4), seg, prefix, w, h,
                                                          "gif" if gif else "jpg")

    def _tucao(self, rng, parent_id, when, others, author_name=None):
        tid = str(self.next_tucao_id)
        self.next_tucao_id += 1
        pos = rng.randint(0, 60)
        t = {"id": tid, "post_id": parent_id, "author": rng.choice(self.seed["nicks"]),
             "content": rng.choice(self.seed["tucao"]), "vote_positive": pos,
             "vote_negative": rng.randint(0, pos // 4 + 2), "author_type": 1,
             "ip_location": rng.choice(self.seed["locations"]), "date_unix": int(when.timestamp()),
             "images": [], "at_comments": []}
        if author_name and rng.random() < 0.1:
            t["author"], t["author_type"] = author_name, 2
        if others and rng.random() < 0.25:
            target = rng.choice(others)
            t["at_comments"].append({"at_comment_id": target["id"], "at_author": target["author"]})
        self.tucao[tid] = t
        return t

    def _thread(self, rng, key, parent_id, count, start, author_name=None):
        items = []
        for k in range(count):
            items.append(self._tucao(rng, parent_id, start + datetime.timedelta(minutes=3 * k + 1), items,
                                     author_name))
        self.threads[key] = items
        return items

    def _seed_articles(self, rng):
        n = len(self.seed["articles"])
        for i, (title, excerpt) in enumerate(self.seed["articles"]):
            aid = str(120000 + 7 * (n - i))
            when = BASE_TIME - datetime.timedelta(hours=3 * i)
            paras = rng.sample(self.seed["paragraphs"], 3)
            parts = ["<p>%s</p>" % html.escape(excerpt + "。")]
            for j in range(rng.randint(1, 3)):
                src = self._image(rng, "a%s%d" % (aid, j), "large", tall=(i == 4 and j == 0))
                parts.append('<p><img src="%s" alt="" /></p><p>%s</p>' % (src, html.escape(paras[j])))
            author = self.seed["nicks"][i % 5]
            count = 45 if i == 0 else rng.choice((0, 2, 3, 5, 8, 12))
            self._thread(rng, ("p", aid), aid, count, when, author)
            self.articles.append({
                "ID": aid, "post_name": "post-" + aid, "post_title": title, "post_content": "".join(parts),
                "post_excerpt": excerpt, "post_date": when.strftime("%Y-%m-%dT%H:%M:%S"),
                "comment_count": str(count), "comment_status": "closed" if i % 11 == 10 else "open",
                "post_author": author})

    def _seed_boards(self, rng):
        order = [pid for pid, n in BOARDS.items() for _ in range(n)]
        rng.shuffle(order)
        seen = dict.fromkeys(BOARDS, 0)
        for k, pid in enumerate(order):  # oldest first
            when = BASE_TIME - datetime.timedelta(minutes=7 * (len(order) - k))
            newest_index = BOARDS[pid] - 1 - seen[pid]  # 0 = the newest item of its board
            seen[pid] += 1
            images, text = [], ""
            if pid in PICTURE_BOARDS:
                cid = str(self.next_comment_id)
                tall = pid == "26402" and newest_index == 2
                gif = (pid == "26402" and newest_index == 1) or rng.random() < 0.15
                for j in range(1 if tall else rng.choice((1, 1, 1, 2, 3))):
                    images.append(self._image(rng, "c%s%d" % (cid, j), "mw600", tall, gif and j == 0))
                text = rng.choice(self.seed["pics"])
            elif pid == "55592":
                text = rng.choice(self.seed["jokes"])
            else:
                text = rng.choice(self.seed["fml"])
            pos = rng.randint(0, 300)
            neg = pos * 2 + 30 if k % 9 == 4 else rng.randint(0, pos // 3 + 5)
            item = self._add_comment(pid, rng.choice(self.seed["nicks"]), text, images, when, pos, neg)
            item["sub_comment_count"] = len(self._thread(rng, ("c", item["id"]), item["id"],
                                                         rng.choice((0, 0, 1, 2, 3, 5)), when))

    def _add_comment(self, pid, author, text, images, when, pos=0, neg=0):
        cid = str(self.next_comment_id)
        self.next_comment_id += 1
        item = {"id": cid, "post_id": pid, "author": author, "date": comment_date(when),
                "content": (text + " #img#" * len(images)).strip(), "sub_comment_count": 0,
                "vote_positive": pos, "vote_negative": neg, "user_id": "0",
                "images": [{"url": u} for u in images]}
        self.boards.setdefault(pid, []).insert(0, item)
        self.comments[cid] = item
        self.threads[("c", cid)] = []
        return item

    # ---- lists ----
    def timeline(self, start_id):
        items = [a for a in self.articles if not start_id or int(a["ID"]) < int(start_id)]
        return {"code": 0, "data": items[:TIMELINE_PAGE]}

    def board(self, pid, start_id):
        if pid not in self.boards:
            return None
        items = [c for c in self.boards[pid] if not start_id or int(c["id"]) < int(start_id)]
        return {"code": 0, "data": items[:BOARD_PAGE]}

    def top(self, items):
        ranked = sorted(items, key=lambda c: (c["vote_positive"], int(c["id"])), reverse=True)
        return {"code": 0, "data": ranked[:HOT_SIZE]}

    def recent(self, pid, hours):
        items = self.boards[pid]
        newest = datetime.datetime.strptime(items[0]["date"], "%Y-%m-%dT%H:%M:%S%z")
        cut = comment_date(newest - datetime.timedelta(hours=hours))
        return self.top([c for c in items if c["date"] >= cut])

    def most_discussed(self):
        items = [c for pid in BOARDS for c in self.boards[pid]]
        items.sort(key=lambda c: (c["sub_comment_count"], c["vote_positive"]), reverse=True)
        return {"code": 0, "data": items[:HOT_SIZE]}

    @staticmethod
    def hot_ids(items):
        hot = sorted((t for t in items if t["vote_positive"] >= 50), key=lambda t: -t["vote_positive"])
        return [{"id": t["id"]} for t in hot[:3]]

    def post_tucao(self, aid, page):
        items = self.threads.get(("p", aid), [])
        page = max(1, page)
        return {"code": 0, "total": len(items), "hot_tucao": self.hot_ids(items),
                "data": items[(page - 1) * TUCAO_PAGE:page * TUCAO_PAGE]}

    def comment_tucao(self, cid, start_id):
        items = self.threads.get(("c", cid), [])
        rest = [t for t in items if not start_id or int(t["id"]) > int(start_id)]
        return {"code": 0, "data": {"hot": self.hot_ids(items), "list": rest[:TUCAO_LIST_PAGE]}}

    # ---- what the app sends ----
    def create_tucao(self, auth, post_id, comment_id, content):
        user = self.users.get(auth or "")
        if user is None:
            return {"code": 21004, "msg": "登录已过期，请重新登录"}
        at = []
        m = REPLY_TAG.match(content or "")
        if m:
            at.append({"at_author": m.group(1), "at_comment_id": m.group(2)})
            content = content[m.end():]
        content = (content or "").strip()
        if not content:
            return {"code": 21003, "msg": "内容不能为空"}
        if comment_id:
            key = ("c", comment_id)
            if comment_id not in self.comments:
                return {"code": 404, "msg": "评论不存在"}
        else:
            key = ("p", post_id or "")
            article = next((a for a in self.articles if a["ID"] == post_id), None)
            if article is None:
                return {"code": 404, "msg": "文章不存在"}
            if article["comment_status"] != "open":
                return {"code": 403, "msg": "评论已关闭"}
        now = time.time()
        if now - self.last_post.get(auth, 0) < POST_INTERVAL:
            return {"code": 21001, "msg": "操作太频繁"}
        self.last_post[auth] = now
        t = self._append_tucao(key, user["nickname"], content, at)
        t["user_id"] = user["id"]
        return {"code": 0, "msg": "ok", "data": {"id": t["id"]}}

    def _append_tucao(self, key, author, content, at=()):
        """A tucao sent now, appended to the thread under key ("p", article id) or ("c", comment id);
        the parent's count follows."""
        tid = str(self.next_tucao_id)
        self.next_tucao_id += 1
        t = {"id": tid, "post_id": key[1], "author": author, "content": content,
             "vote_positive": 0, "vote_negative": 0, "author_type": 1, "ip_location": "本地",
             "date_unix": int(time.time()), "images": [], "at_comments": list(at)}
        thread = self.threads.setdefault(key, [])
        thread.append(t)
        self.tucao[tid] = t
        if key[0] == "c":
            self.comments[key[1]]["sub_comment_count"] = len(thread)
        else:
            next(a for a in self.articles if a["ID"] == key[1])["comment_count"] = str(len(thread))
        return t

    def login(self, code):
        if not code:
            return {"code": 40029, "msg": "code 无效"}
        user = self.wx_users.get(code)
        if user is None:
            user = {"id": str(self.next_user_id), "nickname": "微信用户%d" % self.next_user_id}
            self.next_user_id += 1
            self.wx_users[code] = user
        auth = secrets.token_hex(16)
        self.users[auth] = user
        return {"code": 0, "data": {"auth_code": auth, "UserInfo": dict(user)}}

    def add_post(self, form):
        """evrorel-comment.php: appends to what comment_post_ID names: a board gets a new item at its
        top, a news post a comment, a board item a reply."""
        pid, text = form.get("comment_post_ID", ""), form.get("comment", "").strip()
        key = ("p", pid) if any(a["ID"] == pid for a in self.articles) else ("c", pid) if pid in self.comments else None
        if not text or (key is None and pid not in self.boards):
            return False
        if key:
            self._append_tucao(key, form.get("author", "").strip() or "匿名", text)
            return True
        images = re.findall(r"https?://\S+?\.(?:jpg|jpeg|gif|png)", text)
        for u in images:
            text = text.replace(u, "")
        self._add_comment(pid, form.get("author", "").strip() or "匿名", text.strip(), images,
                          datetime.datetime.now(TZ))
        return True


class Images:
    """Placeholder pictures drawn in code: one flat colour per name, sized by a _WxH name suffix."""

    SIZE = re.compile(r"_(\d+)x(\d+)")

    def __init__(self):
        self.cache = {}

    def render(self, seg, name):
        key = seg + "/" + name
        if key not in self.cache:
            if len(self.cache) > 200:
                self.cache.clear()
            stem, ext = os.path.splitext(name)
            m = self.SIZE.search(stem)
            w, h = (int(m.group(1)), int(m.group(2))) if m else (400, 300)
            w, h = max(1, min(w, 2000)), max(1, min(h, 8000))
            m = re.match(r"(?:mw|orj)(\d+)$", seg)
            if m and w > int(m.group(1)):
                w, h = int(m.group(1)), max(1, h * int(m.group(1)) // w)
            elif seg in ("thumb180", "thumbnail"):
                w, h = 180, 180
            d = hashlib.md5(stem.encode()).digest()
            rgb = tuple(96 + b % 128 for b in d[:3])
            ext = ext.lower()
            if ext == ".gif":
                self.cache[key] = (gif(w, h, rgb, tuple(255 - c for c in rgb)), "image/gif")
            elif ext == ".png":
                self.cache[key] = (png(w, h, rgb), "image/png")
            else:
                self.cache[key] = (jpeg(w, h, rgb), "image/jpeg")
        return self.cache[key]


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def jpeg(w, h, rgb):
    """Baseline JPEG, flat colour: every 8x8 block carries only its DC term (quantizer 1)."""
    r, g, b = rgb
    ycc = (0.299 * r + 0.587 * g + 0.114 * b, 128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
           128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
    dc_bits = [0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0]
    codes, code, sym = {}, 0, 0
    for length, count in enumerate(dc_bits, 1):
        for _ in range(count):
            codes[sym] = (code, length)
            code, sym = code + 1, sym + 1
        code <<= 1
    out, acc, nbits = bytearray(), 0, 0

    def put(value, length):
        nonlocal acc, nbits
        acc, nbits = (acc << length) | value, nbits + length
        while nbits >= 8:
            byte = (acc >> (nbits - 8)) & 0xFF
            out.append(byte)
            if byte == 0xFF:
                out.append(0)
            nbits -= 8
        acc &= (1 << nbits) - 1

    def block(diff):
        cat = abs(diff).bit_length()
        put(*codes[cat])
        if cat:
            put(diff if diff > 0 else diff + (1 << cat) - 1, cat)
        put(0, 1)  # end of block: the AC table's only code

    for i in range(((w + 7) // 8) * ((h + 7) // 8)):
        for c in ycc:
            block(int(round(8 * (min(255, max(0, c)) - 128))) if i == 0 else 0)
    if nbits:
        put((1 << (8 - nbits)) - 1, 8 - nbits)
    seg = lambda marker, data: marker + struct.pack(">H", len(data) + 2) + data
    comps = b"".join(bytes((cid, 0x11, 0)) for cid in (1, 2, 3))
    return (b"\xff\xd8" + seg(b"\xff\xe0", b"JFIF\x00\x01\x01\x00\x00\x01\x00\x01\x00\x00")
            + seg(b"\xff\xdb", b"\x00" + b"\x01" * 64)
            + seg(b"\xff\xc0", struct.pack(">BHHB", 8, h, w, 3) + comps)
            + seg(b"\xff\xc4", b"\x00" + bytes(dc_bits) + bytes(range(12))
                  + b"\x10" + bytes([1] + [0] * 15) + b"\x00")
            + seg(b"\xff\xda", b"\x03\x01\x00\x02\x00\x03\x00\x00\x3f\x00")
            + bytes(out) + b"\xff\xd9")


def lzw(pixels, min_size=2):
    clear, end = 1 << min_size, (1 << min_size) + 1
    out, acc, nbits = bytearray(), 0, 0
    size, next_code, table = min_size + 1, end + 1, {bytes([i]): i for i in range(clear)}

    def put(code):
        nonlocal acc, nbits
        acc |= code << nbits
        nbits += size
        while nbits >= 8:
            out.append(acc & 0xFF)
            acc >>= 8
            nbits -= 8

    put(clear)
    word = b""
    for p in pixels:
        wk = word + bytes([p])
        if wk in table:
            word = wk
            continue
        put(table[word])
        if next_code > (1 << size) - 1 and size < 12:
            size += 1
        if next_code < 4095:
            table[wk], next_code = next_code, next_code + 1
        else:
            put(clear)
            size, next_code, table = min_size + 1, end + 1, {bytes([i]): i for i in range(clear)}
        word = bytes([p])
    put(table[word])
    put(end)
    if nbits:
        out.append(acc & 0xFF)
    return b"".join(bytes([len(out[i:i + 255])]) + out[i:i + 255] for i in range(0, len(out), 255)) + b"\x00"


def gif(w, h, rgb1, rgb2):
    """Two-frame looping GIF, one flat colour per frame."""
    data = b"GIF89a" + struct.pack("<HHBBB", w, h, 0x91, 0, 0) + bytes((0, 0, 0) + rgb1 + rgb2 + (255, 255, 255))
    data += b"\x21\xff\x0bNETSCAPE2.0\x03\x01\x00\x00\x00"
    for index in (1, 2):
        data += b"\x21\xf9\x04\x00" + struct.pack("<H", 50) + b"\x00\x00"
        data += b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0) + b"\x02" + lzw(bytes([index]) * (w * h))
    return data + b"\x3b"


def image_size(data):
    if data[:8] == b"\x89PNG\r\n\x1a\n":
        return struct.unpack(">II", data[16:24]), "image/png"
    if data[:6] in (b"GIF87a", b"GIF89a"):
        return struct.unpack("<HH", data[6:10]), "image/gif"
    if data[:2] == b"\xff\xd8":
        i = 2
        while i + 9 < len(data):
            if data[i] != 0xFF:
                break
            marker, length = data[i + 1], struct.unpack(">H", data[i + 2:i + 4])[0]
            if 0xC0 <= marker <= 0xCF and marker not in (0xC4, 0xC8, 0xCC):
                h, w = struct.unpack(">HH", data[i + 5:i + 9])
                return (w, h), "image/jpeg"
            i += 2 + length
        return (0, 0), "image/jpeg"
    return None, None


STORE = None
IMAGES = Images()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "wowtu-stub/1"
    disable_nagle_algorithm = True  # headers and body go out as two writes on a kept-alive connection

    # ---- plumbing ----
    def send(self, status, body, ctype="application/json; charset=utf-8", headers=()):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def page(self, status, title, body):
        self.send(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
                          "<body>%s</body></html>" % (title, body), "text/html; charset=utf-8")

    def body(self):
        return self.request_body

    def form(self):
        q = urllib.parse.parse_qs(self.body().decode("utf-8"), keep_blank_values=True)
        return {k: v[0] for k, v in q.items()}

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        n = int(self.headers.get("Content-Length") or 0)
        self.request_body = self.rfile.read(n) if n else b""
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        url = urllib.parse.urlsplit(self.path)
        query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        handler = HOSTS.get(host) or (Handler.sina if host.endswith(".sinaimg.cn") else None)
        try:
            if handler is None or handler(self, method, url.path, query) is False:
                self.send(404, {"code": 404, "msg": "not found"})
        except (ValueError, KeyError) as e:
            self.send(400, {"code": 400, "msg": "bad request: %s" % e})

    # ---- api.evrorel.net ----
    def api(self, method, path, q):
        p = path.rstrip("/").split("/")[1:]  # e.g. api v1 post timeline
        with STORE.lock:
            if method == "GET":
                if p[:4] == ["api", "v1", "post", "timeline"]:
                    return self.send(200, STORE.timeline(q.get("start_id")))
                if p[:4] == ["api", "v1", "comment", "list"] and len(p) == 5:
                    answer = STORE.board(p[4], q.get("start_id"))
                    return answer is not None and self.send(200, answer)
                if p[:4] == ["api", "v1", "top", "post"] and len(p) == 5 and p[4] in STORE.boards:
                    return self.send(200, STORE.top(STORE.boards[p[4]]))
                if p == ["api", "v1", "top", "4hr"]:
                    return self.send(200, STORE.recent("26402", 4))
                if p == ["api", "v1", "top", "pic7days"]:
                    return self.send(200, STORE.recent("26402", 24 * 7))
                if p[:5] == ["api", "v2", "tucao", "post", "list"] and len(p) == 6:
                    return self.send(200, STORE.post_tucao(p[5], int(q.get("page", "1"))))
                if p[:4] == ["api", "v1", "tucao", "list"] and len(p) == 5:
                    return self.send(200, STORE.comment_tucao(p[4], q.get("start_id")))
                return False
            f = self.form()
            if p == ["api", "v2", "tucao", "create"]:
                return self.send(200, STORE.create_tucao(self.headers.get("Evrorel-Auth"), f.get("post_id"),
                                                         f.get("comment_id"), f.get("content")))
            if p == ["api", "v1", "vote", "comment"]:
                item = STORE.comments.get(f.get("comment_id", ""))
                kind = {"pos": "vote_positive", "neg": "vote_negative"}.get(f.get("vote_type"))
                if item is None or kind is None:
                    return self.send(404 if item is None else 400, {"code": 1, "msg": "投票失败"})
                item[kind] += 1
                return self.send(200, {"code": 0, "data": {"vote_positive": item["vote_positive"],
                                                           "vote_negative": item["vote_negative"]}})
            if p == ["api", "v2", "login", "weixin"]:
                return self.send(200, STORE.login(f.get("code", "")))
        return False

    # ---- i.evrorel.net ----
    def site(self, method, path, q):
        if method != "POST":
            return False
        f = self.form()
        with STORE.lock:
            if path == "/evrorel-vote.php":
                t = STORE.tucao.get(f.get("comment_id", "")) if f.get("data_type") == "tucao" else None
                kind = {"pos": "vote_positive", "neg": "vote_negative"}.get(f.get("like_type"))
                if t is None or kind is None:
                    return self.send(404 if t is None else 400, {"error": 1, "msg": "投票失败"})
                t[kind] += 1
                return self.send(200, {"error": 0, "msg": "ok", "data": {"vote_positive": t["vote_positive"],
                                                                          "vote_negative": t["vote_negative"]}})
            if path == "/evrorel-comment.php":
                # the User-Agent ends in ";" + base64url({"sign": md5(trim(author) + trim(email))})
                try:
                    tail = self.headers.get("User-Agent", "").rsplit(";", 1)[1]
                    sign = json.loads(base64.urlsafe_b64decode(tail + "=" * (-len(tail) % 4)).decode())["sign"]
                except Exception:
                    sign = None
                if sign != md5(f.get("author", "").strip() + f.get("email", "").strip()):
                    return self.page(403, "错误", "<p>签名错误</p>")
                if not STORE.add_post(f):
                    return self.page(400, "错误", "<p>评论内容为空或分类不存在</p>")
                return self.page(200, "发布成功", "<p>发布成功，感谢投稿</p>")
        return False

    # ---- api.feed.example ----
    def feed(self, method, path, q):
        if method != "GET" or path != "/evrorel/hot":
            return False
        with STORE.lock:
            if q.get("category") == "joke":
                return self.send(200, STORE.top(STORE.boards["55592"]))
            if q.get("category") == "comment":
                return self.send(200, STORE.most_discussed())
        return self.send(200, {"code": 1, "msg": "分类不存在"})

    # ---- api.donate.example ----
    def donate(self, method, path, q):
        if method != "POST":
            return False
        f = self.form()
        with STORE.lock:
            if path == "/evrorel/donate/user/reg":
                device = f.get("device_id", "")
                if not device or f.get("sign") != md5(SALT + device):
                    return self.send(200, {"status": "error", "msg": "签名错误"})
                uid = STORE.donor_by_device.get(device)
                if uid is None:
                    uid = "u%d" % (len(STORE.donors) + 1)
                    STORE.donor_by_device[device] = uid
                STORE.donors[uid] = device
                return self.send(200, {"status": "ok", "user_id": uid, "sign": md5(SALT + uid)})
            if path == "/evrorel/donate/trade/check":
                uid, device = f.get("user_id", ""), f.get("device_id", "")
                if f.get("sign") != md5(SALT + uid + device):
                    return self.send(200, {"status": "error", "msg": "签名错误"})
                if STORE.donors.get(uid) != device:
                    return self.send(200, {"status": "error", "msg": "用户不存在"})
                cdkey = STORE.trades.get(uid)
                if cdkey is None:
                    return self.send(200, {"status": "unpaid", "msg": "未找到捐赠记录"})
                return self.send(200, {"status": "ok", "user_id": uid, "device_id": device, "cdkey": cdkey,
                                       "sign": md5(SALT + uid + device + cdkey)})
        return False

    # ---- api.app-server.example: the donate page the WebView opens; no payment is taken here, and
    # only a test's own POST to /evrorel/donate/pay records a trade ----
    def app_server(self, method, path, q):
        with STORE.lock:
            if method == "GET" and path == "/evrorel/donate":
                uid = q.get("user_id", "")
                if uid not in STORE.donors:
                    return self.page(404, "捐赠", "<p>用户不存在</p>")
                done = uid in STORE.trades
                return self.page(200, "捐赠", "<h3>感谢支持</h3><p>用户：%s</p>%s" % (html.escape(uid), (
                    "<p>已捐赠，返回应用即可激活。</p>" if done else "<p>尚未捐赠。</p>")))
            if method == "POST" and path == "/evrorel/donate/pay":
                uid = self.form().get("user_id", "")
                if uid not in STORE.donors:
                    return self.page(404, "捐赠", "<p>用户不存在</p>")
                STORE.trades.setdefault(uid, "-".join(secrets.token_hex(2).upper() for _ in range(4)))
                return self.page(200, "捐赠成功", "<p>捐赠成功，返回应用即可激活。</p>")
        return False

    # ---- updates.example ----
    def updates(self, method, path, q):
        if method == "GET" and path == UPDATE_DIR + "version.json":
            return self.send(200, VERSION)
        if method == "GET" and path == UPDATE_DIR + VERSION["apk"]:
            return self.send(200, MIN_APK, "application/vnd.android.package-archive")
        return False

    # ---- m.weibo.cn / picupload.weibo.com ----
    def weibo_session(self):
        m = re.search(r"(?:^|;\s*)SUB=([^;]+)", self.headers.get("Cookie") or "")
        return m.group(1) if m else None

    def weibo(self, method, path, q):
        if self.weibo_session():
            return self.page(200, "微博", "<p>微博</p>")
        return self.send(302, b"", "text/html", [("Location", "https://passport.weibo.cn/signin/login")])

    def picupload(self, method, path, q):
        if method != "POST" or path != "/interface/pic_upload.php":
            return False
        if not self.weibo_session():
            return self.send(403, "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ret>-1</ret></root>", "text/xml")
        ctype = self.headers.get("Content-Type", "")
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + self.body())
        data = None
        for part in msg.iter_parts() if msg.is_multipart() else ():
            if part.get_param("name", header="content-disposition") == "pic1":
                data = part.get_payload(decode=True)
        size, kind = image_size(data or b"")
        if size is None:
            return self.send(400, "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ret>-2</ret></root>", "text/xml")
        pid = "006wtu" + hashlib.md5(data).hexdigest()[:26]
        with STORE.lock:
            STORE.uploads[pid] = (data, kind)
        return self.send(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><pics><pic_1><width>%d</width>"
                              "<height>%d</height><size>%d</size><ret>1</ret><pid>%s</pid></pic_1></pics></root>"
                              % (size[0], size[1], len(data), pid), "text/xml")

    # ---- wx1..wx4.sinaimg.cn ----
    def sina(self, method, path, q):
        parts = [s for s in path.split("/") if s]
        if method != "GET" or not parts:
            return False
        name = parts[-1]
        with STORE.lock:
            stored = STORE.uploads.get(os.path.splitext(name)[0])
        data, kind = stored or IMAGES.render(parts[0] if len(parts) > 1 else "large", name)
        return self.send(200, data, kind, [("Cache-Control", "max-age=86400")])


HOSTS = {
    "api.evrorel.net": Handler.api, "i.evrorel.net": Handler.site, "api.feed.example": Handler.feed,
    "api.donate.example": Handler.donate, "api.app-server.example": Handler.app_server,
    "updates.example": Handler.updates, "m.weibo.cn": Handler.weibo, "picupload.weibo.com": Handler.picupload,
}


def serve(server):
    threading.Thread(target=server.serve_forever, daemon=True).start()


def main():
    global STORE
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Local stand-in for the site's servers")
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--cert")
    ap.add_argument("--key")
    args = ap.parse_args()
    with open(os.path.join(here, "seed.json"), encoding="utf-8") as fh:
        STORE = Store(json.load(fh))
    serve(ThreadingHTTPServer(("127.0.0.1", args.http_port), Handler))
    if args.cert:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(args.cert, args.key)
        httpsd = ThreadingHTTPServer(("127.0.0.1", args.https_port), Handler)
        httpsd.socket = ctx.wrap_socket(httpsd.socket, server_side=True, do_handshake_on_connect=False)
        serve(httpsd)
    print("serving on %d/%d" % (args.http_port, args.https_port), flush=True)
    threading.Event().wait()


if __name__ == "__main__":
    main()
