package com.raldalia.mobilebank;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The ids compiled into R must name the packaged resources (values/public.xml pins them). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void rIdsResolveToPackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Mobile Bank", context.getString(R.string.app_name));
    }

    /**
     * Every R.type.name the main code names (android.R aside) is packaged under that name at the
     * id the R it names (imported, qualified or its package's own) gives it.
     */
    @Test
    public void everyRNameMainCodeUsesIsPackaged() throws Exception {
        TreeSet<String> used = new TreeSet<String>();
        Pattern use = Pattern.compile("(?<![\\w.])(?:([\\w.]+)\\.)?R\\.(\\w+)\\.(\\w+)");
        Pattern pkg = Pattern.compile("^package ([\\w.]+);", Pattern.MULTILINE);
        Pattern imported = Pattern.compile("^import ([\\w.]+)\\.R;", Pattern.MULTILINE);
        for (String root : new String[] { "src/main/java", "stubs/java" }) {
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString();
                    if (!name.endsWith(".java") || name.startsWith("R$") || name.equals("R.java")) {
                        continue;
                    }
                    String code = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    Matcher own = imported.matcher(code);
                    Matcher pack = pkg.matcher(code);
                    String bareR = own.find() ? own.group(1) : pack.find() ? pack.group(1) : "";
                    Matcher m = use.matcher(code);
                    while (m.find()) {
                        if (!"android".equals(m.group(1))) {
                            used.add((m.group(1) != null ? m.group(1) : bareR) + ".R$" + m.group(2) + "/" + m.group(3));
                        }
                    }
                }
            }
        }
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        List<String> missing = new ArrayList<String>();
        for (String entry : used) {
            String[] classAndName = entry.split("/");
            String type = classAndName[0].substring(classAndName[0].indexOf('$') + 1);
            try {
                int id = Class.forName(classAndName[0]).getField(classAndName[1]).getInt(null);
                if (!(type + "/" + classAndName[1]).equals(resources.getResourceTypeName(id) + "/"
                        + resources.getResourceEntryName(id))) {
                    missing.add(entry);
                }
            } catch (ReflectiveOperationException | Resources.NotFoundException e) {
                missing.add(entry);
            }
        }
        assertEquals(new ArrayList<String>(), missing);
    }
}
