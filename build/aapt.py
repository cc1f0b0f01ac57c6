#!/usr/bin/env python3
"""Unpacks the aars that Maven copied into target/aar (classes into target/classes),
runs aapt over the app's resources and each aar's, so that com.solmeza.xbz.R,
com.bellebex.ultimatefram.R and every library's R share one set of ids, and writes
Robolectric's test_config.properties pointing at the resource apk."""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar_dir, classes_out):
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, aar_dir, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, "aar-unpacked", name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
        jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith(".class"):
                            z.extract(member, classes_out)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            res_dirs.append(res)
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res_dirs, packages


res_dirs, packages = unpack("aar", os.path.join(target, "classes"))
unpack("aar-test", os.path.join(target, "test-classes"))

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", os.path.join(base, "src/main/res")]
for r in res_dirs:
    cmd += ["-S", r]
assets = os.path.join(base, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
extra = ["com.bellebex.ultimatefram"] + [p for p in packages if p != "com.solmeza.xbz"]
cmd += ["-I", framework, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
        "--extra-packages", ":".join(dict.fromkeys(extra))]
subprocess.run(cmd, check=True)

conf_dir = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(conf_dir, exist_ok=True)
with open(os.path.join(conf_dir, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_custom_package=com.solmeza.xbz\n")
