"""Stand-in for the distributor's order server, which is not part of this repository.

Python 3 standard library only: python3 stubs/order_server.py --port N (0 picks a free port).
It serves the calls the app makes, on 127.0.0.1, starting from server_data.json beside it, and keeps
its changes (passwords, push tokens, shortage requests, orders) in memory. Its first line says the
port it listens on; then one line for each request: method, path, body.
"""
import argparse
import json
import os
import re
import secrets
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "server_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
CUSTOMERS = {c["id"]: c for c in DATA["customers"]}
ITEMS = {i["iNo"]: i for i in DATA["items"]}
ORDERS = DATA["orders"]
TOKENS = {}  # token -> customer id
LOCK = threading.Lock()


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def customer_for(headers, customer_id=None):
    """The customer whose token came with the request; a given customerId must be that customer."""
    cid = TOKENS.get(headers.get("x-customer-token"))
    if cid is None:
        raise ApiError(401, "جلسة غير صالحة، سجّل الدخول من جديد")
    if customer_id is not None and int(customer_id) != cid:
        raise ApiError(403, "لا يمكن الوصول لبيانات زبون آخر")
    return CUSTOMERS[cid]


def login(body, headers):
    c = next((c for c in CUSTOMERS.values() if c["username"] == body.get("username")), None)
    if c is None or c["password"] != body.get("password"):
        raise ApiError(401, "اسم المستخدم أو كلمة المرور غير صحيحة")
    token = secrets.token_hex(16)
    TOKENS[token] = c["id"]
    return {"id": c["id"], "name": c["name"], "token": token, "requirePasswordChange": c["mustChangePassword"]}


def change_password(body, headers):
    c = customer_for(headers, body.get("customerId"))
    if body.get("currentPassword") != c["password"]:
        raise ApiError(400, "كلمة المرور الحالية غير صحيحة")
    if not body.get("newPassword") or body["newPassword"] == c["password"]:
        raise ApiError(400, "كلمة المرور الجديدة يجب أن تختلف عن الحالية")
    c["password"], c["mustChangePassword"] = body["newPassword"], False
    return {"ok": True}


def fcm_token(body, headers):
    customer_for(headers, body.get("customerId"))["fcmToken"] = body.get("fcmToken")
    return {"ok": True}


def items(body, headers):
    customer_for(headers)
    return list(ITEMS.values())


def shortage(body, headers):
    c = customer_for(headers)
    if body.get("iNo") not in ITEMS:
        raise ApiError(404, "الصنف غير موجود")
    DATA["shortages"].append({"customerId": c["id"], "iNo": body["iNo"], "qty": body.get("qty"), "notes": body.get("notes")})
    return {"ok": True}


def submit_order(body, headers):
    c = customer_for(headers, body.get("customerId"))
    lines = body.get("items") or []
    if not lines:
        raise ApiError(400, "الطلبية فارغة")
    for line in lines:
        item = ITEMS.get(line.get("iNo"))
        if item is None or not item["isAvailable"]:
            raise ApiError(400, "صنف غير متوفر: %s" % line.get("iNo"))
        if not 0 < line.get("quantity", 0) <= item["qty"]:
            raise ApiError(400, "الكمية المطلوبة من %s أكبر من المتوفر (%d)" % (item["iName"], item["qty"]))
    order_items = []
    for line in lines:
        item = ITEMS[line["iNo"]]
        item["qty"] -= line["quantity"]
        order_items.append({"iNo": item["iNo"], "iName": item["iName"], "idCode": item["idCode"],
                            "qty": line["quantity"], "price": item["price"], "company": item["manufacturer"]})
    order = {"orderNo": "ORD-%d" % (1001 + len(ORDERS)), "customerId": c["id"],
             "orderDate": datetime.now().strftime("%Y-%m-%d %H:%M"), "status": "قيد العمل",
             "total": round(sum(i["qty"] * i["price"] for i in order_items), 2),
             "note": body.get("note") or None, "items": order_items, "invoiceUrl": None}
    ORDERS.append(order)
    return {"orderNumber": order["orderNo"]}


def customer_orders(body, headers, customer_id):
    c = customer_for(headers, customer_id)
    return [o for o in ORDERS if o["customerId"] == c["id"]]


ROUTES = {
    ("POST", "/api/login"): login,
    ("POST", "/api/customers/change-password"): change_password,
    ("POST", "/api/customers/fcm-token"): fcm_token,
    ("GET", "/api/settings"): lambda body, headers: DATA["settings"],
    ("GET", "/api/app-version"): lambda body, headers: DATA["appVersion"],
    ("GET", "/api/items"): items,
    ("POST", "/api/shortages"): shortage,
    ("POST", "/api/orders"): submit_order,
}


class Handler(BaseHTTPRequestHandler):
    def handle_api(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        with LOCK:
            print(self.command, self.path, raw, flush=True)
            try:
                body = json.loads(raw) if raw else {}
                match = re.fullmatch(r"/api/customers/(\d+)/orders", self.path)
                if self.command == "GET" and match:
                    status, reply = 200, customer_orders(body, self.headers, match.group(1))
                elif (self.command, self.path) in ROUTES:
                    status, reply = 200, ROUTES[(self.command, self.path)](body, self.headers)
                else:
                    status, reply = 404, {"error": "غير موجود"}
            except ApiError as e:
                status, reply = e.status, {"error": str(e)}
            except (ValueError, TypeError, AttributeError):
                status, reply = 400, {"error": "طلب غير صالح"}
        out = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST = handle_api

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8835)
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print("serving on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
