/*
 * Drives the build's Android steps by running aapt and rewriting files, with the mode word in
 * args[0] choosing one step. unpack reads every AAR twice: first it collects macro definitions
 * from res/values XML, then it extracts jars, resources, R.txt and the package name. It writes
 * RES/NAME/res, RES/NAME/R.txt and RES/NAME/package.txt, which is the layout resources then reads,
 * so unpack must run before resources. resources runs aapt package over the app's and the
 * libraries' folders, then writes one R class per remaining library package from the app's R.txt.
 * sources and errors stand alone: one copies a tree, the other condenses compiler output read from
 * stdin.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android steps of the Maven build, run as a single-file program (java AndroidBuild.java MODE ...).
 *
 * unpack AARS CLASSES RES FRAMEWORK_APK
 *     every AAR's classes.jar and libs/*.jar into CLASSES (META-INF/services merged); its res/, R.txt and
 *     package into RES/NAME, rewritten where Debian's aapt (aapt1, framework API 29) can't read them.
 * resources MANIFEST APP_RES LIB_RES FRAMEWORK_APK GEN AP_OUT SYMBOLS EXTRA_PACKAGES
 *     aapt packages the app's and the libraries' resources into AP_OUT and writes the app's R into GEN;
 *     each library's R is written from its R.txt with the ids of the app's table.
 * sources SRC README OUT [all]
 *     copies SRC into OUT, less the files the README lists under "Left out of the build" (all: none left out).
 * errors
 *     reads the compiler's output on stdin and prints its errors grouped per file.
 */
public class AndroidBuild {

