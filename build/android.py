#!/usr/bin/env python3
"""The Android part of the Maven build (pom.xml runs it in generate-sources).

- Unpacks each AAR that Maven copied to target/aar/{main,test}: its classes.jar and libs/*.jar into target/classes
  (test AARs into target/test-classes), its res/ into target/aar-res/<name>, with the AAPT2-only XML that
  Debian's aapt (v1) rejects rewritten.
- Builds a small second framework package holding the public framework resources that android-all (API 35)
  has and Debian's framework-res.apk (API 29) lacks, so that the libraries' references to them compile.
- Runs aapt once over the app's res and the libraries' res: R.java for the app, R.txt, the resources apk.
- Writes each library's R.java from its own R.txt, with the app's final ids.
- Writes the test_config.properties that tells Robolectric where the manifest and the resources are.
Usage: android.py <android-all jar>
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "eu.eltator.simpletext.dropbox"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
GEN = os.path.join(TARGET, "generated-sources/r")
VALUE_TYPES = ["attr", "bool", "color", "dimen", "fraction", "id", "integer", "string", "style"]


def run(*cmd):
    res = subprocess.run(cmd, capture_output=True, text=True)
    if res.returncode:
        sys.exit("failed: %s\n%s%s" % (" ".join(cmd), res.stdout, res.stderr))
    return res.stdout


def unpack(scope, classes):
    """Unpacks the AARs of one scope; returns [(name, res dir or None, package, R.txt text)]."""
    libs = []
    src = os.path.join(TARGET, "aar", scope)
    for aar in sorted(os.listdir(src)) if os.path.isdir(src) else []:
        name = aar[:-4]
        if scope == "test" and os.path.exists(os.path.join(TARGET, "aar/main", aar)):
            continue
        with zipfile.ZipFile(os.path.join(src, aar)) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or re.match(r"libs/[^/]+\.jar$", entry):
                    with z.open(entry) as jar, zipfile.ZipFile(jar) as j:
                        j.extractall(classes)
            manifest = z.read("AndroidManifest.xml").decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
            res = None
            if any(e.startswith("res/") and not e.endswith("/") for e in z.namelist()):
                res = os.path.join(TARGET, "aar-res", name)
                shutil.rmtree(res, ignore_errors=True)
                for e in z.namelist():
                    if e.startswith("res/") and not e.endswith("/"):
                        z.extract(e, os.path.dirname(res) + "/_tmp")
                os.rename(os.path.dirname(res) + "/_tmp/res", res)
                shutil.rmtree(os.path.dirname(res) + "/_tmp")
                fix_aapt2_xml(res)
        libs.append((name, res, package, rtxt))
    return libs


def fix_aapt2_xml(res):
    """Rewrites what only aapt2 accepts: <id name>, <macro>, percentage dimens, format= on android: attrs,
    forward @id references."""
    macros = {}
    for d in os.listdir(res):
        if d.startswith("values"):
            for f in os.listdir(os.path.join(res, d)):
                text = open(os.path.join(res, d, f), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2)
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            text = orig = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            if d.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                text = re.sub(r'<attr (format="[^"]*" )?(name="android:[^"]+")( format="[^"]*")?', r"<attr \2", text)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            if text != orig:
                open(path, "w", encoding="utf-8").write(text)


def framework_extras(android_all):
    """A package 'android' declaring the public resources of android-all that framework-res.apk lacks."""
    dump = run("aapt", "dump", "resources", FRAMEWORK).replace("^attr-private/", "attr/")
    have = set(re.findall(r"resource 0x01[0-9a-f]{6} android:(\w+/[\w.]+)", dump))
    out = os.path.join(TARGET, "framework-extra")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out + "/res/values")
    public, values = [], []
    for kind in VALUE_TYPES:
        dump = run("javap", "-constants", "-classpath", android_all, "android.R$" + kind)
        for name, value in re.findall(r"public static final int (\w+) = (-?\d+);", dump):
            full = name.replace("_", ".") if kind == "style" else name
            if "%s/%s" % (kind, full) in have:
                continue
            public.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, full, int(value) & 0xffffffff))
            values.append({"attr": '<attr name="%s"/>', "bool": '<bool name="%s">false</bool>',
                           "color": '<color name="%s">#000</color>', "dimen": '<dimen name="%s">0dp</dimen>',
                           "fraction": '<fraction name="%s">0%%</fraction>', "id": '<item type="id" name="%s"/>',
                           "integer": '<integer name="%s">0</integer>', "string": '<string name="%s"/>',
                           "style": '<style name="%s"/>'}[kind] % full)
    for f, lines in (("public.xml", public), ("values.xml", values)):
        with open(os.path.join(out, "res/values", f), "w") as w:
            w.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))
    with open(os.path.join(out, "AndroidManifest.xml"), "w") as w:
        w.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(out, "framework-extra.apk")
    run("aapt", "package", "-f", "-x", "-M", out + "/AndroidManifest.xml", "-S", out + "/res",
        "-I", FRAMEWORK, "-F", apk)
    return apk


def parse_rtxt(text):
    """R.txt lines as {(type, name): (java type, value)}."""
    out = {}
    for line in text.splitlines():
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line)
        if m:
            out[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return out


def write_r(package, symbols, final_ids):
    by_type = {}
    for (kind, name) in sorted(symbols):
        if (kind, name) in final_ids:
            by_type.setdefault(kind, []).append((name,) + final_ids[(kind, name)])
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind, fields in by_type.items():
        lines.append("  public static final class %s {" % kind)
        for name, jtype, value in fields:
            lines.append("    public static %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(GEN, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as w:
        w.write("\n".join(lines) + "\n")


def main():
    android_all = sys.argv[1]
    main_libs = unpack("main", os.path.join(TARGET, "classes"))
    test_libs = unpack("test", os.path.join(TARGET, "test-classes"))
    extra = framework_extras(android_all)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symbols = os.path.join(TARGET, "r-txt")
    os.makedirs(symbols, exist_ok=True)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "--min-sdk-version", "21",
           "-M", MANIFEST, "-I", FRAMEWORK, "-I", extra, "-J", GEN, "-F", apk, "--output-text-symbols", symbols,
           "-S", os.path.join(ROOT, "src/main/res")]
    for _, res, _, _ in main_libs + test_libs:
        if res:
            cmd += ["-S", res]
    run(*cmd)
    final_ids = parse_rtxt(open(os.path.join(symbols, "R.txt")).read())
    packages = {}
    for _, _, package, rtxt in main_libs + test_libs:
        if package != PACKAGE:
            packages.setdefault(package, set()).update(parse_rtxt(rtxt))
    for package, syms in packages.items():
        write_r(package, syms, final_ids)
    config = os.path.join(TARGET, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as w:
        w.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, apk, PACKAGE))


if __name__ == "__main__":
    main()
