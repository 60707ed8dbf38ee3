/*
 * Turns the ordered AAR list into one merged class folder plus one numbered resource folder per
 * AAR, and records each folder with its manifest package in list.txt for AppRes. The whole run is
 * skipped while the AAR list matches the stamp, which is written only after every AAR is done.
 * Each AAR entry is routed by name: jars are exploded, the manifest yields the package, R.txt is
 * kept and its ids gathered, and res files are filtered by API level and rewritten by fix before
 * being written.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build tool (run with `java AarUnpack.java <target dir>`): reads target/aars.txt (the AARs in resolution order),
 * explodes each AAR's classes.jar and libs/*.jar into target/classes, and copies its res/ into target/aar-res/NN/res
 * in a form that Debian's aapt v1 (linking against API 29) accepts. target/aar-res/list.txt lists
 * "dir package" per AAR; each dir keeps the AAR's R.txt for the library R classes.
 */
public class AarUnpack {
    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[0]);
        String aars = new String(Files.readAllBytes(target.resolve("aars.txt")), StandardCharsets.UTF_8).trim();
        Path resRoot = target.resolve("aar-res");
        Path stamp = resRoot.resolve("stamp.txt");
        // The stamp is written last, so an interrupted run leaves no matching stamp and the next
        // run redoes every AAR.
        if (Files.exists(stamp) && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(aars)) return;
        Path classes = target.resolve("classes");
        StringBuilder list = new StringBuilder();
        int n = 0;
        // Entries split on the platform path separator; empty ones are skipped before n is
        // incremented, so the numbering has no gaps.
        for (String aar : aars.split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            // The index keeps list order and keeps AARs with the same file name apart, e.g. a
            // third entry /x/core.aar gets 02-core.
            Path dir = resRoot.resolve(String.format("%02d-%s", n++, Paths.get(aar).getFileName().toString().replace(".aar", "")));
            // Stays empty when the manifest has no package attribute; the list line then ends in a
            // space and AppRes skips it.
            String pkg = "";
            Set<String> ids = new TreeSet<>();
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        explode(zip.getInputStream(e), classes);
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(e)));
                        if (m.find()) pkg = m.group(1);
                    } else if (name.equals("R.txt")) {
                        String txt = read(zip.getInputStream(e));
                        write(dir.resolve("R.txt"), txt);
                        for (String line : txt.split("\n")) {
                            String[] p = line.trim().split(" ");
                            // R.txt lines look like "int id name 0x...", so the third field of
                            // each id line is collected; the TreeSet sorts and drops duplicates.
                            if (p.length >= 3 && p[1].equals("id")) ids.add(p[2]);
                        }
                    } else if (name.startsWith("res/")) {
                        String folder = name.split("/")[1];
                        Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                        // Folders qualified above API 29 are dropped, e.g. values-v31 goes while
                        // drawable-v24 stays.
                        if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (name.endsWith(".xml")) data = fix(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Path out = dir.resolve(name);
                        Files.createDirectories(out.getParent());
                        Files.write(out, data);
                    }
                }
            }
            // Every id the AAR's R.txt lists is declared, so aapt gives it a value that AppRes can
            // then find in aapt's own R.txt.
            if (Files.exists(dir.resolve("res")) || !ids.isEmpty()) {
                StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
                for (String id : ids) x.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
                write(dir.resolve("res/values/aar-ids.xml"), x.append("</resources>\n").toString());
            }
            list.append(dir.toAbsolutePath()).append(' ').append(pkg).append('\n');
        }
        write(resRoot.resolve("list.txt"), list.toString());
        write(stamp, aars);
    }

    /** Rewrites what aapt v1 against API 29 rejects. */
    static String fix(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // android: attrs inside declare-styleable may not carry a format
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // Covers format written before name; with the rule above, <attr name="android:lStar"
        // format="float"/> becomes the exact text matched next.
        xml = xml.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
        // android:lStar (API 31) is unknown to API 29: it becomes an attribute of the app's own
        xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"lStar\" format=\"float\"/>");
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        return xml;
    }

    static void explode(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String name = e.getName();
            // module-info.class and signature files are left out; each jar may carry its own at
            // the same path, and later ones would overwrite earlier ones.
            if (e.isDirectory() || name.endsWith("module-info.class") || name.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path out = classes.resolve(name);
            Files.createDirectories(out.getParent());
            // copy reads only the current entry; a later jar's class replaces an earlier one with
            // the same path.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static void write(Path p, String s) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, s.getBytes(StandardCharsets.UTF_8));
    }
}
