# Stand-in for the app's backend (the real one can't be had here): JSON API under /api/, placeholder media under /media/, per-user state in a JSON file.
"""MQD stand-in backend — Python 3 standard library only.

    python3 stubs/server/server.py [--host 127.0.0.1] [--port 8080] [--state FILE]

Follows the contract the app's code expects (net/ApiClient and its callers): every answer is
the envelope {code, msg, data}; code 0 = success. Content comes from catalog.json next to this file;
users, tokens, favourites, history, likes, shares, ad unlocks, orders, feedback and
launches live in the state file (default: state.json next to this file), rewritten
atomically after every change.

stdout carries only the listen line and the "[sms] ..." lines (the SMS gateway stand-in);
the request log goes to stderr.
"""

import argparse
import datetime
import decimal
import hashlib
import hmac
import io
import json
import os
import random
import re
import secrets
import struct
import sys
import tempfile
import threading
import time
import traceback
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))

WORK_TYPES = ("manga", "novel", "shortdrama")
GROUP_OF_TYPE = {"manga": "comic", "novel": "book", "shortdrama": "vod"}
PERIOD_DAYS = {"day": 1, "week": 7, "month": 30, "quarter": 90, "halfyear": 180,
               "year": 365, "forever": 36500}
# 后台永远不下发的参数（购买校验必须保持有效）。
FORBIDDEN_PARAMS = {"skipPay", "skipay", "skip_pay", "dev_mock_pay", "test_sign"}
SMS_TTL = 300
SMS_MAX_TRIES = 5
ORDER_TTL = 30 * 60  # 未支付订单 30 分钟后视为关闭
PAGES_PER_CHAPTER = 3
MAX_HISTORY = 200
MAX_LAUNCHES = 500
MAX_TOKENS_PER_USER = 20
BAN_MSG = "当前账号或设备已被限制使用，如有疑问请联系客服"
PHONE_RE = re.compile(r"^1\d{10}$")


class ApiError(Exception):
    """Business failure: answered as {code, msg} (HTTP 200 unless http is given)."""

    def __init__(self, code, msg, http=200):
        super().__init__(msg)
        self.code, self.msg, self.http = code, msg, http


class Raw:
    """A non-JSON answer (plain text for the payment notification)."""

    def __init__(self, body, ctype="text/plain; charset=utf-8"):
        self.body, self.ctype = body, ctype


# ----------------------------------------------------------------------------------------------
# small helpers

def now():
    return time.time()


def fmt_dt(ts):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ts)) if ts else ""


def fmt_date(ts):
    return time.strftime("%Y-%m-%d", time.localtime(ts))


def today():
    return fmt_date(now())


def end_of_today():
    d = datetime.date.today() + datetime.timedelta(days=1)
    return time.mktime(d.timetuple()) - 1


def rel_ts(days_ago, hm="12:00"):
    """Local timestamp of hh:mm on the day `days_ago` days before today (never in the future)."""
    d = datetime.date.today() - datetime.timedelta(days=int(days_ago))
    h, m = (int(x) for x in (hm or "12:00").split(":"))
    ts = time.mktime(datetime.datetime(d.year, d.month, d.day, h, m).timetuple())
    return min(ts, int(now()))


def as_int(v, default=0):
    if isinstance(v, bool) or v is None:
        return default
    if isinstance(v, int):
        return v
    if isinstance(v, float):
        return int(v)
    try:
        return int(str(v).strip())
    except ValueError:
        return default


def as_bool(v):
    if isinstance(v, bool):
        return v
    if isinstance(v, (int, float)):
        return v != 0
    return str(v).strip().lower() in ("1", "true", "yes", "on")


def as_str(v):
    return "" if v is None else str(v)


def hash_password(pw, salt=None):
    salt = salt or secrets.token_hex(8)
    return "sha256$%s$%s" % (salt, hashlib.sha256((salt + pw).encode("utf-8")).hexdigest())


def check_password(pw, stored):
    if not stored or stored.count("$") != 2:
        return False
    _, salt, _ = stored.split("$")
    return hmac.compare_digest(hash_password(pw, salt), stored)


def split_codes(s):
    return [c for c in re.split(r"[,，/\s]+", as_str(s).strip()) if c]


def money_eq(a, b):
    try:
        return decimal.Decimal(as_str(a).strip()) == decimal.Decimal(as_str(b).strip())
    except decimal.InvalidOperation:
        return False


# ----------------------------------------------------------------------------------------------
# media: placeholder PNGs, MPEG-TS segments, HLS playlists, placeholder APK

_media_cache = {}


def cached(key, make):
    v = _media_cache.get(key)
    if v is None:
        v = make()
        _media_cache[key] = v
    return v


def hex_rgb(s):
    s = as_str(s).lstrip("#")
    try:
        return tuple(int(s[i:i + 2], 16) for i in (0, 2, 4))
    except ValueError:
        return (128, 128, 128)


def hash_rgb(key):
    d = hashlib.md5(key.encode("utf-8")).digest()
    return (64 + d[0] % 160, 64 + d[1] % 160, 64 + d[2] % 160)


def make_png(w, h, rgb):
    """Solid-colour RGB PNG."""
    def chunk(tag, data):
        return (struct.pack(">I", len(data)) + tag + data
                + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF))
    row = b"\x00" + bytes(rgb) * w
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9))
            + chunk(b"IEND", b""))


def mpeg_crc32(data):
    crc = 0xFFFFFFFF
    for b in data:
        crc ^= b << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else (crc << 1)
            crc &= 0xFFFFFFFF
    return crc


def ts_packet(pid, payload, pusi=False):
    head = bytes([0x47, (0x40 if pusi else 0) | (pid >> 8), pid & 0xFF, 0x10])
    return head + payload + b"\xff" * (184 - len(payload))


def psi_section(table_id, ext_id, body):
    sec = bytes([table_id, 0xB0 | ((len(body) + 9) >> 8), (len(body) + 9) & 0xFF,
                 ext_id >> 8, ext_id & 0xFF, 0xC1, 0, 0]) + body
    return b"\x00" + sec + struct.pack(">I", mpeg_crc32(sec))


def make_ts(tag, packets=24):
    """A small TS blob: PAT + PMT + null packets (whose payload carries `tag`).

    The PMT lists no elementary stream: a declared H.264 stream without data leaves the
    player unable to prepare ("Loading finished before preparation is complete"), while a
    stream-less segment prepares and plays its playlist duration.
    """
    pat = ts_packet(0, psi_section(0x00, 1, b"\x00\x01\xf0\x00"), pusi=True)
    pmt = ts_packet(0x1000, psi_section(0x02, 1, b"\xe1\x00\xf0\x00"), pusi=True)
    fill = tag.encode("ascii")[:184]
    nulls = [ts_packet(0x1FFF, fill) for _ in range(packets - 2)]
    return pat + pmt + b"".join(nulls)


def make_apk():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("README.txt", "占位安装包：替代后端仅用于分享链接演示。\n")
    return buf.getvalue()


def drama_segments(ep):
    return 2 + ep % 2


def make_m3u8(ep):
    n = drama_segments(ep)
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:4",
             "#EXT-X-MEDIA-SEQUENCE:0", "#EXT-X-PLAYLIST-TYPE:VOD"]
    for k in range(n):
        lines += ["#EXTINF:4.000,", "seg%d.ts" % k]
        if k == 0:
            # 唯一的广告片段：客户端过滤器会删掉这四行。
            lines += ["#EXT-X-DISCONTINUITY", "#EXTINF:3.0,adjump", "adjump/ad0.ts",
                      "#EXT-X-DISCONTINUITY"]
    lines.append("#EXT-X-ENDLIST")
    return ("\n".join(lines) + "\n").encode("utf-8")


