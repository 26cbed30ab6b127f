#!/usr/bin/env python3
"""Finds which source files compile and writes the pom's list of those that do not yet.

Run from the project root: python3 build-tools/find-compiling.py
It runs `mvn process-sources` (R classes and the libraries' classes into target/classes) and asks Maven for the
class path, then compiles src/main/java and stubs/ to a fixpoint: Kotlin first (with the Java sources), then javac
with Kotlin's classes, dropping every file that reports an error until both compile cleanly. The files left out
are written between the EXCLUDES marks of pom.xml (first-commit files first, then added classes that still wait
for a missing one), and each file's first error to target/find-compiling/reasons.json.
"""
import json, os, re, shutil, subprocess, sys

ROOT = os.getcwd()
FIRST = "c09fc70f2bf02bb1df317ae21902278ac5e4587c"
ROOTS = [os.path.join(ROOT, "src/main/java"), os.path.join(ROOT, "stubs")]
WORK = os.path.join(ROOT, "target/find-compiling")
SEL, KOUT, JOUT = (os.path.join(WORK, d) for d in ("sel", "kout", "jout"))
M2 = os.path.expanduser("~/.m2/repository")
KOTLINC = [M2 + "/" + p for p in (
    "org/jetbrains/kotlin/kotlin-compiler-embeddable/2.1.0/kotlin-compiler-embeddable-2.1.0.jar",
    "org/jetbrains/kotlin/kotlin-stdlib/2.1.0/kotlin-stdlib-2.1.0.jar",
    "org/jetbrains/kotlin/kotlin-script-runtime/2.1.0/kotlin-script-runtime-2.1.0.jar",
    "org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar",
    "org/jetbrains/kotlin/kotlin-daemon-embeddable/2.1.0/kotlin-daemon-embeddable-2.1.0.jar",
    "org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar",
    "org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/kotlinx-coroutines-core-jvm-1.6.4.jar",
    "org/jetbrains/annotations/13.0/annotations-13.0.jar")]


def run(cmd):
    return subprocess.run(cmd, capture_output=True, text=True)


def main():
    os.makedirs(WORK, exist_ok=True)
    run(["mvn", "-B", "-q", "dependency:get", "-Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:2.1.0"])
    if run(["mvn", "-B", "-q", "process-sources"]).returncode:
        sys.exit("mvn process-sources failed")
    cp_file = os.path.join(WORK, "cp.txt")
    run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + cp_file])
    cp = open(cp_file).read().strip() + ":" + os.path.join(ROOT, "target/classes")
    where = {}
    for root in ROOTS:
        for d, _, files in os.walk(root):
            for f in files:
                if f.endswith((".java", ".kt")):
                    where[os.path.relpath(os.path.join(d, f), root)] = root
    excluded, reasons = set(), {}
    while True:
        shutil.rmtree(SEL, ignore_errors=True)
        for path, root in where.items():
            if path not in excluded:
                os.makedirs(os.path.dirname(os.path.join(SEL, path)), exist_ok=True)
                shutil.copy(os.path.join(root, path), os.path.join(SEL, path))
        shutil.rmtree(KOUT, ignore_errors=True)
        r = run(["java", "-Xmx6g", "-cp", ":".join(KOTLINC), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-d", KOUT,
                 "-cp", cp, "-jvm-target", "1.8", "-language-version", "1.9", "-api-version", "1.9", "-nowarn",
                 "-no-stdlib", "-no-reflect", SEL])
        bad = errors(r.stdout + r.stderr, r"^(?:e: file://)?(?:" + re.escape(SEL) + "|" + re.escape(os.path.relpath(SEL)) + r")/(\S+?\.kt):\d+:\d+: error: (.*)$", reasons)
        if r.returncode and not bad:
            sys.exit("kotlinc failed without file errors:\n" + (r.stdout + r.stderr)[-3000:])
        if not bad:
            java = [os.path.join(SEL, p) for p in where if p.endswith(".java") and p not in excluded]
            open(os.path.join(WORK, "javafiles"), "w").write("\n".join(java))
            shutil.rmtree(JOUT, ignore_errors=True)
            r = run(["javac", "--release", "8", "-d", JOUT, "-cp", cp + ":" + KOUT, "-proc:none", "-nowarn",
                     "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW", "-encoding", "UTF-8",
                     "@" + os.path.join(WORK, "javafiles")])
            bad = errors(r.stdout + r.stderr, r"^" + re.escape(SEL) + r"/(\S+?\.java):\d+: error: (.*)$", reasons)
        if r.returncode and not bad:
            sys.exit("compiler failed without file errors:\n" + (r.stdout + r.stderr)[-3000:])
        if not bad:
            break
        excluded |= bad
        print(f"left out {len(excluded)}", flush=True)
    first = {p[len("src/main/java/"):] for p in run(["git", "ls-tree", "-r", "--name-only", FIRST]).stdout.split()}
    ex = sorted(excluded)
    block = ("<!--EXCLUDES-->\n" + "".join(f"                    <exclude>{e}</exclude>\n" for e in ex if e in first)
             + "                    <!-- classes written back that still wait for another missing one -->\n"
             + "".join(f"                    <exclude>{e}</exclude>\n" for e in ex if e not in first)
             + "                    <!--/EXCLUDES-->")
    pom = open("pom.xml").read()
    open("pom.xml", "w").write(re.sub(r"<!--EXCLUDES-->.*?<!--/EXCLUDES-->", lambda m: block, pom, flags=re.S))
    json.dump({e: reasons.get(e, "") for e in ex}, open(os.path.join(WORK, "reasons.json"), "w"), indent=0)
    print(f"compiled {len(where) - len(ex)}, left out {len(ex)}")


def errors(output, pattern, reasons):
    """The files with errors in a compiler's output; keeps each file's first error."""
    bad = set()
    for m in re.finditer(pattern, output, re.M):
        bad.add(m.group(1))
        symbol = re.match(r"(?:.*\n){1,3}?\s*symbol:\s+(.*)", output[m.end():])
        reasons.setdefault(m.group(1), m.group(2) + (": " + " ".join(symbol.group(1).split()) if symbol else ""))
    return bad


if __name__ == "__main__":
    main()
