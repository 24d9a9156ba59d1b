#!/usr/bin/env python3
"""Stand-in for the ad service (ad server), not its real code: serves inventory.json to the
SDK's ad requests, records what the SDK sent (GET /requests) and the tracking hits
(GET /track..., listed at GET /hits)."""
import argparse
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

INVENTORY = os.path.join(os.path.dirname(os.path.abspath(__file__)), "inventory.json")
lock = threading.Lock()
requests, hits = [], []


def fill(value, base):
    """Replaces {base} in every string of value."""
    if isinstance(value, str):
        return value.replace("{base}", base)
    if isinstance(value, list):
        return [fill(v, base) for v in value]
    if isinstance(value, dict):
        return {k: fill(v, base) for k, v in value.items()}
    return value


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body=None):
        data = b"" if body is None else json.dumps(body).encode()
        self.send_response(code)
        if body is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path.startswith("/track"):
            with lock:
                hits.append(self.path)
            self.send(204)
        elif self.path == "/hits":
            with lock:
                self.send(200, list(hits))
        elif self.path == "/requests":
            with lock:
                self.send(200, list(requests))
        else:
            self.send(404)

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            body = None
        if not isinstance(body, dict) or body.get("type") != "b/request":
            return self.send(400)
        with lock:
            requests.append(body)
        with open(INVENTORY) as f:
            inv = json.load(f)
        ads = [a for a in inv["ads"] if body.get("spot") in a["spots"]][: int(body.get("c", 1))]
        base = "http://127.0.0.1:%d" % self.server.server_port
        self.send(200, fill({"banners": ads, "decorators": inv["decorators"],
                             "configVersion": inv["configVersion"]}, base))

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_port, flush=True)
    server.serve_forever()