# ----------------------------------------------------------------------------------------------
# catalogue

class Catalog:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            raw = json.load(f)
        self.raw = raw
        self.works = {}
        self.by_comic_id = {}
        for t, key in (("manga", "manga"), ("novel", "novels"), ("shortdrama", "dramas")):
            for src in raw.get(key, []):
                w = dict(src, type=t)
                self.works[int(w["id"])] = w
                if t == "manga":
                    self.by_comic_id[w["comic_id"]] = w
        self.categories = raw.get("categories", {})
        self.cat_names = {c["id"]: c["name"] for lst in self.categories.values() for c in lst}
        self.groups = raw.get("vip_groups", [])
        self.group_names = {g["group_code"]: g["group_name"] for g in self.groups}
        self.prices = raw.get("vip_prices", [])
        self.sys_params = {k: v for k, v in raw.get("sys_params", {}).items()
                           if k not in FORBIDDEN_PARAMS}

    def of_type(self, t):
        return [w for w in self.works.values() if w["type"] == t]

    def get(self, wid, t=None):
        w = self.works.get(as_int(wid))
        return w if w and (t is None or w["type"] == t) else None

    @staticmethod
    def total(w):
        return int(w.get("episode_count") if w["type"] == "shortdrama" else w.get("chapters", 0))

    @staticmethod
    def update_ts(w):
        return rel_ts(w.get("update_days_ago", w.get("added_days_ago", 0)), w.get("update_hm", "12:00"))

    @staticmethod
    def added_ts(w):
        return rel_ts(w.get("added_days_ago", 0), "10:00")

    def chapter_title(self, w, n):
        beats = w.get("beats") or [""]
        cyc = (n - 1) // len(beats)
        suffix = "" if cyc == 0 else ("（续）" if cyc == 1 else "（续%d）" % cyc)
        unit = "话" if w["type"] == "manga" else "章"
        return ("第%d%s %s%s" % (n, unit, beats[(n - 1) % len(beats)], suffix)).strip()

    def chapter_date(self, w, n):
        step = 7 if w["type"] == "manga" else 2
        return fmt_date(self.update_ts(w) - (self.total(w) - n) * step * 86400)

    def chapter_text(self, w, n):
        paras = self.raw.get("novel_paragraphs", [])
        beats = w.get("beats") or [""]
        beat = beats[(n - 1) % len(beats)]
        out = []
        for k in range(min(5, len(paras))):
            p = paras[(n * 3 + k * 2) % len(paras)]
            out.append("\u3000\u3000" + p.format(hero=w.get("hero", ""), place=w.get("place", ""),
                                                 beat=beat, n=n))
        return "\n".join(out)

    def card(self, w, base):
        wid, t = int(w["id"]), w["type"]
        cover = "%s/media/cover/%d" % (base, wid)
        upd = fmt_dt(self.update_ts(w))
        c = {"id": wid, "work_id": wid, "work_type": t, "title": w["title"],
             "tags": w.get("tags", ""), "author": w.get("author", ""),
             "description": w.get("description", ""),
             "cover_thumb_url": cover + "_s.png", "cover_url": cover + ".png",
             "image_url": cover + ".png", "cover_url_hd": cover + "_hd.png",
             "popularity": int(w.get("popularity", 0)), "update_time": upd,
             "created_at": fmt_dt(self.added_ts(w))}
        total = self.total(w)
        if t == "shortdrama":
            c.update({"episode_count": total, "remarks": w.get("remarks", ""),
                      "type_name": w.get("type_name", ""),
                      "is_cover_banner": 1 if w.get("is_cover_banner") else 0,
                      "m3u8_url": "%s/media/drama/%d/1/index.m3u8" % (base, wid),
                      "status": "已完结" if w.get("remarks") == "完结" else "连载中"})
            return c
        unit = "话" if t == "manga" else "章"
        c.update({"category_id": int(w.get("category_id", 0)),
                  "category_name": self.cat_names.get(w.get("category_id"), ""),
                  "finished": 1 if w.get("finished") else 0,
                  "status": "已完结" if w.get("finished") else "连载中",
                  "chapter_count": total, "free_chapters": int(w.get("free_chapters", 0)),
                  "latest_chapter": "第%d%s" % (total, unit), "last_chapter_sync_at": upd})
        if t == "manga":
            c.update({"comic_id": w["comic_id"], "section": w.get("section", "")})
        return c


# ----------------------------------------------------------------------------------------------
# persistent state

def new_state():
    return {"version": 1, "secret": secrets.token_hex(32), "next_user_id": 10001,
            "users": {}, "tokens": {}, "favorites": [], "history": [], "likes": [],
            "shares": [], "ad_unlocks": [], "orders": [], "feedback": [], "launches": []}


class Store:
    def __init__(self, path):
        self.path = os.path.abspath(path)
        self.lock = threading.RLock()
        if os.path.exists(self.path):
            with open(self.path, encoding="utf-8") as f:
                self.data = json.load(f)
            for k, v in new_state().items():
                self.data.setdefault(k, v)
        else:
            self.data = new_state()
            self.save()

    def save(self):
        d = os.path.dirname(self.path) or "."
        os.makedirs(d, exist_ok=True)
        fd, tmp = tempfile.mkstemp(prefix=".state-", suffix=".tmp", dir=d)
        try:
            with os.fdopen(fd, "w", encoding="utf-8") as f:
                json.dump(self.data, f, ensure_ascii=False, indent=1)
                f.flush()
                os.fsync(f.fileno())
            os.replace(tmp, self.path)
        except BaseException:
            if os.path.exists(tmp):
                os.unlink(tmp)
            raise


# ----------------------------------------------------------------------------------------------
# request context

class Req:
    def __init__(self, method, name, query, body, headers, base):
        self.method, self.name, self.query, self.body = method, name, query, body
        self.headers, self.base = headers, base
        self.user, self.token = None, ""

    def q(self, key, default=""):
        v = self.query.get(key)
        return v[0] if v else default

    def qall(self, key):
        return self.query.get(key, [])

    def qint(self, key, default=0):
        return as_int(self.q(key), default)

    def hdr(self, key):
        return (self.headers.get(key) or "").strip()


ROUTES = {}


def route(method, name, auth=False):
    def deco(fn):
        ROUTES[(method, name)] = (fn, auth)
        return fn
    return deco


def paged(items, req, default_limit=20, max_limit=100):
    offset = max(0, req.qint("offset", 0))
    limit = req.qint("limit", default_limit)
    limit = default_limit if limit <= 0 else min(limit, max_limit)
    page = items[offset:offset + limit]
    nxt = offset + len(page)
    return {"list": page, "total": len(items), "offset": offset, "limit": limit,
            "has_more": nxt < len(items), "next_offset": nxt}


# ----------------------------------------------------------------------------------------------
# application

