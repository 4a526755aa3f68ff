#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt into target/resources.ap_, pinning every resource that the
# first commit's R.java names to the id that R.java gives it (a generated values/public.xml).
set -e
cd "$(dirname "$0")"
out=${1:-target}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aapt-scan" "$out/res-public/values"
rm -f "$out/res-public/values/public.xml"
aapt package -f -m -J "$out/aapt-scan" -M src/main/AndroidManifest.xml -S src/main/res -I "$fw"
python3 - "$out" <<'PY'
import re, sys
out = sys.argv[1]
def entries(path):
    res, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m: kind = m.group(1); continue
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable": res[(kind, m.group(1))] = m.group(2)
    return res
pinned = entries("src/main/java/com/example/qebb/R.java")
defined = entries(out + "/aapt-scan/com/example/qebb/R.java")
with open(out + "/res-public/values/public.xml", "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name), rid in sorted(pinned.items()):
        if (kind, name) in defined:
            if kind == "id": f.write(f'  <item type="id" name="{name}"/>\n')
            f.write(f'  <public type="{kind}" name="{name}" id="{rid}"/>\n')
    f.write("</resources>\n")
PY
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$out/res-public" -I "$fw" -F "$out/resources.ap_"
