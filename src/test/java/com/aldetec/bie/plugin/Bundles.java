/*
 * Builds the order-total test bundle archive from the sources under SOURCES. orderTotal compiles
 * the Money helper, then compiles the client service against the product classes plus that helper.
 * It packs the helper into its own jar and writes the final archive with the configuration, the
 * service class and the helper jar. add writes each entry after its parent directory entries,
 * using a set so each directory appears once per archive, and copy streams a file into the open
 * entry. A scratch directory holds the intermediate output and is deleted once both jars are
 * closed.
 */
package com.aldetec.bie.plugin;

import com.aldetec.xbotts.client.api.client.AbstractClientService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * The order total bundle of src/test/bundle/ordertotal built as a .biear: its client service
 * compiled into classes/, its Money helper into lib/ordertotal-money.jar, and its configuration.
 */
class Bundles {

    static final String SOURCES = "src/test/bundle/ordertotal";

    /** The bundle written to file; configurationEntry is where its configuration.xml goes. */
    static File orderTotal(File file, String configurationEntry) throws Exception {
        // createTempFile reserves a unique name; deleting the file frees that name so mkdirs below
        // can create a directory there.
        File work = File.createTempFile("bundle", "");
        work.delete();
        File lib = new File(work, "lib");
        File classes = new File(work, "classes");
        lib.mkdirs();
        classes.mkdirs();
        // Location of the jar or directory holding AbstractClientService, used on the class path
        // so the service compiles against the product API.
        String product = new File(AbstractClientService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Money is compiled first, with lib as both class path and target, because
        // OrderTotalService is compiled next with lib on its class path.
        compile(lib.getPath(), lib.getPath(), SOURCES + "/lib/ordertotal/Money.java");
        compile(product + File.pathSeparator + lib, classes.getPath(), SOURCES + "/classes/ordertotal/OrderTotalService.java");
        File money = new File(work, "ordertotal-money.jar");
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(money));
        // A fresh set, because this jar needs its own "ordertotal/" directory entry.
        add(jar, new HashSet(), "ordertotal/Money.class", new File(lib, "ordertotal/Money.class"));
        jar.close();
        jar = new JarOutputStream(new FileOutputStream(file));
        // Shared by every add to the bundle, so "classes/" or "lib/" is written once even when
        // several entries lie under it.
        Set directories = new HashSet();
        // configurationEntry decides where the descriptor lands; passing "configuration.xml" puts
        // it at the root instead of under BIE-INF.
        add(jar, directories, configurationEntry, new File(SOURCES + "/BIE-INF/configuration.xml"));
        add(jar, directories, "classes/ordertotal/OrderTotalService.class", new File(classes, "ordertotal/OrderTotalService.class"));
        add(jar, directories, "lib/ordertotal-money.jar", money);
        jar.close();
        // Runs only after both jars are closed; the bundle holds a byte copy of the helper jar, so
        // the scratch files are no longer needed.
        PluginManager.deleteDirectory(work);
        return file;
    }

    static void compile(String classPath, String target, String source) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // run returns 0 on success. The null stream arguments leave diagnostics on the standard
        // streams, and any other result throws.
        if (javac.run(null, null, null, new String[] { "--release", "8", "-nowarn", "-cp", classPath, "-d", target, source }) != 0)
            throw new IllegalStateException("cannot compile " + source);
    }

    /** The entry and the directory entries before it, as unJar needs them. */
    static void add(JarOutputStream jar, Set directories, String name, File file) throws IOException {
        // For "classes/ordertotal/X.class", the slash at 7 adds "classes/" and the slash at 18
        // adds "classes/ordertotal/". A name without a slash adds no directory, and a slash at
        // index 0 ends the loop.
        for (int slash = name.indexOf('/'); slash > 0; slash = name.indexOf('/', slash + 1)) {
            if (directories.add(name.substring(0, slash + 1)))
                jar.putNextEntry(new JarEntry(name.substring(0, slash + 1)));
        }
        jar.putNextEntry(new JarEntry(name));
        InputStream in = new FileInputStream(file);
        copy(in, jar);
        in.close();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        // Stops when read reports the end of the stream; neither stream is closed here, callers
        // close them.
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
    }
}