    /**
     * Arguments are read by position with no length check, so too few throw
     * ArrayIndexOutOfBoundsException; the only optional one is sources' fifth, which counts only
     * when it is exactly "all".
     */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "unpack" -> unpack(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), args[4]);
            case "resources" -> resources(args);
            case "sources" -> sources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), args.length > 4 && args[4].equals("all"));
            case "errors" -> errors();
            // An unknown mode stops the run with the mode word as the message.
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    // ---------------------------------------------------------------- unpack

    static void unpack(Path aars, Path classes, Path resOut, String frameworkApk) throws Exception {
        Files.createDirectories(classes);
        // The framework APK is dumped once, before any AAR is read; rewrite uses this set to tell
        // which android: attributes aapt can resolve, and a failed dump ends unpack here.
        Set<String> frameworkAttrs = frameworkAttrs(frameworkApk);
        Map<String, StringBuilder> services = new TreeMap<>();
        List<Path> all;
        try (Stream<Path> s = Files.list(aars)) {
            // Only .aar files, sorted by name, so runs are repeatable: when two AARs hold the same
            // entry path, the later one's file overwrites the earlier one's.
            all = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // Macros from all AARs are gathered in a separate first pass, so a resource can use a
        // macro defined in another library; a later AAR's definition of the same name replaces an
        // earlier one.
        Map<String, String> macros = new HashMap<>();
        for (Path aar : all) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!e.isDirectory() && e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
                        // Example: <macro name="m"> @dimen/d </macro> maps m to "@dimen/d" once
                        // trimmed; a body that contains '<' does not match and is not recorded.
                        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>")
                                .matcher(read(zip.getInputStream(e)));
                        while (m.find()) macros.put(m.group(1), m.group(2).trim());
                    }
                }
            }
        }
        for (Path aar : all) {
            // foo-1.0.aar gives the library folder RES/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path libRes = resOut.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        extractJar(zip.getInputStream(e), classes, services);
                    } else if (n.startsWith("res/")) {
                        String rel = n.substring(4);
                        // For res/layout-v21/a.xml, rel is layout-v21/a.xml and dir is layout-v21;
                        // a file lying directly in res/ gets dir "", which keepDir keeps.
                        String dir = rel.contains("/") ? rel.substring(0, rel.indexOf('/')) : "";
                        if (!keepDir(dir)) continue;
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML is rewritten; images and any other files are copied byte for
                        // byte.
                        if (n.endsWith(".xml")) {
                            String text = rewrite(dir, new String(data, StandardCharsets.UTF_8), frameworkAttrs, macros);
                            data = text.getBytes(StandardCharsets.UTF_8);
                        }
                        write(libRes.resolve("res").resolve(rel), data);
                    } else if (n.equals("R.txt")) {
                        write(libRes.resolve("R.txt"), zip.getInputStream(e).readAllBytes());
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The first package="..." in the manifest is taken; a manifest without one
                        // leaves no package.txt, and resources then writes no R for that library.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(e)));
                        if (m.find()) write(libRes.resolve("package.txt"), m.group(1).getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
        // Service files are written only once all jars are read, so each file holds the lines of
        // every jar that declared it, in AAR and jar order.
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            write(classes.resolve(s.getKey()), s.getValue().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The ZipInputStream is not closed here, because its stream belongs to the caller's ZipFile,
     * which that caller's try block closes.
     */
    static void extractJar(InputStream in, Path classes, Map<String, StringBuilder> services) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests and signature files are skipped; in the merged tree they would
            // describe one jar's signing while the folder holds classes from many jars.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            byte[] data = jar.readAllBytes();
            if (n.startsWith("META-INF/services/")) {
                // Each jar's copy of a service file is appended with a trailing newline, so its
                // last line never runs into the next jar's first line.
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
            } else {
                write(classes.resolve(n), data);
            }
        }
    }

    /** aapt1 knows API 29: folders for newer versions and navigation graphs are left out. */
    static boolean keepDir(String dir) {
        if (dir.startsWith("navigation")) return false;
        // Only the first -vN in the folder name counts. values-v31 gives 31 > 29 and is dropped,
        // while drawable-v21 and a plain layout folder are kept.
        Matcher m = Pattern.compile("-v(\\d+)").matcher(dir);
        return !(m.find() && Integer.parseInt(m.group(1)) > 29);
    }

    static Set<String> frameworkAttrs(String apk) throws Exception {
        // stderr is merged into stdout, and all output is read before waitFor, so a large dump
        // cannot fill the pipe and block aapt.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        // Only spec lines for android:attr entries whose flags text starts with 0x4 are collected;
        // the name after android:attr/ goes into the set.
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x4").matcher(read(p.getInputStream()));
        while (m.find()) attrs.add(m.group(1));
        if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed");
        return attrs;
    }

    /**
     * One <attr> naming an android: attribute, either self-closed or running to the next </attr>;
     * the lazy quantifiers keep a match from spanning two declarations, and group 1 is the bare
     * name.
     */
    static final Pattern ANDROID_ATTR_DECL = Pattern.compile("<attr\\b[^>]*?name=\"android:(\\w+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * A style <item> that sets an android: attribute, matched together with its leading
     * whitespace, so removing it leaves no blank line behind.
     */
    static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>.*?</item>", Pattern.DOTALL);
    /**
     * One android:name="value" XML attribute, together with the whitespace before it.
     */
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");

    /**
     * Returns the text with dir choosing between values-folder rules and rules for every other
     * folder. Macros are expanded first, so the values they bring in still pass through the later
     * steps.
     */
    static String rewrite(String dir, String text, Set<String> fw, Map<String, String> macros) {
        for (Map.Entry<String, String> m : macros.entrySet()) {
            // Only three shapes are replaced: a reference that ends an attribute value (?macro/m"
            // or @macro/m") and an element body made only of @macro/m. With m mapped to @dimen/d,
            // x="@macro/m" becomes x="@dimen/d"; a use followed by other text is left as is.
            text = text.replace("?macro/" + m.getKey() + "\"", m.getValue() + "\"")
                    .replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"")
                    .replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
        }
        if (dir.startsWith("values")) {
            text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            // Example: <id name="a"/> becomes <item type="id" name="a"/>.
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // A dimen ending in % becomes a fraction item: <dimen name="w">50%</dimen> turns into
            // <item type="dimen" format="fraction" name="w">50%</item>.
            text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // framework attrs: no format on a use, no repeat within a styleable, a local attr for the newer ones
            StringBuilder out = new StringBuilder();
            // Each declare-styleable is handled on its own so that seen starts empty for each one;
            // last marks where the unchanged text between styleables resumes.
            Matcher styleable = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL).matcher(text);
            int last = 0;
            while (styleable.find()) {
                out.append(text, last, styleable.start());
                Set<String> seen = new HashSet<>();
                Matcher a = ANDROID_ATTR_DECL.matcher(styleable.group());
                StringBuilder s = new StringBuilder();
                while (a.find()) {
                    String attr = a.group(1);
                    String repl;
                    // Example: a second android:text in the same styleable is removed;
                    // android:text known to the framework becomes a bare reference with no format;
                    // an unknown android:foo becomes a local attr android_foo that accepts a wide
                    // range of formats.
                    if (!seen.add(attr)) repl = "";
                    else if (fw.contains(attr)) repl = "<attr name=\"android:" + attr + "\"/>";
                    else repl = "<attr name=\"android_" + attr + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
                    // quoteReplacement keeps $ and \ in the new text from being read as group
                    // references.
                    a.appendReplacement(s, Matcher.quoteReplacement(repl));
                }
                a.appendTail(s);
                out.append(s);
                last = styleable.end();
            }
            // Adds the text after the last styleable, or the whole text when there is none.
            out.append(text.substring(last));
            text = out.toString();
            // Style items that set attributes missing from the framework set are dropped entirely.
            text = replaceAll(ANDROID_ITEM, text, m -> fw.contains(m.group(1)) ? m.group() : "");
        } else {
            // Outside values folders, android: attributes that the framework set lacks are removed
            // from the elements.
            text = replaceAll(ANDROID_XML_ATTR, text, m -> fw.contains(m.group(1)) ? m.group() : "");
            // @id/ becomes @+id/, so an id referenced before its declaration, or never declared,
            // is still created; attributes that point at @navigation/ are removed because
            // navigation folders are never unpacked.
            text = text.replace("\"@id/", "\"@+id/").replaceAll("\\s+\\w+:\\w+=\"@navigation/[^\"]*\"", "");
        }
        return text;
    }

    /**
     * Works like Matcher.replaceAll with a function, but quotes each result, so a $ or \ returned
     * by f is inserted literally.
     */
    static String replaceAll(Pattern p, String text, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------------------------------------------------------------- resources

    static void resources(String[] a) throws Exception {
        Path manifest = Path.of(a[1]), appRes = Path.of(a[2]), libRes = Path.of(a[3]);
        String framework = a[4];
        Path gen = Path.of(a[5]), apOut = Path.of(a[6]), symbols = Path.of(a[7]);
        String extraPackages = a[8];
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // aapt writes AP_OUT but does not create its folder, so the folder is created here first.
        Files.createDirectories(apOut.getParent());
        List<Path> libs;
        try (Stream<Path> s = Files.list(libRes)) {
            // Each subfolder of LIB_RES is one library in unpack's layout; sorting fixes the order
            // of the -S flags.
            libs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        // -m with -J makes aapt write the app's R.java under GEN; --auto-add-overlay lets the
        // later -S folders add resources that the first folder lacks; --extra-packages also makes
        // aapt write R for those packages, so the loop below skips them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework, "-J", gen.toString(), "-F", apOut.toString(),
                "--output-text-symbols", symbols.toString(), "--extra-packages", extraPackages));
        // The app's own res goes first among the -S folders, so its resources take precedence over
        // the libraries' copies.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        Path assets = appRes.resolveSibling("assets");
        // The assets folder, when present, is looked for next to APP_RES.
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        }
        // inheritIO sends aapt's messages to the build log; a nonzero exit stops the step before
        // any library R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> table = new HashMap<>();
        // R.txt lines read TYPE CLASS NAME VALUE, so "int string app_name 0x7f0e0001" is stored
        // under "string app_name" as "int 0x7f0e0001". The split limit of 4 keeps an int[] value
        // such as "{ 0x1, 0x2 }" in one piece.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) table.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // Skips the packages aapt already wrote an R for, namely the extra packages and the
        // manifest's package; "" is added when the manifest names none.
        Set<String> done = new HashSet<>(Arrays.asList(extraPackages.split(":")));
        done.add(Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest)).results()
                .map(m -> m.group(1)).findFirst().orElse(""));
        Map<String, Set<String>> perPackage = new TreeMap<>();
        for (Path lib : libs) {
            Path pkg = lib.resolve("package.txt"), rtxt = lib.resolve("R.txt");
            // A library with no package.txt or no R.txt gets no R.
            if (!Files.exists(pkg) || !Files.exists(rtxt)) continue;
            String name = Files.readString(pkg).trim();
            if (done.contains(name)) continue;
            // Libraries that share a package merge their keys into one set, so each package gets
            // exactly one R.java.
            Set<String> keys = perPackage.computeIfAbsent(name, k -> new TreeSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                if (f.length == 4) keys.add(f[1] + " " + f[2]);
            }
        }
        for (Map.Entry<String, Set<String>> e : perPackage.entrySet()) {
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String key : e.getValue()) {
                String v = table.get(key);
                // A symbol that a library's R.txt lists but the app's table lacks gets no field,
                // so every id written comes from the app's table.
                if (v == null) continue;
                String[] k = key.split(" ");
                String[] tv = v.split(" ", 2);
                // Example: key "styleable Foo" with value "int[] { 0x7f010001 }" gives public
                // static final int[] Foo = { 0x7f010001 }; every other type gives an int field.
                String decl = tv[0].equals("int[]")
                        ? "    public static final int[] " + k[1] + " = " + tv[1] + ";\n"
                        : "    public static final int " + k[1] + " = " + tv[1] + ";\n";
                classes.computeIfAbsent(k[0], t -> new StringBuilder()).append(decl);
            }
            // Nested classes follow the TreeMap's name order, and fields follow the sorted key
            // set.
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
                src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            }
            src.append("}\n");
            // For a package such as com.example.lib the file goes to GEN/com/example/lib/R.java,
            // replacing any file already there.
            write(gen.resolve(e.getKey().replace('.', '/')).resolve("R.java"), src.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- sources

    static void sources(Path src, Path readme, Path out, boolean all) throws IOException {
        // With all set, the README is never read.
        Set<String> leftOut = all ? Set.of() : leftOut(readme);
        if (Files.exists(out)) {
            try (Stream<Path> s = Files.walk(out)) {
                // Reverse order deletes children before their parent, so each directory is already
                // empty when its own delete runs.
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
            }
        }
        Path root = readme.getParent();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // README paths are relative to the README's folder, so each file is checked by its
                // path from there, with backslashes turned into slashes.
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (leftOut.contains(rel)) continue;
                // The copy keeps the file's path relative to SRC, not relative to the README's
                // folder.
                Path target = out.resolve(src.relativize(p));
                Files.createDirectories(target.getParent());
                Files.copy(p, target);
            }
        }
    }

    /** The README section "Left out of the build": one line a file, "- `path` reason". */
    static Set<String> leftOut(Path readme) throws IOException {
        Set<String> files = new HashSet<>();
        boolean in = false;
        for (String line : Files.readAllLines(readme)) {
            // Every heading line opens or closes the section: one whose text contains the phrase,
            // in any case, opens it, and any other heading closes it.
            if (line.startsWith("#")) in = line.toLowerCase().contains("left out of the build");
            else if (in) {
                // Only lines that begin exactly with "- `" count; "- `src/a/B.kt` reason" adds
                // src/a/B.kt.
                Matcher m = Pattern.compile("^- `([^`]+)`").matcher(line);
                if (m.find()) files.add(m.group(1));
            }
        }
        return files;
    }

    // ---------------------------------------------------------------- errors

    static void errors() throws IOException {
        Map<String, List<String>> byFile = new TreeMap<>();
        Pattern err = Pattern.compile("^\\[ERROR\\] (?:file://)?(/\\S+?\\.(?:kt|java)):\\[?(\\d+)[,:](\\d+)\\]?\\s*(.*)$");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            Matcher m = err.matcher(line);
            if (!m.find()) continue;
            // The greedy .* cuts up to the last included-sources/ or src/main/java/ folder, so
            // files from both trees are grouped under src/main/java/.
            String file = m.group(1).replaceAll(".*/(?:included-sources|src/main/java)/", "src/main/java/");
            // Only the line and the message are kept; the column is dropped.
            byFile.computeIfAbsent(file, k -> new ArrayList<>()).add(m.group(2) + ": " + m.group(4));
        }
        int total = 0;
        for (Map.Entry<String, List<String>> e : byFile.entrySet()) {
            // Identical "line: message" entries for the same file are kept once, in the order they
            // were first seen, and total counts only these.
            List<String> list = new ArrayList<>(new LinkedHashSet<>(e.getValue()));
            total += list.size();
            System.out.println(e.getKey() + " (" + list.size() + " errors)");
            for (String l : list) System.out.println("    " + l);
        }
        System.out.println(byFile.size() + " files, " + total + " errors");
    }

    // ---------------------------------------------------------------- helpers

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static void write(Path p, byte[] data) throws IOException {
        // Missing parent folders are created first; an existing file is overwritten.
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }
}