class App:
    def __init__(self, catalog, store):
        self.cat, self.store = catalog, store
        self.st = store.data
        self.sms = {}  # (phone, scene) -> {code, expires, tries}; deliberately not persisted
        self.grid_asks = {}  # grid query -> times asked (batch rotation); not persisted

    # ---- users / tokens
    def users(self):
        return self.st["users"].values()

    def user(self, uid):
        return self.st["users"].get(str(uid))

    def user_by_phone(self, phone):
        return next((u for u in self.users() if phone and u.get("phone") == phone), None)

    def new_user(self, req, phone=""):
        uid = self.st["next_user_id"]
        self.st["next_user_id"] = uid + 1
        u = {"id": uid, "device_id": "", "fingerprint": "", "android_id": "", "oaid": "",
             "phone": phone, "password": "", "nickname": ("用户" + phone[-4:]) if phone else "",
             "gender": 0, "device_display": "游客" + secrets.token_hex(3).upper(),
             "banned": False, "created_at": int(now()), "launch_count": 0}
        self.st["users"][str(uid)] = u
        return u

    def issue_token(self, u):
        tok = secrets.token_hex(24)
        tokens = self.st["tokens"]
        tokens[tok] = {"user_id": u["id"], "created_at": int(now())}
        mine = sorted((t for t, v in tokens.items() if v["user_id"] == u["id"]),
                      key=lambda t: tokens[t]["created_at"])
        for t in mine[:-MAX_TOKENS_PER_USER]:
            del tokens[t]
        return tok

    def resolve_token(self, req):
        auth = req.hdr("Authorization")
        if auth[:7].lower() == "bearer ":
            tok = auth[7:].strip()
            rec = self.st["tokens"].get(tok)
            if rec and self.user(rec["user_id"]):
                req.user, req.token = self.user(rec["user_id"]), tok

    def device_banned(self, req):
        did, fp = req.hdr("X-Device-Id").lower(), req.hdr("X-Device-Fingerprint").lower()
        for u in self.users():
            if u.get("banned") and ((did and u.get("device_id") == did)
                                    or (fp and u.get("fingerprint") == fp)):
                return True
        return False

    def requester_banned(self, req):
        return bool(req.user and req.user.get("banned")) or self.device_banned(req)

    # ---- VIP
    def vip_expiry(self, uid):
        exp = {}
        paid = sorted((o for o in self.st["orders"]
                       if o["user_id"] == uid and o["pay_status"] == "paid"),
                      key=lambda o: o["paid_at"])
        for o in paid:
            dur = PERIOD_DAYS.get(o["period"], 30) * max(1, o.get("period_cnt", 1)) * 86400
            for g in o["groups"]:
                exp[g] = max(o["paid_at"], exp.get(g, 0)) + dur
        return exp

    def vip_active(self, user, group):
        return bool(user) and self.vip_expiry(user["id"]).get(group, 0) > now()

    def status_map(self, user):
        exp = self.vip_expiry(user["id"]) if user else {}
        out = {}
        for g in self.cat.groups:
            code, name = g["group_code"], g["group_name"]
            e = exp.get(code, 0)
            if e > now():
                out[code] = {"state": "active", "expired_at": fmt_dt(e),
                             "text": "%s到期：%s" % (name, fmt_dt(e))}
            elif e:
                out[code] = {"state": "expired", "expired_at": fmt_dt(e), "text": name + "已过期"}
            else:
                out[code] = {"state": "none", "expired_at": "", "text": name + "未开通"}
        return out

    def me(self, u):
        sm = self.status_map(u)
        active = [c for c, v in sm.items() if v["state"] == "active"]
        exp = self.vip_expiry(u["id"])
        latest = max((exp[c] for c in active), default=0)
        text = "\n".join(sm[c]["text"] for c in ("comic", "book", "vod") if c in active)
        return {"id": u["id"], "user_id": u["id"], "nickname": u.get("nickname", ""),
                "phone": u.get("phone", ""), "device_display": u.get("device_display", ""),
                "gender": as_int(u.get("gender")), "has_password": bool(u.get("password")),
                "is_vip": all(c in active for c in ("comic", "book", "vod")),
                "vip_groups": active, "vip_expires_at": int(latest), "vip_expire_text": text}

    # ---- orders
    def order_status(self, o):
        if o["pay_status"] == "pending" and now() - o["created_at"] > ORDER_TTL:
            return "closed"
        return o["pay_status"]

    def order_sign(self, order_no, amount):
        return hmac.new(self.st["secret"].encode(), ("%s|%s" % (order_no, amount)).encode(),
                        hashlib.sha256).hexdigest()

    def find_package(self, key):
        key = as_str(key).strip()
        prices = self.cat.prices
        if key.startswith("group:"):
            pid = as_int(key[6:], -1)
            return next((p for p in prices if p["id"] == pid), None)
        codes = set(split_codes(key))
        if codes and codes <= set(self.cat.group_names):
            return next((p for p in prices if set(split_codes(p["group_code"])) == codes), None)
        if key in PERIOD_DAYS:
            same = [p for p in prices if p["period"] == key]
            return max(same, key=lambda p: len(split_codes(p["group_code"])), default=None)
        return None

    # ---- content access
    def unlocked_today(self, user, t, wid, n):
        if not user:
            return False
        day = today()
        return any(a["user_id"] == user["id"] and a["work_type"] == t and a["work_id"] == wid
                   and a["chapter_no"] == n and a["day"] == day for a in self.st["ad_unlocks"])

    def is_locked(self, user, w, n):
        if n <= int(w.get("free_chapters", 0)):
            return False
        if self.vip_active(user, GROUP_OF_TYPE[w["type"]]):
            return False
        return not self.unlocked_today(user, w["type"], int(w["id"]), n)

    def resolve_manga(self, req, comic_id=None, wid=None):
        cid = as_str(comic_id if comic_id is not None else req.q("comic_id")).strip()
        if cid:
            w = self.cat.by_comic_id.get(cid) or self.cat.get(cid, "manga")
            if w:
                return w
        w = self.cat.get(wid if wid is not None else req.q("id"), "manga")
        if not w:
            raise ApiError(404, "作品不存在")
        return w

    def drama_stats(self, wid):
        w = self.cat.get(wid, "shortdrama") or {}
        likes = sum(1 for x in self.st["likes"] if x["work_id"] == wid)
        favs = sum(1 for x in self.st["favorites"]
                   if x["work_id"] == wid and x["work_type"] == "shortdrama")
        shares = sum(1 for x in self.st["shares"] if x["work_id"] == wid)
        return {"like_count": int(w.get("like_count", 0)) + likes,
                "collect_count": int(w.get("collect_count", 0)) + favs,
                "share_count": int(w.get("share_count", 0)) + shares}

    def is_favorite(self, user, t, wid):
        return bool(user) and any(f["user_id"] == user["id"] and f["work_type"] == t
                                  and f["work_id"] == wid for f in self.st["favorites"])

    def is_liked(self, user, wid):
        return bool(user) and any(x["user_id"] == user["id"] and x["work_id"] == wid
                                  for x in self.st["likes"])

    def verify_sms(self, phone, scene, code):
        rec = self.sms.get((phone, scene))
        if not rec or rec["expires"] < now():
            self.sms.pop((phone, scene), None)
            return False
        if not hmac.compare_digest(rec["code"].encode(), as_str(code).strip().encode()):
            rec["tries"] += 1
            if rec["tries"] >= SMS_MAX_TRIES:
                del self.sms[(phone, scene)]
            return False
        del self.sms[(phone, scene)]
        return True


APP = None  # set in main()


# ----------------------------------------------------------------------------------------------
# auth

@route("POST", "auth/device_login")
def device_login(app, req):
    did = req.hdr("X-Device-Id").lower()
    fp = req.hdr("X-Device-Fingerprint").lower()
    if not did and not fp:
        raise ApiError(400, "缺少设备标识")
    # 设备对应的“游客”账号：绑定过手机号的账号不再作为游客身份返回（退出登录后回到游客）。
    u = next((u for u in app.users() if not u.get("phone") and did and u.get("device_id") == did), None)
    if u is None and not did:
        u = next((u for u in app.users() if not u.get("phone") and u.get("fingerprint") == fp), None)
    is_new = u is None
    if is_new:
        u = app.new_user(req)
        u["device_id"] = did
    u["fingerprint"] = fp or u.get("fingerprint", "")
    u["android_id"] = req.hdr("X-Android-Id") or u.get("android_id", "")
    u["oaid"] = req.hdr("X-OAID") or u.get("oaid", "")
    tok = app.issue_token(u)
    return {"token": tok, "user_id": u["id"], "device_display": u["device_display"], "is_new": is_new}


