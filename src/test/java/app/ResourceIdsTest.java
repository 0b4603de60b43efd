/*
 * Checks that every public static int id in the resource holder classes equals the field of the
 * same name in each app package's generated R classes, and that Robolectric resolves those ids.
 * The type of each id is read from its type byte and mapped to an R inner class through TYPES, and
 * rValue looks that class up by reflection. Missing types or fields are skipped, except for ids,
 * which must exist.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.resources.DrawableIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import scanres.ScanDrawableRes;
import scanres.ScanLayoutRes;
import scanres.ScanSoundRes;
import scanres.ScanStyleRes;
import scanres.ScanViewIds;
import scanres.ScanViewfinderRes;

/**
 * The holders' ids are the ones aapt gives, in both R packages, and Robolectric resolves them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private static final Class<?>[] HOLDERS = {IdRes.class, LayoutRes.class, StringRes.class, ColorResources.class,
            DrawableRes.class, DrawableResources.class, StyleRes.class, DrawableIds.class, ScanViewIds.class,
            ScanLayoutRes.class, ScanDrawableRes.class, ScanStyleRes.class, ScanSoundRes.class,
            ScanViewfinderRes.class};
    /**
     * Indexed by the type byte of a resource id. Unset slots stay null, so ids of other types find
     * no R class and are skipped.
     */
    private static final String[] TYPES = new String[0x12];

    static {
        TYPES[0x05] = "color";
        TYPES[0x07] = "drawable";
        TYPES[0x08] = "id";
        TYPES[0x0b] = "layout";
        TYPES[0x0d] = "mipmap";
        TYPES[0x0f] = "raw";
        TYPES[0x10] = "string";
        TYPES[0x11] = "style";
    }

    @Test
    public void holderIdsEqualGeneratedR() throws Exception {
        for (String pkg : new String[]{"com.fenmevo.wisdomseal", "com.hl.staging"}) {
            int checked = 0;
            for (Class<?> holder : HOLDERS) {
                for (Field f : holder.getFields()) {
                    // Only static int fields carry ids, and getInt(null) below needs a static
                    // field.
                    if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                    int value = f.getInt(null);
                    // A resource id is laid out as package, type and entry bytes: for example
                    // 0x7f080012 shifted right by 16 gives 0x7f08, and masking gives 0x08, which
                    // selects "id".
                    String type = TYPES[(value >> 16) & 0xff];
                    Integer generated = rValue(pkg, type, f.getName());
                    if ("id".equals(type)) {
                        assertTrue("id not declared: " + f.getName(), generated != null);
                    }
                    if (generated != null) {
                        assertEquals(holder.getSimpleName() + "." + f.getName(), value, generated.intValue());
                        checked++;
                    }
                }
            }
            // Each package must confirm at least as many fields as IdRes declares, so a pass where
            // almost nothing matched still fails.
            assertTrue(pkg + " checked " + checked, checked >= IdRes.class.getFields().length);
        }
        // Styleable entries are indexes into an attribute array rather than resource ids, so they
        // cannot go through the type lookup and are compared directly.
        assertEquals(com.fenmevo.wisdomseal.R.styleable.CheckBox_unchecked_color, StyleableRes.CheckBox_unchecked_color);
        assertEquals(com.fenmevo.wisdomseal.R.styleable.CheckBox_checked_drawable, StyleableRes.CheckBox_checked_drawable);
    }

    @Test
    public void robolectricReadsThePinnedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("wb_load", context.getResources().getResourceEntryName(IdRes.wb_load));
        assertEquals(context.getString(StringRes.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    private static Integer rValue(String pkg, String type, String name) throws Exception {
        if (type == null) return null;
        try {
            // Builds the binary name of the nested class, such as pkg.R$id. An absent class or
            // field returns null so the caller skips it, while other reflection errors propagate.
            Class<?> r = Class.forName(pkg + ".R$" + type);
            return r.getField(name).getInt(null);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return null;
        }
    }
}
