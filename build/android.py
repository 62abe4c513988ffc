# Unpacks the AARs that Maven copied to target/aars onto the class path and
# packages the app's resources with Debian's aapt, so that R classes and the
# resource table that Robolectric loads come from the same ids (res/values/public.xml).
import glob, os, re, shutil, subprocess, sys, zipfile

target = "target"
# The app's sources, less the files left out of the build that the arguments name
sources = os.path.join(target, "sources")
shutil.rmtree(sources, ignore_errors=True)
shutil.copytree("src/main/java", sources, ignore=lambda folder, names: [
    n for n in names if os.path.relpath(os.path.join(folder, n), "src/main/java") in sys.argv[1:]])
classes = os.path.join(target, "classes")
generated = os.path.join(target, "generated-sources", "r")
os.makedirs(classes, exist_ok=True)
resources, packages, macros = [], [], {}
framework = "/usr/share/android-framework-res/framework-res.apk"
dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
known = set(re.findall(r"android:attr/(\w+)", dump))
known_only = lambda m: m.group(0) if m.group(1) in known else ""
# Attributes newer than API 29 that styleables name, by their ids in android.R.attr; aapt can't
# take them, so they are left out and put back into the R classes below
newer_attrs, removed = {"lStar": 0x01010647}, set()


def styleable(match):
    def attr(found):
        if found.group(1) in known:
            return found.group(0)
        removed.add((match.group(1), found.group(1)))
        return ""
    return match.group(0).replace(match.group(2), re.sub(r'<attr name="android:(\w+)"\s*/>', attr, match.group(2)))

for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    folder = os.path.join(target, "aar", os.path.basename(aar)[:-4])
    shutil.rmtree(folder, ignore_errors=True)
    zipfile.ZipFile(aar).extractall(folder)
    for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as archive:
                # Kotlin finds top-level functions through META-INF/*.kotlin_module
                archive.extractall(classes, [n for n in archive.namelist()
                                             if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
    if os.path.isdir(os.path.join(folder, "res")) and os.listdir(os.path.join(folder, "res")):
        resources.append(os.path.join(folder, "res"))
        # Debian's framework-res is API 29: leave out what only newer versions define
        for folder_newer in glob.glob(os.path.join(folder, "res", "*-v[3-9][0-9]*")):
            shutil.rmtree(folder_newer)
        for path in glob.glob(os.path.join(folder, "res", "layout*", "*.xml")):
            layout = open(path).read()
            open(path, "w").write(layout.replace('"@id/', '"@+id/'))
        for path in glob.glob(os.path.join(folder, "res", "values*", "*.xml")):
            values = open(path).read()
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', values))
            values = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", values)
            values = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', values)
            values = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', values)
            values = re.sub(r'<attr format="[^"]+" name="(android:[^"]+)"', r'<attr name="\1"', values)
            values = re.sub(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', styleable, values, flags=re.S)
            values = re.sub(r'<item name="android:(\w+)">[^<]*</item>', known_only, values)
            open(path, "w").write(values)
    manifest = open(os.path.join(folder, "AndroidManifest.xml")).read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

# aapt knows no macros: put each value where it is used, as aapt2 does
for path in glob.glob(os.path.join(target, "aar", "*", "res", "*", "*.xml")):
    text = open(path).read()
    if "@macro/" in text:
        while "@macro/" in text:
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
        open(path, "w").write(text)

shutil.rmtree(generated, ignore_errors=True)
os.makedirs(generated)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for folder in resources:
    command += ["-S", folder]
command += ["-A", "src/main/assets", "-I", framework,
            "-F", os.path.join(target, "resources.ap_"), "-J", generated,
            "--extra-packages", ":".join(p for p in packages if p != "app.almefen")]
subprocess.run(command, check=True)
os.remove(os.path.join(generated, "app", "almefen", "R.java"))
for path in glob.glob(os.path.join(generated, "**", "R.java"), recursive=True):
    text = open(path).read()
    for name, attr in removed:
        array = re.search(r"int\[\] %s = \{([^}]*)\}" % name, text)
        if not array:
            continue
        ids = [int(i, 16) for i in re.findall(r"0x[0-9a-f]+", array.group(1))]
        now = sorted(ids + [newer_attrs[attr]])
        text = re.sub(r"(int %s_\w+ = )(\d+);" % name, lambda f: f.group(1) + str(now.index(ids[int(f.group(2))])) + ";", text)
        text = text.replace(array.group(0), "int[] %s = { %s };\n        public static final int %s_android_%s = %d" % (
            name, ", ".join("0x%08x" % i for i in now), name, attr, now.index(newer_attrs[attr])))
    open(path, "w").write(text)

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as properties:
    root = os.path.abspath(".")
    properties.write("android_merged_manifest=%s/src/main/AndroidManifest.xml\n" % root)
    properties.write("android_resource_apk=%s/target/resources.ap_\n" % root)
    properties.write("android_merged_assets=%s/src/main/assets\n" % root)
    properties.write("android_custom_package=app.almefen\n")
