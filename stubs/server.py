# Stand-in for the game site's two remote services that mideTo.App calls, for use on this machine.
# Answers POST .../findAllValidByChallengePublicId and .../findAllByUserId from a plain data file.
# Usage: python3 stubs/server.py [port, default 8080] [data file, default stubs/data.json]
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "data.json")
TABLES = {"/services/PlayersAgentsRemoteService/findAllValidByChallengePublicId": "challenges",
          "/services/gamesPlayersRankingRemoteService/findAllByUserId": "games"}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        table = TABLES.get(self.path)
        if table is None:
            self.send_error(404)
            return
        key = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))[0]
        with open(DATA, encoding="utf-8") as f:
            found = json.load(f)[table].get(key, [])
        body = json.dumps({"success": found}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    print(f"stand-in server on http://127.0.0.1:{PORT} with {DATA}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