@route("POST", "user/app_launch", auth=True)
def app_launch(app, req):
    u = req.user
    u["launch_count"] = as_int(u.get("launch_count")) + 1
    u["last_launch_at"] = int(now())
    app.st["launches"].append({"user_id": u["id"], "at": int(now()),
                               "app_version": req.hdr("X-App-Version"), "channel": req.q("channel")})
    del app.st["launches"][:-MAX_LAUNCHES]
    return {"launch_count": u["launch_count"]}


def check_phone(phone):
    if not PHONE_RE.match(phone):
        raise ApiError(400, "请输入正确的 11 位手机号")


@route("POST", "sms/send")
def sms_send(app, req):
    phone = as_str(req.body.get("phone")).strip()
    scene = as_str(req.body.get("scene")).strip() or "login"
    if scene not in ("login", "reset"):
        raise ApiError(400, "不支持的验证码场景")
    owner = app.user_by_phone(phone)
    if app.requester_banned(req) or (owner and owner.get("banned")):
        raise ApiError(403, BAN_MSG, http=200 if scene == "login" else 403)
    check_phone(phone)
    code = "%06d" % secrets.randbelow(10 ** 6)
    app.sms[(phone, scene)] = {"code": code, "expires": now() + SMS_TTL, "tries": 0}
    print("[sms] phone=%s scene=%s code=%s" % (phone, scene, code), flush=True)
    data = {"sent": True, "expires_in": SMS_TTL, "sms_provider": "console"}
    if req.body.get("debug") is True or as_str(req.body.get("debug")).lower() == "true":
        data["debug_code"] = code
    return data


@route("POST", "auth/sms_login")
def sms_login(app, req):
    phone = as_str(req.body.get("phone")).strip()
    check_phone(phone)
    owner = app.user_by_phone(phone)
    if app.requester_banned(req) or (owner and owner.get("banned")):
        raise ApiError(403, BAN_MSG)
    if not app.verify_sms(phone, "login", req.body.get("code")):
        raise ApiError(400, "验证码错误或已过期")
    bound = False
    if owner is None:
        cur = req.user
        if cur and not cur.get("phone"):
            cur["phone"], bound = phone, True
            cur["nickname"] = cur.get("nickname") or "用户" + phone[-4:]
            owner = cur
        else:
            owner = app.new_user(req, phone)
    tok = app.issue_token(owner)
    return {"token": tok, "user_id": owner["id"], "phone": phone, "bound": bound}


@route("POST", "auth/password_login")
def password_login(app, req):
    account = as_str(req.body.get("account")).strip()
    password = as_str(req.body.get("password"))
    if app.requester_banned(req):
        raise ApiError(403, BAN_MSG)
    u = app.user_by_phone(account)
    if not u:
        raise ApiError(400, "账号不存在")
    if u.get("banned"):
        raise ApiError(403, BAN_MSG)
    if not password or not check_password(password, u.get("password")):
        raise ApiError(400, "账号或密码错误")
    return {"token": app.issue_token(u), "user_id": u["id"], "phone": u["phone"]}


@route("POST", "auth/reset_password")
def reset_password(app, req):
    phone = as_str(req.body.get("phone")).strip()
    password = as_str(req.body.get("password"))
    check_phone(phone)
    if len(password) < 6:
        raise ApiError(400, "新密码至少 6 位")
    u = app.user_by_phone(phone)
    if not u:
        raise ApiError(400, "账号不存在")
    if u.get("banned"):
        raise ApiError(403, BAN_MSG)
    if not app.verify_sms(phone, "reset", req.body.get("code")):
        raise ApiError(400, "验证码错误或已过期")
    u["password"] = hash_password(password)
    return {"user_id": u["id"]}


@route("POST", "user/change_password", auth=True)
def change_password(app, req):
    old = as_str(req.body.get("old_password"))
    new = as_str(req.body.get("new_password"))
    if len(new) < 6:
        raise ApiError(400, "新密码至少 6 位")
    if not req.user.get("password") or not check_password(old, req.user["password"]):
        raise ApiError(400, "原密码错误")
    req.user["password"] = hash_password(new)
    return {"user_id": req.user["id"]}


# ----------------------------------------------------------------------------------------------
# user

@route("GET", "user/me", auth=True)
def user_me(app, req):
    return app.me(req.user)


@route("POST", "user/profile", auth=True)
def user_profile(app, req):
    b, u = req.body, req.user
    if "nickname" in b:
        nick = as_str(b["nickname"]).strip()
        if not 1 <= len(nick) <= 20:
            raise ApiError(400, "昵称长度需为 1-20 个字符")
        u["nickname"] = nick
    if "gender" in b:
        g = as_int(b["gender"], -1)
        if g not in (0, 1, 2):
            raise ApiError(400, "性别参数无效")
        u["gender"] = g
    return app.me(u)


def work_type_of(v, default=None):
    t = as_str(v).strip() or default
    if t not in WORK_TYPES:
        raise ApiError(400, "不支持的作品类型")
    return t


@route("GET", "user/favorites", auth=True)
def favorites_list(app, req):
    t = req.q("type")
    rows = [f for f in app.st["favorites"] if f["user_id"] == req.user["id"]
            and (not t or f["work_type"] == t)]
    out = []
    for f in sorted(rows, key=lambda f: f["created_at"], reverse=True):
        w = app.cat.get(f["work_id"], f["work_type"])
        if w:
            c = app.cat.card(w, req.base)
            c["favorited_at"] = fmt_dt(f["created_at"])
            out.append(c)
    return {"list": out, "total": len(out)}


@route("POST", "user/favorites", auth=True)
def favorites_post(app, req):
    b, uid = req.body, req.user["id"]
    t = work_type_of(b.get("work_type"))
    add = as_bool(b.get("add", True))
    ids = b.get("work_ids")
    ids = [as_int(x) for x in ids] if isinstance(ids, list) else [as_int(b.get("work_id"))]
    ids = [i for i in ids if i > 0]
    if not ids:
        raise ApiError(400, "缺少作品 ID")
    favs = app.st["favorites"]
    if add:
        if not all(app.cat.get(wid, t) for wid in ids):
            raise ApiError(404, "作品不存在")
        for wid in ids:
            if not app.is_favorite(req.user, t, wid):
                favs.append({"user_id": uid, "work_type": t, "work_id": wid, "created_at": now()})
    else:
        favs[:] = [f for f in favs if not (f["user_id"] == uid and f["work_type"] == t
                                             and f["work_id"] in ids)]
    data = {"favorited": add, "work_ids": ids}
    if len(ids) == 1:
        data["work_id"] = ids[0]
        if t == "shortdrama":
            data.update(app.drama_stats(ids[0]))
    return data


