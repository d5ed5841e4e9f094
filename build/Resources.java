/*
 * The build's Android step (run by pom.xml in generate-sources as `java build/Resources.java <basedir> <appType> <framework-res.apk>`):
 * unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes, res/ compiled by aapt2),
 * links them with src/main/res, src/main/assets and the manifest into target/app.ap_ with every id pinned to the given R.java,
 * checks that each resource res/ defines has the id R.java names, writes the libraries' R classes and the view bindings,
 * copies the sources not on build/not-yet-compiled.txt for the compilers, and writes Robolectric's test_config.properties.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Runs as one program whose steps all sit in main, in an order where later steps read what earlier
 * ones wrote. The link needs the compiled zips and stable-ids.txt, and the id check and the
 * library R classes need the R.txt the link writes.
 */
public class Resources {
    /**
     * Used three ways: as the package on each stable-ids.txt line, to skip writing an R class for
     * the app's own package, and as the custom package in test_config.properties.
     */
    static final String PKG = "com.elnedex.videogame";
    /**
     * Set once at the start of main; copySources reads both, so it works only after main has set
     * them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String appType = args[1], framework = args[2];
        Path res = base.resolve("src/main/res"), work = target.resolve("res");
        // target/res holds every aapt2 intermediate: the compiled zips, the flavour values,
        // stable-ids.txt and the linked R.txt.
        Files.createDirectories(work);

        // AARs: classes on the class paths, res compiled once
        List<Path> libZips = new ArrayList<>();
        // Keyed by each library's manifest package, so two AARs with the same package keep only
        // the later one's R.txt, and R classes are written in package order.
        Map<String, Path> libRTxt = new TreeMap<>();
        List<Path> aars;
        // The libOrder ranking decides which classes win when jars overwrite each other in
        // target/classes, and also the order of the -R arguments at the link.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) { aars = s.sorted(Resources::libOrder).collect(Collectors.toList()); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            // The marker is created only after the AAR and all its jars are unpacked, so a run
            // that stops midway unpacks that AAR again next time.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir);
                for (Path jar : jarsIn(dir)) unzip(jar, target.resolve("classes"));
                Files.createFile(dir.resolve(".done"));
            }
            Path libRes = dir.resolve("res"), zip = work.resolve("lib-" + name + ".zip");
            // A library's compiled zip is reused across runs; only a missing zip triggers aapt2
            // compile, and an AAR without res/ adds no zip.
            if (Files.isDirectory(libRes) && !Files.exists(zip)) run("aapt2", "compile", "--dir", libRes.toString(), "-o", zip.toString());
            if (Files.exists(zip)) libZips.add(zip);
            Path rtxt = dir.resolve("R.txt");
            // An empty R.txt gets no entry, so no R class is written for that library.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) libRTxt.put(manifestPackage(dir.resolve("AndroidManifest.xml")), rtxt);
        }

        // the app's res, and the flavour's app_type on top
        Path appZip = work.resolve("app.zip"), flavourZip = work.resolve("flavour.zip");
        // Unlike the library zips, the app's resources are compiled afresh on every run.
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", res.toString(), "-o", appZip.toString());
        Path flavour = work.resolve("flavour/values/app_type.xml");
        Files.createDirectories(flavour.getParent());
        // The flavour's app_type is compiled into its own zip and linked after app.zip, so it
        // replaces an app_type in src/main/res, or is added by --auto-add-overlay if res has none.
        Files.writeString(flavour, "<resources><string name=\"app_type\">" + appType + "</string></resources>\n");
        Files.deleteIfExists(flavourZip);
        run("aapt2", "compile", "--dir", work.resolve("flavour").toString(), "-o", flavourZip.toString());

        // ids pinned to R.java
        Map<String, String> given = parseRJava(base.resolve("src/main/java/com/elnedex/videogame/R.java"));
        Map<String, String> defined = definedIn(res);
        StringBuilder stable = new StringBuilder();
        // One line per R.java entry, with its underscored name mapped back to the spelling in res/
        // where definedIn knows it. Example: R.java's style/Theme_App = 0x7f100001 and definedIn's
        // style/Theme_App -> style/Theme.App give PKG:style/Theme.App = 0x7f100001. Entries res/
        // does not define keep R.java's spelling.
        given.forEach((k, v) -> stable.append(PKG).append(':').append(defined.getOrDefault(k, k)).append(" = ").append(v).append('\n'));
        Files.writeString(work.resolve("stable-ids.txt"), stable);

        // -I supplies the platform's resources; --output-text-symbols writes the R.txt read just
        // below.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", framework,
            "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(), "-o", target.resolve("app.ap_").toString(),
            "--auto-add-overlay", "--stable-ids", work.resolve("stable-ids.txt").toString(),
            "--output-text-symbols", work.resolve("R.txt").toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        // Libraries go first in libOrder order. With overlay semantics the last conflicting -R
        // wins, so the app's res and then the flavour override any library.
        for (Path z : libZips) { link.add("-R"); link.add(z.toString()); }
        link.addAll(List.of("-R", appZip.toString(), "-R", flavourZip.toString()));
        run(link.toArray(new String[0]));

        // every resource res/ defines has the id R.java names
        Map<String, String> linked = new HashMap<>();
        Map<String, String> arrays = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // Lines read 'int type name value' or 'int[] styleable name { ... }', and the limit of
            // four keeps the brace list whole in p[3]. Example: 'int id start 0x7f080001' stores
            // linked id/start = 0x7f080001, while 'int[] styleable Tile { 0x1, 0x2 }' stores
            // arrays Tile = { 0x1, 0x2 }.
            String[] p = line.split(" ", 4);
            if (p[0].equals("int[]")) arrays.put(p[2], p[3]); else linked.put(p[1] + "/" + p[2], p[3]);
        }
        List<String> wrong = new ArrayList<>();
        // All mismatches are collected before throwing, so one run reports every one; a resource
        // absent from the link shows as linked as null.
        for (String key : defined.keySet()) {
            if (!given.containsKey(key)) wrong.add(key + " is not in R.java");
            else if (!given.get(key).equals(linked.get(key))) wrong.add(key + " linked as " + linked.get(key) + ", R.java says " + given.get(key));
        }
        if (!wrong.isEmpty()) throw new IllegalStateException("Resource ids:\n  " + String.join("\n  ", wrong));

        // the libraries' R classes, from their R.txt names and the linked values
        Path rOut = target.resolve("generated-sources/r");
        // Cleared each run so an R class for a removed library does not linger.
        deleteTree(rOut);
        for (Map.Entry<String, Path> e : libRTxt.entrySet()) {
            // The app's own R class is the checked-in R.java, so its package is skipped.
            if (e.getKey().equals(PKG)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(e.getValue())) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                // Only names come from the library's R.txt. Each value is looked up in the link's
                // R.txt so library R classes agree with app.ap_, and names the link did not
                // produce are dropped on the next line.
                String value = p[0].equals("int[]") ? arrays.get(p[2]) : linked.get(p[1] + "/" + p[2]);
                if (value == null) continue;
                // The R.txt type column becomes the Java type, and an int[] value's brace list is
                // already an array initializer. Example: 'int[] styleable Tile { 0x1, 0x2 }'
                // becomes public static int[] Tile = { 0x1, 0x2 }; in class styleable.
                types.computeIfAbsent(p[1], t -> new StringBuilder())
                    .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            // The TreeMap keeps the nested classes in alphabetical order, so the output is the
            // same from run to run.
            types.forEach((t, body) -> java.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            write(rOut.resolve(e.getKey().replace('.', '/') + "/R.java"), java.append("}\n").toString());
        }

        // Bindings come only from src/main/res/layout; qualified folders such as layout-land are
        // not read.
        writeBindings(res.resolve("layout"), target.resolve("generated-sources/binding/com/elnedex/videogame/databinding"));
        copySources();

        Properties config = new Properties();
        config.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        // Set even when src/main/assets does not exist, whereas the link adds -A only when it
        // does.
        config.setProperty("android_merged_assets", assets.toString());
        config.setProperty("android_resource_apk", target.resolve("app.ap_").toString());
        config.setProperty("android_custom_package", PKG);
        // Placed under test-classes at this path so it sits on the test class path as
        // com/android/tools/test_config.properties.
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        try (Writer w = Files.newBufferedWriter(props)) { config.store(w, null); }
    }

    /** Libraries that others build on link first, so that the later ones' definitions win. */
    static int libOrder(Path a, Path b) {
        // Sorts by rank, then by full path, so AARs of equal rank link alphabetically.
        return Integer.compare(rank(a), rank(b)) != 0 ? Integer.compare(rank(a), rank(b)) : a.compareTo(b);
    }

