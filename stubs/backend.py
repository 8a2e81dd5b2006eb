#!/usr/bin/env python3
"""Stand-in for the app's server (web-login session check), for tests and tries; state in memory."""
import argparse
import json
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

LOCK = threading.Lock()
CODES = {}  # code -> {"linked": bool, "started": float or None}
CONFIG = {"check": 60, "cooldown": 600}


def check(code):
    """Answer data for /api/login/check, starting a check when linked and idle."""
    entry = CODES.get(code)
    if entry is None:
        return {"has_session": False, "next_time": -1, "now_time": -1, "refreshing": False}
    if not entry["linked"]:
        return {"has_session": False, "next_time": 0, "now_time": 0, "refreshing": False}
    now = time.monotonic()
    started = entry["started"]
    if started is not None:
        check_end = started + CONFIG["check"]
        cooldown_end = check_end + CONFIG["cooldown"]
        if now < check_end:
            left = max(1, int((check_end - now) * 1000))
            return {"has_session": True, "next_time": 0, "now_time": left, "refreshing": True}
        if now < cooldown_end:
            left = max(1, int((cooldown_end - now) * 1000))
            return {"has_session": True, "next_time": left, "now_time": 0, "refreshing": False}
    entry["started"] = now
    return {"has_session": True, "next_time": 0, "now_time": CONFIG["check"] * 1000, "refreshing": True}


def set_linked(code, linked):
    entry = CODES.setdefault(code, {"linked": False, "started": None})
    entry["linked"] = linked
    if not linked:
        entry["started"] = None


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def send_json(self, status, body):
        payload = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_POST(self):
        url = urlsplit(self.path)
        if url.path not in ("/api/login/check", "/admin/link", "/admin/unlink"):
            self.send_json(404, {"code": 404, "msg": "not found", "data": None})
            return
        code = parse_qs(url.query).get("code", [""])[0]
        if not code:
            self.send_json(200, {"code": 1, "msg": "code is required", "data": None})
            return
        with LOCK:
            if url.path == "/api/login/check":
                data = check(code)
            else:
                set_linked(code, url.path == "/admin/link")
                data = None
        self.send_json(200, {"code": 0, "msg": "", "data": data})


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=8088)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--check-seconds", type=int, default=60)
    parser.add_argument("--cooldown-seconds", type=int, default=600)
    parser.add_argument("--code", action="append", default=[],
                        help="known code at start, CODE or CODE:linked")
    args = parser.parse_args()
    CONFIG["check"] = args.check_seconds
    CONFIG["cooldown"] = args.cooldown_seconds
    for spec in args.code:
        code, _, flag = spec.partition(":")
        set_linked(code, flag == "linked")
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"backend listening on {args.host}:{args.port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