@route("GET", "user/history", auth=True)
def history_list(app, req):
    t = req.q("type")
    rows = [h for h in app.st["history"] if h["user_id"] == req.user["id"]
            and (not t or h["work_type"] == t)]
    out = []
    for h in sorted(rows, key=lambda h: h["updated_at"], reverse=True):
        w = app.cat.get(h["work_id"], h["work_type"])
        row = app.cat.card(w, req.base) if w else {"id": h["work_id"], "work_id": h["work_id"]}
        row.update({"work_type": h["work_type"], "title": h["title"] or row.get("title", ""),
                    "chapter_title": h["chapter_title"], "subtitle_line": h["subtitle_line"],
                    "updated_at": time.strftime("%Y-%m-%d %H:%M", time.localtime(h["updated_at"])),
                    "updated_ts": int(h["updated_at"])})
        if not w and h.get("cover_url"):
            row.update({"cover_url": h["cover_url"], "cover_thumb_url": h["cover_url"],
                        "image_url": h["cover_url"]})
        out.append(row)
    return {"list": out, "total": len(out)}


@route("POST", "user/history", auth=True)
def history_post(app, req):
    b, uid = req.body, req.user["id"]
    t = work_type_of(b.get("work_type"))
    wid = as_int(b.get("work_id"))
    if wid <= 0:
        raise ApiError(400, "缺少作品 ID")
    w = app.cat.get(wid, t)
    hist = app.st["history"]
    hist[:] = [h for h in hist if not (h["user_id"] == uid and h["work_type"] == t
                                       and h["work_id"] == wid)]
    hist.append({"user_id": uid, "work_type": t, "work_id": wid,
                 "title": as_str(b.get("title")).strip() or (w["title"] if w else ""),
                 "chapter_title": as_str(b.get("chapter_title")),
                 "subtitle_line": as_str(b.get("subtitle_line")),
                 "cover_url": as_str(b.get("cover_url")), "updated_at": now()})
    mine = [h for h in hist if h["user_id"] == uid]
    if len(mine) > MAX_HISTORY:
        drop = {id(h) for h in sorted(mine, key=lambda h: h["updated_at"])[:len(mine) - MAX_HISTORY]}
        hist[:] = [h for h in hist if id(h) not in drop]
    return {"work_id": wid, "work_type": t}


def drama_or_404(app, wid):
    w = app.cat.get(wid, "shortdrama")
    if not w:
        raise ApiError(404, "短剧不存在")
    return w


@route("POST", "user/like", auth=True)
def like_post(app, req):
    b, uid = req.body, req.user["id"]
    work_type_of(b.get("work_type"), "shortdrama")
    wid = as_int(b.get("work_id"))
    drama_or_404(app, wid)
    add = as_bool(b.get("add", True))
    likes = app.st["likes"]
    if add and not app.is_liked(req.user, wid):
        likes.append({"user_id": uid, "work_id": wid, "created_at": now()})
    elif not add:
        likes[:] = [x for x in likes if not (x["user_id"] == uid and x["work_id"] == wid)]
    return dict(app.drama_stats(wid), liked=add, work_id=wid)


@route("GET", "user/short_drama_mine", auth=True)
def short_drama_mine(app, req):
    wid = req.qint("work_id")
    drama_or_404(app, wid)
    return dict(app.drama_stats(wid), work_id=wid, liked=app.is_liked(req.user, wid),
                favorited=app.is_favorite(req.user, "shortdrama", wid))


@route("POST", "user/short_drama_share", auth=True)
def short_drama_share(app, req):
    wid = as_int(req.body.get("work_id"))
    drama_or_404(app, wid)
    app.st["shares"].append({"user_id": req.user["id"], "work_id": wid, "created_at": now()})
    return {"work_id": wid, "share_count": app.drama_stats(wid)["share_count"]}


@route("POST", "user/chapter_ad_unlock", auth=True)
def chapter_ad_unlock(app, req):
    b, uid = req.body, req.user["id"]
    t = as_str(b.get("work_type")).strip()
    if t == "manga":
        w = app.resolve_manga(req, comic_id=as_str(b.get("comic_id")), wid=b.get("work_id"))
    elif t == "novel":
        w = app.cat.get(b.get("work_id"), "novel")
        if not w:
            raise ApiError(404, "作品不存在")
    else:
        raise ApiError(400, "不支持的作品类型")
    n = as_int(b.get("chapter_no"))
    if not 1 <= n <= app.cat.total(w):
        raise ApiError(400, "章节不存在")
    day, wid = today(), int(w["id"])
    unlocks = app.st["ad_unlocks"]
    unlocks[:] = [a for a in unlocks if a["day"] == day]  # 只保留当天的解锁记录
    if not app.unlocked_today(req.user, t, wid, n):
        unlocks.append({"user_id": uid, "work_type": t, "work_id": wid, "chapter_no": n, "day": day})
    return {"work_type": t, "work_id": wid, "chapter_no": n, "day": day,
            "expires_at": fmt_dt(end_of_today())}


# ----------------------------------------------------------------------------------------------
# content

def text_match(w, q):
    q = q.strip().lower()
    return not q or any(q in as_str(w.get(k)).lower() for k in ("title", "author", "tags"))


@route("GET", "content/works")
def content_works(app, req):
    t = req.q("type") or "manga"
    if t not in WORK_TYPES:
        raise ApiError(400, "不支持的作品类型")
    items = app.cat.of_type(t)
    items.sort(key=lambda w: w["id"])
    section = req.q("section")
    variants = set(req.qall("variant"))
    order = req.q("order")
    if section == "featured":
        items = [w for w in items if w.get("featured")]
    elif section in ("boys", "girls"):
        items = [w for w in items if w.get("section") == section]
    elif section == "recent":
        order = order or "update"
        if req.q("weekday") != "":
            wd = req.qint("weekday", -1)
            items = [w for w in items
                     if time.localtime(app.cat.update_ts(w)).tm_wday == wd]
    if req.q("is_cover_banner") in ("1", "true"):
        items = [w for w in items if w.get("is_cover_banner")]
    items = [w for w in items if text_match(w, req.q("q"))]
    cid = req.qint("category_id")
    if cid > 0:
        items = [w for w in items if as_int(w.get("category_id")) == cid]
    status = req.q("status")
    if status in ("finished", "serial"):
        items = [w for w in items if bool(w.get("finished")) == (status == "finished")]
    if "finished" in variants:
        items = [w for w in items if w.get("finished")]
    sort_keys = {"hot": lambda w: w.get("popularity", 0),
                 "latest": app.cat.added_ts, "season": app.cat.added_ts,
                 "update": app.cat.update_ts, "new_recent": app.cat.update_ts,
                 "boutique": lambda w: w.get("rating", 0)}
    for v in ("boutique", "hot", "season", "new_recent"):
        if v in variants:
            items.sort(key=sort_keys[v], reverse=True)
    if order in sort_keys:
        items.sort(key=sort_keys[order], reverse=True)
    if "shuffle" in variants:
        random.shuffle(items)
    if req.q("offset") == "" and variants & {"boutique", "hot", "finished"} and len(items) > 1:
        # A grid asks with limit and no offset, and its 换一批 asks again: each ask gets the next
        # batch of the ranked pool (a pool no bigger than the grid comes in another order).
        key = (t, section, tuple(sorted(variants)), req.q("limit"))
        n = app.grid_asks.get(key, 0)
        app.grid_asks[key] = n + 1
        limit = req.qint("limit", 20)
        start = n * (limit if 0 < limit < len(items) else 1) % len(items)
        items = items[start:] + items[:start]
    data = paged(items, req)
    data["list"] = [app.cat.card(w, req.base) for w in data["list"]]
    return data


@route("GET", "content/categories")
def content_categories(app, req):
    t = req.q("type") or "manga"
    if t not in ("manga", "novel"):
        raise ApiError(400, "不支持的作品类型")
    return {"list": [{"id": c["id"], "name": c["name"]} for c in app.cat.categories.get(t, [])]}