    static int rank(Path p) {
        String n = p.getFileName().toString();
        // Example: core-x.aar ranks 0, appcompat-x.aar 2, a name with none of these prefixes 3,
        // and material-x.aar 4, so material links last among the libraries.
        return n.startsWith("core-") ? 0 : n.startsWith("appcompat") ? 2 : n.startsWith("material-") ? 4 : 3;
    }

    static Map<String, String> parseRJava(Path rJava) throws IOException {
        Map<String, String> ids = new TreeMap<>();
        String type = null;
        // Matches nested class headers, and fields written exactly as public static int name =
        // 0x...; with lowercase hex. A declaration with final, int[] or uppercase hex is not read.
        Matcher m = Pattern.compile("class (\\w+) \\{|public static int (\\w+) = (0x[0-9a-f]+);").matcher(Files.readString(rJava));
        while (m.find()) {
            // Each field takes the most recent class header as its type, so fields must sit
            // directly inside their nested class; the outer class R is skipped.
            if (m.group(1) != null) type = m.group(1);
            else if (!type.equals("R")) ids.put(type + "/" + m.group(2), m.group(3));
        }
        return ids;
    }

    /** type/name of each resource src/main/res defines as R.java names it (styleables aside), to its name in res/. */
    static Map<String, String> definedIn(Path res) throws Exception {
        Map<String, String> keys = new TreeMap<>();
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.collect(Collectors.toList())) {
                // The type is the folder name before its first qualifier. Example: drawable-hdpi
                // gives drawable, and values-night gives values.
                String type = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        // Everything from the first dot is dropped. Example: bg_tile.9.png gives
                        // bg_tile.
                        String name = f.getFileName().toString().replaceAll("\\..*$", "");
                        if (!type.equals("values")) keys.put(type + "/" + name, type + "/" + name);
                        if (!f.toString().endsWith(".xml")) continue;
                        String text = Files.readString(f);
                        // A quoted @+id/ in any XML file, values files included, declares an id.
                        Matcher ids = Pattern.compile("\"@\\+id/(\\w+)\"").matcher(text);
                        while (ids.find()) keys.put("id/" + ids.group(1), "id/" + ids.group(1));
                        if (!type.equals("values")) continue;
                        for (Element e : children(parse(f).getDocumentElement())) {
                            String tag = e.getTagName(), n = e.getAttribute("name");
                            // An item with type="id" and name x counts as id/x, and string-array
                            // or integer-array count as array, matching R.java's class names.
                            if (tag.equals("item")) tag = e.getAttribute("type");
                            else if (tag.endsWith("-array")) tag = "array";
                            // The key uses underscores as R.java does, while the value keeps the
                            // dots from res/ for the stable ids. Example: a style named Theme.App
                            // gives style/Theme_App -> style/Theme.App.
                            if (!tag.equals("declare-styleable") && !tag.equals("eat-comment")) keys.put(tag + "/" + n.replace('.', '_'), tag + "/" + n);
                        }
                    }
                }
            }
        }
        return keys;
    }

    /** View binding classes, as Android's view binding makes them: a field per view with an id, typed by its tag. */
    static void writeBindings(Path layouts, Path out) throws Exception {
        // Cleared first so a deleted layout leaves no binding class behind.
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.list(layouts)) { files = s.filter(f -> f.toString().endsWith(".xml")).sorted().collect(Collectors.toList()); }
        for (Path f : files) {
            String layout = f.getFileName().toString().replace(".xml", "");
            // Example: activity_main.xml gives class ActivityMainBinding.
            String cls = camel(layout, true) + "Binding";
            Element root = parse(f).getDocumentElement();
            Map<String, String> views = new LinkedHashMap<>();
            // The LinkedHashMap keeps document order, which fixes one shared order for the fields,
            // constructor parameters and findViewById calls.
            collectIds(root, views);
            String rootType = viewClass(root.getTagName());
            StringBuilder fields = new StringBuilder(), params = new StringBuilder(), assigns = new StringBuilder(), finds = new StringBuilder();
            for (Map.Entry<String, String> v : views.entrySet()) {
                // Example: id btn_start gives field btnStart.
                String field = camel(v.getKey(), false);
                fields.append("  @NonNull\n  public final ").append(v.getValue()).append(' ').append(field).append(";\n\n");
                params.append(", @NonNull ").append(v.getValue()).append(' ').append(field);
                assigns.append("    this.").append(field).append(" = ").append(field).append(";\n");
                // Built in the same loop as params, so each cast lookup lines up with its
                // constructor parameter.
                finds.append(",\n        (").append(v.getValue()).append(") rootView.findViewById(R.id.").append(v.getKey()).append(')');
            }
            // The generated inflate never attaches while inflating; it adds the view to parent
            // afterwards when asked. bind then casts the root and each found view to the types
            // read from the layout.
            write(out.resolve(cls + ".java"), "// Generated by build/Resources.java from res/layout/" + layout + ".xml\n"
                + "package com.elnedex.videogame.databinding;\n\n"
                + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n"
                + "import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\nimport androidx.viewbinding.ViewBinding;\n"
                + "import com.elnedex.videogame.R;\n\n"
                + "public final class " + cls + " implements ViewBinding {\n"
                + "  @NonNull\n  private final " + rootType + " rootView;\n\n" + fields
                + "  private " + cls + "(@NonNull " + rootType + " rootView" + params + ") {\n    this.rootView = rootView;\n" + assigns + "  }\n\n"
                + "  @Override\n  @NonNull\n  public " + rootType + " getRoot() {\n    return rootView;\n  }\n\n"
                + "  @NonNull\n  public static " + cls + " inflate(@NonNull LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n"
                + "  @NonNull\n  public static " + cls + " inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n"
                + "    View root = inflater.inflate(R.layout." + layout + ", parent, false);\n"
                + "    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n"
                + "  @NonNull\n  public static " + cls + " bind(@NonNull View rootView) {\n"
                + "    return new " + cls + "((" + rootType + ") rootView" + finds + ");\n  }\n}\n");
        }
    }

    static void collectIds(Element e, Map<String, String> views) {
        String id = e.getAttribute("android:id");
        // Both @+id/ and @id/ count. When an id appears on several tags, putIfAbsent keeps the
        // first one met in pre-order.
        if (id.startsWith("@+id/") || id.startsWith("@id/")) views.putIfAbsent(id.substring(id.indexOf('/') + 1), viewClass(e.getTagName()));
        for (Element c : children(e)) collectIds(c, views);
    }

    static String viewClass(String tag) {
        // A dotted tag is taken as a full class name. Bare tags map to android.view for the four
        // listed names, android.webkit for WebView, and android.widget otherwise; for example,
        // TextView gives android.widget.TextView.
        if (tag.contains(".")) return tag;
        if (Set.of("View", "ViewStub", "TextureView", "SurfaceView").contains(tag)) return "android.view." + tag;
        return tag.equals("WebView") ? "android.webkit.WebView" : "android.widget." + tag;
    }

    static String camel(String name, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : name.split("_")) {
            if (part.isEmpty()) continue;
            // Parts after the first are capitalised, and the first only when upper is set. Empty
            // parts from doubled or edge underscores are skipped, and the rest of each part keeps
            // its case. Example: main__menu with upper false gives mainMenu.
            boolean up = upper || b.length() > 0;
            b.append(up ? Character.toUpperCase(part.charAt(0)) : Character.toLowerCase(part.charAt(0))).append(part.substring(1));
        }
        return b.toString();
    }

    /** src/main/java for the compilers, less the files build/not-yet-compiled.txt names. */
    static void copySources() throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("generated-sources/app");
        Set<String> skip = new HashSet<>();
        Path list = base.resolve("build/not-yet-compiled.txt");
        // Blank lines and lines starting with # are ignored; the others are trimmed and compared
        // with each path relative to src/main/java.
        if (Files.exists(list)) for (String l : Files.readAllLines(list)) if (!l.isBlank() && !l.startsWith("#")) skip.add(l.trim());
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            String rel = src.relativize(f).toString();
            if (skip.contains(rel)) continue;
            Path dst = out.resolve(rel);
            Files.createDirectories(dst.getParent());
            // Uses symbolic links rather than copies, so edits to existing sources reach the
            // compilers without rerunning this step; added or removed files need a rerun.
            Files.createSymbolicLink(dst, f);
        }
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
        return list;
    }

    static Document parse(Path f) throws Exception {
        // The default factory is not namespace aware, so attributes such as android:id are read by
        // their written name.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
    }

    static String manifestPackage(Path manifest) throws Exception {
        // A manifest without a package attribute yields an empty string.
        return parse(manifest).getDocumentElement().getAttribute("package");
    }

    static List<Path> jarsIn(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        // Every entry in libs/ is unpacked as a jar, whatever its extension.
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
        return jars;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The entry path is normalised and must stay under dir; an entry whose name leads
                // outside it is skipped.
                Path out = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped because parents are created per file. The manifest
                // and signature files are also kept out of target/classes.
                if (e.isDirectory() || e.getName().matches("META-INF/(MANIFEST\\.MF|.*\\.(SF|RSA|DSA))") || !out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // A file already there from an earlier jar is overwritten, so the later AAR in
                // libOrder wins.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void write(Path f, String text) throws IOException {
        Files.createDirectories(f.getParent());
        Files.writeString(f, text);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // In reverse order every path comes before its parent, so contents are deleted before
            // the folders that hold them.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // inheritIO sends aapt2's output to this process's console. A non-zero exit stops the
        // build and reports the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
