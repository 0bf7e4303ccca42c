/*
 * Rewrites Android support-library references in the .aar and .jar files of one directory and
 * leaves archives that never mention the support packages unchanged. main lists candidate archives
 * and keeps those for which mentionsSupport finds a reference. It runs them all through one
 * Processor transform into sibling .jetified files, then moves each output back over its input.
 * mentionsSupport opens an archive and hands it to scan, which walks the entries and recurses into
 * nested jars.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/** Build step: jetifies in place every .aar/.jar in args[0] that mentions android/support (others untouched). */
public class Jetify {
    public static void main(String[] args) throws Exception {
        // With no argument, the relative path target/aars is used, so the result depends on the
        // working directory.
        File dir = new File(args.length > 0 ? args[0] : "target/aars");
        File[] libs = dir.listFiles((d, n) -> n.endsWith(".aar") || n.endsWith(".jar"));
        // listFiles returns null when the path is missing or not a directory, which is reported
        // here instead of failing.
        if (libs == null) { System.out.println("Jetify: no dir " + dir); return; }
        // Insertion order follows the directory listing, so the rewrite messages print in that
        // order.
        Set<FileMapping> todo = new LinkedHashSet<>();
        for (File f : libs) {
            // Output sits beside its input, for example lib.aar becomes lib.aar.jetified.
            if (mentionsSupport(f)) todo.add(new FileMapping(f, new File(f.getPath() + ".jetified")));
        }
        if (todo.isEmpty()) { System.out.println("Jetify: nothing to do in " + dir); return; }
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing,
        // allowAmbiguousPackages, stripSignatures, dataBindingVersion, timestampsPolicy
        Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // input, copyUnmodifiedLibsAlso, skipLibsWithAndroidXReferences:
        p.transform2(todo, true, true); // AndroidX libraries (their "android.support" strings are protocol names) stay as they are
        for (FileMapping m : todo) {
            // This runs only after transform2 has returned. Files.move throws if an output file is
            // absent, which stops the loop for the remaining files.
            Files.move(m.getTo().toPath(), m.getFrom().toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Jetify: rewrote " + m.getFrom().getName());
        }
    }

    /** True if any entry (or classes.jar / libs/*.jar nested in an AAR) contains "android/support" or "android.support". */
    static boolean mentionsSupport(File f) throws Exception {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(f.toPath()))) { return scan(z); }
    }
    /**
     * Returns at the first match. Otherwise it reads every entry to its end.
     */
    static boolean scan(ZipInputStream z) throws Exception {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            // The wrapper reads only the current entry's bytes and is deliberately not closed,
            // since closing it would close z.
            if (e.getName().endsWith(".jar")) { if (scan(new ZipInputStream(z))) return true; continue; }
            // ISO_8859_1 maps each byte to one char, so binary class data decodes losslessly and
            // ASCII names match byte for byte.
            String s = new String(z.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
            if (s.contains("android/support") || s.contains("android.support")) return true;
        }
        return false;
    }
}