def banner_rows(app, req, scope, entries):
    out = []
    for i, b in enumerate(entries):
        img = "%s/media/banner/%s/%d.png" % (req.base, scope, i)
        link = as_int(b.get("link_work_id"))
        out.append({"id": i + 1, "title": b.get("title", ""), "link_work_id": link,
                    "work_id": link, "cover_thumb_url": img, "cover_url": img, "image_url": img})
    return out


@route("GET", "content/banners")
def content_banners(app, req):
    scope = req.q("scope")
    return {"list": banner_rows(app, req, scope, app.cat.raw.get("banners", {}).get(scope, []))}


@route("GET", "content/rank")
def content_rank(app, req):
    t = req.q("type") or "manga"
    board = req.q("board") or "popular"
    if board not in ("popular", "today", "week", "month", "finished"):
        raise ApiError(400, "未知榜单")
    if t == "manga":
        works = [app.cat.get(i, "manga") for i in app.cat.raw.get("rank", {}).get(board, [])]
    elif t in WORK_TYPES:
        works = sorted(app.cat.of_type(t), key=lambda w: w.get("popularity", 0), reverse=True)
        if board == "finished":
            works = [w for w in works if w.get("finished") or w.get("remarks") == "完结"]
    else:
        raise ApiError(400, "不支持的作品类型")
    rows = []
    for i, w in enumerate(x for x in works if x):
        c = app.cat.card(w, req.base)
        c["rank"] = i + 1
        rows.append(c)
    limit = req.qint("limit")
    return {"list": rows[:limit] if limit > 0 else rows}


@route("GET", "content/manga_detail")
def manga_detail(app, req):
    w = app.resolve_manga(req)
    return {"detail": app.cat.card(w, req.base),
            "favorited": app.is_favorite(req.user, "manga", int(w["id"]))}


def chapter_list(app, req, w):
    total = app.cat.total(w)
    offset = max(0, req.qint("offset"))
    limit = req.qint("limit", 150)
    limit = 150 if limit <= 0 else min(limit, 500)
    desc = req.q("order") == "desc"
    if desc:
        hi = total - offset
        nos = list(range(hi, max(0, hi - limit), -1))
    else:
        nos = list(range(offset + 1, min(total, offset + limit) + 1))
    rows = []
    for n in nos:
        r = {"chapter_no": n, "title": app.cat.chapter_title(w, n),
             "date": app.cat.chapter_date(w, n),
             "is_locked": 1 if app.is_locked(req.user, w, n) else 0,
             "is_free": 1 if n <= int(w.get("free_chapters", 0)) else 0}
        if w["type"] == "manga":
            r["thumb_url"] = "%s/media/thumb/%d/%d.png" % (req.base, w["id"], n)
        rows.append(r)
    card = app.cat.card(w, req.base)
    nxt = offset + len(rows)
    return {"list": rows, "total": total, "offset": offset, "limit": limit,
            "has_more": nxt < total, "next_offset": nxt,
            "work": {k: card[k] for k in ("id", "title", "description", "tags", "status",
                                            "cover_url", "free_chapters", "latest_chapter")}}


def chapter_guard(app, req, w):
    n = req.qint("chapter_no")
    if not 1 <= n <= app.cat.total(w):
        raise ApiError(404, "章节不存在")
    if app.is_locked(req.user, w, n):
        vip = "漫画会员" if w["type"] == "manga" else "小说会员"
        if not req.user:
            raise ApiError(401, "本章为付费章节，请登录后解锁")
        raise ApiError(403, "本章为付费章节，开通%s或观看广告后即可阅读" % vip)
    return n


@route("GET", "content/manga_chapters")
def manga_chapters(app, req):
    return chapter_list(app, req, app.resolve_manga(req))


@route("GET", "content/manga_chapter_pages")
def manga_chapter_pages(app, req):
    w = app.resolve_manga(req)
    n = chapter_guard(app, req, w)
    pages = [{"url": "%s/media/page/%d/%d/%d.png" % (req.base, w["id"], n, p),
              "width": 60, "height": 90} for p in range(1, PAGES_PER_CHAPTER + 1)]
    return {"list": pages, "chapter_no": n, "title": app.cat.chapter_title(w, n),
            "total": app.cat.total(w)}


def novel_or_404(app, req):
    w = app.cat.get(req.q("id"), "novel")
    if not w:
        raise ApiError(404, "作品不存在")
    return w


@route("GET", "content/novel_chapters")
def novel_chapters(app, req):
    return chapter_list(app, req, novel_or_404(app, req))


@route("GET", "content/novel_chapter")
def novel_chapter(app, req):
    w = novel_or_404(app, req)
    n = chapter_guard(app, req, w)
    return {"title": app.cat.chapter_title(w, n), "text": app.cat.chapter_text(w, n),
            "chapter_no": n, "total": app.cat.total(w)}


@route("GET", "content/novel_home")
def novel_home(app, req):
    home = app.cat.raw.get("novel_home", {})
    card = lambda w: app.cat.card(w, req.base)  # noqa: E731
    blocks = []
    for cid in home.get("category_blocks", []):
        lst = [card(w) for w in app.cat.of_type("novel") if as_int(w.get("category_id")) == cid]
        if lst:
            blocks.append({"name": app.cat.cat_names.get(cid, ""), "category_id": cid, "list": lst})
    return {"top_banners": banner_rows(app, req, "novel", home.get("top_banners", [])),
            "editor_pick": [card(app.cat.get(i)) for i in home.get("editor_pick", [])
                            if app.cat.get(i, "novel")],
            "category_blocks": blocks}


@route("GET", "content/drama_categories")
def drama_categories(app, req):
    return {"list": list(app.cat.raw.get("drama_categories", []))}


@route("GET", "content/drama_list")
def drama_list(app, req):
    items = [w for w in app.cat.of_type("shortdrama") if text_match(w, req.q("q"))
             or req.q("q").strip().lower() in w.get("type_name", "").lower()]
    tn = req.q("type_name").strip()
    if tn:
        items = [w for w in items if w.get("type_name") == tn]
    if req.q("order") == "hot":
        items.sort(key=lambda w: w.get("popularity", 0), reverse=True)
    else:
        items.sort(key=lambda w: (app.cat.added_ts(w), w["id"]), reverse=True)
    data = paged(items, req)
    data["list"] = [app.cat.card(w, req.base) for w in data["list"]]
    return data


@route("GET", "content/short_drama_detail")
def short_drama_detail(app, req):
    w = drama_or_404(app, req.qint("id"))
    wid, total = int(w["id"]), app.cat.total(w)
    free = as_int(app.cat.sys_params.get("content.access.user.drama_chapters"), 3)
    eps = [{"episode_no": n, "title": "全集" if total == 1 else "第%d集" % n,
            "m3u8_url": "%s/media/drama/%d/%d/index.m3u8" % (req.base, wid, n),
            "duration": 4 * drama_segments(n), "is_vip": 0 if total == 1 or n <= free else 1}
           for n in range(1, total + 1)]
    return {"detail": app.cat.card(w, req.base), "episodes": eps,
            "stats": app.drama_stats(wid),
            "mine": {"liked": app.is_liked(req.user, wid),
                     "favorited": app.is_favorite(req.user, "shortdrama", wid)},
            "access": {"vip_access": app.vip_active(req.user, "vod"),
                       "preview_percent": as_int(w.get("preview_percent"), 10)}}


