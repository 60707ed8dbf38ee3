/*
 * Learns which type/name resources the app and unpacked AAR res folders define, keeps for each the
 * id that the tree's R.java files already use, and hands those pins to aapt as its
 * highest-priority res folder. aapt's R.txt then supplies the values for the generated R classes,
 * whose field names come from each AAR's own R.txt or from R references in the TREE_R_FREE source
 * folders. resDirs is shared by the scan and the aapt command, so both see the same folders in the
 * same order. Step 3 can only run after aapt has exited with 0.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build tool: `java AppRes.java <project root> <app target dir> <aar-res list> <framework-res.apk>`.
 * 1. Pins: the ids of the tree's R classes become a public.xml (with ids.xml), for each resource that is defined,
 *    so that aapt gives exactly those ids.
 * 2. Runs Debian's aapt v1 into target/app.ap_ (the resource package Robolectric loads) and R.txt.
 * 3. Writes the library R classes (each AAR's R.txt names, aapt's values) and the R class of each source package
 *    listed in SCAN_PACKAGES (no R class in the tree) into target/generated-sources/r.
 */
public class AppRes {
    static final String[] TREE_R_FREE = {"com/valmeno/alexey/scanlibrary"};

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]), target = Paths.get(args[1]);
        Path src = root.resolve("src/main/java"), res = root.resolve("src/main/res");
        List<String[]> aars = new ArrayList<>();
        // Each line is "dir package" as AarUnpack writes it; a line with an empty package, "dir ",
        // splits to one element and is skipped in step 3.
        for (String line : Files.readAllLines(Paths.get(args[2]))) if (!line.isBlank()) aars.add(line.split(" "));

        // 1. pins
        Set<String> defined = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();
        // The app's res comes before every AAR res, and the AARs keep list order; this is also the
        // -S order given to aapt below.
        if (Files.isDirectory(res)) resDirs.add(res);
        for (String[] a : aars) if (Files.isDirectory(Paths.get(a[0], "res"))) resDirs.add(Paths.get(a[0], "res"));
        for (Path d : resDirs) collectDefined(d, defined);
        Map<String, String> byField = new HashMap<>();
        // R field names have dots turned into underscores, so a style defined as Theme.App is
        // found from field Theme_App; the map leads back to the defined name that aapt expects.
        for (String d : defined) byField.put(d.replace('.', '_'), d);
        Map<String, String> pins = new TreeMap<>();
        Set<String> usedIds = new HashSet<>();
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(src)) {
            // Deeper R.java paths are read first, with ties broken by path text, and the first pin
            // for a name wins, so a nested package's R class outranks one above it.
            rFiles = s.filter(p -> p.getFileName().toString().equals("R.java"))
                    .sorted(Comparator.comparingInt((Path p) -> -p.getNameCount()).thenComparing(Path::toString))
                    .collect(Collectors.toList());
        }
        Pattern field = Pattern.compile("public static (?:final )?int (\\w+) *= *(0x[0-9a-fA-F]+|\\d+);");
        for (Path f : rFiles) {
            String type = null;
            for (String line : Files.readAllLines(f)) {
                // Tracks the inner class being read; the outer class R leaves type unchanged, so
                // fields before any inner class are ignored.
                Matcher c = Pattern.compile("class (\\w+)").matcher(line);
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                Matcher m = field.matcher(line);
                // styleable int fields are attribute indexes, not resource ids, so they are never
                // pinned.
                if (m.find() && type != null && !type.equals("styleable")) {
                    long id = m.group(2).startsWith("0x") ? Long.parseLong(m.group(2).substring(2), 16) : Long.parseLong(m.group(2));
                    // Null when no res folder defines this resource, so ids of resources that no
                    // longer exist are not pinned.
                    String key = byField.get(type + "/" + m.group(1));
                    // usedIds is keyed by type plus id and is only filled when a pin is made, so a
                    // second name with the same number in the same type is left unpinned for aapt
                    // to number.
                    if (key == null || pins.containsKey(key) || !usedIds.add(type + id)) continue;
                    // Written as eight hex digits, e.g. 2130771968 becomes 0x7f010000.
                    pins.put(key, String.format("0x%08x", id));
                }
            }
        }
        Path pinDir = target.resolve("res-pins/values");
        Files.createDirectories(pinDir);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // pins is a TreeMap, so both files list entries sorted by type/name and come out the same
        // for the same input.
        for (Map.Entry<String, String> e : pins.entrySet()) {
            String[] tn = e.getKey().split("/");
            pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(e.getValue()).append("\"/>\n");
            // Pinned ids are also declared as id items in the same folder as public.xml.
            if (tn[0].equals("id")) ids.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
        }
        write(pinDir.resolve("public.xml"), pub.append("</resources>\n").toString());
        write(pinDir.resolve("ids.xml"), ids.append("</resources>\n").toString());

        // 2. aapt
        Path gen = target.resolve("aapt-gen");
        Files.createDirectories(gen);
        // aapt gives earlier -S folders precedence, so res-pins comes first, then the app res,
        // then the AARs; --auto-add-overlay lets later folders add resources the earlier ones
        // lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", root.resolve("src/main/AndroidManifest.xml").toString(), "-S", target.resolve("res-pins").toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        if (Files.isDirectory(root.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(root.resolve("src/main/assets").toString()); }
        // -I links against the framework package in args[3]; -J receives aapt's R.java and
        // --output-text-symbols its R.txt, both under aapt-gen.
        cmd.addAll(List.of("-I", args[3], "-F", target.resolve("app.ap_").toString(), "-J", gen.toString(),
                "--output-text-symbols", gen.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's messages in the build output; a non-zero exit stops before R.txt
        // is read below.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // 3. R classes
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(gen.resolve("R.txt"))) {
            // An R.txt line is kind, type, name, value; the limit of 4 keeps an array value whole,
            // e.g. "int[] styleable Foo { 0x7f010000, 0x7f010001 }" maps styleable/Foo to "{
            // 0x7f010000, 0x7f010001 }".
            String[] t = line.split(" ", 4);
            if (t.length == 4) values.put(t[1] + "/" + t[2], t[3]);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (String[] a : aars) {
            Path rtxt = Paths.get(a[0], "R.txt");
            // Skipped: an AAR without a package, without R.txt, or whose package already has an
            // R.java in the source tree. AARs that share a package merge their names into one set.
            if (a.length < 2 || !Files.exists(rtxt) || Files.exists(src.resolve(a[1].replace('.', '/') + "/R.java"))) continue;
            Set<String> names = byPackage.computeIfAbsent(a[1], k -> new TreeSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] t = line.split(" ", 4);
                if (t.length == 4) names.add(t[1] + "/" + t[2]);
            }
        }
        for (String dir : TREE_R_FREE) {
            Set<String> names = byPackage.computeIfAbsent(dir.replace('/', '.'), k -> new TreeSet<>());
            try (Stream<Path> s = Files.walk(src.resolve(dir))) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // Every regular file is scanned as text, so R.layout.main adds layout/main. A
                    // qualified reference such as android.R.id.content matches too and only yields
                    // a field if aapt's R.txt has that type/name.
                    Matcher m = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)").matcher(Files.readString(f));
                    while (m.find()) names.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        Path out = target.resolve("generated-sources/r");
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String key : e.getValue()) {
                String[] tn = key.split("/");
                String v = values.get(key);
                // Fallback for styleable entries whose AAR name still carries android_, e.g.
                // Foo_android_lStar, which aapt names Foo_lStar once AarUnpack has turned
                // android:lStar into the app attribute lStar.
                if (v == null) v = values.get(tn[0] + "/" + tn[1].replace("_android_", "_"));
                // Names that aapt did not produce get no field.
                if (v == null) continue;
                // The R.txt value text is copied verbatim and is already a valid Java int or array
                // initializer.
                String decl = v.startsWith("{") ? "int[] " + tn[1] + " = " + v : "int " + tn[1] + " = " + v;
                classes.computeIfAbsent(tn[0], k -> new StringBuilder())
                        .append("    public static ").append(decl).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\n/** Generated by AppRes.java from aapt's R.txt. */\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet())
                java.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            write(out.resolve(e.getKey().replace('.', '/') + "/R.java"), java.append("}\n").toString());
        }
    }

    /** type/name of each resource that a res/ folder defines. */
    static void collectDefined(Path res, Set<String> defined) throws IOException {
        Pattern item = Pattern.compile("<(string|color|dimen|style|attr|integer|bool|array|string-array|integer-array|plurals|drawable|item|declare-styleable)\\b([^>]*)>");
        Pattern name = Pattern.compile("\\bname=\"([^\"]+)\""), type = Pattern.compile("\\btype=\"([^\"]+)\"");
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path d : dirs) {
                // The folder kind is the text before the first dash, e.g. drawable-hdpi gives
                // drawable and values-v21 gives values.
                String kind = d.getFileName().toString().split("-")[0];
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d)) {
                    for (Path f : files) {
                        String fn = f.getFileName().toString();
                        if (!kind.equals("values")) {
                            // A file resource is named by its file name up to the first dot, so
                            // ic_x.9.png defines drawable/ic_x.
                            defined.add(kind + "/" + fn.substring(0, fn.indexOf('.') < 0 ? fn.length() : fn.indexOf('.')));
                            if (fn.endsWith(".xml")) {
                                // XML files in these folders also define the ids they create with
                                // @+id/.
                                Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(f));
                                while (m.find()) defined.add("id/" + m.group(1));
                            }
                            continue;
                        }
                        Matcher m = item.matcher(Files.readString(f));
                        while (m.find()) {
                            Matcher n = name.matcher(m.group(2));
                            if (!n.find()) continue;
                            String t = m.group(1);
                            // An item tag counts only with a type attribute, as in AarUnpack's
                            // aar-ids.xml (giving id/x); style items carry a name but no type and
                            // are skipped.
                            if (t.equals("item")) { Matcher tt = type.matcher(m.group(2)); if (!tt.find()) continue; t = tt.group(1); }
                            if (t.endsWith("-array")) t = "array";
                            // Styleable names are left out, matching the styleable exclusion when
                            // R classes are read.
                            if (t.equals("declare-styleable")) continue;
                            defined.add(t + "/" + n.group(1));
                        }
                    }
                }
            }
        }
    }

    static void write(Path p, String s) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, s.getBytes(StandardCharsets.UTF_8));
    }
}