@route("GET", "content/hot_search")
def hot_search(app, req):
    t = req.q("type") or "novel"
    ids = app.cat.raw.get("hot_search", {}).get(t, [])
    limit = req.qint("limit", 10)
    rows = []
    for wid in ids[:limit if limit > 0 else 10]:
        w = app.cat.get(wid, t)
        if w:
            c = app.cat.card(w, req.base)
            c["rank"] = str(len(rows) + 1)
            rows.append(c)
    return {"list": rows}


@route("GET", "content/search")
def content_search(app, req):
    q = req.q("q").strip()
    t = req.q("type")
    if not q:
        return {"list": [], "total": 0}
    items = [w for w in app.cat.works.values() if (not t or w["type"] == t) and text_match(w, q)]
    items.sort(key=lambda w: w.get("popularity", 0), reverse=True)
    return {"list": [app.cat.card(w, req.base) for w in items], "total": len(items)}


# ----------------------------------------------------------------------------------------------
# VIP / orders / pay

@route("GET", "vip/groups")
def vip_groups(app, req):
    return {"list": [dict(g) for g in app.cat.groups]}


@route("GET", "vip/group_prices")
def vip_group_prices(app, req):
    keys = ("id", "group_name", "group_code", "period", "period_cnt", "price", "old_price", "cheap")
    return {"list": [{k: p[k] for k in keys} for p in app.cat.prices]}


@route("GET", "vip/group_status", auth=True)
def vip_group_status(app, req):
    m = app.status_map(req.user)
    return {"map": m, "all_active": all(v["state"] == "active" for v in m.values())}


@route("POST", "vip/order", auth=True)
def vip_order(app, req):
    key = as_str(req.body.get("package")).strip() or "forever"
    channel = as_str(req.body.get("channel")).strip()
    pkg = app.find_package(key)
    if not pkg:
        raise ApiError(400, "套餐不存在或已下架")
    if channel not in ("alipay", "wechat"):
        raise ApiError(400, "不支持的支付方式")
    t = now()
    order_no = "MQ%s%06d" % (time.strftime("%Y%m%d%H%M%S", time.localtime(t)), secrets.randbelow(10 ** 6))
    o = {"order_no": order_no, "user_id": req.user["id"], "title": pkg["group_name"],
         "amount": pkg["price"], "package": key, "package_id": pkg["id"],
         "groups": split_codes(pkg["group_code"]), "period": pkg["period"],
         "period_cnt": max(1, as_int(pkg.get("period_cnt"), 1)), "channel": channel,
         "pay_status": "pending", "created_at": t, "paid_at": 0, "trade_no": ""}
    app.st["orders"].append(o)
    data = {"order_no": order_no, "title": o["title"], "amount": o["amount"], "channel": channel}
    if channel == "alipay":
        fields = [("out_trade_no", order_no), ("total_amount", o["amount"]), ("subject", o["title"]),
                  ("notify_url", req.base + "/api/pay/alipay_notify"),
                  ("timestamp", fmt_dt(t)), ("sign_type", "HMAC-SHA256"),
                  ("sign", app.order_sign(order_no, o["amount"]))]
        data["alipay"] = {"order_str": urlencode(fields), "use_sandbox": False,
                          "sandbox_client_env": "pre"}
    else:
        app_id = "wx" + hashlib.sha256((app.st["secret"] + "appid").encode()).hexdigest()[:16]
        wx = {"app_id": app_id, "partner_id": "1900000109",
              "prepay_id": "wx%s%s" % (time.strftime("%Y%m%d%H%M%S"), secrets.token_hex(8)),
              "package": "Sign=WXPay", "nonce_str": secrets.token_hex(16),
              "time_stamp": str(int(t))}
        plain = "&".join("%s=%s" % (k, wx[k]) for k in sorted(wx))
        wx["sign"] = hmac.new(app.st["secret"].encode(), plain.encode(), hashlib.sha256).hexdigest().upper()
        data["wechat"] = wx
    return data


def own_order(app, req, order_no):
    o = next((o for o in app.st["orders"] if o["order_no"] == order_no), None)
    if not o or o["user_id"] != req.user["id"]:
        raise ApiError(404, "订单不存在")
    return o


def order_row(app, o):
    return {"order_no": o["order_no"], "title": o["title"], "amount": o["amount"],
            "pay_status": app.order_status(o), "created_at": fmt_dt(o["created_at"]),
            "paid_at": fmt_dt(o["paid_at"]), "package": o["package"], "channel": o["channel"]}


@route("GET", "vip/order_status", auth=True)
def vip_order_status(app, req):
    return order_row(app, own_order(app, req, req.q("order_no").strip()))


@route("GET", "vip/orders", auth=True)
def vip_orders(app, req):
    mine = [o for o in app.st["orders"] if o["user_id"] == req.user["id"]]
    mine.sort(key=lambda o: o["created_at"], reverse=True)
    return {"list": [order_row(app, o) for o in mine], "total": len(mine)}


@route("GET", "vip/alipay_debug_signing", auth=True)
def alipay_debug_signing(app, req):
    return {"sign_type": "HMAC-SHA256", "note": "签名仅在服务端计算"}


@route("POST", "pay/alipay_notify")
def alipay_notify(app, req):
    """Asynchronous payment notification (form-encoded, as the provider would send it)."""
    p = req.body
    no = as_str(p.get("out_trade_no")).strip()
    amount = as_str(p.get("total_amount")).strip()
    status = as_str(p.get("trade_status")).strip()
    o = next((o for o in app.st["orders"] if o["order_no"] == no and o["channel"] == "alipay"), None)
    sign = as_str(p.get("sign")).strip().lower().encode()
    if not o or not hmac.compare_digest(app.order_sign(no, amount).encode(), sign):
        return Raw("fail")
    if not money_eq(amount, o["amount"]):
        return Raw("fail")
    current = app.order_status(o)
    if status in ("TRADE_SUCCESS", "TRADE_FINISHED"):
        if current == "paid":
            return Raw("success")
        if current != "pending":
            return Raw("fail")
        o.update(pay_status="paid", paid_at=now(), trade_no=as_str(p.get("trade_no")))
    elif status == "TRADE_CLOSED":
        if current == "pending":
            o["pay_status"] = "closed"
    elif status != "WAIT_BUYER_PAY":
        return Raw("fail")
    return Raw("success")


# ----------------------------------------------------------------------------------------------
# misc

@route("GET", "sys/config")
def sys_config(app, req):
    return {"params": dict(app.cat.sys_params)}


@route("POST", "feedback")
def feedback(app, req):
    content = as_str(req.body.get("content")).strip()
    if len(content) < 10:
        raise ApiError(400, "反馈内容至少 10 个字")
    if len(content) > 2000:
        raise ApiError(400, "反馈内容不能超过 2000 字")
    app.st["feedback"].append({"user_id": req.user["id"] if req.user else 0, "content": content,
                               "contact": as_str(req.body.get("contact")), "created_at": now(),
                               "device_id": req.hdr("X-Device-Id"),
                               "app_version": req.hdr("X-App-Version")})
    return {"id": len(app.st["feedback"])}


# 以下路由由本服务处理时不做统一封禁拦截（它们自己按业务 code 403 应答）。
LOGIN_ROUTES = {"sms/send", "auth/sms_login", "auth/password_login"}


def handle_api(method, name, query, body, headers, base):
    """Returns (http_status, payload) where payload is a dict (JSON) or Raw."""
    entry = ROUTES.get((method, name))
    if entry is None:
        return 404, {"code": 404, "msg": "not found"}
    fn, auth = entry
    req = Req(method, name, query, body, headers, base)
    app = APP
    with app.store.lock:
        try:
            app.resolve_token(req)
            if name not in LOGIN_ROUTES and app.requester_banned(req):
                raise ApiError(403, BAN_MSG, http=403)
            if auth and not req.user:
                raise ApiError(401, "登录已失效，请重新登录")
            if isinstance(body, Exception):
                raise ApiError(400, "请求格式错误")
            result = fn(app, req)
            if method == "POST":  # GET 接口不改状态
                app.store.save()
        except ApiError as e:
            return e.http, {"code": e.code, "msg": e.msg}
    if isinstance(result, Raw):
        return 200, result
    return 200, {"code": 0, "msg": "ok", "data": result}


# ----------------------------------------------------------------------------------------------
# media

def media_for(path):
    """(bytes, content_type) for a /media/... or /app.apk path, or None."""
    cat = APP.cat
    if path == "/app.apk":
        return cached("apk", make_apk), "application/vnd.android.package-archive"
    m = re.fullmatch(r"/media/cover/(\d+)(_s|_hd)?\.png", path)
    if m:
        w = cat.get(m.group(1))
        if not w:
            return None
        size = {"_s": (30, 40), "_hd": (120, 160)}.get(m.group(2), (60, 80))
        return cached(path, lambda: make_png(*size, hex_rgb(w.get("color")))), "image/png"
    m = re.fullmatch(r"/media/banner/(\w+)/(\d+)\.png", path)
    if m:
        scope, i = m.group(1), int(m.group(2))
        lst = (cat.raw.get("novel_home", {}).get("top_banners", []) if scope == "novel"
               else cat.raw.get("banners", {}).get(scope, []))
        if i >= len(lst):
            return None
        return cached(path, lambda: make_png(160, 80, hex_rgb(lst[i].get("color")))), "image/png"
    m = re.fullmatch(r"/media/(page|thumb)/(\d+)/(\d+)(?:/(\d+))?\.png", path)
    if m:
        kind, w, n, p = m.group(1), cat.get(m.group(2), "manga"), int(m.group(3)), m.group(4)
        if not w or not 1 <= n <= cat.total(w) or (kind == "page") != (p is not None):
            return None
        if kind == "page" and not 1 <= int(p) <= PAGES_PER_CHAPTER:
            return None
        size = (60, 90) if kind == "page" else (40, 40)
        return cached(path, lambda: make_png(*size, hash_rgb(path))), "image/png"
    m = re.fullmatch(r"/media/drama/(\d+)/(\d+)/(index\.m3u8|seg(\d+)\.ts|adjump/ad0\.ts)", path)
    if m:
        w, ep = cat.get(m.group(1), "shortdrama"), int(m.group(2))
        if not w or not 1 <= ep <= cat.total(w):
            return None
        if m.group(3) == "index.m3u8":
            return cached(path, lambda: make_m3u8(ep)), "application/vnd.apple.mpegurl"
        if m.group(4) is not None and int(m.group(4)) >= drama_segments(ep):
            return None
        tag = "MQD %s/%d/%s" % (w["id"], ep, m.group(3))
        return cached(path, lambda: make_ts(tag)), "video/mp2t"
    return None


# ----------------------------------------------------------------------------------------------
# HTTP

HOST_RE = re.compile(r"^[A-Za-z0-9.\-]+(:\d{1,5})?$|^\[[0-9A-Fa-f:.]+\](:\d{1,5})?$")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "MQDStandIn/1.0"

    def do_GET(self):
        self.dispatch("GET")

    def do_HEAD(self):
        self.dispatch("HEAD")

    def do_POST(self):
        self.dispatch("POST")

    def base_url(self):
        host = (self.headers.get("Host") or "").strip()
        if not HOST_RE.match(host):
            h, p = self.server.server_address[:2]
            host = "%s:%d" % (h, p)
        return "http://" + host

    def read_body(self):
        n = as_int(self.headers.get("Content-Length"), 0)
        return self.rfile.read(n) if n > 0 else b""

    def dispatch(self, method):
        try:
            parts = urlsplit(self.path)
            path = unquote(parts.path)
            raw = self.read_body() if method == "POST" else b""
            if path.startswith("/api/"):
                self.api(method, path[5:].strip("/"), parts.query, raw)
            elif method in ("GET", "HEAD") and (path.startswith("/media/") or path == "/app.apk"):
                found = media_for(path)
                if found is None:
                    self.send_json(404, {"code": 404, "msg": "not found"}, method == "HEAD")
                else:
                    self.send_bytes(found[0], found[1], method == "HEAD", ranged=True)
            else:
                self.send_json(404, {"code": 404, "msg": "not found"}, method == "HEAD")
        except Exception as e:  # noqa: BLE001 - keep the server alive, report on stderr
            sys.stderr.write("error on %s %s: %r\n" % (method, self.path, e))
            traceback.print_exc()
            try:
                self.send_json(500, {"code": 500, "msg": "服务器内部错误"})
            except Exception:  # noqa: BLE001
                pass

    def api(self, method, name, query, raw):
        qs = parse_qs(query, keep_blank_values=True)
        body = {}
        if method == "POST" and raw:
            text = raw.decode("utf-8", "replace")
            ctype = (self.headers.get("Content-Type") or "").lower()
            if "application/x-www-form-urlencoded" in ctype or not text.lstrip().startswith("{"):
                if name == "pay/alipay_notify":
                    body = {k: v[0] for k, v in parse_qs(text, keep_blank_values=True).items()}
                else:
                    body = ValueError("form body")
            else:
                try:
                    body = json.loads(text)
                    if not isinstance(body, dict):
                        body = ValueError("not an object")
                except ValueError as e:
                    body = e
        head = method == "HEAD"
        status, payload = handle_api("GET" if head else method, name, qs, body, self.headers,
                                     self.base_url())
        if isinstance(payload, Raw):
            self.send_bytes(payload.body.encode("utf-8"), payload.ctype, head)
        else:
            self.send_json(status, payload, head)

    def send_json(self, status, obj, head=False):
        self.send_bytes(json.dumps(obj, ensure_ascii=False).encode("utf-8"),
                        "application/json; charset=utf-8", head, status=status)

    def send_bytes(self, body, ctype, head=False, status=200, ranged=False):
        size, start, end = len(body), 0, len(body) - 1
        rng = self.headers.get("Range") if ranged else None
        m = re.fullmatch(r"\s*bytes=(\d*)-(\d*)\s*", rng or "")
        if m and (m.group(1) or m.group(2)):
            if m.group(1):
                start = int(m.group(1))
                end = min(int(m.group(2)), size - 1) if m.group(2) else size - 1
            else:
                start, end = max(0, size - int(m.group(2))), size - 1
            if start >= size or start > end:
                self.send_response(416)
                self.send_header("Content-Range", "bytes */%d" % size)
                self.send_header("Content-Length", "0")
                self.end_headers()
                return
            status = 206
        chunk = body[start:end + 1]
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(chunk)))
        if ranged:
            self.send_header("Accept-Ranges", "bytes")
            self.send_header("Cache-Control", "public, max-age=3600")
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
        self.end_headers()
        if not head:
            self.wfile.write(chunk)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))


def main(argv=None):
    global APP
    ap = argparse.ArgumentParser(description="MQD stand-in backend")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--state", default=os.path.join(HERE, "state.json"))
    ap.add_argument("--catalog", default=os.path.join(HERE, "catalog.json"))
    args = ap.parse_args(argv)
    APP = App(Catalog(args.catalog), Store(args.state))
    httpd = ThreadingHTTPServer((args.host, args.port), Handler)
    httpd.daemon_threads = True
    host, port = httpd.server_address[:2]
    print("MQD server listening on http://%s:%d/api/" % (host, port), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
